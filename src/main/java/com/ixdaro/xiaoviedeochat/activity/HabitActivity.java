/*
 * Shows the habit list for the current device and lets the user open one habit in detail or send
 * the unlock habit directly. onCreate binds the views, posts the device's customer id to the
 * server through a Volley GsonRequest, and registers a broadcast receiver. A successful reply goes
 * to successData, which moves the unlock entry into AccountInfoManager and gives the remaining
 * habits to the grid adapter. A device-update broadcast repeats the fetch, and the unlock button
 * sends the entry that the fetch stored.
 */
package com.ixdaro.xiaoviedeochat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.adapter.HabitAdapter;
import com.ixdaro.xiaoviedeochat.api.GsonRequest;
import com.ixdaro.xiaoviedeochat.base.BaseActivity;
import com.ixdaro.xiaoviedeochat.domain.AgreementInfo;
import com.ixdaro.xiaoviedeochat.domain.BaseResponse;
import com.ixdaro.xiaoviedeochat.domain.DeviceInfo;
import com.ixdaro.xiaoviedeochat.domain.SimpleResponse;
import com.ixdaro.xiaoviedeochat.utils.HabitUtils;
import com.ixdaro.xiaoviedeochat.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HabitActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();
    private Button unlockBtn;

    private GridView habitGridView;
    private HabitAdapter habitAdapter;

    private DeviceInfo deviceInfo; //当前设备的信息
    private AgreementInfo habitInfo; //习惯信息

    private final int ACTION_UNLOCK = 0; //解锁习惯类型是0
    private BroadcastReceiver mContactUpdateReceiver; //接收当前设备更新广播

    /**
     * Views and the adapter are set up before initData sends its request, so the asynchronous
     * reply always finds habitAdapter ready for addData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initActivity();
        initData();
        initReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Analytics session and page tracking, paired with the matching end calls in onPause.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    // 初始化Activity
    private void initActivity() {
        unlockBtn = (Button) findViewById(R.id.activity_habit_unlock_btn);
        habitGridView = (GridView) findViewById(R.id.activity_habit_habit_gridview);

        habitAdapter = new HabitAdapter(this);
        habitGridView.setAdapter(habitAdapter);
        habitGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The tapped AgreementInfo travels under the "HabitInfo" extra, and
                // HabitDetailActivity reads it back with getSerializableExtra and a cast, so the
                // two keys must stay identical.
                habitInfo = habitAdapter.getItem(position);
                Intent intent = new Intent();
                intent.setClass(HabitActivity.this, HabitDetailActivity.class);
                intent.putExtra("HabitInfo", habitInfo);
                startActivity(intent);
            }
        });

        unlockBtn.setOnClickListener(this);
    }

    // 初始化数据
    private void initData() {
        // With no current device no request is made, the grid stays empty, and deviceInfo stays
        // null, which makes the unlock button do nothing in onClick.
        deviceInfo = AccountInfoManager.getInstance().getCurrentDeviceInfo();

        if (deviceInfo == null) {
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("customerId", deviceInfo.getCustomerId());

        // POST with customerId as the only form parameter; the anonymous TypeToken carries the
        // full generic type BaseResponse<List<AgreementInfo>> to Gson, which a plain class literal
        // cannot express.
        GsonRequest<BaseResponse<List<AgreementInfo>>> gsonRequest = new GsonRequest<BaseResponse<List<AgreementInfo>>>(
                Request.Method.POST
                , " https://app.vendor.example/rom/api/143", params
                , new TypeToken<BaseResponse<List<AgreementInfo>>>() {
        }.getType(), new Response.Listener<BaseResponse<List<AgreementInfo>>>() {
            @Override
            public void onResponse(BaseResponse<List<AgreementInfo>> response) {
                // Code 0 is success; 2, -10 and -1 show the cookie_no_useful, password_is_wrong
                // and account_no_exit messages; any other code is ignored without feedback.
                switch (response.getCode()) {
                    case 0:
                        successData(response);
                        break;
                    case 2:
                        ToastUtils.showShort(R.string.cookie_no_useful);
                        break;
                    case -10:
                        ToastUtils.showShort(R.string.password_is_wrong);
                        break;
                    case -1:
                        ToastUtils.showShort(R.string.account_no_exit);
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

    /**
     * Every entry whose action equals ACTION_UNLOCK is taken out of the list and stored in
     * AccountInfoManager, and the rest fill the grid; if several unlock entries arrive, the last
     * one stored wins.
     */
    private void successData(BaseResponse<List<AgreementInfo>> response) {
        if (response.getData() != null) {
            for (int i = 0; i < response.getData().size(); i++) {
                if (response.getData().get(i).getAction() == ACTION_UNLOCK) {
                    AccountInfoManager.getInstance().setUnlockInfo(response.getData().get(i));
                    // Removing shifts later items left, so i steps back to re-check the same
                    // index: for [unlock, A], i=0 removes unlock, i becomes -1, the loop's i++
                    // returns it to 0, and A is then checked.
                    response.getData().remove(i);
                    i--;
                }
            }
            habitAdapter.addData(response.getData());
        }
    }

    // 初始化广播
    private void initReceiver() {
        // Both actions are registered, but onReceive reacts only to the device-update action.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_contact");
        filter.addAction("action_update_current_device");
        // mContactUpdateReceiver is created in the constructor, so it is already non-null when
        // registered here.
        registerReceiver(mContactUpdateReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call made from onCreate.
        unregisterReceiver(mContactUpdateReceiver);
    }

    public void onBack(View view) {
        finish();
    }

    /**
     * Building the receiver at construction guarantees the same object exists for both
     * registration in onCreate and unregistration in onDestroy.
     */
    public HabitActivity() {
        mContactUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A device switch re-reads the current device and fetches again, so deviceInfo and
                // the stored unlock entry follow the new device.
                if (intent.getAction().equals("action_update_current_device")) {
                    initData();
                }
            }
        };
    }

    @Override
    public int getContentViewResId() {
        return R.layout.activity_habit;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_habit_unlock_btn:
                // The payload is the unlock entry that successData saved in AccountInfoManager;
                // only reply code 0 is acted on, showing a success toast and closing this screen.
                if (deviceInfo != null) {
                    HabitUtils.sendHabit(this, deviceInfo, AccountInfoManager.getInstance().getUnlockInfo(),
                            new HabitUtils.OnListener() {
                                @Override
                                public void onResponse(BaseResponse<SimpleResponse> response) {
                                    switch (response.getCode()) {
                                        case 0:
                                            ToastUtils.showLong(getResources().getString(R.string.send_ok));
                                            HabitActivity.this.finish();
                                            break;
                                    }
                                }
                            }
                    );

                }
                break;
        }
    }
}
