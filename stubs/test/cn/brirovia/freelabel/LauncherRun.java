// Plays the device's part for the README's start command (not a test; the default test run leaves
// it out): starts the manifest's launcher activity in Robolectric and prints what its screen
// shows, then picks a photo from the gallery and prints the editor, with the stand-in ad server
// serving a few ads.
package cn.brirovia.freelabel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.brirovia.ad.AdServer;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherRun {

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		String line = indent + view.getClass().getSimpleName();
		if (view.getId() > 0 && view.getId() >>> 24 == 0x7f)
			line += " #" + view.getResources().getResourceEntryName(view.getId());
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			line += " \"" + ((TextView) view).getText() + "\"";
		System.out.println(line);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}

	private static void screen(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + " ==");
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
	}

	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AdServer ads = new AdServer();
		String[] words = { "Label your photos", "Share them", "Try the help pages" };
		for (int i = 0; i < words.length; i++) {
			ByteArrayOutputStream icon = new ByteArrayOutputStream();
			App.photo(24, 24, 0xFF2196F3 + i * 0x300000).compress(Bitmap.CompressFormat.PNG, 100, icon);
			ads.add(words[i], "http://example.org/" + i, icon.toByteArray());
		}
		ads.useAsProxy();

		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity select = Robolectric.buildActivity(launcher, launch).setup().get();
		screen(select);

		Uri picked = App.galleryPhoto(App.photo(240, 180, 0xFFFF9800));
		System.out.println("-- tap gallery, pick " + picked);
		select.findViewById(R.id.gallery).performClick();
		Intent pick = shadowOf(select).getNextStartedActivityForResult().intent;
		shadowOf(select).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent edit = shadowOf(select).getNextStartedActivity();
		Activity editor = Robolectric.buildActivity(EditPhotoActivity.class, edit).setup().get();
		for (int i = 0; i < 50; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		screen(editor);
		ads.stop();
	}
}
