/*
 * Wraps one network job so that callers see a single kind of failure. A subclass puts its work in
 * doRun, usually building its request with createClient and the stored requestURL and dataMap. run
 * calls doRun on the caller's thread and turns any exception into a TaskExecutionFailedException.
 * The message names the task by its string resource, or by its class name when nameResId does not
 * point to a string.
 */
package com.dalvitia.deviceidgenerator.common.net;

import android.content.Context;
import android.content.res.Resources;

import com.dalvitia.deviceidgenerator.common.net.httpclient.HttpClient;

import java.util.Map;

/**
 * 一次网络任务：子类在 doRun() 中用 createClient() 发出请求，run() 同步执行它，
 * 任何失败都包装成 TaskExecutionFailedException。
 */
public abstract class Task {

	private final Context context;
	/** 任务名称的字符串资源 id；不是字符串资源时用类名。 */
	private final int nameResId;

	protected Map<String, String> dataMap;
	protected String requestURL;

	public Task(Context context, int nameResId) {
		this(context, nameResId, null, null);
	}

	public Task(Context context, int nameResId, String url, Map<String, String> data) {
		this.context = context;
		this.nameResId = nameResId;
		this.requestURL = url;
		this.dataMap = data;
	}

	protected HttpClient createClient() {
		return new HttpClient();
	}

	public Context getContext() {
		return context;
	}

	public void run() throws TaskExecutionFailedException {
		try {
			doRun();
		} catch (Exception e) {
			// The original exception is kept as the cause, and its message is added after the task
			// name, for example "Upload failed: timeout".
			throw new TaskExecutionFailedException(getName() + " failed: " + e.getMessage(), e);
		}
	}

	private String getName() {
		try {
			Resources res = context.getResources();
			// getResourceTypeName throws NotFoundException for an id this app does not have, and
			// it gives another type name for layouts, drawables and so on. In both cases the class
			// name is used instead.
			if ("string".equals(res.getResourceTypeName(nameResId))) {
				return res.getString(nameResId);
			}
		} catch (Resources.NotFoundException e) {
			// 不是本应用的资源
		}
		return getClass().getSimpleName();
	}

	protected abstract void doRun() throws Exception;
}
