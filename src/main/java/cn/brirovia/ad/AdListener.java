/*
 * Callbacks the ad view calls from its message handler when ads load, fail, rotate or are clicked.
 */
package cn.brirovia.ad;

public interface AdListener {

	/**
	 * 广告加载失败
	 */
	public void onAdLoadFailed();

	/**
	 * 广告加载成功
	 */
	public void onAdLoadSuccess();

	/**
	 * 广告切换
	 */
	public void onAdChange();

	/**
	 * 广告被点击
	 */
	public void onAdClick();

}
