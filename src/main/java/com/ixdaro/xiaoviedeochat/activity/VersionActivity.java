/*
 * Offers an app update. On creation it takes the VersionInfo held by UpdateVersionLogic and shows
 * the local version, the remote version and the update hint. Update downloads the APK into the
 * download folder on external storage behind a non-cancelable progress dialog. The file goes to
 * the package installer only if its package name matches this app and its signatures equal the
 * installed ones; otherwise, or if the download fails, a failure toast appears. Cancel acts as
 * Back.
 */
package com.ixdaro.xiaoviedeochat.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.domain.VersionInfo;
import com.ixdaro.xiaoviedeochat.logic.UpdateVersionLogic;

import java.io.File;
import java.util.Arrays;

public class VersionActivity extends Activity implements View.OnClickListener {
	private TextView tv_name;
	private TextView tv_localVersion;
	private TextView tv_remoteVersion;
	private TextView tv_updateData;
	private TextView tv_cancel;
	private TextView tv_update;
	
	/**
	 * Null when UpdateVersionLogic has no pending version; the labels then stay unset and the
	 * update button does nothing.
	 */
	VersionInfo info;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version);
		
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_localVersion = (TextView) findViewById(R.id.tv_localVersion);
		tv_remoteVersion = (TextView) findViewById(R.id.tv_remoteVersion);
		tv_updateData = (TextView) findViewById(R.id.tv_updateData);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_update = (TextView) findViewById(R.id.tv_update);
		
		tv_cancel.setOnClickListener(this);
		tv_update.setOnClickListener(this);
		
		tv_name.setText(R.string.update_version_dialog_title);
		new UpdateVersionLogic();
		info = UpdateVersionLogic.getVersionInfo();
		if(info!=null){
			tv_localVersion.setText("version_code " + UpdateVersionLogic.getLocalVersion());
			tv_remoteVersion.setText(getResources().getString(R.string.version_to_be_updated) + info.getVersionCode());
			tv_updateData.setText(info.getUpdateHint());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			onBackPressed();
			break;
		case R.id.tv_update:
			if (info != null) {
				download(info);
			}
			break;
		default:
			break;
		}
	}
	
	private void download(VersionInfo info) {
		final ProgressDialog downloadDialog = new ProgressDialog(VersionActivity.this);				
		downloadDialog.setMessage(getResources().getString(R.string.downloading));
		// The dialog blocks the screen until onFailure or onSuccess dismisses it.
		downloadDialog.setCancelable(false);
		downloadDialog.show();

		
		// Dots in the version become underscores: version "2.1.0" gives xiaoxi_2_1_0.apk.
		final String fileName = "xiaoxi_"+info.getVersionCode().replace(".", "_")+".apk";
		final String filePath = Environment.getExternalStorageDirectory() + "/download/";

		
		HttpUtils hu = new HttpUtils();
		hu.download(info.getDownloadUrl(), filePath+fileName, new RequestCallBack<File>() {

			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				downloadDialog.dismiss();
				Toast.makeText(VersionActivity.this, R.string.download_failure, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				downloadDialog.dismiss();
				// The downloaded file must pass the package and signature check before it is
				// installed; a mismatch is reported as a download failure.
				if (isSignedLikeThisApp(filePath+fileName)) {
					installApk(filePath+fileName);
				} else {
					Toast.makeText(VersionActivity.this, R.string.download_failure, Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	/**
	 * Returns false when the archive can't be parsed, names another package, carries no
	 * signatures, or the installed package can't be looked up. It returns true only when both
	 * signature arrays match element by element in the same order.
	 */
	private boolean isSignedLikeThisApp(String apkPath) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (archive == null || !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return archive.signatures != null && archive.signatures.length > 0
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
    private void installApk(String filePath) {
    	Intent intent = new Intent(Intent.ACTION_VIEW);
        Log.e(MainActivity.class.getSimpleName(),"--filePath--"+filePath);
        intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
        startActivity(intent);
    }
}
