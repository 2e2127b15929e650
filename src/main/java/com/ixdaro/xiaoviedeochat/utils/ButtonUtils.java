package com.ixdaro.xiaoviedeochat.utils;

public class ButtonUtils {
    /**
     *
     * @param isChecked ：布尔
     * @return : String
     * （1：打开，0：关闭）
     */
    public static String getChecked(boolean isChecked){
        return isChecked ? "1": "0";
    }

}
