/*
 * Holds the scroll state that decides whether list images may load: lock and unlock flip one flag,
 * and setLoadLimit stores the range of visible positions. The listener interface is how a loaded
 * drawable is passed back to its caller.
 */
package com.veldelin.ui.util;

import android.graphics.drawable.Drawable;

/**
 * 列表滚动时控制图片加载：滚动中 lock，停下后按可见范围 unlock
 */
public class SyncImageLoader {

	/**
	 * Starts true, so images may load before any scroll has happened.
	 */
	private boolean mAllowLoad = true;
	private int mStartLoadLimit = 0;
	private int mStopLoadLimit = 0;

	public void setLoadLimit(int startLoadLimit, int stopLoadLimit) {
		// An inverted range such as (10, 5) is ignored, and the last valid range is kept.
		if (startLoadLimit > stopLoadLimit) {
			return;
		}
		mStartLoadLimit = startLoadLimit;
		mStopLoadLimit = stopLoadLimit;
	}

	public void lock() {
		mAllowLoad = false;
	}

	public void unlock() {
		mAllowLoad = true;
	}

	public interface OnImageLoadListener {
		void OnImageLoad(Integer t, Drawable drawable);
	}
}
