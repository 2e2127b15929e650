/*
 * Turns app-internal broadcasts about calls, room membership and room state into callbacks on
 * listener interfaces. Each register method stores its callback, then registers one of three
 * receiver fields with an action filter; the matching unregister method removes that same receiver
 * object. The calling receiver reads the JSON text in the KEY_DATA extra, either by hand or
 * through Gson into MemberInfo, and dispatches on the intent action. The calling-in and
 * accept/refuse paths also write the call id into the shared static CallServerLogic.UUID_CALL. A
 * receiver whose callback is still null drops the broadcast.
 */
package com.ixdaro.xiaoviedeochat.av.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.ixdaro.xiaoviedeochat.av.MemberInfo;
import com.ixdaro.xiaoviedeochat.av.logic.CallServerLogic;
import com.ixdaro.xiaoviedeochat.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvReceiver {
	/**
	 * Set by registerCalling and not cleared by unCallingRegister; while it is null,
	 * mCallingReceiver ignores every broadcast.
	 */
	ICallingActionCallback mCallback;
	IMemberChangeCallback mMemberChangeCallback;

	final BroadcastReceiver mCallingReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mCallback == null) {
				return;
			}
			// The same KEY_DATA string is read twice: data feeds the hand-written parsers, and
			// extra goes through Gson for the branches that pass a ready MemberInfo.
			String data = intent.getExtras().getString("KEY_DATA");
			String action = intent.getAction();
			String extra = intent.getStringExtra("KEY_DATA");
			// Parsed for every action, but only the other-side-state and not-online branches use
			// it.
			MemberInfo info = parseJson(extra);
			// The action strings must match those added in registerCalling; any other action that
			// reaches here is ignored.
			if ("ACTION_CALLING_ACCPET_REFUSE".equals(action)) {
				parseCallingRefuse(data, mCallback);
			} else if ("ACTION_OTHERSIDE_STATE".equals(action)) {
				mCallback.otherSideState(info);
			} else if ("ACTION_CALLING_IN".equals(action)) {
				parseCallingIn(data, mCallback);
			} else if ("ACTION_NOT_ONLINE".equals(action)) {
				mCallback.notOnline(info);
			} else if ("ACTION_CAMERA_SWITCH".equals(action)) {
				parseCameraSwitch(data, mCallback);
			}
		}
	};

	final BroadcastReceiver mMemberReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mMemberChangeCallback == null) {
				return;
			}
			// Any broadcast with the member-change action triggers the callback; no data is taken
			// from the intent.
			mMemberChangeCallback.memberChangle();
		}
	};

	/**
	 * Builds the caller's MemberInfo from roomId, avatorUrl, nickName and customerId, and stores
	 * crId as the current call id before dispatching. optString turns missing keys into empty
	 * strings. If single is 1, callingIn gets a null list. If single is 2, the members text is
	 * parsed again as a JSON array, so two entries give a list of two MemberInfo with _id,
	 * avatorUrl and nickName. Any other single value calls nothing. A JSONException anywhere means
	 * no callback at all.
	 */
	private void parseCallingIn(String data, ICallingActionCallback callback) {
		try {
			JSONObject jsonObj = new JSONObject(data);
			MemberInfo info = new MemberInfo();
			info.roomId = jsonObj.optString("roomId");
			info.avatorUrl = jsonObj.optString("avatorUrl");
			info.nickName = jsonObj.optString("nickName");
			info.identifier = jsonObj.optString("customerId");
			CallServerLogic.UUID_CALL = jsonObj.optString("crId");

			int single = jsonObj.optInt("single");
			ArrayList<MemberInfo> list = null;
			if (single == 1) {// 单人
				callback.callingIn(info, list);
			} else if (single == 2) {// 多人
				list = new ArrayList<MemberInfo>();
				String sMembers = jsonObj.optString("members");

				JSONArray jsonArray = new JSONArray(sMembers);
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject jObj = jsonArray.getJSONObject(i);
					MemberInfo m = new MemberInfo();
					m._id = jObj.optString("_id");
					m.avatorUrl = jObj.optString("avatorUrl");
					m.nickName = jObj.optString("nickName");
					list.add(m);
				}
				
				callback.callingIn(info, list);
			}
			Log.e("AvReceiver", "-----callback.callingIn(info, list);--");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the responder's customerId, roomId and call id; the call id key may be crId or crid,
	 * and crId wins when it is non-empty. UUID_CALL is overwritten even when both keys are empty.
	 * The accept code calls accpet, and the hang-up, refuse and no-call-hang-up codes all call
	 * refuse. Any other action code is dropped.
	 */
	private void parseCallingRefuse(String data, ICallingActionCallback callback) {
		try {
			JSONObject jsonObj = new JSONObject(data);
			String customeriId = jsonObj.optString("customerId");
			String roomId = jsonObj.optString("roomId");
			int action = jsonObj.optInt("action");
			MemberInfo info = new MemberInfo();
			info.identifier = customeriId;
			info.crId = TextUtils.isEmpty(jsonObj.optString("crId")) ? jsonObj.optString("crid")
					: jsonObj.optString("crId");
			info.roomId = roomId;
			CallServerLogic.UUID_CALL = info.crId;
			if (action == CallServerLogic.INTVITE_RESPONE_ACCEPT) {// 同意
				callback.accpet(info);
			} else if (action == CallServerLogic.INTVITE_RESPONE_HANG_UP || action == CallServerLogic.INTVITE_RESPONE_REFUSE
					|| action == CallServerLogic.INTVITE_RESPONSE_NO_CALL_HUNG_UP) {// 拒绝
				callback.refuse(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * An empty or missing cameraType sends nothing. Otherwise the text is read as an integer, so
	 * "1" gives switchCamera(true) and, for example, "0" or "2" gives false.
	 */
	private void parseCameraSwitch(String data, ICallingActionCallback callback) {
		try {
			JSONObject jsonObj = new JSONObject(data);
			String camera = jsonObj.optString("cameraType");
			if (!TextUtils.isEmpty(camera)) {
				callback.switchCamera(Integer.valueOf(camera) == 1);// 1是摄像头
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps the KEY_DATA JSON onto MemberInfo fields by name, using a new Gson instance on each
	 * call.
	 */
	private MemberInfo parseJson(String extra) {
		return new Gson().fromJson(extra, MemberInfo.class);
	}

	/**
	 * From API 33 the receiver is registered not exported; below it, it takes only broadcasts
	 * from holders of the app's own signature permission. Broadcasts from other apps never reach it.
	 */
	private static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter, "com.ixdaro.xiaoviedeochat.permission.APP_BROADCAST", null);
		}
	}

	/**
	 * The callback is stored before registering, so a broadcast that arrives straight away finds
	 * it. A registration failure is only logged, which leaves the callback set while nothing is
	 * delivered.
	 */
	public final void registerCalling(Context context, ICallingActionCallback callback) {
		mCallback = callback;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_CALLING_ACCPET_REFUSE");// 同意or拒绝
		intentFilter.addAction("ACTION_OTHERSIDE_STATE");// 对方状态:忙/
		intentFilter.addAction("ACTION_CALLING_IN");// 来电话
		intentFilter.addAction("ACTION_NOT_ONLINE");// 对方不在线
		intentFilter.addAction("ACTION_CAMERA_SWITCH");// 切换摄像头

		try {
			registerAppReceiver(context, mCallingReceiver, intentFilter);
		} catch (Exception e) {
			LogUtils.e("", e);
		}
	}

	/**
	 * Unregistering a receiver that was never registered throws IllegalArgumentException; it is
	 * caught and logged here, and mCallback is kept.
	 */
	public void unCallingRegister(Context context) {
		try {
			context.unregisterReceiver(mCallingReceiver);
		} catch (Exception e) {
			LogUtils.e("", e);
		}
	}

	/**
	 * 监听房间成员变化
	 */
	public final void registerMemberChange(Context context, IMemberChangeCallback callback) {
		mMemberChangeCallback = callback;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.tencent.avsdk.ACTION_MEMBER_CHANGE");
		try {
			registerAppReceiver(context, mMemberReceiver, intentFilter);
		} catch (Exception e) {
			LogUtils.e("", e);
		}
	}

	public void unRegisterMemberChange(Context context) {
		try {
			context.unregisterReceiver(mMemberReceiver);
		} catch (Exception e) {
			LogUtils.e("", e);
		}
	}

	public interface IMemberChangeCallback {
		void memberChangle();
	}

	public interface ICallingActionCallback {
		/**
		 * 对方正在通话
		 * 
		 * @param info
		 */
		void otherSideState(MemberInfo info);

		/**
		 * 同意
		 * 
		 * @param info
		 */
		void accpet(MemberInfo info);

		/**
		 * 拒绝&超时&对方正在通话
		 * 
		 * @param info
		 */
		void refuse(MemberInfo info);

		/**
		 * 对方不在线
		 * 
		 * @param info
		 */
		void notOnline(MemberInfo info);

		/**
		 * 来电
		 * 
		 * @param info
		 */
		void callingIn(MemberInfo info, ArrayList<MemberInfo> list);

		/**
		 * 切换摄像头
		 * 
		 * @param isOpen
		 */
		void switchCamera(boolean isOpen);
	}

	// av room simple callback
	public final void reigisterRoomState(Context context, IRoomStateCallback callback) {
		// Follows the same pattern as registerCalling: the callback is stored first, then
		// mRoomStateReceiver is registered for the room-created and room-closed actions, and
		// errors are only logged.
		mIRoomStateCallback = callback;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.tencent.avsdk.ACTION_ROOM_CREATE_COMPLETE");
		intentFilter.addAction("com.tencent.avsdk.ACTION_CLOSE_ROOM_COMPLETE");
		try {
			registerAppReceiver(context, mRoomStateReceiver, intentFilter);
		} catch (Exception e) {
			LogUtils.e("", e);
		}
	}
	public final void unReigisterRoomState(Context context) {
		try {
			context.unregisterReceiver(mRoomStateReceiver);
		} catch (Exception e) {
			LogUtils.e("", e);
		}
	}
	IRoomStateCallback mIRoomStateCallback;
	BroadcastReceiver mRoomStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mIRoomStateCallback == null) {
				return;
			}
			final String action = intent.getAction();
			if ("com.tencent.avsdk.ACTION_ROOM_CREATE_COMPLETE".equals(action)) {
				// A missing av_error_result defaults to 0 and so counts as success; any non-zero
				// code is reported as false.
				int result = intent.getIntExtra("av_error_result", 0);
				mIRoomStateCallback.onEnterRoomComplete(result == 0 ? true : false);
			} else if ("com.tencent.avsdk.ACTION_CLOSE_ROOM_COMPLETE".equals(action)) {
				// Close completion carries no result code and is always reported as true.
				mIRoomStateCallback.onExitRoomComplete(true);
			}
		}
	};

	public interface IRoomStateCallback {
		
		void onEnterRoomComplete(boolean result);

		void onExitRoomComplete(boolean result);
	}
}
