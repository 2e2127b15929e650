/*
 * Listener told of download progress against the total, and of completion.
 */
package com.ixdaro.xiaoviedeochat.down;

public interface DownloadCallback {

	void download(long progress,long all);
	void downloadSucess();
}
