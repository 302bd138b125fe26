/*
 * Shows one ad at a time as a banner with an icon, a line of text and a download icon, and opens
 * the ad's link when tapped. On inflation it shows the ads cached in the database if they were
 * fetched earlier the same day; otherwise it starts an AdHttpHandler download. Worker threads
 * never touch views: they post message codes to handler, which updates the display and calls
 * AdListener on the thread that built the view. After a successful download, ChangeAD rotates
 * position every adInterval milliseconds and InsertAD stores the list through AdProvider.
 */
package cn.brirovia.ad;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class AdvertisementView extends RelativeLayout {
	private static final String TAG = "AdvertisementView";
	private AdProvider ap;
	/**
	 * Message codes for sendMessage: OK after a download, CHANGE_AD for rotation, FAILED for a
	 * failed download, BUFFER when today's cache is used.
	 */
	public static final int OK = 1;
	public static final int CHANGE_AD = 2;
	public static final int FAILED = 3;
	public static final int BUFFER = 4;
	public static final int iconID = 17;
	public static final int downloadID = 18;
	public static final int adTextID = 19;

	private AdListener adListener;

	private ArrayList<Advertisement> list;

	private TextView word;

	private ImageView icon;

	private ImageView downloadIcon;

	private int adCount;

	private int adInterval = 15 * 1000;
	
	private String language;

	/**
	 * Index of the ad on show; ChangeAD writes it, and the handler and the click listener read it.
	 */
	private int position = 0;

	/**
	 * Created without a Looper argument, so it is bound to the thread that constructs the view,
	 * and every display update runs there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int day;
			SharedPreferences sp;
			SharedPreferences.Editor e;
			switch (msg.what) {
			case OK:
				setAdvertisement(position);
				if (list != null && list.size() != 0) {
					// The day is stored only when the download produced ads, so an empty reply
					// leads to a new download next time.
					day = today();

					sp = getContext().getSharedPreferences("ad", Context.MODE_PRIVATE);
					e = sp.edit();
					e.putInt("day", day);
					e.commit();
					new ChangeAD().start();

					new InsertAD().start();
				}
				if (adListener != null)
					adListener.onAdLoadSuccess();
				break;
			case CHANGE_AD:
				setAdvertisement(position);
				if (adListener != null)
					adListener.onAdChange();
				break;
			case FAILED:
				setAdvertisement(position);
				if (adListener != null)
					adListener.onAdLoadFailed();
				break;
			case BUFFER:
				setAdvertisement(position);
				if (adListener != null)
					adListener.onAdLoadSuccess();
				break;
			}
		}
	};

	/**
	 * Volatile so that ChangeAD sees the write from stopAd; the rotation loop runs while it is
	 * true.
	 */
	public volatile boolean flag = true;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
		initParam();
		SharedPreferences sp = getContext().getSharedPreferences("ad",
				Context.MODE_PRIVATE);
		int day = today();
		// A stored day equal to today means ads were downloaded today, so the cached rows are
		// shown instead of downloading again.
		if (sp.getInt("day", 0) == day) {
			sendMessage(BUFFER);
		} else {
			startHttpConnect();
		}
	}

	/** The year and the day of the year, so that the same date in another month differs. */
	private static int today() {
		Calendar now = Calendar.getInstance();
		return now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR);
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		setBackgroundColor(0xBF22202F);
		RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(adViewParams);

		LinearLayout iconAndTextLayout = new LinearLayout(getContext());
		RelativeLayout.LayoutParams iconAndTextLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		iconAndTextLayout.setLayoutParams(iconAndTextLayoutParams);

		RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		icon = new ImageView(getContext());
		icon.setId(iconID);
		icon.setPadding(8, 2, 5, 0);
		icon.setLayoutParams(iconLayoutParams);

		iconAndTextLayout.addView(icon);

		RelativeLayout.LayoutParams wordLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		word = new TextView(getContext());
		word.setId(adTextID);
		word.setTextColor(ColorStateList.valueOf(Color.WHITE));
		word.setEllipsize(TextUtils.TruncateAt.END);
		word.setMarqueeRepeatLimit(-1);
		word.setSingleLine(true);
		word.setTextSize(18);
		word.setPadding(8, 2, 5, 0);
		word.setGravity(Gravity.CENTER_VERTICAL);
		word.setLayoutParams(wordLayoutParams);

		iconAndTextLayout.addView(word);

		RelativeLayout.LayoutParams lpIconAndTextLayout = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpIconAndTextLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpIconAndTextLayout.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

		downloadIcon = new ImageView(getContext());
		downloadIcon.setId(downloadID);
		downloadIcon.setImageBitmap(getImageFromAssetFile("download.png"));
		RelativeLayout.LayoutParams lpDownloadIcon = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpDownloadIcon.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpDownloadIcon.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		downloadIcon.setPadding(8, 2, 5, 0);

		addView(iconAndTextLayout, lpIconAndTextLayout);
		addView(downloadIcon, lpDownloadIcon);

		// Opens the current ad's link in whatever activity handles ACTION_VIEW. A bad URI, no
		// handling activity, or a context that is not an Activity all end in the toast, and
		// onAdClick fires only after the start succeeds.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (list == null || list.size() == 0)
					return;
				String url = list.get(position).getHyperlink();
				try {
					Uri adUri = Uri.parse(url);
					Intent web = new Intent(Intent.ACTION_VIEW, adUri);
					((Activity) getContext()).startActivity(web);
					if (adListener != null)
						adListener.onAdClick();
				} catch (Exception e) {
					Toast.makeText(getContext(), "Can not open the page!",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		});
	}

	private Bitmap getImageFromAssetFile(String fileName) {
		Bitmap image = null;
		try {
			AssetManager am = getContext().getAssets();
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	private void initParam() {
		language = getContext().getResources().getConfiguration().locale.getLanguage();
		if(language.length() == 0 || language == null)
			language = "en";
		// A count of zero or less becomes three ads per request.
		if (adCount <= 0)
			adCount = 3;
	}

	private void startHttpConnect() {
		AdHttpHandler adHttpHandler = new AdHttpHandler(this, language, adCount);
		adHttpHandler.start();
	}

	private void setAdvertisement(int pos) {
		if (list != null && list.size() != 0) {
			Advertisement ad = list.get(pos);
			word.setText(ad.getWord());
			Bitmap map = BitmapFactory.decodeByteArray(ad.getIconData(), 0, ad.getIconData().length);
			Drawable drawable = new BitmapDrawable(map);
			icon.setBackgroundDrawable(drawable);
		} else {
			if (list == null)
				list = new ArrayList<Advertisement>();

			if (ap == null)
				ap = new AdProvider(getContext());

			// nothing in memory yet: fall back to the ads cached in the database
			Cursor cursor = null;
			try {
				cursor = ap.query(AdProvider.CONTENT_URI, null, null, null, null);
				int num = cursor.getCount();
				if (cursor == null || num == 0) {
					return;
				}
				// Rotation starts here as well, because cached ads never reach the OK branch that
				// would start it.
				new ChangeAD().start();
				while (cursor.moveToNext()) {
					Advertisement ad = new Advertisement();
					// Indices 1 to 3 follow the table order word, hyperlink, iconData, since a
					// null projection returns every column with _id first.
					ad.setWord(cursor.getString(1));
					ad.setHyperlink(cursor.getString(2));
					ad.setIconData(cursor.getBlob(3));
					list.add(ad);
				}
				// The list now has rows, so this call takes the display branch and does not
				// recurse again.
				setAdvertisement(pos);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
	}

	public void sendMessage(int msg) {
		Message message = new Message();
		message.what = msg;
		handler.sendMessage(message);
	}

	public int getAdInterval() {
		return adInterval;
	}

	public void setAdInterval(int adInterval) {
		// Clamps to 5 to 60 seconds: 2000 becomes 5000 and 90000 becomes 60000. ChangeAD reads the
		// value before each sleep, so a change applies from the next wait.
		if (adInterval > 60 * 1000)
			this.adInterval = 60 * 1000;
		else if (adInterval < 5000)
			this.adInterval = 5000;
		else
			this.adInterval = adInterval;
	}

	/**
	 * 结束切换广告
	 */
	public void stopAd() {
		// ChangeAD leaves its loop only once its current sleep ends.
		this.flag = false;
	}

	/**
	 * 广告切换线程
	 */
	private class ChangeAD extends Thread {

		@Override
		public void run() {
			int count;
			int index = 0;
			while (flag) {
				try {
					Thread.sleep(adInterval);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				count = list.size();
				if (count > 0) {
					// Example with three ads: index 1, 2, 3, 4 gives positions 1, 2, 0, 1. The
					// size is reread on each pass, so a replaced list is followed.
					position = ++index % count;
					sendMessage(CHANGE_AD);
				}
			}
		}
	}

	/**
	 * Copies the list into ContentValues off the UI thread and passes them to AdProvider.insert,
	 * which replaces every cached row.
	 */
	private class InsertAD extends Thread {
		@Override
		public void run() {
			int size = list.size();
			ArrayList<ContentValues> cvlist = new ArrayList<ContentValues>();
			for (int i = 0; i < size; i++) {
				Advertisement ad = list.get(i);
				ContentValues values = new ContentValues();
				values.put("word", ad.getWord());
				values.put("hyperlink", ad.getHyperlink());
				values.put("iconData", ad.getIconData());
				cvlist.add(values);
			}
			if (ap == null) {
				ap = new AdProvider(getContext());
			}
			ap.insert(AdProvider.CONTENT_URI, cvlist);
		}
	}


	/**
	 * Used by layout inflation, which calls onFinishInflate itself once the view is inflated.
	 */
	public AdvertisementView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdvertisementView(Context context) {
		// A view built in code is never inflated, so it runs the same setup directly.
		super(context);
		onFinishInflate();
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * Called by AdHttpHandler on its own thread just before it sends OK.
	 */
	public void setList(ArrayList<Advertisement> list) {
		this.list = list;
	}
}
