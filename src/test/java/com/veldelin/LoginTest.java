/*
 * Exercises LoginActivity and the automatic login that the home activity runs from the saved
 * account, against the stub site. Each test starts with no cookie and Wi-Fi. It then either types
 * credentials through submit or writes the userinfo preferences and builds the home activity so
 * auto-login runs. Results are read from preferences, app properties, the local Dao tables and the
 * stub site's records, polling with waitFor because login and sync run off the main thread.
 * Refusals are checked as toasts, and the wait dialog is read through DialogHelper.searchToast.
 */
package com.veldelin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bangbangtang.cn.R;
import com.veldelin.app.AppContext;
import com.veldelin.ui.activity.ASHomeActivity;
import com.veldelin.ui.activity.CourseDetailActivity;
import com.veldelin.ui.activity.LoginActivity;
import com.veldelin.ui.domain.KnowledgeBaseInfo;
import com.veldelin.ui.download.Dao;
import com.veldelin.ui.util.DialogHelper;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.URLs;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.LearningSiteServer;

/** LoginActivity, and the auto-login with its sync on the home screen. */
public class LoginTest extends AppTestBase {

	/**
	 * The refusal toast that both the orgadmin and staff accounts get, on the login screen and in
	 * auto-login.
	 */
	static final String REFUSED = "此版本的使用暂不支持外训机构/内训!";

	/**
	 * Clears the static cookie so a session left by an earlier test cannot make a login look
	 * successful.
	 */
	@Before
	public void clean() {
		AppContext.cookie = null;
		network(ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * The userinfo preferences hold the username and password that auto-login reads and that a
	 * login stores.
	 */
	SharedPreferences account() {
		return app.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	/**
	 * After the match, the shadow is reset so the next waitToast cannot be satisfied by the same
	 * toast. For example, two identical empty-field toasts in a row each need their own showing.
	 */
	static void waitToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/** Types the account into the login screen and taps the button. */
	static void submit(Activity login, String name, String password) {
		((EditText) login.findViewById(R.id.login_name)).setText(name);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
	}

	/** The text of the wait box while it shows, else null. */
	static String verifyBox() {
		Dialog d = DialogHelper.searchToast;
		// searchToast is a static field that can still hold a dismissed dialog, so a dialog that
		// is not showing counts as absent too.
		return d == null || !d.isShowing() ? null : texts(d.getWindow().getDecorView()).trim();
	}

	@Test
	public void courseDetailLoginReturnsLoggedIn() throws Exception {
		CourseDetailActivity detail = Robolectric.buildActivity(CourseDetailActivity.class,
				new Intent().putExtra("course_id", "101")).setup().get();
		TextView title = (TextView) detail.findViewById(R.id.title);
		waitFor(() -> "Java 编程入门".contentEquals(title.getText()));
		// While logged out, tapping download must start LoginActivity for a result.
		detail.findViewById(R.id.download).performClick();
		IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
		submit(login, "student", "123456");
		// The wait box appears as soon as the button is clicked, before the login request returns.
		assertEquals("正在验证...", verifyBox());
		waitFor(login::isFinishing);
		assertNull(verifyBox());
		Intent result = shadowOf(login).getResultIntent();
		// Result code 0 and the course_detail_result extra are what the course page is fed below.
		assertEquals(0, shadowOf(login).getResultCode());
		assertEquals("course_detail_result", result.getStringExtra("course_detail_result"));
		assertEquals("student", account().getString("username", null));
		assertEquals("123456", account().getString("password", null));
		assertTrue(app.isLogin());
		assertEquals("true", app.getProperty("isLogin"));
		// The session cookie is kept both in the static field and as an app property, and the two
		// must match.
		assertTrue(AppContext.cookie.startsWith("JSESSIONID="));
		assertEquals(AppContext.cookie, app.getProperty("cookie"));
		// the kept cookie is the site's session of that user
		assertEquals("student", app.getUserInfo(URLs.BASE_URL + "studyCenter.do?action=getStudyCenterTotalCount").getUsername());

		// back on the course page, the result reloads it
		title.setText("");
		// The title is cleared before the result is delivered, so seeing it again proves the page
		// reloaded.
		shadowOf(detail).receiveResult(started.intent, 0, result);
		waitFor(() -> "Java 编程入门".contentEquals(title.getText()));
	}

	@Test
	public void loginRefusalsKeepTheScreen() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent().putExtra("login_id", "login_id")).setup().get();
		ShadowToast.reset();
		// An empty name or an empty password is refused locally. There is only a toast, and
		// searchToast stays null.
		submit(login, "", "123456");
		waitToast("用户名和密码不能为空");
		submit(login, "student", "");
		waitToast("用户名和密码不能为空");
		assertNull(DialogHelper.searchToast);
		// A wrong password reaches the site: the wait box shows, then the failure toast, and the
		// box closes.
		submit(login, "student", "654321");
		assertEquals("正在验证...", verifyBox());
		waitToast("登录失败,请检查用户名和密码");
		assertNull(verifyBox());
		submit(login, "orgadmin", "123456");
		waitToast(REFUSED);
		submit(login, "staff", "123456");
		waitToast(REFUSED);
		// After every refusal the screen stays open and nothing is stored: no login flag, no saved
		// username and no cookie.
		assertFalse(login.isFinishing());
		assertFalse(app.isLogin());
		assertNull(account().getString("username", null));
		assertNull(AppContext.cookie);
	}

	@Test
	public void autoLoginSyncsAuthorisationsFavouritesAndProgress() throws Exception {
		// Seeds a local authorisation row for course 102, a local favourite and two queued
		// progress records, all of which the auto-login sync must deal with.
		Dao dao = new Dao(app);
		dao.addshouquan("student", "", "102", "1021", "1");
		KnowledgeBaseInfo fav = new KnowledgeBaseInfo();
		fav.id = "102";
		assertTrue(app.saveLocalCollection(fav));
		// The queue is a comma-joined run of JSON objects with no surrounding brackets.
		app.setProperty("courceProgress_list",
				"{\"id\":1001,\"isPdf\":\"false\",\"type\":\"\",\"uuid\":\"\"},{\"id\":1002,\"isPdf\":\"true\",\"type\":\"\",\"uuid\":\"\"}");
		account().edit().putString("username", "student").putString("password", "123456").commit();

		Robolectric.buildActivity(ASHomeActivity.class).setup();
		// Done when logged in, when both local queues have been emptied to an empty string, and
		// when the authorisation row reads 3 times left.
		waitFor(() -> app.isLogin() && "".equals(app.getProperty("courceProgress_list"))
				&& "".equals(app.getProperty("localCollection")) && timesLeft(dao) == 3);
		assertEquals("true", app.getProperty("isLogin"));
		assertEquals("[102]", LearningSiteServer.favourites("student").toString());
		assertEquals("[student 1001, student 1002]", LearningSiteServer.progressRecords().toString());
	}

	@Test
	public void failedFavouriteUploadKeepsTheLocalCollection() throws Exception {
		KnowledgeBaseInfo fav = new KnowledgeBaseInfo();
		fav.id = "102";
		app.saveLocalCollection(fav);
		account().edit().putString("username", "student").putString("password", "123456").commit();
		LearningSiteServer.breakOff("/changeFavorite.do");
		Robolectric.buildActivity(ASHomeActivity.class).setup();
		waitFor(app::isLogin);
		// the upload's thread (new Thread(){...})
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().startsWith("com.veldelin."))
				t.join(20000);
		// The upload failed, so the favourite id stays queued locally.
		assertEquals("102", app.getProperty("localCollection"));
	}

	static int timesLeft(Dao dao) {
		Cursor c = dao.searchshouquanleft("student");
		// The cursor must have a row. Otherwise moveToFirst finds nothing and getInt throws.
		c.moveToFirst();
		int n = c.getInt(c.getColumnIndex("timesleft"));
		c.close();
		return n;
	}

	@Test
	public void failedAutoLoginKeepsQueuedProgressUntilALoginSendsIt() {
		String queued = "{\"id\":1001,\"isPdf\":\"false\",\"type\":\"\",\"uuid\":\"\"},{\"id\":1005,\"isPdf\":\"false\",\"type\":\"\",\"uuid\":\"\"}";
		app.setProperty("courceProgress_list", queued);
		// The first pass uses a wrong password and the second the right one. The same queue must
		// survive the first pass and be sent by the second.
		for (String password : new String[] { "654321", "123456" }) {
			account().edit().putString("username", "student").putString("password", password).commit();
			// Clearing the pool singleton gives each pass a fresh executor, so the active count
			// polled below covers only that pass's work.
			ReflectionHelpers.setStaticField(ThreadPoolUtil.class, "instance", null);
			Robolectric.buildActivity(ASHomeActivity.class).setup();
			ThreadPoolExecutor pool = ReflectionHelpers.getField(ThreadPoolUtil.getInstance(), "pool");
			// An active count of 0 means this pass's login and sync tasks have ended, whatever
			// their outcome.
			waitFor(() -> pool.getActiveCount() == 0);
			if (password.equals("654321")) {
				assertEquals(queued, app.getProperty("courceProgress_list"));
				assertEquals("[]", LearningSiteServer.progressRecords().toString());
			}
		}
		assertEquals("", app.getProperty("courceProgress_list"));
		assertEquals("[student 1001, student 1005]", LearningSiteServer.progressRecords().toString());
	}

	@Test
	public void autoLoginFailuresToast() throws Exception {
		// Each case is a username, a password and the expected toast. The last case takes the site
		// down, so a correct account fails on the network instead.
		String[][] cases = { { "student", "654321", "登录失败,请检查用户名和密码" }, { "orgadmin", "123456", REFUSED },
				{ "staff", "123456", REFUSED }, { "student", "123456", "登录失败,请检查网络" } };
		ShadowToast.reset();
		for (String[] k : cases) {
			account().edit().putString("username", k[0]).putString("password", k[1]).commit();
			if (k[2].endsWith("网络"))
				siteDown();
			// A fresh home activity runs auto-login again with the account just written.
			Robolectric.buildActivity(ASHomeActivity.class).setup();
			waitToast(k[2]);
			assertFalse(app.isLogin());
		}
	}
}
