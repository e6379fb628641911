/*
 * Shows short toasts from a text string or from a string resource id.
 */
package com.veldelin.ui.util;

import android.content.Context;
import android.widget.Toast;

public class UIHelper {

	public static void ToastMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Here the int is a string resource id, looked up by Toast.makeText.
	 */
	public static void ToastMessage(Context context, int msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
