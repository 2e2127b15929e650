/*
 * Sends one agreement command (action, duration and message) for a given device to the server as a
 * GET request, and passes successful replies to a listener. sendUnlock is a shortcut that sends
 * the unlock agreement stored in AccountInfoManager. sendHabit builds the parameters from the
 * logged-in customer, the target device and the agreement, stamps the client time, and queues the
 * request through RequestManager. When the reply arrives, code 0 goes to the listener, three known
 * error codes show a toast, and other codes are ignored.
 */
package com.ixdaro.xiaoviedeochat.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.api.GsonRequest;
import com.ixdaro.xiaoviedeochat.api.RequestManager;
import com.ixdaro.xiaoviedeochat.domain.AgreementInfo;
import com.ixdaro.xiaoviedeochat.domain.BaseResponse;
import com.ixdaro.xiaoviedeochat.domain.DeviceInfo;
import com.ixdaro.xiaoviedeochat.domain.SimpleResponse;

import java.util.HashMap;
import java.util.Map;

public class HabitUtils {

    public static void sendUnlock(Context context,DeviceInfo device,OnListener onListener){
       // getUnlockInfo may return null; sendHabit then returns without sending anything.
       sendHabit(context,device,AccountInfoManager.getInstance().getUnlockInfo(),onListener);
    }

    public static void sendHabit(Context context,DeviceInfo device,AgreementInfo agreement,final OnListener onListener){

        // Nothing is sent and the listener is never called when either argument is missing.
        if(agreement == null || device == null){
           return;
        }

        Map<String, String > param = new HashMap<String, String>();
        param.put("customerId", AccountInfoManager.getInstance().getCustomerId());
        param.put("devId", device.getCustomerId());

        // Concatenation with "" turns each value into text; a null reference becomes the literal
        // string "null".
        param.put("agreementId", agreement.getId()+"");
        param.put("action", agreement.getAction()+"");

        param.put("duration", agreement.getDuration()+"");
        param.put("msg", agreement.getMsg()+"");


        // Milliseconds since the epoch at the moment the request is built.
        param.put("clientTime", System.currentTimeMillis() + "");

        GsonRequest<BaseResponse<SimpleResponse>> request = new GsonRequest<BaseResponse<SimpleResponse>>(Request.Method.GET, " http://app.example/rom/api/144", param,
                new TypeToken<BaseResponse<SimpleResponse>>(){}.getType(),
                new Response.Listener<BaseResponse<SimpleResponse>>() {

            @Override
            public void onResponse(BaseResponse<SimpleResponse> response) {
                // Only code 0 reaches the listener; -1, -10 and 2 each show a fixed toast, and any
                // other code is ignored.
                switch (response.getCode()) {
                case 0:
                    // The listener is optional; with null, a successful reply has no further
                    // effect.
                    if(onListener!=null){
                        onListener.onResponse(response);
                    }
                    break;
                case -1:
                    ToastUtils.showShort(R.string.account_no_exit);
                    break;
                case -10:
                    ToastUtils.showShort(R.string.password_is_wrong);
                    break;
                case 2:
                    ToastUtils.showShort(R.string.cookie_no_useful);
                    break;
                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        RequestManager.addRequest(request, context);
    }

    /**
     * Success-only callback; it has no method for failures.
     */
    public static abstract class OnListener{
        public abstract void onResponse(BaseResponse<SimpleResponse> response);
    }
}
