/*
 * Stand-in for the Tencent AV SDK's video control, written from the app's calls (own code, not
 * the vendor's). Camera and external-capture requests answer through the callback on the main
 * looper with success; there is no camera and captured frames go nowhere.
 */
package com.tencent.av.sdk;

public class AVVideoCtrl {

	public interface CompleteCallback {
		/** value: the camera or capture state asked for (for switchCamera: front) */
		void onComplete(boolean value, int result);
	}

	private final AVContext mContext;
	private boolean mCameraEnabled;
	private boolean mFrontCamera = true;
	private volatile boolean mExternalCaptureEnabled;

	AVVideoCtrl(AVContext context) {
		mContext = context;
	}

	public int enableCamera(final boolean enable, final CompleteCallback callback) {
		if (!mContext.isStarted()) {
			return AVContext.RESULT_FAILED;
		}
		mContext.mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				mCameraEnabled = enable;
				AVRoom room = mContext.getRoom();
				if (room != null) {
					room.setHasVideo(mContext.getIdentifier(), enable);
				}
				callback.onComplete(enable, AVContext.RESULT_OK);
			}
		});
		return AVContext.RESULT_OK;
	}

	public int switchCamera(final boolean front, final CompleteCallback callback) {
		if (!mContext.isStarted()) {
			return AVContext.RESULT_FAILED;
		}
		mContext.mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				mFrontCamera = front;
				callback.onComplete(front, AVContext.RESULT_OK);
			}
		});
		return AVContext.RESULT_OK;
	}

	public int enableExternalCapture(final boolean enable, final CompleteCallback callback) {
		if (!mContext.isStarted()) {
			return AVContext.RESULT_FAILED;
		}
		mContext.mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				mExternalCaptureEnabled = enable;
				callback.onComplete(enable, AVContext.RESULT_OK);
			}
		});
		return AVContext.RESULT_OK;
	}

	/** Takes one frame from the external source (any thread); refused while external capture is off. */
	public int fillExternalCaptureFrame(byte[] data, int width, int height) {
		return mExternalCaptureEnabled ? AVContext.RESULT_OK : AVContext.RESULT_FAILED;
	}

	public boolean isCameraEnabled() {
		return mCameraEnabled;
	}

	public boolean isFrontCamera() {
		return mFrontCamera;
	}

	public boolean isExternalCaptureEnabled() {
		return mExternalCaptureEnabled;
	}

	void closeAll() {
		mCameraEnabled = false;
		mExternalCaptureEnabled = false;
	}
}
