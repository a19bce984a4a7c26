/*
 * Lets the user pick one of four fixed reminder options and sends the choice back to the screen
 * that opened this one. initView reads the current choice from the "remindTime" extra. initData
 * then builds the options through initTmpData and pre-checks the one whose display text equals
 * that extra, so the extra must already be read when initData runs. Tapping an option returns that
 * option as the "remindModel" extra with result code 101 and closes the screen.
 */
package com.sobot.callsdk.v1.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callsdk.R;
import com.sobot.callsdk.activity.SobotCallBaseActivity;
import com.sobot.callsdk.v1.adapter.SobotCallPlanRemindAdapter;
import com.sobot.callsdk.v1.entity.v1.SobotRemindInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 提醒
 */
public class SobotCallPlanRemindActivity extends SobotCallBaseActivity implements SobotCallPlanRemindAdapter.OnItemClickListener {
    /**
     * Holds exactly four options in display order. initTmpData fills it once, and the adapter is
     * built on it.
     */
    private List<SobotRemindInfo> infoLists = new ArrayList<>();
    private RecyclerView recyclerView;
    private SobotCallPlanRemindAdapter adapter;

    //要显示的提醒时间
    private String remindTime;

    @Override
    protected int getContentViewResId() {
        return R.layout.sobot_activity_call_plan_remind;
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.contact_plan_remind_listview);
        Drawable drawable = getResources().getDrawable(R.drawable.sobot_call_title_back_selector);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        getLeftMenu().setCompoundDrawables(drawable, null, null, null);

        setTitle(getResources().getString(R.string.sobot_plan_remind));
        // Compared against the options' localized display names, not their numeric dataStatus
        // values. A missing or non-matching value leaves every option unchecked.
        remindTime = getIntent().getStringExtra("remindTime");
    }


    //构造提醒时间选项
    private void initTmpData() {
        SobotRemindInfo info0 = new SobotRemindInfo();

        info0.setChecked(false);
        info0.setDataName(getResources().getString(R.string.sobot_plan_remind_5m));
        // dataStatus holds the numeric value paired with each label: 5, 10, 60 and 180 for the 5m,
        // 10m, 1h and 3h strings.
        info0.setDataStatus(5);

        SobotRemindInfo info1 = new SobotRemindInfo();

        info1.setChecked(false);
        info1.setDataName(getResources().getString(R.string.sobot_plan_remind_10m));
        info1.setDataStatus(10);

        SobotRemindInfo info3 = new SobotRemindInfo();

        info3.setChecked(false);
        info3.setDataName(getResources().getString(R.string.sobot_plan_remind_1h));
        info3.setDataStatus(60);

        SobotRemindInfo info4 = new SobotRemindInfo();
        info4.setChecked(false);

        info4.setDataName(getResources().getString(R.string.sobot_plan_remind_3h));
        info4.setDataStatus(180);
        // The else-if chain checks at most one option, the first whose name matches.
        if (!TextUtils.isEmpty(remindTime)) {
            if (info0.getDataName().equals(remindTime)) {
                info0.setChecked(true);
            } else if (info1.getDataName().equals(remindTime)) {
                info1.setChecked(true);
            } else if (info3.getDataName().equals(remindTime)) {
                info3.setChecked(true);
            } else if (info4.getDataName().equals(remindTime)) {
                info4.setChecked(true);
            }
        }
        infoLists.add(info0);
        infoLists.add(info1);
        infoLists.add(info3);
        infoLists.add(info4);

        // The adapter is created only after the list is complete and the preselection is applied.
        adapter = new SobotCallPlanRemindAdapter(this, infoLists, this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getSobotBaseContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        initTmpData();
    }

    @Override
    public void onItemClick(SobotRemindInfo model) {
        Intent intent = new Intent();
        // The whole option goes back to the caller, so it can read both the name and dataStatus.
        intent.putExtra("remindModel", model);
        setResult(101, intent);
        finish();
    }


}
