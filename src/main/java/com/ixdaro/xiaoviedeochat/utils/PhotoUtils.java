/*
 * Holds only a callback type that receives a list of file paths as its result.
 */
package com.ixdaro.xiaoviedeochat.utils;

import java.util.ArrayList;

/**
 * 拍照相片相关的工具类
 *
 *
 */
public class PhotoUtils {

    private static final String TAG = PhotoUtils.class.getSimpleName();

    public static abstract class OnResultListener{
        public abstract void onResultBack(ArrayList<String> filePath);
    }
}
