/*
 * Shows one tappable row that opens the system SMS composer addressed to the number passed in the
 * "phone" extra, prefilled with an invitation text and download link, and then closes this screen.
 */
package com.ixdaro.xiaoviedeochat.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalvovel.uilib.view.annotation.ViewInject;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.base.SimpleBaseActivity;

public class InvitationRegisterActivity extends SimpleBaseActivity {

    @ViewInject(R.id.rl_send_msg)
    RelativeLayout rl_send_msg;

    @Override
    public int getContentViewResId() {
        return R.layout.activity_invitation_register;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rl_send_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone number is read from the launching intent at tap time, not cached in
                // onCreate.
                doSendSMSTo(getIntent().getStringExtra("phone"));
            }
        });
    }

    public void doSendSMSTo(String phoneNumber) {
        //打开可编辑信息的短信界面
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
        intent.putExtra("sms_body", "邀请您加入我的小安家庭圈！请点击链接下载小安机器人应用，开始体验吧！https://app.vendor.example/d.php");
        startActivity(intent);
        // Finishing right after launching the composer means returning from it skips past this
        // screen.
        this.finish();
    }

    /**
     * 返回
     */
    public void onBack(View view) {
        finish();
    }
}
