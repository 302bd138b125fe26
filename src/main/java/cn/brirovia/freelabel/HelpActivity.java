/*
 * Shows a three-page help tour that the user steps through with back and next buttons and leaves
 * with a close button. helpIndex holds the current page, and every move goes through switchPage,
 * which cancels any pending animation timer and rebuilds the whole layout for that page. One ad
 * view is made in code and moved from the previous page's ad container into the new one on each
 * switch. Pages 2 and 3 start their frame animation after a delay set by a Timer, which onDestroy
 * also cancels.
 */
package cn.brirovia.freelabel;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.brirovia.ad.AdListener;
import cn.brirovia.ad.AdvertisementView;

import com.mobclick.android.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class HelpActivity extends Activity implements AdListener {

	/**
	 * Page number starting at 1; back and next keep it between 1 and 3.
	 */
	private int helpIndex = 1;
	private AdvertisementView adView;
	private LinearLayout adLayout;
	/** Starts the current page's animation; cancelled when the page changes or the screen goes. */
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Built in code rather than from a layout, so the same instance is kept across the
		// setContentView calls of each page switch.
		adView = new AdvertisementView(this);
		RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		adView.setLayoutParams(adViewLayoutParams);
		adView.setAdListener(this);
		adView.setAdInterval(10000);
		switchPage();
	}

	private void backAction() {
		// Back does nothing on page 1 and next does nothing on page 3, so no page is rebuilt at
		// either end.
		if (helpIndex > 1) {
			helpIndex--;
			switchPage();
		}
	}

	private void nextAction() {
		if (helpIndex < 3) {
			helpIndex++;
			switchPage();
		}
	}

	private void switchPage() {
		// Cancelling first keeps the previous page's pending task from starting an animation after
		// its layout is replaced; page 1 creates no timer, so the field may hold one already
		// cancelled, and cancelling it again has no effect.
		if (timer != null) {
			timer.cancel();
		}
		switch (helpIndex) {
		case 1:
			initHelp1();
			break;
		case 2:
			initHelp2();
			break;
		case 3:
			initHelp3();
			break;
		// Any other index falls back to page 1 without changing helpIndex.
		default:
			initHelp1();
			break;
		}
	}

	private void initHelp1() {
		// setContentView replaces the whole view tree, so the buttons and the ad container are
		// looked up and wired again on every visit.
		setContentView(R.layout.help_1);

		ImageView next = (ImageView) findViewById(R.id.next);
		next.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				nextAction();
			}
		});

		initCloseButton();
		// A view can have only one parent, so the shared ad view leaves the previous page's
		// container before joining this one; adding it while still attached would throw
		// IllegalStateException. adLayout is null only on the first page shown.
		if (adLayout != null) {
			adLayout.removeView(adView);
		}
		adLayout = (LinearLayout) findViewById(R.id.ad);
		adLayout.addView(adView);

	}

	private void initHelp2() {
		setContentView(R.layout.help_2);
		ImageView anim = (ImageView) findViewById(R.id.anim);
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				backAction();
			}
		});
		ImageView next = (ImageView) findViewById(R.id.next);
		next.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				nextAction();
			}
		});

		initCloseButton();
		if (adLayout != null) {
			adLayout.removeView(adView);
		}
		adLayout = (LinearLayout) findViewById(R.id.ad);
		adLayout.addView(adView);
		// Each visit starts a new Timer that starts the frame animation 1500 ms later on the UI
		// thread.
		final AnimationDrawable animationDrawable = (AnimationDrawable) anim
				.getBackground();
		// The task runs on the Timer's background thread, and views and their drawables belong to
		// the main thread, which is why the start is posted through runOnUiThread.
		timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						animationDrawable.start();
					}
				});
			}
		};
		timer.schedule(task, 1500);
	}

	/**
	 * Same as page 2 without a next button, with the same delayed start of the frame animation.
	 */
	private void initHelp3() {
		setContentView(R.layout.help_3);

		ImageView anim = (ImageView) findViewById(R.id.anim);
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				backAction();
			}
		});

		initCloseButton();
		if (adLayout != null) {
			adLayout.removeView(adView);
		}
		adLayout = (LinearLayout) findViewById(R.id.ad);
		adLayout.addView(adView);
		final AnimationDrawable animationDrawable = (AnimationDrawable) anim
				.getBackground();
		timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						animationDrawable.start();
					}
				});
			}
		};
		timer.schedule(task, 1500);
	}

	/**
	 * Each page layout has its own close view, so the listener is attached again after every
	 * switch; finish ends the tour from any page.
	 */
	private void initCloseButton() {
		ImageView close = (ImageView) findViewById(R.id.close);
		close.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

	}

	public void onAdChange() {
		Log.i(this.toString(), "menue ad change.");
	}

	public void onAdClick() {
		MobclickAgent.onEvent(this, "ad_click");
	}

	public void onAdLoadFailed() {
		Log.i(this.toString(), "Load menue ad failed.");
	}

	public void onAdLoadSuccess() {
		if (adView != null) {
			adView.setVisibility(View.VISIBLE);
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a still-pending animation task and the Timer's thread once the screen goes away.
		if (timer != null) {
			timer.cancel();
		}
		if (adView != null) {
			adView.stopAd();
		}
	}
}
