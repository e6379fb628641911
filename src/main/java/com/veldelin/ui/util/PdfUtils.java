/*
 * Handles the PDF cache on external storage: pdfDecode copies a downloaded file in under the given
 * title and asks the system for a PDF viewer, and delPDFDir empties and removes the cache. Both
 * methods work on the same directory, found through pdfDir.
 */
package com.veldelin.ui.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class PdfUtils {

	private static File pdfDir() {
		// The directory is worked out on every call, so both methods follow the current external
		// storage root.
		return new File(Environment.getExternalStorageDirectory(), "unifigance/pdf");
	}

	/**
	 * 删除 pdf 缓存目录
	 */
	public static void delPDFDir(Context context) {
		File dir = pdfDir();
		// listFiles gives null when the directory is missing, which the check below turns into a
		// no-op.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				// Only direct children are deleted; a subdirectory that has contents stays, and
				// then the directory delete below fails without notice.
				f.delete();
			}
		}
		dir.delete();
	}

	/**
	 * 把下载的文件复制到缓存目录 <title>.pdf，再用 pdf 阅读器打开
	 */
	public static void pdfDecode(Context context, String path, String title) {
		File dir = pdfDir();
		dir.mkdirs();
		// The title becomes the file name, so two documents with the same title overwrite each
		// other.
		File out = new File(dir, title + ".pdf");
		try {
			DownFile.copy(new FileInputStream(path), new FileOutputStream(out));
		} catch (IOException e) {
			// A failed copy is only logged; the viewer intent below is still sent for the output
			// path.
			ErrorInfo.RecordErrorInfo(e.toString());
		}
		try {
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.addCategory(Intent.CATEGORY_DEFAULT);
			// NEW_TASK lets this start from a context that is not an Activity.
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			it.setDataAndType(Uri.fromFile(out), "application/pdf");
			context.startActivity(it);
		} catch (Exception e) {
			// Reached when no installed app accepts a PDF view intent, or when startActivity
			// throws for any other reason.
			Toast.makeText(context, "请安装PDF阅读器！", Toast.LENGTH_LONG).show();
		}
	}
}
