/*
 * Robolectric tests of the favourite button on the course page and on knowledge base rows, and of
 * the knowledge base list itself. With a working session a favourite is saved on the site; with no
 * login, or once the site has lost the session, it goes into the local collection property, which
 * fill can top up to its limit. Each outcome is told apart by the exact toast text that tap waits
 * for.
 */
package com.veldelin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bangbangtang.cn.R;
import com.veldelin.app.AppContext;
import com.veldelin.ui.activity.CourseDetailActivity;
import com.veldelin.ui.activity.KnowledgebaseActivity;
import com.veldelin.ui.activity.StudyCenterActivity;
import com.veldelin.ui.domain.KnowledgeBaseInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.LearningSiteServer;

/** Favourites from the course page and the knowledge base, and the knowledge base list. */
public class FavouriteTest extends AppTestBase {

	/**
	 * Runs after the base setup, so every test starts with no session cookie, list clicks enabled
	 * and an active WiFi network.
	 */
	@Before
	public void clean() {
		// The cookie is static, so without this a session from an earlier test would carry over.
		AppContext.cookie = null;
		KnowledgebaseActivity.enclick = true;
		network(ConnectivityManager.TYPE_WIFI);
	}

	static void tap(View v, String toast) {
		// Resetting first means a toast left over from an earlier tap with the same text can't
		// satisfy the wait.
		ShadowToast.reset();
		v.performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	String local() {
		return app.getProperty("localCollection");
	}

	/** Fills the local collection up to its 20 courses. */
	void fill() throws Exception {
		// Ids count up from "1" until the app reports the local collection full; entries already
		// saved count toward the limit.
		for (int i = 1; !app.getLocalCollectioSizeIsFull(); i++) {
			KnowledgeBaseInfo k = new KnowledgeBaseInfo();
			k.id = String.valueOf(i);
			app.saveLocalCollection(k);
		}
	}

	View collect(String courseId) {
		Activity d = Robolectric.buildActivity(CourseDetailActivity.class,
				new Intent().putExtra("course_id", courseId)).setup().get();
		TextView title = (TextView) d.findViewById(R.id.title);
		// A non-empty title shows the course data has loaded, so the button now acts on a known
		// course.
		waitFor(() -> title.getText().length() > 0);
		return d.findViewById(R.id.btn_collect);
	}

	@Test
	public void courseDetailCollectLoggedIn() throws Exception {
		login("student");
		View btn = collect("101");
		// a play request's wait box is up: the collect box takes its place, with its own text
		PlayDownloadTest.row((Activity) btn.getContext(), 0);
		ShadowToast.reset();
		btn.performClick();
		// The confirmation box must show the favourite text, not the text of the play request.
		assertEquals("正在收藏...", LoginTest.verifyBox());
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[101]", LearningSiteServer.favourites("student").toString());
		// A second favourite of the same course is refused by the site.
		tap(btn, "该课程已收藏");
		// the site forgot the session: kept locally
		LearningSiteServer.reset();
		// Once the site has lost the session, the favourite is saved locally instead.
		tap(btn, "收藏成功");
		assertEquals("101", local());
		tap(btn, "您已经收藏了!");
		View other = collect("102");
		// With the site unreachable, a course that isn't collected gets the failure toast.
		siteDown();
		tap(other, "收藏失败");
	}

	@Test
	public void courseDetailCollectLocally() throws Exception {
		View btn = collect("101");
		// Without a login the first favourite goes straight into the local collection.
		tap(btn, "收藏成功");
		assertEquals("101", local());
		tap(btn, "您已经收藏了!");
		fill();
		// A course that is already saved gets the duplicate message even when the collection is
		// full.
		tap(btn, "您已经收藏了!");
		// A new course is refused once the collection is full and is not added.
		tap(collect("102"), "收藏数量已满");
		assertFalse(local().contains("102"));
	}

	ListView open() {
		Activity sc = Robolectric.buildActivity(StudyCenterActivity.class).setup().get();
		// The list is reached the way a user reaches it, through the study centre button and the
		// intent it starts.
		sc.findViewById(R.id.study_knowledgebase).performClick();
		Intent i = shadowOf(sc).getNextStartedActivity();
		assertEquals(KnowledgebaseActivity.class.getName(), i.getComponent().getClassName());
		ListView list = (ListView) Robolectric.buildActivity(KnowledgebaseActivity.class, i).setup().get()
				.findViewById(R.id.knowledgebase_list);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	int icon(View row) {
		// Returns the resource id the row's type icon was created from, which shows the rank
		// badge.
		return shadowOf(((ImageView) row.findViewById(R.id.basetype)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void knowledgebaseListsAndOpensCourses() {
		ListView list = open();
		// The site returns four knowledge base entries.
		assertEquals(4, list.getAdapter().getCount());
		View r = row(list, 0);
		assertEquals("Java 编程入门\n\n从零开始学习Java：语法、面向对象与常用类库。\n收藏\n", texts(r));
		// Rank badges are checked for rows 0, 2 and 3.
		assertEquals(R.drawable.studycenter_number1, icon(r));
		assertEquals(R.drawable.studycenter_number2, icon(row(list, 2)));
		assertEquals(R.drawable.studycenter_number3, icon(row(list, 3)));
		// the cover comes from the course's photo address (moren is the stub and the fallback)
		ImageView cover = (ImageView) r.findViewById(R.id.baseimage);
		// Waits until the cover is something other than the default drawable, which shows the
		// photo address was loaded.
		waitFor(() -> cover.getDrawable() != null && shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.moren);

		Activity kb = (Activity) list.getContext();
		// With enclick false a row click is ignored and no page starts.
		KnowledgebaseActivity.enclick = false;
		list.performItemClick(row(list, 1), 1, 0);
		assertNull(shadowOf(kb).getNextStartedActivity());
		KnowledgebaseActivity.enclick = true;
		// With clicks enabled again, row 1 opens its course page, and the test waits for that
		// course's title.
		list.performItemClick(row(list, 1), 1, 0);
		Intent i = shadowOf(kb).getNextStartedActivity();
		Activity d = Robolectric.buildActivity(CourseDetailActivity.class, i).setup().get();
		TextView title = (TextView) d.findViewById(R.id.title);
		waitFor(() -> "项目管理实战".contentEquals(title.getText()));
	}

	@Test
	public void knowledgebaseRowCollect() throws Exception {
		ListView list = open();
		View btn = row(list, 1).findViewById(R.id.btn_shoucang);
		// Not logged in, so the row's favourite is saved locally.
		tap(btn, "收藏成功");
		assertEquals("102", local());
		tap(btn, "您已经收藏了!");
		fill();
		// A new course is refused once the collection is full.
		tap(row(list, 0).findViewById(R.id.btn_shoucang), "收藏数量已满");

		// Clearing the collection and logging in moves favourites to the site.
		app.clearLocalCollection();
		login("student");
		tap(btn, "收藏成功");
		tap(btn, "该课程已收藏");
		assertEquals("[102]", LearningSiteServer.favourites("student").toString());
		KnowledgeBaseInfo bad = new KnowledgeBaseInfo();
		bad.id = "abc";
		ShadowToast.reset();
		((KnowledgebaseActivity) list.getContext()).addcourseFavorite(bad);
		waitFor(() -> "课件不存在".equals(ShadowToast.getTextOfLatestToast()));
		// Once the site forgets the session the favourite falls back to local storage, which now
		// holds only this course.
		LearningSiteServer.reset();
		tap(btn, "收藏成功");
		assertEquals("102", local());
	}
}
