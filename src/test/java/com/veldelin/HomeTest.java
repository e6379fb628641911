/*
 * Drives the home activity under Robolectric against the stub learning site. The tests check the
 * online course list, the offline error view and its retry, and two failure paths: one where only
 * the course-list request breaks and one where the whole site is down. Each test sets the network
 * state before start builds the activity, then polls with waitFor because the screen fills in from
 * background work. Every call to start resets the home and list fields, and the small helpers read
 * visibility, the next started activity and a row's badge from them.
 */
package com.veldelin;

import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.bangbangtang.cn.R;
import com.veldelin.ui.activity.ASHomeActivity;
import com.veldelin.ui.activity.CourseDetailActivity;
import com.veldelin.ui.activity.StudyCenterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.LearningSiteServer;

/** The home screen, online and offline. */
public class HomeTest extends AppTestBase {

	/**
	 * Set by start. Every helper below reads these, so start must run before any of them.
	 */
	ASHomeActivity home;
	ListView list;

	void start(Intent i) {
		home = Robolectric.buildActivity(ASHomeActivity.class, i).setup().get();
		list = (ListView) home.findViewById(R.id.as_home_listview);
	}

	/**
	 * True only for View.VISIBLE, so GONE and INVISIBLE both count as hidden.
	 */
	boolean shown(int id) {
		return home.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Pops the next started activity from the shadow, so a second call returns the following one.
	 * Null means nothing was started.
	 */
	String next() {
		Intent i = shadowOf(home).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/**
	 * Builds the row fresh from the adapter instead of reading an on-screen child. It then asks
	 * the shadow drawable which resource it was created from, so a badge compares directly with an
	 * R.drawable id.
	 */
	int icon(int pos) {
		View row = list.getAdapter().getView(pos, null, list);
		return shadowOf(((ImageView) row.findViewById(R.id.basetype)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void homeOnline() {
		network(TYPE_WIFI);
		start(null);
		waitFor(() -> list.getAdapter() != null);
		// The banner fragment's root may be wrapped in single-child layouts. Descending while
		// exactly one ViewGroup child remains reaches the container that holds the banner images.
		ViewGroup g = (ViewGroup) home.getSupportFragmentManager().findFragmentById(R.id.simple_fragment).getView();
		while (g.getChildCount() == 1 && g.getChildAt(0) instanceof ViewGroup)
			g = (ViewGroup) g.getChildAt(0);
		final ViewGroup banners = g;
		assertEquals(2, banners.getChildCount());
		// The second banner counts as loaded only once its drawable is a bitmap 32 pixels wide. An
		// image that is still empty fails the instanceof check before the width is read.
		waitFor(() -> ((ImageView) banners.getChildAt(1)).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) banners.getChildAt(1)).getDrawable()).getBitmap().getWidth() == 32);
		assertTrue(shown(R.id.as_home_lsitview_parentlayout));
		assertFalse(shown(R.id.home_loadview));
		// header, tag row, then the recommended courses 101 (cs), 102 (cs), 201 (pk)
		assertEquals(5, list.getAdapter().getCount());
		// Row 2 is the first course after the header and tag row. Its texts come back
		// newline-separated: title, publisher line, summary, favourite label.
		assertEquals("Java 编程入门\n另一所学堂 发布\n从零开始学习Java：语法、面向对象与常用类库。\n收藏\n",
				texts(list.getAdapter().getView(2, null, list)));
		// the publisher: a name past 9 characters is cut to 8 and "...", a "null" one is the owner's username
		assertTrue(texts(list.getAdapter().getView(3, null, list)).contains("\n城南职业技能培训... 发布\n"));
		assertTrue(texts(list.getAdapter().getView(4, null, list)).contains("\neditor 发布\n"));
		// Row 2 carries the first-number badge and row 4 the second. Row 3 is not checked.
		assertEquals(R.drawable.studycenter_number1, icon(2));
		assertEquals(R.drawable.studycenter_number2, icon(4));
		// Clicking row 4, course 201, must start the detail page with that id as the course_id
		// extra.
		shadowOf(list).performItemClick(4);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals("201", detail.getStringExtra("course_id"));
		// The detail activity is built from the captured intent, so the click is followed through
		// to a loaded page.
		final View d = Robolectric.buildActivity(CourseDetailActivity.class, detail).setup().get().getWindow().getDecorView();
		waitFor(() -> texts(d).contains("软件开发系列课程"));
		home.findViewById(R.id.home_btn2).performClick();
		assertEquals(StudyCenterActivity.class.getName(), next());
		// no network: a tap on a row only says so
		network(-1);
		shadowOf(list).performItemClick(2);
		assertNull(next());
		assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void homeOffline() {
		network(-1);
		start(null);
		// Starting with no network shows the load view in place of the list.
		assertTrue(shown(R.id.home_loadview));
		assertFalse(shown(R.id.as_home_lsitview_parentlayout));
		assertEquals("网络连接失败,试试下载课程,没网也能看免费课程哦!", texts(home.findViewById(R.id.home_loadview)).trim());
		network(TYPE_WIFI);
		// With the network back, the tap fills the old list and also starts a fresh home activity.
		// The test builds that activity from the captured intent.
		home.findViewById(R.id.home_loadview).performClick();
		waitFor(() -> list.getAdapter() != null);
		Intent fresh = shadowOf(home).getNextStartedActivity();
		assertEquals(ASHomeActivity.class.getName(), fresh.getComponent().getClassName());
		start(fresh);
		waitFor(() -> list.getAdapter() != null);
		assertTrue(shown(R.id.as_home_lsitview_parentlayout));
		// In the reloaded list, row 3 begins with a course title from the stub data.
		assertTrue(texts(list.getAdapter().getView(3, null, list)).startsWith("项目管理实战"));
	}

	@Test
	public void courseListFailureShowsErrorView() throws Exception {
		// Only the course-list endpoint is broken, so the rest of the site still answers.
		LearningSiteServer.breakOff("/organization.do");
		network(TYPE_WIFI);
		start(null);
		waitFor(() -> shown(R.id.home_loadview));
		// No wait dialog may be left behind, and the list never gets an adapter.
		assertNull(com.veldelin.ui.util.DialogHelper.searchToast);
		assertTrue(texts(home.findViewById(R.id.home_loadview)).startsWith("网络连接失败"));
		assertNull(list.getAdapter());
	}

	@Test
	public void siteDownShowsErrorView() throws Exception {
		network(TYPE_WIFI);
		siteDown();
		try {
			start(null);
			waitFor(() -> shown(R.id.home_loadview));
		} finally {
			LearningSiteServer.start();
		}
		assertFalse(shown(R.id.as_home_lsitview_parentlayout));
		assertNull(com.veldelin.ui.util.DialogHelper.searchToast);
		assertTrue(texts(home.findViewById(R.id.home_loadview)).startsWith("网络连接失败"));
	}
}
