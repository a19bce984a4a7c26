/*
 * Lists the login states an agent can choose and returns the tapped one to
 * SobotLoginChooseActivity under request 4097. initData first adds built-in states from the
 * service info: "1" and "2" for V6 accounts, "1" and "0" for others. It then adds the entries of
 * "callStatusList", inflates one row per state and gives each row a click listener. A tap returns
 * "statusType" and "statusTypeName" through setResult and closes the screen.
 */
package com.sobot.callsdk.v1.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sobot.callbase.dialog.SobotActionItem;
import com.sobot.callsdk.R;
import com.sobot.callsdk.activity.SobotDialogBaseActivity;
import com.sobot.callsdk.model.SobotCallCenterStatus;
import com.sobot.callsdk.utils.CallSharedPreferencesUtils;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.common.login.model.SobotServiceInfoModel;

import java.util.ArrayList;

/**
 * 登录状态选择界面
 */
public class SobotLoginStatusChooseActivity extends SobotDialogBaseActivity implements View.OnClickListener {
    private LinearLayout ll_cancle;
    private ArrayList<SobotActionItem> arrayStatus;
    private ArrayList<SobotCallCenterStatus> data;
    private LinearLayout ll_login_status;

    @Override
    protected int getContentViewResId() {
        return R.layout.sobot_dialog_login_status_choose;
    }

    @Override
    protected void initView() {
        ll_cancle = (LinearLayout) findViewById(R.id.ll_cancle);
        ll_login_status = (LinearLayout) findViewById(R.id.ll_login_status);
        ll_cancle.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        arrayStatus = new ArrayList<>();
        // Defaults to "-1", so when nothing is stored, none of the built-in states counts as the
        // current one.
        String online = CallSharedPreferencesUtils.getInstance(getSobotBaseContext()).get("sobot_call_loginStatus", "-1");
        SobotServiceInfoModel serviceInfoModel = SobotLoginTools.getInstance().getServiceInfo();
        // Without service info no built-in states are added, and only list entries, if any, are
        // shown.
        if (serviceInfoModel != null) {
            //V6：1空闲 2请勿打扰；其他：1空闲 0忙碌
            if (serviceInfoModel.getCallV6Flag() == 1) {
                arrayStatus.add(new SobotActionItem(getResources().getString(R.string.sobot_custom_free),
                        getDrawable(R.drawable.custom_service_online), online.equals("1") ? true : false, "1"));
                arrayStatus.add(new SobotActionItem(getResources().getString(R.string.sobot_custom_do_not_disturb),
                        getDrawable(R.drawable.custom_service_busy), online.equals("2") ? true : false, "2"));

            } else {
                arrayStatus.add(new SobotActionItem(getResources().getString(R.string.sobot_custom_free),
                        getDrawable(R.drawable.custom_service_online), online.equals("1") ? true : false, "1"));
                arrayStatus.add(new SobotActionItem(getResources().getString(R.string.sobot_custom_busy),
                        getDrawable(R.drawable.custom_service_busy), online.equals("0") ? true : false, "0"));

            }
        }

        // Is null when the caller's status request failed, and then only the built-in states
        // appear.
        data = (ArrayList<SobotCallCenterStatus>) getIntent().getSerializableExtra("callStatusList");
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                // Entries whose dictId is "115" are left out, and each of the rest is marked
                // current when its dictId equals the stored status.
                if (!"115".equals(data.get(i).getDictId())) {
                    arrayStatus.add(new SobotActionItem(data.get(i).getDictName()
                            , getDrawable(R.drawable.custom_service_other), online.equals(data.get(i).getDictId()) ? true : false, data.get(i).getDictId()));
                }
            }
        }
        for (int i = 0; i < arrayStatus.size(); i++) {
            SobotActionItem item = arrayStatus.get(i);
            View ll_view = LayoutInflater.from(getSobotBaseContext()).inflate(getResLayoutId("sobot_item_login_status_choose"), null);
            TextView tv_name = (TextView) ll_view.findViewById(getResId("tv_name"));
            ImageView iv_state = (ImageView) ll_view.findViewById(getResId("iv_state"));
            tv_name.setText(item.getmTitle());
            Drawable drawable = item.getmDrawable();
            // setCompoundDrawables draws with the drawable's existing bounds, so a 40 by 40 pixel
            // box is set first.
            drawable.setBounds(0, 0, 40, 40);
            tv_name.setCompoundDrawables(drawable, null, null, null);
            ll_view.setTag(item);
            // The state image stays hidden on every row, whatever selected flag the item carries.
            iv_state.setVisibility(View.GONE);
            ll_login_status.addView(ll_view);
            ll_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View mView) {
                    SobotActionItem item = (SobotActionItem) mView.getTag();
                    Intent resultIntent = new Intent();
                    // A null id or title is sent as an empty string, and an empty statusType makes
                    // the choose screen's submit show its choose-status toast.
                    resultIntent.putExtra("statusType", item.getDicId() != null ? item.getDicId() : "");
                    resultIntent.putExtra("statusTypeName", item.getmTitle() != null ? item.getmTitle() : "");
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel closes without setting a result, so the caller's RESULT_OK check skips it.
        if (v.getId() == ll_cancle.getId()) {
            finish();
        }
    }
}
