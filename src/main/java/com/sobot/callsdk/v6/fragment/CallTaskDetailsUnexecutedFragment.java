/*
 * Shows the contacts of one outbound call task that have not yet been dialled, as a searchable
 * list that loads 20 rows per page with pull-to-refresh and load-more. Typing, the search button,
 * the clear button, the retry view and the number/name type popup all go through search(), which
 * resets to page 1 and calls requestDate(). requestDate() fills the shared mDate list behind the
 * adapter and reports the server's total count to the host activity. Tapping a row opens the
 * contact detail screen, and the call button starts a call when the login status allows it. Three
 * LiveEventBus observers, registered once in initView and removed in onDestroy, drop finished
 * calls from the list and trigger reloads.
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
 * Acts as its own adapter row listener and click listener for the search controls, so onItemClick,
 * onItemClickCall and onClick all receive events from views built in initView.
 */
public class CallTaskDetailsUnexecutedFragment extends SobotBaseFragment implements CallTaskExecutedTypeAdapter.OnItemClickListener, View.OnClickListener {
    private LinearLayout ll_search;
    private ImageView iv_search;
    private ImageView iv_clear;
    private TextView tv_search_type;
    private EditText et_search_input;

    private SobotRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private SobotLoadingLayout loadingLayout;

    /**
     * Backing list handed to the adapter once; it is always cleared or appended in place so the
     * adapter keeps seeing the same instance.
     */
    private ArrayList<CallTaskDetailsModel> mDate;
    private CallTaskExecutedTypeAdapter mAdapter;

    /**
     * Last page that loaded successfully; requestDate only overwrites it in onSuccess, so a failed
     * load-more leaves it unchanged and the next attempt asks for the same page again.
     */
    private int pageNo = 1;
    private int pageSize = 20;
    /**
     * True only when the last page came back with a full pageSize of rows; load-more checks it
     * before asking for pageNo + 1.
     */
    private boolean isHasMoreData = false;

    /**
     * Time of the last text edit, used by search() to drop calls that come less than 500 ms after
     * typing.
     */
    private long inputTime = 0;
    /**
     * When set, the next text change is swallowed once: the flag is reset and no clear-button
     * update or search happens.
     */
    private boolean isautoText = false;
    private int searchType = 0;  //0 搜索电话号码 1 搜索联系人姓名
    private List<SobotActionItem> searchItems;
    private PopupWindow popupWindow;

    /**
     * Taken from the arguments; calls can only be started when it is 2, and it is passed on to the
     * adapter and to every launched screen.
     */
    private int status; //2 开始执行， 1 停止任务
    /**
     * Sent to the task-details request as its entrance value on every page load.
     */
    private String type = "UNEXECUTE";

    private String taskId;
    /**
     * Total reported by the server, decremented locally each time a released call removes a row,
     * and pushed to the host after every change.
     */
    private int unexecutedCount;
    /**
     * These three observers are created together in liveDateObserver; the null check in initView
     * keeps them from being registered twice if the view is inflated again.
     */
    private Observer callReleasedObserver;
    private Observer unexecutedTaskObserverTag;
    private Observer unexecutedTaskObserver;
    private CallTaskDetailsCountListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement CallTaskDetailsCountListener; any other host makes
        // attaching fail with a RuntimeException.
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
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task_details_unexecuted, container, false);
        initView(view);
        return view;
    }

    /**
     * Must run before the view is created, because initView passes status to the adapter; the
     * bundle must not be null, and a missing taskId becomes an empty string.
     */
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        taskId = bundle.getString("taskId", "");
        status = bundle.getInt("status");
    }

    @Override
    public void onDestroy() {
        // The observers were added with observeForever, which is not tied to a lifecycle, so they
        // have to be removed here or they would keep receiving events after the fragment is gone.
        SobotLiveEventBus.get("sobot_action_refresh_unexecuted_task_tag").removeObserver(unexecutedTaskObserverTag);
        SobotLiveEventBus.get("sobot_action_refresh_unexecuted_task").removeObserver(unexecutedTaskObserver);
        SobotLiveEventBus.get("sobot_action_call_released").removeObserver(callReleasedObserver);
        super.onDestroy();
    }

    public void initView(View view) {
        ll_search = view.findViewById(R.id.ll_search);
        iv_clear = view.findViewById(R.id.iv_clear);
        tv_search_type = view.findViewById(R.id.tv_search_type);
        et_search_input = view.findViewById(R.id.et_search_input_unexecuted);

        iv_search = view.findViewById(R.id.iv_search);
        iv_search.setOnClickListener(this);
        iv_clear.setOnClickListener(this);

        // Observers are registered only on the first view creation of this instance, since the
        // fields stay set while the fragment lives.
        if (callReleasedObserver == null) {
            liveDateObserver();
        }

        et_search_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus opens the soft keyboard and switches to the highlighted search
                // background; losing focus hides the keyboard and restores the normal background.
                if (hasFocus) {
                    CustomFieldsUtils.showKeyboard(getContext(), et_search_input);
                    ll_search.setBackgroundResource(R.drawable.sobot_call_v6_bg_search_f);
                } else {
                    CustomFieldsUtils.hideKeyboard(getContext(), view);
                    ll_search.setBackgroundResource(R.drawable.sobot_call_v6_bg_search);
                }
            }
        });

        et_search_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key runs a search at once, and returning true consumes the
                // action so the IME does not also handle it.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });

        et_search_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (isautoText) {
                    isautoText = false;
                } else {
                    // The clear icon is shown only while there is text; emptying the field
                    // restores the hint that matches the current search type.
                    if (editable.length() > 0) {
                        iv_clear.setVisibility(View.VISIBLE);
                    } else {
                        iv_clear.setVisibility(View.GONE);

                        if (searchType == 0) {
                            et_search_input.setHint(getString(R.string.sobot_call_search_tip));
                        } else {
                            et_search_input.setHint(getString(R.string.sobot_nickname_hide_string));
                        }
                    }
                    // Debounce: every edit stamps inputTime and schedules search() 500 ms later,
                    // and search() skips any run where less than 500 ms has passed since the
                    // latest edit. For example, keys at 0 ms and 300 ms schedule runs at 500 and
                    // 800; the first sees 200 ms and returns, and only the second searches.
                    inputTime = System.currentTimeMillis();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            search();
                        }
                    }, 500);
                }
            }
        });
        // 切换电话或者姓名
        SobotActionItem sobotActionItem1 = new SobotActionItem(getResources().getString(R.string.sobot_call_search_number), false);
        SobotActionItem sobotActionItem2 = new SobotActionItem(getResources().getString(R.string.call_name), false);
        // Index 0 is phone number and index 1 is contact name; the popup's position is stored
        // directly as searchType, so this order must match that mapping.
        searchItems = new ArrayList<>();
        searchItems.add(sobotActionItem1);
        searchItems.add(sobotActionItem2);
        tv_search_type.setOnClickListener(this);

        // 列表
        refreshLayout = view.findViewById(R.id.sobot_srl_call_record);
        recyclerView = view.findViewById(R.id.sobot_rv_record_list);
        loadingLayout = view.findViewById(R.id.sobot_loading_layout);

        recyclerView.setLayoutManager(new LinearLayoutManager(getSobotActivity()));
        mDate = new ArrayList<>();
        mAdapter = new CallTaskExecutedTypeAdapter(getSobotActivity(), mDate, status, this);
        recyclerView.setAdapter(mAdapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        refreshLayout.setRefreshHeader(new ClassicsHeader(getSobotActivity()));
        // The footer gets the full screen width and a fixed 94 dp height.
        refreshLayout.setRefreshFooter(new CallClassicsFooter(getSobotActivity()), SobotDensityUtil.getScreenWidth(getSobotActivity()), SobotDensityUtil.dp2px(getSobotActivity(), 94));
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dragging the list clears the input's focus, which hides the keyboard through the
                // focus listener; returning false lets the RecyclerView still scroll.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    et_search_input.clearFocus();
                }
                return false;
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Asks for the page after the last one that loaded; when no more data is expected
                // it only marks the footer as finished.
                if (isHasMoreData) {
                    requestDate((pageNo + 1), searchType, type);
                } else {
                    refreshLayout.setNoMoreData(true);
                }
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageNo = 1;
                requestDate(pageNo, searchType, type);
            }
        });
        loadingLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });
        // Initial load: inputTime is still 0, so the debounce check in search() passes.
        search();
    }

    /**
     * Lets the host activity close the keyboard and drop focus, for example when the user switches
     * tabs; it does nothing if the view is not created yet or the field has no focus.
     */
    public void edClearFocus() {
        if (et_search_input != null && et_search_input.hasFocus()) {
            CustomFieldsUtils.hideKeyboard(getContext(), et_search_input);
            et_search_input.clearFocus();
        }
    }

    /**
     * Common entry for a new query: shows the loading state, resets to page 1 and re-enables
     * load-more before requesting. Any call within 500 ms of the last keystroke is ignored,
     * including button clicks.
     */
    private void search() {
        if (System.currentTimeMillis() - inputTime < 500) {
            return;
        }
        loadingLayout.showLoading();
        refreshLayout.setVisibility(View.VISIBLE);

        pageNo = 1;
        refreshLayout.setEnableLoadMore(true);
        requestDate(pageNo, searchType, type);
    }

    @Override
    public void onClick(View view) {
        // Clearing the text also fires the text watcher, which schedules its own debounced search;
        // the direct search() call here is then usually dropped by the 500 ms guard, because the
        // edit has just stamped inputTime.
        if (view == iv_clear) {
            et_search_input.setText("");
            pageNo = 1;
            search();
        } else if (view == iv_search) {
            et_search_input.clearFocus();
            pageNo = 1;
            // Moving focus onto the search icon takes it off the input, so the keyboard closes
            // before the search runs.
            iv_search.requestFocus();
            search();
        } else if (view == tv_search_type) {
            // Marks the active search type as checked in the popup before it is shown.
            if (searchType == 0) { //   0  电话号码   1  联系人姓名
                searchItems.get(0).setChecked(true);
                searchItems.get(1).setChecked(false);
            } else {
                searchItems.get(0).setChecked(false);
                searchItems.get(1).setChecked(true);
            }

            popupWindow = new SobotMoreMenuPop(getSobotActivity(), searchItems, false, true, new SobotMoreMenuPop.PopItemClick() {
                @Override
                public void onPopItemClick(SobotActionItem item, int p) {
                    popupWindow.dismiss();
                    // The chosen position becomes the search type, and the label and hint are
                    // switched to match before searching again from page 1.
                    searchType = p; //   0  电话号码   1  联系人姓名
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

            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = 1f;
            getActivity().getWindow().setAttributes(lp);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    lp.alpha = 1f;
                    getActivity().getWindow().setAttributes(lp);
                }
            });
            int popupWidth = SobotDensityUtil.dp2px(getSobotActivity(), 112);
            int popupHeight = tv_search_type.getHeight();
            popupWindow.showAsDropDown(ll_search, 0, 0);
        }

    }

    /**
     * The type parameter here is the search type (0 for number, 1 for name) and hides the field of
     * the same name; entrance receives the field. Search type 0 is sent as status "2" and 1 as
     * "1", along with the current input text as the query.
     */
    private void requestDate(final int pageIndex, int type, String entrance) {
        SobotLogUtils.i(" 任务明细 未执行 刷新");
        int statusInt = (type == 0) ? 2 : 1;

        final String inputNum = et_search_input.getText().toString();
        zhiChiApi.getTaskDetailsV6(this, getSobotActivity(), taskId, statusInt + "", inputNum, entrance, pageIndex, pageSize, new SobotResultCallBack<SobotCallListSecondEntity<CallTaskDetailsModel>>() {
            @Override
            public void onSuccess(SobotCallListSecondEntity<CallTaskDetailsModel> callListSecondEntity) {
                List<CallTaskDetailsModel> listData = null;
                if (callListSecondEntity != null && callListSecondEntity.getContacts() != null) {
                    listData = callListSecondEntity.getContacts();
                    // The total count is reported only when the response includes a contacts list;
                    // a null response leaves the count and the host unchanged.
                    unexecutedCount = callListSecondEntity.getCount();
                    if (null != mListener) {
                        mListener.onUpdateTaskUnexecutedCount(unexecutedCount);
                    }
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                // The page counter moves to the requested page only after a successful response.
                pageNo = pageIndex;
                if (pageNo == 1) {
                    mDate.clear();
                    mAdapter.notifyDataSetChanged();
                    // An empty first page shows the empty view, turns load-more off and returns
                    // early, so the content view is never shown.
                    if (listData == null || listData.size() == 0) {
                        isHasMoreData = false;
                        loadingLayout.showEmpty();
                        refreshLayout.setEnableLoadMore(false);
                        return;
                    } else {
                        refreshLayout.setEnableLoadMore(true);
                        // The footer is set to follow the list only when the first page has more
                        // than 8 rows, which is about when the list fills the screen.
                        if (listData.size() > 8) {
                            refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
                        } else {
                            refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
                        }
                    }
                }
                // A short page means the end of the data: with pageSize 20, a page of 13 rows sets
                // no-more-data, while exactly 20 leaves load-more on, even if the next page turns
                // out to be empty.
                if (listData == null || listData.size() < pageSize) {
                    isHasMoreData = false;
                    refreshLayout.setNoMoreData(true);
                } else {
                    isHasMoreData = true;
                    refreshLayout.setNoMoreData(false);
                }
                if (listData != null) {
                    mDate.addAll(listData);
                    mAdapter.notifyDataSetChanged();
                }
                loadingLayout.showContent();
                // Scrolls back to the top after a fresh first-page load so the new results are
                // visible.
                if (pageNo == 1 && mDate.size() > 0) {
                    recyclerView.scrollToPosition(0);
                }
            }

            @Override
            public void onFailure(Exception e, String s) {
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                // A failed first page replaces the list with the empty view, which offers retry; a
                // failed later page keeps the rows and shows the server message, or a generic
                // network error when the message is empty.
                if (pageIndex == 1) {
                    loadingLayout.showEmpty();
                } else {
                    SobotToastUtil.showCustomToast(getSobotActivity(), SobotStringUtils.isEmpty(s) ? getResources().getString(R.string.sobot_call_net_error_string) : s, R.drawable.sobot_icon_warning_attention);
                }
            }

        });
    }

    @Override
    public void onItemClick(CallTaskDetailsModel callTaskDetailsModel, int p) {
        // Opens the contact detail screen with the record ids and passes the whole loaded list
        // under taskRecordList, with taskFromType 2 marking the unexecuted tab.
        if (null != callTaskDetailsModel) {
            Intent intent = new Intent(getSobotActivity(), CallTaskContactDetailActivity.class);
            intent.putExtra("recordId", callTaskDetailsModel.getRecordId());
            intent.putExtra("campaignId", callTaskDetailsModel.getCampaignId());
            intent.putExtra("dialCount", callTaskDetailsModel.getDialCount());
            intent.putExtra("status", status);
            intent.putExtra("taskFromType", 2);
            Bundle bundle = new Bundle();
            bundle.putSerializable("taskRecordList", mDate);//传递集合
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onItemClickCall(CallTaskDetailsModel callTaskDetailsModel, int i) {
        if (null != callTaskDetailsModel) {
            call(callTaskDetailsModel, i);
        }
    }

    private void call(CallTaskDetailsModel callTaskDetailsModel, int p) {
        if (null != callTaskDetailsModel) {
            CallTaskDetailsModel detailsEntity = callTaskDetailsModel;
            // Calls are started only when the task is running (status 2) and the row has a screen
            // number to show; otherwise the tap does nothing.
            if (status == 2 && !TextUtils.isEmpty(detailsEntity.getScreenNumber())) {
                // The stored login status defaults to "0"; the values "4", "98" and "0" each block
                // the call with their own toast, and any other value allows dialling.
                String loginStatus = CallSharedPreferencesUtils.getInstance(getSobotActivity()).get("sobot_call_loginStatus", "0");
                if (loginStatus.equals("4")) {
                    SobotToastUtil.showToast(getSobotActivity(), getResources().getString(R.string.sobot_error_switch_status));
                } else if (loginStatus.equals("98")) {
                    SobotToastUtil.showToast(getSobotActivity(), getResources().getString(R.string.call_str_system_Lock_toast));
                } else if (loginStatus.equals("0")) {
                    SobotToastUtil.showToast(getSobotActivity(), getResources().getString(R.string.sobot_call_error_hint));
                } else {
                    // If the floating call window is already showing, a call is in progress, so a
                    // toast is shown and no new call is started.
                    if (SobotFloatWindow.get("call_status") != null) {
                        if (SobotFloatWindow.get("call_status").isShowing()) {
                            SobotToastUtil.showCustomToast(getSobotActivity(), getString(R.string.call_retcode_330035));
                            return;
                        }
                    }
                    Intent intent = CallStatusActivity.initIntent(getSobotActivity(), detailsEntity.getEncryptCustomerNumber(), detailsEntity.getScreenNumber());
                    intent.putExtra("recordId", detailsEntity.getRecordId());
                    intent.putExtra("campaignId", detailsEntity.getCampaignId());
                    intent.putExtra("dialCount", detailsEntity.getDialCount());
                    intent.putExtra("status", status);
                    // An empty contact name is sent as "--".
                    intent.putExtra("contactName", SobotStringUtils.isEmpty(detailsEntity.getContactName()) ? "--" : detailsEntity.getContactName());
                    intent.putExtra("taskFromType", 2);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("taskRecordList", mDate);//传递集合
                    intent.putExtras(bundle);
                    // SINGLE_TOP with CLEAR_TOP reuses an existing call screen instead of stacking
                    // a new one, and NEW_TASK is included in the launch flags.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // After the call screen is launched, the all and executed tabs are flagged for
                    // refresh, and the dialled record is posted so the small call window can
                    // update its info.
                    SobotLiveEventBus.get("sobot_action_refresh_all_task_tag").post(true); // 全部
                    SobotLiveEventBus.get("sobot_action_refresh_executed_task_tag").post(true); // 已执行
                    SobotLiveEventBus.get("sobot_action_refresh_last_call").post(detailsEntity); // 小窗口信息刷新
                }
            }
        }
    }

    /**
     * Set by the refresh-tag event and consumed by the next call-released event, which then
     * reloads page 1; this delays this tab's reload until a call ends.
     */
    private boolean isRefresh = false;

    private void liveDateObserver() {
        unexecutedTaskObserverTag = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                isRefresh = true;
            }
        };
        unexecutedTaskObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (null != refreshLayout) {
                    // A direct refresh event reloads at once through the pull-to-refresh path,
                    // which resets to page 1.
                    refreshLayout.autoRefresh();
                }
            }
        };

        callReleasedObserver = new Observer<HashMap<String, Object>>() {
            @Override
            public void onChanged(HashMap<String, Object> stringObjectHashMap) {
                // The finished call's campaignRecordId is matched against each row's recordId; at
                // most one row, the first match, is removed, and the local count drops by one.
                String recordId = (String) stringObjectHashMap.get("campaignRecordId");
                if (null != mDate && null != mAdapter) {
                    for (int i = 0; i < mDate.size(); i++) {
                        String id = mDate.get(i).getRecordId();
                        if (recordId.equals(id)) {
                            mDate.remove(i);
                            mAdapter.notifyItemRemoved(i);
                            // Rows after the removed one shift up, so their positions are
                            // refreshed as well as the removal being animated.
                            mAdapter.notifyItemRangeChanged(i, mDate.size());
                            unexecutedCount--;
                            if (null != mListener) {
                                mListener.onUpdateTaskUnexecutedCount(unexecutedCount);
                            }
                            break;
                        }
                    }

                }
                // A reload requested earlier by the tag event runs only now, after the released
                // row has been handled.
                if (isRefresh) {
                    pageNo = 1;
                    refreshLayout.autoRefresh();
                    isRefresh = false;
                }
            }
        };
        SobotLiveEventBus.get("sobot_action_refresh_unexecuted_task_tag").observeForever(unexecutedTaskObserverTag);
        SobotLiveEventBus.get("sobot_action_refresh_unexecuted_task").observeForever(unexecutedTaskObserver);
        SobotLiveEventBus.get("sobot_action_call_released").observeForever(callReleasedObserver);
    }

}
