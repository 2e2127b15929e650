/*
 * Keeps a global listener for incoming audio/video calls. onCreate registers an AvReceiver with a
 * callback and schedules a repeating alarm that starts this same service. When a call comes in,
 * the callback opens CallInActivity with the caller's details and the room members. Only callingIn
 * acts; the other callbacks are empty.
 */
package com.ixdaro.xiaoviedeochat.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ixdaro.xiaoviedeochat.av.MemberInfo;
import com.ixdaro.xiaoviedeochat.av.activity.CallInActivity;
import com.ixdaro.xiaoviedeochat.av.receiver.AvReceiver;

import java.util.ArrayList;

/**
 * 服务：用于全局接收监听
 */
public class QavReceiverService extends Service {
    private static final String TAG = "QavReceiver";
    Context mContext;
    AlarmManager mAlarmManager = null;
    PendingIntent mPendingIntent = null;
    AvReceiver mAvReceiver = new AvReceiver();

    @Override
    public void onCreate() {
        super.onCreate();
        Intent intent = new Intent(getApplicationContext(), QavReceiverService.class);
        mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // The alarm fires this PendingIntent, which starts this service again, so onStartCommand
        // runs at each firing.
        mPendingIntent = PendingIntent.getService(this, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
        long now = System.currentTimeMillis(); // 开始立刻执行
        // Repeats roughly every 6000 ms starting now. RTC does not wake a sleeping device, and
        // inexact repeating lets the system shift each delivery.
        mAlarmManager.setInexactRepeating(AlarmManager.RTC, now, 6000, mPendingIntent); // 心跳待执行
        if (mAvReceiver == null) {
            mAvReceiver = new AvReceiver();
        }
        mAvReceiver.registerCalling(this, mICallingActionCallback);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // mContext is set only here, so callingIn needs onStartCommand to have run first, as it
        // does after any start request or alarm firing.
        mContext = this;
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAvReceiver != null) {
            // Undoes the registerCalling done in onCreate.
            mAvReceiver.unCallingRegister(this);
        }
    }

    AvReceiver.ICallingActionCallback mICallingActionCallback = new AvReceiver.ICallingActionCallback() {
        @Override
        public void callingIn(MemberInfo info, ArrayList<MemberInfo> roomMember) {
            CallInActivity.startNewActivity(mContext, info.identifier, info.nickName, info.avatorUrl, roomMember, info.roomId);
        }

        @Override
        public void notOnline(MemberInfo info) {
            
        }

        @Override
        public void otherSideState(MemberInfo info) {

        }

        @Override
        public void accpet(MemberInfo info) {

        }

        @Override
        public void refuse(MemberInfo info) {

        }

        @Override
        public void switchCamera(boolean isFront) {
            
        }
    };

}
