/*
 * First step of password recovery: it takes one phone-or-email entry and sends it down one of two
 * paths. For an email, it asks the server to send a reset mail and, on code 1, opens
 * EmailResetPwdCompleteActivity. For a mobile number, it opens ForgetPass2Activity with the
 * account as an extra. Back returns to LoginActivity. onActivityResult forwards RESULT_OK to this
 * activity's own caller and finishes.
 */
package com.ixdaro.xiaoviedeochat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvovel.uilib.view.annotation.ViewInject;
import com.google.gson.reflect.TypeToken;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.api.GsonRequest;
import com.ixdaro.xiaoviedeochat.base.SimpleBaseActivity;
import com.ixdaro.xiaoviedeochat.domain.BaseResponse;
import com.ixdaro.xiaoviedeochat.utils.CheckUtils;
import com.ixdaro.xiaoviedeochat.utils.ToastUtils;
import com.ixdaro.xiaoviedeochat.widget.LoadingProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class ForgetPass1Activity extends SimpleBaseActivity implements View.OnClickListener {

    @ViewInject(R.id.ll_back)
    public LinearLayout ll_back;

    @ViewInject(R.id.tv_title)
    public TextView tv_title;

    @ViewInject(R.id.tv_next)
    public TextView tv_next;
    @ViewInject(R.id.et_phone_email)
    public EditText et_phone_email;
    /**
     * Holds the trimmed input from the most recent Next press; sendVerificationCode also receives
     * it as a parameter.
     */
    private String account;

    @Override
    public int getContentViewResId() {
        return R.layout.activity_forget_pass_1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_title.setText(getResources().getString(R.string.forget_pass));
        initOnClickListener();
    }

    private void initOnClickListener() {
        ll_back.setOnClickListener(this);
        tv_next.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.ll_back:
                // Back explicitly starts LoginActivity before finishing, instead of just closing
                // this screen.
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                finish();
                break;
            case R.id.tv_next:
                checkInputContent();
                break;
        }
    }

    private void checkInputContent() {
        // The checks run in order: empty, then email, then mobile, then a fallback error. Because
        // the email test comes first, any input that passes CheckUtils.checkEmail takes the mail
        // path even if isMobileNO would also accept it.
        account = et_phone_email.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showShort(R.string.phone_emial_is_empty);
        } else if (CheckUtils.checkEmail(account)) {
            sendVerificationCode(account);
        } else if (CheckUtils.isMobileNO(account)) {
            // The phone path sends no request here; ForgetPass2Activity reads the "account" extra
            // to request the SMS code itself.
            Intent intent = new Intent();
            intent.setClass(this, ForgetPass2Activity.class);
            intent.putExtra("title", "忘记密码");
            intent.putExtra("account", account);
            startActivity(intent);
        } else {
            ToastUtils.showShort(R.string.input_email_is_not_regular);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        // Any other result code is ignored and this screen stays open.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }


    //邮箱忘记密码
    private void sendVerificationCode(final String account) {
        // The progress dialog stays up until one of the two listeners below dismisses it.
        LoadingProgressDialog.show(this, R.string.forgetPwd_sendMail);
        Map<String, String> params = new HashMap<>();
        // The only field sent is the email address.
        params.put("email", account);
        GsonRequest request = new GsonRequest<BaseResponse>(" http://api.example/rom/api/105",
                params,
                new TypeToken<BaseResponse>() {
                }.getType(),
                new Response.Listener<BaseResponse>() {
                    @Override
                    public void onResponse(BaseResponse response) {
                        LoadingProgressDialog.dismiss();
                        switch (response.getCode()) {
                            // Only code 1 counts as sent; any other code just closes the dialog,
                            // with no message.
                            case 1: {
                                Intent intent = new Intent(getApplicationContext(), EmailResetPwdCompleteActivity.class);
                                intent.putExtra("title", "忘记密码");
                                intent.putExtra("sent_email", "" + account);
                                startActivity(intent);
                                break;
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LoadingProgressDialog.dismiss();
                        // Any Volley error, from the network or the server, gets this same toast.
                        ToastUtils.showShort( R.string.forgetPwd_sendMail_err);
                    }
                }
        );
        executeRequest(request);
    }
}
