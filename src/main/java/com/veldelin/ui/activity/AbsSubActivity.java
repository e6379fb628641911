package com.veldelin.ui.activity;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

public class AbsSubActivity extends FragmentActivity {

	public void gobackWithResult(int resultCode, Intent resultIntent) {
		setResult(resultCode, resultIntent);
		finish();
	}
}
