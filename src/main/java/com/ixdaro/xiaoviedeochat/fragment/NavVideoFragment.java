/*
 * Shows the current device's avatar, name and action buttons, and routes taps to a call, habit,
 * settings, profile-setup or scanner screen. onCreate registers a broadcast receiver, and
 * onActivityCreated binds the views and their listeners. When an "action_update_current_device"
 * broadcast arrives, initData fills the header from AccountInfoManager's current device. onClick
 * reads the deviceInfo field that initData stored, so the actions rely on that field having been
 * set. The video action is throttled to one attempt per 3000 ms and checks the network and the AV
 * context first.
 */
package com.ixdaro.xiaoviedeochat.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvovel.uilib.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.activity.HabitActivity;
import com.ixdaro.xiaoviedeochat.activity.MainActivity;
import com.ixdaro.xiaoviedeochat.activity.MoreSettingActivity;
import com.ixdaro.xiaoviedeochat.activity.SetUserInfoActivity;
import com.ixdaro.xiaoviedeochat.application.MyApplication;
import com.ixdaro.xiaoviedeochat.av.activity.AvActivity;
import com.ixdaro.xiaoviedeochat.base.BaseFragment;
import com.ixdaro.xiaoviedeochat.domain.DeviceInfo;
import com.ixdaro.xiaoviedeochat.logic.QavSdkLogic;
import com.ixdaro.xiaoviedeochat.utils.FastBlur;
import com.ixdaro.xiaoviedeochat.utils.NetUtils;
import com.ixdaro.xiaoviedeochat.view.CircleImageView;
import com.ixdaro.xiaoviedeochat.zxing.MipcaActivityCapture;

/**
 * 视频聊天
 * 
 */
public class NavVideoFragment extends BaseFragment implements View.OnClickListener {

	private RelativeLayout contentLayout;
	
	private RelativeLayout setPromptLayout;
	
	private CircleImageView iconImage;
	private ImageView iconBackImage;
	
	private TextView nameText;
	
	private Button habitBtn;
	private Button remoteBtn;
	private Button settingBtn;
	private Button videoBtn;
	private DeviceInfo deviceInfo;
	/**
	 * Log tag built from the runtime class name.
	 */
	private final String TAG = getClass().getSimpleName();
	/**
	 * Time of the last accepted habit tap, compared in the habit branch of onClick.
	 */
	private long lastTime =0;
	@ViewInject(R.id.ll_no_contact)
	private RelativeLayout ll_no_contact;
	/**
	 * Request code used when this fragment starts the scanner.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	@ViewInject(R.id.tv_add_device)
	private TextView tv_add_device;
	/**
	 * Refreshes the header when the current device changes; an "action_control" broadcast is
	 * received but ignored.
	 */
	BroadcastReceiver mContactUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"action_update_current_device")) {// 更新当前设备
				initData();
			}
		}
	};
	/**
	 * Time in milliseconds of the last accepted video tap; it starts at 0, so the first tap always
	 * passes the 3000 ms check.
	 */
	private long lastVideoClick = 0;
	
	private LinearLayout videoLayout;
	private LinearLayout settingLayout;
	private LinearLayout habitLayout;

	private Button setPromptBtn;
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName()); // 统计页面
	}
	
	
	@Override
	protected int getContentView() {
		return R.layout.fragment_nav_video;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}
	

	/**
	 * Sends every tap to onClick; it must run after initView has found these views, or the calls
	 * would fail on null.
	 */
	private void initOnClickListener() {
		
		tv_add_device.setOnClickListener(this);
		habitBtn.setOnClickListener(this);
		remoteBtn.setOnClickListener(this);
		settingBtn.setOnClickListener(this);
		videoBtn.setOnClickListener(this);
		videoLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		habitLayout.setOnClickListener(this);
		setPromptBtn.setOnClickListener(this);
	}

	/**
	 * Looks up each view from the inflated layout and then attaches the listeners, in that order.
	 */
	private void initView() {
		contentLayout = (RelativeLayout) getView().findViewById(
				R.id.fragment_nav_video_content_layout);
		setPromptLayout = (RelativeLayout) getView().findViewById(
				R.id.fragment_nav_video_set_Prompt_layout);
		iconImage = (CircleImageView) getView().findViewById(
				R.id.fragment_nav_video_icon_image);
		iconBackImage = (ImageView) getView().findViewById(
				R.id.fragment_nav_video_icon_back_image);
		nameText = (TextView) getView()
				.findViewById(R.id.fragment_nav_video_name_text);

		habitBtn = (Button) getView().findViewById(
				R.id.fragment_nav_video_fn_habit_btn);
		remoteBtn = (Button) getView().findViewById(
				R.id.fragment_nav_video_fn_remote_btn);
		settingBtn = (Button) getView().findViewById(
				R.id.fragment_nav_video_fn_setting_btn);
		videoBtn = (Button) getView().findViewById(
				R.id.fragment_nav_video_fn_video_btn);
		
		videoLayout = (LinearLayout)getView().findViewById(R.id.fragment_nav_video_fn_video_layout);
		settingLayout = (LinearLayout)getView().findViewById(R.id.fragment_nav_video_fn_setting_layout);
		habitLayout = (LinearLayout)getView().findViewById(R.id.fragment_nav_video_fn_habit_layout);
		setPromptBtn = (Button)getView().findViewById(R.id.fragment_nav_video_set_Prompt_btn);
		
		initOnClickListener();
	
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter filter = new IntentFilter();
		filter.addAction("action_contact");
		filter.addAction("action_update_current_device");
		// Removed again in onDestroy; the register and unregister calls must stay paired on the
		// same activity.
		getActivity().registerReceiver(mContactUpdateReceiver, filter);
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, TAG + "onDestroy");
		getActivity().unregisterReceiver(mContactUpdateReceiver);
		super.onDestroy();
	}


	/**
	 * Example: with no current device, only ll_no_contact shows. An admin device with an empty
	 * name shows the content and the set-up prompt, and the name text falls back to
	 * R.string.default_name.
	 */
	private void initData() {
		deviceInfo = AccountInfoManager.getInstance().getCurrentDeviceInfo();
		if (deviceInfo ==null) {
			ll_no_contact.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
			setPromptLayout.setVisibility(View.GONE);
		} else {
			ll_no_contact.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			setPromptLayout.setVisibility(View.GONE);
			// The prompt to finish the profile shows only to an admin, and only when the logo or
			// the name is empty.
			if(deviceInfo.getIsAdmin().equals(DeviceInfo.IS_ADMIN)){
				if(TextUtils.isEmpty(deviceInfo.getLogo()) || TextUtils.isEmpty(deviceInfo.getName())){
					setPromptLayout.setVisibility(View.VISIBLE);
				}
			}
			
        	// A non-empty logo URL is loaded into iconImage asynchronously. The background is then
        	// set in a callback: from the loaded bitmap on success, or from the default avatar on
        	// failure.
        	if (deviceInfo.getLogo() != null && !deviceInfo.getLogo().equals("")) {
        		ImageLoader.getInstance().displayImage(
        				deviceInfo.getLogo(),
        				iconImage,
        				new ImageLoadingListener() {
        					
        					@Override
        					public void onLoadingStarted(String imageUri, View view) {

        					}

        					@Override
        					public void onLoadingFailed(String imageUri, View view,
        							FailReason failReason) {

        						// On failure both views get the default avatar; the background
        						// gets the version returned by FastBlur.getGoSiMoHU.
        						iconBackImage
        						.setImageBitmap(
        								FastBlur.getGoSiMoHU(getActivity(),
        										BitmapFactory.decodeResource(
        												getActivity().getResources(),
        												R.drawable.avater_default)));
        						
        						iconImage.setImageBitmap(BitmapFactory
        								.decodeResource(getActivity().getResources(),
        										R.drawable.avater_default));
        					}

        					@Override
        					public void onLoadingComplete(String imageUri,
        							View view, Bitmap loadedImage) {
        						// On success ImageLoader has filled iconImage, so only the
        						// background needs setting here.
        						iconBackImage
        						.setImageBitmap(FastBlur.getGoSiMoHU(getActivity(),
        								loadedImage));
        					}

        					@Override
        					public void onLoadingCancelled(String imageUri, View view) {

        					}
        				});
        	} else {
        		// With no logo, the default avatar is used at once without any network load.
        		iconBackImage
        		.setImageBitmap(FastBlur.getGoSiMoHU(getActivity(),
        				BitmapFactory.decodeResource(getActivity()
        						.getResources(), R.drawable.avater_default)));
        		iconImage.setImageBitmap(BitmapFactory.decodeResource(
        				getActivity().getResources(), R.drawable.avater_default));
        	}
			if (deviceInfo.getName() != null&&!deviceInfo.getName().equals("")) {
				nameText.setText(deviceInfo.getName());
			} else {
				nameText.setText(getActivity().getResources().getString(R.string.default_name));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The intent and bundle are used only by the cases that break out to the shared tail;
		// cases that return ignore them.
		Intent fnIntent = new Intent();
		Bundle fnBundle = new Bundle();
		switch (v.getId()) {
		case R.id.fragment_nav_video_fn_remote_layout:
		case R.id.fragment_nav_video_fn_remote_btn:

			// Starts a call to the device's customer id, with no throttle or network check.
			AvActivity.startCallActivity(getActivity(),
					deviceInfo.getCustomerId(), deviceInfo.getName(), deviceInfo.getLogo(),
					true);

			return;
		case R.id.fragment_nav_video_fn_video_layout:			
		case R.id.fragment_nav_video_fn_video_btn:
			// Example: lastVideoClick = 8000 and a tap at 10000 gives 2000 < 3000, so the tap is
			// ignored. A tap at 11500 proceeds. The timestamp is stored before the checks, so a
			// failed attempt also starts a new 3000 ms window.
			long cur = System.currentTimeMillis();
			if(cur - lastVideoClick >= 3000){
			lastVideoClick = cur;
			if(!NetUtils.isNetworkConnected(MyApplication.getInstance())){
				Toast.makeText(MyApplication.getAppContext(), R.string.the_current_network, Toast.LENGTH_LONG).show();
				return;
			}
			// If the AV context is not ready, SDK start-up begins and this tap ends; a later tap,
			// at least 3000 ms on, can start the call.
			if(MyApplication.getInstance().getQavsdkControl().getAVContext()==null){
				Toast.makeText(MyApplication.getAppContext(), R.string.initiating_video, Toast.LENGTH_LONG).show();
				QavSdkLogic.initQavSDK();
				return;
			}
				AvActivity.startCallActivity(getActivity(),
						deviceInfo.getCustomerId(), deviceInfo.getName(), deviceInfo.getLogo(),
						true);
			}
			
			return;
		case R.id.fragment_nav_video_fn_habit_layout:
		case R.id.fragment_nav_video_fn_habit_btn:
			
			long currentTime = System.currentTimeMillis();
			// Records the tap time and targets HabitActivity; the shared tail starts it with the
			// device attached.
			if(currentTime - lastTime > 3){
				lastTime = currentTime;
				fnIntent.setClass(getActivity(), HabitActivity.class);
			}
			break;
		case R.id.fragment_nav_video_fn_setting_layout:			
		case R.id.fragment_nav_video_fn_setting_btn:
			fnIntent.setClass(getActivity(), MoreSettingActivity.class);
			break;
			
		case R.id.fragment_nav_video_set_Prompt_btn:
			// Opens the profile editor with the device under "DeviceInfo"; the result goes to the
			// host activity under REQUEST_CODE_SET_DEVICE.
			getActivity().startActivityForResult(new Intent(getContext(),
					  SetUserInfoActivity.class).putExtra("DeviceInfo", deviceInfo), MainActivity.REQUEST_CODE_SET_DEVICE);
			return;
		case R.id.tv_add_device:// 设备连接

			Intent MipcaIntent = new Intent();
			MipcaIntent.putExtra(MainActivity.FLAG_FRAGMENT, MainActivity.FLAG_CHAT_FRAGMENT);
			MipcaIntent.setClass(getActivity(), MipcaActivityCapture.class);
			MipcaIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Uses this class's request code 1, and the result goes to the host activity's
			// onActivityResult.
			getActivity().startActivityForResult(MipcaIntent,
					SCANNIN_GREQUEST_CODE);

			return;
		default:
			break;
		}
		// This tail is shared by the habit, setting and default cases: it puts the current device
		// under "DeviceInfo" and starts whatever class the case set.
		fnBundle.putSerializable("DeviceInfo", deviceInfo);
		fnIntent.putExtras(fnBundle);
		getActivity().startActivity(fnIntent);
	
	}

}
