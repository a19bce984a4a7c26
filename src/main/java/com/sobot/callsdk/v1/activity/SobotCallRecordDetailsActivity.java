/*
 * Shows the call-record details for one callee: a customer header item followed by that callee's
 * call records, with pull-to-refresh, load-more and a retry on the loading layout. initView reads
 * the intent extras and wires the listeners, and initData starts the first load. Records come from
 * one of two paths chosen once by isCallV6: requestDateV6 fetches by callID, while requestDate
 * pages by phone number. Both paths share mDate, pageNo and isHasMoreData, and a page shorter than
 * pageSize ends load-more. Once the customer lookup succeeds, the right menu opens the customer
 * screen; the adapter's plan callback opens plan creation.
 */
package com.sobot.callsdk.v1.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callsdk.R;
import com.sobot.callsdk.activity.SobotCallBaseActivity;
import com.sobot.callsdk.api.SobotCallBaseCodeRecord;
import com.sobot.callsdk.model.SobotCallCustomerModel;
import com.sobot.callsdk.model.SobotCallDetailInfo;
import com.sobot.callsdk.model.SobotCallRecordDetailEntity;
import com.sobot.callsdk.v1.adapter.SobotCallRecordDetailAdapter;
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
 * CC：我的客户-详情
 */
public class SobotCallRecordDetailsActivity extends SobotCallBaseActivity implements SobotCallRecordDetailAdapter.OnCreatePlanClickListener, View.OnClickListener {
    /**
     * Callee phone from the intent; initData loads nothing when it is empty, and it is also stored
     * as the customer's encrypted number.
     */
    private String mCallee;

    private SobotRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * Mixed list holding the customer model at index 0 once it has loaded, followed by record
     * entities; the adapter is built on this same list, so each change is followed by
     * notifyDataSetChanged.
     */
    private List<Object> mDate;
    private SobotCallRecordDetailAdapter mAdapter;
    private SobotLoadingLayout loadingLayout;
    /**
     * Last page that loaded successfully; it is only updated in onSuccess, so a failed load-more
     * asks for the same next page again.
     */
    int pageNo = 1;
    int pageSize = 20;
    /**
     * Set by the last successful load and true only when that load returned a full page.
     */
    private boolean isHasMoreData = false;
    private String callID;
    //判断是否是CC6.0版本的呼叫记录
    private boolean isCallV6 = false;
    /**
     * Defaults to -1 when the extra is absent; only positive values are copied onto V6 record
     * entities.
     */
    private int callType;
    protected int hiddenFlag;

    @Override
    protected int getContentViewResId() {
        return R.layout.sobot_activity_call_record_desc;
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.sobot_call_details));
        // Read once here; every listener below uses it to pick between the V6 request and the
        // phone-based request.
        isCallV6 = isCallV6();
        Drawable leftDrawble = getResources().getDrawable(R.drawable.sobot_call_title_back_selector);
        leftDrawble.setBounds(0, 0, leftDrawble.getMinimumWidth(), leftDrawble.getMinimumHeight());
        getLeftMenu().setCompoundDrawables(leftDrawble, null, null, null);

        if (getIntent() != null) {
            mCallee = getIntent().getStringExtra("callee");
            hiddenFlag = getIntent().getIntExtra("hiddenFlag", 0);
            callID = getIntent().getStringExtra("callID");
            callType = getIntent().getIntExtra("callType", -1);
        }
        refreshLayout = (SobotRefreshLayout) findViewById(getResId("sobot_srl_call_record"));
        recyclerView = (RecyclerView) findViewById(getResId("sobot_rv_record_list"));
        loadingLayout = (SobotLoadingLayout) findViewById(getResId("sobot_loading_layout"));


        recyclerView.setLayoutManager(new LinearLayoutManager(getSobotBaseContext()));
        mDate = new ArrayList<>();
        // The activity is passed as the adapter's plan-click listener, which routes to
        // onCreatePlanClick.
        mAdapter = new SobotCallRecordDetailAdapter(this, mDate, this);
        recyclerView.setAdapter(mAdapter);
        //设置 Header 为 经典 样式
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        //设置 Footer 为 经典 样式
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));

        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Requests pageNo + 1 only if the last page was full; otherwise the footer is
                // switched to its no-more-data state.
                if (isHasMoreData) {
                    if (isCallV6) {
                        requestDateV6(pageNo + 1);
                    } else {
                        requestDate(pageNo + 1);
                    }
                } else {
                    refreshlayout.setNoMoreData(true);
                }
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout pullToRefreshBase) {
                // Resetting to page 1 makes the success handler clear the list before adding the
                // new records.
                pageNo = 1;
                if (isCallV6) {
                    requestDateV6(pageNo);
                } else {
                    requestDate(pageNo);
                }
            }
        });
        // The footer starts in the no-more-data state until a full first page turns load-more back
        // on.
        refreshLayout.setNoMoreData(true);

        //重试
        loadingLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads from page 1, which replaces whatever the list held.
                pageNo = 1;
                if (isCallV6) {
                    requestDateV6(pageNo);
                } else {
                    requestDate(pageNo);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Without a callee neither the customer lookup nor the record request runs.
        if (SobotStringUtils.isEmpty(mCallee))
            return;
        // The customer lookup and the record request run at the same time and may finish in either
        // order, so both success handlers place mCallUser at the front of the list.
        requestCustomerByPhone(mCallee);
        if (isCallV6) {
            requestDateV6(pageNo);
        } else {
            requestDate(pageNo);
        }
    }

    private SobotCallCustomerModel mCallUser;

    private void requestCustomerByPhone(final String phone) {
        zhiChiApi.getCustomerInfoByPhone(this, phone, new SobotResultCallBack<SobotCallCustomerModel>() {
            @Override
            public void onSuccess(SobotCallCustomerModel model) {
                // A null model is replaced by a placeholder whose tel is the callee, so the header
                // and the right menu still work.
                if (model != null) {
                    mCallUser = model;
                } else {
                    mCallUser = new SobotCallCustomerModel();
                    mCallUser.setTel(mCallee);
                }
                mCallUser.setV6(isCallV6);
                mCallUser.setEncryptCustomerNumber(mCallee);
                mCallUser.setHiddenFlag(hiddenFlag);
                // Index 0 puts the customer ahead of any records that arrived first; if page 1
                // succeeds later, it clears the list and puts mCallUser back at the front.
                mDate.add(0, mCallUser);
                mAdapter.notifyDataSetChanged();
                // The right-menu icon depends on whether the customer is already a user.
                int drawble = mCallUser.isUser() ? R.drawable.sobot_call_personal_info : R.drawable.sobot_call_user_add;
                Drawable leftDrawble = getResources().getDrawable(drawble);
                leftDrawble.setBounds(0, 0, leftDrawble.getMinimumWidth(), leftDrawble.getMinimumHeight());
                getRightMenu().setCompoundDrawables(leftDrawble, null, null, null);
                getRightMenu().setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Exception e, String s) {

            }
        });
    }

    public void requestDateV6(final int pageIndex) {
        // The request is keyed by callID alone, and pageIndex only decides whether the list is
        // cleared and what pageNo becomes.
        zhiChiApi.getCallRecordOne(this, callID, new SobotResultCallBack<List<SobotCallRecordDetailEntity>>() {
            @Override
            public void onSuccess(List<SobotCallRecordDetailEntity> detailEntities) {
                refreshLayout.finishRefresh();
                pageNo = pageIndex;
                // A first page replaces the list but keeps the customer header if it has already
                // loaded.
                if (pageIndex == 1) {
                    mDate.clear();
                    if (mCallUser != null) {
                        mDate.add(0, mCallUser);
                    }
                }
                if (detailEntities != null && detailEntities.size() > 0) {
                    // Stamps the intent's call type on every returned entity when that type is
                    // positive.
                    if (callType > 0) {
                        for (SobotCallRecordDetailEntity detailInfo : detailEntities) {
                            detailInfo.setCallType(callType);
                        }
                    }
                }
                // A null list from the server is treated like an empty page.
                if (detailEntities == null || detailEntities.size() < pageSize) {
                    // With a pageSize of 20, a list of 20 keeps load-more on, while 7 or a null
                    // list turns it off.
                    isHasMoreData = false;
                    refreshLayout.setNoMoreData(true);
                } else {
                    isHasMoreData = true;
                    refreshLayout.setNoMoreData(false);
                }
                if (detailEntities != null) {
                    mDate.addAll(detailEntities);
                }
                mAdapter.notifyDataSetChanged();
                loadingLayout.showContent();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onFailure(Exception e, String s) {
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                // On a failure after page 1 the list that is already shown stays, and only the
                // toast appears.
                if (pageIndex == 1) {
                    //避免出现一个都没有时显示加载失败，而是显示 “暂无数据”
                    loadingLayout.showEmpty();
                }
                // Shows the server message, or a generic network-error string when the message is
                // empty.
                SobotToastUtil.showCustomToast(getApplicationContext(), SobotStringUtils.isEmpty(s) ? getResources().getString(R.string.sobot_call_net_error_string) : s, R.drawable.sobot_icon_warning_attention);
            }
        });
    }

    public void requestDate(final int pageIndex) {
        zhiChiApi.getAppServiceCallRecordByPhone(this, this, pageIndex, pageSize, mCallee, new SobotResultCallBack<SobotCallBaseCodeRecord>() {
            @Override
            public void onSuccess(SobotCallBaseCodeRecord sobotCallRecord) {
                // The page of records taken from the response's items.
                List<SobotCallDetailInfo> list = sobotCallRecord.items;
                refreshLayout.finishRefresh();
                pageNo = pageIndex;
                if (pageIndex == 1) {
                    mDate.clear();
                    if (mCallUser != null) {
                        mDate.add(0, mCallUser);
                    }
                }
                // With a pageSize of 20, 20 items lets the next load-more ask for page 2, while 12
                // items ends paging.
                if (list.size() < pageSize) {
                    isHasMoreData = false;
                    refreshLayout.setNoMoreData(true);
                } else {
                    isHasMoreData = true;
                    refreshLayout.setNoMoreData(false);
                }
                mDate.addAll(list);
                mAdapter.notifyDataSetChanged();
                loadingLayout.showContent();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onFailure(Exception e, String s) {
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                if (pageIndex == 1) {
                    //避免出现一个都没有时显示加载失败，而是显示 “暂无数据”
                    loadingLayout.showEmpty();
                }
                SobotToastUtil.showCustomToast(getApplicationContext(), SobotStringUtils.isEmpty(s) ? getResources().getString(R.string.sobot_call_net_error_string) : s, R.drawable.sobot_icon_warning_attention);
            }
        });
    }

    @Override
    public void onCreatePlanClick(String userPhone) {
        // The fromFlag extra marks the plan screen as opened from here, with the phone number
        // taken from the adapter item.
        Intent intent = new Intent(this, SobotAddCallPlanActivity.class);
        intent.putExtra("fromFlag", true);
        intent.putExtra("userPhone", userPhone);
        startActivity(intent);
    }

    @Override
    protected void onRightMenuClick(View view) {
        super.onRightMenuClick(view);
        Intent intent = new Intent(this, SobotCallCustomerActivity.class);
        // Passes both stored numbers and hiddenFlag, and sets workFlag to true only for an
        // existing user; the screen is opened for a result with request code 2222.
        intent.putExtra("userPhone", mCallUser.getEncryptCustomerNumber());
        intent.putExtra("EncryptUserPhone", mCallUser.getTel());
        intent.putExtra("hiddenFlag", hiddenFlag);
        if (mCallUser != null && mCallUser.isUser()) {
            intent.putExtra("workFlag", true);
        } else {
            intent.putExtra("workFlag", false);
        }
        startActivityForResult(intent, 2222);
    }

    @Override
    public void onClick(View v) {

    }
}
