/*
 * Lets the signed-in user change their password. On OK it checks the typed old and new passwords
 * locally, then POSTs MD5 digests of both, along with the account's customer id. The old password
 * is compared against the plaintext value cached in AccountInfoManager before any request is sent.
 * That cache is updated only when the server answers with code 0. Cancel and the back label just
 * close the screen, while response code 2 tears down every activity and reopens login.
 */
package com.ixdaro.xiaoviedeochat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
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
import com.ixdaro.xiaoviedeochat.utils.ToastUtils;
import com.ixdaro.xiaoviedeochat.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class ModifyPassActivity extends SimpleBaseActivity implements View.OnClickListener{
	/**
	 * These views are used right after super.onCreate by initView and initOnclickListener, so the
	 * annotation-driven binding must have completed by then.
	 */
	@ViewInject(R.id.btn_ok) Button btn_ok;
	@ViewInject(R.id.btn_cancel) Button btn_cancel;
	@ViewInject(R.id.et_set_passs) EditText et_set_passs;
	@ViewInject(R.id.et_old_pass)  EditText et_old_pass;
	@ViewInject(R.id.tv_back)  TextView tv_back;
	@ViewInject(R.id.tv_name)  TextView tv_name;
	
	
	@Override
	public int getContentViewResId() {
		
		return R.layout.activity_xiugai_pass;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initOnclickListener();
	}
	private void initView() {
		tv_name.setText(R.string.xiugai_pass);
	}
	private void initOnclickListener() {
		btn_ok.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
		case R.id.tv_back:
			finish();
			break;
		case R.id.btn_ok:

			// Both fields are trimmed, so leading and trailing spaces are dropped before
			// validation and before hashing.
			xiugaiPass(et_old_pass.getText().toString().trim(),et_set_passs.getText().toString().trim());
			break;
		default:
			break;
		}
	}
	// Characters not allowed in a new password
	private String forbiddenChars="/\\:*?<>|\"\n\t";
	/**
	 * The checks run in order, and the first one that fails shows its toast and returns without
	 * sending a request. For example, old "abc123" with new "abc" fails at the length check even
	 * if the old password is also wrong.
	 */
	private void xiugaiPass(String oldPass, String newPass) {
			if ( TextUtils.isEmpty(newPass)||TextUtils.isEmpty(oldPass)) {
				ToastUtils.showShort(R.string.input_content_can_not_empty);
				return;
			}else if (newPass.length()<6||newPass.length()>12) {
				ToastUtils.showShort(R.string.input_new_pass_length_err);
				return;
			}else if (!AccountInfoManager.getInstance().getPassword().equals(oldPass)) {
				ToastUtils.showShort(R.string.old_pass_err);
				return;
			}else {
				// Each character is looked up in forbiddenChars, so "ab*cd" is rejected when the
				// loop reaches index 2.
				for (int j=0;j<newPass.length()  ;j++) {
					if (forbiddenChars.indexOf(newPass.charAt(j))>=0){
						Toast.makeText(ModifyPassActivity.this, getResources().getString(R.string.input_cannot_special_characters), Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}
			
		// Both passwords go out only as Utils.getMD5 digests in this request.
		Map<String, String> params = new HashMap<String, String>();
		params.put("newPasswd", Utils.getMD5(newPass));
		params.put("customerId", AccountInfoManager.getInstance().getCustomerId());
		params.put("devId", AccountInfoManager.getInstance().getCustomerId());
		params.put("oldPasswd", Utils.getMD5(oldPass));
		
		GsonRequest<BaseResponse<DeviceInfo>> request = new GsonRequest<BaseResponse<DeviceInfo>>(Method.POST,
				" http://app.example/rom/api/108", 
				params,
				new TypeToken<BaseResponse<DeviceInfo>>(){}.getType(),
				new Response.Listener<BaseResponse<DeviceInfo>>() {
					@Override
					public void onResponse(BaseResponse<DeviceInfo> response) {
						// Only code 0 updates the cached password and closes the screen. Codes -11
						// and -10 only show a toast, and any other code is ignored.
						switch (response.getCode()) {
						case 0:
							ToastUtils.showShort(R.string.xiugai_sucess);
							// The plaintext new password is cached so the next change on this
							// device compares against it.
							AccountInfoManager.getInstance().setPassword(newPass);
							finish();
							break;
						case -11:
							ToastUtils.showShort(R.string.xiugai_sucess);
							break;
						case -10:
							ToastUtils.showShort(R.string.password_is_wrong);
							break;
						case 2:
							ToastUtils.showShort(R.string.cookie_no_useful);
							// Code 2 clears the whole activity stack before starting
							// LoginActivity, so the user cannot go back into the signed-out
							// session.
							MyActivityManager.getInstance().finishAllActivity();
							startActivity(new Intent(getApplicationContext(), LoginActivity.class));
							finish();
							break;
						default:
							break;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		// The request is handed to the base activity's executeRequest, and the listener above runs
		// later with the parsed BaseResponse.
		executeRequest(request);
	}
}
