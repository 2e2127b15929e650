/*
 * Shows contacts with an avatar, a name, an admin label and a video button, and starts a video
 * call when another person's row is tapped. Each tap checks the network, then whether the Qavsdk
 * control has an AV context, starting SDK init if it does not. Only then does it open AvActivity
 * with the peer's id, name and logo. The account's own row is found by comparing customer ids with
 * AccountInfoManager; it gets a hidden video button and a click that does nothing.
 */
package com.ixdaro.xiaoviedeochat.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.application.MyApplication;
import com.ixdaro.xiaoviedeochat.av.activity.AvActivity;
import com.ixdaro.xiaoviedeochat.domain.DeviceInfo;
import com.ixdaro.xiaoviedeochat.logic.QavSdkLogic;
import com.ixdaro.xiaoviedeochat.utils.NetUtils;
import com.ixdaro.xiaoviedeochat.utils.StringUtils;
import com.ixdaro.xiaoviedeochat.view.CircleImageView;

import java.util.List;

public class FriendsAdapter extends SimpleBaseAdapter<DeviceInfo> {

	private Activity context;

	public FriendsAdapter(Activity context) {
		super(context);
		this.context = context;
	}

	/**
	 * Removes the first element equal to obj and redraws; an int argument picks the index overload
	 * below instead.
	 */
	public void remove(Object obj) {
		getData().remove(obj);
		notifyDataSetChanged();
	}

	/**
	 * An index out of range throws from List.remove before any redraw.
	 */
	public void remove(int index) {
		getData().remove(index);
		notifyDataSetChanged();
	}

	@Override
	public List<DeviceInfo> getData() {
		return super.getData();
	}

	@Override
	public int getItemResource(int viewType) {
		return R.layout.list_item_friends;
	}

	@Override
	public View getItemView(final int position, View convertView, ViewHolder holder) {

		final CircleImageView iv_logo = (CircleImageView) holder.getView(R.id.iv_circle_logo);
		TextView tv_name = (TextView) holder.getView(R.id.tv_contact_name);
		tv_name.setText("" + StringUtils.getString(getData().get(position).getName()));

		Button videoBtn = (Button) holder.getView(R.id.list_item_friends_video_btn);
		TextView adminText = (TextView) holder.getView(R.id.tv_contact_admin);

		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap on the user's own row falls through and does nothing.
				if (!AccountInfoManager.getInstance().getCustomerId().equals(getData().get(position).getCustomerId())) {
					if(!NetUtils.isNetworkConnected(MyApplication.getInstance())) {
						Toast.makeText(MyApplication.getAppContext(), R.string.the_current_network, Toast.LENGTH_LONG).show();
					} else {
						// With no AV context, the tap only shows a notice and calls
						// QavSdkLogic.initQavSDK. No call starts, so the user must tap again once
						// init is done.
						if (MyApplication.getInstance().getQavsdkControl().getAVContext() == null) {
							Toast.makeText(MyApplication.getAppContext(), R.string.initiating_video, Toast.LENGTH_LONG).show();
							QavSdkLogic.initQavSDK();
						} else {
							DeviceInfo info = getData().get(position);
							String peer = info.getCustomerId();
							String peerName = info.getName();
							String peerLogo = info.getLogo();
							AvActivity.startCallActivity(context, peer, peerName, peerLogo, true);
						}
					}
				}
			}
		});

		if (AccountInfoManager.getInstance().getCustomerId().equals(getData().get(position).getCustomerId())) {
			// INVISIBLE keeps the button's space, so the user's own row lines up with the others.
			videoBtn.setVisibility(View.INVISIBLE);
		} else {
			videoBtn.setVisibility(View.VISIBLE);
		}

		// Checking for null before equals means a missing flag simply hides the label.
		if (getData().get(position).getIsAdmin() != null && getData().get(position).getIsAdmin().equals(DeviceInfo.IS_ADMIN)) {
			adminText.setVisibility(View.VISIBLE);
		} else {
			adminText.setVisibility(View.INVISIBLE);
		}

		if (getData().get(position).getLogo() != null && !getData().get(position).getLogo().equals("")) {
			// displayImage binds the load to iv_logo, so a late load never lands on a recycled row.
			ImageLoader.getInstance().displayImage(getData().get(position).getLogo(), iv_logo);
		} else {
			// Cancelling any pending load for this view keeps an earlier row's logo from replacing
			// the default avatar set next.
			ImageLoader.getInstance().cancelDisplayTask(iv_logo);
			iv_logo.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.avater_default));
		}
		
		getData().get(position).getCustomerId();

		return convertView;
	}
}
