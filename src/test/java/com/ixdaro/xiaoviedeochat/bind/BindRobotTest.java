/*
 * Robolectric tests of binding a robot by scanning its QR code, checked against the backend's
 * members, admin and messages. `scan()` runs the whole path a user takes. It clicks a button that
 * starts the scanner for a result and builds that scanner screen. It feeds one synthetic camera
 * frame of a picture into the scanner's preview callback and waits for the scanner to finish with
 * `RESULT_OK`. It then hands that result back to the main screen. `qr()` draws test codes, and
 * `picture()` takes the app's own QR images so they can be scanned back.
 */
package com.ixdaro.xiaoviedeochat.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixdaro.xiaoviedeochat.AppTest;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.activity.MainActivity;
import com.ixdaro.xiaoviedeochat.activity.MoreSettingActivity;
import com.ixdaro.xiaoviedeochat.activity.RobotNickNameSetActivity;
import com.ixdaro.xiaoviedeochat.activity.ShowQRIconAcyivity;
import com.ixdaro.xiaoviedeochat.activity.ShowXiaoXiQRcodeActivity;
import com.ixdaro.xiaoviedeochat.fragment.NavAlbumsFragment;
import com.ixdaro.xiaoviedeochat.zxing.MipcaActivityCapture;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import vendorserver.Backend;

public class BindRobotTest extends AppTest {

	private static final String GUID = "5A0C6E1F9B2D4C7A8E3F1B6D0C9A2E47";
	/** What the robot's QR code holds (the app's own QR screens make the same text). */
	private static final String ROBOT_QR = "http://app.vendor.example/d.php?devguid=" + GUID;

	@Test
	public void scanARobotsCodeAndBindItThenItIsInTheMenu() throws Exception {
		Backend.Account me = server.addUser("13800000001", "secret1", "爸爸");
		server.addDevice(GUID, "123456", "客厅小希");
		MainActivity main = logInToMain("13800000001", "secret1");
		main.findViewById(R.id.dev_menu).performClick();
		scan(main, menuAddButton(main), qr(ROBOT_QR));
		// The menu row shows the nickname given to `addDevice`.
		waitFor("robot in the menu", () -> rows(menuList(main)).contains("昵称:客厅小希"));
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(me.customerId), server.members(GUID));
		// The first user to bind becomes both the only member and the admin.
		assertEquals(me.customerId, server.adminOf(GUID));
	}

	@Test
	public void aLaterBinderWaitsForTheAdminsApproval() throws Exception {
		Backend.Account admin = server.addUser("13800000001", "secret1", "爸爸");
		Backend.Account me = server.addUser("13800000002", "secret2", "妈妈");
		server.addDevice(GUID, "123456", "客厅小希");
		server.addMember(GUID, admin.customerId);
		MainActivity main = logInToMain("13800000002", "secret2");
		main.findViewById(R.id.rb_my).performClick();
		// Lets the tab's fragment appear before its bind entry is looked up.
		idleFor(100);
		scan(main, main.findViewById(R.id.ll_bind_device), qr(ROBOT_QR));
		waitForToast("已提交申请，等待管理员审核");
		// A later binder is not added. The admin instead gets a message of code 10006 naming the
		// asker, and a push of the same code.
		assertEquals(Arrays.asList(admin.customerId), server.members(GUID));
		Backend.Msg asked = server.messagesTo(admin.customerId).get(0);
		assertEquals("10006", asked.code);
		assertEquals(me.customerId, asked.execUserId);
		assertTrue(pushed(admin.customerId, 10006));
		assertTrue(server.messagesTo(me.customerId).isEmpty());
	}

	@Test
	public void codesOfNoRobotOrAWrongBindCodeAreRefused() throws Exception {
		Backend.Account me = server.addUser("13800000001", "secret1", "爸爸");
		server.addDevice(GUID, "123456", "客厅小希");
		MainActivity main = logInToMain("13800000001", "secret1");
		main.findViewById(R.id.rb_albums).performClick();
		idleFor(100);
		// The add-device entry sits in the albums fragment's own view, not in the main screen's
		// menu.
		View add = fragment(main, NavAlbumsFragment.class).getView().findViewById(R.id.tv_add_device);
		scan(main, add, qr("http://app.vendor.example/d.php?devguid=0F0E0D0C0B0A09080706050403020100"));
		waitForToast("账号不存在");
		scan(main, add, qr("http://app.vendor.example/d.php?bindCode=654321&devguid=" + GUID));
		// The code carries a bind code other than the device's "123456", so binding is refused.
		waitForToast("绑定码错误");
		scan(main, add, qr("http://app.vendor.example/d.php?devguid=F379EAF3C831B04DE153469D1BEC345E"));
		// This toast is read straight after `scan` returns, with no wait, unlike the two above.
		assertEquals("该设备ID无效，无法绑定", ShadowToast.getTextOfLatestToast());
		// None of the three scans binds anyone or sends a message.
		assertTrue(server.members(GUID).isEmpty());
		assertTrue(server.messagesTo(me.customerId).isEmpty());
	}

	@Test
	public void theRobotsQrScreensShowACodeThatScansBackToIt() throws Exception {
		Backend.Account me = server.addUser("13800000001", "secret1", "爸爸");
		server.addDevice(GUID, "123456", "客厅小希");
		server.addMember(GUID, me.customerId);
		MainActivity main = logInToMain("13800000001", "secret1");
		waitForCurrentRobot();
		MoreSettingActivity settings = openRobotSettings(main);
		settings.findViewById(R.id.ll_rebot_info).performClick();
		// Robot settings starts the profile screen for a result, and the test starts it from that
		// intent.
		RobotNickNameSetActivity profile = start(shadowOf(settings).getNextStartedActivityForResult().intent);
		profile.findViewById(R.id.ll_rebot_qr).performClick();
		ShowQRIconAcyivity qrScreen = waitForScreen(ShowQRIconAcyivity.class);
		// The QR screen also shows the nickname and the bind code given to `addDevice`.
		assertTrue(shownTexts(qrScreen.getWindow().getDecorView()).containsAll(Arrays.asList("客厅小希", "绑定码:123456")));
		Intent scanned = scan(main, menuAddButton(main), picture(qrScreen, R.id.my_qr_icon));
		// The scanner returns the decoded text under `guiId`; scanning the app's own code gives
		// back the robot's QR text.
		assertEquals(ROBOT_QR, scanned.getStringExtra("guiId"));
		// The user is already a member, so binding again is refused with a toast.
		waitForToast("您已绑定该设备");

		ShowXiaoXiQRcodeActivity robotCode = start(new Intent(app, ShowXiaoXiQRcodeActivity.class)
				.putExtra("dev_logo", "").putExtra("dev_guid", GUID));
		assertEquals(ROBOT_QR, scan(main, menuAddButton(main), picture(robotCode, R.id.iv_show_qr_code)).getStringExtra("guiId"));
		// Neither scan changes the membership.
		assertEquals(Arrays.asList(me.customerId), server.members(GUID));
	}

	/**
	 * Assumes the view holds a `BitmapDrawable`, as the QR screens set it.
	 */
	private static Bitmap picture(Activity screen, int imageViewId) {
		return ((BitmapDrawable) ((ImageView) screen.findViewById(imageViewId)).getDrawable()).getBitmap();
	}

	// ---------------------------------------------------------------- helpers

	private static View menuAddButton(MainActivity main) {
		// Robolectric does not lay out list rows, so the footer's add button exists only after
		// items are populated.
		shadowOf(menuList(main)).populateItems();
		return menuList(main).findViewById(R.id.listview_sliding_footer_add_button);
	}

	/** A QR code picture of the text, black on white. */
	private static Bitmap qr(String text) throws Exception {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				// A set module is dark, so the bitmap is black on white.
				bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		return bitmap;
	}

	/**
	 * Clicks the button that opens the scanner, lets the camera see the picture, and hands what the
	 * scanner returns to the main screen, as the system does; returns that result.
	 */
	private Intent scan(MainActivity main, View button, Bitmap picture) throws Exception {
		button.performClick();
		ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		// The click must open the capture screen; the test then builds that screen itself from the
		// same intent.
		assertEquals(MipcaActivityCapture.class.getName(), asked.intent.getComponent().getClassName());
		// `setup()` runs create through resume, so the scanner's camera is open before a frame is
		// sent.
		ActivityController<MipcaActivityCapture> controller = Robolectric.buildActivity(MipcaActivityCapture.class, asked.intent).setup();
		MipcaActivityCapture capture = controller.get();
		showToCamera(capture, picture);
		// The scanner finishes itself once it decodes the frame.
		waitFor("scan result", capture::isFinishing);
		Intent result = shadowOf(capture).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		// Runs the scanner through its remaining lifecycle before its result reaches the main
		// screen.
		controller.pause().stop().destroy();
		returnResult(main, capture);
		return result;
	}

	/** One camera preview frame (NV21) of the picture, centred on white, handed to the scanner's preview callback. */
	private static void showToCamera(Activity capture, Bitmap picture) throws Exception {
		// The scanner keeps its camera in a private field, so reflection reads it in order to
		// reach its preview.
		Field f = MipcaActivityCapture.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(capture);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// For example, a 640×480 preview gives a side of 360, and the picture fills x 140 to 499
		// and y 60 to 419.
		int w = size.width, h = size.height, side = Math.min(w, h) * 3 / 4;
		// NV21 holds a full-size luma plane followed by half as many interleaved chroma bytes. A
		// fill of 128 leaves the chroma neutral, and the luma loop below overwrites the first
		// plane.
		byte[] frame = new byte[w * h * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Scales frame offsets into picture coordinates. With a side of 360 and a
				// 300-pixel picture, x 140 maps to column 0 and x 499 to column 299.
				int px = (x - (w - side) / 2) * picture.getWidth() / side, py = (y - (h - side) / 2) * picture.getHeight() / side;
				boolean inside = px >= 0 && py >= 0 && px < picture.getWidth() && py < picture.getHeight();
				int c = inside ? picture.getPixel(px, py) : Color.WHITE;
				// Luma uses the 0.299/0.587/0.114 weights, so black gives 0 and white gives 255.
				frame[y * w + x] = (byte) ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000);
			}
		}
		// The shadow camera passes the frame to the preview callback the scanner registered.
		shadowOf(camera).invokePreviewCallback(frame);
	}
}
