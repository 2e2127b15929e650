/*
 * Drives the app's video calls against the fake server and against simulated other phones: calling
 * out from the friends tab, the video tab and a call record, pushed incoming calls, and the call
 * screen's controls. Each Phone stands for another user or a robot and has its own AVContext and,
 * for users, its own server session; it answers, calls and reads its pushes the way that phone's
 * app would. open() builds each screen the app asks for and records its controller, and closed()
 * waits for a screen to finish before destroying it. The @After method destroys whatever is still
 * open and stops every Phone's context and the app's call context. fire() runs a screen's private
 * timer task at once, so the tests skip real delays.
 */
package com.ixdaro.xiaoviedeochat.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.ixdaro.xiaoviedeochat.AppTest;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.activity.CallRecordDetailActivity;
import com.ixdaro.xiaoviedeochat.activity.MainActivity;
import com.ixdaro.xiaoviedeochat.activity.MsgActivity;
import com.ixdaro.xiaoviedeochat.application.MyApplication;
import com.ixdaro.xiaoviedeochat.av.activity.AvActivity;
import com.ixdaro.xiaoviedeochat.av.activity.CallInActivity;
import com.ixdaro.xiaoviedeochat.jpush.JPushReceiver;
import com.ixdaro.xiaoviedeochat.service.QavReceiverService;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVRoom;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.UUID;

import cn.jpush.android.api.JPushInterface;
import vendorserver.Backend;

/** Video calls: calling out from the tabs and a call record, a pushed incoming call, and the call screen's controls. */
public class CallTest extends AppTest {

	/**
	 * Every activity controller created by open(), so that closed() and the teardown can find and
	 * destroy them.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<>();
	/**
	 * Every Phone made through phone(); the teardown stops each one's AVContext.
	 */
	private final List<Phone> phones = new ArrayList<>();
	/**
	 * Every MediaPlayer the app creates, in creation order, so the last entry is the newest ring.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();

	/** The phone can play the outgoing ring (as a sound of one second), and the test sees each player the app makes. */
	@Before
	public void ringCanPlay() {
		// The URI has to match the one the app plays the ring from, or ShadowMediaPlayer has no
		// media info for it and cannot play it.
		Uri outgoing = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.outgoing);
		// MediaInfo(1000, 0) gives the ring a duration of 1000 ms and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, outgoing), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	@After
	public void hangUpEverything() {
		for (ActivityController<?> screen : screens) {
			// Screens already closed by closed() are skipped, so no controller is destroyed twice.
			if (!screen.get().isDestroyed()) {
				screen.pause().stop().destroy();
			}
		}
		for (Phone phone : phones) {
			phone.av.stop(() -> { });
		}
		// The app's own call context is stopped too, and the idle that follows lets the queued
		// stop work run.
		MyApplication.getInstance().getQavsdkControl().stopContext();
		idleFor(100);
	}

	@Test
	public void callingAFamilyMemberWhoAnswersThenHangingUp() throws Exception {
		Backend.Account me = server.addUser("13800000001", "secret1", "爸爸");
		Backend.Account mum = server.addUser("13800000002", "secret2", "妈妈");
		server.addDevice("GUID-A", "111111", "客厅小希");
		server.addMember("GUID-A", me.customerId);
		// Both users are members of GUID-A; the friends tab is then expected to list mum.
		server.addMember("GUID-A", mum.customerId);
		Phone mumsPhone = phone(mum, "secret2");
		MainActivity main = logInToMain("13800000001", "secret1");

		ListView friends = openFriendsTab(main);
		waitFor("mum's row", () -> row(friends, "妈妈") != null);
		row(friends, "妈妈").performClick();
		AvActivity call = open(AvActivity.class);
		assertTrue(shownTexts(call.getWindow().getDecorView()).containsAll(List.of("妈妈", "正在呼叫…")));
		// The player created for this call's outgoing ring.
		MediaPlayer tone = players.get(players.size() - 1);
		assertTrue("the outgoing ring plays", tone.isPlaying() && tone.isLooping());

		// The ring push tells mum who is calling and names a room equal to the caller's bindCode.
		JSONObject ring = mumsPhone.waitForPush(10010);
		assertEquals(me.customerId, ring.getString("customerId"));
		assertEquals(me.bindCode, ring.getString("roomId"));
		// Action 1 makes mum's phone enter the room, which is what connects the call.
		mumsPhone.answer(ring, 1);
		// The call-out layout disappearing marks the call as connected.
		waitFor("the call to connect", () -> !call.findViewById(R.id.rl_callOut).isShown());
		assertTrue(call.findViewById(R.id.btn_openMic).isShown());
		assertEquals("the ring stops", ShadowMediaPlayer.State.END, shadowOf(tone).getState());
		// The no-one-in-room check is run at once; it must leave the call up because mum is in the
		// room.
		fire(call, "quitNoOneTask");
		assertFalse("mum is in the room, so the call stays up", call.isFinishing());
		// The first call record for me, whose status becomes 1 once the call is answered.
		Backend.Call record = server.calls(me.customerId).get(0);
		assertEquals(1, record.status);

		call.findViewById(R.id.qav_bottombar_hangup).performClick();
		closed(call);
		// A connected call that is hung up reaches mum as a push of action 2.
		assertEquals(2, mumsPhone.waitForPush(10012).getInt("action"));
		assertTrue(record.ended >= record.connected && record.connected > 0);
		// Mum's own request "150" must return a record that contains my customerId.
		assertTrue(mumsPhone.api("150").contains("\"customerId\":\"" + me.customerId + "\""));

		main.findViewById(R.id.iv_msg).performClick();
		MsgActivity msgs = open(MsgActivity.class);
		msgs.findViewById(R.id.tv_call).performClick();
		waitFor("my call record", () -> shownTexts(msgs.getWindow().getDecorView()).contains("妈妈"));
	}

	@Test
	public void aPushedCallRingsAndAcceptingItOpensTheCallScreen() throws Exception {
		Backend.Account me = server.addUser("13800000001", "secret1", "爸爸");
		Backend.Account grandma = server.addUser("13800000003", "secret3", "奶奶");
		Phone grandmasPhone = phone(grandma, "secret3");
		logInToMain("13800000001", "secret1");
		// Robolectric only records requests to start a service, so the call service that receives
		// pushed calls has to be started by hand.
		startCallService();

		// The call id is kept so that grandma can end this same call later.
		String crId = grandmasPhone.call(me);
		CallInActivity ringing = open(CallInActivity.class);
		assertTrue(shownTexts(ringing.getWindow().getDecorView()).containsAll(List.of("奶奶", "接听", "拒绝")));
		// Tapping the accept button closes the ringing screen, opens the call screen and tells
		// grandma with action 1.
		ringing.findViewById(R.id.ok).performClick();
		AvActivity call = open(AvActivity.class);
		closed(ringing);
		assertEquals(1, grandmasPhone.waitForPush(10012).getInt("action"));
		assertEquals(1, server.calls(me.customerId).get(0).status);
		fire(call, "quitNoOneTask");
		assertFalse(call.isFinishing());

		// grandma hangs up on her phone
		grandmasPhone.av.exitRoom();
		grandmasPhone.api("125", "customerId", grandma.customerId, "invitorId", me.customerId,
				"roomId", grandma.bindCode, "action", "2", "crId", crId);
		closed(call);
		assertTrue(server.calls(me.customerId).get(0).ended > 0);
	}

	@Test
	public void anOutgoingCallEndsWhenUnansweredBusyRefusedOrOffline() throws Exception {
		Backend.Account me = server.addUser("13800000001", "secret1", "爸爸");
		Backend.Account mum = server.addUser("13800000002", "secret2", "妈妈");
		Backend.Account aunt = server.addUser("13800000004", "secret4", "姑姑");
		Backend.Device robot = server.addDevice("GUID-A", "111111", "客厅小希");
		server.addMember("GUID-A", me.customerId);
		server.addMember("GUID-A", mum.customerId);
		// The robot's Phone has no password, so it has no server session and takes part only
		// through its AVContext and its pushes.
		Phone mumsPhone = phone(mum, "secret2"), auntsPhone = phone(aunt, "secret4"), robotItself = phone(robot, null);
		MainActivity main = logInToMain("13800000001", "secret1");

		// the robot does not answer within 30 s
		waitFor("the robot on the video tab", () -> main.findViewById(R.id.fragment_nav_video_fn_video_btn).isShown());
		main.findViewById(R.id.fragment_nav_video_fn_video_btn).performClick();
		AvActivity call = open(AvActivity.class);
		MediaPlayer tone = players.get(players.size() - 1);
		// The robot receives the ring but never answers, and fire() runs the 30 s no-answer
		// timeout without waiting.
		robotItself.waitForPush(10010);
		fire(call, "noAnswerTask");
		closed(call);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(tone).getState());
		assertEquals("对方无应答，请稍后再拨", ShadowToast.getTextOfLatestToast());
		// The unanswered call reaches the robot as a push of action 5, and its record stays at
		// status 0 with an end time.
		assertEquals(5, robotItself.waitForPush(10012).getInt("action"));
		Backend.Call missed = server.calls(robot.customerId).get(0);
		assertTrue(missed.ended > 0 && missed.status == 0);

		// mum is already in a call with her sister: the server answers busy
		String auntsCall = auntsPhone.call(mum);
		mumsPhone.answer(mumsPhone.waitForPush(10010), 1);
		ListView friends = openFriendsTab(main);
		waitFor("mum's row", () -> row(friends, "妈妈") != null);
		row(friends, "妈妈").performClick();
		call = open(AvActivity.class);
		// The call screen closes by itself with the busy toast, and mum is never asked.
		closed(call);
		assertEquals("对方正在通话中，请稍后再试", ShadowToast.getTextOfLatestToast());
		// Aunt's call is ended and both leave the room, so mum is free for the next section.
		mumsPhone.api("125", "customerId", mum.customerId, "invitorId", aunt.customerId, "roomId", aunt.bindCode,
				"action", "2", "crId", auntsCall);
		mumsPhone.av.exitRoom();
		auntsPhone.av.exitRoom();

		// calling mum back from the call record: she refuses
		main.findViewById(R.id.iv_msg).performClick();
		MsgActivity msgs = open(MsgActivity.class);
		msgs.findViewById(R.id.tv_call).performClick();
		ListView records = (ListView) msgs.findViewById(R.id.lv_callRecords);
		waitFor("mum's record", () -> row(records, "妈妈") != null);
		View record = row(records, "妈妈");
		// performItemClick takes the adapter position: for example, a first visible position of 3
		// and a row that is child 1 give position 4.
		records.performItemClick(record, records.getFirstVisiblePosition() + records.indexOfChild(record), 0);
		Activity detail = open(CallRecordDetailActivity.class);
		detail.findViewById(R.id.btn_videoCall).performClick();
		call = open(AvActivity.class);
		// Action 0 refuses the call, and mum's latest record, the last in her list, takes status
		// 2.
		mumsPhone.answer(mumsPhone.waitForPush(10010), 0);
		closed(call);
		List<Backend.Call> mumsCalls = server.calls(mum.customerId);
		assertEquals(2, mumsCalls.get(mumsCalls.size() - 1).status);

		// the network goes while calling, then a call cannot be started without it
		row(friends, "妈妈").performClick();
		call = open(AvActivity.class);
		ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Every network the app can query is cleared before the connectivity broadcast, so the
		// open call sees no network and ends itself.
		shadowOf(net).setActiveNetworkInfo(null);
		shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		closed(call);
		row(friends, "妈妈").performClick();
		// Without a network the tap only shows the toast and asks for no screen.
		idleFor(100);
		assertEquals("当前网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		// Wi-Fi comes back on a phone with no mobile radio: the call SDK, stopped meanwhile, starts again
		MyApplication.getInstance().getQavsdkControl().stopContext();
		// Only Wi-Fi comes back, and the mobile network stays null.
		shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor("the call SDK", () -> MyApplication.getInstance().getQavsdkControl().hasAVContext());
	}

	/** A pushed control command is handed on inside the app only, and not once it is older than 3 s. */
	@Test
	public void aControlPushStaysInTheAppAndAStaleOneIsDropped() {
		// Two control pushes: one stamped 10 s ago, which must be dropped, and one stamped now.
		for (long sent : new long[] {System.currentTimeMillis() - 10000, System.currentTimeMillis()}) {
			// The broadcast is addressed to JPushReceiver directly, with the push's JSON in
			// EXTRA_EXTRA as the push library delivers it.
			app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").setClass(app, JPushReceiver.class).putExtra(
					JPushInterface.EXTRA_EXTRA, "{\"code\":10002,\"time\":\"" + sent + "\",\"data\":{\"control\":\"0.5\"}}"));
			idleFor(10);
		}
		List<Intent> controls = new ArrayList<>();
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if ("action_control".equals(sent.getAction())) {
				controls.add(sent);
			}
		}
		// Of the two pushes only the fresh one is passed on, as an "action_control" broadcast.
		assertEquals(1, controls.size());
		// The broadcast is limited to the app's own package.
		assertEquals(app.getPackageName(), controls.get(0).getPackage());
	}

	@Test
	public void aPushedCallIsRefusedCancelledUnansweredOrAnsweredBusy() throws Exception {
		Backend.Account me = server.addUser("13800000001", "secret1", "爸爸");
		Backend.Account grandma = server.addUser("13800000003", "secret3", "奶奶");
		Backend.Account uncle = server.addUser("13800000005", "secret5", "叔叔");
		server.addDevice("GUID-A", "111111", "客厅小希");
		server.addMember("GUID-A", me.customerId);
		server.addMember("GUID-A", uncle.customerId);
		Phone grandmasPhone = phone(grandma, "secret3"), unclesPhone = phone(uncle, "secret5");
		MainActivity main = logInToMain("13800000001", "secret1");
		startCallService();

		// I leave the ringing screen and come back, then refuse: its wake locks and the keyguard are given back
		grandmasPhone.call(me);
		CallInActivity ringing = open(CallInActivity.class);
		// The wake lock taken when the ringing screen opened; the restart below may take another,
		// and both have to be released.
		PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
		// The ringing screen is the last controller opened, and it is cycled through pause, stop,
		// restart and resume before the user refuses.
		screens.get(screens.size() - 1).pause().stop().restart().resume();
		ringing.findViewById(R.id.cancel).performClick();
		closed(ringing);
		assertFalse(first.isHeld() || ShadowPowerManager.getLatestWakeLock().isHeld());
		KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		// A fresh keyguard lock's shadow reports whether the keyguard is enabled again after the
		// ringing screen closed.
		assertTrue("the keyguard is back", ((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(keyguard.newKeyguardLock("test"))).isEnabled());
		// Refusing reaches grandma as action 0, and her first record takes status 2.
		assertEquals(0, grandmasPhone.waitForPush(10012).getInt("action"));
		assertEquals(2, server.calls(grandma.customerId).get(0).status);
		// Grandma leaves her room after each call, so the next one starts from an empty room.
		grandmasPhone.av.exitRoom();

		// grandma gives up before I answer
		String crId = grandmasPhone.call(me);
		ringing = open(CallInActivity.class);
		grandmasPhone.av.exitRoom();
		// Action 4 with the call id cancels the call before it is answered, and her second record
		// takes status 4.
		grandmasPhone.api("125", "customerId", grandma.customerId, "invitorId", me.customerId,
				"roomId", grandma.bindCode, "action", "4", "crId", crId);
		closed(ringing);
		assertEquals(4, server.calls(grandma.customerId).get(1).status);

		// nobody answers for 30 s
		grandmasPhone.call(me);
		ringing = open(CallInActivity.class);
		// The ringing screen must still be up after 29 s and close by itself once 30 s have
		// passed.
		idleFor(29000);
		assertFalse(ringing.isFinishing());
		idleFor(1000);
		closed(ringing);
		assertEquals("对方无应答，请稍后再拨", ShadowToast.getTextOfLatestToast());
		grandmasPhone.av.exitRoom();

		// while my call to my uncle rings, grandma's call is answered busy, and hanging up still ends my call
		ListView friends = openFriendsTab(main);
		waitFor("uncle's row", () -> row(friends, "叔叔") != null);
		row(friends, "叔叔").performClick();
		AvActivity call = open(AvActivity.class);
		unclesPhone.waitForPush(10010);
		grandmasPhone.call(me);
		assertEquals(4, grandmasPhone.waitForPush(10013).getInt("state"));
		call.findViewById(R.id.qav_bottombar_hangup).performClick();
		closed(call);
		// An outgoing call hung up before it was answered reaches the callee as action 4, unlike
		// the action 2 of a connected call.
		assertEquals(4, unclesPhone.waitForPush(10012).getInt("action"));
		grandmasPhone.av.exitRoom();

		// while I am calling the robot, my uncle's call is answered busy and does not ring
		main.findViewById(R.id.rb_video).performClick();
		waitFor("the robot on the video tab", () -> main.findViewById(R.id.fragment_nav_video_fn_video_btn).isShown());
		main.findViewById(R.id.fragment_nav_video_fn_video_btn).performClick();
		call = open(AvActivity.class);
		unclesPhone.call(me);
		assertEquals(4, unclesPhone.waitForPush(10013).getInt("state"));
		// Gives any incoming-call screen time to be requested before nextStarted() checks that
		// none was.
		idleFor(100);
		assertNull(nextStarted());
		assertFalse(call.isFinishing());
	}

	@Test
	public void theCallScreensControlsDriveTheCall() throws Exception {
		Backend.Account me = server.addUser("13800000001", "secret1", "爸爸");
		Backend.Device robot = server.addDevice("GUID-A", "111111", "客厅小希");
		server.addMember("GUID-A", me.customerId);
		Phone robotItself = phone(robot, null);
		// An accelerometer is added before log-in, so the call screen can find one and listen to
		// it.
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor tilt = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(tilt);
		MainActivity main = logInToMain("13800000001", "secret1");
		waitFor("the robot on the video tab", () -> main.findViewById(R.id.fragment_nav_video_fn_remote_btn).isShown());
		main.findViewById(R.id.fragment_nav_video_fn_remote_btn).performClick();
		AvActivity call = open(AvActivity.class);
		// the robot picks up by itself: it enters the room
		robotItself.enterRoom(robotItself.waitForPush(10010).getString("roomId"));
		waitFor("the call to connect", () -> !call.findViewById(R.id.rl_callOut).isShown());
		Button camera = (Button) call.findViewById(R.id.qav_bottombar_camera);
		waitFor("my camera", () -> camera.getText().toString().equals("关闭摄像头"));
		// My camera is only counted as on once the robot's room sees video from my endpoint.
		assertTrue(robotItself.av.getRoom().getEndpointById(me.customerId).hasVideo());
		// The app's AVContext, used below to check the microphone state directly.
		AVContext mine = MyApplication.getInstance().getQavsdkControl().getAVContext();

		// the phone is turned on its side: the call's buttons turn with it
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(tilt, new float[] {9.8f, 0, 0}).build());
		assertEquals(90f, call.findViewById(R.id.qav_bottombar_hangup).getRotation(), 0);

		Button mic = (Button) call.findViewById(R.id.btn_openMic);
		mic.performClick();
		assertFalse(mine.getAudioCtrl().isMicEnabled());
		mic.performClick();
		assertTrue(mine.getAudioCtrl().isMicEnabled());

		Button speaker = (Button) call.findViewById(R.id.qav_bottombar_handfree);
		// The speaker button's label alternates between 听筒 and 扬声器, starting with 听筒.
		assertEquals("听筒", speaker.getText().toString());
		speaker.performClick();
		waitFor("earpiece", () -> speaker.getText().toString().equals("扬声器"));
		speaker.performClick();
		waitFor("speaker", () -> speaker.getText().toString().equals("听筒"));

		camera.performClick();
		waitFor("camera off", () -> camera.getText().toString().equals("打开摄像头"));
		assertFalse(robotItself.av.getRoom().getEndpointById(me.customerId).hasVideo());
		camera.performClick();
		waitFor("camera on", () -> camera.getText().toString().equals("关闭摄像头"));

		Button switchCamera = (Button) call.findViewById(R.id.qav_bottombar_switchcamera);
		switchCamera.performClick();
		waitFor("back camera", () -> switchCamera.getText().toString().equals("后置摄像头"));
		// The second switch-camera control also updates the bottom bar's label.
		call.findViewById(R.id.btn_switchCamera).performClick();
		waitFor("front camera", () -> switchCamera.getText().toString().equals("前置摄像头"));

		Button external = (Button) call.findViewById(R.id.qav_bottombar_enable_ex);
		external.performClick();
		waitFor("external capture on", () -> external.getText().toString().equals("关闭外部采集"));
		external.performClick();
		waitFor("external capture off", () -> external.getText().toString().equals("打开外部采集"));

		call.findViewById(R.id.qav_bottombar_hangup).performClick();
		closed(call);
		// Hanging up the connected call reaches the robot as action 2.
		assertEquals(2, robotItself.waitForPush(10012).getInt("action"));
	}

	/**
	 * Every Phone goes through here, so the teardown can stop its context.
	 */
	private Phone phone(Backend.Account account, String password) throws Exception {
		Phone phone = new Phone(account, password);
		phones.add(phone);
		return phone;
	}

	/** Another user's phone (or a robot, without a password): its session on the server and its own video-call context. */
	class Phone {
		/**
		 * The account this phone belongs to; its customerId, phone number and bindCode identify it
		 * to the server.
		 */
		final Backend.Account account;
		/**
		 * The server session from this phone's own log-in, null for a robot.
		 */
		final String session;
		/**
		 * A call context separate from the app's, so this phone joins rooms as a distinct
		 * endpoint.
		 */
		final AVContext av = new AVContext();
		/**
		 * Index of the next unread entry in the server's push log for this account, shared by
		 * every waitForPush call.
		 */
		int pushesRead = 0;

		Phone(Backend.Account account, String password) throws Exception {
			this.account = account;
			// The context is started with the customerId as identity, the result is ignored, and
			// the idle lets the start finish before log-in.
			av.start(account.customerId, "sig", result -> { });
			idleFor(10);
			// A robot is given no password and so is never logged in.
			session = password == null ? null : otherPhoneLogIn(account.phone, password, "phone-" + account.customerId);
		}

		String api(String n, String... params) throws Exception {
			// Sends the request with this phone's session, which is null for a robot.
			return AppTest.api(n, session, params);
		}

		/** The data of the next push of that code the server sent this phone. */
		JSONObject waitForPush(int code) throws Exception {
			// A one-element array, because the polling lambda cannot assign a local variable.
			final JSONObject[] found = new JSONObject[1];
			waitFor("push " + code + " to " + account.name, () -> {
				List<String> pushes = server.pushesTo(account.customerId);
				// Each entry looked at moves the index on, matched or not, so a push skipped while
				// waiting for another code is never returned later; with a log of 10010 then
				// 10012, waiting for 10012 reads both and leaves the index at 2.
				for (; pushesRead < pushes.size() && found[0] == null; pushesRead++) {
					try {
						JSONObject push = new JSONObject(pushes.get(pushesRead));
						if (push.getInt("code") == code) {
							found[0] = push.getJSONObject("data");
						}
					} catch (Exception e) {
						// A malformed push fails the test; the lambda cannot throw a checked JSON
						// exception.
						throw new AssertionError(e);
					}
				}
				return found[0] != null;
			});
			return found[0];
		}

		/** Answers a pushed call as this phone's app does: tells the server, and on accepting enters the room with its camera on. */
		void answer(JSONObject ring, int action) throws Exception {
			// Request "125" names this phone as customerId, the caller as invitorId, and the room
			// and call id taken from the ring.
			api("125", "customerId", account.customerId, "invitorId", ring.getString("customerId"),
					"roomId", ring.getString("roomId"), "action", "" + action, "crId", ring.getString("crId"));
			if (action == 1) {
				enterRoom(ring.getString("roomId"));
			}
		}

		/** Calls someone as this phone's app does: enters its own room, then invites; returns the call id. */
		String call(Backend.Account callee) throws Exception {
			// A fresh call id for each call, which the caller passes again in "125" to end this
			// call.
			String crId = UUID.randomUUID().toString();
			// The caller enters its own room, keyed by its bindCode, before it sends the "124"
			// invitation.
			enterRoom(account.bindCode);
			api("124", "customerId", account.customerId, "invitorId", callee.customerId, "roomId", account.bindCode,
					"avType", "1", "single", "1", "members", "", "crId", crId);
			return crId;
		}

		void enterRoom(String roomId) {
			// Room ids are parsed as integers, so a bindCode that is not numeric throws
			// NumberFormatException here.
			av.enterRoom(Integer.parseInt(roomId), new AVRoom.Delegate() {
				@Override
				public void onEnterRoomComplete(int result) {
				}

				@Override
				public void onExitRoomComplete(int result) {
				}

				@Override
				public void onMembersChanged(int event, String[] identifiers) {
				}
			});
			// The camera is turned on with the room entered, so the other side sees video from
			// this endpoint.
			av.getVideoCtrl().enableCamera(true, (on, result) -> { });
			idleFor(10);
		}
	}

	/** Starts the incoming-call service that the main screen asked the system for. */
	private void startCallService() {
		Intent started;
		// Start requests are drained until the call service is found, so requests for other
		// services are discarded.
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (started.getComponent().getClassName().equals(QavReceiverService.class.getName())) {
				// The service is created and handed its start command with flags 0 and start id 1.
				Robolectric.buildService(QavReceiverService.class, started).create().startCommand(0, 1);
				return;
			}
		}
		// The queue ran out before any request for the call service was found.
		throw new AssertionError("the call service was not started");
	}

	/** Waits for the app to ask for a screen of that class and opens it. */
	private <T extends Activity> T open(Class<T> type) {
		// setup() takes the activity through create, start, resume and becoming visible, using the
		// intent the app asked for.
		ActivityController<T> screen = Robolectric.buildActivity(type, waitForStart(type)).setup();
		screens.add(screen);
		return screen.get();
	}

	/** Waits for a screen to finish itself, then lets the system destroy it. */
	private void closed(Activity activity) {
		// Waits for the screen to finish itself, then destroys its controller the way the system
		// would.
		waitFor(activity.getClass().getSimpleName() + " to close", activity::isFinishing);
		for (ActivityController<?> screen : screens) {
			if (screen.get() == activity) {
				screen.pause().stop().destroy();
			}
		}
	}

	/** Runs one of a screen's timer tasks now, as its timer would when its time comes. */
	private static void fire(Activity activity, String task) throws Exception {
		// getDeclaredField looks only at fields declared in the activity's own class, so the task
		// has to be declared there.
		Field field = activity.getClass().getDeclaredField(task);
		field.setAccessible(true);
		((TimerTask) field.get(activity)).run();
		// The task runs on the test's thread, and the idle lets any work it posted run.
		idleFor(10);
	}
}
