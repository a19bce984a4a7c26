/*
 * Shows up to two answer-mode rows, App and phone, depending on which phone types the agent has,
 * and reports the tapped mode as the int 2 or 3 through TypeListener before closing. initView
 * wires both rows and the cancel button to this dialog's onClick. initData, which the base class
 * runs after initView, decides which rows are visible and which one carries the check mark.
 */
package com.sobot.callsdk.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sobot.callsdk.R;
import com.sobot.callsdk.model.SobotPhoneTypesEntity;

import java.util.List;

/**
 * 签入时选择接听方式的底部弹窗：坐席支持 sip 或 webrtc 时有“App”一行（类型 2），
 * 支持 pstn 时有“手机”一行（类型 3）；当前类型打勾，点选后把类型交给监听并关闭。
 */
public class SelectLoginTypeDialog extends SobotBottomDialog implements View.OnClickListener {

    /**
     * App 接听（sip / webrtc）
     */
    private static final int TYPE_APP = 2;
    /**
     * 手机接听（pstn）
     */
    private static final int TYPE_PHONE = 3;

    private LinearLayout coustom_pop_layout;
    private LinearLayout sobot_negativeButton;
    private RelativeLayout rl_app;
    private RelativeLayout rl_phone;
    private ImageView iv_app;
    private ImageView iv_phone;

    private TypeListener listener;
    /**
     * Only 2 or 3 produce a check mark; any other value leaves both rows unchecked.
     */
    private int curType;
    /**
     * Read only in initData, which the base class runs when the dialog is created.
     */
    private List<SobotPhoneTypesEntity> phoneTypes;

    public SelectLoginTypeDialog(Activity context, TypeListener listener, int curType, List<SobotPhoneTypesEntity> phoneTypes) {
        super(context);
        this.listener = listener;
        this.curType = curType;
        this.phoneTypes = phoneTypes;
    }

    @Override
    protected int getLayout() {
        return R.layout.sobot_h9_dialog_select_login_type;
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
        rl_app = findViewById(R.id.sobot_h9_rl_type_app);
        rl_phone = findViewById(R.id.sobot_h9_rl_type_phone);
        iv_app = findViewById(R.id.sobot_h9_iv_type_app);
        iv_phone = findViewById(R.id.sobot_h9_iv_type_phone);

        sobot_negativeButton.setOnClickListener(this);
        rl_app.setOnClickListener(this);
        rl_phone.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Example: types [sip, pstn] show both rows, and [webrtc] shows only App. A null or empty
        // list, or one holding only unknown types, hides both rows, and repeated types change
        // nothing.
        boolean hasApp = false;
        boolean hasPhone = false;
        if (phoneTypes != null) {
            for (int i = 0; i < phoneTypes.size(); i++) {
                String phoneType = phoneTypes.get(i).getPhoneType();
                if ("sip".equals(phoneType) || "webrtc".equals(phoneType)) {
                    hasApp = true;
                } else if ("pstn".equals(phoneType)) {
                    hasPhone = true;
                }
            }
        }
        rl_app.setVisibility(hasApp ? View.VISIBLE : View.GONE);
        rl_phone.setVisibility(hasPhone ? View.VISIBLE : View.GONE);
        // The check follows curType alone, so it is set even on a row that was hidden just above.
        iv_app.setVisibility(curType == TYPE_APP ? View.VISIBLE : View.INVISIBLE);
        iv_phone.setVisibility(curType == TYPE_PHONE ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Each row click sends its own constant and then closes; cancel closes without any callback.
     */
    @Override
    public void onClick(View v) {
        if (v == sobot_negativeButton) {
            dismiss();
        } else if (v == rl_app) {
            if (listener != null) {
                listener.setType(TYPE_APP);
            }
            dismiss();
        } else if (v == rl_phone) {
            if (listener != null) {
                listener.setType(TYPE_PHONE);
            }
            dismiss();
        }
    }

    /**
     * Closes only while the dialog is showing, so taps that come after the first close are
     * ignored.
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

    public interface TypeListener {

        void setType(int type);
    }
}
