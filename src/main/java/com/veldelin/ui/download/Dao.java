/*
 * SQLite helper over download.db with two tables. download tracks each file by user, path, sizes
 * and status; shouquan stores a remaining count per course content. DownloadService inserts a row
 * with status 1 before a transfer, sets status 2 and the size when the file completes, and deletes
 * the row on I/O failure. updatealldownstatus turns every unfinished row to 0. The query methods
 * return open cursors, and the caller must close them.
 */
package com.veldelin.ui.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 下载记录 download（status: 0 等待/暂停, 1 下载中, 2 完成）与离线授权 shouquan
 */
public class Dao extends SQLiteOpenHelper {

	public Dao(Context context) {
		// Version 1 with an empty onUpgrade. onCreate runs only when the file is first created, so
		// a schema change needs a higher version and matching onUpgrade code.
		super(context, "download.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 页面与下载服务各有一个 Dao，可能同时首次打开数据库，后建的一方表已存在
		db.execSQL("create table if not exists download(_id integer primary key autoincrement, username text, snapid text, url text, "
				+ "filepath text, filesize integer, downloadsize integer, status integer, courseid text, title text, type text)");
		db.execSQL("create table if not exists shouquan(_id integer primary key autoincrement, username text, type text, snapid text, "
				+ "courseid text, timesleft integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns the new row id, or -1 if the insert fails. Sizes start at 0 and status at 1.
	 */
	public long adddownload(String username, String snapid, String url, String filepath, String courseid, String title, String type) {
		ContentValues cv = new ContentValues();
		cv.put("username", username);
		cv.put("snapid", snapid);
		cv.put("url", url);
		cv.put("filepath", filepath);
		cv.put("filesize", 0);
		cv.put("downloadsize", 0);
		cv.put("status", 1);
		cv.put("courseid", courseid);
		cv.put("title", title);
		cv.put("type", type);
		return getWritableDatabase().insert("download", null, cv);
	}

	/**
	 * Writes the same value to filesize and downloadsize because it is called after the whole file
	 * has been read.
	 */
	public void updatedownload(long id, long size, int status) {
		ContentValues cv = new ContentValues();
		cv.put("filesize", size);
		cv.put("downloadsize", size);
		cv.put("status", status);
		getWritableDatabase().update("download", cv, "_id=?", new String[] { String.valueOf(id) });
	}

	public void deletedownload(long id) {
		getWritableDatabase().delete("download", "_id=?", new String[] { String.valueOf(id) });
	}

	/** 未完成的下载全部置为暂停 */
	public void updatealldownstatus() {
		ContentValues cv = new ContentValues();
		cv.put("status", 0);
		// Rows with status 2 keep it; both 0 and 1 become 0.
		getWritableDatabase().update("download", cv, "status<>?", new String[] { "2" });
	}

	public Cursor searchalldownload(String username) {
		// The caller must close the cursor it gets back.
		return getReadableDatabase().rawQuery("select * from download where username=?", new String[] { username });
	}

	/**
	 * timesleft arrives as text. The column has integer affinity, so numeric text like "5" is
	 * stored as the integer 5.
	 */
	public void addshouquan(String username, String type, String snapid, String courseid, String timesleft) {
		ContentValues cv = new ContentValues();
		cv.put("username", username);
		cv.put("type", type);
		cv.put("snapid", snapid);
		cv.put("courseid", courseid);
		cv.put("timesleft", timesleft);
		getWritableDatabase().insert("shouquan", null, cv);
	}

	public Cursor searchshouquanleft(String username) {
		return getReadableDatabase().rawQuery("select * from shouquan where username=?", new String[] { username });
	}

	/**
	 * Updates every shouquan row with this content id, for all users.
	 */
	public void updateshouquanbycourseid(int timesLeft, String courseContentId) {
		ContentValues cv = new ContentValues();
		cv.put("timesleft", timesLeft);
		getWritableDatabase().update("shouquan", cv, "courseid=?", new String[] { courseContentId });
	}
}
