/*
 * Formats, parses and compares times as strings in fixed patterns, chiefly the 14-digit
 * yyyyMMddHHmmss form and yyyy-MM-dd HH:mm:ss. Each method builds its own SimpleDateFormat with
 * Locale.CHINA and the default time zone, so no formatter, which is not thread-safe, is shared
 * between threads. A ParseException is printed and turned into a fallback value rather than
 * thrown.
 */
package com.dalvonor.smartpos.sdk.basic.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类
 */
public class DateUtils {

    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * 获取时间戳，格式：yyMMddHHmmssSSS
     */
    public static String getTimestamp() {
        // Always 15 characters, from the two-digit year through milliseconds, so two calls in the
        // same millisecond return equal values.
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmssSSS", Locale.CHINA);
        return sdf.format(new Date());
    }

    /**
     * 获取当前时间的指定格式化时间
     */
    public static String formatNow(String formatStr) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr, Locale.CHINA);
        return sdf.format(new Date());
    }

    /**
     * 将时间格式化为yyyyMMddHHmmss格式
     */
    public static String formatCompact(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        return simpleDateFormat.format(date);
    }

    /**
     * 判断两个时间是否在同一天
     */
    public static boolean isSameDay(long timestamp1, long timestamp2) {
        // Compares calendar dates in the default time zone, so two instants one hour apart differ
        // when they straddle local midnight.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String time1 = simpleDateFormat.format(new Date(timestamp1));
        String time2 = simpleDateFormat.format(new Date(timestamp2));
        return time1.equals(time2);
    }

    /**
     * 判断第二个时间是否在第一个时间之后的1个月之内，yyyyMMddHHmmss格式
     */
    public static boolean isWithinOneMonth(String time1, String time2) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
            Date date1 = simpleDateFormat.parse(time1);
            Date date2 = simpleDateFormat.parse(time2);
            // A second time earlier than the first is rejected; equal times pass.
            if (date2.before(date1)) {
                return false;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date1);
            // Adding a month clamps to the last valid day, so a start on the 31st before a 30-day
            // month ends the window on the 30th. The end instant itself still counts as within the
            // window.
            calendar.add(Calendar.MONTH, 1);
            Date date1M = calendar.getTime();
            return !date1M.before(date2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Parse a date string using the pattern "yyyy-MM-dd HH:mm:ss"
     * into timestamp(long) ut EPOCH.
     */
    public static long parseToMillis(String dateTimeString) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        // Stays -1 when parsing fails.
        long ut = -1;
        try {
            Date date = sdf.parse(dateTimeString);
            ut = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ut;
    }

    public static String getYear() {
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    }

    public static String getMonth() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from zero, hence the +1; single digits are padded, so the fifth
        // month gives "05".
        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        // 月份不足，补零
        int length = 2;
        if (month.length() < length) {
            month = "0" + month;
        }
        return month;
    }

    public static String getDayOfMonth() {
        // Padded the same way, so day 7 gives "07".
        String day = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        // 日不足，补零
        int length = 2;
        if (day.length() < length) {
            day = "0" + day;
        }
        return day;
    }

    /**
     * 将14位紧密时间戳转成yyyy-MM-dd HH:mm:ss
     */
    public static String formatCompactToStandard(String time) {
        // Both null and "" return "" here and never reach the parser.
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        Date date;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
            date = simpleDateFormat.parse(time);
            SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            return formater.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }
}
