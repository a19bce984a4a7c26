/*
 * Shows a paged, searchable list of call tasks and opens a task's details when a row is tapped.
 * The search box, the search key, the clear and search icons, pull-to-refresh, load-more and the
 * empty-state retry all lead to requestDate, which fetches one page through
 * zhiChiApi.getTaskListV6, filtered by the current search text. On success it clears or extends
 * the shared mDate list and moves pageNo and isHasMoreData. Those two fields decide what the next
 * load-more asks for. A tapped row starts CallTaskDetailsActivity with the task's campaign id,
 * name and state.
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
import com.sobot.callsdk.model.SobotCallTaskEntity;
import com.sobot.callsdk.utils.CustomFieldsUtils;
import com.sobot.callsdk.v6.activity.CallTaskDetailsActivity;
import com.sobot.callsdk.v6.adapter.CallTaskV6Adapter;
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

public class CallTaskListV6Fragment extends SobotBaseFragment implements CallTaskV6Adapter.OnItemClickListener, View.OnClickListener{

    private RecyclerView recyclerView;
    private CallTaskV6Adapter mAdapter;
    /**
     * The same list instance is handed to the adapter and is only cleared or appended in place, so
     * notifyDataSetChanged is enough to show changes; assigning a new list here would leave the
     * adapter on the old one.
     */
    private List<SobotCallTaskEntity> mDate;
    private SobotRefreshLayout refreshLayout;
    private SobotLoadingLayout loadingLayout;
    private LinearLayout ll_search;
    private EditText et_search_input;
    private ImageView iv_clear;
    private ImageView iv_search;
    private SobotServiceInfoModel serviceVo;
    /**
     * Holds the last page that loaded successfully; every new search, refresh or retry resets it
     * to 1, and load-more asks for pageNo + 1.
     */
    private int pageNo = 1;
    private int pageSize = 20;
    /**
     * Becomes true only when a page comes back with a full pageSize rows, so load-more fetches
     * again only after a full page.
     */
    private boolean isHasMoreData = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.sobot_fragment_v6_call_task, container, false);
        initView(root);
        return root;
    }

    private void initView(View root) {
        initListView(root);
    }

    private void initListView(View root) {
        refreshLayout = (SobotRefreshLayout) root.findViewById(R.id.sobot_srl_call);
        recyclerView = (RecyclerView) root.findViewById(R.id.sobot_rv_call_task);
        loadingLayout = (SobotLoadingLayout) root.findViewById(R.id.sobot_loading_layout);
        ll_search = root.findViewById(R.id.ll_search);
        et_search_input = root.findViewById(R.id.et_search_input);
        iv_clear = root.findViewById(R.id.iv_clear);
        iv_search = root.findViewById(R.id.iv_search);
        iv_clear.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        // Focus drives both the keyboard and the search box background; clearing focus elsewhere
        // is what hides the keyboard.
        et_search_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    CustomFieldsUtils.showKeyboard(getContext(), et_search_input);
                    ll_search.setBackgroundResource(R.drawable.sobot_call_v6_bg_search_f);
                }else{
                    CustomFieldsUtils.hideKeyboard(getContext(), v);
                    ll_search.setBackgroundResource(R.drawable.sobot_call_v6_bg_search);
                }
            }
        });
        et_search_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action triggers a query; other actions return false
                // so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    pageNo = 1;
                    requestDate(pageNo);
                    return true;
                }
                return false;
            }
        });
        et_search_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0){
                    iv_clear.setVisibility(View.VISIBLE);
                }else{
                    iv_clear.setVisibility(View.GONE);
                }
                inputTime = System.currentTimeMillis();
                // Each text change posts its own page-1 request after 500 ms, and that request
                // reads the box text when it runs. Typing three characters quickly therefore sends
                // three requests, all with the final text.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        pageNo = 1;
                        requestDate(pageNo);
                    }
                }, 500);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mDate = new ArrayList<>();
        mAdapter = new CallTaskV6Adapter(getSobotActivity(), mDate, this);
        recyclerView.setAdapter(mAdapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout.setRefreshHeader(new ClassicsHeader(getSobotActivity()));
        refreshLayout.setRefreshFooter(
                new CallClassicsFooter(getSobotActivity()), SobotDensityUtil.getScreenWidth(getSobotActivity()),
                SobotDensityUtil.dp2px(getSobotActivity(), 100));// 界面 加载显示
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableAutoLoadMore(true);
        // Starts with the footer not following; requestDate switches this on only when a first
        // page has more than three rows.
        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
        // A drag on the list clears the search focus, which hides the keyboard through the focus
        // listener; returning false leaves scrolling to the list.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    et_search_input.clearFocus();
                }
                return false;
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // With no full page seen yet, the footer is marked as having no more data instead
                // of sending a request.
                if (isHasMoreData) {
                    requestDate(pageNo + 1);
                } else {
                    refreshLayout.setNoMoreData(true);
                }
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // 刷新
                pageNo = 1;
                requestDate(pageNo);
            }
        });
        // Marks no more data before anything loads, so load-more stays off until a full first page
        // arrives.
        refreshLayout.setNoMoreData(true);
        loadingLayout.setEmpty(R.layout.sobot_history_no_data);
        loadingLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageNo = 1;
                requestDate(pageNo);
            }
        });
        //获取serviceVo
        serviceVo = SobotLoginTools.getInstance().getServiceInfo();
        if (serviceVo !=null){
            pageNo = 1;
            requestDate(pageNo);
        }
    }

    /**
     * pageindex 1 replaces the list and any higher page appends to it. pageNo is set only inside
     * onSuccess, so a failed load-more leaves it unchanged and the next attempt asks for the same
     * page again.
     */
    private void requestDate(int pageindex) {
        // Service info is read again on every call, so a session lost after creation shows the
        // empty state and stops the load-more spinner instead of sending a request.
        serviceVo = SobotLoginTools.getInstance().getServiceInfo();
        if (serviceVo == null) {
            isHasMoreData = false;
            loadingLayout.showEmpty();
            refreshLayout.finishLoadMore();
            return;
        }
        String phone = et_search_input.getText().toString();
        zhiChiApi.getTaskListV6(getSobotActivity(), getContext(), phone, pageindex, pageSize, new SobotResultCallBack<List<SobotCallTaskEntity>>() {
            @Override
            public void onSuccess(List<SobotCallTaskEntity> sobotCallTaskModels) {
                refreshLayout.finishRefresh();
                // Committing the page number only on success keeps pageNo pointing at data that is
                // actually shown.
                pageNo = pageindex;
                if (pageindex == 1) {
                    mDate.clear();
                    mAdapter.notifyDataSetChanged();
                    // An empty first page returns before finishLoadMore, with the old rows already
                    // cleared and the adapter notified of the clear.
                    if (sobotCallTaskModels == null || sobotCallTaskModels.size() == 0) {
                        isHasMoreData = false;
                        loadingLayout.showEmpty();
                        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
                        return;
                    } else {
                        // A first page of more than three rows lets the footer follow the content;
                        // shorter lists keep it from following.
                        if(sobotCallTaskModels.size() >3){
                            refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
                        }else{
                            refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
                        }
                    }
                }
                if (sobotCallTaskModels == null) {
                    sobotCallTaskModels = new ArrayList<>();
                }
                // With pageSize 20, a page of 20 rows turns load-more on, while a page of 7 rows,
                // or a null list on a later page, marks the end.
                if (sobotCallTaskModels.size() < pageSize) {
                    isHasMoreData = false;
                    refreshLayout.setNoMoreData(true);
                } else {
                    isHasMoreData = true;
                    refreshLayout.setEnableLoadMore(true);
                    refreshLayout.setNoMoreData(false);
                }
                mDate.addAll(sobotCallTaskModels);
                mAdapter.notifyDataSetChanged();
                loadingLayout.showContent();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onFailure(Exception e, String s) {
                // Both spinners are stopped, because a failure can come from either a refresh or a
                // load-more.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                // A failed first page shows the empty view, whose retry listener starts again at
                // page 1. A failed later page keeps the loaded rows and only shows a toast, using
                // the server message or a generic network error.
                if (pageindex == 1) {
                    loadingLayout.showEmpty();
                } else {
                    SobotToastUtil.showCustomToast(getContext(), SobotStringUtils.isEmpty(s) ? getResources().getString(R.string.sobot_call_net_error_string) : s, R.drawable.sobot_icon_warning_attention);
                }
            }
        });

    }


    /**
     * 点击列表事件
     * @param sobotCallTaskEntity
     */
    @Override
    public void onItemClick(SobotCallTaskEntity sobotCallTaskEntity) {
        // Nothing is started when the fragment is detached from its activity or the row has no
        // entity.
        if(getActivity() == null || sobotCallTaskEntity ==null){
            return;
        }
        String taskId = sobotCallTaskEntity.getCampaignId();
        String taskName = sobotCallTaskEntity.getCampaignName();
        int status = sobotCallTaskEntity.getState();
        Intent intent = new Intent(getActivity(), CallTaskDetailsActivity.class);
        // The details screen reads these extras under the keys taskId, taskName and status; the
        // status is the entity's state as an int.
        intent.putExtra("taskId",taskId);
        intent.putExtra("taskName",taskName);
        intent.putExtra("status",status);
        getActivity().startActivity(intent);
    }

    private long inputTime = 0l;

    @Override
    public void onClick(View v) {
        // Clearing the text also fires afterTextChanged, so besides this immediate page-1 request
        // a second one runs 500 ms later with the empty filter.
        if (v == iv_clear) {
            et_search_input.setText("");
            pageNo = 1;
            requestDate(pageNo);
        } else if (v == iv_search) {
            // Focus is moved to the search icon so the text box loses it and the focus listener
            // hides the keyboard before the query runs.
            et_search_input.clearFocus();
            pageNo = 1;
            iv_search.requestFocus();
            requestDate(pageNo);
        }
    }
}
