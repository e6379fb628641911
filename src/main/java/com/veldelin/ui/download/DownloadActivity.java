/*
 * An activity with one public static int, biaozhi, and no behaviour of its own.
 */
package com.veldelin.ui.download;

import android.app.Activity;

public class DownloadActivity extends Activity {

	public static int biaozhi;
}
