package com.veldelin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldelin.app.AppContext;
import com.veldelin.ui.util.DialogHelper;
import com.veldelin.ui.util.URLs;

import java.net.ServerSocket;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubserver.LearningSiteServer;

/** Starts the stub site, and helps to wait for the app's threads and to set the network. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected AppContext app;

	@Before
	public void startSite() throws Exception {
		// Each test starts from fresh site state.
		LearningSiteServer.start();
		LearningSiteServer.reset();
		// searchToast is static, so it is cleared here before each test; tests wait on it becoming
		// null.
		DialogHelper.dismissSearchToast();
		app = (AppContext) RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper until the condition holds (the app's threads are real threads). */
	public static void waitFor(BooleanSupplier done) {
		// Gives up after 20 seconds.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Background threads post their results to the main looper, so it is drained on every
			// round.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Every text shown under the view, one per line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		// Hidden and gone views contribute nothing, nor do their children.
		if (v.getVisibility() != View.VISIBLE) return "";
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) sb.append(texts(g.getChildAt(i)));
		}
		return sb.toString();
	}

	/** The site can't be reached: nothing listens on the proxy port (the next @Before restores it). */
	public static void siteDown() throws Exception {
		// Binding port 0 gives a free port; closing it leaves a port nobody listens on.
		ServerSocket s = new ServerSocket(0);
		s.close();
		System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
		System.setProperty("https.proxyPort", String.valueOf(s.getLocalPort()));
	}

	/** type: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE; -1 for no active network. */
	protected void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// -1 sets no active network at all, not a disconnected one.
		NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		// the app reads getTypeName() ("WIFI" / "MOBILE"), which newInstance leaves null
		if (info != null) ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	/** Logs in as the app does after LoginActivity: session cookie, login state, saved account. */
	protected void login(String user) throws Exception {
		// Uses the same fixed password that is saved to the preferences below.
		app.login(URLs.LoginURL + "login.do?ajax=true&j_username=" + URLEncoder.encode(user, "UTF-8")
				+ "&j_password=123456&src=android");
		app.setLogin(true);
		app.setProperty("isLogin", "true");
		app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
				.putString("username", user).putString("password", "123456").commit();
	}
}
