/*
 * Looks up a user by e-mail or phone number and lists the results. The search click validates the
 * trimmed input, posts it as email or phone in a Gson-parsed Volley request, and on code 0 fills
 * the list through a new SearchUserAdapter. The back click posts a RUSH_USER_LIST event on
 * EventBus before finishing.
 */
package com.ixdaro.xiaoviedeochat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvovel.uilib.view.annotation.ViewInject;
import com.google.gson.reflect.TypeToken;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.adapter.SearchUserAdapter;
import com.ixdaro.xiaoviedeochat.api.GsonRequest;
import com.ixdaro.xiaoviedeochat.base.SimpleBaseActivity;
import com.ixdaro.xiaoviedeochat.domain.BaseResponse;
import com.ixdaro.xiaoviedeochat.domain.UserSearchData;
import com.ixdaro.xiaoviedeochat.event.EventAction;
import com.ixdaro.xiaoviedeochat.event.EventType;
import com.ixdaro.xiaoviedeochat.utils.CheckUtils;
import com.ixdaro.xiaoviedeochat.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class SearchUserACtivity extends SimpleBaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_back)
    TextView tv_back;
    @ViewInject(R.id.tv_search)
    TextView tv_search;
    @ViewInject(R.id.et_search)
    EditText et_search;

    @ViewInject(R.id.ll_search)
    ListView ll_search;
    private SearchUserAdapter adapter;

    @Override
    public int getContentViewResId() {
        return R.layout.activity_search_user;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initOnClickListener();
    }


    private void initOnClickListener() {
        tv_back.setOnClickListener(this);
        tv_search.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                // This event is posted on every back click, whether or not a search ran.
                EventBus.getDefault().post(new EventAction(EventType.RUSH_USER_LIST));
                finish();
                break;
            case R.id.tv_search:
                search(et_search.getText().toString().trim());
                break;
        }
    }

    private void search(String account) {
        Map<String, String> params = new HashMap<>();
        // E-mail is tested first, so input that passes both checks is sent as email. Input that
        // passes neither shows input_content_error and sends nothing.
        if (CheckUtils.checkEmail(account)) {
            params.put("email", account);

        } else if (CheckUtils.isMobileNO(account)) {
            params.put("phone", account);
        } else {
            ToastUtils.showShort(R.string.input_content_error);
            return;
        }

        GsonRequest<BaseResponse<UserSearchData>> request = new GsonRequest<BaseResponse<UserSearchData>>(Request.Method.POST, " http://app.robotcam.example/rom/api/109", params, new TypeToken<BaseResponse<UserSearchData>>() {
        }.getType(), new Response.Listener<BaseResponse<UserSearchData>>() {

            @Override
            public void onResponse(BaseResponse<UserSearchData> response) {
                // Code -10 maps to password_is_wrong. Code 2 means an expired cookie: it finishes
                // every activity through MyActivityManager and then opens LoginActivity. Unlisted
                // codes show the server message.
                switch (response.getCode()) {
                    case -1://error
                        ToastUtils.showShort(R.string.account_no_exit);
                        break;
                    case -10://错误
                        ToastUtils.showShort(R.string.password_is_wrong);
                        break;
                    case 0://成功
                        sucessGetData(response);
                        break;
                    case 2://cookie invalid
                        ToastUtils.showShort(R.string.cookie_no_useful);
                        MyActivityManager.getInstance().finishAllActivity();
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        finish();
                        break;
                    default:
                        ToastUtils.showShort(response.getMessage());
                        break;
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        executeRequest(request);
    }

    protected void sucessGetData(BaseResponse<UserSearchData> response) {
        // Each successful search installs a new adapter, so earlier results are replaced rather
        // than merged.
        adapter = new SearchUserAdapter(getApplicationContext());
        ll_search.setAdapter(adapter);
        adapter.addAllData(response.getData().getList());
        adapter.notifyDataSetChanged();
    }
}
