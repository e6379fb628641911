/*
 * Runs the app's home screen. On start it either shows an offline panel that retries on tap, or
 * fetches banner and recommended-course data on a background thread. It then posts message 100 so
 * the free-course list is fetched and shown under a header. Worker threads pass results back
 * through Handlers created on the main thread; mHandler is the shared dispatcher for login codes,
 * load-more footer states and load failures. If saved credentials exist, it logs in on a pool
 * thread. On success it uploads locally stored favorites and refreshes remaining
 * course-authorization counts held in the local Dao.
 */
package com.veldelin.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.app.AppContext;
import com.veldelin.app.AppException;
import com.veldelin.app.entity.Constants;
import com.veldelin.app.entity.Course;
import com.veldelin.app.entity.CourseList;
import com.veldelin.app.entity.IndexBannerList;
import com.veldelin.ui.activity.adapter.MyListAdapter;
import com.veldelin.ui.domain.CourseUrl;
import com.veldelin.ui.domain.FavoriteInfo;
import com.veldelin.ui.domain.KnowledgeBaseInfo;
import com.veldelin.ui.domain.ReturnCourseShouquan;
import com.veldelin.ui.download.Dao;
import com.veldelin.ui.util.DialogHelper;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.UIHelper;
import com.veldelin.ui.util.URLs;
import com.veldelin.ui.widget.BannerFragment;
import com.veldelin.ui.widget.ListView1;
import com.bangbangtang.cn.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ASHomeActivity extends AbsSubActivity implements View.OnTouchListener, Constants{

	private static final String TAG = "ASHomeActivity";
	private static final int WHAT_DID_MORE = 22;
	private AppContext appContext;
	private ListView1 listView;
	private ImageView home_btn1;
	private ImageView home_btn2;
	private ImageView home_btn3;
	private String OrgId;
	private LinearLayout home_header1;
	private LinearLayout home_loadview;
	private boolean isBottom;
	private CourseUrl m_courseurl;
	private List<KnowledgeBaseInfo> list1 =new ArrayList<KnowledgeBaseInfo>();
	public static boolean enclick=true;
	public MyListAdapter kba;
	public int min=0;
	public int limit=5;
	public int start=0;
	public int i=0;
	public String type="";
	public String ti="";
	public String st="";
	private CourseList parseCourse;
	private IndexBannerList parseRecommendCourse;
	private String mTitle="全部网课";
	private boolean isJG = false;
	private int havemin = 0;
	private ScheduledExecutorService scheduledExecutorService;
	private String allCourseUrl = URLs.indexCourse;
	boolean flag = false;
	private Dao dao;
	private String json;
	private boolean bo;
	/**
	 * Filled on a pool thread from the server's authorization reply; entries from each successful
	 * login are appended to this same list before being written to the Dao.
	 */
	private List<ReturnCourseShouquan> list = new ArrayList<ReturnCourseShouquan>();
	private String content=null;
	private Cursor cursor;
	private String username;
	private String password;
	/**
	 * Set by the banner thread before it posts message 100, so the course-list handler can attach
	 * it to the parsed CourseList.
	 */
	private List<Course> recommandList;
	private String url3;
	private View moreView;
	private String tag;
	@SuppressLint("HandlerLeak") 
	private Handler mHandler=new Handler(){
		@SuppressLint("ParserError") 
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 0:
				// Key "true" set to "true" keeps auto-login enabled; onCreate logs in whenever
				// this value is not "false", including when it was never stored, because
				// equalsIgnoreCase(null) returns false.
				appContext.setProperty("true", "true");
				appContext.setLogin(true);
				appContext.setProperty("isLogin", "true");
				Intent intent = new Intent();
				intent.putExtra("course_detail_result", "course_detail_result");
				setResult(0, intent);
				uploadLocalCollection();
				// The cursor holds the locally stored authorization rows for this username; it is
				// turned into a JSON array and closed before the network thread starts.
				cursor = dao.searchshouquanleft(username);
				try {
					json = buildJson(cursor);
					cursor.close();
					ThreadPoolUtil.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							// Runs on a pool thread because this handler runs on the main thread.
							// sendjson returns "" on failure, and new JSONObject("") throws
							// JSONException, which is caught below, so no rows get updated.
							String returninfo = sendjson(json, appContext.getProperty("cookie"));
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(returninfo);
								JSONObject opt = jsonObject.getJSONObject("deductOperList");
								JSONArray jsonArray2 = opt.getJSONArray("list");
								// Each reply element carries a courseContentId and its timesLeft;
								// both loops finish collecting before any Dao row is updated.
								for (int i = 0; i < jsonArray2.length(); i++) {
									jsonObject = (JSONObject) jsonArray2.opt(i);
									ReturnCourseShouquan ki = new ReturnCourseShouquan();
									ki.courseContentId = jsonObject.getString("courseContentId");
									ki.timesLeft = jsonObject.getInt("timesLeft");
									list.add(ki);
								}
								for (int i = 0; i < list.size(); i++) {
									dao.updateshouquanbycourseid(list.get(i).timesLeft, list.get(i).courseContentId);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				UIHelper.ToastMessage(ASHomeActivity.this, "登录失败,请检查用户名和密码");
				break;
			case 2:
				UIHelper.ToastMessage(ASHomeActivity.this, "登录失败,请检查网络");
				break;
			case 3:
				UIHelper.ToastMessage(ASHomeActivity.this, "此版本的使用暂不支持外训机构/内训!");
				break;
			case 4:
				UIHelper.ToastMessage(ASHomeActivity.this, "此版本的使用暂不支持外训机构/内训!");
				break;
			// If no items are loaded, the toast tells "no content" apart from "no network" using
			// the current connectivity; the load-more footer is hidden in both cases.
			case WHAT_DID_MORE:
				if(list1.size()==0){
					if(appContext.isNetworkConnected()){
						UIHelper.ToastMessage(ASHomeActivity.this, "暂无此内容...");
					}
					else{
						UIHelper.ToastMessage(ASHomeActivity.this, R.string.network_not_connected);
					}
				}
				moreView.setVisibility(View.GONE);
				listView.requestLayout();
				kba.notifyDataSetChanged();

				break;
			case -3:
				if(list1.size()!=0){
					UIHelper.ToastMessage(ASHomeActivity.this,"没有更多数据！");
					// Shrinks the footer to 1x1 pixels instead of removing it, so it stays
					// attached to the list but is effectively invisible.
					AbsListView.LayoutParams lp = new AbsListView.LayoutParams(1, 1);  
					moreView.setLayoutParams(lp); 
					listView.requestLayout();	
					kba.notifyDataSetChanged();
				}else{

					UIHelper.ToastMessage(ASHomeActivity.this,"无法加载数据");
				}	
				break;
			case -4:
				Toast.makeText(ASHomeActivity.this, "服务器异常！", Toast.LENGTH_LONG).show();
				moreView.setVisibility(View.GONE);
				break;
			// Shared failure path: closes the loading dialog and swaps the list container for the
			// network-error panel.
			case 1048577:
				DialogHelper.dismissSearchToast();
				findViewById(R.id.as_home_lsitview_parentlayout).setVisibility(View.GONE);
				findViewById(R.id.home_loadview).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.network_error_msg)).setText(Html.fromHtml("网络连接失败,试试下载课程,没网也能看免费课程哦!"));
				break;
			case 100:
				initCourseData();
				break;
			default:
				break;
			}
		}
	};
	// 将本地收藏的课程上传到服务器后清空本地收藏（有一门上传失败则全部保留，下次登录再传）
	private void uploadLocalCollection() {
		try {
			// getLocalCollection can throw AppException, which the outer catch handles; a null
			// result means there is nothing to upload.
			final ArrayList<FavoriteInfo> localCollection = appContext.getLocalCollection();
			if(localCollection != null){
				new Thread(){
					public void run() {
						boolean uploaded = true;
						// A failed upload only clears the flag and the loop goes on, so the
						// remaining favorites are still sent in the same pass.
						for (FavoriteInfo favoriteInfo : localCollection) {
							String url = URLs.BASE_URL03 + "/changeFavorite.do?action=addCourseToFavourite&id=" + favoriteInfo.id;
							try {
								appContext.addcourseFavorite(url);
							} catch (AppException e) {
								e.printStackTrace();
								uploaded = false;
							}
						}
						if (uploaded)
							appContext.clearLocalCollection();
					};
				}.start();
			}
		} catch (AppException e) {
			e.printStackTrace();
		}
	}
	public void gobackWithResult(int resultCode,Intent resultIntent){
		super.gobackWithResult(resultCode,resultIntent);

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.as_home);
		appContext=(AppContext) getApplication();
		appContext.CUR_ACTIVITY = "";
		try {
			dao = new Dao(this);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	
		initView();
		// Offline path: tapping the error panel sets bo and retries the banner load; once the
		// course list arrives, initCourseData's handler starts a fresh ASHomeActivity.
		if(!appContext.isNetworkConnected()){
			home_loadview.setVisibility(View.VISIBLE);
			home_loadview.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					bo = true;
					initRecommandCourseData();
				}
			});
			findViewById(R.id.as_home_lsitview_parentlayout).setVisibility(View.GONE);
			((TextView)findViewById(R.id.network_error_msg)).setText(Html.fromHtml("网络连接失败,试试下载课程,没网也能看免费课程哦!"));
		}else{
			if(!"false".equalsIgnoreCase(appContext.getProperty("true"))){
				// Stored login state is cleared before logging in again with the "userinfo"
				// preferences; an empty username means no saved account, so no auto-login is
				// attempted.
				appContext.cleanLoginInfo();
				SharedPreferences sp = this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
				username = sp.getString("username", "");
				password = sp.getString("password", "");
				
				if(!"".equals(username)){
					// Login and progress upload run one after the other in a single pool task, so
					// progress is sent only after the login attempt has finished.
					ThreadPoolUtil.getInstance().execute(new Runnable() {					
						@Override
						public void run() {
							getUserInfo();//自动登录
							sendStudyProgress();
						}
					});								
				}
			}
			// The banner load runs whether or not auto-login happens, and in parallel with it.
			initRecommandCourseData();
		}
	}
	private void initCourseData(){
		// Created on the main thread, so its handleMessage runs there. It takes the CourseList
		// from the worker thread and attaches recommandList to it. It adds the header before
		// setAdapter, the order that older ListView versions require.
		final Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				home_loadview.setVisibility(View.GONE);
				parseCourse = (CourseList) msg.obj;
				parseCourse.setRecommandList(recommandList);
				listView.addHeaderView(home_header1);
				MyListAdapter asHAdapter = new MyListAdapter(ASHomeActivity.this, listView, parseCourse);					
				listView.setAdapter(asHAdapter);
				listView.setOnTouchListener(ASHomeActivity.this);
				DialogHelper.dismissSearchToast();
				if(bo){
					Intent intent1 = new Intent();
					intent1.setClass(ASHomeActivity.this, ASHomeActivity.class);
					startActivity(intent1);
				}
			}
		};
		// Any exception from the fetch, including a failed parse, posts 1048577 so the error panel
		// is shown instead of the list.
		new Thread(){
			public void run() {
				Message msg = new Message();
				try {				
					CourseList parseCourse=appContext.getFreeCourse(URLs.indexCourse);

					msg.obj = parseCourse;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();					
					mHandler.sendEmptyMessage(1048577);
				}
			};

		}.start();
	}
	private void initRecommandCourseData() {
		// The dialog opened here is dismissed either by the course-list handler or by the 1048577
		// failure case.
		DialogHelper.setSearchMsg(ASHomeActivity.this, "正在努力加载数据...");
		final Handler handler = new Handler(){
			private ArrayList<ImageView> imageList;
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				parseRecommendCourse = (IndexBannerList) msg.obj;

				BannerFragment bannerFragment = (BannerFragment)getSupportFragmentManager().findFragmentById(R.id.simple_fragment);
				// Banners are bound only when the list is non-empty; otherwise the fragment keeps
				// whatever it already shows.
				if((parseRecommendCourse.getBannerList())!=null&&(parseRecommendCourse.getBannerList()).size()>0){
					bannerFragment.onBindData(parseRecommendCourse.getBannerList());
				}
			}
		};
		new Thread(){
			Message msg =new Message();
			public void run() {
				String totalURL = new StringBuilder(URLs.BASE_URL03).append("mobileIndexBanner.do?action=mobileIndexList").toString();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("type", "android");
				// The request URL combines URLs.mobileIndexList with the single parameter
				// type=android.
				String _MakeURL = URLs._MakeURL(URLs.mobileIndexList, params);
				System.out.println("~~~~~"+_MakeURL);
				try {
					IndexBannerList parseRecommendCourse = appContext.getRecommendCourse(_MakeURL);
					// Both messages go to the main looper queue in send order, so the banner
					// handler runs before case 100 starts the course load.
					msg.what=1;
					msg.obj=parseRecommendCourse;
					handler.sendMessage(msg);
					Message message =new Message();
					message.what=100;
					// Assigned before message 100 is sent, so initCourseData's handler reads the
					// new list rather than null.
					recommandList = parseRecommendCourse.getRecommandList();
					mHandler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace(); 
					Message msg =new Message();
					msg.what=1048577;
					mHandler.sendMessage(msg);
				}
			};
		}.start();
	}
	private void initView() {
		listView = (ListView1) findViewById(R.id.as_home_listview);

		home_btn1 = (ImageView) findViewById(R.id.home_btn1);
		home_btn2 = (ImageView) findViewById(R.id.home_btn2);
		home_btn3 = (ImageView) findViewById(R.id.home_btn3);
		moreView = this.getLayoutInflater().inflate(R.layout.load, null);
		// The first footer button is drawn as selected, marking this screen as the current tab.
		home_btn1.setBackgroundResource(R.drawable.home_footer_btn1_select);
		home_loadview = (LinearLayout) findViewById(R.id.home_loadview);
		home_header1 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.home_header, null);
		bindContral();
	}
	private void bindContral() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opening a course needs a connection; the recommended course is taken at the
				// click position shifted down by two. Any exception is caught and printed, so a
				// click never crashes the screen.
				try{
					if(appContext.isNetworkConnected()){
						System.out.println("fdsahfhasdfhsdfjdsjfjdfh");
						Intent intent = new Intent(ASHomeActivity.this, CourseDetailActivity.class);
						intent.putExtra("course_id", parseCourse.getRecommandList().get((position-2)).id);
						startActivity(intent);
					}else{
						UIHelper.ToastMessage(ASHomeActivity.this, R.string.network_not_connected);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}			
		});

		home_btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ASHomeActivity.this, StudyCenterActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onStop() {
		try{
			// The same null-guarded shutdown runs in onStop and in onDestroy; calling shutdown on
			// an executor that is already shut down has no further effect.
			if(scheduledExecutorService != null){
				scheduledExecutorService.shutdown();
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		super.onStop();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// While the loading dialog is showing, visibility is left to the load handlers; otherwise
		// it depends on whether banner data has arrived.
		if(DialogHelper.searchToast != null && DialogHelper.searchToast.isShowing()){

		}else{
			if (parseRecommendCourse == null) {
				findViewById(R.id.as_home_lsitview_parentlayout).setVisibility(View.GONE);
				home_loadview.setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.network_error_msg)).setText(Html.fromHtml("网络连接失败,试试下载课程,没网也能看免费课程哦!"));
			}else{
				home_loadview.setVisibility(View.GONE);
				findViewById(R.id.as_home_lsitview_parentlayout).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			if(scheduledExecutorService != null){
				scheduledExecutorService.shutdown();
			}
		} catch(Exception e){				
			e.printStackTrace();
		}
	}		
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On finger lift the list takes focus; returning false lets the list still handle the
		// event normally for scrolling and clicks.
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_UP:
			listView.setFocusable(true);
			listView.setFocusableInTouchMode(true);
			listView.requestFocus();
			listView.requestFocusFromTouch();
			break;
		}
		return false;
	}
	//手动登录和自动登录
	public void getUserInfo() {
		try {
			// Username and password are URL-encoded as UTF-8 and sent as query parameters together
			// with src=android.
			String urlpath = new StringBuilder(URLs.LoginURL).append("login.do?ajax=true&j_username=").append(URLEncoder.encode(username, "UTF-8")).append("&j_password=").append(URLEncoder.encode(password, "UTF-8")).append("&src=android").toString();             
			String query = this.userlogin(urlpath,URLs.REF);
			Message m=new Message();
			// userlogin returns only "0" to "4", so the parseInt succeeds and the code lands in
			// one of mHandler's login cases.
			if(query!="" && query!=null){
				m.what=Integer.parseInt(query);
				mHandler.sendMessage(m);
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 登陆时候发送课程进度到服务器端
	 * */
	public void sendStudyProgress() {
		try {
			String jsonString =appContext.getProperty("courceProgress_list");
			// The stored progress entries are wrapped in brackets to form a JSON array; an empty
			// stored value is sent as "[]".
			appContext.setStudyProgressForClient(URLEncoder.encode("[" + jsonString +"]"));
			// Cleared only after the upload call returns; if it throws AppException, this line is
			// skipped and the progress is kept for the next login.
			appContext.setProperty("courceProgress_list", "");
		} catch (AppException e) {
			e.printStackTrace();
		}
	}

	public String userlogin(String path,String ref){
		try {
			content = appContext.login(path);
			// Patterns are matched against the raw response text. The success marker is checked
			// first, then the two account-type rejections. Results: "0" means success and the
			// credentials are stored, "3" and "4" are the rejections, "1" is any other reply, and
			// "2" is an exception.
			Pattern p01 = Pattern.compile("\"sS\":\"0\"");
			Matcher m01 = p01.matcher(content);
			boolean b01 = m01.find();
			//如果此处返回的是外训机构 /内训
			Pattern p02 = Pattern.compile("\"message\":\"机构管理员暂不能登录手机版\"");
			Matcher m02 = p02.matcher(content);
			boolean b02 = m02.find();
			Pattern p03 = Pattern.compile("\"message\":\"内训用户暂不能登录手机版\"");
			Matcher m03 = p03.matcher(content);
			boolean b03 = m03.find();
			if(b01){
				appContext.setProperty("username", username);
				appContext.setProperty("password", password);
				content = "0";
			}  else if (b02){
				content = "3";
			}   else if(b03){
				content = "4";
			}   else{
				content = "1";
			}

		} catch (Exception e) {
			e.printStackTrace();
			content = "2";
		}
		return content;		
	}
	/**
	 * Each cursor row becomes one object. Type "sc" rows are sent as snapshots under
	 * courseSnapshotId, other rows under courseId, and both take the value from the snapid column.
	 * timesToDeduct is always 0. An empty cursor gives "[]" because isAfterLast is already true
	 * after moveToFirst.
	 */
	public String buildJson(Cursor cursor) throws JSONException {
		JSONArray json = new JSONArray();
		cursor.moveToFirst();
		while (!(cursor.isAfterLast())) {
			JSONObject jsonObj = new JSONObject();
			if(cursor.getString(cursor.getColumnIndex("type")).equals("sc")){
				jsonObj.put("isSnapshot", true);// 课程类型
				jsonObj.put("courseSnapshotId", cursor.getString(cursor.getColumnIndex("snapid")));// 课程id
				jsonObj.put("courseContentId", cursor.getString(cursor.getColumnIndex("courseid")));// 课程id
				jsonObj.put("timesToDeduct", 0);

			}else{	
				jsonObj.put("isSnapshot", false);// 课程类型
				jsonObj.put("courseId", cursor.getString(cursor.getColumnIndex("snapid")));// 课程id
				jsonObj.put("courseContentId", cursor.getString(cursor.getColumnIndex("courseid")));// 课程id
				jsonObj.put("timesToDeduct", 0);
			}
			json.put(jsonObj);
			cursor.moveToNext();
		}
		return json.toString();
	}
	public String sendjson(String json, String cookie) {

		String info = "";
		try {
			// The whole JSON array goes URL-encoded in the query string, and the login cookie is
			// sent so the server can identify the user.
			String url = URLs.BASE_URL + "course.do?action=batchDeductCourseAuthority&authoritiesToDeduct=" + URLEncoder.encode(json, "UTF-8");
			URL urLs = new URL(url);
			HttpURLConnection con = (HttpURLConnection) urLs.openConnection();
			// Reads time out after 20 seconds; on any exception, whatever was read so far is
			// returned, possibly "".
			con.setReadTimeout(20000);
			con.setRequestProperty("Cookie", cookie);
			con.setRequestProperty("User-Agent", "ableskyapp");
			InputStreamReader inStream = new InputStreamReader(con.getInputStream(), "UTF-8");
			BufferedReader buffer = new BufferedReader(inStream);
			String inputline = "";
			// Lines are joined without separators, which is harmless for a JSON reply.
			while ((inputline = buffer.readLine()) != null) {
				info += inputline;
			}
			buffer.close();
			con.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;

	}
	// 删除类型为 thw 的条目
	private void filter(List<KnowledgeBaseInfo> lists){
		Iterator<KnowledgeBaseInfo> iterator = lists.iterator();
		while (iterator.hasNext()) {
			KnowledgeBaseInfo info = iterator.next();
			if("thw".equals(info.courseType)){
				iterator.remove();
			}
		}
	}
}
