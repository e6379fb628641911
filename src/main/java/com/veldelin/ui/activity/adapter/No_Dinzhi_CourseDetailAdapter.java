/*
 * Shows a list of Custom_courseDetailInfo entries, taken from DingzhiDetailActivity's static
 * no_courseDetailList, as ListView rows built from zixuan_item. Each row shows the course title, a
 * percentage and a read-only SeekBar for study progress, a type badge, and a photo loaded by the
 * Universal Image Loader. Inflated rows are reused through a Holder kept in the view tag. A scroll
 * listener and loadImage lock syncImageLoader while scrolling and pass it the visible range when
 * idle. Unlike the other adapters, this constructor does not attach that listener to the list.
 */
package com.veldelin.ui.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veldelin.ui.activity.DingzhiDetailActivity;
import com.veldelin.ui.domain.Custom_courseDetailInfo;
import com.veldelin.ui.util.SyncImageLoader;
import com.bangbangtang.cn.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

@SuppressLint("ParserError")
public class No_Dinzhi_CourseDetailAdapter extends BaseAdapter {

	SyncImageLoader syncImageLoader;
	ListView mListView;
	/**
	 * Captures the static list reference when the adapter is created. If that static field is
	 * later assigned a new list, this adapter keeps reading the old one.
	 */
	List<Custom_courseDetailInfo> lists = DingzhiDetailActivity.no_courseDetailList;
	LayoutInflater mInflater;

	Context mContext;

	Handler handler;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public No_Dinzhi_CourseDetailAdapter(Context context, ListView listView,
			Handler handler) {
		mListView = listView;
		mInflater = LayoutInflater.from(context);
		syncImageLoader = new SyncImageLoader();
		this.handler = handler;
		mContext = context;
		// Shared display options: moren shows while loading, for an empty URI and on failure.
		// Images are scaled exactly and decoded as RGB_565, with memory and disc caching.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.moren)
				.showImageForEmptyUri(R.drawable.moren)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnFail(R.drawable.moren)
				// 设置图片加载或解码过程中发生错误显示的图片
				.displayer(new SimpleBitmapDisplayer())
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.build(); // 构建完成
	}

	@Override
	public int getCount() {

		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("ParserError")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Initialises the ImageLoader singleton with default settings before displayImage runs at
		// the end of this method.
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		Holder holder = null;

		// Inflates and looks up the row views only when nothing can be recycled; otherwise the
		// stored Holder is reused.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.zixuan_item, null);
			holder = new Holder();
			holder.course_name = (TextView) convertView
					.findViewById(R.id.choose_organization);
			holder.progress = (TextView) convertView
					.findViewById(R.id.custom_choose_progress);
			holder.coursephoto = (ImageView) convertView
					.findViewById(R.id.custom_choose_head);
			holder.coursetype = (ImageView) convertView
					.findViewById(R.id.custom_choose_coursetype);
			holder.seekbar = (SeekBar) convertView
					.findViewById(R.id.custom_choose_sb);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// The view id equals the position, so imageLoadListener can locate the row by that id.
		convertView.setId(position);
		// Returning true consumes every touch, so the user cannot drag the bar; only setProgress
		// below changes it.
		holder.seekbar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});
		String course_name = lists.get(position).courseTitle;
		holder.course_name.setText(course_name);
		int course_progress = lists.get(position).studyProgress;
		// Shows the progress value as a percentage, so 45 becomes "45%" and moves the bar to 45.
		holder.progress.setText(course_progress + "%");
		holder.seekbar.setProgress(course_progress);
		String course_type = lists.get(position).courseType;
		// "package" gets the number2 badge; "normal", "threewin" and "external_link" get number1.
		// Any other type leaves the recycled badge as it was.
		if (course_type.equals("package")) {
			holder.coursetype.setImageResource(R.drawable.studycenter_number2);
		}
		if (course_type.equals("normal")) {
			holder.coursetype.setImageResource(R.drawable.studycenter_number1);
		}
		if (course_type.equals("threewin")) {
			holder.coursetype.setImageResource(R.drawable.studycenter_number1);
		}
		if (course_type.equals("external_link")) {
			holder.coursetype.setImageResource(R.drawable.studycenter_number1);
		}
		imageLoader.displayImage(lists.get(position).coursePhoto,
				holder.coursephoto, options);

		return convertView;
	}

	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// IDLE calls loadImage; touch scrolling and flinging both lock the loader.
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				loadImage();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				syncImageLoader.lock();

				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				syncImageLoader.lock();
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};
	SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {

		@Override
		public void OnImageLoad(Integer t, Drawable drawable) {
			// Replaces the photo of the row whose id equals t, and does nothing if no attached row
			// carries that id.
			View view = mListView.findViewById(t);
			if (view != null) {
				ImageView iv = ((Holder) view.getTag()).coursephoto;
				iv.setImageDrawable(drawable);
			}
		}

	};

	public void loadImage() {
		int start = mListView.getFirstVisiblePosition();
		// Clamps end to the last index. For example, with 3 items and a last visible position of
		// 5, end becomes 2.
		int end = mListView.getLastVisiblePosition();
		if (end >= getCount()) {
			end = getCount() - 1;
		}
		syncImageLoader.setLoadLimit(start, end);
		syncImageLoader.unlock();
	}

	static class Holder {

		TextView course_name;
		TextView progress;
		SeekBar seekbar;
		ImageView coursephoto;
		ImageView coursetype;
	}

}
