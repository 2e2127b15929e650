/*
 * Lets the user rename one device, filled from the launching Intent's "dev_name", "dev_logo" and
 * "dev_guid" extras. initView fills the name field and the two logo views, and the click wiring
 * routes submit to editDeviceName. That method posts the trimmed name as a form request and reacts
 * to the server's code: 0 hands the typed name back to the caller through setResult and closes, -1
 * only toasts, and 2 clears the stored account and opens login.
 */
package com.ixdaro.xiaoviedeochat.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvovel.uilib.view.annotation.ViewInject;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.api.GsonRequest;
import com.ixdaro.xiaoviedeochat.base.SimpleBaseActivity;
import com.ixdaro.xiaoviedeochat.domain.BaseResponse;
import com.ixdaro.xiaoviedeochat.domain.DeviceInfo;
import com.ixdaro.xiaoviedeochat.utils.DisplayImageOptionsUtil;
import com.ixdaro.xiaoviedeochat.utils.FastBlur;
import com.ixdaro.xiaoviedeochat.utils.ToastUtils;
import com.ixdaro.xiaoviedeochat.view.CircleImageView;

import java.util.HashMap;
import java.util.Map;

public class ModifyDeviceNameActivity extends SimpleBaseActivity implements View.OnClickListener {
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.tv_submit)
    TextView tv_submit;
    @ViewInject(R.id.iv_device_detail_logo)
    ImageView iv_device_detail_logo;
    @ViewInject(R.id.circle_logo)
    CircleImageView circle_logo;
    @ViewInject(R.id.et_device_name)
    EditText et_device_name;


    @Override
    public int getContentViewResId() {
        return R.layout.activity_xiugaidevice_name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        initOnClickLinstener();

    }

    private void initView() {
        // Prefills the editor with the current name from the "dev_name" extra.
        et_device_name.setText(""+getIntent().getStringExtra("dev_name"));
        //背景
        if (getIntent().getStringExtra("dev_logo").equals("")) {
            iv_device_detail_logo.setImageBitmap(FastBlur.getGoSiMoHU
                    (ModifyDeviceNameActivity.this, BitmapFactory.decodeResource
                            (getResources(), R.drawable.logo)));
        } else {


            // With a logo URL the background is loaded asynchronously and set only in
            // onLoadingComplete, so until then the view keeps its layout image. The same URL is
            // shown separately in circle_logo with the radiu_180 options.
            ImageLoader.getInstance()
                    .loadImage(getIntent().getStringExtra("dev_logo"), new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            iv_device_detail_logo.setImageBitmap(FastBlur.getGoSiMoHU
                                    (ModifyDeviceNameActivity.this, loadedImage));
                        }
                    });

            //内部圆形logo
            ImageLoader.getInstance().displayImage(getIntent().getStringExtra("dev_logo"), circle_logo, DisplayImageOptionsUtil.radiu_180_options);
        }

    }


    private void initOnClickLinstener() {
        iv_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_submit:

                // Trimmed before sending, so a name of only spaces becomes empty and is rejected
                // in editDeviceName.
                editDeviceName(et_device_name.getText().toString().trim());

                break;
            default:
                break;
        }
    }


    /**
     * Builds the POST form: dev_guid from the Intent, ass_id as the logged-in customer id, and
     * ca_type fixed at "1". An empty name sends nothing and only shows a toast.
     */
    private void editDeviceName(final String device_name) {


        Map<String, String> params = new HashMap<String, String>();
        params.put("dev_guid", "" + getIntent().getExtras().getString("dev_guid"));
        params.put("ass_id", AccountInfoManager.getInstance().getCustomerId());
        params.put("ca_type", "1");

        if (device_name.length()!=0) {

            params.put("name", device_name);

            GsonRequest<BaseResponse<DeviceInfo>> gsonRequest =
                    new GsonRequest<BaseResponse<DeviceInfo>>
                            (Request.Method.POST, " http://app.example/rom/api/106", params,
                                    new TypeToken<BaseResponse<DeviceInfo>>() {
                                    }.getType(), new Response.Listener<BaseResponse<DeviceInfo>>() {
                        @Override
                        public void onResponse(BaseResponse<DeviceInfo> response) {
                            // Codes other than -1, 0 and 2 fall to default and leave the screen as
                            // it is, with no message.
                            switch (response.getCode()) {
                                case -1:
                                    ToastUtils.showShort(R.string.account_no_exit);
                                    break;
                                case 0:
                                    // finish() inside this call only schedules closing, so the
                                    // account update below still runs in this callback.
                                    sucessEditDeviceName(device_name);

                                    if (response.getData() != null) {
                                        // The stored account name is overwritten with the name the
                                        // server returns, but only when the reply carries data.
                                        AccountInfoManager.getInstance().setName(response.getData().getName());
                                    }
                                    break;
                                case 2:
                                    ToastUtils.showShort(R.string.cookie_no_useful);
                                    // Code 2 wipes the saved account, opens LoginActivity and
                                    // closes this screen.
                                    AccountInfoManager.getInstance().clearAll();

                                    startActivity(new Intent(ModifyDeviceNameActivity.this, LoginActivity.class));
                                    finish();

                                    break;

                                default:
                                    break;
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Any Volley failure only shows a toast; the typed name stays in the
                            // field so the user can submit again.
                            ToastUtils.showShort(R.string.connet_server_faild);
                        }
                    });

            // The request is handed to the base class; the reply arrives later in the listeners
            // above.
            executeRequest(gsonRequest);


        } else {
            ToastUtils.showShort(R.string.nickname_can_not_empty);

        }

    }

    /**
     * Returns the name the user typed, not the server's copy, under "device_name" with RESULT_OK,
     * then closes.
     */
    protected void sucessEditDeviceName(String device_name) {
        Intent intent = new Intent();
        intent.putExtra("device_name", device_name);
        setResult(RESULT_OK, intent);
        finish();

    }
}
