/*
 * Sets up the app's shared services once, when the process starts. These are the activity
 * registry, the Volley queue, the image loader, push and the audio/video control, and the statics
 * let other classes reach the application and its context. It also keeps a per-install UUID in
 * SharedPreferences, sets or clears the push alias from the logged-in customer id, and adds the
 * saved session cookie to request headers.
 */
package com.ixdaro.xiaoviedeochat.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.activity.MyActivityManager;
import com.ixdaro.xiaoviedeochat.api.RequestManager;
import com.ixdaro.xiaoviedeochat.av.control.QavsdkControl;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Map;
import java.util.UUID;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用入口：初始化网络队列、图片加载、推送和音视频控制
 */
public class MyApplication extends Application {

	private static MyApplication instance;
	private static Context appContext;

	private QavsdkControl mQavsdkControl;

	@Override
	public void onCreate() {
		super.onCreate();
		// The statics are set first so that the setup steps below, and anything they start, can
		// already use getInstance and getAppContext.
		instance = this;
		appContext = getApplicationContext();
		// Registered before any activity is created, so MyActivityManager sees every activity from
		// the first one on.
		registerActivityLifecycleCallbacks(MyActivityManager.getInstance());
		RequestManager.init(this);
		// Must run before any ImageLoader.displayImage call, which includes the calls in the
		// adapters.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		JPushInterface.init(this);
		mQavsdkControl = new QavsdkControl(this);
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public QavsdkControl getQavsdkControl() {
		return mQavsdkControl;
	}

	/**
	 * 本次安装的唯一标识（请求参数 rId），首次调用时生成并保存
	 */
	public static synchronized String getUUID(Context context) {
		// The same scheme as the device UUID: synchronized, with commit, so only one value is ever
		// created and saved.
		SharedPreferences prefs = context.getSharedPreferences("install", Context.MODE_PRIVATE);
		String uuid = prefs.getString("uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			prefs.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}

	/**
	 * 登录后以 customerId 为推送别名；clear 为 true 时清除别名
	 */
	public static void setJpushAlias(boolean clear) {
		// An empty alias clears it. Otherwise the alias is the customer id saved in
		// AccountInfoManager.
		JPushInterface.setAlias(appContext,
				clear ? "" : AccountInfoManager.getInstance().getCustomerId());
	}

	/**
	 * 已保存会话时加上 Cookie: PHPSESSID=...
	 */
	public void addSessionCookie(Map<String, String> headers) {
		String cookie = AccountInfoManager.getInstance().getCookie();
		// Without a saved session nothing is added, so the request goes out with no Cookie header.
		if (!TextUtils.isEmpty(cookie)) {
			headers.put(Constant.COOKIE_KEY, Constant.SESSION_COOKIE + "=" + cookie);
		}
	}
}
