/*
 * Formats timestamps for display: relative age text, absolute text in a given pattern, and
 * reformatting a date string from one pattern to another. Each method creates its own
 * SimpleDateFormat per call with the default locale and time zone.
 */
package com.ixdaro.xiaoviedeochat.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    /**
     * Durations in milliseconds, matching System.currentTimeMillis.
     */
    public final static long TIME_SECOND = 1000l;
    public final static long TIME_MINUTE = 1000l * 60l;
    public final static long TIME_HOUR = 1000l * 60l * 60l;

    /**
     * 相对当前时间的描述，
     *
     * 一天前显示时间格式为 "MM-dd HH:mm" 格式
     *
     * 一小时前显示为 "3小时前"
     *
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDifference(long item) {
        long nowtime = System.currentTimeMillis();

        long difference = nowtime - item;

        // Anything more than 24 hours old is shown as absolute "MM-dd HH:mm" instead of relative
        // text.
        if (difference > TIME_HOUR * 24l){
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
            return sdf.format(new Date(item));
        }
        // Example: 5 h 10 min ago gives difference / TIME_HOUR = 5, so "5小时前"; exactly one hour is
        // not greater than TIME_HOUR and falls through to "60分钟前".
        if (difference > TIME_HOUR) {
            return (int)(difference/TIME_HOUR)+"小时前";
        }
        // Integer division drops partial minutes; 2 minutes or less, including future timestamps
        // with a negative difference, gives "刚才".
        int minute = (int) (difference / TIME_MINUTE);
        if (minute > 2) {
            return minute + "分钟前";
        }
        return "刚才";
    }

    /**
     * 时间转化为日期字符串
     *
     * @param time 时间
     * @param format 格式  默认为 "MM-dd HH:mm:ss"
     * @return
     */
    public static String formatTime(long time,String format){
        SimpleDateFormat f;
        // A null pattern falls back to "MM-dd HH:mm:ss".
        if (format == null){
            f = new SimpleDateFormat("MM-dd HH:mm:ss");        }else {
            f = new SimpleDateFormat(format);
        }
        return f.format(new Date(time));
    }
    
    /**
     * 日期格式转化
     *
     * @param dateStr 时间字符串
     * @param format 格式  默认为 "yyyy-MM-dd HH:mm:ss" 
     * @param parentFormat 目标格式
     * @return 解析失败时为null
     */
    public static String formatDate(String dateStr, String format, String parentFormat){
        SimpleDateFormat f;
        if (format == null){
            f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");     
        }else {
            f = new SimpleDateFormat(format);
        }
        // parentFormat is the output pattern and has no default, so it must be a valid non-null
        // pattern.
        SimpleDateFormat writeFormatter=new SimpleDateFormat(parentFormat);
        String dateStr2 = null;
		Log.i("", "formatDate=" + dateStr);
		try {
			// When dateStr does not match the input pattern, the ParseException is caught and the
			// method returns null.
			dateStr2= writeFormatter.format(f.parse(dateStr));
		} catch (ParseException e) {
			e.printStackTrace();
		}
        return dateStr2;
    }
}
