/*
 * Stream helpers for saving the body of a URL to a file and for making directories. copy moves the
 * bytes and closes both streams, and the download method logs every failure instead of throwing
 * it.
 */
package com.veldelin.ui.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class DownFile {

	/**
	 * mkdirs makes any missing parent directories; its boolean result is dropped, so a failure is
	 * not reported.
	 */
	public static void CreateSdCardPath(String dir) {
		new File(dir).mkdirs();
	}

	/**
	 * 把地址的内容存到文件
	 */
	public static void iniDownload(String url, String file) {
		try {
			// The URL is opened before the output file, so a bad address throws before any file is
			// created or truncated.
			copy(new URL(url).openStream(), new FileOutputStream(file));
		} catch (Exception e) {
			// Any failure, whether in the URL, the file or the copy, is logged only, so callers
			// must check the file to learn whether the download worked.
			ErrorInfo.RecordErrorInfo("DownFile.iniDownload " + e);
		}
	}

	/**
	 * 把输入流全部写到输出流，然后关闭两者
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		// Copies in 4096-byte chunks; read returns -1 only at the end of the stream.
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1)
			out.write(buf, 0, n);
		// Both streams are closed only once the loop ends; an IOException from read or write
		// leaves the method before either close.
		out.close();
		in.close();
	}
}
