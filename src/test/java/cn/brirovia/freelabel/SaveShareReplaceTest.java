/*
 * Robolectric tests of saving, sharing and replacing the photo, run in the editor from EditorCase
 * with external storage mounted and MediaStoreStandIn installed as the media store. Each test lays
 * a label through a fling and the dialog, then uses the editor's buttons and reads toasts, started
 * intents and the media store to see what happened. The failing case swaps in FullMediaStore,
 * which accepts entries but cannot open them for writing.
 */
package cn.brirovia.freelabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.Environment;
import android.provider.MediaStore;


import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaveShareReplaceTest extends EditorCase {
	/** A media store with no room left: it takes entries but no photo can be written into them. */
	public static class FullMediaStore extends MediaStoreStandIn {
		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Every attempt to open an entry fails, so an insert succeeds but writing the photo
			// into it cannot.
			throw new FileNotFoundException("no space left");
		}
	}

	@Before
	public void mountStorage() {
		// JUnit runs EditorCase.open first, so this setup applies to the editor it has already
		// opened.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MediaStoreStandIn.install();
	}

	/** A label across the middle of the photo. */
	private void layLabel() {
		// The photo lies at 110..210 by 195..275, so a fling from x 50 to 270 along y 235 crosses
		// its middle.
		App.fling(view, 50, 235, 270, 235);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.idle();
	}

	private void click(int id) {
		editor.findViewById(id).performClick();
		App.idle();
	}

	private static boolean near(int expected, int actual) {
		// Each channel may be off by under 24, allowing for compression and blending.
		return Math.abs(Color.red(expected) - Color.red(actual)) < 24
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 24
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 24;
	}

	private Bitmap read(Uri uri) throws IOException {
		try (InputStream in = editor.getContentResolver().openInputStream(uri)) {
			return BitmapFactory.decodeStream(in);
		}
	}

	@Test
	public void saveWritesThePhotoWithItsLabelToTheGallery() {
		layLabel();
		click(R.id.save);
		String toast = ShadowToast.getTextOfLatestToast();
		String prefix = editor.getString(R.string.save_as_success);
		assertTrue(toast, toast.startsWith(prefix));
		// The toast text ends with the saved file's path.
		Bitmap saved = BitmapFactory.decodeFile(toast.substring(prefix.length()));
		// Saved at the photo's own size, 100x80, not the view's.
		assertEquals(100, saved.getWidth());
		assertEquals(80, saved.getHeight());
		// Photo pixel 98,40 is view 208,235, on the label's line; pixel 50,5 is view 160,200,
		// above the label and still blue.
		assertTrue(near(0xFFF23C3C, saved.getPixel(98, 40)));
		assertTrue(near(Color.BLUE, saved.getPixel(50, 5)));
		// The first broadcast is a media-mounted intent, which asks the gallery to rescan.
		Intent rescan = shadowOf(editor.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_MOUNTED, rescan.getAction());
	}

	@Test
	public void shareSendsTheSavedPhoto() throws IOException {
		layLabel();
		click(R.id.share);
		Intent share = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// Shared as JPEG through the saved photo's URI.
		assertEquals("image/jpeg", share.getType());
		Bitmap sent = read((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(near(0xFFF23C3C, sent.getPixel(98, 40)));
	}

	@Test
	public void aPhotoThatCannotBeWrittenIsNeitherShownAsSavedNorShared() {
		// Registered over the media store's authority for this test only.
		Robolectric.setupContentProvider(FullMediaStore.class, MediaStore.AUTHORITY);
		layLabel();
		click(R.id.share);
		assertEquals(editor.getString(R.string.save_photo_failed), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(editor).getNextStartedActivity());
		try (Cursor left = editor.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
			// The entry whose photo couldn't be written is not left in the media store.
			assertEquals(0, left.getCount());
		}
	}

	@Test
	public void theGalleryOrTheCameraReplacesThePhotoAndClearsItsLabels() throws IOException {
		ShadowActivity screen = shadowOf(editor);
		layLabel();
		click(R.id.re_get);
		// Item 0 is the gallery and item 1 the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = screen.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		screen.receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(App.galleryPhoto(App.photo(60, 40, Color.GREEN))));
		assertEquals(Color.GREEN, view.getBgImage().getPixel(0, 0));
		// A new photo clears the labels.
		assertFalse(view.isHaveLabel());

		click(R.id.re_get);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent capture = screen.getNextStartedActivityForResult().intent;
		// Writes to EXTRA_OUTPUT as a camera app would, then answers with no data.
		App.photoTo((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), App.photo(60, 40, Color.YELLOW));
		screen.receiveResult(capture, Activity.RESULT_OK, null);
		assertEquals(Color.YELLOW, view.getBgImage().getPixel(0, 0));

		click(R.id.re_get);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// A cancelled pick leaves the current photo in place.
		screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(Color.YELLOW, view.getBgImage().getPixel(0, 0));
	}

	@Test
	public void noLabelAsksFirstAndNoStorageSavesNothing() {
		click(R.id.save);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// With no label, save asks first: the positive button only closes the question, while the
		// negative one saves anyway.
		assertEquals(editor.getString(R.string.no_label_msg), shadowOf(ask).getTitle().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.idle();
		assertFalse(ask.isShowing());
		assertNull(ShadowToast.getTextOfLatestToast());
		click(R.id.save);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		App.idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(editor.getString(R.string.save_as_success)));

		// With storage removed, share and the camera both show camera_no_sdcard and start nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		layLabel();
		click(R.id.share);
		assertEquals(editor.getString(R.string.camera_no_sdcard), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(editor).getNextStartedActivity());
		ShadowToast.reset();
		click(R.id.re_get);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(editor.getString(R.string.camera_no_sdcard), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(editor).getNextStartedActivityForResult());
	}
}
