/*
 * Adds a friend to the current device by the phone number or email typed in the search box. toSave
 * checks the input, and getjoinUserId posts it to look up the matching customer. When exactly one
 * match comes back, addFriend sends a join request for that customer on the current device; any
 * other lookup result opens the invitation screen with the typed account. A progress overlay is
 * shown when the lookup starts and is hidden on each response or error path. The single-match path
 * keeps it visible until addFriend's response arrives.
 */
package com.ixdaro.xiaoviedeochat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvovel.uilib.view.annotation.ViewInject;
import com.google.gson.reflect.TypeToken;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.api.GsonRequest;
import com.ixdaro.xiaoviedeochat.base.SimpleBaseActivity;
import com.ixdaro.xiaoviedeochat.domain.BaseResponse;
import com.ixdaro.xiaoviedeochat.domain.DeviceInfo;
import com.ixdaro.xiaoviedeochat.domain.SimpleResponse;
import com.ixdaro.xiaoviedeochat.utils.CheckUtils;
import com.ixdaro.xiaoviedeochat.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddFriedActivity extends SimpleBaseActivity{

	/**
	 * Accepts either a phone number or an email; getjoinUserId picks the request key by format.
	 */
	@ViewInject(R.id.et_search)
	EditText et_search_phone_number;
	@ViewInject(R.id.add_fy_rl_show_CircularProgress)
	RelativeLayout add_fy_rl_show_CircularProgress;
	@Override
	public int getContentViewResId() {
		return R.layout.activity_add_friends;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 点击搜索
	 * @param view
	 */
	public void toSave(View view) {
		
		// Leading and trailing spaces are trimmed, so input made only of spaces counts as empty
		// and shows the empty-input toast.
		String account = et_search_phone_number.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			Toast.makeText(this,
					getResources()
							.getString(R.string.phone_emial_is_empty),
					Toast.LENGTH_SHORT).show();
		}else if (account.equals(AccountInfoManager.getInstance().getPhone())) {
			// The input is compared exactly with the user's own stored phone, and a match stops
			// the request before any network call.
			Toast.makeText(this,
					"无法添加自己",
					Toast.LENGTH_SHORT).show();
		} else {
			
			getjoinUserId(account);
	}

	}
	private void getjoinUserId(final String account) {
		// The overlay is shown here, and each branch of both callbacks below must hide it or it
		// stays on screen.
		add_fy_rl_show_CircularProgress.setVisibility(View.VISIBLE);
		Map<String, String> params = new HashMap<String, String>();
		// Input accepted by CheckUtils.checkEmail is sent as email and anything else as phone, so
		// the server receives exactly one of the two keys.
		if (CheckUtils.checkEmail(account)) {
			params.put("email", account);
		}else {
			params.put("phone", account);
		}
		params.put("customerId",
				AccountInfoManager.getInstance().getCustomerId());
		GsonRequest<BaseResponse<List<DeviceInfo>>> request = new GsonRequest<BaseResponse<List<DeviceInfo>>>(
				Request.Method.POST, " http://app.example/rom/api/109", params,
				new TypeToken<BaseResponse<List<DeviceInfo>>>() {
				}.getType(),
				new Response.Listener<BaseResponse<List<DeviceInfo>>>() {
					@Override
					public void onResponse(
							BaseResponse<List<DeviceInfo>> response) {
						Log.i("", "getjoinUserId="+response.toString());
						switch (response.getCode()) {
						case 0:
							List<DeviceInfo> list = response.getData();
							// Only a single match counts as the target. A null or empty list, or
							// two or more matches, lead to inviting the typed account to register
							// instead.
							if (list != null && list.size() == 1) {
								String user_id = list.get(0).getCustomerId();
								addFriend(user_id);
							}else {
								// The overlay is hidden before leaving because
								// TurnToInviationRegister finishes this activity.
								add_fy_rl_show_CircularProgress.setVisibility(View.GONE);
								TurnToInviationRegister(account);
							}
							break;
						// Codes 2 and -1 show different toasts but both keep this screen open, so
						// the user can search again.
						case 2:
							add_fy_rl_show_CircularProgress.setVisibility(View.GONE);
							ToastUtils.showShort(R.string.cookie_no_useful);
							break;
						case -1:
							add_fy_rl_show_CircularProgress.setVisibility(View.GONE);
							ToastUtils.showShort(R.string.account_no_exit);
							break;
						default:
							add_fy_rl_show_CircularProgress.setVisibility(View.GONE);
							break;
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("", "error="+error.toString());
						add_fy_rl_show_CircularProgress.setVisibility(View.GONE);
					}
				});
		executeRequest(request);
	}

	/**
	 * Passes the typed account under the "phone" key even when it is an email. It then closes this
	 * screen, so pressing back does not return here.
	 */
	protected void TurnToInviationRegister(String phone) {
		startActivity(new Intent(this, InvitationRegisterActivity.class)
		.putExtra("phone", phone));
		finish();
	}

	/**
	 * Sends the join request that links joinUserId to the current device. devId is the current
	 * device's customer id from the account manager, and customerId is the requester.
	 */
	protected void addFriend(String joinUserId) {
		// 设备id
		String dev_guid = AccountInfoManager.getInstance()
				.getCurrentDeviceCustomerId(); 

		Map<String, String> params = new HashMap<String, String>();
		params.put("devId", dev_guid);
		params.put("joinCustomerId", joinUserId);
		params.put("customerId",
				AccountInfoManager.getInstance().getCustomerId());
		GsonRequest<BaseResponse<SimpleResponse>> request = new GsonRequest<BaseResponse<SimpleResponse>>(
				Request.Method.GET, " http://app.example/rom/api/114", params,
				new TypeToken<BaseResponse<SimpleResponse>>() {
				}.getType(),
				new Response.Listener<BaseResponse<SimpleResponse>>() {
					@Override
					public void onResponse(
							BaseResponse<SimpleResponse> response) {
						// msg stays null for unrecognised codes, so no toast is shown for them.
						// Only code 0 closes the screen; codes 4, -5 and -1 keep it open for
						// another search.
						String msg = null; 
						switch (response.getCode()) {
						case 0:
							msg = getResources().getString(
									R.string.add_friends_wait);
							add_fy_rl_show_CircularProgress.setVisibility(View.GONE);
							finish();
							break;
						case 4:
							 msg = getResources().getString(
									R.string.add_friends_existing);
							add_fy_rl_show_CircularProgress.setVisibility(View.GONE);
							break;
						case -5:
							msg = getResources().getString(
									R.string.err_contact_admin);
							add_fy_rl_show_CircularProgress.setVisibility(View.GONE);
							break;
						case -1:
							msg = getResources().getString(
									R.string.account_no_exit);
							add_fy_rl_show_CircularProgress.setVisibility(View.GONE);
							break;
						default:
							add_fy_rl_show_CircularProgress.setVisibility(View.GONE);
							break;
						}
						if (msg != null) {
							ToastUtils.showShort(msg);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A transport error only hides the overlay, with no message, and leaves
						// the input as typed.
						add_fy_rl_show_CircularProgress.setVisibility(View.GONE);
					}
				});
		executeRequest(request);
	}
	/**
	 * 点击返回
	 * @param view
	 */
	public void onBack(View view) {
		finish();
	}

}
