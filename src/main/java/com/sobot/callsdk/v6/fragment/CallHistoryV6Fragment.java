/*
 * Lists the logged-in agent's call records page by page. Every load goes through
 * getCallRecordList, which reads the current keyword and the startTime, endTime, callType and
 * answerStatus filters and asks zhiChiApi for one page. Page 1 replaces mData, later pages append,
 * and the size of each result decides whether pull-up loading stays possible. Typing is debounced
 * through mHandler and searchRunnable. The search key, search icon, pull-down, retry and a filter
 * result all load page 1 at once. refreshLayout doubles as the alive flag: onDestroyView sets it
 * to null, and every load and callback checks it first.
 */
package com.sobot.callsdk.v6.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.widget.CallClassicsFooter;
import com.sobot.callsdk.R;
import com.sobot.callsdk.fargment.SobotBaseFragment;
import com.sobot.callsdk.model.SobotCallRecordEntity;
import com.sobot.callsdk.utils.CustomFieldsUtils;
import com.sobot.callsdk.v6.activity.CallDetailsActivity;
import com.sobot.callsdk.v6.activity.CustomPickActivity;
import com.sobot.callsdk.v6.adapter.CallHistoryAdapter;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.common.login.model.SobotServiceInfoModel;
import com.sobot.network.http.callback.SobotResultCallBack;
import com.sobot.utils.SobotDensityUtil;
import com.sobot.utils.SobotStringUtils;
import com.sobot.widget.loading.SobotLoadingLayout;
import com.sobot.widget.refresh.layout.SobotRefreshLayout;
import com.sobot.widget.refresh.layout.api.RefreshLayout;
import com.sobot.widget.refresh.layout.header.ClassicsHeader;
import com.sobot.widget.refresh.layout.listener.OnLoadMoreListener;
import com.sobot.widget.refresh.layout.listener.OnRefreshListener;
import com.sobot.widget.ui.toast.SobotToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页"通话记录"标签页：当前座席的通话记录，按号码/客户搜索，按时间、呼叫类型、通话结果筛选（CustomPickActivity），
 * 下拉刷新、上拉加载；点一条记录打开它的通话详情。
 */
public class CallHistoryV6Fragment extends SobotBaseFragment implements CallHistoryAdapter.OnItemClickListener, View.OnClickListener {

    /** 打开筛选页的请求码 */
    private static final int REQUEST_CODE_PICK = 0x1010;
    /** 筛选页确定时的结果码 */
    private static final int RESULT_CODE_PICK = 4444;

    private SobotRefreshLayout refreshLayout;
    private SobotLoadingLayout loadingLayout;
    private RecyclerView recyclerView;
    private LinearLayout ll_search;
    private EditText et_search;
    private ImageView iv_clear;
    private ImageView iv_search;
    private TextView tv_filter;
    private CallHistoryAdapter mAdapter;
    private List<SobotCallRecordEntity> mData = new ArrayList<>();
    private Handler mHandler = new Handler();
    /**
     * This is the last page that loaded successfully. Load-more asks for pageNo + 1, and the value
     * only changes in onSuccess.
     */
    private int pageNo = 1;
    private int pageSize = 20;
    /**
     * This is true only when the last successful page was full, and it decides whether a pull-up
     * sends a request at all.
     */
    private boolean isHasMoreData = false;

    // 筛选条件：-1/-1 为不限时间；呼叫类型、通话结果为逗号隔开的代码，空为全部
    private long startTime = -1;
    private long endTime = -1;
    private String callType = "";
    private String answerStatus = "";

    /** 输入停下 500ms 后按新关键字重新加载 */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            getCallRecordList(1);
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.sobot_h10_fragment_call_history, container, false);
        initView(root);
        return root;
    }

    private void initView(View root) {
        refreshLayout = root.findViewById(R.id.sobot_h10_srl_history);
        loadingLayout = root.findViewById(R.id.sobot_h10_loading_history);
        recyclerView = root.findViewById(R.id.sobot_h10_rv_history);
        ll_search = root.findViewById(R.id.sobot_h10_ll_search);
        et_search = root.findViewById(R.id.sobot_h10_et_search);
        iv_clear = root.findViewById(R.id.sobot_h10_iv_clear);
        iv_search = root.findViewById(R.id.sobot_h10_iv_search);
        tv_filter = root.findViewById(R.id.sobot_h10_tv_filter);
        iv_clear.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        tv_filter.setOnClickListener(this);

        et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus opens the keyboard and switches to the focused background. Losing
                // focus, as after the clearFocus calls elsewhere in this class, hides the keyboard
                // again.
                if (hasFocus) {
                    CustomFieldsUtils.showKeyboard(getContext(), et_search);
                    ll_search.setBackgroundResource(R.drawable.sobot_call_v6_bg_search_f);
                } else {
                    CustomFieldsUtils.hideKeyboard(getContext(), v);
                    ll_search.setBackgroundResource(R.drawable.sobot_call_v6_bg_search);
                }
            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The pending debounced search is cancelled first, so the same keyword is not
                    // loaded a second time 500 ms later.
                    mHandler.removeCallbacks(searchRunnable);
                    getCallRecordList(1);
                    return true;
                }
                return false;
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                iv_clear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                // Each change cancels the pending run and reposts it, so only a 500 ms pause
                // triggers a load. Typing 1, 3 and 8 within 200 ms of each other gives one
                // request, 500 ms after the 8.
                mHandler.removeCallbacks(searchRunnable);
                mHandler.postDelayed(searchRunnable, 500);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new CallHistoryAdapter(getSobotActivity(), mData, this);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 拖动列表时搜索框失去焦点，键盘随之收起
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    et_search.clearFocus();
                }
                return false;
            }
        });

        refreshLayout.setRefreshHeader(new ClassicsHeader(getSobotActivity()));
        refreshLayout.setRefreshFooter(new CallClassicsFooter(getSobotActivity()), SobotDensityUtil.getScreenWidth(getSobotActivity()),
                SobotDensityUtil.dp2px(getSobotActivity(), 100));
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // With no more data, no request is sent and the footer is switched to its
                // no-more-data state instead.
                if (isHasMoreData) {
                    getCallRecordList(pageNo + 1);
                } else {
                    refreshlayout.setNoMoreData(true);
                }
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                getCallRecordList(1);
            }
        });
        // 第一页满页之前没有上拉加载
        refreshLayout.setNoMoreData(true);
        loadingLayout.setEmpty(R.layout.sobot_history_no_data);
        loadingLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCallRecordList(1);
            }
        });
        // The first load starts as soon as the views are wired.
        getCallRecordList(1);
    }

    /**
     * 按当前的搜索词和筛选条件加载第 pageindex 页（1 为重新加载）。页面还没建好或已销毁时不做事
     */
    public void getCallRecordList(final int pageindex) {
        // zhiChiApi comes from SobotBaseFragment. A null refreshLayout means the view was
        // destroyed, so nothing is requested.
        if (refreshLayout == null || zhiChiApi == null) {
            return;
        }
        SobotServiceInfoModel serviceVo = SobotLoginTools.getInstance().getServiceInfo();
        // Without a logged-in agent there is no service id to query with. Both indicators are
        // finished so neither keeps spinning, and the empty view is shown.
        if (serviceVo == null) {
            isHasMoreData = false;
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            loadingLayout.showEmpty();
            return;
        }
        // The keyword is captured when the request is sent. The highlight set in onSuccess
        // therefore matches the query, not text typed while the request was in flight.
        final String keyword = et_search.getText().toString().trim();
        zhiChiApi.getCallRecordList(getSobotActivity(), startTime, endTime, callType, answerStatus, keyword, serviceVo.getServiceId(),
                pageindex, pageSize, pageindex == 1, new SobotResultCallBack<List<SobotCallRecordEntity>>() {
                    @Override
                    public void onSuccess(List<SobotCallRecordEntity> list) {
                        // The view may have been destroyed while the request was running.
                        // onDestroyView nulls refreshLayout, so this ends the callback.
                        if (refreshLayout == null) {
                            return;
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // pageNo moves only on success, so after a failed load-more the next
                        // pull-up asks for the same page again.
                        pageNo = pageindex;
                        if (pageindex == 1) {
                            mData.clear();
                        }
                        if (list != null) {
                            mData.addAll(list);
                        }
                        // 不满一页即最后一页
                        if (list == null || list.size() < pageSize) {
                            // With pageSize 20, a page of 7 ends paging while a page of exactly 20
                            // keeps it open. A total that is a multiple of 20 therefore costs one
                            // extra request, which returns fewer items.
                            isHasMoreData = false;
                            refreshLayout.setNoMoreData(true);
                        } else {
                            isHasMoreData = true;
                            // Load-more is re-enabled, and the no-more-data mark left by an
                            // earlier short page or the initial setup is cleared.
                            refreshLayout.setEnableLoadMore(true);
                            refreshLayout.setNoMoreData(false);
                        }
                        // 搜索词在昵称和号码里高亮
                        mAdapter.setDate(keyword);
                        // The empty view depends on the whole list, so an empty later page keeps
                        // showing the rows already loaded.
                        if (mData.size() == 0) {
                            loadingLayout.showEmpty();
                        } else {
                            loadingLayout.showContent();
                        }
                    }

                    @Override
                    public void onFailure(Exception e, String des) {
                        if (refreshLayout == null) {
                            return;
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // The empty view replaces the list only when a first-page load fails with
                        // nothing shown. Otherwise the rows stay and a toast reports the error:
                        // the server message, or the generic network error text when that message
                        // is empty. No toast is shown once getContext() is null.
                        if (pageindex == 1 && mData.size() == 0) {
                            loadingLayout.showEmpty();
                        } else if (getContext() != null) {
                            SobotToastUtil.showCustomToast(getContext(), SobotStringUtils.isEmpty(des) ? getResources().getString(R.string.sobot_call_net_error_string) : des);
                        }
                    }
                });
    }

    /**
     * 打开这条通话的详情
     */
    @Override
    public void onItemClick(SobotCallRecordEntity record) {
        if (getActivity() == null || record == null) {
            return;
        }
        // The details page receives the call id, customer id and screen number as extras, together
        // with the fromPage marker and defaultIndex 0.
        Intent intent = new Intent(getActivity(), CallDetailsActivity.class);
        intent.putExtra("callID", record.getCallID());
        intent.putExtra("customerId", record.getCustomerId());
        intent.putExtra("callNumber", record.getScreenNumber());
        intent.putExtra("fromPage", "callHistory");
        intent.putExtra("defaultIndex", 0);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v == iv_clear) {
            // 清空会触发 afterTextChanged，由它重新加载
            et_search.setText("");
        } else if (v == iv_search) {
            // Clearing focus hides the keyboard through the focus listener. The pending debounce
            // is dropped because the search runs right away.
            et_search.clearFocus();
            mHandler.removeCallbacks(searchRunnable);
            getCallRecordList(1);
        } else if (v == tv_filter) {
            // The filters currently in force are passed along as extras.
            et_search.clearFocus();
            Intent intent = new Intent(getSobotActivity(), CustomPickActivity.class);
            intent.putExtra("startTime", startTime);
            intent.putExtra("endTime", endTime);
            intent.putExtra("callType", callType);
            intent.putExtra("answerStatus", answerStatus);
            // The result comes back to onActivityResult under REQUEST_CODE_PICK.
            startActivityForResult(intent, REQUEST_CODE_PICK);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result carrying RESULT_CODE_PICK and data is applied. Any other return keeps the
        // old filters and does not reload.
        if (requestCode == REQUEST_CODE_PICK && resultCode == RESULT_CODE_PICK && data != null) {
            // Missing extras fall back to -1 for the times and an empty string for the codes.
            // These are the no-limit and all values of the filter fields.
            startTime = data.getLongExtra("startTime", -1);
            endTime = data.getLongExtra("endTime", -1);
            callType = data.getStringExtra("callType") == null ? "" : data.getStringExtra("callType");
            answerStatus = data.getStringExtra("answerStatus") == null ? "" : data.getStringExtra("answerStatus");
            getCallRecordList(1);
        }
    }

    @Override
    public void onDestroyView() {
        // The pending search is removed so it cannot run after the view is gone. refreshLayout is
        // nulled so in-flight callbacks and later calls to getCallRecordList stop early.
        mHandler.removeCallbacks(searchRunnable);
        refreshLayout = null;
        super.onDestroyView();
    }
}
