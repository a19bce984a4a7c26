/*
 * Shows one outbound-campaign contact in three tabbed fragments (details, summary, call records),
 * lets the user step to the previous or next contact in a list passed in the Intent, and starts a
 * call to the current contact. onCreate and onNewIntent read the same extras, find the contact
 * whose recordId matches, and set the arrow buttons from its position. leftClick, rightClick and
 * onNewIntent then call refreshDate on all three fragments with the new ids. The fragments report
 * back through CallTaskStatusListener to recolour the call button and to update the shared contact
 * model that makeCall reads.
 */
package com.sobot.callsdk.v6.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sobot.callbase.dialog.SobotCallCommonDialog;
import com.sobot.callbase.model.CallTaskDetailsModel;
import com.sobot.callbase.model.SobotOutboundRoutesEntity;
import com.sobot.callbase.widget.floatwindow.SobotFloatWindow;
import com.sobot.callbase.widget.tab.SobotCallSlidingTab;
import com.sobot.callsdk.R;
import com.sobot.callsdk.activity.SobotCallBaseActivity;
import com.sobot.callsdk.fargment.SobotBaseFragment;
import com.sobot.callsdk.utils.CallSharedPreferencesUtils;
import com.sobot.callsdk.v6.fragment.CallTaskDetailFragment;
import com.sobot.callsdk.v6.fragment.CallTaskRocordFragment;
import com.sobot.callsdk.v6.fragment.CallTaskSummaryFragment;
import com.sobot.callsdk.v6.listener.CallTaskStatusListener;
import com.sobot.callsdk.widget.SobotViewPagerAdapter;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.common.login.model.SobotServiceInfoModel;
import com.sobot.widget.livedatabus.SobotLiveEventBus;
import com.sobot.widget.ui.toast.SobotToastUtil;

import java.util.ArrayList;
import java.util.List;

public class CallTaskContactDetailActivity extends SobotCallBaseActivity implements View.OnClickListener, CallTaskStatusListener {
    private SobotCallSlidingTab sobot_call_tab;
    private ViewPager vp_call_viewpager;
    private LinearLayout ll_waixian, ll_bottom;
    private ImageView iv_left, iv_right, iv_call_btn;
    private TextView tv_mobile;
    private View v_shape;
    private CallTaskDetailFragment detailFragment;
    private CallTaskSummaryFragment summaryFragment;
    private CallTaskRocordFragment rocordFragment;
    private PopupWindow popupWindow;
    /**
     * Login service info, read again in initView; outbound-route loading there only runs when it
     * is non-null.
     */
    private SobotServiceInfoModel serviceVo;
    /**
     * Contacts the arrows step through; taskIndex is a position in it and detailsModel is the
     * element at that position, so edits to detailsModel also show up in this list.
     */
    private ArrayList<CallTaskDetailsModel> taskRecordList;
    private int taskIndex;//任务的索引
    private int defaultIndex = 0;//跳转到任务内TAB的索引
    private String campaignId;//任务id
    private String recordId;//联系人id
    private int dialCount;//外呼次数
    private int taskFromType;//任务来源
    private int status;//任务状态
    private int fromCall = 0;//是否来自于话后总结（1来自话后总结0正常打开
    private CallTaskDetailsModel detailsModel;//当前联系人数据model
    private SobotOutboundRoutesEntity outboundRoutes;//外显号码列表
    private SobotViewPagerAdapter adapter;

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_call_task_contact_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ll_bottom and the arrow views used below are fields set in initView, so they must
        // already be bound when super.onCreate returns.
        serviceVo = SobotLoginTools.getInstance().getServiceInfo();
        if (getIntent() != null) {
            campaignId = getIntent().getStringExtra("campaignId");
            recordId = getIntent().getStringExtra("recordId");
            dialCount = getIntent().getIntExtra("dialCount", 0);
            taskFromType = getIntent().getIntExtra("taskFromType", 0);
            status = getIntent().getIntExtra("status", 0);
            fromCall = getIntent().getIntExtra("fromCall", 0);
            defaultIndex = getIntent().getIntExtra("defaultIndex", 0);
            taskRecordList = (ArrayList<CallTaskDetailsModel>) getIntent().getSerializableExtra("taskRecordList");
            // detailsModel and taskIndex are set only when recordId matches an entry; with no
            // match taskIndex keeps 0 and detailsModel stays null, so makeCall places no call.
            if (taskRecordList != null && taskRecordList.size() > 0 && !TextUtils.isEmpty(recordId)) {
                for (int i = 0; i < taskRecordList.size(); i++) {
                    if (recordId.equals(taskRecordList.get(i).getRecordId())) {
                        detailsModel = taskRecordList.get(i);
                        taskIndex = i;
                        break;
                    }
                }
            }
            // initTab runs after the id lookup, so the fragment arguments carry the recordId from
            // the Intent even when it is not in the list.
            initTab();
            // fromCall 1 hides the whole bottom bar (arrows and call button); any other value
            // shows it.
            if (fromCall == 1) {
                ll_bottom.setVisibility(View.GONE);
            } else {
                ll_bottom.setVisibility(View.VISIBLE);
            }
            // The left arrow is live only above position 0 and the right arrow only below the last
            // position. For a list of 3 with taskIndex 1, both are live; with taskIndex 2, only
            // the left one is. With a null or empty list, both stay off, which keeps leftClick and
            // rightClick from running without a list.
            if (taskRecordList != null && taskRecordList.size() > 0) {
                if (taskIndex == 0) {
                    iv_left.setImageResource(R.drawable.call_icon_disable_left);
                    iv_left.setOnClickListener(null);
                } else {
                    iv_left.setImageResource(R.drawable.call_icon_able_left);
                    iv_left.setOnClickListener(this);
                }
                if (taskIndex >= taskRecordList.size() - 1) {
                    iv_right.setImageResource(R.drawable.call_icon_disable_right);
                    iv_right.setOnClickListener(null);
                } else {
                    iv_right.setImageResource(R.drawable.call_icon_able_right);
                    iv_right.setOnClickListener(this);
                }
            } else {
                iv_left.setImageResource(R.drawable.call_icon_disable_left);
                iv_left.setOnClickListener(null);
                iv_right.setImageResource(R.drawable.call_icon_disable_right);
                iv_right.setOnClickListener(null);
            }
            // Only status 2 shows the call button; every other value, including the default 0,
            // hides it.
            if (status == 2) {
                iv_call_btn.setVisibility(View.VISIBLE);
            } else {
                iv_call_btn.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        // A reused instance gets all its state from the new Intent, because every extra is read
        // again here.
        recordId = intent.getStringExtra("recordId");
        int index = intent.getIntExtra("defaultIndex", 0);
        fromCall = intent.getIntExtra("fromCall", 0);
        campaignId = intent.getStringExtra("campaignId");
        dialCount = intent.getIntExtra("dialCount", 0);
        taskFromType = intent.getIntExtra("taskFromType", 0);
        status = intent.getIntExtra("status", 0);
        taskRecordList = (ArrayList<CallTaskDetailsModel>) intent.getSerializableExtra("taskRecordList");
        // Cleared so a recordId missing from the new list leaves no stale contact; taskIndex is
        // reset to 0 as in onCreate.
        detailsModel = null;
        taskIndex = 0;
        // The page changes only when the requested tab differs from the one last recorded.
        // onPageSelected also updates defaultIndex, so a tab the user swiped to counts as the
        // current one.
        if (defaultIndex != index) {
            defaultIndex = index;
            vp_call_viewpager.setCurrentItem(index, false);
        }
        if (taskRecordList != null && taskRecordList.size() > 0 && !TextUtils.isEmpty(recordId)) {
            for (int i = 0; i < taskRecordList.size(); i++) {
                if (recordId.equals(taskRecordList.get(i).getRecordId())) {
                    detailsModel = taskRecordList.get(i);
                    taskIndex = i;
                    break;
                }
            }
        }
        if (fromCall == 1) {
            ll_bottom.setVisibility(View.GONE);
        } else {
            ll_bottom.setVisibility(View.VISIBLE);
        }
        if (taskRecordList != null && taskRecordList.size() > 0) {
            if (taskIndex == 0) {
                iv_left.setImageResource(R.drawable.call_icon_disable_left);
                iv_left.setOnClickListener(null);
            } else {
                iv_left.setImageResource(R.drawable.call_icon_able_left);
                iv_left.setOnClickListener(this);
            }
            if (taskIndex >= taskRecordList.size() - 1) {
                iv_right.setImageResource(R.drawable.call_icon_disable_right);
                iv_right.setOnClickListener(null);
            } else {
                iv_right.setImageResource(R.drawable.call_icon_able_right);
                iv_right.setOnClickListener(this);
            }
        } else {
            iv_left.setImageResource(R.drawable.call_icon_disable_left);
            iv_left.setOnClickListener(null);
            iv_right.setImageResource(R.drawable.call_icon_disable_right);
            iv_right.setOnClickListener(null);
        }
        // With a match, refreshFragment reloads from the list entry's ids; without one, the
        // fragments reload from the raw campaignId and recordId in the Intent.
        if (detailsModel != null) {
            refreshFragment();
        } else {
            detailFragment.refreshDate(campaignId, recordId);
            summaryFragment.refreshDate(campaignId, recordId);
            rocordFragment.refreshDate(campaignId, recordId);
        }
    }

    @Override
    protected void initView() throws InterruptedException {
        // Binds views and listeners; the arrow listeners are set later, once taskIndex is known.
        findViewById(R.id.sobot_tv_left).setOnClickListener(this);
        ll_waixian = (LinearLayout) findViewById(R.id.ll_waixian);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        sobot_call_tab = (SobotCallSlidingTab) findViewById(R.id.call_fragment_tab);
        vp_call_viewpager = (ViewPager) findViewById(R.id.vp_call_viewpager);
        serviceVo = SobotLoginTools.getInstance().getServiceInfo();
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_call_btn = (ImageView) findViewById(R.id.iv_call_btn);
        v_shape = findViewById(R.id.v_shape);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        ll_waixian.setOnClickListener(this);
        iv_call_btn.setOnClickListener(this);
        if (serviceVo != null) {
            // Outbound routes load with false here, and with true when ll_waixian is tapped.
            getOutboudRoutesRules(false, ll_waixian, tv_mobile);
        }

        // The saved login status is read with default "0", so a missing value hides the
        // caller-number row just like an explicit "0".
        String loginStatus = CallSharedPreferencesUtils.getInstance(getSobotBaseActivity()).get("sobot_call_loginStatus", "0");
        if (loginStatus.equals("0")) {
            ll_waixian.setVisibility(View.GONE);
        } else {
            ll_waixian.setVisibility(View.VISIBLE);
        }
        sobot_call_tab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int index) {
                // Keeps defaultIndex in step with the visible tab so onNewIntent can compare
                // against it. The call button turns white (editStatus) while the details or
                // summary tab is being edited, and green otherwise; the records tab is always
                // green.
                defaultIndex = index;
                if (index == 0 && detailFragment != null) {
                    if (detailFragment.isEdit()) {
                        editStatus();
                    } else {
                        normalStatus();
                    }
                } else if (index == 1 && summaryFragment != null) {
                    if (summaryFragment.isEdit()) {
                        editStatus();
                    } else {
                        normalStatus();
                    }
                } else if (index == 2) {
                    normalStatus();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    protected void initData() {

    }

    private void initTab() {
        // All three fragments share one Bundle, so they start from the same campaign, record, dial
        // count and source type.
        Bundle bundle = new Bundle();
        bundle.putString("campaignId", campaignId);
        bundle.putString("recordId", recordId);
        bundle.putInt("dialCount", dialCount);
        bundle.putInt("taskFromType", taskFromType);
        detailFragment = new CallTaskDetailFragment();
        summaryFragment = new CallTaskSummaryFragment();
        rocordFragment = new CallTaskRocordFragment();
        // The activity listens to each fragment, which lets any of them switch the call button's
        // colour or push edited contact fields into detailsModel.
        detailFragment.setStatusListener(this);
        summaryFragment.setStatusListener(this);
        rocordFragment.setStatusListener(this);
        detailFragment.setArguments(bundle);
        summaryFragment.setArguments(bundle);
        rocordFragment.setArguments(bundle);
        List<SobotBaseFragment> mFragments = new ArrayList<>();
        List<String> titleStrs = new ArrayList<>();
        titleStrs.add(getString(R.string.call_task_info));
        mFragments.add(detailFragment);
        titleStrs.add(getString(R.string.call_task_summary));
        mFragments.add(summaryFragment);
        titleStrs.add(getString(R.string.call_task_call_record));
        mFragments.add(rocordFragment);
        // Tab titles and fragments are added in matching order: index 0 details, 1 summary, 2
        // records. onPageSelected and checkEdit rely on this order.
        String[] tabTitles = new String[titleStrs.size()];
        for (int i = 0; i < titleStrs.size(); i++) {
            tabTitles[i] = titleStrs.get(i);
        }
        adapter = new SobotViewPagerAdapter(this, getSupportFragmentManager(), tabTitles, mFragments);
        vp_call_viewpager.setAdapter(adapter);
        // With three pages and a limit of 3, every page stays inside the limit, so all fragments
        // stay attached and refreshDate can reach each one.
        vp_call_viewpager.setOffscreenPageLimit(3);
        sobot_call_tab.setViewPager(vp_call_viewpager);
        // defaultIndex comes from the Intent, so the screen can open straight on the summary or
        // records tab.
        vp_call_viewpager.setCurrentItem(defaultIndex, false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sobot_tv_left) {
            finish();
        } else if (v == iv_left) {
            // checkEdit returns true when it has shown the discard dialog; the move then happens
            // only from that dialog's confirm button.
            if (checkEdit(-1)) {
                return;
            }
            leftClick();
        } else if (v == iv_right) {
            if (checkEdit(1)) {
                return;
            }
            rightClick();
        } else if (v == iv_call_btn) {
            makeCall();
        } else if (ll_waixian == v) {
            // Tapping the caller-number row loads the routes again, this time passing true.
            getOutboudRoutesRules(true, ll_waixian, tv_mobile);
        }
    }

    /**
     * Steps back one contact, clamps at 0 and turns off the left arrow on reaching the start. Only
     * reachable while iv_left has a listener, which needs a non-empty list. Example: taskIndex 1
     * becomes 0, the left arrow is disabled, and the right arrow is enabled because 0 is below the
     * size.
     */
    private void leftClick() {
        taskIndex -= 1;
        if (taskIndex < 0) {
            taskIndex = 0;
        }
        if (taskIndex == 0) {
            iv_left.setImageResource(R.drawable.call_icon_disable_left);
            iv_left.setOnClickListener(null);
        } else {
            iv_left.setImageResource(R.drawable.call_icon_able_left);
            iv_left.setOnClickListener(this);
        }
        if (taskIndex < taskRecordList.size()) {
            iv_right.setImageResource(R.drawable.call_icon_able_right);
            iv_right.setOnClickListener(this);
        }
        refreshFragment();
    }

    /**
     * Steps forward one contact and clamps to the last index. Example with 3 contacts: taskIndex 1
     * becomes 2, which equals size-1, so the right arrow is disabled and the left arrow enabled.
     */
    private void rightClick() {
        taskIndex += 1;
        if (taskRecordList != null && taskRecordList.size() > 0) {

            if (taskIndex >= taskRecordList.size() - 1) {
                taskIndex = taskRecordList.size() - 1;
            }
            if (taskIndex == taskRecordList.size() - 1) {
                iv_right.setImageResource(R.drawable.call_icon_disable_right);
                iv_right.setOnClickListener(null);
            } else {
                iv_right.setImageResource(R.drawable.call_icon_able_right);
                iv_right.setOnClickListener(this);
            }
            if (taskIndex > 0) {
                iv_left.setImageResource(R.drawable.call_icon_able_left);
                iv_left.setOnClickListener(this);
            }
        }
        refreshFragment();
    }

    /**
     * turnIndex chooses the action once the user confirms discarding edits: -1 goes to the
     * previous contact, 1 to the next, 0 finishes the activity. A dialog appears only if the
     * visible tab is details or summary and that fragment reports isEdit.
     */
    private boolean checkEdit(int turnIndex) {
        int tab = vp_call_viewpager.getCurrentItem();
        boolean showDialog = false;
        if (tab == 0 && detailFragment != null && detailFragment.isEdit()) {
            showDialog = true;
        }
        if (tab == 1 && summaryFragment != null && summaryFragment.isEdit()) {
            showDialog = true;
        }
        if (showDialog) {
            new SobotCallCommonDialog(getResources().getString(R.string.call_task_edit_no_save), getResources().getString(R.string.call_task_edit_change), new SobotCallCommonDialog.OnBtnClickListener() {
                @Override
                public void onClick() {
                    // Both fragments leave edit mode before the move, so the next checkEdit does
                    // not ask again.
                    detailFragment.setEdit(false);
                    summaryFragment.setEdit(false);
                    if (turnIndex == -1) {
                        leftClick();
                    } else if (turnIndex == 1) {
                        rightClick();
                    } else if (turnIndex == 0) {
                        finish();
                    }
                }
            }, getResources().getString(R.string.sobot_btn_cancle), null).show(getSupportFragmentManager(), "dialog");
            return true;
        }
        return false;
    }


    /**
     * Reloads all three fragments with the ids from the list entry at taskIndex. It also sets
     * detailsModel, so makeCall dials the contact now shown. It does nothing if the list is empty
     * or the index is out of range.
     */
    private void refreshFragment() {
        if (taskRecordList != null && taskRecordList.size() > 0) {
            if (taskIndex >= 0 && taskIndex < taskRecordList.size()) {
                detailsModel = taskRecordList.get(taskIndex);
                if (detailsModel != null) {
                    detailFragment.refreshDate(detailsModel.getCampaignId(), detailsModel.getRecordId());
                    summaryFragment.refreshDate(detailsModel.getCampaignId(), detailsModel.getRecordId());
                    rocordFragment.refreshDate(detailsModel.getCampaignId(), detailsModel.getRecordId());
                }
            }
        }
    }


    /**
     * 开始呼叫
     */
    private void makeCall() {
        String loginStatus = CallSharedPreferencesUtils.getInstance(this).get("sobot_call_loginStatus", "0");
        // Status values "4", "98" and "0" each show their own toast and place no call; any other
        // value goes on to dial.
        if (loginStatus.equals("4")) {
            SobotToastUtil.showToast(this, getResources().getString(R.string.sobot_error_switch_status));
        } else if (loginStatus.equals("98")) {
            SobotToastUtil.showToast(this, getResources().getString(R.string.call_str_system_Lock_toast));
        } else if (loginStatus.equals("0")) {
            SobotToastUtil.showToast(this, getResources().getString(R.string.sobot_call_error_hint));
        } else {
            // A showing "call_status" float window blocks a second call and shows its own toast.
            if (SobotFloatWindow.get("call_status") != null && SobotFloatWindow.get("call_status").isShowing()) {
                SobotToastUtil.showCustomToast(this, getString(R.string.call_retcode_330035));
                return;
            }
            // detailsModel is null when recordId was not found in the list; then no call is placed.
            if (detailsModel == null) {
                return;
            }
            // The number, caller number and contact name come from detailsModel, so edits pushed
            // in through refreshList are used here.
            Intent intent = CallStatusActivity.initIntent(this, detailsModel.getEncryptCustomerNumber(), detailsModel.getScreenNumber());
            intent.putExtra("recordId", detailsModel.getRecordId());
            intent.putExtra("campaignId", detailsModel.getCampaignId());
            intent.putExtra("dialCount", detailsModel.getDialCount());
            intent.putExtra("status", status);
            intent.putExtra("contactName", detailsModel.getContactName());
            Bundle bundle = new Bundle();
            // The whole contact list goes to the call screen, which lets it pass the same list
            // back when it reopens this activity.
            bundle.putSerializable("taskRecordList", taskRecordList);
            intent.putExtras(bundle);
            // CLEAR_TOP with SINGLE_TOP reuses an existing CallStatusActivity on the stack,
            // delivering this Intent to it rather than stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // The unexecuted-task refresh is posted only when this contact's dial count is 0. The
            // executed, all-task and last-call events are posted on every call.
            if (detailsModel.getDialCount() == 0) {
                SobotLiveEventBus.get("sobot_action_refresh_unexecuted_task_tag").post(true);
            }
            SobotLiveEventBus.get("sobot_action_refresh_executed_task_tag").post(true);
            SobotLiveEventBus.get("sobot_action_refresh_all_task_tag").post(true);
            SobotLiveEventBus.get("sobot_action_refresh_last_call").post(detailsModel);
        }
    }

    @Override
    public void editStatus() {
        // The image change is posted to the calling thread's looper, so it runs after the current
        // callback instead of inside it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                iv_call_btn.setImageResource(R.drawable.call_white_call_btn);
            }
        });
    }

    @Override
    public void normalStatus() {
        // Posted the same way as editStatus, so the two colour changes run in the order they were
        // requested.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                iv_call_btn.setImageResource(R.drawable.call_green_call_btn);
            }
        });
    }

    @Override
    public void refreshList(String contactName, String screenNumber, String encryptCustomerNumber) {
        // Writes the fragment's edited name and numbers into the current contact, which is also
        // the entry in taskRecordList. Nothing is stored when no contact matched.
        if (detailsModel != null) {
            detailsModel.setContactName(contactName);
            detailsModel.setScreenNumber(screenNumber);
            detailsModel.setEncryptCustomerNumber(encryptCustomerNumber);
        }
    }
}
