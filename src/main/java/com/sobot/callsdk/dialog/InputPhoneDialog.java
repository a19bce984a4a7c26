/*
 * Bottom dialog that collects a phone number, checks it and hands it back through PhoneListener.
 * The overridden hooks supply the layout and container view, and initView fills the field with the
 * constructor's phone and wires both buttons to onClick. On confirm, the trimmed text must be
 * non-empty, digits only and 3 to 16 characters long. A failure marks the field with the error
 * background and a message and keeps the dialog open; success calls the listener and dismisses.
 */
package com.sobot.callsdk.dialog;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sobot.callsdk.R;
import com.sobot.utils.SobotStringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 输入电话弹窗提示
 */
public class InputPhoneDialog extends SobotBottomDialog implements View.OnClickListener {

    private LinearLayout sobot_negativeButton;
    private Button btn_confirm;
    private Activity activity;
    private String phone;
    private EditText et_phone;
    private TextView tv_error_text;
    private LinearLayout coustom_pop_layout;

    private PhoneListener listener;


    public InputPhoneDialog(Activity context, PhoneListener listener, String phone) {
        super(context);
        this.activity = context;
        this.phone = phone;
        this.listener = listener;
    }

    /**
     * Before initView has run, et_phone is null, so only the field is stored and initView applies
     * it later; afterwards the text is written straight into the view.
     */
    public void setPhone(String phone) {
        this.phone = phone;
        if (et_phone != null) {
            et_phone.setText(phone);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.call_dialog_input_phone;
    }

    @Override
    protected View getDialogContainer() {
        // Looked up once on first request and cached for later calls.
        if (coustom_pop_layout == null) {
            coustom_pop_layout = findViewById(R.id.sobot_container);
        }
        return coustom_pop_layout;
    }


    @Override
    protected void initView() {
        sobot_negativeButton = findViewById(R.id.sobot_negativeButton);
        btn_confirm = findViewById(R.id.btn_confirm);
        tv_error_text = findViewById(R.id.tv_error_text);
        et_phone = findViewById(R.id.et_phone);
        if (!SobotStringUtils.isEmpty(phone)) {
            et_phone.setText(phone);
        }

        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before every edit, including a setText from setPhone, so any change to the
                // field clears an error state left by onClick.
                et_phone.setBackgroundResource(R.drawable.call_gray_bg_5dp);// 恢复正常边框
                tv_error_text.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        sobot_negativeButton.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // 取消
        if (v == sobot_negativeButton) {
            dismiss();
        } else if (btn_confirm == v) {// 确认
            btn_confirm.requestFocus();
            String phone = et_phone.getText().toString().trim();
            if (SobotStringUtils.isEmpty(phone)) {
                et_phone.setBackgroundResource(R.drawable.call_error_bg_5dp);
                tv_error_text.setText(R.string.sobot_call_search_tip);
                tv_error_text.setVisibility(View.VISIBLE);
                return;
            }
            // matches() requires the whole string to be digits. For example, "12a3" and "+8613"
            // both fail. The pattern would also accept an empty string, but that case has already
            // returned above.
            Pattern p = Pattern.compile("[0-9]*");
            Matcher m = p.matcher(phone);
            if (!m.matches()) {
                et_phone.setBackgroundResource(R.drawable.call_error_bg_5dp);
                tv_error_text.setText(R.string.call_login_phone_length_hint);
                tv_error_text.setVisibility(View.VISIBLE);
                return;
            }
            // Example: "12" (length 2) and a 17-digit string are rejected, while "123" passes. The
            // same hint is shown as for non-digit input.
            if (phone.length() < 3 || phone.length() > 16) {
                et_phone.setBackgroundResource(R.drawable.call_error_bg_5dp);
                tv_error_text.setText(R.string.call_login_phone_length_hint);
                tv_error_text.setVisibility(View.VISIBLE);
                return;
            }
            // A null listener is allowed; the dialog still closes after valid input.
            if (listener != null) {
                listener.setPhone(phone);
            }
            dismiss();
        }

    }


    @Override
    public void dismiss() {
        // The isShowing guard and the swallowed exception make a second dismiss, or one after the
        // window is gone, do nothing.
        try {
            if (isShowing()) {
                super.dismiss();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Receives only trimmed numbers that have passed all three checks in onClick.
     */
    public interface PhoneListener {
        void setPhone(String phone);
    }
}
