/*
 * Checks that the day, week and month ranges from SobotDateUtils are computed in the zone passed
 * in, not in the device's default zone. The default zone is switched to Los Angeles for the test
 * and restored in a finally block. A range built in the wrong zone would then not start at a
 * Shanghai midnight. The helper at checks each range start as a midnight, and each range end is
 * checked as the next start minus one millisecond.
 */
package com.sobot.callbase;

import com.sobot.callbase.utils.SobotDateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The date ranges of SobotDateUtils. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SobotDateUtilsTest {

    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * Reads a millisecond time in the given zone and fails unless it is exactly midnight there;
     * none of the four fields can be negative, so their sum is 0 only when all of them are 0.
     */
    private static Calendar at(long time, String zone) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(zone));
        calendar.setTimeInMillis(time);
        assertEquals(0, calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) + calendar.get(Calendar.SECOND)
                + calendar.get(Calendar.MILLISECOND));
        return calendar;
    }

    @Test
    public void rangesAreWholeDaysWeeksFromMondayAndMonthsInTheGivenZone() {
        TimeZone device = TimeZone.getDefault();
        // Shanghai has no summer time and sits 15 or 16 hours from Los Angeles, so a midnight in
        // one zone is never a midnight in the other.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        try {
            String zone = "Asia/Shanghai";
            long now = System.currentTimeMillis();
            long today = SobotDateUtils.getDayStart(zone);
            at(today, zone);
            assertTrue(today <= now && now <= SobotDateUtils.getDayEnd(zone));
            assertEquals(today + DAY - 1, SobotDateUtils.getDayEnd(zone));
            assertEquals(today - DAY, SobotDateUtils.getYesterDayStart(zone));
            assertEquals(today - 1, SobotDateUtils.getYesterDayEnd(zone));

            long week = SobotDateUtils.getWeekStart(zone);
            assertEquals(Calendar.MONDAY, at(week, zone).get(Calendar.DAY_OF_WEEK));
            assertTrue(week <= today && today < week + 7 * DAY);
            assertEquals(week + 7 * DAY - 1, SobotDateUtils.getWeekEnd(zone));
            assertEquals(week - 7 * DAY, SobotDateUtils.getLastWeekStart(zone));
            assertEquals(week - 1, SobotDateUtils.getLastWeekEnd(zone));

            long month = SobotDateUtils.getMonthStart(zone);
            Calendar monthStart = at(month, zone);
            assertEquals(1, monthStart.get(Calendar.DAY_OF_MONTH));
            // No month has more than 31 days, so today's start is at most 30 days after the
            // month's start: on the 31st, today - month is exactly 30 * DAY.
            assertTrue(month <= today && today - month < 31 * DAY);
            // Calendar month arithmetic copes with months of different lengths: one month on from
            // this month's first is next month's first, and two months back from there is last
            // month's first.
            monthStart.add(Calendar.MONTH, 1);
            assertEquals(monthStart.getTimeInMillis() - 1, SobotDateUtils.getMonthEnd(zone));
            monthStart.add(Calendar.MONTH, -2);
            assertEquals(monthStart.getTimeInMillis(), SobotDateUtils.getLastMonthStart(zone));
            assertEquals(month - 1, SobotDateUtils.getLastMonthEnd(zone));

            // Forty days back always lands in an earlier month, which tests the Date overloads
            // away from the current ranges.
            Date picked = new Date(now - 40 * DAY);
            long pickedStart = SobotDateUtils.getDayStart(picked, zone);
            at(pickedStart, zone);
            assertTrue(pickedStart <= picked.getTime() && picked.getTime() - pickedStart < DAY);
            assertEquals(pickedStart + DAY - 1, SobotDateUtils.getDayEnd(picked, zone));

            // An empty zone name is expected to give the same day start as the default zone set
            // above.
            assertEquals(SobotDateUtils.getDayStart("America/Los_Angeles"), SobotDateUtils.getDayStart(""));
        } finally {
            TimeZone.setDefault(device);
        }
    }
}
