/*
 * Dialog built from a given theme and layout, with a helper that sets the title and shows it.
 */
package com.veldelin.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.bangbangtang.cn.R;

public class ASCDialog extends Dialog {

	public ASCDialog(Context context, int theme, int layout) {
		super(context, theme);
		// The layout must contain R.id.dialog_title_id, or show(String) fails on a null view.
		setContentView(layout);
	}

	/**
	 * 设置标题并显示
	 */
	public void show(String title) {
		((TextView) findViewById(R.id.dialog_title_id)).setText(title);
		show();
	}
}
