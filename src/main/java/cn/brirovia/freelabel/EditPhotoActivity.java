/*
 * Lets the user lay label images over a photo, then save the result to the shared image store or
 * share it. The photo URI arrives either as the stream of a share intent or as an "image_dir"
 * string extra, and initImageRes loads it into the editable view. A replacement photo can later
 * come from the gallery or the camera through onActivityResult. Picking a thumbnail in the label
 * strip copies its drawable and font color into the view. Save and share both go through
 * saveImageOpt, which asks for confirmation when no label was placed; saveImage then hands the new
 * URI, or null, to an optional listener that share uses to send the image.
 */
package cn.brirovia.freelabel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import cn.brirovia.ad.AdListener;
import cn.brirovia.ad.AdvertisementView;
import cn.brirovia.freelabel.utils.ImageUtil;
import cn.brirovia.freelabel.views.EditableImageView;
import cn.brirovia.freelabel.views.Panel;

import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class EditPhotoActivity extends Activity implements AdListener {

	/**
	 * Request codes that tell the gallery and camera results apart in onActivityResult.
	 */
	private static final int GET_GALLERY_IMAGE = 1;
	private static final int GET_CAMERA_IMAGE = 2;
	/**
	 * Folder on external storage where camera shots are written before being loaded;
	 * getImageByCamera creates it on demand.
	 */
	static final File CAMERA_IMAGE_DIR = new File(Environment
			.getExternalStorageDirectory()
			+ "/freelabel");
	public static final String TAG = "EditPhotoActivity";
	/**
	 * Label and color used until the user picks from the strip; they always come from the same
	 * index of labelIds and labelFontColors.
	 */
	private int currentLabelRid = R.drawable.label01;
	private int currentLabelColor = R.color.label01;
	/**
	 * Thumbnails shown in the strip; this array's length sets the adapter count, and position i
	 * here must match labelIds[i] and labelFontColors[i], so all three arrays keep the same order
	 * and 24 entries each.
	 */
	private Integer[] labelSampleIds_selector = {
			R.drawable.selector_label01, R.drawable.selector_label02,
			R.drawable.selector_label03, R.drawable.selector_label04,
			R.drawable.selector_label05, R.drawable.selector_label06,
			R.drawable.selector_label07, R.drawable.selector_label08,
			R.drawable.selector_label09, R.drawable.selector_label10,
			R.drawable.selector_label11, R.drawable.selector_label12,
			R.drawable.selector_label13, R.drawable.selector_label14,
			R.drawable.selector_label15, R.drawable.selector_label16,
			R.drawable.selector_label17, R.drawable.selector_label18,
			R.drawable.selector_label19, R.drawable.selector_label20,
			R.drawable.selector_label21, R.drawable.selector_label22,
			R.drawable.selector_label23, R.drawable.selector_label24 };
	private Integer[] labelIds = { R.drawable.label01, R.drawable.label02,
			R.drawable.label03, R.drawable.label04, R.drawable.label05,
			R.drawable.label06, R.drawable.label07, R.drawable.label08,
			R.drawable.label09, R.drawable.label10, R.drawable.label11,
			R.drawable.label12, R.drawable.label13, R.drawable.label14,
			R.drawable.label15, R.drawable.label16, R.drawable.label17,
			R.drawable.label18, R.drawable.label19, R.drawable.label20,
			R.drawable.label21, R.drawable.label22, R.drawable.label23,
			R.drawable.label24 };
	private Integer[] labelFontColors = { R.color.label01, R.color.label02,
			R.color.label03, R.color.label04, R.color.label05, R.color.label06,
			R.color.label07, R.color.label08, R.color.label09, R.color.label10,
			R.color.label11, R.color.label12, R.color.label13, R.color.label14,
			R.color.label15, R.color.label16, R.color.label17, R.color.label18,
			R.color.label19, R.color.label20, R.color.label21, R.color.label22,
			R.color.label23, R.color.label24 };
	private EditableImageView editableImageView;
	public static final int SAVE_PHOTO_SUCCESS = 1;
	public static final int SAVE_PHOTO_FAILED = 2;
	/**
	 * String form of the photo currently loaded; it is rewritten before each initImageRes call.
	 */
	private String imageUriStr;
	private Uri oldImageUri;
	private Gallery gallery;
	/**
	 * File URI handed to the camera as its output target; set just before the capture intent
	 * starts, and null when storage was not mounted.
	 */
	private Uri cameraImageUri;
	private Panel labelPanel;
	private AdvertisementView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.edit_photo);

		labelPanel = (Panel) findViewById(R.id.bottomPanel);
		gallery = (Gallery) labelPanel.findViewById(R.id.label_list);
		gallery.setAdapter(new ImageAdapter(this));

		gallery.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The strip position indexes all three parallel arrays; tapping the third
				// thumbnail, position 2, selects label03 together with color label03.
				currentLabelRid = labelIds[position];
				currentLabelColor = labelFontColors[position];
				changeLabel();
			}
		});

		editableImageView = (EditableImageView) findViewById(R.id.edit_photo);

		Intent intent = getIntent();
		String action = intent.getAction();
		// A share from another app carries the image as a Parcelable URI in EXTRA_STREAM; any
		// other launch is expected to pass the URI string as the "image_dir" extra.
		if (Intent.ACTION_SEND.equals(action)
				&& intent.hasExtra(Intent.EXTRA_STREAM)) {
			Parcelable parcelable = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			imageUriStr = parcelable.toString();
		} else {
			imageUriStr = intent.getStringExtra("image_dir");
		}
		initImageRes();
		Button reGetBtn = (Button) findViewById(R.id.re_get);
		reGetBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				reGetImage();
			}
		});
		Button shareBtn = (Button) findViewById(R.id.share);
		shareBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (editableImageView != null) {
					shareImage();
				}
			}
		});
		Button saveBtn = (Button) findViewById(R.id.save);
		saveBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (editableImageView != null) {
					saveImageOpt(null);
				}
			}
		});

		adView = (AdvertisementView)findViewById(R.id.ad);
		adView.setAdListener(this);
		adView.setAdInterval(10000);
	}

	private void initImageRes() {

		oldImageUri = Uri.parse(imageUriStr);
		if (oldImageUri != null) {
			try {
				// releaseImage runs before the decode; when decoding returns null or throws
				// IOException, setBgImage is skipped and the error is only printed.
				editableImageView.releaseImage();
				Bitmap bitmap = ImageUtil.getBitmapWithUri(oldImageUri, this);
				if (bitmap != null) {
					editableImageView.setBgImage(bitmap);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs after every pick: shows a hint toast, pushes the chosen label drawable and its resolved
	 * color into the view, then calls the panel's onClickListener method.
	 */
	public void changeLabel() {
		Toast.makeText(this, getText(R.string.read_tip),
				Toast.LENGTH_LONG).show();

		if (editableImageView != null) {
			editableImageView.setCurrentLabelRid(currentLabelRid);
			// getColor turns the color resource id into an ARGB value, so the view receives the
			// color itself, not the id.
			editableImageView.setFontColor(getResources().getColor(
					currentLabelColor));
		}
		if (labelPanel != null) {
			labelPanel.onClickListener();
		}
	}

	private void reGetImage() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// which is the index into items below: 0 is gallery, 1 is camera.
				switch (which) {
				case 0:
					getImageByGallery();
					break;

				case 1:
					getImageByCamera();
					break;

				default:
					break;
				}
			}
		};
		CharSequence[] items = { getText(R.string.gallery),
				getText(R.string.camera) };

		new AlertDialog.Builder(this).setTitle(R.string.re_get_image_title)
				.setItems(items, listener).show();

	}

	private void getImageByGallery() {
		// The picked image's content URI comes back through data.getData() under
		// GET_GALLERY_IMAGE.
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, GET_GALLERY_IMAGE);
	}

	private void getImageByCamera() {
		String status = Environment.getExternalStorageState();
		cameraImageUri = null;
		// Capture needs mounted external storage because the output file lives there; otherwise a
		// toast is shown and cameraImageUri stays null.
		if (status.equals(Environment.MEDIA_MOUNTED)) {

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 将拍照结果保存至cameraImageUri对应的路径中
			String newImageName = System.currentTimeMillis() + ".jpg";
			// mkdirs does nothing when the folder already exists; the file name is the current
			// time in milliseconds plus ".jpg".
			CAMERA_IMAGE_DIR.mkdirs();
			File newFile = new File(CAMERA_IMAGE_DIR, newImageName);
			// The empty file is created up front; a failure here is only printed, and the capture
			// still starts with this URI.
			if (!newFile.exists()) {
				try {
					newFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// With EXTRA_OUTPUT the camera writes the full image to this file, so onActivityResult
			// loads the picture from cameraImageUri instead of reading the returned intent.
			cameraImageUri = Uri.fromFile(newFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
			startActivityForResult(intent, GET_CAMERA_IMAGE);
		} else {
			Toast.makeText(this, getText(R.string.camera_no_sdcard),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Save and share both land here: with at least one label placed it saves at once, otherwise
	 * the user confirms first. pushListener is null for a plain save and carries the send step for
	 * share.
	 */
	private void saveImageOpt(ImageUriPushListener pushListener) {
		if (editableImageView != null) {
			if (!editableImageView.isHaveLabel()) {
				noLabelDialog(pushListener);
			} else {
				saveImage(pushListener);
			}
		}
	}
	private void shareImage() {
		// The send intent is built only when saveImage reports a non-null URI, so a failed save
		// shares nothing, and choosing to go back in the no-label dialog never reaches this
		// listener.
		ImageUriPushListener pushListener = new ImageUriPushListener() {
			public void pushImageUri(Uri uri) {
				if(uri != null) {
					Intent share = new Intent(Intent.ACTION_SEND);
					share.putExtra(Intent.EXTRA_STREAM, uri);
					share.setType("image/jpeg");// 此处可发送多种文件
					startActivity(share);
				}
			}
		};
		saveImageOpt(pushListener);
	}

	private void saveImage(ImageUriPushListener pushListener) {
		Uri uri = null;
		String status = Environment.getExternalStorageState();
		// The new entry is inserted into the shared image store first, and the bitmap bytes are
		// written into it afterwards.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			Bitmap imageMap = editableImageView.getSaveAsImage();

			// Three columns are filled: a display name built from the millisecond time, a
			// description and the JPEG MIME type.
			ContentValues values = new ContentValues(3);
			values.put(MediaStore.Images.Media.DISPLAY_NAME,
					"freelabel" + System.currentTimeMillis() + ".jpeg");
			values.put(MediaStore.Images.Media.DESCRIPTION, "Create by Example Studio");
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			ContentResolver cr = this.getContentResolver();
			
			// insert returns the content URI of the new row; the bitmap is then written into it at
			// JPEG quality 100 through openOutputStream.
			uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					values);
			try {
				OutputStream outStream = cr.openOutputStream(uri);
				imageMap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				outStream.close();
			} catch (Exception e) {
				Log.e("freelabel save image", "exception while writing image",
						e);
				// The half-written entry is dropped, and the listener gets null.
				if (uri != null) {
					cr.delete(uri, null, null);
				}
				uri = null;
			}

			// The DATA column gives the file path behind the new entry and is used only in the
			// success toast; when no row comes back, no toast is shown.
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = uri == null ? null : cr.query(uri, projection, null, null, null);
			if (uri == null) {
				Toast.makeText(this, getText(R.string.save_photo_failed),
						Toast.LENGTH_SHORT).show();
			} else if (cursor != null && cursor.moveToFirst()) {
				String filePath = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.DATA));
				Toast.makeText(this,
						getText(R.string.save_as_success) + filePath,
						Toast.LENGTH_SHORT).show();

			}
			if (cursor != null) {
				cursor.close();
			}

			// This media-mounted broadcast for the whole external storage root is sent after both
			// a successful and a failed write.
			Uri storageUri = Uri.fromFile(Environment
					.getExternalStorageDirectory());
			Intent rescanIntent = new Intent(Intent.ACTION_MEDIA_MOUNTED,
					storageUri);
			sendBroadcast(rescanIntent);
		} else {
			Toast.makeText(this, getText(R.string.camera_no_sdcard),
					Toast.LENGTH_SHORT).show();
		}
		// Called in every case; the listener gets null when storage was not mounted or the save
		// failed.
		if(pushListener != null) {
			pushListener.pushImageUri(uri);
		}
	}

	/**
	 * Asks before saving a photo that has no label: the positive button only dismisses, so nothing
	 * is saved or shared, while the negative button continues to saveImage with the same listener.
	 */
	private void noLabelDialog(final ImageUriPushListener pushListener) {

		new AlertDialog.Builder(this)
				.setTitle(R.string.no_label_msg)
				.setPositiveButton(getText(R.string.no_label_msg_back),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						})
				.setNegativeButton(getText(R.string.no_label_msg_next),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								saveImage(pushListener);
							}
						}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick leaves the current photo in place. For the gallery the URI
		// comes from the returned intent; for the camera the intent is not read and the file URI
		// set before the capture is used.
		if (resultCode == RESULT_OK) {
			if (requestCode == GET_GALLERY_IMAGE) {
				imageUriStr = data.getData().toString();
				initImageRes();
			} else if (requestCode == GET_CAMERA_IMAGE) {
				if (cameraImageUri != null) {
					imageUriStr = cameraImageUri.toString();
					initImageRes();
				}
			}
		}
	}
	/**
	 * Receives the URI of the saved image, or null when storage was not mounted or the write
	 * failed.
	 */
	interface ImageUriPushListener{
		public void pushImageUri(Uri uri);
	}

	/**
	 * Feeds the label strip: item and id are the position itself, and each call builds a new 100
	 * by 135 pixel ImageView showing the selector drawable at that position.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return labelSampleIds_selector.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i = new ImageView(mContext);

			i.setPadding(25, 15, 25, 15);
			i.setImageResource(labelSampleIds_selector[position]);

			i.setScaleType(ImageView.ScaleType.CENTER);
			i.setLayoutParams(new Gallery.LayoutParams(100, 135));
			return i;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Items not listed fall to the default case, and every branch returns the superclass
		// result.
		switch (item.getItemId()) {
		case R.id.help:
			help();
			break;
		case R.id.setting:
			setting();
			break;
		case R.id.more:
			more();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void setting() {

		Intent intent = new Intent(this, ConfigActivity.class);
		startActivity(intent);
	}

	private void help() {

		Intent intent = new Intent(this, HelpActivity.class);
		startActivity(intent);
	}

	/**
	 * Opens a store search for the publisher's other apps through a market: URI.
	 */
	private void more() {
		Intent it = new Intent(Intent.ACTION_VIEW, Uri
				.parse("market://search?q=pub:\"Example Labs\""));
		startActivity(it);
	}
	public void onAdChange() {
		Log.i(this.toString(), "menue ad change.");
	}

	public void onAdClick() {
		MobclickAgent.onEvent(this,"ad_click");
	}

	public void onAdLoadFailed() {
		Log.i(this.toString(), "Load menue ad failed.");
	}

	/**
	 * The ad view is made visible only once an ad has loaded.
	 */
	public void onAdLoadSuccess() {
		if(adView!=null) {
			adView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * stopAd ends the ad view's periodic refresh when the screen is destroyed.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if(adView != null) {
			adView.stopAd();
		}
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
