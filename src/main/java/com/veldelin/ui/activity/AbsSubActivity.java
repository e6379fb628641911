/*
 * Base FragmentActivity that returns a result and finishes in one call, and that turns the back
 * key on a task's root activity into an exit prompt.
 */
package com.veldelin.ui.activity;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.veldelin.ui.util.DialogHelper;

public class AbsSubActivity extends FragmentActivity {

	public void gobackWithResult(int resultCode, Intent resultIntent) {
		setResult(resultCode, resultIntent);
		finish();
	}

	// 任务根界面(首页)按返回键时询问是否退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so the root activity shows the dialog instead of
		// closing.
		if (keyCode == KeyEvent.KEYCODE_BACK && isTaskRoot()) {
			DialogHelper.showExitDialog(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
