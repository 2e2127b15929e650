/*
 * Shows a device's QR code, name, bind code and logo, all taken from the DeviceInfo passed in the
 * launching intent. onCreate reads that extra before initData uses it. initData builds a 400 by
 * 400 QR image from the device GUID when one is present and hands the logo address to setIcon.
 * Page start and end are reported to the analytics agent in onResume and onPause.
 */
package com.ixdaro.xiaoviedeochat.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvovel.uilib.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.base.SimpleBaseActivity;
import com.ixdaro.xiaoviedeochat.domain.DeviceInfo;
import com.ixdaro.xiaoviedeochat.utils.QRUtils;
import com.ixdaro.xiaoviedeochat.view.CircleImageView;

public class ShowQRIconAcyivity extends SimpleBaseActivity {

	@ViewInject(R.id.my_qr_icon)
	ImageView my_qr_icon;

	@ViewInject(R.id.my_qr_icon_small)
	CircleImageView my_qr_icon_small;

	@ViewInject(R.id.my_qr_icon_small_name)
	TextView my_qr_icon_small_name;

	@ViewInject(R.id.my_qr_icon_small_bindcode)
	TextView my_qr_icon_small_bindcode;

	/** 设备信息 */
	private DeviceInfo mDeviceInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDeviceInfo = (DeviceInfo) getIntent().getSerializableExtra("DeviceInfo");
		initData();
	}
	
	@Override
	public int getContentViewResId() {
		return R.layout.activity_show_qr_icon;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

	private void initData() {

		// With an empty GUID no QR image is drawn, and the image view keeps its layout content.
		if (!TextUtils.isEmpty(mDeviceInfo.getDev_guid())) {
			Bitmap qrImageBitmap = QRUtils.createQRImage("http://app.vendor.example/d.php?devguid=" + mDeviceInfo.getDev_guid(), 400, 400);
			my_qr_icon.setImageBitmap(qrImageBitmap);
		}
		String bindCode = this.getIntent().getStringExtra("bindCode");
		// The bind code text is a localized label, then a colon, then the device's bind code.
		my_qr_icon_small_bindcode.setText(getResources().getString(R.string.xiaoxi_bindcode) + ":" + mDeviceInfo.getBindCode());
		my_qr_icon_small_name.setText(mDeviceInfo.getName());
		setIcon(mDeviceInfo.getLogo(), my_qr_icon_small);
	}

	/**
	 * Closes the screen without setting a result.
	 */
	public void onBack(View v) {
		finish();
	}

	/**
	 * 显示logo
	 */
	private void setIcon(String address, ImageView image) {
		// With an address, the image loader fetches it using memory and disk caching. It shows the
		// default avatar while loading, on failure or for an empty URI. Without an address, the
		// default avatar is set as the view's background instead.
		if (!TextUtils.isEmpty(address)) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					// 加载中
					.showImageOnLoading(R.drawable.avater_default)
					// 加载失败
					.showImageOnFail(R.drawable.avater_default)
					// 空的
					.showImageForEmptyUri(R.drawable.avater_default)
					// 设置缓存
					.cacheInMemory(true) 
					.cacheOnDisk(true)
			         .build();
			imageLoader.displayImage(address, image, options);
		} else {
			image.setBackgroundResource(R.drawable.avater_default);
		}
	}
}
