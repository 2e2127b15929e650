/*
 * Second step of phone-based password recovery, using the "account" extra set by
 * ForgetPass1Activity, read again on each click. get_verify requests an SMS code and, on success,
 * starts a countdown of the length the server returns. Submit validates the fields, sends the MD5
 * of the new password together with the code, and on code 0 logs in with the new password. Login
 * then opens MainActivity on success or LoginActivity on failure.
 */
package com.ixdaro.xiaoviedeochat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvovel.uilib.view.annotation.ViewInject;
import com.google.gson.reflect.TypeToken;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.api.GsonRequest;
import com.ixdaro.xiaoviedeochat.base.SimpleBaseActivity;
import com.ixdaro.xiaoviedeochat.domain.BaseResponse;
import com.ixdaro.xiaoviedeochat.domain.VerifyCode;
import com.ixdaro.xiaoviedeochat.logic.LoginLogic;
import com.ixdaro.xiaoviedeochat.utils.CheckUtils;
import com.ixdaro.xiaoviedeochat.utils.ToastUtils;
import com.ixdaro.xiaoviedeochat.utils.Utils;
import com.ixdaro.xiaoviedeochat.view.TimeButton;
import com.ixdaro.xiaoviedeochat.widget.LoadingProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class ForgetPass2Activity extends SimpleBaseActivity implements View.OnClickListener {

    @ViewInject(R.id.ll_back)
    LinearLayout ll_back;

    @ViewInject(R.id.et_set_passs)
    EditText et_set_passs;

    @ViewInject(R.id.et_confirm_passs)
    EditText et_confirm_passs;

    @ViewInject(R.id.et_vertify)
    EditText et_vertify;

    @ViewInject(R.id.tv_submit_ok)
    TextView tv_submit_ok;

    /**
     * Countdown button; its length and labels are set only after the server confirms that a code
     * was sent.
     */
    @ViewInject(R.id.get_verify)
    TimeButton get_verify;


    @Override
    public int getContentViewResId() {
        return R.layout.activity_forgetpass_2;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initOnclickLinstener();

    }


    private void initOnclickLinstener() {
        ll_back.setOnClickListener(this);
        get_verify.setOnClickListener(this);
        tv_submit_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.ll_back:
                finish();
                break;
            case R.id.get_verify:
                // The account is read from the Intent on each click rather than cached in a field.
                getVerify(getIntent().getStringExtra("account"));
                break;
            case R.id.tv_submit_ok:
                // checkData validates the account and passwords; submit adds the verification-code
                // check before anything is sent.
                if (checkData()) {
                    submit(getIntent().getStringExtra("account"));
                }
                break;
        }
    }

    //获取验证码
    private void getVerify(String account) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", account);
        // The "password" type is sent along with the phone number.
        params.put("type", "password");
        GsonRequest<BaseResponse<VerifyCode>> request = new GsonRequest<BaseResponse<VerifyCode>>(Request.Method.POST,
                " http://api.example/rom/api/102",
                params, new TypeToken<BaseResponse<VerifyCode>>() {
        }.getType(), new Response.Listener<BaseResponse<VerifyCode>>() {
            @Override
            public void onResponse(BaseResponse<VerifyCode> response) {
                switch (response.getCode()) { // 判断是否成功
                    case 0: {
                        // The server gives the timeout in seconds and the button takes
                        // milliseconds, so a timeout of "60" becomes a 60000 ms countdown.
                        get_verify.setTextAfter("秒").setTextBefore("获取")
                                .setLenght(Integer.valueOf(response.getData().getTimeout()) * 1000);
                        break;
                    }

                    // Codes -5, -6 and -7 each map to their own toast; any other non-zero code is
                    // silently ignored.
                    case -5: {
                        ToastUtils.showShort(R.string.system_is_wrong);
                        break;
                    }
                    case -6: {
                        ToastUtils.showShort(R.string.verify_code_is_wrong);
                        break;
                    }
                    case -7: {
                        ToastUtils.showShort(R.string.please_input_verify);
                        break;
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getBaseContext(), R.string.server_or_net_is_wrong_retry, Toast.LENGTH_SHORT).show();
            }
        });
        executeRequest(request);
    }

    //提交修改密码
    private void submit(final String account) {
        // The code must pass CheckUtils.isNum; if not, a toast is shown and no dialog or request
        // starts.
        if (!CheckUtils.isNum(et_vertify.getText().toString().trim())) {
            ToastUtils.showShort( R.string.please_input_current_vertify_code);
            return;
        }
        // Declared final so the response listener can reuse the same plain password for the
        // automatic login.
        final String newPwd = et_set_passs.getText().toString().trim();
        LoadingProgressDialog.show(this, R.string.forgetPwd_checkCode);
        Map<String, String> params = new HashMap<>();
        params.put("phone", account);
        // Only the MD5 hash from Utils.getMD5 goes into the params, never the plain password.
        params.put("passwd", Utils.getMD5(newPwd));
        params.put("checknum", et_vertify.getText().toString().trim());
        GsonRequest<BaseResponse> request = new GsonRequest<BaseResponse>(Request.Method.POST,
                " http://api.example/rom/api/105",
                params,
                new TypeToken<BaseResponse>() {
                }.getType(),
                new Response.Listener<BaseResponse>() {
                    @Override
                    public void onResponse(BaseResponse response) {
                        LoadingProgressDialog.dismiss();
                        // Code 0 starts the login, which shows its own progress dialog; any other
                        // code shows the server's message as text.
                        if (response.getCode() == 0) {
                            loginUser(account, newPwd);
                        } else {
                            ToastUtils.showShort("" + response.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LoadingProgressDialog.dismiss();

                        // Every Volley error shows the code_is_overdue toast, whatever its actual
                        // cause.
                        Toast.makeText(getBaseContext(), R.string.code_is_overdue, Toast.LENGTH_SHORT).show();
                    }
                }
        );
        executeRequest(request);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    private void loginUser(String account, String password) {
        LoadingProgressDialog.show(this, getString(R.string.login_progress));

        // Both callbacks dismiss the dialog and open the next screen; this activity is not
        // finished in either case.
        LoginLogic loginc = new LoginLogic();
        loginc.loginUser(false, false, new LoginLogic.ILoginCallback() {
                    @Override
                    public void loginOk() {
                        LoadingProgressDialog.dismiss();
                        startActivity(new Intent(ForgetPass2Activity.this, MainActivity.class));
                    }

                    @Override
                    public void loginErr() {
                        LoadingProgressDialog.dismiss();
                        startActivity(new Intent(ForgetPass2Activity.this, LoginActivity.class));

                    }
                },
                this, account, password);
    }

    //判断输入的数据
    private boolean checkData() {
        // Stops at the first failing check. For example, matching passwords "abc12" pass the empty
        // and equality checks but fail the six-character minimum, so the method returns false.
        // flag becomes true only when all five checks pass.
        boolean flag = false;
        if (TextUtils.isEmpty(getIntent().getStringExtra("account"))) {
            Toast.makeText(this, R.string.phone_email_not_empty, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(et_set_passs.getText().toString().trim())) {
            Toast.makeText(this, R.string.Password_cannot_be_empty, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(et_confirm_passs.getText().toString().trim())) {
            Toast.makeText(this, R.string.Password_cannot_be_empty, Toast.LENGTH_SHORT).show();
        } else if (!et_confirm_passs.getText().toString().trim().equals(et_set_passs.getText().toString().trim())) {
            Toast.makeText(this, R.string.double_password_is_not_the_same, Toast.LENGTH_SHORT).show();
        } else if (et_set_passs.getText().toString().trim().length() < 6) {
            ToastUtils.showShort( R.string.Password_length_is_not_more_than_six);
        } else
            flag = true;
        return flag;
    }
}
