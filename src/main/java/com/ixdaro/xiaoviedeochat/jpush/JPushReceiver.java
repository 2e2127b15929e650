/*
 * Receives push SDK broadcasts and, for custom messages, parses the JSON extra and rebroadcasts it
 * as an app-local intent chosen by the message code. Most codes map straight to an action carrying
 * no extras, a MsgInfo built from the data, or the raw data string. An incoming call first checks
 * that the audio/video SDK context exists; if it does not, initialization starts, the entity waits
 * in mEntity and an inner receiver handles the call once the context-start broadcast arrives.
 * Control commands older than three seconds are dropped.
 */
package com.ixdaro.xiaoviedeochat.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.application.MyApplication;
import com.ixdaro.xiaoviedeochat.av.AVContacts;
import com.ixdaro.xiaoviedeochat.av.control.QavsdkControl;
import com.ixdaro.xiaoviedeochat.av.logic.CallServerLogic;
import com.ixdaro.xiaoviedeochat.domain.MsgInfo;
import com.ixdaro.xiaoviedeochat.domain.SimpleResponse;
import com.ixdaro.xiaoviedeochat.logic.QavSdkLogic;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JPush 接收Broadcast类
 * 说明：主要处理接收到的意图以及自定义json。
 * 		
 */
public class JPushReceiver extends BroadcastReceiver {

	/**
	 * Maximum age in milliseconds (3000) of a control command, measured against its time field.
	 */
	private static final long DELAY = 3 * 1000;
	Context mContext;
	/**
	 * Incoming call held while the SDK context starts; cleared once a start-complete broadcast
	 * reports error code 0.
	 */
	JPushEntity mEntity;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		final String action = intent.getAction();
		final Bundle bundle = intent.getExtras();
		Log.i("JPushReceiver", "##JPushReceiver action=" + action);
		// 设备注册成功	
		if ("cn.jpush.android.intent.REGISTRATION".equals(action)) {

		//设备注销
		} else if ("cn.jpush.android.intent.UNREGISTRATION".equals(action)) {

		//接受到推送内容
		} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(action)) {
			// The custom JSON payload arrives in the JPush extra field.
			final String responseJson = bundle.getString(JPushInterface.EXTRA_EXTRA);
			Log.e("jPushReceiver", "推送json>>>" + responseJson);
			if (!TextUtils.isEmpty(responseJson)) {
				// Null means the JSON could not be parsed, so the message is dropped.
				JPushEntity entity = JPushEntity.parseJSON(responseJson);
				if (entity != null) {
					messageAction(entity);
				}
			}

		//接受到推送通知
		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(action)) {

		//用户点开推送通知
		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(action)) {

		//用户收到Rich Push内容
		} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(action)) {
			
		//连接改变
		} else if ("cn.jpush.android.intent.CONNECTION".equals(action)) {
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			intentAction(connected);

		}

	}

	/**
	 * Returns true when the SDK context already exists or no control object is available;
	 * otherwise starts SDK initialization and returns false so an incoming call is deferred.
	 */
	private boolean initAvSdk() {
		boolean success = true;
		QavsdkControl mQavsdkControl = MyApplication.getInstance().getQavsdkControl();
		if (mQavsdkControl != null && !mQavsdkControl.hasAVContext()) {
			QavSdkLogic.initQavSDK();
			success = false;
		} 
		return success;
	}
	
	/**
	 * 处理连接状态改变
	 * @param connected
	 */
	private void intentAction(boolean connected) {
	}

	/**
	 * action处理分类
	 * @param entity
	 */
	private void messageAction(JPushEntity entity) {
		// Runs for every code, so any push message can start SDK initialization, but only
		// CALLING_IN uses the result.
		boolean success = initAvSdk();
		switch (entity.code) {
		case JpushConstant.CONTACT:
			sendBroadcast(JpushConstant.ACTION_CONTACT, null);
			break;
		case JpushConstant.INVITE:
			sendMsgInfoAction(JpushConstant.ACTION_INVITE, JpushConstant.INVITE, entity.data);
			break;
		case JpushConstant.LOGIN_INVALID:
			sendBroadcast(JpushConstant.ACTION_LOGIN_INVALID, null);
			break;
		case JpushConstant.CONTROL:
			sendControl(entity);
			break;
		case JpushConstant.UNBIND_DEV:
			sendMsgInfoAction(JpushConstant.ACTION_UNBIND_DEV, JpushConstant.UNBIND_DEV, entity.data);
			break;
		case JpushConstant.BIND_RECEIVED_APPLICATION:
			sendMsgInfoAction(JpushConstant.ACTION_BIND_RECEIVED_APPLICATION, JpushConstant.BIND_RECEIVED_APPLICATION, entity.data);
			break;
		case JpushConstant.DEV_CLIENT:
			sendMsgInfoAction(JpushConstant.ACTION_DEV_CLIENT, JpushConstant.DEV_CLIENT, entity.data);
			break;
		case JpushConstant.PushCalling.CALLING_IN:
			// 音视频SDK未就绪时，等待其启动完成后再处理来电
			if (success) {
				callingIn(entity);
				
			} else {
				// Only one pending call is kept; a second one before completion replaces it.
				mEntity = entity;
				register();
			}
			break;
		case JpushConstant.PushCalling.CAMERA_SWITCH:
			sendCalling(entity, JpushConstant.PushCalling.ACTION_CAMERA_SWITCH);
			break;
		case JpushConstant.PushCalling.CALLING_ACCPET_REFUSE:
			sendCalling(entity, JpushConstant.PushCalling.ACTION_CALLING_ACCPET_REFUSE);
			break;
		case JpushConstant.PushCalling.CALLING_OTHERSIDE_STATE:
			sendCalling(entity, JpushConstant.PushCalling.ACTION_CALLING_OTHERSIDE_STATE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Unregisters first so repeated deferrals do not register the inner receiver twice; the
	 * IllegalArgumentException only means it was not registered yet.
	 */
	private void register() {
		try {
			if (mContext != null) {
				try {
					mContext.unregisterReceiver(mBroadcastReceiver);
				} catch (IllegalArgumentException e) {
					// 尚未注册
				}
				IntentFilter filter = new IntentFilter("com.tencent.avsdk.ACTION_START_CONTEXT_COMPLETE");
				mContext.registerReceiver(mBroadcastReceiver, filter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Wraps the raw data string under KEY_DATA for the calling-related actions.
	 */
	private void sendCalling(JPushEntity entity, String action) {
		try {
			Bundle bundle = new Bundle();
			bundle.putString(JpushConstant.PushCalling.KEY_DATA, entity.data);
			sendBroadcast(action, bundle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only error code 0 releases the held call, and a missing extra counts as -1; on other codes
	 * mEntity stays for a later success.
	 */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.tencent.avsdk.ACTION_START_CONTEXT_COMPLETE".equals(action)) {
				int errorCode = intent.getIntExtra("av_error_result", -1);
				if (errorCode == 0) {
					if (mEntity!=null) {
						callingIn(mEntity);
					}
					mEntity = null;
				}
			}
		}
	};
	
	/**
	 * Reads the caller id and call record id from the data JSON, leaving them empty if it cannot
	 * be parsed. It then reports the call state to the server with empty callbacks, and broadcasts
	 * ACTION_CALLING_IN only when the SDK context exists and no room is joined.
	 */
	private void callingIn(final JPushEntity entity) {
		String identityId = "";
		String crid = "";
		try {
			JSONObject object = new JSONObject(entity.data);
			identityId = object.optString("customerId");
			crid = object.optString("crId");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		CallServerLogic callServerLogic = new CallServerLogic();
		callServerLogic.state(crid, AccountInfoManager.getInstance().getCustomerId(), identityId, AVContacts.CALL_STATE.getState()
				, "", new CallServerLogic.ICallback<SimpleResponse>() {

					@Override
					public void ok(SimpleResponse resp) {
						
					}

					@Override
					public void error(int code, String toast) {
					}
				});
		// When a room is already joined, the state report is still sent but the incoming-call
		// broadcast is skipped.
		if (MyApplication.getInstance().getQavsdkControl().getAVContext() != null) {
			if (MyApplication.getInstance().getQavsdkControl().getAVContext().getRoom() == null) {
				sendCalling(entity, JpushConstant.PushCalling.ACTION_CALLING_IN);
			}
		}
	}
	
	/**
	 * Forwards the control value from the data JSON under the key "speed", unless the command is
	 * stale.
	 */
	private void sendControl(JPushEntity entity) {
		if (!isTimeOut(entity)) {
			Bundle bundle = new Bundle();
			try {
				JSONObject object = new JSONObject(entity.data);
				String vel = object.optString("control");
				bundle.putString("speed", vel);
				sendBroadcast(JpushConstant.ACTION_CONTROL, bundle);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 是否超时
	 * @param entity
	 * @return
	 */
	private boolean isTimeOut(JPushEntity entity) {
		long now = System.currentTimeMillis();
		if (!TextUtils.isEmpty(entity.time)) {
			// Example: time 10000 checked at 13500 gives 3500 > 3000, so the command has timed
			// out; an empty time is never treated as timed out.
			long sentTime = Long.parseLong(entity.time);
			if (now - sentTime > DELAY) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 发送广播
	 * @param action
	 * @param code
	 * @param str
	 */
	private void sendMsgInfoAction(String action, int code, String str) {
		MsgInfo msgInfo = getMsgInfo(str, code);
		if (msgInfo != null) {
			Bundle bundle = new Bundle();
			// Listeners of the given action read the serialized MsgInfo under the key msgInfo.
			bundle.putSerializable("msgInfo", msgInfo);
			sendBroadcast(action, bundle);
		}
	}

	/**
	 * Fills a MsgInfo from the data JSON plus the push code as a string; malformed JSON yields an
	 * empty MsgInfo rather than null.
	 */
	private MsgInfo getMsgInfo(String str, int code) {
		MsgInfo msgInfo = new MsgInfo();
		try {
			JSONObject json = new JSONObject(str);
			msgInfo.setMsgId(json.optString("msgId"));
			msgInfo.setExecUserId(json.optString("execUserId"));
			msgInfo.setExecNickname(json.optString("execNickname"));
			msgInfo.setExecTime(json.optString("execTime"));
			msgInfo.setCode(String.valueOf(code));
			msgInfo.setDevId(json.optString("devId"));
			msgInfo.setDevNickname(json.optString("devNickname"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msgInfo;
	}
	
	/**
	 * 发送广播
	 * @param action
	 * @param budle
	 */
	private void sendBroadcast(String action, Bundle budle) {
		Intent intent = new Intent(action);
		if (budle != null) {
			intent.putExtras(budle);
		}
		// Limiting the intent to the app's own package keeps these broadcasts inside the
		// application.
		intent.setPackage(MyApplication.getAppContext().getPackageName());
		MyApplication.getAppContext().sendBroadcast(intent);
	}

}
