/*
 * The app's main screen is a sliding-menu activity that hosts four tab fragments in one content
 * area and lists the user's devices in a left menu. onCreate runs a fixed order: inject views,
 * register the broadcast and network receivers, build the menu (which creates the device adapter),
 * build the tabs, then fetch the device list, start two services and check for updates. Device
 * data flows from the server into the adapter and into AccountInfoManager, and every change of
 * current device is announced with the "action_update_current_device" broadcast. Incoming message
 * broadcasts become dialogs, deferred while instance state is saved, and a badge shows the unread
 * total.
 */
package com.ixdaro.xiaoviedeochat.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvovel.uilib.ViewUtils;
import com.zalvovel.uilib.util.ListUtil;
import com.zalvovel.uilib.view.annotation.ViewInject;
import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.adapter.DeviceListAdapter;
import com.ixdaro.xiaoviedeochat.api.GsonRequest;
import com.ixdaro.xiaoviedeochat.api.RequestManager;
import com.ixdaro.xiaoviedeochat.application.MyApplication;
import com.ixdaro.xiaoviedeochat.av.control.QavsdkControl;
import com.ixdaro.xiaoviedeochat.domain.BaseResponse;
import com.ixdaro.xiaoviedeochat.domain.DeviceInfo;
import com.ixdaro.xiaoviedeochat.domain.MsgCountEntity;
import com.ixdaro.xiaoviedeochat.domain.MsgInfo;
import com.ixdaro.xiaoviedeochat.domain.VersionInfo;
import com.ixdaro.xiaoviedeochat.fragment.MsgDialogFragment;
import com.ixdaro.xiaoviedeochat.fragment.MyFragment;
import com.ixdaro.xiaoviedeochat.fragment.NavAlbumsFragment;
import com.ixdaro.xiaoviedeochat.fragment.NavFriendsFragment;
import com.ixdaro.xiaoviedeochat.fragment.NavVideoFragment;
import com.ixdaro.xiaoviedeochat.logic.AvReceiverLogic;
import com.ixdaro.xiaoviedeochat.logic.MsgLogic;
import com.ixdaro.xiaoviedeochat.logic.UpdateVersionLogic;
import com.ixdaro.xiaoviedeochat.receiver.NetChangleReceiver;
import com.ixdaro.xiaoviedeochat.service.OrderService;
import com.ixdaro.xiaoviedeochat.service.QavReceiverService;
import com.ixdaro.xiaoviedeochat.utils.BindUtils;
import com.ixdaro.xiaoviedeochat.utils.ToastUtils;
import com.ixdaro.xiaoviedeochat.view.BadgeView;
import com.ixdaro.xiaoviedeochat.zxing.MipcaActivityCapture;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Extends SlidingFragmentActivity so that setBehindContentView and getSlidingMenu, used in
 * initSlidingMenu, are available.
 */
public class MainActivity extends SlidingFragmentActivity {

	private static final String TAG = "MainActivity";
	/**
	 * Extra key whose int value (one of the FLAG_*_FRAGMENT constants) is sent to the scanner and
	 * read back from its result in onActivityResult.
	 */
	public final static String FLAG_FRAGMENT = "fragment";

	public final static int FLAG_CHAT_FRAGMENT = 1;
	public final static int FLAG_CONTROL_FRAGMENT = 2;
	public final static int FLAG_MY_FRAGMENT = 3;

	/**
	 * Request codes 1, 2 and 291 must stay distinct, because onActivityResult picks its branch by
	 * requestCode alone.
	 */
	public final static int REQUEST_CODE_SET_DEVICE = 2;

	public final static int REQUEST_MSG_COUNT_ = 291;

	/**
	 * 请求码
	 */
	public final static int SCANNIN_GREQUEST_CODE = 1;
	
	@ViewInject(R.id.rb_video)
	public Button rb_video;
	@ViewInject(R.id.rb_my)
	public Button rb_my;
	@ViewInject(R.id.rb_albums)
	private Button rb_albums;
	@ViewInject(R.id.rb_friends)
	private Button rb_friends;
	@ViewInject(R.id.dev_menu)
	ImageView dev_menu;
	@ViewInject(R.id.iv_msg)
	ImageView iv_msg;
	@ViewInject(R.id.tv_title)
	TextView tv_title;

	/**
	 * Created lazily by bindBadgetView on its first call and reused afterwards.
	 */
	BadgeView mBadgetView;

	
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private NavVideoFragment videoFragment;
	private MyFragment myFragment;
	private NavAlbumsFragment albumsFragment;
	private NavFriendsFragment friendsFragment;

	private DeviceListAdapter deviceListAdapter;

	/**
	 * Created in onCreate, registered in onStart only when the AV context is not started, and
	 * unregistered in onDestroy.
	 */
	private AvReceiverLogic mLogic = null;
	
	private QavsdkControl mQavsdkControl = null;
	
	/**
	 * A scanned device id that ends with this value is rejected with a toast in onActivityResult
	 * and is never sent to BindUtils.
	 */
	private final String DEVICE_ERR = "F379EAF3C831B04DE153469D1BEC345E";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initActivity();
		/**初始化逻辑类*/
		mLogic = new AvReceiverLogic();
		/**注册广播*/
		register();
		/**注册网络监听*/
		NetChangleReceiver.register(this);
		
		
		
		// Must run before initData, because initSlidingView creates deviceListAdapter and the
		// device-list response writes into it.
		initSlidingMenu();
		
		// Must follow initActivity, since the nav buttons it wires up are only set once
		// ViewUtils.inject has run.
		initFragment();
		
		initData();
		
		startService();
		
		UmengUpdateAgent.update(this);
		// Runs UpdateVersionLogic's own check alongside the UmengUpdateAgent call on the line
		// above; a result arrives through mUpdateVersionHandler.
		checkUpdateVersion();
		
		//设置Activity的activity激活时常追踪为false
		MobclickAgent.openActivityDurationTrack(false);
		
	}
	
	///////消息通知//////
	MsgCountEntity mMsgCountEntity;
	/**请求消息接口*/
	private void requestMsgCount(){
		// Called from every onResume, so the badge is refreshed each time the screen comes back; a
		// failed request leaves the badge as it was.
		MsgLogic logic = new MsgLogic();
		logic.getMsgCount(AccountInfoManager.getInstance().getCustomerId(), new MsgLogic.IMsgCallback<MsgCountEntity>() {
			
			@Override
			public void ok(MsgCountEntity entity) {
				MsgCountEntity.saveEntity(MainActivity.this, entity);
				mMsgCountEntity = entity;
				// The badge view is created only when the total is nonzero or it already exists,
				// so a total of 0 on the first load adds no badge, while a later 0 hides the
				// existing one.
				if(entity.getMessageCount() + entity.getCallCount() != 0 || mBadgetView != null){
					bindBadgetView(entity);
				}
			}

			@Override
			public void error() {
				
			}
		});
	}
	
	/**
	 * Shows the count from the entity saved by MsgCountEntity.saveEntity, with no network call.
	 */
	private void showMsgCountLocal(){
		mMsgCountEntity = MsgCountEntity.getEntity(this);
		bindBadgetView(mMsgCountEntity);
	}
	
	/**绑定显示badgetView*/
	private void bindBadgetView(MsgCountEntity entity){
		// The badge is attached to the rl_toRight view at top-right and kept in a field, so later
		// calls only update its count.
		if(mBadgetView == null){
			View parentView = findViewById(R.id.rl_toRight);
			mBadgetView = new BadgeView(this);
			mBadgetView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
			mBadgetView.setTargetView(parentView);
		}
		// Calls and messages are shown as one number: 2 calls and 5 messages give a badge of 7.
		int count = entity.getCallCount() + entity.getMessageCount();
		showCount(count);
	}
	
	/**展示多少个item*/
    private void showCount(int count){
    	// Counts of zero or less hide the badge, 1 to 999 are shown as numbers, and 1000 or more
    	// show "..." instead; for example 1200 gives "...".
    	if(count == 0 || count < 0){
    		mBadgetView.setVisibility(View.GONE);
		}else if(count < 1000){
			mBadgetView.setBadgeCount(count);
		}else{
			mBadgetView.setText("...");
		}
    	mBadgetView.postInvalidate();
    }
	
	private void initActivity(){
		ViewUtils.inject(this);
		fragmentManager = this.getSupportFragmentManager();
		// Takes the application's shared QavsdkControl, which onStart asks whether the AV context
		// is already started.
		mQavsdkControl = ((MyApplication)getApplication()).getQavsdkControl();
		
		dev_menu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 slidingMenu.toggle();
				
			}
		});
		
		iv_msg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoMsgList();
			}
		});
	}
	
	///////LEFT MENU///////
	private SlidingMenu slidingMenu;
	private View slidingView;
	private View slidingFooterView;
	private GestureDetector slidingGestureDetector;

	/**
	 * 初始化侧滑菜单
	 */
	private void initSlidingMenu() {
		// The detector turns touches on the menu view into the fling handling in
		// onGestureListener.
		slidingGestureDetector = new GestureDetector(this, onGestureListener);
		initSlidingView();
		// Installs the inflated menu view as the layer behind the main content.
		this.setBehindContentView(slidingView);
		slidingMenu = this.getSlidingMenu();
		
		slidingMenu.setBackgroundImage(R.drawable.qav_gaudio_bg);
		
		
		// 滑动方式
		slidingMenu.setMode(SlidingMenu.LEFT);
		/***
		 * Margin setTouchModeAbove (int canvasTransformer) 设置触碰屏幕的模式 参数：
		 * TOUCHMODE_FULLSCREEN 全屏模式，在content
		 * 页面中，滑动，可以打开sliding menu TOUCHMODE_MARGIN 边缘模式，
		 * 在content页面中，如果想打开je，需要在边缘滑动才可以打开sliding menu
		 * TOUCHMODE_NONE 不能通过触摸屏幕打开sliding menu
		 */
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		slidingMenu
				.setBehindWidth(getResources().getDimensionPixelSize(R.dimen.sliding_menu_behind_width));
		// 淡入淡出度
		slidingMenu.setFadeDegree(0.5f);

		// 菜单打开时按比例缩小content页面
		slidingMenu
				.setAboveCanvasTransformer(new SlidingMenu.CanvasTransformer() {

					@Override
					public void transformCanvas(Canvas canvas, float percentOpen) {
						// The content shrinks linearly as the menu opens: at percentOpen 0 the
						// scale is 1, at 0.5 it is 0.875 and fully open it is 0.75, pivoting on
						// the left edge at half the canvas height.
						float scale = (float) (1 - 0.25 * percentOpen);
						canvas.scale(scale, scale, 0,
								canvas.getHeight() / 2);

					}
				});

		// Touches on the menu go to slidingGestureDetector, whose onDown returns true so the rest
		// of the gesture, including a fling, keeps arriving.
		slidingView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("MainActivity", "slidingView onTouch");
				return slidingGestureDetector.onTouchEvent(event);
			}
		});
		
	}
	

	/**
	 * 初始化侧滑菜单的视图
	 */
	private void initSlidingView() {
		// Inflated without a parent because setBehindContentView attaches it later.
		slidingView = getLayoutInflater().inflate(R.layout.view_main_sliding,
				null);

		slidingFooterView = getLayoutInflater().inflate(
				R.layout.listview_sliding_footer, null);
		
		Button addBtn = (Button) slidingFooterView
				.findViewById(R.id.listview_sliding_footer_add_button);
		
		ListView slidingListView = (ListView) slidingView
				.findViewById(R.id.view_main_sliding_listview);

		slidingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter position is cast straight to DeviceInfo; choosing a device stores it
				// as current, broadcasts the change and closes the menu.
				DeviceInfo device = (DeviceInfo) deviceListAdapter.getItem(position);
				saveCurrentDeviceInfo(device);
				slidingMenu.toggle();
			}

		});

		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				// The scanner is expected to return this flag in its result, and onActivityResult
				// tries a bind only for FLAG_CHAT_FRAGMENT.
				intent.putExtra(FLAG_FRAGMENT, FLAG_CHAT_FRAGMENT);
				intent.setClass(MainActivity.this, MipcaActivityCapture.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				MainActivity.this.startActivityForResult(intent,
						SCANNIN_GREQUEST_CODE);
			}
		});
		// The footer holding the add button is added before setAdapter is called on the next
		// lines.
		slidingListView.addFooterView(slidingFooterView);

		// Starts empty; it is filled or cleared by successGetDeviceData when the device list
		// arrives.
		deviceListAdapter = new DeviceListAdapter(this);
		slidingListView.setAdapter(deviceListAdapter);
	}

	/**
	 * 初始化fragments
	 */
	private void initFragment() {
		
		fragmentManager = this.getSupportFragmentManager();
		View.OnClickListener onclickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// One listener serves all four tabs: it hides every fragment that exists, then
				// adds the chosen fragment on first use or shows it afterwards, and commits all of
				// this as a single transaction.
				fragmentTransaction = fragmentManager.beginTransaction();
				
				
				/**
				 * 隐藏所有fragment
				 */
				hideFragments();
				
				/**
				 * 判断点击的按钮
				 */
				switch (v.getId()) {
				case R.id.rb_video:
					
					// Each fragment is created at most once and kept in its field; later taps only
					// show it again, so its state survives tab switches.
					if (videoFragment == null) {
						videoFragment = new NavVideoFragment();
						fragmentTransaction.add(R.id.activity_main_content_layout, videoFragment);
					} else {
						fragmentTransaction.show(videoFragment);
					}
					// All four buttons are cleared before the chosen one is selected, so exactly
					// one tab looks active.
					setNavInvalid();
					rb_video.setSelected(true);
					
					break;
				case R.id.rb_friends:
					if (friendsFragment == null) {
						friendsFragment = new NavFriendsFragment();
						fragmentTransaction.add(R.id.activity_main_content_layout, friendsFragment);
					} else {
						fragmentTransaction.show(friendsFragment);
					}
					setNavInvalid();
					rb_friends.setSelected(true);
					
					break;
				case R.id.rb_albums:
					if (albumsFragment == null) {
						albumsFragment = new NavAlbumsFragment();
						fragmentTransaction.add(R.id.activity_main_content_layout, albumsFragment);
					} else {
						fragmentTransaction.show(albumsFragment);
					}
					setNavInvalid();
					rb_albums.setSelected(true);
					
					break;
				case R.id.rb_my:
					if (myFragment == null) {
						myFragment = new MyFragment();
						fragmentTransaction.add(R.id.activity_main_content_layout, myFragment);
					} else {
						fragmentTransaction.show(myFragment);
					}
					setNavInvalid();
					rb_my.setSelected(true);
					
					break;
				default:
					break;
				}
				fragmentTransaction.commit();
			}
		};
		
		rb_video.setOnClickListener(onclickListener);
		rb_my.setOnClickListener(onclickListener);
		rb_albums.setOnClickListener(onclickListener);
		rb_friends.setOnClickListener(onclickListener);
		
		// Simulates a tap so the video tab is created and shown when the screen opens.
		rb_video.performClick();
	}
	
	/**
	 * Clears the selected state of all four nav buttons.
	 */
	private void setNavInvalid(){
		
		rb_video.setSelected(false);
		rb_albums.setSelected(false);
		rb_friends.setSelected(false);
		rb_my.setSelected(false);
		
	}

	/**
	 * Only fragments that have been created are hidden, using the transaction opened in the click
	 * listener, so fragmentTransaction must be set before this runs.
	 */
	private void hideFragments() {
		if (videoFragment != null) {
			fragmentTransaction.hide(videoFragment);
		}
		if (myFragment != null) {
			fragmentTransaction.hide(myFragment);
		}
		if (friendsFragment != null) {
			fragmentTransaction.hide(friendsFragment);
		}
		if (albumsFragment != null) {
			fragmentTransaction.hide(albumsFragment);
		}
	}
	
	/**
	 * The device chosen from the last list response, or null when the list was empty.
	 */
	private DeviceInfo deviceInfo;
	/**
	 * Called at start-up and again after a contact or device-list broadcast, a successful bind, or
	 * a settings result; each response replaces the menu's device list.
	 */
	private void initData() {
		GsonRequest<BaseResponse<List<DeviceInfo>>> request = new GsonRequest<BaseResponse<List<DeviceInfo>>>(
				Request.Method.GET, " http://api.example/rom/api/116", null,
				new TypeToken<BaseResponse<List<DeviceInfo>>>() {
				}.getType(),
				new Response.Listener<BaseResponse<List<DeviceInfo>>>() {

					@Override
					public void onResponse(BaseResponse<List<DeviceInfo>> response) {
						if (response != null) {
							Log.i(TAG, "response=" + response.toString());
							// Code 0 loads the devices, code 2 forces a new login, and any other
							// code or a null response is ignored.
							switch (response.getCode()) {
							case 0:
								successGetDeviceData(response);
							    break;
							// On code 2 the login screen is started first, then account data is
							// cleared and every tracked activity is finished, this one included.
							case 2:
									// 用户校验失败，重新登录
									Intent intent = new Intent(
											MainActivity.this,
											LoginActivity.class);
									startActivity(intent);
									// Clearing the account here means the login screen starts with
									// no stored customer or device.
									AccountInfoManager.getInstance().clearAll();
									MyActivityManager.getInstance()
											.finishAllActivity();
									MainActivity.this.finish();
									break;
							default:
								break;
							}

						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.showShort(R.string.Connection_failure);
					}
				});
		// The request is tagged with this activity through RequestManager.addRequest.
		RequestManager.addRequest(request, this);
	}
	
	/**
	 * A null device leaves the stored current device unchanged, but the update broadcast is still
	 * sent so listeners reread the stored state.
	 */
	private void saveCurrentDeviceInfo(DeviceInfo deviceInfo){
		if (deviceInfo != null) {
			Log.i(TAG, "saveCurrentDeviceInfo=" + deviceInfo);
			AccountInfoManager.getInstance().setCurrentDeviceInfo(deviceInfo);
			AccountInfoManager.getInstance().setCurrentDeviceCustomerId(deviceInfo.getCustomerId());
		}
		// Sent on every call, so listeners of "action_update_current_device" also hear about
		// selections that do not change the device.
		sendBroadcast(new Intent("action_update_current_device"));
	}
	
    /**
     * Only the new-version case has an effect; no new version and errors are ignored.
     */
    private void checkUpdateVersion(){
		UpdateVersionLogic.checkVersion(new UpdateVersionLogic.CheckVersionCallback() {
			
			@Override
			public void noNewVersion() {
				
			}
			
			@Override
			public void newVersion(VersionInfo info) {
				// Nothing is posted once the activity is destroyed, so no dialog is built for a
				// dead window.
				if(!isDestroyed()){
					Message msg = mUpdateVersionHandler.obtainMessage();
					msg.obj = info;
					mUpdateVersionHandler.sendMessage(msg);
				}
			}
			
			@Override
			public void error() {
				
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Set in onSaveInstanceState and cleared in onResume; while it is true, message dialogs are
	 * held back instead of shown.
	 */
	private boolean isOnSaveInstanceState = false; 
	@Override
	protected void onResume() {
		isOnSaveInstanceState = false;
		super.onResume();
		// Shows the one message held back while the state was saved; only the last message
		// received in that time is kept.
		if(isHaveConstantAction){
			isHaveConstantAction = false;
			showDialog(mMsginfo);
		}
		MobclickAgent.onResume(this);
		requestMsgCount();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The flag is set after the state is saved, so messages that arrive later are queued
		// instead of shown.
		super.onSaveInstanceState(outState);
		isOnSaveInstanceState = true;
	}
	
	/**版本更新Handler*/
	Handler mUpdateVersionHandler = new Handler(){
		// The handler is built with the activity on its thread's looper, so the dialog is created
		// there whatever thread calls newVersion.
		@Override
		public void handleMessage(Message msg) {
			VersionInfo  info = (VersionInfo) msg.obj;
			showNewVersionDialog(info);
		}
	};
	/**有版本更新对话框*/
	private void showNewVersionDialog(final VersionInfo info){
		// The update button always downloads the new version, while the cancel button exists only
		// for updates that are not forced.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.update_version_dialog_title));
		builder.setMessage(info.getUpdateHint());
		builder.setPositiveButton(
				getResources().getString(R.string.update),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						download(info);
					}
				});
		AlertDialog dialog = null;
		// A forced update gets no cancel button and ignores taps outside the dialog.
		if(VersionInfo.FORCED.equals(info.getIsForced())){
			dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
		}else{
			// Only optional updates get this cancel button, which just closes the dialog.
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			dialog = builder.create();
		}
		dialog.show();
	}
	
	/**下载apk文件*/
	private void download(VersionInfo info){
		// The progress dialog cannot be cancelled and stays up until the download succeeds or
		// fails.
		final ProgressDialog downloadDialog = new ProgressDialog(this);
		downloadDialog.setMessage(getResources().getString(R.string.downloading));
		downloadDialog.setCancelable(false);
		downloadDialog.show();
		
		// Dots in the version become underscores: version "2.1.0" is saved as vchat_2_1_0.apk in
		// the download folder of external storage.
		final String fileName = "vchat" + "_" + info.getVersionCode().replace(".", "_") + ".apk";
		final String filePath = Environment.getExternalStorageDirectory() + "/download/";
		
		HttpUtils hu = new HttpUtils();
		// xUtils HttpUtils writes the file to filePath + fileName and reports back through this
		// callback.
		hu.download(info.getDownloadUrl(),filePath + fileName, new RequestCallBack<File>() {
			            @Override
			            public void onStart() {
			                super.onStart();
			            }

			            @Override
			            public void onFailure(HttpException error, String msg) {
			            	downloadDialog.dismiss();
			            	Toast.makeText(MainActivity.this,
							R.string.download_failure, Toast.LENGTH_LONG).show();
			            }

			            @Override
			            public void onSuccess(ResponseInfo<File> responseInfo) {
			            	downloadDialog.dismiss();
			            	// The package is installed only if it passes the package-name and
			            	// signature check; otherwise the file is deleted and the download is
			            	// reported as failed.
			            	if (isSignedAsThisApp(filePath + fileName)) {
			            		installApk(filePath + fileName);
			            	} else {
			            		new File(filePath + fileName).delete();
			            		Toast.makeText(MainActivity.this,
								R.string.download_failure, Toast.LENGTH_LONG).show();
			            	}
			            }
		});
	}
	
	/**检查apk的包名和签名是否与当前应用一致*/
	private boolean isSignedAsThisApp(String apkPath){
		// Every error inside, including a package that cannot be parsed, makes the result false.
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			// A package that cannot be read or has a different package name fails before the
			// signatures are compared.
			if (archive == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			Signature[] apkSigs = archive.signatures;
			Signature[] appSigs = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			// A package with no signatures at all is rejected, so the set comparison below never
			// matches two empty sets.
			if (apkSigs == null || appSigs == null || apkSigs.length == 0) {
				return false;
			}
			// Compares the signatures as sets, so their order does not matter, but every signature
			// must appear on both sides.
			return new HashSet<Signature>(Arrays.asList(apkSigs)).equals(new HashSet<Signature>(Arrays.asList(appSigs)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**安装apk*/
	private void installApk(String filePath){
		Intent intent = new Intent("android.intent.action.VIEW");
		Log.i(MainActivity.class.getSimpleName(), "--filePath--" + filePath);
		// The path is used as it is after the scheme, so it must be absolute, which the
		// external-storage path from download is.
		intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive" );
		startActivity(intent);
	}
	
	///////////接受Qav消息///////////
	@Override
	protected void onStart() {
		super.onStart();
		// Registration happens only when the shared AV context is not yet started; the callback
		// then handles the result of the start.
		if(!mQavsdkControl.isInStartContext()){
			mLogic.register(this, new AvReceiverLogic.IReceiverCallback() {
				
				@Override
				public void initOk() {
				
				}
				
				@Override
				public void initErr() {
					// Each failure retries startContext while trycount is above 0 and a sig is
					// stored; trycount drops even when the sig is empty.
					if(trycount != 0){
						trycount --;
						String customerId =AccountInfoManager.getInstance().getCustomerId();
						final String sig = AccountInfoManager.getInstance().getQavsd_sig();
						// Without a stored sig the retry is skipped, but that attempt still uses
						// up one of the tries.
						if(!TextUtils.isEmpty(sig)){
							((MyApplication)getApplicationContext()).getQavsdkControl().startContext(customerId, sig);
						}
					}					
				}
			});
		}
	}
	
	/**
	 * Starts at 3 and is never reset, so no more than 3 restarts are tried over the life of this
	 * activity.
	 */
	int trycount = 3;
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	////退出全部，退到后台
    @Override
    public void onBackPressed() {
    	  // Back opens the home screen instead of finishing, so this activity stays alive in the
    	  // background.
    	  Intent i = new Intent(Intent.ACTION_MAIN);
          i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          i.addCategory(Intent.CATEGORY_HOME);
          startActivity(i);
    }

	///////接收BloadCast///////////
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver handles two groups of actions: list refreshes and message dialogs.
			Log.i(TAG, "Action=" + intent.getAction());
			String action = intent.getAction();
			// A contact or device-list change refetches the whole device list.
			if("action_contact".equals(action) || "action_update_device_list".equals(action)){
				initData();
			}else if("action_dev_client".equals(action) || "action_bind_received_application".equals(action)
					|| "action_unbind_dev".equals(action) || "action_invite".equals(action)){
				// These four actions are expected to carry a serializable "msgInfo" extra, which
				// the dialog displays.
				MsgInfo info = (MsgInfo) intent.getExtras().getSerializable("msgInfo");
				// After onSaveInstanceState the message is kept for onResume, and any newer one
				// replaces it.
				if(!isOnSaveInstanceState){
				   showDialog(info);
				}else{
					isHaveConstantAction = true;
					mMsginfo = info;
				}
			}
		}
	};

	/**是否有待显示的消息对话框*/
	private boolean isHaveConstantAction = false;
	/**待显示的消息*/
	private MsgInfo mMsginfo;
	
	/**
	 * Picks the current device from the server list and stores it through saveCurrentDeviceInfo.
	 */
	protected void successGetDeviceData(
			BaseResponse<List<DeviceInfo>> response) {
		if (ListUtil.isEmpty(response.getData())) {
			deviceListAdapter.clearData();
			deviceInfo = null;
			// no robot left: a current robot set by an earlier answer is stale
			AccountInfoManager.getInstance().clearCurrentDeviceInfo();
		} else {
			// With a stored current customer id, the loop stops at the matching device; if none
			// matches, it ends on the last item, so the last device becomes current.
			if(AccountInfoManager.getInstance().getCurrentDeviceCustomerId() != null){
				for(int i =0;i<response.getData().size();i++){
					deviceInfo = response.getData().get(i);
					if(AccountInfoManager.getInstance().getCurrentDeviceCustomerId() != null
								&& AccountInfoManager.getInstance().getCurrentDeviceCustomerId().equals(deviceInfo.getCustomerId())){
						break;
					}
				}
			}else {
				// With no stored choice, the first device in the response becomes current.
				deviceInfo = response.getData().get(0);
			}
			// The adapter gets the full list no matter which device was chosen.
			deviceListAdapter.addData(response.getData());
		}
		//deviceInfo表示从服务器获取的正确的Device
		saveCurrentDeviceInfo(deviceInfo);
	}

	/**
	 * Only a scan result or a settings result can trigger a refetch; the message-list result
	 * always refreshes the badge.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle bundle = null;

		switch (requestCode) {
		/**
		 * 接受扫描结果信息
		 */
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == RESULT_OK) {
				bundle = data.getExtras();
				//返回当前界面所需要的数据
				int floag = bundle.getInt(FLAG_FRAGMENT);

				// Only FLAG_CHAT_FRAGMENT, which the add button puts into the scanner intent,
				// starts a bind.
				switch (floag) {
				case FLAG_CHAT_FRAGMENT:
					String deivceId = bundle.getString("guiId");
					String bindCode = bundle.getString("bindCode");
					// Ids ending in DEVICE_ERR show the empty-device message and no bind is
					// attempted.
					if(deivceId.endsWith(DEVICE_ERR)){
						ToastUtils.showLong(getResources().getString(R.string.device_bind_empty));
					}else{
						// Only BIND_STATE_SUCCEED reloads the device list; other codes and errors
						// change nothing.
						BindUtils.bindDevice(this, deivceId, bindCode, new BindUtils.BindListener() {
							@Override
							public void onSucceed(int code) {
								switch (code) {
								case BindUtils.BIND_STATE_SUCCEED:
									initData();
									break;
								}
							}

							@Override
							public void onError(VolleyError error) {
								
							}
						});
					}					
					break;
				}
			}
			break;
		case REQUEST_CODE_SET_DEVICE:
			if (resultCode == RESULT_OK) {
				bundle = data.getExtras();
				Log.i(TAG, "FLAG_CONTROL_FRAGMENT="+ bundle.getInt("userinfo_change"));
				// A value of 1 means the settings screen changed something, so the device list is
				// fetched again; any other value is ignored.
				if (bundle.getInt("userinfo_change") == 1) {
					initData();
				}
			}
			break;
		case REQUEST_MSG_COUNT_:
			// Runs for every result code, reading the counts saved on disk so changes made on the
			// message screen show at once.
			bindBadgetView(MsgCountEntity.getEntity(this));
			break;
		}

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Receivers registered in onCreate are all unregistered here, one for each registration.
		if(mLogic != null){
			mLogic.unRegister(this);
		}
		NetChangleReceiver.unRegister(this);
		// Pairs with register() in onCreate; mReceiver stays registered for the whole life of the
		// activity.
		unregisterReceiver(mReceiver);
		
	}

	/**
	 * Only onFling acts; onDown returns true so the detector keeps tracking the gesture to its
	 * end.
	 */
	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			Log.i(TAG, "onScroll");
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			Log.i(TAG, "onLongPress");

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// A leftward fling of more than 100 px toggles the menu: moving from x=400 to x=250
			// gives -150 and closes it.
			if (e2.getX() - e1.getX() < -100) {
				slidingMenu.toggle();
			}
			return true;
		};

		@Override
		public boolean onDown(MotionEvent e) {
			Log.i(TAG, "onDown");
			return true;
		}
	};
	
	/**
	 * 开服务
	 */
	public void startService(){
		// Starts two background services; starting one that is already running does not create a
		// second copy.
		Intent intent = new Intent(this, OrderService.class);
		startService(intent);
		Intent intencomming = new Intent(this, QavReceiverService.class);
		startService(intencomming);
	}
	
	/**
	 * Returns a JSON string with "mac" and "device_id", or null if any call throws.
	 */
	public static String getDeviceInfo(Context context) {
	       try{      
	         org.json.JSONObject json = new org.json.JSONObject();
	         android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager)
	         context.getSystemService(Context.TELEPHONY_SERVICE);      
	         // The telephony device id comes first and is replaced only when it is empty.
	         String device_id = tm.getDeviceId();      
	         android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context.getSystemService(Context.WIFI_SERVICE);     
	         String mac = wifi.getConnectionInfo().getMacAddress();  
	         json.put("mac", mac);      
	         // An empty device id is replaced by the MAC address.
	         if( TextUtils.isEmpty(device_id) ){         
	         device_id = mac;        
	      }      
	         // If the MAC is empty too, ANDROID_ID from secure settings is used.
	         if( TextUtils.isEmpty(device_id) ){         
	         device_id = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);       
	      }      
	         json.put("device_id", device_id);      
	         return json.toString();    
	      }catch(Exception e){      
	        e.printStackTrace();    
	      }  
	      // Reached only when one of the calls above throws.
	      return null; 
	 } 
	
	/**
	 * 展示对话框
	 * 
	 * @param msgInfo
	 */
	private void showDialog(MsgInfo msgInfo) {
		// Failures while showing the dialog are logged and do not stop the activity.
		try {
			MsgDialogFragment dialog = new MsgDialogFragment(msgInfo);
			dialog.showDilaog(MainActivity.this, msgInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends through the application context, and adds extras only when a bundle is given.
	 */
	private void sendBroadcast(String action,Bundle budle){
		Intent intent = new Intent(action);
		if(budle != null){
		   intent.putExtras(budle);
		}
		MyApplication.getAppContext().sendBroadcast(intent);
	}
	
	/**
	 * Listens for six actions, which the receiver splits into list refreshes and message dialogs.
	 */
	private void register(){
		//注册广播监听邀请信息
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_invite");
		filter.addAction("action_unbind_dev");
		filter.addAction("action_bind_received_application");
		filter.addAction("action_dev_client");
		filter.addAction("action_contact");
		filter.addAction("action_update_device_list");
		registerReceiver(mReceiver, filter);
	}
	
	/**
	 * Opened with REQUEST_MSG_COUNT_, so returning from this screen rebinds the badge from the
	 * saved counts.
	 */
	private void gotoMsgList(){
		Intent intent = new Intent(this,MsgActivity.class); 
		// Passes the last fetched counts, which are null until the first request succeeds.
		intent.putExtra("EXTRA_COUNT", mMsgCountEntity);
		startActivityForResult(intent, REQUEST_MSG_COUNT_);
	}
}
