/*
 * Declares native blur routines; the static block loads the JNI_ImageBlur library on first use of
 * the class, so both methods need that library to be packaged.
 */
package com.ixdaro.xiaoviedeochat.utils;

import android.graphics.Bitmap;

/*
 *
 * 处理图片  模糊图片算法
 */
public class ImageBlur {

    public native static void blurIntArray(int [] iArray,int x,int y,int r);
    /*对Bitmap图片进行模糊*/
    public native static void blurBitMap(Bitmap bitmap,int r);
    static{
        System.loadLibrary("JNI_ImageBlur");
    }

}
