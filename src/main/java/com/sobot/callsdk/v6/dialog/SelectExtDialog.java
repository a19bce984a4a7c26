/*
 * Shows a bottom dialog where the user picks an extension from a server list that is fetched in
 * pages and can be filtered by a search string. initData binds the adapter to the shared data list
 * and asks for page 1. Typing, the search icon, the keyboard search action and pull-to-refresh all
 * restart at page 1 through getExtensionList, while load-more asks for curPage + 1. The callback
 * replaces data on page 1 and appends it on later pages. It then marks the earlier choice, or the
 * bound extensions, as selected and updates the refresh and loading widgets. The pick reaches
 * ExtsListener through the adapter.
 */
package com.sobot.callsdk.v6.dialog;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.model.SobotExtensionEntity;
import com.sobot.callbase.widget.CallClassicsFooter;
import com.sobot.callsdk.R;
import com.sobot.callsdk.api.SobotCallServiceFactory;
import com.sobot.callsdk.dialog.SobotBottomDialog;
import com.sobot.callsdk.utils.CustomFieldsUtils;
import com.sobot.callsdk.v6.adapter.CallExtsAdapter;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.common.login.model.SobotServiceInfoModel;
import com.sobot.network.http.callback.SobotResultCallBack;
import com.sobot.utils.SobotDensityUtil;
import com.sobot.widget.loading.SobotLoadingLayout;
import com.sobot.widget.refresh.layout.SobotRefreshLayout;
import com.sobot.widget.refresh.layout.api.RefreshLayout;
import com.sobot.widget.refresh.layout.header.ClassicsHeader;
import com.sobot.widget.refresh.layout.listener.OnLoadMoreListener;
import com.sobot.widget.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 分机号
 *
 */
public class SelectExtDialog extends SobotBottomDialog implements View.OnClickListener {

    /**
     * Root container, looked up once on demand by getDialogContainer and then reused.
     */
    private LinearLayout coustom_pop_layout;
    private LinearLayout sobot_negativeButton;
    private RecyclerView rv_list;
    private CallExtsAdapter adapter;
    /**
     * The list the adapter shows. It is cleared and refilled in place so the adapter keeps reading
     * the same instance.
     */
    private List<SobotExtensionEntity> data;
    private List<SobotExtensionEntity> tempData;
    private List<SobotExtensionEntity> oldData;
    private Activity activity;
    private EditText et_ext;
    private ExtsListener listener;
    /**
     * Extension chosen earlier. Any loaded row with the same getExt value is marked selected.
     */
    private SobotExtensionEntity selectData;
    private TextView sobot_tv_title;
    private ImageView iv_clear;
    private TextView tv_nodata;
    private ImageView iv_ext_search;
    private LinearLayout ll_search;
    private SobotLoadingLayout loadingLayout;
    private SobotRefreshLayout refreshLayout;
    /**
     * Last page loaded with success. It is set only in onSuccess, so a failed load-more asks for
     * the same next page again.
     */
    private int curPage = 1;
    private int pageSize = 50;
    /**
     * Set to true only when the last page came back full, with pageSize (50) rows.
     */
    private boolean isHasMoreData = false;// 是否还有更多数据
    /**
     * Read once at construction. When it is null, any list request closes the dialog instead.
     */
    private SobotServiceInfoModel serviceVo;

    public SelectExtDialog(Activity context, ExtsListener listener, SobotExtensionEntity selectData) {
        super(context);
        this.activity = context;
        this.selectData = selectData;
        this.listener = listener;
        data = new ArrayList<>();
        oldData = new ArrayList<>();
        tempData = new ArrayList<>();
        this.serviceVo = SobotLoginTools.getInstance().getServiceInfo();
    }

    @Override
    protected int getLayout() {
        return R.layout.call_dialog_select_ext;
    }

    @Override
    protected View getDialogContainer() {
        if (coustom_pop_layout == null) {
            coustom_pop_layout = findViewById(R.id.sobot_container);
        }
        return coustom_pop_layout;
    }

    @Override
    protected void initData() {
        // The adapter gets the same data list and the listener. rv_list must already be found by
        // initView.
        adapter = new CallExtsAdapter(activity, data, listener);
        rv_list.setAdapter(adapter);
        // Fetches the first page with an empty filter only when nothing is loaded yet.
        if (data == null || data.size() == 0) {
            curPage = 1;
            getExtensionList("", 1);
        }
    }

    /**
     * 获取分机号列表
     *
     * @param extension
     * @param page
     */
    private void getExtensionList(String extension, int page) {
        // Without login service info there is no service id for the request, so the dialog closes.
        if (serviceVo == null) {
            dismiss();
            return;
        }

        // Sends the filter text, the service id, the page number and pageSize; the answer arrives
        // in the callback below.
        SobotCallServiceFactory.createZhiChiApi(activity).getExtensionList(this, extension, serviceVo.getServiceId(), "1", page, pageSize, new SobotResultCallBack<List<SobotExtensionEntity>>() {
            @Override
            public void onSuccess(List<SobotExtensionEntity> extensionModelList) {
                // Stops the pull indicator first so it also stops on the early return for an empty
                // first page.
                refreshLayout.finishRefresh();
                curPage = page;
                // Page 1 replaces the list. An empty or null first page shows the empty state and
                // returns before the paging flags are set.
                if (page == 1) {
                    data.clear();
                    if (extensionModelList == null || extensionModelList.size() == 0) {
                        isHasMoreData = false;
                        loadingLayout.showEmpty();
                        return;
                    }
                }
                if (extensionModelList != null) {
                    // Example: 50 rows means a full page, so more may follow and load-more stays
                    // on. 37 rows means the last page, so the footer shows no more data.
                    if (extensionModelList.size() < pageSize) {
                        isHasMoreData = false;
                        refreshLayout.setNoMoreData(true);
                        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
                    } else {
                        isHasMoreData = true;
                        refreshLayout.setNoMoreData(false);
                        refreshLayout.setEnableLoadMore(true);
                        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
                    }
                    // Later pages go after the rows already held; page 2 is added after the 50
                    // rows of page 1.
                    data.addAll(extensionModelList);
                    // 把上次选择的赋值
                    if (selectData != null) {
                        for (int i = 0; i < data.size(); i++) {
                            SobotExtensionEntity entity = data.get(i);
                            if (entity.getExt().equals(selectData.getExt())) {
                                entity.setSelect(true);
                            }
                        }
                    } else {// 若无指定选择的分机号，则选择绑定的分机号
                        // Every row with bindStatus 1 is marked, so more than one row can show as
                        // selected.
                        for (int i = 0; i < data.size(); i++) {
                            SobotExtensionEntity entity = data.get(i);
                            if (entity.getBindStatus() == 1) {
                                entity.setSelect(true);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    loadingLayout.showContent();
                    refreshLayout.finishLoadMore();
                }

            }

            // On failure any running refresh or load-more indicator is finished; the list keeps
            // its previous contents.
            @Override
            public void onFailure(Exception e, String des) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

        });
    }

    @Override
    protected void initView() {
        // All views are found here. initData and the request callbacks use refreshLayout,
        // loadingLayout and rv_list, so this must run first.
        refreshLayout = findViewById(R.id.sobot_srl_call_record);
        loadingLayout = findViewById(R.id.sobot_loading_layout);
        sobot_negativeButton = findViewById(R.id.sobot_negativeButton);
        sobot_tv_title = findViewById(R.id.sobot_tv_title);
        ll_search = findViewById(R.id.ll_search);
        sobot_tv_title.setText(R.string.sobot_extension_account);
        rv_list = findViewById(R.id.rv_list);
        et_ext = findViewById(R.id.et_ext);
        tv_nodata = findViewById(R.id.tv_nodata);
        et_ext.setHint(R.string.call_search_ext);
        iv_ext_search = findViewById(R.id.iv_ext_search);
        iv_clear = findViewById(R.id.iv_clear);
        iv_clear.setOnClickListener(this);

        // Dragging the list drops focus from the search box, and the focus listener then hides the
        // keyboard. Returning false lets the list still scroll.
        rv_list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    et_ext.clearFocus();
                }
                return false;
            }
        });

        et_ext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    CustomFieldsUtils.showKeyboard(getContext(), et_ext);
                    ll_search.setBackgroundResource(R.drawable.sobot_call_v6_bg_search_f);
                } else {
                    CustomFieldsUtils.hideKeyboard(getContext(), v);
                    ll_search.setBackgroundResource(R.drawable.sobot_call_v6_bg_search);
                }
            }

        });
        et_ext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Strips spaces: "80 01" splits into "80" and "01" and becomes "8001". The setText
                // call runs this watcher again on text with no spaces, so it stops there. The
                // cursor goes back to the position where the edit started.
                if (s.toString().contains(" ")) {
                    String[] ss = s.toString().split(" ");
                    String str = "";
                    for (int i = 0; i < ss.length; i++) {
                        str += ss[i];
                    }
                    et_ext.setText(str);
                    et_ext.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    iv_clear.setVisibility(View.VISIBLE);
                } else {
                    iv_clear.setVisibility(View.GONE);
                }
                // Each edit, including the space-stripping setText, starts a new page-1 request
                // with the current text.
                search();
            }
        });
        et_ext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes only the keyboard search action; other actions go on to default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });

        refreshLayout.setRefreshHeader(new ClassicsHeader(activity));
        // The footer spans the screen width and is 145dp tall.
        refreshLayout.setRefreshFooter(new CallClassicsFooter(activity), SobotDensityUtil.getScreenWidth(activity), SobotDensityUtil.dp2px(activity, 145));
        refreshLayout.setEnableLoadMore(true);//是否启用上拉加载功能
        refreshLayout.setEnableRefresh(true);//是否启用下拉刷新功能
        refreshLayout.setEnableAutoLoadMore(true);//是否启用列表惯性滑动到底部时自动加载更多
        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);//没有更多数据时Footer不跟随内容
        // 加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Later pages reuse the current search text so paging keeps the same filter.
                if (isHasMoreData) {
                    String extString = et_ext.getText().toString();
                    getExtensionList(extString, curPage + 1);
                } else {
                    refreshlayout.setNoMoreData(true);
                }
            }
        });

        // 刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-to-refresh reloads page 1 with the current filter.
                curPage = 1;
                String extString = et_ext.getText().toString();
                getExtensionList(extString, curPage);
            }
        });

        LinearLayoutManager ll = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        rv_list.setLayoutManager(ll);

        sobot_negativeButton.setOnClickListener(this);
        iv_ext_search.setOnClickListener(this);
    }

    /**
     * Refills data and oldData in place and empties tempData. et_ext is used, so initView must
     * have run. Clearing the search box fires the TextWatcher, which asks the server for page 1
     * again.
     */
    public void setData(List<SobotExtensionEntity> filterList) {
        if (this.data == null) {
            this.data = new ArrayList<>();
        } else {
            this.data.clear();
            this.data.addAll(filterList);
        }
        if (this.oldData == null) {
            this.oldData = new ArrayList<>();
        } else {
            this.oldData.clear();
            this.oldData.addAll(filterList);
        }
        et_ext.setText("");

        if (tempData == null) {
            tempData = new ArrayList<>();
        } else {
            tempData.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == sobot_negativeButton) {//标题栏关闭
            // Drops focus first so the keyboard hides before the dialog closes.
            et_ext.clearFocus();
            dismiss();
        } else if (v == iv_clear) {//清除搜索内容
            // Clears the filter and reloads page 1 without a filter.
            et_ext.setText("");
            search();
        } else if (v == iv_ext_search) {
            et_ext.clearFocus();
            search();
        }
    }

    /**
     * Always restarts at page 1 with the box text, so a search result replaces the list and does
     * not add to it.
     */
    private void search() {
        //获取搜索框中的内容
        String extString = et_ext.getText().toString();
        curPage = 1;
        getExtensionList(extString, 1);
    }

    @Override
    public void dismiss() {
        // Drops focus so the keyboard hides. super.dismiss runs only while the dialog is showing,
        // and any exception from it is ignored, so repeated calls, such as the one from
        // getExtensionList, are harmless.
        et_ext.clearFocus();
        try {
            if (isShowing()) {
                super.dismiss();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Handed to the adapter, which reports the chosen extension through selectExts.
     */
    public interface ExtsListener {
        public void selectExts(SobotExtensionEntity entity);
    }

}
