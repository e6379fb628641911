/*
 * Shows the study-center screen. It ties a checkbox to the "check" flag in the private "data"
 * preferences, loads the user name on a pool thread and posts it to a TextView, and sends taps on
 * three entries to other screens. The box always shows the inverse of the stored flag, so both the
 * read and the write negate it.
 */
package com.veldelin.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.veldelin.app.AppContext;
import com.veldelin.exercises.ExercisesActivity;
import com.veldelin.ui.domain.StudyCenterInfo;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.URLs;
import com.bangbangtang.cn.R;

/**
 * 学习中心
 */
public class StudyCenterActivity extends Activity {

	private AppContext appContext;
	private TextView tv_username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study_center);
		appContext = (AppContext) getApplication();
		tv_username = (TextView) findViewById(R.id.study_username);
		// check为true(默认)时只在wifi下下载; 开关打开即存false
		final SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
		CheckBox cb = (CheckBox) findViewById(R.id.study_net_check);
		// With nothing stored, the default of true leaves the box unchecked.
		cb.setChecked(!sp.getBoolean("check", true));
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking the box stores false and unchecking stores true; commit writes
				// synchronously on the main thread.
				sp.edit().putBoolean("check", !isChecked).commit();
			}
		});
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Network work runs off the main thread. On any exception only the stack trace
					// is printed, so the name field stays empty.
					final StudyCenterInfo sci = appContext.getUserInfo(URLs.BASE_URL + "studyCenter.do?action=getStudyCenterTotalCount");
					// Views may be changed only on the UI thread, so the result is posted back
					// there.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tv_username.setText(sci.getUsername());
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Matches the clicked view by id. Ids not listed here do nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.study_exercises:
			startActivity(new Intent(this, ExercisesActivity.class));
			break;
		case R.id.study_knowledgebase:
			startActivity(new Intent(this, KnowledgebaseActivity.class));
			break;
		case R.id.study_dingzhi:
			startActivity(new Intent(this, DingzhiDetailActivity.class));
			break;
		}
	}
}
