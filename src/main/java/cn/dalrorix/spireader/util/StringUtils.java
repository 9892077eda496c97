/*
 * String helpers: a relative time described in Chinese, a whitespace-only test and a lowercase hex
 * MD5. Dates are formatted through per-thread SimpleDateFormat instances from the ThreadLocal
 * fields, so concurrent callers never share a formatter. friendlyTime first checks whether the
 * time falls on today's date and otherwise counts whole local days between the two times.
 */
package cn.dalrorix.spireader.util;

import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public class StringUtils {
    
    private final static Pattern EMAIL_PATTERN = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

    private final static ThreadLocal DATE_TIME_FORMAT = new DateTimeThreadLocal();
    private final static ThreadLocal DATE_FORMAT = new DateThreadLocal();

    /**
     * 以友好的方式显示时间
     * 
     * @param time
     * @return 友好的时间描述
     */
    public static String friendlyTime(Date time) {
        String ftime = "";
        if (time == null) {
            ftime = "未知";
        } else {
            
            Calendar cal = Calendar.getInstance();

            // 判断是否是同一天
            String curDate = ((SimpleDateFormat)DATE_FORMAT.get()).format(cal
                    .getTime());
            String paramDate = ((SimpleDateFormat)DATE_FORMAT.get())
                    .format(time);
            // Same calendar day: 90 minutes ago gives hour = 1, so "1小时前". 20 seconds ago gives
            // hour 0 and minutes max(0, 1) = 1, so "1分钟前".
            if (curDate.equals(paramDate)) {
                int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
                if (hour == 0)
                    ftime = Math.max(
                            (cal.getTimeInMillis() - time.getTime()) / 60000, 1)
                            + "分钟前";
                else
                    ftime = hour + "小时前";
                return ftime;
            }
            
            // Local dates are counted: each time is moved by its zone offset before dividing by
            // 86400000.
            long lt = (time.getTime() + cal.getTimeZone().getOffset(time.getTime())) / 86400000;
            // Example in UTC+8: 23:30 on one local day and 00:30 on the next fall in adjacent day
            // numbers, so days = 1 although only an hour has passed.
            long ct = (cal.getTimeInMillis() + cal.getTimeZone().getOffset(cal.getTimeInMillis())) / 86400000;
            int days = (int) (ct - lt);
            if (days == 0) {
                int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
                if (hour == 0)
                    ftime = Math.max(
                            (cal.getTimeInMillis() - time.getTime()) / 60000, 1)
                            + "分钟前";
                else
                    ftime = hour + "小时前";
            } else if (days == 1) {
                ftime = "昨天";
            } else if (days == 2) {
                ftime = "前天";
            } else if (days > 2 && days <= 10) {
                ftime = days + "天前";
            } else if (days > 10) {
                ftime = ((SimpleDateFormat)DATE_FORMAT.get()).format(time);
            }
        }
        return ftime;
    }

    /**
     * 判断给定字符串是否空白串。 空白串是指由空格、制表符、回车符、换行符组成的字符串 若输入字符串为null或空字符串，返回true
     * 
     * @param input
     * @return boolean
     */
    public static boolean isBlank(String input) {
        // Only space, tab, CR and LF count as blank, so a form feed or an ideographic space makes
        // the string non-blank.
        if (input == null || "".equals(input))
            return true;

        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取32位MD5字符串
     * @param string
     * @return 小写十六进制的MD5值，失败时返回null
     */
    public static String md5(String string) {
        byte[] hash;
        String md5check = null;
        try {
            // getBytes uses the platform default charset, which is UTF-8 on Android. A null string
            // throws NullPointerException here.
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
            // BigInteger drops leading zero bytes, so a digest whose first byte is 0x0a prints as
            // 31 hex digits, and the loop pads it back to 32.
            StringBuilder hex = new StringBuilder(new BigInteger(1, hash).toString(16));
            while (hex.length() < 32) {
                hex.insert(0, "0");
            }
            md5check = hex.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.e("StringUtils", e.getLocalizedMessage());
        }
        
        return md5check;
    }
}
