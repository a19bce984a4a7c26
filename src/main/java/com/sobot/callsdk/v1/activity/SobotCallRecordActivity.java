/*
 * Shows the paged list of call records and lets the user call a number back or open its details.
 * initView connects pull-to-refresh, load-more and the retry button to requestDate, and initData
 * loads the first page. Each successful response replaces the rows for page 1 and appends them for
 * later pages, while pageNo and isHasMoreData record where the next load-more starts. Clicking a
 * row asks for confirmation, gets a group id from the shared store or from the server, and then
 * opens SobotCallStatusActivity. The detail action opens SobotCallRecordDetailsActivity.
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
import com.sobot.callsdk.api.SobotCallBaseCodeGroup;
import com.sobot.callsdk.utils.CallSharedPreferencesUtils;
import com.sobot.callsdk.v1.adapter.SobotCallRecordAdapter;
import com.sobot.callsdk.v1.entity.v1.SobotCallRecordV1;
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
 * 通话记录列表页（V1）
 */
public class SobotCallRecordActivity extends SobotCallBaseActivity implements SobotCallRecordAdapter.OnItemClickListener {

    private RecyclerView recyclerView;
    private SobotCallRecordAdapter mAdapter;

    private SobotRefreshLayout refreshLayout;
    private SobotLoadingLayout loadingLayout;

    /**
     * The last page that loaded successfully. Only the success callback moves it forward; refresh
     * and retry set it back to 1 before they request.
     */
    private int pageNo = 1;
    /**
     * Also the threshold for more pages: a response with fewer than 20 records ends paging.
     */
    private int pageSize = 20;
    /**
     * Starts false, so a load-more before any full page has arrived only shows the no-more-data
     * footer.
     */
    private boolean isHasMoreData = false;
    /**
     * The same list object the adapter holds. It is changed in place and followed by
     * notifyDataSetChanged, and never replaced.
     */
    private List<Object> mDate;

    @Override
    protected int getContentViewResId() {
        return R.layout.sobot_activity_call_record;
    }

    @Override
    protected void initView() {
        setTitle(getResources().getString(R.string.sobot_call_record));
        Drawable drawable = getResources().getDrawable(R.drawable.sobot_call_title_back_selector);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        getLeftMenu().setCompoundDrawables(drawable, null, null, null);

        refreshLayout = (SobotRefreshLayout) findViewById(getResId("sobot_srl_call_record"));
        recyclerView = (RecyclerView) findViewById(getResId("sobot_rv_record_list"));
        loadingLayout = (SobotLoadingLayout) findViewById(getResId("sobot_loading_layout"));

        recyclerView.setLayoutManager(new LinearLayoutManager(getSobotBaseContext()));
        mDate = new ArrayList<>();
        mAdapter = new SobotCallRecordAdapter(this, mDate, this);
        recyclerView.setAdapter(mAdapter);

        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // Load-more is enabled, but no-more-data is set just below, so the footer stays in its end
        // state until a full page arrives.
        refreshLayout.setEnableLoadMore(true);

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Asks for the next page without changing pageNo. If that load fails, the next
                // load-more asks for the same page again.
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
        requestDate(pageNo);
    }

    /**
     * 分页加载通话记录；成功后才更新当前页码
     */
    private void requestDate(final int pageNo) {
        // The pageNo parameter hides the field of the same name. Inside the callbacks, pageNo
        // means the page that was requested.
        zhiChiApi.getCallRecord(this, SobotCallRecordActivity.this, pageNo, pageSize, new SobotResultCallBack<List<SobotCallRecordV1>>() {
            @Override
            public void onSuccess(List<SobotCallRecordV1> records) {
                refreshLayout.finishRefresh();
                // For example, a load-more after page 2 asks for 3, and the field becomes 3 only
                // here, after success.
                SobotCallRecordActivity.this.pageNo = pageNo;
                if (records == null) {
                    // A null response is handled like an empty page.
                    records = new ArrayList<>();
                }
                // Page 1 clears the old rows so that a refresh replaces the list instead of
                // appending to it. An empty first page shows the empty layout and returns before
                // the paging flags below are set.
                if (pageNo == 1) {
                    mDate.clear();
                    if (records.size() == 0) {
                        isHasMoreData = false;
                        mAdapter.notifyDataSetChanged();
                        loadingLayout.showEmpty();
                        return;
                    }
                }
                // For example, 20 records mean more data may follow and load-more asks for the
                // next page; 7 records end paging.
                if (records.size() < pageSize) {
                    isHasMoreData = false;
                    refreshLayout.setNoMoreData(true);
                } else {
                    isHasMoreData = true;
                    refreshLayout.setNoMoreData(false);
                }
                mDate.addAll(records);
                mAdapter.notifyDataSetChanged();
                loadingLayout.showContent();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onFailure(Exception e, String s) {
                // Both indicators are stopped because the failed request may have come from a
                // refresh or from a load-more.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                // When the first page fails, the empty layout is shown, and its retry button
                // reloads page 1. When a later page fails, the rows stay and a toast shows the
                // server message, or the network error text if there is no message.
                if (pageNo == 1) {
                    loadingLayout.showEmpty();
                } else {
                    SobotToastUtil.showCustomToast(getApplicationContext(), SobotStringUtils.isEmpty(s) ?
                            getResources().getString(R.string.sobot_call_net_error_string) : s, R.drawable.sobot_icon_warning_attention);
                }
            }
        });
    }

    /**
     * 对方号码：呼出（direction 1）取被叫，其它取主叫
     */
    private String getOtherNumber(SobotCallRecordV1 record) {
        return record.getDirection() == 1 ? record.getCallee() : record.getCaller();
    }

    /**
     * 点击一行：确认后回拨对方号码
     */
    @Override
    public void onItemClick(Object obj) {
        if (!(obj instanceof SobotCallRecordV1)) {
            return;
        }
        final SobotCallRecordV1 record = (SobotCallRecordV1) obj;
        final String phoneNum = getOtherNumber(record);
        // Rows with no number for the other party ignore the click.
        if (TextUtils.isEmpty(phoneNum)) {
            return;
        }
        // screenNum is the number masked according to hiddenFlag and is only displayed. phoneNum
        // is the real number that gets dialled.
        final String screenNum = SobotCallUtils.hidePhone(phoneNum, record.getHiddenFlag());
        final SobotCallCommonDialog callDialog = new SobotCallCommonDialog(screenNum, getResources().getString(R.string.sobot_call_up), new SobotCallCommonDialog.OnBtnClickListener() {
            @Override
            public void onClick() {
                // The group id cached in the shared store. An empty value starts a server query
                // before the call.
                String groupId = CallSharedPreferencesUtils.getInstance(SobotCallRecordActivity.this.getApplicationContext()).get("sp_key_call_group_id", "");
                if (TextUtils.isEmpty(groupId)) {
                    zhiChiApi.queryGroupListV1(SobotCallRecordActivity.this, SobotCallRecordActivity.this, new SobotResultCallBack<SobotCallBaseCodeGroup>() {
                        @Override
                        public void onSuccess(SobotCallBaseCodeGroup sobotCallBaseCodeGroup) {
                            // Only a non-empty item is cached and used. If the query fails or
                            // returns no item, no call is started.
                            if (sobotCallBaseCodeGroup != null && !SobotStringUtils.isEmpty(sobotCallBaseCodeGroup.item)) {
                                CallSharedPreferencesUtils.getInstance(SobotCallRecordActivity.this.getApplicationContext()).put("sp_key_call_group_id", sobotCallBaseCodeGroup.item);
                                startCall(phoneNum, sobotCallBaseCodeGroup.item, screenNum);
                            }
                        }

                        @Override
                        public void onFailure(Exception e, String s) {

                        }
                    });
                } else {
                    startCall(phoneNum, groupId, screenNum);
                }
            }
        }, getResources().getString(R.string.sobot_call_cancel), null);
        // The dialog cannot be closed by touching outside it, so the user must pick call or
        // cancel.
        callDialog.setCanceledOnTouchOutside(false);
        callDialog.show(getSupportFragmentManager(), "dialog");
    }

    private void startCall(String phoneNum, String groupId, String screenNum) {
        Intent intent = SobotCallStatusActivity.initIntent(SobotCallRecordActivity.this, phoneNum, groupId, screenNum);
        // CLEAR_TOP with SINGLE_TOP reuses a call status screen already in the task and closes
        // anything above it, instead of stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 点击详情：打开该号码的通话详情
     */
    @Override
    public void onItemDetail(Object obj) {
        if (!(obj instanceof SobotCallRecordV1)) {
            return;
        }
        SobotCallRecordV1 record = (SobotCallRecordV1) obj;
        Intent intent = new Intent(this, SobotCallRecordDetailsActivity.class);
        // Sends the other party's number under "callee" even for an incoming call, where that
        // number is actually the caller.
        intent.putExtra("callee", getOtherNumber(record));
        intent.putExtra("hiddenFlag", record.getHiddenFlag());
        startActivity(intent);
    }
}
