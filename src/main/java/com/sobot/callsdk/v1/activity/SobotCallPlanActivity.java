/*
 * Shows the server's contact plans as a paged list with pull-to-refresh and load-more, and lets
 * the user call, edit or delete each plan. Every fetch goes through requestDate. Initial load,
 * pull-to-refresh, the retry button and a matching return from the edit screen all ask for page 1,
 * and load-more asks for pageNo + 1. The success callback is the only place that commits pageNo
 * and isHasMoreData, and that flag decides whether the next load-more fetches or just shows the
 * no-more-data footer. When isCallV6() is true, initData shows the empty state without fetching,
 * and a confirmed call goes straight to the call screen with an empty group id.
 */
package com.sobot.callsdk.v1.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.api.SobotCallBaseResult;
import com.sobot.callbase.api.utils.SobotCallUtils;
import com.sobot.callbase.dialog.SobotCallCommonDialog;
import com.sobot.callsdk.R;
import com.sobot.callsdk.activity.SobotCallBaseActivity;
import com.sobot.callsdk.api.SobotCallBaseCodeGroup;
import com.sobot.callsdk.utils.CallSharedPreferencesUtils;
import com.sobot.callsdk.v1.adapter.SobotCallPlanAdapter;
import com.sobot.callsdk.v1.entity.v1.SobotCallContactPlan;
import com.sobot.callsdk.v1.viewholder.SwipeItemTouchListener;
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
 * 联系计划列表页
 */
public class SobotCallPlanActivity extends SobotCallBaseActivity implements SobotCallPlanAdapter.OnItemClickListener {

    private RecyclerView recyclerView;
    private SobotCallPlanAdapter mAdapter;

    private SobotRefreshLayout refreshLayout;
    private SobotLoadingLayout loadingLayout;

    /**
     * Last page that loaded successfully. It is 1-based and changes only in requestDate's
     * onSuccess, so a failed load-more leaves it as it was and the next load-more asks for the
     * same page again.
     */
    private int pageNo = 1;
    /**
     * A page that returns fewer rows than this is treated as the last page.
     */
    private int pageSize = 20;
    private boolean isHasMoreData = false;
    /**
     * Backing list that the adapter shares. requestDate and onItemDelete change it in place, and
     * each change is followed by notifyDataSetChanged.
     */
    private List<SobotCallContactPlan> mDate;

    @Override
    protected int getContentViewResId() {
        return R.layout.sobot_activity_call_record;
    }

    @Override
    protected void initView() {
        setTitle(getResources().getString(R.string.sobot_call_plan));
        Drawable drawable = getResources().getDrawable(R.drawable.sobot_call_title_back_selector);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        getLeftMenu().setCompoundDrawables(drawable, null, null, null);

        refreshLayout = (SobotRefreshLayout) findViewById(getResId("sobot_srl_call_record"));
        recyclerView = (RecyclerView) findViewById(getResId("sobot_rv_record_list"));
        loadingLayout = (SobotLoadingLayout) findViewById(getResId("sobot_loading_layout"));

        recyclerView.setLayoutManager(new LinearLayoutManager(getSobotBaseContext()));
        mDate = new ArrayList<>();
        mAdapter = new SobotCallPlanAdapter(this, mDate, this);
        recyclerView.setAdapter(mAdapter);
        // Extra touch listener for the swipe gesture on rows, which exposes the delete action
        // handled in onItemDelete.
        recyclerView.addOnItemTouchListener(new SwipeItemTouchListener());

        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setEnableLoadMore(true);

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // isHasMoreData is set only by a successful response. Before the first one it is
                // false, so load-more only shows the no-more-data footer.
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
                pageNo = 1;
                requestDate(pageNo);
            }
        });

        // The no-more-data footer starts switched on. Only a full page from the server (pageSize
        // rows) switches it off.
        refreshLayout.setNoMoreData(true);
        loadingLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageNo = 1;
                requestDate(pageNo);
            }
        });
    }

    @Override
    protected void initData() {
        if (isCallV6()) {
            refreshLayout.finishLoadMore();
            refreshLayout.finishRefresh();
            loadingLayout.showEmpty();
            return;
        }
        requestDate(pageNo);
    }

    /**
     * The parameter shadows the pageNo field. The callbacks compare against the requested page,
     * not the current field value.
     */
    private void requestDate(final int pageNo) {
        zhiChiApi.getAllCallContactPlan(this, SobotCallPlanActivity.this,
                pageNo, pageSize, new SobotResultCallBack<List<SobotCallContactPlan>>() {
                    @Override
                    public void onSuccess(List<SobotCallContactPlan> sobotCallBaseCodeGroup) {
                        refreshLayout.finishRefresh();
                        // The requested page becomes current only after it arrives. For example,
                        // asking for page 3 while on page 2 sets the field to 3 here.
                        SobotCallPlanActivity.this.pageNo = pageNo;
                        if (pageNo == 1) {
                            mDate.clear();
                            // An empty first page leaves the list cleared and shows the empty
                            // state. It returns before the footer and the load-more state are
                            // updated.
                            if (sobotCallBaseCodeGroup.size() == 0) {
                                isHasMoreData = false;
                                loadingLayout.showEmpty();
                                return;
                            }
                        }
                        // With pageSize 20, a response of 7 rows marks the end: isHasMoreData
                        // becomes false and the footer shows no more data. A response of 20 rows
                        // allows another load-more.
                        if (sobotCallBaseCodeGroup.size() < pageSize) {
                            isHasMoreData = false;
                            refreshLayout.setNoMoreData(true);
                        } else {
                            isHasMoreData = true;
                            refreshLayout.setNoMoreData(false);
                        }
                        // Page 1 replaces the list, because it was cleared above. Later pages are
                        // appended.
                        mDate.addAll(sobotCallBaseCodeGroup);
                        mAdapter.notifyDataSetChanged();
                        loadingLayout.showContent();
                        refreshLayout.finishLoadMore();

                    }

                    @Override
                    public void onFailure(Exception e, String s) {
                        refreshLayout.finishLoadMore();
                        refreshLayout.finishRefresh();
                        // A failed first page falls back to the empty state, whose retry button
                        // reloads page 1. A failed later page keeps the rows already shown and
                        // toasts the server message, or a generic network error when that message
                        // is empty.
                        if (pageNo == 1) {
                            loadingLayout.showEmpty();
                        } else {
                            SobotToastUtil.showCustomToast(getApplicationContext(), SobotStringUtils.isEmpty(s) ?
                                    getResources().getString(R.string.sobot_call_net_error_string) : s, R.drawable.sobot_icon_warning_attention);
                        }
                    }
                });
    }


    @Override
    public void onItemClick(SobotCallContactPlan model) {
        // Rows without a phone number cannot be called, so no dialog opens.
        if (model == null || TextUtils.isEmpty(model.getCustomerPhoneNo())) {
            return;
        }
        final String phoneNum = model.getCustomerPhoneNo();
        // The dialog and the call screen get a masked form of the number, chosen by the row's
        // hiddenFlag, while phoneNum is the number actually passed for dialing.
        final String screenNum = SobotCallUtils.hidePhone(phoneNum, model.getHiddenFlag());
        final SobotCallCommonDialog deleteDialog = new SobotCallCommonDialog(screenNum, getResources().getString(R.string.sobot_call_up), new SobotCallCommonDialog.OnBtnClickListener() {
            @Override
            public void onClick() {
                if (isCallV6()) {
                    Intent intent = SobotCallStatusActivity.initIntent(SobotCallPlanActivity.this, phoneNum, "", screenNum);
                    // CLEAR_TOP with SINGLE_TOP reuses a call screen already in the back stack
                    // instead of stacking a second one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return;
                }
                // The call group id is cached in shared preferences. On a cache hit the call
                // starts at once; otherwise it is fetched first.
                String groupId = CallSharedPreferencesUtils.getInstance(SobotCallPlanActivity.this.getApplicationContext()).get("sp_key_call_group_id", "");
                if (TextUtils.isEmpty(groupId)) {
                    zhiChiApi.queryGroupListV1(SobotCallPlanActivity.this, SobotCallPlanActivity.this, new SobotResultCallBack<SobotCallBaseCodeGroup>() {
                        @Override
                        public void onSuccess(SobotCallBaseCodeGroup sobotCallBaseCodeGroup) {
                            // The fetched id is cached and the call starts only when the response
                            // has a non-empty item. Otherwise, or on failure, nothing happens.
                            if (sobotCallBaseCodeGroup != null && !SobotStringUtils.isEmpty(sobotCallBaseCodeGroup.item)) {
                                CallSharedPreferencesUtils.getInstance(SobotCallPlanActivity.this.getApplicationContext()).put("sp_key_call_group_id", sobotCallBaseCodeGroup.item);
                                Intent intent = SobotCallStatusActivity.initIntent(SobotCallPlanActivity.this, phoneNum, sobotCallBaseCodeGroup.item, screenNum);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onFailure(Exception e, String s) {

                        }
                    });
                } else {
                    Intent intent = SobotCallStatusActivity.initIntent(SobotCallPlanActivity.this, phoneNum, groupId, screenNum);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        }, getResources().getString(R.string.sobot_call_cancel), null);
        // The dialog closes only through its buttons.
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onItemDetail(SobotCallContactPlan model) {
        Intent intent = new Intent(this, SobotAddCallPlanActivity.class);
        // fromFlag false opens the add-plan screen with the existing plan loaded. The result comes
        // back to onActivityResult under request code 3000.
        intent.putExtra("fromFlag", false);
        intent.putExtra("model", model);
        intent.putExtra("userPhone", model.getCustomerPhoneNo());
        startActivityForResult(intent, 3000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2222 from that screen reloads the list from page 1.
        if (requestCode == 3000 && resultCode == 2222) {
            pageNo = 1;
            requestDate(pageNo);
        }
    }

    @Override
    public void onItemDelete(SobotCallContactPlan model, final int position) {
        // The delete call needs the plan id, so rows without one are ignored.
        if (model == null || TextUtils.isEmpty(model.getId())) {
            return;
        }
        zhiChiApi.deleteCallContactPlanInfo(this, SobotCallPlanActivity.this, model.getId(), new SobotResultCallBack<SobotCallBaseResult>() {
            @Override
            public void onSuccess(SobotCallBaseResult sobotCallBaseResult) {
                // The row is removed only when retCode equals "000000". Any other result, and any
                // failure, leaves the list unchanged.
                if (sobotCallBaseResult != null && "000000".equals(sobotCallBaseResult.getRetCode())) {
                    SobotToastUtil.showCustomToast(SobotCallPlanActivity.this, getResources().getString(R.string.sobot_task_state_deleted), R.drawable.sobot_iv_call_right);
                    // Uses the adapter position captured when the delete was requested, not a
                    // position looked up after the response.
                    mDate.remove(position);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Exception e, String s) {

            }
        });
    }
}
