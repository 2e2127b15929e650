/*
 * Gives each image a JPEG file name built from the local creation time and a counter, such as
 * IMG_yyyyMMdd_HHmmss_3.jpg for the third image.
 */
package com.ixdaro.xiaoviedeochat.domain;

import android.graphics.Bitmap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 待上传的图片，文件名在创建时生成（JPEG）
 */
public class FormImage {

	/**
	 * Shared by all instances, so two images created in the same second still get different names.
	 */
	private static final AtomicInteger sCount = new AtomicInteger();

	private String mFileName;

	public FormImage(Bitmap bitmap) {
		this.mFileName = "IMG_"
				+ new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date())
				+ "_" + sCount.incrementAndGet() + ".jpg";
	}

	public String getFileName() {
		return mFileName;
	}

}
