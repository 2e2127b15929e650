/*
 * Edits the logged-in user's own nickname. The field is prefilled from AccountInfoManager, the
 * clear button empties it, and save sends the trimmed name to the server as a form POST. A reply
 * code of 0 stores the trimmed name locally, returns it under the "name" extra with RESULT_OK and
 * closes. Codes -10, -1 and 2 show a toast, and code 2 also finishes every activity through
 * MyActivityManager and reopens login.
 */
package com.ixdaro.xiaoviedeochat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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
import com.ixdaro.xiaoviedeochat.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class ModifyNameActivity extends SimpleBaseActivity implements View.OnClickListener {
    @ViewInject(R.id.tv_back)
    TextView tv_back;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_moreAction)
    TextView tv_moreAction;
    @ViewInject(R.id.et_xiugai_name)
    EditText et_xiugai_name;
    @ViewInject(R.id.activity_login_account_clear_btn)
    Button activity_login_account_clear_btn;

    /**
     * Key under which sentResult puts the new nickname in the result Intent.
     */
    private static final String NAME="name";

    @Override
    public int getContentViewResId() {
        return R.layout.activity_xiugai_name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initOnClickListener();
    }


    private void initView() {
        tv_moreAction.setText(R.string.save);
        tv_name.setText(R.string.nickname);

        // A null or empty stored name leaves the field as the layout sets it.
        String nickName = AccountInfoManager.getInstance().getName();
        if (!TextUtils.isEmpty(nickName)) {
            et_xiugai_name.setText(nickName);
        }
    }

    private void initOnClickListener() {
        tv_back.setOnClickListener(this);
        tv_moreAction.setOnClickListener(this);
        activity_login_account_clear_btn.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.activity_login_account_clear_btn:
                // Only clears the text; nothing is sent to the server.
                et_xiugai_name.setText("");

                break;

            case R.id.tv_moreAction:
                // Passes the raw text; xiuGaiName trims it itself before checking and sending.
                xiuGaiName(et_xiugai_name.getText().toString());
                break;

            default:
                break;
        }

    }

    /**
     * Validates and posts the nickname. Input made only of whitespace counts as empty: "  " trims
     * to "" with length 0, so only the toast is shown and no request is built.
     */
    private void xiuGaiName(final String name) {

        Map<String, String> params = new HashMap<String, String>();

        if (name.trim().length() == 0 || name.trim() == null || name.trim().equals("")) {
            ToastUtils.showShort(R.string.input_name_can_not_empty);
        } else {
            params.put("name", name.trim());
            // devId and customerId both carry the logged-in customer id.
            params.put("devId", AccountInfoManager.getInstance().getCustomerId());
            params.put("customerId", AccountInfoManager.getInstance().getCustomerId());

            GsonRequest<BaseResponse<DeviceInfo>> gsonRequest =
                    new GsonRequest<BaseResponse<DeviceInfo>>
                            (Request.Method.POST, " http://app.example/rom/api/108", params,
                                    new TypeToken<BaseResponse<DeviceInfo>>() {
                                    }.getType(), new Response.Listener<BaseResponse<DeviceInfo>>() {
                        @Override
                        public void onResponse(BaseResponse<DeviceInfo> response) {
                            // Codes other than -10, -1, 0 and 2 fall to default and change
                            // nothing.
                            switch (response.getCode()) {
                                case -10:
                                    ToastUtils.showShort(R.string.password_is_wrong);
                                    break;
                                case -1:
                                    ToastUtils.showShort(R.string.account_no_exit);
                                    break;
                                case 0:
                                    // sentResult calls finish(), which does not stop this
                                    // callback, so the local name update on the next line still
                                    // runs.
                                    sentResult(name);
                                    AccountInfoManager.getInstance().setName(name.trim());
                                    break;
                                case 2:
                                    ToastUtils.showShort(R.string.cookie_no_useful);
                                    // Unlike the device rename screen, this path closes all
                                    // tracked activities but does not clear the stored account.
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

            executeRequest(gsonRequest);
        }
    }

    /**
     * Shows the success toast and returns the trimmed name under NAME before closing.
     */
    private void sentResult(String name) {
        ToastUtils.showShort(R.string.xiugai_name_sucess);
        Intent intent = new Intent();
        intent.putExtra(NAME, name.trim());
        setResult(RESULT_OK, intent);
        finish();
    }
}
