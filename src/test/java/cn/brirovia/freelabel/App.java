/*
 * Test helpers shared by the app's Robolectric tests. They make solid-colour photos and write them
 * as PNG to a file or a content URI, open EditPhotoActivity with the photo's URI under "image_dir"
 * as SelectActivity does, draw a view into a bitmap, and send touches straight to a view. idle()
 * runs pending main-looper work, so callers use it after any action that posts to the UI thread.
 */
package cn.brirovia.freelabel;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Photos as a device holds them, the editor as the app opens it, and the screen's part. */
public class App {

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * A photo of the given size, filled with one colour.
	 */
	public static Bitmap photo(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/**
	 * Makes the parent folders, writes the photo as PNG and returns the file's URI.
	 */
	public static Uri photoFile(File file, Bitmap photo) throws IOException {
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	/** A photo in the media store, as the gallery hands it back. */
	public static Uri galleryPhoto(Bitmap photo) throws IOException {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// Inserts an empty image entry, then writes the photo into it through the resolver.
		return photoTo(context().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values), photo);
	}

	/** Writes the photo where a content or file URI points, as the camera app does. */
	public static Uri photoTo(Uri uri, Bitmap photo) throws IOException {
		try (OutputStream out = context().getContentResolver().openOutputStream(uri)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return uri;
	}

	/**
	 * setup() takes the activity through create, start and resume and makes it visible.
	 */
	public static ActivityController<EditPhotoActivity> editor(Intent intent) {
		return Robolectric.buildActivity(EditPhotoActivity.class, intent).setup();
	}

	/** The editor on a 100x80 blue photo, which it centres at 110..210, 195..275. */
	public static ActivityController<EditPhotoActivity> editor() throws IOException {
		// Always the same cache file, overwritten on each call.
		return editor(photoFile(new File(context().getCacheDir(), "photo.png"), photo(100, 80, Color.BLUE)));
	}

	public static ActivityController<EditPhotoActivity> editor(Uri photo) {
		return editor(new Intent(context(), EditPhotoActivity.class).putExtra("image_dir", photo.toString()));
	}

	/** Draws one frame of the view, as the screen would. */
	public static Bitmap frame(View view) {
		// Sized to the laid-out view, so the view must have been measured; createBitmap rejects a
		// zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	public static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/**
	 * DOWN, then four MOVEs at quarter steps 10 ms apart, then UP at 40 ms: a fling from 250,200
	 * to 50,200 moves through x 200, 150, 100 and 50. Idling afterwards lets work posted by the
	 * gesture run, such as showing the text dialog.
	 */
	public static void fling(View view, float x1, float y1, float x2, float y2) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= 4; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE,
					x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, x2, y2, 0));
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
