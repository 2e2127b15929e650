/*
 * Shows the about screen: the local version label, an update hint, a help entry, a call button and
 * a back button. onCreate makes this activity the single listener for all five clickable views,
 * and onClick dispatches on the view id. The update check runs once in onCreate and its result is
 * kept in version, so later clicks see that snapshot rather than a fresh check. onResume and
 * onPause bracket the page for the analytics agent.
 */
package com.ixdaro.xiaoviedeochat.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.base.SimpleBaseActivity;
import com.ixdaro.xiaoviedeochat.logic.UpdateVersionLogic;

public class AboutUsActivity extends SimpleBaseActivity implements View.OnClickListener {

	private TextView tv_version_name;
	private TextView tv_newVersionHint;
	private RelativeLayout rl_hint;
	private TextView tv_name;
	private TextView tv_back;
	private TextView tv_calllPhone;

	/**
	 * Holds the result of UpdateVersionLogic.versionIsUpdate(); onClick treats any non-zero value
	 * as an available update and zero as none.
	 */
	int version;
	@Override
	public int getContentViewResId() {
		return R.layout.activity_about_us;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		tv_version_name = (TextView) findViewById(R.id.tv_version_name);
		tv_newVersionHint=(TextView) findViewById(R.id.tv_newVersionHint);
		rl_hint = (RelativeLayout) findViewById(R.id.rl_hint);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);
		findViewById(R.id.rl_faq).setOnClickListener(this);
		tv_newVersionHint.setOnClickListener(this);
		
		tv_name.setText(R.string.about_xiaoxi);
		// The label is the localized prefix string followed directly by the local version, with no
		// separator added here.
		tv_version_name.setText(getResources().getString(R.string.version_code)+UpdateVersionLogic.getLocalVersion());
		version = UpdateVersionLogic.versionIsUpdate();
		tv_calllPhone=(TextView) findViewById(R.id.tv_calllPhone);
		tv_calllPhone.setOnClickListener(this);
		rl_hint.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// These calls pair with the ones in onPause; the page name is the simple class name, so
		// renaming the class changes the reported page.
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
	public void onClick(View v) {
		switch (v.getId()) {
		// The hint row and the hint text share this branch, so either one opens the version screen
		// when version is non-zero.
		case R.id.rl_hint:
		case R.id.tv_newVersionHint:
			if (version!=0) {
				gotoActivity(VersionActivity.class);
			}else {
				Toast.makeText(this,R.string.no_new_version, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.rl_faq:
			Intent intent_help = new  Intent();
			intent_help.setClass(this, UserHelpActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP reuses a help screen already in the task and finishes the
			// activities above it, instead of stacking a second copy.
			intent_help.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_help);
			break;
		case R.id.tv_calllPhone:
			// 用intent启动拨打电话  
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));  
			startActivity(intent);
			break;
		case R.id.tv_back:
			onBackPressed();
			
			break;
			

		}
		if(v.getId() != R.id.rl_faq && v.getId() !=	 R.id.tv_back){
		switch (v.getId()) {
		}
		}
	}
	
	/**
	 * 跳转到指定的Activity
	 * @param cls
	 */
	private void gotoActivity(Class cls) {
		// Starts cls with a plain intent that carries no extras or flags.
		Intent intent=new Intent(this, cls);
		startActivity(intent);
	}
}
