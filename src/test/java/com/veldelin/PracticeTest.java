package com.veldelin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bangbangtang.cn.R;
import com.veldelin.exercises.*;
import com.veldelin.ui.activity.CourseDetailActivity;
import com.veldelin.ui.activity.LoginActivity;
import com.veldelin.ui.message.db.DatabaseUtil;
import com.veldelin.ui.util.JsonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The practice page of course 101 (papers 501, 502) and the question screen. */
public class PracticeTest extends AppTestBase {

	ActivityController<CourseDetailActivity> page;
	DatabaseUtil db;

	void open() {
		page = Robolectric.buildActivity(CourseDetailActivity.class,
				new Intent(app, CourseDetailActivity.class).putExtra("course_id", "101")).setup();
		ViewPager vp = (ViewPager) page.get().findViewById(R.id.viewpager);
		waitFor(() -> vp.getAdapter() != null);
		page.get().findViewById(R.id.activity_coursedetail_user_assess_btn).performClick();
		db = DatabaseUtil.getInstance(app);
	}

	/** Back on the page from another screen: it reloads. */
	void restart() {
		ViewPager vp = (ViewPager) page.get().findViewById(R.id.viewpager);
		PagerAdapter old = vp.getAdapter();
		page.pause().stop().restart().resume();
		waitFor(() -> vp.getAdapter() != old);
	}

	/** Paper g's button, once it reads label. */
	TextView button(int g, String label) {
		ViewPager vp = (ViewPager) page.get().findViewById(R.id.viewpager);
		TextView[] b = new TextView[1];
		waitFor(() -> {
			ExpandableListView lv = (ExpandableListView) vp.findViewById(R.id.test);
			if (lv == null) return false;
			b[0] = (TextView) lv.getExpandableListAdapter().getChildView(g, 0, true, null, lv).findViewById(R.id.button1);
			return b[0].getText().equals(label);
		});
		return b[0];
	}

	static Intent next(Activity a) {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	static newExercisesContent question(Intent i) {
		assertEquals(MultiplechoiceActivity.class.getName(), i.getComponent().getClassName());
		return (newExercisesContent) i.getSerializableExtra("exercisesContent");
	}

	static MultiplechoiceActivity screen(Intent i) {
		return Robolectric.buildActivity(MultiplechoiceActivity.class, i).setup().get();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String shown(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.lv_options);
		String s = texts(a.findViewById(R.id.tv_type)) + texts(a.findViewById(R.id.tv_number)) + texts(a.findViewById(R.id.tv_content));
		for (int i = 0; i < lv.getCount(); i++) s += lv.getItemAtPosition(i) + (lv.isItemChecked(i) ? "*" : "") + "\n";
		return s;
	}

	static void choose(Activity a, int... options) {
		ListView lv = (ListView) a.findViewById(R.id.lv_options);
		for (int i : options) lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
	}

	@Test
	public void startPaper() throws Exception {
		open();
		button(0, "开始练习").performClick();
		assertEquals(LoginActivity.class.getName(), next(page.get()).getComponent().getClassName());

		login("student");
		button(1, "开始练习").performClick();
		waitFor(() -> "全语音/图片试题的课后练习，请使用PC浏览器进行操作".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(page.get()).getNextStartedActivity());

		button(0, "开始练习").performClick();
		newExercisesContent q = question(next(page.get()));
		assertEquals("1 1 播放课程视频需要什么？ A", q.type + " " + q.number + " " + q.content + " " + q.answer);
		assertArrayEquals(new int[] { 2, 1, 1 }, db.ExercisesCount("501"));
		ExercisesName p = db.selectPaperId("501");
		assertEquals("2 1 1 4", p.getSinglecount() + " " + p.getOptionalitycount() + " " + p.getJudgecount() + " " + p.getCount());
		assertEquals("下列哪些是学习资料的形式？ AC", db.selectOne("1", "501", 2).content + " " + db.selectOne("1", "501", 2).answer);
		assertEquals("判断题 A. 对\nB. 错", db.selectOne("1", "501", 3).typeName + " " + db.selectOne("1", "501", 3).options);

		siteDown();
		button(0, "开始练习").performClick();
		waitFor(() -> "服务器繁忙，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(page.get()).getNextStartedActivity());
	}

	@Test
	public void questionScreen() throws Exception {
		login("student");
		open();
		button(0, "开始练习").performClick();
		MultiplechoiceActivity m = screen(next(page.get()));
		assertEquals("选择题\n1/2\n播放课程视频需要什么？\nA. 网络连接\nB. 打印机\nC. 扫描仪\nD. 传真机\n", shown(m));
		assertEquals("1_1", db.selectPaperId("501").getOrgid());
		choose(m, 1, 0);
		click(m, R.id.btn_previous);
		assertEquals("已经是第一题", ShadowToast.getTextOfLatestToast());
		click(m, R.id.btn_next);
		click(m, R.id.btn_next);
		assertEquals("多选题\n1/1\n下列哪些是学习资料的形式？\nA. 视频\nB. 雨伞\nC. 文档\nD. 茶杯\n", shown(m));
		choose(m, 0, 2);
		click(m, R.id.btn_previous);
		assertEquals("1_2", db.selectPaperId("501").getOrgid());
		click(m, R.id.btn_next);
		assertTrue(shown(m).contains("A. 视频*\nB. 雨伞\nC. 文档*"));
		click(m, R.id.btn_next);
		assertTrue(shown(m).startsWith("判断题\n1/1\n练习可以反复进行。\nA. 对\nB. 错\n"));
		click(m, R.id.btn_next);
		assertEquals("已经是最后一题", ShadowToast.getTextOfLatestToast());
		assertEquals("3_1", db.selectPaperId("501").getOrgid());
		assertEquals("A", db.selectOne("1", "501", 1).userAnswer);
		assertEquals("AC", db.selectOne("1", "501", 2).userAnswer);
		assertArrayEquals(new int[] { 1, 1, 0 }, db.finishedExercisesCount("501"));

		click(m, R.id.btn_submit);
		assertTrue(m.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals("501", db.selectPapertName("1").get(0).getPaperid());
		assertTrue(db.selectPaperId("501").getLastsubmittime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
	}

	@Test
	public void continueAndRestart() throws Exception {
		login("student");
		open();
		button(0, "开始练习").performClick();
		MultiplechoiceActivity m = screen(next(page.get()));
		choose(m, 1);
		click(m, R.id.btn_next);
		click(m, R.id.btn_next);
		restart();
		button(0, "继续练习").performClick();
		Intent i = next(page.get());
		newExercisesContent q = question(i);
		assertEquals("2 1", q.type + " " + q.number);

		click(screen(i), R.id.btn_submit);
		restart();
		button(0, "重新练习").performClick();
		TextView msg = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg_id);
		assertEquals("点击后记录将被清除，确认重新练习？", msg.getText());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn_id).performClick();
		q = question(next(page.get()));
		assertEquals("1 1 ", q.type + " " + q.number + " " + q.userAnswer);
		ExercisesName p = db.selectPaperId("501");
		assertEquals("501", p.getOrgid() + p.getLastsubmittime() + db.selectPapertName("0").get(0).getPaperid());
		assertArrayEquals(new int[3], db.finishedExercisesCount("501"));
	}

	@Test
	public void paperJson() {
		assertNull(JsonUtil.CourseTestInfoJson("{\"success\":false}"));
		assertNull(JsonUtil.CourseTestInfoJson("<html>"));
		TestPaper t = JsonUtil.CourseTestInfoJson("{\"success\":true,\"resultId\":\"7\",\"singleList\":[]}");
		assertEquals(0, t.getSingleList().getExercisesContentList().size());
		assertNull(t.getJudgeList());
	}
}
