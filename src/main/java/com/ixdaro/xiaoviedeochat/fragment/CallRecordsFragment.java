/*
 * Shows the signed-in account's call records in a pull-refresh list and opens a record's detail
 * screen when a row is tapped. onCreateView inflates the layout once and starts getNetData, which
 * shows a progress dialog and asks MsgLogic for the records. The callback hides the dialog and
 * passes the list to fullLV. fullLV either swaps in the empty layout or stores the list as
 * mListCallRecords and binds a fresh MyBaseAdapter. removeRecords edits that stored list and
 * rebinds through fullLV, and the empty layout's retry button leads back into getNetData.
 */
package com.ixdaro.xiaoviedeochat.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvovel.uilib.widget.PullRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.activity.CallRecordDetailActivity;
import com.ixdaro.xiaoviedeochat.application.MyApplication;
import com.ixdaro.xiaoviedeochat.domain.CallRecordEntity;
import com.ixdaro.xiaoviedeochat.logic.MsgLogic;
import com.ixdaro.xiaoviedeochat.utils.DisplayImageOptionsUtil;
import com.ixdaro.xiaoviedeochat.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 通话记录
 * 
 */
public class CallRecordsFragment extends Fragment implements View.OnClickListener {
	// View
	PullRefreshListView lv_callRecords; // 展示内容的listview
	ViewStub emptyView; // 展示空内容
	TextView tv_empty;
	Button btn_loadingData;
	View mRootView;
	MyBaseAdapter adapter;
	
	//Data
	List<CallRecordEntity> mListCallRecords = new ArrayList<CallRecordEntity>();
	MsgLogic mLogic = new MsgLogic();
	ProgressDialog dialog;
	
	//const 
	public static final int REQUEST_CODE = 123;  // 打开通话详情返回时候的标识符

	// api

	public void removeRecords(String curstomerId) {
		// The loop keeps the last entity whose customer id matches, so with duplicates only one
		// entity is removed per call. Every entity must have a non-null customer id, or equals
		// throws. Removing the final record makes fullLV show the empty layout.
		if (mListCallRecords == null || mListCallRecords.isEmpty()) {
			return;
		}
		CallRecordEntity removeEntity = null;
		for(CallRecordEntity entity : mListCallRecords ){
			if (entity.getCustomerId().equals(curstomerId)){
				removeEntity = entity;
			}
		}
		
		if(removeEntity != null){
			mListCallRecords.remove(removeEntity);
			fullLV(mListCallRecords);
		}
	}

	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// The root view is built and the first load started only once per fragment instance; later
		// calls reuse the view and keep what was already loaded.
		if (mRootView == null) {
			mRootView = inflater
					.inflate(R.layout.fragment_callrecords, null);

			initView(mRootView);
			getNetData();
		}
		// A View may have only one parent, so the cached root is detached from its previous
		// container before it is returned to be added again.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		return mRootView;
	}

	//Logic
	
	
	/**
	 * 初始化View
	 * 
	 * @param rootView
	 */
	private void initView(View rootView) {
		emptyView = (ViewStub) rootView.findViewById(R.id.view_emtpy);
		lv_callRecords = (PullRefreshListView) rootView.findViewById(R.id.lv_callRecords);
	}

	private void showLoadData(boolean isShow) {
		// ProgressDialog.show creates and shows the dialog at once, and the dialog is reused after
		// that. A first call with false would therefore show the dialog and then immediately
		// dismiss it.
		if (dialog == null) {
			dialog = ProgressDialog.show(getActivity(), "",
					getResources().getString(R.string.loadData));
		}
		if (isShow) {
			dialog.show();
		} else {
			dialog.dismiss();
		}
	}

	/**
	 *   展示空布局
	 * @param show
	 */
	private void showEmpty(boolean show) {
		// tv_empty stays null until the stub has been inflated, and a ViewStub can be inflated
		// only once. After inflation, setVisibility on the stub applies to the layout it inflated.
		if (tv_empty == null) {
			emptyView.inflate();
			tv_empty = (TextView) mRootView.findViewById(R.id.tv_empty);
			btn_loadingData = (Button) mRootView.findViewById(R.id.btn_loadingData);
			btn_loadingData.setOnClickListener(this);
		}
		if (show) {
			lv_callRecords.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			lv_callRecords.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_loadingData: // 重新加载
			getNetData();
			break;

		default:
			break;
		}
	}


	private void getNetData() {
		showLoadData(true);
		// Records are requested for the customer id of the current account. Both outcomes close
		// the dialog before doing anything else.
		mLogic.getCallRecords(AccountInfoManager.getInstance().getCustomerId(), new MsgLogic.IMsgCallback<List<CallRecordEntity>>() {
			@Override
			public void ok(List<CallRecordEntity> list) {
				showLoadData(false);
				fullLV(list);
			}

			@Override
			public void error() {
				showLoadData(false);
				Toast.makeText(MyApplication.getAppContext(), R.string.msgList_getData_error, Toast.LENGTH_LONG).show();
			}

		});
	}

	
	/**
	 *  填充list
	 */
	private void fullLV(List<CallRecordEntity> list) {
		// A null or empty list shows the empty layout with its retry button and leaves
		// mListCallRecords and any existing adapter untouched.
		if(list == null || list.isEmpty()){
			showEmpty(true);
		}else{
			// The reference is stored, not copied, so removeRecords changes the same list the new
			// adapter reads.
			mListCallRecords = list;
			showEmpty(false);
			adapter = new MyBaseAdapter(list);
			lv_callRecords.setAdapter(adapter);
			// Each tap reads the entity from the adapter by position and opens its detail screen
			// tagged with REQUEST_CODE.
			lv_callRecords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					CallRecordEntity entity = (CallRecordEntity) parent.getAdapter().getItem(position);
					CallRecordDetailActivity.startNewActivity(getActivity(), entity, REQUEST_CODE);
				}
			});
		}
		
	}
	
	class MyBaseAdapter extends BaseAdapter{
		List<CallRecordEntity> mList;
		/**
		 * The pattern gives month/day and 24-hour time without a year. There is one formatter per
		 * adapter, used only from getView.
		 */
		@SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("MM/dd HH:mm");
		
		public MyBaseAdapter(List<CallRecordEntity> list){
			mList = list;
		}
		
		@Override
		public int getCount() {
			
			// A null list counts as zero rows.
			return (mList == null || mList.isEmpty())?0:mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so rows are told apart by position only.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// New rows inflate item_callrecords and cache their child views in a ViewHolder stored
			// as the tag. Recycled rows reuse that holder and are rebound below.
			if(convertView == null){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_callrecords, null);
				holder = new ViewHolder();
				initView(convertView, holder);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			CallRecordEntity entity = mList.get(position);
			fullView(holder, entity);
			
			return convertView;
		}

	
		//api
		
		private void fullView(ViewHolder holder,CallRecordEntity entity){
			// 设置头像
			ImageLoader.getInstance().displayImage(entity.getLogo(), holder.ivAvator,
					DisplayImageOptionsUtil.radiu_20_options);
			// 判断是电话, 还是app来电
			holder.ivDeviceType.setImageResource(entity.getCaType() == CallRecordEntity.DEVICE_TYPE_PHONE ?  // 这里的 0是电话通话
					R.drawable.phone_call : R.drawable.app_icon);
			
			// The icon for call direction and status comes from
			// CallRecordEntity.Status.getStatusIcon, given inOut and status.
			holder.ivCallType.setImageResource(CallRecordEntity.Status.getStatusIcon(entity.getInOut(), entity.getStatus()));
			holder.tvPeopleName.setText(entity.getName());
			// getLastCallTime is read as milliseconds since the epoch and formatted in the
			// device's default time zone with the MM/dd HH:mm pattern.
			holder.tvCallTime.setText(format.format(new Date(entity.getLastCallTime())));
		}
		 
		private void  initView(View rootView,ViewHolder holder){
			holder.ivDeviceType = (ImageView) rootView.findViewById(R.id.iv_deviceType);
			holder.ivAvator = (CircleImageView) rootView.findViewById(R.id.iv_avator);
			holder.tvPeopleName = (TextView) rootView.findViewById(R.id.tv_peopleName);
			holder.tvCallTime = (TextView) rootView.findViewById(R.id.tv_callTime);
			holder.ivCallType = (ImageView) rootView.findViewById(R.id.iv_callType);
			holder.ivMore = (ImageView) rootView.findViewById(R.id.iv_more);
			 
		}
		
	}
	
	/**
	 * Static, so holders keep no reference to the fragment. There is one holder per row view, and
	 * it is reused whenever that view is recycled.
	 */
	static class ViewHolder{
		ImageView ivDeviceType;
		CircleImageView ivAvator;
		TextView tvPeopleName;
		TextView tvCallTime;
		ImageView ivCallType;
		ImageView ivMore;
	}

}
