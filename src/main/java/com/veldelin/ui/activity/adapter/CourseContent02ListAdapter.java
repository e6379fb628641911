/*
 * Fills each ListView row from a ChildrenCourse: its title, an icon chosen by course type, and a
 * cover loaded through ImageLoaderHelper with an option built from the moren drawable. The adapter
 * keeps the caller's list itself, not a copy, and reads it on every call. Changes to that list
 * therefore appear once the adapter is notified.
 */
package com.veldelin.ui.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.ui.domain.ChildrenCourse;
import com.veldelin.ui.util.ImageLoaderHelper;
import com.bangbangtang.cn.R;

import java.util.List;

/**
 * 系列/预售课程的子课程列表: 封面, 标题, 类型图标
 */
public class CourseContent02ListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<ChildrenCourse> lists;

	public CourseContent02ListAdapter(Context context, List<ChildrenCourse> list, ListView listView) {
		mInflater = LayoutInflater.from(context);
		lists = list;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is given. Every view in the row is set again below, so
		// nothing from an earlier position stays visible.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.course_content02_item, null);
		}
		ChildrenCourse child = lists.get(position);
		((TextView) convertView.findViewById(R.id.child_title)).setText(child.getCourseTitle());
		int id;
		// "package" gives number2, "presell_package" gives number3, and any other type gives
		// number1, including null. equals is called on the literal, so a null type does not throw.
		if ("package".equals(child.getCourseType())) {
			id = R.drawable.studycenter_number2;
		} else if ("presell_package".equals(child.getCourseType())) {
			id = R.drawable.studycenter_number3;
		} else {
			id = R.drawable.studycenter_number1;
		}
		((ImageView) convertView.findViewById(R.id.child_type)).setImageResource(id);
		ImageLoaderHelper.displayImage(child.getCoursePhoto(), (ImageView) convertView.findViewById(R.id.child_photo),
				ImageLoaderHelper.getCustomOption(R.drawable.moren));
		return convertView;
	}
}
