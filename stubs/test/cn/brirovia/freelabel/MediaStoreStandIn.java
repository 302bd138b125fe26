// Stand-in for the device's media store: Robolectric's FakeMediaProvider, which it delegates to,
// plus the media scanner's scan_file call. Android makes that call when an app that targets an
// SDK below 30 hands the camera a file:// EXTRA_OUTPUT, so that the camera gets a content URI
// whose writes land in that file.
package cn.brirovia.freelabel;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.FileNotFoundException;

import org.robolectric.Robolectric;
import org.robolectric.fakes.FakeMediaProvider;

public class MediaStoreStandIn extends ContentProvider {
	private final FakeMediaProvider store = Robolectric.buildContentProvider(FakeMediaProvider.class).create().get();

	/** Serves the authority media from here on, for the rest of the run or test. */
	public static void install() {
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Bundle call(String method, String path, Bundle extras) {
		if (!"scan_file".equals(method))
			return null;
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri uri = store.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		values.clear();
		values.put(MediaStore.Images.Media.DATA, path);
		store.update(uri, values, null, null);
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, uri);
		return out;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return store.query(uri, projection, selection, args, order);
	}

	@Override
	public String getType(Uri uri) {
		return store.getType(uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return store.insert(uri, values);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return store.delete(uri, selection, args);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return store.update(uri, values, selection, args);
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return store.openFile(uri, mode);
	}
}
