/*
 * Runs background tasks on one process-wide cached thread pool.
 */
package com.veldelin.ui.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池（不限线程数）
 */
public class ThreadPoolUtil {

	/**
	 * Created on first use; getInstance is synchronized so two threads can't each create an
	 * instance.
	 */
	private static ThreadPoolUtil instance;
	/**
	 * A cached pool starts a new thread whenever all threads are busy and reuses idle ones.
	 */
	private ExecutorService pool = Executors.newCachedThreadPool();

	public static synchronized ThreadPoolUtil getInstance() {
		if (instance == null)
			instance = new ThreadPoolUtil();
		return instance;
	}

	public void execute(Runnable task) {
		pool.execute(task);
	}
}
