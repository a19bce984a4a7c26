/*
 * Shows an agent's outbound call task list with a pull-to-refresh pager, and a title bar that
 * displays and changes the agent's seat status. It serves two backends, chosen by getCallV6Flag()
 * == 1. The current status lives in CallSharedPreferencesUtils under "sobot_call_loginStatus":
 * server polls and status changes write it, and the two title renderers read it. For the non-V6
 * backend, appGetAgentStatus and pollingAgentSuatus form a loop that queries again every 5 seconds
 * until stopPollingAgentSuatus cancels it. Tapping the status opens either a login chooser, whose
 * result leads to SIP registration or phone login, or a status menu that runs through switchTitle,
 * appSetAgentStatus and setAgentStatus.
 */
package com.sobot.callsdk.v1.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.api.SobotCallBaseCode;
import com.sobot.callbase.api.SobotCallBaseCodeThird;
import com.sobot.callbase.dialog.SobotActionItem;
import com.sobot.callbase.model.CallSipModel;
import com.sobot.callbase.websocket.util.PermissionUtil;
import com.sobot.callsdk.R;
import com.sobot.callsdk.ZCSobotCallApi;
import com.sobot.callsdk.dialog.SobotTitileMoreMenu;
import com.sobot.callsdk.fargment.SobotBaseFragment;
import com.sobot.callsdk.listener.SobotPhoneStatusListener;
import com.sobot.callsdk.listener.SobotRegistrationListener;
import com.sobot.callsdk.model.SobotCallCenterStatus;
import com.sobot.callsdk.model.SobotCallTaskEntity;
import com.sobot.callsdk.sip.SobotSipUtils;
import com.sobot.callsdk.utils.CallSharedPreferencesUtils;
import com.sobot.callsdk.utils.CallStatusUtils;
import com.sobot.callsdk.utils.SobotCallApiUtils;
import com.sobot.callsdk.v1.activity.SobotCallNumberActivity;
import com.sobot.callsdk.v1.activity.SobotCallPlanActivity;
import com.sobot.callsdk.v1.activity.SobotCallRecordActivity;
import com.sobot.callsdk.v1.activity.SobotLoginChooseActivity;
import com.sobot.callsdk.v1.activity.SobotV1CallTaskDetailsActivity;
import com.sobot.callsdk.v1.adapter.SobotCallCenterAdapter;
import com.sobot.callsdk.v1.entity.v1.SobotCallSeatCurrentStatus;
import com.sobot.callsdk.v1.entity.v1.SobotCallTaskModel;
import com.sobot.callsdk.v6.activity.CallTaskDetailsActivity;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.common.login.model.SobotServiceInfoModel;
import com.sobot.network.http.callback.SobotResultCallBack;
import com.sobot.utils.SobotLogUtils;
import com.sobot.utils.SobotStringUtils;
import com.sobot.widget.livedatabus.SobotLiveEventBus;
import com.sobot.widget.loading.SobotLoadingLayout;
import com.sobot.widget.refresh.layout.SobotRefreshLayout;
import com.sobot.widget.refresh.layout.api.RefreshLayout;
import com.sobot.widget.refresh.layout.footer.ClassicsFooter;
import com.sobot.widget.refresh.layout.header.ClassicsHeader;
import com.sobot.widget.refresh.layout.listener.OnLoadMoreListener;
import com.sobot.widget.refresh.layout.listener.OnRefreshListener;
import com.sobot.widget.ui.permission.SobotPermissionListenerImpl;
import com.sobot.widget.ui.toast.SobotToastUtil;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * v1任务 fragment
 */
public class SobotCallFragment extends SobotBaseFragment implements View.OnClickListener, SobotTitileMoreMenu.PopItemClick, SobotCallCenterAdapter.OnItemClickListener {
    private static final String TAG = "SobotCallFragment";
    /**
     * Read from the "StartupMode" argument in onCreate. initView compares it only with 8888, which
     * shows the back button, so any other value, including the default 0, hides it.
     */
    private int startupMode = 0;// 启动方式

    private ImageView backMenu;//返回按钮
    private TextView statusMenu;//坐席状态选择按钮
    private TextView moreMenu;//更多menu
    private TextView callNotifyTip;//通话模式提示
    /**
     * Call way from the last successful status poll. appGetAgentStatus sets up the line again only
     * when the polled value differs from this one, and an empty value means the first poll always
     * does.
     */
    private String callModel;//当前呼叫方式

    private SobotRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private SobotCallCenterAdapter mAdapter;
    /**
     * Rows shared by reference with mAdapter, so filling this list and calling
     * notifyDataSetChanged is how the screen updates. It holds SobotCallTaskModel items for the
     * non-V6 backend and SobotCallTaskEntity items for V6, and onItemClick picks the detail screen
     * by that type.
     */
    private List<Object> mDate;

    private SobotLoadingLayout loadingLayout;
    private SobotServiceInfoModel serviceVo;
    /**
     * Page last loaded successfully. requestDate sets it only in its success callbacks, so a
     * failed load-more leaves it in place and the next load-more asks for the same page again.
     */
    private int pageNo = 1;
    /**
     * Page size sent to both list requests; a reply shorter than this marks the last page.
     */
    private int pageSize = 20;
    /**
     * True only after a full page arrives. The load-more listener reads it to choose between
     * fetching pageNo + 1 and showing no-more-data.
     */
    private boolean isHasMoreData = false;
    /**
     * Items of the status popup. They are cleared and rebuilt on each tap, so the checked entry
     * matches the status stored at that moment.
     */
    private List<SobotActionItem> lineStatusActionItems; // 坐席分线状态
    /**
     * Title menu for the non-V6 backend: record, plan and take entries whose type keys
     * onPopItemClick dispatches on.
     */
    private List<SobotActionItem> moreActionItems; // titile 右上角menu

    private LocalBroadcastManager localBroadcastManager;
    private LocalReceiver localReceiver;

    private NetWorkChangeReceiver receiverNet;

    /**
     * Same menu for V6, without the plan entry.
     */
    private List<SobotActionItem> moreActionItemsV6; // v6 titile 右上角menu
    /**
     * Working copy of the stored status. Every method that needs it reloads it from preferences
     * first, and switchTitle compares against it so an unchanged status is not sent again.
     */
    private String call_loingStatus = "-1";

    /**
     * Counts connectivity broadcasts so the network receiver can ignore the first one.
     */
    public int connectivity_action_count = 0;

    /**
     * Whichever popup opened last. The title menu and the status menu both assign it, so the
     * shared click handlers dismiss the one on screen.
     */
    private PopupWindow popupWindow;

    /**
     * @param mode 启动方式
     * @return
     */
    public static SobotCallFragment newInstance(int mode) {
        // The mode travels in the argument bundle, so it is restored with the fragment; onCreate
        // reads it back.
        SobotCallFragment fragmentDate = new SobotCallFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("StartupMode", mode);
        fragmentDate.setArguments(bundle);
        return fragmentDate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments startupMode keeps 0, so the back button stays hidden.
        if (getArguments() != null) {
            startupMode = getArguments().getInt("StartupMode", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView also registers the broadcast receivers, so each view creation registers them
        // and onDestroyView must unregister them.
        View view = inflater.inflate(R.layout.sobot_fragment_call_main, container, false);
        initView(view);
        return view;
    }

    /**
     * Registers three receivers against the hosting activity: localReceiver on the local broadcast
     * manager for two actions, receiver on the activity for the version-change action, and
     * receiverNet for connectivity changes. Each registration here is matched by an unregister in
     * onDestroyView.
     */
    private void initBrocastReceiver() {
        // The local receiver object is kept across view recreations and reused for each
        // registration.
        if (localReceiver == null) {
            localReceiver = new LocalReceiver();
        }
        localBroadcastManager = LocalBroadcastManager.getInstance(getSobotActivity());
        //下发
        IntentFilter filterSend = new IntentFilter();
        filterSend.addAction("sobot_broadcast_session_timeout");
        filterSend.addAction("sobot_call_current_version");
        localBroadcastManager.registerReceiver(localReceiver, filterSend);

        IntentFilter call_v1Send = new IntentFilter();
        call_v1Send.addAction("SOBOT_ACTION_CALL_CHANGE_VERSION");
        // Registered through the activity context rather than the local manager, so only a
        // context-wide broadcast of this action reaches receiver.
        getSobotActivity().registerReceiver(receiver, call_v1Send);

        // A fresh network receiver is made only when onDestroyView has cleared the old one.
        if (null == receiverNet) {
            receiverNet = new NetWorkChangeReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getSobotActivity().registerReceiver(receiverNet, filter);
    }

    /**
     * Receives the session-timeout and version actions on the local manager; its onReceive takes
     * no action.
     */
    class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Handles a call-version switch. It cancels the pending poll, asks the server for the status
     * under the version now in force, then redraws the title and reloads page 1 on the UI thread.
     * Inside this anonymous class, this refers to the receiver, so the receiver is what the status
     * requests get as their second argument.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {

            // Service info is reloaded because the switch may have changed which backend the agent
            // uses.
            serviceVo = SobotLoginTools.getInstance().getServiceInfo();
            SobotLogUtils.d("=====SOBOT_CALL_CURRENT_VERSION==" + ZCSobotCallApi.getCallVersion(context, serviceVo.getServiceId()));
            String action = intent.getAction();
            if (action.equals("SOBOT_ACTION_CALL_CHANGE_VERSION")) {
                // Cancelling first keeps a poll queued under the previous version from firing. In
                // the non-6 branch, appGetAgentStatus restarts the loop through its callbacks.
                stopPollingAgentSuatus();
                // Version 6 fetches only the V6 login status and starts no poll; any other version
                // loads the status list and polls.
                if (ZCSobotCallApi.getCallVersion(context, serviceVo.getServiceId()) == 6) {
                    //获取坐席最新状态
                    SobotCallApiUtils.getLoginStatusV6(zhiChiApi, this, context, null);
                } else {
                    SobotCallApiUtils.getCallServiceStatusList(zhiChiApi, this, context, null);
                    appGetAgentStatus();
                }

                // The title and list are views, so this work is posted to the UI thread. The title
                // renderer is chosen by getCallV6Flag, not by the version checked above.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // When service info is null after the switch, nothing is redrawn or
                            // reloaded.
                            if (serviceVo != null) {
                                if (serviceVo.getCallV6Flag() != 1) {
                                    getCallSeatLoginStatus();
                                } else {
                                    getV6CallSeatLoginStatus();
                                }
                                // The rows are dropped before page 1 is requested; requestDate
                                // clears them again when page 1 arrives.
                                if (mDate != null) {
                                    mDate.clear();
                                }

                                //默认先加载第一页
                                requestDate(1);
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
        }
    };

    /**
     * Cancels the poll so no status request starts for a view that is gone. It then unregisters
     * every receiver registered in initBrocastReceiver before the base class tears down the view.
     */
    @Override
    public void onDestroyView() {
        stopPollingAgentSuatus();
        try {
            // The network receiver is set to null after unregistering, so a later onDestroyView
            // skips it and initView builds a new one.
            if (receiverNet != null) {
                getSobotActivity().unregisterReceiver(receiverNet);
                receiverNet = null;
            }
        } catch (Exception e) {

        }

        try {
            // localReceiver is unregistered but kept, so the next initBrocastReceiver registers
            // the same object again.
            if (localBroadcastManager != null && localReceiver != null) {
                localBroadcastManager.unregisterReceiver(localReceiver);
            }
            // receiver is assigned at declaration and never cleared, so this check always passes.
            // An unregister that fails, such as for a receiver not registered, is caught and
            // printed.
            if (receiver != null) {
                getSobotActivity().unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    /**
     * Refreshes service info on each resume. It also installs a process-wide RxJava error handler
     * that only logs the stack trace, so errors RxJava cannot deliver are logged instead of going
     * to the default handling.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Read again on each resume so later clicks and polls see the current login.
        serviceVo = SobotLoginTools.getInstance().getServiceInfo();
        try {
            // setErrorHandler throws when RxJava plugins are locked down; the catch ignores that
            // case.
            RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    Log.d(TAG, "RxJava error handler accept: " + Log.getStackTraceString(throwable));
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Builds the title bar and list, shows the loading view, then schedules the first status poll
     * and page-1 load 1500 ms later and subscribes to status-change events. Receivers are
     * registered first, before any view is looked up.
     */
    private void initView(View view) {
        serviceVo = SobotLoginTools.getInstance().getServiceInfo();
        //注册接收服务
        initBrocastReceiver();

        // Each item carries a type key that onPopItemClick matches to open the record, plan or
        // take screen.
        moreActionItems = new ArrayList<>();
        moreActionItems.add(new SobotActionItem(getResources().getString(R.string.sobot_call_record), "sobot_call_record", getResources().getDrawable(R.drawable.sobot_call_up_task_record_icon)));
        moreActionItems.add(new SobotActionItem(getResources().getString(R.string.sobot_call_plan), "sobot_call_plan", getResources().getDrawable(R.drawable.sobot_call_up_task_plan_icon)));
        moreActionItems.add(new SobotActionItem(getResources().getString(R.string.sobot_call_teke), "sobot_call_teke", getResources().getDrawable(R.drawable.sobot_call_up_task_take_icon)));

        moreActionItemsV6 = new ArrayList<>();
        moreActionItemsV6.add(new SobotActionItem(getResources().getString(R.string.sobot_call_record), "sobot_call_record", getResources().getDrawable(R.drawable.sobot_call_up_task_record_icon)));
        moreActionItemsV6.add(new SobotActionItem(getResources().getString(R.string.sobot_call_teke), "sobot_call_teke", getResources().getDrawable(R.drawable.sobot_call_up_task_take_icon)));

        // Starts empty; onStatusClike fills it on each tap.
        lineStatusActionItems = new ArrayList<>();
        backMenu = view.findViewById(R.id.sobot_call_title_back);
        statusMenu = view.findViewById(R.id.sobot_call_title_status);
        moreMenu = view.findViewById(R.id.sobot_call_title_more);
        callNotifyTip = view.findViewById(R.id.sobot_call_task_notify_tip);//手机呼叫通知提示语
        statusMenu.setOnClickListener(this);
        moreMenu.setOnClickListener(this);
        backMenu.setOnClickListener(this);
        // 8888 is the only startup mode that shows the back button.
        if (startupMode == 8888) {
            backMenu.setVisibility(View.VISIBLE);
        } else {
            backMenu.setVisibility(View.GONE);
        }
        // initListView assigns loadingLayout, so it must run before showLoading.
        initListView(view);
        //显示加载提示
        loadingLayout.showLoading();
        //获取上一次的坐席在线状态
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                serviceVo = SobotLoginTools.getInstance().getServiceInfo();
                if (serviceVo != null) {
                    // Only the non-V6 backend polls; V6 goes straight to the list.
                    if (serviceVo.getCallV6Flag() != 1) {
                        appGetAgentStatus();
                    }
                    //默认先加载第一页
                    requestDate(pageNo);
                }
            }
        }, 1500);
        //监听坐席状态更改
        SobotLiveEventBus.get("set_call_seat_status", Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isChange) {
                getCallSeatLoginStatus();
            }
        });
    }

    /**
     * 轮询方法
     */
    Handler mHandler = new Handler();
    /**
     * mHandler and this single runnable drive the poll. Keeping one runnable instance lets
     * removeCallbacks cancel whatever poll is pending.
     */
    private Runnable mAgentRunnable  =new Runnable() {
        @Override
        public void run() {
            appGetAgentStatus();
        }
    };

    /**
     * Queues the next appGetAgentStatus 5000 ms from now. It does nothing once the view is gone or
     * for the V6 backend, so calling it after teardown or under V6 cannot restart the loop.
     */
    private void pollingAgentSuatus() {
        // getView() is null before onCreateView and after onDestroyView, which ends the loop
        // across teardown.
        if (getView() == null) {
            return;
        }
        serviceVo = SobotLoginTools.getInstance().getServiceInfo();
        if (serviceVo != null) {
            //v6 不需要 轮询
            if (serviceVo.getCallV6Flag() == 1) {
                return;
            }
            if (mHandler == null) {
                mHandler = new Handler();
            }
            if (mAgentRunnable == null) {
                mAgentRunnable= new Runnable() {
                    @Override
                    public void run() {
                        appGetAgentStatus();
                    }
                };
            }
            if (mHandler != null && mAgentRunnable != null) {
                // Removing first keeps at most one poll pending. Two calls a second apart leave a
                // single poll 5000 ms after the second call.
                mHandler.removeCallbacks(mAgentRunnable);
                mHandler.postDelayed(mAgentRunnable, 5000);
            }
        }
    }

    /**
     * Cancels only the pending runnable. A status request already sent still runs its callback,
     * and that callback reschedules through pollingAgentSuatus unless its own checks stop it.
     */
    private void stopPollingAgentSuatus() {
        if (mHandler != null && mAgentRunnable!=null) {
            mHandler.removeCallbacks(mAgentRunnable);
        }
    }

    //获取坐席在线状态
    private void appGetAgentStatus() {
        // One poll for the non-V6 backend. The returned status is stored every time, but the line
        // is set up again only when the call way changes. Both success and failure reschedule, so
        // network errors do not end the loop; V6 or missing service info cancels it instead.
        if (serviceVo != null) {
            //v6 不需要 轮询
            if (serviceVo.getCallV6Flag() != 1) {
                SobotCallApiUtils.appGetAgentStatus(zhiChiApi, getSobotActivity(), new SobotResultCallBack<SobotCallSeatCurrentStatus>() {
                    @Override
                    public void onSuccess(SobotCallSeatCurrentStatus model) {
                        if (model != null) {
                            // Stored even when nothing else changes, so the title renderers and
                            // onStatusClike see the newest status.
                            CallSharedPreferencesUtils.getInstance(getSobotActivity()).put("sobot_call_loginStatus", model.getAgentStatus());

                            // Example: the first poll returns call way "2" and status "1".
                            // callModel is empty, so the tip is hidden, callModel becomes "2" and
                            // the SIP path below runs. A later poll with call way "2" skips this
                            // whole block.
                            if (TextUtils.isEmpty(callModel) || !callModel.equals(model.getCallWay())) {
                                if (callNotifyTip != null) {
                                    callNotifyTip.setVisibility(View.GONE);
                                }
                                callModel = model.getCallWay();
                                // Call way "2" with status "1" sets up the SIP line through
                                // sipLoginModel with model type 2.
                                if ("2".equals(callModel) && "1".equals(model.getAgentStatus())) {//sip
                                    sipLoginModel(model.getAgentStatus(), 2);
                                } else if ("-1".equals(model.getAgentStatus())) {
                                    stopPollingAgentSuatus();
                                } else {
                                    // Any other combination stops a running SIP service and clears
                                    // isLogin, so the registration listener no longer reports a
                                    // SIP login.
                                    if (SobotSipUtils.isServiceRun(serviceVo.getCallV6Flag() == 1)) {
                                        SobotSipUtils.logoutUser(serviceVo.getCallV6Flag() == 1);
                                        SobotRegistrationListener.getInstance().isLogin = false;
                                        SobotSipUtils.stopService(serviceVo.getCallV6Flag() == 1, getActivity());
                                    }
                                }
                            }
                        }
                        // Runs whether or not anything changed, which keeps the 5-second loop
                        // going.
                        pollingAgentSuatus();
                    }

                    @Override
                    public void onFailure(Exception e, String des) {
                        // A failed poll still reschedules, so the loop retries every 5 seconds.
                        pollingAgentSuatus();
                    }
                });
            } else {
                // For V6, the pending poll is cancelled instead of a query being sent.
                stopPollingAgentSuatus();
            }
        } else {
            stopPollingAgentSuatus();
        }
    }

    @Override
    public void onClick(View v) {
        // permissionListener is assigned before the checks, which may end the click here.
        // onStatusClike runs directly only when both checks let it through.
        if (v == statusMenu) {
            permissionListener = new SobotPermissionListenerImpl() {
                @Override
                public void onPermissionSuccessListener() {
                    onStatusClike();
                }
            };
            if (checkIsShowPermissionPop(getResources().getString(R.string.sobot_microphone),
                    getResources().getString(R.string.sobot_microphone_yongtu))) {
                return;
            }
            if (!checkAudioPermission()) {
                return;
            }
            onStatusClike();
        } else if (v == moreMenu) {
            //设置事件
            List<SobotActionItem> listItem = new ArrayList<>();
            // The menu gets a fresh list copied from the V6 or non-V6 items, chosen on each click
            // from serviceVo.
            if (serviceVo != null && serviceVo.getCallV6Flag() == 1) {
                listItem.addAll(moreActionItemsV6);
            } else {
                listItem.addAll(moreActionItems);
            }
            // Passing this routes item clicks to onPopItemClick.
            popupWindow = new SobotTitileMoreMenu(getContext(), listItem, SobotTitileMoreMenu.TYPE_BOTTOM_CIRCULAR, true, this).getPopWindow();

            // The window is dimmed to half opacity while the popup shows, and the dismiss listener
            // restores full opacity.
            WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
            params.alpha = 0.5f;
            getActivity().getWindow().setAttributes(params);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                    params.alpha = 1.0f;
                    getActivity().getWindow().setAttributes(params);
                }
            });
            popupWindow.showAsDropDown(moreMenu, 0, 0);//显示方式
        } else if (v == backMenu) {
            // Back is handed to the hosting activity.
            getActivity().onBackPressed();
        }
    }

    /**
     * Opens either the login chooser or the status popup, decided by the stored status. The
     * default for a missing value differs by backend. Non-V6 falls back to "-1" and so goes to
     * login. V6 falls back to "0" and goes to the popup branch, where it builds no popup.
     */
    private void onStatusClike() {
        if (serviceVo != null && serviceVo.getCallV6Flag() == 1) {
            call_loingStatus = CallSharedPreferencesUtils.getInstance(getSobotActivity()).get("sobot_call_loginStatus", "0");
        } else {
            call_loingStatus = CallSharedPreferencesUtils.getInstance(getSobotActivity()).get("sobot_call_loginStatus", "-1");
        }
        //未登录状态
        if ("-1".equals(call_loingStatus) || "-2".equals(call_loingStatus)) {
            // Both branches below open the same activity; the 4098 request code is matched in
            // onActivityResult.
            Intent intent_plan = null;
            if (serviceVo != null && serviceVo.getCallV6Flag() == 1) {
                intent_plan = new Intent(getContext(), SobotLoginChooseActivity.class);
            } else {
                intent_plan = new Intent(getContext(), SobotLoginChooseActivity.class);
            }
            //判断sip
            Bundle bd = new Bundle();
            // The chooser receives an empty "sip" extra.
            bd.putString("sip", "");
            intent_plan.putExtras(bd);
            startActivityForResult(intent_plan, 4098);
        } else {
            // Cleared before the "4" check, so a blocked switch leaves the list empty until the
            // next tap.
            lineStatusActionItems.clear();
            // Status "4" refuses any switch and only shows a toast.
            if ("4".equals(call_loingStatus)) {
                SobotToastUtil.showToast(getSobotActivity(), getResources().getString(R.string.sobot_error_switch_status));
                return;
            }
            // Service info is fetched again here rather than taken from serviceVo.
            SobotServiceInfoModel info = SobotLoginTools.getInstance().getServiceInfo();
            // Only the non-V6 backend builds the popup. The order is free ("1"), busy ("0"), the
            // stored dictionary entries except "115", then offline ("-1"); an entry is checked
            // when its code equals the stored status. Example: status "114" with a dictionary of
            // 114, 115 and 116 gives free, busy, 114 checked, 116, offline.
            if (info == null || info.getCallV6Flag() != 1) {
                lineStatusActionItems.add(new SobotActionItem(getResources().getString(R.string.sobot_custom_free),
                        getSobotActivity().getDrawable(R.drawable.custom_service_online), call_loingStatus.equals("1"), "1"));
                lineStatusActionItems.add(new SobotActionItem(getResources().getString(R.string.sobot_custom_busy),
                        getSobotActivity().getDrawable(R.drawable.custom_service_busy), call_loingStatus.equals("0"), "0"));

                // The dictionary list is read from preferences; when it is missing, only the three
                // fixed entries appear.
                ArrayList<SobotCallCenterStatus> dicList = CallSharedPreferencesUtils.getInstance(getSobotActivity()).get("sobot_call_StatusList_v1", ArrayList.class);
                if (dicList != null) {
                    for (int i = 0; i < dicList.size(); i++) {
                        //去掉后处理
                        if ("115".equals(dicList.get(i).getDictId())) {
                            // Code "115" is left out of the menu; setAgentStatus treats it as a
                            // local-only code.
                            continue;
                        }
                        lineStatusActionItems.add(new SobotActionItem(dicList.get(i).getDictName(),
                                getSobotActivity().getDrawable(R.drawable.custom_service_other), call_loingStatus.equals(dicList.get(i).getDictId()), dicList.get(i).getDictId()));
                    }
                }
                // Offline is always last and is checked when the stored code is "-1".
                lineStatusActionItems.add(new SobotActionItem(getResources().getString(R.string.sobot_custom_offline),
                        getSobotActivity().getDrawable(R.drawable.custom_service_offline), call_loingStatus.equals("-1"), "-1"));

                // The status is reloaded at click time with default "0". If it is offline, the
                // chosen code goes to sipLoginModel. Otherwise switchTitle maps the item's title
                // back to a code, so a dictionary entry whose name matches none of switchTitle's
                // labels changes nothing.
                popupWindow = new SobotTitileMoreMenu(getContext(), lineStatusActionItems, SobotTitileMoreMenu.TYPE_BOTTOM_CIRCULAR, true, new SobotTitileMoreMenu.PopItemClick() {
                    @Override
                    public void onPopItemClick(SobotActionItem actionItem, int position) {
                        call_loingStatus = CallSharedPreferencesUtils.getInstance(getSobotActivity()).get("sobot_call_loginStatus", "0");
                        if ("-1".equals(call_loingStatus) || "-2".equals(call_loingStatus)) {
                            sipLoginModel(actionItem.getDicId(), 2);
                        } else {
                            // true asks switchTitle's status calls to show their success toast.
                            switchTitle(actionItem.mTitle, true);
                        }
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    }
                }).getPopWindow();

                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 0.5f;
                getActivity().getWindow().setAttributes(params);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                        params.alpha = 1.0f;
                        getActivity().getWindow().setAttributes(params);
                    }
                });
                // The popup is anchored under the status title.
                popupWindow.showAsDropDown(statusMenu, 0, 0);//显示方式
            }
        }
    }

    /**
     * popwindow点击事件
     *
     * @param action
     * @param index
     */
    @Override
    public void onPopItemClick(SobotActionItem action, int index) {
        // Routes a title-menu item by its type key; an unknown key only dismisses the popup.
        if (action.getType().equals("sobot_call_record")) {
            startActivity(new Intent(getSobotActivity(), SobotCallRecordActivity.class));
        } else if (action.getType().equals("sobot_call_plan")) {
            startActivity(new Intent(getSobotActivity(), SobotCallPlanActivity.class));
        } else if (action.getType().equals("sobot_call_teke")) {
            startActivity(new Intent(getSobotActivity(), SobotCallNumberActivity.class));
        }

        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Renders a V6 status code from preferences as an icon and label on the title. Codes "1", "2",
     * "4" and "11" to "15" map to fixed labels, and "-1" and "-2" show offline. Any other code
     * shows the registration listener's line status name, or the do-not-disturb label when that
     * name is empty.
     */
    private void getV6CallSeatLoginStatus() {
        // A missing status renders as "-1", the offline text.
        call_loingStatus = CallSharedPreferencesUtils.getInstance(getSobotActivity()).get("sobot_call_loginStatus", "-1");
        switch (call_loingStatus) {
            case "1": {
                Drawable drawable = getSobotActivity().getDrawable(R.drawable.custom_service_online);
                // 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                statusMenu.setCompoundDrawables(drawable, null, null, null);
                statusMenu.setText(getHeadText(getResources().getString(R.string.sobot_custom_v6_free)));
                break;
            }
            case "2": {
                Drawable drawable = getSobotActivity().getDrawable(R.drawable.custom_service_busy);
                // 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                statusMenu.setCompoundDrawables(drawable, null, null, null);
                statusMenu.setText(getHeadText(getResources().getString(R.string.sobot_custom_do_not_disturb)));
                break;
            }
            case "4": {
                Drawable drawable = getSobotActivity().getDrawable(R.drawable.custom_service_busy);
                // 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                statusMenu.setCompoundDrawables(drawable, null, null, null);
                statusMenu.setText(getHeadText(getResources().getString(R.string.sobot_call_finishing)));
                break;
            }
            case "11": {
                Drawable drawable = getSobotActivity().getDrawable(R.drawable.custom_service_other);
                // 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                statusMenu.setCompoundDrawables(drawable, null, null, null);
                statusMenu.setText(getHeadText(getResources().getString(R.string.sobot_custom_little_rest)));
                break;
            }
            case "12": {
                Drawable drawable = getSobotActivity().getDrawable(R.drawable.custom_service_other);
                // 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                statusMenu.setCompoundDrawables(drawable, null, null, null);
                statusMenu.setText(getHeadText(getResources().getString(R.string.sobot_custom_peixun)));
                break;
            }
            case "13": {
                Drawable drawable = getSobotActivity().getDrawable(R.drawable.custom_service_other);
                // 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                statusMenu.setCompoundDrawables(drawable, null, null, null);
                statusMenu.setText(getHeadText(getResources().getString(R.string.sobot_custom_huiyi)));
                break;
            }
            case "14": {
                Drawable drawable = getSobotActivity().getDrawable(R.drawable.custom_service_other);
                // 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                statusMenu.setCompoundDrawables(drawable, null, null, null);
                statusMenu.setText(getHeadText(getResources().getString(R.string.sobot_custom_yongcan)));
                break;
            }
            case "15": {
                Drawable drawable = getSobotActivity().getDrawable(R.drawable.custom_service_other);
                // 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                statusMenu.setCompoundDrawables(drawable, null, null, null);
                statusMenu.setText(getHeadText(getResources().getString(R.string.sobot_custom_huodong)));
                break;
            }
            case "-1":
            case "-2": {
                String offline = "";
                // For "-1" the text skips getHeadText, so it has no mode suffix and none of
                // getHeadText's side effects. "-2" goes through getHeadText with the offline
                // label, which also hides the tip and may stop the SIP service.
                if ("-1".equals(call_loingStatus)) {
                    offline = getResources().getString(R.string.sobot_custom_offline_and_click_login);
                } else {
                    offline = getHeadText(getResources().getString(R.string.sobot_custom_offline));
                }
                statusMenu.setText(offline);
                Drawable drawable = getSobotActivity().getDrawable(R.drawable.custom_service_offline);
                // 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                statusMenu.setCompoundDrawables(drawable, null, null, null);
                break;
            }
            default: {
                Drawable drawable = getSobotActivity().getDrawable(R.drawable.custom_service_other);
                // 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                statusMenu.setCompoundDrawables(drawable, null, null, null);
                // Unlisted V6 codes fall back to the name the registration listener holds.
                statusMenu.setText(getHeadText(TextUtils.isEmpty(SobotRegistrationListener.getInstance().getLineStatusName()) ?
                        getResources().getString(R.string.sobot_custom_do_not_disturb) : SobotRegistrationListener.getInstance().getLineStatusName()));
            }
        }
    }

    /**
     * Renders a non-V6 status code from preferences on the title. "1" is free, "0" busy, "3"
     * in-call, "114" to "119" have fixed labels, "-1" and "-2" show the offline prompt, and any
     * other code goes through CallStatusUtils. It also refreshes call_loingStatus, which
     * switchTitle compares against.
     */
    private void getCallSeatLoginStatus() {
        call_loingStatus = CallSharedPreferencesUtils.getInstance(getSobotActivity()).get("sobot_call_loginStatus", "-1");
        switch (call_loingStatus) {
            case "1": {
                statusMenu.setText(getHeadText(getResources().getString(R.string.sobot_custom_free)));
                Drawable drawable = getSobotActivity().getDrawable(R.drawable.custom_service_online);
                // 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                statusMenu.setCompoundDrawables(drawable, null, null, null);
                break;
            }
            case "0": {
                statusMenu.setText(getHeadText(getResources().getString(R.string.sobot_custom_busy)));
                Drawable drawable = getSobotActivity().getDrawable(R.drawable.custom_service_busy);
                // 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                statusMenu.setCompoundDrawables(drawable, null, null, null);
                break;
            }
            case "3": {
                statusMenu.setText(getHeadText(getResources().getString(R.string.sobot_custom_tonghuazhong)));
                Drawable drawable = getSobotActivity().getDrawable(R.drawable.custom_service_other);
                // 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                statusMenu.setCompoundDrawables(drawable, null, null, null);
                break;
            }
            case "114": {
                statusMenu.setText(getHeadText(getResources().getString(R.string.sobot_custom_little_rest)));
                Drawable drawable = getSobotActivity().getDrawable(R.drawable.custom_service_other);
                // 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                statusMenu.setCompoundDrawables(drawable, null, null, null);
                break;
            }
            case "115": {
                statusMenu.setText(getHeadText(getResources().getString(R.string.sobot_custom_houchuli)));
                Drawable drawable = getSobotActivity().getDrawable(R.drawable.custom_service_other);
                // 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                statusMenu.setCompoundDrawables(drawable, null, null, null);
                break;
            }
            case "116": {
                statusMenu.setText(getHeadText(getResources().getString(R.string.sobot_custom_peixun)));
                Drawable drawable = getSobotActivity().getDrawable(R.drawable.custom_service_other);
                // 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                statusMenu.setCompoundDrawables(drawable, null, null, null);
                break;
            }
            case "117": {
                statusMenu.setText(getHeadText(getResources().getString(R.string.sobot_custom_huiyi)));
                Drawable drawable = getSobotActivity().getDrawable(R.drawable.custom_service_other);
                // 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                statusMenu.setCompoundDrawables(drawable, null, null, null);
                break;
            }
            case "118": {
                statusMenu.setText(getHeadText(getResources().getString(R.string.sobot_custom_yongcan)));
                Drawable drawable = getSobotActivity().getDrawable(R.drawable.custom_service_other);
                // 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                statusMenu.setCompoundDrawables(drawable, null, null, null);
                break;
            }
            case "119": {
                statusMenu.setText(getHeadText(getResources().getString(R.string.sobot_custom_huodong)));
                Drawable drawable = getSobotActivity().getDrawable(R.drawable.custom_service_other);
                // 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                statusMenu.setCompoundDrawables(drawable, null, null, null);
                break;
            }
            case "-1":
            case "-2": {
                // The offline prompt is shown without a mode suffix.
                statusMenu.setText(getResources().getString(R.string.sobot_custom_offline_and_click_login));
                Drawable drawable = getSobotActivity().getDrawable(R.drawable.custom_service_offline);
                // 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                statusMenu.setCompoundDrawables(drawable, null, null, null);
                // getHeadText runs only for its side effects on the offline label: hiding the tip
                // and, in SIP mode, stopping a running service. Its result is dropped.
                getHeadText(getResources().getString(R.string.sobot_custom_offline));
                break;
            }
            default: {
                // Unknown codes take their label from CallStatusUtils.
                statusMenu.setText(getHeadText(CallStatusUtils.getCallStatusString(getSobotActivity(), call_loingStatus)));
                Drawable drawable = getSobotActivity().getDrawable(R.drawable.custom_service_other);
                // 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                statusMenu.setCompoundDrawables(drawable, null, null, null);
            }
        }
    }

    /**
     * 切换标题
     *
     * @param status
     */
    public void switchTitle(String status, boolean isHind) {
        // Maps a displayed label back to a status code, sends it only when it differs from
        // call_loingStatus, then sets the title text before the reply arrives. Example: the free
        // label while the cached code is "0" calls appSetAgentStatus("1", isHind); if the cached
        // code is already "1", nothing happens. A label matching none of these branches is
        // ignored.
        if (getResources().getString(R.string.sobot_custom_free).equals(status)) {
            if (!"1".equals(call_loingStatus)) {
                appSetAgentStatus("1", isHind);
                statusMenu.setText(getHeadText(getResources().getString(R.string.sobot_custom_free)));
            }
        } else if (getResources().getString(R.string.sobot_custom_busy).equals(status)) {
            if (!"0".equals(call_loingStatus)) {
                appSetAgentStatus("0", isHind);
                statusMenu.setText(getHeadText(getResources().getString(R.string.sobot_custom_busy)));
            }
        } else if (getResources().getString(R.string.sobot_custom_little_rest).equals(status)) {
            if (!"114".equals(call_loingStatus)) {
                appSetAgentStatus("114", isHind);
                statusMenu.setText(getHeadText(getResources().getString(R.string.sobot_custom_little_rest)));
            }
        } else if (getResources().getString(R.string.sobot_custom_houchuli).equals(status)) {
            if (!"115".equals(call_loingStatus)) {
                appSetAgentStatus("115", isHind);
                statusMenu.setText(getHeadText(getResources().getString(R.string.sobot_custom_houchuli)));
            }
        } else if (getResources().getString(R.string.sobot_custom_peixun).equals(status)) {
            if (!"116".equals(call_loingStatus)) {
                appSetAgentStatus("116", isHind);
                statusMenu.setText(getHeadText(getResources().getString(R.string.sobot_custom_peixun)));
            }
        } else if (getResources().getString(R.string.sobot_custom_huiyi).equals(status)) {
            if (!"117".equals(call_loingStatus)) {
                appSetAgentStatus("117", isHind);
                statusMenu.setText(getHeadText(getResources().getString(R.string.sobot_custom_huiyi)));
            }
        } else if (getResources().getString(R.string.sobot_custom_yongcan).equals(status)) {
            if (!"118".equals(call_loingStatus)) {
                appSetAgentStatus("118", isHind);
                statusMenu.setText(getHeadText(getResources().getString(R.string.sobot_custom_yongcan)));
            }
        } else if (getResources().getString(R.string.sobot_custom_huodong).equals(status)) {
            if (!"119".equals(call_loingStatus)) {
                appSetAgentStatus("119", isHind);
                statusMenu.setText(getHeadText(getResources().getString(R.string.sobot_custom_huodong)));
            }
        } else if (getResources().getString(R.string.sobot_custom_tonghuazhong).equals(status)) {
            // The in-call label only changes the text; no status is sent.
            if (!"3".equals(call_loingStatus)) {
                statusMenu.setText(getHeadText(getResources().getString(R.string.sobot_custom_tonghuazhong)));
            }
        } else if (getResources().getString(R.string.sobot_custom_offline).equals(status)) {
            // Going offline sends "-1", which appSetAgentStatus turns into a logout, and this
            // branch also stops the SIP service.
            if (!"-1".equals(call_loingStatus)) {
                appSetAgentStatus("-1", isHind);
                // Called for side effects only: hiding the tip and, in SIP mode, tearing down a
                // running service.
                getHeadText(getResources().getString(R.string.sobot_custom_offline));
                //sip注销
                SobotSipUtils.stopService(serviceVo.getCallV6Flag() == 1, getSobotActivity());
                statusMenu.setText(getResources().getString(R.string.sobot_custom_offline_and_click_login));
            }
        }
    }


    /**
     * Last label passed through getHeadText, used to notice when the label newly becomes free.
     */
    private String nowStatus;

    /**
     * 特殊名称
     *
     * @param text
     * @return
     */
    private String getHeadText(String text) {
        // Formats a label and also reacts to it. The mode type comes from preferences under a V6
        // or non-V6 key, with default 3. Modes 3, 2 and 1 append the phone, SIP or network suffix;
        // any other mode, or missing service info, returns the text unchanged. Example: free with
        // mode 3 returns free plus the phone suffix.
        SobotServiceInfoModel info = SobotLoginTools.getInstance().getServiceInfo();
        if (info != null) {
            int modelType = 3;
            if (info.getCallV6Flag() == 1) {
                modelType = CallSharedPreferencesUtils.getInstance(getSobotActivity()).get("sp_key_call_model_type_V6", 3);
            } else {
                modelType = CallSharedPreferencesUtils.getInstance(getSobotActivity()).get("sp_key_call_model_type_v1", 3);
            }

            // Only a change into free triggers loginNotifyUpdata, and only for a non-V6 agent in
            // SIP mode who is not yet logged in over SIP. Because nowStatus is updated just after,
            // rendering free twice in a row triggers it once.
            if (getResources().getString(R.string.sobot_custom_free).equals(text)
                    && !getResources().getString(R.string.sobot_custom_free).equals(nowStatus)
                    && 2 == modelType
                    && !SobotRegistrationListener.getInstance().isLogin
                    && info.getCallV6Flag() != 1
            ) {
                loginNotifyUpdata();
            }
            nowStatus = text;
            // The offline label hides the tip and, in SIP mode, stops a running SIP service; both
            // steps are skipped when callNotifyTip is null.
            if (getResources().getString(R.string.sobot_custom_offline).equals(text)) {
                if (callNotifyTip != null) {
                    callNotifyTip.setVisibility(View.GONE);
                    if (2 == modelType) {
                        if (SobotSipUtils.isServiceRun(info.getCallV6Flag() == 1)) {
                            SobotSipUtils.logoutUser(info.getCallV6Flag() == 1);
                            SobotRegistrationListener.getInstance().isLogin = false;
                            SobotSipUtils.stopService(info.getCallV6Flag() == 1, getActivity());
                        }
                    }
                }
            }

            // Network mode refreshes the tip on every call.
            if (1 == modelType) {
                notifyTipChange(modelType);
            }

            if (3 == modelType) {
                return text + getResources().getString(R.string.sobot_call_mode_phone);
            } else if (2 == modelType) {
                return text + getResources().getString(R.string.sobot_call_mode_sip);
            } else if (1 == modelType) {
                return text + getResources().getString(R.string.sobot_call_mode_net);
            }
        }
        return text;
    }

    /**
     * Applies the stored status again after the label turns free. V6 only cancels polling. For
     * non-V6 a status request runs; its success ignores the reply object and reads the stored
     * status instead. When that status is online, it is re-sent in phone mode, routed to
     * sipLoginModel in SIP mode, or shown as a tip in network mode. Failure is ignored.
     */
    private void loginNotifyUpdata() {
        if (serviceVo != null) {
            //v6 不需要
            if (serviceVo.getCallV6Flag() == 1) {
                stopPollingAgentSuatus();
            } else {
                SobotCallApiUtils.appGetAgentStatus(zhiChiApi, getSobotActivity(), new SobotResultCallBack<SobotCallSeatCurrentStatus>() {
                    @Override
                    public void onSuccess(SobotCallSeatCurrentStatus sobotCallSeatCurrentStatus) {
                        String loginStatus = CallSharedPreferencesUtils.getInstance(getSobotActivity()).get("sobot_call_loginStatus", "-1");
                        if (!"-1".equals(loginStatus) && !"-2".equals(loginStatus)) {
                            // The mode is read from the non-V6 key, matching the V6 guard above.
                            int modelType = CallSharedPreferencesUtils.getInstance(getSobotActivity()).get("sp_key_call_model_type_v1", 3);
                            if (3 == modelType) {
                                if (callNotifyTip != null) {
                                    callNotifyTip.setVisibility(View.GONE);
                                }
                                //调用setagent状态
                                if (getActivity() != null) {
                                    // Re-sends the status with no toast, and only while the
                                    // fragment is attached.
                                    setAgentStatus(loginStatus, false, "");
                                }
                            } else if (2 == modelType) {//sip
                                sipLoginModel(loginStatus, modelType);
                            } else if (1 == modelType) {
                                notifyTipChange(modelType);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e, String des) {

                    }
                });
            }
        }
    }

    /**
     * 更新线路类型UI
     */
    private void sipLoginModel(final String lineStatus, final int modelType) {
        // Asks the server for the line login mode, and only retCode "000000" continues. An item of
        // 0 fetches SIP credentials, stores them and the server scheme in preferences, updates the
        // tip, and registers the SIP line when the scheme is "2" and a status was given. Any other
        // item stores scheme "0" and updates the tip. Failure is only logged.
        zhiChiApi.appAgentLoginModel(this, getSobotActivity(), new SobotResultCallBack<SobotCallBaseCodeThird>() {
            @Override
            public void onSuccess(SobotCallBaseCodeThird baseCode) {
                if (baseCode != null && "000000".equals(baseCode.getRetCode())) {
                    // The item is compared numerically with 0.
                    if (0 == (double) baseCode.getItem()) {

                        zhiChiApi.appGetSipMsg(this, getSobotActivity(), null, new SobotResultCallBack<CallSipModel>() {
                            @Override
                            public void onSuccess(CallSipModel sipModel) {
                                if (null != sipModel) {
                                    // These keys are the ones onActivityResult reads back to build
                                    // a CallSipModel.
                                    CallSharedPreferencesUtils.getInstance(getSobotActivity()).put("sip_number", sipModel.getAgentNumber());
                                    CallSharedPreferencesUtils.getInstance(getSobotActivity()).put("sip_pwd", sipModel.getAgentPwd());
                                    CallSharedPreferencesUtils.getInstance(getSobotActivity()).put("sip_service_ip", sipModel.getServerIP());
                                    CallSharedPreferencesUtils.getInstance(getSobotActivity()).put("sip_rerver_scheme", sipModel.getServerScheme());
                                    notifyTipChange(modelType);
                                    // Example: scheme "2" with lineStatus "1" hides the tip and
                                    // registers with status "1". Scheme "2" with an empty
                                    // lineStatus stores the credentials but does not register.
                                    if ("2".equals(sipModel.getServerScheme())) {
                                        if (TextUtils.isEmpty(lineStatus)) {
                                            return;
                                        }
                                        if (getActivity() != null) {
                                            // Registration runs only while the fragment is
                                            // attached and passes an empty line status name.
                                            registerSipLongin(sipModel, lineStatus, "");
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Exception e, String des) {

                            }
                        });
                    } else {
                        // Scheme "0" is not "2", so notifyTipChange shows the tip.
                        CallSharedPreferencesUtils.getInstance(getSobotActivity()).put("sip_rerver_scheme", "0");
                        notifyTipChange(modelType);
                    }
                }
            }

            @Override
            public void onFailure(Exception e, String des) {
                SobotLogUtils.d("===V1登录失败====" + des);
            }
        });
    }

    private void notifyTipChange(final int modelType) {
        // The tip is hidden only for SIP mode with stored scheme "2"; a missing scheme reads as
        // "1" and shows it. Otherwise the tip names the mode: mode 1 and mode 2 get their own
        // label, and every other mode gets the phone label.
        if (2 == modelType && "2".equals(CallSharedPreferencesUtils.getInstance(getSobotActivity()).get("sip_rerver_scheme", "1"))) {
            if (callNotifyTip != null) {
                callNotifyTip.setVisibility(View.GONE);
            }
        } else {
            if (callNotifyTip != null) {
                callNotifyTip.setVisibility(View.VISIBLE);
            }
            String nodifyTip = String.format(getString(R.string.sobot_call_tip_app_no_support), 1 == modelType ? "网络电话" : (
                    2 == modelType ? "SIP电话" : "手机电话"));
            callNotifyTip.setText(nodifyTip);
        }
    }

    //登录接口
    private void loginPhone(int modelType, final String lineStatus, String phone) {
        // Phone login for the non-V6 backend only. Success applies lineStatus with the
        // login-success toast and starts polling. A reply with another code forces the offline
        // title and shows the server message. A failed request changes nothing.
        SobotServiceInfoModel info = SobotLoginTools.getInstance().getServiceInfo();
        if (info != null && info.getCallV6Flag() != 1) {
            zhiChiApi.appAgentLogin(this, getSobotActivity(), modelType, null, new SobotResultCallBack<SobotCallBaseCode>() {
                @Override
                public void onSuccess(SobotCallBaseCode baseCode) {
                    if (baseCode != null && "000000".equals(baseCode.getRetCode())) {
                        // setAgentStatus may skip the server for local-only codes, but polling
                        // starts in either case.
                        setAgentStatus(lineStatus, true, getResources().getString(R.string.sobot_call_login_success));
                        pollingAgentSuatus();
                    } else if (baseCode != null) {
                        // switchTitle acts only if the cached status is not already "-1".
                        switchTitle(getResources().getString(R.string.sobot_custom_offline), false);
                        SobotToastUtil.showToast(getSobotActivity(), baseCode.getRetMsg());
                    }
                }

                @Override
                public void onFailure(Exception e, String des) {
                }
            });
        }
    }

    /**
     * 维护坐席状态
     *
     * @param status
     */
    private void appSetAgentStatus(final String status, final boolean isShow) {
        // Offline codes "-1" and "-2" log out using the stored mode type; every other code goes to
        // setAgentStatus with the edit-success toast.
        if ("-1".equals(status) || "-2".equals(status)) {
            int modelType = 3;
            if (serviceVo.getCallV6Flag() == 1) {
                modelType = CallSharedPreferencesUtils.getInstance(getSobotActivity()).get("sp_key_call_model_type_V6", 3);
            } else {
                modelType = CallSharedPreferencesUtils.getInstance(getSobotActivity()).get("sp_key_call_model_type_v1", 3);
            }
            // Any successful reply stops a running SIP service and stops polling, but only retCode
            // "000000" updates the icon and stores the offline code. A failed request changes
            // nothing.
            zhiChiApi.appAgentLogout(this, getSobotActivity(), modelType, null, new SobotResultCallBack<SobotCallBaseCode>() {
                @Override
                public void onSuccess(SobotCallBaseCode baseCode) {
                    //sip注销
                    if (SobotSipUtils.isServiceRun(serviceVo.getCallV6Flag() == 1)) {
                        SobotSipUtils.logoutUser(serviceVo.getCallV6Flag() == 1);
                        SobotRegistrationListener.getInstance().isLogin = false;
                        SobotSipUtils.stopService(serviceVo.getCallV6Flag() == 1, getActivity());
                    }
                    if (baseCode != null && "000000".equals(baseCode.getRetCode())) {
                        Drawable drawable = getSobotActivity().getDrawable(R.drawable.custom_service_offline);
                        // 这一步必须要做,否则不会显示.
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        statusMenu.setCompoundDrawables(drawable, null, null, null);
                        CallSharedPreferencesUtils.getInstance(getSobotActivity()).put("sobot_call_loginStatus", status);
                    }
                    stopPollingAgentSuatus();
                }

                @Override
                public void onFailure(Exception e, String des) {
                }
            });
        } else {
            setAgentStatus(status, isShow, getResources().getString(R.string.sobot_call_edit_success));
        }
    }

    /**
     * 维护坐席状态
     */
    public void setAgentStatus(final String status, final boolean isShow, final String showStr) {
        // Codes "3" and "115", and any code CallStatusUtils says cannot change, are applied
        // locally only: stored, shown and redrawn without a server call. Example: "115" is stored
        // at once and the title shows its label.
        if ("3".equals(status) || "115".equals(status) || !CallStatusUtils.canChange(status)) {
            Drawable drawable = getSobotActivity().getDrawable(R.drawable.custom_service_other);
            // 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            statusMenu.setCompoundDrawables(drawable, null, null, null);
            CallSharedPreferencesUtils.getInstance(getSobotActivity()).put("sobot_call_loginStatus", status);
            if (isShow) {
                SobotToastUtil.showToast(getSobotActivity(), showStr);
            }
            getCallSeatLoginStatus();
            return;
        }
        // Server change. On "000000" the icon follows the code, the code is stored, and the title
        // is redrawn, which also refreshes call_loingStatus. "200011" shows the server message and
        // forces the offline title. Other codes and failed requests leave everything as it was.
        zhiChiApi.appSetAgentStatus(this, getSobotActivity(), status, new SobotResultCallBack<SobotCallBaseCode>() {
            @Override
            public void onSuccess(SobotCallBaseCode baseCode) {
                if (baseCode != null) {
                    if ("000000".equals(baseCode.getRetCode())) {
                        switch (status) {
                            case "0": {
                                Drawable drawable = getSobotActivity().getDrawable(R.drawable.custom_service_busy);
                                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                                statusMenu.setCompoundDrawables(drawable, null, null, null);
                                break;
                            }
                            case "1": {
                                Drawable drawable = getSobotActivity().getDrawable(R.drawable.custom_service_online);
                                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                                statusMenu.setCompoundDrawables(drawable, null, null, null);
                                break;
                            }
                            default: {
                                Drawable drawable = getSobotActivity().getDrawable(R.drawable.custom_service_other);
                                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                                statusMenu.setCompoundDrawables(drawable, null, null, null);
                            }
                        }
                        CallSharedPreferencesUtils.getInstance(getSobotActivity()).put("sobot_call_loginStatus", status);
                        if (isShow) {
                            SobotToastUtil.showToast(getSobotActivity(), showStr);
                        }
                        getCallSeatLoginStatus();
                    } else if ("200011".equals(baseCode.getRetCode())) {
                        if (isShow) {
                            SobotToastUtil.showToast(getSobotActivity(), baseCode.getRetMsg());
                        }
                        switchTitle(getResources().getString(R.string.sobot_custom_offline), false);
                    }
                }
            }

            @Override
            public void onFailure(Exception e, String des) {
            }
        });
    }


    /**
     * Starts the SIP service now and finishes setup 1500 ms later on a Handler. The delayed step
     * fills the registration listener singleton with status, name, credentials and a callback,
     * attaches the phone status listener, sets the account and logs in.
     */
    public void registerSipLongin(final CallSipModel sipModel, final String lineStatus, final String lineStatusName) {
        SobotLogUtils.i("registerSipLongin");
        // Without an agent number, nothing starts.
        if (sipModel == null || TextUtils.isEmpty(sipModel.getAgentNumber())) {
            return;
        }
        // The try covers only the start and the scheduling; an exception inside the delayed
        // runnable is not caught here.
        try {
            // 启动SDK
            SobotSipUtils.startService(SobotLoginTools.getInstance().getServiceInfo().getCallV6Flag() == 1, getSobotActivity());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SobotRegistrationListener myReg = SobotRegistrationListener.getInstance();
                    myReg.setContext(getSobotActivity().getApplicationContext());
                    myReg.setLineStatus(lineStatus);
                    myReg.setLineStatusName(lineStatusName);
                    myReg.setSipModel(sipModel);
                    // Registration results come back through this callback, and both methods act
                    // only for the non-V6 backend. callStatus applies the status and restarts
                    // polling; callTitle switches the title by label.
                    myReg.setCallBack(new SobotRegistrationListener.CallBack() {
                        @Override
                        public void callStatus(String lineStatus, String lineStatusName, boolean isHind, String showStr) {
                            SobotServiceInfoModel info = SobotLoginTools.getInstance().getServiceInfo();
                            if (info != null && info.getCallV6Flag() != 1) {
                                setAgentStatus(lineStatus, isHind, showStr);
                                pollingAgentSuatus();
                            }
                        }

                        @Override
                        public void callTitle(String titleStatus, boolean isHind) {
                            SobotServiceInfoModel info = SobotLoginTools.getInstance().getServiceInfo();
                            if (info != null && info.getCallV6Flag() != 1) {
                                switchTitle(titleStatus, isHind);
                            }
                        }
                    });
                    SobotServiceInfoModel info = SobotLoginTools.getInstance().getServiceInfo();
                    SobotPhoneStatusListener phoneCarllback = SobotPhoneStatusListener.getInstance();
                    phoneCarllback.setContext(getSobotActivity());
                    if (info != null) {
                        // The listeners are added first, then the account is set, then login is
                        // called.
                        SobotSipUtils.addPhoneCallStatesback(info.getCallV6Flag() == 1, myReg, phoneCarllback);
                        // login initialization parameters.
                        // 登录初始化参数
                        SobotSipUtils.setAccount(info.getCallV6Flag() == 1, sipModel.getAgentNumber(), sipModel.getAgentPwd(), sipModel.getServerIP());
                        // login.
                        SobotSipUtils.login(info.getCallV6Flag() == 1, getSobotActivity());
                    }
                }
            }, 1500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a successful return from the login chooser opened with request code 4098.
        if (resultCode == Activity.RESULT_OK && requestCode == 4098) {
            //登录成功
            int callWay = data.getIntExtra("callWay", 3);

            // The chosen call way, default 3, is stored under the key for the current backend;
            // getHeadText and appSetAgentStatus read it back as the mode type.
            if (serviceVo != null && serviceVo.getCallV6Flag() == 1) {
                CallSharedPreferencesUtils.getInstance(getSobotActivity()).put("sp_key_call_model_type_V6", callWay);
            } else {
                CallSharedPreferencesUtils.getInstance(getSobotActivity()).put("sp_key_call_model_type_v1", callWay);
            }

            // The status code and name from the chooser feed the SIP or phone login below.
            String statusType = data.getStringExtra("statusType");
            String statusTypeName = data.getStringExtra("statusTypeName");
            String callPhone = data.getStringExtra("callPhone");
            // Way 2 registers SIP from the credentials stored by sipLoginModel, way 3 logs in by
            // phone, and any other way only shows a toast.
            if (callWay == 2) {
                String sip_number = CallSharedPreferencesUtils.getInstance(getSobotActivity()).get("sip_number");
                String sip_pwd = CallSharedPreferencesUtils.getInstance(getSobotActivity()).get("sip_pwd");
                String sip_ip = CallSharedPreferencesUtils.getInstance(getSobotActivity()).get("sip_service_ip");

                // The model carries number, password and server only; the scheme stays in
                // preferences.
                CallSipModel model = new CallSipModel();
                model.setAgentNumber(sip_number);
                model.setAgentPwd(sip_pwd);
                model.setServerIP(sip_ip);
                // No status poll runs while the SIP line signs in: an offline answer inside the
                // registration delay would stop the service. The sign-in's success polls again.
                stopPollingAgentSuatus();
                registerSipLongin(model, statusType, statusTypeName);
            } else if (3 == callWay) {
                loginPhone(callWay, statusType, callPhone);
            } else {
                // Way 1, which getHeadText labels as network mode, ends here with only a toast.
                SobotToastUtil.showToast(getSobotActivity(), getResources().getString(R.string.sobot_call_network_no_call_tip));
            }
        }
    }

    /**
     * The adapter shares mDate. Load-more starts disabled, and requestDate enables it after a full
     * page; pull-to-refresh and the retry button both restart from page 1.
     */
    private void initListView(View view) {
        refreshLayout = view.findViewById(R.id.sobot_srl_call);
        recyclerView = view.findViewById(R.id.sobot_rv_call_list);
        loadingLayout = view.findViewById(R.id.sobot_loading_layout);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // A new list is made each time the view is built, and the adapter keeps this same
        // reference.
        mDate = new ArrayList<>();
        mAdapter = new SobotCallCenterAdapter(getSobotActivity(), mDate, this);
        recyclerView.setAdapter(mAdapter);

        refreshLayout.setRefreshHeader(new ClassicsHeader(getSobotActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getSobotActivity()));
        refreshLayout.setEnableLoadMore(false);//禁止上拉加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // A load-more with no further data only marks the footer; otherwise the page after
                // pageNo is requested.
                if (isHasMoreData) {
                    requestDate(pageNo + 1);
                } else {
                    refreshLayout.setNoMoreData(true);
                }
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // pageNo is reset here, and requestDate sets it again on success.
                pageNo = 1;
                requestDate(pageNo);
            }
        });
        // The footer starts in the no-more-data state until a full page arrives.
        refreshLayout.setNoMoreData(true);//没有更多数据

        loadingLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageNo = 1;
                requestDate(pageNo);
            }
        });

    }

    /**
     * 加载列表数据(分页)
     *
     * @param pageIndex
     */
    private void requestDate(final int pageIndex) {
        // Loads one page from the V6 or non-V6 task API, chosen by getCallV6Flag. Page 1 replaces
        // the rows and later pages append. A reply shorter than pageSize ends paging, and a full
        // one enables load-more. Example with pageSize 20: page 1 returns 20 rows and load-more
        // turns on; page 2 returns 7, giving 27 rows, and load-more turns off.
        serviceVo = SobotLoginTools.getInstance().getServiceInfo();
        // Without service info, the empty view shows and the load-more spinner stops.
        if (serviceVo == null) {
            isHasMoreData = false;
            loadingLayout.showEmpty();
            refreshLayout.finishLoadMore();
        } else {
            if (serviceVo.getCallV6Flag() == 1) {
                zhiChiApi.getTaskListV6(getSobotActivity(), getContext(), "", pageIndex, pageSize, new SobotResultCallBack<List<SobotCallTaskEntity>>() {
                    @Override
                    public void onSuccess(final List<SobotCallTaskEntity> sobotCallTaskModels) {
                        refreshLayout.finishRefresh();
                        // pageNo changes only on success, so a failed load-more leaves it pointing
                        // at the last good page.
                        pageNo = pageIndex;
                        if (pageIndex == 1) {
                            mDate.clear();//获取第一页数据时清空列表数据
                            // An empty first page shows the empty view and returns before
                            // showContent and finishLoadMore; finishRefresh already ran above.
                            if (sobotCallTaskModels.size() == 0) {
                                isHasMoreData = false;
                                loadingLayout.showEmpty();
                                return;
                            }
                        }
                        if (sobotCallTaskModels.size() < pageSize) {
                            isHasMoreData = false;
                            refreshLayout.setNoMoreData(true);
                            refreshLayout.setEnableLoadMore(false);//禁止上拉加载更多
                        } else {
                            isHasMoreData = true;
                            refreshLayout.setEnableLoadMore(true);//启用上拉加载更多功能
                            refreshLayout.setNoMoreData(false);//更新改为false
                        }
                        // Rows are appended; page 1 already cleared them above.
                        mDate.addAll(sobotCallTaskModels);
                        mAdapter.notifyDataSetChanged();
                        loadingLayout.showContent();
                        refreshLayout.finishLoadMore();

                    }

                    @Override
                    public void onFailure(Exception e, String des) {
                        refreshLayout.finishLoadMore();
                        refreshLayout.finishRefresh();
                        // A failed first page shows the empty view. A failed later page keeps the
                        // rows and toasts the message, or a default network-error text when the
                        // message is empty.
                        if (pageIndex == 1) {
                            loadingLayout.showEmpty();
                        } else {
                            if (SobotStringUtils.isEmpty(des)) {
                                des = getResources().getString(R.string.sobot_call_net_error_string);
                            }
                            SobotToastUtil.showCustomToast(getContext(), des, R.drawable.sobot_icon_warning_attention);
                        }
                    }
                });
            } else {
                // Non-V6 branch; the page handling below matches the V6 branch.
                zhiChiApi.getAllTaskDetails(getSobotActivity(), getContext(), pageIndex, pageSize, new SobotResultCallBack<List<SobotCallTaskModel>>() {
                    @Override
                    public void onSuccess(final List<SobotCallTaskModel> sobotCallTaskModels) {
                        refreshLayout.finishRefresh();
                        pageNo = pageIndex;
                        if (pageIndex == 1) {
                            mDate.clear();//获取第一页数据时清空列表数据
                            if (sobotCallTaskModels.size() == 0) {
                                isHasMoreData = false;
                                loadingLayout.showEmpty();
                                return;
                            }
                        }
                        if (sobotCallTaskModels.size() < pageSize) {
                            isHasMoreData = false;
                            refreshLayout.setNoMoreData(true);
                            refreshLayout.setEnableLoadMore(false);//禁止上拉加载更多
                        } else {
                            isHasMoreData = true;
                            refreshLayout.setEnableLoadMore(true);//启用上拉加载更多功能
                            refreshLayout.setNoMoreData(false);//更新改为false
                        }
                        mDate.addAll(sobotCallTaskModels);
                        mAdapter.notifyDataSetChanged();
                        loadingLayout.showContent();
                        refreshLayout.finishLoadMore();

                    }

                    @Override
                    public void onFailure(Exception e, String des) {
                        refreshLayout.finishLoadMore();
                        refreshLayout.finishRefresh();
                        if (pageIndex == 1) {
                            loadingLayout.showEmpty();
                        } else {
                            if (SobotStringUtils.isEmpty(des)) {
                                des = getResources().getString(R.string.sobot_call_net_error_string);
                            }
                            SobotToastUtil.showCustomToast(getContext(), des, R.drawable.sobot_icon_warning_attention);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onItemClick(Object dateObj) {
        // Opens the detail screen for the tapped row by its type. SobotCallTaskModel goes to the
        // non-V6 detail activity with its task id, name and status. SobotCallTaskEntity goes to
        // the V6 one with its campaign id, name and state under the same extra keys. Other types
        // are ignored.
        if (getActivity() != null && dateObj != null) {

            if (dateObj instanceof SobotCallTaskModel) {
                SobotCallTaskModel task = (SobotCallTaskModel) dateObj;
                String taskId = task.getTaskId();
                String taskName = task.getTaskName();
                int status = task.getStatus();
                Intent intent = new Intent(getActivity(), SobotV1CallTaskDetailsActivity.class);
                intent.putExtra("taskId", taskId);
                intent.putExtra("taskName", taskName);
                intent.putExtra("status", status);
                getActivity().startActivity(intent);

            } else if (dateObj instanceof SobotCallTaskEntity) {
                SobotCallTaskEntity task = (SobotCallTaskEntity) dateObj;
                String taskId = task.getCampaignId();
                String taskName = task.getCampaignName();
                int status = task.getState();
                Intent intent = new Intent(getActivity(), CallTaskDetailsActivity.class);
                intent.putExtra("taskId", taskId);
                intent.putExtra("taskName", taskName);
                intent.putExtra("status", status);
                getActivity().startActivity(intent);
            }
        }
    }

    /**
     * Stops both refresh indicators, shows the empty view and turns load-more off.
     */
    private void showEmptyList() {
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
        loadingLayout.showEmpty();
        refreshLayout.setEnableLoadMore(false);
    }

    /**
     * Clock time of the last connectivity broadcast that passed the throttle. It starts at 0, so
     * the first eligible broadcast always passes.
     */
    private long lastConnectivitytime = 0;

    /**
     * 网络监听
     */
    public class NetWorkChangeReceiver extends BroadcastReceiver {
        /**
         * Reacts to connectivity changes. The first broadcast after registration is skipped, and
         * later ones less than 2000 ms after the last handled one are ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // 第一次默认回调一次
                if (connectivity_action_count > 0) {
                    // Example: with the last handled broadcast at t, one at t + 1500 ms is
                    // dropped, while one at t + 2500 ms is handled and becomes the new reference.
                    long newCurrenttime = Calendar.getInstance().getTimeInMillis();
                    if ((newCurrenttime - lastConnectivitytime > 2 * 1000)) {
                        lastConnectivitytime = newCurrenttime;
                        // Without a ConnectivityManager the broadcast is dropped, and the counter
                        // below is not incremented for it.
                        ConnectivityManager connectivityManager = (ConnectivityManager)
                                context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (connectivityManager == null) {
                            return;
                        }
                        try {
                            // Network state is read only when ACCESS_NETWORK_STATE is granted; an
                            // error while reading it is logged.
                            boolean blnRst = PermissionUtil.checkPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
                            if (blnRst) {
                                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                                if (activeNetwork != null) { // connected to the internet
                                    if (activeNetwork.isConnected()) {
                                        // When connected, the code reads the service info's V6
                                        // flag; a network that reports no connection is logged.
                                        SobotLoginTools.getInstance().getServiceInfo().getCallV6Flag();
                                    } else {
                                        SobotLogUtils.i(TAG + " 当前没有可用网络");
                                    }
                                }
                            }
                        } catch (Exception e) {
                            SobotLogUtils.e(TAG + " 网络状态获取错误", e);
                        }
                    }
                }
                // The count rises for every broadcast of this action, throttled ones included, so
                // only the very first is skipped.
                connectivity_action_count++;
            }
        }
    }
}
