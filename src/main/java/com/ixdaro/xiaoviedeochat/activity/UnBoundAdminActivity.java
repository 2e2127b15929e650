/*
 * Shows the members passed in the launching intent as "device_list" in a grid, lets the user pick
 * one, and when the button is pressed posts a request to hand the admin role to that member. If
 * the list is missing or empty it skips the request and finishes at once as a direct unbind.
 * selectPosition is shared by the click listener, the adapter (for highlighting) and the button
 * handler (to pick the member), with -1 meaning nothing picked. Every outcome that ends the screen
 * goes through success, which hands 1 or -1 back to the caller under "unbind_admin".
 */
package com.ixdaro.xiaoviedeochat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvovel.uilib.view.annotation.ViewInject;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.api.GsonRequest;
import com.ixdaro.xiaoviedeochat.base.SimpleBaseActivity;
import com.ixdaro.xiaoviedeochat.domain.BaseResponse;
import com.ixdaro.xiaoviedeochat.domain.DeviceInfo;
import com.ixdaro.xiaoviedeochat.domain.SimpleResponse;
import com.ixdaro.xiaoviedeochat.utils.ToastUtils;
import com.ixdaro.xiaoviedeochat.view.CircleImageView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnBoundAdminActivity extends SimpleBaseActivity {


    private final String TAG = getClass().getSimpleName();
    private List<DeviceInfo> lists;
    /**
     * -1 means no member is picked, so the button handler must check for a value of at least 0
     * before indexing lists.
     */
    private int selectPosition = -1;
    private MyAdapter myAdapter;
    private DeviceInfo mDeviceInfo;

    @ViewInject(R.id.gv_unbound_admin)
    GridView gv_unbound_admin;

    @ViewInject(R.id.tv_no_more)
    TextView tv_no_more;

    @ViewInject(R.id.bt_go_unbound_admin)
    Button bt_go_unbound_admin;

    @Override
    public int getContentViewResId() {
        return R.layout.activity_unbound_admin;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        // This is null when the extra is absent, and the size check below treats that the same as
        // an empty list.
        lists = (List<DeviceInfo>) getIntent().getSerializableExtra("device_list");
        mDeviceInfo = (DeviceInfo) getIntent().getSerializableExtra("DeviceInfo");

        // When nothing is passed, the grid gets no adapter and only the "no more" text is shown,
        // so the button falls through to the direct-unbind branch.
        if (lists != null && lists.size() > 0) {
            if(myAdapter == null) {
                myAdapter = new MyAdapter();
            }

            gv_unbound_admin.setAdapter(myAdapter);
            gv_unbound_admin.setOnItemClickListener(new MyOnItemClickListener());
        } else {
            tv_no_more.setVisibility(View.VISIBLE);
        }

        bt_go_unbound_admin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // This repeats the initData test, so the branch taken matches what the screen
                // shows: the grid path or the no-members path.
                if (lists != null && lists.size() > 0) {
                    // 选中某个管理员
                    if (selectPosition >= 0) {
                        DeviceInfo deviceInfo = lists.get(selectPosition);

                        // Passing false means only the request branch of postDataToServer can run
                        // for a picked member.
                        postDataToServer(deviceInfo, false);
                    } else {
                        Toast.makeText(UnBoundAdminActivity.this, R.string.select_admin, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // 直接解绑
                    postDataToServer(null, true);
                }
            }
        });

    }

    public void onBack(View v) {
        finish();
    }

    // 更换管理员
    protected void postDataToServer(DeviceInfo deviceInfo, final boolean isNoMore) {
        String url = " http://api.example/rom/api/118";
        Map<String, String> params = new HashMap<>();
        if (deviceInfo != null) {   // 非无成员
            params.put("customerId", AccountInfoManager.getInstance().getCustomerId());
            params.put("joinCustomerId", deviceInfo.getCustomerId());
            // The device id is read from the "DeviceInfo" extra's customer id, so that extra must
            // have been supplied whenever members exist.
            params.put("devId", mDeviceInfo.getCustomerId());

            // The anonymous subclass captures the full generic type, which erasure would otherwise
            // lose, so Gson can parse the nested response.
            Type type = new TypeToken<BaseResponse<SimpleResponse>>() {
            }.getType();
            GsonRequest<BaseResponse<SimpleResponse>> baseRequest = new GsonRequest<BaseResponse<SimpleResponse>>(Request.Method.POST,
                    url, params, type, new Response.Listener<BaseResponse<SimpleResponse>>() {

                @Override
                public void onResponse(BaseResponse<SimpleResponse> response) {

                    // If data is null, or the code is neither 1 nor 2, nothing happens and the
                    // screen stays open for another try.
                    if (response.getData() != null) {
                        Log.i(TAG, "更换管理员结果=" +response.toString());
                        switch (response.getData().getReposne()) {
                            case 1: // 修改成功

                                success(1);

                                break;
                            case 2: // cookie 失效

                                ToastUtils.showShort(R.string.cookie_no_useful);
                                // An expired cookie shows a toast and is then reported to the
                                // caller as failure (-1).
                                success(-1);

                                break;
                            default:
                                break;
                        }
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or parse errors finish the screen with -1 and no toast.
                    success(-1);
                }
            });

            // The request is handed to the base class's executeRequest, and Volley later calls one
            // of the two listeners above on the main thread.
            executeRequest(baseRequest);
        } else if (isNoMore) {   // 无成员，直接解绑
            success(1);
        }

    }

    /**
     * @param confirm 1 成功，-1 失败
     */
    protected void success(int confirm) {
        Intent intent = new Intent();
        intent.putExtra("unbind_admin", confirm);
        // RESULT_OK is set for failures too, so the caller must read the "unbind_admin" extra: an
        // expired cookie gives RESULT_OK with -1.
        setResult(RESULT_OK, intent);
        finish();
    }

    // 给图片填充数据
    private void setIcon(String path, CircleImageView icon) {
        // 是否设置头像
        if (!TextUtils.isEmpty(path)) {
            //有头像
            ImageLoader mImageLoader = ImageLoader.getInstance();
            mImageLoader.init(ImageLoaderConfiguration.createDefault(UnBoundAdminActivity.this));
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.app_icon) //设置图片在下载期间显示的图片
                    .showImageOnFail(R.drawable.app_icon) //设置图片加载失败时显示的图片
                    .showImageForEmptyUri(R.drawable.app_icon)//设置图片Uri为空或是错误的时候显示的图片
                    .cacheInMemory(true)  //设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true)  //设置下载的图片是否缓存在SD卡中
                    .build();  //创建配置过得DisplayImageOption对象

            // Members with an empty logo path take the else branch, which sets a background rather
            // than loading an image.
            mImageLoader.displayImage(path, icon, options);

        } else {
            // 设置默认头像
            icon.setBackgroundResource(R.drawable.app_icon);
        }
    }

    // 内部类
    private class MyAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // lists is non-null and non-empty here, because initData only attaches this adapter in
            // that case.
            return lists.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // convertView is ignored, so every call inflates a fresh cell.
            View viewItemRoot = View.inflate(UnBoundAdminActivity.this, R.layout.layout_gridview_menber_item, null);
            CircleImageView civ_member_logo = (CircleImageView) viewItemRoot.findViewById(R.id.civ_member_logo);
            TextView tv_member_name = (TextView) viewItemRoot.findViewById(R.id.tv_member_name);

            setIcon(lists.get(position).getLogo(), civ_member_logo); // 设置 logo
            if (!TextUtils.isEmpty(lists.get(position).getName())) {
                tv_member_name.setText(lists.get(position).getName());
            } // 添加 name

            // Only the picked cell is tinted, and with selectPosition at -1 every cell stays
            // white.
            if (selectPosition == position) {
                viewItemRoot.setBackgroundResource(R.color.gv_item_select);
            } else {
                viewItemRoot.setBackgroundResource(android.R.color.white);
            }

            return viewItemRoot;
        }
    }

    private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // notifyDataSetChanged rebuilds all cells, which clears the highlight on the
            // previously picked one.
            selectPosition = position;
            myAdapter.notifyDataSetChanged();
        }
    }
}
