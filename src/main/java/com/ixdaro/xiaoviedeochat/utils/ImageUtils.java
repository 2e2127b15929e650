/*
 * Routes image work through one place: loadImage displays a url in an ImageView with the shared
 * chat-picture options, and drawableToBitamp returns the bitmap held by a drawable.
 */
package com.ixdaro.xiaoviedeochat.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 进行图片加载框架的统一管理，更加便于管理与使用
 */
public class ImageUtils {
	
	/**
	 * 加载图片
	 * @param url 图片地址
	 * @param imageView ImageView控件
	 */
	public static void loadImage(String url, ImageView imageView){
		ImageLoader.getInstance().displayImage(url, imageView,  DisplayImageOptionsUtil.PIC_IMG_OPTIONS);

	}
	
	/**
	 * 将Drawable转换为Bitmap
	 */
	public static Bitmap drawableToBitamp(Drawable drawable) {
		// The cast requires a BitmapDrawable; any other Drawable subtype throws
		// ClassCastException, and null returns nothing but throws on getBitmap.
		BitmapDrawable bd = (BitmapDrawable) drawable;
		return bd.getBitmap();
	}
}
