/*
 * Lists the custom courses. A pool thread fetches showCustomCourseList through getcourseurl, which
 * sends the session cookie, and parses its "list" array into Custom_courseDetailInfo objects. The
 * main thread then swaps the static no_courseDetailList and creates the adapter, which reads that
 * static list. Tapping a row opens CourseDetailActivity with the id at that position, indexing the
 * same static list.
 */
package com.veldelin.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veldelin.app.AppContext;
import com.veldelin.ui.activity.adapter.No_Dinzhi_CourseDetailAdapter;
import com.veldelin.ui.domain.Custom_courseDetailInfo;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.URLs;
import com.bangbangtang.cn.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 定制课程
 */
public class DingzhiDetailActivity extends Activity {

	/**
	 * Static and shared by every instance; the adapter and the click handler both read it, so it
	 * must be replaced before the adapter is set.
	 */
	public static List<Custom_courseDetailInfo> no_courseDetailList = new ArrayList<Custom_courseDetailInfo>();
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dingzhi_detail);
		final AppContext appContext = (AppContext) getApplication();
		listView = (ListView) findViewById(R.id.dingzhi_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(DingzhiDetailActivity.this, CourseDetailActivity.class);
				intent.putExtra("course_id", no_courseDetailList.get(position).id);
				startActivity(intent);
			}
		});
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// If parsing fails partway, the items added before the error stay and are shown,
				// so the list may be partial or empty.
				final List<Custom_courseDetailInfo> data = new ArrayList<Custom_courseDetailInfo>();
				try {
					JSONArray arr = new JSONObject(appContext.getcourseurl(URLs.BASE_URL
							+ "studyCenter.do?action=showCustomCourseList")).getJSONArray("list");
					for (int i = 0; i < arr.length(); i++) {
						JSONObject o = arr.getJSONObject(i);
						Custom_courseDetailInfo c = new Custom_courseDetailInfo();
						c.id = o.getString("id");
						c.courseTitle = o.getString("courseTitle");
						c.courseType = o.getString("courseType");
						c.coursePhoto = o.getString("coursePhoto");
						// getInt throws on a missing or non-numeric value, which ends the parse at
						// that item.
						c.studyProgress = o.getInt("studyProgress");
						data.add(c);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The list is swapped and the adapter set on the main thread, so the click
				// handler, which also runs there, never sees a half-updated state.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 适配器创建时读取 no_courseDetailList
						no_courseDetailList = data;
						listView.setAdapter(new No_Dinzhi_CourseDetailAdapter(DingzhiDetailActivity.this, listView, null));
					}
				});
			}
		});
	}
}
