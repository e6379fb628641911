/*
 * Lists a course's contents as checkboxes for picking downloads. The chosen positions go into the
 * public state map, which other code reads. A position counts as chosen only when it is a key in
 * state; the stored value is always true.
 */
package com.veldelin.ui.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.veldelin.ui.domain.CourseInfo;
import com.bangbangtang.cn.R;

import java.util.HashMap;

/**
 * 下载弹窗的课件列表, state 记录选中的位置
 */
public class CourseDownloadAdapter extends BaseAdapter {

	/**
	 * Keys are list positions, not content ids, so they only stay meaningful while the course's
	 * content list keeps its order.
	 */
	public HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();
	private LayoutInflater mInflater;
	private CourseInfo courseInfo;

	public CourseDownloadAdapter(Context context, CourseInfo courseInfo) {
		mInflater = LayoutInflater.from(context);
		this.courseInfo = courseInfo;
	}

	@Override
	public int getCount() {
		return courseInfo.getCourseContentLists().size();
	}

	@Override
	public Object getItem(int position) {
		return courseInfo.getCourseContentLists().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.course_download_item, null);
		}
		((TextView) convertView.findViewById(R.id.download_title)).setText(courseInfo.getCourseContentLists().get(position).getContentTitle());
		CheckBox cb = (CheckBox) convertView.findViewById(R.id.download_check);
		// Tests for the key, not the value, so a recycled row always reflects this position's
		// choice.
		cb.setChecked(state.get(position) != null);
		// A click listener is used, not a checked-change listener, so the setChecked call above
		// never writes to the map. It is replaced on each bind so that it holds the current
		// position.
		cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
					state.put(position, true);
				} else {
					state.remove(position);
				}
			}
		});
		return convertView;
	}
}
