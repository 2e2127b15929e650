/*
 * Scans QR codes from the camera preview. One-shot preview callbacks send one frame at a time to a
 * HandlerThread for decoding, and each result goes back to the main handler. A failure asks for
 * the next frame, and a success ends scanning. The camera opens in onResume and closes in onPause,
 * and the preview starts once both the camera and the surface exist, whichever arrives first. The
 * handled flag stops further frames and any reopening once a result arrives. With isfromsetting
 * the result is posted to the server as a device link; otherwise it is returned through setResult.
 */
package com.ixdaro.xiaoviedeochat.zxing;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvitia.qrcode.QRCodeDecoder;
import com.google.gson.reflect.TypeToken;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.activity.MainActivity;
import com.ixdaro.xiaoviedeochat.api.GsonRequest;
import com.ixdaro.xiaoviedeochat.api.RequestManager;
import com.ixdaro.xiaoviedeochat.application.Constant;
import com.ixdaro.xiaoviedeochat.domain.BaseResponse;
import com.ixdaro.xiaoviedeochat.domain.DeviceInfo;
import com.ixdaro.xiaoviedeochat.utils.BindUtils;
import com.ixdaro.xiaoviedeochat.utils.ToastUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 二维码扫描：相机预览帧在解码线程中识别，结果回到主线程。
 * 从设置页“设备互联”进入（isfromsetting）时把扫到的设备与当前设备互联，否则把结果返回给调用页面。
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {


	private Camera camera;
	private SurfaceHolder surfaceHolder;
	/**
	 * Records whether the preview surface exists, set in surfaceCreated and cleared in
	 * surfaceDestroyed, so openCamera knows whether it can start the preview right away.
	 */
	private boolean hasSurface;
	/** 已得到结果，不再解码 */
	private boolean handled;
	private HandlerThread decodeThread;
	private Handler decodeHandler;

	/**
	 * Runs on the main looper, so handleResult and requestFrame touch the camera on the main
	 * thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case R.id.decode_succeeded:
				handleResult((String) msg.obj);
				break;
			case R.id.decode_failed:
				// A failed decode asks for exactly one more frame, so at most one frame is waiting
				// in the decoder at any time.
				requestFrame();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxing_capture);
		surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		surfaceHolder.addCallback(this);

		// Decoding runs on its own thread so it does not block the main thread, and the decoder
		// instance is only used on that thread.
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			private final QRCodeDecoder decoder = new QRCodeDecoder();

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == R.id.decode) {
					// arg1 and arg2 carry the preview width and height that onPreviewFrame
					// attached.
					String text = decoder.decode((byte[]) msg.obj, msg.arg1, msg.arg2);
					mainHandler.obtainMessage(text != null ? R.id.decode_succeeded : R.id.decode_failed,
							text).sendToTarget();
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		closeCamera();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the decode looper, and messages still queued there are not handled.
		decodeThread.quit();
	}

	private void openCamera() {
		// Not reopening after a result means a finished scan does not restart when the activity
		// resumes, for example while the link request is still pending.
		if (camera != null || handled) {
			return;
		}
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		// Covers both Camera.open returning null and throwing. In either case the activity
		// finishes.
		if (camera == null) {
			finish();
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes()
				.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
		// This rotates only the on-screen preview. Frame data passed to the decoder keeps the
		// sensor's orientation.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			camera.setDisplayOrientation(90);
		}
		if (hasSurface) {
			startPreview();
		}
		// Requests the first frame. After this, each failed decode requests the next one.
		requestFrame();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before stopping and releasing, so no frame arrives for a
			// released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * 请求下一帧预览数据
	 */
	private void requestFrame() {
		// A one-shot callback delivers a single frame and then removes itself.
		if (camera != null && !handled) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		decodeHandler.obtainMessage(R.id.decode, size.width, size.height, data).sendToTarget();
	}

	private void handleResult(String text) {
		// Ignores any result after the first one.
		if (handled) {
			return;
		}
		handled = true;
		closeCamera();
		if (getIntent().getBooleanExtra("isfromsetting", false)) {
			linkDevice(text);
			return;
		}
		Intent data = new Intent();
		// Passes the caller's fragment flag back unchanged. The scanned text goes under both
		// GUI_ID and RESULT, along with the extracted bind code.
		data.putExtra(MainActivity.FLAG_FRAGMENT, getIntent().getIntExtra(MainActivity.FLAG_FRAGMENT, 0));
		data.putExtra(Constant.GUI_ID, text);
		data.putExtra(Constant.BIND_CODE, getBindCode(text));
		data.putExtra(Constant.RESULT, text);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 二维码中带 bindCode 参数时取出，否则为空串
	 */
	private String getBindCode(String text) {
		// Takes the query parameter named by Constant.BIND_CODE from a hierarchical URI. A
		// non-hierarchical URI, such as a scheme followed by no slash, or a URI without that
		// parameter, gives an empty string.
		Uri uri = Uri.parse(text);
		String bindCode = uri.isHierarchical() ? uri.getQueryParameter(Constant.BIND_CODE) : null;
		return bindCode == null ? "" : bindCode;
	}

	/**
	 * 设备互联：把扫到的设备（devguid）与当前设备关联
	 */
	private void linkDevice(String text) {
		// Sends the current device's guid, the scanned device id extracted by BindUtils.devGuid,
		// and ca_type 1.
		Map<String, String> params = new HashMap<String, String>();
		params.put(Constant.PARAMS_DEV_GUID, AccountInfoManager.getInstance().getCurrentDeviceGuid());
		params.put("ass_id", BindUtils.devGuid(text));
		params.put("ca_type", "1");
		GsonRequest<BaseResponse<DeviceInfo>> request = new GsonRequest<BaseResponse<DeviceInfo>>(
				Request.Method.POST, " http://api.example/rom/api/111", params,
				new TypeToken<BaseResponse<DeviceInfo>>() {
				}.getType(),
				new Response.Listener<BaseResponse<DeviceInfo>>() {
					@Override
					public void onResponse(BaseResponse<DeviceInfo> response) {
						// Codes 0, 4, -13 and -17 each show their own message, and any other code
						// shows nothing. Every response and every network error then finishes the
						// activity.
						switch (response.getCode()) {
						case 0:
							ToastUtils.showShort(R.string.bind_sucess);
							break;
						case 4:
							ToastUtils.showShort(R.string.device_binded);
							break;
						case -13:
							ToastUtils.showShort(R.string.device_guid_is_empty);
							break;
						case -17:
							ToastUtils.showShort(R.string.device_guid_no_exit);
							break;
						}
						finish();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.showShort(R.string.connet_server_faild);
						finish();
					}
				});
		RequestManager.addRequest(request, this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		// The surface may arrive after the camera is open. Either path starts the preview once
		// both exist.
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
