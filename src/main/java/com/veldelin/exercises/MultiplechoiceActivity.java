/*
 * Question screen for one paper. The paper ("exercises") and the starting question
 * ("exercisesContent") come from the Intent, and the per-type question counts come from
 * DatabaseUtil. show() renders the current question, restores its checked options and saves the
 * position. onItemClick rebuilds the letter answer from all checked rows and saves it at once, so
 * nothing is lost before submit. move() walks across type boundaries, skipping types that have no
 * questions.
 */
package com.veldelin.exercises;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.ui.message.db.DatabaseUtil;
import com.bangbangtang.cn.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @see:做题：单选、多选、判断依次作答，答案与进度随时保存
 */
public class MultiplechoiceActivity extends Activity implements OnItemClickListener {

	private DatabaseUtil mDatabaseUtil;
	private ExercisesName paper;
	private newExercisesContent content;
	/**
	 * Indexed by type minus one (single, multiple, judge); move() and show() rely on exactly these
	 * three entries.
	 */
	private int[] counts;
	private TextView tv_type, tv_number, tv_content;
	private ListView lv_options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multiplechoice);
		paper = (ExercisesName) getIntent().getSerializableExtra("exercises");
		content = (newExercisesContent) getIntent().getSerializableExtra("exercisesContent");
		mDatabaseUtil = DatabaseUtil.getInstance(this);
		counts = mDatabaseUtil.ExercisesCount(paper.getPaperid());
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_content = (TextView) findViewById(R.id.tv_content);
		lv_options = (ListView) findViewById(R.id.lv_options);
		lv_options.setOnItemClickListener(this);
		show();
	}

	/** 显示当前题，恢复已选答案，并记下进度 */
	private void show() {
		// One option per line; row i stands for the letter 'A' + i.
		String[] options = content.options.split("\n");
		tv_type.setText(content.typeName);
		// Example: question 3 of a type that has 10 questions shows "3/10".
		tv_number.setText(content.number + "/" + counts[content.type - 1]);
		tv_content.setText(content.content);
		// 多选题可选多项，单选题和判断题只能选一项
		lv_options.setChoiceMode(content.type == 2 ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
		lv_options.setAdapter(new ArrayAdapter<String>(this, content.type == 2
				? android.R.layout.simple_list_item_multiple_choice
				: android.R.layout.simple_list_item_single_choice, options));
		for (int i = 0; i < options.length; i++) {
			// 'A' + i is an int, so indexOf looks up that character; userAnswer "AC" checks rows 0
			// and 2.
			lv_options.setItemChecked(i, content.userAnswer.indexOf('A' + i) >= 0);
		}
		// Runs on every displayed question, so leaving the screen keeps the last viewed position,
		// e.g. "2_5".
		mDatabaseUtil.savePosition(paper.getPaperid(), content.type + "_" + content.number);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getCheckedItemPositions works in both single and multiple choice modes; scanning rows in
		// order always gives sorted letters, e.g. rows 2 and 0 give "AC".
		SparseBooleanArray checked = lv_options.getCheckedItemPositions();
		String answer = "";
		for (int i = 0; i < lv_options.getCount(); i++) {
			if (checked.get(i)) {
				answer += (char) ('A' + i);
			}
		}
		content.userAnswer = answer;
		mDatabaseUtil.saveAnswer(paper.getPaperid(), content.type, content.number, answer);
	}

	/**
	 * Dispatches by view id: previous, next, or submit.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_previous:
			move(-1);
			break;
		case R.id.btn_next:
			move(1);
			break;
		case R.id.btn_submit:
			// Marks the paper finished with the current time formatted as "yyyy-MM-dd HH:mm" in
			// the default time zone.
			mDatabaseUtil.finishPaper(paper.getPaperid(),
					new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
			finish();
			break;
		}
	}

	/** 上一题/下一题，本题型做完时进入相邻的有题的题型 */
	private void move(int step) {
		int type = content.type;
		// content.number is a 1-based numeric string; parseInt throws if it is not numeric.
		int number = Integer.parseInt(content.number) + step;
		// Example: counts {5,0,3}, at type 1 question 5 with step +1. Number 6 is over 5, so go to
		// type 2 with number 1; type 2 has 0 questions, so go to type 3 with number 1, which fits.
		// Backward moves start at the last question of the previous type instead.
		while (type >= 1 && type <= 3 && (number < 1 || number > counts[type - 1])) {
			type += step;
			if (type >= 1 && type <= 3) {
				number = step > 0 ? 1 : counts[type - 1];
			}
		}
		// Type 0 or 4 means the walk ran off either end with no question left in that direction.
		if (type < 1 || type > 3) {
			Toast.makeText(this, step > 0 ? "已经是最后一题" : "已经是第一题", Toast.LENGTH_SHORT).show();
			return;
		}
		// Loads the target question from the database by number string, paper id and type.
		content = mDatabaseUtil.selectOne(String.valueOf(number), paper.getPaperid(), type);
		show();
	}
}
