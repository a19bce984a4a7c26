/*
 * Builds a bottom sheet entirely in code. A full-size dimming frame is added to a host ViewGroup;
 * it holds a title bar with cancel and confirm buttons and a row of six wheels for year, month,
 * day, hour, minute and second. Builder collects the styling, visibility flags, labels, start date
 * and listener, and the constructor builds all views once, filling the wheels so each index maps
 * directly to a date field. show adds the frame and plays the enter animation; dismiss plays the
 * exit animation and removes the frame afterwards. Confirm turns the wheel indices back into a
 * Date.
 */
package com.sobot.callbase.widget.timePicker;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sobot.callbase.R;
import com.sobot.callbase.widget.timePicker.lib.SobotWheelView;
import com.sobot.callbase.widget.timePicker.listener.SobotOnItemSelectedListener;
import com.sobot.callbase.widget.timePicker.model.SobotIPickerViewData;
import com.sobot.callbase.widget.timePicker.utils.SobotPickerViewAnimateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 时间选择器：从页面底部滑出，年、月、日、时、分、秒各一列滚轮（按 setType 显示其中几列），
 * 点“确定”回调所选时间并收起，点“取消”、点外面的遮罩或按返回键收起。
 * 不显示的列保留 setDate 给出的值。
 */
public class SobotTimePickerView {
    /**
     * The year wheel covers 1900 to 2100 inclusive; its index is the year minus START_YEAR.
     */
    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    private final Builder mBuilder;
    private final Context mContext;
    private final ViewGroup mDecorView;
    private final FrameLayout mRootView;
    private final LinearLayout mContentView;
    /**
     * Indexed 0 to 5 as year, month, day, hour, minute and second; the labels and type arrays use
     * the same order.
     */
    private final SobotWheelView[] mWheels = new SobotWheelView[6];
    private boolean mShowing;
    /**
     * True from the start of the exit animation until removal, so repeated dismiss calls do
     * nothing in between.
     */
    private boolean mDismissing;
    /**
     * View passed to the latest show call, handed back to the listener on confirm.
     */
    private View mClickView;

    public interface OnTimeSelectListener {
        /**
         * @param date 所选时间
         * @param v    show(v) 传入的 View
         */
        void onTimeSelect(Date date, View v);
    }

    private SobotTimePickerView(Builder builder) {
        mBuilder = builder;
        mContext = builder.context;
        // Without a decor view the context must be an Activity, because it is cast to reach the
        // content frame.
        if (builder.decorView != null) {
            mDecorView = builder.decorView;
        } else {
            mDecorView = (ViewGroup) ((Activity) mContext).getWindow().getDecorView().findViewById(android.R.id.content);
        }
        float density = mContext.getResources().getDisplayMetrics().density;

        // 遮罩：铺满页面，点击收起
        mRootView = new FrameLayout(mContext);
        mRootView.setBackgroundColor(builder.backgroundColor);
        // Clicks on the dim area dismiss; the content panel is clickable, so its clicks don't
        // reach here.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Focusable so it can receive the back key after show requests focus.
        mRootView.setFocusable(true);
        mRootView.setFocusableInTouchMode(true);
        mRootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the down event acts, so one back press dismisses once; returning false
                // otherwise lets other keys pass on.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && mShowing) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        // 底部内容：标题栏 + 滚轮
        mContentView = new LinearLayout(mContext);
        mContentView.setOrientation(LinearLayout.VERTICAL);
        // Consumes clicks inside the panel so they don't fall through to the dismissing frame.
        mContentView.setClickable(true);
        mContentView.setBackgroundColor(builder.bgColor);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        mRootView.addView(mContentView, contentParams);

        LinearLayout titleBar = new LinearLayout(mContext);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(builder.titleBgColor);
        int pad = (int) (15 * density);
        titleBar.setPadding(pad, 0, pad, 0);
        mContentView.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));

        TextView cancel = new TextView(mContext);
        cancel.setId(R.id.sobot_h1_picker_cancel);
        cancel.setText(R.string.sobot_call_cancel);
        cancel.setTextColor(builder.cancelColor);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.subCalSize);
        cancel.setGravity(Gravity.CENTER);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        titleBar.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A flexible spacer of weight 1 pushes the confirm button to the right end.
        titleBar.addView(new View(mContext), new LinearLayout.LayoutParams(0, 1, 1f));

        TextView submit = new TextView(mContext);
        submit.setId(R.id.sobot_h1_picker_submit);
        submit.setText(R.string.call_lbl_confirm);
        submit.setTextColor(builder.submitColor);
        submit.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.subCalSize);
        submit.setGravity(Gravity.CENTER);
        int hPad = (int) (14 * density);
        int vPad = (int) (5 * density);
        submit.setPadding(hPad, vPad, hPad, vPad);
        // 确定按钮为主题色底
        GradientDrawable submitBg = new GradientDrawable();
        submitBg.setColor(mContext.getResources().getColor(R.color.sobot_call_theme_color));
        submitBg.setCornerRadius(4 * density);
        submit.setBackground(submitBg);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date is read from the wheels before dismiss starts the exit animation.
                if (mBuilder.listener != null) {
                    mBuilder.listener.onTimeSelect(getSelectedDate(), mClickView);
                }
                dismiss();
            }
        });
        titleBar.addView(submit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout wheels = new LinearLayout(mContext);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        int wheelPad = (int) (8 * density);
        wheels.setPadding(wheelPad, wheelPad, wheelPad, wheelPad);
        mContentView.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < mWheels.length; i++) {
            SobotWheelView wheel = new SobotWheelView(mContext);
            wheel.setTextSize(builder.contentSize);
            wheel.setTextColorCenter(builder.textColorCenter);
            wheel.setTextColorOut(builder.textColorOut);
            wheel.setDividerColor(builder.dividerColor);
            wheel.setLineSpacingMultiplier(builder.lineSpacingMultiplier);
            // labels and type are read at indexes 0 to 5, so arrays given to the Builder need six
            // entries.
            wheel.setLabel(builder.labels[i]);
            wheel.isCenterLabel(builder.centerLabel);
            // Hidden wheels are GONE and take no width; the visible ones share the row by weight.
            wheel.setVisibility(builder.type[i] ? View.VISIBLE : View.GONE);
            wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            mWheels[i] = wheel;
        }
        // Without setDate, the wheels start at the current time.
        initWheels(builder.date != null ? builder.date : Calendar.getInstance());
    }

    private void initWheels(Calendar date) {
        // Years outside 1900 to 2100 are clamped. Example: 2024 gives index 124.
        int year = Math.max(START_YEAR, Math.min(END_YEAR, date.get(Calendar.YEAR)));
        mWheels[0].setItems(numbers(START_YEAR, END_YEAR));
        mWheels[0].setCurrentItem(year - START_YEAR);
        mWheels[1].setItems(numbers(1, 12));
        // Calendar.MONTH is 0-based and the list starts at 1, so the month value is its index:
        // index 0 shows 01.
        mWheels[1].setCurrentItem(date.get(Calendar.MONTH));
        // Days for the clamped year and month. Example: February 2024 gives 29 entries.
        mWheels[2].setItems(numbers(1, daysOf(year, date.get(Calendar.MONTH))));
        mWheels[2].setCurrentItem(date.get(Calendar.DAY_OF_MONTH) - 1);
        mWheels[3].setItems(numbers(0, 23));
        mWheels[3].setCurrentItem(date.get(Calendar.HOUR_OF_DAY));
        mWheels[4].setItems(numbers(0, 59));
        mWheels[4].setCurrentItem(date.get(Calendar.MINUTE));
        mWheels[5].setItems(numbers(0, 59));
        mWheels[5].setCurrentItem(date.get(Calendar.SECOND));
        // 年、月变化时，日的列按当月天数更新
        SobotOnItemSelectedListener updateDays = new SobotOnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Recomputes from both wheels' current indices, so moving either to February 2023
                // leaves 28 days.
                int days = daysOf(START_YEAR + mWheels[0].getCurrentItem(), mWheels[1].getCurrentItem());
                mWheels[2].setItems(numbers(1, days));
            }
        };
        mWheels[0].setOnItemSelectedListener(updateDays);
        mWheels[1].setOnItemSelectedListener(updateDays);
    }

    private static int daysOf(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Day 1 keeps the month from rolling over; the month is 0-based, so daysOf(2023, 1)
        // returns 28.
        calendar.set(year, month, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static List<NumberItem> numbers(int from, int to) {
        List<NumberItem> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(new NumberItem(i));
        }
        return list;
    }

    private Date getSelectedDate() {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes the milliseconds and any field not set below.
        calendar.clear();
        // Indices map back to values: the year adds 1900, the day adds 1 and the rest are used as
        // they are. Hidden wheels still hold the setDate or current-time values.
        calendar.set(START_YEAR + mWheels[0].getCurrentItem(), mWheels[1].getCurrentItem(), mWheels[2].getCurrentItem() + 1,
                mWheels[3].getCurrentItem(), mWheels[4].getCurrentItem(), mWheels[5].getCurrentItem());
        return calendar.getTime();
    }

    /**
     * 显示选择器；v 在选定时随时间一起回调
     */
    public void show(View v) {
        // Stored even when already showing, so confirm reports the most recent view.
        mClickView = v;
        // A second show while visible would otherwise add the frame twice.
        if (mShowing) {
            return;
        }
        mShowing = true;
        mDismissing = false;
        mDecorView.addView(mRootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int inAnim = SobotPickerViewAnimateUtil.getAnimationResource(mContext, Gravity.BOTTOM, true);
        // -1 means there is no animation resource, so the panel just appears.
        if (inAnim != -1) {
            mContentView.startAnimation(AnimationUtils.loadAnimation(mContext, inAnim));
        }
        // Focus lets the back-key listener on the root run.
        mRootView.requestFocus();
    }

    public boolean isShowing() {
        return mShowing;
    }

    /**
     * 滑出收起，动画结束后从页面移除
     */
    public void dismiss() {
        if (!mShowing || mDismissing) {
            return;
        }
        mDismissing = true;
        int outAnim = SobotPickerViewAnimateUtil.getAnimationResource(mContext, Gravity.BOTTOM, false);
        // Without an exit animation the frame is removed right away.
        if (outAnim == -1) {
            removeFromDecor();
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(mContext, outAnim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted rather than done in the animation callback, so the view leaves
                // the hierarchy outside the current draw pass.
                mDecorView.post(new Runnable() {
                    @Override
                    public void run() {
                        removeFromDecor();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mContentView.startAnimation(animation);
    }

    private void removeFromDecor() {
        mDecorView.removeView(mRootView);
        // Both flags reset only after removal, so a show call during the exit animation is
        // ignored.
        mShowing = false;
        mDismissing = false;
    }

    /**
     * 两位数显示的数字选项
     */
    private static class NumberItem implements SobotIPickerViewData {
        private final int value;

        NumberItem(int value) {
            this.value = value;
        }

        @Override
        public String getPickerViewText() {
            // Zero-pads single digits: 5 shows as 05 and 12 as 12; four-digit years are unchanged.
            return value < 10 ? "0" + value : String.valueOf(value);
        }
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        /**
         * By default year, month and day are shown and the time wheels are hidden.
         */
        private boolean[] type = new boolean[]{true, true, true, false, false, false};
        private String[] labels = new String[]{"", "", "", "", "", ""};
        private boolean centerLabel = true;
        private int dividerColor = 0xFFD5D5D5;
        private int contentSize = 17;
        private int subCalSize = 17;
        private int textColorCenter = 0xFF2A2A2A;
        private int textColorOut = 0xFFA8A8A8;
        private int titleBgColor = 0xFFF5F5F5;
        private int cancelColor = 0xFF057DFF;
        private int submitColor = 0xFF057DFF;
        private int bgColor = 0xFFFFFFFF;
        private int backgroundColor = 0x80000000;
        private Calendar date;
        private ViewGroup decorView;
        private float lineSpacingMultiplier = 1.6f;

        /**
         * @param context  显示选择器的 Activity（未用 setDecorView 指定容器时，加到它的内容区）
         * @param listener 点“确定”时的回调
         */
        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /**
         * 依次为年、月、日、时、分、秒是否显示
         */
        public Builder setType(boolean[] type) {
            // Stored as given; the constructor reads six entries from it.
            this.type = type;
            return this;
        }

        /**
         * 年、月、日、时、分、秒的单位文字
         */
        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            this.labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        /**
         * true：单位只在中间选中行显示；false：每个选项都带单位
         */
        public Builder isCenterLabel(boolean centerLabel) {
            this.centerLabel = centerLabel;
            return this;
        }

        public Builder setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
            return this;
        }

        /**
         * 滚轮文字大小（sp）
         */
        public Builder setContentSize(int contentSize) {
            this.contentSize = contentSize;
            return this;
        }

        /**
         * “取消”“确定”文字大小（sp）
         */
        public Builder setSubCalSize(int subCalSize) {
            this.subCalSize = subCalSize;
            return this;
        }

        public Builder setTextColorCenter(int textColorCenter) {
            this.textColorCenter = textColorCenter;
            return this;
        }

        public Builder setTextColorOut(int textColorOut) {
            this.textColorOut = textColorOut;
            return this;
        }

        public Builder setTitleBgColor(int titleBgColor) {
            this.titleBgColor = titleBgColor;
            return this;
        }

        public Builder setCancelColor(int cancelColor) {
            this.cancelColor = cancelColor;
            return this;
        }

        public Builder setSubmitColor(int submitColor) {
            this.submitColor = submitColor;
            return this;
        }

        /**
         * 初始选中的时间，未设置时为当前时间
         */
        public Builder setDate(Calendar date) {
            // Only the year, month, day, hour, minute and second are taken from it.
            this.date = date;
            return this;
        }

        /**
         * 滚轮区域的底色
         */
        public Builder setBgColor(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        /**
         * 选择器外面遮罩的颜色（ARGB）
         */
        public Builder setBackgroundId(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * 选择器所加入的容器；null 时用 Activity 的内容区
         */
        public Builder setDecorView(ViewGroup decorView) {
            this.decorView = decorView;
            return this;
        }

        /**
         * 滚轮行高为文字高度的倍数
         */
        public Builder setLineSpacingMultiplier(float lineSpacingMultiplier) {
            this.lineSpacingMultiplier = lineSpacingMultiplier;
            return this;
        }

        public SobotTimePickerView build() {
            // All views are built here; the result can be shown and dismissed repeatedly.
            return new SobotTimePickerView(this);
        }
    }
}
