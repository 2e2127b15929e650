/*
 * Shows the signed-in account's profile tab: a nickname and round avatar read from
 * AccountInfoManager, plus rows that open profile editing, the device QR scanner, purchase, help
 * and about screens. On creation it shows the stored name at once, then posts the customer id to
 * the server. A code-0 reply is written back into AccountInfoManager and its name is shown, while
 * code 2 clears the account and opens the login screen. The avatar is reloaded in onResume only
 * when the stored logo URL differs from the one last shown. A scan result is posted by bindDevice,
 * and a profile edit that reports a change triggers a fresh server fetch.
 */
package com.ixdaro.xiaoviedeochat.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvovel.uilib.view.annotation.ViewInject;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.activity.AboutUsActivity;
import com.ixdaro.xiaoviedeochat.activity.BuyDeviceActivity;
import com.ixdaro.xiaoviedeochat.activity.LoginActivity;
import com.ixdaro.xiaoviedeochat.activity.MainActivity;
import com.ixdaro.xiaoviedeochat.activity.UserHelpActivity;
import com.ixdaro.xiaoviedeochat.activity.UserInfoActivity;
import com.ixdaro.xiaoviedeochat.api.GsonRequest;
import com.ixdaro.xiaoviedeochat.base.BaseFragment;
import com.ixdaro.xiaoviedeochat.domain.BaseResponse;
import com.ixdaro.xiaoviedeochat.domain.DeviceInfo;
import com.ixdaro.xiaoviedeochat.domain.SimpleResponse;
import com.ixdaro.xiaoviedeochat.utils.DisplayImageOptionsUtil;
import com.ixdaro.xiaoviedeochat.utils.BindUtils;
import com.ixdaro.xiaoviedeochat.utils.ToastUtils;
import com.ixdaro.xiaoviedeochat.view.CircleImageView;
import com.ixdaro.xiaoviedeochat.zxing.MipcaActivityCapture;

import java.util.HashMap;
import java.util.Map;

public class MyFragment extends BaseFragment implements View.OnClickListener {
    /**
     * URL of the avatar last handed to ImageLoader; setAvator compares the stored logo with it so
     * the image is reloaded only when the URL changes.
     */
    private String mLogoUrl;

    /**
     * Request codes checked in onActivityResult; onClick passes only CHANGE_REQUEST_CODE to this
     * fragment's own startActivityForResult.
     */
    private final static int SCAN_REQUEST_CODE = 1;
    private final static int CHANGE_REQUEST_CODE = 2;

    @ViewInject(R.id.name)
    TextView name;
    @ViewInject(R.id.ll_user_info)
    LinearLayout ll_user_info;
    @ViewInject(R.id.ll_bind_device)
    LinearLayout ll_bind_device;
    @ViewInject(R.id.ll_buy)
    LinearLayout ll_buy;
    @ViewInject(R.id.ll_help)
    LinearLayout ll_help;
    @ViewInject(R.id.ll_about)
    LinearLayout ll_about;
    @ViewInject(R.id.iv_logo)
    CircleImageView iv_logo;

    @Override
    protected int getContentView() {
        return R.layout.fragment_my;
    }

    /**
     * Listeners are attached first, and the stored name is shown at once so the header is filled
     * before the reply arrives; initData then replaces it with the server's name.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initOnclickListener();
        setNickname(null);
        initData();
    }

    /**
     * Picks the text for the name view: a non-empty argument wins, otherwise the name stored in
     * AccountInfoManager, otherwise the set_nickname placeholder. For example setNickname(null)
     * with a stored name of "" shows the placeholder, while setNickname("abc") shows "abc"
     * whatever is stored.
     */
    private void setNickname(@Nullable String nickName) {
        if (TextUtils.isEmpty(nickName)) {
            String nameStr = AccountInfoManager.getInstance().getName();
            if (TextUtils.isEmpty(nameStr)) {
                name.setText(getResources().getString(R.string.set_nickname));
            } else {
                name.setText(nameStr);
            }
        } else {
            name.setText(nickName);
        }
    }

    /**
     * On the first call, while mLogoUrl is empty, the stored logo is always displayed; later calls
     * reload only if the stored URL differs. If "a" was shown and the store still holds "a",
     * nothing happens; if it now holds "b", "b" is loaded and cached in mLogoUrl.
     */
    private void setAvator() {
        if (TextUtils.isEmpty(mLogoUrl)) {
            mLogoUrl = AccountInfoManager.getInstance().getLogo();
            ImageLoader.getInstance().displayImage(mLogoUrl, iv_logo, DisplayImageOptionsUtil.radiu_20_options);
        } else {
            String logo = AccountInfoManager.getInstance().getLogo();
            if (!mLogoUrl.equals(logo)) {
                mLogoUrl = logo;
                ImageLoader.getInstance().displayImage(logo, iv_logo, DisplayImageOptionsUtil.radiu_20_options);
            }
        }
    }

    /**
     * Runs each time the tab becomes visible again, so a name or logo saved by saveMyInfo or by
     * another screen is shown without a new request.
     */
    @Override
    public void onResume() {
        super.onResume();
        setNickname(null);
        setAvator();
        // Paired with onPageEnd in onPause under the same class simple name, so the analytics page
        // time covers only the visible period.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    /**
     * Posts customerId to the profile endpoint, and the reply's code selects the outcome. Codes
     * not listed below, and network errors, leave the screen unchanged.
     */
    private void initData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("customerId", AccountInfoManager.getInstance().getCustomerId());
        GsonRequest<BaseResponse<DeviceInfo>> request = new GsonRequest<BaseResponse<DeviceInfo>>(
                Request.Method.POST,
                " http://api.example/rom/api/107",
                params,
                new TypeToken<BaseResponse<DeviceInfo>>() {
                }.getType(),
                new Response.Listener<BaseResponse<DeviceInfo>>() {
                    @Override
                    public void onResponse(BaseResponse<DeviceInfo> resp) {
                        switch (resp.getCode()) {
                            case 0:
                                // Saving comes before display so AccountInfoManager already holds
                                // the new logo and name; the avatar itself changes on the next
                                // setAvator call from onResume.
                                saveMyInfo(resp);
                                successGetData(resp);
                                break;
                            case -1:
                                ToastUtils.showShort(R.string.account_no_exit);
                                break;
                            case -10:
                                ToastUtils.showShort(R.string.password_is_wrong);
                                break;
                            // Code 2 ends the session: stored account data is cleared before
                            // LoginActivity is started, so login begins without the old customer
                            // id.
                            case 2:
                                ToastUtils.showShort(R.string.cookie_no_useful);
                                AccountInfoManager.getInstance().clearAll();
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                                finish();
                                break;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }
        );
        executeRequest(request);
    }

    /***
     * 获取用户信息成功
     */
    protected void successGetData(BaseResponse<DeviceInfo> resp) {
        // The reply's name is shown directly; if it is empty, setNickname falls back to the stored
        // name, which saveMyInfo has just set from the same reply.
        DeviceInfo info = resp.getData();
        setNickname(info.getName());
    }

    /***
     * 保存用户信息
     */
    protected void saveMyInfo(BaseResponse<DeviceInfo> resp) {
        // Copies each profile field of the reply into the shared AccountInfoManager, which other
        // screens and the later setNickname and setAvator calls read from.
        AccountInfoManager.getInstance().setLogo(resp.getData().getLogo());
        AccountInfoManager.getInstance().setPhone(resp.getData().getPhone());
        AccountInfoManager.getInstance().setCustomerId(resp.getData().getCustomerId());
        AccountInfoManager.getInstance().setEmail(resp.getData().getEmail());
        AccountInfoManager.getInstance().setName(resp.getData().getName());
    }

    private void initOnclickListener() {
        ll_user_info.setOnClickListener(this);
        ll_bind_device.setOnClickListener(this);
        ll_buy.setOnClickListener(this);
        ll_help.setOnClickListener(this);
        ll_about.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCAN_REQUEST_CODE:
                // A successful scan carries the scanned text in the string extra "result", which
                // is handed to bindDevice.
                if (resultCode == getActivity().RESULT_OK) {
                    bindDevice(data.getExtras().getString("result"));
                }
                break;
            case CHANGE_REQUEST_CODE:
                if (resultCode == getActivity().RESULT_OK) {
                    // The editor reports a change with the integer extra "userinfo_change" set to
                    // 1; a missing extra reads as 0, so no reload happens.
                    boolean isChange = data.getIntExtra("userinfo_change", 0) == 1;
                    if (isChange) {
                        initData();
                    }
                }
                break;
        }
    }

    /**
     * 设备绑定
     */
    private void bindDevice(String result) {
        // The scanned text is reduced by BindUtils.devGuid and the outcome is posted as dev_guid.
        String devguid = BindUtils.devGuid(result);
        Map<String, String> params = new HashMap<String, String>();
        params.put("dev_guid", devguid);
        GsonRequest<BaseResponse<SimpleResponse>> request = new GsonRequest<>(
                Request.Method.POST,
                " http://api.example/rom/api/111",
                params,
                new TypeToken<BaseResponse<SimpleResponse>>() {
                }.getType(),
                new Response.Listener<BaseResponse<SimpleResponse>>() {
                    @Override
                    public void onResponse(BaseResponse<SimpleResponse> resp) {
                        // Code 0 carries a bind status in its data: 0 shows binding_failure, 1
                        // bind_sucess, 2 awaiting_pass, and any other status shows nothing. Codes
                        // -13, 4 and -17 each map to their own message, and other codes are
                        // ignored.
                        switch (resp.getCode()) {
                            case 0:
                                int bindResult = resp.getData().getReposne();
                                if (bindResult == 0) {
                                    ToastUtils.showShort(getResources().getString(R.string.binding_failure));
                                } else if (bindResult == 1) {
                                    ToastUtils.showShort(R.string.bind_sucess);
                                } else if (bindResult == 2) {
                                    ToastUtils.showShort(getResources().getString(R.string.awaiting_pass));
                                }
                                break;
                            case -13:
                                ToastUtils.showShort(R.string.device_guid_is_empty);
                                break;
                            case 4:
                                ToastUtils.showShort(R.string.device_binded);
                                break;
                            case -17:
                                ToastUtils.showShort(R.string.device_guid_no_exit);
                                break;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Unlike initData, a failed binding request is reported to the user with a
                        // toast.
                        Toast.makeText(getActivity(), R.string.connet_server_faild, Toast.LENGTH_SHORT).show();
                    }
                }
        );
        executeRequest(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_user_info:
                Intent intent_userinfo = new Intent();
                intent_userinfo.setClass(getActivity(), UserInfoActivity.class);
                // Started from the fragment so the result comes back to this fragment's
                // onActivityResult under CHANGE_REQUEST_CODE.
                startActivityForResult(intent_userinfo, CHANGE_REQUEST_CODE);
                break;
            case R.id.ll_bind_device:
                Intent intent = new Intent();
                intent.putExtra(MainActivity.FLAG_FRAGMENT, MainActivity.FLAG_CHAT_FRAGMENT);
                intent.setClass(getActivity(), MipcaActivityCapture.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The scanner is started through the host activity with
                // MainActivity.SCANNIN_GREQUEST_CODE, so the activity's onActivityResult receives
                // the scan.
                getActivity().startActivityForResult(intent, MainActivity.SCANNIN_GREQUEST_CODE);
                break;
            case R.id.ll_buy:
                Intent intent_buy = new Intent();
                intent_buy.setClass(getActivity(), BuyDeviceActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, if that activity is already in the task, the
                // activities above it are closed rather than a second copy being stacked on top.
                intent_buy.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_buy);
                break;
            case R.id.ll_help:
                Intent intent_help = new Intent();
                intent_help.setClass(getActivity(), UserHelpActivity.class);
                intent_help.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_help);
                break;
            case R.id.ll_about:
                Intent intent_about = new Intent();
                intent_about.setClass(getActivity(), AboutUsActivity.class);
                intent_about.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_about);
                break;
        }
    }
}
