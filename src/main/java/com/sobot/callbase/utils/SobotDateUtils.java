/*
 * Computes millisecond boundaries of today, yesterday, this and last week, and this and last month
 * in a given time zone, plus a few display formats. Every range begins from dayStart, which zeroes
 * the time of day. An end is found by moving to the next period's start and subtracting one
 * millisecond, so each end is inclusive. The previous period's end is always exactly one
 * millisecond before the current start.
 */
package com.sobot.callbase.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期工具：时间段的起止毫秒数（按给定时区，空时区按设备时区；一周从周一开始）和时长格式化
 */
public class SobotDateUtils {

    /**
     * Shared date-only format in the device's default locale and time zone; unlike formatYMDHM, it
     * never receives a zone argument.
     */
    public static final SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    private static TimeZone timeZone(String zone) {
        // Null or empty uses the device zone; an ID Java does not recognise yields GMT.
        return TextUtils.isEmpty(zone) ? TimeZone.getDefault() : TimeZone.getTimeZone(zone);
    }

    /**
     * date（null 为当前时间）在时区中当天 0 点的日历
     */
    private static Calendar dayStart(Date date, String zone) {
        Calendar calendar = Calendar.getInstance(timeZone(zone));
        if (date != null) {
            // The given instant is read in the chosen zone, so its calendar day can differ from
            // the device's day.
            calendar.setTime(date);
        }
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    // 一天的最后一毫秒
    private static long endOf(Calendar nextStart) {
        // Example: a next start of 00:00:00.000 gives 23:59:59.999 on the day before.
        return nextStart.getTimeInMillis() - 1;
    }

    public static long getDayStart(String zone) {
        return dayStart(null, zone).getTimeInMillis();
    }

    public static long getDayEnd(String zone) {
        Calendar c = dayStart(null, zone);
        // Adding a calendar day rather than a fixed 24 hours keeps the result at midnight even
        // across a daylight-saving change.
        c.add(Calendar.DAY_OF_MONTH, 1);
        return endOf(c);
    }

    public static long getDayStart(Date date, String zone) {
        return dayStart(date, zone).getTimeInMillis();
    }

    public static long getDayEnd(Date date, String zone) {
        Calendar c = dayStart(date, zone);
        c.add(Calendar.DAY_OF_MONTH, 1);
        return endOf(c);
    }

    public static long getYesterDayStart(String zone) {
        Calendar c = dayStart(null, zone);
        c.add(Calendar.DAY_OF_MONTH, -1);
        return c.getTimeInMillis();
    }

    public static long getYesterDayEnd(String zone) {
        // Yesterday ends one millisecond before today's midnight.
        return endOf(dayStart(null, zone));
    }

    // 本周一 0 点
    private static Calendar weekStart(String zone) {
        Calendar c = dayStart(null, zone);
        // DAY_OF_WEEK counts Sunday as 1 and Monday as 2. Wednesday (4) gives offset 2, Monday
        // gives 0, and Sunday (1) gives (1-2+7)%7 = 6, so Sunday belongs to the week that began
        // six days earlier.
        int offset = (c.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7;
        c.add(Calendar.DAY_OF_MONTH, -offset);
        return c;
    }

    public static long getWeekStart(String zone) {
        return weekStart(zone).getTimeInMillis();
    }

    public static long getWeekEnd(String zone) {
        Calendar c = weekStart(zone);
        // Next Monday at 0:00, so the end is Sunday 23:59:59.999.
        c.add(Calendar.DAY_OF_MONTH, 7);
        return endOf(c);
    }

    public static long getLastWeekStart(String zone) {
        Calendar c = weekStart(zone);
        c.add(Calendar.DAY_OF_MONTH, -7);
        return c.getTimeInMillis();
    }

    public static long getLastWeekEnd(String zone) {
        return endOf(weekStart(zone));
    }

    // 本月 1 日 0 点
    private static Calendar monthStart(String zone) {
        Calendar c = dayStart(null, zone);
        // The time is already zeroed by dayStart, so only the day changes.
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c;
    }

    public static long getMonthStart(String zone) {
        return monthStart(zone).getTimeInMillis();
    }

    public static long getMonthEnd(String zone) {
        Calendar c = monthStart(zone);
        // Example: in February the start is 1 Feb, adding a month gives 1 Mar, and the end is the
        // last day of February at 23:59:59.999, in leap years too.
        c.add(Calendar.MONTH, 1);
        return endOf(c);
    }

    public static long getLastMonthStart(String zone) {
        Calendar c = monthStart(zone);
        // Stepping back from day 1 never hits a missing day, so the month arithmetic has no
        // end-of-month clamping.
        c.add(Calendar.MONTH, -1);
        return c.getTimeInMillis();
    }

    public static long getLastMonthEnd(String zone) {
        return endOf(monthStart(zone));
    }

    /**
     * 毫秒时间格式化为 yyyy-MM-dd HH:mm
     */
    public static String formatYMDHM(long time, String zone) {
        // A new formatter is built on each call so the zone set here does not leak into other
        // calls.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        format.setTimeZone(timeZone(zone));
        return format.format(new Date(time));
    }

    /**
     * 通话时长（秒）格式化为 HH:mm:ss
     */
    public static String formatCallTimeDuration(long seconds) {
        // Negative durations are shown as zero.
        if (seconds < 0) {
            seconds = 0;
        }
        // Example: 3725 s gives "01:02:05". Hours do not wrap, so 360000 s gives "100:00:00".
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * 录音时长（秒）格式化为 mm:ss
     */
    public static String formatCallTimeDurationTwo(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        // Minutes are not split into hours: 3725 s gives "62:05".
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }
}
