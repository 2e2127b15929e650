/*
 * Sends a device-binding request to the server and reports the outcome both as a toast and through
 * a caller-supplied listener. bindDevice builds POST form parameters from the scanned text, the
 * bind code and the logged-in customer id, then queues a GsonRequest through RequestManager. When
 * the reply arrives, the server's state code is mapped to a localized message. devGuid reduces a
 * scanned string to the part after its marker, so either a bare guid or a longer scanned text can
 * be passed in. BindListener receives the raw state on success or the Volley error on failure.
 */
package com.ixdaro.xiaoviedeochat.utils;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.api.GsonRequest;
import com.ixdaro.xiaoviedeochat.api.RequestManager;
import com.ixdaro.xiaoviedeochat.domain.BaseResponse;
import com.ixdaro.xiaoviedeochat.domain.SimpleResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定新设备
 */
public class BindUtils {

    /**
     * State codes sent by the server in the reply data; the switch in onResponse compares against
     * them.
     */
    public static final  int BIND_STATE_NOT_EXIT = -1;
    public static final int BIND_STATE_SUCCEED = 1;
    public static final int BIND_STATE_WAIT = 2;

    public static void bindDevice(final Context context,String guiId,String bindCode,final BindListener bindListener){
        Map<String, String> params = new HashMap<String, String>();
        // dev_guid is added only for non-empty input, and isEmpty also covers null, so devGuid
        // never receives null here.
        if(!TextUtils.isEmpty(guiId)){
            params.put("dev_guid",devGuid(guiId));
        }
        params.put("bindCode",bindCode);
        params.put("customerId", AccountInfoManager.getInstance().getCustomerId());
        GsonRequest<BaseResponse<SimpleResponse>> request = new GsonRequest<BaseResponse<SimpleResponse>>(Request.Method.POST, " http://app.example/rom/api/111", params,
                new TypeToken<BaseResponse<SimpleResponse>>(){}.getType(),
                new Response.Listener<BaseResponse<SimpleResponse>>() {

                    @Override
                    public void onResponse(BaseResponse<SimpleResponse> response) {
                        String msg = response.getMessage();
                        // msg starts as the server's own message, and any state other than the
                        // three constants keeps it unchanged.
                        switch (response.getData().getReposne()){
                            case BIND_STATE_NOT_EXIT:// -1 账号不存在
                                msg = context.getResources().getString(R.string.account_no_exit);
                                break;
                            case BIND_STATE_SUCCEED:// 1 绑定添加成功
                                msg = context.getResources().getString(R.string.bind_sucess);
                                break;
                            case BIND_STATE_WAIT:// 2 提交绑定审核
                                msg = context.getResources().getString(R.string.awaiting_pass);
                                break;
                        }
                        ToastUtils.showShort(msg);
                        // onSucceed is called for every parsed reply, including -1 (account not
                        // found), so callers must check the state value and not treat the call as
                        // a successful bind.
                        bindListener.onSucceed(response.getData().getReposne());

                    }
                }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and parse failures go only to the listener; no toast is shown on this
                // path.
                bindListener.onError(error);
            }
        });
        RequestManager.addRequest(request, context);
    }

    /** The guid after "devguid=" in a scanned text, or the whole text when it has no such marker. */
    public static String devGuid(String text) {
        // Example: "x?devguid=AB12" has the marker at index 2, and 2 + 8 (the length of
        // "devguid=") gives "AB12"; text without the marker is returned whole.
        int at = text.indexOf("devguid=");
        return at < 0 ? text : text.substring(at + 8);
    }

    /**
     * Callback for bindDevice: onSucceed gets the server state code, and onError gets the Volley
     * failure.
     */
    public static abstract class BindListener{
          public abstract void onSucceed(int state);
          public abstract void onError(VolleyError error);
    }
}
