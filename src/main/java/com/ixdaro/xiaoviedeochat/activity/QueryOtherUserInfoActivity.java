/*
 * Shows another contact's profile from a DeviceInfo passed as the "user_info" extra and serves as
 * the entry point for calling that contact. initData fills the name, picks the account line from
 * getCa_type, and loads a background and an avatar from the logo. The back icon finishes the
 * activity, and the call row starts AvActivity only for contacts of type "0". The @ViewInject
 * fields are used directly after super.onCreate, so they must be bound by then.
 */
package com.ixdaro.xiaoviedeochat.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvovel.uilib.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.av.activity.AvActivity;
import com.ixdaro.xiaoviedeochat.base.SimpleBaseActivity;
import com.ixdaro.xiaoviedeochat.domain.DeviceInfo;
import com.ixdaro.xiaoviedeochat.utils.DisplayImageOptionsUtil;
import com.ixdaro.xiaoviedeochat.utils.FastBlur;
import com.ixdaro.xiaoviedeochat.view.CircleImageView;

/**
 * 显示其它用户信息的界面，客户可以通过该作为拨打电话的入口
 * */
public class QueryOtherUserInfoActivity extends SimpleBaseActivity implements View.OnClickListener {

	@ViewInject(R.id.iv_back)
	ImageView iv_back;
	@ViewInject(R.id.ll_call)
	LinearLayout ll_call;
	@ViewInject(R.id.tv_account_id)
	TextView tv_account_id;
	@ViewInject(R.id.iv_device_detail_logo)
	ImageView iv_device_detail_logo;
	@ViewInject(R.id.tv_user_name)
	TextView tv_user_name;
	@ViewInject(R.id.circle_logo)
	CircleImageView circle_logo;
	
	/**
	 * initData dereferences this without a null check, so the "user_info" extra is required.
	 */
	private DeviceInfo contactInfo;

	@Override
	public int getContentViewResId() {
		return R.layout.acitivity_query_other_user_info;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initOnClickListener();
		initData();
	}

	private void initOnClickListener() {
		iv_back.setOnClickListener(this);
		ll_call.setOnClickListener(this);
	}
	
	private void initData(){
		contactInfo = (DeviceInfo) getIntent().getSerializableExtra("user_info");
		
		contactInfo = (DeviceInfo) getIntent().getSerializableExtra("user_info");
		// Concatenating with "" shows a null name as the text "null".
		tv_user_name.setText(contactInfo.getName()+""); //账户的昵称
		// For a user, the email is shown only when the phone is empty; otherwise the phone.
		if(contactInfo.getCa_type().equals("0")){
			//对其它用户进行操作
			if(contactInfo.getEmail()!=null && !contactInfo.getEmail().equals("")){
				if(contactInfo.getPhone()==null || contactInfo.getPhone().equals("")){
					tv_account_id.setText(contactInfo.getEmail()+"");
				}else{
					tv_account_id.setText(contactInfo.getPhone()+"");
				}
			}else{
				// With no email, the phone is shown even when it is null, which displays "null".
				tv_account_id.setText(contactInfo.getPhone()+"");
			}
		}else if(contactInfo.getCa_type().equals("1")){
			//对设备进行操作
			tv_account_id.setText(contactInfo.getDev_guid()+""); //设备的GUID
		}
		
		// An empty logo blurs the bundled logo resource and leaves circle_logo as it is. Otherwise
		// the same URL is loaded twice: once raw for the blurred background, and once into the
		// round avatar with radiu_180_options.
		if(contactInfo.getLogo().equals("")){
			iv_device_detail_logo.setImageBitmap(FastBlur.getGoSiMoHU(this, BitmapFactory.decodeResource(getResources(), R.drawable.logo)));
		}else{
			//加载界面的背景图片
			ImageLoader.getInstance().loadImage(contactInfo.getLogo(), new SimpleImageLoadingListener(){
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					iv_device_detail_logo.setImageBitmap(FastBlur.getGoSiMoHU(QueryOtherUserInfoActivity.this, loadedImage));
				}
				
			});
			
			ImageLoader.getInstance().displayImage(contactInfo.getLogo(), circle_logo, DisplayImageOptionsUtil.radiu_180_options);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_call:
			//拨打的是一个用户电话
			if(contactInfo.getCa_type().equals("0")){
				Log.i("QueryOtherUserInfoActivity", "Test 拨打好友电话");
				// Passes the contact's customerId, name and logo, plus true, to start the call
				// screen.
				AvActivity.startCallActivity(this, contactInfo.getCustomerId(), contactInfo.getName(),contactInfo.getLogo(), true);
			}
			
			break;
		default:
			break;
		}
	}

}
