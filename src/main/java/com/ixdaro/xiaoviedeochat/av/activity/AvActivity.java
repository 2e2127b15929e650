/*
 * Runs a one-to-one video call screen for both the calling and the called side. onCreate branches
 * on the call-out extra. The caller enters a room, sends an invitation, loops a ring tone and arms
 * a 30-second no-answer timer. The callee reads the room and both identifiers from the launching
 * intent and starts its own media at once. Timer tasks, posted back to the UI thread, open audio
 * and then the camera, and later check that someone else is still in the room. SDK broadcasts and
 * AvReceiver callbacks drive everything after that: member changes decide whether the call is
 * connected or over, and camera, capture and output-mode events refresh buttons and dialogs.
 */
package com.ixdaro.xiaoviedeochat.av.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.av.sdk.AVAudioCtrl;
import com.tencent.av.utils.PhoneStatusTools;
import com.umeng.analytics.MobclickAgent;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.application.MyApplication;
import com.ixdaro.xiaoviedeochat.av.AVContacts;
import com.ixdaro.xiaoviedeochat.av.ExternalCaptureThread;
import com.ixdaro.xiaoviedeochat.av.MemberInfo;
import com.ixdaro.xiaoviedeochat.av.MyCheckable;
import com.ixdaro.xiaoviedeochat.av.Util;
import com.ixdaro.xiaoviedeochat.av.control.AVEndpointControl;
import com.ixdaro.xiaoviedeochat.av.control.QavsdkControl;
import com.ixdaro.xiaoviedeochat.av.logic.CallServerLogic;
import com.ixdaro.xiaoviedeochat.av.receiver.AvReceiver;
import com.ixdaro.xiaoviedeochat.domain.SimpleResponse;
import com.ixdaro.xiaoviedeochat.utils.ToastUtils;
import com.ixdaro.xiaoviedeochat.view.CircleImageView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 *	视频聊天窗口
 */
public class AvActivity extends AvBaseActivity implements View.OnClickListener {

	/**
	 * Milliseconds to wait for an answer, i.e. 30 000. noAnswerTask fires after this delay, and
	 * quitNoOneTask fires 2000 ms later, at 32 000 ms after media start.
	 */
	private static final int DELAYED_TIME = 30 * 1000;

	private static final String TAG = "AvActivity";

	static final int SINGLE = 1;

	/**
	 * Extra keys written by startCallActivity and read in initData and onCreate. The callee branch
	 * of onCreate reads the plain keys "roomId", "identifier" and "selfIdentifier" from the extras
	 * bundle instead.
	 */
	private static final String EXTRA_IDENTIFIER = "AvActivityEXTRA_IDENTIFIER";
	private static final String EXTRA_NICKNAME = "AvActivityEXTRA_NICKNAME";
	private static final String EXTRA_AVATOR_URL = "AvActivityEXTRA_AVATOR_URL";
	private static final String EXTRA_IS_CALL_OUT = "AvActivityEXTRA_IS_CALL_OUT";

	/**
	 * Room number kept as a string. createRoom converts it with Integer.valueOf, so it must hold a
	 * decimal integer on the caller path.
	 */
	private String mRoomId;
	private Button recordButton;
	/**
	 * Feeds frames while external capture is on. It is created when the enable-capture broadcast
	 * reports success and is stopped by clearing its canRun flag.
	 */
	private ExternalCaptureThread inputStreamThread;
	private QavsdkControl mQavsdkControl;
	private Context mContext;

	// 通话状态
	private boolean mIsPaused = false;
	/**
	 * Dialog ids passed to showDialog and resolved in onCreateDialog. The ids 5 to 12 declared
	 * further down share the same switch, so every id must stay distinct.
	 */
	private static final int DIALOG_INIT = 0;
	private static final int DIALOG_AT_ON_CAMERA = 1;
	private static final int DIALOG_ON_CAMERA_FAILED = 2;
	private static final int DIALOG_ON_AUDIO_FAILED = 123;

	private static final int DIALOG_AT_OFF_CAMERA = 3;
	private static final int DIALOG_OFF_CAMERA_FAILED = 4;

	private static final int TIMER_INTERVAL = 2000;

	// 操作结果的ErrorCode
	private int mOnOffCameraErrorCode = 0;
	/**
	 * Error codes of the last camera switch and external-capture toggle, where 0 means success.
	 * They are overwritten both by the click handlers and by the matching completion broadcasts.
	 */
	private int mSwitchCameraErrorCode = 0;
	private int mEnableExternalCaptureErrorCode = 0;

	// UI变量
	private ProgressDialog mDialogInit = null;
	/**
	 * Waiting dialogs are stored when onCreateDialog first builds them, so that refreshCameraUI
	 * can pass the same instance to Util.switchWaitingDialog.
	 */
	private ProgressDialog mDialogAtOnCamera = null;
	private ProgressDialog mDialogAtOffCamera = null;
	private ProgressDialog mDialogAtOnExternalCapture = null;
	private ProgressDialog mDialogAtOffExternalCapture = null;
	protected static final int OPEN_MY_CAMERA = 1435;// 打开自己的摄像头
	CircleImageView iv_avator;
	TextView tv_callName;
	Button btn_openMic;
	Button btn_switchCamera;
	Button btn_hangUp;
	private RelativeLayout rl_callOut;

	/**
	 * Player for the outgoing ring. stopRing releases it, so it can ring only once per activity
	 * instance.
	 */
	MediaPlayer mMediaPlayer = new MediaPlayer();

	private boolean isCallOut = false;

	private volatile boolean bool = true;

	/**
	 * Set only after start() succeeds. It guards stopRing so that stop and release run at most
	 * once, and never on a player that failed to prepare.
	 */
	boolean isRinging = false;

	PowerManager.WakeLock wakeLock;// 电源管理,让屏幕不会暗掉

	/**
	 * Only creates the lock. onResume acquires it when not held and onDestroy releases it.
	 * SCREEN_DIM_WAKE_LOCK keeps the screen on but allows it to dim.
	 */
	private void screen() {
		// 申请电源锁
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// SCREEN_DIM_WAKE_LOCK：保持屏幕显示，但有可能是灰的
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				"xiaoxi");
	}

	/**
	 * accpet calls this with false. The flag is later passed to setLocalHasVideo when the camera
	 * comes up.
	 */
	public void setIsCallOut(boolean isCallOut) {
		this.isCallOut = isCallOut;
	}

	/**
	 * Launches the call screen with the remote identifier, nickname, avatar URL and direction.
	 * Only the caller-side extras are set here. The callee branch of onCreate expects roomId,
	 * identifier and selfIdentifier, which this method does not add.
	 */
	public static void startCallActivity(Activity activity,String identifier,String nickname
			,String avatorUrl,boolean iscallout){
		Intent intent = new Intent(activity, AvActivity.class);
		intent.putExtra(EXTRA_IDENTIFIER, identifier);
		intent.putExtra(EXTRA_NICKNAME, nickname);
		intent.putExtra(EXTRA_AVATOR_URL, avatorUrl);
		intent.putExtra(EXTRA_IS_CALL_OUT, iscallout);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
	AudioManager am;
	/** 初始化音量控制 **/
	private void initVolumeControl() {
		am = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);


		am.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
		am.getStreamVolume(AudioManager.STREAM_SYSTEM);
	}
	// 创建activity的时候 就是要接收邀请 这个时候要拿到对方的identifier
	private String mRecvIdentifier = "";
	/**
	 * Self and remote identifiers used in invite responses. mRecvIdentifier is later replaced by
	 * the identifier carried in VIDEO_SHOW and VIDEO_CLOSE broadcasts.
	 */
	private String mSelfIdentifier = "";
	String mAvatorUrl;
	String mNickName;
	/**
	 * Caller path only. The remote party comes from the intent, while the self id and the room id
	 * come from AccountInfoManager.
	 */
	private void initData() {
		Intent intent = getIntent();
		mRecvIdentifier = intent.getStringExtra(EXTRA_IDENTIFIER);
		mSelfIdentifier = AccountInfoManager.getInstance().getCustomerId();
		mAvatorUrl = intent.getStringExtra(EXTRA_AVATOR_URL);
		mNickName = intent.getStringExtra(EXTRA_NICKNAME);
		isCallOut = intent.getBooleanExtra(EXTRA_IS_CALL_OUT, false);;
		mRoomId = AccountInfoManager.getInstance().getRoomId();
	}
	/**
	 * true shows the ringing layout (call-out panel, avatar, name) and hides the mic and
	 * switch-camera buttons. false shows the in-call controls instead.
	 */
	private void showCallView(boolean isShow){
		rl_callOut.setVisibility(isShow?View.VISIBLE:View.GONE);
		iv_avator.setVisibility(isShow?View.VISIBLE:View.GONE);
		tv_callName.setVisibility(isShow?View.VISIBLE:View.GONE);
		btn_openMic.setVisibility(isShow?View.GONE:View.VISIBLE);
		btn_switchCamera.setVisibility(isShow?View.GONE:View.VISIBLE);
	}
	/**
	 * The order matters. mContext must be set before register(), because AvReceiver registers with
	 * it. requestWindowFeature must come before setContentView. Views must be looked up before
	 * createRoom or showCallView touch them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "WL_DEBUG onCreate start");
		super.onCreate(savedInstanceState);
		mContext = this;
		screen();
		registerOrientationListener();


		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);


		mQavsdkControl = ((MyApplication) getApplication())
				.getQavsdkControl();

		// Receivers are registered before the room is entered, so ROOM_CREATE_COMPLETE and
		// member-change broadcasts cannot be missed.
		register();




		// Marks the global call state busy for the lifetime of the screen. exitRoom and onDestroy
		// set it back to STANDBY.
		AVContacts.CALL_STATE=AVContacts.ECallState.BUSY;

		setContentView(R.layout.av_activity);

		// 悬浮
		rl_callOut = (RelativeLayout) findViewById(R.id.rl_callOut);
		iv_avator = (CircleImageView) findViewById(R.id.iv_avator);
		findViewById(R.id.qav_bottombar_handfree).setOnClickListener(this);
		findViewById(R.id.qav_bottombar_mute).setOnClickListener(this);
		findViewById(R.id.qav_bottombar_camera).setOnClickListener(this);
		findViewById(R.id.qav_bottombar_switchcamera).setOnClickListener(this);
		findViewById(R.id.qav_bottombar_enable_ex).setOnClickListener(this);

		tv_callName = (TextView) findViewById(R.id.tv_callName);
		recordButton = (Button) findViewById(R.id.qav_bottombar_enable_user_rend);
		recordButton.setOnClickListener(this);

		btn_openMic = (Button) findViewById(R.id.btn_openMic);
		btn_switchCamera = (Button) findViewById(R.id.btn_switchCamera);

		btn_hangUp = (Button) findViewById(R.id.qav_bottombar_hangup);
		btn_hangUp.setOnClickListener(this);



		initVolumeControl();

		/** 判断网络状态 ***/
		int currentNetType;
		currentNetType = Util.getNetWorkType(mContext);
		Log.e(TAG, "WL_DEBUG connectionReceiver onCreate = " + currentNetType);
		// Any detected network sets net type 2. With no network the previous setting is left
		// unchanged.
		if (Util.NETTYPE_NONE != currentNetType) {
			mQavsdkControl.setNetType(2);
		}

		if (getIntent().getBooleanExtra(EXTRA_IS_CALL_OUT, false)){// 如果是呼叫
			// 初始化控件和参数，应该从启动的intent中获取。
			if (mQavsdkControl.getAVContext() == null) {
				// Without an AV context no room can be entered, so the caller closes straight away
				// and sends no response to the server.
				doFinish();
			} else {

				initData();
				createRoom();
				startRing();
			}
		} else{
			if (mQavsdkControl.getAVContext() == null) {
				// The callee tells the server it hung up before closing, so the caller side does
				// not keep waiting.
				exitRoom();
				inviteResponse(CallServerLogic.INTVITE_RESPONE_HANG_UP);
				doFinish();
			} else {
				// 被呼叫：房间号和双方identifier从启动的intent中获取
				mRoomId = getIntent().getExtras().getString("roomId");
				mRecvIdentifier = getIntent().getExtras().getString("identifier");
				mSelfIdentifier = getIntent().getExtras().getString(
						"selfIdentifier");
				showCallView(false);
				startMyVideoNAudio();
			}
		}
	}
	/**
	 * Both the callee branch of onCreate and the ROOM_CREATE_COMPLETE broadcast call
	 * startMyVideoNAudio. Scheduling the same TimerTask a second time throws
	 * IllegalStateException, so this flag lets the tasks be scheduled only once.
	 */
	private boolean isMyVideoStarted = false;
	private void startMyVideoNAudio() {
		mQavsdkControl = ((MyApplication) getApplication())
				.getQavsdkControl();
		// A second call, or a missing AV context, falls to the else branch and finishes the
		// activity.
		if (!isMyVideoStarted && null != mQavsdkControl.getAVContext()) {
			isMyVideoStarted = true;
			// 打开自己的视频 自己的音频
			timer.schedule(startAudioTask, 200);
			timer.schedule(startVideoTask, 1000);
			timer.schedule(quitNoOneTask, DELAYED_TIME + 2000);
		}else{
			finish();
		}
	}
	boolean isMicOpen = true;
	boolean isFrontCamera = true;
	/**
	 * isMicOpen takes the enableMic result and is later used by openMic as the current
	 * mic state. The output mode is set after the mic, whether or not the mic opened.
	 */
	private void openMyAudio() {
		mQavsdkControl = ((MyApplication) getApplication())
				.getQavsdkControl();
		if (null != mQavsdkControl.getAVContext()) {
			// Hands the control the content view before the audio controller is used.
			mQavsdkControl.onCreate((MyApplication) getApplication(),
					findViewById(android.R.id.content));

			AVAudioCtrl avAudioCtrl = mQavsdkControl.getAVContext()
					.getAudioCtrl(); // 打开AudioControl
			isMicOpen = avAudioCtrl.enableMic(true);//判断mic是否打开成功
			if(!isMicOpen){
				// onCreateDialog maps this id to the camera-failed message.
				showDialog(DIALOG_ON_AUDIO_FAILED);// 开mic失败
			}

			// 设置音频输出模式
			mQavsdkControl.getAVContext().getAudioCtrl()
					.setAudioOutputMode(AVAudioCtrl.OUTPUT_MODE_SPEAKER);
		}
	}

	/**
	 * Caller path: show the callee's name and avatar, enter the room, send the invitation, switch
	 * to the ringing layout, then arm the no-answer timer. The timer is scheduled last, so it
	 * starts counting only after the invitation has been sent.
	 */
	private void createRoom() {
		mQavsdkControl = ((MyApplication) getApplication()).getQavsdkControl();
		if (null != mQavsdkControl.getAVContext()) {
			tv_callName.setText(mNickName);

			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_avatar)
					.showImageOnFail(R.drawable.default_avatar)
					.showImageForEmptyUri(R.drawable.default_avatar)
					.cacheInMemory(true).cacheOnDisk(true).build();
			ImageLoader imageloader = ImageLoader.getInstance();
			imageloader.init(ImageLoaderConfiguration
					.createDefault(getApplicationContext()));
			imageloader.displayImage(mAvatorUrl, iv_avator, options);

			// Integer.valueOf throws NumberFormatException for a null or non-numeric room id.
			mQavsdkControl.enterRoom(Integer.valueOf(mRoomId));

			invitationAction();


			showCallView(true);

			timer.schedule(noAnswerTask, DELAYED_TIME);// 等待30秒没有响应则挂断
		}else {
			finish();
		}
	}

	/**
	 * 停止响铃并取消无应答计时
	 */
	private void removeExitRoom(){
		// Runs once the call is connected (accpet or a member change with two or more members).
		// Cancelling a TimerTask again has no effect, and stopRing checks isRinging, so repeated
		// calls do no harm.
		stopRing();
		noAnswerTask.cancel();
	}


	/**
	 * 开启自己的摄像头
	 */
	private void openMyCamera() {
		// The 1000 ms camera task can fire after the screen has gone to the background or started
		// closing, so the toggle is skipped then. isDestroyed needs API level 17.
		if (!mIsPaused && !isFinishing() && !isDestroyed()) {
			mQavsdkControl = ((MyApplication) getApplication())
					.getQavsdkControl();
			boolean isEnable = mQavsdkControl.getIsEnableCamera();
			// toggleEnableCamera flips the state, so it is called only when the camera is
			// currently off.
			if (isEnable) {
				showDialog(R.string.on_camera_failed);
			} else {
				// A non-zero code makes onResume show the camera-failed dialog.
				mOnOffCameraErrorCode = mQavsdkControl.toggleEnableCamera();// 开启摄像头
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}


	@Override
	public void onResume() {
		super.onResume();
		// Cleared before the refresh, so the camera-complete broadcast may apply local video
		// again.
		mIsPaused = false;
		mQavsdkControl.onResume();
		refreshCameraUI();

		// A non-zero code left by an earlier toggle shows the failure dialog on every resume until
		// a later result resets it.
		if (0 != mOnOffCameraErrorCode)
			showDialog(DIALOG_ON_CAMERA_FAILED);

		// 设置自动旋转
		startOrientationListener();

		// The isHeld check keeps acquires from stacking on the reference-counted lock, so the
		// single release in onDestroy frees it.
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();// 播放语音唤起屏幕
		}

		if (mQavsdkControl != null) {
			mQavsdkControl.onResume();
		}
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(this.getClass().getSimpleName());// 统计页面
	}

	@Override
	protected void onPause() {
		super.onPause();
		// While true, openMyCamera does nothing and the camera-complete broadcast does not set
		// local video.
		mIsPaused = true;

		mQavsdkControl.onPause();
		refreshCameraUI();

		if (0 != mOnOffCameraErrorCode)
			showDialog(DIALOG_OFF_CAMERA_FAILED);

		stopOrientationListener();

		if (mQavsdkControl != null) {
			mQavsdkControl.onPause();
		}

		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}
	/**
	 * One Timer thread runs every call task. Each task reposts its work with runOnUiThread,
	 * because views and dialogs must only be touched on the main thread.
	 */
	Timer timer = new Timer();
	TimerTask startVideoTask = new TimerTask() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					openMyCamera();
				}
			});
		}
	};
	TimerTask startAudioTask = new TimerTask() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					openMyAudio();
				}
			});
		}
	};
	/**
	 * Fires 30 s after createRoom unless removeExitRoom cancels it on answer. It reports NO_ANSWER
	 * to the server and closes.
	 */
	TimerTask noAnswerTask = new TimerTask() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtils.showLong( R.string.The_other_party_did_not_answer_new);//对方无应答，请稍候再拨.
					exitRoom();
					inviteResponse(CallServerLogic.INTVITE_RESPONSE_NO_ANSWER);
					doFinish();
				}
			});
		}
	};
	/**
	 * Only ever cancelled: by a member change and in onDestroy.
	 */
	protected TimerTask quitTask = null;

	/**
	 * 房间内人数不足两人时退出
	 */
	TimerTask quitNoOneTask = new TimerTask() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Runs once at 32 s. Fewer than two members means the other side never joined
					// or has left, so the call ends with a hang-up response. A null list leaves
					// the call running.
					ArrayList<MemberInfo> list = mQavsdkControl.getMemberList();
					if (null != list && list.size() <2) {
						ToastUtils.showShort( R.string.other_side_quit);
						isInRoom = false;
						exitRoom();
						inviteResponse(CallServerLogic.INTVITE_RESPONE_HANG_UP);
						doFinish();
					}
				}
			});
		}
	};
	/**
	 * Resets the call state, stops the ring, cancels all tasks and the timer, and unregisters both
	 * kinds of receiver. It then tears down the SDK control and releases the wake lock.
	 */
	@Override
	protected void onDestroy() {

		AVContacts.CALL_STATE=AVContacts.ECallState.STANDBY;
		super.onDestroy();
		stopRing();

		// 取消计时
		if (timer != null) {
			// The tasks are cancelled before the Timer, so no pending run can post work to a
			// destroyed activity.
			noAnswerTask.cancel();
			startVideoTask.cancel();
			startAudioTask.cancel();
			quitNoOneTask.cancel();
			if (quitTask != null) {quitTask.cancel();}
			timer.cancel();
			startAudioTask = null;
			startVideoTask = null;
			noAnswerTask = null;
			timer = null;
		}
		Log.e("memoryLeak", "memoryLeak avactivity onDestroy");
		mQavsdkControl.onDestroy();
		// Pairs with registerReceiver in register().
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
		Log.e("memoryLeak", "memoryLeak avactivity onDestroy end");
		Log.d(TAG, "WL_DEBUG onDestroy");
		if (inputStreamThread != null) {
			// Clearing canRun asks the capture thread to stop. The thread is not joined.
			inputStreamThread.canRun = false;
			inputStreamThread = null;
		}
		// 注销广播
		unRegister();

		if (mQavsdkControl != null) {
			mQavsdkControl.onDestroy();
		}
		mQavsdkControl = null;

		// Releasing a lock that is not held throws, hence the isHeld check.
		if (wakeLock != null) {
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
			wakeLock = null;
		}
	}

	/**
	 * Back is ignored, so the call ends only through hang-up or one of the exit callbacks.
	 */
	@Override
	public void onBackPressed() {
		// 屏蔽返回键
	}

	/**
	 * 退出
	 */
	private void doFinish() {
		finish();
	}



	private void locateCameraPreview() {
	}

	/**
	 * Loads the raw outgoing tone through an android.resource URI, loops it and prepares it
	 * synchronously. Any failure is printed and leaves isRinging false, so stopRing does nothing
	 * afterwards.
	 */
	private void startRing() {
		try {
			mMediaPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.outgoing));
			mMediaPlayer.setLooping(true);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			isRinging = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * release() makes the player unusable. isRinging is reset, so later calls are no-ops.
	 */
	private void stopRing(){
		if (isRinging) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			isRinging = false;
		}
	}
	// 控制按钮状态变量
	private boolean isUserRendEnable = false;

	/**
	 * Starts checked. Checked turns the mic on and unselects the mic button; unchecked turns it
	 * off and selects the button.
	 */
	private MyCheckable mMuteCheckable = new MyCheckable(true) {
		@Override
		protected void onCheckedChanged(boolean checked) {
			AVAudioCtrl avAudioCtrl = mQavsdkControl.getAVContext()
					.getAudioCtrl();
			if (checked) {
				btn_openMic.setSelected(false);
				avAudioCtrl.enableMic(true);
			} else {
				btn_openMic.setSelected(true);
				avAudioCtrl.enableMic(false);
			}
		}
	};

	/**
	 * 打开关闭麦克风
	 *
	 * @param view
	 */
	public void openMic(View view) {

		// Asks the SDK for the opposite of isMicOpen and flips the flag only when enableMic
		// returns true, so the flag follows the last successful change. For example, isMicOpen
		// true leads to enableMic(false); if that returns true, isMicOpen becomes false and the
		// disabled icon is shown.
		AVAudioCtrl avAudioCtrl = mQavsdkControl.getAVContext()
				.getAudioCtrl();
		boolean processReturn = avAudioCtrl.enableMic(!isMicOpen);
		Log.e(TAG, "openMic>>>__" + isMicOpen + "___" + processReturn);
		if (processReturn) {
			isMicOpen = !isMicOpen;

			if (isMicOpen) {
				btn_openMic.setSelected(true);
				btn_openMic
						.setBackgroundResource(R.drawable.video_btn_mute_normal);
			} else {
				btn_openMic.setSelected(false);
				btn_openMic
						.setBackgroundResource(R.drawable.video_btn_mute_disable);
			}
		}
	}

	/**
	 * Records the current facing before toggling. On a non-zero error it restores the icon for the
	 * camera still in use and returns. A successful switch changes nothing here; the completion
	 * broadcast refreshes the UI.
	 */
	public void switchCamera(View view) {
		boolean isFront = mQavsdkControl.getIsFrontCamera();
		mSwitchCameraErrorCode = mQavsdkControl.toggleSwitchCamera();
		if (isFront) {
			if (0 != mSwitchCameraErrorCode) {// 切换前置摄像头操作没成功

				// isFront is true in this branch, so this is setSelected(false).
				btn_switchCamera.setSelected(isFront ? false : true);

				// 更换前置的image资源
				btn_switchCamera
						.setBackgroundResource(R.drawable.video_btn_switch_camera_normal);

				return;
			}

		} else {
			if (0 != mSwitchCameraErrorCode) {// 切换后置摄像头操作没成功


				btn_switchCamera
						.setBackgroundResource(R.drawable.video_btn_switch_camera_disable);

				// isFront is false in this branch, so this is setSelected(true).
				btn_switchCamera.setSelected(isFront ? false : true);

				return;
			}

		}
	}

	/**
	 * Time in milliseconds of the last hang-up click that was acted on.
	 */
	long lastHangupClick = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.qav_bottombar_hangup:// 挂断，3秒内重复点击无效
				long cur = System.currentTimeMillis();
				// Example: a click at 10 000 is accepted, one at 12 500 is ignored (2 500 < 3
				// 000), and one at 13 000 is accepted again.
				if (cur - lastHangupClick >= 3000) {
					lastHangupClick = cur;
					exitRoom();
					// Once remote video has been shown the response is a hang-up. Before that it
					// is sent as a cancelled call.
					if(isOtherVideoStarted){
						inviteResponse(CallServerLogic.INTVITE_RESPONE_HANG_UP);
					}else{
						inviteResponse(CallServerLogic.INTVITE_RESPONSE_NO_CALL_HUNG_UP);// 取消
					}

					finish();

				}
				break;
			case R.id.qav_bottombar_handfree: // 扬声器/听筒

				// Picks speaker when getHandfreeChecked is true and headset otherwise. The button
				// label follows later, when ACTION_OUTPUT_MODE_CHANGE calls updateHandfreeButton.
				mQavsdkControl
						.getAVContext()
						.getAudioCtrl()
						.setAudioOutputMode(
								mQavsdkControl.getHandfreeChecked() ? AVAudioCtrl.OUTPUT_MODE_SPEAKER : AVAudioCtrl.OUTPUT_MODE_HEADSET);
				break;
			case R.id.qav_bottombar_camera: // 开启关闭摄像头
				// The state is read before the toggle to choose the off-failed or on-failed
				// dialog. On failure the in-progress flag is cleared, so the second refresh hides
				// the waiting dialog.
				boolean isEnable = mQavsdkControl.getIsEnableCamera();
				mOnOffCameraErrorCode = mQavsdkControl.toggleEnableCamera();
				refreshCameraUI();

				if (0 != mOnOffCameraErrorCode) {
					showDialog(isEnable ? DIALOG_OFF_CAMERA_FAILED
							: DIALOG_ON_CAMERA_FAILED);
					mQavsdkControl.setIsInOnOffCamera(false);
					refreshCameraUI();
				}
				break;
			case R.id.qav_bottombar_switchcamera:
			// Handled like switchCamera(View).
			case R.id.btn_switchCamera:// 前置后置摄像头
				boolean isFront = mQavsdkControl.getIsFrontCamera();
				mSwitchCameraErrorCode = mQavsdkControl.toggleSwitchCamera();
				if (isFront) {
					if (0 != mSwitchCameraErrorCode) {
						btn_switchCamera.setSelected(isFront ? false : true);
						btn_switchCamera
								.setBackgroundResource(R.drawable.video_btn_switch_camera_normal); // 前置的icon资源
					}
				} else {
					if (0 != mSwitchCameraErrorCode) {
						btn_switchCamera
								.setBackgroundResource(R.drawable.video_btn_switch_camera_disable); // 后置的icon资源
						btn_switchCamera.setSelected(isFront ? false : true);
					}
				}
				// Runs after the branch above, so any error leaves the button unselected, even in
				// the back-camera case that just selected it.
				if (0 != mSwitchCameraErrorCode) {
					btn_switchCamera.setSelected(false);
				}
				break;
			case R.id.qav_bottombar_enable_ex:// 外部数据源
				boolean isEnableExternalCapture = mQavsdkControl
						.getIsEnableExternalCapture();
				// Requests the opposite of the current capture state. Failures follow the same
				// dialog-and-reset pattern as the camera toggle.
				mEnableExternalCaptureErrorCode = mQavsdkControl
						.enableExternalCapture(isEnableExternalCapture ? false
								: true);
				refreshCameraUI();

				if (0 != mEnableExternalCaptureErrorCode) {
					showDialog(isEnableExternalCapture ? DIALOG_OFF_EXTERNAL_CAPTURE_FAILED
							: DIALOG_ON_EXTERNAL_CAPTURE_FAILED);
					mQavsdkControl.setIsOnOffExternalCapture(false);
					refreshCameraUI();
				}
				break;
			case R.id.qav_bottombar_enable_user_rend:// 打开用户数据回调
				// isUserRendEnable flips only when enableUserRender reports success, so it keeps
				// the last state the control accepted.
				if (mQavsdkControl
						.enableUserRender(isUserRendEnable ? false : true))
					isUserRendEnable = isUserRendEnable ? false : true;

				if (isUserRendEnable) {
					recordButton.setText(R.string.start_recording_video);
				} else {
					recordButton.setText(R.string.stop_recording_video);
				}
				break;
		}
	}

	/**
	 * Activity calls this once per id and reuses the dialog afterwards. Waiting dialogs are also
	 * stored in fields for refreshCameraUI. Unknown ids yield null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
			case DIALOG_INIT:
				dialog = mDialogInit = Util.newProgressDialog(this,
						R.string.interface_initialization);
				break;
			case DIALOG_AT_ON_CAMERA:
				dialog = mDialogAtOnCamera = Util.newProgressDialog(this,
						R.string.at_on_camera);
				break;
			case DIALOG_AT_OFF_CAMERA:
				dialog = mDialogAtOffCamera = Util.newProgressDialog(this,
						R.string.at_off_camera);
				break;
			case DIALOG_ON_CAMERA_FAILED:
			// An audio failure reuses the camera-failed text.
			case DIALOG_ON_AUDIO_FAILED:
				dialog = Util.newErrorDialog(this, R.string.on_camera_failed);
				break;
			case DIALOG_OFF_CAMERA_FAILED:
				dialog = Util.newErrorDialog(this, R.string.off_camera_failed);
				break;
			case DIALOG_AT_SWITCH_FRONT_CAMERA:
				dialog = mDialogAtSwitchFrontCamera = Util.newProgressDialog(this,
						R.string.at_switch_front_camera);
				break;
			case DIALOG_SWITCH_FRONT_CAMERA_FAILED:
				dialog = Util.newErrorDialog(this, R.string.switch_front_camera_failed);
				break;
			case DIALOG_AT_SWITCH_BACK_CAMERA:
				dialog = mDialogAtSwitchBackCamera = Util.newProgressDialog(this,
						R.string.at_switch_back_camera);
				break;
			case DIALOG_SWITCH_BACK_CAMERA_FAILED:
				dialog = Util.newErrorDialog(this, R.string.switch_back_camera_failed);
				break;
			case DIALOG_AT_ON_EXTERNAL_CAPTURE:
				dialog = mDialogAtOnExternalCapture = Util.newProgressDialog(this,
						R.string.at_on_external_capture);
				break;
			case DIALOG_AT_ON_EXTERNAL_CAPTURE_FAILED:
				dialog = Util.newErrorDialog(this, R.string.on_external_capture_failed);
				break;
			case DIALOG_AT_OFF_EXTERNAL_CAPTURE:
				dialog = mDialogAtOffExternalCapture = Util.newProgressDialog(this,
						R.string.at_off_external_capture);
				break;
			case DIALOG_AT_OFF_EXTERNAL_CAPTURE_FAILED:
				dialog = Util.newErrorDialog(this, R.string.off_external_capture_failed);
				break;
			default:
				break;

		}
		return dialog;
	}

	/**
	 * Dialogs are shown as they were created; nothing is updated before each show.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {

		}
	}

	/**
	 * Ids 5 to 12 complete the set that starts at 0 to 4 and 123 above. Duplicate case labels in
	 * onCreateDialog would not compile.
	 */
	private ProgressDialog mDialogAtSwitchFrontCamera = null;
	private ProgressDialog mDialogAtSwitchBackCamera = null;
	private static final int DIALOG_AT_SWITCH_BACK_CAMERA = 7;
	private static final int DIALOG_AT_SWITCH_FRONT_CAMERA = 5;
	private static final int DIALOG_SWITCH_BACK_CAMERA_FAILED = 8;
	private static final int DIALOG_SWITCH_FRONT_CAMERA_FAILED = 6;
	private static final int DIALOG_AT_ON_EXTERNAL_CAPTURE = 9;
	private static final int DIALOG_AT_ON_EXTERNAL_CAPTURE_FAILED = 10;
	private static final int DIALOG_AT_OFF_EXTERNAL_CAPTURE = 11;
	private static final int DIALOG_AT_OFF_EXTERNAL_CAPTURE_FAILED = 12;

	/**
	 * Reads every camera and capture state from the control and sets button labels to match. For
	 * camera on/off, camera switch and external capture alike, at most one waiting dialog of each
	 * pair is shown while that operation is in progress, and both are hidden otherwise.
	 */
	private void refreshCameraUI() {

		boolean isEnable = mQavsdkControl.getIsEnableCamera();
		boolean isFront = mQavsdkControl.getIsFrontCamera();
		boolean isInOnOffCamera = mQavsdkControl.getIsInOnOffCamera();
		boolean isInSwitchCamera = mQavsdkControl.getIsInSwitchCamera();
		Button buttonEnableCamera = (Button) findViewById(R.id.qav_bottombar_camera);

		Button buttonSwitchCamera = (Button) findViewById(R.id.qav_bottombar_switchcamera);

		Button external_capture_status = (Button) findViewById(R.id.qav_bottombar_enable_ex);
		boolean isExternalCapturEnable = mQavsdkControl.getIsEnableExternalCapture();
		boolean isOnOffExternalCapture = mQavsdkControl.getIsInOnOffExternalCapture();


		if (isExternalCapturEnable) {
			external_capture_status.setSelected(true);
			external_capture_status
					.setText(R.string.video_close_external_acc_txt);
		} else {
			external_capture_status.setSelected(false);
			external_capture_status
					.setText(R.string.video_open_external_acc_txt);
		}
		if (isEnable) {
			buttonEnableCamera.setSelected(true);
			buttonEnableCamera.setText(R.string.audio_close_camera_acc_txt);

		} else {
			buttonEnableCamera.setSelected(false);
			buttonEnableCamera.setText(R.string.audio_open_camera_acc_txt);

		}
		if (isFront) {
			buttonSwitchCamera
					.setText(R.string.gaudio_switch_camera_front_acc_txt);
		} else {
			buttonSwitchCamera
					.setText(R.string.gaudio_switch_camera_back_acc_txt);

		}
		// In progress with the camera still enabled means it is being turned off, so the off
		// dialog shows and the on dialog hides.
		if (isInOnOffCamera) {
			if (isEnable) {
				Util.switchWaitingDialog(this, mDialogAtOffCamera,
						DIALOG_AT_OFF_CAMERA, true);
				Util.switchWaitingDialog(this, mDialogAtOnCamera,
						DIALOG_AT_ON_CAMERA, false);
			} else {
				Util.switchWaitingDialog(this, mDialogAtOffCamera,
						DIALOG_AT_OFF_CAMERA, false);
				Util.switchWaitingDialog(this, mDialogAtOnCamera,
						DIALOG_AT_ON_CAMERA, true);
			}
		} else {
			Util.switchWaitingDialog(this, mDialogAtOffCamera,
					DIALOG_AT_OFF_CAMERA, false);
			Util.switchWaitingDialog(this, mDialogAtOnCamera,
					DIALOG_AT_ON_CAMERA, false);
		}
		// In progress while still on the front camera means it is moving to the back camera, so
		// the back-camera dialog shows.
		if (isInSwitchCamera) {
			if (isFront) {
				Util.switchWaitingDialog(this, mDialogAtSwitchBackCamera,
						DIALOG_AT_SWITCH_BACK_CAMERA, true);
				Util.switchWaitingDialog(this, mDialogAtSwitchFrontCamera,
						DIALOG_AT_SWITCH_FRONT_CAMERA, false);
			} else {
				Util.switchWaitingDialog(this, mDialogAtSwitchBackCamera,
						DIALOG_AT_SWITCH_BACK_CAMERA, false);
				Util.switchWaitingDialog(this, mDialogAtSwitchFrontCamera,
						DIALOG_AT_SWITCH_FRONT_CAMERA, true);
			}
		} else {
			Util.switchWaitingDialog(this, mDialogAtSwitchBackCamera,
					DIALOG_AT_SWITCH_BACK_CAMERA, false);
			Util.switchWaitingDialog(this, mDialogAtSwitchFrontCamera,
					DIALOG_AT_SWITCH_FRONT_CAMERA, false);
		}
		if (isOnOffExternalCapture) {
			if (isExternalCapturEnable) {
				Util.switchWaitingDialog(this, mDialogAtOffExternalCapture,
						DIALOG_AT_OFF_EXTERNAL_CAPTURE, true);
				Util.switchWaitingDialog(this, mDialogAtOnExternalCapture,
						DIALOG_AT_ON_EXTERNAL_CAPTURE, false);
			} else {
				Util.switchWaitingDialog(this, mDialogAtOffExternalCapture,
						DIALOG_AT_OFF_EXTERNAL_CAPTURE, false);
				Util.switchWaitingDialog(this, mDialogAtOnExternalCapture,
						DIALOG_AT_ON_EXTERNAL_CAPTURE, true);
			}
		} else {
			Util.switchWaitingDialog(this, mDialogAtOffExternalCapture,
					DIALOG_AT_OFF_EXTERNAL_CAPTURE, false);
			Util.switchWaitingDialog(this, mDialogAtOnExternalCapture,
					DIALOG_AT_ON_EXTERNAL_CAPTURE, false);
		}
	}

	/**
	 * Selected with the speaker-mode label when hands-free is checked, otherwise unselected with
	 * the headset label.
	 */
	private void updateHandfreeButton() {
		 
		Button button = (Button) findViewById(R.id.qav_bottombar_handfree);

		if (mQavsdkControl.getHandfreeChecked()) {
			button.setSelected(true);

			button.setText(R.string.audio_switch_to_speaker_mode_acc_txt);

		} else {
			button.setSelected(false);
			button.setText(R.string.audio_switch_to_headset_mode_acc_txt);

		}

	}

	/**
	 * Last rotation applied to the in-call buttons, in degrees.
	 */
	private float mBtnRotation = 0;

	/**
	 * Rotates only the mic, hang-up and switch-camera buttons. The layout itself is not rotated.
	 */
	private void setBtnOrientation(float rotation) {
		mBtnRotation = rotation;
		btn_openMic.setRotation(mBtnRotation);
		btn_hangUp.setRotation(mBtnRotation);
		btn_switchCamera.setRotation(mBtnRotation);
	}






	/**
	 * 根据设备方向旋转来设置对应控件的方向。
	 */
	class VideoOrientationEventListener extends OrientationEventListener {
		/**
		 * Tablets report readings offset from phones, so their readings are shifted by 90 degrees
		 * below.
		 */
		boolean mbIsTablet = false;
		/**
		 * Starts below zero, so the first real reading is compared against 0.
		 */
		int mLastOrientation = -25;

		public VideoOrientationEventListener(Context context, int rate) {
			super(context, rate);
			mbIsTablet = PhoneStatusTools.isTablet(context);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// An unknown reading (-1) is stored, so the next valid reading is measured against 0.
			if (orientation == ORIENTATION_UNKNOWN) {
				mLastOrientation = orientation;
				return;
			} else {
				if (mLastOrientation < 0) {
					mLastOrientation = 0;
				}
				// Ignores changes smaller than 20 degrees. For example, with the last value 0, a
				// reading of 15 is dropped and 30 is processed. mLastOrientation is updated only
				// for processed readings.
				if (orientation - mLastOrientation < 20
						&& orientation - mLastOrientation > -20)
					return;
			}
			// Example: a tablet reading of 30 becomes -60 and then wraps to 300.
			if (mbIsTablet) {
				orientation -= 90;
				if (orientation < 0) {
					orientation += 360;
				}
			}

			mLastOrientation = orientation;
			// Buckets: 45 to 134 sends 90 to the SDK with buttons at 270; 135 to 224 sends 180
			// with buttons at 180; 225 to 314 sends 270 with buttons at 90; anything else sends 0.
			// Buttons turn the opposite way, e.g. a reading of 100 gives SDK 90 and buttons 270.
			if (orientation <= 314 && orientation >= 45) {
				if (orientation > 44 && orientation < 135) {
					if (mQavsdkControl != null) {
						mQavsdkControl.setRotation(90);
					}
					mRotationAngle = 90;
					setBtnOrientation(270);
				} else if (orientation > 134 && orientation < 225) {
					if (mQavsdkControl != null) {
						mQavsdkControl.setRotation(180);
					}
					mRotationAngle = 180;
					setBtnOrientation(mRotationAngle);
				} else {
					if (mQavsdkControl != null) {
						mQavsdkControl.setRotation(270);
					}
					mRotationAngle = 270;
					setBtnOrientation(90);
				}
			} else {
				if (mQavsdkControl != null) {
					mQavsdkControl.setRotation(0);
				}
				mRotationAngle = 0;
				setBtnOrientation(mRotationAngle);
			}

		}
	}

	int mRotationAngle = 0;
	OrientationEventListener mOrientationEventListener = null;

	/**
	 * Created once, with the application context and UI sensor rate. onResume enables it and
	 * onPause disables it.
	 */
	void registerOrientationListener() {
		if (mOrientationEventListener == null) {
			mOrientationEventListener = new VideoOrientationEventListener(
					super.getApplicationContext(),
					SensorManager.SENSOR_DELAY_UI);
		}
	}

	void startOrientationListener() {
		if (mOrientationEventListener != null) {
			mOrientationEventListener.enable();
		}
	}

	void stopOrientationListener() {
		if (mOrientationEventListener != null) {
			mOrientationEventListener.disable();
		}
	}


	/**
	 * Identifier of the remote member whose video was last shown. The member loop skips it, so the
	 * same stream is not shown twice.
	 */
	protected String curId = "";
	/**
	 * 注册广播
	 */
	private void register() {




		// SDK actions go to mBroadcastReceiver, while calling and room-state events go through
		// AvReceiver.
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("com.tencent.avsdk.ACTION_SURFACE_CREATED");
		// //收到有音(视)频上行的广播
		iFilter.addAction("com.tencent.avsdk.ACTION_VIDEO_SHOW");
		// //收到有音(视)频关闭的广播
		iFilter.addAction("com.tencent.avsdk.ACTION_VIDEO_CLOSE");
		iFilter.addAction("com.tencent.avsdk.ACTION_ENABLE_CAMERA_COMPLETE");// 启停摄像头
		iFilter.addAction("com.tencent.avsdk.ACTION_ENABLE_EXTERNAL_CAPTURE_COMPLETE");
		iFilter.addAction("com.tencent.avsdk.ACTION_SWITCH_CAMERA_COMPLETE");
		// //收到有别的用户进出房间的广播
		iFilter.addAction("com.tencent.avsdk.ACTION_MEMBER_CHANGE");
		// //收到进房间动作完成的广播
		iFilter.addAction("com.tencent.avsdk.ACTION_ROOM_CREATE_COMPLETE");

		iFilter.addAction("com.tencent.avsdk.ACTION_OUTPUT_MODE_CHANGE");
		registerReceiver(mBroadcastReceiver, iFilter);


		IntentFilter netFilter = new IntentFilter();
		netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		// AvReceiver registers with mContext, so register() must run after mContext is assigned.
		// unRegister removes these registrations in onDestroy.
		mAvReceiver = new AvReceiver();
		mAvReceiver.registerCalling(mContext, mICallingActionCallback);
		mAvReceiver.reigisterRoomState(mContext, mIRoomStateCallback);
	}


	/**
	 * Tracks room membership. The enter-room result sets it, and every exit callback clears it.
	 */
	boolean isInRoom = false;
	CallServerLogic mLogic = new CallServerLogic();
	AvReceiver mAvReceiver;
	AvReceiver.IRoomStateCallback mIRoomStateCallback = new AvReceiver.IRoomStateCallback() {

		@Override
		public void onExitRoomComplete(boolean result) {
			// The screen closes whether or not the exit succeeded.
			isInRoom = false;
			doFinish();
		}

		@Override
		public void onEnterRoomComplete(boolean result) {
			isInRoom = result;
		}
	};
	AvReceiver.ICallingActionCallback mICallingActionCallback = new AvReceiver.ICallingActionCallback() {

		@Override
		public void switchCamera(boolean isFront) {
			mQavsdkControl.getAVVideoControl().switchCamera(isFront);
		}

		@Override
		public void refuse(MemberInfo info) {
			isInRoom = false;
			exitRoom();
			// The remote side refused, so the room is left and a refuse response is sent before
			// closing.
			inviteResponse(CallServerLogic.INTVITE_RESPONE_REFUSE);// 拒绝
			doFinish();
		}

		@Override
		public void otherSideState(MemberInfo memberInfo) {
			if(null != memberInfo){
				// States 2, 3 and 4 all take the busy path: toast, leave the room and close, with
				// no invite response sent. Any other state is ignored.
				switch (memberInfo.state) {
					case 2:
					case 3:
					case 4:
						isInRoom = false;
						ToastUtils.showLong( R.string.The_other_is_on_the_phone_please);// 对方已在通话中，请稍后再试！

						exitRoom();
						doFinish();
						break;
					default:
						break;
				}
			}
		}

		@Override
		public void notOnline(MemberInfo info) {
			// Leaves the room and closes without an invite response.
			ToastUtils.showLong(R.string.The_other_party_is_not_online);// 不在线
			isInRoom = false;
			exitRoom();
			doFinish();
		}

		@Override
		public void accpet(MemberInfo info) {
			// Switches to the in-call layout and stops the ring and the no-answer timer. It clears
			// isCallOut, so later setLocalHasVideo calls receive false.
			showCallView(false);
			removeExitRoom();
			setIsCallOut(false);
		}

		@Override
		public void callingIn(MemberInfo info, ArrayList<MemberInfo> members) {

		}

	};
	/**
	 * Undoes the AvReceiver registrations made in register(), plus the member-change registration.
	 */
	private void unRegister() {
		mAvReceiver.unCallingRegister(mContext);
		mAvReceiver.unRegisterMemberChange(mContext);
		mAvReceiver.unReigisterRoomState(mContext);
	}
	/**
	 * 发起邀请
	 */
	private void invitationAction() {
		// Both callbacks are empty, so the call goes on whatever the server replies. The no-answer
		// timer or a receiver callback ends it later.
		mLogic.invite(AccountInfoManager.getInstance().getCustomerId(),
				mRecvIdentifier, mRoomId, null,
				new CallServerLogic.ICallback<SimpleResponse>() {
					@Override
					public void ok(SimpleResponse response) {
					}

					@Override
					public void error(int code, String toast) {
					}
				});
	}
	/**
	 * 退出房间
	 */
	private void exitRoom() {
		// Fetched again from the application because onDestroy nulls the field. Resets the global
		// call state before leaving.
		mQavsdkControl = ((MyApplication) getApplication())
				.getQavsdkControl();
		AVContacts.CALL_STATE=AVContacts.ECallState.STANDBY;
		mQavsdkControl.exitRoom();
	}
	/**
	 * 向服务器回应邀请结果
	 * @param respone
	 */
	private void inviteResponse(int respone) {

		// Sends the current mRecvIdentifier, which VIDEO_SHOW and VIDEO_CLOSE broadcasts may
		// already have replaced. The reply is ignored.
		mLogic.inviteResponse(mSelfIdentifier, mRecvIdentifier, mRoomId,
				respone,

				new CallServerLogic.ICallback<SimpleResponse>() {

					@Override
					public void ok(SimpleResponse t) {

					}

					@Override
					public void error(int code, String toast) {

					}

				});
	}

	/**
	 * Set once remote video appears. It selects the hang-up response code and decides whether a
	 * member drop ends the call.
	 */
	protected boolean isOtherVideoStarted = false;


	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "WL_DEBUG onReceive action = " + action);
			if (action.equals("com.tencent.avsdk.ACTION_ROOM_CREATE_COMPLETE")) {
				// A missing extra defaults to 0 and counts as success. A non-zero result does
				// nothing, so the no-answer timer eventually closes the screen.
				int result = intent.getIntExtra("av_error_result", 0);// 创建房间进房间返回的错误值
				if (0 == result) {
					startMyVideoNAudio();
				}
			} else if (action.equals("com.tencent.avsdk.ACTION_SURFACE_CREATED")) {

				locateCameraPreview();

			} else if (action.equals("com.tencent.avsdk.ACTION_VIDEO_CLOSE")) {
				// Remote video is cleared for the previously stored identifier before the new one
				// replaces it.
				String identifier = intent
						.getStringExtra("identifier");
				if (!TextUtils.isEmpty(mRecvIdentifier))
					mQavsdkControl.setRemoteHasVideo(false, mRecvIdentifier);
				mRecvIdentifier = identifier;
			} else if (action.equals("com.tencent.avsdk.ACTION_VIDEO_SHOW")) {
				String identifier = intent
						.getStringExtra("identifier");
				mRecvIdentifier = identifier;
				// Stores the sender as the remote party and marks its video present. This also
				// makes later hang-ups report HANG_UP.
				mQavsdkControl.setRemoteHasVideo(mRecvIdentifier, 1, true);
				isOtherVideoStarted = true;
			} else if (action
					.equals("com.tencent.avsdk.ACTION_ENABLE_CAMERA_COMPLETE")) {
				// The default of DIALOG_INIT is 0, so a missing extra counts as success.
				refreshCameraUI();
				mOnOffCameraErrorCode = intent.getIntExtra("av_error_result",
						DIALOG_INIT);
				boolean isEnable = intent.getBooleanExtra("isEnable", false);
				if (0 == mOnOffCameraErrorCode) {
					if (!mIsPaused) {// 摄像头操作成功后设置自己的视频
						mQavsdkControl.setSelfId(mSelfIdentifier);
						mQavsdkControl.setLocalHasVideo(isEnable,
								isCallOut, mSelfIdentifier);
					}
				} else {
					// isEnable says which way the toggle went: a failed enable shows the on-failed
					// dialog.
					showDialog(isEnable ? DIALOG_ON_CAMERA_FAILED
							: DIALOG_OFF_CAMERA_FAILED);
				}

			} else if (action
					.equals("com.tencent.avsdk.ACTION_ENABLE_EXTERNAL_CAPTURE_COMPLETE")) {
				refreshCameraUI();
				// Written into mOnOffCameraErrorCode, the same field that onResume and onPause
				// check.
				mOnOffCameraErrorCode = intent.getIntExtra("av_error_result",
						DIALOG_INIT);
				boolean isEnable = intent.getBooleanExtra("isEnable", false);
				if (0 == mOnOffCameraErrorCode) {
					// 打开了外部数据源
					if (isEnable) {
						// Each successful enable starts a new thread. Disable stops it through
						// canRun.
						inputStreamThread = new ExternalCaptureThread(
								getApplicationContext());
						inputStreamThread.start();
					} else {// 关闭了外部数据源
						if (null != inputStreamThread) {
							inputStreamThread.canRun = false;
							inputStreamThread = null;
						}

					}

				} else {
					showDialog(isEnable ? DIALOG_ON_EXTERNAL_CAPTURE_FAILED
							: DIALOG_OFF_EXTERNAL_CAPTURE_FAILED);
				}

			} else if (action
					.equals("com.tencent.avsdk.ACTION_SWITCH_CAMERA_COMPLETE")) {
				refreshCameraUI();
				mSwitchCameraErrorCode = intent.getIntExtra("av_error_result",
						DIALOG_INIT);
				boolean isFront = intent.getBooleanExtra("isFront", false);
				if (0 != mSwitchCameraErrorCode) {
					showDialog(isFront ? DIALOG_SWITCH_FRONT_CAMERA_FAILED
							: DIALOG_SWITCH_BACK_CAMERA_FAILED);
				}
			}
			else if (action.equals("com.tencent.avsdk.ACTION_MEMBER_CHANGE")) {
				// A membership change cancels any pending quitTask.
				if (null != quitTask) {
					quitTask.cancel();
				}
				mQavsdkControl.onMemberChange();
				ArrayList<MemberInfo> list = mQavsdkControl.getMemberList();
				if (null != list && list.size() >1) // 房间人数不少于2时说明已接通

				{
					removeExitRoom();
					showCallView(false);
					// Shows the first other member with incoming video, skipping curId and self,
					// then stops. If only the already-shown member has video, nothing new is
					// shown.
					for (MemberInfo mem : list) {
						if (mem.identifier.equals(curId)) {
							continue;
						}
						if (mem.identifier
								.equals(mQavsdkControl.getSelfIdentifier())) {
							continue;
						}
						if (mem.isVideoIn) {

							AVEndpointControl endControl = mQavsdkControl
									.getAVEndpointControl();
							if (null != endControl) {
								endControl.onMembersShow(mem.identifier, 1,true);
								curId = mem.identifier;
							}
							break;
						}
					}
				} else {
					// Fewer than two members ends the call only after remote video was seen. While
					// still ringing a drop is ignored here, and noAnswerTask handles it.
					if (isOtherVideoStarted) {
						ToastUtils.showShort(R.string.other_side_quit);
						isInRoom = false;
						exitRoom();
						inviteResponse(CallServerLogic.INTVITE_RESPONE_HANG_UP);
						doFinish();
					}

				}
			} else if (action
					.equals("com.tencent.avsdk.ACTION_OUTPUT_MODE_CHANGE")) {
				// Brings the hands-free label in line with the output mode set in onClick.
				updateHandfreeButton();
			}
		}
	};

	/**
	 * On losing the network the room is left and the screen closes without sending an invite
	 * response.
	 */
	@Override
	public void onNotNetConnection() {
		exitRoom();
		doFinish();
	}
}
