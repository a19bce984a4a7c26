/*
 * Lets the user pick a date range on a calendar and returns the range to the caller. Optional
 * start and end millis from the Intent preselect the range, which is limited to 1 January 2013
 * through today in the configured time zone. Range-select callbacks update startTime and endTime
 * and the summary text. The right title button clears the selection, and the done button returns
 * both values under result code 1.
 */
package com.sobot.callsdk.v6.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sobot.callbase.utils.CommonUtils;
import com.sobot.callbase.utils.SobotDateUtils;
import com.sobot.callsdk.R;
import com.sobot.callsdk.activity.SobotCallBaseActivity;
import com.sobot.widget.ui.calenderview.Calendar;
import com.sobot.widget.ui.calenderview.CalendarLayout;
import com.sobot.widget.ui.calenderview.CalendarUtil;
import com.sobot.widget.ui.calenderview.CalendarView;

import java.util.TimeZone;

public class CustomCalenderActivity extends SobotCallBaseActivity implements CalendarView.OnCalendarInterceptListener,
		CalendarView.OnCalendarRangeSelectListener, CalendarView.OnMonthChangeListener, View.OnClickListener {


	TextView sobot_text_title;
	private TextView tv_calender;
	private TextView tv_right;
	private CalendarView mCalendarView;
	private CalendarLayout mCalendarLayout;
	private int mCalendarHeight;
	private TextView tv_date;
	/**
	 * -1 means no value, either never chosen or cleared; endTime also becomes 0 when a new start
	 * date is picked without an end.
	 */
	private long startTime = -1, endTime = -1;
	private String zone;
	private Button done_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initView() {
		if (getIntent() != null) {
			startTime = getIntent().getLongExtra("startTime", -1);
			endTime = getIntent().getLongExtra("endTime", -1);
		}
		zone = CommonUtils.getTimeZone();
		done_button = findViewById(R.id.done_button);
		done_button.setOnClickListener(this);
		sobot_text_title = findViewById(R.id.sobot_text_title);
		sobot_text_title.setVisibility(View.VISIBLE);
		sobot_text_title.setText(R.string.call_pick_time_custom);
		tv_right = findViewById(R.id.sobot_tv_right);
		tv_right.setText(R.string.sobot_call_cancel);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(this);
		tv_date = findViewById(R.id.tv_date);
		tv_calender = findViewById(R.id.tv_calender);
		mCalendarLayout = findViewById(R.id.calendarLayout);
		if (!TextUtils.isEmpty(zone)) {
			// CalendarUtil.zone is a static field, so this zone applies to every calendar view
			// that uses CalendarUtil, not only this one.
			CalendarUtil.zone = zone;
		}
		mCalendarView = findViewById(R.id.calendarView);
		mCalendarView.setOnCalendarRangeSelectListener(this);
		mCalendarView.setOnMonthChangeListener(this);
		mCalendarView.setOnCalendarInterceptListener(this);
		mCalendarHeight = dipToPx(this, 46);
		mCalendarView.setRange(2013, 1, 1,
				mCalendarView.getCurYear(), mCalendarView.getCurMonth(), mCalendarView.getCurDay(), zone);
		if (startTime > 0) {
			mCalendarView.setSelectStartCalendar(CalendarUtil.getCalendarByLong(startTime));
		}
		if (endTime > 0) {
			mCalendarView.setSelectEndCalendar(CalendarUtil.getCalendarByLong(endTime));
		}
		// Posting defers the scroll until the view has been laid out.
		mCalendarView.post(new Runnable() {
			@Override
			public void run() {
				mCalendarView.scrollToCurrent();
			}
		});
	}

	private static int dipToPx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 46 dp at density 2.75 gives
		// 126.5 + 0.5, so 127 px.
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	protected void initData() {
		int mYear = mCalendarView.getCurYear();
		int mMonth = mCalendarView.getCurMonth();
		String dateFormate = getResources().getString(R.string.call_date_formate);
		// Fills the yyyy and MM placeholders with plain numbers, so March is written as 3 and not
		// 03.
		tv_calender.setText((dateFormate).replace("yyyy", mYear + "").replace("MM", mMonth + ""));
	}


	@Override
	protected int getContentViewResId() {
		return R.layout.activity_custom_calender;
	}

	@Override
	public void onMonthChange(final int year, final int month) {
		// Updates the month label on the UI thread, whatever thread the calendar calls from.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String dateFormate = getResources().getString(R.string.call_date_formate);
				tv_calender.setText(dateFormate.replace("yyyy", year + "").replace("MM", month + ""));
			}
		});
	}

	@Override
	public boolean onCalendarIntercept(Calendar calendar) {
		// Returning false means no date is ever intercepted, so the intercept-click callback is
		// not reached through this check.
		return false;
	}


	@Override
	public void onCalendarInterceptClick(Calendar calendar, boolean isClick) {
		Toast.makeText(this,
				calendar.toString() + (
						isClick ? "拦截不可点击" : "拦截设定为无效日期"
				), Toast.LENGTH_SHORT).show();
	}


	@Override
	public void onCalendarSelectOutOfRange(Calendar calendar) {
	}


	@Override
	public void onSelectOutOfRange(Calendar calendar, boolean isOutOfMinRange) {

		Toast.makeText(this, calendar.toString() + (isOutOfMinRange ?
				"小于最小选择范围" : "超过最大选择范围"), Toast.LENGTH_SHORT).show();
	}


	@Override
	public void onCalendarRangeSelect(Calendar calendar, boolean isEnd) {
		if (!TextUtils.isEmpty(zone)) {
			// The shared ymd formatter gets the configured zone before formatting, so the shown
			// dates match the calendar's zone.
			SobotDateUtils.ymd.setTimeZone(TimeZone.getTimeZone(zone));
		}
		if (isEnd) {//结束日期
			endTime = calendar.getTimeInMillis();
			if (startTime > 0) {
				tv_date.setText(SobotDateUtils.ymd.format(startTime) + " / " + SobotDateUtils.ymd.format(endTime));
			} else {
				// An end date with no start shows only " / " followed by the end date.
				tv_date.setText(" / " + SobotDateUtils.ymd.format(endTime));
			}
		} else {//开始日期
			// Picking the current start date again makes a one-day range with end equal to start.
			// Any other pick starts a new range and resets the end to 0.
			if (startTime == calendar.getTimeInMillis()) {
				endTime = calendar.getTimeInMillis();
			} else {
				startTime = calendar.getTimeInMillis();
				endTime = 0L;
			}
			if (endTime > 0) {
				tv_date.setText(SobotDateUtils.ymd.format(startTime) + " / " + SobotDateUtils.ymd.format(endTime));
			} else {
				tv_date.setText(SobotDateUtils.ymd.format(startTime) + " / ");
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Cancel clears both the calendar selection and the stored values back to -1.
		if (v.getId() == R.id.sobot_tv_right) {
			mCalendarView.clearSelectRange();
			tv_date.setText(" ");
			startTime = -1;
			endTime = -1;
		} else if (v.getId() == R.id.done_button) {
			Intent intent = new Intent();
			//发送开始或者结束时间
			intent.putExtra("startDate", startTime);
			intent.putExtra("endDate", endTime);//可能是-1
			// The caller must check for result code 1, not RESULT_OK, to read startDate and
			// endDate.
			setResult(1, intent);
			finish();
		}
	}
}
