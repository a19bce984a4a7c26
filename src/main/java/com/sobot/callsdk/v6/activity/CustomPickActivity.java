/*
 * Lets the user choose a time range, answer statuses and call directions for filtering call
 * records, then hands them back to the activity that started it. onCreate reads the four values
 * from the launching Intent, restores the matching buttons and wires the listeners. The
 * custom-range button opens CustomCalenderActivity, and onActivityResult stores the day-aligned
 * range it returns. Tapping tv_close rebuilds the comma-separated code strings, turns the chosen
 * preset into start and end timestamps, and returns everything with result code 4444. The zone
 * field drives both the preset bounds and the shared ymd formatter.
 */
package com.sobot.callsdk.v6.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sobot.callbase.utils.CommonUtils;
import com.sobot.callbase.utils.SobotDateUtils;
import com.sobot.callbase.widget.SobotRadioGroup;
import com.sobot.callsdk.R;
import com.sobot.utils.SobotLogUtils;

import java.util.Date;
import java.util.TimeZone;

/**
 * 自定义时间筛选
 */
public class CustomPickActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private ImageView tv_title_back;
    private SobotRadioGroup rg_search_time;
    private RadioButton rb_zidingyi, rb_call_in, rb_call_out;
    private RadioButton rv_noanswer, rv_answered, rv_call_fail;
    /**
     * Epoch milliseconds; -1 for both means no time limit, and 0 is what a missing Intent extra
     * yields.
     */
    private long startTime;
    private long endTime;
    /**
     * Empty means the formatter's time zone is left as it was.
     */
    private String zone = "";
    /**
     * Comma-separated codes: answerStatus uses "1", "2" and "3", and callType uses "2" and "3"; an
     * empty string means no specific filter.
     */
    private String answerStatus;
    private String callType;
    private TextView tv_close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_pick);
        zone = CommonUtils.getTimeZone();
        if (getIntent() != null) {
            startTime = getIntent().getLongExtra("startTime", 0);
            endTime = getIntent().getLongExtra("endTime", 0);
            callType = getIntent().getStringExtra("callType");
            answerStatus = getIntent().getStringExtra("answerStatus");
        }
        // SobotDateUtils.ymd is a static field, so the zone set here stays in effect for any other
        // code that formats with it.
        if (!TextUtils.isEmpty(zone)) {
            SobotDateUtils.ymd.setTimeZone(TimeZone.getTimeZone(zone));
        }
        rg_search_time = findViewById(R.id.rg_search_time);
        tv_title_back = findViewById(R.id.tv_title_back);
        rb_zidingyi = findViewById(R.id.rb_zidingyi);
        rb_call_in = findViewById(R.id.rb_call_in);
        rb_call_out = findViewById(R.id.rb_call_out);
        rv_noanswer = findViewById(R.id.rv_noanswer);
        rv_answered = findViewById(R.id.rv_answered);
        rv_call_fail = findViewById(R.id.rv_call_fail);
        rv_noanswer.setOnCheckedChangeListener(this);
        rv_answered.setOnCheckedChangeListener(this);
        rv_call_fail.setOnCheckedChangeListener(this);
        rb_call_in.setOnCheckedChangeListener(this);
        rb_call_out.setOnCheckedChangeListener(this);
        RadioButton rb_call_type_all = findViewById(R.id.rb_call_type_all);
        rb_call_type_all.setOnCheckedChangeListener(this);
        RadioButton rv_result_all = findViewById(R.id.rv_result_all);
        rv_result_all.setOnCheckedChangeListener(this);
        // The "all" options start checked and the checks below may then select specific codes;
        // each setChecked fires onCheckedChanged, so text colours match the restored state.
        rb_call_type_all.setChecked(true);
        rv_result_all.setChecked(true);
        tv_close = findViewById(R.id.tv_close);
        tv_close.setOnClickListener(this);
        tv_title_back.setOnClickListener(this);
        // Passes the current range to the calendar under request code 1; onActivityResult acts on
        // result code 1 from it.
        rb_zidingyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), CustomCalenderActivity.class);
                intent.putExtra("startTime", startTime);
                intent.putExtra("endTime", endTime);
                startActivityForResult(intent, 1);
            }
        });
        // 展示之前的选择时间
        if (startTime == -1 && endTime == -1) {
            rg_search_time.check(R.id.rb_no_limit);
        } else if (startTime > 0 && endTime > 0) {
            if (startTime == SobotDateUtils.getDayStart(zone) && endTime == SobotDateUtils.getDayEnd(zone)) {
                rg_search_time.check(R.id.rb_today);
            } else if (startTime == SobotDateUtils.getYesterDayStart(zone) && endTime == SobotDateUtils.getYesterDayEnd(zone)) {
                rg_search_time.check(R.id.rb_yesterday);
            } else if (startTime == SobotDateUtils.getWeekStart(zone) && endTime == SobotDateUtils.getWeekEnd(zone)) {
                rg_search_time.check(R.id.rb_curweek);
            } else if (startTime == SobotDateUtils.getLastWeekStart(zone) && endTime == SobotDateUtils.getLastWeekEnd(zone)) {
                rg_search_time.check(R.id.rb_lastweek);
            } else if (startTime == SobotDateUtils.getMonthStart(zone) && endTime == SobotDateUtils.getMonthEnd(zone)) {
                rg_search_time.check(R.id.rb_curmonth);
            } else if (startTime == SobotDateUtils.getLastMonthStart(zone) && endTime == SobotDateUtils.getLastMonthEnd(zone)) {
                rg_search_time.check(R.id.rb_last_month);
            } else {
                //自定义
                Date d1 = new Date(startTime);
                Date d2 = new Date(endTime);
                rg_search_time.check(R.id.rb_zidingyi);
                rb_zidingyi.setText(SobotDateUtils.ymd.format(d1) + " ~ " + SobotDateUtils.ymd.format(d2));

            }
        }
        // Matching is by substring, so an incoming "2,3" checks both the unanswered and the
        // answered buttons.
        if (answerStatus.contains("2")) {
            rv_noanswer.setChecked(true);
        }
        if (answerStatus.contains("3")) {
            rv_answered.setChecked(true);
        }
        if (answerStatus.contains("1")) {
            rv_call_fail.setChecked(true);
        }
        if (callType.contains("2")) {
            rb_call_in.setChecked(true);
        }
        if (callType.contains("3")) {
            rb_call_out.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == tv_title_back) {
            finish();
        } else if (v == tv_close) {
            // Builds the codes in a fixed order with commas only between items: unanswered plus
            // failed gives "2,1", and nothing checked gives "".
            StringBuilder answerStatus_temp = new StringBuilder();
            if(rv_noanswer.isChecked()){
                if(answerStatus_temp.length() > 0){
                    answerStatus_temp.append(",");
                }
                answerStatus_temp.append("2");
            }
            if(rv_answered.isChecked()){
                if(answerStatus_temp.length() > 0){
                    answerStatus_temp.append(",");
                }
                answerStatus_temp.append("3");
                answerStatus = "3";
            }
            if(rv_call_fail.isChecked()){
                if(answerStatus_temp.length() > 0){
                    answerStatus_temp.append(",");
                }
                answerStatus_temp.append("1");
            }
            answerStatus = answerStatus_temp.toString();
            StringBuilder callType_temp = new StringBuilder();
            if(rb_call_in.isChecked()){
                if(callType_temp.length() > 0){
                    callType_temp.append(",");
                }
                callType_temp.append("2");
            }
            if(rb_call_out.isChecked()){
                if(callType_temp.length() > 0){
                    callType_temp.append(",");
                }
                callType_temp.append("3");
            }
            callType = callType_temp.toString();
            //根据选择更改时间戳
            int checkedId = rg_search_time.getCheckedRadioButtonId();
            if (checkedId == R.id.rb_no_limit) {//不限时间
                startTime = -1L;
                endTime = -1L;
            } else if (checkedId == R.id.rb_today) {//今天
                startTime = SobotDateUtils.getDayStart(zone);
                endTime = SobotDateUtils.getDayEnd(zone);
            } else if (checkedId == R.id.rb_yesterday) {//昨天
                startTime = SobotDateUtils.getYesterDayStart(zone);
                endTime = SobotDateUtils.getYesterDayEnd(zone);
            } else if (checkedId == R.id.rb_curweek) {//本周
                startTime = SobotDateUtils.getWeekStart(zone);
                endTime = SobotDateUtils.getWeekEnd(zone);
            } else if (checkedId == R.id.rb_lastweek) {//上周
                startTime = SobotDateUtils.getLastWeekStart(zone);
                endTime = SobotDateUtils.getLastWeekEnd(zone);
            } else if (checkedId == R.id.rb_curmonth) {//本月
                startTime = SobotDateUtils.getMonthStart(zone);
                endTime = SobotDateUtils.getMonthEnd(zone);
            } else if (checkedId == R.id.rb_last_month) {//上月
                startTime = SobotDateUtils.getLastMonthStart(zone);
                endTime = SobotDateUtils.getLastMonthEnd(zone);
            }
            SobotLogUtils.d(startTime + "====chu======" + endTime);
            Intent mIntent = new Intent();
            mIntent.putExtra("startTime", startTime);
            mIntent.putExtra("endTime", endTime);
            mIntent.putExtra("answerStatus", answerStatus);
            mIntent.putExtra("callType", callType);
            // 设置结果，并进行传送
            setResult(4444, mIntent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The calendar reports through resultCode 1 with extras startDate and endDate.
        if (resultCode == 1) {
            //自定义
            long startDate = data.getLongExtra("startDate", -1);
            long endDate = data.getLongExtra("endDate", -1);
            // A missing or non-positive start, or a negative end, clears the range to no limit and
            // restores the default label.
            if (startDate <= 0 || endDate < 0) {
                startTime = -1;
                endTime = -1;
                rb_zidingyi.setText(R.string.call_pick_time_custom);
            } else {
                Date d1 = new Date();
                d1.setTime(startDate);
                Date d2 = new Date();
                d2.setTime(endDate);
                // Snaps to the start of the first day and the end of the last day in zone, so the
                // range covers both days in full.
                startTime = SobotDateUtils.getDayStart(d1, zone);
                endTime = SobotDateUtils.getDayEnd(d2, zone);

                // DateFormat.format accepts a Number, so the long timestamps are formatted
                // directly.
                rb_zidingyi.setText(SobotDateUtils.ymd.format(startTime) + " ~ " + SobotDateUtils.ymd.format(endTime));
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Highlights the checked option and greys out the unchecked one.
        if (isChecked) {
            buttonView.setTextColor(getResources().getColor(R.color.call_pick_text_seleced));
        } else {
            buttonView.setTextColor(getResources().getColor(R.color.call_wenzi_gray1));
        }
    }
}
