/*
 * Stand-in for the Tencent AV SDK's audio control, written from the app's calls (own code, not
 * the vendor's). It keeps the microphone and output-mode settings; no audio flows.
 */
package com.tencent.av.sdk;

public class AVAudioCtrl {

	public static final int OUTPUT_MODE_HEADSET = 0;
	public static final int OUTPUT_MODE_SPEAKER = 1;

	public interface Delegate {
		void onOutputModeChange(int outputMode);
	}

	private final AVContext mContext;
	private Delegate mDelegate;
	private boolean mMicEnabled;
	private int mOutputMode = OUTPUT_MODE_HEADSET;

	AVAudioCtrl(AVContext context) {
		mContext = context;
	}

	public void setDelegate(Delegate delegate) {
		mDelegate = delegate;
	}

	/** @return whether the microphone is now in the asked state */
	public boolean enableMic(boolean enable) {
		if (!mContext.isStarted()) {
			return false;
		}
		mMicEnabled = enable;
		return true;
	}

	public boolean isMicEnabled() {
		return mMicEnabled;
	}

	/** A changed mode is reported to the delegate on the main looper. */
	public boolean setAudioOutputMode(final int mode) {
		if (mode != OUTPUT_MODE_HEADSET && mode != OUTPUT_MODE_SPEAKER) {
			return false;
		}
		if (mode != mOutputMode) {
			mOutputMode = mode;
			mContext.mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mDelegate != null) {
						mDelegate.onOutputModeChange(mode);
					}
				}
			});
		}
		return true;
	}

	public int getAudioOutputMode() {
		return mOutputMode;
	}
}
