/*
 * Read-only review of a finished paper. It takes PaperName and PaperId from the Intent, loads
 * every stored question of that paper through DatabaseUtil.selectAll, and shows each one as a
 * single text row with its type name, number, question, options, correct answer and the user's
 * answer.
 */
package com.veldelin.exercises;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.ui.message.db.DatabaseUtil;
import com.bangbangtang.cn.R;

import java.util.ArrayList;

/**
 * @see:查看答案：试卷的每道题及正确答案、用户的答案
 */
public class AnswersActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answers);
		((TextView) findViewById(R.id.tv_papername)).setText(getIntent().getStringExtra("PaperName"));
		ArrayList<String> rows = new ArrayList<String>();
		// Each row is built by plain string concatenation, so a question never answered shows an
		// empty user answer.
		for (newExercisesContent c : DatabaseUtil.getInstance(this).selectAll(getIntent().getStringExtra("PaperId"))) {
			rows.add(c.typeName + " " + c.number + ". " + c.content + "\n" + c.options
					+ "\n正确答案：" + c.answer + "    你的答案：" + c.userAnswer);
		}
		((ListView) findViewById(R.id.lv_answers)).setAdapter(
				new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}
}
