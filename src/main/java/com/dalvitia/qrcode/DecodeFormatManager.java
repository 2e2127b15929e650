/*
 * Groups ZXing barcode formats into sets for QR code, Data Matrix, retail product and
 * one-dimensional decoding.
 */
package com.dalvitia.qrcode;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;
import java.util.EnumSet;

final class DecodeFormatManager {
	static final Collection<BarcodeFormat> QR_CODE_FORMATS = EnumSet.of(
			BarcodeFormat.QR_CODE);
	static final Collection<BarcodeFormat> DATA_MATRIX_FORMATS = EnumSet
			.of(BarcodeFormat.DATA_MATRIX);
	static final Collection<BarcodeFormat> PRODUCT_FORMATS;

	static {
		PRODUCT_FORMATS = EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
				BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.RSS_14);
	}

	static final Collection<BarcodeFormat> ONE_D_FORMATS;

	static {
		ONE_D_FORMATS = EnumSet.of(BarcodeFormat.CODE_39,
				BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF);
		// Static blocks run in textual order, so PRODUCT_FORMATS is already filled here; the
		// one-dimensional set therefore also contains every product format.
		ONE_D_FORMATS.addAll(PRODUCT_FORMATS);
	}

	private DecodeFormatManager() {
	}

}
