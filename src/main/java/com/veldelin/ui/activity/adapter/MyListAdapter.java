/*
 * Drives a ListView that starts with a fixed header row, followed by one row per Course in the
 * CourseList's recommend list. getCount adds one for the header, and getItemViewType keeps the two
 * row layouts apart. Course rows read list index position-1. Each shows the publisher name with
 * part of it coloured and trimmed to a short length, plus the title, the whitespace-free
 * description, a service-type badge and a photo from the Universal Image Loader. As in the other
 * adapters, a scroll listener registered in the constructor locks syncImageLoader while the list
 * moves and passes it the visible range when it stops. It also sets ASHomeActivity's static
 * enclick flag.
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

import com.veldelin.app.entity.Course;
import com.veldelin.app.entity.CourseList;
import com.veldelin.ui.activity.ASHomeActivity;
import com.veldelin.ui.util.SyncImageLoader;
import com.bangbangtang.cn.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyListAdapter extends BaseAdapter {

	/**
	 * Two view types let the ListView recycle header views and course rows separately, so a
	 * convertView always matches the layout for its position.
	 */
	private final int TYPE_COUNT = 2;
	private final int FIRST_TYPE = 0;//头
	private final int OTHERS_TYPE = 1;//其他项
	/**
	 * Written at the start of each getView and read only within that call.
	 */
	private int currentType;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	SyncImageLoader syncImageLoader;
	private ListView mListView;
	/**
	 * Held by reference; every bind reads getRecommandList afresh, so list changes appear after
	 * notifyDataSetChanged.
	 */
	private CourseList mData;
	LayoutInflater mInflater;
	Context mContext;
	private DisplayImageOptions options;
	ASHomeActivity asHo = null;
	int selectItem = -1;

	public MyListAdapter(Context context, ListView listView, CourseList data) {
		mInflater = LayoutInflater.from(context);
		mListView = listView;
		mData = data;
		syncImageLoader = new SyncImageLoader();
		mListView.setOnScrollListener(onScrollListener);
		asHo = new ASHomeActivity();
		mContext =context;
		// Shared display options: moren shows while loading, for an empty URI and on failure.
		// Images are scaled exactly and decoded as RGB_565, with memory and disc caching.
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

		// One extra row for the header at position 0, so an empty recommend list still yields a
		// count of 1.
		return mData.getRecommandList().size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is the header (type 0); every later position is a course row (type 1).
		return position == 0 ? FIRST_TYPE : OTHERS_TYPE;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		currentType = getItemViewType(position);
		// The header is only inflated and tagged; nothing in it is rebound when a recycled header
		// view comes back.
		if(currentType==FIRST_TYPE){
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.tag, null);
				HolderKnowledgetwo holdertwo = new HolderKnowledgetwo();
				holdertwo.bianti = (TextView) convertView.findViewById(R.id.MYtag);
				convertView.setTag(holdertwo);
			}
			else{
				HolderKnowledgetwo tag = (HolderKnowledgetwo) convertView.getTag();
			}
		}
		else{
			HolderKnowledge holder = null;
			// Course rows inflate knowlegdebase_item once and then reuse the HolderKnowledge kept
			// in the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.knowlegdebase_item, null);
				holder = new HolderKnowledge();
				holder.organization_name = (TextView) convertView.findViewById(R.id.baseorg);
				holder.course_name = (TextView) convertView.findViewById(R.id.basetitle);
				holder.description = (TextView) convertView.findViewById(R.id.basedesc);
				holder.coursephoto = (ImageView) convertView.findViewById(R.id.baseimage);
				holder.coursetype = (ImageView) convertView.findViewById(R.id.basetype);
				convertView.setTag(holder);
			}
			else{
				holder = (HolderKnowledge) convertView.getTag();
			}
			// Uses the list index, not the adapter position, as the view id. The row at position 3
			// gets id 2, matching the index imageLoadListener is given.
			convertView.setId(position-1);
			Iterator<Course> iterator = mData.getRecommandList().iterator();
			// Only confirms the recommend list is non-empty; the course is read by index
			// position-1.
			if (iterator.hasNext()) {
				// Any exception while building the publisher label is printed and the row keeps
				// binding. In that case the label keeps whatever a recycled row showed before.
				try {
					
					String organization_name = mData.getRecommandList().get(position-1).screenName;
					// A screenName equal to the text "null" in any case falls back to username.
					if("null".equalsIgnoreCase(organization_name)){
						organization_name = mData.getRecommandList().get(position-1).username;
					}
					// Names over nine characters keep their first eight plus "...". A 12-character
					// name becomes 11 characters, while a 9-character name is kept whole.
					if(organization_name.length()>9){
						organization_name = new StringBuilder(organization_name.substring(0, 8)).append("...").toString();
					}
					SpannableString ss = parseActiveReply(organization_name, "发布");
					holder.organization_name.setText(ss);
				} catch (Exception e) {
					e.printStackTrace();
				}
				String course_name = mData.getRecommandList().get(position-1).title;
				holder.course_name.setText(course_name);
				String description = mData.getRecommandList().get(position-1).description;
				holder.description.setText(replaceBlank(description));
				String coursetype = mData.getRecommandList().get(position-1).serviceType;
				// "cs", "pk" and "ps" select badges 1, 2 and 3; other values leave the recycled
				// badge untouched.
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
				// Swaps one particular preview URL for a different default image URL; every other
				// photo URL is displayed as given.
				if("http://js.course-portal.example/statc//images/market/common/course-preview.png".equals(mData.getRecommandList().get(position-1).coursePhoto))
				{
					imageLoader.displayImage("http://stat.course-portal.example/client/android/Phve/moren.png", holder.coursephoto,
							options);
				}
				else
				{
					imageLoader.displayImage(mData.getRecommandList().get(position-1).coursePhoto, holder.coursephoto,
							options);
				}
			}
		}
		return convertView;
	}

	/**
	 * Colours characters 0 to 3 whatever the name's length. For example, "abcdefgh" with body "发布"
	 * gives "abcdefgh 发布" with only "abc" coloured.
	 */
	public static SpannableString parseActiveReply(String name, String body) {
		SpannableString sp = new SpannableString(name + " " + body);
		ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#5FADC7"));
		sp.setSpan(span, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sp;
	}
	
	/**
	 * Reads the holder of the row whose id equals t and sets its photo. If no attached row has
	 * that id, nothing is drawn.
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

	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// IDLE sets enclick true and calls loadImage. TOUCH_SCROLL sets enclick true and locks
			// the loader. FLING sets enclick false and locks it.
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				System.out.println("-------------2---------");
				ASHomeActivity.enclick = true;
				loadImage();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				System.out.println("-------------3---------");
				ASHomeActivity.enclick = true;
				syncImageLoader.lock();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				ASHomeActivity.enclick = false;
				syncImageLoader.lock();
				System.out.println("-------------1---------");
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Prints a marker on every scroll callback, which fires repeatedly as the list moves.
			System.out.println("-----------------------下拉");
		}
	};

	public void loadImage() {
		// The positions count the header, so with 4 courses getCount is 5. A last position of 6 is
		// clamped to 4 before setLoadLimit.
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
	 * Holder for the header layout; only its single text view is looked up.
	 */
	static class HolderKnowledgetwo {
		TextView bianti;
	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	/**
	 * Strips every whitespace character, so " x\ty " becomes "xy". A null input gives an empty
	 * string.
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
