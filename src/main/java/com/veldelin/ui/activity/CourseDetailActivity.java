/*
 * Shows one course or course package. A pool thread fetches the course record and its comments
 * over HTTP, then posts numbered messages to mHandler on the main thread: 98 fills the header and
 * the exercise lists, and 100 builds the ViewPager pages. Taps on content items, the play buttons
 * and exercise groups pass login and purchase checks; a pool thread then asks the server whether
 * the item may be played, and mHandler messages 104 and 13 resolve that into a player, a PDF
 * viewer or a PDF download. The download popup collects ticked items, resolves one URL per item
 * and hands them to DownloadService through message 15. Fields such as courseInfo, snapId, title,
 * videoUrl and downloadResult are written on pool threads and read in mHandler, so each message
 * must be sent after the write it depends on.
 */
package com.veldelin.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.app.AppContext;
import com.veldelin.app.AppException;
import com.veldelin.app.entity.SyncCourceProgress;
import com.veldelin.exercises.ExercisesContent;
import com.veldelin.exercises.ExercisesName;
import com.veldelin.exercises.MultiplechoiceActivity;
import com.veldelin.exercises.TestPaper;
import com.veldelin.exercises.newExercisesContent;
import com.veldelin.ui.activity.adapter.CourseContent02ListAdapter;
import com.veldelin.ui.activity.adapter.CourseContentListAdapter;
import com.veldelin.ui.activity.adapter.CourseDownloadAdapter;
import com.veldelin.ui.activity.adapter.CoursedetailPagerAdapter;
import com.veldelin.ui.domain.Buyinfo;
import com.veldelin.ui.domain.Collect;
import com.veldelin.ui.domain.CourseContent;
import com.veldelin.ui.domain.CourseInfo;
import com.veldelin.ui.domain.CourseInfoComment;
import com.veldelin.ui.domain.CourseUrl;
import com.veldelin.ui.domain.KnowledgeBaseInfo;
import com.veldelin.ui.domain.StudyCenterInfo;
import com.veldelin.ui.download.Dao;
import com.veldelin.ui.download.DownloadActivity;
import com.veldelin.ui.download.DownloadService;
import com.veldelin.ui.download.Downloader;
import com.veldelin.ui.message.db.DatabaseUtil;
import com.veldelin.ui.util.DialogHelper;
import com.veldelin.ui.util.DownFile;
import com.veldelin.ui.util.ErrorInfo;
import com.veldelin.ui.util.HttpErrorInfo;
import com.veldelin.ui.util.JsonUtil;
import com.veldelin.ui.util.LayoutUtils;
import com.veldelin.ui.util.PageReader;
import com.veldelin.ui.util.PdfUtils;
import com.veldelin.ui.util.RecordInfo;
import com.veldelin.ui.util.StringUtils;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.UIHelper;
import com.veldelin.ui.util.URLs;
import com.veldelin.ui.util.UncaughtExceptionHandler;
import com.veldelin.ui.widget.ASCDialog;
import com.veldelin.ui.widget.LoadingDialog;
import com.bangbangtang.cn.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 课程详细
 **/
public class CourseDetailActivity extends Activity implements AdapterView.OnItemClickListener{

	/**
	 * Message code for mHandler meaning the local collection is full; msg.obj carries the text to
	 * show.
	 */
	private static final int COLLECTION_FULL = 1048578;
	/**
	 * Rows picked in the download popup. It is rebuilt on each confirm and sent to DownloadService
	 * as the list extra. Being static, it is shared by every instance of this activity.
	 */
	public static ArrayList<HashMap<String, String>> list;
	/**
	 * The last row map added to list; static like list.
	 */
	public static HashMap<String, String> map;
	ImageView m_activity_course_detail_bottom_line_iv;
	/**
	 * Cover picture shared by getimage's pool thread and its main-thread callback. Nothing resets
	 * it to null, so a later getimage call skips the download and reuses this picture.
	 */
	Drawable drawable = null;
	/**
	 * Filled by getCourseInfo on a pool thread; null until that fetch succeeds, and stays null
	 * when the fetch fails.
	 */
	public CourseInfo courseInfo;
	CourseInfo downloadInfo;// 下载弹窗的课件列表
	Collect m_collect;
	/**
	 * Bound to the main looper, so postToast can be called from pool threads.
	 */
	Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Static, so every instance of this activity shares it; onCreate sets it from the application
	 * object.
	 */
	public static AppContext appContext;
	CourseInfo mCourseInfo;
	CourseUrl m_courseurl;
	/**
	 * Intent extras read in initUI. A non-null itemid switches getCourseInfo to the presell list
	 * request.
	 */
	String m_course_id;
	String m_snapshotId;
	String m_orgid;
	String m_itemid;
	Intent mIntent;
	Button m_activity_course_detail_buy_btn;
	Button m_activity_course_detail_icon2_btn;
	Button m_activity_course_detail_content_btn;
	Button m_activity_course_detail_describe_btn;
	Button m_activity_coursedetail_user_assess_btn;
	ASCDialog m_ASCDialog;
	
	ViewPager m_activity_course_detail_vp;
	ListView activity_course_detail_content_layout_lv;
	ListView activity_course_detail_content_layout_lv02;
	private DisplayMetrics mDisplayMetrics;
	private TextView m_activity_course_type_tv;
	Buyinfo buyinfo;
	private DatabaseUtil mDatabaseUtil;
	boolean isFree;
	List<CourseInfoComment> mCourseInfoCommentList;
	CourseDownloadAdapter listItemAdapter;
	/**
	 * The popup adapter's own selection map, keyed by row position. The confirm button takes every
	 * row whose entry is non-null.
	 */
	public HashMap<Integer, Boolean> state;
	/**
	 * Mobile video request built in message 104 and read by the pool thread that message starts.
	 */
	String url;
	/**
	 * Result of that request. It stays null when the connect fails, and message 13 checks for
	 * that.
	 */
	String videoUrl;
	/**
	 * 提示框监听事件
	 */
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		// Consumes the first back-key event (repeat count 0), so message 99's not-found dialog
		// closes only through its own button. Every other key event returns false and is handled
		// normally.
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				return true;
				
			}
			return false;
		}
	};
	private LoadingDialog mLoadingDialog;
	// 弹出框变量
	Button m_dialog_ok_btn;
	Button m_dialog_ok_btn_id;
	Button m_dialog_cancel_btn_id;
	TextView m_dialog_msg_id;
	/**
	 * Number of child courses in the package list, set when the pages are built.
	 */
	int count;
	private ImageView coursephoto;/// 课程图片
	private TextView coursetitle;/// 课程标题
	private ImageView coursetype;/// 课程类型
	TextView yiji;
	TextView erji;
	TextView sanji;
	TextView miaoshu;
	/**
	 * Set when message 99 reports the course missing; onKeyDown only logs it.
	 */
	private boolean noclass=false;
	private Cursor cursor;
	private Cursor cursors;/// 在sqlite数据库中 定义一个游标 用来读取 下载表中的数据
	private Dao dao;/// 定义对数据库操作的对象
	private SharedPreferences sp;/// 用来获取 登录用户的 用户名
	private SharedPreferences netSp;// 用来获取下载模式
	private String username;
	private String snapId;
	String type;
	private String title;
	/**
	 * Cursor row of the last downloaded entry that matches title. Message 13 keeps the previous
	 * value when no row matches.
	 */
	private int position;
	private View view;
	/**
	 * Message 13 sets this when title is already in the download table, and onResume clears it.
	 */
	private boolean playflag; // 用来判断播放 还是 下载
	private PopupWindow popupWindow;
	Button download;
	/**
	 * The tab width is screen width / typeFlag - 1dp. On a 1080px screen with typeFlag 2, each tab
	 * is 540px minus the 1dp.
	 */
	private  int typeFlag=2;// 标签按钮按屏宽等分的份数
	private Map<String,Downloader> downloaders=new HashMap<String,Downloader>();
	String downloadurl;
	/**
	 * Pair filled by getdownloadurl. Element 1 is a download URL or a status marker that message
	 * 15 checks.
	 */
	String[] downloadResult=null;
	/**
	 * URLs added by the confirm thread in popup-row order; message 15 clears the list at the end
	 * of each batch.
	 */
	ArrayList<String> downloadUrls=new ArrayList<String>();
	
	/**
	 * Sets up the exception handler, database and loading dialog, then starts the first load
	 * through init.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coursedetail);
		
		// biaoqian is static. Resetting it here makes each new detail screen open on page 0, while
		// later init calls keep whatever page the user chose.
		biaoqian=0;
		UncaughtExceptionHandler handler = new UncaughtExceptionHandler(
				CourseDetailActivity.this);
		// Replaces the default handler for every thread in the process, not only this activity's
		// threads.
		Thread.setDefaultUncaughtExceptionHandler(handler);

		appContext = (AppContext) getApplication();
		dao = new Dao(this);
		mDatabaseUtil = DatabaseUtil.getInstance(CourseDetailActivity.this);
		// Makes sure the exercise tables exist before loadcoursedata saves papers into them.
		mDatabaseUtil.createExercise();
		mLoadingDialog = new LoadingDialog(this);
		init();
	}
	/**
	 * Re-reads the intent and refetches everything. It runs again after login, playback, downloads
	 * and onRestart to refresh the screen. Exceptions are only printed.
	 */
	private void init() {
		try {
			initUI();
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initData() {
		// This wait toast stays up until message 100 dismisses it.
		DialogHelper.showWaitToast(this);
		sp = getSharedPreferences("userinfo", MODE_PRIVATE);// 获取私有模式的用户信息
		netSp = getSharedPreferences("data", MODE_PRIVATE);
		// username keeps its previous value if the preference is missing. Message 13 looks up the
		// download table by this name.
		username = sp.getString("username", username);
		// The order matters. 98 is sent only after getCourseInfo has set courseInfo (or sent 99),
		// and 100 only after the comment request, so loadcoursedata always runs before
		// InitViewPager. When getCourseInfoComment fails it also sends 100 itself, so message 100
		// then arrives twice.
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				getCourseInfo(m_course_id, m_snapshotId, m_orgid, m_itemid);
				Message msg = new Message();
				msg.what = 98;
				mHandler.sendMessage(msg);
				getCourseInfoComment(m_course_id, isFree);
				Message m = new Message();
				m.what = 100;
				mHandler.sendMessage(m);
			}
		});

	}
	String id;

	/**
	 * Binds the views and reads the intent. It must run before initData, because the fetch uses
	 * the ids read here.
	 */
	private void initUI() {
		mIntent = getIntent();
		// course_id and snapshot_id come from every caller; orgid and itemid come only from
		// presell entries.
		m_course_id = mIntent.getStringExtra("course_id");
		m_snapshotId = mIntent.getStringExtra("snapshot_id");
		m_orgid=mIntent.getStringExtra("orgid");
		m_itemid=mIntent.getStringExtra("itemid");
		activity_course_detail_content_layout_lv = (ListView) findViewById(R.id.activity_course_detail_content_layout_lv);
		activity_course_detail_content_layout_lv02 = (ListView) findViewById(R.id.activity_course_detail_content_layout_lv02);
		m_activity_course_type_tv = (TextView) findViewById(R.id.all_title);
		
		coursetitle=(TextView) findViewById(R.id.title);
		coursephoto=(ImageView) findViewById(R.id.coursephoto);
		coursetype=(ImageView) findViewById(R.id.coursetype);
		m_activity_course_detail_vp = (ViewPager) findViewById(R.id.viewpager);
		m_ASCDialog = new ASCDialog(CourseDetailActivity.this,
				R.style.dialog, R.layout.dialog_simple_content);
		// Screen size is read once here and reused by loadcoursedata and the tab code.
		mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		// 课程详细button
		m_activity_course_detail_content_btn = (Button) findViewById(R.id.activity_course_detail_content_btn);
		// Lays out three equal tabs: each is a third of the screen minus 1dp, and 37dp high. On a
		// 1080px screen at density 3, 1dp rounds to (int)(3+0.5)=3px, so each tab is 357x111, and
		// the fourth argument is 0, 363 and 723 for the three tabs.
		LayoutUtils.RelativeLayout(
				m_activity_course_detail_content_btn,
				mDisplayMetrics.widthPixels
						/ 3
						- (int) (1 * getResources().getDisplayMetrics().density + 0.5f),
				(int) (37 * getResources().getDisplayMetrics().density + 0.5f),
				0, 10, 0, 0);
		// 课程描述button
		m_activity_course_detail_describe_btn = (Button) findViewById(R.id.activity_course_detail_describe_btn);
		LayoutUtils.RelativeLayout(
				m_activity_course_detail_describe_btn,
				mDisplayMetrics.widthPixels
						/ 3
						- (int) (1 * getResources().getDisplayMetrics().density + 0.5f),
				(int) (37 * getResources().getDisplayMetrics().density + 0.5f),
				mDisplayMetrics.widthPixels
						/ 3
						+ (int) (1 * getResources().getDisplayMetrics().density + 0.5f),
				10, 0, 0);

		// 课程评价button
		m_activity_coursedetail_user_assess_btn = (Button) findViewById(R.id.activity_coursedetail_user_assess_btn);
		LayoutUtils
				.RelativeLayout(
						m_activity_coursedetail_user_assess_btn,
						mDisplayMetrics.widthPixels
								/ 3
								- (int) (1 * getResources()
										.getDisplayMetrics().density + 0.5f),
						(int) (37 * getResources().getDisplayMetrics().density + 0.5f),
						mDisplayMetrics.widthPixels
								* 2
								/ 3
								+ (int) (1 * getResources()
										.getDisplayMetrics().density + 0.5f),
						10, 0, 0);
		
		// Taken from the dialog created just above; buyCourse and message 99 replace both the
		// dialog and this button.
		m_dialog_ok_btn_id = (Button) m_ASCDialog.findViewById(R.id.dialog_ok_btn_id);
		// The back icon and its label both close the screen.
		findViewById(R.id.all_return).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				CourseDetailActivity.this.finish();
			}
		});
		findViewById(R.id.all_returntextView1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				CourseDetailActivity.this.finish();
			}
		});
		
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
		// Dispatches on the list that was clicked. The download popup's list also reports here,
		// but its id matches no case.
		switch (arg0.getId()) {
		case R.id.activity_course_detail_content_layout_lv:
			// title is the content id. Message 13 compares it with the download table to choose
			// between local and streamed playback.
			title= courseInfo.getCourseContentLists().get(arg2).getId();
			if (CheckNet()) {
				
				// Opens login or the paid-course dialog when needed. The request below still runs
				// only for a logged-in user with read rights.
				item_click();			
				
				// Any threewinType other than empty, null or the text "null" marks a multi-stream
				// course, which is refused.
				if(!"".equals(courseInfo.getThreewinType()) && courseInfo.getThreewinType() != null && !courseInfo.getThreewinType().equals("null")){
					Toast.makeText(CourseDetailActivity.this, "暂不支持双视频或三分屏!",
							Toast.LENGTH_LONG).show();
					
				} else{	
					// Only items whose conversion status is "done" can be played.
					if (!courseInfo.getCourseContentLists().get(arg2).getConvertStatus().equals("done")) {
						Toast.makeText(
								CourseDetailActivity.this,
								"该知识库资料目前正在转换中，\n请稍后进行此操作!",
								Toast.LENGTH_LONG).show();
					} else {
						if (courseInfo.getCourseContentLists().get(arg2)
								.getContentType().equals("swf")) {
							Toast.makeText(CourseDetailActivity.this, "暂不支持swf文件的播放!",
									Toast.LENGTH_LONG).show();
						} else {
							
							if(appContext.isLogin() && courseInfo.getCanRead()){
								
								DialogHelper.showWaitToast(this);
							// The network call runs on a pool thread, and getcourseurl reports
							// back through mHandler.
							ThreadPoolUtil.getInstance().execute(new Runnable() {
								@Override
								public void run() {
									
									// With a snapshot id, the request uses it with type "sc".
									// Otherwise it uses the course id with an empty type. These
									// are the same pairs that getsnapId and gettype return.
									if (courseInfo.getSnapshotId() != null
											&& !"".equals(courseInfo.getSnapshotId())) {
										snapId = courseInfo.getSnapshotId();
										getcourseurl(courseInfo
												.getCourseContentLists().get(arg2)
												.getId(), snapId, "sc",arg2);
									
									} else {
										snapId = courseInfo.getId();
										getcourseurl(courseInfo
												.getCourseContentLists().get(arg2)
												.getId(), snapId, "",arg2);
									}
								}
								
							});
							}
						}
					}
			   }
			}else{
				Toast.makeText(CourseDetailActivity.this, "网络异常，请检查网络设置",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.activity_course_detail_content_layout_lv02:
			// A package's child course opens as a new instance of this activity without orgid or
			// itemid, so it uses the plain detail request.
			if(CheckNet()){
				Intent intent = new Intent(CourseDetailActivity.this,
						CourseDetailActivity.class);
				intent.putExtra("course_id", courseInfo.getChildrenCourseLists()
						.get(arg2).getId());
				intent.putExtra("snapshot_id", courseInfo.getChildrenCourseLists()
						.get(arg2).getSnapShotId());
				startActivity(intent);
				
			}else{
				Toast.makeText(CourseDetailActivity.this, "网络异常，请检查网络设置",
						Toast.LENGTH_LONG).show();
			}
			break;
		}
		
	}
	
	
	/**
	 * Runs on the main thread from message 98. It fills the header from courseInfo and, for a
	 * single course, rebuilds group and childList, which InitViewPager (message 100) reads next.
	 * An exception, such as a non-numeric totalLength, is printed and ends the method early.
	 */
	public void loadcoursedata() {
		try {
			if (courseInfo != null) {
				// Packages have no exercise page, so the tabs are laid out for two, each half the
				// screen minus 1dp.
				if (!courseInfo.getCourseType().equals("course")) { // 如果不是课程类型
					typeFlag=2;
					LayoutUtils.RelativeLayout(
							m_activity_course_detail_content_btn,
							mDisplayMetrics.widthPixels
									/ typeFlag
									- (int) (1 * getResources()
											.getDisplayMetrics().density + 0.5f),
							(int) (37 * getResources().getDisplayMetrics().density + 0.5f),
							0, 10, 0, 0);
					// 课程描述button
					LayoutUtils.RelativeLayout(
							m_activity_course_detail_describe_btn,
							mDisplayMetrics.widthPixels
									/ typeFlag
									- (int) (1 * getResources()
											.getDisplayMetrics().density + 0.5f),
							(int) (37 * getResources().getDisplayMetrics().density + 0.5f),
							mDisplayMetrics.widthPixels
									/ typeFlag
									+ (int) (1 * getResources()
											.getDisplayMetrics().density + 0.5f),
							10, 0, 0);

					// 课程评价button
					m_activity_coursedetail_user_assess_btn = (Button) findViewById(R.id.activity_coursedetail_user_assess_btn);
					// With typeFlag 2, this tab's offset is the full screen width plus 1dp.
					LayoutUtils
							.RelativeLayout(
									m_activity_coursedetail_user_assess_btn,
									mDisplayMetrics.widthPixels
											/ typeFlag
											- (int) (1 * getResources()
													.getDisplayMetrics().density + 0.5f),
									(int) (37 * getResources()
											.getDisplayMetrics().density + 0.5f),
									mDisplayMetrics.widthPixels
											* 2
											/ typeFlag
											+ (int) (1 * getResources()
													.getDisplayMetrics().density + 0.5f),
									10, 0, 0);

				}

				String course_owner = courseInfo.getOwner();
				// Owner names longer than 10 characters are cut to 9 characters plus "...": a
				// 12-character name shows its first 9 characters and then the dots.
				String ownerName = course_owner.length() > 10 ? course_owner
						.substring(0, 9) + "..." : course_owner;
				if (courseInfo.getPrice() == 0) { 
					
    	
				} else {
					if (courseInfo.getPrice() > 0) {
						DecimalFormat df = new DecimalFormat("0.00");
						String price = df.format(courseInfo.getPrice());
						String priceText = "￥" + price;					
						
					
					}
				}
				
				if(courseInfo.getCanRead()){
					double price=courseInfo.getPrice();
				}
				// totalLength is in seconds. For 3725: 3725/3600=1 gives "01"; the remainder
				// 125/60=2 gives "02"; the remainder 5 gives "05". The result is "01:02:05".
				int seconds = Integer.parseInt(courseInfo.getTotalLength());
					String hours = (seconds / 3600) < 10 ? "0" + (seconds / 3600) : ""
							+ (seconds / 3600);
					seconds = seconds % 3600;
					String minutes = (seconds / 60) < 10 ? "0" + (seconds / 60) : "" + (seconds / 60);
					seconds = seconds % 60;
					String secs = seconds < 10 ? "0" + seconds : "" + seconds;
					String length = hours + ":" + minutes + ":" + secs;
					
					
				coursetitle.setText(courseInfo.getCourseTitle());
				// 加载图片
				
					getimage(courseInfo.getCoursePhoto(), R.id.coursephoto);
				
				if (courseInfo.getCourseType().equals("course")) { /// 只有课程
					m_activity_course_type_tv.setText("课程详情");
					courseInfo.getDowmload();
					// Single courses play their first item through click_play and can be
					// downloaded.
					isSingleCourse=true;
				} else if (courseInfo.getCourseType().equals("package") ||courseInfo.getCourseType().equals("presell_package")) { /// 系列课程 /// 或者 预售课程
					if(courseInfo.getPrice()>0){
						if(!courseInfo.getCanRead()){
								isSingleCourse=false;
							}
						
					}
					// Package and presell types always end up with isSingleCourse false, whatever the
					// price or the read right. Play then goes through big_play and download is refused.
					isSingleCourse=false;
					if(courseInfo.getCourseType().equals("package")){
						m_activity_course_type_tv.setText("系列课程");	
						
						coursetype.setImageResource(R.drawable.studycenter_number2);
						m_activity_course_detail_content_btn.setText("课程资料");
					}else{
						m_activity_course_type_tv.setText("预售课程");
						coursetype.setImageResource(R.drawable.studycenter_number3);
						m_activity_course_detail_content_btn.setText("课程资料");
					}
					/// 因为在 系列课程下面 是能显示 课程资料 所以隐藏
					LinearLayout downloadLinearLayout=(LinearLayout) findViewById(R.id.download);
					downloadLinearLayout.setVisibility(View.GONE);
					
				}

				// Builds the exercise lists only for single courses, and only from content items
				// that carry a paper.
				if (courseInfo.getCourseType().equals("course")) {
					
					// One CourseInfo object is added to group once per accepted item, and its
					// content list grows with each item. So group.get(g) and item g of its list
					// both point to the g-th item with a paper. PracticeAdapter relies on this by
					// using the group position for both indexes.
					mCourseInfo = new CourseInfo();
					List<CourseContent> courseContentLists = new ArrayList<CourseContent>();	
					group = new ArrayList<CourseInfo>();
					childList = new ArrayList<ArrayList<ExercisesName>>();				
					for(int i=0;i<courseInfo.getCourseContentLists().size();i++){		 
						String countTitle = courseInfo.getCourseContentLists().get(i).getContentTitle();
						String PaperName = courseInfo.getCourseContentLists().get(i).getPaperName();
						String paperHasQuestion = courseInfo.getCourseContentLists().get(i).getFlag();
						System.out.println(countTitle+"---------"+PaperName+"------"+paperHasQuestion);
						// A flag of "true" means the item has a paper; a null flag throws, and the
						// outer catch ends the loop.
						if(paperHasQuestion.equals("true")){		
							CourseContent courseContent = new CourseContent();
							ExercisesName exercisesName = new ExercisesName();
							
							courseContent.setId(courseInfo.getCourseContentLists().get(i).getId());
							courseContent.setContentTitle(courseInfo.getCourseContentLists().get(i).getContentTitle());
							courseContent.setConvertStatus(courseInfo.getCourseContentLists().get(i).getConvertStatus());
							courseContent.setContentType(courseInfo.getCourseContentLists().get(i).getContentType());
							courseContent.setTimesLeft(courseInfo.getCourseContentLists().get(i).getTimesLeft());
							courseContentLists.add(courseContent);
							
							mCourseInfo.setId(courseInfo.getId());
							mCourseInfo.setCourseTitle(courseInfo.getCourseTitle());
							mCourseInfo.setCanRead(courseInfo.getCanRead());
							mCourseInfo.setThreewinType(courseInfo.getThreewinType());
							mCourseInfo.setSnapshotId(courseInfo.getSnapshotId());
							mCourseInfo.setCourseContentLists(courseContentLists);
							group.add(mCourseInfo);	
							
							// Saves the paper row so the adapter and Analytical can find it by
							// paper id. Snapshot id and orgid are saved empty, and readcount is
							// always "2" here.
							exercisesName.setVideoid(m_course_id);//课程id
							exercisesName.setSnapshot_id("");
							exercisesName.setOrgid("");
							exercisesName.setItemid(courseInfo.getCourseContentLists().get(i).getId());
							exercisesName.setPaperid(courseInfo.getCourseContentLists().get(i).getPaperId());//试题id
							exercisesName.setPapername(courseInfo.getCourseContentLists().get(i).getPaperName());//试题name
							exercisesName.setReadcount("2");
							mDatabaseUtil.savePaper(exercisesName);		
							// childList entry g holds the stored rows for item g's paper id, so it
							// lines up with group entry g.
							ArrayList<ExercisesName> itemList = mDatabaseUtil.selectPapers(courseInfo.getCourseContentLists().get(i).getPaperId());
							childList.add(itemList);
						}else{
							System.out.println("------------不添加");
						}						
					}		
				} 
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Index of the selected ViewPager page. It survives init calls, so InitViewPager reopens the
	 * same page. Being static, it is shared by every instance.
	 */
	private static int biaoqian=0;
	/**
	 * False for packages and presell packages. It chooses between click_play and big_play and
	 * blocks downloads.
	 */
	private boolean isSingleCourse=true;
	/**
	 * Builds the pages from courseInfo on the main thread (message 100). Page 0 lists contents or
	 * child courses, page 1 shows the description, and a single course also gets an exercise page.
	 * It replaces both list views found in initUI with the ones from this layout, so later clicks
	 * come from these.
	 */
	private void InitViewPager(int tag) {
		
		
		// ViewPager页卡内容
		List<View> listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		View content_layout = mInflater.inflate(
				R.layout.activity_course_detail_content_layout, null);
		final TextView nokecheng=(TextView) content_layout.findViewById(R.id.nokecheng);
		// 课程ListView
		activity_course_detail_content_layout_lv = (ListView) content_layout
				.findViewById(R.id.activity_course_detail_content_layout_lv);
		activity_course_detail_content_layout_lv.setDivider(null);
		// This activity's onItemClick handles both lists and tells them apart by view id.
		activity_course_detail_content_layout_lv.setOnItemClickListener(this);
		// 系列课程ListView
		activity_course_detail_content_layout_lv02 = (ListView) content_layout
				.findViewById(R.id.activity_course_detail_content_layout_lv02);
		activity_course_detail_content_layout_lv02.setDivider(null);
		activity_course_detail_content_layout_lv02.setOnItemClickListener(this);

		if (courseInfo != null) {

			if (courseInfo.getCourseType().equals("course")) {
				
				m_activity_course_type_tv.setText("课程详情");
				activity_course_detail_content_layout_lv.setVisibility(View.VISIBLE);
				activity_course_detail_content_layout_lv02.setVisibility(View.GONE);
				activity_course_detail_content_layout_lv
						.setAdapter(new CourseContentListAdapter(
								CourseDetailActivity.this, courseInfo));
				// An empty list is hidden and the nokecheng text is shown in its place.
				if(activity_course_detail_content_layout_lv.getCount()==0){
					nokecheng.setVisibility(View.VISIBLE);
					activity_course_detail_content_layout_lv.setVisibility(View.INVISIBLE);
				}
				
			
			} else if (courseInfo.getCourseType().equals("package")||courseInfo.getCourseType().equals("presell_package")) {
				
				if(courseInfo.getCourseType().equals("package")){
					m_activity_course_type_tv.setText("系列课程");
					m_activity_course_detail_content_btn.setText("课程资料");
					
				}else{
					m_activity_course_type_tv.setText("预售课程");
					m_activity_course_detail_content_btn.setText("课程资料");
				}
				activity_course_detail_content_layout_lv.setVisibility(View.GONE);
				activity_course_detail_content_layout_lv02.setVisibility(View.VISIBLE);
				activity_course_detail_content_layout_lv02
						.setAdapter(new CourseContent02ListAdapter(
								CourseDetailActivity.this, courseInfo
										.getChildrenCourseLists(),
								activity_course_detail_content_layout_lv02));
			     count=activity_course_detail_content_layout_lv02.getCount();
			     if(count==0){
			    	 nokecheng.setVisibility(View.VISIBLE);
			    	 activity_course_detail_content_layout_lv02.setVisibility(View.INVISIBLE);
			     }
			}

			listViews.add(content_layout);
			// 课程描述
			View describe_layout = mInflater.inflate(
					R.layout.kechengmiaoshu, null);
			listViews.add(describe_layout);
			
			// 课程练习
			if (courseInfo.getCourseType().equals("course")) {
				// Without a network, the exercise page shows the nokecheng text instead of the
				// list.
				if(CheckNet()){
					try {
						// childList is built by loadcoursedata. If it is null here, the exception
						// is caught below and the exercise page is not added.
						if(childList.size() == 0){
							View content_layoutlianxi = mInflater.inflate(
									R.layout.coursedetail_tishi, null);
							TextView layout_TextView = (TextView) content_layoutlianxi
									.findViewById(R.id.isfree);
							layout_TextView.setText("课件暂时还没有课程练习哦。");
							listViews.add(content_layoutlianxi);
						}else{
							// Exercises are listed for courses priced at 0 or less, or for courses
							// the user may read. Otherwise the tip layout is shown with its
							// default text.
							if(!(courseInfo
									.getPrice()>0)||courseInfo.getCanRead()){
								View content_layout1 = mInflater.inflate(
										R.layout.coursedetail_expandable, null);
								ExpandableListView layout_lv = (ExpandableListView) content_layout1
										.findViewById(R.id.test);
								testAdapter = new PracticeAdapter(this,group,childList);
								layout_lv.setAdapter(testAdapter);
								layout_lv.setCacheColorHint(Color.TRANSPARENT);
								//得图片选择器 
				                layout_lv.setSelector(new ColorDrawable(Color.TRANSPARENT));
								layout_lv.setGroupIndicator(null);
								int count = testAdapter.getGroupCount();

								// Every group starts expanded, and the group click handler below
								// consumes the click, so groups stay open.
								for (int i = 0; i < count; i++) {
									layout_lv.expandGroup(i);
								}
								listViews.add(content_layout1);
								// Child row clicks are consumed; the button inside each child row
								// does the work.
								layout_lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

									@Override
									public boolean onChildClick(ExpandableListView parent, View v,
											int groupPosition, int childPosition, long id) {
										return true;
									}
								});
							// A group tap plays that exercise's content item. It uses the same
							// checks as onItemClick, but goes through getcourseurlDemo.
							layout_lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {								
								@Override
								public boolean onGroupClick(ExpandableListView parent,
										View v, final int groupPosition, long id) {	
									
									// Item g of group g's content list is the g-th item with a
									// paper (see loadcoursedata).
									title = group.get(groupPosition).getCourseContentLists().get(groupPosition).getId();
									if (CheckNet()) {				
										item_click();	
										if(!"".equals(group.get(groupPosition).getThreewinType()) && group.get(groupPosition).getThreewinType() != null && !group.get(groupPosition).getThreewinType().equals("null")){
											Toast.makeText(CourseDetailActivity.this, "暂不支持双视频或三分屏!",
													Toast.LENGTH_LONG).show();
											
										}else{
											if (!group.get(groupPosition).getCourseContentLists().get(groupPosition).getConvertStatus().equals("done")) {
												Toast.makeText(CourseDetailActivity.this,"该知识库资料目前正在转换中，\n请稍后进行此操作!",Toast.LENGTH_LONG).show();
											} else {
												if (group.get(groupPosition).getCourseContentLists().get(groupPosition).getContentType().equals("swf")) {
													Toast.makeText(CourseDetailActivity.this, "暂不支持swf文件的播放!",Toast.LENGTH_LONG).show();
												} else {	
													if(appContext.isLogin() && group.get(groupPosition).getCanRead()){
														DialogHelper.showWaitToast(CourseDetailActivity.this);
														ThreadPoolUtil.getInstance().execute(new Runnable() {								
													@Override
													public void run() {
														
														if (group.get(groupPosition).getSnapshotId() != null
																	&& !"".equals(group.get(groupPosition).getSnapshotId())) {
																snapId = group.get(groupPosition).getSnapshotId();
																
																getcourseurlDemo(group.get(groupPosition)
																		.getCourseContentLists().get(groupPosition)
																		.getId(), snapId, "sc",groupPosition);
															
															} else {
																snapId = group.get(groupPosition).getId();
																getcourseurlDemo(group.get(groupPosition)
																		.getCourseContentLists().get(groupPosition)
																		.getId(), snapId, "",groupPosition);
															}
														
													}
												});
													}
										
												}
											}	
									}
									}else{
										Toast.makeText(CourseDetailActivity.this, "网络异常，请检查网络设置",
												Toast.LENGTH_LONG).show();
									}
									
									 return true;
								}
							});
						}else{
							
							View	content_layoutlianxi = mInflater.inflate(
									R.layout.coursedetail_tishi, null);
							listViews.add(content_layoutlianxi);
						}
					}}catch(Exception e) {
						e.printStackTrace();
					}
				
			}else{// 没网络的情况
				
					View content_layout1 = mInflater.inflate(
					R.layout.coursedetail_expandable, null);
					ExpandableListView layout_lv = (ExpandableListView) content_layout1
					.findViewById(R.id.test);
					TextView layout_TextView = (TextView) content_layout1
					.findViewById(R.id.nokecheng);
					
					layout_lv.setVisibility(View.GONE);
					layout_TextView.setVisibility(View.VISIBLE);	
					listViews.add(content_layout1);
				}
				
			} 
			// 给ViewPager设置适配器
			m_activity_course_detail_vp
					.setAdapter(new CoursedetailPagerAdapter(listViews));
			System.out.println();
			System.out.println("真正显示第几页"+biaoqian);
			// Restores the page that was selected before a reload.
			m_activity_course_detail_vp.setCurrentItem(biaoqian);
			m_activity_course_detail_vp
			.setOnPageChangeListener(new MyOnPageChangeListener());
			// 赋值
			yiji = (TextView) describe_layout.findViewById(R.id.yiji);
			erji = (TextView) describe_layout.findViewById(R.id.erji);
			sanji = (TextView) describe_layout.findViewById(R.id.sanji);
			miaoshu = (TextView) describe_layout.findViewById(R.id.kechengmiaoshu);
			if (yiji != null) {
				yiji.setText(courseInfo.getFTopicTitle() + ">");
				// The server sends the text "null" for missing topic levels. The trailing ">"
				// separator is then removed from the previous level (erji stays empty when its
				// own level is "null").
				if (courseInfo.getSTopicTitle().equals("null")) {
					erji.setText("");
					yiji.setText(courseInfo.getFTopicTitle());
				} else {
					erji.setText(courseInfo.getSTopicTitle() + ">");
				}
				// Example: first "A", second "B" and third "null" give yiji "A>", erji "B" and
				// sanji "". If the second is also "null", the result is "A", "" and "".
				if (courseInfo.getTTopicTitle().equals("null")) {
					sanji.setText("");
					erji.setText(erji.getText().toString().replace(">", ""));
				} else {
					sanji.setText(courseInfo.getTTopicTitle());
				}
				// A description sent as the text "null" is shown empty.
				if (courseInfo.getDescription().equals("null")) {
					miaoshu.setText("");
				} else {
					miaoshu.setText(courseInfo.getDescription());
				}
			}

		}

	}

	/**
	 * Has an empty body; the page listener and the assess button call it with a pixel offset.
	 */
	private void slider(int left) {
	}

	/**
	 * Keeps tab colours and biaoqian in step with swipes. The selected tab turns orange
	 * (0xFFFF9900) and the others turn black.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			switch (arg0) {
			case 0:
				biaoqian=0;
				m_activity_course_detail_content_btn
						.setTextColor(0xFFFF9900);
				m_activity_course_detail_describe_btn
						.setTextColor(0xFF000000);

				m_activity_coursedetail_user_assess_btn
						.setTextColor(0xFF000000);

				break;
			case 1:
				
				m_activity_course_detail_describe_btn
						.setTextColor(0xFFFF9900);
				m_activity_course_detail_content_btn
						.setTextColor(0xFF000000);
				m_activity_coursedetail_user_assess_btn
						.setTextColor(0xFF000000);
				biaoqian=1;
				break;
			case 2:
				m_activity_course_detail_describe_btn
						.setTextColor(0xFF000000);

				m_activity_course_detail_content_btn
						.setTextColor(0xFF000000);

				m_activity_coursedetail_user_assess_btn
						.setTextColor(0xFFFF9900);
				biaoqian=2;
				break;
			// InitViewPager builds at most three pages; this case only records the index.
			case 3:
				slider(mDisplayMetrics.widthPixels * 3 / typeFlag);
				biaoqian=3;
				break;
			}

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	/**
	 * Runs on the calling pool thread and fetches up to 100 comments, starting at 0, into
	 * mCourseInfoCommentList. The connect timeout is 20 seconds. A non-200 reply or an exception
	 * sends message 100 right away, in addition to the 100 that initData sends when this call
	 * returns.
	 */
	public void getCourseInfoComment(String courseId, boolean free) {
		String url = URLs.BASE_URL + "courseComment.do?action=getComments"
				+ "&courseId=" + courseId + "&isFree=" + free + "&start=0"
				+ "&limit=" + 100;
		try {

			DefaultHttpClient httpclient = new DefaultHttpClient();
			// the system proxy, as Android's own DefaultHttpClient uses it
			httpclient.setRoutePlanner(new ProxySelectorRoutePlanner(httpclient.getConnectionManager().getSchemeRegistry(), null));
			HttpParams params = httpclient.getParams();
			HttpGet httpget = new HttpGet(url);
			HttpConnectionParams.setConnectionTimeout(params, 20000);
			HttpResponse response = httpclient.execute(httpget);
			// 判断响应是否成功
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String json = EntityUtils.toString(response.getEntity());
				JsonUtil jsonUtil = new JsonUtil();
				// The parsed list is stored in the field.
				mCourseInfoCommentList = jsonUtil.CourseInfoCommentJson(json);
			} else {
				Message msg = new Message();
				msg.what = 100;
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			ErrorInfo.RecordErrorInfo(getClass().getName()
					+ ".getCourseInfoComment " + e.toString());

			Message msg = new Message();
			msg.what = 100;
			mHandler.sendMessage(msg);

		}
	}

	/**
	 * Picks the presell list request when itemid is set; otherwise it uses the detail request by
	 * course id and snapshot id. The result goes into courseInfo. A null result or an exception
	 * sends message 99, the not-found dialog. initData sends 98 in any case, and loadcoursedata
	 * skips a null courseInfo.
	 */
	public void getCourseInfo(String courseId, String snapshotId, String orgid,String itemid){ 
			String url = URLs.BASE_URL + "course.do?action=getCourseDetail"
					+ "&courseId=" + courseId + "&snapshotId=" + snapshotId;
	 
				System.out.println("---------url---------------"+url);
				String yushouurl = URLs.BASE_URL + "studyCenter.do?action=showCustomCourseList&ccgId="+courseId + "&orgId="+orgid + "&itemType=buyPresell&itemId="+itemid;
				System.out.println("---------yushouurl---------------"+yushouurl);
				try {
					if(itemid!=null){
						courseInfo = appContext.getCourseInfo(yushouurl);
					}else{
						courseInfo = appContext.getCourseInfo(url);		
	
					}
					if (courseInfo == null) {
						Message msg = new Message();
						msg.what = 99;
						mHandler.sendMessage(msg);
					}

				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 99;
					mHandler.sendMessage(msg);
				}
			
	}

	/**
	 * Requests a purchase and fills buyinfo from the reply's success, message and money fields.
	 * Nothing is sent to mHandler on success. An exception is turned into a message code by
	 * HttpErrorInfo.ErrorInfo, and that code is sent.
	 */
	public void buycourse(int courseId){
		Log.e("coursedetail", "购买课程");
		String url=URLs.MObileURL+"paymentcourse.do?action=buyCourse&courseId="+courseId;
		try {
			
			String json = appContext.buycourse(url);
			// An empty reply leaves buyinfo as it was.
			if (json != null && !"".equals(json)) {
				buyinfo = new Buyinfo();
				buyinfo.setSuccess(new JSONObject(json).getBoolean("success"));
				buyinfo.setMessage(new JSONObject(json).getString("message"));
				buyinfo.setMoney(new JSONObject(json).getDouble("money"));
				Log.e("coursedetail", "获得数据");
				
			}
		} catch (Exception e) {
			System.out.println("------------购买异常");
			e.printStackTrace();
			DialogHelper.dismissSearchToast();
			Message m = new Message();
			m.what = HttpErrorInfo.ErrorInfo(e.toString());
			mHandler.sendMessage(m);
		}
	}

	/**
	 * Reloads the page after the local player (request 100, via message 202), request 200 (via
	 * 203), streamed playback (4097), or login and the PDF viewer (0). The result intent is read
	 * first, so a result without an intent throws, is caught, and skips the reload.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			String data_bool = data.getStringExtra("course_detail_result");

			if (100 == requestCode) {
				Message message = new Message();
				message.what = 202;
				mHandler.sendMessage(message);
			}
			if (200 == requestCode) {
				Message message = new Message();
				message.what = 203;
				mHandler.sendMessage(message);
			}
			// Request code 0 is used by every login start in this class and by the PDF viewer.
			if (4097==requestCode || requestCode == 0) {	
				System.out.println("只有这一个可能");
				init();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			DialogHelper.dismissSearchToast(); 
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs on a pool thread and asks the statistic endpoint whether content id may be played;
	 * position indexes courseInfo's content list to read its remaining uses. Outcomes, in order:
	 * no uses left and a non-success reply gives a toast; success false with any message other
	 * than the expiry text calls getUserName; another non-success message gives a permission or
	 * expiry toast; success saves the path and sends 104 with id. An empty reply or an exception
	 * sends 105.
	 */
	public void getcourseurl(String id,String courseId,String type,final int position){
		String url=URLs.BASE_URL03+"course.do?action=statistic"+"&src=android"+"&id="+id+"&courseId="+courseId+"&type="+type;
		try {
			String json = appContext.getcourseurl(url);
			if (json != null && !"".equals(json)) {
				m_courseurl = new CourseUrl();
				String message = new JSONObject(json).getString("message");
				Boolean success = new JSONObject(json).getBoolean("success");
				
				// Runs on a pool thread, so the toasts are posted to the main thread.
				if(courseInfo.getCourseContentLists().get(position).getTimesLeft().equals("0") && !message.equals("success")){
					postToast(CourseDetailActivity.this, "此课程授权数已用完!", Toast.LENGTH_LONG);
					DialogHelper.dismissSearchToast();
				}else if(!success && !"已过课程有效期！".equals(message)){
					getUserName();
				}else if(!"success".equals(message)){
					if("对不起，您没有权限执行这个操作，请与管理员联系！".equals(message)){
						postToast(getApplicationContext(), "对不起，您没有权限执行这个操作，请与管理员联系", Toast.LENGTH_SHORT);
						DialogHelper.dismissSearchToast();
					}else{
						postToast(getApplicationContext(), "该课程观看期限已过!", Toast.LENGTH_SHORT);
						DialogHelper.dismissSearchToast();
					}
				}else{
					m_courseurl.setMessage(message);
					m_courseurl.setSuccess(success);
					// m_courseurl's path is what message 104 puts into the mobile video request.
					m_courseurl.setPath(new JSONObject(json).getString("path"));
					Message msg = new Message();
					msg.what = 104;
					msg.obj=id;
					mHandler.sendMessage(msg);
				}
				
			}else{
				Message msg = new Message();
				msg.what = 105;
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {		
			ErrorInfo.RecordErrorInfo(getClass().getName()+ ".getcourseurl "+ e.toString());
			Message msg = new Message();
			msg.what = 105;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Same flow as getcourseurl, but the remaining uses are read from group, where item g of group
	 * g is the tapped exercise's content.
	 */
	public void getcourseurlDemo(String id,String courseId,String type,final int  groupPosition){
		String url=URLs.BASE_URL03+"course.do?action=statistic"+"&src=android"+"&id="+id+"&courseId="+courseId+"&type="+type;
		try {
			String json = appContext.getcourseurl(url);
			if (json != null && !"".equals(json)) {
				m_courseurl = new CourseUrl();
				String message = new JSONObject(json).getString("message");
				Boolean success = new JSONObject(json).getBoolean("success");
				
				if(group.get(groupPosition).getCourseContentLists().get(groupPosition).getTimesLeft().equals("0") && !message.equals("success")){
					postToast(CourseDetailActivity.this, "此课程授权数已用完!", Toast.LENGTH_SHORT);
					DialogHelper.dismissSearchToast();
				}else if(!success && !"已过课程有效期！".equals(message)){
					getUserName();
				}else if(!"success".equals(message)){
					if("对不起，您没有权限执行这个操作，请与管理员联系！".equals(message)){
						postToast(getApplicationContext(), "对不起，您没有权限执行这个操作，请与管理员联系", Toast.LENGTH_SHORT);
						DialogHelper.dismissSearchToast();
					}else{
						postToast(getApplicationContext(), "该课程观看期限已过!", Toast.LENGTH_SHORT);
						DialogHelper.dismissSearchToast();
					}
				}else{
					m_courseurl.setMessage(message);
					m_courseurl.setSuccess(success);
					m_courseurl.setPath(new JSONObject(json).getString("path"));
					Message msg = new Message();
					msg.what = 104;
					msg.obj=id;
					mHandler.sendMessage(msg);
				}
				
			}else{
				Message msg = new Message();
				msg.what = 105;
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {		
			ErrorInfo.RecordErrorInfo(getClass().getName()+ ".getcourseurl "+ e.toString());
			Message msg = new Message();
			msg.what = 105;
			mHandler.sendMessage(msg);
		}
	}
	
	
	// Shows a toast for a pool thread, on the main thread.
	private void postToast(final Context context, final String text, final int duration) {
		// The runnable runs whenever the main looper reaches it, after the pool thread has moved
		// on.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, duration).show();
			}
		});
	}
	/**
	 * Account summary read by getUserName; only its username is used.
	 */
	private StudyCenterInfo sci;
	/**
	 * Runs on the pool thread after a refused play request. A guest account is sent to login for
	 * result 0, which reloads the page. Any other account gets a toast saying the course must be
	 * watched on a computer. Exceptions are printed.
	 */
	private void getUserName() {
		try {
			String url = URLs.BASE_URL + "studyCenter.do?action=getStudyCenterTotalCount";
			sci = appContext.getUserInfo(url);
				if ("guest".equals(sci.getUsername())) {
					Intent intent = new Intent(
							CourseDetailActivity.this, LoginActivity.class);
					intent.putExtra("login_id", "login_id");
					startActivityForResult(intent, 0);
					DialogHelper.dismissSearchToast(); 
				} else {
					// Called from a pool thread, so the toast is posted to the main thread.
					postToast(getApplicationContext(), "由于课程安全问题\n请使用电脑观看此课程!", Toast.LENGTH_SHORT);
					DialogHelper.dismissSearchToast();
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches clicks by view id: play, download, collect, the three tabs, and the popup's
	 * confirm and cancel buttons.
	 */
	public void onClick(View v) {

		
		switch (v.getId()) {
		// Single courses play their first item; packages open their first child course.
		case R.id.im_play://大 图播放
			try {
				if(isSingleCourse){
					System.out.println("-------------1------");
					click_play();			
				}else{
					System.out.println("-------------2------");
					big_play();
				}
			} catch (Exception e) {
				// Any exception while starting playback, such as an empty content list, ends in
				// this toast.
				Toast.makeText(this, "课件可能不存在",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_play://按钮播放
			try {
				
				if(isSingleCourse){
					System.out.println("-------------1------");
					click_play();
			
		}else{
			System.out.println("-------------2------");
			big_play();
		}
			} catch (Exception e) {
				Toast.makeText(this, "课件可能不存在",
						Toast.LENGTH_SHORT).show();
			}
			break;	
		case R.id.download://下载
			if(CheckNet()){			
				Download_video(v);				
				}else{
				Toast.makeText(CourseDetailActivity.this, "网络异常，请检查网络设置",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btn_collect://收藏
			if(CheckNet()){
				 try {
						addcourseFavorite();
					} catch (Exception e) {
						Toast.makeText(this, "课件可能不存在",
								Toast.LENGTH_SHORT).show();
					}
			}else{
				Toast.makeText(CourseDetailActivity.this, "网络异常，请检查网络设置",
						Toast.LENGTH_LONG).show();
			}
			
			break;
		// The tab buttons move the pager and set biaoqian, so a reload returns to the same page.
		case R.id.activity_course_detail_content_btn:// 课程详细button
			if (m_activity_course_detail_vp.getCurrentItem() != 0) {
				m_activity_course_detail_vp.setCurrentItem(0);
			}			
			biaoqian=0;
			m_activity_course_detail_content_btn
					.setTextColor(0xFFFF9900);
			m_activity_course_detail_describe_btn
					.setTextColor(0xFF000000);
			
			break;
		case R.id.activity_course_detail_describe_btn:// 课程描述button
			if (m_activity_course_detail_vp.getCurrentItem() != 1) {
				m_activity_course_detail_vp.setCurrentItem(1);
			}
			biaoqian=1;
			m_activity_course_detail_describe_btn
					.setTextColor(0xFFFF9900);
			m_activity_course_detail_content_btn
					.setTextColor(0xFF000000);
			break;
		case R.id.activity_coursedetail_user_assess_btn:// 课程评价button
			if (m_activity_course_detail_vp.getCurrentItem() != 2) {
				m_activity_course_detail_vp.setCurrentItem(2);
			}
			slider(mDisplayMetrics.widthPixels * 2 / typeFlag);
			biaoqian=2;
			break;
		
		// Confirms the download popup. It builds list from the ticked rows of downloadInfo; a pool
		// thread then resolves one URL per row and sends message 15.
		case R.id.quedingxiazai://下载按钮
			if(CheckNet()){
				if(appContext.isLogin()){
				// Rows appear in state once the adapter records them. The loop below takes every
				// row whose entry is non-null, whatever its value.
				if(state.size()==0){
					Toast.makeText(this, "您还没有选中任何课程哦！", Toast.LENGTH_LONG).show();
				}else{								
					
					list = new ArrayList<HashMap<String, String>>();
					for(int j=0;j<listItemAdapter.getCount();j++){
						if(state.get(j)!=null){
				
							map=new HashMap<String,String>();
							// Indexes downloadInfo, the filtered copy that the popup shows, not
							// courseInfo.
							map.put("id", downloadInfo.getCourseContentLists().get(j).getId());
							map.put("title", downloadInfo.getCourseContentLists().get(j).getContentTitle());
							map.put("shouquan", downloadInfo.getCourseContentLists().get(j).getTimesLeft());
							map.put("isexist", downloadInfo.getCourseContentLists().get(j).getConvertStatus());
							// isfree comes from the whole course and is the same for every row.
							map.put("isfree", String.valueOf(courseInfo.isFree()));
							map.put("contentType", downloadInfo.getCourseContentLists().get(j).getContentType());
							list.add(map);
						}
					}
					// Stored in fields because message 15 puts them into the service intent.
					this.snapId=getsnapId();
					this.type=gettype();
					DialogHelper.showWaitToast(CourseDetailActivity.this);
					ThreadPoolUtil.getInstance().execute(new Runnable(){

					@Override
					public void run() {
							for(int i=0;i<list.size();i++){
								// Each call overwrites downloadResult before it is read, one item
								// at a time on this one thread.
								getdownloadurl(list.get(i).get("id"), snapId, type);
								// getdownloadurl stores its parsed result in downloadResult, and element 1
								// is taken as the download address for this item.
								downloadUrls.add(downloadResult[1]);												
							}
						
						Message msg = new Message();
						msg.what = 15;
						msg.obj=downloadUrls;
						mHandler.sendMessage(msg);
					}
						
					});						
					
				}	}else{					
					startActivity(new Intent(CourseDetailActivity.this, LoginActivity.class));			
				}
			}else{
				Toast.makeText(CourseDetailActivity.this, "网络异常，请检查网络设置",
						Toast.LENGTH_LONG).show();
			}
			
			break;
		// Cancel closes the popup and reloads the page.
		case R.id.quxiao:
			popupWindow.dismiss();
			popupWindow=null;
			DialogHelper.showWaitToast(CourseDetailActivity.this);
			init();
			
			break;

			
		}
	}
	/**
	 * 下载课程
	 */
	private void Download_video(View v) {// 下载
		
		// isSingleCourse is false for package and presell types, so only single courses reach
		// the download list.
		if (isSingleCourse) {// 系列或预售课程不能下载
			// Checks in order before downloading: login first (result 0 reloads the page), then
			// the paid-course dialog for paid courses the user cannot read, then the network type.
			if (!appContext.isLogin()) {
				Intent intent = new Intent(CourseDetailActivity.this,
						LoginActivity.class);
				intent.putExtra("login_id", "login_id");
				startActivityForResult(intent, 0);
			} else {
				
				if (courseInfo.getPrice() > 0 && !courseInfo.getCanRead()) {
					buyCourse();
				} else { /// 否则就下载
					ConnectivityManager cm=(ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo info = cm.getActiveNetworkInfo();
					// The type name "WIFI" opens the popup at once; any other type must pass the
					// mobile-download switch.
					String name = info.getTypeName();
					//直接wifi下。
					if("WIFI".equals(name)){
						showdownloadpopupwindow(v);
						//移动网络 要判断开关。
					}else{
						// The "check" preference defaults to true, which blocks downloads on
						// mobile data until it is stored as false.
						boolean checkMobileNetwork = netSp.getBoolean("check", true);
						System.out.println("--------------------"+checkMobileNetwork);
						if(!checkMobileNetwork){
							DialogHelper.showWaitToast(CourseDetailActivity.this);
							showdownloadpopupwindow(v);
						}else{
							Toast.makeText(CourseDetailActivity.this, "您正在使用2G/3G网络，若继续下载请进入学习中心打开网络设置开关",
									Toast.LENGTH_LONG).show();
						}
					}
					
				}
			}
		} else {
			Toast.makeText(this, "预售课程不能下载！", Toast.LENGTH_LONG).show();
		}
	
	}
	
	/**
	 * 大视频 播放
	 */
	private void big_play() {
		
			// For packages. After the login and purchase checks, it opens the first child course
			// in a new instance of this activity. It reads the child list view's count, so
			// InitViewPager must have run first.
			if(CheckNet()){
				
				if (activity_course_detail_content_layout_lv02.getCount()!=0){
					if (!appContext.isLogin()) {
						Intent intent = new Intent(CourseDetailActivity.this,
								LoginActivity.class);
						intent.putExtra("login_id", "login_id");
						startActivityForResult(intent, 0);
						DialogHelper.dismissSearchToast();
					} else {
						
						if (courseInfo.getPrice() > 0 && !courseInfo.getCanRead()) {
							buyCourse();
						} else {
							Intent intents = new Intent(CourseDetailActivity.this,
									CourseDetailActivity.class);
							intents.putExtra("course_id", courseInfo.getChildrenCourseLists().get(0).getId());
							startActivity(intents);
							
						} 
					}
				}else {
					Toast.makeText(this, "没有可播放的视频", Toast.LENGTH_LONG).show();
				}
				}else{
					Toast.makeText(CourseDetailActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_LONG).show();
					}	
		
	}
	
	private void click_play() {
	
			 // Plays the first content item with the same steps as onItemClick at position 0. An
			 // empty content list throws here, and onClick reports that with a toast.
			 title = courseInfo.getCourseContentLists().get(0).getId();
			if(CheckNet()){			
				
				item_click();		
				if(!"".equals(courseInfo.getThreewinType()) && courseInfo.getThreewinType() != null && !courseInfo.getThreewinType().equals("null")){
					Toast.makeText(CourseDetailActivity.this, "暂不支持双视频或三分屏!",
							Toast.LENGTH_LONG).show();
					
				} else{	
					if (!courseInfo.getCourseContentLists().get(0).getConvertStatus().equals("done")) {
						Toast.makeText(
								CourseDetailActivity.this,
								"该知识库资料目前正在转换中，\n请稍后进行此操作!",
								Toast.LENGTH_LONG).show();
					} else {
						if (courseInfo.getCourseContentLists().get(0)
								.getContentType().equals("swf")) {
							Toast.makeText(CourseDetailActivity.this, "暂不支持swf文件的播放!",
									Toast.LENGTH_LONG).show();
						} else {
							
							if(appContext.isLogin() && courseInfo.getCanRead()){
								DialogHelper.showWaitToast(CourseDetailActivity.this);
								ThreadPoolUtil.getInstance().execute(new Runnable() {														
									@Override
									public void run() {											
										if (courseInfo.getSnapshotId() != null
												&& !"".equals(courseInfo.getSnapshotId())) {
											snapId = courseInfo.getSnapshotId();								
											getcourseurl(courseInfo
													.getCourseContentLists().get(0)
													.getId(), snapId, "sc",0);
										
										} else {
											snapId = courseInfo.getId();
											getcourseurl(courseInfo
													.getCourseContentLists().get(0)
													.getId(), snapId, "",0);				
										}
									}
									});
				}
			
		}
	}
	}
	}else{
		Toast.makeText(CourseDetailActivity.this, "网络异常，请检查网络设置",
				Toast.LENGTH_LONG).show();
	}
	}
	
/**
 * Downloads the cover on a pool thread, trying up to five times and falling back to a bundled
 * default picture. Then, on the main thread, it sets the picture on view id and sizes coursephoto
 * to the screen width, keeping the picture's aspect ratio.
 */
public void getimage(final String url,final int id) {
		
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				// The loop stops as soon as drawable is set, including when an earlier call
				// already set it.
				for(int i=0;i<5;i++){
					if(drawable!=null)break;
					else{
						try (InputStream in = new URL(url).openStream()) {
							drawable =  Drawable.createFromStream(in,
									"image.jpg");
					
						} catch (Exception e) {
							e.printStackTrace();
							
							}
						}
					}	
				if(drawable==null){	
					Resources res=getResources();
					drawable = res.getDrawable(R.drawable.moren);
				}				
				mHandler.post(new Runnable() {
						@SuppressWarnings("deprecation")
						public void run() {
							 
						    ((ImageView)findViewById(id)).setImageDrawable(drawable);
						    DisplayMetrics dm = new DisplayMetrics();
						    getWindowManager().getDefaultDisplay().getMetrics(dm); 
						    int screenWidth = dm.widthPixels;
						    
						    ViewGroup.LayoutParams photoParams = coursephoto.getLayoutParams();
							
							photoParams.width = screenWidth;
						    // Example: a 640x360 picture on a 1080px screen gives a ratio of
						    // 0.5625 and a height of 607.
						    double ratio = (double) drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
						    photoParams.height = (int) (screenWidth*ratio);
						    coursephoto.setLayoutParams(photoParams);
						}
					});
				}
			
		});
		
}
	
	
	/**
	 * Restores the login state from stored properties; both isLogin "true" and a non-empty cookie
	 * are needed. playflag is cleared so message 13 starts with no local match.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Starts the analytics session; onPause ends it.
		MobclickAgent.onResume(this);
		if ("true".equals(appContext.getProperty("isLogin"))) {
			String cookie = appContext.getProperty("cookie");
			if (cookie != null && !"".equals(cookie)) {
			
				appContext.setLogin(true);
				AppContext.cookie = cookie;
			}
		}	
		playflag= false; 
		PdfUtils.delPDFDir(this);/// 每次进入页面 删除pdf 缓存	
	}
	/**
	 * Returns the snapshot id if there is one, else the course id, and also stores it in snapId.
	 */
	public String getsnapId(){
	
		if (courseInfo.getSnapshotId() != null
				&& !"".equals(courseInfo.getSnapshotId())) {
			snapId = courseInfo.getSnapshotId();
		} else {
			snapId = courseInfo.getId();
		}
		return snapId;
	}
	/**
	 * Returns "sc" when a snapshot id is present, else an empty string; it pairs with getsnapId.
	 */
	public  String gettype(){
		
		if (courseInfo.getSnapshotId() != null
				&& !"".equals(courseInfo.getSnapshotId())) {
			type = "sc";
		} else {
			type = "";
		}
		return type;
	}
	/**
	 * Prompts without blocking. Logged-out users go to login (result 0 reloads the page), and paid
	 * courses the user cannot read open the paid-course dialog. Callers carry on and apply their
	 * own login and read checks.
	 */
	private void item_click() {
		if (!appContext.isLogin()) {
			Log.e("coursedetail", "未登录");			
			Intent intent = new Intent(CourseDetailActivity.this,
					LoginActivity.class);
			intent.putExtra("login_id", "login_id");
			startActivityForResult(intent, 0);
			DialogHelper.dismissSearchToast();
		} else {
				
				if (courseInfo.getPrice() > 0 && !courseInfo.getCanRead()) {					
					Log.e("coursedetail", "弹出购买对话框");			
					buyCourse();
				} 
		}
	}
	public void getdownloadurl(String id,String courseId,String type){
		// First asks for the file path, then resolves the mobile video URL from it. A null or
		// empty reply, or an exception, sends message 110 and leaves downloadResult as not_exist.
		downloadResult=new String[]{"fail","not_exist"};
		String url=URLs.BASE_URL+"course.do?action=getVideoUrlForOfflineDownload"+"&id="+id+"&courseId="+courseId+"&type="+type;
		PageReader reader=new PageReader();
		String mobileUrl;
		
		try {
			String json = appContext.getcourseurl(url);
			if (json != null && !"".equals(json)) {
				m_courseurl = new CourseUrl();
				m_courseurl.setPath(new JSONObject(json).getString("path"));
				// The second request passes the returned path as id and the content id as
				// courseId; PageReader's pair becomes downloadResult. Example: a failed item keeps
				// {"fail","not_exist"}, so the confirm thread adds "not_exist", and if it is the
				// first URL, message 15 reports a deleted course.
				mobileUrl=URLs.BASE_URL03+"course.do?action=videoUrlForMobile"+"&id="+m_courseurl.getPath()+"&courseId="+id+"&src=android";
				downloadResult=reader.getdownloadurls(mobileUrl);
				
				}else{
				Message msg = new Message();
				msg.what = 110;
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {		
			ErrorInfo.RecordErrorInfo(getClass().getName()+ ".getcourseurl "+ e.toString());
			Message msg = new Message();
			msg.what = 110;
			mHandler.sendMessage(msg);
		}
	
	}
	
	/**
	 * 弹出收费课程提示对话框，可拨打咨询热线
	 */
	public void buyCourse() {
		// Builds a new dialog each time and replaces m_ASCDialog. Its OK button opens the dialer
		// with the number filled in (ACTION_DIAL does not place the call), and cancel just closes
		// the dialog.
		m_ASCDialog = new ASCDialog(CourseDetailActivity.this,
				R.style.dialog, R.layout.dialog_simple_content);
		m_dialog_ok_btn_id = (Button) m_ASCDialog
				.findViewById(R.id.dialog_ok_btn_id);
		m_dialog_cancel_btn_id = (Button) m_ASCDialog
				.findViewById(R.id.dialog_cancel_btn_id);
			
		m_dialog_msg_id = (TextView) m_ASCDialog
				.findViewById(R.id.dialog_msg_id);
		m_dialog_ok_btn_id.setText("拨号");
		m_dialog_cancel_btn_id.setText("取消");
		DecimalFormat df = new DecimalFormat("0.00");
		df.format(courseInfo.getPrice());
		m_dialog_msg_id.setText("报名咨询热线：4001-234-567");
		m_dialog_ok_btn_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("tel:4001234567");
				Intent intent = new Intent(Intent.ACTION_DIAL,uri);
				startActivity(intent);
				m_ASCDialog.dismiss();
			}
		});
		m_dialog_cancel_btn_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_ASCDialog.dismiss();
			}
		});
		m_ASCDialog.show("此课程为收费课程");
	}
	/**
	 * Created on the main thread along with the activity, so every case runs there while pool
	 * threads only send messages. Main codes: 98 header, 100 pages, 99 course missing, 104 and 13
	 * playback, 105 paid-course dialog, 15 download batch, 12 open the PDF, 102, 103 and
	 * COLLECTION_FULL collect results, 200 and 201 download popup.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Closes both dialogs and fetches the course again.
			case 8:
				DialogHelper.dismissSearchToast();
				m_ASCDialog.dismiss();
				initData();
				break;
			case 9:
				m_ASCDialog.dismiss();
				DialogHelper.dismissSearchToast();
				// Shows the balance from buyinfo with two decimals, for example 3.5 as 3.50.
				DecimalFormat df = new DecimalFormat("0.00");
				String st = df.format(buyinfo.getMoney());
				Toast.makeText(CourseDetailActivity.this,"余额不足，请到网站充值，当前余额：" + st, Toast.LENGTH_LONG).show();
					break;
			case 10:
				m_ASCDialog.dismiss();
				DialogHelper.dismissSearchToast();	
				Toast.makeText(CourseDetailActivity.this,"你已经购买过该课程！", Toast.LENGTH_LONG).show();
				break;
			case 11:
				m_ASCDialog.dismiss();
				DialogHelper.dismissSearchToast();					
				Toast.makeText(CourseDetailActivity.this,"购买失败，当前课程正在转换！", Toast.LENGTH_LONG).show();
				break;				
			// Arrives after the comment request; it builds the pages and ends the wait toast
			// started in initData.
			case 100:// 初始化ViewPager
				InitViewPager(0);
				DialogHelper.dismissSearchToast();
				break;
			case 102:// 收藏课程
				DialogHelper.dismissSearchToast();
				String message =m_collect.getMessage();
				if ("success".equals(message)) {
					 UIHelper.ToastMessage(CourseDetailActivity.this, "收藏成功");
				} else {
					UIHelper.ToastMessage(CourseDetailActivity.this, message);
				}
				break;
			case 103:// 收藏课程
				DialogHelper.dismissSearchToast();
				UIHelper.ToastMessage(CourseDetailActivity.this, m_collect.getMessage());
				break;
			case 110:// 为空的时候提示	
				Toast.makeText(CourseDetailActivity.this, "该课程已从服务器删除", Toast.LENGTH_LONG).show();
				break;	
			case 15:
				// Only the first resolved URL is checked for status markers; any later URLs go to
				// the service as they are.
				Pattern noAuthPattern =Pattern.compile("no_auth");
				boolean noAuth = noAuthPattern.matcher(downloadUrls.get(0)).find();
				Pattern notLoginPattern =Pattern.compile("not_login");
				boolean notLogin = notLoginPattern.matcher(downloadUrls.get(0)).find();
				Pattern notExistPattern =Pattern.compile("not_exist");
				boolean notExist = notExistPattern.matcher(downloadUrls.get(0)).find();
				Pattern doneFailPattern =Pattern.compile("done_fail");
				boolean doneFail = doneFailPattern.matcher(downloadUrls.get(0)).find();
				// no_auth and not_exist both bring the pager back and reload the page; not_login
				// opens login for result 0.
				if (noAuth) {
					Toast.makeText(CourseDetailActivity.this, "没有权限下载该课程，请重新登录或联系客服", Toast.LENGTH_LONG).show();
					findViewById(R.id.viewpager).setVisibility(View.VISIBLE);
					findViewById(R.id.re).setVisibility(View.INVISIBLE);
					init();
				} else if(notLogin){
					DialogHelper.dismissSearchToast();
					findViewById(R.id.viewpager).setVisibility(View.VISIBLE);
					findViewById(R.id.re).setVisibility(View.INVISIBLE);
					Intent intent = new Intent(CourseDetailActivity.this,
							LoginActivity.class);
					intent.putExtra("login_id", "login_id");
					startActivityForResult(intent, 0);
				} else if (notExist) {

					Toast.makeText(CourseDetailActivity.this, "该课程已从服务器上删除,请返回刷新页面", Toast.LENGTH_LONG).show();
					findViewById(R.id.viewpager).setVisibility(View.VISIBLE);
					findViewById(R.id.re).setVisibility(View.INVISIBLE);
					init();
				}
				else{
				try {
					// The service starts only while the popup is still showing; otherwise the
					// batch is dropped.
					if(popupWindow!=null&&popupWindow.isShowing()){
					DownloadActivity.biaozhi=0;
					Intent intent=new Intent(CourseDetailActivity.this, DownloadService.class);
					intent.putExtra("snapid", snapId);
					intent.putExtra("type", type);
					intent.putExtra("list", list);
					intent.putStringArrayListExtra("url", downloadUrls);		
					RecordInfo.saveurl(downloadUrls.toString());
					init();
					Toast.makeText(CourseDetailActivity.this, "已经缓存到下载列表", Toast.LENGTH_LONG).show();
					popupWindow.dismiss();
					startService(intent);
					}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				// downloadUrls is cleared after every batch, so the next download selection starts
				// empty.
				downloadUrls.clear();
				break;			
			case 98:// 获取课程信息
				loadcoursedata();
				break;			
			case 99:
				// With a network, the course is reported missing in a dialog that the back key
				// cannot close (see keylistener); its button finishes the screen. Without a
				// network, only a toast is shown.
				if(appContext.isNetworkConnected()){
					noclass=true;
					m_ASCDialog = new ASCDialog(CourseDetailActivity.this,
					R.style.dialog, R.layout.dialog_simple_content02);
					m_dialog_ok_btn_id = (Button) m_ASCDialog
					.findViewById(R.id.dialog_ok_btn_id);
					m_dialog_msg_id = (TextView) m_ASCDialog
					.findViewById(R.id.dialog_msg_id);
					m_dialog_ok_btn_id.setText("确定");
					m_dialog_msg_id.setText("该课程或课件不存在");
					m_ASCDialog.setOnKeyListener(keylistener);
					m_ASCDialog.setCanceledOnTouchOutside(false);
					m_dialog_ok_btn_id.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					m_ASCDialog.dismiss();
					finish();
					}
				});
					m_ASCDialog.show("提示");
			}else{
				UIHelper.ToastMessage(CourseDetailActivity.this,
					R.string.network_not_connected);
				}
			break;
			case 104:
				// Paid courses the user cannot read get the dialog here too, but the video request
				// still runs.
				if (courseInfo.getPrice() > 0 && !courseInfo.getCanRead()) {
					buyCourse();
				}
				// msg.obj is the content id. The mobile request uses the saved path as id and the
				// content id as courseId.
				id=(String) msg.obj;
				url=URLs.BASE_URL03+"course.do?action=videoUrlForMobile"+"&id="+m_courseurl.getPath()+"&courseId="+id+"&src=android";
				System.out.println("=======>"+url);
				// Cleared first so that a failed connect shows up as null in message 13.
				videoUrl = null;
				ThreadPoolUtil.getInstance().execute(new Runnable(){

					@Override
					public void run() {					
						PageReader reader=new PageReader();
						try {
							// videoUrl stays null if connect throws. Case 13 reports that as a request
							// failure.
							videoUrl=reader.connect(url);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.what = 13;
						mHandler.sendMessage(m);
					}
									
				});
				
				break;			
			case 105:			
				DialogHelper.dismissSearchToast();
				buyCourse();
				break;
			case 200:
				DialogHelper.dismissSearchToast();	
				// Shows the popup built by showdownloadpopupwindow below the change bar.
				popupWindow.showAsDropDown(findViewById(R.id.activity_course_detail_change_rl));
				break;
			case 201:
				DialogHelper.dismissSearchToast();	
				Toast.makeText(CourseDetailActivity.this,"暂不支持双视频或三分屏!", Toast.LENGTH_LONG).show();
				break;
			case 202:
				init();
				break;
			case 203:
				init();
				break;
			case COLLECTION_FULL:
				DialogHelper.dismissSearchToast();
				UIHelper.ToastMessage(CourseDetailActivity.this,
						msg.obj.toString());
				break;
			case 12:
				DialogHelper.dismissSearchToast();
				try {
					String pdfPath = "/unifigance/temp/temp.pdf";
					String sdCard = Environment.getExternalStorageDirectory()
							+ pdfPath;
					// Opens the temp PDF written by the download thread in any installed viewer.
					// With no viewer, startActivity throws and the install hint is shown. Request
					// code 0 reloads the page on return.
					Uri mUri = Uri.fromFile(new File(sdCard));
					Intent it = new Intent(Intent.ACTION_VIEW);
					it.addCategory(Intent.CATEGORY_DEFAULT);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.setDataAndType(mUri, "application/pdf");
					startActivityForResult(it, 0);					
					
				} catch (Exception e) {
					Toast.makeText(CourseDetailActivity.this, "请安装PDF阅读器！", Toast.LENGTH_LONG)
							.show();
				}
				break;
			case 13:
				Log.d("url2", String.valueOf(videoUrl));
				// Closes the cursor of an earlier run before a new one is opened.
				if (cursors != null) cursors.close();
				cursors = null;
				if(videoUrl==null){
					Toast.makeText(CourseDetailActivity.this, "请求失败，请检查网络设置", Toast.LENGTH_LONG).show();
					DialogHelper.dismissSearchToast();
				}else if(videoUrl.equals("error")){
					Toast.makeText(CourseDetailActivity.this, "此文件暂不支持android系统", Toast.LENGTH_LONG).show();
					DialogHelper.dismissSearchToast();
				}else{
				
					// Each pattern is a regular expression, so the dot matches any character: a
					// URL containing "xflv" counts as flv. The matched type chooses between the
					// player, a refusal and the PDF path.
					Pattern asaPattern =Pattern.compile(".asa");
					boolean isAsa = asaPattern.matcher(videoUrl).find();
					Pattern flvPattern =Pattern.compile(".flv");
					boolean isFlv = flvPattern.matcher(videoUrl).find();
					Pattern swfPattern =Pattern.compile(".swf");
					boolean isSwf = swfPattern.matcher(videoUrl).find();
					Pattern pdfPattern =Pattern.compile(".pdf");
					boolean isPdf = pdfPattern.matcher(videoUrl).find();
					// Scans every download row for username. Column 8 holds the content id, which
					// is compared with title, and the last match wins.
					cursors = dao.searchalldownload(username);
					cursors.moveToFirst();
					while (!cursors.isAfterLast()) {
						if (title.equals(cursors.getString(8))) {
							playflag= true;							
							position=cursors.getPosition();				
						}
						cursors.moveToNext();
					}
					// position keeps its previous value when no row matched; only the local-play
					// branches read the cursor after this.
					cursors.moveToPosition(position);
					if (isAsa |isFlv) {
						if (playflag) {// 直接播放
							// Columns 8, 9 and 10 of the matched row. A non-empty column 10 gives
							// progress type "sc", otherwise "nc".
							String courseid = cursors.getString(8);						
							String courzhang = cursors.getString(9);
							String type = cursors.getString(10);
					
							Intent intent = new Intent(
									CourseDetailActivity.this, PlayerActivity.class);
							ArrayList<String> playlist = new ArrayList<String>();
							// Local files live under /unifigance/video/ and are named by content
							// id.
							playlist.add(Environment.getExternalStorageDirectory() + "/unifigance/video/" + courseid);
							intent.putExtra("selected", 0);
							intent.putExtra("playlist", playlist);
							SyncCourceProgress courceProgress = new SyncCourceProgress();
							if (type != null && !"".equals(type)) {
								courceProgress.setId(StringUtils.toInt(courseid,
										-1));
								courceProgress.setIsPdf("false");
								courceProgress.setType("sc");
							} else {
								courceProgress.setId(StringUtils.toInt(courseid,
										-1));
								courceProgress.setIsPdf("false");
								courceProgress.setType("nc");
							}
							String cook = appContext
									.getProperty("aynccourcecookie");
							courceProgress.setUuid(cook);
							intent.putExtra("aynccourceprogress", courceProgress);
							// Request code 100 makes onActivityResult send 202, which reloads the
							// page.
							startActivityForResult(intent, 100);
						} else {					
						
												SyncCourceProgress courceProgress = new SyncCourceProgress();
												String snapshotid = courseInfo.getSnapshotId();
												if (snapshotid != null && !"".equals(snapshotid)) {
													courceProgress.setId(StringUtils
															.toInt(title, -1));
													courceProgress.setIsPdf("false");
													courceProgress.setType("sc");
												} else {
													courceProgress.setId(StringUtils
															.toInt(title, -1));
													courceProgress.setIsPdf("false");
													courceProgress.setType("nc");
												}
												String cook = appContext
														.getProperty("aynccourcecookie");
												courceProgress.setUuid(cook);
												Intent intent = new Intent(
														CourseDetailActivity.this,
														PlayerActivity.class);
												ArrayList<String> paths = new ArrayList<String>();
												paths.add(videoUrl);
												intent.putExtra("selected", 0);
												intent.putExtra("playlist", paths);
												intent.putExtra("aynccourceprogress",
														courceProgress);
												DialogHelper.dismissSearchToast();
												// Request code 4097 reloads the page on return.
												startActivityForResult(intent, 4097);
												}
					} else if(isSwf){
						Toast.makeText(CourseDetailActivity.this, "暂不支持swf文件播放", Toast.LENGTH_LONG).show();
					}else if(isPdf){
						// A downloaded PDF is decoded from the video folder. Otherwise it is
						// fetched into temp.pdf on a pool thread, and message 12 opens it.
						if (playflag) {// 直接播放
							String pdfpath =Environment.getExternalStorageDirectory() + "/unifigance/video/" + cursors.getString(8);
							String pdftitle=cursors.getString(8);
							System.out.println(pdftitle+"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!"+pdfpath);
							PdfUtils.pdfDecode(CourseDetailActivity.this,pdfpath, pdftitle);
						}else{
							final String filename ="/unifigance/temp/temp.pdf";
							final String filepath="/unifigance/temp";
							final String fileName =Environment.getExternalStorageDirectory()+filename;
							final String filePath =Environment.getExternalStorageDirectory()+filepath;
							DownFile.CreateSdCardPath(filePath);
							ThreadPoolUtil.getInstance().execute(new Runnable() {
								
								@Override
								public void run() {
									DownFile.iniDownload(videoUrl, fileName);//pdf 文件下载
									Message m = new Message();
									m.what = 12;
									mHandler.sendMessage(m);
									
								}
							});
						}
					}
					else {
						// Any other file type gets the same deleted-from-server text as message
						// 110.
						Toast.makeText(CourseDetailActivity.this, "该课程已从服务器删除", Toast.LENGTH_LONG).show();
					}
				}
				break;
			case 14:
				// Closes the dialogs and sends the user to login with result code 0.
				DialogHelper.dismissSearchToast();
				m_ASCDialog.dismiss();
				Intent intent = new Intent(
						CourseDetailActivity.this, LoginActivity.class);
				intent.putExtra("login_id", "login_id");
				startActivityForResult(intent, 0);
				break;
			}
		}
	};
	/**
	 * True only when an active network exists and reports itself available; it does not test
	 * whether the server can be reached.
	 */
	public boolean CheckNet() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {

			return true;

		} else {

			return false;

		}
	}
	
	/**
	 * 弹出下载列表
	 * @param parent
	 */
	public void showdownloadpopupwindow(View parent){

		// Builds the download popup, which message 200 shows later. item_click runs first, so a
		// paid course the user cannot read gets the purchase dialog. Multi-stream courses then get
		// message 201, and only a logged-in user with read rights gets the list.
		LayoutInflater inflater =(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		view=inflater.inflate(R.layout.downloadpopwindow, null);
		// The popup fills the whole screen.
		popupWindow =new PopupWindow(view,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		
        item_click();
	
		if(!"".equals(courseInfo.getThreewinType()) && courseInfo.getThreewinType() != null && !courseInfo.getThreewinType().equals("null")){			
		
			Message message = new Message();
			message.what = 201;// 自己定义一个常量标志
			mHandler.sendMessage(message);
		
	   }else{
		   if (appContext.isLogin() && courseInfo.getCanRead()) { /// 可以显示列表	
			   	ListView listView=(ListView) view.findViewById(R.id.courselist);
			   	listView.setOnItemClickListener(this);	
				downloadInfo = new CourseInfo();
				downloadInfo.setCourseContentLists(new ArrayList<CourseContent>(courseInfo.getCourseContentLists()));
				Iterator<CourseContent> iterator = downloadInfo.getCourseContentLists().iterator();
				while(iterator.hasNext()){
					CourseContent content = iterator.next();
					// Removes swf items and items with zero uses left from the popup's copy of the
					// list. Positions in the popup, and the download button's lookups, refer to this
					// shortened copy; courseInfo's list stays whole for the page.
					if("swf".equals(content.getContentType()) || "0".equals(content.getTimesLeft())){
						iterator.remove();
					}
				}		
				listItemAdapter = new CourseDownloadAdapter(this,downloadInfo);
				// Keeps a reference to the adapter's own selection map, so the confirm button sees
				// the user's ticks.
				state=listItemAdapter.state;
				listView.setAdapter(listItemAdapter);
	
		        popupWindow.setFocusable(true);   
		        popupWindow.setOutsideTouchable(true);  
		        
		        Message message = new Message();
				message.what = 200;// 自己定义一个常量标志
				mHandler.sendMessage(message);
		        
			}
		   
		   }
	}
	
	/**
	 * Two-level list for the exercise page. Group g is the g-th content item that has a paper (see
	 * loadcoursedata), and its children are the stored paper rows in childList.get(g). Each child
	 * row's button starts, resumes or resets a paper and opens MultiplechoiceActivity, either
	 * directly or through Analytical.
	 */
	private class PracticeAdapter extends BaseExpandableListAdapter {
		LayoutInflater mInflater;
		private List<CourseInfo> groupList;
		private ArrayList<ArrayList<ExercisesName>> childList;
	
		PracticeAdapter(Context context, ArrayList<CourseInfo> group, ArrayList<ArrayList<ExercisesName>> child){
			
			this.mInflater=LayoutInflater.from(context);
			this.groupList = group;
			// Keeps the activity's lists by reference; onRestart clears the list held here before
			// the page is rebuilt.
			this.childList = child;
		}
		

		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childList.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childList.get(groupPosition).size();
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			 ChildViewHolder holder;
			// 当convertview为空的时候就生成一个holder 并给convertView设置标签 
			// 如果convertView不为null证明可以复用 直接把convertView的标签取出来
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.coursedetail_leveltwo, null);
				holder = new ChildViewHolder();
								
				holder.course_name_tv = (TextView) convertView
						.findViewById(R.id.course_name_tv);
				holder.course_image_iv = (ImageView) convertView
						.findViewById(R.id.cimageView1);
				holder.button1 = (TextView) convertView
						.findViewById(R.id.button1);
				convertView.setTag(holder);
			} else {// 直接到取出holder
				holder = (ChildViewHolder) convertView.getTag();
			}

			// The row id is set to the group position.
			convertView.setId(groupPosition);
			holder.course_name_tv.setText(childList.get(groupPosition).get(childPosition).getPapername());
			holder.button1.setText("开始练习");
			// 判断按钮显示
			if(childList.get(groupPosition).get(childPosition).getLastsubmittime() != null && childList.get(groupPosition).get(childPosition).getLastsubmittime().length()>0){
				 holder.button1.setText("重新练习");
			}else{
				  //判断是否 继续练习 还是开始 练习
				  String NowCount = childList.get(groupPosition).get(childPosition).getOrgid();
				  if(NowCount != null && NowCount.length()>0  ){
					    // 继续练习 
					   	holder.button1.setText("继续练习");
				  }else{
					   //开始练习
					    holder.button1.setText("开始练习");
				    }
		    }
			holder.button1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if(CheckNet()){
						final String Paperid =childList.get(groupPosition).get(childPosition).getPaperid();
							mLoadingDialog.setLoadText("请稍后,正在加载试题...");
							mLoadingDialog.show();
						 
							/* 存储 试题 各个部分 的 三个个字段*/
							
							final	ExercisesName newPaper = mDatabaseUtil.selectPaperId(Paperid);
							// Calls createExercise with paperid_1 to paperid_3; for paper 57 these
							// are 57_1, 57_2 and 57_3.
							for(int i=1;i<4;i++){
								mDatabaseUtil.createExercise(newPaper.getPaperid()+"_"+i);
							}
							// Start and continue take the same path: login first, then Analytical,
							// which reads any saved progress itself.
							if(holder.button1.getText().equals("开始练习")){
								 if (!appContext.isLogin()) {
				            			Intent intent = new Intent(CourseDetailActivity.this,
				            					LoginActivity.class);
				            			intent.putExtra("login_id", "login_id");
				            			startActivityForResult(intent, 0);
				            			DialogHelper.dismissSearchToast();
				            			mLoadingDialog.dismiss();
				            		} else {	
				            			Analytical(newPaper);
				            		}											 
							}else if(holder.button1.getText().equals("继续练习")){
								 if (!appContext.isLogin()) {
				            			Intent intent = new Intent(CourseDetailActivity.this,
				            					LoginActivity.class);
				            			intent.putExtra("login_id", "login_id");
				            			startActivityForResult(intent, 0);
				            			DialogHelper.dismissSearchToast();
				            			mLoadingDialog.dismiss();
				            		} else {		
				            			Analytical(newPaper);
				            		}
							}else if(holder.button1.getText().equals("重新练习")){
								// Restart asks for confirmation, then clears the paper's stored
								// records and opens its first question.
								final ASCDialog m_ASCDialog = new ASCDialog(CourseDetailActivity.this,
										R.style.dialog, R.layout.dialog_simple_content);
								Button m_dialog_ok_btn_id = (Button) m_ASCDialog
										.findViewById(R.id.dialog_ok_btn_id);
								Button m_dialog_cancel_btn_id = (Button) m_ASCDialog
										.findViewById(R.id.dialog_cancel_btn_id);							
								TextView m_dialog_msg_id = (TextView) m_ASCDialog
										.findViewById(R.id.dialog_msg_id);
								m_dialog_ok_btn_id.setText("确定");
								m_dialog_cancel_btn_id.setText("取消");
								m_dialog_msg_id.setText("点击后记录将被清除，确认重新练习？");
								m_dialog_ok_btn_id.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
								
										int tabname = 0;
										boolean CleanName = mDatabaseUtil.CleanExercises(childList.get(groupPosition).get(childPosition).getPaperid(),0);
										boolean CleanContent = mDatabaseUtil.CleanExercisesContent(childList.get(groupPosition).get(childPosition).getPaperid());
										if(CleanName&&CleanContent){

											final	ExercisesName newPaper_now = mDatabaseUtil.selectPaperId(childList.get(groupPosition).get(childPosition).getPaperid());
											int Singlecount = Integer.parseInt(childList.get(groupPosition).get(childPosition).getSinglecount());
											int Optionalitycount = Integer.parseInt(childList.get(groupPosition).get(childPosition).getOptionalitycount());
											int Judgecount = Integer.parseInt(childList.get(groupPosition).get(childPosition).getJudgecount());

											// Opens the first question kind that has questions:
											// single choice (1), then multiple choice (2), then
											// judgement (3); tab stays 0 if all are empty.
											// Example: counts 0, 4 and 2 give tab 2.
											if(childList.get(groupPosition).get(childPosition).getSinglecount() != null && Singlecount>0){
						        				 tabname = 1;//默认打开选择题
						        			}else if(childList.get(groupPosition).get(childPosition).getOptionalitycount() != null && Optionalitycount>0){
						        				 tabname = 2;//否则打开多选题
						        			}else if(childList.get(groupPosition).get(childPosition).getJudgecount() != null && Judgecount>0){
						        				 tabname = 3;// 然后是判断题
						        			}
											// Question number "1" of the chosen kind for this
											// paper.
											final	newExercisesContent newContent = mDatabaseUtil.selectOne("1",childList.get(groupPosition).get(childPosition).getPaperid(), tabname);
							        		
											Intent intent = new Intent(CourseDetailActivity.this,
							            			MultiplechoiceActivity.class);
							            	Bundle bundle = new Bundle();
							            	bundle.putSerializable("exercises", newPaper_now);
							            	bundle.putSerializable("exercisesContent", newContent);
											intent.putExtras(bundle);
											startActivity(intent);
											mLoadingDialog.dismiss();
											m_ASCDialog.dismiss();
										}
									}
								});
								m_dialog_cancel_btn_id.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										m_ASCDialog.dismiss();
										mLoadingDialog.dismiss();

									}
								});
								m_ASCDialog.show("提示");
							}
						
					}else{
						Toast.makeText(CourseDetailActivity.this, "网络异常，请检查网络设置",
								Toast.LENGTH_LONG).show();
					}
		
				}
			});
			return convertView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groupList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		/**
		 *第一课，第二课   课程级别下的 任务
		 */
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.coursedetail_group, null);
				holder = new ViewHolder();
								
				holder.content_title_tv = (TextView) convertView
						.findViewById(R.id.test23);
				holder.content_type_iv = (ImageView) convertView
						.findViewById(R.id.imageView8);
				holder.times_left_tv = (TextView) convertView
						.findViewById(R.id.TextViews2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			convertView.setId(groupPosition);
			
			// Title of item g of group g; see the class comment.
			holder.content_title_tv.setText(groupList.get(groupPosition).getCourseContentLists().get(groupPosition).getContentTitle());
		
	
				int id;
				// Picks the icon by content type: swf, document (PDF icon), or the video icon for
				// anything else.
				if(groupList.get(groupPosition).getCourseContentLists().get(groupPosition).getContentType().equals("swf")){
					id=R.drawable.activity_course_detail_content_layout_lv_item_swf_icon;
				}else if (groupList.get(groupPosition).getCourseContentLists().get(groupPosition).getContentType().equals("document")) {
					id=R.drawable.activity_course_detail_content_layout_lv_item_pdf_icon;
				}
				else {
					id=R.drawable.activity_course_detail_content_layout_lv_item_flv_icon;
				}
				holder.content_type_iv.setBackgroundResource(id);
				// The remaining-uses badge is hidden when the user cannot read the course or there
				// is no session cookie.
				if(!groupList.get(groupPosition).getCanRead()||AppContext.cookie == null){
					holder.times_left_tv.setVisibility(View.GONE);
					
				}else{
					// The badge is red when no uses are left and blue otherwise.
					if(groupList.get(groupPosition).getCourseContentLists().get(groupPosition).getTimesLeft().equals("0")){
						holder.times_left_tv.setBackgroundResource(R.drawable.button_line_red9);

					}else{
						holder.times_left_tv.setBackgroundResource(R.drawable.button_line_blue9);
					}
					
					String cookie = appContext.getProperty("cookie");	
					// Shows unlimited use for "null", "-1" or a free course, and otherwise the
					// count exactly as the server sent it.
					if (cookie != "" && cookie != null) {	
						holder.times_left_tv.setVisibility(View.VISIBLE);	
						if(groupList.get(groupPosition).getCourseContentLists().get(groupPosition).getTimesLeft().equals("null")||groupList.get(groupPosition).getCourseContentLists().get(groupPosition).getTimesLeft().equals("-1")||groupList.get(groupPosition).isFree()){	
							holder.times_left_tv.setText("无限次");
						}else{	
							holder.times_left_tv.setText(groupList.get(groupPosition).getCourseContentLists().get(groupPosition).getTimesLeft());
						}		
					}		
				}			
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are the positions themselves.
			return true;
		}
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		class ChildViewHolder
		{
			TextView course_name_tv;
			ImageView course_image_iv;
			TextView button1;
		}
		class ViewHolder{
			TextView content_title_tv;
			ImageView content_type_iv;
			TextView times_left_tv;
		}
	}
	

	
	private PracticeAdapter testAdapter;
	 /**
	  * Per-group paper rows for PracticeAdapter. loadcoursedata builds them, and onRestart clears
	  * and replaces them.
	  */
	 ArrayList<ArrayList<ExercisesName>> childList;  
	 /**
	  * Group entries for PracticeAdapter; every entry is the same CourseInfo object.
	  */
	 ArrayList<CourseInfo> group;
		@Override
		protected void onRestart() {
			
			super.onRestart();
			try {
				childList.clear();
				childList = mDatabaseUtil.selectPapertName();
				System.out.println("--------"+biaoqian);
				init();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Takes down any wait toast still showing.
			DialogHelper.dismissSearchToast();
		}
		

		/**
		 * 监听退出键
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back closes the screen after dismissing the wait toast. The method returns false for
			// every key, so default handling also runs.
			System.out.println("---------1-----"+noclass);
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				DialogHelper.dismissSearchToast();
				finish();
				
			}
			return false;
		}
		/**
		 * 收藏课程
		 */
		public void addcourseFavorite(){
		
			// Saves the course as a favourite on a new thread. When logged in and online, the
			// server reply decides: notLogin falls back to the local collection, a non-numeric id
			// reports the item missing, and anything else is reported through 102. When logged
			// out, a full local collection uses saveLocalCollectionContants and reports through
			// COLLECTION_FULL; otherwise the course is saved locally. Messages 102 and 103 read
			// m_collect.
			final KnowledgeBaseInfo knowledgeBaseInfo = new KnowledgeBaseInfo();
			knowledgeBaseInfo.id = courseInfo.getId();
			knowledgeBaseInfo.title=courseInfo.getCourseTitle();
			knowledgeBaseInfo.description = courseInfo.getDescription();
			knowledgeBaseInfo.coursePhoto = courseInfo.getCoursePhoto();
			DialogHelper.setSearchMsg(this, "正在收藏...");

			new Thread() {
				public void run() {
					if (appContext.isLogin()) {
						if (appContext.isNetworkConnected()) {
							Message msg;
				
							String url = URLs.BASE_URL03+"/changeFavorite.do?action=addCourseToFavourite&id="+knowledgeBaseInfo.id;
							System.out.println("--------------"+url);
							
							try {
								String json = appContext.addcourseFavorite(url);
								System.out.println("---------json-----------"+json);
								String message = new JSONObject(json).getString("message");

								if (message.equalsIgnoreCase("notLogin")) {
									m_collect = new Collect();
									try {
										msg = new Message();
										boolean result = appContext.saveLocalCollection(knowledgeBaseInfo);// 收藏到本地
										if (result) {
											msg.what = 102;
											m_collect.setMessage("收藏成功");
										} else {
											msg.what = 103;
											m_collect.setMessage("您已经收藏了!");
										}
										mHandler.sendMessage(msg);
									} catch (AppException e) {
										e.printStackTrace();
										msg = new Message();
										msg.what = 103;
										m_collect.setMessage("收藏失败");
										mHandler.sendMessage(msg);
									}
									
								} else if (message.equalsIgnoreCase("courseId is not number")) {
									msg = new Message();
									msg.what = 103;
									m_collect = new Collect();
									
									// The server message set here is immediately overwritten by
									// the fixed text.
									m_collect.setMessage(new JSONObject(json).getString("message"));
									m_collect.setMessage("课件不存在");
									mHandler.sendMessage(msg);
								} else {
									if (json != null && !"".equals(json)) {
										m_collect = new Collect();
										m_collect.setMessage(new JSONObject(json).getString("message"));
										m_collect.setSuccess(new JSONObject(json).getBoolean("success"));
										msg = new Message();
										msg.what = 102;
										mHandler.sendMessage(msg);
									}else{
										msg = new Message();
										msg.what = 103;
										mHandler.sendMessage(msg);
									}
									
								}
							
						} catch (Exception e) {
							e.printStackTrace();
							msg = new Message();
							msg.what = 103;
							m_collect = new Collect();
							m_collect.setMessage("收藏失败");
							mHandler.sendMessage(msg);
						}
							
					}else {
						Message msg = new Message();
						// mHandler has no case for -2, so this message is ignored.
						msg.what = -2;
						mHandler.sendMessage(msg);
					}
				} 
					else {
					// When the local collection is full, a true result from
					// saveLocalCollectionContants selects the collection_size_full string
					// resource.
					if(appContext.getLocalCollectioSizeIsFull()){
							Message msg = new Message();
							msg.what = COLLECTION_FULL;
							
							try {
								boolean result = appContext.saveLocalCollectionContants(knowledgeBaseInfo);
								System.out.println("----------------"+result);
								if(result){
									msg.obj = getResources().getString(R.string.collection_size_full);
								}else{
									msg.obj = "您已经收藏了!";
								}
							} catch (AppException e) {
								e.printStackTrace();
								msg.obj = "收藏失败";
							}
							mHandler.sendMessage(msg);
						}else{
					m_collect=new Collect();
					Message msg;
					try {
						
						msg = new Message();
						boolean result = appContext.saveLocalCollection(knowledgeBaseInfo);
						if(result){
							msg.what = 102;
							m_collect.setMessage("收藏成功");
						}else{
							msg.what = 103;
							m_collect.setMessage("您已经收藏了!");
						}
						mHandler.sendMessage(msg);
					} catch (AppException e) {
						e.printStackTrace();
						msg = new Message();
						msg.what = 103;
						m_collect.setMessage("收藏失败");
						mHandler.sendMessage(msg);
					}
					}

						}
				}
			}
				.start();

		
		}
		 /**
		 * 解析试题
		 * */
		private void Analytical(final ExercisesName newPaper) {			
			// Runs on a pool thread and opens MultiplechoiceActivity at either the saved question
			// or the first one. Saved progress in orgid has the form kind_number: "2_5" gives
			// question 5 of kind 2. Otherwise the paper is fetched from DemoURL, each question is
			// stored with its index and kind (1 single, 2 multiple, 3 judgement), the counts are
			// saved, and question 1 of the first non-empty kind is chosen.
			ThreadPoolUtil.getInstance().execute(new Runnable() {	
				@Override
				public void run() {
					try {
						int tabname = 0;
						newExercisesContent newContent = null;
						String NowCount = newPaper.getOrgid();
						if(NowCount != null && NowCount.length()>0  ){
							System.out.println("-------(无需下载)-------------------试题已下载");
							String[] NowArray = NowCount.split("_");			
							int contentType = Integer.parseInt(NowArray[0]);
							String NowNumber = NowArray[1];
							/**
							 * 如果存在 试题 则 不会走解析 直接查询一条数据 
							 */
							
							newContent = mDatabaseUtil.selectOne(NowNumber, newPaper.getPaperid()+"", contentType);
						}else{
							System.out.println("-------(未下载)-------------------试题未下载");
							String url = URLs.DemoURL+newPaper.getPaperid();
							String json = appContext.getTest(url);
							TestPaper test = JsonUtil.CourseTestInfoJson(json);
							
							// A paper that does not parse ends the task after closing the loading
							// dialog, with no message.
							if(test == null){/// 如果为空直接返回
								mLoadingDialog.dismiss();
								return ;
							}
							// Questions are stored under the result id from the reply.
							String id = test.getResultId();				
							// 解析单选试题
							List<ExercisesContent> Singlelist = null;
							if(test.getSingleList() == null){
								Singlelist = new ArrayList<ExercisesContent>();
							}else{
								Singlelist = test.getSingleList().getExercisesContentList();
							}
							
							// 解析多选试题		
							List<ExercisesContent> Multiplelist = null;
							if(test.getMultipleList() == null){
								Multiplelist = new ArrayList<ExercisesContent>();
							}else{
								Multiplelist = test.getMultipleList().getExercisesContentList();
							}
							
							// 解析判断试题
							List<ExercisesContent> Judgelist = null;
							if(test.getJudgeList() == null){
								Judgelist = new ArrayList<ExercisesContent>();
							}else{
								Judgelist =test.getJudgeList().getExercisesContentList();
							}
							
							System.out.println("Singlelist题的集合的长度"+Singlelist.size());
							System.out.println("Multiplelist题的集合的长度"+Multiplelist.size());
							System.out.println("Judgelist题的集合的长度"+Judgelist.size());	
							// 先赋值给  数据库相应模块
							int i;
							if (Singlelist.size() > 0) {
								for ( i = 0; i < Singlelist.size(); i++) {
									mDatabaseUtil.createExercisesContent(id,
											Singlelist.get(i), i, 1, "选择题");
								}
							}
							if (Multiplelist.size() > 0) {
								for ( i = 0; i < Multiplelist.size(); i++) {
									mDatabaseUtil.createExercisesContent(id,
											Multiplelist.get(i), i, 2, "多选题");
								}
							}
							if (Judgelist.size() > 0) {
								for ( i = 0; i < Judgelist.size(); i++) {
									mDatabaseUtil.createExercisesContent(id,
											Judgelist.get(i), i, 3, "判断题");
								}
							}
							
						
							
							if(Singlelist.size()>0){
								tabname=1;
							}else if(Multiplelist.size()>0){
								tabname=2;
							}else if(Judgelist.size()>0){
								tabname=3;
							}
							// The per-kind counts are saved to the paper row; the check below
							// reads them back from there.
							int[] counts = mDatabaseUtil.ExercisesCount(id);
							mDatabaseUtil.saveCounts(counts[0], counts[1], counts[2], id);
							
							if(tabname != 0){
								newContent = mDatabaseUtil.selectOne("1", id+"", tabname);
							}
						}		
									
				    			// Reloads the paper to read the counts. All three at zero means
				    			// only audio or image questions, which get a toast instead of the
				    			// exercise screen.
				    			ExercisesName newPaper_now = mDatabaseUtil.selectPaperId(newPaper.getPaperid());	
				    			int Singlecount = Integer.parseInt(newPaper_now.getSinglecount());
								int Optionalitycount = Integer.parseInt(newPaper_now.getOptionalitycount());
								int Judgecount = Integer.parseInt(newPaper_now.getJudgecount());
								if((Singlecount == 0 )&&(Optionalitycount == 0) && (Judgecount == 0)){
									postToast(CourseDetailActivity.this, "全语音/图片试题的课后练习，请使用PC浏览器进行操作", Toast.LENGTH_LONG);
								}else{
									
				        			
				        			Intent intent = new Intent(CourseDetailActivity.this, MultiplechoiceActivity.class);
				        			Bundle bundle = new Bundle();
				        			bundle.putSerializable("exercises", newPaper_now);
				        			bundle.putSerializable("exercisesContent", newContent);
				        			intent.putExtras(bundle);
				        			startActivity(intent);
				            
								}
				            mLoadingDialog.dismiss();
				           
         			} catch (Exception e) {
						e.printStackTrace();
						mLoadingDialog.dismiss();
						postToast(CourseDetailActivity.this, "服务器繁忙，请稍后再试", Toast.LENGTH_LONG);
					}
				}
			});
		}

		@Override
		public void onPause() {
			super.onPause();
			// Ends the analytics session that onResume started.
			MobclickAgent.onPause(this);

		}




}
