/*
 * Writes a URL to the Android log at info level under the tag "RecordInfo".
 */
package com.veldelin.ui.util;

import android.util.Log;

public class RecordInfo {

	public static void saveurl(String url) {
		Log.i("RecordInfo", url);
	}
}
