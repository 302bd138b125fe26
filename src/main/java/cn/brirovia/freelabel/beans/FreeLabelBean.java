package cn.brirovia.freelabel.beans;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One label laid along a fling from its left point to its right point. The label bitmap is a
 * nine-patch stretched to the length of the fling, and its centre line lies on the fling.
 */
public class FreeLabelBean {
	/** 标签原点与旋转角度 */
	private float leftX, leftY, rotate;
	private int width, height;
	private NinePatch ninePatch;
	private Rect ninePatchRect;
	/** 九宫格图片的左右内边距，即文字区域 */
	private int paddingLeft, paddingRight;
	private float textSize;
	private String text;
	private int fontColor;
	/** 0为不透明，100为完全透明 */
	private int alpha;
	private boolean deleteReady;

	public FreeLabelBean(Context context, int lx, int ly, int rx, int ry, int h,
			Bitmap label) {
		double angle = Math.atan2(ry - ly, rx - lx);
		this.width = (int) Math.hypot(rx - lx, ry - ly);
		this.height = h;
		this.rotate = (float) Math.toDegrees(angle);
		this.leftX = (float) (lx + Math.sin(angle) * h / 2);
		this.leftY = (float) (ly - Math.cos(angle) * h / 2);
		byte[] chunk = label.getNinePatchChunk();
		this.ninePatch = new NinePatch(label, chunk, null);
		this.ninePatchRect = new Rect(0, 0, width, height);
		// Res_png_9patch: four bytes of counts, two offsets, then paddingLeft and paddingRight.
		ByteBuffer buffer = ByteBuffer.wrap(chunk).order(ByteOrder.nativeOrder());
		this.paddingLeft = buffer.getInt(12);
		this.paddingRight = buffer.getInt(16);
		this.textSize = h / 2f;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public float getLeftX() {
		return leftX;
	}

	public float getLeftY() {
		return leftY;
	}

	public float getRotate() {
		return rotate;
	}

	public NinePatch getNinePatch() {
		return ninePatch;
	}

	public Rect getNinePatchRect() {
		return ninePatchRect;
	}

	public int getPaddingLeft() {
		return paddingLeft;
	}

	public int getPaddingRight() {
		return paddingRight;
	}

	public float getTextSize() {
		return textSize;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getFontColor() {
		return fontColor;
	}

	public void setFontColor(int fontColor) {
		this.fontColor = fontColor;
	}

	public int getAlpha() {
		return alpha;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public boolean isDeleteReady() {
		return deleteReady;
	}

	public void setDeleteReady(boolean deleteReady) {
		this.deleteReady = deleteReady;
	}
}
