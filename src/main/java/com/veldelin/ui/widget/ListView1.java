/*
 * ListView subclass that only repeats the three ListView constructors and adds no behaviour.
 */
package com.veldelin.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListView1 extends ListView {

	public ListView1(Context context) {
		super(context);
	}

	/**
	 * The attribute-set constructors are what XML layout inflation calls.
	 */
	public ListView1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListView1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
