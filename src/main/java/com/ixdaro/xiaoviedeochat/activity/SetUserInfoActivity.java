/*
 * Lets the user pick a picture and type a name for a device, then uploads the picture and saves
 * the name and the returned picture address to the server. Tapping the icon opens the album picker
 * for a single picture. Its path comes back in onActivityResult, and setData turns it into a
 * thumbnail kept in iconBitmap. The send button goes ahead only when both a bitmap and a non-empty
 * name exist. upImage then posts the saved bitmap as a multipart file, and a reply whose error
 * field is "0" leads to upUser with the returned data address. The state field records whether
 * anything changed, and onBack hands it back to the caller.
 */
package com.ixdaro.xiaoviedeochat.activity;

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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.api.GsonRequest;
import com.ixdaro.xiaoviedeochat.base.SimpleBaseActivity;
import com.ixdaro.xiaoviedeochat.domain.BaseResponse;
import com.ixdaro.xiaoviedeochat.domain.DeviceInfo;
import com.ixdaro.xiaoviedeochat.domain.FormImage;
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

public class SetUserInfoActivity extends SimpleBaseActivity implements
		OnClickListener {

	// 定义常量
	public final static int SELECET_A_PICTURE_AFTER_KIKAT = 0x1e;
	public final static int TAKE_A_PICTURE = 0x28;
	public final static int SELECT_A_PICTURE = 0xa;
	public final static int SET_ALBUM_PICTURE_KITKAT = 0x14;
	public final static int SET_PICTURE = 0x32;
	// 获取系统版本
	private final boolean mIsKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

	/**
	 * Path returned by the album picker; setData ignores null or one-character values.
	 */
	private String filePath = null;

	// 定义控件
	private Button setSendBtn;
	private CircleImageView setIconBtn;
	private EditText setNameEdit;
	private ImageView backBtn;
	/**
	 * Device whose name and logo are edited, read from the "DeviceInfo" extra. upUser sends its
	 * customer id as devId, and upImage stores the new logo address in it.
	 */
	private DeviceInfo deviceInfo;

	// 定义图片信息
	private Bitmap iconBitmap;

	/**
	 * Stays -1 until an upload succeeds, then becomes 1; onBack returns it to the caller as
	 * "userinfo_change".
	 */
	private int state = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity();
		initData();
	}

	/**
	 * 初始化界面
	 */
	private void initActivity() {
		// 定义控件
		setSendBtn = (Button) findViewById(R.id.activity_set_userinfo_set_send_btn);
		setIconBtn = (CircleImageView) findViewById(R.id.activity_set_userinfo_set_icon_btn);
		setNameEdit = (EditText) findViewById(R.id.activity_set_userinfo_set_name_edit);
		backBtn = (ImageView) findViewById(R.id.activity_set_userinfo_back_btn);

		// 初始化监听器
		setSendBtn.setOnClickListener(this);
		setIconBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}

	private void initData() {
		deviceInfo = (DeviceInfo) this.getIntent().getSerializableExtra(
				"DeviceInfo");
	}

	@Override
	public int getContentViewResId() {
		return R.layout.activity_set_userinfo;
	}

	/**
	 * Created with the activity, so it is bound to the main thread's looper. upImage's callbacks
	 * send it messages to show and close the upload dialog.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DialogUtils.MSG_CLOSE_LOADER_DIALOG:
				DialogUtils.getInstance().closeProgressDialog();
				break;

			case DialogUtils.MSG_SHOW_LOADER_DIALOG:
				// A new progress dialog is built before each show, using the prompt and uploading
				// strings.
				DialogUtils.getInstance().createProgressDialog(
						SetUserInfoActivity.this,
						getResources().getString(R.string.prompt),
						getResources().getString(R.string.uploading), false);
				DialogUtils.getInstance().showProgressDialog();
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.activity_set_userinfo_set_send_btn:
			try {
				// Both an icon and a non-empty name are required. The name is sent only after the
				// picture upload has succeeded.
				if (iconBitmap != null
						&& setNameEdit.getText().toString() != null
						&& !setNameEdit.getText().toString().equals("")) {
					upImage(iconBitmap);
				} else {
					ToastUtils.showLong("Icon和名字不能为空");
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case R.id.activity_set_userinfo_set_icon_btn:
			startSelectPhotoActivity();
			break;
		case R.id.activity_set_userinfo_back_btn:
			onBack();
		default:
			break;
		}
	}

	/**
	 * Opens the album picker in single-selection mode; the chosen path comes back under request
	 * code 1001.
	 */
	private void startSelectPhotoActivity() {
		Intent selectIntent = new Intent(SetUserInfoActivity.this,
				SelectLocalAlbumActivity.class);
		selectIntent.putExtra("isRadio", true);
		startActivityForResult(selectIntent, 1001);
	}

	/**
	 * 返回
	 */
	public void onBack() {
		// Always reports RESULT_OK, so the caller reads userinfo_change (1 or -1) to learn whether
		// anything was saved.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("userinfo_change", state);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request code 1001 is handled, so a canceled picker leaves the
		// current icon as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1001:
				filePath = data.getStringExtra("selectResult");
				if (filePath != null) {
					setData(filePath);
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 对返回的图片进行初始化处理
	 * 
	 * @param filePath
	 */
	private void setData(String filePath) {

		if (filePath != null && filePath.length() > 1) {
			// The path goes through FileUtils.changeUirForPath before thumbnailing. The result
			// replaces both the kept bitmap and the shown icon.
			iconBitmap = BitmapUtils.createImageThumbnail(
					FileUtils.changeUirForPath(filePath), true);

			setIconBtn.setImageBitmap(iconBitmap);

		}
	}

	private void upUser(String newNickName, String logUrl) {

		// An empty name makes the method return without sending a request.
		if (!newNickName.equals("")) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("customerId", AccountInfoManager.getInstance()
					.getCustomerId());
			params.put("devId", deviceInfo.getCustomerId());
			params.put("name", newNickName);
			params.put("logo", logUrl);

			// Gson parses the reply into BaseResponse<DeviceInfo>. Code 0 marks success and closes
			// the screen, -1 shows an account message, and 2 clears stored account data and
			// returns to login. Any other code does nothing.
			GsonRequest<BaseResponse<DeviceInfo>> mGsonRequest = new GsonRequest<BaseResponse<DeviceInfo>>(
					Request.Method.POST, " http://app.vendor.example/rom/api/108", params,
					new TypeToken<BaseResponse<DeviceInfo>>() {
					}.getType(),
					new Response.Listener<BaseResponse<DeviceInfo>>() {
						@Override
						public void onResponse(
								BaseResponse<DeviceInfo> response) {
							int errorCode = response.getCode();
							switch (errorCode) {
							case 0:
								state = 1;
								onBack();
								break;
							case -1:
								ToastUtils.showShort(R.string.account_no_exit);
								break;
							case 2:
								ToastUtils.showShort(R.string.cookie_no_useful);
								AccountInfoManager.getInstance().clearAll();
								startActivity(new Intent(
										SetUserInfoActivity.this,
										LoginActivity.class));
								finish();
								break;
							}
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							ToastUtils.showShort(R.string.connet_server_faild);
						}
					});

			// The request is handed to the base activity's executeRequest for sending.
			executeRequest(mGsonRequest);
		}
	}

	/**
	 * Saves the bitmap to a file named by FormImage and posts it as the "file" body part. If
	 * saving throws IOException, no request starts, and onClick catches the exception.
	 */
	private void upImage(Bitmap bitmap) throws IOException {
		RequestParams params = new RequestParams();

		FormImage formImage = new FormImage(bitmap);
		params.addBodyParameter("file", FileUtils.saveFile(bitmap, formImage.getFileName()).getAbsoluteFile());

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://app.vendor.example/rom/appUpload/10", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// The dialog is shown as soon as the upload starts and closed by onFailure
						// or onSuccess.
						mHandler.sendEmptyMessage(DialogUtils.MSG_SHOW_LOADER_DIALOG);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("HttpUtils", "onFailure="
								+ error.getMessage().toString());
						mHandler.sendEmptyMessage(DialogUtils.MSG_CLOSE_LOADER_DIALOG);
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("HttpUtils", "onSuccess="
								+ responseInfo.result.toString());
						// state becomes 1 for any successful HTTP reply, before the body is
						// checked.
						state = 1;
						try {
							JSONObject imageJObject = new JSONObject(
									responseInfo.result.toString());
							// Only an "error" value of exactly "0" counts as success. getString
							// throws JSONException if a key is missing; that is caught below, so
							// the dialog still closes.
							if (!TextUtils.isEmpty(imageJObject.getString(
									"error").toString())
									&& imageJObject.getString("error")
											.toString().equals("0")) {
								String dataAddress = imageJObject
										.getString("data");
								// The new logo address is stored in deviceInfo and in the account
								// manager right away, while upUser sends it to the server
								// asynchronously. Because of this, the success toast appears
								// before the name update has finished.
								deviceInfo.setLogo(dataAddress);
								upUser(setNameEdit.getText().toString(),
										dataAddress);
								AccountInfoManager.getInstance()
										.setCurrentDeviceInfo(deviceInfo);
								ToastUtils.showShort(R.string.logo_edit_sucess);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs whether or not the reply could be parsed, so the dialog closes in
						// both cases.
						mHandler.sendEmptyMessage(DialogUtils.MSG_CLOSE_LOADER_DIALOG);

					}
				});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key goes through onBack so the caller still receives the change flag.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
		}
		return false;
	}

}
