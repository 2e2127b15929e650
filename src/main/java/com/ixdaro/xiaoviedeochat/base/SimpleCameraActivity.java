/*
 * Base activity that launches the system camera to write a photo into a timestamped file under a
 * public Pictures subfolder. init prepares the folder in onCreate. startCameraActivity builds the
 * target file and URI and keeps them in filePath and imageFileUri. After a successful capture,
 * onActivityResult asks the media scanner to index that URI. filePath and imageFileUri are saved
 * in onSaveInstanceState and restored in onCreate, so the result can still be handled if the
 * activity was recreated while the camera was in front.
 */
package com.ixdaro.xiaoviedeochat.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 相机的基础类 <br/>
 * 
 * <br/>
 * 保存uri到bundle中是为了解决横竖屏相机返回时的问题<br/>
 * 不必重建，重载onConfigurationChanged方法
 * 
 * 
 */
public abstract class SimpleCameraActivity extends SimpleBaseActivity {

	public final String TAG = getClass().getSimpleName();
	/** 请求相机的Code */
	public static final int TAKE_PHOTO = 1000 + 1;
	/** 保存路径的KEY */
	public static final String SAVE_FILE = "SAVE_FILE";
	/** 保存Uri的KEY */
	public static final String SAVE_URI = "SAVE_URI";
	/**
	 * 文件类型
	 */
	/** 图片 */
	public final static int TYPE_FILE_IMAGE = 11;
	/** 视频 */
	public final static int TYPE_FILE_VEDIO = 22;

	/** 保存路径 */
	public String filePath = "";
	/** 保存文件名 */
	public String fileName = "";
	/** 存储(文件夹)路径 */
	public File mediaStorageDir = null;
	/** 存储(文件)路径 */
	public File mediaStorageFile = null;
	/** 用于保存大图片，防止通过data传输可能出现的问题 */
	public Uri imageFileUri = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); // 需要先调用
		init();
		// Restores the pending photo's path and URI after recreation, so onActivityResult scans
		// the right file.
		if (savedInstanceState != null) {
			filePath = savedInstanceState.getString(SAVE_FILE);
			imageFileUri = savedInstanceState.getParcelable(SAVE_URI);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "拍照路径=" + filePath);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(SAVE_FILE, filePath);
		outState.putParcelable(SAVE_URI, imageFileUri);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		saveData();
	}

	private void saveData() {

	}

	/**
	 * 初始化信息
	 */
	private void init() {
		// 设置图片保存路径
		mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"XiaoxiPictures");
		// Only MEDIA_REMOVED counts as no storage, and then the folder is not created. Any other
		// state tries mkdirs, and a failure is logged but not reported.
		if (Environment.MEDIA_REMOVED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(getApplicationContext(), "oh,no, SD卡不存在", Toast.LENGTH_SHORT).show();
		} else {
			if (!mediaStorageDir.exists()) {
				if (!mediaStorageDir.mkdirs()) {
					Log.i(TAG, "创建图片存储路径目录失败");
					Log.i(TAG, "mediaStorageDir : " + mediaStorageDir.getPath());
				}
			}
		}

	}

	/**
	 * 加载手机相机
	 */
	public void startCameraActivity() {
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		// Kept on the instance, and later in saved state, because the camera writes to this URI
		// and does not hand it back. It is null when storage is removed, yet the camera is still
		// started.
		imageFileUri = createOutFileUri(TYPE_FILE_IMAGE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
		startActivityForResult(intent, TAKE_PHOTO);
	}

	/**
	 * 建立相机原图保存路径
	 * 
	 * @param fileType
	 *           文件类型
	 * @return
	 */
	public Uri createOutFileUri(int fileType) {
		mediaStorageFile = createOutFile(fileType);
		return mediaStorageFile == null ? null : Uri.fromFile(mediaStorageFile);
	}

	/**
	 * 创建输出文件，无SD卡时返回null
	 * 
	 * @param type
	 *           类型
	 * @return
	 */
	private File createOutFile(int type) {
		if (!isStorageExist()) {
			return null;
		}
		return new File(createFilePath(type));
	}

	/**
	 * 创建文件路径
	 * 
	 * @param type
	 *           参数
	 * @return
	 */
	public String createFilePath(int type) {
		// Produces names like IMG_yyyyMMdd_HHmmss.jpg at one-second resolution, so two captures in
		// the same second get the same path. filePath is first reset to the folder plus a
		// separator. An unknown type returns null but leaves filePath as that folder prefix.
		fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		filePath = mediaStorageDir.getPath() + File.separator;
		if (type == TYPE_FILE_IMAGE) {
			filePath += "IMG_" + fileName + ".jpg";
		} else if (type == TYPE_FILE_VEDIO) {
			filePath += "VIDEO_" + fileName + ".mp4";
		} else {
			return null;
		}
		return filePath;
	}

	/**
	 * 当前系统是否含SD卡
	 * 
	 * @return
	 */
	public boolean isStorageExist() {
		boolean exists = true;
		String state = Environment.getExternalStorageState();// 获取SD卡当前状态
		// Only the removed state counts as missing and shows a toast; every other state returns
		// true.
		if (Environment.MEDIA_REMOVED.equals(state)) {
			Toast.makeText(getApplicationContext(), "oh,no, SD卡不存在", Toast.LENGTH_SHORT).show();
			exists = false;
		}
		return exists;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the camera's result is handled: a cancel does nothing, another non-OK result shows
		// a toast, and an OK result triggers a scan of imageFileUri.
		if (requestCode != TAKE_PHOTO || resultCode == Activity.RESULT_CANCELED) {
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			Toast.makeText(this, "ActivityResult resultCode error ", Toast.LENGTH_SHORT).show();
		} else {// 通知媒体库扫描新文件
			// imageFileUri is the one set before launch or restored in onCreate; it is null if
			// storage was removed at launch.
			Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageFileUri);
			sendBroadcast(localIntent);
		}

	}

}
