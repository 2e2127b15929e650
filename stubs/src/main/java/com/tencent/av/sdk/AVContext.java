/*
 * Stand-in for the Tencent AV SDK, written from the app's calls (own code, not the vendor's).
 * Starting and stopping a context and entering and leaving a room answer through the callbacks on
 * the main looper, with success; a room holds the contexts of this process that entered its id.
 * No audio or video flows and the user signature is not checked.
 */
package com.tencent.av.sdk;

import android.os.Handler;
import android.os.Looper;

public class AVContext {

	public static final int RESULT_OK = 0;
	public static final int RESULT_FAILED = 1;

	public interface StartCallback {
		void onComplete(int result);
	}

	public interface StopCallback {
		void onComplete();
	}

	private static final int STATE_NEW = 0;
	private static final int STATE_STARTING = 1;
	private static final int STATE_STARTED = 2;
	private static final int STATE_STOPPED = 3;

	final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final AVAudioCtrl mAudioCtrl = new AVAudioCtrl(this);
	private final AVVideoCtrl mVideoCtrl = new AVVideoCtrl(this);
	private int mState = STATE_NEW;
	private String mIdentifier;
	private AVRoom mRoom;
	private AVRoom.Delegate mRoomDelegate;

	/** Logs in as identifier; the callback answers on the main looper. */
	public int start(String identifier, String sig, final StartCallback callback) {
		if (mState != STATE_NEW) {
			return RESULT_FAILED;
		}
		mIdentifier = identifier;
		mState = STATE_STARTING;
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mState == STATE_STARTING) {
					mState = STATE_STARTED;
					callback.onComplete(RESULT_OK);
				}
			}
		});
		return RESULT_OK;
	}

	/** Leaves the room, if any, and logs out; the callback answers on the main looper. */
	public void stop(final StopCallback callback) {
		exitRoom();
		mState = STATE_STOPPED;
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onComplete();
			}
		});
	}

	boolean isStarted() {
		return mState == STATE_STARTED;
	}

	public String getIdentifier() {
		return mIdentifier;
	}

	public AVAudioCtrl getAudioCtrl() {
		return mAudioCtrl;
	}

	public AVVideoCtrl getVideoCtrl() {
		return mVideoCtrl;
	}

	/** The room entered, or null outside a room. */
	public AVRoom getRoom() {
		return mRoom;
	}

	/** Enters the room with this id, which the other contexts in this process that entered it share. */
	public int enterRoom(int roomId, final AVRoom.Delegate delegate) {
		if (!isStarted() || mRoom != null) {
			return RESULT_FAILED;
		}
		final AVRoom room = AVRoom.get(roomId);
		mRoom = room;
		mRoomDelegate = delegate;
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mRoom == room) {
					delegate.onEnterRoomComplete(RESULT_OK);
					room.addMember(mIdentifier, mVideoCtrl.isCameraEnabled(), delegate);
				}
			}
		});
		return RESULT_OK;
	}

	/** Leaving a room stops the camera and the external capture. */
	public int exitRoom() {
		final AVRoom room = mRoom;
		final AVRoom.Delegate delegate = mRoomDelegate;
		if (room == null) {
			return RESULT_FAILED;
		}
		mRoom = null;
		mRoomDelegate = null;
		mVideoCtrl.closeAll();
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				room.removeMember(mIdentifier);
				delegate.onExitRoomComplete(RESULT_OK);
			}
		});
		return RESULT_OK;
	}
}
