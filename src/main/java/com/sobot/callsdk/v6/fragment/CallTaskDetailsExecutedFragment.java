/*
 * Shows a paged, searchable list of the executed contacts for one call task, and lets the user
 * open a contact or dial it. The search box, the search-type and answer-status popups,
 * pull-to-refresh and load-more all lead into search() or requestDate(). These fetch one page for
 * the current taskId, search type, status filter and input text, then fill the shared mDate list
 * behind the adapter. Paging state lives in pageNo, pageSize and isHasMoreData, and each
 * successful response passes the executed count up to the host activity. Event-bus observers are
 * registered once and removed in onDestroy; they refresh the list or patch a single row after a
 * call ends.
 */
package com.sobot.callsdk.v6.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.dialog.SobotActionItem;
import com.sobot.callbase.model.CallTaskDetailsModel;
import com.sobot.callbase.model.SobotCallListSecondEntity;
import com.sobot.callbase.widget.CallClassicsFooter;
import com.sobot.callbase.widget.floatwindow.SobotFloatWindow;
import com.sobot.callsdk.R;
import com.sobot.callsdk.fargment.SobotBaseFragment;
import com.sobot.callsdk.utils.CallSharedPreferencesUtils;
import com.sobot.callsdk.utils.CustomFieldsUtils;
import com.sobot.callsdk.v6.activity.CallStatusActivity;
import com.sobot.callsdk.v6.activity.CallTaskContactDetailActivity;
import com.sobot.callsdk.v6.adapter.CallTaskExecutedTypeAdapter;
import com.sobot.callsdk.v6.dialog.SobotMoreMenuPop;
import com.sobot.callsdk.v6.listener.CallTaskDetailsCountListener;
import com.sobot.network.http.callback.SobotResultCallBack;
import com.sobot.utils.SobotDensityUtil;
import com.sobot.utils.SobotLogUtils;
import com.sobot.utils.SobotStringUtils;
import com.sobot.widget.livedatabus.SobotLiveEventBus;
import com.sobot.widget.loading.SobotLoadingLayout;
import com.sobot.widget.refresh.layout.SobotRefreshLayout;
import com.sobot.widget.refresh.layout.api.RefreshLayout;
import com.sobot.widget.refresh.layout.header.ClassicsHeader;
import com.sobot.widget.refresh.layout.listener.OnLoadMoreListener;
import com.sobot.widget.refresh.layout.listener.OnRefreshListener;
import com.sobot.widget.ui.toast.SobotToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the adapter's row listener and as the click listener for the clear, search,
 * search-type and answer-status views. onClick tells these views apart by reference equality.
 */
public class CallTaskDetailsExecutedFragment extends SobotBaseFragment implements CallTaskExecutedTypeAdapter.OnItemClickListener, View.OnClickListener {

    private LinearLayout ll_search;
    private ImageView iv_clear;
    private TextView tv_search_type;
    private LinearLayout ll_search_status;
    private TextView tv_search_answer_status;
    private ImageView iv_search;
    private EditText et_search_input;

    private CallTaskDetailsCountListener mListener;
    private SobotRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private SobotLoadingLayout loadingLayout;
    /**
     * Built over mDate itself, so every change to mDate must be followed by a notify call on this
     * adapter.
     */
    private CallTaskExecutedTypeAdapter mAdapter;
    /**
     * Holds every page loaded so far, in order. Page 1 replaces it and later pages append to it.
     * It is also passed whole to the detail and call screens as "taskRecordList".
     */
    private ArrayList<CallTaskDetailsModel> mDate;
    private List<SobotActionItem> searchItems;
    private PopupWindow popupWindow;
    private List<SobotActionItem> searchStatusItems;
    /**
     * Last page confirmed by a successful response. Load-more asks for pageNo + 1. Because
     * requestDate only writes p back on success, a failed load-more leaves the same page to retry.
     */
    private int pageNo = 1;
    private int pageSize = 20;
    /**
     * True only after a successful page returned exactly pageSize rows. The load-more listener
     * checks it before requesting another page.
     */
    private boolean isHasMoreData = false;
    /**
     * Time of the last keystroke, in milliseconds. search() refuses to run within 500 ms of it,
     * which debounces typing.
     */
    private long inputTime = 0;
    private boolean isautoText = false;
    private int searchType = 0;// 0 电话号码搜索 ； 1 联系人姓名搜索
    /**
     * Status filter sent as the "execute" argument. Position 0 of the status popup sets ENEXECUTE
     * (all), 1 sets ENEXECUTE_UNTALK (unanswered) and 2 sets ENEXECUTE_ENTALK (answered).
     */
    private String type = "ENEXECUTE";

    private Observer executedTaskObserverTag;
    private Observer executedTaskObserver;
    private Observer callReleasedObserver;
    /**
     * Set by the "tag" event and consumed by the next call-released event, which then triggers a
     * full refresh.
     */
    private boolean isRefresh = false;

    private String taskId;// 任务id
    private int status;

    /**
     * Total from the last successful response, forwarded to the host listener.
     */
    private int executedCount;// 任务已执行数量

    public CallTaskDetailsExecutedFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the count listener. Any other host fails here at attach
        // time, before any request can report a count.
        if (context instanceof CallTaskDetailsCountListener) {
            mListener = (CallTaskDetailsCountListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so late responses skip the count callback instead of calling into a detached
        // host.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_task_details_executed, container, false);
        initView(root);
        return root;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Reads the bundle directly, so it must not be null. It has to be set before the view is
        // created, because initView hands status to the adapter and the call guard reads it.
        taskId = args.getString("taskId", "");
        status = args.getInt("status");
    }

    @Override
    public void onDestroy() {
        // The three observers were registered with observeForever in liveDateObserver, which is
        // not tied to a lifecycle. They are removed explicitly here so that later events stop
        // reaching this fragment.
        SobotLiveEventBus
                .get("sobot_action_refresh_executed_task_tag")
                .removeObserver(executedTaskObserverTag);
        SobotLiveEventBus
                .get("sobot_action_refresh_executed_task")
                .removeObserver(executedTaskObserver);
        SobotLiveEventBus.get("sobot_action_call_released")
                .removeObserver(callReleasedObserver);

        super.onDestroy();
    }

    /**
     * 初始化 View
     *
     * @param root
     */
    public void initView(View root) {

        ll_search = (LinearLayout) root.findViewById(R.id.ll_search);

        iv_clear = (ImageView) root.findViewById(R.id.iv_clear);

        tv_search_type = (TextView) root.findViewById(R.id.tv_search_type);

        ll_search_status = (LinearLayout) root.findViewById(R.id.ll_search_status);

        tv_search_answer_status = (TextView) root.findViewById(R.id.tv_search_answer_status);

        et_search_input = (EditText) root.findViewById(R.id.et_search_input_executed);
        iv_search = (ImageView) root.findViewById(R.id.iv_search);
        iv_search.setOnClickListener(this);
        iv_clear.setOnClickListener(this);

        // onCreateView can run again for the same instance. This null check keeps the bus
        // observers from being registered twice, which would make each event act twice.
        if (executedTaskObserverTag == null) {
            liveDateObserver();
        }
        et_search_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A focused field shows the keyboard and the highlighted background. Losing focus
                // hides the keyboard and restores the plain background.
                if (hasFocus) {
                    CustomFieldsUtils.showKeyboard(getContext(), et_search_input);
                    ll_search.setBackgroundResource(R.drawable.sobot_call_v6_bg_search_f);
                } else {
                    CustomFieldsUtils.hideKeyboard(getContext(), v);
                    ll_search.setBackgroundResource(R.drawable.sobot_call_v6_bg_search);
                }

            }
        });
        et_search_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // 搜索按钮监听
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed. Any other action returns false and keeps
                // its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                } else {
                    return false;
                }

            }
        });
        et_search_input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // When isautoText is set, one text change is swallowed: the flag is cleared and no
                // search is scheduled.
                if (isautoText) {
                    isautoText = false;
                    return;
                }
                // An empty field hides the clear icon and resets the hint to match searchType,
                // where 0 means number and anything else means name.
                if (s.length() > 0) {
                    iv_clear.setVisibility(View.VISIBLE);
                } else {
                    iv_clear.setVisibility(View.GONE);
                    if (searchType == 0) {
                        et_search_input.setHint(getString(R.string.sobot_call_search_tip));
                    } else {
                        et_search_input.setHint(getString(R.string.sobot_nickname_hide_string));
                    }
                }
                // Stamps the keystroke time before posting the delayed search, so each keystroke
                // pushes the debounce window forward.
                inputTime = System.currentTimeMillis();
                // Each keystroke posts its own delayed search, and only the one after the last
                // keystroke passes the 500 ms check. For keys at t=0 and t=300, the run at t=500
                // sees 200 ms and returns. The run at t=800 sees 500 ms and searches.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        search();
                    }
                }, 500);

            }
        });
        SobotActionItem itemOne = new SobotActionItem<>(getResources().getString(R.string.sobot_call_search_number), false);
        SobotActionItem itemTwo = new SobotActionItem<>(getResources().getString(R.string.call_name), false);
        // Index 0 (number) and index 1 (name) match the searchType values, because the popup's
        // position is stored directly as searchType.
        searchItems = new ArrayList<>();
        searchItems.add(itemOne);
        searchItems.add(itemTwo);

        // 搜索类型popWindow弹窗
        tv_search_type.setOnClickListener(this);


        SobotActionItem allItem = new SobotActionItem<>(getResources().getString(R.string.call_all_string), false);
        SobotActionItem answeredItem = new SobotActionItem<>(getResources().getString(R.string.call_result_answered), false);
        SobotActionItem unanswerItem = new SobotActionItem<>(getResources().getString(R.string.call_result_unanswered), false);
        // Added as all, unanswered, answered, which differs from the order the items are created
        // in. The popup's position-to-type mapping in onClick depends on this order.
        searchStatusItems = new ArrayList<>();
        searchStatusItems.add(allItem);
        searchStatusItems.add(unanswerItem);
        searchStatusItems.add(answeredItem);

        // 接听状态popWindow弹窗
        tv_search_answer_status.setOnClickListener(this);

        refreshLayout = root.findViewById(R.id.sobot_srl_call_record);
        recyclerView = root.findViewById(R.id.sobot_rv_record_list);
        loadingLayout = root.findViewById(R.id.sobot_loading_layout);

        recyclerView.setLayoutManager(new LinearLayoutManager(getSobotActivity()));
        mDate = new ArrayList<>();
        mAdapter = new CallTaskExecutedTypeAdapter(getSobotActivity(), mDate, status, this);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout.setRefreshHeader(new ClassicsHeader(getSobotActivity()));
        // The footer is sized to the full screen width and a height of 94 dp, converted to pixels.
        refreshLayout.setRefreshFooter(new CallClassicsFooter(getSobotActivity()), SobotDensityUtil.getScreenWidth(getSobotActivity()), SobotDensityUtil.dp2px(getSobotActivity(), 94));
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dragging the list drops focus from the search box, and the focus listener then
                // hides the keyboard. Returning false lets the RecyclerView still handle the
                // scroll.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    et_search_input.clearFocus();
                }
                return false;
            }
        });
        // 上拉加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Requests the next page only when the last page came back full. Otherwise the
                // footer switches to its no-more-data state without a request.
                if (isHasMoreData) {
                    requestDate(pageNo + 1, searchType, type);
                } else {
                    refreshLayout.setNoMoreData(true);
                }
            }
        });

        // 下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh always restarts from page 1 with the current search type, filter
                // and text. This skips the debounce and the loading view that search() applies.
                pageNo = 1;
                requestDate(pageNo, searchType, type);
            }
        });
        loadingLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry button on the loading layout re-runs the full search with the current
                // filters.
                search();
            }
        });
        search();
    }

    /**
     * Starts a fresh page-1 load behind the loading view. It does nothing while the 500 ms typing
     * debounce is active, so a keystroke-scheduled search is the one that runs.
     */
    private void search() {

        // Also blocks direct callers shortly after typing. Clearing the text fires the watcher and
        // stamps inputTime, so the direct call in the clear branch returns here and the watcher's
        // delayed post performs the search.
        if (System.currentTimeMillis() - inputTime < 500) {
            return;
        }
        loadingLayout.showLoading();
        refreshLayout.setVisibility(View.VISIBLE);
        pageNo = 1;
        // Re-enables load-more, which an earlier empty page-1 result may have turned off.
        refreshLayout.setEnableLoadMore(true);
        requestDate(pageNo, searchType, type);
    }

    /**
     * Lets the host drop focus and the keyboard from outside. It does nothing if the view is not
     * created yet or the field is not focused.
     */
    public void edClearFocus() {
        if (et_search_input != null && et_search_input.hasFocus()) {
            CustomFieldsUtils.hideKeyboard(getContext(), et_search_input);
            et_search_input.clearFocus();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == iv_clear) {
            et_search_input.setText("");

            pageNo = 1;

            search();

        } else if (v == iv_search) {
            et_search_input.clearFocus();
            pageNo = 1;
            // Focus moves to the search icon so the input loses it and the focus listener hides
            // the keyboard before the search runs.
            iv_search.requestFocus();

            search();

        } else if (v == tv_search_type) {
            et_search_input.clearFocus();
            // Checks the menu entry for the current searchType, so the popup shows the active
            // choice.
            if (searchType == 0) {
                searchItems.get(0).setChecked(true);
                searchItems.get(1).setChecked(false);
            } else {
                searchItems.get(0).setChecked(false);
                searchItems.get(1).setChecked(true);
            }
            popupWindow = new SobotMoreMenuPop(getSobotActivity(), searchItems, false,
                    true, new SobotMoreMenuPop.PopItemClick() {
                @Override
                public void onPopItemClick(SobotActionItem item, int position) {
                    popupWindow.dismiss();
                    // Stores the popup's position directly as the search type: 0 means number and
                    // 1 means name. The hint and label are then updated to match.
                    searchType = position;
                    pageNo = 1;

                    if (searchType == 1) {
                        et_search_input.setHint(getResources().getString(R.string.call_name_hide_string));
                        tv_search_type.setText(getResources().getString(R.string.call_name));
                    } else {
                        tv_search_type.setText(getResources().getString(R.string.sobot_call_search_number));
                        et_search_input.setHint(getResources().getString(R.string.sobot_call_search_tip));
                    }


                    search();
                }
            }).getPopWindow();
            // Resets window alpha to fully opaque both when showing and when the popup is
            // dismissed, so the screen behind is never left dimmed.
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = 1.0f;
            getActivity().getWindow().setAttributes(lp);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    lp.alpha = 1.0f;
                    getActivity().getWindow().setAttributes(lp);
                }
            });
            popupWindow.showAsDropDown(ll_search, 0, 0);

        } else if (v == tv_search_answer_status) {
            et_search_input.clearFocus();
            // Marks the entry matching the current type. Any type other than the first two is
            // shown as "answered".
            if (type.equals("ENEXECUTE")) {
                searchStatusItems.get(0).setChecked(true);
                searchStatusItems.get(1).setChecked(false);
                searchStatusItems.get(2).setChecked(false);
            } else if (type.equals("ENEXECUTE_UNTALK")) {
                searchStatusItems.get(0).setChecked(false);
                searchStatusItems.get(1).setChecked(true);
                searchStatusItems.get(2).setChecked(false);
            } else {
                searchStatusItems.get(0).setChecked(false);
                searchStatusItems.get(1).setChecked(false);
                searchStatusItems.get(2).setChecked(true);
            }
            popupWindow = new SobotMoreMenuPop(getSobotActivity(), searchStatusItems, false,
                    true, new SobotMoreMenuPop.PopItemClick() {
                @Override
                public void onPopItemClick(SobotActionItem item, int position) {
                    popupWindow.dismiss();
                    pageNo = 1;
                    // Maps the popup position back to the execute filter and label, following the
                    // order the items were added to searchStatusItems.
                    if (position == 0) {
                        type = "ENEXECUTE";
                        tv_search_answer_status.setText(getResources().getString(R.string.call_all_string));
                    } else if (position == 1) {
                        type = "ENEXECUTE_UNTALK";
                        tv_search_answer_status.setText(getResources().getString(R.string.call_result_unanswered));
                    } else {
                        type = "ENEXECUTE_ENTALK";
                        tv_search_answer_status.setText(getResources().getString(R.string.call_result_answered));
                    }
                    search();
                }
            }).getPopWindow();
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = 1.0f;
            getActivity().getWindow().setAttributes(lp);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    lp.alpha = 1.0f;
                    getActivity().getWindow().setAttributes(lp);
                }
            });
            popupWindow.showAsDropDown(ll_search_status, 0, 0);
        }

    }

    // 数据请求
    private void requestDate(final int p, int num, String execute) {
        SobotLogUtils.i(" 任务明细 已执行 刷新");
        // The text is read when the request is sent, not when it was scheduled.
        final String sear = et_search_input.getText().toString();

        // This local value shadows the field type. The server code is inverted from searchType:
        // number search (0) is sent as "2" and name search (1) is sent as "1".
        int type = 1;
        if (num == 0) {
            type = 2;
        }

        zhiChiApi.getTaskDetailsV6(this, getSobotActivity(), taskId, type + "", sear, execute, p, pageSize, new SobotResultCallBack<SobotCallListSecondEntity<CallTaskDetailsModel>>() {
            @Override
            public void onSuccess(SobotCallListSecondEntity<CallTaskDetailsModel> taskDetailsEntity) {
                List<CallTaskDetailsModel> contacts = null;
                // A null response or a null contact list leaves contacts null, and the executed
                // count is not updated.
                if (null != taskDetailsEntity && taskDetailsEntity.getContacts() != null) {
                    contacts = taskDetailsEntity.getContacts();
                    executedCount = taskDetailsEntity.getCount();
                    if (mListener != null) {
                        mListener.onUpdateTaskExecutedCount(executedCount);
                    }
                }

                // Both spinners are stopped whichever way the request was started.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                pageNo = p;
                // Page 1 replaces the list. If it comes back empty, the empty view is shown,
                // load-more is disabled and the method returns before any rows are added.
                if (pageNo == 1) {
                    mDate.clear();
                    mAdapter.notifyDataSetChanged();
                    if (contacts == null || contacts.size() == 0) {
                        isHasMoreData = false;
                        loadingLayout.showEmpty();
                        refreshLayout.setEnableLoadMore(false);
                        return;
                    } else {
                        refreshLayout.setEnableLoadMore(true);
                        // The footer only follows the content in the no-more-data state when page
                        // 1 holds more than 8 rows.
                        if (contacts.size() > 8) {
                            refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
                        } else {
                            refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
                        }
                    }
                }
                // A short page ends paging. With pageSize 20, a 20-row page keeps load-more open
                // and a 13-row page closes it.
                if (contacts == null || contacts.size() < pageSize) {
                    isHasMoreData = false;
                    refreshLayout.setNoMoreData(true);
                } else {
                    isHasMoreData = true;
                    refreshLayout.setNoMoreData(false);
                }
                if (contacts != null) {
                    mDate.addAll(contacts);
                    mAdapter.notifyDataSetChanged();
                }
                loadingLayout.showContent();
                // After a fresh page-1 load, the list jumps back to the top so earlier scroll does
                // not hide the new results.
                if (pageNo == 1 && mDate.size() > 0) {
                    recyclerView.scrollToPosition(0);
                }
            }

            @Override
            public void onFailure(Exception e, String s) {
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                // A failed first page shows the empty view. A failed later page keeps the loaded
                // rows and shows a toast with the server message, or a default network error text.
                if (p == 1) {
                    loadingLayout.showEmpty();
                } else {
                    SobotToastUtil.showCustomToast(getSobotActivity(), SobotStringUtils.isEmpty(s) ? getResources().getString(R.string.sobot_call_net_error_string) : s, R.drawable.sobot_icon_warning_attention);
                }
            }
        });
    }

    @Override
    public void onItemClick(CallTaskDetailsModel dataBean, int postion) {
        if (dataBean == null)
            return;
        Intent contactIntent = new Intent(getSobotActivity(), CallTaskContactDetailActivity.class);
        contactIntent.putExtra("recordId", dataBean.getRecordId());
        contactIntent.putExtra("campaignId", dataBean.getCampaignId());
        contactIntent.putExtra("dialCount", dataBean.getDialCount());
        contactIntent.putExtra("status", status);
        contactIntent.putExtra("taskFromType", 3);
        Bundle bundle = new Bundle();
        bundle.putSerializable("taskRecordList", mDate);
        contactIntent.putExtras(bundle);
        startActivity(contactIntent);
    }

    @Override
    public void onItemClickCall(CallTaskDetailsModel dataBean, int postion) {
        // Dialing is allowed only when the task status is 2 and the row has a screen number.
        // Otherwise the tap is ignored.
        if (dataBean == null || status != 2 || TextUtils.isEmpty(dataBean.getScreenNumber()))
            return;

        // Login status is read from shared preferences and defaults to "0". Each of "4", "98" and
        // "0" shows its own toast and stops the call.
        String currStatus = CallSharedPreferencesUtils.getInstance(getSobotActivity()).get("sobot_call_loginStatus", "0");

        if (currStatus.equals("4")) {
            SobotToastUtil.showToast(getSobotActivity(), getResources().getString(R.string.sobot_error_switch_status));
            return;
        } else if (currStatus.equals("98")) {
            SobotToastUtil.showToast(getSobotActivity(), getResources().getString(R.string.call_str_system_Lock_toast));
            return;
        } else if (currStatus.equals("0")) {
            SobotToastUtil.showToast(getSobotActivity(), getResources().getString(R.string.sobot_call_error_hint));
            return;
        } else {
            // For any other status, an already showing "call_status" floating window also blocks
            // the call with a toast.
            if (SobotFloatWindow.get("call_status") != null && SobotFloatWindow.get("call_status").isShowing()) {
                SobotToastUtil.showCustomToast(getSobotActivity(), getString(R.string.call_retcode_330035));
                return;
            }
        }
        Intent contactIntent = CallStatusActivity.initIntent(getSobotActivity(), dataBean.getEncryptCustomerNumber(), dataBean.getScreenNumber());
        contactIntent.putExtra("recordId", dataBean.getRecordId());
        contactIntent.putExtra("campaignId", dataBean.getCampaignId());
        contactIntent.putExtra("dialCount", dataBean.getDialCount());
        contactIntent.putExtra("status", status);
        contactIntent.putExtra("contactName", SobotStringUtils.isEmpty(dataBean.getContactName()) ? "--" : dataBean.getContactName());
        contactIntent.putExtra("taskFromType", 3);
        Bundle bundle = new Bundle();
        bundle.putSerializable("taskRecordList", mDate);
        contactIntent.putExtras(bundle);
        // Launches the call screen as a new task, or brings an existing instance to the top
        // instead of stacking another one.
        contactIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(contactIntent);
        // After launching, it posts a refresh flag for the task lists and the dialed row as the
        // last call.
        SobotLiveEventBus
                .get("sobot_action_refresh_all_task_tag")
                .post(true);
        SobotLiveEventBus
                .get("sobot_action_refresh_last_call")
                .post(dataBean);
    }

    /**
     * Creates the three bus observers and registers them with observeForever. Because they outlive
     * the view, onDestroy removes them.
     */
    private void liveDateObserver() {
        // 数据刷新
        executedTaskObserverTag = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isc) {
                // Only arms a deferred refresh. The list reloads when the next call-released event
                // arrives.
                isRefresh = true;
            }
        };
        // 数据刷新
        executedTaskObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isc) {
                // Triggers a pull-to-refresh right away. The null check covers events that arrive
                // before the view exists.
                if (refreshLayout != null) {
                    refreshLayout.autoRefresh();
                }

            }
        };
        callReleasedObserver = new Observer<HashMap<String, Object>>() {
            @Override
            public void onChanged(HashMap<String, Object> map) {
                // The map must hold a String under campaignRecordId and a Long under bridgeUepoch.
                // The cast and the unboxing to long depend on both.
                String campaignRecordId = (String) map.get("campaignRecordId");
                long bridgeUepoch = (Long) map.get("bridgeUepoch");

                if (!SobotStringUtils.isEmpty(campaignRecordId) && mDate != null && mAdapter != null) {
                    for (int i = 0; i < mDate.size(); i++) {
                        // Patches only the first row whose record id matches. Its dial count goes
                        // up by one, its state becomes 2 when bridgeUepoch is positive, and only
                        // that row is redrawn.
                        if (campaignRecordId.equals(mDate.get(i).getRecordId())) {
                            mDate.get(i).setDialCount(mDate.get(i).getDialCount() + 1);
                            if (bridgeUepoch > 0) {
                                mDate.get(i).setState(2);
                            }
                            mAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
                // If a tag event came earlier, a full refresh from page 1 runs now and the flag is
                // cleared, so each tag event causes at most one refresh.
                if (isRefresh) {
                    pageNo = 1;
                    refreshLayout.autoRefresh();
                    isRefresh = false;
                }
            }
        };
        SobotLiveEventBus
                .get("sobot_action_refresh_executed_task_tag")
                .observeForever(executedTaskObserverTag);
        SobotLiveEventBus
                .get("sobot_action_refresh_executed_task")
                .observeForever(executedTaskObserver);
        SobotLiveEventBus
                .get("sobot_action_call_released")
                .observeForever(callReleasedObserver);
    }

}
