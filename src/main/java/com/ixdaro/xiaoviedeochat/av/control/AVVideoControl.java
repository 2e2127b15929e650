/*
 * Wraps the SDK video controller of QavsdkControl's current context for turning the camera on and
 * off, switching front and back, and external capture. Each request method looks the controller up
 * anew, so it returns the null-pointer error code while no context has been started. When the SDK
 * accepts a request, the method sets an in-progress flag. The SDK completion callback clears that
 * flag and then broadcasts the result through QavsdkControl, so the UI can tell that a request is
 * pending between the call and the broadcast.
 */
package com.ixdaro.xiaoviedeochat.av.control;

import android.content.Intent;

import com.ixdaro.xiaoviedeochat.av.DemoConstants;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVVideoCtrl;

/**
 * 摄像头开关、前后切换和外部数据源。返回值为错误码（0 表示请求已发出），
 * 结果由 SDK 回调后以广播通知界面。
 */
public class AVVideoControl {

	private final QavsdkControl mControl;
	private boolean mIsInOnOffCamera = false;
	private boolean mIsInSwitchCamera = false;
	private boolean mIsInOnOffExternalCapture = false;

	AVVideoControl(QavsdkControl control) {
		mControl = control;
	}

	/**
	 * Looked up on each call because QavsdkControl.getAVContext returns null until the context
	 * start has succeeded, and again after stopContext.
	 */
	private AVVideoCtrl getVideoCtrl() {
		AVContext context = mControl.getAVContext();
		return context == null ? null : context.getVideoCtrl();
	}

	boolean getIsEnableCamera() {
		AVVideoCtrl videoCtrl = getVideoCtrl();
		return videoCtrl != null && videoCtrl.isCameraEnabled();
	}

	boolean getIsFrontCamera() {
		AVVideoCtrl videoCtrl = getVideoCtrl();
		// With no controller this reports the front camera, while the other state getters report
		// false.
		return videoCtrl == null || videoCtrl.isFrontCamera();
	}

	boolean getIsEnableExternalCapture() {
		AVVideoCtrl videoCtrl = getVideoCtrl();
		return videoCtrl != null && videoCtrl.isExternalCaptureEnabled();
	}

	boolean getIsInOnOffCamera() {
		return mIsInOnOffCamera;
	}

	void setIsInOnOffCamera(boolean isInOnOffCamera) {
		mIsInOnOffCamera = isInOnOffCamera;
	}

	boolean getIsInSwitchCamera() {
		return mIsInSwitchCamera;
	}

	boolean getIsInOnOffExternalCapture() {
		return mIsInOnOffExternalCapture;
	}

	void setIsOnOffExternalCapture(boolean isOnOff) {
		mIsInOnOffExternalCapture = isOnOff;
	}

	int toggleEnableCamera() {
		AVVideoCtrl videoCtrl = getVideoCtrl();
		if (videoCtrl == null) {
			return DemoConstants.DEMO_ERROR_NULL_POINTER;
		}
		// Asks for the opposite of the current camera state; the callback clears the pending flag
		// before broadcasting, so receivers already see it cleared.
		int result = videoCtrl.enableCamera(!videoCtrl.isCameraEnabled(), new AVVideoCtrl.CompleteCallback() {
			@Override
			public void onComplete(boolean enable, int result) {
				mIsInOnOffCamera = false;
				mControl.broadcast(new Intent(QavsdkControl.ACTION_ENABLE_CAMERA_COMPLETE)
						.putExtra(QavsdkControl.EXTRA_AV_ERROR_RESULT, result)
						.putExtra(QavsdkControl.EXTRA_IS_ENABLE, enable));
			}
		});
		// The flag marks a pending request only when the SDK accepted it with result 0; a nonzero
		// code leaves nothing pending and is passed back to the caller.
		mIsInOnOffCamera = result == 0;
		return result;
	}

	int toggleSwitchCamera() {
		// Example: front camera now (true) gives switchCamera(false), that is, the back camera.
		return switchCamera(!getIsFrontCamera());
	}

	/**
	 * 切换到前置（front 为 true）或后置摄像头
	 */
	public int switchCamera(boolean front) {
		AVVideoCtrl videoCtrl = getVideoCtrl();
		if (videoCtrl == null) {
			return DemoConstants.DEMO_ERROR_NULL_POINTER;
		}
		int result = videoCtrl.switchCamera(front, new AVVideoCtrl.CompleteCallback() {
			@Override
			public void onComplete(boolean isFront, int result) {
				mIsInSwitchCamera = false;
				mControl.broadcast(new Intent(QavsdkControl.ACTION_SWITCH_CAMERA_COMPLETE)
						.putExtra(QavsdkControl.EXTRA_AV_ERROR_RESULT, result)
						.putExtra(QavsdkControl.EXTRA_IS_FRONT, isFront));
			}
		});
		mIsInSwitchCamera = result == 0;
		return result;
	}

	int enableExternalCapture(boolean isEnable) {
		AVVideoCtrl videoCtrl = getVideoCtrl();
		if (videoCtrl == null) {
			return DemoConstants.DEMO_ERROR_NULL_POINTER;
		}
		int result = videoCtrl.enableExternalCapture(isEnable, new AVVideoCtrl.CompleteCallback() {
			@Override
			public void onComplete(boolean enable, int result) {
				mIsInOnOffExternalCapture = false;
				mControl.broadcast(new Intent(QavsdkControl.ACTION_ENABLE_EXTERNAL_CAPTURE_COMPLETE)
						.putExtra(QavsdkControl.EXTRA_AV_ERROR_RESULT, result)
						.putExtra(QavsdkControl.EXTRA_IS_ENABLE, enable));
			}
		});
		// Same rule as the camera toggle: pending only when the request was accepted.
		mIsInOnOffExternalCapture = result == 0;
		return result;
	}
}
