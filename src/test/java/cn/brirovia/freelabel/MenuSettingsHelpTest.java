/*
 * Robolectric tests of the editor's options menu, the settings page and the help page. An AdServer
 * holding no ads is made the HTTP proxy before each test and stopped after it, so ad fetches made
 * by the editor and the help page get an answer. Settings changed through ConfigActivity are
 * checked by laying a label in a new editor, and the help page is walked forward and back while
 * the same ad view stays in place.
 */
package cn.brirovia.freelabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.SoundPool;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.brirovia.ad.AdServer;
import cn.brirovia.ad.AdvertisementView;
import cn.brirovia.freelabel.views.EditableImageView;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MenuSettingsHelpTest {
	private AdServer ads;

	@Before
	public void quietAds() throws IOException {
		ads = new AdServer();
		ads.useAsProxy();
	}

	@After
	public void stopAds() {
		ads.stop();
	}

	@Test
	public void theMenuOpensHelpSettingsAndTheMarket() throws IOException {
		EditPhotoActivity editor = App.editor().get();
		RoboMenu menu = new RoboMenu(editor);
		// Three items: help, settings, and more.
		editor.onCreateOptionsMenu(menu);
		assertEquals(3, menu.size());
		String[] expected = { HelpActivity.class.getName(), ConfigActivity.class.getName() };
		int[] items = { R.id.help, R.id.setting };
		for (int i = 0; i < 2; i++) {
			// Help and settings each start their own activity, in the order given in expected.
			editor.onOptionsItemSelected(menu.findItem(items[i]));
			assertEquals(expected[i], shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
		}
		assertEquals(editor.getString(R.string.more), menu.findItem(R.id.more).getTitle().toString());
		editor.onOptionsItemSelected(menu.findItem(R.id.more));
		Intent market = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// "More" opens a link with the market scheme.
		assertEquals("market", market.getData().getScheme());
	}

	@Test
	public void settingsReachTheNextLabel() throws IOException {
		ConfigActivity config = Robolectric.setupActivity(ConfigActivity.class);
		EditTextPreference sign = (EditTextPreference) config.findPreference("sign");
		// The sign's summary shows its value, "FreeLabel" by default, and follows changes.
		assertEquals("FreeLabel", sign.getSummary().toString());
		sign.setText("Ann");
		assertEquals("Ann", sign.getSummary().toString());
		((CheckBoxPreference) config.findPreference("sound")).setChecked(false);

		// A new editor picks up the settings: the dialog offers "Ann" and the slide sound is not
		// played.
		EditableImageView view = App.editor().get().findViewById(R.id.edit_photo);
		App.fling(view, 10, 300, 310, 300);
		EditText text = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editText);
		assertEquals("Ann", text.getText().toString());
		assertFalse(shadowOf(ReflectionHelpers.<SoundPool>getField(view, "sndSlide")).wasResourcePlayed(R.raw.effect_slide));
	}

	/** The page's animation starts once its delay is over, on the UI thread. */
	private static void animationStartsOnTheUiThread(HelpActivity help) throws InterruptedException {
		AnimationDrawable animation = (AnimationDrawable) help.findViewById(R.id.anim).getBackground();
		// Real time, so the delayed start can fall due; the animation must still not be running
		// until the looper runs.
		Thread.sleep(1700);
		assertFalse(animation.isRunning());
		App.idle();
		// Running the main looper's posted work starts it.
		assertTrue(animation.isRunning());
	}

	@Test
	public void helpWalksItsThreePagesWithTheAdAndAnimations() throws InterruptedException {
		HelpActivity help = Robolectric.setupActivity(HelpActivity.class);
		View ad = ((ViewGroup) help.findViewById(R.id.ad)).getChildAt(0);
		assertTrue(ad instanceof AdvertisementView);
		// The first page has no back button; the third page has no next button.
		assertNull(help.findViewById(R.id.back));
		help.findViewById(R.id.next).performClick();
		// The same ad view is moved from page to page rather than rebuilt.
		assertSame(ad, ((ViewGroup) help.findViewById(R.id.ad)).getChildAt(0));
		animationStartsOnTheUiThread(help);
		help.findViewById(R.id.next).performClick();
		assertNull(help.findViewById(R.id.next));
		assertSame(ad, ((ViewGroup) help.findViewById(R.id.ad)).getChildAt(0));
		animationStartsOnTheUiThread(help);

		help.findViewById(R.id.back).performClick();
		help.findViewById(R.id.back).performClick();
		// Two steps back reach the first page, which has no animation view.
		assertNull(help.findViewById(R.id.anim));
		assertSame(ad, ((ViewGroup) help.findViewById(R.id.ad)).getChildAt(0));
		help.findViewById(R.id.close).performClick();
		// Close finishes the help activity.
		assertTrue(help.isFinishing());
	}
}
