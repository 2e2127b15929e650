/*
 * Decodes the text of a barcode from one camera preview frame. The constructor sets the reader to
 * look only for the QR, Data Matrix and one-dimensional formats listed in DecodeFormatManager.
 * Each decode call reads just the luminance plane, binarizes it, and returns the text or null.
 */
package com.dalvitia.qrcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 解码相机预览帧（NV21/YUV420），可识别的格式取自 DecodeFormatManager
 */
public final class QRCodeDecoder {

	/**
	 * One reader is used for every frame, so its hints are set only once, in the constructor.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	public QRCodeDecoder() {
		Collection<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
		formats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
		formats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
		formats.addAll(DecodeFormatManager.ONE_D_FORMATS);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		reader.setHints(hints);
	}

	/**
	 * @return 识别出的文本，帧中没有可识别的码时为 null
	 */
	public String decode(byte[] yuv, int width, int height) {
		// Only the first width*height bytes, the Y plane, are read. The crop covers the whole
		// frame and the image is not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height,
				0, 0, width, height, false);
		try {
			// decodeWithState keeps the hints from the constructor. Plain decode would clear them
			// on every call.
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			// ReaderException covers "no code found" as well as checksum and format errors, so all
			// of these give null.
			return null;
		} finally {
			// Clears what the reader kept from this frame before the next call. It runs on success
			// and on failure alike.
			reader.reset();
		}
	}
}
