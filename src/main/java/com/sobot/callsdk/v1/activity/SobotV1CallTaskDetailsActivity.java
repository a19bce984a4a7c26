/*
 * Shows one call task's detail rows as a paged, pull-to-refresh list and lets the agent start a
 * call or open per-row actions. initView reads taskId, taskName and status from the launching
 * intent and binds the adapter to the mDate list. It also wires refresh, load-more and retry to
 * requestDate, and initData then loads page 1. The request callback alone advances pageNo and
 * isHasMoreData and fills mDate in place. The adapter reports taps to onItemClick, which offers a
 * dial dialog, and to onItemDetail, which opens a menu whose buttons ViewClickListener handles.
 */
package com.sobot.callsdk.v1.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.api.utils.SobotCallUtils;
import com.sobot.callbase.dialog.SobotCallCommonDialog;
import com.sobot.callsdk.R;
import com.sobot.callsdk.activity.SobotCallBaseActivity;
import com.sobot.callsdk.dialog.SobotCallTaskDialog;
import com.sobot.callsdk.utils.CallSharedPreferencesUtils;
import com.sobot.callsdk.v1.adapter.SobotV1CallTaskDetailAdapter;
import com.sobot.callsdk.v1.entity.SobotCallTaskDetailsEntity;
import com.sobot.callsdk.v1.entity.v1.SobotCallTaskDetailsModel;
import com.sobot.network.http.callback.SobotResultCallBack;
import com.sobot.utils.SobotStringUtils;
import com.sobot.widget.loading.SobotLoadingLayout;
import com.sobot.widget.refresh.layout.SobotRefreshLayout;
import com.sobot.widget.refresh.layout.api.RefreshLayout;
import com.sobot.widget.refresh.layout.footer.ClassicsFooter;
import com.sobot.widget.refresh.layout.header.ClassicsHeader;
import com.sobot.widget.refresh.layout.listener.OnLoadMoreListener;
import com.sobot.widget.refresh.layout.listener.OnRefreshListener;
import com.sobot.widget.ui.toast.SobotToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务详情
 */
public class SobotV1CallTaskDetailsActivity extends SobotCallBaseActivity implements SobotV1CallTaskDetailAdapter.OnItemClickListener {
    private RecyclerView recyclerView;
    private SobotRefreshLayout refreshLayout;
    private SobotLoadingLayout loadingLayout;
    /**
     * Rows shown by the adapter. It is typed as Object because the click handlers accept either
     * SobotCallTaskDetailsModel or SobotCallTaskDetailsEntity. It is only changed in place
     * (clear/addAll) and never reassigned.
     */
    private List<Object> mDate;
    private SobotV1CallTaskDetailAdapter mAdapter;
    /**
     * Created anew by each onItemDetail call. ViewClickListener dismisses it, so its buttons rely
     * on it being set first.
     */
    protected SobotCallTaskDialog menuWindow;
    /**
     * Passed to the adapter, and dialing in onItemClick is offered only when it equals 2. If there
     * is no intent it keeps the field default 0, not the extra default 1.
     */
    private int status;
    private String taskId, taskName;
    /**
     * Last page that loaded successfully. It is only advanced in onSuccess, so a failed load-more
     * leaves it unchanged and the next attempt asks for the same page again.
     */
    int pageNo = 1;
    /**
     * Also the end-of-data test: a page with fewer rows than this means no further pages.
     */
    int pageSize = 10;
    /**
     * Starts false and becomes true only when a full page arrives, so load-more does nothing until
     * then.
     */
    private boolean isHasMoreData = false;

    @Override
    protected int getContentViewResId() {
        return R.layout.sobot_v1_activity_call_record_desc;
    }

    @Override
    protected void initView() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            taskId = intent.getStringExtra("taskId");
            taskName = intent.getStringExtra("taskName");
            // Falls back to 1 when the extra is absent.
            status = intent.getIntExtra("status", 1);
        }

        if (!TextUtils.isEmpty(taskName)) {
            setTitle(taskName);
        }

        Drawable settingLeftIcon = getResources().getDrawable(getResDrawableId("sobot_call_title_back_selector"));
        // setCompoundDrawables draws nothing useful unless the drawable already has bounds, so
        // they are set to its intrinsic minimum size first.
        settingLeftIcon.setBounds(0, 0, settingLeftIcon.getMinimumWidth(), settingLeftIcon.getMinimumHeight());
        getLeftMenu().setCompoundDrawables(settingLeftIcon, null, null, null);

        refreshLayout = (SobotRefreshLayout) findViewById(getResId("sobot_srl_call_record"));
        recyclerView = (RecyclerView) findViewById(getResId("sobot_rv_record_list"));
        loadingLayout = (SobotLoadingLayout) findViewById(getResId("sobot_loading_layout"));

        recyclerView.setLayoutManager(new LinearLayoutManager(getSobotBaseContext()));
        mDate = new ArrayList<>();
        // The activity passes itself both as context and as the click listener for onItemClick and
        // onItemDetail.
        mAdapter = new SobotV1CallTaskDetailAdapter(this, mDate, status, this);
        recyclerView.setAdapter(mAdapter);

        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Asks for the page after the last loaded one, e.g. pageNo 2 requests page 3.
                // Otherwise the footer is just switched to its no-more state.
                if (isHasMoreData) {
                    requestDate(pageNo + 1);
                } else {
                    refreshLayout.setNoMoreData(true);
                }
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // pageNo is reset before the request, so it stays 1 even if the refresh fails and
                // a later load-more then requests page 2.
                pageNo = 1;
                requestDate(pageNo);
            }
        });
        // The footer starts in the no-more state until a full first page proves otherwise.
        refreshLayout.setNoMoreData(true);
        loadingLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry restarts from the first page, as pull-to-refresh does.
                pageNo = 1;
                requestDate(pageNo);
            }
        });
    }

    @Override
    protected void initData() {
        requestDate(pageNo);
    }

    /**
     * 请求指定页的任务明细
     */
    private void requestDate(final int pageIndex) {
        // pageIndex is captured so the callback knows whether this was a first-page load or an
        // append.
        zhiChiApi.getOneTaskDetails(this, SobotV1CallTaskDetailsActivity.this, taskId, pageIndex, pageSize, new SobotResultCallBack<List<SobotCallTaskDetailsModel>>() {
            @Override
            public void onSuccess(List<SobotCallTaskDetailsModel> sobotCallTaskDetailsModels) {
                // Ends the pull-to-refresh animation on every success, including load-more
                // responses.
                refreshLayout.finishRefresh();
                pageNo = pageIndex;
                // A first page replaces everything. If it is empty, the empty view is shown and
                // the method returns before the adapter is notified and before finishLoadMore
                // runs.
                if (pageIndex == 1) {
                    mDate.clear();
                    if (sobotCallTaskDetailsModels.size() == 0) {
                        isHasMoreData = false;
                        loadingLayout.showEmpty();
                        return;
                    }
                }
                // With pageSize 10, seven rows set no-more. Exactly ten rows assume more exist, so
                // the next load-more may return zero rows, which then sets no-more and appends
                // nothing.
                if (sobotCallTaskDetailsModels.size() < pageSize) {
                    isHasMoreData = false;
                    refreshLayout.setNoMoreData(true);
                } else {
                    isHasMoreData = true;
                    refreshLayout.setNoMoreData(false);
                }
                mDate.addAll(sobotCallTaskDetailsModels);
                mAdapter.notifyDataSetChanged();
                // The content view is shown even for a later page that added no rows.
                loadingLayout.showContent();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onFailure(Exception e, String des) {
                // Both animations are stopped, since the failure may come from either a refresh or
                // a load-more.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                // A failed first page shows the empty view. A failed later page keeps the existing
                // rows and shows a toast with the server's description, or the generic network
                // error text when it is empty.
                if (pageIndex == 1) {
                    loadingLayout.showEmpty();
                } else {
                    SobotToastUtil.showCustomToast(SobotV1CallTaskDetailsActivity.this.getApplicationContext(),
                            SobotStringUtils.isEmpty(des) ? getResources().getString(R.string.sobot_call_net_error_string) : des,
                            R.drawable.sobot_icon_warning_attention);
                }
            }
        });
    }

    /**
     * Null and unknown row types are ignored. For either known type, a confirmation dialog appears
     * only when status is 2 and the row has a number to show.
     */
    public void onItemClick(Object data) {
        if (data != null) {
            if (data instanceof SobotCallTaskDetailsModel) {
                final SobotCallTaskDetailsModel detailsModel = (SobotCallTaskDetailsModel) data;
                if (status == 2 && !TextUtils.isEmpty(detailsModel.getCallNO())) {
                    final String screenNo = detailsModel.getCallNO();
                    // The dialog shows the number masked according to the row's hiddenFlag, while
                    // the unmasked callNO is what gets passed on for dialing.
                    final String screenNum = SobotCallUtils.hidePhone(detailsModel.getCallNO(), detailsModel.getHiddenFlag());
                    SobotCallCommonDialog dialog = new SobotCallCommonDialog(screenNum, getResources().getString(R.string.sobot_call_up), new SobotCallCommonDialog.OnBtnClickListener() {
                        @Override
                        public void onClick() {
                            Intent intent = SobotCallStatusActivity.initIntent(SobotV1CallTaskDetailsActivity.this, screenNo, detailsModel.getServiceGroupId(), screenNum);
                            intent.putExtra("taskId", taskId);
                            intent.putExtra("taskDetailId", detailsModel.getTaskDetailId());
                            intent.putExtra("hiddenFlag", detailsModel.getHiddenFlag());
                            // With CLEAR_TOP plus SINGLE_TOP, an instance of the call screen
                            // already in the task is brought forward with this intent instead of
                            // being stacked again.
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            SobotV1CallTaskDetailsActivity.this.startActivity(intent);
                        }
                    }, getResources().getString(R.string.sobot_call_cancel), null);
                    // Touching outside does not close it, so only the dial or cancel button ends
                    // the dialog. Cancel has no listener.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show(getSupportFragmentManager(), "dialog");
                }
            } else if (data instanceof SobotCallTaskDetailsEntity) {
                final SobotCallTaskDetailsEntity detailsEntity = (SobotCallTaskDetailsEntity) data;
                if (status == 2 && !TextUtils.isEmpty(detailsEntity.getScreenNumber())) {
                    // Entity rows pass their screen number as shown, with no masking step here.
                    SobotCallCommonDialog dialog1 = new SobotCallCommonDialog(detailsEntity.getScreenNumber(), getResources().getString(R.string.sobot_call_up),
                            new SobotCallCommonDialog.OnBtnClickListener() {
                                @Override
                                public void onClick() {
                                    // This local status shadows the task status field. It is the
                                    // saved login state, defaulting to "-1" when nothing has been
                                    // stored.
                                    String status = CallSharedPreferencesUtils.getInstance(getSobotBaseActivity()).get("sobot_call_loginStatus", "-1");
                                    // State "4" shows one error and "-1" or "0" show another. Any
                                    // other value starts the call with the encrypted number and an
                                    // empty service group id.
                                    if (status.equals("4")) {
                                        SobotToastUtil.showToast(getSobotBaseActivity(), getResources().getString(R.string.sobot_error_switch_status));
                                    } else if (status.equals("-1") || status.equals("0")) {
                                        SobotToastUtil.showToast(getSobotBaseActivity(), getResources().getString(R.string.sobot_call_error_hint));
                                    } else {
                                        Intent intent = SobotCallStatusActivity.initIntent(SobotV1CallTaskDetailsActivity.this, detailsEntity.getEncryptCustomerNumber(), "", detailsEntity.getScreenNumber());
                                        intent.putExtra("recordId", detailsEntity.getRecordId());
                                        intent.putExtra("campaignId", detailsEntity.getCampaignId());
                                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        SobotV1CallTaskDetailsActivity.this.startActivity(intent);
                                    }
                                }
                            }, getResources().getString(R.string.sobot_call_cancel), null);
                    dialog1.setCanceledOnTouchOutside(false);
                    dialog1.show(getSupportFragmentManager(), "dialog");
                }

            }
        }
    }

    /**
     * Bound to the single row whose menu was opened. The clicked view's id decides which screen to
     * open.
     */
    class ViewClickListener implements View.OnClickListener {
        private Object model;

        public ViewClickListener(Object model) {
            this.model = model;
        }

        public void onClick(View v) {
            // The menu is closed before acting, for every button, including ones that then do
            // nothing.
            SobotV1CallTaskDetailsActivity.this.menuWindow.dismiss();
            if (v.getId() == getResId("sobot_btn_plan")) {
                // The plan button only acts for SobotCallTaskDetailsModel rows. For other rows the
                // click just closes the menu.
                if (model instanceof SobotCallTaskDetailsModel) {
                    SobotCallTaskDetailsModel callTaskDetailsModel = (SobotCallTaskDetailsModel) model;
                    Intent intent = new Intent(SobotV1CallTaskDetailsActivity.this, SobotAddCallPlanActivity.class);
                    intent.putExtra("fromFlag", true);
                    intent.putExtra("model", callTaskDetailsModel);
                    intent.putExtra("userPhone", callTaskDetailsModel.getCallNO());
                    intent.putExtra("taskIdName", callTaskDetailsModel.getTaskName());
                    intent.putExtra("taskDetailId", callTaskDetailsModel.getTaskDetailId());
                    intent.putExtra("hiddenFlag", callTaskDetailsModel.getHiddenFlag());
                    SobotV1CallTaskDetailsActivity.this.startActivity(intent);
                }
            } else if (v.getId() == getResId("sobot_btn_custom")) {
                Intent intent = new Intent(SobotV1CallTaskDetailsActivity.this, SobotCallCustomerActivity.class);
                if (model instanceof SobotCallTaskDetailsModel) {
                    SobotCallTaskDetailsModel callTaskDetailsModel = (SobotCallTaskDetailsModel) model;
                    intent.putExtra("userPhone", callTaskDetailsModel.getCallNO());
                    intent.putExtra("hiddenFlag", callTaskDetailsModel.getHiddenFlag());
                } else if (model instanceof SobotCallTaskDetailsEntity) {
                    SobotCallTaskDetailsEntity detailsEntity = (SobotCallTaskDetailsEntity) model;
                    intent.putExtra("userPhone", detailsEntity.getScreenNumber());
                    intent.putExtra("EncryptUserPhone", detailsEntity.getEncryptCustomerNumber());
                }
                startActivityForResult(intent, 2222);
            }
        }
    }

    /**
     * Null rows are ignored. Each call builds a fresh menu and replaces the previous menuWindow
     * reference.
     */
    public void onItemDetail(Object model){
        if (model != null) {
            menuWindow = new SobotCallTaskDialog(this,
                    new ViewClickListener(model), model);
            menuWindow.show();
        }
    }

}
