/*
 * Shows a device's QR code over a blurred copy of its logo, reading the logo address from
 * "dev_logo" and the GUID from "dev_guid" in the launching intent. When the address is empty,
 * initView blurs the bundled logo drawable. Otherwise it loads the remote image twice: once to
 * blur into the background and once into the round logo view. The back button posts RUSH_USER_LIST
 * on the default EventBus before finishing.
 */
package com.ixdaro.xiaoviedeochat.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.zalvovel.uilib.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.base.SimpleBaseActivity;
import com.ixdaro.xiaoviedeochat.event.EventType;
import com.ixdaro.xiaoviedeochat.utils.DisplayImageOptionsUtil;
import com.ixdaro.xiaoviedeochat.utils.FastBlur;
import com.ixdaro.xiaoviedeochat.utils.QRUtils;
import com.ixdaro.xiaoviedeochat.view.CircleImageView;

import de.greenrobot.event.EventBus;

public class ShowXiaoXiQRcodeActivity extends SimpleBaseActivity implements OnClickListener{

	
	@ViewInject(R.id.iv_back)
	ImageView iv_back ;
	
	@ViewInject(R.id.iv_device_detail_logo)
	ImageView iv_device_detail_logo ;
	
	@ViewInject(R.id.iv_show_qr_code)
	ImageView iv_show_qr_code ;
	
	@ViewInject(R.id.circle_logo)
	CircleImageView circle_logo;
	
	@Override
	public int getContentViewResId() {
		return R.layout.activity_show_device_qrcode ;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initOnClickListener();
		initView();
	}
	
	private void initOnClickListener() {
		iv_back.setOnClickListener(this);
	}

	private void initView() {

		// An empty logo string selects the bundled drawable, and the round logo view is then left
		// as laid out.
		if(getIntent().getStringExtra("dev_logo").equals("")){
			iv_device_detail_logo.setImageBitmap(FastBlur.getGoSiMoHU(ShowXiaoXiQRcodeActivity.this, BitmapFactory.decodeResource(this.getResources(), R.drawable.logo)));
		}else{
			// The blurred background is set only when loading completes, so it stays unchanged
			// while the image loads or if loading fails.
			ImageLoader.getInstance().loadImage(getIntent().getStringExtra("dev_logo"), new SimpleImageLoadingListener(){
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					iv_device_detail_logo.setImageBitmap(FastBlur.getGoSiMoHU(ShowXiaoXiQRcodeActivity.this, loadedImage));
				}
			});
			
			ImageLoader.getInstance().displayImage(getIntent().getStringExtra("dev_logo"), circle_logo, DisplayImageOptionsUtil.radiu_180_options);
			
		}
		// Drawn in both branches: a 400 by 400 QR image encoding the fixed address followed by the
		// device GUID.
		iv_show_qr_code.setImageBitmap(QRUtils.createQRImage("http://app.vendor.example/d.php?devguid=" + getIntent().getStringExtra("dev_guid"), 400, 400));
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Subscribers receive RUSH_USER_LIST before this screen closes.
			EventBus.getDefault().post(EventType.RUSH_USER_LIST);
			finish();
			break;
		}
	}
}
