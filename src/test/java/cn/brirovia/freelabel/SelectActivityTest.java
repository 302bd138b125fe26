package cn.brirovia.freelabel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import cn.brirovia.freelabel.views.EditableImageView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectActivityTest {

	/**
	 * Compares only the top-left pixel of the editor's background image, so a single-colour photo
	 * is identified by its colour.
	 */
	private int shownColor(Intent editorIntent) {
		EditPhotoActivity editor = App.editor(editorIntent).get();
		EditableImageView view = editor.findViewById(R.id.edit_photo);
		return view.getBgImage().getPixel(0, 0);
	}

	@Test
	public void galleryAndCameraOpenTheirPhotoInTheEditor() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MediaStoreStandIn.install();
		Intent launch = App.context().getPackageManager().getLaunchIntentForPackage("cn.brirovia.freelabel");
		Activity launcher = Robolectric.buildActivity(SelectActivity.class, launch).setup().get();
		// Checks that the manifest's launch intent resolves to SelectActivity.
		assertEquals(SelectActivity.class.getName(), launch.getComponent().getClassName());
		ShadowActivity screen = shadowOf(launcher);

		Uri picked = App.galleryPhoto(App.photo(40, 30, Color.RED));
		launcher.findViewById(R.id.gallery).performClick();
		Intent pick = screen.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(Color.RED, shownColor(screen.getNextStartedActivity()));

		launcher.findViewById(R.id.camera).performClick();
		Intent capture = screen.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The camera answer carries no data, so the photo must exist at EXTRA_OUTPUT before
		// receiveResult.
		App.photoTo((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), App.photo(40, 30, Color.BLUE));
		screen.receiveResult(capture, Activity.RESULT_OK, null);
		assertEquals(Color.BLUE, shownColor(screen.getNextStartedActivity()));
	}
}
