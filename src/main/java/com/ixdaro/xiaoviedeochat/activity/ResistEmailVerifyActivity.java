/*
 * Screen for entering an email verification code. It reuses the phone verification layout and sets
 * its title to the message-verify string. Back starts a fresh RegistActivity and closes this
 * screen. Submit trims the code and passes it to submitVertify, which only warns when the code is
 * not numeric.
 */
package com.ixdaro.xiaoviedeochat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvovel.uilib.view.annotation.ViewInject;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.base.SimpleBaseActivity;
import com.ixdaro.xiaoviedeochat.utils.CheckUtils;
import com.ixdaro.xiaoviedeochat.utils.ToastUtils;

public class ResistEmailVerifyActivity extends SimpleBaseActivity implements View.OnClickListener {
    @ViewInject(R.id.ll_back)
    public LinearLayout ll_back;

    @ViewInject(R.id.tv_submit)
    public TextView tv_submit;

    @ViewInject(R.id.tv_title)
    public TextView tv_title;

    @ViewInject(R.id.et_vertify)
    public EditText et_vertify;

    @Override
    public int getContentViewResId() {
        return R.layout.activity_resist_phone_verify;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_title.setText(R.string.message_vertify);
        initOnClickListener();
    }

    private void initOnClickListener() {
        ll_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                // A new RegistActivity is started instead of returning to one lower in the back
                // stack, then this screen closes.
                startActivity(new Intent(this, RegistActivity.class));
                finish();
                break;
            case R.id.tv_submit:
                submitVertify(et_vertify.getText().toString().trim());
                break;
            default:
                break;
        }
    }

    private void submitVertify(String vertify_code) {
        // A non-numeric code shows a toast; a numeric one leads to no further action in this
        // method.
        if (!CheckUtils.isNum(vertify_code)) {
            // 请输入正确的验证码
            ToastUtils.showShort(R.string.please_input_current_vertify_code);
        }

    }

}
