/*
 * Shows the call history between the signed-in account and one contact, who arrives as a
 * CallRecordEntity extra. The history is fetched through MsgLogic and flattened into one list in
 * which a day header row comes before that day's call rows. onCreate binds the views, shows the
 * contact's avatar and name, then starts the request, and one shared ProgressDialog covers each
 * request. The clear-all link asks for confirmation in a dialog, deletes the records on the
 * server, empties the list and sets RESULT_OK with the contact's customer id. The call button
 * opens a video call with the same contact.
 */
package com.ixdaro.xiaoviedeochat.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.av.activity.AvActivity;
import com.ixdaro.xiaoviedeochat.domain.CallRecordEntity;
import com.ixdaro.xiaoviedeochat.domain.CallRecordsDetailEntity;
import com.ixdaro.xiaoviedeochat.domain.TimeList;
import com.ixdaro.xiaoviedeochat.logic.MsgLogic;
import com.ixdaro.xiaoviedeochat.utils.DisplayImageOptionsUtil;
import com.ixdaro.xiaoviedeochat.widget.DelCallRecoredsDialog;

import java.util.ArrayList;
import java.util.List;

public class CallRecordDetailActivity extends Activity implements View.OnClickListener {
	
	ImageView ivAvator;
	TextView tvPeopleName;
	TextView tvClearAll;
	ListView lv;
	Button btnVideoCall;

	private static final String EXTRA_ENTITY = "CallRecordDetailActivity.EXTRA_ENTITY";
	public static final String EXTRA_RESULT_CUSTOMER_ID = "EXTRA_RESULT_CUSTOMER_ID";
	CallRecordEntity mEntity; 

	/**
	 * Use this to open the screen, because onCreate reads the entity back from EXTRA_ENTITY. The
	 * requestCode lets the caller receive the result that deleteRecords sets.
	 */
	public static void startNewActivity(Activity mActivity, CallRecordEntity entity, int requestCode) {
		Intent intent = new Intent(mActivity, CallRecordDetailActivity.class);
		intent.putExtra(EXTRA_ENTITY, entity);
		mActivity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_callrecord_detail);
		// mLogic must exist before getNetData runs, so it is created before any view or network
		// work.
		this.mLogic = new MsgLogic();
		// The entity must be present, because fullView, getNetData, startCallVideo and
		// deleteRecords all dereference it.
		mEntity = (CallRecordEntity) getIntent().getSerializableExtra(EXTRA_ENTITY);
		initView();
		fullView();
		getNetData();
	}

	private void initView() {
		ivAvator = (ImageView) findViewById(R.id.iv_avator);
		tvPeopleName = (TextView) findViewById(R.id.tv_peopleName);
		tvClearAll = (TextView) findViewById(R.id.tv_clearAll);
		lv = (ListView) findViewById(R.id.lv);
		btnVideoCall = (Button) findViewById(R.id.btn_videoCall);
		btnVideoCall.setOnClickListener(this);
		tvClearAll.setOnClickListener(this);
	}

	private void fullView() {
		ImageLoader.getInstance().displayImage(mEntity.getLogo(), ivAvator, DisplayImageOptionsUtil.radiu_20_options);
		tvPeopleName.setText(mEntity.getName());
	}

	public void onBack(View mView) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(1);
	}
	
	MsgLogic mLogic;

	private void getNetData() {
		showLoadData(true);
		mLogic.getCallRecordsDetail(AccountInfoManager.getInstance().getCustomerId(), mEntity.getCustomerId(), new MsgLogic.IMsgCallback<List<CallRecordsDetailEntity>>() {
		
			@Override
			public void ok(List<CallRecordsDetailEntity> obj) {
				CallRecordDetailActivity.this.showLoadData(false);
				// A null or empty reply leaves the ListView without an adapter, so nothing is
				// listed.
				if (obj==null || obj.isEmpty()) {
				} else {
					// For example, two days with 2 and 3 calls become 7 rows: header, 2 calls,
					// header, 3 calls. Header rows are TimeList objects marked with
					// setParent(true).
					List<TimeList> listTime = new ArrayList<TimeList>();
					for (CallRecordsDetailEntity e : obj) {
						// 加入的父view的positon
						TimeList time = new TimeList();
						time.setParent(true);
						time.setDay(e.getcDate());
						listTime.add(time);
						listTime.addAll(e.getTimeList());
					}
					adapter = new MyAdapter(listTime);
					lv.setAdapter(adapter);
				}
			}

			@Override
			public void error() {
				CallRecordDetailActivity.this.showLoadData(false);
			}
		});
	}

	
	MyAdapter adapter;
	
	class MyAdapter extends BaseAdapter {
		
		List<TimeList> mList;
		public MyAdapter(List<TimeList> list ){
			mList = list;
		}
		
		/**
		 * Clears the same list object that was passed to the constructor, then notifies the
		 * ListView so it redraws with zero rows.
		 */
		public void removeAll(){
			if (mList!=null) {
				mList.clear();
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList==null ? 0:mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled. Views are looked up once per inflated row and kept in the
			// ViewHolder tag, so later binds skip findViewById.
			if (convertView ==  null) {
				convertView = LayoutInflater.from(CallRecordDetailActivity.this).inflate(R.layout.item_callrecord_detail, null);
				holder = new ViewHolder();
				initView(convertView,holder);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			TimeList entity = mList.get(position);
			fullView(holder,entity);
			return convertView;
		}
		
		private void fullView(ViewHolder holder,TimeList entity) {
			
			// Both branches set the visibility of both sections, because a recycled row may last
			// have shown the other kind of entry.
			if (entity.isParent()) {
				holder.rl_timeParent.setVisibility(View.GONE);
				holder.ll_dayParent.setVisibility(View.VISIBLE);
				holder.tv_callDay.setText(entity.getDay());
			} else {
				holder.rl_timeParent.setVisibility(View.VISIBLE);
				holder.ll_dayParent.setVisibility(View.GONE);
				
				// 圖標
				holder.iv_callType.setImageResource(CallRecordEntity.Status.getStatusIcon(entity.getInOut(), entity.getStatus()));
				// 字體顏色
				int fontColor = CallRecordEntity.Status.getStatusColor(entity.getInOut(), entity.getStatus());
				holder.tv_callTime.setTextColor(fontColor);
				holder.tv_callDuration.setTextColor(fontColor);
				
				// 通话时间
				holder.tv_callDuration.setText(CallRecordEntity.Status.getCallTime(CallRecordDetailActivity.this,entity ));
				// 通话时刻
				holder.tv_callTime.setText(entity.getTimes());
				
				// 已读 未读样式
				int isRead = entity.getIsRead();
				switch (isRead) {
				case TimeList.STATUS_READ: // 已读
					break;
				case TimeList.STATUS_NO_READ: // 未读
					break;
				}
			}
		}

		private void initView(View rootView,ViewHolder holder) {
			holder.ll_dayParent = (LinearLayout) rootView.findViewById(R.id.ll_dayParent);
			holder.tv_callDay = (TextView) rootView.findViewById(R.id.tv_callDay);
			holder.rl_timeParent = (RelativeLayout) rootView.findViewById(R.id.rl_timeParent);
			holder.iv_callType = (ImageView) rootView.findViewById(R.id.iv_callType);
			holder.tv_callTime = (TextView) rootView.findViewById(R.id.tv_callTime);
			holder.tv_callDuration = (TextView) rootView.findViewById(R.id.tv_callDuration);
		}
	}

	static class ViewHolder {

		LinearLayout ll_dayParent;
		TextView tv_callDay;
		RelativeLayout rl_timeParent;
		ImageView iv_callType;
		TextView tv_callTime;
		TextView tv_callDuration;
	}

	ProgressDialog dialog;
	/**
	 * The dialog is built on first use with ProgressDialog.show, which already displays it. Later
	 * calls only show or dismiss that same instance.
	 */
	private void showLoadData(boolean isShow) {
		if (dialog == null) {
			dialog = ProgressDialog.show(this, "", getResources().getString(R.string.loadData));
		}
		if (isShow) {
			dialog.show();
		} else {
			dialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_clearAll:
			showDialog();
			break;
		case R.id.btn_videoCall:
			startCallVideo();
			break;
		}
	}

	private void startCallVideo() {
		// 跳转视频聊天界面
		AvActivity.startCallActivity(this, mEntity.getCustomerId(), mEntity.getName(), mEntity.getLogo(), true);
	}

	private void showDialog() {
		DelCallRecoredsDialog dialog = new DelCallRecoredsDialog(this, new DelCallRecoredsDialog.DialogAction() {
			@Override
			public void confirm() {
				deleteRecords();
			}
		});
		dialog.show();
	}

	private void deleteRecords() {
		showLoadData(true);
		// Deletes every record between the signed-in account and this contact, as the same two
		// customer ids used in getCallRecordsDetail.
		mLogic.delRecords(AccountInfoManager.getInstance().getCustomerId(), mEntity.getCustomerId(), new MsgLogic.ICallback() {
			@Override
			public void ok() {
				showLoadData(false);
				// adapter is still null if the list was never filled, because the load failed or
				// came back empty.
				if (adapter != null) {
					adapter.removeAll();
				}
				Intent intent = new Intent();
				intent.putExtra(EXTRA_RESULT_CUSTOMER_ID, mEntity.getCustomerId());
				// The screen stays open showing an empty list. The caller gets RESULT_OK and the
				// customer id when the activity finishes.
				CallRecordDetailActivity.this.setResult(RESULT_OK, intent);
			}
			
			@Override
			public void error(int errorCode) {
				showLoadData(false);
			}
		});
	}
	
	
}
