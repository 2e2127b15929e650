/*
 * Lists the contacts linked to one device, which is passed in as a DeviceInfo extra. It sends a
 * Volley GsonRequest keyed by the device's dev_guid and decodes the JSON into
 * BaseResponse<List<DeviceInfo>>. Both the first open and pull-to-refresh call getData, and a
 * lazily built ProgressDialog covers each request. Only response code 0 fills the list, with a
 * fresh adapter each time. Codes -1, -10 and 2 show a toast, and any other code only dismisses the
 * dialog. Each row shows a name, an avatar and an admin badge, and its video icon starts a call
 * when ca_type is "0".
 */
package com.ixdaro.xiaoviedeochat.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvovel.uilib.base.SimpleBaseAdapter;
import com.zalvovel.uilib.widget.PullRefreshListView;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.api.GsonRequest;
import com.ixdaro.xiaoviedeochat.api.RequestManager;
import com.ixdaro.xiaoviedeochat.av.activity.AvActivity;
import com.ixdaro.xiaoviedeochat.domain.BaseResponse;
import com.ixdaro.xiaoviedeochat.domain.DeviceInfo;
import com.ixdaro.xiaoviedeochat.utils.DisplayImageOptionsUtil;
import com.ixdaro.xiaoviedeochat.utils.ToastUtils;
import com.ixdaro.xiaoviedeochat.view.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人页面
 */
public class ContactsActivity extends Activity implements View.OnClickListener {

	TextView tvBack;
	TextView tvTitle;
	PullRefreshListView lv;
	DeviceInfo deviceInfo;

	private static final String KEY_DEVICE_INFO = "deviceInfo";

	/**
	 * Puts the device into the extra that onCreate reads back under KEY_DEVICE_INFO.
	 */
	public static void startNewActivity(Activity activity, DeviceInfo info, int requestCode) {
		Intent intent = new Intent(activity, ContactsActivity.class);
		intent.putExtra(KEY_DEVICE_INFO, info);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		lv = (PullRefreshListView) findViewById(R.id.lv_contacts_list);
		tvBack = (TextView) findViewById(R.id.tv_back);
		tvTitle = (TextView) findViewById(R.id.tv_name);
		tvTitle.setText(R.string.contacts_title);
		tvBack.setOnClickListener(this);
		// deviceInfo must be non-null before getData runs, because its dev_guid is the request
		// parameter.
		deviceInfo = (DeviceInfo) getIntent().getSerializableExtra(KEY_DEVICE_INFO);
		// A pull-to-refresh reruns the whole request; the list is rebuilt rather than appended to.
		lv.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
			@Override
			public void onListViewRefresh() {
				getData();
			}

			@Override
			public void onListViewLoadMore() {
			}
		});

		getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	ProgressDialog dialog;

	private void showLoadData(boolean isShow) {
		// Lazily creates one dialog with ProgressDialog.show, which already displays it. Later
		// calls toggle that same instance.
		if (dialog == null) {
			dialog = ProgressDialog.show(this, "", getResources().getString(R.string.loadData));
		}
		if (isShow) {
			dialog.show();
		} else {
			dialog.dismiss();
		}
	}

	private void getData() {
		showLoadData(true);
		Map<String, String> params = new HashMap<String, String>();
		params.put("dev_guid", deviceInfo.getDev_guid());
		GsonRequest<BaseResponse<List<DeviceInfo>>> request = new GsonRequest<BaseResponse<List<DeviceInfo>>>(Request.Method.GET, "http://app.vendor.example/rom/api/113", params,
				new TypeToken<BaseResponse<List<DeviceInfo>>>() {
				}.getType(), new Response.Listener<BaseResponse<List<DeviceInfo>>>() {
					// isDestroyed below requires API 17, so the NewApi lint warning is suppressed
					// here.
					@SuppressLint("NewApi")
					@Override
					public void onResponse(BaseResponse<List<DeviceInfo>> response) {
						showLoadData(false);
						// Codes not listed here do nothing beyond dismissing the dialog above.
						switch (response.getCode()) {
						case -1:
							// 用户名不存在
							ToastUtils.showShort(R.string.account_no_exit);
							break;
						case -10:
							// 密码错误
							ToastUtils.showShort(R.string.password_is_wrong);
							break;
						case 0:
							// The reply can arrive after the activity is destroyed, so the list is
							// only bound while the activity is alive.
							if (!isDestroyed())
								successReturnData(response);
							break;
						case 2:
							// cookie已经失效
							ToastUtils.showShort(R.string.cookie_no_useful);
							break;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showLoadData(false);
					}
				});
		RequestManager.addRequest(request, this);
	}

	private void successReturnData(BaseResponse<List<DeviceInfo>> response) {
		List<DeviceInfo> listContact = response.getData();
		// A null or empty list shows a long toast and keeps any adapter already set, so an empty
		// refresh leaves the earlier rows on screen.
		if (listContact != null && !listContact.isEmpty()) {
			// A new adapter is created on each success, so refreshed data replaces the old rows
			// instead of adding to them.
			MyAdapter adapter = new MyAdapter(this);
			adapter.addAllData(listContact);
			lv.setAdapter(adapter);
		} else {
			Toast.makeText(this, R.string.contacts_no_contacts, Toast.LENGTH_LONG).show();
		}
	}

	class MyAdapter extends SimpleBaseAdapter<DeviceInfo> {
		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public int getItemResource(int viewType) {
			return R.layout.adapter_contact;
		}

		@Override
		public View getItemView(int position, View convertView, SimpleBaseAdapter<DeviceInfo>.ViewHolder holder) {
			CircleImageView view = (CircleImageView) convertView.findViewById(R.id.iv_avator);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			TextView tv_isAdmin = (TextView) convertView.findViewById(R.id.tv_isAdmin);
			ImageView iv_video = (ImageView) convertView.findViewById(R.id.iv_video);

			final DeviceInfo info = getData().get(position);

			// 判断是否管理员
			if (info.getIsAdmin() == null || info.getIsAdmin().equals("0")) {
				tv_isAdmin.setVisibility(View.GONE);
			} else if (info.getIsAdmin().equals("1")) {
				tv_isAdmin.setVisibility(View.VISIBLE);
			}

			tv_name.setText(info.getName());
			ImageLoader.getInstance().displayImage(info.getLogo(), view, DisplayImageOptionsUtil.radiu_20_options);

			// The listener is recreated on every bind, so it captures this row's info rather than
			// that of whichever row used the view before.
			iv_video.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only contacts with ca_type "0" can be called; for other values the tap does
					// nothing.
					if (info.getCa_type().equals("0")) {
						DeviceInfo di = new DeviceInfo();
						di.setCustomerId(info.getCustomerId());
						di.setLogo(info.getLogo());
						di.setName(info.getName());
						AvActivity.startCallActivity(ContactsActivity.this, info.getCustomerId(), info.getName(), info.getLogo(), true);

					}
				}
			});
			return convertView;
		}
	}
}
