/*
 * Shows one outbound call task as a three-tab pager (all, unexecuted, executed) plus a bottom card
 * for the most recent call. The fragments all get the task id, name and status read from the
 * launching Intent. The card's model arrives over a live event bus. One observer only stores it,
 * and a call-released observer shows the card and hides it again five seconds later. From the card
 * the user can open contact details or redial. Redial checks the task status, the stored login
 * status and any visible call window before it opens the call screen and posts refresh events.
 * Count callbacks rebuild the tab titles from the two stored counts.
 */
package com.sobot.callsdk.v6.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.sobot.callbase.model.CallTaskDetailsModel;
import com.sobot.callbase.widget.SobotShadowLayout;
import com.sobot.callbase.widget.floatwindow.SobotFloatWindow;
import com.sobot.callbase.widget.tab.SobotCallSlidingTab;
import com.sobot.callsdk.R;
import com.sobot.callsdk.activity.SobotCallBaseActivity;
import com.sobot.callsdk.fargment.SobotBaseFragment;
import com.sobot.callsdk.utils.CallSharedPreferencesUtils;
import com.sobot.callsdk.v6.fragment.CallTaskDetailsAllFragment;
import com.sobot.callsdk.v6.fragment.CallTaskDetailsExecutedFragment;
import com.sobot.callsdk.v6.fragment.CallTaskDetailsUnexecutedFragment;
import com.sobot.callsdk.v6.listener.CallTaskDetailsCountListener;
import com.sobot.callsdk.widget.SobotViewPagerAdapter;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.utils.SobotStringUtils;
import com.sobot.widget.livedatabus.SobotLiveEventBus;
import com.sobot.widget.ui.toast.SobotToastUtil;

import java.util.ArrayList;
import java.util.List;

public class CallTaskDetailsActivity extends SobotCallBaseActivity implements View.OnClickListener, CallTaskDetailsCountListener {
    private TextView tv_task_title;
    private SobotCallSlidingTab sobot_call_tab;
    private ViewPager vp_call_viewpager;
    /**
     * Starting page index; with the tab order all, unexecuted, executed, 1 opens the unexecuted
     * tab. It is overwritten whenever the user selects another page.
     */
    private int defaultIndex = 1;
    private SobotViewPagerAdapter adapter;
    String tab1 = "";
    String tab2 = "";
    String tab3 = "";
    private String taskName;
    /**
     * Defaults to 1 when the extra is missing; call() only dials when it equals 2.
     */
    private int status;
    private LinearLayout ll_logined;
    //外线号码
    private LinearLayout ll_waixian;
    private TextView tv_mobile;
    private SobotShadowLayout ssl_last_call;
    private TextView tv_customer_nick;
    private TextView tv_customer_no;
    private ImageView iv_cancel;
    private TextView tv_btn_recall;
    private TextView tv_btn_details;
    /**
     * Filled by the refresh-last-call event and by call(); while null, the card stays hidden and
     * the recall and details buttons do nothing.
     */
    private CallTaskDetailsModel lastDetailsModel;
    private String taskId;
    private Observer<CallTaskDetailsModel> refreshLastObserver;
    private Observer<Object> callObserver;
    /**
     * Created in initData and set to null in onDestroy, so a bus event arriving after destruction
     * skips scheduling the hide.
     */
    private Handler handler;

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_call_record_desc;
    }

    @Override
    protected void initView() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            taskId = intent.getStringExtra("taskId");
            taskName = intent.getStringExtra("taskName");
            status = intent.getIntExtra("status", 1);
        }
        if (getLeftMenu() != null) {
            getLeftMenu().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        ll_logined = findViewById(R.id.ll_logined);
        ll_waixian = findViewById(R.id.ll_waixian);
        tv_mobile = findViewById(R.id.tv_mobile);
        tv_task_title = findViewById(R.id.tv_task_title);
        ll_waixian.setOnClickListener(this);
        if (!TextUtils.isEmpty(taskName)) {
            tv_task_title.setText(taskName);
        }
        // Outbound route rules are requested only when login service info exists; the first
        // argument is false here and true when the user taps the outbound line row.
        serviceVo = SobotLoginTools.getInstance().getServiceInfo();
        if (serviceVo != null) {
            getOutboudRoutesRules(false, ll_waixian, tv_mobile);
        }
        ssl_last_call = findViewById(R.id.ssl_last_call);
        tv_customer_nick = findViewById(R.id.tv_customer_nick);
        tv_customer_no = findViewById(R.id.tv_customer_no);
        iv_cancel = findViewById(R.id.iv_cacle);
        tv_btn_recall = findViewById(R.id.tv_btn_recall);
        tv_btn_details = findViewById(R.id.tv_btn_details);

        tv_btn_recall.setOnClickListener(this);
        tv_btn_details.setOnClickListener(this);
        iv_cancel.setOnClickListener(this);

        sobot_call_tab = findViewById(R.id.call_fragment_tab);
        vp_call_viewpager = findViewById(R.id.vp_call_viewpager);
        initTab();
        // A stored login status of "0" hides the outbound line row; any other stored value shows
        // it.
        if (CallSharedPreferencesUtils.getInstance(getSobotBaseActivity()).get("sobot_call_loginStatus", "0").equals("0")) {
            ll_waixian.setVisibility(View.GONE);
        } else {
            ll_waixian.setVisibility(View.VISIBLE);
        }

        // The card stays hidden until a last-call model has been stored.
        showLastCall();
    }

    //展示最后一条通话记录信息
    private void showLastCall() {
        // checkStringIsNull guards against null contact name or number before they reach the
        // TextViews.
        if (lastDetailsModel != null) {
            ssl_last_call.setVisibility(View.VISIBLE);
            tv_customer_nick.setText(SobotStringUtils.checkStringIsNull(lastDetailsModel.getContactName()));
            tv_customer_no.setText(SobotStringUtils.checkStringIsNull(lastDetailsModel.getScreenNumber()));

        } else {
            ssl_last_call.setVisibility(View.GONE);
            tv_customer_nick.setText("");
            tv_customer_no.setText("");
        }
    }

    @Override
    protected void initData() {
        // The runnable clears the card exactly as the null branch of showLastCall does, so a timed
        // hide and an empty model look the same.
        handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ssl_last_call.setVisibility(View.GONE);
                tv_customer_nick.setText("");
                tv_customer_no.setText("");
            }
        };
        // Only stores the model without touching the views; it becomes visible when the
        // call-released event arrives.
        refreshLastObserver = new Observer<CallTaskDetailsModel>() {
            @Override
            public void onChanged(CallTaskDetailsModel callTaskDetailsModel) {
                lastDetailsModel = callTaskDetailsModel;
            }
        };
        callObserver = new Observer<Object>() {
            @Override
            public void onChanged(Object released) {
                //挂断通话后更新底部最后一次通话，5s后自动隐藏
                showLastCall();
                // Removing before posting restarts the timer, so repeated releases extend the
                // card's life: releases at 0 s and 3 s hide it at 8 s, not 5 s.
                if (handler != null && runnable != null) {
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 5 * 1000);
                }
            }
        };

        // observeForever is not bound to the activity lifecycle, which is why both observers are
        // removed by hand in onDestroy.
        SobotLiveEventBus
                .get("sobot_action_refresh_last_call", CallTaskDetailsModel.class)
                .observeForever(refreshLastObserver);
        SobotLiveEventBus
                .get("sobot_action_call_released", Object.class)
                .observeForever(callObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending hide runnable so it cannot touch views after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        SobotLiveEventBus
                .get("sobot_action_refresh_last_call", CallTaskDetailsModel.class)
                .removeObserver(refreshLastObserver);
        SobotLiveEventBus
                .get("sobot_action_call_released", Object.class)
                .removeObserver(callObserver);
    }

    private CallTaskDetailsAllFragment allFragment;
    private CallTaskDetailsUnexecutedFragment unexecutedFragment;
    private CallTaskDetailsExecutedFragment executedFragment;

    /**
     * Builds the titles and fragments in matching order, so title i always labels fragment i; the
     * count callbacks depend on this same order.
     */
    private void initTab() {
        tab1 = getResources().getString(R.string.call_all_string);
        tab2 = getResources().getString(R.string.call_str_unexecuted);
        tab3 = getResources().getString(R.string.call_str_executed);

        // One Bundle carries the task id, name and status into all three fragments.
        Bundle bundle = new Bundle();
        bundle.putString("taskId", taskId);
        bundle.putString("taskName", taskName);
        bundle.putInt("status", status);
        allFragment = new CallTaskDetailsAllFragment();
        allFragment.setArguments(bundle);
        unexecutedFragment = new CallTaskDetailsUnexecutedFragment();
        unexecutedFragment.setArguments(bundle);
        executedFragment = new CallTaskDetailsExecutedFragment();
        executedFragment.setArguments(bundle);

        List<SobotBaseFragment> fs = new ArrayList<>();
        List<String> tabList = new ArrayList<>();
        tabList.add(tab1);
        fs.add(allFragment);
        tabList.add(tab2);
        fs.add(unexecutedFragment);
        tabList.add(tab3);
        fs.add(executedFragment);

        String[] tabs = new String[tabList.size()];
        for (int i = 0; i < tabList.size(); i++) {
            tabs[i] = tabList.get(i);
        }

        adapter = new SobotViewPagerAdapter(CallTaskDetailsActivity.this, getSupportFragmentManager(), tabs, fs);
        vp_call_viewpager.setAdapter(adapter);
        sobot_call_tab.setViewPager(vp_call_viewpager);
        // Jumps to the default page without animation, then scrolls the tab strip so the selected
        // tab is in view.
        vp_call_viewpager.setCurrentItem(defaultIndex, false);
        sobot_call_tab.scrollToChild(defaultIndex, 0);

        sobot_call_tab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //viewPager移动到目标位置时调用
            }

            @Override
            public void onPageSelected(int position) {
                // Tracks the selected page in defaultIndex.
                defaultIndex = position;
                //viewPager当前页被选中时调用
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //ViewPager的滑动状态发生变化时调用
                if (allFragment != null) {
                    allFragment.edClearFocus();
                } else if (unexecutedFragment != null) {
                    unexecutedFragment.edClearFocus();
                } else if (executedFragment != null) {
                    executedFragment.edClearFocus();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Uses equals for the outbound row and identity checks for the remaining buttons; each
        // branch handles exactly one view.
        if (ll_waixian.equals(v)) {
            getOutboudRoutesRules(true, ll_waixian, tv_mobile);
        } else if (v == iv_cancel) {
            ssl_last_call.setVisibility(View.GONE);
        } else if (v == tv_btn_details) {
            if (lastDetailsModel != null) {
                Intent intent = new Intent(CallTaskDetailsActivity.this, CallTaskContactDetailActivity.class);
                intent.putExtra("recordId", lastDetailsModel.getRecordId());
                intent.putExtra("campaignId", lastDetailsModel.getCampaignId());
                intent.putExtra("dialCount", lastDetailsModel.getDialCount());
                intent.putExtra("status", status);
                // Tab position plus one, so all, unexecuted and executed map to 1, 2 and 3.
                intent.putExtra("taskFromType", sobot_call_tab.getCurrentPosition() + 1);
                Bundle bundle = new Bundle();
                ArrayList<CallTaskDetailsModel> taskRecordList = new ArrayList<>();
                taskRecordList.add(lastDetailsModel);
                // The detail screen receives a one-element list that holds only the last-call
                // model.
                bundle.putSerializable("taskRecordList", taskRecordList);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        } else if (v == tv_btn_recall) {
            if (lastDetailsModel != null) {
                call(lastDetailsModel);
            }
        }
    }

    private void call(CallTaskDetailsModel model) {
        if (model != null) {
            // Returns silently unless the task is executing (status 2), as the comment below
            // notes.
            if (status != 2) {
                //任务未执行无法外呼
                return;
            }
            // Returns when there is no number to show or dial.
            if (TextUtils.isEmpty(model.getScreenNumber())) {
                return;
            }
            //拨打电话的条件：1、当前选的号码不为空，2、外呼任务的状态为执行中，3、设置了外线号码并且当前不为繁忙状态
            String loginStatus = CallSharedPreferencesUtils.getInstance(getSobotBaseActivity())
                    .get("sobot_call_loginStatus", "0");
            // Login states are checked in order: "4" and "98" each show their own toast, "0" means
            // not logged in; any other value lets the call go ahead.
            if (loginStatus.equals("4")) {
                SobotToastUtil.showToast(getSobotBaseActivity(), getResources().getString(R.string.sobot_error_switch_status));
                return;
            }
            if (loginStatus.equals("98")) {
                SobotToastUtil.showToast(getSobotBaseActivity(), getResources().getString(R.string.call_str_system_Lock_toast));
                return;
            }
            if (loginStatus.equals("0")) {
                SobotToastUtil.showToast(getSobotBaseActivity(), getResources().getString(R.string.sobot_call_error_hint));
                return;
            }
            // While the call-status floating window is showing, only a toast appears and no second
            // call starts.
            if (SobotFloatWindow.get("call_status") != null && SobotFloatWindow.get("call_status").isShowing()) {
                SobotToastUtil.showCustomToast(getSobotBaseActivity(), getString(R.string.call_retcode_330035));
            } else {
                Intent intent = CallStatusActivity.initIntent(getSobotBaseActivity(), model.getEncryptCustomerNumber(),
                        model.getScreenNumber());
                intent.putExtra("recordId", model.getRecordId());
                intent.putExtra("campaignId", model.getCampaignId());
                intent.putExtra("dialCount", model.getDialCount());
                intent.putExtra("status", status);
                intent.putExtra("contactName", model.getContactName());
                intent.putExtra("taskFromType", 2);//来自外呼任务详情
                // SINGLE_TOP with CLEAR_TOP reuses an existing call screen at the top of the stack
                // instead of stacking another; NEW_TASK is also set.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                // Remembered so the card shows this contact once the call is released.
                lastDetailsModel = model;
                startActivity(intent);
                //更新已执行和全部界面
                SobotLiveEventBus.get("sobot_action_refresh_executed_task_tag").post(true);
                SobotLiveEventBus.get("sobot_action_refresh_all_task_tag").post(true);
            }
        }
    }

    /**
     * Stored as text and kept empty when the count is zero, so a zero count leaves only the tab
     * name plus a trailing space.
     */
    String unexecutedCount = "";
    String executedCount = "";

    @Override
    public void onUpdateTaskUnexecutedCount(int count) {
        if (count > 0) {
            unexecutedCount = count + "";
        } else {
            unexecutedCount = "";
        }
        List<String> tabList = new ArrayList<>();
        tabList.add(tab1);
        tabList.add(tab2 + " " + unexecutedCount);
        tabList.add(tab3 + " " + executedCount);
        String[] tabs = new String[tabList.size()];
        for (int i = 0; i < tabList.size(); i++) {
            tabs[i] = tabList.get(i);
        }
        adapter.updateTabs(tabs);
        sobot_call_tab.updateTabText();
    }

    @Override
    public void onUpdateTaskExecutedCount(int count) {
        if (count > 0) {
            executedCount = count + "";
        } else {
            executedCount = "";
        }
        List<String> tabList = new ArrayList<>();
        tabList.add(tab1);
        tabList.add(tab2 + " " + unexecutedCount);
        tabList.add(tab3 + " " + executedCount);
        String[] tabs = new String[tabList.size()];
        for (int i = 0; i < tabList.size(); i++) {
            tabs[i] = tabList.get(i);
        }
        adapter.updateTabs(tabs);
        sobot_call_tab.updateTabText();
    }
}
