/*
 * Shows one contact of the current device, either a user (ca_type "0") or another device (ca_type
 * "1"), taken from the Serializable "user_info" Intent extra. The user can rename that contact,
 * call it, bind devices to it or remove it. initData fills the name, account id and logos from
 * that DeviceInfo, which stays in contactInfo and is read again by the call, bind, rename and
 * remove actions. Rename and removal are form POSTs whose outcome is shown only as toasts;
 * contactInfo is never updated from their replies.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.ixdaro.xiaoviedeochat.application.Constant;
import com.ixdaro.xiaoviedeochat.av.activity.AvActivity;
import com.ixdaro.xiaoviedeochat.base.SimpleBaseActivity;
import com.ixdaro.xiaoviedeochat.domain.BaseResponse;
import com.ixdaro.xiaoviedeochat.domain.DeviceInfo;
import com.ixdaro.xiaoviedeochat.event.EventAction;
import com.ixdaro.xiaoviedeochat.event.EventType;
import com.ixdaro.xiaoviedeochat.utils.DisplayImageOptionsUtil;
import com.ixdaro.xiaoviedeochat.utils.FastBlur;
import com.ixdaro.xiaoviedeochat.utils.ToastUtils;
import com.ixdaro.xiaoviedeochat.view.CircleImageView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ModifyOtherUserInfoActivity extends SimpleBaseActivity implements View.OnClickListener {
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.ll_call)
    LinearLayout ll_call;
    @ViewInject(R.id.tv_xiugai)
    TextView tv_xiugai;
    @ViewInject(R.id.tv_del)
    TextView tv_del;
    @ViewInject(R.id.iv_device_detail_logo)
    ImageView iv_device_detail_logo;
    @ViewInject(R.id.circle_logo)
    CircleImageView circle_logo;
    @ViewInject(R.id.et_user_name)
    EditText et_user_name;
    @ViewInject(R.id.tv_bind_user_xiaoxi)
    TextView tv_bind_user_xiaoxi;
    @ViewInject(R.id.tv_account_id)
    TextView tv_account_id;


    /**
     * Set once in initData from the Intent; the click handlers read it without null checks.
     */
    private DeviceInfo contactInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listeners are attached before initData, which may hide tv_bind_user_xiaoxi for a device;
        // a hidden view receives no clicks.
        initOnclickListener();
        initData();
    }

    private void initOnclickListener() {
        ll_call.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_xiugai.setOnClickListener(this);
        tv_del.setOnClickListener(this);
        tv_bind_user_xiaoxi.setOnClickListener(this);

    }

    private void initData() {

        // The cast expects the caller to have put a DeviceInfo under "user_info".
        contactInfo = (DeviceInfo) getIntent().getSerializableExtra("user_info");

        et_user_name.setText("" + contactInfo.getName());

        //如果为0
        if (contactInfo.getCa_type().equals("0")) {

            if (contactInfo.getEmail() != null && !contactInfo.getEmail().equals("")) {
                if (contactInfo.getPhone() == null || contactInfo.getPhone().equals("")) {
                    tv_account_id.setText("" + contactInfo.getEmail());
                } else {
                    tv_account_id.setText("" + contactInfo.getPhone());
                }
            } else {
                tv_account_id.setText("" + contactInfo.getPhone());
            }
        }

        //设备
        else if (contactInfo.getCa_type().equals("1")) {
            tv_account_id.setText("" + contactInfo.getDev_guid());
            tv_bind_user_xiaoxi.setVisibility(View.GONE);
        }


        // An empty logo puts the bundled logo, passed through FastBlur.getGoSiMoHU, in the
        // background. Otherwise the URL is loaded asynchronously for the background and is also
        // shown in circle_logo.
        if (contactInfo.getLogo().equals("")) {
            iv_device_detail_logo.setImageBitmap(FastBlur.getGoSiMoHU
                    (ModifyOtherUserInfoActivity.this, BitmapFactory.decodeResource
                            (getResources(), R.drawable.logo)));
        } else {
            ImageLoader.getInstance()
                    .loadImage(contactInfo.getLogo(), new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            iv_device_detail_logo.setImageBitmap(FastBlur.getGoSiMoHU
                                    (ModifyOtherUserInfoActivity.this, loadedImage));
                        }
                    });
            //内部圆形logo
            ImageLoader.getInstance().displayImage(contactInfo.getLogo(), circle_logo, DisplayImageOptionsUtil.radiu_180_options);
        }

    }


    @Override
    public int getContentViewResId() {
        return R.layout.activity_other_user_info;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            case R.id.iv_back:
                // Posted on every back press, whether or not a rename or removal happened, so
                // RUSH_USER_LIST subscribers are told each time this screen closes this way.
                EventBus.getDefault().post(new EventAction(EventType.RUSH_USER_LIST));
                finish();
                break;

            case R.id.ll_call:
                // Only user contacts can be called; for any other ca_type the click does nothing.
                if (contactInfo.getCa_type().equals("0")) {
                    Log.i("Test", "拨打用户，Chat Name=" + contactInfo.getCustomerId());
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.setLogo(contactInfo.getLogo());
                    deviceInfo.setName(contactInfo.getName());
                    // Starts the call with the contact's customer id, name and logo.
                    AvActivity.startCallActivity(this, contactInfo.getCustomerId(), contactInfo.getName(), contactInfo.getLogo(), true);
                }
                break;

            case R.id.tv_bind_user_xiaoxi:
                // 用户id
                Intent intent = new Intent(v.getContext(), AddDeviceListActivity.class);
                // Passes the contact's customer id as "userId" to AddDeviceListActivity.
                intent.putExtra("userId", contactInfo.getCustomerId());
                startActivity(intent);
                break;

            case R.id.tv_xiugai:
                // The id sent depends on the contact's kind: the customer id for a user, the
                // dev_guid for a device. Any other ca_type sends nothing.
                if (contactInfo.getCa_type().equals("0")) {
                    modifyDeviceContactName(et_user_name.getText().toString().trim(), contactInfo.getCustomerId(), contactInfo.getCa_type());

                } else if (contactInfo.getCa_type().equals("1")) {
                    modifyDeviceContactName(et_user_name.getText().toString().trim(), contactInfo.getDev_guid(), contactInfo.getCa_type());
                }
                break;

            case R.id.tv_del:
                //删除联系人
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);    //先得到构造器
                builder.setMessage(R.string.ok_cancel_bind);
                builder.setTitle(R.string.tishi);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes the contact by customer id with the single-unbind type from
                        // Constant.
                        unbind(contactInfo.getCustomerId(), Constant.UNBIND_TYPE_SINGLE);


                    }
                });

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;

            default:
                break;
        }
    }

    /**
     * Renames the contact as seen from the current device. dev_guid is the account's current
     * device, ass_id is the contact's id and ca_type is its kind. An empty name only shows a
     * toast.
     */
    private void modifyDeviceContactName(final String modifyName, String ass_id, String ca_type) {

        if (TextUtils.isEmpty(modifyName)) {
            ToastUtils.showShort(R.string.nickname_can_not_empty);
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("dev_guid", AccountInfoManager.getInstance().getCurrentDeviceGuid());
            params.put("ass_id", "" + ass_id);
            params.put("ca_type", "" + ca_type);
            params.put("name", "" + modifyName);

            GsonRequest<BaseResponse<DeviceInfo>> gsonRequest =
                    new GsonRequest<BaseResponse<DeviceInfo>>
                            (Request.Method.POST, " http://app.example/rom/api/Device.userinfo.php", params,
                                    new TypeToken<BaseResponse<DeviceInfo>>() {
                                    }.getType(), new Response.Listener<BaseResponse<DeviceInfo>>() {

                        @Override
                        public void onResponse(BaseResponse<DeviceInfo> response) {
                            switch (response.getCode()) {
                                case -1:
                                    ToastUtils.showShort(R.string.account_no_exit);
                                    break;
                                case 0:
                                    // On success only a toast is shown. The screen stays open and
                                    // contactInfo keeps the old name.
                                    ToastUtils.showShort(R.string.xiugai_name_sucess);
                                    break;
                                case 2:
                                    ToastUtils.showShort(R.string.cookie_no_useful);
                                    // Code 2 clears the saved account, opens login and closes this
                                    // screen.
                                    AccountInfoManager.getInstance().clearAll();

                                    startActivity(new Intent(ModifyOtherUserInfoActivity.this, LoginActivity.class));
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


    //删除联系人
    private void unbind(String user_id, String type) {
        // Removes the relation between the current device (devId) and the contact (operantionId)
        // using the given type.
        Map<String, String> params = new HashMap<String, String>();
        params.put("devId", AccountInfoManager.getInstance().getCurrentDeviceId());
        params.put("operantionId", "" + user_id);
        params.put("type", "" + type);

        GsonRequest<BaseResponse<DeviceInfo>> gsonRequest =
                new GsonRequest<BaseResponse<DeviceInfo>>
                        (Request.Method.POST, " http://app.example/rom/api/112", params,
                                new TypeToken<BaseResponse<DeviceInfo>>() {
                                }.getType(), new Response.Listener<BaseResponse<DeviceInfo>>() {
                    @Override
                    public void onResponse(BaseResponse<DeviceInfo> response) {
                        switch (response.getCode()) {
                            case 0:
                                // Success only shows a toast. The screen stays open on the removed
                                // contact until the user goes back, which posts the refresh event.
                                ToastUtils.showShort(R.string.remove_relation_sucess);

                                break;
                            case 2:
                                // Unlike the rename reply, code 2 here only shows a toast and does
                                // not clear the account or open login.
                                ToastUtils.showShort(R.string.cookie_no_useful);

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
