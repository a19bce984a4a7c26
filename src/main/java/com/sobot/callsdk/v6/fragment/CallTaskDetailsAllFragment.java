/*
 * Shows the contacts of one call task as a paged, searchable list, filtered by number or name and
 * by answer status, and lets the user open a contact's details or start a call. initView wires the
 * views, listeners and event-bus observers, then calls search(), which resets to page 1 and calls
 * requestDate. requestDate's callback either replaces or extends mDate and sets the refresh
 * layout's load-more, no-more-data and loading states. Each request reads the shared pageNo,
 * searchType, type and the current search text. setArguments supplies taskId and status, and the
 * host context must implement CallTaskDetailsCountListener or attaching throws.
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
 * Acts as its own click listener for the adapter rows and the call button, and for the search-bar
 * views; onClick tells the views apart by identity.
 */
public class CallTaskDetailsAllFragment extends SobotBaseFragment implements CallTaskExecutedTypeAdapter.OnItemClickListener, View.OnClickListener {
    private LinearLayout ll_search;
    private ImageView iv_clear;

    private TextView tv_search_type;
    private TextView tv_search_answer_status;
    private LinearLayout ll_search_status;
    private EditText et_search_input;
    private ImageView iv_search;


    private PopupWindow popupWindow;


    private SobotRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private SobotLoadingLayout loadingLayout;
    private CallTaskExecutedTypeAdapter mAdapter;
    /**
     * The adapter holds this same list instance, so clear/addAll followed by a notify keeps the
     * list and adapter in step. The whole list is also sent as a serializable extra when a row is
     * opened or called.
     */
    private ArrayList<CallTaskDetailsModel> mDate;

    /**
     * Last page that loaded successfully; load-more asks for pageNo + 1. It is reset to 1 by
     * search, refresh and filter changes, and set again only in onSuccess.
     */
    private int pageNo = 1;
    /**
     * A response with fewer rows than this is treated as the last page.
     */
    private int pageSize = 20;
    private boolean isHasMoreData = false;


    /**
     * Time of the last text change; search() ignores calls that come within 500 ms of it.
     */
    private long inputTime = 0;
    /**
     * When set, the next afterTextChanged is skipped once and the flag is cleared.
     */
    private boolean isautoText = false;
    /**
     * 0 searches by number and 1 by name; it matches the popup position and maps to iFlag 2 or 1
     * in requestDate.
     */
    private int searchType = 0;
    private List<SobotActionItem> searchItems;
    private List<SobotActionItem> searchStatusItems;
    private String taskId;
    private int status;
    private CallTaskDetailsCountListener mListener;  // 与Activity 交互接口
    /**
     * Answer-status filter sent with each request: "ALL", "ALL_UNTALK" for the unanswered item,
     * "ALL_ENTALK" for the answered item.
     */
    private String type = "ALL";
    /**
     * Armed by the refresh-tag event and consumed by the call-released observer, which then
     * reloads page 1 one second later.
     */
    private boolean isRefresh = false;

    public CallTaskDetailsAllFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the count listener; any other context makes attach fail
        // with a RuntimeException.
        if (context instanceof CallTaskDetailsCountListener) {
            mListener = (CallTaskDetailsCountListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_task_details_all, container, false);
        // Any exception thrown during initView is swallowed, so the returned view may be only
        // partly wired.
        try {
            initView(view);
        } catch (Exception e) {
        }
        return view;
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        // Must be called with a non-null bundle before onCreateView, because the adapter and
        // onItemClickCall read status; a missing taskId becomes "".
        taskId = bundle.getString("taskId", "");
        status = bundle.getInt("status");
    }

    /**
     * Kept as fields so onDestroy can remove the exact instances registered with observeForever.
     */
    private Observer allTaskObserverTag;
    private Observer allTaskObserver;
    private Observer callReleasedObserver;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // observeForever is not tied to the lifecycle, so these removals are what stop callbacks
        // once the fragment is destroyed.
        SobotLiveEventBus.get("sobot_action_refresh_all_task_tag").removeObserver(allTaskObserverTag);
        SobotLiveEventBus.get("sobot_action_refresh_all_task").removeObserver(allTaskObserver);
        SobotLiveEventBus.get("sobot_action_call_released").removeObserver(callReleasedObserver);
    }

    public void initView(View view) {
        ll_search = view.findViewById(R.id.ll_search);
        iv_clear = view.findViewById(R.id.iv_clear);

        tv_search_type = view.findViewById(R.id.tv_search_type);
        ll_search_status = view.findViewById(R.id.ll_search_status);
        tv_search_answer_status = view.findViewById(R.id.tv_search_answer_status);
        et_search_input = view.findViewById(R.id.et_search_input_all);
        iv_search = view.findViewById(R.id.iv_search);
        iv_search.setOnClickListener(this);
        iv_clear.setOnClickListener(this);


        // onCreateView can run again while the fields survive; the null check registers the
        // observers only once.
        if (allTaskObserverTag == null) {
            liveDateObserver();
        }

        // The focus change drives the keyboard and the highlighted background, so clearFocus
        // elsewhere also hides the keyboard.
        et_search_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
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
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the IME search action; the search still obeys the 500 ms
                // debounce in search().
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 自动输入不触发
                if (isautoText) {
                    // Reset here so that only one change is skipped.
                    isautoText = false;
                    return;
                }
                if (s.length() > 0) {
                    iv_clear.setVisibility(View.VISIBLE);
                } else {
                    iv_clear.setVisibility(View.GONE);
                    // With the box empty, the hint follows the current search type.
                    if (searchType == 0) {
                        et_search_input.setHint(getString(R.string.sobot_call_search_tip));
                    } else {
                        et_search_input.setHint(getString(R.string.sobot_nickname_hide_string));
                    }
                }
                // Every change stamps inputTime and posts a search 500 ms later; only the runnable
                // posted at the newest stamp passes the check in search(). Example: keys at t=0
                // and t=300; the first runnable runs at 500, where 500-300=200 < 500, so it is
                // skipped; the second runs at 800, the gap is 500, so it searches.
                inputTime = System.currentTimeMillis();
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        search();
                    }
                };
                // 0.5s后执行，实现输入自动搜索
                handler.postDelayed(runnable, 500);
            }
        });
        // The list order must match searchType: index 0 is number and index 1 is name, because the
        // popup position is assigned directly.
        SobotActionItem number = new SobotActionItem(getResources().getString(R.string.sobot_call_search_number), false);
        SobotActionItem name = new SobotActionItem(getResources().getString(R.string.call_name), false);
        searchItems = new ArrayList<>();
        searchItems.add(number);
        searchItems.add(name);
        tv_search_type.setOnClickListener(this);


        SobotActionItem all = new SobotActionItem(getResources().getString(R.string.call_all_string), false);
        SobotActionItem answered = new SobotActionItem(getResources().getString(R.string.call_result_answered), false);
        SobotActionItem unanswered = new SobotActionItem(getResources().getString(R.string.call_result_unanswered), false);
        // Items are added in the order all, unanswered, answered, which the status popup maps to
        // positions 0, 1, 2 (ALL, ALL_UNTALK, ALL_ENTALK).
        searchStatusItems = new ArrayList<>();
        searchStatusItems.add(all);
        searchStatusItems.add(unanswered);
        searchStatusItems.add(answered);
        tv_search_answer_status.setOnClickListener(this);

        refreshLayout = view.findViewById(R.id.sobot_srl_call_record);
        recyclerView = view.findViewById(R.id.sobot_rv_record_list);
        loadingLayout = view.findViewById(R.id.sobot_loading_layout);


        recyclerView.setLayoutManager(new LinearLayoutManager(getSobotActivity()));
        mDate = new ArrayList<>();
        // The adapter gets status once, at creation, together with the shared mDate list.
        mAdapter = new CallTaskExecutedTypeAdapter(getSobotActivity(), mDate, status, this);
        recyclerView.setAdapter(mAdapter);


        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        refreshLayout.setRefreshHeader(new ClassicsHeader(getSobotActivity()));
        // The footer spans the screen width and is 94 dp tall.
        refreshLayout.setRefreshFooter(new CallClassicsFooter(getSobotActivity()), SobotDensityUtil.getScreenWidth(getSobotActivity()), SobotDensityUtil.dp2px(getSobotActivity(), 94));

        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableAutoLoadMore(true);

        // Starts off; onSuccess turns footer-follow on only when the first page has more than 8
        // rows.
        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
        // A drag in the list clears the search focus, which hides the keyboard through the focus
        // listener; returning false lets the list still scroll.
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
            public void onLoadMore(RefreshLayout refreshLayout) {
                // isHasMoreData comes from the last response; when it is false the layout is
                // marked as having no more data instead of sending a request.
                if (isHasMoreData) {
                    requestDate(pageNo + 1, searchType, type);
                } else {
                    refreshLayout.setNoMoreData(true);
                }
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh reloads page 1 with the current filters, without showing the
                // loading layout and without the debounce check.
                pageNo = 1;
                requestDate(pageNo, searchType, type);
            }
        });
        // Retry on the loading layout, for example after a failed first page showed the empty
        // state, reruns search.
        loadingLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        // First load with the default filters: by number, "ALL".
        search();
    }

    private void liveDateObserver() {
        // This event only arms isRefresh; the reload waits for the next call-released event.
        allTaskObserverTag = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean bean) {
                isRefresh = true;
            }
        };
        SobotLiveEventBus.get("sobot_action_refresh_all_task_tag").observeForever(allTaskObserverTag);

        // autoRefresh goes through the OnRefreshListener, which reloads page 1.
        allTaskObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean bean) {
                if (refreshLayout != null) {
                    refreshLayout.autoRefresh();
                }
            }
        };
        SobotLiveEventBus.get("sobot_action_refresh_all_task").observeForever(allTaskObserver);


        callReleasedObserver = new Observer<HashMap<String, Object>>() {
            @Override
            public void onChanged(HashMap<String, Object> map) {
                // Expects campaignRecordId as a String and bridgeUepoch as a Long; the Long is
                // unboxed, so that key must be present.
                String recordID = (String) map.get("campaignRecordId");
                long mBridgeUepoch = (Long) map.get("bridgeUepoch");
                if (!SobotStringUtils.isEmpty(recordID)) {
                    if (mDate != null && mAdapter != null) {
                        // Linear scan for the released record. The first match gets its dial count
                        // raised by one, state 2 when bridged, and only that row redrawn.
                        for (int i = 0; i < mDate.size(); i++) {
                            if (recordID.equals(mDate.get(i).getRecordId())) {
                                mDate.get(i).setDialCount(mDate.get(i).getDialCount() + 1);
                                if (mBridgeUepoch > 0) {
                                    mDate.get(i).setState(2);
                                    // bridgeUepoch 大于0 代表呼叫已经接通
                                }
                                mAdapter.notifyItemChanged(i);
                                break;
                            }
                        }
                    }
                }
                // The one-second delay runs the reload on a fresh Handler; isRefresh is cleared
                // only when the runnable fires, so repeated events before then schedule more
                // reloads.
                if (isRefresh) {
                    pageNo = 1;
                    Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.autoRefresh();
                            isRefresh = false;
                        }
                    };
                    // 1s后执行，并且到第一页
                    handler.postDelayed(runnable, 1000);
                }
            }
        };
        SobotLiveEventBus.get("sobot_action_call_released").observeForever(callReleasedObserver);

    }

    /**
     * Called from outside to drop the keyboard; it does nothing until initView has set the input.
     */
    public void edClearFocus() {
        if (et_search_input != null) {
            CustomFieldsUtils.hideKeyboard(getContext(), et_search_input);
            et_search_input.clearFocus();
        }
    }

    private void search() {
        // Debounce against typing. Because of it, any click within 500 ms of a text change returns
        // here and relies on the search already posted by the text watcher.
        if (System.currentTimeMillis() - inputTime < 500) {
            return;
        }
        // The loading overlay stays until the callback switches to content or empty; load-more is
        // re-enabled because an empty first page turns it off.
        loadingLayout.showLoading();
        refreshLayout.setVisibility(View.VISIBLE);
        pageNo = 1;
        refreshLayout.setEnableLoadMore(true);
        requestDate(pageNo, searchType, type);
    }

    @Override
    public void onClick(View v) {

        if (v == iv_clear) {
            // setText fires afterTextChanged, which stamps inputTime, so the direct search() below
            // returns early and the posted runnable does the search 500 ms later.
            et_search_input.setText("");
            pageNo = 1;
            search();
        } else if (v == iv_search) {//搜索
            // Losing focus hides the keyboard; focus then moves to the search icon.
            et_search_input.clearFocus();
            pageNo = 1;
            iv_search.requestFocus();
            search();
        } else if (v == tv_search_type) {
            et_search_input.clearFocus();
            // Marks the current search type as checked before the popup is built from the same
            // items.
            if (searchType == 0) {
                searchItems.get(0).setChecked(true);
                searchItems.get(1).setChecked(false);
            } else {
                searchItems.get(0).setChecked(false);
                searchItems.get(1).setChecked(true);
            }
            popupWindow = new SobotMoreMenuPop(getSobotActivity(), searchItems, false, true, new SobotMoreMenuPop.PopItemClick() {
                @Override
                public void onPopItemClick(SobotActionItem item, int position) {
                    popupWindow.dismiss();
                    // The popup position becomes searchType directly and the hint and label are
                    // switched to match.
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
            // Host window alpha is set to 1 both before showing and on dismiss, so the window
            // stays fully opaque around the popup.
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = 1;
            getActivity().getWindow().setAttributes(lp);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    lp.alpha = 1;
                    getActivity().getWindow().setAttributes(lp);
                }
            });
            // The popup drops down under the search bar.
            popupWindow.showAsDropDown(ll_search, 0, 0);
        } else if (v == tv_search_answer_status) {
            et_search_input.clearFocus();
            // Any type other than "ALL" or "ALL_UNTALK" checks the answered item.
            if (type.equals("ALL")) {
                searchStatusItems.get(0).setChecked(true);
                searchStatusItems.get(1).setChecked(false);
                searchStatusItems.get(2).setChecked(false);
            } else if (type.equals("ALL_UNTALK")) {
                searchStatusItems.get(0).setChecked(false);
                searchStatusItems.get(1).setChecked(true);
                searchStatusItems.get(2).setChecked(false);
            } else {
                searchStatusItems.get(0).setChecked(false);
                searchStatusItems.get(1).setChecked(false);
                searchStatusItems.get(2).setChecked(true);
            }
            popupWindow = new SobotMoreMenuPop(getSobotActivity(), searchStatusItems, false, true, new SobotMoreMenuPop.PopItemClick() {
                @Override
                public void onPopItemClick(SobotActionItem item, int position) {
                    popupWindow.dismiss();
                    pageNo = 1;
                    // Positions follow searchStatusItems: 0 all, 1 unanswered, anything else
                    // answered.
                    if (position == 0) {
                        type = "ALL";
                        tv_search_answer_status.setText(getResources().getString(R.string.call_all_string));
                    } else if (position == 1) {
                        type = "ALL_UNTALK";
                        tv_search_answer_status.setText(getResources().getString(R.string.call_result_unanswered));
                    } else {
                        type = "ALL_ENTALK";
                        tv_search_answer_status.setText(getResources().getString(R.string.call_result_answered));
                    }
                    search();
                }
            }).getPopWindow();
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = 1;
            getActivity().getWindow().setAttributes(lp);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    lp.alpha = 1;
                    getActivity().getWindow().setAttributes(lp);
                }
            });
            // The status popup drops down under the status area.
            popupWindow.showAsDropDown(ll_search_status, 0, 0);
        }
    }


    /**
     * pageNo_new is the page requested; the pageNo field changes only on success, so a failed
     * load-more leaves it as it was and the next load-more asks for the same page again.
     */
    private void requestDate(final int pageNo_new, int searchType, String type) {
        SobotLogUtils.i(" 任务明细 全部 刷新");
        // The text is read at request time, so refresh and load-more also use whatever is in the
        // box.
        String searchName = et_search_input.getText().toString();
        // 接口检索方式：按号码传2，按姓名传1
        int iFlag = searchType == 0 ? 2 : 1;
        // Sends task id, search mode, text, status filter and paging; the result comes back
        // through the callback below.
        zhiChiApi.getTaskDetailsV6(this, getSobotActivity(), taskId, iFlag + "", searchName, type, pageNo_new, pageSize, new SobotResultCallBack<SobotCallListSecondEntity<CallTaskDetailsModel>>() {
            @Override
            public void onSuccess(SobotCallListSecondEntity<CallTaskDetailsModel> model) {
                List<CallTaskDetailsModel> contacts = null;
                // A null model or null contacts is handled as an empty page.
                if (model != null && model.getContacts() != null) {
                    contacts = model.getContacts();
                }
                // Both indicators are finished because either a refresh or a load-more may have
                // started this request.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                CallTaskDetailsAllFragment.this.pageNo = pageNo_new;
                // Page 1 replaces the list. An empty first page shows the empty state, disables
                // load-more and returns before the no-more-data logic.
                if (pageNo_new == 1) {
                    mDate.clear();
                    mAdapter.notifyDataSetChanged();
                    if (contacts == null || contacts.size() == 0) {
                        isHasMoreData = false;
                        loadingLayout.showEmpty();
                        refreshLayout.setEnableLoadMore(false);
                        return;
                    }
                    refreshLayout.setEnableLoadMore(true);
                    // Footer-follow is on only when the first page has more than 8 rows.
                    if (contacts.size() > 8) {
                        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
                    } else {
                        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
                    }
                }
                // A full page means more may follow. Example: page 1 returns 20 rows, so load-more
                // asks for page 2; page 2 returns 7, so no-more-data is set.
                if (contacts != null && contacts.size() >= pageSize) {
                    isHasMoreData = true;
                    refreshLayout.setNoMoreData(false);
                } else {
                    isHasMoreData = false;
                    refreshLayout.setNoMoreData(true);
                }
                // Later pages are appended after the rows already shown.
                if (contacts != null) {
                    mDate.addAll(contacts);
                    mAdapter.notifyDataSetChanged();
                }
                loadingLayout.showContent();
                // After a first-page load the list jumps back to the top.
                if (CallTaskDetailsAllFragment.this.pageNo == 1 && mDate.size() > 0) {
                    recyclerView.scrollToPosition(0);
                }
            }

            @Override
            public void onFailure(Exception e, String s) {
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                // A failed first page shows the empty state, whose retry reruns search; later
                // pages keep their rows and show the server message, or a generic network error
                // when it is empty.
                if (pageNo_new == 1) {
                    loadingLayout.showEmpty();
                } else {
                    SobotToastUtil.showCustomToast(getSobotActivity(), SobotStringUtils.isEmpty(s) ? getResources().getString(R.string.sobot_call_net_error_string) : s, R.drawable.sobot_icon_warning_attention);
                }
            }
        });
    }

    @Override
    public void onItemClick(CallTaskDetailsModel model, int pos) {
        if (model != null) {
            // Opens the contact detail with its ids, dial count, task status, taskFromType 1 and
            // the whole current list.
            Intent intent = new Intent(getSobotActivity(), CallTaskContactDetailActivity.class);
            intent.putExtra("recordId", model.getRecordId());
            intent.putExtra("campaignId", model.getCampaignId());
            intent.putExtra("dialCount", model.getDialCount());
            intent.putExtra("status", status);
            intent.putExtra("taskFromType", 1);
            Bundle bundle = new Bundle();
            bundle.putSerializable("taskRecordList", mDate);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onItemClickCall(CallTaskDetailsModel model, int pos) {
        // Calling is allowed only when the task status is 2 and the row has a screen number;
        // otherwise the tap does nothing.
        if (model != null && status == 2 && !TextUtils.isEmpty(model.getScreenNumber())) {
            // A missing status defaults to "0", which is handled as not logged in.
            String loginStatus = CallSharedPreferencesUtils.getInstance(getSobotActivity()).get("sobot_call_loginStatus", "0");
            if (loginStatus.equals("4")) {// 当前状态 小休
                SobotToastUtil.showToast(getSobotActivity(), getResources().getString(R.string.sobot_error_switch_status));
            } else if (loginStatus.equals("98")) {//当前状态  锁状态
                SobotToastUtil.showToast(getSobotActivity(), getResources().getString(R.string.call_str_system_Lock_toast));
            } else if (loginStatus.equals("0")) {//分机号未登录
                SobotToastUtil.showToast(getSobotActivity(), getResources().getString(R.string.sobot_call_error_hint));
            } else {
                if (SobotFloatWindow.get("call_status") != null) { // 通话悬浮窗已显示时不再重复发起呼叫
                    if (SobotFloatWindow.get("call_status").isShowing()) {
                        SobotToastUtil.showCustomToast(getSobotActivity(), getString(R.string.call_retcode_330035));
                        return;
                    }
                }
                //跳转到呼叫中页面，自动发起呼叫
                Intent intent = CallStatusActivity.initIntent(getSobotActivity(), model.getEncryptCustomerNumber(), model.getScreenNumber());
                intent.putExtra("recordId", model.getRecordId());
                intent.putExtra("campaignId", model.getCampaignId());
                intent.putExtra("dialCount", model.getDialCount());
                intent.putExtra("status", status);
                intent.putExtra("contactName", SobotStringUtils.isEmpty(model.getContactName()) ? "--" : model.getContactName());
                intent.putExtra("taskFromType", 1);
                Bundle bundle = new Bundle();
                bundle.putSerializable("taskRecordList", mDate);
                intent.putExtras(bundle);
                // With CLEAR_TOP and SINGLE_TOP, an existing CallStatusActivity at the top gets
                // the intent instead of a new one being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                // After launching the call, sibling lists are notified. The unexecuted tag is
                // posted only on a first dial, the executed tag always, and the model is posted as
                // the last call.
                if (model.getDialCount() == 0) {
                    SobotLiveEventBus.get("sobot_action_refresh_unexecuted_task_tag").post(true);
                }
                SobotLiveEventBus.get("sobot_action_refresh_executed_task_tag").post(true);
                SobotLiveEventBus.get("sobot_action_refresh_last_call").post(model);
            }
        }
    }
}
