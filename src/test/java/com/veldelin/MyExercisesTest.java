/*
 * Covers the my-exercises screen: its finished and unfinished lists, the tab buttons, continuing,
 * restarting, deleting, the answers view, search and the login gate. Most tests first call start,
 * which logs in, opens the practice page of course 101 and launches paper 501, so the local
 * database holds papers to list. They then act on the question screen and build ExercisesActivity
 * with my. Helpers read rows straight from list adapters and pop started intents from Robolectric
 * shadows, and shown encodes the screen's visible state as one string.
 */
package com.veldelin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.bangbangtang.cn.R;
import com.veldelin.exercises.*;
import com.veldelin.ui.activity.CourseDetailActivity;
import com.veldelin.ui.activity.LoginActivity;
import com.veldelin.ui.activity.StudyCenterActivity;
import com.veldelin.ui.message.db.DatabaseUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My exercises, on papers stored by the practice flow of course 101 (501 with questions, 502 without). */
public class MyExercisesTest extends AppTestBase {

	/**
	 * Kept so a test can move the activity through stop and restart to make it reload its lists.
	 */
	ActivityController<ExercisesActivity> my;

	/** Logged in, starts paper 501 on course 101's practice page (which records 501 and 502); the question screen. */
	MultiplechoiceActivity start() throws Exception {
		login("student");
		Activity a = Robolectric.buildActivity(CourseDetailActivity.class,
				new Intent(app, CourseDetailActivity.class).putExtra("course_id", "101")).setup().get();
		// The practice page lives in this view pager, which has content only once its adapter is
		// set.
		ViewPager vp = (ViewPager) a.findViewById(R.id.viewpager);
		waitFor(() -> vp.getAdapter() != null);
		// The assessment button switches to the practice page. The expandable list with id test
		// appears inside the pager only after that.
		a.findViewById(R.id.activity_coursedetail_user_assess_btn).performClick();
		waitFor(() -> vp.findViewById(R.id.test) != null);
		ExpandableListView lv = (ExpandableListView) vp.findViewById(R.id.test);
		// The child view is built straight from the adapter and its start button clicked, without
		// scrolling the list.
		lv.getExpandableListAdapter().getChildView(0, 0, true, null, lv).findViewById(R.id.button1).performClick();
		// The question screen is started off the main thread, so the test waits until an intent is
		// queued before building it.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(MultiplechoiceActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
	}

	ExercisesActivity my() {
		my = Robolectric.buildActivity(ExercisesActivity.class).setup();
		return my.get();
	}

	static View row(Activity a, int list, int i) {
		ListView lv = (ListView) a.findViewById(list);
		return lv.getAdapter().getView(i, null, lv);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void choose(Activity a, int i) {
		ListView lv = (ListView) a.findViewById(R.id.lv_options);
		// performItemClick with a null view still runs the item click listener, choosing option i.
		lv.performItemClick(null, i, i);
	}

	/**
	 * Returns the short class name, a space and the course id, which tests compare after removing
	 * the package prefix. Null when nothing was started.
	 */
	static String started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getShortClassName() + " " + i.getStringExtra("course_id");
	}

	/**
	 * Asserts that the intent goes to the question screen, then returns the question carried as
	 * the exercisesContent extra.
	 */
	static newExercisesContent question(Intent i) {
		assertEquals(MultiplechoiceActivity.class.getName(), i.getComponent().getClassName());
		return (newExercisesContent) i.getSerializableExtra("exercisesContent");
	}

	/**
	 * Gives visibility numbers for the empty-state layout and the two lists, then the two tab
	 * buttons' text colours in hex, each followed by a space. With VISIBLE 0, INVISIBLE 4 and GONE
	 * 8, "8 4 0 ff555555 ffff9900 " means no empty state, the unfinished list invisible and the
	 * finished list visible. The two colours swap when the other tab is selected.
	 */
	static String shown(Activity a) {
		String s = "";
		for (int id : new int[] { R.id.ll_nopic, R.id.list_unfinished, R.id.list_finished, R.id.btn_unfinished, R.id.btn_finished }) {
			View v = a.findViewById(id);
			s += v instanceof Button ? Integer.toHexString(((Button) v).getCurrentTextColor()) + " " : v.getVisibility() + " ";
		}
		return s;
	}

	static int count(Activity a, int list) {
		return ((ListView) a.findViewById(list)).getAdapter().getCount();
	}

	@Test
	public void listsTabsAndBack() throws Exception {
		Activity sc = Robolectric.buildActivity(StudyCenterActivity.class).setup().get();
		click(sc, R.id.study_exercises);
		ExercisesActivity e = Robolectric.buildActivity(ExercisesActivity.class, shadowOf(sc).getNextStartedActivity()).setup().get();
		// With no papers stored, only the empty-state layout shows and both lists are gone.
		assertEquals("0 8 8 ff555555 ffff9900 ", shown(e));
		click(e, R.id.all_return);
		// The return button finishes the screen with result code 1.
		assertEquals(1, shadowOf(e).getResultCode());
		assertTrue(e.isFinishing());

		// Submitting at once finishes paper 501. Paper 502 stays unfinished, and the finished list
		// is the one that shows.
		click(start(), R.id.btn_submit);
		e = my();
		assertEquals("8 4 0 ff555555 ffff9900 ", shown(e));
		assertEquals(1, count(e, R.id.list_finished));
		// The finished row holds the paper name, a practice time in yyyy-MM-dd HH:mm form, and its
		// two buttons.
		assertTrue(texts(row(e, R.id.list_finished, 0)).matches("第一章练习\n练习时间:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d\n重新练习\n查看答案\n"));
		click(e, R.id.btn_unfinished);
		assertEquals("8 0 4 ffff9900 ff555555 ", shown(e));
		assertTrue(texts(row(e, R.id.list_unfinished, 0)).startsWith("语音练习\n"));
		click(e, R.id.btn_finished);
		assertEquals("8 4 0 ff555555 ffff9900 ", shown(e));
	}

	@Test
	public void unfinishedRowContinues() throws Exception {
		MultiplechoiceActivity m = start();
		// Answering question 1 and moving on leaves paper 501 partly done.
		choose(m, 0);
		click(m, R.id.btn_next);
		ExercisesActivity e = my();
		click(e, R.id.btn_unfinished);
		View r = row(e, R.id.list_unfinished, 0);
		assertEquals("第一章练习\n继续练习\n", texts(r));
		// 25 is one answered question out of four, the number of items the answers screen lists
		// for this paper.
		assertEquals(25, ((SeekBar) r.findViewById(R.id.exerciseProgress)).getProgress());
		// The second unfinished row was never opened. It shows the continue label, and a tap on it
		// starts nothing here.
		View never = row(e, R.id.list_unfinished, 1);
		assertEquals("语音练习\n继续练习\n", texts(never));
		never.findViewById(R.id.startExercise).performClick();
		assertNull(started(e));

		r.findViewById(R.id.startExercise).performClick();
		Intent i = shadowOf(e).getNextStartedActivity();
		newExercisesContent q = question(i);
		// Continuing resumes at question 2 of type 1, the one after the answered question.
		assertEquals("1 2 第一章讲的是什么？", q.type + " " + q.number + " " + q.content);
		click(Robolectric.buildActivity(MultiplechoiceActivity.class, i).setup().get(), R.id.btn_submit);
		// Cycling the controller makes the screen reload. By then 501 has been submitted and moved
		// to the finished list.
		my.pause().stop().restart().resume();
		assertEquals(1, count(e, R.id.list_unfinished));
		assertEquals("第一章练习\n", texts(row(e, R.id.list_finished, 0)).substring(0, 6));
	}

	@Test
	public void untouchedRowStartsAtTheFirstQuestion() throws Exception {
		start();
		ExercisesActivity e = my();
		click(e, R.id.btn_unfinished);
		View r = row(e, R.id.list_unfinished, 0);
		// Without any answer the row reads start, shows progress 0 and opens question 1.
		assertEquals("第一章练习\n开始练习\n", texts(r));
		assertEquals(0, ((SeekBar) r.findViewById(R.id.exerciseProgress)).getProgress());
		r.findViewById(R.id.startExercise).performClick();
		newExercisesContent q = question(shadowOf(e).getNextStartedActivity());
		assertEquals("1 1 播放课程视频需要什么？", q.type + " " + q.number + " " + q.content);
	}

	@Test
	public void finishedRowAnswersAndRestart() throws Exception {
		MultiplechoiceActivity m = start();
		// Option 1 is B, so the answers screen below shows A as correct and B as the given answer.
		choose(m, 1);
		click(m, R.id.btn_submit);
		ExercisesActivity e = my();
		row(e, R.id.list_finished, 0).findViewById(R.id.exerciseAnswer).performClick();
		Activity a = Robolectric.buildActivity(AnswersActivity.class, shadowOf(e).getNextStartedActivity()).setup().get();
		assertEquals("第一章练习\n", texts(a.findViewById(R.id.tv_papername)));
		ListView lv = (ListView) a.findViewById(R.id.lv_answers);
		// Each answer item is a single string joining type, number, question, options, and the
		// correct and given answers.
		assertEquals(4, lv.getCount());
		assertEquals("选择题 1. 播放课程视频需要什么？\nA. 网络连接\nB. 打印机\nC. 扫描仪\nD. 传真机\n正确答案：A    你的答案：B", lv.getItemAtPosition(0));
		assertTrue(lv.getItemAtPosition(3).toString().startsWith("判断题 1. 练习可以反复进行。"));

		row(e, R.id.list_finished, 0).findViewById(R.id.restartExercise).performClick();
		// Restarting asks for confirmation. OK opens question 1 with an empty user answer.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn_id).performClick();
		newExercisesContent q = question(shadowOf(e).getNextStartedActivity());
		assertEquals("1 1 ", q.type + " " + q.number + " " + q.userAnswer);
		DatabaseUtil db = DatabaseUtil.getInstance(app);
		// After the restart, the query with "1" finds no paper and all three counters for 501 are
		// zero.
		assertEquals(0, db.selectPapertName("1").size());
		assertArrayEquals(new int[3], db.finishedExercisesCount("501"));
	}

	@Test
	public void deleteAndOpenCourse() throws Exception {
		click(start(), R.id.btn_submit);
		ExercisesActivity e = my();
		ListView lv = (ListView) e.findViewById(R.id.list_finished);
		// The long-click listener is called directly with a null view to open the delete dialog
		// for row 0.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_coll).performClick();
		assertEquals(0, count(e, R.id.list_finished));
		DatabaseUtil db = DatabaseUtil.getInstance(app);
		// Deleting removes 501's paper row and its answers, while the one unfinished paper remains
		// under "0".
		assertNull(db.selectPaperId("501"));
		assertEquals(0, db.selectAll("501").size());
		assertEquals(1, db.selectPapertName("0").size());

		click(e, R.id.btn_unfinished);
		lv = (ListView) e.findViewById(R.id.list_unfinished);
		// A tap on an unfinished row opens the course page of its course, 101.
		lv.performItemClick(null, 0, 0);
		assertEquals(".ui.activity.CourseDetailActivity 101", started(e).replace("com.veldelin", ""));
	}

	@Test
	public void searchAndLogin() throws Exception {
		click(start(), R.id.btn_submit);
		ExercisesActivity e = my();
		click(e, R.id.search_exercises);
		Activity s = Robolectric.buildActivity(SearchExerciserActivity.class, shadowOf(e).getNextStartedActivity()).setup().get();
		click(s, R.id.btn_search);
		// Searching with an empty box only raises a toast.
		assertEquals("请输入要搜索的习题名称", ShadowToast.getTextOfLatestToast());
		EditText et = (EditText) s.findViewById(R.id.et_search);
		ListView lv = (ListView) s.findViewById(R.id.lv_result);
		et.setText("练习");
		click(s, R.id.btn_search);
		// The first term matches both stored paper names. The "+" appended below makes any second
		// hit for the next term show up in the comparison.
		assertEquals(2, lv.getCount());
		et.setText("语音");
		click(s, R.id.btn_search);
		assertEquals("语音练习", lv.getItemAtPosition(0) + (lv.getCount() == 1 ? "" : "+"));
		lv.performItemClick(null, 0, 0);
		assertEquals(".ui.activity.CourseDetailActivity 101", started(s).replace("com.veldelin", ""));

		// Once logged out, search, answers, restart after its confirmation, and start each open
		// the login screen, which gives four login intents in a row.
		app.setLogin(false);
		click(e, R.id.search_exercises);
		row(e, R.id.list_finished, 0).findViewById(R.id.exerciseAnswer).performClick();
		row(e, R.id.list_finished, 0).findViewById(R.id.restartExercise).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn_id).performClick();
		row(e, R.id.list_unfinished, 0).findViewById(R.id.startExercise).performClick();
		for (int i = 0; i < 4; i++) assertEquals(LoginActivity.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
		// The refused restart leaves the finished paper stored.
		assertEquals(1, DatabaseUtil.getInstance(app).selectPapertName("1").size());
	}
}
