// Stand-in for the widget library's calendar helpers (com.sobot.widget.ui.calenderview.CalendarUtil).
package com.sobot.widget.ui.calenderview;

import android.text.TextUtils;

import java.util.TimeZone;

public final class CalendarUtil {

    /**
     * 日历使用的时区 id（如 "GMT+08:00"），为空时用系统时区
     */
    public static String zone;

    private CalendarUtil() {
    }

    /**
     * 毫秒数所在的那一天
     */
    public static Calendar getCalendarByLong(long timeInMillis) {
        java.util.Calendar calendar = newCalendar();
        calendar.setTimeInMillis(timeInMillis);
        return new Calendar(calendar.get(java.util.Calendar.YEAR),
                calendar.get(java.util.Calendar.MONTH) + 1, calendar.get(java.util.Calendar.DAY_OF_MONTH));
    }

    static java.util.Calendar newCalendar() {
        return java.util.Calendar.getInstance(TextUtils.isEmpty(zone) ? TimeZone.getDefault() : TimeZone.getTimeZone(zone));
    }

    static Calendar today() {
        return getCalendarByLong(System.currentTimeMillis());
    }

    static int getMonthDaysCount(int year, int month) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    /**
     * @return 这个月 1 号是星期几，0 是星期日
     */
    static int getMonthFirstWeekday(int year, int month) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.get(java.util.Calendar.DAY_OF_WEEK) - 1;
    }
}
