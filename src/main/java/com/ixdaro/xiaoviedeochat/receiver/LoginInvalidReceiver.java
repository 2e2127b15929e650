/*
 * Handles the broadcast sent when this login is no longer valid. If the app is in front, it opens
 * the login screen at once. Otherwise it clears the stored password, so the login screen shows on
 * the next launch.
 */
package com.ixdaro.xiaoviedeochat.receiver;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.activity.LoginActivity;
import com.ixdaro.xiaoviedeochat.application.MyApplication;

import java.util.List;

/**
 * 账号在它处登陆的广播接收器
 */
public class LoginInvalidReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("LoginInvalidReceiver","##LoginInvalidReceiver");
		if("action_login_invalid".equals(intent.getAction())){
			
			if(isTopActivity()){//到登陆页面重新登陆
				Intent in=new Intent(MyApplication.getAppContext(), LoginActivity.class);
				in.putExtra("isLoginInvalid", true);
				// This flag is needed because the activity is started from the application
				// context, which has no task of its own.
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MyApplication.getAppContext().startActivity(in);
			}else{//清除信息，下次打开APP启动登陆页面
				AccountInfoManager.getInstance().setPassword("");
			}
		}
	}
	
	/**
	 * 判断小希是否位于前台
	 */
	private boolean isTopActivity() {
		ActivityManager mActivityManager = (ActivityManager) MyApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for at most one task, the one most recently in front; an empty list counts as not
		// in front.
		List<RunningTaskInfo> tasksInfo = mActivityManager.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			if (MyApplication.getAppContext().getPackageName().equals(tasksInfo.get(0).topActivity.getPackageName())) {
				return true;
			}
		}
		return false;
	}
}
