/*
 * Encodes text into a QR code with ZXing, using UTF-8 for the content. It paints the resulting
 * module matrix into an ARGB_8888 bitmap of the requested size, with opaque black for set modules
 * and opaque white elsewhere.
 */
package com.ixdaro.xiaoviedeochat.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码图片生成
 */
public class QRUtils {

	/**
	 * @return 黑白二维码图片，内容无法编码时为 null
	 */
	public static Bitmap createQRImage(String content, int width, int height) {
		try {
			Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			// Without this hint, non-ASCII content would not be encoded as UTF-8.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// The matrix is read by (x, y), with column first. The pixel array is
					// row-major, so pixel (x, y) goes to index y*width+x; for example, (3, 2) in a
					// width of 100 lands at 203.
					pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}
}
