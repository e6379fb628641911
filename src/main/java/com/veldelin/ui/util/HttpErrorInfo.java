/*
 * Turns a request error string into a message code for the course detail page.
 */
package com.veldelin.ui.util;

/**
 * 把请求异常转换成课程详细页的消息码
 */
public class HttpErrorInfo {

	public static int ErrorInfo(String error) {
		// A null string, or one without "notLogin", goes to the fallback code below.
		if (error != null && error.contains("notLogin"))
			return 14; // 重新登录
		return 105; // 购买失败：提示报名咨询热线
	}
}
