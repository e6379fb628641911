/*
 * Pages over a fixed list of ready-made views. Each page's key object is the view itself: it is
 * added to the container on instantiate and removed on destroy. That is why isViewFromObject
 * compares by identity.
 */
package com.veldelin.ui.activity.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 课程详情的页卡: 内容, 描述, 练习
 */
public class CoursedetailPagerAdapter extends PagerAdapter {

	private List<View> mListViews;

	public CoursedetailPagerAdapter(List<View> listViews) {
		mListViews = listViews;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same view instance comes back whenever its page is shown again, so it has to be
		// detached in destroyItem before it can be added again here.
		container.addView(mListViews.get(position), 0);
		return mListViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
