/*
 * Lets the user pick a photo from the media store gallery or take one with the camera app, then
 * opens EditPhotoActivity on the chosen image's URI string. Both buttons start an activity for
 * result, and onActivityResult tells the two answers apart by request code. For the camera path
 * the target file URI is made before the capture intent is sent and is kept in cameraImageUri,
 * because the camera writes to EXTRA_OUTPUT and its answer is not read for a URI.
 */
package cn.brirovia.freelabel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import java.io.File;

/**
 * Launcher: gets a photo from the gallery or the camera and opens it in EditPhotoActivity.
 */
public class SelectActivity extends Activity {

	/**
	 * Request codes sent with startActivityForResult; onActivityResult treats any code other than
	 * GET_GALLERY_IMAGE as the camera.
	 */
	private static final int GET_GALLERY_IMAGE = 1;
	private static final int GET_CAMERA_IMAGE = 2;
	/**
	 * Set in getImageByCamera just before the capture starts, and read back in onActivityResult
	 * when the camera answers.
	 */
	private Uri cameraImageUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select);
		findViewById(R.id.gallery).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
						GET_GALLERY_IMAGE);
			}
		});
		findViewById(R.id.camera).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				getImageByCamera();
			}
		});
	}

	private void getImageByCamera() {
		// The capture is only started with external storage mounted; otherwise a toast is shown
		// and nothing is launched.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			EditPhotoActivity.CAMERA_IMAGE_DIR.mkdirs();
			// Named by the current time in milliseconds, so captures taken at different moments
			// get separate files.
			cameraImageUri = Uri.fromFile(new File(EditPhotoActivity.CAMERA_IMAGE_DIR,
					System.currentTimeMillis() + ".jpg"));
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
			startActivityForResult(intent, GET_CAMERA_IMAGE);
		} else {
			Toast.makeText(this, getText(R.string.camera_no_sdcard),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick returns here before data is touched, so its possibly null intent is
		// never read.
		if (resultCode != RESULT_OK)
			return;
		// A gallery answer carries the picked URI in data; a camera answer doesn't, so the file
		// URI chosen before the capture is used.
		Uri imageUri = requestCode == GET_GALLERY_IMAGE ? data.getData() : cameraImageUri;
		Intent intent = new Intent(this, EditPhotoActivity.class);
		// EditPhotoActivity reads the photo's URI as a string under "image_dir".
		intent.putExtra("image_dir", imageUri.toString());
		startActivity(intent);
	}
}
