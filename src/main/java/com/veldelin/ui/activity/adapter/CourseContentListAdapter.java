/*
 * Lists the contents of one CourseInfo. It reads the course's content list on every call, so it
 * always follows that object's current list. Each row shows the title and an icon chosen by
 * content type. A remaining-times badge appears only when the course is readable and
 * AppContext.cookie is set.
 */
package com.veldelin.ui.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.app.AppContext;
import com.veldelin.ui.domain.CourseContent;
import com.veldelin.ui.domain.CourseInfo;
import com.bangbangtang.cn.R;

/**
 * 课程的课件列表: 标题, 类型图标, 剩余次数
 */
public class CourseContentListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private CourseInfo courseInfo;

	public CourseContentListAdapter(Context context, CourseInfo courseInfo) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.course_content_item, null);
		}
		CourseContent content = courseInfo.getCourseContentLists().get(position);
		((TextView) convertView.findViewById(R.id.content_title)).setText(content.getContentTitle());
		int id;
		// "swf" and "document" have their own icons. Every other type, including null, falls
		// through to the flv icon.
		if ("swf".equals(content.getContentType())) {
			id = R.drawable.activity_course_detail_content_layout_lv_item_swf_icon;
		} else if ("document".equals(content.getContentType())) {
			id = R.drawable.activity_course_detail_content_layout_lv_item_pdf_icon;
		} else {
			id = R.drawable.activity_course_detail_content_layout_lv_item_flv_icon;
		}
		((ImageView) convertView.findViewById(R.id.content_icon)).setImageResource(id);
		TextView times = (TextView) convertView.findViewById(R.id.content_times);
		// 不可读或未登录时不显示剩余次数
		if (!courseInfo.getCanRead() || AppContext.cookie == null) {
			times.setVisibility(View.GONE);
		} else {
			String left = content.getTimesLeft();
			// Visibility is set in both branches because a recycled row may still be GONE from an
			// earlier position.
			times.setVisibility(View.VISIBLE);
			// Only the exact text "0" gets the red background; any other value gets blue.
			times.setBackgroundResource("0".equals(left) ? R.drawable.button_line_red9 : R.drawable.button_line_blue9);
			// The text "null" or "-1", or a free course, shows 无限次. For example, "3" on a paid
			// course shows 3, while "0" on a free course shows 无限次 on a red background.
			times.setText("null".equals(left) || "-1".equals(left) || courseInfo.isFree() ? "无限次" : left);
		}
		return convertView;
	}
}
