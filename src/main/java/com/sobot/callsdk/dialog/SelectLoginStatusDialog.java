/*
 * Builds a bottom sheet of agent statuses from a list, one inflated row per eligible entry, and
 * reports the tapped status code through StatusListener before closing. The base class runs
 * initView and then initData when the dialog is created, so the row container exists before any
 * rows are added. The status passed in at construction decides which row shows its check mark.
 * Cancel, or a tap outside the content area, closes the dialog without calling the listener.
 */
package com.sobot.callsdk.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sobot.callbase.model.SobotLoginStatusEntity;
import com.sobot.callsdk.R;

import java.util.List;

/**
 * 签入时选择坐席状态的底部弹窗：列出启用的状态（不含系统忙 "98"），当前状态打勾；
 * 点选后把状态编码交给监听并关闭。
 */
public class SelectLoginStatusDialog extends SobotBottomDialog implements View.OnClickListener {

    /**
     * Content area the base class uses to decide whether a touch lands outside; it is looked up on
     * the first request and then cached.
     */
    private LinearLayout coustom_pop_layout;
    private LinearLayout sobot_negativeButton;
    private LinearLayout ll_status_list;
    private Activity activity;
    private StatusListener listener;
    /**
     * Compared with each entry's code using equals, so a null curStatus leaves every row
     * unchecked.
     */
    private String curStatus;
    private List<SobotLoginStatusEntity> data;

    public SelectLoginStatusDialog(Activity context, StatusListener listener, String curStatus, List<SobotLoginStatusEntity> data) {
        super(context);
        this.activity = context;
        this.listener = listener;
        this.curStatus = curStatus;
        this.data = data;
    }

    @Override
    protected int getLayout() {
        return R.layout.sobot_h9_dialog_select_login_status;
    }

    @Override
    protected View getDialogContainer() {
        if (coustom_pop_layout == null) {
            coustom_pop_layout = findViewById(R.id.sobot_container);
        }
        return coustom_pop_layout;
    }

    @Override
    protected void initView() {
        sobot_negativeButton = findViewById(R.id.sobot_negativeButton);
        ll_status_list = findViewById(R.id.sobot_h9_ll_status_list);
        sobot_negativeButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Clearing first means a second run of initData rebuilds the rows instead of appending a
        // second copy; a null list leaves the sheet empty.
        ll_status_list.removeAllViews();
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            final SobotLoginStatusEntity status = data.get(i);
            // 与首页状态菜单相同：只列启用的状态，去掉系统忙
            if (status == null || "98".equals(status.getCode()) || status.getEnabled() != 1) {
                continue;
            }
            // Inflated with the list as parent but not attached, so the row gets the list's layout
            // params and is added exactly once at the end of the loop body.
            View item = LayoutInflater.from(activity).inflate(R.layout.sobot_h9_item_select_login_status, ll_status_list, false);
            ImageView iv_icon = item.findViewById(R.id.sobot_h9_iv_status_icon);
            TextView tv_name = item.findViewById(R.id.sobot_h9_tv_status_name);
            ImageView iv_check = item.findViewById(R.id.sobot_h9_iv_status_check);
            // Codes "1", "2" and "0" each get their own icon; any other code, including null,
            // falls back to the shared icon.
            if ("1".equals(status.getCode())) {
                iv_icon.setImageResource(R.drawable.custom_service_online);
            } else if ("2".equals(status.getCode())) {
                iv_icon.setImageResource(R.drawable.custom_service_busy);
            } else if ("0".equals(status.getCode())) {
                iv_icon.setImageResource(R.drawable.custom_service_offline);
            } else {
                iv_icon.setImageResource(R.drawable.custom_service_other);
            }
            tv_name.setText(status.getName());
            iv_check.setVisibility(status.getCode() != null && status.getCode().equals(curStatus) ? View.VISIBLE : View.INVISIBLE);
            // The listener receives the code of this row's entry, captured as a final local; with
            // no listener the tap only closes the dialog.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.setStatus(status.getCode());
                    }
                    dismiss();
                }
            });
            ll_status_list.addView(item);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == sobot_negativeButton) {
            dismiss();
        }
    }

    /**
     * Closes only while the dialog is showing, so a second tap, or a close after the window is
     * gone, does nothing.
     */
    @Override
    public void dismiss() {
        try {
            if (isShowing()) {
                super.dismiss();
            }
        } catch (Exception e) {
        }
    }

    public interface StatusListener {

        void setStatus(String code);
    }
}
