/*
 * Hosts two pages in a ViewPager, messages and call records, with a two-part header (tv_msg,
 * tv_call) restyled to match the selected page. The incoming unread call count arrives as a
 * serialized MsgCountEntity extra and is shown as a badge on the switch bar, which is hidden on
 * the first page change or call-tab click. clearCount saves a fresh MsgCountEntity with the
 * message count zeroed. It zeroes the call count only after the call tab has been shown, tracked
 * by isReadCall, which setChangle(false) sets. Results from a request started by
 * CallRecordsFragment are passed back to that fragment to remove records.
 */
package com.ixdaro.xiaoviedeochat.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.domain.MsgCountEntity;
import com.ixdaro.xiaoviedeochat.fragment.CallRecordsFragment;
import com.ixdaro.xiaoviedeochat.fragment.MsgFragment;
import com.ixdaro.xiaoviedeochat.view.BadgeView;

import java.util.WeakHashMap;

public class MsgActivity extends FragmentActivity implements View.OnClickListener{
	/**
	 * getItem builds a fragment for index 1 and a MsgFragment for every other index, so
	 * FRAGMENT_COUNT decides how many pages exist.
	 */
	private static final int FRAGMENT_COUNT = 2; 
	private static final int INDEX_MSG = 0; 
	private static final int INDEX_CALL_RECORDS = 1; 
	public static final String EXTRA_COUNT = "EXTRA_COUNT";
	TextView tv_back; 
	TextView tv_msg;
	TextView tv_call;
	LinearLayout ll_switch;
	BadgeView mBadgetView;
	MsgCountEntity mMsgCountEntity;
	ViewPager mViewPager;
	/**
	 * This cache is keyed by page index. Because it is a WeakHashMap, getItem recreates a missing
	 * fragment and onActivityResult checks for null before using it.
	 */
	WeakHashMap<Integer, Fragment> mFragments = new WeakHashMap<Integer, Fragment>(FRAGMENT_COUNT);
	/**
	 * This flag turns true the first time the call tab is styled as selected, and nothing here
	 * resets it.
	 */
	boolean isReadCall = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg);
		initView();
		fullView();
		// At this point isReadCall is still false, because initView selected the message tab. The
		// first save therefore zeroes only the message count, and the badge still shows the call
		// count read from the intent.
		clearCount();
	}
	private void fullView() {
		mMsgCountEntity = (MsgCountEntity) getIntent().getSerializableExtra(EXTRA_COUNT);
		if(mMsgCountEntity != null){
			showBadgetviewCount(mMsgCountEntity.getCallCount());
		}
	}
	private void initView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		tv_call = (TextView) findViewById(R.id.tv_call);
		mViewPager  =(ViewPager) findViewById(R.id.vp_pager);
		ll_switch = (LinearLayout) findViewById(R.id.ll_switch);
		
		mViewPager.setAdapter(new FragementAdapter(getSupportFragmentManager()));
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Position 0 is the message page; any other position styles the call tab and marks
				// calls as read.
				setChangle(position == 0);
			 	// Any page change hides the badge and persists the cleared counts.
			 	showBadgetviewCount(0);
				clearCount();
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		tv_back.setOnClickListener(this);
		tv_msg.setOnClickListener(this);
		tv_call.setOnClickListener(this);
		setChangle(true);
		// The badge must exist before fullView runs, because showBadgetviewCount does nothing
		// while mBadgetView is null.
		initBadgetView();
	}
	private void initBadgetView() {
		mBadgetView = new BadgeView(this);
		mBadgetView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
		mBadgetView.setTargetView(ll_switch);
		
	}
	private static final int MAX_COUNT = 1000;
	/**
	 * A count of zero or below hides the badge, 1 to 999 shows the number, and 1000 or more shows
	 * "...". For example, 1500 shows "...".
	 */
	private void showBadgetviewCount(int count) {
		if(mBadgetView != null){
			if(count == 0  || count < 0 ){
				mBadgetView.setVisibility(View.GONE);
			} else {
				if(count < MAX_COUNT){
					mBadgetView.setBadgeCount(count);
				} else{
					mBadgetView.setText("...");
				}
			}
			mBadgetView.postInvalidate();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back: 
			onBackPressed();
			break;
		case R.id.tv_msg: 
			mViewPager.setCurrentItem(INDEX_MSG);
			setChangle(true);
			break;
		case R.id.tv_call: 
			
			mViewPager.setCurrentItem(INDEX_CALL_RECORDS);
		 	// Opening the call tab clears the badge. clearCount runs before setChangle(false), so
		 	// on this first click the saved call count is not explicitly zeroed. The
		 	// onPageSelected callback then saves again with isReadCall already true.
		 	showBadgetviewCount(0);
			clearCount();
			setChangle(false);
			break;

		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// The result carries the customer id whose records are removed. Removal happens only if
		// the call-records fragment is still cached, and any exception from the cast or removal is
		// swallowed.
		case CallRecordsFragment.REQUEST_CODE:
			if(resultCode == RESULT_OK){
				String curstomerId = data.getStringExtra("EXTRA_RESULT_CUSTOMER_ID");
				try {
					if(mFragments.get(INDEX_CALL_RECORDS) != null){
						CallRecordsFragment f = (CallRecordsFragment)mFragments.get(INDEX_CALL_RECORDS);
						f.removeRecords(curstomerId);
					}
				} catch (Exception e) {
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	private void clearCount() {
		// A new entity is saved each time rather than the one from the intent, so only the counts
		// set here are written.
		MsgCountEntity entity = new MsgCountEntity();
		if(isReadCall){
			entity.setCallCount(0);
		} 
		entity.setMessageCount(0);
		MsgCountEntity.saveEntity(this, entity);
	}
	/**
	 * isMsg chooses which label gets the filled drawable and white text. Choosing the call side
	 * also sets isReadCall, which later clearCount calls depend on.
	 */
	private void setChangle(boolean isMsg) {
		if(isMsg){
			tv_msg.setBackgroundResource(R.drawable.radius_ed8222_10_left);
			tv_call.setBackgroundColor(Color.TRANSPARENT);
			tv_msg.setTextColor(Color.WHITE);
			tv_call.setTextColor(Color.parseColor("#ED8222"));
		}else{
			isReadCall = true;
			tv_msg.setBackgroundColor(Color.TRANSPARENT);
			tv_call.setBackgroundResource(R.drawable.radius_ed8222_10_right);
			tv_msg.setTextColor(Color.parseColor("#ED8222"));
			tv_call.setTextColor(Color.WHITE);
		}
		
	}
	class FragementAdapter extends FragmentPagerAdapter{

	   public FragementAdapter(FragmentManager fm) {
	       super(fm);
	   }

	   @Override
	   public Fragment getItem(int position) {
	       // The cache is consulted first, so each index yields the same fragment instance while
	       // it is still referenced.
	       Fragment fragment = mFragments.get(position);
	       if (fragment == null) {
	           switch (position) {
	               case INDEX_CALL_RECORDS:
	                   fragment = new CallRecordsFragment();
			           mFragments.put(position, fragment);
	                   break;
	               default:
	            	   fragment  = new MsgFragment(); 
			           mFragments.put(position, fragment);
	                   break;
	           }
	           return fragment;
	       } else {
	           return fragment;
	       }
	   }

	   @Override
	   public int getCount() {
	       return FRAGMENT_COUNT;
	   }
	}
}
