/*
 * Immutable download description whose constructors fill in defaults: the name taken from the URL,
 * the download folder on external storage, and at least one thread.
 */
package com.ixdaro.xiaoviedeochat.down;

import android.os.Environment;

/**
 * 一次下载的描述：地址、保存的文件名和目录、并行的线程数。
 * 未给出时，文件名取地址的最后一段，目录为 SD 卡的 download 目录，线程数为 1。
 */
public class DownloadInfo {

	private String url;
	private String fileName;
	private String filePath;
	private int threadNum;

	public DownloadInfo(String url) {
		this(url, 1);
	}

	public DownloadInfo(String url, int threadNum) {
		this(url, null, null, threadNum);
	}

	public DownloadInfo(String url, String fileName, String filePath, int threadNum) {
		// The URL is trimmed first, so the default name comes from the trimmed form.
		this.url = url.trim();
		this.fileName = fileName != null ? fileName : nameOf(this.url);
		this.filePath = filePath != null ? filePath
				: Environment.getExternalStorageDirectory() + "/download/";
		// Zero or negative counts become 1, which selects the single-stream path.
		this.threadNum = Math.max(1, threadNum);
	}

	private static String nameOf(String url) {
		String path = url;
		int end = path.indexOf('?');
		if (end >= 0) {
			path = path.substring(0, end);
		}
		// Drops the query, then keeps the text after the last slash: …/a/b.apk?x=1 gives b.apk,
		// while a URL ending in a slash gives download_ followed by the current millis.
		String name = path.substring(path.lastIndexOf('/') + 1);
		return name.length() > 0 ? name : "download_" + System.currentTimeMillis();
	}

	public String getUrl() {
		return url;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public int getThreadNum() {
		return threadNum;
	}

}
