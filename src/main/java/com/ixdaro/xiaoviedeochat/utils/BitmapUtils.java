/*
 * Decodes a local image file into a Bitmap. When asked to, it first reads only the image bounds
 * and picks a power-of-two sample size, so the decoded image's longest side does not exceed
 * MAX_SIDE. Running out of memory comes back as null.
 */
package com.ixdaro.xiaoviedeochat.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片解码
 */
public class BitmapUtils {

	/** 缩略图的最大边长 */
	private static final int MAX_SIDE = 1024;

	/**
	 * 解码本地图片；compress 为 true 时按 2 的幂缩小到最长边不超过 MAX_SIDE。
	 * 文件不存在或无法解码时返回 null。
	 */
	public static Bitmap createImageThumbnail(String filePath, boolean compress) {
		if (filePath == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (compress) {
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, opts);
			int sample = 1;
			// Integer division doubles the sample until the longest side fits. For 3000x2000 the
			// sizes are 3000, then 1500, then 750, so sample is 4. For 2048 wide, 2048/2 is
			// exactly 1024, so the loop stops at 2. If the bounds pass fails, the size is -1, so
			// sample stays 1.
			while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
				sample *= 2;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sample;
		}
		try {
			return BitmapFactory.decodeFile(filePath, opts);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

}
