/*
 * Runnable that fetches the URL in info into filePath/fileName. run opens one connection to learn
 * the length. With one thread or an unknown length it streams that response into the file;
 * otherwise it drops that connection, and downloadParts splits the length into threadNum byte
 * ranges, each fetched by its own thread into its offset of a file sized in advance. Every write
 * goes through copy, which adds to one shared AtomicLong, so progress counts the bytes from all
 * threads against the total length.
 */
package com.ixdaro.xiaoviedeochat.down;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 下载一个文件：服务器给出长度且 threadNum 大于 1 时按线程数分段（Range）并行下载，
 * 否则用一个连接顺序下载。进度和完成通过 DownloadCallback 通知（在下载线程中）。
 * 失败时只记录日志，不调用 downloadSucess。
 */
public class BatchDownloadFile implements Runnable {

	private static final String TAG = "BatchDownloadFile";
	private static final int BUFFER_SIZE = 8192;

	private final DownloadInfo info;
	private final DownloadCallback callback;
	private final AtomicLong progress = new AtomicLong();
	private long length;

	public BatchDownloadFile(DownloadInfo info, DownloadCallback callback) {
		this.info = info;
		this.callback = callback;
	}

	@Override
	public void run() {
		try {
			File dir = new File(info.getFilePath());
			// A folder that cannot be created ends the download through the logged exception.
			if (!dir.exists() && !dir.mkdirs()) {
				throw new IOException("cannot create " + dir);
			}
			File file = new File(dir, info.getFileName());
			HttpURLConnection conn = open(-1, -1);
			length = conn.getContentLength();
			// length is -1 when the server sends no length, which falls back to one sequential
			// stream.
			if (info.getThreadNum() <= 1 || length <= 0) {
				RandomAccessFile out = new RandomAccessFile(file, "rw");
				try {
					// Truncating removes leftover bytes from an older, longer file at the same
					// path.
					out.setLength(0);
					copy(conn, out);
				} finally {
					out.close();
				}
			} else {
				conn.disconnect();
				downloadParts(file);
			}
			if (callback != null) {
				callback.downloadSucess();
			}
		} catch (Exception e) {
			Log.e(TAG, "download failed: " + info.getUrl(), e);
		}
	}

	private void downloadParts(final File file) throws Exception {
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		raf.setLength(length);
		raf.close();
		int count = info.getThreadNum();
		// Ceiling division: length 10 and 3 threads give block 4 and the ranges 0-3, 4-7 and 8-9.
		long block = (length + count - 1) / count;
		Thread[] threads = new Thread[count];
		final Exception[] failure = new Exception[1];
		for (int i = 0; i < count; i++) {
			final long start = i * block;
			final long end = Math.min(length, start + block) - 1;
			threads[i] = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// When the blocks overshoot, a late thread gets an empty range and skips
						// it; for example length 5 with 4 threads gives block 2, and thread 3 gets
						// start 6 and end 4.
						if (start > end) {
							return;
						}
						HttpURLConnection conn = open(start, end);
						// A server that ignores Range answers 200 with the whole file, which would
						// then be written at this offset, so only 206 is accepted.
						if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
							conn.disconnect();
							throw new IOException("range not supported");
						}
						RandomAccessFile out = new RandomAccessFile(file, "rw");
						try {
							out.seek(start);
							copy(conn, out);
						} finally {
							out.close();
						}
					} catch (Exception e) {
						// Only one failure is kept; downloadParts throws it after all threads have
						// finished, so success is reported only when every range arrived.
						synchronized (failure) {
							failure[0] = e;
						}
					}
				}
			});
			threads[i].start();
		}
		for (Thread t : threads) {
			t.join();
		}
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	private HttpURLConnection open(long start, long end) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(info.getUrl()).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		if (start >= 0) {
			conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
		}
		int code = conn.getResponseCode();
		// Any 2xx code passes; any other code closes the connection and throws.
		if (code / 100 != 2) {
			conn.disconnect();
			throw new IOException("HTTP " + code);
		}
		return conn;
	}

	private void copy(HttpURLConnection conn, RandomAccessFile out) throws IOException {
		InputStream in = conn.getInputStream();
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				long done = progress.addAndGet(n);
				if (callback != null) {
					callback.download(done, length);
				}
			}
		} finally {
			in.close();
			conn.disconnect();
		}
	}

}
