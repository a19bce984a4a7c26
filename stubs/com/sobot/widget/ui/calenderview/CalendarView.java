// Stand-in for the widget library's month calendar with range selection (com.sobot.widget.ui.calenderview.CalendarView).
package com.sobot.widget.ui.calenderview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 月视图日历：顶部星期栏，下面左右滑动翻月；点选两天得到一个日期范围。
 * 第一次点选（或已选完一段后再点）是开始日期，之后点更晚的日期是结束日期，点更早的日期重新作为开始日期，
 * 再点开始日期本身则这一天既是开始也是结束（回调里 isEnd 为 false）。
 */
public class CalendarView extends LinearLayout {

    public interface OnCalendarInterceptListener {
        /**
         * @return true:这一天不可选
         */
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    public interface OnCalendarRangeSelectListener {
        /**
         * 点了可选范围（setRange）以外的日期
         */
        void onCalendarSelectOutOfRange(Calendar calendar);

        /**
         * 选出的范围超过限定的天数
         */
        void onSelectOutOfRange(Calendar calendar, boolean isOutOfMinRange);

        /**
         * @param isEnd true:选的是结束日期
         */
        void onCalendarRangeSelect(Calendar calendar, boolean isEnd);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    private static final int COLOR_THEME = 0xFF0DAEAF;
    private static final int COLOR_RANGE = 0x260DAEAF;
    private static final int COLOR_TEXT = 0xFF161616;
    private static final int COLOR_DISABLED = 0xFFBDC3D1;

    private Calendar minDate = new Calendar(1970, 1, 1);
    private Calendar maxDate = new Calendar(2099, 12, 31);
    private Calendar selectStart;
    private Calendar selectEnd;

    private OnCalendarInterceptListener interceptListener;
    private OnCalendarRangeSelectListener rangeSelectListener;
    private OnMonthChangeListener monthChangeListener;

    private final ViewPager viewPager;
    private final MonthAdapter adapter = new MonthAdapter();

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout weekBar = new LinearLayout(context);
        weekBar.setOrientation(HORIZONTAL);
        String[] weeks = {"日", "一", "二", "三", "四", "五", "六"};
        for (String week : weeks) {
            TextView textView = new TextView(context);
            textView.setText(week);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(0xFF8B98AD);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            weekBar.addView(textView, new LayoutParams(0, dp(40), 1));
        }
        addView(weekBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (monthChangeListener != null) {
                    monthChangeListener.onMonthChange(yearOf(position), monthOf(position));
                }
            }
        });
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(46) * 6));
        viewPager.setCurrentItem(positionOfToday(), false);
    }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        interceptListener = listener;
    }

    public void setOnCalendarRangeSelectListener(OnCalendarRangeSelectListener listener) {
        rangeSelectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    /**
     * 可选日期范围（含两端），月份 1-12
     *
     * @param zone 计算日期所用的时区，为空时不改
     */
    public void setRange(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay, String zone) {
        if (!TextUtils.isEmpty(zone)) {
            CalendarUtil.zone = zone;
        }
        minDate = new Calendar(minYear, minMonth, minDay);
        maxDate = new Calendar(maxYear, maxMonth, maxDay);
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(positionOfToday(), false);
    }

    public int getCurYear() {
        return CalendarUtil.today().year;
    }

    public int getCurMonth() {
        return CalendarUtil.today().month;
    }

    public int getCurDay() {
        return CalendarUtil.today().day;
    }

    /**
     * 设置已选的开始日期（不回调），已选的结束日期被清掉
     */
    public void setSelectStartCalendar(Calendar calendar) {
        selectStart = calendar;
        selectEnd = null;
        adapter.refresh();
    }

    /**
     * 设置已选的结束日期（不回调），需先有不晚于它的开始日期
     */
    public void setSelectEndCalendar(Calendar calendar) {
        if (selectStart != null && calendar != null && calendar.compareTo(selectStart) >= 0) {
            selectEnd = calendar;
            adapter.refresh();
        }
    }

    public void clearSelectRange() {
        selectStart = null;
        selectEnd = null;
        adapter.refresh();
    }

    /**
     * 翻到今天所在的月
     */
    public void scrollToCurrent() {
        viewPager.setCurrentItem(positionOfToday(), false);
    }

    private void onDayClick(Calendar calendar) {
        if (calendar.compareTo(minDate) < 0 || calendar.compareTo(maxDate) > 0) {
            if (rangeSelectListener != null) {
                rangeSelectListener.onCalendarSelectOutOfRange(calendar);
            }
            return;
        }
        if (interceptListener != null && interceptListener.onCalendarIntercept(calendar)) {
            interceptListener.onCalendarInterceptClick(calendar, true);
            return;
        }
        boolean isEnd;
        if (selectStart == null || selectEnd != null || calendar.compareTo(selectStart) < 0) {
            selectStart = calendar;
            selectEnd = null;
            isEnd = false;
        } else if (calendar.equals(selectStart)) {
            selectEnd = calendar;
            isEnd = false;
        } else {
            selectEnd = calendar;
            isEnd = true;
        }
        adapter.refresh();
        if (rangeSelectListener != null) {
            rangeSelectListener.onCalendarRangeSelect(calendar, isEnd);
        }
    }

    private int monthCount() {
        return (maxDate.year - minDate.year) * 12 + maxDate.month - minDate.month + 1;
    }

    private int yearOf(int position) {
        return minDate.year + (minDate.month - 1 + position) / 12;
    }

    private int monthOf(int position) {
        return (minDate.month - 1 + position) % 12 + 1;
    }

    private int positionOfToday() {
        Calendar today = CalendarUtil.today();
        int position = (today.year - minDate.year) * 12 + today.month - minDate.month;
        return Math.max(0, Math.min(position, monthCount() - 1));
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 一页一个月，6 行 7 列
     */
    private class MonthAdapter extends PagerAdapter {
        private final List<MonthView> pages = new ArrayList<>();

        @Override
        public int getCount() {
            return Math.max(0, monthCount());
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            MonthView page = new MonthView(container.getContext(), yearOf(position), monthOf(position));
            container.addView(page);
            pages.add(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
            pages.remove(object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        void refresh() {
            for (MonthView page : pages) {
                page.bind();
            }
        }
    }

    private class MonthView extends LinearLayout {
        private final int year;
        private final int month;
        private final TextView[] cells = new TextView[42];

        MonthView(Context context, int year, int month) {
            super(context);
            this.year = year;
            this.month = month;
            setOrientation(VERTICAL);
            for (int row = 0; row < 6; row++) {
                LinearLayout line = new LinearLayout(context);
                line.setOrientation(HORIZONTAL);
                for (int col = 0; col < 7; col++) {
                    TextView cell = new TextView(context);
                    cell.setGravity(Gravity.CENTER);
                    cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    line.addView(cell, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    cells[row * 7 + col] = cell;
                }
                addView(line, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(46)));
            }
            bind();
        }

        void bind() {
            int first = CalendarUtil.getMonthFirstWeekday(year, month);
            int days = CalendarUtil.getMonthDaysCount(year, month);
            for (int i = 0; i < cells.length; i++) {
                TextView cell = cells[i];
                int day = i - first + 1;
                if (day < 1 || day > days) {
                    cell.setText("");
                    cell.setBackground(null);
                    cell.setOnClickListener(null);
                    cell.setClickable(false);
                    continue;
                }
                final Calendar calendar = new Calendar(year, month, day);
                cell.setText(String.valueOf(day));
                boolean enabled = calendar.compareTo(minDate) >= 0 && calendar.compareTo(maxDate) <= 0;
                boolean edge = calendar.equals(selectStart) || calendar.equals(selectEnd);
                boolean inRange = selectStart != null && selectEnd != null
                        && calendar.compareTo(selectStart) > 0 && calendar.compareTo(selectEnd) < 0;
                if (edge) {
                    GradientDrawable circle = new GradientDrawable();
                    circle.setShape(GradientDrawable.OVAL);
                    circle.setColor(COLOR_THEME);
                    cell.setBackground(circle);
                    cell.setTextColor(Color.WHITE);
                } else if (inRange) {
                    cell.setBackgroundColor(COLOR_RANGE);
                    cell.setTextColor(COLOR_TEXT);
                } else {
                    cell.setBackground(null);
                    cell.setTextColor(enabled ? COLOR_TEXT : COLOR_DISABLED);
                }
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDayClick(calendar);
                    }
                });
            }
        }
    }
}
