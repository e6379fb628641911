/*
 * Robolectric tests that open CourseDetailActivity against the learning site server set up by
 * AppTestBase and check what the page shows for a plain course (101), a package (201), a presell
 * course (301), an unknown id (999) and a priced course (102). open starts the page and waits for
 * its background load; rows, text, color and practice turn views into strings that each test
 * compares with exact expected text. Tests that need a session call login first, and the site
 * state is reset before each test.
 */
package com.veldelin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bangbangtang.cn.R;
import com.veldelin.ui.activity.ASHomeActivity;
import com.veldelin.ui.activity.CourseDetailActivity;
import com.veldelin.ui.util.DialogHelper;
import com.veldelin.ui.widget.ASCDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.LearningSiteServer;

/** The course detail page (course, package, presell, tabs, not found, priced course). */
public class CourseDetailTest extends AppTestBase {

	/**
	 * Text colours of a selected and an unselected tab button, both fully opaque.
	 */
	static final int ORANGE = 0xFFFF9900, BLACK = 0xFF000000;

	/**
	 * An empty snapshot id is always sent; callers add extras such as orgid and itemid when a case
	 * needs them.
	 */
	static Intent in(String id) {
		return new Intent().putExtra("course_id", id).putExtra("snapshot_id", "");
	}

	/** Starts the page as the app does and waits until message 100 has built it. */
	CourseDetailActivity open(Intent i) {
		// setup returns before the background load finishes, so any check made without the wait
		// below would see an empty page.
		CourseDetailActivity a = Robolectric.buildActivity(CourseDetailActivity.class, i.setClass(app, CourseDetailActivity.class)).setup().get();
		waitFor(() -> DialogHelper.searchToast == null);
		return a;
	}

	/**
	 * Each row is built from scratch with getView, so the result doesn't depend on which rows are
	 * on screen. A row whose texts are "A\nB\n" gives "A B |".
	 */
	static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			sb.append(texts(lv.getAdapter().getView(i, null, lv)).replace('\n', ' ')).append('|');
		return sb.toString();
	}

	static String text(CourseDetailActivity a, int id) {
		// Removing the newlines joins several TextViews with no separator, so "A\nB\n" becomes
		// "AB"; a view that isn't visible gives "".
		return texts(a.findViewById(id)).replace("\n", "");
	}

	static int color(CourseDetailActivity a, int id) {
		return ((Button) a.findViewById(id)).getCurrentTextColor();
	}

	/**
	 * Expected widths and heights below are worked out from this screen width instead of a fixed
	 * number.
	 */
	static int w(CourseDetailActivity a) {
		return a.getResources().getDisplayMetrics().widthPixels;
	}

	static ViewPager pager(CourseDetailActivity a) {
		return (ViewPager) a.findViewById(R.id.viewpager);
	}

	/** Opens the practice page (third tab) and gives its groups and papers, or its hint. */
	static String practice(CourseDetailActivity a) {
		// Clicking the third tab builds the practice page; when R.id.test is absent the page shows
		// a hint instead of a list.
		a.findViewById(R.id.activity_coursedetail_user_assess_btn).performClick();
		View v = a.findViewById(R.id.test);
		if (v == null) return text(a, R.id.isfree);
		ExpandableListView lv = (ExpandableListView) v;
		ExpandableListAdapter ad = lv.getExpandableListAdapter();
		StringBuilder sb = new StringBuilder();
		for (int g = 0; g < ad.getGroupCount(); g++) {
			// Each group is rendered expanded, its children follow it, and '|' closes the group,
			// so one group with one paper reads "chapter texts paper texts |".
			sb.append(texts(ad.getGroupView(g, true, null, lv)).replace('\n', ' '));
			for (int c = 0; c < ad.getChildrenCount(g); c++)
				sb.append(texts(ad.getChildView(g, c, false, null, lv)).replace('\n', ' '));
			sb.append('|');
		}
		return sb.toString();
	}

	@Test
	public void courseShowsTitlePhotoContentsDescriptionAndPractice() throws Exception {
		login("student");
		Activity home = Robolectric.buildActivity(ASHomeActivity.class).setup().get();
		ListView hl = (ListView) home.findViewById(R.id.as_home_listview);
		waitFor(() -> hl.getAdapter() != null);
		// The adapter has to exist first, or the click would have no row to open.
		hl.performItemClick(null, 2, 2); // the first recommended course, 101
		CourseDetailActivity a = open(shadowOf(home).getNextStartedActivity());
		assertEquals("课程详情", text(a, R.id.all_title));
		assertEquals("Java 编程入门", text(a, R.id.title));
		View photo = a.findViewById(R.id.coursephoto);
		// The width is set only once the cover image has loaded, so the test waits for it before
		// checking the height.
		waitFor(() -> photo.getLayoutParams().width == w(a));
		// The height keeps the 16:12 ratio: a 320-pixel screen gives 240.
		assertEquals(w(a) * 12 / 16, photo.getLayoutParams().height); // course101.png is 16x12
		// A course has three tabs, so each tab is a third of the width less one pixel: 320 gives
		// 105.
		assertEquals(w(a) / 3 - 1, a.findViewById(R.id.activity_course_detail_describe_btn).getLayoutParams().width);
		ListView lv = (ListView) a.findViewById(R.id.activity_course_detail_content_layout_lv);
		assertEquals("第一章 基础语法 无限次 |第二章 讲义 无限次 |第三章 动画演示 无限次 |第四章 新录制 无限次 |第五章 发音练习 无限次 |",
				rows(lv));
		// Expected icons for the first three rows, in row order: video, PDF and animation.
		int[] icons = { R.drawable.activity_course_detail_content_layout_lv_item_flv_icon,
				R.drawable.activity_course_detail_content_layout_lv_item_pdf_icon,
				R.drawable.activity_course_detail_content_layout_lv_item_swf_icon };
		for (int i = 0; i < 3; i++) {
			ImageView iv = (ImageView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.content_icon);
			assertEquals(icons[i], shadowOf(iv.getDrawable()).getCreatedFromResId());
		}
		// The three category views are joined with no separator by text(), so the '>' marks must
		// come from the views themselves.
		assertEquals("计算机>编程语言>Java", text(a, R.id.yiji) + text(a, R.id.erji) + text(a, R.id.sanji));
		// The tab character inside the description must come through unchanged.
		assertEquals("从零开始学习 Java：\t语法、面向对象与常用类库。", text(a, R.id.kechengmiaoshu));
		// Only the first and fifth chapters have papers, so only those two groups appear.
		assertEquals("第一章 基础语法 无限次 第一章练习 开始练习 |第五章 发音练习 无限次 语音练习 开始练习 |", practice(a));
	}

	@Test
	public void packageAndPresellListChildrenThatOpenTheirOwnPage() throws Exception {
		login("student");
		CourseDetailActivity a = open(in("201"));
		// A package uses different labels: its page title changes, and the first tab becomes a
		// materials tab.
		assertEquals("系列课程", text(a, R.id.all_title));
		assertEquals("课程资料", text(a, R.id.activity_course_detail_content_btn));
		assertEquals(View.GONE, a.findViewById(R.id.download).getVisibility());
		// A package has two tabs, so each is half the width less one pixel: 320 gives 159.
		assertEquals(w(a) / 2 - 1, a.findViewById(R.id.activity_course_detail_describe_btn).getLayoutParams().width);
		assertEquals(2, pager(a).getAdapter().getCount());
		// A single category level leaves the second and third views empty or hidden.
		assertEquals("计算机", text(a, R.id.yiji) + text(a, R.id.erji) + text(a, R.id.sanji));
		ListView lv = (ListView) a.findViewById(R.id.activity_course_detail_content_layout_lv02);
		assertEquals("Java 编程入门 |项目管理实战 |", rows(lv));
		// Clicking the second child must open a new course page for that child, not refresh this
		// one.
		lv.performItemClick(null, 1, 1);
		Intent child = shadowOf(a).getNextStartedActivity();
		assertEquals(CourseDetailActivity.class.getName(), child.getComponent().getClassName());
		assertEquals("项目管理实战", text(open(child), R.id.title));
		// The play button of a package opens its first child.
		a.findViewById(R.id.im_play).performClick();
		assertEquals("Java 编程入门", text(open(shadowOf(a).getNextStartedActivity()), R.id.title));

		// A presell course is opened with organisation and item extras and lists its children in
		// the same list as a package.
		CourseDetailActivity p = open(in("301").putExtra("orgid", "6252").putExtra("itemid", "9"));
		assertEquals("预售课程", text(p, R.id.all_title));
		assertEquals("Java 进阶（预售）", text(p, R.id.title));
		assertEquals("Java 编程入门 |", rows((ListView) p.findViewById(R.id.activity_course_detail_content_layout_lv02)));
		assertEquals("计算机>编程语言", text(p, R.id.yiji) + text(p, R.id.erji) + text(p, R.id.sanji));
		assertEquals("", text(p, R.id.kechengmiaoshu)); // description "null"
	}

	@Test
	public void descriptionShowsWhenTheDataComesBeforeTheFirstLayout() {
		// Only create runs here, so the data can arrive before the first layout pass.
		ActivityController<CourseDetailActivity> c = Robolectric.buildActivity(CourseDetailActivity.class, in("101").setClass(app, CourseDetailActivity.class)).create();
		waitFor(() -> DialogHelper.searchToast == null);
		// The rest of the lifecycle runs after the load, which checks that the description is
		// still filled in when layout happens late.
		CourseDetailActivity a = c.start().resume().visible().get();
		waitFor(() -> a.findViewById(R.id.kechengmiaoshu) != null);
		assertEquals("从零开始学习 Java：\t语法、面向对象与常用类库。", text(a, R.id.kechengmiaoshu));
	}

	@Test
	public void tabsAndSwipingSwitchPagesAndColourTheChosenTab() {
		CourseDetailActivity a = open(in("101"));
		int[] tabs = { R.id.activity_course_detail_content_btn, R.id.activity_course_detail_describe_btn,
				R.id.activity_coursedetail_user_assess_btn };
		// -1 means a swipe from page 0, which should land on page 1 (Math.abs(-1)); the other
		// values are tab indexes, so the pages go 1, 2, 0, 1.
		for (int t : new int[] { -1, 2, 0, 1 }) {
			if (t >= 0) a.findViewById(tabs[t]).performClick();
			else swipeLeft(pager(a)); // from page 0 to page 1
			t = Math.abs(t);
			assertEquals(t, pager(a).getCurrentItem());
			// Exactly one tab is orange after every step: after the swipe only tab 1 is orange and
			// tabs 0 and 2 are black.
			for (int i = 0; i < 3; i++) assertEquals(i == t ? ORANGE : BLACK, color(a, tabs[i]));
		}
	}

	static void swipeLeft(View v) {
		// A 250-pixel drag to the left: down at x=300, five moves of 50 pixels each 10 ms apart,
		// then up at x=50 after 60 ms, all at half the view's height.
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		for (int i = 1; i <= 5; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 300 - i * 50, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, y, 0));
	}

	@Test
	public void unknownCourseShowsDialogThatClosesThePage_offlineTheNetworkToast() {
		// The site does not know this id, so the page opens with an error dialog.
		CourseDetailActivity a = open(in("999"));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("该课程或课件不存在", ((TextView) d.findViewById(R.id.dialog_msg_id)).getText().toString());
		// A back press, sent as down then up, must leave the dialog open: it can only be closed
		// with its button.
		for (int k : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP })
			d.dispatchKeyEvent(new KeyEvent(k, KeyEvent.KEYCODE_BACK));
		assertTrue(d.isShowing());
		// Confirming the dialog also finishes the page.
		d.findViewById(R.id.dialog_ok_btn_id).performClick();
		assertTrue(a.isFinishing());

		// With no active network the page shows a toast and no error dialog.
		network(-1);
		open(in("999"));
		assertFalse(ShadowDialog.getLatestDialog() instanceof ASCDialog);
		// The first page is used here only to read the string resource.
		assertEquals(a.getString(R.string.network_not_connected), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pricedCourseOffersTheHotlineAndHidesPapers() throws Exception {
		login("student");
		CourseDetailActivity a = open(in("102"));
		// A priced course lists its lectures without the count shown once it is bought.
		assertEquals("第一讲 项目启动 |", rows((ListView) a.findViewById(R.id.activity_course_detail_content_layout_lv)));
		Dialog last = null;
		// Play, a click on the first row and download must each open a new priced-course dialog,
		// which the not-same check proves; 0 stands for the row click.
		for (int id : new int[] { R.id.btn_play, 0, R.id.download }) {
			if (id == 0) ((ListView) a.findViewById(R.id.activity_course_detail_content_layout_lv)).performItemClick(null, 0, 0);
			else a.findViewById(id).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			assertNotSame(last, d);
			assertTrue(d.isShowing());
			assertEquals("此课程为收费课程", ((TextView) d.findViewById(R.id.dialog_title_id)).getText());
			last = d;
		}
		String shown = ((TextView) last.findViewById(R.id.dialog_msg_id)).getText().toString();
		last.findViewById(R.id.dialog_ok_btn_id).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial number is the message's digits with everything else removed: "call 010-1234"
		// gives "0101234".
		assertEquals(shown.replaceAll("\\D", ""), dial.getData().getSchemeSpecificPart());
		assertEquals("管理>项目管理", text(a, R.id.yiji) + text(a, R.id.erji) + text(a, R.id.sanji));
		// A course that isn't bought shows the purchase hint instead of its papers.
		assertEquals("购买课程后才能进行课程练习", practice(a));
	}

	@Test
	public void buyingThroughTheSiteLeavesItUnpaid_onlyAMarkedPurchaseOpensIt() throws Exception {
		login("student");
		CourseDetailActivity a = open(in("102"));
		Dialog before = ShadowDialog.getLatestDialog();
		// Purchases through the site do not mark the course as bought.
		a.buycourse(102);
		// A condition that is always true idles the main looper once, so a queued error dialog
		// would appear before the check below.
		waitFor(() -> true);
		assertSame(before, ShadowDialog.getLatestDialog()); // parsed: no error dialog
		// A freshly opened page still shows the purchase hint after the purchase.
		assertEquals("购买课程后才能进行课程练习", practice(open(in("102"))));

		// Once the server marks the course as bought, the count appears in the row and the paper
		// is listed.
		LearningSiteServer.markBought("student", "102");
		CourseDetailActivity b = open(in("102"));
		assertEquals("第一讲 项目启动 3 |", rows((ListView) b.findViewById(R.id.activity_course_detail_content_layout_lv)));
		assertEquals("第一讲 项目启动 3 项目启动练习 开始练习 |", practice(b));
	}
}
