/*
 * Shows the dialing country/region codes in a bottom dialog. The constructor keeps its own copy of
 * the list. initView wires the shared select layout: the title, the hidden search bar, a vertical
 * list and the cancel button. initData then hands that same list and the listener to
 * CallCountryRegionAdapter. setData later refills the copy in place and refreshes the adapter once
 * it exists. The cancel button is the only click this class handles itself.
 */
package com.sobot.callsdk.v6.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.model.SobotCountryRegion;
import com.sobot.callsdk.R;
import com.sobot.callsdk.dialog.SobotBottomDialog;
import com.sobot.callsdk.v6.adapter.CallCountryRegionAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 拨号页选择国家/地区区号的底部弹窗。点一项时由 CallCountryRegionAdapter 标记选中并交给 CountryRegionListener，
 * 清掉其他项的选中、关闭弹窗都由调用方处理。
 */
public class SelectCountryDialog extends SobotBottomDialog implements View.OnClickListener {

    private LinearLayout coustom_pop_layout;
    private LinearLayout sobot_negativeButton;
    private TextView sobot_tv_title;
    private LinearLayout ll_search;
    private RecyclerView rv_list;
    private CallCountryRegionAdapter adapter;
    private List<SobotCountryRegion> data;
    private Activity activity;
    private CountryRegionListener listener;

    public SelectCountryDialog(Activity context, CountryRegionListener listener, List<SobotCountryRegion> list) {
        super(context);
        this.activity = context;
        this.listener = listener;
        // 复制一份：调用方之后用同一个列表对象调 setData 时，先清空再加回不会把数据清掉
        data = new ArrayList<>();
        if (list != null) {
            data.addAll(list);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.call_common_dialog_select;
    }

    @Override
    protected View getDialogContainer() {
        // The container is looked up once and cached, so every later call returns the same
        // LinearLayout.
        if (coustom_pop_layout == null) {
            coustom_pop_layout = findViewById(R.id.sobot_container);
        }
        return coustom_pop_layout;
    }

    @Override
    protected void initView() {
        sobot_negativeButton = findViewById(R.id.sobot_negativeButton);
        sobot_tv_title = findViewById(R.id.sobot_tv_title);
        sobot_tv_title.setText(R.string.h8_country_code);
        ll_search = findViewById(R.id.ll_search);
        // 这个布局和其他选择弹窗共用，区号选择没有搜索栏
        ll_search.setVisibility(View.GONE);
        rv_list = findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        sobot_negativeButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // 适配器与 data 共用一个列表，setData 之后只需刷新
        adapter = new CallCountryRegionAdapter(activity, data, listener);
        // rv_list is set in initView, so the adapter can only be attached after the views have
        // been wired.
        rv_list.setAdapter(adapter);
    }

    /**
     * 换成新的地区列表（选中标记在列表项上）
     */
    public void setData(List<SobotCountryRegion> list) {
        // The incoming list is copied to temp before data is cleared, so its items survive the
        // clear even when list is the very object held in data. A null list simply leaves the
        // dialog empty.
        List<SobotCountryRegion> temp = new ArrayList<>();
        if (list != null) {
            temp.addAll(list);
        }
        data.clear();
        data.addAll(temp);
        // Before initData the adapter is still null; the refilled data is picked up when the
        // adapter is created.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == sobot_negativeButton) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // The base dismiss runs only while the dialog is showing, and any exception it throws is
        // swallowed. A second call, or a call after the window is gone, is therefore quietly
        // ignored.
        try {
            if (isShowing()) {
                super.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 选中了一个国家/地区
     */
    public interface CountryRegionListener {
        void selectCountryRegion(SobotCountryRegion checkin);
    }
}
