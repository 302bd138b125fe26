/*
 * Shows a photo on a SurfaceView and lets the user lay text labels over it. A fling of more than
 * 50 px adds a label between its start and end points and opens a dialog for its text, and
 * pressing and holding a label fades it out until release deletes it. A FlushThread started in
 * surfaceCreated redraws continuously through onDraw until surfaceDestroyed clears islive and
 * joins it. The UI thread and the draw thread share labelList and the photo, guarded by
 * freeLabelLock and bgImageLock. setBgImage scales and centers the photo via updatePhotoCoord, and
 * getSaveAsImage renders the photo and labels into a photo-sized bitmap.
 */
package cn.brirovia.freelabel.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import cn.brirovia.freelabel.R;
import cn.brirovia.freelabel.beans.FreeLabelBean;
import cn.brirovia.freelabel.beans.Point;
import cn.brirovia.freelabel.utils.RectUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * @Description 标签相关操作的view界面视图
 */
public class EditableImageView extends SurfaceView implements
		SurfaceHolder.Callback {

	private static final String TAG = "EditableImageView";
	private SurfaceHolder holder;
	/** 照片绘制坐标 */
	private int photoX, photoY;
	/**
	 * Set once the photo has been scaled and centered; while true, onSizeChanged ignores new
	 * sizes, and setBgImage and releaseImage clear it.
	 */
	private boolean photoPlaced = false;
	/**
	 * Guards bgImage, photoX and photoY between the UI thread and the draw thread.
	 */
	private Object bgImageLock = new Object();
	/**
	 * Guards labelList, which the UI thread changes and FlushThread iterates on every frame.
	 */
	private Object freeLabelLock = new Object();

	private Paint paint = new Paint();

	/** 默认字体颜色 */
	private int fontColor = getResources().getColor(R.color.label01);
	/** 画布背景图 */
	private Bitmap bg, bgImage;

	/** 视图区域的大小 */
	private int width, height;

	private Context context;

	/**
	 * Drawable decoded afresh in each addLabel call; its height becomes the new label's height.
	 */
	private int currentLabelRid = R.drawable.label01;

	/** 最近添加的标签 */
	private FreeLabelBean freeLabelBean;

	private SoundPool sndSlide;
	private SoundPool sndDelete;
	private int sndSlideId;
	private int sndDeleteId;
	/**
	 * Music-stream volume as a fraction of its maximum, 0 to 1, read once in init and used for
	 * both channels of every effect.
	 */
	private float streamVolume;

	/**
	 * Read by FlushThread on each loop pass; volatile so the change made in surfaceDestroyed on
	 * the UI thread is seen there.
	 */
	private volatile boolean islive;
	private FlushThread thread;

	/**
	 * Drawn in list order, so later labels appear on top; onTouchEvent hit-tests from the end, so
	 * the topmost label under the finger wins.
	 */
	private ArrayList<FreeLabelBean> labelList = new ArrayList<FreeLabelBean>();

	public EditableImageView(Context context) {
		super(context);
		init(context);
	}

	public EditableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EditableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		holder = getHolder();
		holder.addCallback(this);

		this.context = context;

		/** 加载背景图 */
		bg = (new BitmapDrawable(context.getResources().openRawResource(
				R.drawable.edit_bg))).getBitmap();

		// Each pool allows up to 10 simultaneous streams; whether a sound plays is checked against
		// the "sound" preference at each play call.
		sndSlide = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		sndDelete = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		AudioManager audioManager = (AudioManager) getContext().getSystemService(
				Context.AUDIO_SERVICE);
		this.streamVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		this.sndSlideId = sndSlide.load(context, R.raw.effect_slide, 0);
		this.sndDeleteId = sndDelete.load(context, R.raw.effect_delete, 0);

		// onTouchEvent passes every event to this detector before its own hit test, so a fling
		// both adds a label and is hit-tested.
		gestureDetector = new GestureDetector(context, onGestureListener);
	}

	private GestureDetector gestureDetector;

	GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {

			float x = e2.getX() - e1.getX();
			float y = e2.getY() - e1.getY();

			float x_abs = Math.abs(x);
			float y_abs = Math.abs(y);
			// A fling counts only if it moves more than 50 px on either axis; for example dx 30,
			// dy 60 adds a label, while dx 30, dy 40 does not.
			if (x_abs > 50 || y_abs > 50) {
				addLabel((int) e1.getX(), (int) e1.getY(), (int) e2.getX(),
						(int) e2.getY());

			}
			return true;
		}
	};

	/** 触屏添加标签 */
	private void addLabel(int lx, int ly, int rx, int ry) {
		// Orders the endpoints so the first pair passed to FreeLabelBean is the left point; for a
		// vertical fling the lower point (larger y) comes first. Example: a fling from (300,100)
		// to (100,200) builds the bean from (100,200) to (300,100).
		synchronized (freeLabelLock) {
			FreeLabelBean freeLabelBean = null;
			Bitmap label = BitmapFactory.decodeResource(getResources(),
					currentLabelRid);
			int h = label.getHeight();
			if (lx < rx) {
				freeLabelBean = new FreeLabelBean(context, lx, ly, rx, ry, h, label);
			} else if (lx == rx) {
				if (ly > ry) {
					freeLabelBean = new FreeLabelBean(context, lx, ly, rx, ry, h, label);
				} else {
					freeLabelBean = new FreeLabelBean(context, rx, ry, lx, ly, h, label);
				}
			} else if (lx > rx) {
				freeLabelBean = new FreeLabelBean(context, rx, ry, lx, ly, h, label);
			}

			this.freeLabelBean = freeLabelBean;
			if (freeLabelBean != null) {

				// show() does not block, so the label is colored and appended below before the
				// user answers; the dialog buttons later set its text or drop the last list entry.
				showEditTextDialog(freeLabelBean);
				SharedPreferences settings = context.getSharedPreferences(
						"cn.brirovia.freelabel_preferences",
						Context.MODE_WORLD_READABLE);
				if (settings.getBoolean("sound", true))
					sndSlide.play(this.sndSlideId, this.streamVolume,
							this.streamVolume, 1, 0, 1f);
				// The current fontColor is copied into each label when it is created, so
				// setFontColor affects only labels added later.
				freeLabelBean.setFontColor(this.fontColor);
				labelList.add(freeLabelBean);
			}
		}
	}

	/** 显示修改标签的窗体 */
	private void showEditTextDialog(final FreeLabelBean bean) {
		LayoutInflater factory = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = factory.inflate(R.layout.edit_text_dialog, null);
		// 可显示字体总宽度 = bean标签宽度 - 左右pading - 20px间隔
		final int maxWidth = bean.getWidth() - bean.getPaddingLeft()
				- bean.getPaddingRight() - 20;
		// Separate paint at the label's text size, used both for the character limit and for
		// measuring typed text in the watcher.
		Paint paint = new Paint();
		paint.setTextSize(bean.getTextSize());
		/**
		 * 可显示字符数 = 可显示字体宽度/单个中文字体宽度 - 1
		 */
		int maxLen = maxWidth / (int) paint.measureText("八") - 1;
		if (maxLen < 0)
			maxLen = 0;
		final EditText editText = (EditText) v.findViewById(R.id.editText);

		// 取到快速标记设置信息
		SharedPreferences settings = context.getSharedPreferences(
				"cn.brirovia.freelabel_preferences", Context.MODE_WORLD_READABLE);
		// When quick sign is on (the default), the field is prefilled with the saved sign, or the
		// app name if none is saved, cut to maxLen characters.
		boolean quickSign = settings.getBoolean("quickSign", true);
		if (quickSign) {
			String defaultSign = settings.getString("sign", context
					.getText(R.string.app_name).toString());
			int defaultSignLen = defaultSign.length();
			// 超过可显长度，则加以限制
			if (defaultSignLen >= maxLen) {
				editText.setText(defaultSign.subSequence(0, maxLen));
			} else {
				editText.setText(defaultSign);
			}
		}
		// 文本改变事件
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				try {
					String et = s.toString();
					int fontW = (int) paint.measureText(et);
					// When the typed text reaches maxWidth, the last character is removed; the
					// deletion fires afterTextChanged again, so trimming repeats until the text
					// fits.
					if (fontW >= maxWidth) {
						s.delete(et.length() - 1, et.length());
					}

				} catch (Throwable e) {
					Log.i("Throwable", e.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		new AlertDialog.Builder(context)
				.setTitle(R.string.edit_text_title)
				.setView(v)
				.setPositiveButton(context.getText(R.string.done),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								// 取EditText中的内容到标签文本中
								String text = editText.getText().toString();
								// Only the done button writes the text into the bean; drawLabel
								// picks it up on the next frame.
								bean.setText(text);
							}
						})
				.setNegativeButton(context.getText(R.string.abandon),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								// 取消，就删除当前标签
								deleteLabel();
							}
						}).show();

	}

	/**
	 * Removes the last entry, which is the label from the latest addLabel unless another was added
	 * since; does nothing on an empty list.
	 */
	private void deleteLabel() {
		synchronized (freeLabelLock) {
			if (labelList != null && labelList.size() > 0)
				labelList.remove(labelList.size() - 1);

		}
	}

	/** 删除指定标签 */
	private void deleteLabel(int i) {
		// Removes the first entry equal to the one at index i; labelList.get(i) throws if i is out
		// of range.
		synchronized (freeLabelLock) {
			Iterator<FreeLabelBean> it = labelList.iterator();
			while (it.hasNext()) {
				FreeLabelBean bean = it.next();
				if (labelList.get(i).equals(bean)) {
					it.remove();
					break;
				}
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Set before the thread starts so its loop runs at once.
		islive = true;
		// A new draw thread starts each time the surface is created. surfaceDestroyed waits for the
		// previous one to end.
		thread = new FlushThread();
		thread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		islive = false;
		try {
			// Waits for the draw thread to leave its loop, so no canvas is locked after the
			// surface is gone; on interrupt the wait is abandoned and the flag restored.
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		sndSlide.release();
		sndDelete.release();
	}

	private class FlushThread extends Thread {
		@Override
		public void run() {
			// surface存活期间循环绘制
			while (islive) {
				// Loops without pausing; lockCanvas returns null when the surface is not ready,
				// and that frame is skipped.
				Canvas c = holder.lockCanvas(null);
				if (c != null) {
					onDraw(c);
					holder.unlockCanvasAndPost(c);
				}
			}
		}
	}

	@Override
	protected void onDraw(Canvas c) {
		// Layers are drawn bottom to top each frame: white fill, the fixed background at the
		// origin, the photo at its centered offset, then the labels.
		c.drawColor(Color.WHITE);

		/** 绘制Activity的背景图片 */
		c.drawBitmap(bg, 0, 0, paint);

		/** 绘制相机拍摄后的照片层 */
		synchronized (bgImageLock) {
			if (bgImage != null) {
				c.drawBitmap(bgImage, photoX, photoY, paint);
			}
		}

		/** 绘制标签层 */
		synchronized (freeLabelLock) {
			// Held while drawing so the UI thread cannot add or remove labels mid-iteration.
			drawLabel(c, paint);
		}

		super.onDraw(c);
	}

	/** 绘制标签层 */
	private void drawLabel(Canvas c, Paint paint) {
		// Also advances each fading label's alpha, so every call, including the one from
		// getSaveAsImage, moves the fade on by one step.
		if (labelList != null && !labelList.isEmpty()) {
			Iterator<FreeLabelBean> it = labelList.iterator();
			while (it.hasNext()) {
				FreeLabelBean bean = it.next();
				if (bean == null)
					continue;
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setColor(bean.getFontColor());
				// 控制透明度
				int alpha = bean.getAlpha();
				if (bean.getAlpha() > 0) {
					// The bean's alpha is a 0 to 100 fade percentage mapped onto paint alpha; for
					// example 40 gives 255 - 102 = 153, and 100 gives 0, fully transparent.
					paint.setAlpha((int) (255 - 2.55f * alpha));
				} else {
					paint.setAlpha(255);
				}
				c.save();

				if (bean.isDeleteReady()) {
					// 每循环一次，alpha值加2
					alpha += 2;
					if (alpha >= 100) {
						alpha = 100;
						bean.setDeleteReady(false);

						// 删除标签的铃声
						SharedPreferences settings = context
								.getSharedPreferences(
										"cn.brirovia.freelabel_preferences",
										Context.MODE_WORLD_READABLE);
						if (settings.getBoolean("sound", true))
							this.sndDelete.play(this.sndDeleteId,
									this.streamVolume, this.streamVolume, 1, 0,
									1f);
					}
					bean.setAlpha(alpha);
				}
				// Translate then rotate, so the label is drawn in its own frame with its left
				// point at the origin and rotated around that point.
				c.translate(bean.getLeftX(), bean.getLeftY());
				c.rotate(bean.getRotate(), 0, 0);
				paint.setAntiAlias(true);
				// The nine-patch is drawn twice, first with anti-aliasing on and then off, both at
				// the faded alpha.
				bean.getNinePatch().draw(c, bean.getNinePatchRect(), paint);
				paint.setAntiAlias(false);
				bean.getNinePatch().draw(c, bean.getNinePatchRect(), paint);

				// 取字体高度:descent到ascent的距离
				paint.setAntiAlias(true);
				paint.setTextSize(bean.getTextSize());
				Paint.FontMetrics fm = paint.getFontMetrics();
				int fontHeight = (int) Math.ceil(fm.descent - fm.ascent);
				if (bean.getText() != null) {
					String text = bean.getText().toString();
					// 当前绘制文字，需要的总长度
					int fontW = (int) paint.measureText(text);
					// Centers the text: x = (width - textWidth) / 2 and baseline y = (height +
					// fontHeight) / 2; for width 200 and text 80 wide, x is 60.
					c.drawText(text, (bean.getWidth() - fontW) / 2,
							(bean.getHeight() + fontHeight) / 2, paint);
				}
				// 重置画笔
				paint.reset();
				c.restore();
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// After the photo is placed, size changes are ignored entirely and the superclass is not
		// called.
		if (!photoPlaced) {
			width = w;
			height = h;
			updatePhotoCoord();
			super.onSizeChanged(w, h, oldw, oldh);
		}
	}

	@SuppressWarnings("null")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);

		double x = event.getX();
		double y = event.getY();
		Point p = new Point(x, y);

		int labelCount = labelList.size();
		// With no labels every event is consumed without further work.
		if (labelCount == 0) {
			return true;
		}

		FreeLabelBean bean = null;
		boolean inside = true;
		// Labels checked before the first hit, which lie above it, have their fade cancelled;
		// labels below the hit are left untouched.
		for (int i = labelCount - 1; i >= 0; i--) {
			bean = labelList.get(i);

			inside = RectUtil.pInQuadrangle(p, bean);

			if (inside) {
				switch (event.getAction()) {
				// ACTION_MOVE inside the label changes nothing, so the fade keeps running while
				// the finger stays on it.
				case MotionEvent.ACTION_DOWN:
					bean.setDeleteReady(true);
					break;
				case MotionEvent.ACTION_UP:
					// 如果已经是透明状态了，那么就执行删除操作
					if (bean.getAlpha() >= 100) {
						deleteLabel(i);
						break;
					}
					bean.setDeleteReady(false);
					break;
				}
				// 触点落在标签内，则不再继续遍历标签
				break;
			}

			// A label the point misses stops fading, so sliding the finger off a label halts its
			// fade.
			bean.setDeleteReady(false);
		}
		return true;
	}

	public Bitmap getBgImage() {
		return bgImage;
	}

	public void releaseImage() {
		// 释放图片资源
		synchronized (bgImageLock) {
			// Clearing photoPlaced lets the next onSizeChanged record the view size again.
			this.photoPlaced = false;
			this.bgImage = null;
			System.gc();
		}
	}

	public void setBgImage(Bitmap img) {
		synchronized (bgImageLock) {
			// Replacing the photo drops all labels and unlocks placement; if the view has no width
			// yet, updatePhotoCoord does nothing and onSizeChanged places the photo later.
			this.bgImage = null;
			bgImage = img;
			this.photoPlaced = false;
			clearAll();
			updatePhotoCoord();
		}
	}

	/** 更新照片坐标 */
	private void updatePhotoCoord() {
		synchronized (bgImageLock) {
			// 有图片的情况下
			if (bgImage != null) {
				// 视图尺寸已确定时才处理
				if (width > 0) {
					if (bgImage != null) {
						int pW = bgImage.getWidth();
						int pH = bgImage.getHeight();
						// 已截图片如果还是大于摄像界面，则在此进行缩放，以适合屏幕
						if (pW > width || pH > height) {
							boolean rotate;
							// 按精确值缩放得到的比率
							float rate = 0f;
							// 按不变形与不留白要求来缩放得到的比率
							float rate2 = 0f;

							// rate measures the aspect mismatch between photo and view as is,
							// rate2 the mismatch with the photo turned; turning wins when rate2 is
							// smaller. Example: view 480x800, photo 1600x1200 gives rate 0.667 /
							// 0.3 = 2.22 and rate2 0.5 / 0.4 = 1.25, so it turns.
							float rate01 = (float) width / pW;
							float rate02 = (float) height / pH;
							if (rate01 > rate02) {
								rate = rate01 / rate02;
							} else {
								rate = rate02 / rate01;
							}

							float rate01_2 = (float) height / pW;
							float rate02_2 = (float) width / pH;
							if (rate01_2 > rate02_2) {
								rate2 = rate01_2 / rate02_2;
							} else {
								rate2 = rate02_2 / rate01_2;
							}

							// 如果按精准比例缩放时得到的比率，大于按不变要形和不留白要求来缩放时，得到的比率值
							if (rate > rate2) {
								rotate = true;
							} else {
								rotate = false;
							}
							Matrix matrix = new Matrix();
							if (rotate) {
								// For the turned photo its height maps to view width; in the
								// example the scale is min(480/1200, 800/1600) = 0.4, giving
								// 640x480 before the turn and 480x640 after.
								float scaleW = (float) width / pH;
								float scaleH = (float) height / pW;
								float rat = 0f;
								if (scaleW < scaleH) {
									rat = scaleW;
								} else {
									rat = scaleH;
								}
								matrix.postScale(rat, rat);
								// 旋转
								matrix.postRotate(90);
							} else {
								float scaleW = (float) width / pW;
								float scaleH = (float) height / pH;
								float rat = 0f;
								if (scaleW < scaleH) {
									rat = scaleW;
								} else {
									rat = scaleH;
								}
								matrix.postScale(rat, rat);
							}
							// The scaled copy replaces bgImage, and its new size is used for
							// centering below.
							this.bgImage = Bitmap.createBitmap(bgImage,
									0, 0, pW, pH, matrix, true);
							System.gc();

							pW = bgImage.getWidth();
							pH = bgImage.getHeight();
						}

						this.photoPlaced = true;

						// Centers the photo; in the example photoX = (480 - 480) / 2 = 0 and
						// photoY = (800 - 640) / 2 = 80.
						this.photoX = (width - pW) / 2;
						this.photoY = (height - pH) / 2;
					}
				}
			}
		}
	}

	/** 取当前绘制图像的截图 */
	public Bitmap getSaveAsImage() {
		Bitmap saveAs;
		// Returns null when no photo is set.
		if (bgImage == null) {
			saveAs = null;
		} else {
			// The output has the photo's size, so label parts lying outside the photo are cut off.
			saveAs = Bitmap.createBitmap(bgImage.getWidth(),
					bgImage.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(saveAs);
			Paint paint = new Paint();
			c.save(Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
					| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
					| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
					| Canvas.CLIP_TO_LAYER_SAVE_FLAG);

			// Shifting by minus the photo offset puts the photo at the output origin and moves the
			// labels, which are in view coordinates, by the same amount.
			if (photoX > 0 || photoY > 0) {
				c.translate(-photoX, -photoY);
			}
			c.drawBitmap(bgImage, photoX, photoY, paint);

			/** 绘制标签层 */
			synchronized (freeLabelLock) {
				drawLabel(c, paint);
			}

			c.restore();
		}

		return saveAs;
	}

	public boolean isHaveLabel() {
		return (labelList != null && labelList.size() > 0);
	}

	/** 清除所有图片标签 */
	public void clearAll() {
		synchronized (freeLabelLock) {
			if (labelList != null && !labelList.isEmpty()) {
				labelList.clear();
			}
			Log.i(TAG, "List size: " + labelList.size());
		}
	}

	/** 标签字体颜色 */
	public int getFontColor() {
		return fontColor;
	}

	public void setFontColor(int fontColor) {
		this.fontColor = fontColor;
	}

	public FreeLabelBean getFreeLabelBean() {
		return freeLabelBean;
	}

	public void setFreeLabelBean(FreeLabelBean freeLabelBean) {
		this.freeLabelBean = freeLabelBean;
	}

	public int getCurrentLabelRid() {
		return currentLabelRid;
	}

	/** 更新当前选择的标签图片Id */
	public void setCurrentLabelRid(int currentLabelRid) {
		// Takes effect for the next label added; existing labels keep the bitmap they were built
		// with.
		this.currentLabelRid = currentLabelRid;
	}
}
