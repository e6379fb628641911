/*
 * Shows the free course list. A pool thread fetches URLs.indexCourse through getFreeCourse, copies
 * each Course into a KnowledgeBaseInfo, and the main thread installs the list and adapter. A tap
 * opens CourseDetailActivity while the static enclick flag is true. addcourseFavorite saves to the
 * server when logged in and otherwise to the local collection with its 20-item cap, then reports
 * the outcome with a toast on the main thread.
 */
package com.veldelin.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veldelin.app.AppContext;
import com.veldelin.app.entity.Course;
import com.veldelin.ui.activity.adapter.KnowledegebaseAdapter;
import com.veldelin.ui.domain.KnowledgeBaseInfo;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.UIHelper;
import com.veldelin.ui.util.URLs;
import com.bangbangtang.cn.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 知识库: 机构课程列表
 */
public class KnowledgebaseActivity extends Activity {

	/**
	 * Static and shared: while it is false, taps on the list are ignored.
	 */
	public static boolean enclick = true;
	private AppContext appContext;
	private ListView listView;
	/**
	 * Null until the load finishes; it is assigned on the main thread together with the adapter,
	 * so taps never index it before that.
	 */
	private List<KnowledgeBaseInfo> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowledgebase);
		appContext = (AppContext) getApplication();
		listView = (ListView) findViewById(R.id.knowledgebase_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (enclick) {
					Intent intent = new Intent(KnowledgebaseActivity.this, CourseDetailActivity.class);
					intent.putExtra("course_id", list.get(position).id);
					startActivity(intent);
				}
			}
		});
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				final List<KnowledgeBaseInfo> data = new ArrayList<KnowledgeBaseInfo>();
				try {
					for (Course c : appContext.getFreeCourse(URLs.indexCourse).getRecommandList()) {
						KnowledgeBaseInfo k = new KnowledgeBaseInfo();
						k.id = c.id;
						k.title = c.title;
						k.description = c.description;
						k.coursePhoto = c.coursePhoto;
						k.serviceType = c.serviceType;
						k.courseType = c.courseType;
						data.add(k);
					}
				} catch (Exception e) {
					e.printStackTrace();
					toast(getString(R.string.network_not_connected));
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						list = data;
						listView.setAdapter(new KnowledegebaseAdapter(KnowledgebaseActivity.this, listView, list));
					}
				});
			}
		});
	}

	/**
	 * 收藏课程: 已登录收藏到服务器, 未登录(或服务器答notLogin)收藏到本地
	 */
	public void addcourseFavorite(final KnowledgeBaseInfo info) {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String msg;
				try {
					// Uses the in-memory flag, which is false after every process restart until
					// LoginActivity sets it.
					if (appContext.isLogin()) {
						msg = new JSONObject(appContext.addcourseFavorite(URLs.BASE_URL03
								+ "/changeFavorite.do?action=addCourseToFavourite&id=" + info.id)).getString("message");
						// The server says the session is gone, so the course is saved locally
						// instead; a local save here skips the fullness check.
						if ("notLogin".equalsIgnoreCase(msg)) {
							msg = appContext.saveLocalCollection(info) ? "收藏成功" : "您已经收藏了!";
						} else if ("courseId is not number".equalsIgnoreCase(msg)) {
							msg = "课件不存在";
						} else if ("success".equals(msg)) {
							msg = "收藏成功";
						}
					} else if (appContext.getLocalCollectioSizeIsFull()) {
						msg = appContext.saveLocalCollectionContants(info) ? getString(R.string.collection_size_full) : "您已经收藏了!";
					} else {
						msg = appContext.saveLocalCollection(info) ? "收藏成功" : "您已经收藏了!";
					}
				} catch (Exception e) {
					// Any exception, including a reply without "message", ends with the generic
					// failure text.
					e.printStackTrace();
					msg = "收藏失败";
				}
				toast(msg);
			}
		});
	}

	/**
	 * Toasts are posted to the main thread because callers run on pool threads.
	 */
	private void toast(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UIHelper.ToastMessage(KnowledgebaseActivity.this, msg);
			}
		});
	}
}
