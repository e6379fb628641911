package com.veldelin;

import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.bangbangtang.cn.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.veldelin.app.AppContext;
import com.veldelin.exercises.ExercisesActivity;
import com.veldelin.ui.activity.*;
import com.veldelin.ui.download.*;
import com.veldelin.ui.util.DialogHelper;
import com.veldelin.ui.util.ImageLoaderHelper;

import java.io.File;
import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Study centre, custom courses, exit, ImageLoaderHelper and DialogHelper. */
public class StudyCenterTest extends AppTestBase {

	static final String IMG = "http://img.learnhub.example/img/";

	@Before
	public void clean() {
		AppContext.cookie = null;
		ImageLoaderHelper.onDestroy();
		network(TYPE_WIFI);
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static String next(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	static int res(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	static Bitmap bitmap(ImageView v) {
		Drawable d = v.getDrawable();
		return d instanceof BitmapDrawable && res(v) == -1 ? ((BitmapDrawable) d).getBitmap() : null;
	}

	StudyCenterActivity centre(String user) {
		final StudyCenterActivity sc = open(StudyCenterActivity.class, null);
		waitFor(() -> texts(sc.findViewById(R.id.study_username)).equals(user + "\n"));
		return sc;
	}

	@Test
	public void studyCentre() throws Exception {
		centre("guest");
		login("student");
		StudyCenterActivity sc = centre("student");
		SharedPreferences data = app.getSharedPreferences("data", Context.MODE_PRIVATE);
		CheckBox cb = (CheckBox) sc.findViewById(R.id.study_net_check);
		assertFalse(cb.isChecked());
		cb.performClick();
		assertFalse(data.getBoolean("check", true));
		assertTrue(((CheckBox) centre("student").findViewById(R.id.study_net_check)).isChecked());
		cb.performClick();
		assertTrue(data.getBoolean("check", false));
		sc.findViewById(R.id.study_exercises).performClick();
		assertEquals(ExercisesActivity.class.getName(), next(sc));
		sc.findViewById(R.id.study_knowledgebase).performClick();
		assertEquals(KnowledgebaseActivity.class.getName(), next(sc));
	}

	@Test
	public void customCourses() throws Exception {
		// nobody logged in: no custom courses
		final ListView guest = (ListView) open(DingzhiDetailActivity.class, null).findViewById(R.id.dingzhi_list);
		waitFor(() -> guest.getAdapter() != null);
		assertEquals(0, guest.getAdapter().getCount());
		login("student");
		app.setStudyProgressForClient(URLEncoder.encode("[{\"id\":1001}]", "UTF-8"));
		StudyCenterActivity sc = centre("student");
		sc.findViewById(R.id.study_dingzhi).performClick();
		Activity dz = open(DingzhiDetailActivity.class, shadowOf(sc).getNextStartedActivity());
		final ListView list = (ListView) dz.findViewById(R.id.dingzhi_list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		// 101: 1 of its 5 contents studied; package 201: 1 of the 6 of its children
		String[][] want = { { "Java 编程入门\n20%\n", "20" }, { "软件开发系列课程\n16%\n", "16" } };
		int[] icon = { R.drawable.studycenter_number1, R.drawable.studycenter_number2 };
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(want[i][0], texts(row));
			assertEquals(want[i][1], "" + ((SeekBar) row.findViewById(R.id.custom_choose_sb)).getProgress());
			assertEquals(icon[i], res((ImageView) row.findViewById(R.id.custom_choose_coursetype)));
			final ImageView cover = (ImageView) row.findViewById(R.id.custom_choose_head);
			waitFor(() -> bitmap(cover) != null);
			assertEquals(i == 0 ? 12 : 16, bitmap(cover).getHeight());
		}
		shadowOf(list).performItemClick(1);
		Intent detail = shadowOf(dz).getNextStartedActivity();
		assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("201", detail.getStringExtra("course_id"));
	}

	@Test
	public void exitAsksThenClosesScreensAndPausesDownloads() {
		network(-1);
		Dao dao = new Dao(app);
		dao.adddownload("student", "101", "u", "f", "1001", "t", "");
		dao.updatedownload(dao.adddownload("student", "101", "u", "f", "1002", "t", ""), 5, 2);
		ASHomeActivity home = open(ASHomeActivity.class, null);
		Activity sc = open(StudyCenterActivity.class, null);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		home.dispatchKeyEvent(back);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(texts(d.getWindow().getDecorView()).contains("是否退出棒棒堂客户端？"));
		d.findViewById(R.id.dialog_cancel_btn_id).performClick();
		assertFalse(d.isShowing() || home.isFinishing());
		assertNull(shadowOf(app).getNextStoppedService());
		home.dispatchKeyEvent(back);
		d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.dialog_ok_btn_id).performClick();
		for (Class<?> c : new Class<?>[] { DownloadService.class, AgainDownloadService.class, CheckNetService.class })
			assertEquals(c.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		Cursor cur = dao.searchalldownload("student");
		String st = "";
		while (cur.moveToNext())
			st += cur.getInt(cur.getColumnIndex("status"));
		cur.close();
		assertEquals("02", st);
		assertTrue(home.isFinishing() && sc.isFinishing());
		// the process lives on: started again, the home screen still asks
		open(ASHomeActivity.class, null).dispatchKeyEvent(back);
		assertNotSame(d, ShadowDialog.getLatestDialog());
	}

	@Test
	public void imageLoaderHelperShowsImagesOrStubs() {
		final ImageView[] v = new ImageView[5];
		for (int i = 0; i < 5; i++)
			v[i] = new ImageView(app);
		final boolean[] failed = { false };
		ImageLoaderHelper.displayImage(IMG + "banner1.png", v[0], ImageLoaderHelper.getDefaultOption());
		ImageLoaderHelper.displayImage(IMG + "banner1.png", v[1], ImageLoaderHelper.getCircleBitmapOption(R.drawable.moren));
		ImageLoaderHelper.displayImage(IMG + "banner2.png", v[2]);
		ImageLoaderHelper.displayImage("", v[3], ImageLoaderHelper.getDefaultOption());
		ImageLoaderHelper.displayImage(IMG + "none.png", v[4], ImageLoaderHelper.getCustomOption(R.drawable.moren),
				new SimpleImageLoadingListener() {
					public void onLoadingFailed(String uri, View view, FailReason reason) {
						failed[0] = true;
					}
				});
		assertEquals(R.drawable.person, res(v[3]));
		waitFor(() -> failed[0] && bitmap(v[0]) != null && bitmap(v[1]) != null && bitmap(v[2]) != null);
		assertEquals(R.drawable.moren, res(v[4]));
		assertEquals(32, bitmap(v[0]).getWidth());
		assertEquals(12, bitmap(v[1]).getWidth()); // circle: cut to a square
		assertEquals(12, bitmap(v[1]).getHeight());
		assertEquals(32, bitmap(v[2]).getWidth());
		File f = ImageLoaderHelper.getImage(IMG + "banner1.png");
		assertEquals(83, f.length());
	}

	void toast(Runnable show, String text) {
		show.run();
		Dialog d = DialogHelper.searchToast;
		assertTrue(d.isShowing());
		assertEquals(text, texts(d.getWindow().getDecorView()).trim());
		DialogHelper.dismissSearchToast();
		assertFalse(d.isShowing());
		assertNull(DialogHelper.searchToast);
	}

	@Test
	public void dialogHelperToasts() {
		final Activity a = Robolectric.setupActivity(Activity.class);
		DialogHelper.setSearchMsg(a, "正在努力加载数据...");
		Dialog d = DialogHelper.searchToast;
		// one toast at a time: while it shows, others keep it and setSearchMsg only sets its text
		DialogHelper.showWaitToast(a);
		DialogHelper.showdelToast(a);
		toast(() -> DialogHelper.setSearchMsg(a, "再试"), "再试");
		assertFalse(d.isShowing());
		toast(() -> DialogHelper.showSearchToast(a), "正在搜索...");
		toast(() -> DialogHelper.showWaitToast(a), "请稍候...");
		toast(() -> DialogHelper.showtijiaoToast(a), "正在提交...");
		toast(() -> DialogHelper.showdelToast(a), "正在删除...");
		toast(() -> DialogHelper.showyanzhengToast(a), "正在验证...");
	}
}
