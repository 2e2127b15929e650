package com.ixdaro.xiaoviedeochat.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.base.SimpleBaseActivity;

public class PhotoDisplayActivity extends SimpleBaseActivity implements View.OnClickListener{
	private Button deleteBtn;
	private ImageView displayImage;
	private String url;
	private boolean isLocal;
	/**
	 * This stays false unless the delete branch runs, so a plain back press returns "result" =
	 * false.
	 */
	private boolean isUpdate = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		url = getIntent().getStringExtra("url");
		isLocal = getIntent().getBooleanExtra("isLoack", false);
		init();
		initData();
	}
	private void init() {
		displayImage = (ImageView) findViewById(R.id.activity_photo_display_image);
		deleteBtn = (Button) findViewById(R.id.activity_photo_display_deletebtn);
	}
	private void initData() {
		ImageLoader.getInstance().displayImage(changeUrl(url), displayImage, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				// Only the failure callback is handled. It replaces the image with the
				// R.drawable.xi_logo resource.
				displayImage.setImageDrawable(getResources().getDrawable(R.drawable.xi_logo));
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
	}
	private String changeUrl(String url) {
		if (isLocal) {
			return "file://"+url;
		}
		return url;
	}
	/**
	 * This takes a View so it can serve as a layout click handler, and it is also called with
	 * null. The result code is always RESULT_OK, so the caller must read the "result" extra to
	 * tell delete from back.
	 */
	public void onBack(View view){
		Intent intent = new Intent();
		intent.putExtra("result", isUpdate);
		setResult(RESULT_OK, intent);
		finish();
	}
	@Override
	public int getContentViewResId() {
		return R.layout.activity_photo_display;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_photo_display_deletebtn:
			// The flag has to be set before onBack, because onBack copies it into the result
			// intent.
			isUpdate = true;
			onBack(null);
			break;

		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled by onBack, which finishes with a result, and the key event is not passed
		// to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			onBack(null);
			return false; 
		} else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
