/*
 * A daemon thread that feeds the audio/video SDK a fixed gray frame, used in place of a camera.
 * While canRun is true it reads the AVContext from the application's QavsdkControl, sends the
 * frame, and sleeps for one frame interval. It stops when canRun is set to false, when the context
 * is gone, or when it is interrupted.
 */
package com.ixdaro.xiaoviedeochat.av;

import android.content.Context;

import com.ixdaro.xiaoviedeochat.application.MyApplication;
import com.tencent.av.sdk.AVContext;

import java.util.Arrays;

/**
 * 外部数据源：在 canRun 为 true 期间按帧率向 SDK 送入视频帧（灰色 I420 画面，不用摄像头）
 */
public class ExternalCaptureThread extends Thread {

	private static final int WIDTH = 320;
	private static final int HEIGHT = 240;
	/**
	 * 66 ms between frames is about 15 frames per second.
	 */
	private static final int FRAME_INTERVAL_MS = 66;

	/**
	 * volatile so that a false set from another thread is seen by the loop.
	 */
	public volatile boolean canRun = true;

	private final Context mContext;

	public ExternalCaptureThread(Context context) {
		mContext = context.getApplicationContext();
		// As a daemon thread it does not keep the process running.
		setDaemon(true);
	}

	@Override
	public void run() {
		// I420 uses 1.5 bytes per pixel: 320*240*3/2 = 115200 bytes.
		byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
		// 0x80 is the middle value for luma and the neutral value for chroma, which gives a plain
		// gray picture.
		Arrays.fill(frame, (byte) 0x80);
		while (canRun) {
			// The context is looked up again each frame, so when the SDK context goes away the
			// loop ends.
			AVContext avContext = ((MyApplication) mContext).getQavsdkControl().getAVContext();
			if (avContext == null) {
				break;
			}
			avContext.getVideoCtrl().fillExternalCaptureFrame(frame, WIDTH, HEIGHT);
			try {
				Thread.sleep(FRAME_INTERVAL_MS);
			} catch (InterruptedException e) {
				// Interrupting the thread ends it, even while it is sleeping.
				break;
			}
		}
	}
}
