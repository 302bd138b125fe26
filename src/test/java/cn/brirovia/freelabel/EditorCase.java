package cn.brirovia.freelabel;

import cn.brirovia.ad.AdServer;
import cn.brirovia.freelabel.views.EditableImageView;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;

/** Each test starts in the editor on App's photo, with the stand-in ad server serving no ads. */
public abstract class EditorCase {
	protected AdServer ads;
	protected EditPhotoActivity editor;
	protected EditableImageView view;

	@Before
	public void open() throws IOException {
		ads = new AdServer();
		ads.useAsProxy();
		editor = App.editor().get();
		view = editor.findViewById(R.id.edit_photo);
	}

	@After
	public void stopAds() {
		ads.stop();
	}
}
