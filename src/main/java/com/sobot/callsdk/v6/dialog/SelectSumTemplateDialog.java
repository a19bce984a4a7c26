/*
 * Shows a bottom dialog that lists summary templates supplied by the caller, with no search and no
 * server request. The constructor copies the passed list into data and oldData. initView finds the
 * views, sets the title and hides the shared layout's search row. initData then binds data to
 * CallTemplateAdapter with the DialogItemOnClick listener, so a tapped template is reported
 * through the adapter. setData replaces the rows afterward, and the close button dismisses the
 * dialog.
 */
package com.sobot.callsdk.v6.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.model.SobotSummaryTemplate;
import com.sobot.callsdk.R;
import com.sobot.callsdk.dialog.SobotBottomDialog;
import com.sobot.callsdk.v6.adapter.CallTemplateAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 摘要信息--模板
 *
 */
public class SelectSumTemplateDialog extends SobotBottomDialog implements View.OnClickListener {

    private LinearLayout coustom_pop_layout;
    private LinearLayout sobot_negativeButton;
    private RecyclerView rv_list;
    private CallTemplateAdapter adapter;
    private List<SobotSummaryTemplate> data;
    private List<SobotSummaryTemplate> tempData;
    private List<SobotSummaryTemplate> oldData;
    private Activity activity;
    private DialogItemOnClick listener;
    private TextView sobot_tv_title;
    private LinearLayout ll_search;

    /**
     * Takes copies of the supplied list, so the caller's later edits are not shown. A null list
     * throws in addAll.
     */
    public SelectSumTemplateDialog(Activity context, DialogItemOnClick listener, List<SobotSummaryTemplate> oldData) {
        super(context);
        this.activity = context;
        this.listener = listener;
        data = new ArrayList<>();
        this.oldData = new ArrayList<>();
        data.addAll(oldData);
        this.oldData.addAll(oldData);
        tempData = new ArrayList<>();
    }

    @Override
    protected int getLayout() {
        return R.layout.call_common_dialog_select;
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
        // Relies on rv_list from initView. The adapter holds the same data instance that setData
        // later refills.
        adapter = new CallTemplateAdapter(activity, data, listener);
        rv_list.setAdapter(adapter);
    }

    @Override
    protected void initView() {
        sobot_negativeButton = findViewById(R.id.sobot_negativeButton);
        rv_list = findViewById(R.id.rv_list);
        sobot_tv_title = findViewById(R.id.sobot_tv_title);
        sobot_tv_title.setText(R.string.call_service_template);

        rv_list = findViewById(R.id.rv_list);
        ll_search = findViewById(R.id.ll_search);
        // The common select layout includes a search row that is not used for templates.
        ll_search.setVisibility(View.GONE);

        LinearLayoutManager ll = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        rv_list.setLayoutManager(ll);

        sobot_negativeButton.setOnClickListener(this);
    }

    /**
     * Replaces the contents of data and oldData in place and empties tempData, so the adapter
     * keeps the same list reference.
     */
    public void setData(List<SobotSummaryTemplate> filterList) {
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
        if (tempData == null) {
            tempData = new ArrayList<>();
        } else {
            tempData.clear();
        }
        // The adapter exists only after initData, so a call made earlier just updates the lists.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == sobot_negativeButton) {//标题栏关闭
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // Calls super only while showing and swallows any exception from it, so a second dismiss
        // does nothing.
        try {
            if (isShowing()) {
                super.dismiss();
            }
        } catch (Exception e) {
        }
    }

}
