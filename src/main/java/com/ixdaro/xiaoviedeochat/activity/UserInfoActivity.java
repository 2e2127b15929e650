/*
 * Shows and edits the signed-in user's profile. On creation it posts a profile request and fills
 * in the avatar, the name and the phone-or-email line from the reply, and onResume repaints the
 * name from AccountInfoManager. An avatar change starts SelectLocalAlbumActivity, turns the
 * returned path into a thumbnail, uploads it as a multipart file, then stores, shows and reports
 * the logo address that the server returns. Upload callbacks control the progress dialog only
 * through mHandler messages. Logout empties the account store, stops the session context and
 * returns to LoginActivity.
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
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.ixdaro.xiaoviedeochat.application.MyApplication;
import com.ixdaro.xiaoviedeochat.base.SimpleBaseActivity;
import com.ixdaro.xiaoviedeochat.domain.BaseResponse;
import com.ixdaro.xiaoviedeochat.domain.DeviceInfo;
import com.ixdaro.xiaoviedeochat.domain.FormImage;
import com.ixdaro.xiaoviedeochat.domain.SimpleResponse;
import com.ixdaro.xiaoviedeochat.event.EventAction;
import com.ixdaro.xiaoviedeochat.utils.BitmapUtils;
import com.ixdaro.xiaoviedeochat.utils.CheckUtils;
import com.ixdaro.xiaoviedeochat.utils.DialogUtils;
import com.ixdaro.xiaoviedeochat.utils.FileUtils;
import com.ixdaro.xiaoviedeochat.utils.ToastUtils;
import com.ixdaro.xiaoviedeochat.view.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends SimpleBaseActivity implements View.OnClickListener {
	/**
	 * Request code for ModifyNameActivity; the XIUGAINAME case of onActivityResult reads its
	 * "name" extra when it returns.
	 */
	private static final int XIUGAINAME = 3;
	@ViewInject(R.id.tv_back)
	public TextView tv_back;
	@ViewInject(R.id.tv_logout)
	public TextView tv_logout;
	@ViewInject(R.id.ll_show_name)
	public RelativeLayout ll_show_name;
	@ViewInject(R.id.ll_show_phone)
	public RelativeLayout ll_show_phone;
	@ViewInject(R.id.show_name)
	public TextView show_name;
	@ViewInject(R.id.show_phone_email)
	public TextView show_phone_email;

	@ViewInject(R.id.ll_xiuxiugai_pass)
	public LinearLayout ll_xiuxiugai_pass;
	@ViewInject(R.id.ll_user_logo)
	RelativeLayout ll_user_logo;
	@ViewInject(R.id.my_frgment_iv_logo)
	CircleImageView my_frgment_iv_logo;

	@ViewInject(R.id.tv_name)
	TextView tv_name;
	private static final int PHOTO_PICKED_WITH_DATA = 1;

	public static final int SELECT_A_PICTURE = 10;

	public static final int SET_ALBUM_PICTURE_KITKAT = 20;

	public static final int SELECET_A_PICTURE_AFTER_KIKAT = 30;
	public static final int TAKE_A_PICTURE = 40;

	public static final int SET_PICTURE = 50;

	final boolean mIsKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

	@Override
	public int getContentViewResId() {
		return R.layout.activity_user_info;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("UserInfoActivity", " UserInfoActivity onCreate");
		// The @ViewInject fields are used from here on, so they must already be bound when
		// super.onCreate returns.
		initOnclickListener();
		tv_name.setText(getResources().getString(R.string.user_info));
		// Asynchronous: the reply arrives later through successGetData and overwrites whatever
		// onResume put into show_name.
		rushData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("UserInfoActivity", " UserInfoActivity onStart");
	}

	private void initOnclickListener() {
		tv_logout.setOnClickListener(this);
		ll_user_logo.setOnClickListener(this);
		ll_xiuxiugai_pass.setOnClickListener(this);
		ll_show_name.setOnClickListener(this);
		ll_show_phone.setOnClickListener(this);
		tv_back.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();	
		// Read from the local account store on every resume, so a name saved by another screen
		// appears as soon as this screen is back in front, before any server reply.
		String nickName = AccountInfoManager.getInstance().getName();
		if (TextUtils.isEmpty(nickName)) {
			show_name.setText(getResources().getString(R.string.set_nickname));
		} else {
			show_name.setText(nickName);
		}
		// Paired with the two MobclickAgent calls in onPause so analytics sees page start and end
		// for this class name.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled pick or edit returns here and leaves this activity's own result untouched.
		if (resultCode != RESULT_OK) {
			return;
		}
		// Any successful child result sets this activity's result to RESULT_OK with
		// userinfo_change=1, before the code checks which request returned.
		setResult(RESULT_OK, new Intent().putExtra("userinfo_change", 1));

		
		switch (requestCode) {
		case XIUGAINAME:
			// A missing or empty name extra shows the not_set placeholder instead of a blank
			// label.
			if (TextUtils.isEmpty(data.getStringExtra("name"))) {
				show_name.setText(R.string.not_set);
			} else {
				show_name.setText("" + data.getStringExtra("name"));
			}
			break;
		// 1001 is the request code used by startSelectPhotoActivity; the picker returns the chosen
		// path under "selectResult".
		case 1001:
			String filePath = data.getStringExtra("selectResult");
			Log.i("", "filePath="+filePath);
			// A null path means nothing was picked, so nothing is uploaded and the dialog never
			// opens.
			if (filePath != null) {
				Bitmap bitmap = BitmapUtils.createImageThumbnail(
						FileUtils.changeUirForPath(filePath), true);
				upLoad(bitmap);
			}
			break;


		default:
			break;
		}
	}

	/**
	 * Saves the bitmap to a file named by FormImage and posts it as the "file" body part with
	 * xUtils HttpUtils; the response text goes to fillData. If saving throws IOException, it shows
	 * action_error and sends nothing.
	 */
	private void upLoad(final Bitmap photo) {
		RequestParams params = new RequestParams();
		try {
			File f = FileUtils.saveFile(photo, new FormImage(photo).getFileName());
			params.addBodyParameter("file",f.getAbsoluteFile());
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.action_error, Toast.LENGTH_SHORT).show();
			return;
		}
		HttpUtils http = new HttpUtils();
		
		http.send(HttpRequest.HttpMethod.POST, "http://app.chatservice.example/rom/appUpload/10", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// The callbacks post messages instead of touching the dialog directly;
						// mHandler does the dialog work on the thread it was created on.
						mHandler.sendEmptyMessage(DialogUtils.MSG_SHOW_LOADER_DIALOG);
						
					}
					
					@Override
					public void onFailure(HttpException exception, String msg) {
						Log.i("HttpUtils", "onFailure="+exception.getMessage());
						// Failure only closes the dialog; the user gets no message.
						mHandler.sendEmptyMessage(DialogUtils.MSG_CLOSE_LOADER_DIALOG);
						
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Log.i("HttpUtils", "onSuccess=" + response.result.toString());
						// fillData runs before the close message is sent, so any toast it raises
						// appears while the dialog is still up.
						fillData(response.result.toString(), photo);
						mHandler.sendEmptyMessage(DialogUtils.MSG_CLOSE_LOADER_DIALOG);
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}
				
				});
	}
	
	/**
	 * Created during construction on the main thread, so it runs on the main looper. It builds and
	 * shows the shared DialogUtils progress dialog, or closes it.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DialogUtils.MSG_SHOW_LOADER_DIALOG:
				DialogUtils.getInstance().createProgressDialog(UserInfoActivity.this, 
						UserInfoActivity.this.getResources().getString(R.string.prompt), 
						UserInfoActivity.this.getResources().getString(R.string.uploading), false);
				DialogUtils.getInstance().showProgressDialog();
				break;
			case DialogUtils.MSG_CLOSE_LOADER_DIALOG:
				DialogUtils.getInstance().closeProgressDialog();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Sends the new logo address with the stored customer id. Both the reply and any error are
	 * only logged, so a failure here leaves the local logo already changed.
	 */
	private void upUserInfo(String logUrl){
		Map<String, String> params = new HashMap<String, String>();
		params.put("customerId",
				AccountInfoManager.getInstance().getCustomerId());
		params.put("devId", AccountInfoManager.getInstance().getCustomerId());
		params.put("logo", logUrl);
		GsonRequest<BaseResponse<SimpleResponse>> request = new GsonRequest<BaseResponse<SimpleResponse>>(
				Request.Method.POST, " http://app.chatservice.example/rom/api/108", params,
				new TypeToken<BaseResponse<SimpleResponse>>() {
				}.getType(),
				new Response.Listener<BaseResponse<SimpleResponse>>() {
					@Override
					public void onResponse(BaseResponse<SimpleResponse> response) {
						Log.i("upUserInfo", "onResponse");
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("upUserInfo", "error");
					}
				});
	
		executeRequest(request);
	}
	
	/**
	 * Expects a JSON reply with string fields "error" and "data". Only error equal to "0" counts
	 * as success: for {"error":"0","data":"<url>"} the url is stored as the logo, shown, confirmed
	 * with a toast, and then sent to upUserInfo. Any other error value changes nothing. Malformed
	 * JSON or a missing key throws JSONException, which is caught and printed.
	 */
	protected void fillData(String result, Bitmap photo) {
		if (TextUtils.isEmpty(result)) {
			Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
		} else {
			JSONObject object = null;
			try {
				object = new JSONObject(result);
				if (!TextUtils.isEmpty(object.getString("error").toString())
						&& object.getString("error").toString().equals("0")) {
					String logo = object.getString("data");
					AccountInfoManager.getInstance().setLogo(logo);
					ImageLoader imageLoader = ImageLoader.getInstance();
					// The loader is initialised here, before displayImage, on each successful
					// upload.
					imageLoader.init(ImageLoaderConfiguration
							.createDefault(this));

					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.showImageOnLoading(R.drawable.avater_default)
							.showImageOnFail(R.drawable.avater_default)
							.showImageForEmptyUri(R.drawable.avater_default)
							.cacheInMemory(true).cacheOnDisk(true).build();
					imageLoader.displayImage(logo, my_frgment_iv_logo, options);
					ToastUtils.showShort(R.string.logo_edit_sucess);
					// Runs last, only after the local store and the view already hold the new
					// logo.
					upUserInfo(logo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.ll_user_logo:
			startSelectPhotoActivity();
			break;
		case R.id.ll_show_name:
			// The edited name comes back through the XIUGAINAME case of onActivityResult.
			startActivityForResult(new Intent(this, ModifyNameActivity.class), XIUGAINAME);
			break;
		case R.id.ll_xiuxiugai_pass:
			startActivity(new Intent(getApplicationContext(), ModifyPassActivity.class));
			break;
		case R.id.tv_logout:
			loginOut();
			break;
		default:
			break;
		}
	}
	
	private void startSelectPhotoActivity(){
		Intent intent = new Intent(this, SelectLocalAlbumActivity.class);
		intent.putExtra("isRadio", true);
		startActivityForResult(intent,1001);
	}

	/**
	 * Runs in this order: clear the push alias, finish all tracked activities, wipe the stored
	 * account, stop the session context, start LoginActivity, and finish this activity last.
	 */
	private void loginOut() {
		// 清空alias
		setEmptyAlias();
		// 关闭所有Activity
		MyActivityManager.getInstance().finishAllActivity();
		// 清除用户信息
		clearLoginInfo();
		// 停止回话信息
		stopQavsdk();
		// 跳转到登录页面
		gotoLoginActivity();
		// 完成自身
		finish();
	}

	private void setEmptyAlias() {
		// 清空alias
		MyApplication.setJpushAlias(true);
	}

	private void gotoLoginActivity() {
		Intent logout_intent = new Intent();
		logout_intent.setClass(getApplicationContext(), LoginActivity.class);
		startActivity(logout_intent);
	}

	private void stopQavsdk() {
		// 关闭回话
		MyApplication myapp = (MyApplication) getApplicationContext();
		// The cast holds only while the manifest's application class is MyApplication.
		myapp.getQavsdkControl().stopContext();
	}

	/**
	 * Every stored account field is overwritten with an empty string rather than removed.
	 */
	private void clearLoginInfo() {
		AccountInfoManager.getInstance().setPassword("");
		AccountInfoManager.getInstance().setLogo("");
		AccountInfoManager.getInstance().setPhone("");
		AccountInfoManager.getInstance().setCustomerId("");
		AccountInfoManager.getInstance().setEmail("");
		AccountInfoManager.getInstance().setName("");
		AccountInfoManager.getInstance().setQavsd_sig("");
	}
	
	/**
	 * Posts an empty parameter map and routes on the reply code. -10 and -1 show toasts, 0 fills
	 * the screen, and 2 treats the session as expired. Other codes and network errors are ignored.
	 */
	public void rushData() {
		Map<String, String> params = new HashMap<String, String>();
		 GsonRequest<BaseResponse<DeviceInfo>> request = new GsonRequest<BaseResponse<DeviceInfo>>(
				Request.Method.POST, " http://app.chatservice.example/rom/api/107", params,
				new TypeToken<BaseResponse<DeviceInfo>>() {
				}.getType(),
				new Response.Listener<BaseResponse<DeviceInfo>>() {
					@Override
					public void onResponse(
							BaseResponse<DeviceInfo> response) {
						switch (response.getCode()) {
						case -10:
							ToastUtils.showShort(R.string.password_is_wrong);
							break;
						case -1:
							ToastUtils.showShort(R.string.account_no_exit);
							break;
						case 0:
							successGetData(response);
							break;
						case 2:
							// On an expired session it finishes all activities and goes to
							// LoginActivity like logout, but leaves the stored account data in
							// place.
							ToastUtils.showShort(R.string.cookie_no_useful);
							MyActivityManager.getInstance().finishAllActivity();
							startActivity(new Intent(getApplicationContext(), LoginActivity.class));
							finish();
							break;
						default:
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
	 * Paints the avatar and name from the reply. The contact line shows the reply's email when the
	 * locally stored email passes CheckUtils.checkEmail, and its phone otherwise. For example, a
	 * stored address that passes the check shows info.getEmail().
	 */
	protected void successGetData( BaseResponse<DeviceInfo> response) {
		DeviceInfo info = response.getData();
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.avater_default)
				.showImageOnFail(R.drawable.avater_default)
				.showImageForEmptyUri(R.drawable.avater_default)
				.cacheInMemory(true).cacheOnDisk(true).build();
		// A null or empty logo falls back to avater_default through showImageForEmptyUri, the same
		// image used while loading or on failure.
		imageLoader.displayImage(response.getData().getLogo(), my_frgment_iv_logo, options);
		if (TextUtils.isEmpty(info.getName())) {
			show_name.setText(R.string.not_set);
		} else {
			show_name.setText(info.getName());
		}
		
		if (CheckUtils.checkEmail(AccountInfoManager.getInstance().getEmail())) {
			show_phone_email.setText("" + info.getEmail());
		} else {
			show_phone_email.setText("" + info.getPhone());
		}

	}
	
	@Override
	public void onEventMainThread(EventAction action) {
		switch (action.getType()) {
		case RUSH_USER_INFO:
			rushData();
			break;
		default:
			break;
		}
	}

}
