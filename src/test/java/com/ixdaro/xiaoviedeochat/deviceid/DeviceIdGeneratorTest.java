/*
 * Checks that the device-id screen shows this device's check-in URL both as a QR code and as text,
 * and that its submit button, once scrolled to, records the device on the server. The expected URL
 * and device id come from DeviceIDGenerator, and the QR image is read back with ZXing through
 * decode(). The screen qualifiers fix the screen size, so the drag and tap coordinates land on
 * real pixels.
 */
package com.ixdaro.xiaoviedeochat.deviceid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvitia.deviceidgenerator.DeviceIDGenerator;
import com.dalvitia.deviceidgenerator.EncoderActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixdaro.xiaoviedeochat.AppTest;
import com.ixdaro.xiaoviedeochat.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class DeviceIdGeneratorTest extends AppTest {

	/** On a phone's screen, the person scrolls down to 提交 and taps it. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void showsThisDevicesIdAsQrCodeAndChecksItIn() throws Exception {
		EncoderActivity screen = start(new Intent(app, EncoderActivity.class));
		String deviceId = new DeviceIDGenerator(app).getDeviceId();
		String url = new DeviceIDGenerator(app).generatorTextIDURL();
		// The check-in URL carries this device's id as its dev_guid parameter.
		assertTrue(url.contains("dev_guid=" + deviceId));

		Bitmap code = ((BitmapDrawable) ((ImageView) screen.findViewById(com.zalvovel.uilib.R.style.action_sheet_no_animation))
				.getDrawable()).getBitmap();
		// The QR image has to decode to exactly the same URL as the generator builds.
		assertEquals(url, decode(code));
		assertEquals(url, ((TextView) screen.findViewById(com.zalvovel.uilib.R.style.AppBaseTheme)).getText().toString());

		View window = screen.getWindow().getDecorView();
		finger(window, 360, 1200, 360, 100);
		View submit = screen.findViewById(R.style.AppTheme);
		Rect shown = new Rect();
		// The button counts as on screen only when its whole visible rectangle lies inside the
		// window.
		assertTrue("提交 on screen", submit.getGlobalVisibleRect(shown)
				&& new Rect(0, 0, window.getWidth(), window.getHeight()).contains(shown));
		// The device is absent before the tap, so its presence afterwards comes from the tap
		// alone.
		assertNull(server.device(deviceId));
		// A drag that starts and ends at the same point acts as a tap at the centre of the
		// button's visible part.
		finger(window, shown.centerX(), shown.centerY(), shown.centerX(), shown.centerY());
		assertNotNull("the check-in recorded the robot", server.device(deviceId));
	}

	private static String decode(Bitmap bitmap) throws Exception {
		// The pixels are copied into an ARGB array of width × height entries, for example 4096 for
		// a 64×64 image, which RGBLuminanceSource turns into brightness before HybridBinarizer
		// makes the black-and-white grid that QRCodeReader decodes.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}
}
