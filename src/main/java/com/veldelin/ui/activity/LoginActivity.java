/*
 * Login screen. The click handler checks that both fields are filled, shows a waiting dialog and
 * runs login() on a pool thread. login() builds a URL whose query AppContext.login sends as a POST
 * body, then maps the reply to a code that it posts to mHandler. Code 0 saves the credentials and
 * login state and returns a result; 1 is a bad name or password, 2 is a network or other
 * exception, and 3 and 4 are account kinds the app rejects, which fall to the default toast.
 */
package com.veldelin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.veldelin.app.AppContext;
import com.veldelin.ui.util.DialogHelper;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.UIHelper;
import com.veldelin.ui.util.URLs;
import com.bangbangtang.cn.R;

import java.net.URLEncoder;

/**
 * 登录
 */
public class LoginActivity extends AbsSubActivity {

	private AppContext appContext;
	private EditText et_name, et_password;
	private String username, password;

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, the
	 * main thread, so handleMessage can touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The waiting dialog is dismissed first, whatever the outcome.
			DialogHelper.dismissSearchToast();
			switch (msg.what) {
			case 0:
				// The credentials are written both to the "userinfo" preferences and to the
				// "config" properties, and the login flag is set both in memory and in the
				// "isLogin" property.
				getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
						.putString("username", username).putString("password", password).commit();
				appContext.setProperty("username", username);
				appContext.setProperty("password", password);
				appContext.setLogin(true);
				appContext.setProperty("isLogin", "true");
				Intent intent = new Intent();
				intent.putExtra("course_detail_result", "course_detail_result");
				// Returns result code 0 with the "course_detail_result" extra to whichever
				// activity started the login.
				gobackWithResult(0, intent);
				break;
			case 1:
				UIHelper.ToastMessage(LoginActivity.this, "登录失败,请检查用户名和密码");
				break;
			case 2:
				UIHelper.ToastMessage(LoginActivity.this, "登录失败,请检查网络");
				break;
			default:
				UIHelper.ToastMessage(LoginActivity.this, "此版本的使用暂不支持外训机构/内训!");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		appContext = (AppContext) getApplication();
		et_name = (EditText) findViewById(R.id.login_name);
		et_password = (EditText) findViewById(R.id.login_password);
		findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				username = et_name.getText().toString().trim();
				// The username is trimmed but the password is taken exactly as typed.
				password = et_password.getText().toString();
				if ("".equals(username) || "".equals(password)) {
					UIHelper.ToastMessage(LoginActivity.this, "用户名和密码不能为空");
					return;
				}
				DialogHelper.showyanzhengToast(LoginActivity.this);
				ThreadPoolUtil.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						mHandler.sendEmptyMessage(login());
					}
				});
			}
		});
	}

	// 与ASHomeActivity.getUserInfo/userlogin相同的请求与判断
	private int login() {
		try {
			// URL-encoding keeps '&' or '=' inside the credentials from splitting parameters;
			// "a&b" becomes "a%26b". AppContext.login posts the part after '?' as the body.
			String url = URLs.LoginURL + "login.do?ajax=true&j_username=" + URLEncoder.encode(username, "UTF-8")
					+ "&j_password=" + URLEncoder.encode(password, "UTF-8") + "&src=android";
			String content = appContext.login(url);
			// The outcome is detected by substring match on the raw body, with no JSON parsing;
			// "sS":"0" marks success.
			if (content.contains("\"sS\":\"0\"")) {
				return 0;
			} else if (content.contains("\"message\":\"机构管理员暂不能登录手机版\"")) {
				return 3;
			} else if (content.contains("\"message\":\"内训用户暂不能登录手机版\"")) {
				return 4;
			}
			// Any other reply counts as bad credentials.
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			// Exceptions, including AppException from the network layer, map to the network
			// failure code.
			return 2;
		}
	}
}
