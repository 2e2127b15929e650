/*
 * Finishes a phone registration. It requests a verification code for the account that
 * RegistActivity passes in, then submits that code together with the MD5 of the password. The
 * title, account and password arrive as intent extras, which are read in onCreate. Submitting is
 * allowed only after the get-code button has been pressed and the code field is not empty. On
 * success it logs the user in through LoginLogic, sets RESULT_OK so that RegistActivity closes
 * too, and finishes.
 */
package com.ixdaro.xiaoviedeochat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvovel.uilib.view.annotation.ViewInject;
import com.google.gson.reflect.TypeToken;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.api.GsonRequest;
import com.ixdaro.xiaoviedeochat.base.SimpleBaseActivity;
import com.ixdaro.xiaoviedeochat.domain.BaseResponse;
import com.ixdaro.xiaoviedeochat.domain.DeviceInfo;
import com.ixdaro.xiaoviedeochat.domain.VerifyCode;
import com.ixdaro.xiaoviedeochat.logic.LoginLogic;
import com.ixdaro.xiaoviedeochat.utils.CheckUtils;
import com.ixdaro.xiaoviedeochat.utils.ToastUtils;
import com.ixdaro.xiaoviedeochat.utils.Utils;
import com.ixdaro.xiaoviedeochat.view.TimeButton;
import com.ixdaro.xiaoviedeochat.widget.LoadingProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class ResistPhoneVerifyActivity extends SimpleBaseActivity implements View.OnClickListener {
    @ViewInject(R.id.ll_back)
    public LinearLayout ll_back;

    @ViewInject(R.id.tv_submit_ok)
    public TextView tv_submit_ok;

    @ViewInject(R.id.tv_title)
    public TextView tv_title;

    @ViewInject(R.id.et_vertify)
    public EditText et_vertify;

    @ViewInject(R.id.get_verify)
    TimeButton get_verify;

    private String account; //手机号
    private String password; //密码

    /**
     * Set the moment a code is requested, before any reply arrives, so a failed or rejected
     * request still unlocks submission.
     */
    private boolean isGetCode = false; //是否获取验证码

    @Override
    public int getContentViewResId() {
        return R.layout.activity_resist_phone_verify;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Prefixing "" turns a missing title extra into the text "null" instead of passing null to
        // setText.
        tv_title.setText("" + getIntent().getStringExtra("title"));
        account = getIntent().getStringExtra("account");
        password = getIntent().getStringExtra("password");
        initOnClickListener();
    }

    private void initOnClickListener() {
        ll_back.setOnClickListener(this);
        tv_submit_ok.setOnClickListener(this);
        get_verify.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.get_verify:
                isGetCode = true;
                getVerify(account);
                break;
            case R.id.tv_submit_ok:
                // Submit checks run in order: a code must have been requested, then the trimmed
                // field must be non-empty. submitVertify then checks that the code is numeric.
                if (!isGetCode) {
                    ToastUtils.showShort(R.string.resist_before_getCode);
                    return;
                }
                String code = et_vertify.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.showShort(R.string.code_is_empty);
                    return;
                }

                submitVertify(code);
                break;
            default:
                break;
        }
    }

    /**
     * 获取验证码
     * @param account
     */
    private void getVerify(String account) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", account);
        params.put("type", "register");

        GsonRequest<BaseResponse<VerifyCode>> request = new GsonRequest<BaseResponse<VerifyCode>>(
                Request.Method.POST, " http://app.example/rom/api/102", params,
                new TypeToken<BaseResponse<VerifyCode>>() {
                }.getType(),
                new Response.Listener<BaseResponse<VerifyCode>>() {
                    @Override
                    public void onResponse(BaseResponse<VerifyCode> baseResponse) {
                        // Each known error code shows its own toast, and any unlisted code is
                        // ignored without a message. Code 0 sets the button's length to the server
                        // timeout in seconds times 1000, so a timeout of 60 becomes 60000. Unlike
                        // submitting, this request shows no loading dialog.
                        switch (baseResponse.getCode()) {
                            case -31:
                                ToastUtils.showShort(R.string.code_only_two);
                                break;
                            case -7:
                                ToastUtils.showShort(R.string.please_input_verify);
                                break;
                            case -6:
                                ToastUtils.showShort(R.string.verify_code_is_wrong);
                                break;
                            case -5:
                                ToastUtils.showShort(R.string.system_is_wrong);
                                break;
                            case -2:
                                ToastUtils.showShort(R.string.accout_is_regist);
                                break;

                            //成功
                            case 0:
                                //开始倒计时，时长为服务器返回的秒数
                                get_verify.setTextAfter("秒").setTextBefore("获取")
                                        .setLenght((Integer.valueOf(baseResponse.getData().getTimeout())) * 1000);
                                break;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Failures are logged and reported with a connection toast, and isGetCode
                        // stays true.
                        Log.i("", "error=" + volleyError.toString());
                        ToastUtils.showShort(R.string.connet_server_faild);

                    }
                }
        );
        executeRequest(request);
    }

    /**
     * 提交验证码,正式注册
     * @param vertify_code
     */
    private void submitVertify(String vertify_code) {
        // A non-numeric code is rejected locally, before any request is sent.
        if (!CheckUtils.isNum(vertify_code)) {
            // 请输入正确的验证码
            ToastUtils.showShort(R.string.please_input_current_vertify_code);
        } else {
            LoadingProgressDialog.show(this, R.string.resistPhone_progress);
            String encryptPassword = Utils.getMD5(password);
            Map<String, String> params = new HashMap<>();
            // The phone number is read again from the "account" extra, the same value stored in
            // account during onCreate. The password is sent only as its MD5.
            params.put("phone", getIntent().getStringExtra("account"));
            params.put("passwd", encryptPassword);
            params.put("checknum", vertify_code);

            GsonRequest<BaseResponse<DeviceInfo>> request = new GsonRequest<BaseResponse<DeviceInfo>>(
                    Request.Method.POST, " http://app.example/rom/api/101", params,
                    new TypeToken<BaseResponse<DeviceInfo>>() {
                    }.getType(),
                    new Response.Listener<BaseResponse<DeviceInfo>>() {
                        @Override
                        public void onResponse(BaseResponse<DeviceInfo> baseResponse) {
                            LoadingProgressDialog.dismiss();
                            // Success here is code 0. Any other code shows the server's message,
                            // and the screen stays open for another try.
                            if (baseResponse.getCode() == 0) {
                                ToastUtils.showShort(R.string.regist_sucess);
                                LoginUser(account, password);
                                // RESULT_OK makes RegistActivity's onActivityResult close it as
                                // well, so neither registration screen is left behind whichever
                                // screen the login callback opens.
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                ToastUtils.showShort("" + baseResponse.getMessage());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            LoadingProgressDialog.dismiss();
                            ToastUtils.showShort(R.string.regist_failed);
                        }
                    }
            );
            executeRequest(request);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes any loading dialog once the screen stops. A successful submit calls finish right
        // after LoginUser shows its login dialog, so that dialog is closed here as well.
        LoadingProgressDialog.dismiss();
    }

    /**
     * Logs in with the plain account and password from this registration. On success the main
     * screen opens; on failure an error toast is shown and the login screen opens instead.
     */
    private void LoginUser(final String account, final String password) {
        LoadingProgressDialog.show(this, getString(R.string.login_progress));
        LoginLogic loginLogic = new LoginLogic();
        loginLogic.loginUser(false, false, new LoginLogic.ILoginCallback() {
            @Override
            public void loginOk() {
                LoadingProgressDialog.dismiss();
                startActivity(new Intent(ResistPhoneVerifyActivity.this, MainActivity.class));
            }

            @Override
            public void loginErr() {
                LoadingProgressDialog.dismiss();
                ToastUtils.showShort(getString(R.string.login_err));
                startActivity(new Intent(ResistPhoneVerifyActivity.this, LoginActivity.class));
            }
        }, ResistPhoneVerifyActivity.this, account, password);
    }
}
