/*
 * Two helpers: getMD5 returns the lowercase hex MD5 digest of a string's UTF-8 bytes, and
 * getActiveNetwork looks up the currently active network through ConnectivityManager.
 */
package com.ixdaro.xiaoviedeochat.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {
    
    /**
     * @param info 要加密的字符串
     * @return 实现MD5加密的字符串
     *  */
    public static String getMD5(String info){
        String enCryption= "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // info must be non-null; getBytes on null throws, and that exception is not caught
            // here.
            md5.update(info.getBytes("UTF-8"));
            byte[] encryption = md5.digest();
            
            StringBuffer strBuf = new StringBuffer();
            for (int i = 0; i < encryption.length; i++) {
                // Each byte is zero-padded to two hex digits, for example 0x0a becomes "0a", so
                // the 16-byte digest always gives 32 characters.
                if (Integer.toHexString(0xff & encryption[i]).length() == 1) {
                    strBuf.append("0").append(Integer.toHexString(0xff & encryption[i]));
                } else {
                    strBuf.append(Integer.toHexString(0xff & encryption[i]));
                }
            }
            enCryption = strBuf.toString();
        } catch (NoSuchAlgorithmException e) {
            // 失败时返回空字符串
        } catch (UnsupportedEncodingException e) {
            // 失败时返回空字符串
        }
        // When either caught exception occurs, the result stays "".
        return enCryption;
    }
    
    /**
     * 返回当前网络状态
     * 
     * @param context
     * @return
     */
    public static NetworkInfo getActiveNetwork(Context context) {
        // Returns null when context is null, when the service is unavailable, or when no network
        // is active, so callers must check for null.
        NetworkInfo mNetworkInfo = null;
        if (context != null) {
            ConnectivityManager mConnMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mConnMgr != null) {
                mNetworkInfo = mConnMgr.getActiveNetworkInfo();
            }
        }
        return mNetworkInfo;
    }

}
