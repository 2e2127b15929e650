package com.ixdaro.xiaoviedeochat.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixdaro.xiaoviedeochat.application.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 文件路径与保存
 */
public class FileUtils {

	private static final String FILE_SCHEME = "file://";

	/** 本地路径转为图片加载用的 file:// 地址 */
	public static String changePathForUri(String path) {
		// Strings that already contain a scheme separator come back unchanged, so calling this
		// twice does not double the prefix.
		if (path == null || path.contains("://")) {
			return path;
		}
		return FILE_SCHEME + path;
	}

	/** file:// 地址转为本地路径 */
	public static String changeUirForPath(String uri) {
		if (uri != null && uri.startsWith(FILE_SCHEME)) {
			return uri.substring(FILE_SCHEME.length());
		}
		return uri;
	}

	/** 把图片以 JPEG 保存到应用的外部目录（没有时用缓存目录），返回保存的文件 */
	public static File saveFile(Bitmap bitmap, String fileName) throws IOException {
		Context context = MyApplication.getAppContext();
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getCacheDir();
		}
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		File file = new File(dir, fileName);
		OutputStream out = new FileOutputStream(file);
		try {
			// Saves at quality 90. A false result from compress becomes an IOException. The
			// finally block closes the stream on both paths, and an existing file with the same
			// name is overwritten.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
				throw new IOException("cannot write " + file);
			}
			out.flush();
		} finally {
			out.close();
		}
		return file;
	}

}
