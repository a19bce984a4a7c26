// Stand-in for the maker's com.sobot.utils.SobotDateUtil (date formatting), written from its callers.
package com.sobot.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SobotDateUtil {
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public static final SimpleDateFormat DATE_FORMAT2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public static final SimpleDateFormat DATE_FORMAT3 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    /**
     * 毫秒时间戳按给定格式转为文字
     */
    public static String toDate(long millis, SimpleDateFormat format) {
        synchronized (format) {
            return format.format(new Date(millis));
        }
    }

    /**
     * 文字按给定格式转为日期，格式不符时返回 null
     */
    public static Date parse(String text, SimpleDateFormat format) {
        if (text == null) {
            return null;
        }
        synchronized (format) {
            try {
                return format.parse(text);
            } catch (ParseException e) {
                return null;
            }
        }
    }
}
