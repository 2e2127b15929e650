/*
 * Shows the current device's name and logo, opens a QR screen for it, and lets an admin of the
 * device rename it or replace its logo. The device data comes from AccountInfoManager in onCreate.
 * Renaming runs from showSetDialog to postDataToServer. Changing the logo runs from
 * startSelectPhotoActivity through onActivityResult and upLoad to upUserInfo. On code 0 both paths
 * write the changed DeviceInfo back to AccountInfoManager, set RESULT_OK with the new value and
 * finish. mHandler carries the progress-dialog messages from the upload callbacks.
 */
package com.ixdaro.xiaoviedeochat.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvovel.uilib.view.annotation.ViewInject;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.api.GsonRequest;
import com.ixdaro.xiaoviedeochat.av.Util;
import com.ixdaro.xiaoviedeochat.base.SimpleBaseActivity;
import com.ixdaro.xiaoviedeochat.domain.BaseResponse;
import com.ixdaro.xiaoviedeochat.domain.DeviceInfo;
import com.ixdaro.xiaoviedeochat.domain.FormImage;
import com.ixdaro.xiaoviedeochat.domain.SimpleResponse;
import com.ixdaro.xiaoviedeochat.utils.BitmapUtils;
import com.ixdaro.xiaoviedeochat.utils.DialogUtils;
import com.ixdaro.xiaoviedeochat.utils.FileUtils;
import com.ixdaro.xiaoviedeochat.utils.ToastUtils;
import com.ixdaro.xiaoviedeochat.view.CircleImageView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RobotNickNameSetActivity extends SimpleBaseActivity {
    /**
     * Read once in onCreate. Both edit paths change this object and store it back through
     * AccountInfoManager.
     */
    private DeviceInfo mDeviceInfo;
    @ViewInject(R.id.tv_robot_nick_name_set)
    TextView tv_robot_nick_name_set;
    @ViewInject(R.id.civ_robot_icon_set)
    CircleImageView civ_robot_icon_set;
    /**
     * Rebuilt on each showSetDialog call. The OK and cancel handlers dismiss it only while it is
     * still showing.
     */
    private AlertDialog SetNameDialog;
    private EditText et_set_robot_name2;
    private Button robot_name_set_ok, robot_name_set_cancel;
    @ViewInject(R.id.ll_rebot_qr)
    LinearLayout ll_rebot_qr;
    @ViewInject(R.id.ll_rebot_name_set)
    LinearLayout ll_rebot_name_set;
    @ViewInject(R.id.ll_rebot_logo_set)
    LinearLayout ll_rebot_logo_set;
    final boolean mIsKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    public static final int SELECT_A_PICTURE = 10;
    public static final int SET_ALBUM_PICTURE_KITKAT = 20;
    public static final int SELECET_A_PICTURE_AFTER_KIKAT = 30;
    public static final int TAKE_A_PICTURE = 40;
    public static final int SET_PICTURE = 50;

    @Override
    public int getContentViewResId() {
        // requestWindowFeature only takes effect before the content view is set, which is why it
        // sits in the callback that supplies the layout rather than after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        return R.layout.activity_set_robot_nickname;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData reads this object at once, so a current device must already be set in
        // AccountInfoManager.
        mDeviceInfo = AccountInfoManager.getInstance().getCurrentDeviceInfo();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟
        MobclickAgent.onResume(this);
        // Page tracking is keyed by the simple class name, and onPause ends the same key, so the
        // two calls must stay matched.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    private void initData() {
        // A null or empty name shows the not_set placeholder instead.
        if (!TextUtils.isEmpty(mDeviceInfo.getName())) {
            tv_robot_nick_name_set.setText(mDeviceInfo.getName());
        } else {
            tv_robot_nick_name_set.setText(R.string.not_set);
        }
        // A missing logo leaves avater_default as the view background.
        setIcon(mDeviceInfo.getLogo(), civ_robot_icon_set);

        // Only an isAdmin value of exactly "1" attaches listeners to the name and logo rows. For
        // anyone else those rows are disabled and have no listeners, so they stay read-only.
        if (mDeviceInfo.getIsAdmin().equals("1")) {
            setListener();
        } else {
            ll_rebot_name_set.setEnabled(false);
            ll_rebot_logo_set.setEnabled(false);
        }

        // The QR row works for every user and passes the whole DeviceInfo as the "DeviceInfo"
        // extra.
        ll_rebot_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RobotNickNameSetActivity.this, ShowQRIconAcyivity.class).putExtra("DeviceInfo", mDeviceInfo));
            }
        });

    }

    private void setListener() {
        ll_rebot_name_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSetDialog();
            }
        });

        ll_rebot_logo_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSelectPhotoActivity();
            }
        });
    }

    private void startSelectPhotoActivity() {
        Intent intent = new Intent(this, SelectLocalAlbumActivity.class);
        intent.putExtra("isRadio", true);
        // onActivityResult handles request code 1001, and the picker is given isRadio=true.
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored. Only request 1001 is handled, and its path is
        // read from the selectResult extra.
        if (resultCode == RESULT_OK) {


            switch (requestCode) {
                case 1001:
                    String filePath = data.getStringExtra("selectResult");
                    if (filePath != null){
                        try {
                            // The selected path is converted by FileUtils, turned into a thumbnail
                            // bitmap and uploaded. An IOException only prints a stack trace, so
                            // the user sees no message.
                            upLoad(BitmapUtils.createImageThumbnail(FileUtils.changeUirForPath(filePath), true));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Each call inflates a fresh layout and replaces the stored field references, so the OK
     * handler always reads the EditText of the dialog currently shown.
     */
    public void showSetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = View.inflate(this, R.layout.dialog_robot_name_set, null);
        et_set_robot_name2 = (EditText) v.findViewById(R.id.et_set_robot_name2);
        robot_name_set_ok = (Button) v.findViewById(R.id.robot_name_set_ok);
        robot_name_set_cancel = (Button) v.findViewById(R.id.robot_name_set_cancel);
        robot_name_set_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName = et_set_robot_name2.getText().toString().trim();
                // Checks run in this order: empty input, then a name equal to the current one
                // (checked only when a current name exists), then the network. Each failure shows
                // a toast and leaves the dialog open. Example: with current name "A", the input "
                // A " trims to "A" and is rejected.
                if (TextUtils.isEmpty(newName)) {
                    Toast.makeText(RobotNickNameSetActivity.this, R.string.input_name_can_not_empty, Toast.LENGTH_SHORT).show();
                } else if (!TextUtils.isEmpty(mDeviceInfo.getName()) && newName.equals(mDeviceInfo.getName())) {
                    Toast.makeText(RobotNickNameSetActivity.this, R.string.input_new_nicename, Toast.LENGTH_SHORT).show();
                } else {

                    if (!Util.isNetworkAvailable(RobotNickNameSetActivity.this)) {
                        Toast.makeText(RobotNickNameSetActivity.this, R.string.the_current_network, Toast.LENGTH_SHORT).show();
                    } else {
                        // The dialog closes before the request is sent, so the outcome is reported
                        // only by the request callback.
                        if (SetNameDialog != null && SetNameDialog.isShowing()) {
                            SetNameDialog.dismiss();
                        }
                        postDataToServer(newName);
                    }
                }
            }
        });
        robot_name_set_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SetNameDialog != null && SetNameDialog.isShowing()) {
                    SetNameDialog.dismiss();
                }
            }
        });

        SetNameDialog = builder.create();
        // Zero spacing puts the custom layout flush against the dialog edges.
        SetNameDialog.setView(v, 0, 0, 0, 0);
        SetNameDialog.show();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to onBack, which finishes the activity, and then returns false. Every other
        // key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack(null);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    /**
     * The view argument is not used, and onKeyDown passes null.
     */
    public void onBack(View view) {
        finish();
    }

    private void postDataToServer(final String newNickName) {
        Map<String, String> params = new HashMap<>();
        // customerId identifies the signed-in account, and devId comes from the device's own
        // getCustomerId. upUserInfo sends the same pair with logo in place of name.
        params.put("customerId", AccountInfoManager.getInstance().getCustomerId());
        params.put("devId", mDeviceInfo.getCustomerId());
        params.put("name", newNickName);
        GsonRequest<BaseResponse<DeviceInfo>> request = new GsonRequest<BaseResponse<DeviceInfo>>(Request.Method.POST, " http://app.robotcam.example/rom/api/108", params, new TypeToken<BaseResponse<DeviceInfo>>() {
        }.getType(), new Response.Listener<BaseResponse<DeviceInfo>>() {

            @Override
            public void onResponse(BaseResponse<DeviceInfo> response) {
                // On code 0, sucessEditDeviceName calls finish, which only schedules the close, so
                // the cache update on the next two lines still runs. Code 2 clears all account
                // data and opens LoginActivity. Code -1 shows a toast, and any other code has no
                // effect.
                switch (response.getCode()) {
                    case 0:
                        sucessEditDeviceName(newNickName);
                        mDeviceInfo.setName(newNickName);
                        AccountInfoManager.getInstance().setCurrentDeviceInfo(mDeviceInfo);
                        break;

                    case -1:
                        ToastUtils.showShort(R.string.account_no_exit);
                        break;
                    case 2:
                        ToastUtils.showShort(R.string.cookie_no_useful);
                        AccountInfoManager.getInstance().clearAll();
                        startActivity(new Intent(RobotNickNameSetActivity.this, LoginActivity.class));
                        finish();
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

    /**
     * Returns the new name to the caller as device_name and broadcasts action_update_device_list
     * before finishing.
     */
    protected void sucessEditDeviceName(String newNickName) {
        Intent intent = new Intent();
        intent.putExtra("device_name", newNickName);
        setResult(RESULT_OK, intent);
        sendBroadcast(new Intent("action_update_device_list"));
        finish();
    }

    /**
     * Returns the uploaded logo URL under the mBitmap extra. Unlike the rename path, no broadcast
     * is sent here.
     */
    protected void sucessEditDeviceLogo(String logo) {
        Intent intent = new Intent();
        intent.putExtra("mBitmap", logo);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void setIcon(String path, CircleImageView view) {

        // A non-empty path loads asynchronously through Universal Image Loader, cached in memory
        // and on disk. avater_default is shown while loading, on failure and for an empty URI.
        if (!TextUtils.isEmpty(path)) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.avater_default)
                    .showImageOnFail(R.drawable.avater_default)
                    .showImageForEmptyUri(R.drawable.avater_default)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            imageLoader.displayImage(path, view, options);

        } else {
            view.setBackgroundResource(R.drawable.avater_default);
        }
    }

    /**
     * Saves the bitmap to a file named by FormImage and sends it as the multipart field file
     * through xUtils HttpUtils. The callbacks post to mHandler, so the progress dialog opens on
     * start and closes on failure or after success handling.
     */
    private void upLoad(Bitmap bitmap) throws IOException {
        RequestParams params = new RequestParams();
        params.addBodyParameter("file", FileUtils.saveFile(bitmap, new FormImage(bitmap).getFileName()).getAbsoluteFile());

        HttpUtils http = new HttpUtils();

        http.send(HttpRequest.HttpMethod.POST, "http://app.robotcam.example/rom/appUpload/10", params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                mHandler.sendEmptyMessage(DialogUtils.MSG_SHOW_LOADER_DIALOG);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.i("HttpUtils", "onFailure=" + error.getMessage().toString());
                mHandler.sendEmptyMessage(DialogUtils.MSG_CLOSE_LOADER_DIALOG);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("HttpUtils", "onSuccess=" + responseInfo.result.toString());
                try {
                    JSONObject object = new JSONObject(responseInfo.result.toString());
                    // Success requires a non-empty error field equal to "0". In that case data
                    // holds the logo URL, which is shown at once and passed to upUserInfo. A
                    // missing error or data key makes getString throw a JSONException, which is
                    // caught and printed.
                    if (!TextUtils.isEmpty(object.getString("error").toString())) {
                        if (object.getString("error").toString().equals("0")) {
                            String logo = object.getString("data");

                            ImageLoader imageLoader = ImageLoader.getInstance();
                            imageLoader.init(ImageLoaderConfiguration.createDefault(RobotNickNameSetActivity.this));
                            DisplayImageOptions options = new DisplayImageOptions.Builder()
                                    .showImageOnLoading(R.drawable.avater_default)
                                    .showImageOnFail(R.drawable.avater_default)
                                    .showImageForEmptyUri(R.drawable.avater_default)
                                    .cacheInMemory(true)
                                    .cacheOnDisk(true)
                                    .build();
                            imageLoader.displayImage(logo, civ_robot_icon_set, options);
                            upUserInfo(logo);
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after any parse that doesn't throw, including any error value other than
                // "0", so the dialog closes in every one of those cases.
                mHandler.sendEmptyMessage(DialogUtils.MSG_CLOSE_LOADER_DIALOG);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

        });
    }

    /**
     * Created on the main thread, so handleMessage runs there. This lets the upload callbacks
     * drive the shared DialogUtils progress dialog from any thread.
     */
    private Handler mHandler = new Handler() {
        // 重写handleMessage()方法,此方法在UI线程运行
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DialogUtils.MSG_CLOSE_LOADER_DIALOG:
                    DialogUtils.getInstance().closeProgressDialog();
                    break;
                case DialogUtils.MSG_SHOW_LOADER_DIALOG:
                    DialogUtils.getInstance().createProgressDialog(RobotNickNameSetActivity.this,
                            getResources().getString(R.string.prompt),
                            getResources().getString(R.string.uploading),
                            false);
                    DialogUtils.getInstance().showProgressDialog();
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Registers the uploaded logo URL with the device on the server. On code 0 it updates the
     * cached DeviceInfo, stores it back, shows a toast and returns the URL through
     * sucessEditDeviceLogo. A non-zero code shows the server message, and a network error shows
     * connet_server_faild.
     */
    private void upUserInfo(final String logUrl) {
        Map<String, String> params = new HashMap<>();
        params.put("customerId", AccountInfoManager.getInstance().getCustomerId());
        params.put("devId", mDeviceInfo.getCustomerId());
        params.put("logo", logUrl);
        GsonRequest<BaseResponse<SimpleResponse>> request = new GsonRequest<BaseResponse<SimpleResponse>>(Request.Method.POST, " http://app.robotcam.example/rom/api/108", params, new TypeToken<BaseResponse<SimpleResponse>>() {
        }.getType(), new Response.Listener<BaseResponse<SimpleResponse>>() {

            @Override
            public void onResponse(BaseResponse<SimpleResponse> response) {
                if (response.getCode() != 0) {
                    ToastUtils.showShort(response.getMessage());
                    return;
                }
                mDeviceInfo.setLogo(logUrl);
                AccountInfoManager.getInstance().setCurrentDeviceInfo(mDeviceInfo);
                ToastUtils.showShort(R.string.logo_edit_sucess);
                sucessEditDeviceLogo(logUrl);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.showShort(R.string.connet_server_faild);
            }
        });
        executeRequest(request);
    }
}
