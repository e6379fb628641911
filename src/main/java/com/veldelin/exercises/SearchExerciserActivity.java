/*
 * Search screen for stored papers. The button handler trims the input, rejects empty text with a
 * toast, fetches matching papers from DatabaseUtil.searchPapers and lists their names. Tapping a
 * row looks up the paper at the same position and opens CourseDetailActivity with that paper's
 * Videoid as "course_id".
 */
package com.veldelin.exercises;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.veldelin.ui.activity.CourseDetailActivity;
import com.veldelin.ui.message.db.DatabaseUtil;
import com.bangbangtang.cn.R;

import java.util.ArrayList;

/**
 * @see:搜索我的习题（按试卷名称）
 */
public class SearchExerciserActivity extends Activity implements OnItemClickListener {

	private EditText et_search;
	private ListView lv_result;
	/**
	 * Kept parallel to the adapter rows so a tapped position indexes the matching paper; it starts
	 * empty and is replaced on each search.
	 */
	private ArrayList<ExercisesName> papers = new ArrayList<ExercisesName>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_exerciser);
		et_search = (EditText) findViewById(R.id.et_search);
		lv_result = (ListView) findViewById(R.id.lv_result);
		lv_result.setOnItemClickListener(this);
	}

	/** 搜索按钮 */
	public void onClick(View v) {
		String text = et_search.getText().toString().trim();
		if (text.length() == 0) {
			Toast.makeText(this, "请输入要搜索的习题名称", Toast.LENGTH_SHORT).show();
			return;
		}
		// The list is replaced before the new adapter is built, so positions keep lining up with
		// rows.
		papers = DatabaseUtil.getInstance(this).searchPapers(text);
		ArrayList<String> names = new ArrayList<String>();
		for (ExercisesName e : papers) {
			names.add(e.getPapername());
		}
		lv_result.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	/** 同我的习题列表：打开试卷所在的课程 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, CourseDetailActivity.class);
		// Uses the paper's Videoid, not its Paperid, as the course id.
		intent.putExtra("course_id", papers.get(position).getVideoid());
		startActivity(intent);
	}
}
