package com.veldelin.ui.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class DownFile {

	public static void CreateSdCardPath(String dir) {
		new File(dir).mkdirs();
	}

	/**
	 * 把地址的内容存到文件
	 */
	public static void iniDownload(String url, String file) {
		try {
			InputStream in = new URL(url).openStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			out.close();
			in.close();
		} catch (Exception e) {
			ErrorInfo.RecordErrorInfo("DownFile.iniDownload " + e);
		}
	}
}
