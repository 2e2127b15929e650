/*
 * Shows one family member's details from a DeviceInfo passed in the starting Intent, and lets an
 * admin remove that member from the current device. initData fills the name, the contact text and
 * the avatar (a blurred background plus a circular logo). It then picks the contact label and
 * whether the delete button shows, based on isAdmin, ca_type and whether the member is the
 * logged-in customer. Tapping delete checks the network and asks for confirmation; ReleaseBound
 * then posts the unbind request. On code 0, success() hands the removed id back to the caller with
 * RESULT_OK and finishes.
 */
package com.ixdaro.xiaoviedeochat.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.ixdaro.xiaoviedeochat.application.Constant;
import com.ixdaro.xiaoviedeochat.application.MyApplication;
import com.ixdaro.xiaoviedeochat.av.Util;
import com.ixdaro.xiaoviedeochat.base.SimpleBaseActivity;
import com.ixdaro.xiaoviedeochat.domain.BaseResponse;
import com.ixdaro.xiaoviedeochat.domain.DeviceInfo;
import com.ixdaro.xiaoviedeochat.domain.SimpleResponse;
import com.ixdaro.xiaoviedeochat.event.EventType;
import com.ixdaro.xiaoviedeochat.utils.FastBlur;
import com.ixdaro.xiaoviedeochat.utils.ToastUtils;
import com.ixdaro.xiaoviedeochat.view.CircleImageView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class FamilyDetailsActivity extends SimpleBaseActivity {
    @ViewInject(R.id.fy_detail_name)
    TextView fy_detail_name;
    @ViewInject(R.id.fy_detail_phone_info)
    TextView fy_detail_phone_info;

    @ViewInject(R.id.fy_detail_phone)
    TextView fy_detail_phone;
    @ViewInject(R.id.fy_detelePerson)
    TextView fy_detelePerson;
    @ViewInject(R.id.fy_circle_logo)
    CircleImageView fy_circle_logo;
    @ViewInject(R.id.fy_base_color)
    ImageView fy_base_color;
    /**
     * Set once in initData from the "DeviceInfo" extra; initData, success and ReleaseBound all
     * dereference it, so the activity must be started with that extra.
     */
    private DeviceInfo mDeviceInfo;
    /**
     * Defaults to false when the "isAdmin" extra is missing, which leaves the delete button
     * hidden.
     */
    private boolean isAdmin;

    @Override
    public int getContentViewResId() {
        return R.layout.activity_family_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData writes to the injected view fields, so it is called only after super.onCreate.
        initData();

    }

    private void initData() {
        mDeviceInfo = (DeviceInfo) getIntent().getSerializableExtra("DeviceInfo");
        isAdmin = getIntent().getBooleanExtra("isAdmin", false);
        String name = mDeviceInfo.getName();
        String phone = mDeviceInfo.getPhone();
        String logo = mDeviceInfo.getLogo();
        String email = mDeviceInfo.getEmail();

        if (!TextUtils.isEmpty(name)) {
            fy_detail_name.setText(name);
        }
        if (!TextUtils.isEmpty(phone)) {
            fy_detail_phone.setText(phone);
        }
        // Runs after the phone check, so when both phone and email are non-empty the email is what
        // ends up in fy_detail_phone.
        if (!TextUtils.isEmpty(email)) {
            fy_detail_phone.setText(email);
        }

        // With no logo URL, the default avatar is decoded twice: one copy goes through FastBlur
        // for the background, the other goes unchanged into the circle.
        if (TextUtils.isEmpty(logo)) {
            fy_base_color.setImageBitmap(FastBlur.getGoSiMoHU(this,
                    BitmapFactory.decodeResource(getResources(), R.drawable.avater_default)));
            fy_circle_logo.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.avater_default));
        } else {
            // loadImage is asynchronous, so both image views change only in onLoadingComplete;
            // until then, or if loading fails, they keep whatever the layout shows.
            ImageLoader.getInstance().loadImage(logo, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    fy_base_color.setImageBitmap(FastBlur.getGoSiMoHU(FamilyDetailsActivity.this, loadedImage));
                    fy_circle_logo.setImageBitmap(loadedImage);
                }
            });
        }

        // Trace of the cases: a non-admin never sees delete, and ca_type "1" swaps the contact for
        // the bind code. An admin viewing ca_type "1" sees the bind code and keeps delete. An
        // admin viewing a member whose customer id equals their own has delete hidden.
        if (!isAdmin) {

            if (mDeviceInfo.getCa_type().equals("1")) {
                fy_detail_phone_info.setText("绑定号(设备成员)");
                fy_detail_phone.setText(mDeviceInfo.getBindCode());
            }
            fy_detelePerson.setVisibility(View.GONE);
        } else {
            if (mDeviceInfo.getCa_type().equals("1")) {
                fy_detail_phone_info.setText("绑定号(设备成员)");
                fy_detail_phone.setText(mDeviceInfo.getBindCode());
            } else if (mDeviceInfo.getCustomerId().equals(AccountInfoManager.getInstance().getCustomerId())) {
                fy_detelePerson.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Puts exactly one id key in the result: user_id (the customer id) when ca_type is "0",
     * otherwise dev_guid. It also adds ca_type so the caller can tell which key to read.
     */
    protected void success() {
        Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
        Intent i = new Intent();
        if (mDeviceInfo.getCa_type().equals("0")) {
            i.putExtra("user_id", mDeviceInfo.getCustomerId());
        } else {
            i.putExtra("dev_guid", mDeviceInfo.getDev_guid());
        }
        i.putExtra("ca_type", mDeviceInfo.getCa_type());
        setResult(RESULT_OK, i);
        finish();
    }

    public void onBack(View view) {

        finish();
    }

    public void detelePerson(View view) {
        boolean networkAvailable = Util.isNetworkAvailable(this);
        // When offline, this only shows a toast and returns; no dialog opens and no request is
        // sent.
        if (!networkAvailable) {
            Toast.makeText(this, R.string.the_current_network, Toast.LENGTH_SHORT)
                    .show();
            return;
        } else {
            showDeleteDialog();
        }

    }

    /**
     * 显示删除家庭成员对话框
     */
    private void showDeleteDialog() {
        // 1.创建对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.ok_cancel_bind);
        builder.setTitle(R.string.tishi);


        // 2.监听事件
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The unbind request is only queued here. SELECT_CHAT is posted on the EventBus
                // straight away, before the server has answered.
                ReleaseBound();


                EventBus.getDefault().post(EventType.SELECT_CHAT);
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 取消对话框
                dialog.dismiss();
            }
        });
        // 3.显示对话框,对话框的show方法包含了创建和显示,所以创建步骤可以省略
        builder.create().show();
    }

    /**
     * 解绑
     */
    protected void ReleaseBound() {
        // Builds four form fields: rId from MyApplication.getUUID, devId for the currently
        // selected device, operantionId for the member being removed, and type set to the
        // single-unbind constant.
        String rId = MyApplication.getUUID(this);
        String devId = AccountInfoManager.getInstance().getCurrentDeviceId();
        String removeUserId = mDeviceInfo.getCustomerId();
        String newAdminId = "";
        String unBindType = Constant.UNBIND_TYPE_SINGLE;
        Map<String, String> params = new HashMap<>();
        params.put("rId", rId);
        params.put("devId", devId);
        params.put("operantionId", removeUserId);
        params.put("type", unBindType);
        Log.i("xqq", "rId==" + rId + "  devId==" + devId + "  removeUserId==" + removeUserId + "  newAdminId==" + newAdminId + "  unBindType==" + unBindType);
        GsonRequest<BaseResponse<SimpleResponse>> request = new GsonRequest<>(Request.Method.POST,
                " http://api.example/rom/api/112",
                params,
                new com.google.gson.reflect.TypeToken<BaseResponse<SimpleResponse>>() {
                }.getType(),
                new Response.Listener<BaseResponse<SimpleResponse>>() {
                    @Override
                    public void onResponse(BaseResponse<SimpleResponse> response) {
                        SimpleResponse data = response.getData();
                        // Code 0 runs success(), which finishes the activity; code 2 shows the
                        // cookie_no_useful toast. Any other code does nothing and leaves the
                        // screen as it is.
                        switch (response.getCode()) {
                            case 0: {
                                success();
                                break;
                            }
                            case 2:
                                ToastUtils.showShort(R.string.cookie_no_useful);
                                break;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }

                }
        );
        // executeRequest comes from SimpleBaseActivity; the outcome arrives only through the
        // listeners above.
        executeRequest(request);
    }
}
