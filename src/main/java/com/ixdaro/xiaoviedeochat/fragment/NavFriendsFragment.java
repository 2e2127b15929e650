/*
 * Shows the people who share the current device. When the activity is created, and when an
 * "action_update_current_device" broadcast arrives, initData reads the current device from
 * AccountInfoManager. If there is none, it shows the no-device layout; otherwise it requests the
 * device's member list with a GET call. A reply with code 0 refills FriendsAdapter without the
 * signed-in user's own entry, and codes 2, -1 and -10 show a toast. After every reply or error,
 * showFriendsView sets the add button, hint and list visibility from the admin flag and the
 * adapter count.
 */
package com.ixdaro.xiaoviedeochat.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvovel.uilib.view.annotation.ViewInject;
import com.zalvovel.uilib.widget.PullRefreshListView;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.activity.AddFriedActivity;
import com.ixdaro.xiaoviedeochat.activity.MainActivity;
import com.ixdaro.xiaoviedeochat.adapter.FriendsAdapter;
import com.ixdaro.xiaoviedeochat.api.GsonRequest;
import com.ixdaro.xiaoviedeochat.base.BaseFragment;
import com.ixdaro.xiaoviedeochat.domain.BaseResponse;
import com.ixdaro.xiaoviedeochat.domain.DeviceInfo;
import com.ixdaro.xiaoviedeochat.utils.ToastUtils;
import com.ixdaro.xiaoviedeochat.zxing.MipcaActivityCapture;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 亲友列表
 * 
 */
public class NavFriendsFragment extends BaseFragment implements
		View.OnClickListener {
	private RelativeLayout noDeviceLayout, contentLayout;
	private LinearLayout addFriendsLayout;
	private Button addFriendsBtn;
	private DeviceInfo mDeviceInfo;

	@ViewInject(R.id.lv_friends_list) PullRefreshListView lv_friends_list;
	@ViewInject(R.id.tv_add_device)private TextView tv_add_device;
	private FriendsAdapter adapter;
	private TextView addHintText;
	/**
	 * Holds the dialog most recently built by showAddDialog, so that its two option handlers can
	 * dismiss it after starting their activity.
	 */
	AlertDialog AddDialog;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		noDeviceLayout = (RelativeLayout) getView().findViewById(
				R.id.activity_friends_no_device_layout);
		contentLayout = (RelativeLayout) getView().findViewById(
				R.id.activity_friends_content_layout);
		addFriendsLayout = (LinearLayout) getView().findViewById(
				R.id.activity_friends_add_layout);
		addFriendsBtn = (Button) getView().findViewById(
				R.id.activity_friends_add_btn);
		addHintText = (TextView) getView().findViewById(
				R.id.activity_friends_add_hint_text);

		addFriendsBtn.setOnClickListener(this);
		tv_add_device.setOnClickListener(this);

		// The adapter must exist before initData runs, because both successReturnData and
		// showFriendsView read and change it.
		adapter = new FriendsAdapter(getActivity());
		lv_friends_list.setAdapter(adapter);

		// initData uses the views looked up above, so it has to run after they are bound.
		initData();
	}

	/**
	 * Reloads the list only when the action is "action_update_current_device"; "action_contact" is
	 * also in the filter, but it does not pass this check, so it causes no reload.
	 */
	private BroadcastReceiver mContactUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent
							.getAction()
							.equals("action_update_current_device")
					|| intent
							.getAction()
							.equals("action_update_current_device")) {

				Log.i("NavFriendsFragment", "onReceive");
				initData();
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_contact");
		filter.addAction("action_update_current_device");
		filter.addAction("action_update_current_device");
		// The receiver is registered on the host activity here and removed in onDestroy; these two
		// calls must stay paired, or the receiver stays registered on the activity.
		getActivity().registerReceiver(mContactUpdateReceiver, filter);
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(mContactUpdateReceiver);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName()); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	/**
	 * With no current device, only the no-device layout shows and no request is made. Otherwise
	 * the content layout shows and the list is fetched asynchronously, so the view settles only
	 * when a callback fires.
	 */
	private void initData() {
		mDeviceInfo = AccountInfoManager.getInstance().getCurrentDeviceInfo();
		if (mDeviceInfo == null) {
			noDeviceLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
		} else {
			noDeviceLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			Map<String, String> params = new HashMap<String, String>();
			// The request's only parameter is the current device's dev_guid.
			params.put("dev_guid", mDeviceInfo.getDev_guid());
			GsonRequest<BaseResponse<List<DeviceInfo>>> request = new GsonRequest<BaseResponse<List<DeviceInfo>>>(
					Request.Method.GET, " http://app.example/rom/api/113",
					params, new TypeToken<BaseResponse<List<DeviceInfo>>>() {
					}.getType(),
					new Response.Listener<BaseResponse<List<DeviceInfo>>>() {
						@Override
						public void onResponse(
								BaseResponse<List<DeviceInfo>> response) {
							Log.i("NavFriendsFragment", "亲友数据=" + response.toString());

							// Only code 0 changes the adapter; 2, -1 and -10 each show a toast,
							// and any other code is ignored.
							switch (response.getCode()) {
							case 0:
								successReturnData(response);
								break;
							case 2:
								ToastUtils
										.showShort(R.string.cookie_no_useful);
								break;
							case -1:
								ToastUtils.showShort(R.string.account_no_exit);
								break;
							case -10:
								ToastUtils
										.showShort(R.string.password_is_wrong);
								break;

							default:
								break;
							}
							// This runs for every code, including unknown ones, so the button and
							// hint visibility are refreshed after each reply.
							showFriendsView();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							showFriendsView();
						}
					});
			executeRequest(request);
		}
	}

	/**
	 * Clears the adapter first, so that a reload replaces the old entries instead of appending to
	 * them.
	 */
	protected void successReturnData(
			BaseResponse<List<DeviceInfo>> response) {
		adapter.clearData();

		List<DeviceInfo> list = response.getData();
		if(list!=null&&list.size()>0){
			for(int i=0;i<list.size();i++){
				// Drops the entry whose customer id equals the signed-in account's, so the user
				// does not list themselves; entries with a null customer id are kept.
				if(list.get(i).getCustomerId()!=null&&list.get(i).getCustomerId().equals(AccountInfoManager.getInstance().getCustomerId())){
					list.remove(i);
				}
			}
			
			adapter.addAllData(list);
			adapter.notifyDataSetChanged();

		}else{
			// For a null or empty list, the adapter stays empty and the hint and button are
			// refreshed at once.
			adapter.getData().clear();
			showFriendsView();
		}

	}

	public void onBack(View view) {
		finish();
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_friends;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the add button and tv_add_device have this listener, so these two cases cover every
		// click.
		case R.id.activity_friends_add_btn:// 添加亲友
			showAddDialog();
			break;
		case R.id.tv_add_device:// 设备连接

			Intent MipcaIntent = new Intent();
			MipcaIntent.putExtra(MainActivity.FLAG_FRAGMENT, MainActivity.FLAG_CHAT_FRAGMENT);
			MipcaIntent.setClass(getActivity(), MipcaActivityCapture.class);
			MipcaIntent
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The scanner is started through the host activity, so its result arrives in the
			// activity's onActivityResult, not in this fragment.
			getActivity().startActivityForResult(MipcaIntent, MainActivity.SCANNIN_GREQUEST_CODE);

			break;

		}
	}
	/**
	 * Builds a new dialog on every call with two options: one opens AddFriedActivity and the other
	 * opens the scanner. Each option starts its activity and then dismisses AddDialog.
	 */
	public void showAddDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View v = View.inflate(getActivity(), R.layout.dialog_add_user, null);
		TextView tv_add_friends = (TextView) v
				.findViewById(R.id.tv_add_friends);
		TextView tv_equipment_interconnection = ((TextView) v
				.findViewById(R.id.tv_equipment_interconnection));
		tv_add_friends.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent it =  new Intent();
				it.setClass(getActivity(), AddFriedActivity.class);
				getActivity().startActivity(it);
	
				if (AddDialog != null && AddDialog.isShowing()) {
					AddDialog.dismiss();
				}
			}
		});
		tv_equipment_interconnection.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Started without a result request and flagged with "isfromsetting" = true; the
				// scanner is left to handle this case.
				getActivity().startActivity(
						new Intent(getActivity(), MipcaActivityCapture.class)
								.putExtra("isfromsetting", true));
				if (AddDialog != null && AddDialog.isShowing()) {
					AddDialog.dismiss();
				}
			}
		});
		AddDialog = builder.create();
		// Uses zero spacing so the inflated layout fills the dialog.
		AddDialog.setView(v, 0, 0, 0, 0);
		AddDialog.show();
	}
	/**
	 * Example: an admin device with no entries shows the add button and the hint and hides the
	 * list. A non-admin device with no entries hides the button and leaves the hint and list as
	 * they were.
	 */
	private void showFriendsView() {
		if(AccountInfoManager.getInstance().getCurrentDeviceInfo()!=null&&AccountInfoManager.getInstance().getCurrentDeviceInfo().getIsAdmin().equals(DeviceInfo.IS_ADMIN)){
			addFriendsBtn.setVisibility(View.VISIBLE);
		}else{
			addFriendsBtn.setVisibility(View.GONE);
		}
	
		if (adapter.getData() != null && adapter.getCount()>0) {
			addHintText.setVisibility(View.GONE);
			lv_friends_list.setVisibility(View.VISIBLE);
		} else {
			if(AccountInfoManager.getInstance().getCurrentDeviceInfo()!=null&&AccountInfoManager.getInstance().getCurrentDeviceInfo().getIsAdmin().equals(DeviceInfo.IS_ADMIN)){
				addHintText.setVisibility(View.VISIBLE);
				lv_friends_list.setVisibility(View.GONE);
			}
		}
	}

}
