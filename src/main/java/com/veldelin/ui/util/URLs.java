/*
 * Holds the app's endpoint constants, each built at class load from a host prefix, the environment
 * segment from getEnvir() and a domain, plus _MakeURL for adding query parameters. As written,
 * getEnvir() returns the WWW constant unchanged, so all hosts use that segment. Several URLs also
 * embed organizationId at class load, so changing it affects only those endpoints.
 */
package com.veldelin.ui.util;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.Map;

public class URLs implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * These are compile-time constants, so they are already usable when the URL fields below call
	 * getEnvir() during class initialisation.
	 */
	private static final String ALPHA = "alpha.";
	private static final String BETA   = "beta.";
	private static final String WWW    = "";
	private static final String OMEGA  = "omega.";
	private static final String GAMMA  = "gamma.";
	
	public static final String RECOMMENDCOURSE="recommendCourse.do?action=list";
	/**
	 * Concatenated into FIND_COURSE_ATG, mobileIndexList and indexCourse when the class loads.
	 */
	public static final String organizationId="6252";
	public static final String REGISTERREF="http://www.candyclass.example/";//邀请注册使用的地址
	
	public static final String GET_CURRENT_USER = "https://www."
			+ getEnvir() + "learnhub.example/getCurrentUser.do";
	public static final String BASE_URL = "https://mobile."
			+ getEnvir() + "learnhub.example/";
	public static final String BASE_URL01 = "https://s."
			+ getEnvir() + "learnhub.example/";
	public static final String BASE_URL03 = "https://www."
			+ getEnvir() + "learnhub.example/";
	
	public static final String REF = "https://www." + getEnvir() + "learnhub.example/login.do";
	public static final String BASEURL = "https://s." + getEnvir() + "learnhub.example";
	public static final String MObileURL = "https://mobile." + getEnvir() + "learnhub.example/";
	public static final String LoginURL = "https://passport." + getEnvir() + "learnhub.example/";
	public static final String UpDate = "https://stat." + getEnvir() + "learnhub.example/client/android/BangBangTang/update.xml";
	public static final String LOGIN = "https://www." + getEnvir() + "learnhub.example/login.do";
	public static final String FEEDBACK = "https://www." + getEnvir() + "learnhub.example/seekFeedback.do?action=postFeedback&pageUrl=android&content=";
	public static final String searchOrganization = "https://s." + getEnvir() + "learnhub.example/mobile.do?action=searchOrganization"; //搜索机构数据
	public static final String TASK_TIGGER = "https://www." + getEnvir() + "learnhub.example/taskTrigger.do"; // 触发后台更新用户信息
	public static final String USERPHOTOURL = "http://img1." + getEnvir() + "learnhub-static.example/content/pic/accountphoto/"; // 拼接用户头像
	public static final String SYNC_COURCE = "https://www." + getEnvir() + "learnhub.example/studyProgressForClient.do?"; // 同步进度
	public static final String DemoURL = "https://www." + getEnvir() + "learnhub.example/exam/examPaper.do?action=findPaperForApp&epId="; //根据试卷Id获取试卷。
	/**
	 * Paging is fixed at start=1 and limit=30 for every request.
	 */
	public static final String FIND_COURSE_ATG = "https://mobile." + getEnvir() + "learnhub.example/organization.do?action=getOrganizationAllCategoryInfo&start=1&limit=30&orgId=" + organizationId; // 查找课程
	public static final String mobileIndexList = "https://www." + getEnvir() + "learnhub.example/mobileIndexBanner.do?action=mobileIndexList&organizationId=" + organizationId;//banner图片
	public static final String indexCourse = "https://mobile." + getEnvir() + "learnhub.example/organization.do?action=showCourseListForOrganizationCourse&orgId=" + organizationId;//主页推荐课程
	

	/**
	 * Example: "a.do" with {x=1} becomes "a.do?&x=1", then "a.do?x=1"; with "b.do?action=list" no
	 * extra "?" is added, giving "b.do?action=list&x=1". Parameter order follows the map's
	 * iteration order, and null values are sent as the text "null".
	 */
	public static String _MakeURL(String p_url, Map<String, Object> params) {
		StringBuilder url = new StringBuilder(p_url);
		if (url.indexOf("?") < 0)
			url.append('?');
		for (String name : params.keySet()) {
			url.append('&');
			url.append(name);
			url.append('=');
			// The single-argument encode uses the platform default charset.
			url.append(URLEncoder.encode(String.valueOf(params.get(name))));
		}
		// Removes the stray "&" left after a "?" that this method appended itself; with no
		// parameters the result simply ends in "?".
		return url.toString().replace("?&", "?");
	}
	/**
	 * 获取环境前缀
	 */
	private static String getEnvir(){
		String envir = WWW;
		if(envir.equals(ALPHA))
			envir = ALPHA;
		else if(envir.equals(BETA))
			envir = BETA;
		else if(envir.equals(OMEGA))
			envir = OMEGA;
		else if(envir.equals(GAMMA))
			envir = GAMMA;
		else if(envir.equals(WWW))
			envir = WWW;
		return envir;
	}
	
}
