/*
 * Fetches a JSON reply through AppContext.httpGet and reads the status and address of a courseware
 * media file. connect reduces that pair to the address or "error".
 */
package com.veldelin.ui.util;

import com.veldelin.app.AppContext;

import org.json.JSONObject;

/**
 * 读取课件的播放/下载地址（videoUrlForMobile）
 */
public class PageReader {

	/**
	 * 返回媒体地址，不能播放时返回 "error"
	 */
	public String connect(String url) throws Exception {
		String[] r = getdownloadurls(url);
		// The address is returned only when the status is exactly "success"; any other status
		// gives "error".
		return "success".equals(r[0]) ? r[1] : "error";
	}

	/**
	 * [0] 状态，[1] 文件地址或 no_auth / not_login / not_exist / done_fail
	 */
	public String[] getdownloadurls(String url) throws Exception {
		// Both keys are required: a reply without "status" or "url" throws JSONException to the
		// caller.
		JSONObject o = new JSONObject(AppContext.httpGet(url));
		return new String[] { o.getString("status"), o.getString("url") };
	}
}
