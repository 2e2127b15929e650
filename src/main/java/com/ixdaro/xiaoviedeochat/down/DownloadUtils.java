/*
 * Static entry points that start a file download in the background. Each overload packs its
 * arguments into a DownloadInfo, wraps it with the callback in a BatchDownloadFile and runs that
 * on a new thread. No handle to the thread is kept, so the caller returns at once and cannot join
 * or stop it.
 */
package com.ixdaro.xiaoviedeochat.down;

/**
 * 文件下载工具类
 */
public abstract class DownloadUtils {
	
	public static void download(String url,DownloadCallback callback){
		DownloadInfo bean = new DownloadInfo(url);
		BatchDownloadFile down = new BatchDownloadFile(bean,callback);
		new Thread(down).start();
	}
	
	public static void download(String url,int threadNum,DownloadCallback callback){
		DownloadInfo bean = new DownloadInfo(url,threadNum);
		BatchDownloadFile down = new BatchDownloadFile(bean,callback);
		new Thread(down).start();
	}
	
	public static void download(String url,String fileName,String filePath,int threadNum,DownloadCallback callback){
		DownloadInfo bean = new DownloadInfo(url,fileName,filePath,threadNum);
		BatchDownloadFile down = new BatchDownloadFile(bean,callback);
		new Thread(down).start();
	}

}
