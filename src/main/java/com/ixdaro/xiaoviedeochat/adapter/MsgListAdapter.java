/*
 * Binds message notices (MsgInfo) to list rows and tracks which rows the user has ticked while in
 * a selection mode. getItemView fills each row. It shows the tick only for selected notices, then
 * setState builds the title and status from the notice's numeric code and accept state, and
 * ImageLoader loads the avatar. Each row's taps go through a MyOnClick to the MyOnclickListener
 * set by the host. The selection lives in a map keyed by message id. addChangleAll, addChangle and
 * clearChangle each edit it and then call notifyDataSetChanged so the rows redraw.
 */
package com.ixdaro.xiaoviedeochat.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.application.MyApplication;
import com.ixdaro.xiaoviedeochat.domain.MsgInfo;
import com.ixdaro.xiaoviedeochat.jpush.JpushConstant;
import com.ixdaro.xiaoviedeochat.utils.DisplayImageOptionsUtil;
import com.ixdaro.xiaoviedeochat.utils.TimeUtil;
import com.ixdaro.xiaoviedeochat.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;

public class MsgListAdapter extends SimpleBaseAdapter<MsgInfo> {

	/**
	 * Selected notices keyed by getMsgId, so two notices with the same id count as one selection.
	 * getChangleMsginfo hands out this live map, not a copy.
	 */
	HashMap<String, MsgInfo> mChangleMsginfoMap = new HashMap<String, MsgInfo>();

	/**
	 * When false, rows never show the tick and addChangle does nothing, but the map keeps whatever
	 * it holds.
	 */
	boolean isSelectedMode = false;
	MyOnclickListener mListener;

	/**
	 * Host callbacks for row actions; selected receives the adapter position captured when the row
	 * was bound.
	 */
	public interface MyOnclickListener {
		void readActon(MsgInfo info);

		void agreeAction(MsgInfo info);

		void refuseAction(MsgInfo info);

		void selected(int position, MsgInfo info);
	}

	public MsgListAdapter(Context context) {
		super(context);
	}

	@Override
	public int getItemResource(int type) {// 如果不要使用多布局，此处多余，可视情况决定是否保留
		return R.layout.adapter_msg_list;
	}

	/**
	 * Enters selection mode and marks every loaded notice, e.g. 5 rows give 5 map entries unless
	 * ids repeat.
	 */
	public void addChangleAll() {
		ArrayList<MsgInfo> data = (ArrayList<MsgInfo>) getData();
		isSelectedMode = true;
		for (MsgInfo info : data) {
			mChangleMsginfoMap.put(info.getMsgId(), info);
		}
		notifyDataSetChanged();
	}

	/**
	 * Leaves selection mode and drops every selection, then redraws so all ticks hide.
	 */
	public void clearChangle() {
		isSelectedMode = false;
		mChangleMsginfoMap.clear();
		notifyDataSetChanged();
	}

	public HashMap<String, MsgInfo> getChangleMsginfo() {
		return mChangleMsginfoMap;
	}

	/**
	 * Toggles one notice only while in selection mode; outside it the call just logs.
	 */
	public void addChangle(MsgInfo info) {
		Log.e("MsgListAdapter", "info>>>>" + info.getMsgId());
		if (isSelectedMode) {
			changleAction(info);
			notifyDataSetChanged();
		}
	}

	/**
	 * A second call with the same id undoes the first: an id already present is removed and an
	 * absent one is added.
	 */
	private void changleAction(MsgInfo info) {
		if (mChangleMsginfoMap.containsKey(info.getMsgId())) {
			mChangleMsginfoMap.remove(info.getMsgId());
		} else {
			mChangleMsginfoMap.put(info.getMsgId(), info);
		}
	}

	/**
	 * Flips the mode without touching the map or redrawing, so ticks change only on the next
	 * notifyDataSetChanged and earlier selections show again if the mode is turned back on.
	 */
	public void setSelectedMode() {
		isSelectedMode = !isSelectedMode;
	}
	
	public boolean getSelectedMode(){
		return isSelectedMode;
	}

	public void setOnClickListener(MyOnclickListener listener) {
		this.mListener = listener;
	}
	/**
	 * Sends through the application context; a null bundle sends the bare action with no extras.
	 */
	private void sendBroadcast(String action,Bundle budle){
		Intent intent = new Intent(action);
		if(budle!=null){
			intent.putExtras(budle);
		}
		MyApplication.getAppContext().sendBroadcast(intent);
	}

	/**
	 * Looks up every child view on each bind rather than through the holder, so the row layout
	 * must contain all eight ids or a null view throws further down.
	 */
	@Override
	public View getItemView(int position, View convertView, ViewHolder holder) {
		ImageView iv_selected = (ImageView) convertView
				.findViewById(R.id.iv_selected);
		CircleImageView iv_avator = (CircleImageView) convertView
				.findViewById(R.id.iv_avator);
		TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		TextView tv_state = (TextView) convertView.findViewById(R.id.tv_state);
		Button btn_agree = (Button) convertView.findViewById(R.id.btn_agree);
		Button btn_refuse = (Button) convertView.findViewById(R.id.btn_refuse);
		RelativeLayout rl_parent = (RelativeLayout) convertView
				.findViewById(R.id.rl_parent);

		MsgInfo info = getData().get(position);
		// One listener per bind carries this notice and position. It is set on the tick and the
		// row, and also on the two buttons when a case calls for them.
		MyOnClick onClick = new MyOnClick(info, position);
		// Visibility is set in every branch because convertView may be a recycled row that showed
		// a tick for another notice.
		if (isSelectedMode) {
			if (mChangleMsginfoMap.containsKey(info.getMsgId())) {
				iv_selected.setVisibility(View.VISIBLE);
				Log.e("MsgListAdapter", position + "-----true");
			} else {
				iv_selected.setVisibility(View.GONE);
				Log.e("MsgListAdapter", position + "-----false");
			}
		} else {
			iv_selected.setVisibility(View.GONE);
			Log.e("MsgListAdapter", position + "-----false");
		}

		iv_selected.setOnClickListener(onClick);

		setState(info, onClick, tv_title, tv_time, tv_state, btn_agree,
				btn_refuse, rl_parent);

		ImageLoader.getInstance().displayImage(info.getAvatorUrl(), iv_avator,
				DisplayImageOptionsUtil.radiu_20_options);

		return convertView;
	}

	/**
	 * true shows agree and refuse and hides the status text; false does the reverse, so a row
	 * shows either the buttons or the status, never both.
	 */
	private void showTwoBtn(boolean isShow, TextView tv_state, Button btn_agree,
			Button btn_refuse) {
		tv_state.setVisibility(isShow ? View.GONE : View.VISIBLE);
		btn_agree.setVisibility(isShow ? View.VISIBLE : View.GONE);
		btn_refuse.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * Picks a string template by code, fills its placeholders, then sets status by getIsAccpet: 0
	 * refused, 1 accepted, -1 pending with buttons (unbind excepted). Codes other than the four
	 * give an empty title, and accept values other than 0, 1 and -1 leave the status views as they
	 * were.
	 */
	private void setState(MsgInfo info, MyOnClick onClick, TextView tv_title,
			TextView tv_time, TextView tv_state, Button btn_agree,
			Button btn_refuse, RelativeLayout rl_parent) {

		rl_parent.setOnClickListener(onClick);

		String str = "";

		// Templates get S1 from getExecNickname and _A_S2_A_ from getDevNickname. Empty or null
		// names become "" because replaceFirst throws on a null replacement, and names are quoted so
		// a $ or \ in them shows as typed.
		String devNickname = info.getDevNickname();
		String exeNickname = info.getExecNickname();

		if (TextUtils.isEmpty(exeNickname)) {
			exeNickname = "";
		}

		if (TextUtils.isEmpty(devNickname)) {
			devNickname = "";
		}
		exeNickname = Matcher.quoteReplacement(exeNickname);
		devNickname = Matcher.quoteReplacement(devNickname);

		// getCode must be a numeric string; Integer.valueOf throws NumberFormatException on
		// anything else, null included.
		switch (Integer.valueOf(info.getCode())) {

		// Only S1 is replaced in this template, filled again from getExecNickname.
		case JpushConstant.DEV_CLIENT:

			str = mContext.getResources().getString(R.string.devClient);
			String exeNickname1 = info.getExecNickname();

			if (TextUtils.isEmpty(exeNickname1)) {
				exeNickname1 = "";
			}
			str = str.replaceFirst("S1", Matcher.quoteReplacement(exeNickname1));
			switch (info.getIsAccpet()) {
			case 0:
				tv_time.setVisibility(View.VISIBLE);
				tv_state.setText(mContext.getResources().getString(
						R.string.msgList_refuseed));
				showTwoBtn(false, tv_state, btn_agree, btn_refuse);
				break;
			case 1:
				tv_time.setVisibility(View.VISIBLE);
				showTwoBtn(false, tv_state, btn_agree, btn_refuse);
				tv_state.setText(mContext.getResources().getString(
						R.string.msgList_accpeted));
				break;
			// Pending: the time is hidden and the buttons are wired to this row's MyOnClick.
			case -1:
				tv_time.setVisibility(View.GONE);
				showTwoBtn(true, tv_state, btn_agree, btn_refuse);
				btn_agree.setOnClickListener(onClick);
				btn_refuse.setOnClickListener(onClick);
				break;
			}
			break;

		case JpushConstant.BIND_RECEIVED_APPLICATION:
			str = mContext.getResources().getString(R.string.bindHint);

			// replaceFirst fills only the first of each placeholder, e.g. a template "S1 asks to
			// bind _A_S2_A_" with names Ann and Cam becomes "Ann asks to bind Cam".
			str = str.replaceFirst("S1", exeNickname).replaceFirst("_A_S2_A_",
					devNickname);

			switch (info.getIsAccpet()) {
			case 0:
				tv_time.setVisibility(View.VISIBLE);
				tv_state.setText(mContext.getResources().getString(
						R.string.msgList_refuseed));
				showTwoBtn(false, tv_state, btn_agree, btn_refuse);
				break;
			case 1:
				tv_time.setVisibility(View.VISIBLE);
				showTwoBtn(false, tv_state, btn_agree, btn_refuse);
				tv_state.setText(mContext.getResources().getString(
						R.string.msgList_accpeted));
				break;
			case -1:
				tv_time.setVisibility(View.GONE);
				showTwoBtn(true, tv_state, btn_agree, btn_refuse);
				btn_agree.setOnClickListener(onClick);
				btn_refuse.setOnClickListener(onClick);
				break;
			}

			break;

		case JpushConstant.INVITE:
			str = mContext.getResources().getString(R.string.bindDev);
			str = str
					.replaceFirst("S1", exeNickname)
					.replaceFirst("_A_S2_A_", devNickname);
			switch (info.getIsAccpet()) {
			case 0:
				tv_time.setVisibility(View.VISIBLE);
				tv_state.setText(mContext.getResources().getString(
						R.string.msgList_refuseed));
				showTwoBtn(false, tv_state, btn_agree, btn_refuse);
				break;
			case 1:
				tv_time.setVisibility(View.VISIBLE);
				showTwoBtn(false, tv_state, btn_agree, btn_refuse);
				tv_state.setText(mContext.getResources().getString(
						R.string.msgList_accpeted));
				break;
			case -1:
				tv_time.setVisibility(View.GONE);
				// Unlike the other pending cases, the title is forced visible here.
				tv_title.setVisibility(View.VISIBLE);
				showTwoBtn(true, tv_state, btn_agree, btn_refuse);
				btn_agree.setOnClickListener(onClick);
				btn_refuse.setOnClickListener(onClick);
				break;
			}
			break;

		case JpushConstant.UNBIND_DEV:

			str = mContext.getResources().getString(R.string.unBindDev);
			str = str
					.replaceFirst("S1", exeNickname)
					.replaceFirst("_A_S2_A_", devNickname);
			switch (info.getIsAccpet()) {
			case 0:
				tv_time.setVisibility(View.VISIBLE);
				tv_state.setText(mContext.getResources().getString(
						R.string.msgList_refuseed));
				showTwoBtn(false, tv_state, btn_agree, btn_refuse);
				break;
			case 1:
				tv_time.setVisibility(View.VISIBLE);
				showTwoBtn(false, tv_state, btn_agree, btn_refuse);
				tv_state.setText(mContext.getResources().getString(
						R.string.msgList_accpeted));
				break;
			case -1:
				// Pending unbind notices get a smaller title and show the time but neither buttons
				// nor status text, though listeners are still set on the hidden buttons.
				tv_title.setTextSize(12);
				tv_time.setVisibility(View.VISIBLE);
				showTwoBtn(false, tv_state, btn_agree, btn_refuse);
				tv_state.setVisibility(View.GONE);
				btn_agree.setOnClickListener(onClick);
				btn_refuse.setOnClickListener(onClick);
				break;
			}
			break;
			
		}
		tv_title.setText(str);
		// getExecTime must parse as a long; TimeUtil turns it into the shown difference text.
		tv_time.setText(TimeUtil.formatDifference(Long.valueOf(info
				.getExecTime())));
	}

	/**
	 * Holds the notice and position from bind time, so a tap reports the position the row had when
	 * it was drawn.
	 */
	private class MyOnClick implements View.OnClickListener {

		MsgInfo mInfo;
		int mPosition;

		public MyOnClick(MsgInfo info, int position) {
			this.mInfo = info;
			this.mPosition = position;
		}

		@Override
		public void onClick(View v) {
			// The agree and refuse buttons dispatch, a tap on a row's tick, or on the row in selection
			// mode, toggles it, and a tap on an unread notice (10007) marks it read. mListener must be
			// set before any is tapped, or this throws NullPointerException.
			switch (v.getId()) {
			case R.id.iv_selected:
				mListener.selected(mPosition, mInfo);
				break;
			case R.id.rl_parent:
				if (isSelectedMode) {
					mListener.selected(mPosition, mInfo);
				} else if ("10007".equals(mInfo.getCode()) && mInfo.getIsAccpet() == MsgInfo.ACTION_ACCPET_NO_ACTION) {
					mListener.readActon(mInfo);
				}
				break;
			case R.id.btn_refuse:
				mListener.refuseAction(mInfo);
				break;
			case R.id.btn_agree:
				// The broadcast goes out before agreeAction, so receivers of action_contact are
				// notified before the host handles the agree.
				sendBroadcast("action_contact", null);
				mListener.agreeAction(mInfo);
				break;
			}
		}

	}
}
