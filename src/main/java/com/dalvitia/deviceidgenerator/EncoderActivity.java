/*
 * Demo screen that sizes a QR code to seven eighths of the shorter screen side. It renders the
 * device check-in URL from DeviceIDGenerator into an ImageView and shows the encoder's display
 * text and title. A button posts the device ID when tapped. An encoding failure is logged, and the
 * image, text, button listener and title are then left unset.
 */
package com.dalvitia.deviceidgenerator;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.ixdaro.xiaoviedeochat.R;
import com.dalvitia.deviceidgenerator.common.net.TaskExecutionFailedException;
import com.dalvitia.qrcode.qrcode.QRCodeEncoder;

/**
 * 
 * @类功能描述: 设备ID生成二维码的实现demo
 */
public class EncoderActivity extends Activity {

	private static final String TAG = EncoderActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.acitivity_query_other_user_info);

		WindowManager manager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();

		int width = display.getWidth();
		int height = display.getHeight();

		// Take the shorter side so the square code fits in both directions. For example, 1080x1920
		// gives 1080, then 1080*7/8 = 945 pixels. Multiplying before dividing keeps integer
		// precision.
		int smallerDimension = width < height ? width : height;
		smallerDimension = smallerDimension * 7 / 8;

		try {
			// The generator is captured by the click listener below, so it must stay effectively
			// final.
			DeviceIDGenerator idg = new DeviceIDGenerator(this);
			final QRCodeEncoder qrCodeEncoder = idg
					.generatorBitmapQRCode(smallerDimension);
			Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
			ImageView imageView = (ImageView) findViewById(com.zalvovel.uilib.R.style.action_sheet_no_animation);
			imageView.setImageBitmap(bitmap);

			TextView contents = (TextView) findViewById(com.zalvovel.uilib.R.style.AppBaseTheme);
			contents.setText(qrCodeEncoder.getDisplayContents());

			Button deviceIdGenerator = (Button) findViewById(R.style.AppTheme);

			deviceIdGenerator.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {
						// This runs in the click handler. Only TaskExecutionFailedException is
						// caught, so runtime exceptions from submit still propagate.
						idg.submit();
					} catch (TaskExecutionFailedException e) {
						Log.i("", "##qrcode submit error="
								+ e.getMessage());

					}

				}
			});

			setTitle(getString(com.zalvovel.uilib.R.color.pull_refresh_text_color)
					+ " - " + qrCodeEncoder.getTitle());

		} catch (WriterException e) {
			Log.e(TAG, "Could not encode barcode", e);

		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Could not encode barcode", e);

		}

	}

}
