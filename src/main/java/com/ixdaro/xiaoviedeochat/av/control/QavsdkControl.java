/*
 * Owns one AV SDK context and the app-side state around it: the signed-in identifier, the start
 * progress, a snapshot of room members and the camera helper. startContext has to succeed, shown
 * by a broadcast with result 0, before getAVContext returns the context; enterRoom, exitRoom, the
 * member list and the camera calls depend on that. stopContext drops the context at once. The room
 * and audio delegates turn SDK events into broadcasts limited to this package, rebuilding the
 * member list first so receivers can read it. The video-layer methods at the end keep the calls
 * the UI makes, but apart from onCreate's broadcast they do nothing.
 */
package com.ixdaro.xiaoviedeochat.av.control;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixdaro.xiaoviedeochat.av.MemberInfo;
import com.tencent.av.sdk.AVAudioCtrl;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVEndpoint;
import com.tencent.av.sdk.AVRoom;

import java.util.ArrayList;

/**
 * 音视频 SDK 的统一入口（由 MyApplication 创建）：开启/关闭上下文、进出房间、成员列表、
 * 摄像头、扬声器和视频显示。SDK 回调的结果以 com.tencent.avsdk.ACTION_* 广播发给本应用，
 * 额外参数 av_error_result（0 为成功）、identifier、isEnable、isFront。
 */
public class QavsdkControl {

	/**
	 * Action strings of the intents sent through broadcast(); receivers must register for these
	 * exact values.
	 */
	static final String ACTION_START_CONTEXT_COMPLETE = "com.tencent.avsdk.ACTION_START_CONTEXT_COMPLETE";
	static final String ACTION_CLOSE_CONTEXT_COMPLETE = "com.tencent.avsdk.ACTION_CLOSE_CONTEXT_COMPLETE";
	static final String ACTION_ROOM_CREATE_COMPLETE = "com.tencent.avsdk.ACTION_ROOM_CREATE_COMPLETE";
	static final String ACTION_CLOSE_ROOM_COMPLETE = "com.tencent.avsdk.ACTION_CLOSE_ROOM_COMPLETE";
	static final String ACTION_SURFACE_CREATED = "com.tencent.avsdk.ACTION_SURFACE_CREATED";
	static final String ACTION_VIDEO_SHOW = "com.tencent.avsdk.ACTION_VIDEO_SHOW";
	static final String ACTION_VIDEO_CLOSE = "com.tencent.avsdk.ACTION_VIDEO_CLOSE";
	static final String ACTION_ENABLE_CAMERA_COMPLETE = "com.tencent.avsdk.ACTION_ENABLE_CAMERA_COMPLETE";
	static final String ACTION_ENABLE_EXTERNAL_CAPTURE_COMPLETE = "com.tencent.avsdk.ACTION_ENABLE_EXTERNAL_CAPTURE_COMPLETE";
	static final String ACTION_SWITCH_CAMERA_COMPLETE = "com.tencent.avsdk.ACTION_SWITCH_CAMERA_COMPLETE";
	static final String ACTION_MEMBER_CHANGE = "com.tencent.avsdk.ACTION_MEMBER_CHANGE";
	static final String ACTION_OUTPUT_MODE_CHANGE = "com.tencent.avsdk.ACTION_OUTPUT_MODE_CHANGE";

	/**
	 * Extra keys: av_error_result carries the SDK result code, with 0 for success, and identifier
	 * names the member in video show and close intents.
	 */
	static final String EXTRA_AV_ERROR_RESULT = "av_error_result";
	static final String EXTRA_IDENTIFIER = "identifier";
	static final String EXTRA_IS_ENABLE = "isEnable";
	static final String EXTRA_IS_FRONT = "isFront";

	private final Context mContext;
	private final AVVideoControl mAVVideoControl;
	private final AVEndpointControl mAVEndpointControl;

	/** 从 startContext 到 stopContext 持有；开启成功后 getAVContext 才返回它 */
	private volatile AVContext mAVContext = null;
	/**
	 * True only after the start callback reported 0; getAVContext checks it, so a context that is
	 * still starting stays hidden from callers.
	 */
	private volatile boolean mIsStarted = false;
	private boolean mIsInStartContext = false;
	/**
	 * Never null, because startContext maps a null identifier to empty, so the equals calls on it
	 * cannot throw.
	 */
	private String mSelfIdentifier = "";
	/**
	 * Rebuilt by onMemberChange; handed out only as copies.
	 */
	private final ArrayList<MemberInfo> mMemberList = new ArrayList<MemberInfo>();

	public QavsdkControl(Context context) {
		mContext = context;
		mAVVideoControl = new AVVideoControl(this);
		mAVEndpointControl = new AVEndpointControl();
	}

	/** 只发给本应用 */
	void broadcast(Intent intent) {
		// Limiting the intent to this package keeps other apps from receiving it.
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}

	/**
	 * 以 identifier 登录音视频 SDK；已用同一身份开启（或正在开启）时不重复开启
	 */
	public void startContext(String identifier, String sig) {
		// A held context with the same identifier, whether started or still starting, makes this
		// return early; a different identifier stops the old context first, so only one exists.
		if (mAVContext != null) {
			if (mSelfIdentifier.equals(identifier)) {
				return;
			}
			stopContext();
		}
		final AVContext avContext = new AVContext();
		avContext.getAudioCtrl().setDelegate(mAudioDelegate);
		// Stored before start, so a second startContext during the start sees it and does not open
		// another context.
		mAVContext = avContext;
		mSelfIdentifier = identifier == null ? "" : identifier;
		mIsInStartContext = true;
		avContext.start(identifier, sig, new AVContext.StartCallback() {
			@Override
			public void onComplete(int result) {
				mIsInStartContext = false;
				// On failure the context is dropped, so a later startContext begins fresh instead
				// of returning early.
				mIsStarted = result == 0;
				if (!mIsStarted) {
					mAVContext = null;
				}
				broadcast(new Intent(ACTION_START_CONTEXT_COMPLETE).putExtra(EXTRA_AV_ERROR_RESULT, result));
			}
		});
	}

	public void stopContext() {
		AVContext avContext = mAVContext;
		if (avContext == null) {
			return;
		}
		// Cleared before stop so getAVContext returns null at once; the close broadcast always
		// carries result 0.
		mAVContext = null;
		mIsStarted = false;
		mIsInStartContext = false;
		avContext.stop(new AVContext.StopCallback() {
			@Override
			public void onComplete() {
				broadcast(new Intent(ACTION_CLOSE_CONTEXT_COMPLETE).putExtra(EXTRA_AV_ERROR_RESULT, 0));
			}
		});
	}

	public boolean hasAVContext() {
		return getAVContext() != null;
	}

	public boolean isInStartContext() {
		return mIsInStartContext;
	}

	/** 开启成功后的 SDK 上下文，未开启时为 null */
	public AVContext getAVContext() {
		return mIsStarted ? mAVContext : null;
	}

	public void enterRoom(int roomId) {
		AVContext avContext = getAVContext();
		if (avContext != null) {
			// Does nothing before the start has succeeded; the outcome arrives as
			// ACTION_ROOM_CREATE_COMPLETE.
			avContext.enterRoom(roomId, mRoomDelegate);
		}
	}

	public void exitRoom() {
		AVContext avContext = getAVContext();
		if (avContext != null) {
			avContext.exitRoom();
		}
	}

	private final AVRoom.Delegate mRoomDelegate = new AVRoom.Delegate() {
		@Override
		public void onEnterRoomComplete(int result) {
			broadcast(new Intent(ACTION_ROOM_CREATE_COMPLETE).putExtra(EXTRA_AV_ERROR_RESULT, result));
		}

		@Override
		public void onExitRoomComplete(int result) {
			// The list is rebuilt before the broadcast; when the context has no room it ends up
			// empty.
			onMemberChange();
			broadcast(new Intent(ACTION_CLOSE_ROOM_COMPLETE).putExtra(EXTRA_AV_ERROR_RESULT, result));
		}

		@Override
		public void onMembersChanged(int event, String[] identifiers) {
			onMemberChange();
			// For video on and off events, each identifier except this user's own gets its own
			// show or close intent. Example: VIDEO_ON for self, a and b sends two
			// ACTION_VIDEO_SHOW intents, one for a and one for b. ACTION_MEMBER_CHANGE follows for
			// every event.
			if (event == AVRoom.EVENT_VIDEO_ON || event == AVRoom.EVENT_VIDEO_OFF) {
				for (String identifier : identifiers) {
					if (!identifier.equals(mSelfIdentifier)) {
						broadcast(new Intent(event == AVRoom.EVENT_VIDEO_ON ? ACTION_VIDEO_SHOW : ACTION_VIDEO_CLOSE)
								.putExtra(EXTRA_IDENTIFIER, identifier));
					}
				}
			}
			broadcast(new Intent(ACTION_MEMBER_CHANGE));
		}
	};

	private final AVAudioCtrl.Delegate mAudioDelegate = new AVAudioCtrl.Delegate() {
		@Override
		public void onOutputModeChange(int outputMode) {
			broadcast(new Intent(ACTION_OUTPUT_MODE_CHANGE));
		}
	};

	/** 按房间当前成员重建成员列表 */
	public void onMemberChange() {
		// Cleared first, so with no started context or no room the list ends empty rather than
		// stale.
		mMemberList.clear();
		AVContext avContext = getAVContext();
		AVRoom room = avContext == null ? null : avContext.getRoom();
		if (room == null) {
			return;
		}
		for (AVEndpoint endpoint : room.getEndpointList()) {
			MemberInfo info = new MemberInfo();
			info.identifier = endpoint.getIdentifier();
			info.isVideoIn = endpoint.hasVideo();
			mMemberList.add(info);
		}
	}

	public ArrayList<MemberInfo> getMemberList() {
		// A new list, so callers cannot change the internal one and later rebuilds leave their
		// copy as it was.
		return new ArrayList<MemberInfo>(mMemberList);
	}

	public String getSelfIdentifier() {
		return mSelfIdentifier;
	}

	public AVEndpointControl getAVEndpointControl() {
		return mAVEndpointControl;
	}

	public AVVideoControl getAVVideoControl() {
		return mAVVideoControl;
	}

	// ---- 摄像头与外部数据源 ----

	public boolean getIsEnableCamera() {
		return mAVVideoControl.getIsEnableCamera();
	}

	public boolean getIsFrontCamera() {
		return mAVVideoControl.getIsFrontCamera();
	}

	public boolean getIsInOnOffCamera() {
		return mAVVideoControl.getIsInOnOffCamera();
	}

	public void setIsInOnOffCamera(boolean isInOnOffCamera) {
		mAVVideoControl.setIsInOnOffCamera(isInOnOffCamera);
	}

	public boolean getIsInSwitchCamera() {
		return mAVVideoControl.getIsInSwitchCamera();
	}

	public boolean getIsEnableExternalCapture() {
		return mAVVideoControl.getIsEnableExternalCapture();
	}

	public boolean getIsInOnOffExternalCapture() {
		return mAVVideoControl.getIsInOnOffExternalCapture();
	}

	public void setIsOnOffExternalCapture(boolean isOnOff) {
		mAVVideoControl.setIsOnOffExternalCapture(isOnOff);
	}

	/** @return 错误码，0 为请求已发出 */
	public int toggleEnableCamera() {
		return mAVVideoControl.toggleEnableCamera();
	}

	/** @return 错误码，0 为请求已发出 */
	public int toggleSwitchCamera() {
		return mAVVideoControl.toggleSwitchCamera();
	}

	/** @return 错误码，0 为请求已发出 */
	public int enableExternalCapture(boolean isEnable) {
		return mAVVideoControl.enableExternalCapture(isEnable);
	}

	/** 打开或关闭用户视频数据回调，返回是否成功 */
	public boolean enableUserRender(boolean isEnable) {
		// Returns true exactly when a started context exists.
		return getAVContext() != null;
	}

	/** 听筒模式时为 true（按钮提示切到扬声器） */
	public boolean getHandfreeChecked() {
		AVContext avContext = getAVContext();
		// False without a started context; true only when the audio output mode is the headset
		// mode.
		return avContext != null
				&& avContext.getAudioCtrl().getAudioOutputMode() == AVAudioCtrl.OUTPUT_MODE_HEADSET;
	}

	// ---- 视频层：SDK 替身没有渲染器，除了界面建好时的广播，这些调用什么也不做 ----

	public void onCreate(Application application, View contentView) {
		// Sent right away, so listeners waiting for the surface can go on.
		broadcast(new Intent(ACTION_SURFACE_CREATED));
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void setSelfId(String selfId) {
	}

	public void setLocalHasVideo(boolean isEnable, boolean isCallOut, String selfId) {
	}

	public void setRemoteHasVideo(boolean hasVideo, String identifier) {
	}

	public void setRemoteHasVideo(String identifier, int videoSrcType, boolean hasVideo) {
	}

	public void setRotation(int rotation) {
	}

	public void setNetType(int netType) {
	}
}
