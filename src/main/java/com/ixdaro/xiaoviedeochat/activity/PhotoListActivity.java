/*
 * Shows the photos of one album taken from the launching intent, fetching them from a remote list
 * endpoint with a Volley GsonRequest and handing the list to PhotoListAdapter. The fields type and
 * KEYWORD together pick the query: types 0 and 1 use one endpoint plus a count, and type 2 uses
 * another, filtered by a date taken from a tapped row. Adapter callbacks through OnListener change
 * these fields and call initData again. A broadcast, a "result" extra seen in onResume, or a
 * result for request code 1 also reload the list, and leaving through onBack broadcasts an update
 * when the data was flagged as changed.
 */
package com.ixdaro.xiaoviedeochat.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.adapter.PhotoListAdapter;
import com.ixdaro.xiaoviedeochat.api.GsonRequest;
import com.ixdaro.xiaoviedeochat.base.SimpleBaseActivity;
import com.ixdaro.xiaoviedeochat.domain.AlbumInfo;
import com.ixdaro.xiaoviedeochat.domain.ListResponse;
import com.ixdaro.xiaoviedeochat.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 内容: 根据相册获取照片列表
 */
public class PhotoListActivity extends SimpleBaseActivity implements View.OnClickListener {

    private final String TAG = this.getClass().getSimpleName();

    private TextView titleView;

    private Button uploadButton;

    private ListView photoListView;

    private PhotoListAdapter photoListAdapter;

    /**相册基本信息**/
    private AlbumInfo albumInfo;

    private String KEYWORD = new String();

    /**
     * Set on every resume from the current intent's "result" extra; onBack reads it to decide
     * whether to send the update broadcast.
     */
    private boolean isDataChange = false;
    /**
     * Query mode, starting at 1. onDateListener flips it between 0 and 1, and onDiaplayListener
     * moves it to 2 only from 1; it is sent as the "type" parameter and passed to the adapter.
     */
    private int type = 1;
    /**
     * Sent as the "number" parameter, only for types 0 and 1.
     */
    private int number = 3;

    /**
     * Rewritten by initData for types 0 to 2; any other type reuses the endpoint of the previous
     * request.
     */
    private String api = "";

    /**
     * Reloads the list when this action arrives. It is registered in onCreate and unregistered in
     * onDestroy, so the two calls must stay paired; with no album onCreate finishes before it.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("action_update_device_list".equals(intent.getAction())){
                initData();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //初始化获取相册基本信息
        albumInfo = (AlbumInfo) getIntent().getSerializableExtra("AlbumInfo");

        // With no album the activity finishes before the receiver is registered; onDestroy checks
        // the same null so that it never unregisters a receiver that was not registered.
        if(albumInfo == null){
            onBack(null);
            return;
        }

        //初始化
        initActivity();
        //加载照片列表
        initData();

        //广播
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("action_update_device_list");
        registerReceiver(mReceiver, iFilter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (albumInfo != null) {
            unregisterReceiver(mReceiver);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the intent lets the following onResume read the new "result" extra instead of
        // the one the activity was first started with.
        super.onNewIntent(intent);
        //再次进入页面是动态获取
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Overwritten on every resume, so a later intent without the extra clears the flag.
        isDataChange = getIntent().getBooleanExtra("result",false);
        Log.i(TAG,"isDataChange="+isDataChange);
        if(isDataChange){
            initData();
        }
    }

    @Override
    public int getContentViewResId() {
        return R.layout.activity_photolist;
    }


    private void initActivity() {

        titleView = (TextView) findViewById(R.id.activity_photolist_title);
        uploadButton = (Button) findViewById(R.id.activity_photolist_uploadbtn);
        photoListView = (ListView) findViewById(R.id.activity_photolist_photoview);

        uploadButton.setOnClickListener(this);

        titleView.setText(albumInfo.getAlbumName());

        photoListAdapter = new PhotoListAdapter(this,onListener);
        photoListView.setAdapter(photoListAdapter);

        //监听
        setListener();

        /**
         * 公共相册隐藏
         * 普通用户隐藏
         */
        if(albumInfo.getAlbumId() == 0
                || !AccountInfoManager.getInstance().getCurrentDeviceInfo().getIsAdmin().equals("1")){
            // Only a non-zero album id together with an admin flag of exactly "1" keeps the upload
            // button visible.
            uploadButton.setVisibility(View.GONE);
        }
    }

    private void setListener(){

    }

    //获取相册下照片列表
    private void initData(){

        Map<String,String> params = new HashMap<>();
        // With the default type 1, the request goes to the first endpoint with number=3; type 2
        // goes to the second endpoint and sends no number.
        switch (type) {
            case 0:
            case 1:
                api = " http://api.host.example/rom/api/138";
                params.put("number", ""+number);
                break;
            case 2:
                api = " http://api.host.example/rom/api/139";
                break;
            default:
                break;
        }
        // These parameters are sent for every type; KEYWORD is only set to a row's date in type 2
        // and is cleared again by onDateListener.
        params.put("customerId", AccountInfoManager.getInstance().getCustomerId());
        params.put("devId",AccountInfoManager.getInstance().getCurrentDeviceInfo().getCustomerId());
        params.put("albumId",albumInfo.getAlbumId()+"");
        params.put("keyword",KEYWORD);
        params.put("type",type+"");

        GsonRequest<ListResponse<AlbumInfo>> request = new GsonRequest<ListResponse<AlbumInfo>>(
                Request.Method.GET,
                api,
                params,
                new TypeToken<ListResponse<AlbumInfo>>() {
                }.getType(),
                new Response.Listener<ListResponse<AlbumInfo>>() {
                    @Override
                    public void onResponse(ListResponse<AlbumInfo> response) {
                        Log.i(TAG, "AlbumInfo=" + response.toString());
                        // Only code 0 reaches onRequestSucceed; any other code, like a network
                        // error, leaves the current list unchanged and shows nothing.
                        if (response.getCode() == 0) {
                            onRequestSucceed(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        executeRequest(request);
    }

    private void onRequestSucceed(ListResponse<AlbumInfo> response){
        List<AlbumInfo> albumInfos = response.getData();
        // An empty or null list shows a toast but does not clear the adapter, so the rows from the
        // previous request stay on screen.
        if (albumInfos != null && albumInfos.size() > 0) {
            //设置相册分类
            photoListAdapter.setData(albumInfos,type);
        }else{
            ToastUtils.showLong(getResources().getString(R.string.empty_data));
        }
    }

    public void onBack(View view) {

        if(isDataChange){
            // Sent before finish so that listeners for the current device can refresh after photos
            // changed here.
            sendBroadcast(new Intent("action_update_current_device"));
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Request code 1 with RESULT_OK and result=true reloads the list; other codes
                    // and cancelled results are ignored.
                    boolean isUpdate = data.getBooleanExtra("result", false);
                    if (isUpdate) {
                        initData();
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.activity_photolist_uploadbtn:
                intent = new Intent(this, SelectLocalAlbumActivity.class);
                intent.putExtra("CREATED_FROM_UPLOAD_ACTIVITY",true);
                intent.putExtra("AlbumInfo",albumInfo);
                startActivity(intent);
                break;
        }
    }

    private OnListener onListener = new OnListener() {
        @Override
        public void onDateListener() {
            // Worked through: type 1 becomes 0, and type 0 or 2 becomes 1, so a date tap toggles
            // between the two list modes and also leaves the single-date view.
            switch (type) {
                case 0:
                case 2:
                    type = 1;
                    break;
                case 1:
                    type = 0;
                    break;
                default:
                    break;
            }
            KEYWORD = "";
            initData();
        }
        @Override
        public void onDiaplayListener(int position) {
            // Drilling into a date works only from type 1: the tapped row's date becomes the
            // keyword and type 2 selects the second endpoint. Taps in types 0 and 2 do nothing.
            if(type == 1){
                type = 2;
                KEYWORD = photoListAdapter.getData().get(position).getDate();
                initData();
            }
        }
    };

    /**
     * Callbacks that the adapter receives; as a non-static inner class, every instance is bound to
     * this activity.
     */
    public abstract class OnListener{
        public abstract void onDateListener();
        public abstract void onDiaplayListener(int position);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through onBack so the update broadcast is sent; it returns false once the
        // activity is finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack(null);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
