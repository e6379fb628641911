/*
 * Checked exception that wraps the Throwable behind a failed request or parse.
 */
package com.veldelin.app;

/**
 * 网络请求或解析失败
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	public AppException(Throwable cause) {
		super(cause);
	}
}
