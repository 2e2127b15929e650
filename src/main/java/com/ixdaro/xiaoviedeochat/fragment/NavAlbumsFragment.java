/*
 * Lists the albums of the account's current device and lets the user open, create and delete them.
 * initData reads the current device from AccountInfoManager. With no device it shows a prompt to
 * add one; otherwise it fetches the album list and shows it with a fixed "all photos" entry of id
 * 0 first. Creating or deleting an album calls the server and then runs initData again. A
 * broadcast receiver registered in onActivityCreated and unregistered in onDestroy reloads the
 * list whenever the current device or the photos change.
 */
package com.ixdaro.xiaoviedeochat.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvovel.uilib.view.annotation.ViewInject;
import com.google.gson.reflect.TypeToken;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.activity.MainActivity;
import com.ixdaro.xiaoviedeochat.activity.PhotoListActivity;
import com.ixdaro.xiaoviedeochat.adapter.AlbumsAdapter;
import com.ixdaro.xiaoviedeochat.api.GsonRequest;
import com.ixdaro.xiaoviedeochat.base.BaseFragment;
import com.ixdaro.xiaoviedeochat.domain.AlbumInfo;
import com.ixdaro.xiaoviedeochat.domain.BaseResponse;
import com.ixdaro.xiaoviedeochat.domain.DeviceInfo;
import com.ixdaro.xiaoviedeochat.domain.SimpleResponse;
import com.ixdaro.xiaoviedeochat.utils.ToastUtils;
import com.ixdaro.xiaoviedeochat.zxing.MipcaActivityCapture;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 相册集列表
 */
public class NavAlbumsFragment extends BaseFragment implements View.OnClickListener {

    private final String TAG = this.getClass().getSimpleName();
    /**
     * Device whose albums are shown, set on each initData call; the create and delete requests
     * read its customer id as devId, so they rely on an earlier initData having found a device.
     */
    private DeviceInfo mDeviceInfo;
    @ViewInject(R.id.ll_no_contact)
    private RelativeLayout tipsLayout;
    @ViewInject(R.id.tv_add_device)
    private TextView tv_add_device;

    /**
     * These views are looked up from the activity's view tree in onActivityCreated rather than
     * injected like the fields above.
     */
    private RelativeLayout contentLayout;
    private Button addBtn, compileBtn, deleteBtn;
    private EditText createAlbumEdit;
    private ListView albumsListView;
    private AlbumsAdapter albumsAdapter;
    private boolean defaultAlbumExit = false, defaultVoiceExit = false;
    /**
     * The "all photos" pseudo-album, built once with id 0 and prepended to every list so it always
     * sits at position 0.
     */
    private AlbumInfo defaultAlbumInfo = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getActivity().findViewById can find these views because by onActivityCreated the
        // fragment's layout is attached to the activity.
        contentLayout = (RelativeLayout) getActivity().findViewById(R.id.fragment_albums_content_layout);
        addBtn = (Button) getActivity().findViewById(R.id.fragment_albums_add_btn);
        compileBtn = (Button) getActivity().findViewById(R.id.fragment_albums_add_compile);
        deleteBtn = (Button) getActivity().findViewById(R.id.fragment_albums_delete_compile);
        albumsListView = (ListView) getActivity().findViewById(R.id.fragment_albums_listview);


        addBtn.setOnClickListener(this);
        compileBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        tv_add_device.setOnClickListener(this);

        defaultAlbumInfo = new AlbumInfo(0, getResources().getString(R.string.photo_all));
        albumsAdapter = new AlbumsAdapter(getContext());
        albumsListView.setAdapter(albumsAdapter);
        setListener();
        //注册设备及相册刷新广播
        IntentFilter iFilter = new IntentFilter();
        // The receiver is registered before the first load, so a device switch or photo change
        // during that request still triggers a reload.
        iFilter.addAction("action_update_current_device");
        iFilter.addAction("action_photo_change");
        getActivity().registerReceiver(mContactUpdateReceiver, iFilter);
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onActivityCreated.
        getActivity().unregisterReceiver(mContactUpdateReceiver);
        super.onDestroy();
    }

    private void setListener() {
        // A tap passes the adapter's AlbumInfo at that position to PhotoListActivity, so position
        // 0 opens the "all photos" entry with id 0.
        albumsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), PhotoListActivity.class);
                intent.putExtra("AlbumInfo", (AlbumInfo) albumsAdapter.getItem(position));
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_albums;
    }


    /**
     * With no current device, the add-device prompt replaces the list and no request is sent.
     * Otherwise albums are fetched by GET with the customer id and the device's customer id as
     * devId. Errors are ignored, so the previous list stays on screen.
     */
    private void initData() {
        mDeviceInfo = AccountInfoManager.getInstance().getCurrentDeviceInfo();
        if (mDeviceInfo == null) {
            tipsLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("customerId", AccountInfoManager.getInstance().getCustomerId());
        params.put("devId", mDeviceInfo.getCustomerId());

        GsonRequest<BaseResponse<List<AlbumInfo>>> request = new GsonRequest<BaseResponse<List<AlbumInfo>>>(
                Request.Method.GET,
                " http://api.example/rom/api/137",
                params,
                new TypeToken<BaseResponse<List<AlbumInfo>>>() {
                }.getType(),
                new Response.Listener<BaseResponse<List<AlbumInfo>>>() {
                    @Override
                    public void onResponse(BaseResponse<List<AlbumInfo>> resp) {
                        successReturnData(resp);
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

    /**
     * 创建相册
     */
    private void createAlbumsRequest(String albumName) {
        // Sends the new name with the same customer and device ids as initData; whatever the reply
        // code, its message is toasted and the list is reloaded.
        Map<String, String> params = new HashMap<String, String>();
        params.put("customerId", AccountInfoManager.getInstance().getCustomerId());
        params.put("devId", mDeviceInfo.getCustomerId());
        params.put("albumName", albumName);
        GsonRequest<BaseResponse<AlbumInfo>> request = new GsonRequest<BaseResponse<AlbumInfo>>(
                Request.Method.GET,
                " http://api.example/rom/api/134",
                params,
                new TypeToken<BaseResponse<AlbumInfo>>() {
                }.getType(),
                new Response.Listener<BaseResponse<AlbumInfo>>() {
                    @Override
                    public void onResponse(BaseResponse<AlbumInfo> resp) {
                        ToastUtils.showShort(resp.getMessage());
                        initData();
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

    /**
     * Builds a fresh input dialog on each call, and createAlbumEdit is replaced so the buttons
     * read the field of the dialog that is showing.
     */
    private void createAlbumDialog() {
        createAlbumEdit = new EditText(getActivity());
        createAlbumEdit.setHint(getResources().getString(R.string.enter_album_name));
        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.albums))
                .setView(createAlbumEdit)
                .setPositiveButton(getResources().getString(R.string.submit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any name of at least one character is sent, including one made only of
                        // spaces.
                        if (createAlbumEdit != null && createAlbumEdit.getText() != null && createAlbumEdit.getText().length() > 0) {
                            // an earlier empty submit cleared mShowing: set it again so the dialog closes
                            try {
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            createAlbumsRequest(createAlbumEdit.getText().toString());
                        } else {
                            // 名称为空时通过反射阻止对话框关闭
                            try {
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                // Setting mShowing false on the Dialog superclass makes the
                                // dismiss that follows a button click treat the dialog as already
                                // hidden, so it stays open for another try.
                                field.set(dialog, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ToastUtils.showShort(R.string.albums_name_not_empty);
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Cancel first restores mShowing to true, since an earlier empty
                            // submit may have left it false and dismiss would then leave the
                            // dialog on screen.
                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
                            field.set(dialog, true);
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * The reply's albums are appended after defaultAlbumInfo in a new list, so the adapter always
     * gets "all photos" first, and an empty reply shows that entry alone.
     */
    protected void successReturnData(BaseResponse<List<AlbumInfo>> resp) {
        tipsLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        List<AlbumInfo> list = new ArrayList<AlbumInfo>();
        list.add(defaultAlbumInfo);
        list.addAll(resp.getData());
        albumsAdapter.setData(list);
    }

    private void deleteAlbums() {
        // The selection is copied into a new list before the loop, so changes to the adapter's
        // selection during the requests do not affect it.
        ArrayList<AlbumInfo> selectAlbums = new ArrayList<AlbumInfo>(albumsAdapter.getSelectAlbums());
        if (selectAlbums != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("customerId", AccountInfoManager.getInstance().getCustomerId());
            params.put("devId", mDeviceInfo.getCustomerId());
            params.put("type", "1");
            // One GET is sent per selected album. params is reused, but each request gets its own
            // copy, so each keeps its own albumId. Each reply reloads the list, so deleting three
            // albums triggers three initData calls, and an empty selection sends nothing.
            for (int i = 0; i < selectAlbums.size(); i++) {
                params.put("albumId", selectAlbums.get(i).getAlbumId() + "");
                GsonRequest<BaseResponse<SimpleResponse>> request = new GsonRequest<BaseResponse<SimpleResponse>>(
                        Request.Method.GET,
                        " http://api.example/rom/api/136",
                        new HashMap<String, String>(params),
                        new TypeToken<BaseResponse<SimpleResponse>>() {
                        }.getType(),
                        new Response.Listener<BaseResponse<SimpleResponse>>() {
                            @Override
                            public void onResponse(BaseResponse<SimpleResponse> resp) {
                                Log.i(TAG, "删除相册=" + resp.toString());
                                initData();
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
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_albums_add_btn:
                createAlbumDialog();
                break;
            case R.id.fragment_albums_add_compile:
                // changeCompileState returns the adapter's new edit state; the delete button is
                // shown only while editing is on and hidden again when it is turned off.
                if (albumsAdapter.changeCompileState()) {
                    deleteBtn.setVisibility(View.VISIBLE);
                } else {
                    deleteBtn.setVisibility(View.GONE);
                }
                break;
            case R.id.fragment_albums_delete_compile:
                deleteAlbums();
                break;
            case R.id.tv_add_device:
                Intent MipcaIntent = new Intent();
                MipcaIntent.putExtra(MainActivity.FLAG_FRAGMENT, MainActivity.FLAG_CHAT_FRAGMENT);
                MipcaIntent.setClass(getActivity(), MipcaActivityCapture.class);
                MipcaIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Same scanner launch as on the profile tab: the host activity receives the result
                // under MainActivity.SCANNIN_GREQUEST_CODE.
                getActivity().startActivityForResult(MipcaIntent, MainActivity.SCANNIN_GREQUEST_CODE);
                break;
        }
    }

    //设备切换或相册变化时刷新
    private BroadcastReceiver mContactUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions reload through initData, which re-reads the current device, so after a
            // switch the new device's albums are shown, or the add-device prompt if none is set.
            // The receiver is a field initializer, so it exists before onActivityCreated registers
            // it.
            if (intent.getAction().equals("action_update_current_device") ||
                    intent.getAction().equals("action_photo_change")) {
                Log.i("NavFriendsFragment", "onReceive");
                initData();
            }
        }
    };
}
