/*
 * Binds a list of KnowledgeBaseInfo entries to ListView rows, reusing each inflated row through a
 * HolderKnowledge kept as the view tag. Each row shows the entry's title, its description with all
 * whitespace removed, a badge chosen from serviceType, and a course photo displayed by the
 * Universal Image Loader with one shared options set. A favourite button passes the row's entry to
 * the hosting KnowledgebaseActivity. The constructor attaches a scroll listener to the list. While
 * the list scrolls, that listener locks syncImageLoader; when scrolling stops, it hands over the
 * visible range and unlocks it, and it also updates the activity's static enclick flag.
 */
package com.veldelin.ui.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.ui.activity.KnowledgebaseActivity;
import com.veldelin.ui.domain.KnowledgeBaseInfo;
import com.veldelin.ui.util.SyncImageLoader;
import com.bangbangtang.cn.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KnowledegebaseAdapter extends BaseAdapter {

	/**
	 * Locked by the scroll listener during touch scrolling and flinging, then given the visible
	 * row range and unlocked by loadImage once the list is idle.
	 */
	SyncImageLoader syncImageLoader;
	private ListView mListView;
	/**
	 * Held by reference, not copied, so getCount and getView always read the caller's current
	 * list.
	 */
	List<KnowledgeBaseInfo> lists;
	
	LayoutInflater mInflater;
	Context mContext;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	KnowledgebaseActivity askb = null;
	/**
	 * Starts at -1 and is written only through setSelectItem.
	 */
	int selectItem = -1;
	public KnowledegebaseAdapter(Context context, ListView listView,List<KnowledgeBaseInfo> list) {
		mListView = listView;
		mInflater = LayoutInflater.from(context);
		mListView.setOnScrollListener(onScrollListener);
		syncImageLoader = new SyncImageLoader();
		lists = list;
		askb = new KnowledgebaseActivity();
		mContext = context;
		 // One options set shared by every row: the moren drawable shows while loading, for an
		 // empty URI and on failure. Images are scaled exactly to the view, decoded as RGB_565 and
		 // cached in memory and on disc.
		 options = new DisplayImageOptions.Builder()
         		.showStubImage(R.drawable.moren)
         		.showImageForEmptyUri(R.drawable.moren)
         		.imageScaleType(ImageScaleType.EXACTLY)
         		.showImageOnFail(R.drawable.moren) // 设置图片加载或解码过程中发生错误显示的图片
           	    .displayer(new SimpleBitmapDisplayer())
          	    .cacheOnDisc(true)
          	    .bitmapConfig(Bitmap.Config.RGB_565)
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderKnowledge holder = null;
		// Initialises the shared ImageLoader singleton with default settings for mContext before
		// displayImage is called below.
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		// A null convertView means nothing can be recycled, so the layout is inflated and its
		// views are looked up once; recycled rows reuse the holder stored in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.knowlegdebase_item, null);
			holder = new HolderKnowledge();
			holder.organization_name = (TextView) convertView.findViewById(R.id.baseorg);
			holder.course_name = (TextView) convertView.findViewById(R.id.basetitle);
			holder.description = (TextView) convertView.findViewById(R.id.basedesc);
			holder.coursephoto = (ImageView) convertView.findViewById(R.id.baseimage);
			holder.coursetype = (ImageView) convertView.findViewById(R.id.basetype);
			holder.btn_shoucang = (TextView) convertView.findViewById(R.id.btn_shoucang);
			convertView.setTag(holder);
		} 
		else {
			holder = (HolderKnowledge) convertView.getTag();
		}
		// Set again on every bind so that a recycled row favourites the entry at its current
		// position. The click casts mContext, so the adapter must be built with a
		// KnowledgebaseActivity as its context.
		holder.btn_shoucang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((KnowledgebaseActivity) mContext).addcourseFavorite(lists.get(position));
			}
		});
		// Makes the row's view id equal to its list position, which is how imageLoadListener finds
		// the row with findViewById.
		convertView.setId(position);
		Iterator<KnowledgeBaseInfo> iterator = lists.iterator();
		
		// Only checks that the list has at least one element; the row data itself is read by index
		// with position.
		if (iterator.hasNext()) {
			String course_name = lists.get(position).title;
			holder.course_name.setText(course_name);
			String description = lists.get(position).description;
			holder.description.setText(replaceBlank(description));
			String coursetype = lists.get(position).serviceType;
			// "cs", "pk" and "ps" map to the number1, number2 and number3 badges. Any other value
			// leaves the badge a recycled row already showed.
			if (coursetype.equals("cs")) {
				holder.coursetype
						.setImageResource(R.drawable.studycenter_number1);
			} else if (coursetype.equals("pk")) {
				holder.coursetype
						.setImageResource(R.drawable.studycenter_number2);
			} else if (coursetype.equals("ps")) {
				holder.coursetype
						.setImageResource(R.drawable.studycenter_number3);
			}
			// When the entry carries this particular preview URL, a different default image URL is
			// displayed in its place; any other value, including null, goes to displayImage
			// unchanged.
			if("http://js.course-portal.example/statc//images/market/common/course-preview.png".equals(lists.get(position).coursePhoto)){
				imageLoader.displayImage("http://stat.course-portal.example/client/android/Phve/moren.png", holder.coursephoto,
						options);
			}
			else{
				imageLoader.displayImage(lists.get(position).coursePhoto, holder.coursephoto,
						options);
			}
		}

		return convertView;
	}
	
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// IDLE triggers loadImage and sets enclick true. TOUCH_SCROLL locks the loader and
			// sets enclick true. FLING locks the loader and sets enclick false.
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				System.out.println("-------------------2------------------");
				loadImage();
				KnowledgebaseActivity.enclick = true;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				System.out.println("-------------------3------------------");
				syncImageLoader.lock();
				KnowledgebaseActivity.enclick = true;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				syncImageLoader.lock();
				KnowledgebaseActivity.enclick = false;
				System.out.println("-------------------1------------------");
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
	/**
	 * Finds the row whose id equals t. If no attached row carries that id, findViewById returns
	 * null and the drawable is not shown.
	 */
	SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {
		@SuppressLint("NewApi")
		@Override
		public void OnImageLoad(Integer t, Drawable drawable) {
			View view = mListView.findViewById(t);
			if (view != null) {
				ImageView iv = ((HolderKnowledge) view.getTag()).coursephoto;
				iv.setImageDrawable(drawable);
			}
		}

	};

	public void loadImage() {
		// Clamps the last visible position to the final index. For example, with 5 items and a
		// reported last position of 7, end becomes 4 before the range is passed on.
		int start = mListView.getFirstVisiblePosition();
		int end = mListView.getLastVisiblePosition();
		if (end >= getCount()) {
			end = getCount() - 1;
		}
		syncImageLoader.setLoadLimit(start, end);
		syncImageLoader.unlock();
	}

	static class HolderKnowledge {

		TextView organization_name;
		TextView course_name;
		TextView description;
		ImageView coursephoto;
		ImageView coursetype;
		TextView btn_shoucang;

	}

	/**
	 * Colours the whole name and leaves the body plain. For example, name "Ann" and body "x" give
	 * "Ann x" with characters 0 to 3 coloured.
	 */
	public static SpannableString parseActiveReply(String name, String body) {
		SpannableString sp = new SpannableString(name + " " + body);
		ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#5FADC7"));
		sp.setSpan(span, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sp;

	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	/**
	 * The pattern removes every whitespace run, so "a b\nc" becomes "abc". A null input returns an
	 * empty string.
	 */
	public String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

}
