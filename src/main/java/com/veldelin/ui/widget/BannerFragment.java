/*
 * Home page banner: a horizontal scroll view holding one full-width image per URL, each loaded
 * through ImageLoaderHelper. onCreateView must run before onBindData, because onBindData fills the
 * row that onCreateView creates.
 */
package com.veldelin.ui.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veldelin.ui.util.ImageLoaderHelper;
import com.bangbangtang.cn.R;

import java.util.List;

/**
 * 首页广告图，横向滑动
 */
public class BannerFragment extends Fragment {

	/**
	 * Set in onCreateView; it is null until then.
	 */
	private LinearLayout mLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		HorizontalScrollView scrollView = new HorizontalScrollView(getActivity());
		mLayout = new LinearLayout(getActivity());
		scrollView.addView(mLayout);
		return scrollView;
	}

	public void onBindData(List<String> urls) {
		// Clearing first makes each bind replace the banners instead of adding to them.
		mLayout.removeAllViews();
		int width = getResources().getDisplayMetrics().widthPixels;
		for (String url : urls) {
			ImageView iv = new ImageView(getActivity());
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			// Each image is screen width by half that: a 1080-pixel screen gives 1080x540, and
			// FIT_XY stretches the picture to fit.
			mLayout.addView(iv, new LinearLayout.LayoutParams(width, width / 2));
			// R.drawable.moren goes into the display options for every banner.
			ImageLoaderHelper.displayImage(url, iv, ImageLoaderHelper.getCustomOption(R.drawable.moren));
		}
	}
}
