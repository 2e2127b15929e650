/*
 * Null-safe string helper: getString turns null into "" and returns any other value unchanged.
 */
package com.ixdaro.xiaoviedeochat.utils;

/**
 * Str 相关的工具类
 *
 */
public class StringUtils {
    
    /**
     * 防止空指针异常
     *
     * @return String
     */
    public  static  String getString(String str){
        if(str == null){
            return "";
        }else {
            return str;
        }
    }
}
