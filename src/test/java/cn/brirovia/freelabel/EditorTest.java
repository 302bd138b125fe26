/*
 * Robolectric tests of the photo editor's view on App's 100x80 photo: how a shared photo is
 * fitted, choosing a label in the panel, laying labels with flings and naming them in the dialog,
 * and deleting a label held until it fades. Laid labels are read from the view's private labelList
 * by reflection, and the text dialog is always the latest AlertDialog. Flings and touches go
 * through App, so dialogs and posted work have run by the time each assertion checks.
 */
package cn.brirovia.freelabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;

import cn.brirovia.freelabel.beans.FreeLabelBean;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EditorTest extends EditorCase {
	private List<FreeLabelBean> labels() {
		// Read by reflection because the view offers no getter for the whole list.
		return ReflectionHelpers.getField(view, "labelList");
	}

	private EditText dialogText() {
		return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editText);
	}

	private void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		App.idle();
	}

	/**
	 * Flings, confirms the dialog with its offered text and returns the view's current label.
	 */
	private FreeLabelBean lay(float x1, float y1, float x2, float y2) {
		App.fling(view, x1, y1, x2, y2);
		press(AlertDialog.BUTTON_POSITIVE);
		return view.getFreeLabelBean();
	}

	@Test
	public void sharedPhotoIsFittedTurnedAndCentred() throws IOException {
		Bitmap photo = App.photo(1600, 1200, Color.RED);
		Paint green = new Paint();
		green.setColor(Color.GREEN);
		new Canvas(photo).drawRect(800, 0, 1600, 1200, green);
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM,
				App.photoFile(new File(App.context().getCacheDir(), "shared.png"), photo));
		// A shared image resolves to the editor.
		assertEquals(EditPhotoActivity.class.getName(),
				App.context().getPackageManager().resolveActivity(send, 0).activityInfo.name);

		view = App.editor(send).get().findViewById(R.id.edit_photo);
		// 320x470 view: turned, the photo fits better; scaled by 320/1200 it is 320x427, 21 px down.
		assertEquals(320, view.getBgImage().getWidth());
		assertEquals(427, view.getBgImage().getHeight());
		Bitmap frame = App.frame(view);
		// The photo fills rows 21 to 448, so rows 15 and 455 show the view's background; red at
		// row 30 and green at row 440 show the left half turned to the top.
		assertEquals(0xFF303030, frame.getPixel(160, 15));
		assertEquals(Color.RED, frame.getPixel(160, 30));
		assertEquals(Color.GREEN, frame.getPixel(160, 440));
		assertEquals(0xFF303030, frame.getPixel(160, 455));
	}

	@Test
	public void aLabelChosenInThePanelIsTheOneLaid() {
		View content = editor.findViewById(R.id.panelContent);
		View handle = editor.findViewById(R.id.panelHandle);
		assertEquals(View.GONE, content.getVisibility());
		handle.performClick();
		assertEquals(View.VISIBLE, content.getVisibility());

		Gallery labels = editor.findViewById(R.id.label_list);
		// 24 labels; position 5 is the sixth, label06, which also sets the font colour.
		assertEquals(24, labels.getAdapter().getCount());
		labels.performItemClick(null, 5, 5);
		assertEquals(R.drawable.label06, view.getCurrentLabelRid());
		assertEquals(editor.getResources().getColor(R.color.label06), view.getFontColor());
		assertEquals(editor.getString(R.string.read_tip), ShadowToast.getTextOfLatestToast());
		// After two seconds of looper time the panel has closed itself, and the handle can open it
		// again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.GONE, content.getVisibility());
		handle.performClick();
		assertEquals(View.VISIBLE, content.getVisibility());
	}

	@Test
	public void aFlingLaysALabelAlongItAndTheDialogSetsItsText() {
		App.fling(view, 250, 200, 50, 200);
		FreeLabelBean label = view.getFreeLabelBean();
		assertEquals(1, labels().size());
		// A right-to-left fling still gives rotate 0 and left x 50: the label starts from the left
		// point.
		assertEquals(50, label.getLeftX(), 0.01);
		assertEquals(0, label.getRotate(), 0.01);
		assertTrue(shadowOf(ReflectionHelpers.<android.media.SoundPool>getField(view, "sndSlide"))
				.wasResourcePlayed(R.raw.effect_slide));
		// The app name is the quick sign; on a 200 px label only its start fits.
		String offered = dialogText().getText().toString();
		// Only a prefix of the sign is offered: non-empty and shorter than "FreeLabel".
		assertTrue(offered.length() > 0 && "FreeLabel".startsWith(offered) && !"FreeLabel".equals(offered));
		dialogText().setText("Hi");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Hi", label.getText());
		assertEquals(view.getFontColor(), label.getFontColor());

		App.fling(view, 10, 300, 310, 300);
		// A 300 px label has room for the whole sign.
		assertEquals("FreeLabel", dialogText().getText().toString());
		press(AlertDialog.BUTTON_NEGATIVE);
		// Cancelling leaves only the first label.
		assertEquals(1, labels().size());
		assertEquals(label, labels().get(0));
	}

	@Test
	public void shortFlingsAndQuickSignOffAreHonoured() {
		// A fling about 57 px long lays no label.
		App.fling(view, 100, 100, 140, 140);
		assertFalse(view.isHaveLabel());

		// With quick sign off, the dialog offers empty text.
		editor.getSharedPreferences("cn.brirovia.freelabel_preferences", 0).edit()
				.putBoolean("quickSign", false).commit();
		App.fling(view, 100, 100, 100, 300);
		assertEquals("", dialogText().getText().toString());
		// On a vertical fling the lower point comes first, so the label reads upwards.
		assertEquals(300, view.getFreeLabelBean().getLeftY(), 0.01);
		// Traced: from 100,300 to 100,100 the angle is atan2(-200, 0) = -90°, and leftY = 300 -
		// cos(-90°) * h / 2 = 300.
		assertEquals(-90, view.getFreeLabelBean().getRotate(), 0.01);
	}

	@Test
	public void aLabelHeldUntilItFadesIsDeletedOnLift() {
		lay(50, 200, 250, 200);
		// Each frame drawn while the finger is down raises the alpha by 2: 49 frames give 98, and
		// the 50th reaches 100, fully transparent, so lifting then deletes the label.
		App.touch(view, MotionEvent.ACTION_DOWN, 150, 200);
		for (int i = 0; i < 49; i++)
			App.frame(view);
		assertEquals(98, view.getFreeLabelBean().getAlpha());
		App.frame(view);
		App.touch(view, MotionEvent.ACTION_UP, 150, 200);
		assertFalse(view.isHaveLabel());
	}

	@Test
	public void onlyAFadedLabelUnderTheFingerIsDeleted() {
		// A 45° label from 50,100 to 250,300.
		FreeLabelBean label = lay(50, 100, 250, 300);
		// Inside the slanted label's bounding box, 10 px off its upper edge.
		App.touch(view, MotionEvent.ACTION_DOWN, 262, 270);
		App.frame(view);
		// A touch that misses the slanted label starts no fade.
		assertEquals(0, label.getAlpha());
		App.touch(view, MotionEvent.ACTION_UP, 262, 270);

		App.touch(view, MotionEvent.ACTION_DOWN, 150, 200);
		App.frame(view);
		App.touch(view, MotionEvent.ACTION_UP, 150, 200);
		App.frame(view);
		// Lifted after one frame, the label stays at alpha 2, and a later frame leaves it at 2.
		assertEquals(2, label.getAlpha());
		assertTrue(view.isHaveLabel());
	}
}
