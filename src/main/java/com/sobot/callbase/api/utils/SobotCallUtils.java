/*
 * Static helpers for a calling feature: masking phone numbers, turning millisecond timestamps into
 * short display strings for call records and tasks, opening a date-time picker that writes its
 * result into a TextView, and checking runtime permissions. The record and task formatters compare
 * the timestamp's year and day of year with today and yesterday to pick a pattern, then format
 * through toDate with the shared static SimpleDateFormat fields. When CommonUtils.getTimeZone()
 * returns a non-empty zone, formatCallRecordTime and formatCallTaskTime set the process-wide
 * default time zone and the zone of the shared formatters they use, and both changes outlast the
 * call.
 */
package com.sobot.callbase.api.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sobot.callbase.R;
import com.sobot.callbase.utils.CommonUtils;
import com.sobot.callbase.widget.timePicker.SobotTimePickerView;
import com.sobot.utils.SobotDateUtil;
import com.sobot.utils.SobotLogUtils;
import com.sobot.utils.SobotStringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class SobotCallUtils {

    /**
     * All patterns use the device default locale; setTimeZone calls in the formatters below change
     * these shared instances for every later caller.
     */
    public static final SimpleDateFormat DATE_FORMAT0 = new SimpleDateFormat("HH:mm", Locale.getDefault());
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public static final SimpleDateFormat DATE_FORMAT2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public static final SimpleDateFormat DATE_FORMAT3 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    public static final SimpleDateFormat DATE_FORMAT4 = new SimpleDateFormat("mm:ss", Locale.getDefault());
    public static final SimpleDateFormat DATE_FORMAT5 = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());


    public static final SimpleDateFormat DATE_FORMAT6 = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault());
    public static final SimpleDateFormat DATE_FORMAT7 = new SimpleDateFormat("MM-dd", Locale.getDefault());
    public static final SimpleDateFormat DATE_FORMAT8 = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());




    /**
     * Matches an optional sign followed by zero or more digits, so "", "+" and "-" also count as
     * integers; a null argument makes matcher throw. The pattern is compiled again on every call.
     */
    public static boolean isInteger(String str) {
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }


    /**
     * 隐藏部分号码 中间用*代替
     */
    public static String hidePhone(String txtPhone, int phoneNumberTypes) {

        // Null or empty input gives an empty string rather than null.
        if (TextUtils.isEmpty(txtPhone)) {
            return "";
        }
        //不是数子就不处理了
        if (!isInteger(txtPhone)) {
            // Anything with spaces, dashes or other non-digit characters, such as "138 1234 5678",
            // comes back unmasked.
            return txtPhone;
        }
        //不隐藏的情况
        if (txtPhone.length() < 5) {
            // Numbers under five characters are never masked; this also keeps the substring(4)
            // below within range.
            return txtPhone;
        }
        //直呼必须隐藏
        if (1 == phoneNumberTypes) {
            // Type 1 always keeps the last four characters visible and puts four asterisks before
            // them.
            String phone = "";
            if (txtPhone.length() < 8) {
                // Lengths 5 to 7 lose their first four characters, e.g. "1234567" becomes
                // "****567".
                phone = "****" + txtPhone.substring(4, txtPhone.length());
            } else {
                // For 8 or more characters, everything before the last eight is kept, the next
                // four are masked and the last four kept: "13812345678" gives start "138", end
                // "5678", result "138****5678".
                String start = txtPhone.substring(0, txtPhone.length() - 8);
                String end = txtPhone.substring(txtPhone.length() - 4, txtPhone.length());
                phone = start + "****" + end;
            }
            return phone;
        }
        // Type 2 replaces only the last four characters, e.g. "13812345678" becomes "1381234****".
        if (2 == phoneNumberTypes) {
            String start = txtPhone.substring(0, txtPhone.length() - 4);
            return start + "****";
        }
        // Any other type value leaves the number unchanged.
        return txtPhone;
    }





    /**
     * 将毫秒字符串转换成通话记录中的时间格式
     */
    public static String formatCallRecordTime(Context context, String millisecondDate) {
        // Long.parseLong throws NumberFormatException for null or non-numeric text, and nothing
        // here catches it.
        return formatCallRecordTime(context, Long.parseLong(millisecondDate));
    }

    /**
     * 返回通话记录中的时间格式
     *
     * @param context
     * @param millisecondDate
     * @return
     */
    public static String formatCallRecordTime(Context context, long millisecondDate) {

        StringBuffer date = new StringBuffer();
        Calendar nowCalendar = Calendar.getInstance();
        Calendar yesterdayCalendar = Calendar.getInstance();
        // Subtracting a day rolls across year boundaries (on January 1 it gives December 31 of the
        // previous year), which is why YEAR and DAY_OF_YEAR are both compared below.
        yesterdayCalendar.add(Calendar.DAY_OF_YEAR, -1);
        //判断需要调整时区时的时区
        String timeZone = CommonUtils.getTimeZone();
        // TimeZone.setDefault changes the zone for the whole process, so every later
        // Calendar.getInstance() and default-zone formatter uses it; an unknown ID makes
        // TimeZone.getTimeZone return GMT.
        if (!SobotStringUtils.isEmpty(timeZone)) {
            //这个是当前默认使用的时区
            TimeZone.setDefault(TimeZone.getTimeZone(timeZone));
        }
        Calendar yearCalendar = Calendar.getInstance();
        //获取该毫秒层级时间
        Date time = new Date();
        time.setTime(millisecondDate);
        yearCalendar.setTime(time);
        // Today gives only the time, e.g. "14:05".
        if (yearCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR) && yearCalendar.get(Calendar.DAY_OF_YEAR) == nowCalendar.get(Calendar.DAY_OF_YEAR)) {
            //获取当日时分
            if (!SobotStringUtils.isEmpty(timeZone)) {
                DATE_FORMAT0.setTimeZone(TimeZone.getTimeZone(timeZone));
            }
            date.append(toDate(millisecondDate, DATE_FORMAT0));
            return date.toString();
        }
        // Yesterday gives the localized yesterday string, a newline, then the time.
        if (yearCalendar.get(Calendar.YEAR) == yesterdayCalendar.get(Calendar.YEAR) && yearCalendar.get(Calendar.DAY_OF_YEAR) == yesterdayCalendar.get(Calendar.DAY_OF_YEAR)) {
            if (!SobotStringUtils.isEmpty(timeZone)) {
                DATE_FORMAT0.setTimeZone(TimeZone.getTimeZone(timeZone));
            }
            date.append(context.getResources().getString(R.string.sobot_call_yesterday)).append("\n").append(toDate(millisecondDate, DATE_FORMAT0));
            return date.toString();
        }
        // Earlier this year gives month-day and time on two lines, e.g. "03-08\n14:05".
        if (yearCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)) {
            if (!SobotStringUtils.isEmpty(timeZone)) {
                DATE_FORMAT0.setTimeZone(TimeZone.getTimeZone(timeZone));
            }
            if (!SobotStringUtils.isEmpty(timeZone)) {
                DATE_FORMAT7.setTimeZone(TimeZone.getTimeZone(timeZone));
            }
            date.append(toDate(millisecondDate, DATE_FORMAT7)).append("\n").append(toDate(millisecondDate, DATE_FORMAT0));
            return date.toString();
        }
        // Any other year gives "yyyy-MM-dd" then the time on a second line; when timeZone is empty
        // the formatters keep whatever zone an earlier call set.
        if (!SobotStringUtils.isEmpty(timeZone)) {
            DATE_FORMAT0.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        if (!SobotStringUtils.isEmpty(timeZone)) {
            DATE_FORMAT2.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        date.append(toDate(millisecondDate, DATE_FORMAT2)).append("\n").append(toDate(millisecondDate, DATE_FORMAT0));
        return date.toString();
    }


    /**
     * 返回任务中用到的时间格式
     *
     * @param context
     * @param millisecondDate
     * @return
     */
    public static String formatCallTaskTime(Context context, long millisecondDate) {
        // Uses the same time-zone steps as formatCallRecordTime but only tells this year apart
        // from other years, and returns a single line.
        StringBuffer date = new StringBuffer();
        Calendar nowCalendar = Calendar.getInstance();
        Calendar yesterdayCalendar = Calendar.getInstance();
        yesterdayCalendar.add(Calendar.DAY_OF_YEAR, -1);
        //判断需要调整时区时的时区
        String timeZone = CommonUtils.getTimeZone();
        if (!SobotStringUtils.isEmpty(timeZone)) {
            //这个是当前默认使用的时区
            TimeZone.setDefault(TimeZone.getTimeZone(timeZone));
        }

        Calendar yearCalendar = Calendar.getInstance();
        //获取该毫秒层级时间
        Date time = new Date();
        time.setTime(millisecondDate);
        yearCalendar.setTime(time);
        // Same year gives "MM-dd HH:mm", e.g. "03-08 14:05".
        if (yearCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)) {
            if (!SobotStringUtils.isEmpty(timeZone)) {
                DATE_FORMAT8.setTimeZone(TimeZone.getTimeZone(timeZone));
            }
            date.append(toDate(millisecondDate, DATE_FORMAT8));
            return date.toString();
        }
        if (!SobotStringUtils.isEmpty(timeZone)) {
            DATE_FORMAT3.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        // Other years give "yyyy-MM-dd HH:mm".
        date.append(toDate(millisecondDate, DATE_FORMAT3));
        return date.toString();
    }






    /**
     * 将毫秒数时间按指定格式转换
     *
     * @param millisecondDate   毫秒时间
     * @param dateSimpleFormate 输出格式
     * @return
     */
    public static String toDate(String millisecondDate, SimpleDateFormat dateSimpleFormate) {
        String newDate = "";
        try {
            // A non-numeric string makes parseLong throw; the exception is printed and caught, and
            // the method returns an empty string.
            Date date = new Date(Long.parseLong(millisecondDate));
            return dateSimpleFormate.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return newDate;
    }


    /**
     * 将毫秒数时间按指定格式转换
     *
     * @param millisecondDate   毫秒时间
     * @param dateSimpleFormate 输出格式
     * @return
     */
    public static String toDate(long millisecondDate, SimpleDateFormat dateSimpleFormate) {
        String newDate = "";
        try {
            // Any exception from formatting is printed and swallowed, giving an empty string
            // instead.
            Date date = new Date(millisecondDate);
            return dateSimpleFormate.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return newDate;
    }

    /**
     * 将毫秒字符串转换成通话记录中的时间格式
     */
    public static String formatCallRecordTimeWithSecend(Context context, String millisecondDate) {
        // Unparseable text throws NumberFormatException from here.
        return formatCallRecordTimeWithSecend(context, Long.parseLong(millisecondDate));
    }

    /**
     * 返回通话记录中的时间格式，不调整时区
     */
    public static String formatCallRecordTimeWithSecend(Context context, long millisecondDate) {
        // Unlike formatCallRecordTime, this neither reads nor changes any time zone, formats
        // through SobotDateUtil.toDate, and always returns one line; none of its patterns include
        // seconds.
        StringBuffer date = new StringBuffer();
        Calendar nowCalendar = Calendar.getInstance();
        Calendar yesterdayCalendar = Calendar.getInstance();
        yesterdayCalendar.add(Calendar.DAY_OF_YEAR, -1);
        Calendar yearCalendar = Calendar.getInstance();
        //获取该毫秒层级时间
        Date time = new Date();
        time.setTime(millisecondDate);
        yearCalendar.setTime(time);
        if (yearCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR) && yearCalendar.get(Calendar.DAY_OF_YEAR) == nowCalendar.get(Calendar.DAY_OF_YEAR)) {
            //0代表今天,直接返回 小时:分钟
            date.append(SobotDateUtil.toDate(millisecondDate, DATE_FORMAT0));
            return date.toString();
        }
        if (yearCalendar.get(Calendar.YEAR) == yesterdayCalendar.get(Calendar.YEAR) && yearCalendar.get(Calendar.DAY_OF_YEAR) == yesterdayCalendar.get(Calendar.DAY_OF_YEAR)) {
            //1 昨天,直接返回 昨天+小时:分钟
            date.append(context.getResources().getString(R.string.sobot_call_yesterday) + " ").append(SobotDateUtil.toDate(millisecondDate, DATE_FORMAT0));
            return date.toString();
        }
        if (yearCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)) {
            //2 同年,直接返回 月-日+小时:分钟
            date.append(SobotDateUtil.toDate(millisecondDate, DATE_FORMAT8));
            return date.toString();
        }
        //3 非同年，直接返回 年-月-日+小时:分钟
        date.append(SobotDateUtil.toDate(millisecondDate, DATE_FORMAT3));
        return date.toString();
    }


    /**
     * 弹出 时间选择器
     * date 默认当前时间  两位数
     */
    public static void openTimePickerView(Context context, View view, Date date) {
        // A null date leaves the picker starting at the current time.
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }

        // On confirm, the chosen date is written as "yyyy-MM-dd HH:mm:ss" only when the callback's
        // view is a TextView; setType shows year, month, day, hour and minute columns and hides
        // seconds.
        SobotTimePickerView timePickerView = new SobotTimePickerView.Builder(context, new SobotTimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                if (v instanceof TextView) {
                    TextView tv = (TextView) v;
                    tv.setText(DATE_FORMAT.format(date));
                }
            }
        }).setType(new boolean[]{true, true, true, true, true, false})
                .setLabel("年", "月", "日", "时", "分", "")
                .isCenterLabel(false)
                .setDividerColor(context.getResources().getColor(R.color.sobot_call_line_color))
                .setContentSize(17)
                .setSubCalSize(14)
                .setTextColorCenter(context.getResources().getColor(R.color.sobot_call_wenzi_gray1))
                .setTextColorOut(context.getResources().getColor(R.color.sobot_call_wenzi_gray2))
                .setTitleBgColor(context.getResources().getColor(R.color.sobot_call_white_to_gray_bg_color))
                .setCancelColor(context.getResources().getColor(R.color.sobot_color))
                .setSubmitColor(context.getResources().getColor(R.color.sobot_call_wenzi_white))
                .setDate(calendar)
                .setBgColor(context.getResources().getColor(R.color.sobot_call_wenzi_white_to_gray1))
                .setBackgroundId(Integer.MIN_VALUE)
                .setDecorView(null)
                .setLineSpacingMultiplier(2f)
                .build();

        timePickerView.show(view);
    }







    /**
     * Returns false at the first denied permission without checking the rest; an empty array
     * returns true. Below Android 6.0 permissions are granted at install time, so the check is
     * skipped.
     */
    public static boolean checkPermissions(Context ctx, String[] permissions) {
        // Android 6.0 以下并不需要真正的动态获取权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(ctx, permission) != PackageManager.PERMISSION_GRANTED) {
                // Each permission's result is logged at debug level as it is checked.
                SobotLogUtils.d("Permission " + permission + " is denied");
                return false;
            } else {
                SobotLogUtils.d("Permission " + permission + " is granted");
            }
        }
        return true;
    }



}
