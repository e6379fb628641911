/*
 * Applies a fixed size and margins to a view that sits in a RelativeLayout.
 */
package com.veldelin.ui.util;

import android.view.View;
import android.widget.RelativeLayout;

public class LayoutUtils {

	/**
	 * 设置 RelativeLayout 中子控件的宽高和边距
	 */
	public static void RelativeLayout(View v, int width, int height, int left, int top, int right, int bottom) {
		// New params replace the old ones, so any relative rules set earlier, such as alignment to
		// the parent, are dropped.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
		lp.setMargins(left, top, right, bottom);
		v.setLayoutParams(lp);
	}
}
