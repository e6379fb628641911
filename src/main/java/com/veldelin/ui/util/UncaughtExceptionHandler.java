/*
 * Handles uncaught exceptions by logging the thread name and full stack trace through ErrorInfo.
 */
package com.veldelin.ui.util;

import android.content.Context;
import android.util.Log;

/**
 * 记录未捕获的异常，不结束进程
 */
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * The context is accepted but not stored.
	 */
	public UncaughtExceptionHandler(Context context) {
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The exception is not passed on to any earlier handler, so the platform's crash handling
		// does not run.
		ErrorInfo.RecordErrorInfo(thread.getName() + " " + Log.getStackTraceString(ex));
	}
}
