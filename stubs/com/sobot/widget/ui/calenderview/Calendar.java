// Stand-in for the widget library's calendar day (com.sobot.widget.ui.calenderview.Calendar).
package com.sobot.widget.ui.calenderview;

import java.io.Serializable;
import java.util.Locale;

/**
 * 日历上的一天（年、月 1-12、日），时间按 CalendarUtil.zone 时区（为空时用系统时区）计算
 */
public class Calendar implements Serializable, Comparable<Calendar> {

    final int year;
    final int month;
    final int day;

    Calendar(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * @return 这一天 0 点的毫秒数
     */
    public long getTimeInMillis() {
        java.util.Calendar calendar = CalendarUtil.newCalendar();
        calendar.clear();
        calendar.set(year, month - 1, day, 0, 0, 0);
        return calendar.getTimeInMillis();
    }

    @Override
    public int compareTo(Calendar other) {
        if (year != other.year) {
            return year < other.year ? -1 : 1;
        }
        if (month != other.month) {
            return month < other.month ? -1 : 1;
        }
        return day == other.day ? 0 : (day < other.day ? -1 : 1);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Calendar && compareTo((Calendar) o) == 0;
    }

    @Override
    public int hashCode() {
        return (year * 100 + month) * 100 + day;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }
}
