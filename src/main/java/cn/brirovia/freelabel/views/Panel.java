/*
 * Slides a content child in and out from one edge with a TranslateAnimation when its handle child
 * is tapped. Styled attributes give the duration, the edge, the ids of both children and the two
 * handle backgrounds. The children are looked up by id in onFinishInflate, so those ids must name
 * views inside the panel. Open or closed is never stored: it is read from the content's visibility
 * each time.
 */
package cn.brirovia.freelabel.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import cn.brirovia.freelabel.R;

/**
 * A panel at one edge of the screen: a tap on its handle slides its content open or closed with
 * an elastic ease.
 */
public class Panel extends LinearLayout {
	/** position枚举值，与attrs.xml一致 */
	public static final int TOP = 0;
	public static final int BOTTOM = 1;
	public static final int LEFT = 2;
	public static final int RIGHT = 3;

	private int position;
	private int duration;
	private int handleId, contentId;
	private Drawable openedHandle, closedHandle;
	private View handle, content;

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Panel);
		// Without the attributes the slide lasts 750 ms and the panel sits at the bottom edge.
		duration = a.getInteger(R.styleable.Panel_animationDuration, 750);
		position = a.getInteger(R.styleable.Panel_position, BOTTOM);
		handleId = a.getResourceId(R.styleable.Panel_handle, 0);
		contentId = a.getResourceId(R.styleable.Panel_content, 0);
		openedHandle = a.getDrawable(R.styleable.Panel_openedHandle);
		closedHandle = a.getDrawable(R.styleable.Panel_closedHandle);
		a.recycle();
		// Top and bottom panels stack handle and content vertically; left and right panels place
		// them side by side.
		setOrientation(position == TOP || position == BOTTOM ? VERTICAL : HORIZONTAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Done here rather than in the constructor because the children exist only once inflation
		// has finished.
		handle = findViewById(handleId);
		content = findViewById(contentId);
		handle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onClickListener();
			}
		});
		updateHandle();
	}

	private boolean isOpen() {
		return content.getVisibility() == VISIBLE;
	}

	/** 打开或关闭面板，与点击把手相同 */
	public void onClickListener() {
		final boolean opening = !isOpen();
		// 以内容自身尺寸为单位滑动，打开时内容尚未布局也能算出距离
		float distance = position == TOP || position == LEFT ? -1 : 1;
		// Example: a bottom panel opening slides from 1 to 0, starting one content height below
		// its place and rising into it; closing runs 0 to 1. Top and left panels use -1, so they
		// leave towards their own edge.
		float from = opening ? distance : 0, to = opening ? 0 : distance;
		int self = Animation.RELATIVE_TO_SELF;
		Animation animation = position == TOP || position == BOTTOM
				? new TranslateAnimation(self, 0, self, 0, self, from, self, to)
				: new TranslateAnimation(self, from, self, to, self, 0, self, 0);
		animation.setDuration(duration);
		// Opening eases with OUT and closing with IN, so the elastic part falls at the end where
		// the panel settles.
		animation.setInterpolator(new ElasticInterpolator(
				opening ? EasingType.Type.OUT : EasingType.Type.IN, 1, 0.3f));
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// Closing hides the content only after the slide ends, so it stays drawn while it
				// moves out; the handle switches only then.
				if (!opening) {
					content.setVisibility(GONE);
					updateHandle();
				}
			}
		});
		// Opening must show the content before the animation starts, or nothing would be drawn
		// while it slides in.
		if (opening) {
			content.setVisibility(VISIBLE);
			updateHandle();
		}
		content.startAnimation(animation);
	}

	private void updateHandle() {
		Drawable look = isOpen() ? openedHandle : closedHandle;
		// A missing drawable attribute leaves the handle's background as it was.
		if (look != null)
			handle.setBackgroundDrawable(look);
	}
}
