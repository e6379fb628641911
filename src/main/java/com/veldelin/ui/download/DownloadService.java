/*
 * Downloads each URL from the start intent, in order, on a background thread. Each file is saved
 * to external storage under unifigance/video and named by the matching list entry's id. A Dao row
 * is created before each transfer. A finished file gets status 2 and its shouquan count recorded,
 * and an I/O failure removes both the row and the partial file. onDestroy sets the volatile
 * stopped flag, which the loops check between buffers and between files.
 */
package com.veldelin.ui.download;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.veldelin.ui.util.ErrorInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 离线下载：每个地址存到 unifigance/video/<课件id>，并在 Dao 中记录下载和授权
 */
public class DownloadService extends Service {

	private volatile boolean stopped;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String snapid = intent.getStringExtra("snapid");
		final String type = intent.getStringExtra("type");
		// list and urls are paired by index, so list must have at least as many entries as urls.
		// Each entry needs "id", "title" and "shouquan".
		final ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("list");
		final ArrayList<String> urls = intent.getStringArrayListExtra("url");
		// Uses an empty user name when none is stored.
		final String username = getSharedPreferences("userinfo", MODE_PRIVATE).getString("username", "");
		final Dao dao = new Dao(this);
		new Thread() {
			public void run() {
				// Each start command gets its own thread. A stop set here by onDestroy ends both
				// this loop and the read loop below.
				for (int i = 0; i < urls.size() && !stopped; i++) {
					String id = list.get(i).get("id");
					File file = new File(Environment.getExternalStorageDirectory(), "unifigance/video/" + id);
					long row = dao.adddownload(username, snapid, urls.get(i), file.getPath(), id, list.get(i).get("title"), type);
					try {
						file.getParentFile().mkdirs();
						InputStream in = new URL(urls.get(i)).openStream();
						OutputStream out = new FileOutputStream(file);
						byte[] buf = new byte[8192];
						long size = 0;
						int n;
						while (!stopped && (n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
							size += n;
						}
						in.close();
						out.close();
						// When stopped partway, the row keeps status 1 with sizes 0 and the
						// partial file stays on disk, until updatealldownstatus turns the row to
						// 0.
						if (!stopped) {// 停止服务时保留暂停状态
							dao.updatedownload(row, size, 2);
							dao.addshouquan(username, type, snapid, id, list.get(i).get("shouquan"));
						}
					} catch (IOException e) {
						ErrorInfo.RecordErrorInfo(e.toString());
						dao.deletedownload(row);
						file.delete();
					}
				}
				dao.close();
				// stopSelf with this startId stops the service only if no later start command has
				// arrived.
				stopSelf(startId);
			}
		}.start();
		// The service is not recreated after its process is killed, so onStartCommand never
		// receives a null intent from a restart.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		stopped = true;
		super.onDestroy();
	}
}
