/*
 * Application subclass that holds the global session state: a static context, the static session
 * cookie, an in-memory login flag, and a private preferences file named "config" for string
 * properties. onCreate feeds every created and destroyed activity to AppManager. Every request
 * goes through open(), which adds 20-second timeouts and the cookie that login() captured from the
 * Set-Cookie header, so login must succeed before session requests carry a session. The JSON
 * helpers turn response bodies into entity objects and wrap every failure in AppException. Local
 * favourites are a comma-separated id list in the "localCollection" property, capped at 20
 * entries.
 */
package com.veldelin.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.veldelin.app.entity.Course;
import com.veldelin.app.entity.CourseList;
import com.veldelin.app.entity.IndexBannerList;
import com.veldelin.ui.domain.CourseInfo;
import com.veldelin.ui.domain.FavoriteInfo;
import com.veldelin.ui.domain.KnowledgeBaseInfo;
import com.veldelin.ui.domain.StudyCenterInfo;
import com.veldelin.ui.util.DownFile;
import com.veldelin.ui.util.URLs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 全局应用程序类：登录状态、配置和网络请求
 */
public class AppContext extends Application {

	/**
	 * Set to the application itself in onCreate, so static code can reach a Context once the
	 * process has started.
	 */
	public static Context context;
	/**
	 * Holds the "JSESSIONID=value" pair captured by login(); while it is null, requests go out
	 * without a Cookie header, and cleanLoginInfo sets it back to null.
	 */
	public static String cookie;
	public static String CUR_ACTIVITY = "";
	/**
	 * Cap read by getLocalCollectioSizeIsFull; saveLocalCollection does not check it, so callers
	 * test fullness before saving.
	 */
	private static final int COLLECTION_MAX = 20;
	/**
	 * Kept in memory only and false at every process start; the "isLogin" property is written
	 * separately by callers.
	 */
	private boolean login;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		// Each activity created after this point is added to AppManager and removed when
		// destroyed, which is what AppManager.AppExit later finishes.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle state) {
				AppManager.getAppManager().addActivity(activity);
			}

			public void onActivityDestroyed(Activity activity) {
				AppManager.getAppManager().removeActivity(activity);
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle state) {
			}
		});
	}

	/**
	 * Looks up the private "config" preferences file on every call; getProperty and setProperty
	 * both go through here.
	 */
	private SharedPreferences config() {
		return getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public String getProperty(String key) {
		// Returns null when the key has never been written.
		return config().getString(key, null);
	}

	public void setProperty(String key, String value) {
		// commit() writes synchronously and blocks the calling thread until the write completes.
		config().edit().putString(key, value).commit();
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which counts as not
		// connected.
		return ni != null && ni.isConnected();
	}

	/**
	 * Clears both the in-memory state (flag and static cookie) and the persisted copies; the
	 * "cookie" property is overwritten with an empty string rather than removed.
	 */
	public void cleanLoginInfo() {
		setLogin(false);
		cookie = null;
		setProperty("cookie", "");
		setProperty("isLogin", "false");
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		// 20000 ms apply separately to connecting and to each read.
		con.setConnectTimeout(20000);
		con.setReadTimeout(20000);
		// The session cookie is attached only once login() has stored one.
		if (cookie != null)
			con.setRequestProperty("Cookie", cookie);
		return con;
	}

	private static String read(HttpURLConnection con) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The whole body is buffered in memory and decoded as UTF-8 whatever charset the response
		// declares.
		DownFile.copy(con.getInputStream(), out);
		return out.toString("UTF-8");
	}

	/**
	 * GET 请求，带上会话 cookie，返回正文
	 */
	public static String httpGet(String url) throws AppException {
		// Any failure, including a malformed URL, a timeout, or an IOException from getInputStream
		// on an error status, comes back as an AppException.
		try {
			return read(open(url));
		} catch (Exception e) {
			throw new AppException(e);
		}
	}

	/**
	 * url 的查询部分（账号、密码）作为 POST 正文发送，不出现在地址中
	 */
	public String login(String url) throws AppException {
		try {
			// The URL must contain '?': with indexOf at -1, substring(0, -1) throws and the caller
			// gets an AppException. Example: "…/login.do?ajax=true&j_username=a" posts
			// "ajax=true&j_username=a" to "…/login.do".
			int q = url.indexOf('?');
			HttpURLConnection con = open(url.substring(0, q));
			// Enabling output makes HttpURLConnection send the request as a POST.
			con.setDoOutput(true);
			con.getOutputStream().write(url.substring(q + 1).getBytes("UTF-8"));
			String body = read(con);
			// Only a single Set-Cookie value is examined, and it is used only if it begins with
			// JSESSIONID; e.g. "JSESSIONID=AB12; Path=/" stores "JSESSIONID=AB12". Otherwise the
			// previous cookie stays in place.
			String set = con.getHeaderField("Set-Cookie");
			if (set != null && set.startsWith("JSESSIONID=")) {
				cookie = set.split(";")[0];
				setProperty("cookie", cookie);
			}
			return body;
		} catch (Exception e) {
			throw new AppException(e);
		}
	}

	/**
	 * getString throws when any listed key is missing, so one incomplete entry fails the whole
	 * list; the public callers wrap that in AppException.
	 */
	private static List<Course> courses(JSONArray a) throws Exception {
		List<Course> list = new ArrayList<Course>();
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Course c = new Course();
			c.id = o.getString("id");
			c.title = o.getString("title");
			c.description = o.getString("description");
			c.coursePhoto = o.getString("coursePhoto");
			c.serviceType = o.getString("serviceType");
			c.courseType = o.getString("courseType");
			c.screenName = o.getString("screenName");
			c.username = o.getString("username");
			list.add(c);
		}
		return list;
	}

	/**
	 * Expects {"bannerList":[strings],"recommandList":[course objects]} and fills the public lists
	 * of a new IndexBannerList.
	 */
	public IndexBannerList getRecommendCourse(String url) throws AppException {
		try {
			JSONObject o = new JSONObject(httpGet(url));
			IndexBannerList ibl = new IndexBannerList();
			JSONArray a = o.getJSONArray("bannerList");
			for (int i = 0; i < a.length(); i++)
				ibl.bannerList.add(a.getString(i));
			ibl.recommandList = courses(o.getJSONArray("recommandList"));
			return ibl;
		} catch (AppException e) {
			throw e;
		} catch (Exception e) {
			throw new AppException(e);
		}
	}

	/**
	 * Reads the "list" array of the response into the CourseList.
	 */
	public CourseList getFreeCourse(String url) throws AppException {
		try {
			CourseList cl = new CourseList();
			cl.setRecommandList(courses(new JSONObject(httpGet(url)).getJSONArray("list")));
			return cl;
		} catch (AppException e) {
			throw e;
		} catch (Exception e) {
			throw new AppException(e);
		}
	}

	/**
	 * 课程不存在时返回 null
	 */
	public CourseInfo getCourseInfo(String url) throws AppException {
		try {
			JSONObject o = new JSONObject(httpGet(url));
			// optBoolean gives false when "success" is missing or is not a boolean, so those
			// answers also yield null; network and parse errors still throw.
			if (!o.optBoolean("success"))
				return null;
			return CourseInfo.parse(o.getJSONObject("course"));
		} catch (AppException e) {
			throw e;
		} catch (Exception e) {
			throw new AppException(e);
		}
	}

	/**
	 * These four methods return the raw body unparsed; callers read the JSON themselves.
	 */
	public String getcourseurl(String url) throws AppException {
		return httpGet(url);
	}

	public String getTest(String url) throws AppException {
		return httpGet(url);
	}

	public String buycourse(String url) throws AppException {
		return httpGet(url);
	}

	public String addcourseFavorite(String url) throws AppException {
		return httpGet(url);
	}

	public StudyCenterInfo getUserInfo(String url) throws AppException {
		try {
			StudyCenterInfo sci = new StudyCenterInfo();
			// Only the username field of the result is filled in.
			sci.setUsername(new JSONObject(httpGet(url)).getString("username"));
			return sci;
		} catch (AppException e) {
			throw e;
		} catch (Exception e) {
			throw new AppException(e);
		}
	}

	/**
	 * 站点未答 success（如 notLogin）时抛出，进度留在队列中
	 */
	public void setStudyProgressForClient(String encodedJsonArray) throws AppException {
		try {
			// The argument is appended verbatim after "progressList=", so the caller must already
			// have URL-encoded it.
			JSONObject o = new JSONObject(httpGet(URLs.SYNC_COURCE + "progressList=" + encodedJsonArray));
			// A missing or false "success" becomes an AppException carrying the server's
			// "message", which is empty if absent.
			if (!o.optBoolean("success"))
				throw new AppException(new IllegalStateException(o.optString("message")));
		} catch (AppException e) {
			throw e;
		} catch (Exception e) {
			throw new AppException(e);
		}
	}

	// 本地收藏：属性 localCollection 中以逗号分隔的课程id
	private List<String> collectionIds() {
		// Returns a fresh mutable list in stored order, so callers can append to it and join it
		// back.
		List<String> ids = new ArrayList<String>();
		String s = getProperty("localCollection");
		// The empty-string guard matters because "".split(",") returns one empty element, which
		// would count as a stored id.
		if (s != null && s.length() > 0) {
			for (String id : s.split(","))
				ids.add(id);
		}
		return ids;
	}

	/**
	 * Each FavoriteInfo carries only the id; no other field is filled here.
	 */
	public ArrayList<FavoriteInfo> getLocalCollection() throws AppException {
		ArrayList<FavoriteInfo> list = new ArrayList<FavoriteInfo>();
		for (String id : collectionIds()) {
			FavoriteInfo fi = new FavoriteInfo();
			fi.id = id;
			list.add(fi);
		}
		return list;
	}

	/**
	 * An empty value is read back by collectionIds as no items.
	 */
	public void clearLocalCollection() {
		setProperty("localCollection", "");
	}

	/**
	 * 已收藏过返回 false
	 */
	public boolean saveLocalCollection(KnowledgeBaseInfo info) throws AppException {
		// Duplicates are found by exact string comparison; new ids go at the end and the whole
		// list is rewritten as one joined string.
		List<String> ids = collectionIds();
		if (ids.contains(info.id))
			return false;
		ids.add(info.id);
		setProperty("localCollection", android.text.TextUtils.join(",", ids));
		return true;
	}

	/**
	 * 收藏已满时调用，不保存；尚未收藏返回 true
	 */
	public boolean saveLocalCollectionContants(KnowledgeBaseInfo info) throws AppException {
		// Reads only and stores nothing: true when the id is not yet in the list.
		return !collectionIds().contains(info.id);
	}

	public boolean getLocalCollectioSizeIsFull() {
		// Example: with 20 ids stored, 20 >= 20 gives true.
		return collectionIds().size() >= COLLECTION_MAX;
	}
}
