/*
 * Turns a text into a black-and-white barcode bitmap with ZXing. The constructor fixes the text,
 * the format and the requested size. encodeAsBitmap encodes the text as UTF-8 into a bit matrix
 * and writes one opaque pixel for each matrix cell. getDisplayContents and getTitle give the text
 * and a fixed title for showing next to the image.
 */
package com.dalvitia.qrcode.qrcode;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * 把一段文本编码成二维码（或 format 指定的其他条码）图片。
 */
public final class QRCodeEncoder {

	/**
	 * Both colors are fully opaque ARGB values, so the bitmap has no see-through pixels.
	 */
	private static final int WHITE = 0xFFFFFFFF;
	private static final int BLACK = 0xFF000000;

	private final String contents;
	private final BarcodeFormat format;
	private final int dimension;

	/**
	 * @param data      要编码的文本
	 * @param bundle    附加数据（文本类型不使用）
	 * @param type      内容类型，如 "TEXT_TYPE"；内容按文本编码
	 * @param format    条码格式名，如 "QR_CODE"；为 null 时用 QR_CODE
	 * @param dimension 图片边长（像素）
	 */
	public QRCodeEncoder(String data, Bundle bundle, String type, String format, int dimension) {
		this.contents = data;
		// valueOf throws IllegalArgumentException when the name is not a BarcodeFormat constant.
		// The name must match exactly, for example "QR_CODE".
		this.format = format == null ? BarcodeFormat.QR_CODE : BarcodeFormat.valueOf(format);
		this.dimension = dimension;
	}

	public Bitmap encodeAsBitmap() throws WriterException {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		// Without UTF-8 set here, characters outside the writer's default character set, such as
		// Chinese text, could not be encoded correctly.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix result = new MultiFormatWriter().encode(contents, format, dimension, dimension, hints);
		// The bitmap takes the matrix's own width and height, which the writer may make different
		// from dimension.
		int width = result.getWidth();
		int height = result.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			// Pixels are stored row by row: with width 200, cell (5, 2) goes to index 2*200+5 =
			// 405.
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/** 显示给用户的内容，即编码的文本。 */
	public String getDisplayContents() {
		return contents;
	}

	public String getTitle() {
		return "文本";
	}
}
