/*
 * Shows and edits settings for the device currently chosen in AccountInfoManager: its name, logo
 * and bind code, the auto-lock and auto-pickup switches, and a grid of the members bound to it.
 * onCreate fills the header from the stored DeviceInfo, wires the listeners, then posts for the
 * member list. When that reply arrives, fillData decides whether the logged-in account is the
 * device's admin, which changes what the unbind button, the grid's extra cell and the pick-up row
 * allow. Setting changes and unbinds are POSTed as GsonRequests through executeRequest, and
 * unbinds and child-screen results send the "action_update_device_list" and
 * "action_update_current_device" broadcasts so other screens reload. The list, isAdmin and
 * mDeviceInfo fields are shared by the adapter, the click handler, the height calculation and
 * onActivityResult.
 */
package com.ixdaro.xiaoviedeochat.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvovel.uilib.view.annotation.ViewInject;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.api.GsonRequest;
import com.ixdaro.xiaoviedeochat.application.Constant;
import com.ixdaro.xiaoviedeochat.base.SimpleBaseActivity;
import com.ixdaro.xiaoviedeochat.bluetoothlegatt.DeviceScanActivity;
import com.ixdaro.xiaoviedeochat.domain.BaseResponse;
import com.ixdaro.xiaoviedeochat.domain.DeviceInfo;
import com.ixdaro.xiaoviedeochat.domain.SimpleResponse;
import com.ixdaro.xiaoviedeochat.utils.ButtonUtils;
import com.ixdaro.xiaoviedeochat.utils.OtherUtils;
import com.ixdaro.xiaoviedeochat.utils.SPUtils;
import com.ixdaro.xiaoviedeochat.utils.ToastUtils;
import com.ixdaro.xiaoviedeochat.view.CircleImageView;
import com.ixdaro.xiaoviedeochat.view.SwitchButton;
import com.ixdaro.xiaoviedeochat.zxing.MipcaActivityCapture;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreSettingActivity extends SimpleBaseActivity {
	private final String TAG = "MoreSettingActivity";

	@ViewInject(R.id.rl_show_CircularProgress)
	RelativeLayout rl_show_CircularProgress;

	@ViewInject(R.id.ll_rebot_info)
	LinearLayout ll_rebot_info;
	
	@ViewInject(R.id.civ_robot_icon)
	CircleImageView civ_robot_icon;
	
	@ViewInject(R.id.tv_robot_nick_name)
	TextView tv_robot_nick_name;
	
	@ViewInject(R.id.tv_robot_nick_bindCode)
	TextView tv_robot_nick_bindCode;
	
	
	@ViewInject(R.id.rl_auto_lock_set_layout)
	RelativeLayout rl_auto_lock_set_layout;

	@ViewInject(R.id.switch_auto_lock)
	SwitchButton switch_auto_lock;

	@ViewInject(R.id.switch_pick_up)
	SwitchButton switch_pick_up;

	@ViewInject(R.id.control_ly)
	View control_ly;
	
	@ViewInject(R.id.et_auto_lock_set_clock_text)
	EditText et_auto_lock_set_clock_text;
	
	@ViewInject(R.id.et_auto_lock_set_duration_text)
	EditText et_auto_lock_set_duration_text;
	
	@ViewInject(R.id.bt_auto_lock_set_btn)
	Button bt_auto_lock_set_btn;
	
	@ViewInject(R.id.bt_cover_all)
	Button bt_cover_all;
	
	@ViewInject(R.id.bt_more_setting_remove)
	Button bt_more_setting_remove;
	
	@ViewInject(R.id.gv_more_setting)
	GridView gv_more_setting;
	
	@ViewInject(R.id.rl_pick_up)
	RelativeLayout rl_pick_up;
	
	private MyGridViewAdapter myGridViewAdapter;
	private Button robot_unbound_all_ok;
	private Button robot_unbound_all_cancel;
	
	/**
	 * Request codes that tell onActivityResult which child screen answered: the admin unbind
	 * picker, the name and logo editor, and a member's detail page.
	 */
	private final int REQUEST_CODE_UNBIND_ADMIN=1;
	private final int REQUEST_CODE_SET_DEVICE = 2;
	private final int REQUEST_CODE_FAMILY = 3;
	/**
	 * sureDialog and AddDialog are kept in fields so the buttons inside them can dismiss them.
	 */
	private AlertDialog sureDialog;
	private DeviceInfo mDeviceInfo;
	private AlertDialog AddDialog;
	/**
	 * Set only by fillData. It is true when the first member marked admin in the server list is
	 * the logged-in customer. It adds the trailing cell to the grid, selects the admin unbind
	 * dialog and changes the grid height sum.
	 */
	private boolean isAdmin;
	/**
	 * Members of the device as returned by the member-list request. It stays null until that
	 * request succeeds, and onActivityResult trims it in place when a member page reports a
	 * removal.
	 */
	private List<DeviceInfo> list;
	private TextView tv_add_friends;
	private TextView tv_equipment_interconnection;
	/**
	 * Preference keys for the last auto-lock clock and duration texts the server accepted;
	 * initData refills the two fields from them.
	 */
	private final String KEY_AUTO_CLOCK = "KEY_AUTO_CLOCK";
	private final String KEY_AUTO_CLOCK_DURATION = "KEY_AUTO_CLOCK_DURATION";

	@Override
	public int getContentViewResId() {
		return R.layout.activity_more_setting2;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The device picked elsewhere. Its guid, id and logo are copied into the manager's
		// current-device fields before anything else reads them.
		mDeviceInfo = AccountInfoManager.getInstance().getCurrentDeviceInfo();

		AccountInfoManager.getInstance().setCurrentDeviceGuid(mDeviceInfo.getDev_guid());
		AccountInfoManager.getInstance().setCurrentDeviceId(mDeviceInfo.getCustomerId());
		AccountInfoManager.getInstance().setCurrentDeviceLogo(mDeviceInfo.getLogo());

		// initData and setListener both read mDeviceInfo. getFamilyData runs last because its
		// reply may call setListener again and fills the grid.
		initData();
		setListener();
		getFamilyData();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Re-read on every start, so later requests use whatever device info the manager holds at
		// that time.
		mDeviceInfo = AccountInfoManager.getInstance().getCurrentDeviceInfo();
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session and page timing; each start here is paired with the matching end in
        // onPause.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

	public void onBack(View view) {
		finish();
	}

	/**
	 * Asks the server to unbind devID for customerId, and type selects a single or an all-members
	 * unbind. The progress overlay stays up until a reply or an error arrives.
	 */
	private void unbind(String customerId, String operantionId, String devID, String type) {
		rl_show_CircularProgress.setVisibility(View.VISIBLE);
		String url = " http://server.example/rom/api/112";
		Map<String, String> params = new HashMap<String, String>();
		params.put("operantionId", operantionId);
		params.put("customerId", customerId);
		params.put("type", type);
		params.put("devId", devID);

		GsonRequest<BaseResponse<SimpleResponse>> request = new GsonRequest<BaseResponse<SimpleResponse>>(
				Request.Method.POST,
				url,
				params,
				new TypeToken<BaseResponse<SimpleResponse>>() {
				}.getType(),

				new Response.Listener<BaseResponse<SimpleResponse>>() {
					@Override
					public void onResponse(BaseResponse<SimpleResponse> response) {
						switch (response.getCode()) {
							// On success the manager's current device is cleared and the screen
							// closes, because the device it shows is no longer bound.
							case 0:
								AccountInfoManager.getInstance().clearCurrentDeviceInfo();
								rl_show_CircularProgress.setVisibility(View.GONE);
								ToastUtils.showShort(R.string.unbind);
								finish();
								break;
							case 2:
								ToastUtils.showShort(R.string.cookie_no_useful);
								break;
							default:
								break;
						}
						// Runs after every parsed reply, whatever its code, so device lists
						// elsewhere are asked to reload even when the unbind was refused.
						rl_show_CircularProgress.setVisibility(View.GONE);
						MoreSettingActivity.this.sendBroadcast(new Intent("action_update_device_list"));
						MoreSettingActivity.this.sendBroadcast(new Intent("action_update_current_device"));
					}
				},

				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						rl_show_CircularProgress.setVisibility(View.GONE);
					}
				});
		executeRequest(request);

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from the three child screens. Every branch ends in super.onActivityResult except
		// the early returns.
		switch(requestCode){
		case REQUEST_CODE_UNBIND_ADMIN:
			// The picker answers with "unbind_admin". A value of -1, which is also the default
			// when the extra is missing, makes the method return without unbinding, broadcasting
			// or calling super. Any other value unbinds the current customer from the device as a
			// single unbind.
			if(resultCode==Activity.RESULT_OK){
				int state = data.getIntExtra("unbind_admin", -1);
				if (state == -1) return;
				unbind(AccountInfoManager.getInstance().getCustomerId(),
						AccountInfoManager.getInstance().getCustomerId(),mDeviceInfo.getCustomerId() ,Constant.UNBIND_TYPE_SINGLE);
			}
			// Sent on cancel as well as after a completed unbind.
			sendBroadcast(new Intent("action_update_device_list"));//更新
			break;
		case REQUEST_CODE_SET_DEVICE:
			if(resultCode==Activity.RESULT_OK){
				// An empty name keeps the old text. The logo is reloaded whenever "mBitmap" is
				// present; an empty value makes setIcon show the default avatar.
				String device_name = data.getStringExtra("device_name");
				if(!TextUtils.isEmpty(device_name)){
					tv_robot_nick_name.setText(data.getStringExtra("device_name"));
				}
				String device_logo = data.getStringExtra("mBitmap");
				if(device_logo!=null){
					setIcon(device_logo, civ_robot_icon);
				}
			}
			sendBroadcast(new Intent("action_update_device_list"));//更新
			sendBroadcast(new Intent("action_update_current_device"));//更新
			break;
		case REQUEST_CODE_FAMILY:
			if(resultCode==Activity.RESULT_OK){
				// A ca_type of "0" removes the person whose customer id matches user_id. Any other
				// value removes the ca_type "1" entry whose dev_guid matches. An empty ca_type
				// returns without touching the list or calling super.
				String ca_type = data.getStringExtra("ca_type");
				if(!TextUtils.isEmpty(ca_type)){
					if(ca_type.equals("0")){
						String user_id = data.getStringExtra("user_id");
						for(DeviceInfo dc : list){
							if(dc.getCustomerId().equals(user_id)){
								// Breaking right after remove stops the for-each iterator from
								// advancing over a modified list, which would throw
								// ConcurrentModificationException.
								list.remove(dc);
								break;
							}
						}
					}else{
						String dev_guid = data.getStringExtra("dev_guid");
						for(DeviceInfo dc : list){
							if(dc.getCa_type().equals("1")&&dc.getDev_guid().equals(dev_guid)){
								list.remove(dc);
								break;
							}
						}
					}
					// The grid height is set by hand, so it must be recomputed whenever the row
					// count may shrink.
					setGridViewHeight(gv_more_setting);
					myGridViewAdapter.notifyDataSetChanged();
					sendBroadcast(new Intent("action_update_device_list"));//更新
				}else{
					return;
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Does nothing when no current device is set. The switch states and the member grid are filled
	 * later by setListener and fillData.
	 */
	private void initData() {
		if (mDeviceInfo!=null) {
			// Pulls initial focus onto the header row, so neither auto-lock field holds it when
			// the screen opens.
			ll_rebot_info.setFocusable(true);
			ll_rebot_info.setFocusableInTouchMode(true);
			ll_rebot_info.requestFocus();
			setIcon(mDeviceInfo.getLogo(), civ_robot_icon);
			if(TextUtils.isEmpty(mDeviceInfo.getName())){
				// With no name, the header shows the default label, a colon and the device's
				// customer id, e.g. "<default>:12345".
				tv_robot_nick_name.setText(getResources().getString(R.string.default_name)+":"+OtherUtils.getString(mDeviceInfo.getCustomerId()));
			}else{
				tv_robot_nick_name.setText(OtherUtils.getString(mDeviceInfo.getName()));
			}
			tv_robot_nick_bindCode.setText(getResources().getString(R.string.xiaoxi_bindcode)+":"+mDeviceInfo.getBindCode());

			// Restores what postAutoLockerInfo saved after its last successful reply. A null
			// result means nothing was saved, and the layout's own text stays.
			String autoClock = SPUtils.getPrefString(this, KEY_AUTO_CLOCK, null);
			String autoDuration = SPUtils.getPrefString(this,KEY_AUTO_CLOCK_DURATION,null);

			if(null!=autoClock){
				et_auto_lock_set_clock_text.setText(autoClock);
			}
			
			if(null!=autoDuration){
				et_auto_lock_set_duration_text.setText(autoDuration);
			}
		}
	}
	
	/**
	 * Loads the device's members for the grid. Code 0 hands over to fillData, which hides the
	 * progress overlay itself. Every other outcome hides the overlay here, with a toast for the
	 * known error codes and for a network failure.
	 */
	private void getFamilyData() {
		rl_show_CircularProgress.setVisibility(View.VISIBLE);
		String url = " http://server.example/rom/api/113";//获取成员列表
		Map<String, String> params = new HashMap<String, String>();
		params.put("customerId", AccountInfoManager.getInstance().getCustomerId());
		params.put("devId",  mDeviceInfo.getCustomerId());
		params.put("dev_guid", mDeviceInfo.getDev_guid());

		GsonRequest<BaseResponse<List<DeviceInfo>>> request = new GsonRequest<BaseResponse<List<DeviceInfo>>>(
				Request.Method.POST,
				url,
				params,
				new TypeToken<BaseResponse<List<DeviceInfo>>>() { }.getType(),

				new Response.Listener<BaseResponse<List<DeviceInfo>>>() {
					@Override
					public void onResponse(BaseResponse<List<DeviceInfo>> response) {

						switch (response.getCode()) {
							case 0:
								fillData(response);
								break;
							case -1:
								ToastUtils.showShort(R.string.account_no_exit);
								rl_show_CircularProgress.setVisibility(View.GONE);
								break;
							case -10:
								ToastUtils.showShort(R.string.password_is_wrong);
								rl_show_CircularProgress.setVisibility(View.GONE);
								break;
							case 2:
								ToastUtils.showShort(R.string.cookie_no_useful);
								rl_show_CircularProgress.setVisibility(View.GONE);
								break;
							default:
								rl_show_CircularProgress.setVisibility(View.GONE);
								break;
						}

					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						ToastUtils.showShort(R.string.connet_server_faild);
						rl_show_CircularProgress.setVisibility(View.GONE);
					}
				});
		executeRequest(request);
	}

	/**
	 * Called once for each successful member request. The pick-up switch is set from the device's
	 * "autopickup" field before its listener is attached, so the initial state is not posted back.
	 */
	protected void fillData(BaseResponse<List<DeviceInfo>> response) {
			switch_pick_up.setChecked(mDeviceInfo.getAutopickup().equals("1"));
			switch_pick_up.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					Log.i(TAG, "switch_pick_up");
					switch_pick_up.setChecked(isChecked);
					// Every user toggle is posted to the server. The reply is only logged, so a
					// rejected change leaves the switch as the user set it.
					postAutoPickUpToServer(isChecked);
				}
			});
			list = response.getData();
			// An empty or missing list leaves the adapter unset and isAdmin unchanged; only the
			// overlay is hidden.
			if (list != null && list.size() > 0) {
				for(DeviceInfo dc : list){
					// Only the first admin entry decides. If it is the logged-in customer, the
					// listeners are set again with isAdmin now true; otherwise the screen is
					// locked through setUnPress. A list with no admin entry does neither.
					if(dc.getIsAdmin().equals("1")){
						if(dc.getCustomerId().equals(AccountInfoManager.getInstance().getCustomerId())){
							AccountInfoManager.getInstance().setCurrentIsAdmin("1");
							isAdmin = true;
							setListener();
						}else{
							AccountInfoManager.getInstance().setCurrentIsAdmin("0");
							isAdmin = false;
							setUnPress();
						}
						break;
					}
				}
				if (myGridViewAdapter == null) {
					myGridViewAdapter = new MyGridViewAdapter();
				}
				// The adapter reads list and isAdmin directly, so both must be set before the grid
				// is measured and redrawn.
				gv_more_setting.setAdapter(myGridViewAdapter);
				setGridViewHeight(gv_more_setting);
				myGridViewAdapter.notifyDataSetChanged();
				gv_more_setting.setOnItemClickListener(new MyOnItemClickListener());
			}
			rl_show_CircularProgress.setVisibility(View.GONE);
	}

	/**
	 * Non-admin mode: shows the bt_cover_all button and disables the pick-up row.
	 */
	private void setUnPress() {
		bt_cover_all.setVisibility(View.VISIBLE);
		rl_pick_up.setEnabled(false);
	}
	
	/**
	 * Called from onCreate and again by fillData for an admin. Each call sets the listeners again
	 * on the same views.
	 */
	private void setListener() {
		ll_rebot_info.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(MoreSettingActivity.this, RobotNickNameSetActivity.class),REQUEST_CODE_SET_DEVICE);
			}
		});
		
		bt_more_setting_remove.setOnClickListener(new OnClickListener() {//解绑
			@Override
			public void onClick(View v) {
				// isAdmin is read at click time, so the choice follows the member reply even for a
				// listener set before that reply arrived.
				if (isAdmin) {
					showAdminUnbindDialog();
				}else{
					showUserUnbindDialog();
				}
			}
		});

		// The auto-lock panel and switch start from the device's "autoLocker" field, and both are
		// set before this call attaches the change listener.
		showAutoLockerLayout(mDeviceInfo.getAutoLocker().equals("1"));

		switch_auto_lock.setChecked(mDeviceInfo.getAutoLocker().equals("1"));

		switch_auto_lock.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				Log.i(TAG, "onCheckedChanged");
				// The field is updated in memory first. Turning the switch off also sends
				// "-1","-1" as clock and duration; postAutoLockerInfo does not store that pair, so
				// the saved values remain for the next time it is turned on. Then the on/off state
				// is posted and the panel is shown or hidden.
				if(isChecked){
					mDeviceInfo.setAutoLocker("1");
					et_auto_lock_set_clock_text.setFocusableInTouchMode(true);
					et_auto_lock_set_duration_text.setFocusableInTouchMode(true);
				}else{
					mDeviceInfo.setAutoLocker("0");
					postAutoLockerInfo("-1", "-1");
					et_auto_lock_set_clock_text.setFocusableInTouchMode(false);
					et_auto_lock_set_duration_text.setFocusableInTouchMode(false);
				}
				postAutoLockerState(isChecked);
				showAutoLockerLayout(isChecked);
			}
		});

		bt_auto_lock_set_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG, "间隔="+et_auto_lock_set_clock_text.getText().toString()+
						",时长="+et_auto_lock_set_duration_text.getText().toString()+
						",isChecked="+switch_auto_lock.isChecked());
				String lockVal = et_auto_lock_set_clock_text.getText().toString();
				// a blank or non-numeric entry counts as too short
				int lockMinutes;
				try {
					lockMinutes = Integer.valueOf(lockVal);
				} catch (NumberFormatException e) {
					lockMinutes = 0;
				}
				// For example, "5", "" and "abc" give 5, 0 and 0 and only show the warning. "10"
				// or "30" is sent together with the duration text, which is not checked.
				if(lockMinutes<10){
					ToastUtils.showLong("使用时间需>10分钟");
				} else {
					postAutoLockerInfo(et_auto_lock_set_clock_text.getText().toString(),
							et_auto_lock_set_duration_text.getText().toString());
				}
			}
		});

		// Opens DeviceScanActivity; no result is expected back.
		control_ly.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MoreSettingActivity.this, DeviceScanActivity.class);
				startActivity(intent);
			}
		});
		
	}

	/**
	 * Sends the auto-lock clock and duration. On code 0 a confirmation toast is shown, and the
	 * pair is saved to preferences unless both are "-1", the pair sent when the switch is turned
	 * off. Network errors produce no feedback.
	 */
	private void postAutoLockerInfo(String autoClock, String duration){
		String url = " http://server.example/rom/api/126";
		Map<String, String> params = new HashMap<String, String>();
		params.put("autoClock", autoClock);
		params.put("duration",	duration);
		params.put("customerId", AccountInfoManager.getInstance().getCustomerId());
		params.put("devId", mDeviceInfo.getCustomerId());

		GsonRequest<BaseResponse<SimpleResponse>> request = new GsonRequest<BaseResponse<SimpleResponse>>(
				Request.Method.POST,
				url,
				params,
				new TypeToken<BaseResponse<SimpleResponse>>() {
				}.getType(),

				new Response.Listener<BaseResponse<SimpleResponse>>() {
					@Override
					public void onResponse(BaseResponse<SimpleResponse> response) {
						Log.i("TAG", "自动锁屏=" + response.toString());
						switch (response.getCode()) {
							case 0:
								ToastUtils.showLong(MoreSettingActivity.this.getResources().getString(R.string.send_ok));
								// This return leaves only onResponse, skipping the save.
								if (autoClock.equals("-1") && duration.equals("-1")) return;
								SPUtils.setPrefString(MoreSettingActivity.this, KEY_AUTO_CLOCK, autoClock);
								SPUtils.setPrefString(MoreSettingActivity.this, KEY_AUTO_CLOCK_DURATION, duration);
								break;
							case 2:
								ToastUtils.showShort(R.string.cookie_no_useful);
								break;
							default:
								break;
						}
					}
				},

				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
					}
				});
		executeRequest(request);
	}

	private void showAutoLockerLayout(boolean state){
		if (state) {
			rl_auto_lock_set_layout.setVisibility(View.VISIBLE);
		}else{
			rl_auto_lock_set_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends the auto-lock on/off flag under "autoClock" to the same URL that
	 * postAutoPickUpToServer uses with "autopickup". The server's message is shown as a toast
	 * whatever the code.
	 */
	private void postAutoLockerState(final boolean isChecked){
		Log.i("", "postAutoPickUpToServer");
		String url = " http://server.example/rom/api/108";
		Map<String, String> params = new HashMap<String, String>();
		params.put("devId",mDeviceInfo.getCustomerId());
		params.put("customerId", AccountInfoManager.getInstance().getCustomerId());
		params.put("autoClock", ButtonUtils.getChecked(isChecked));

		GsonRequest<BaseResponse<SimpleResponse>> request = new GsonRequest<BaseResponse<SimpleResponse>>(
				Request.Method.POST,
				url,
				params,
				new TypeToken<BaseResponse<SimpleResponse>>() {
				}.getType(),

				new Response.Listener<BaseResponse<SimpleResponse>>() {
					@Override
					public void onResponse(BaseResponse<SimpleResponse> response) {
						Log.i("", "设备自动锁屏=" + response.toString());
						ToastUtils.showLong(response.getMessage());
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
					}
				});
		executeRequest(request);
	}

	/**
	 * Sends the auto-pickup flag. The reply is only logged, and errors are ignored.
	 */
	protected void postAutoPickUpToServer(boolean isChecked) {
		Log.i("", "postAutoPickUpToServer");
		String url = " http://server.example/rom/api/108";
		Map<String, String> params = new HashMap<String, String>();
		params.put("devId",mDeviceInfo.getCustomerId());
		params.put("customerId", AccountInfoManager.getInstance().getCustomerId());
		params.put("autopickup", ButtonUtils.getChecked(isChecked));

		GsonRequest<BaseResponse<SimpleResponse>> request = new GsonRequest<BaseResponse<SimpleResponse>>(
				Request.Method.POST,
				url,
				params,
				new TypeToken<BaseResponse<SimpleResponse>>() {
				}.getType(),

				new Response.Listener<BaseResponse<SimpleResponse>>() {
					@Override
					public void onResponse(BaseResponse<SimpleResponse> response) {
						Log.i("", "设备自动监听=" + response.toString());
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
					}
				});
		executeRequest(request);
	}

	/**
	 * A null or empty path shows the default avatar as the view's background. Otherwise the image
	 * loads asynchronously, shows the default avatar while loading or on failure, and is cached in
	 * memory and on disk.
	 */
	private void setIcon(String path, CircleImageView view) {
		if (!TextUtils.isEmpty(path)) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.avater_default)
					.showImageOnFail(R.drawable.avater_default)
					.showImageForEmptyUri(R.drawable.avater_default)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.build();
			
			imageLoader.displayImage(path, view, options);
		}else {
			view.setBackgroundResource(R.drawable.avater_default);
		}
	}

	/**
	 * For a non-admin: one confirmation, then a single unbind of the current customer from this
	 * device.
	 */
	private void showUserUnbindDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.ok_cancel_bind);
		builder.setTitle(R.string.tishi);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				unbind(AccountInfoManager.getInstance().getCustomerId(),
						AccountInfoManager.getInstance().getCustomerId(),mDeviceInfo.getCustomerId() ,Constant.UNBIND_TYPE_SINGLE);
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}


	/**
	 * For the admin: a non-cancelable dialog with three choices. One unbinds only themself through
	 * UnBoundAdminActivity, one unbinds all members, and one cancels. Only these three buttons
	 * close it.
	 */
	protected void showAdminUnbindDialog() {
		View v = View.inflate(MoreSettingActivity.this,R.layout.dialog_unboug_admin, null);

		TextView tv_unbound_myself = (TextView) v.findViewById(R.id.tv_unbound_myself);
		TextView tv_unbound_all = (TextView) v.findViewById(R.id.tv_unbound_all);
		Button bt_dialog_unbound_cancel = (Button) v.findViewById(R.id.bt_dialog_unbound_cancel);
		
		final Dialog adminDialog = new AlertDialog.Builder(MoreSettingActivity.this).create();
		adminDialog.setCancelable(false);
		adminDialog.show();
		// The custom layout is set after show(), because showing an AlertDialog installs its own
		// content, which would replace v if v were set first.
		adminDialog.getWindow().setContentView(v);
		
		tv_unbound_myself.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MoreSettingActivity.this, UnBoundAdminActivity.class);
				// Works on a new list so the list field stays intact. The picker gets every member
				// except the current customer and the entries with ca_type "1"; when list is
				// empty, no extras are added.
				List<DeviceInfo> newlist = new ArrayList<DeviceInfo>();
				List<DeviceInfo> removelist = new ArrayList<DeviceInfo>();
				newlist.addAll(list);
				if(newlist!=null&&newlist.size()>0){
					for(DeviceInfo dc:newlist){
						if(dc.getCustomerId().equals(AccountInfoManager.getInstance().getCustomerId())||dc.getCa_type().equals("1")){
							removelist.add(dc);
						}
					}
					newlist.removeAll(removelist);
					final Bundle bundle = new Bundle();
					bundle.putSerializable("device_list", (Serializable)newlist);
					bundle.putSerializable("DeviceInfo", mDeviceInfo);
					intent.putExtras(bundle);
				}
				startActivityForResult(intent,REQUEST_CODE_UNBIND_ADMIN);

				if (adminDialog != null && adminDialog.isShowing()) {
					adminDialog.dismiss();
				}
			}
		});

		tv_unbound_all.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adminDialog != null && adminDialog.isShowing()) {
					adminDialog.dismiss();
				}
				showMakeSureDialog();
			}
		});
		
		bt_dialog_unbound_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adminDialog != null && adminDialog.isShowing()) {
					adminDialog.dismiss();
				}
			}
		});
		
	}


	/**
	 * A second confirmation before unbinding every member. OK sends an unbind of type all.
	 */
	protected void showMakeSureDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		View v = View.inflate(MoreSettingActivity.this,R.layout.dialog_notice_unbound_all,null);
		robot_unbound_all_ok = (Button) v.findViewById(R.id.robot_unbound_all_ok); 
		robot_unbound_all_cancel = (Button) v.findViewById(R.id.robot_unbound_all_cancel);
		
		robot_unbound_all_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sureDialog != null && sureDialog.isShowing()) {
					sureDialog.dismiss();
				}
				unbind(AccountInfoManager.getInstance().getCustomerId(),
						AccountInfoManager.getInstance().getCustomerId(),mDeviceInfo.getCustomerId() ,Constant.UNBIND_TYPE_ALL);
			}
		});
		robot_unbound_all_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sureDialog != null && sureDialog.isShowing()) {
					sureDialog.dismiss();	
				}
			}
		});
	
		// Assigned before show so the button handlers, which run later, find the dialog.
		sureDialog = builer.create();
		sureDialog.setView(v, 0, 0, 0, 0);
		sureDialog.show();
	}
	
	/**
	 * Opened from the grid's trailing cell for the admin. One choice opens AddFriedActivity, the
	 * other opens MipcaActivityCapture with "isfromsetting" set. Either choice closes the dialog
	 * after starting its screen.
	 */
	public void showAddDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = View.inflate(MoreSettingActivity.this,R.layout.dialog_add_user,null);
		
		tv_add_friends = (TextView) v.findViewById(R.id.tv_add_friends);
		tv_equipment_interconnection = (TextView) v.findViewById(R.id.tv_equipment_interconnection);
		
		tv_add_friends.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(MoreSettingActivity.this, AddFriedActivity.class);
				startActivity(it);
				
				if (AddDialog != null && AddDialog.isShowing()) {
					AddDialog.dismiss();
				}
			}
		});
		
		tv_equipment_interconnection.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MoreSettingActivity.this, MipcaActivityCapture.class).putExtra("isfromsetting", true));
				if (AddDialog != null && AddDialog.isShowing()) {
					AddDialog.dismiss();
				}
			}
		});
		
		AddDialog = builder.create();
		AddDialog.setView(v, 0, 0, 0, 0);
		AddDialog.show();
	}
	
	/**
	 * Renders list plus, for the admin, one trailing cell at position list.size() that inflates
	 * the add-member layout. Views are not recycled, so each call inflates a new view.
	 */
	private class MyGridViewAdapter extends BaseAdapter {
	
		@Override
		public int getCount() {
			// For example, three members give 3 cells for a member and 4 for the admin. list must
			// be non-null once the adapter is set.
			return isAdmin?list.size()+1:list.size();
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			if(position==list.size()){
				v = View.inflate(MoreSettingActivity.this, R.layout.layout_add_more_menbers, null);
			}else{
				v = View.inflate(MoreSettingActivity.this, R.layout.layout_gridview_menber_item, null);
				CircleImageView civ_member_logo = (CircleImageView) v.findViewById(R.id.civ_member_logo);
				TextView tv_member_name = (TextView) v.findViewById(R.id.tv_member_name);
				TextView tv_is_admin = (TextView) v.findViewById(R.id.tv_is_admin);
				
				// Admin entries are flagged and their names drawn in red; a null isAdmin counts as
				// not admin.
				if (list.get(position).getIsAdmin() != null
						&& list.get(position).getIsAdmin().equals("1")) {
							tv_is_admin.setVisibility(View.VISIBLE);
							tv_member_name.setTextColor(Color.RED);
				} else {
					tv_member_name.setTextColor(Color.BLACK);
					tv_is_admin.setVisibility(View.INVISIBLE);
				}
				
				setIcon(list.get(position).getLogo(), civ_member_logo);
				// An empty name keeps whatever text the item layout has.
				if(!TextUtils.isEmpty(list.get(position).getName())){
					tv_member_name.setText(list.get(position).getName());
				}
			}
			return v;
		}
	}
	
	/**
	 * The trailing cell responds only for the admin. Any member cell opens its detail page with
	 * the entry and isAdmin, and removals come back through REQUEST_CODE_FAMILY.
	 */
	private class MyOnItemClickListener implements OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(position==list.size()){
				if(isAdmin){
					Log.i("xqq", "position == list.size()");
					showAddDialog();
				}
			}else{
				Intent intent = new Intent();
				intent.setClass(MoreSettingActivity.this, FamilyDetailsActivity.class);
				final Bundle bundle = new Bundle();
				bundle.putSerializable("DeviceInfo", list.get(position));
				intent.putExtras(bundle);
				intent.putExtra("isAdmin", isAdmin);
				startActivityForResult(intent,REQUEST_CODE_FAMILY);
			}
		}
		
	}
	
	/**
	 * Sets the grid to its full content height. It measures the first cell of each row with
	 * measure(0,0), which means an unspecified size, and sums those heights, so the grid is laid
	 * out at full height.
	 */
	private void setGridViewHeight(GridView gv){
		ListAdapter adapter = gv.getAdapter();
		if(adapter!=null){
			int totalHeight = 0;
			int numColumns = gv.getNumColumns();
			int totalCount = 0;
			// The admin's trailing cell is left out of the loop and handled below.
			if(isAdmin){
				totalCount = adapter.getCount()-1;
			}else{
				totalCount = adapter.getCount();
			}
			for(int i=0;i<totalCount;i+=numColumns){
				View itmeview = adapter.getView(i, null, gv);
				itmeview.measure(0, 0);
				totalHeight += itmeview.getMeasuredHeight();
			}
			
			// the admin's "add member" cell starts a new row when the member rows are full
			if(isAdmin){
				// With 4 columns, 8 members give rows starting at 0 and 4, so totalHeight is 2h.
				// Since 8%4 == 0, itemHeight 2h/2 = h is added for a third row holding the add
				// cell. 6 members also give 2h, but the add cell fits in row two, so nothing is
				// added.
				if(totalCount%numColumns==0){
					int itemHeight = totalHeight/(totalCount/numColumns);
					totalHeight += itemHeight;
				}
			}
			
			ViewGroup.LayoutParams layoutParams = gv.getLayoutParams();
			layoutParams.height = totalHeight;
			// The params are cast to MarginLayoutParams to set a 10-pixel margin on each side;
			// setLayoutParams then applies both the height and the margins.
			MarginLayoutParams mp = (MarginLayoutParams) layoutParams;  
			mp.setMargins(10, 10, 10, 10);
			gv.setLayoutParams(layoutParams);
		}
	}
	
}
