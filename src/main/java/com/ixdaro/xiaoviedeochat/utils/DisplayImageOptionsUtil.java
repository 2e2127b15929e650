/*
 * Shared Universal Image Loader display configurations, built once when the class loads and passed
 * to displayImage calls. Each set chooses the placeholder drawable shown while loading, for an
 * empty uri and on failure, and whether the bitmap is kept in memory and disk cache. Two of the
 * sets also round the bitmap through RoundedBitmapDisplayer with a fixed corner radius. The static
 * finals cannot be reassigned, but the plain static fields can be replaced at runtime by any
 * caller.
 */
package com.ixdaro.xiaoviedeochat.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixdaro.xiaoviedeochat.R;

/**
 * <p>
 * 图片加载工具类
 */

public class DisplayImageOptionsUtil {

   // 聊天图片加载配置
   public static final DisplayImageOptions PIC_IMG_OPTIONS = new DisplayImageOptions.Builder()
           .showImageOnLoading(R.drawable.load_pic).showImageForEmptyUri(R.drawable.load_pic) // 设置图片id、uri、或者错误的时候显示的图片
           .showImageOnFail(R.drawable.load_pic).cacheInMemory(true) // 启用内存缓存
           .cacheOnDisk(true) // 启用外存缓存
           .build();

   /**
    * Friend-avatar placeholders with a corner radius of 180 pixels, cached in memory and on disk.
    */
   public static DisplayImageOptions radiu_180_options = new DisplayImageOptions.Builder()
           .showImageOnLoading(R.drawable.my_photo_friend)
           .showImageForEmptyUri(R.drawable.my_photo_friend).showImageOnFail(R.drawable.my_photo_friend)
           .cacheInMemory(true).cacheOnDisk(true)
           .displayer(new RoundedBitmapDisplayer(180))
           .build();

   /**
    * Same placeholder and caching as radiu_180_options, but without the rounding displayer, so
    * images keep square corners.
    */
   public static final DisplayImageOptions MY_PHOTO_FRIEND = new DisplayImageOptions.Builder()
           .showImageOnLoading(R.drawable.my_photo_friend)
           .showImageForEmptyUri(R.drawable.my_photo_friend)
           .showImageOnFail(R.drawable.my_photo_friend)
           .cacheInMemory(true).cacheOnDisk(true)//启用硬盘缓存
           .build();

   /**
    * Uses the logo as placeholder and rounds corners with a 20-pixel radius.
    */
   public static DisplayImageOptions radiu_20_options = new DisplayImageOptions.Builder()
           .showImageOnLoading(R.drawable.logo)
           .showImageForEmptyUri(R.drawable.logo)
           .showImageOnFail(R.drawable.logo)
           .cacheInMemory(true).cacheOnDisk(true)
           .displayer(new RoundedBitmapDisplayer(20))
           .build();

   /**
    * 不做内外存缓存的配置，用作预览大图
    */
   public static DisplayImageOptions noCache = new DisplayImageOptions.Builder()
           .cacheInMemory(false)
           .cacheOnDisk(false)
           .showImageOnLoading(R.drawable.load_pic) 			                // 设置图片在下载期间显示的图片
           .showImageForEmptyUri(null)  					            // 设置图片Uri为空或是错误的时候显示的图片
           .showImageOnFail(R.drawable.load_pic)  
           .build();									 // 创建配置过得DisplayImageOption对象

}
