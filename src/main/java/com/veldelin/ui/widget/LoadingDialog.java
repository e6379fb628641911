/*
 * Modal loading dialog with a spinner and a text label, laid out in code instead of inflated from
 * XML.
 */
package com.veldelin.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bangbangtang.cn.R;

/**
 * 加载中对话框，dismiss 可在子线程调用（Dialog 会转到主线程）
 */
public class LoadingDialog extends Dialog {

	/**
	 * The only label; setLoadText writes to it.
	 */
	private TextView mText;

	public LoadingDialog(Context context) {
		super(context, R.style.Dialog);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// Padding is in raw pixels, not dp, so it looks smaller on denser screens.
		layout.setPadding(30, 30, 30, 30);
		layout.addView(new ProgressBar(context));
		mText = new TextView(context);
		layout.addView(mText);
		setContentView(layout);
		// Touches outside do not close it; the dialog stays cancelable, so the back key still
		// dismisses it.
		setCanceledOnTouchOutside(false);
	}

	public void setLoadText(String text) {
		mText.setText(text);
	}
}
