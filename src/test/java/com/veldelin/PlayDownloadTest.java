/*
 * Tests playing and downloading from the course detail page as the logged-in student, against the
 * stub site. It covers player and PDF-viewer intents, the refusal toasts, rights and times-left
 * rules, and the download popup through to DownloadService and the local Dao records. setUp logs
 * in and sets Wi-Fi before each test, and open builds the page and waits for its content list,
 * after which rows are clicked by position. Started activities and toasts arrive from worker
 * threads, so started and toast poll until something new appears. Files written to external
 * storage are compared byte for byte with the stub media files.
 */
package com.veldelin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.VideoView;

import com.bangbangtang.cn.R;
import com.veldelin.app.entity.SyncCourceProgress;
import com.veldelin.ui.activity.CourseDetailActivity;
import com.veldelin.ui.activity.LoginActivity;
import com.veldelin.ui.activity.PlayerActivity;
import com.veldelin.ui.download.Dao;
import com.veldelin.ui.download.DownloadService;
import com.veldelin.ui.util.ThreadPoolUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.LearningSiteServer;

/** Play and download on the course detail page, logged in as student, against the stub site. */
public class PlayDownloadTest extends AppTestBase {

	/**
	 * Prefix of every streamed address, checked up to the start of the key query parameter.
	 */
	static final String MEDIA = "http://media.learnhub.example/media/";
	/**
	 * Held so a test can pause and resume the page.
	 */
	ActivityController<CourseDetailActivity> page;

	@Before
	public void setUp() throws Exception {
		login("student");
		network(ConnectivityManager.TYPE_WIFI);
	}

	CourseDetailActivity open(String id) {
		page = Robolectric.buildActivity(CourseDetailActivity.class, new Intent().putExtra("course_id", id)).setup();
		CourseDetailActivity a = page.get();
		waitFor(() -> a.findViewById(R.id.activity_course_detail_content_layout_lv) != null);
		return a;
	}

	/**
	 * performItemClick with a null view still runs the content list's item listener for position
	 * i.
	 */
	static void row(Activity a, int i) {
		((ListView) a.findViewById(R.id.activity_course_detail_content_layout_lv)).performItemClick(null, i, i);
	}

	static Intent started(Activity a) {
		// The one-element array lets the lambda store the intent it popped, so the intent returned
		// is the same one that ended the wait.
		Intent[] r = new Intent[1];
		waitFor(() -> (r[0] = shadowOf(a).getNextStartedActivity()) != null);
		return r[0];
	}

	static String toast(Runnable r) {
		// Counts toasts before running the action and returns the latest text once the count has
		// grown. Comparing counts rather than text tells two identical toasts in a row apart.
		int n = ShadowToast.shownToastCount();
		r.run();
		waitFor(() -> ShadowToast.shownToastCount() > n);
		return ShadowToast.getTextOfLatestToast();
	}

	static void player(Intent i, String path, int id) {
		assertEquals(PlayerActivity.class.getName(), i.getComponent().getClassName());
		// The player must open at index 0, and its progress record must hold the content id, isPdf
		// "false" and type "nc".
		assertEquals(0, i.getIntExtra("selected", -1));
		assertTrue(i.getStringArrayListExtra("playlist").get(0), i.getStringArrayListExtra("playlist").get(0).startsWith(path));
		SyncCourceProgress p = (SyncCourceProgress) i.getSerializableExtra("aynccourceprogress");
		assertEquals(id + " false nc", p.getId() + " " + p.getIsPdf() + " " + p.getType());
	}

	View popup(Activity a) {
		// The popup counts only if it differs from the latest one before the click and is showing,
		// so one left from an earlier tap is not taken for it.
		PopupWindow old = shadowOf(app).getLatestPopupWindow();
		a.findViewById(R.id.download).performClick();
		waitFor(() -> shadowOf(app).getLatestPopupWindow() != old && shadowOf(app).getLatestPopupWindow().isShowing());
		return shadowOf(app).getLatestPopupWindow().getContentView();
	}

	static ListView list(View popup) {
		return (ListView) popup.findViewById(R.id.courselist);
	}

	static void check(View popup, int i) {
		ListView l = list(popup);
		// The check box sits in a freshly built row view. In the download test a second click on
		// the same row leaves that row out of the sent addresses.
		l.getAdapter().getView(i, null, l).findViewById(R.id.download_check).performClick();
	}

	static byte[] media(String name) throws Exception {
		return Files.readAllBytes(Paths.get("stubs/data/media", name));
	}

	static File sd(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	@Test
	public void playOpensPlayerOrPdfViewer() throws Exception {
		CourseDetailActivity a = open("101");
		a.courseInfo.setThreewinType(new String("")); // an empty value, not the interned literal
		row(a, 0);
		// Row 0, the play image and the play button all start the player on content 1001.
		player(started(a), MEDIA + "1001.flv?key=", 1001);
		a.findViewById(R.id.im_play).performClick();
		player(started(a), MEDIA + "1001.flv?key=", 1001);
		a.findViewById(R.id.btn_play).performClick();
		player(started(a), MEDIA + "1001.flv?key=", 1001);
		// Row 1 is a PDF. The page copies it to the temp file and starts a viewer for that file,
		// whose bytes must equal the stub's 1002.pdf.
		row(a, 1);
		Intent v = started(a);
		assertEquals(Intent.ACTION_VIEW + " application/pdf", v.getAction() + " " + v.getType());
		assertEquals(sd("unifigance/temp/temp.pdf").getPath(), v.getData().getPath());
		assertArrayEquals(media("1002.pdf"), Files.readAllBytes(sd("unifigance/temp/temp.pdf").toPath()));
	}

	@Test
	public void playerPlaysItsPathAndQueuesProgressOnClose() throws Exception {
		CourseDetailActivity a = open("101");
		row(a, 0);
		Intent i = started(a);
		// Two runs on the same intent: the first ends by video completion and the second by back,
		// and each queues one progress record.
		for (int k = 0; k < 2; k++) {
			ActivityController<PlayerActivity> c = Robolectric.buildActivity(PlayerActivity.class, i).setup();
			VideoView v = (VideoView) c.get().findViewById(R.id.player_video);
			assertEquals(i.getStringArrayListExtra("playlist").get(0), shadowOf(v).getVideoPath());
			if (k == 0) shadowOf(v).getOnCompletionListener().onCompletion(null);
			else c.get().onBackPressed();
			c.pause().stop().destroy();
		}
		// The queue is stored without brackets, so they are added to parse it. Entry 1 is the
		// second run's record.
		JSONArray l = new JSONArray("[" + app.getProperty("courceProgress_list") + "]");
		assertEquals(2, l.length());
		assertEquals("1001 false nc", l.getJSONObject(1).getInt("id") + " " + l.getJSONObject(1).getString("isPdf") + " " + l.getJSONObject(1).getString("type"));
	}

	@Test
	public void unplayableContentsShowToasts() {
		CourseDetailActivity a = open("101");
		popup(a); // without the swf item, closed by a touch outside
		shadowOf(app).getLatestPopupWindow().dismiss();
		// Row 2 is the swf item and row 3 a content still being converted, and each is refused
		// with its own toast.
		assertEquals("暂不支持swf文件的播放!", toast(() -> row(a, 2)));
		assertEquals("该知识库资料目前正在转换中，\n请稍后进行此操作!", toast(() -> row(a, 3)));
		// With 1001's media removed from the site, row 0 gets the unsupported-file toast.
		LearningSiteServer.removeMedia("1001");
		assertEquals("此文件暂不支持android系统", toast(() -> row(a, 0)));
		// A threewinType of "2" makes the play button refuse with the dual-video toast. None of
		// these taps starts an activity.
		a.courseInfo.setThreewinType("2");
		assertEquals("暂不支持双视频或三分屏!", toast(() -> a.findViewById(R.id.btn_play).performClick()));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void rightsAndTimesLeftDecidePlay() throws Exception {
		// With the purchase marked with the extra argument 1, play on course 102 is refused with
		// the viewing-period toast.
		LearningSiteServer.markBought("student", "102", 1);
		CourseDetailActivity old = open("102");
		assertEquals("该课程观看期限已过!", toast(() -> row(old, 0)));
		// Marked again without that argument, three plays of content 1021 succeed.
		LearningSiteServer.markBought("student", "102");
		CourseDetailActivity a = open("102");
		for (int k = 0; k < 3; k++) {
			row(a, 0);
			player(started(a), MEDIA + "1021.flv?key=", 1021);
		}
		CourseDetailActivity b = open("102");
		// A freshly opened page then refuses with the used-up toast, and its download popup lists
		// nothing.
		assertEquals("此课程授权数已用完!", toast(() -> row(b, 0)));
		assertEquals(0, list(popup(b)).getAdapter().getCount());
		// the purchase is gone while the first page still shows the course readable
		LearningSiteServer.reset();
		login("student");
		// each refusal in a row, on whichever pool thread it lands, is the toast and not the hotline dialog
		for (int k = 0; k < 4; k++) {
			assertEquals("对不起，您没有权限执行这个操作，请与管理员联系", toast(() -> row(old, 0)));
			// A dialog with the dialog_title_id view would mean the refusal went down the dialog
			// path instead of the toast.
			assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title_id));
		}
		// the refusals' threads go back to the pool, and serve again
		ThreadPoolExecutor pool = ReflectionHelpers.getField(ThreadPoolUtil.getInstance(), "pool");
		waitFor(() -> pool.getActiveCount() == 0);
		assertEquals("对不起，您没有权限执行这个操作，请与管理员联系", toast(() -> row(old, 0)));
		assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title_id));
	}

	@Test
	public void guestSessionIsSentToLogin() {
		CourseDetailActivity a = open("101");
		// Resetting the site drops the session, so the next play is sent to login with the
		// login_id extra.
		LearningSiteServer.reset();
		row(a, 0);
		Intent i = started(a);
		assertEquals(LoginActivity.class.getName() + " login_id", i.getComponent().getClassName() + " " + i.getStringExtra("login_id"));
	}

	@Test
	public void downloadSavesFilesThenPlaysLocalCopies() throws Exception {
		CourseDetailActivity a = open("101");
		a.courseInfo.setSnapshotId(new String(""));
		a.courseInfo.setThreewinType(new String(""));
		// a device copies the intent into the service at once; the page clears its address list right after
		ReflectionHelpers.setField(ContextWrapper.class, a, "mBase", new ContextWrapper(a.getBaseContext()) {
			@Override
			public ComponentName startService(Intent i) {
				Parcel p = Parcel.obtain();
				i.writeToParcel(p, 0);
				p.setDataPosition(0);
				return super.startService(Intent.CREATOR.createFromParcel(p));
			}
		});
		View p = popup(a);
		StringBuilder t = new StringBuilder();
		for (int i = 0; i < list(p).getCount(); i++) t.append(texts(list(p).getAdapter().getView(i, null, list(p))).trim()).append(',');
		// The popup lists four downloadable contents of course 101.
		assertEquals("第一章 基础语法,第二章 讲义,第四章 新录制,第五章 发音练习,", t.toString());
		// Rows 0, 1 and 3 are checked, then row 3 again, which leaves two addresses selected.
		check(p, 0);
		check(p, 1);
		check(p, 3);
		check(p, 3);
		p.findViewById(R.id.quedingxiazai).performClick();
		Intent[] s = new Intent[1];
		waitFor(() -> (s[0] = shadowOf(a).getNextStartedService()) != null);
		// The service receives two addresses and snapid "101".
		assertEquals("2 101", s[0].getStringArrayListExtra("url").size() + " " + s[0].getStringExtra("snapid"));
		// The service is built from the captured intent and started once with start id 1.
		Robolectric.buildService(DownloadService.class, s[0]).create().startCommand(0, 1);
		Dao dao = new Dao(app);
		// The wait ends when student has two authorisation rows.
		waitFor(() -> dao.searchshouquanleft("student").getCount() == 2);
		Cursor c = dao.searchalldownload("student");
		for (String[] e : new String[][] { { "1001", "第一章 基础语法", "1001.flv" }, { "1002", "第二章 讲义", "1002.pdf" } }) {
			assertTrue(c.moveToNext());
			// Columns 8 to 10 concatenated with the int in column 7 must read id, title, then 2.
			// The file under unifigance/video named by the id must hold the stub bytes.
			assertEquals(e[0] + e[1] + 2, c.getString(8) + c.getString(9) + c.getString(10) + c.getInt(7));
			assertArrayEquals(media(e[2]), Files.readAllBytes(sd("unifigance/video/" + e[0]).toPath()));
		}
		assertFalse(c.moveToNext());
		c = dao.searchshouquanleft("student");
		c.moveToFirst();
		// The first authorisation row holds 1001 in column 4 and -1 in column 5.
		assertEquals("1001 -1", c.getString(4) + " " + c.getString(5));
		// After the download, play uses the local video file and the PDF viewer a local copy, both
		// equal to the stub bytes.
		row(a, 0);
		assertArrayEquals(media("1001.flv"), Files.readAllBytes(Paths.get(started(a).getStringArrayListExtra("playlist").get(0))));
		row(a, 1);
		assertArrayEquals(media("1002.pdf"), Files.readAllBytes(Paths.get(started(a).getData().getPath())));
		// The local pdf folder exists after viewing and is gone once the page pauses and resumes.
		assertTrue(sd("unifigance/pdf").exists());
		page.pause().resume();
		assertFalse(sd("unifigance/pdf").exists());
	}

	@Test
	public void downloadSwitchSelectionAndRefusals() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		CourseDetailActivity a = open("101");
		// On a mobile network the download button is refused with the 2G/3G toast. The check
		// preference is then set to false so the popup opens.
		assertEquals("您正在使用2G/3G网络，若继续下载请进入学习中心打开网络设置开关", toast(() -> a.findViewById(R.id.download).performClick()));
		app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putBoolean("check", false).commit();
		View p = popup(a);
		// Confirming with nothing checked raises a toast instead of downloading.
		assertEquals("您还没有选中任何课程哦！", toast(() -> p.findViewById(R.id.quedingxiazai).performClick()));
		check(p, 0);
		// With the site down, confirming gives the same deleted-from-server toast as removing the
		// media itself does.
		siteDown();
		p.findViewById(R.id.quedingxiazai).performClick();
		waitFor(() -> "该课程已从服务器上删除,请返回刷新页面".equals(ShadowToast.getTextOfLatestToast()));
		LearningSiteServer.start();
		LearningSiteServer.removeMedia("1001");
		assertEquals("该课程已从服务器上删除,请返回刷新页面", toast(() -> p.findViewById(R.id.quedingxiazai).performClick()));
		LearningSiteServer.reset();
		// With the session reset, confirming sends the page to login.
		p.findViewById(R.id.quedingxiazai).performClick();
		assertEquals(LoginActivity.class.getName(), started(a).getComponent().getClassName());
		login("student");
		// For course 102 marked with the extra argument 1, confirming a checked row gives the
		// no-download-rights toast.
		LearningSiteServer.markBought("student", "102", 1);
		View q = popup(open("102"));
		check(q, 0);
		assertEquals("没有权限下载该课程，请重新登录或联系客服", toast(() -> q.findViewById(R.id.quedingxiazai).performClick()));
	}
}
