/*
 * Incoming-call screen that shows the caller's avatar and name, rings, wakes and unlocks the
 * device, then waits for an answer. Answering stops the ring, cancels the 30-second no-answer
 * timer, asks the shared QavsdkControl to enter the room and sends an accept response. The
 * room-state callback then opens AvActivity on success or enters again on failure. Declining, the
 * timer, the caller refusing or going offline, and lost network all reset the global call state to
 * STANDBY, leave the room and finish. The receivers registered in onCreate are removed in
 * onDestroy.
 */
package com.ixdaro.xiaoviedeochat.av.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.bugly.imsdk.crashreport.BuglyLog;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.application.MyApplication;
import com.ixdaro.xiaoviedeochat.av.AVContacts;
import com.ixdaro.xiaoviedeochat.av.MemberInfo;
import com.ixdaro.xiaoviedeochat.av.control.QavsdkControl;
import com.ixdaro.xiaoviedeochat.av.logic.CallServerLogic;
import com.ixdaro.xiaoviedeochat.av.receiver.AvReceiver;
import com.ixdaro.xiaoviedeochat.domain.SimpleResponse;
import com.ixdaro.xiaoviedeochat.utils.ToastUtils;

import java.util.ArrayList;

@SuppressLint({"HandlerLeak", "Wakelock"}) public class CallInActivity extends AvBaseActivity {
    private final static String TAG = "CallActivity_";
    // The extra keys are private, so startNewActivity is the way to fill them; the room id travels
    // as a String and must parse as an int.
    private static final String EXTRA_IDENTIFIER = "CallActivity_EXTRA_IDENTIFIER";
    private static final String EXTRA_MEMBERS = "CallActivity_EXTRA_MEMBERS";
    private static final String EXTRA_NICKNAME = "CallActivity_EXTRA_NICKNAME";
    private static final String EXTRA_AVATOR_URL = "CallActivity_EXTRA_AVATOR_URL";
    private static final String EXTRA_ROOM_ID = "CallActivity_EXTRA_ROOM_ID";


    /**
     * 对方头像
     */
    ImageView call_out_iv_circle_logo;
    /**
     * 对方名字
     */
    TextView call_out_tv_name;
    /**
     * "取消"按钮
     */
    Button call_out_cancel;
    /**
     * 接听 按钮
     */
    private Button call_out_ok;
    /**
     * 成员信息
     */
    ArrayList<MemberInfo> listMemberInfo;

    // Copied from the launching Intent in initData before initView runs, which reads avatorUrl and
    // nickname.
    String avatorUrl;
    String nickname;
    String identifier;
    // Parsed from the string extra, then turned back into a string for the invite response and for
    // AvActivity.
    int roomId;

    // Created in register; onDestroy uses the same instance to remove all three registrations.
    AvReceiver mAvReceiver;

    CallServerLogic mLogic = new CallServerLogic();
    Context mContext;
    KeyguardManager mKeyguardManager;
    PowerManager.WakeLock wakeLock;
    PowerManager pm;
    // Made and disabled in each onStart and re-enabled in onStop; stays null if creating it
    // failed.
    KeyguardManager.KeyguardLock mKeyguardLock;
    // Lock returned by wakeUpAndUnlock in onCreate, re-enabled only in onDestroy.
    KeyguardManager.KeyguardLock mUnlockLock;
    // No-answer timeout: 30000 ms, which is 30 seconds counted from onCreate.
    private static final int DELAYED_TIME = 30000;
    /**
     * 是否为主叫方
     */
    boolean isCall = false;
    // True only after a successful room entry; cleared on exit, refusal or the caller going
    // offline.
    boolean isInRoom = false;
    static final int SINGLE = 1;
    /**
     * 来电铃声播放器
     */
    MediaPlayer mMediaPlayer = new MediaPlayer();

    private boolean isDebug = true;


    private WindowManager windowManager = null;
    private Display windownDisplay = null;
    /**
     * 用来判断是否关闭过铃声，避免多次关闭
     */
    boolean isRinging = false;
    // The one control instance held by MyApplication, so enterRoom and exitRoom act on the state
    // it shares with the rest of the app.
    QavsdkControl mQavsdkControl;


    // Packs the caller's details into extras and starts this screen in a new task; MemberInfo must
    // be serializable, since initData reads the list back with getSerializableExtra.
    public static void startNewActivity(Activity activity, String identifier, String nickName, String avatorUrl, ArrayList<MemberInfo> listMemberInfo, String roomId) {
        Intent intent = new Intent(activity, com.ixdaro.xiaoviedeochat.av.activity.CallInActivity.class);
        intent.putExtra(EXTRA_IDENTIFIER, identifier);
        intent.putExtra(EXTRA_NICKNAME, nickName);
        intent.putExtra(EXTRA_AVATOR_URL, avatorUrl);
        intent.putExtra(EXTRA_MEMBERS, listMemberInfo);
        intent.putExtra(EXTRA_ROOM_ID, roomId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //在新任务中启动
        activity.startActivity(intent);

    }

    // Same as the Activity overload but works from any Context; FLAG_ACTIVITY_NEW_TASK is what
    // allows starting from a non-activity context.
    public static void startNewActivity(Context context, String identifier, String nickName, String avatorUrl, ArrayList<MemberInfo> listMemberInfo, String roomId) {
        Intent intent = new Intent(context, com.ixdaro.xiaoviedeochat.av.activity.CallInActivity.class);
        intent.putExtra(EXTRA_IDENTIFIER, identifier);
        intent.putExtra(EXTRA_NICKNAME, nickName);
        intent.putExtra(EXTRA_AVATOR_URL, avatorUrl);
        intent.putExtra(EXTRA_MEMBERS, listMemberInfo);
        intent.putExtra(EXTRA_ROOM_ID, roomId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //在新任务中启动
        context.startActivity(intent);

    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //隐藏标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mContext = this.getApplicationContext();
        mQavsdkControl = MyApplication.getInstance().getQavsdkControl();
        initData();
        // WHAT_EXIT_ROOM arrives after DELAYED_TIME unless onOKClick or doFinish removes it first.
        mHandler.sendEmptyMessageDelayed(WHAT_EXIT_ROOM, DELAYED_TIME);


        setContentView(R.layout.activity_call_in);

        initView();
        register();

        //拿到PowerManager对象
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        //拿到KeyguardManager对象
        mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        setMusicVolumeIfNeed();
        // Keeps the returned lock so onDestroy can re-enable the keyguard.
        mUnlockLock = wakeUpAndUnlock(getApplicationContext());
        //开启来电铃声
        startRing();
    }


    /**
     * 唤醒手机并解锁; returns the keyguard lock, for the caller to re-enable when it is done.
     */
    public static KeyguardManager.KeyguardLock wakeUpAndUnlock(Context context) {
        //屏锁管理器
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // The keyguard stays disabled until the returned lock is re-enabled; the wake lock is held
        // only for a moment, because ACQUIRE_CAUSES_WAKEUP turns the screen on when it is
        // acquired.
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
        //解锁
        kl.disableKeyguard();
        //获取电源管理器对象
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        //获取PowerManager.WakeLock对象
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
        //点亮屏幕
        wl.acquire();
        //释放
        wl.release();
        return kl;
    }

    @Override protected void onStart() {
        super.onStart();
        // A fresh lock is made on each onStart; onStop releases it and re-enables the keyguard.
        wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        //点亮屏幕
        wakeLock.acquire();
        // A failure here is swallowed, leaving mKeyguardLock possibly null; onStop checks for null
        // before re-enabling.
        try {
            mKeyguardLock = mKeyguardManager.newKeyguardLock("");
            mKeyguardLock.disableKeyguard();
        } catch (Exception e) {

        }
    }

    // Leaving the foreground silences the ringtone; the release matches the acquire in the onStart
    // that always comes before this.
    @Override protected void onStop() {
        super.onStop();
        stopRing();
        wakeLock.release();
        if (mKeyguardLock != null) {
            mKeyguardLock.reenableKeyguard();
        }

    }

    @Override protected void onDestroy() {
        mAvReceiver.unCallingRegister(mContext);
        mAvReceiver.unRegisterMemberChange(mContext);
        mAvReceiver.unReigisterRoomState(mContext);
        // The held check avoids a second release, since onStop has normally released the lock
        // already.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        mUnlockLock.reenableKeyguard();
        super.onDestroy();
    }


    // Back does nothing, so this screen closes only by answering, declining, the timeout, a room
    // or calling callback, or lost network.
    @Override public void onBackPressed() {
        //屏蔽返回事件
    }

    /**
     * 初始化界面元素
     */
    private void initView() {
        call_out_iv_circle_logo = (ImageView) findViewById(R.id.iv_circle_logo);
        call_out_tv_name = (TextView) findViewById(R.id.tv_name);
        call_out_cancel = (Button) findViewById(R.id.cancel);
        call_out_ok = (Button) findViewById(R.id.ok);

        //图片加载选项
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar)
                .showImageOnFail(R.drawable.default_avatar)
                .showImageForEmptyUri(R.drawable.default_avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true).build();
        //设置图片加载
        ImageLoader imageLoader = ImageLoader.getInstance();
        //初始化
        imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        //显示图片并加入缓存
        imageLoader.displayImage(avatorUrl, call_out_iv_circle_logo, options);

        //设置名字
        call_out_tv_name.setText(nickname);
    }

    // Handles only the no-answer timeout: it always shows the not-answered toast, but leaves the
    // room and closes only while isClose is still true.
    Handler mHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_EXIT_ROOM:
                    ToastUtils.showLong(R.string.The_other_party_did_not_answer_new);
                    if(isClose){
                        exitRoom();
                        doFinish();
                    }
                    break;
                default:
                    break;

            }
        }
    };
    // Message code of the timeout, used both to post it and to remove it.
    private static final int WHAT_EXIT_ROOM = 0X123;
    // Makes gotoAvActivity start AvActivity only once, even if enter-room success is reported more
    // than once.
    boolean avActivityIsRun = false;
    // True until the user answers; after that the timeout, if it still fires, only shows its
    // toast.
    private boolean isClose=true;
    // The room id extra must be a decimal integer string, for example "1024" becomes 1024; null or
    // non-numeric text makes Integer.valueOf throw and onCreate fail.
    private void initData() {

        Intent intent = getIntent();
        identifier = intent.getStringExtra(EXTRA_IDENTIFIER);
        nickname = intent.getStringExtra(EXTRA_NICKNAME);
        avatorUrl = intent.getStringExtra(EXTRA_AVATOR_URL);

        listMemberInfo = (ArrayList<MemberInfo>) intent.getSerializableExtra(EXTRA_MEMBERS);
        selfIndetifier = AccountInfoManager.getInstance().getCustomerId();
        roomId = Integer.valueOf(intent.getStringExtra(EXTRA_ROOM_ID));
        // isCall stays false in this class, so the shared call state becomes CALL_IN while the
        // screen is open.
        AVContacts.CALL_STATE = isCall ? AVContacts.ECallState.CALL_OUT : AVContacts.ECallState.CALL_IN;

    }

    // Rebuilds the player if stopRing nulled it, then loops the default ringtone on the ring
    // stream. Any failure, such as no default ringtone, is logged and leaves isRinging false, so
    // stopRing then does nothing.
    private void startRing() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        try {
            mMediaPlayer.reset();
        } catch (Exception e) {

        }
        try {
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            mMediaPlayer.setDataSource(this, uri);
            mMediaPlayer.setLooping(true);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            isRinging = true;
        } catch (Exception e) {
            BuglyLog.e("CallInActivity.StartRing", e.getMessage());
            e.printStackTrace();
        }
    }

    // Works only while isRinging is true, so repeated calls from answer, decline, gotoAvActivity
    // and onStop stop playback once; the nulled player is rebuilt by startRing.
    private void stopRing() {
        try {
            if (mMediaPlayer != null && this.isRinging) {
                mMediaPlayer.stop();
                mMediaPlayer = null;
                isRinging = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Puts audio in ringtone mode; if media volume is zero, it raises it to half the maximum by
    // integer division, so a maximum of 15 gives 7.
    private void setMusicVolumeIfNeed() {
        //设置声音
        AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        audioManager.setMode(AudioManager.MODE_RINGTONE);
        if (current <= 0) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max / 2, 0);
        }

        current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    // Own customer id, set in initData and sent as the responder in inviteResponse.
    String selfIndetifier;

    // Stops ringing and disarms the timeout before entering the room and sending accept; the
    // screen stays until onEnterRoomComplete reports the result.
    public void onOKClick(View view) {
        stopRing();
        isClose=false;
        mHandler.removeMessages(WHAT_EXIT_ROOM);
        mQavsdkControl.enterRoom(roomId);
        inviteResponse(true);



    }

    // Sends refuse, then leaves and closes at once without waiting for the server's reply.
    public void onCancelClick(View view) {

        stopRing();
        inviteResponse(false);
        exitRoom();
        doFinish();
    }



    // Resets the shared call state before asking the control to leave, so it reads STANDBY even
    // before onExitRoomComplete arrives.
    private void exitRoom() {
        //主动退群
        AVContacts.CALL_STATE = AVContacts.ECallState.STANDBY;
        mQavsdkControl.exitRoom();
    }


    // Hands the room id as a string and both identifiers to AvActivity, then stops ringing and
    // closes this screen.
    private void gotoAvActivity() {

        if (!avActivityIsRun) {
            avActivityIsRun = true;
            Intent intent = new Intent(this, com.ixdaro.xiaoviedeochat.av.activity.AvActivity.class);
            intent.putExtra("roomId", String.valueOf(roomId));
            intent.putExtra("identifier", identifier);
            intent.putExtra("selfIdentifier", AccountInfoManager.getInstance().getCustomerId());
            this.startActivity(intent);
            stopRing();
            doFinish();
        }
    }

    // Every finish in this class goes through here, so the timeout cannot fire after the screen
    // has closed.
    private void doFinish() {
        mHandler.removeMessages(WHAT_EXIT_ROOM);
        finish();
    }

    // Sends accept or refuse for this room, with self as responder and the caller as target. A
    // successful refuse leaves the room and closes; an accept waits for the room-state callback,
    // and the error callback does nothing.
    private void inviteResponse(final boolean isAccept) {
        mLogic.inviteResponse(selfIndetifier, identifier, String.valueOf(roomId), isAccept ? CallServerLogic.INTVITE_RESPONE_ACCEPT : CallServerLogic.INTVITE_RESPONE_REFUSE, new CallServerLogic.ICallback<SimpleResponse>() {
            @Override public void ok(SimpleResponse t) {
                if (!isAccept) {
                    exitRoom();
                    doFinish();
                }
            }

            @Override public void error(int code, String toast) {
            }
        });
    }

    // Registers three listeners on the application context; onDestroy removes the same three.
    private void register() {
        mAvReceiver = new AvReceiver();
        mAvReceiver.registerCalling(mContext, mICallingActionCallback);
        mAvReceiver.registerMemberChange(mContext, mIMemberChangeCallback);
        mAvReceiver.reigisterRoomState(mContext, mIRoomStateCallback);
    }


    AvReceiver.IMemberChangeCallback mIMemberChangeCallback = new AvReceiver.IMemberChangeCallback() {
        @Override public void memberChangle() {//成员变动
        }
    };


    AvReceiver.IRoomStateCallback mIRoomStateCallback = new AvReceiver.IRoomStateCallback() {
        // On success it opens AvActivity; on failure it calls enterRoom again for the same room.
        @Override public void onEnterRoomComplete(boolean isSucc) {
            isInRoom = isSucc;
            if (isSucc) {
                gotoAvActivity();
            } else {
                //进房失败则重试
                mQavsdkControl.enterRoom(roomId);
            }
        }

        // Closes the screen whether or not leaving the room succeeded.
        @Override public void onExitRoomComplete(boolean isSucc) {
            isInRoom = false;
            doFinish();
        }
    };


    AvReceiver.ICallingActionCallback mICallingActionCallback = new AvReceiver.ICallingActionCallback() {
        @Override public void switchCamera(boolean isOpen) {
        }

        @Override public void otherSideState(MemberInfo memberInfo) {

        }

        // Caller offline: shows a toast, resets the state, leaves the room and closes.
        @Override public void notOnline(MemberInfo memberInfo) {
            ToastUtils.showLong(R.string.The_other_party_is_not_online);
            isInRoom = false;
            exitRoom();
            doFinish();
        }

        @Override public void refuse(MemberInfo memberInfo) {//拒绝
            isInRoom = false;
            exitRoom();
            doFinish();
        }

        @Override public void accpet(MemberInfo memberInfo) {//同意
        }

        @Override public void callingIn(MemberInfo mainUser, ArrayList<MemberInfo> roomMemberList) {//有用户呼叫时

        }


    };

    // Base-class hook for lost network: it leaves the room and closes, like declining but without
    // sending a response.
    @Override public void onNotNetConnection() {
        exitRoom();
        doFinish();
    }
}
