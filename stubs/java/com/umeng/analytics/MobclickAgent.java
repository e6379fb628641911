// Stand-in for the analytics SDK's MobclickAgent (page-visit statistics); that SDK is not served here, so nothing is sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
