/*
 * Shows a spinner with an optional line of text; the text can be set before or after the dialog is
 * created.
 */
package com.sobot.callsdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sobot.callsdk.R;

/**
 * 加载中对话框：转圈与一行提示文字，点外面不关闭。
 */
public class SobotCallLoadingDialog extends Dialog {

    private String mMessage;
    private TextView tv_message;

    public SobotCallLoadingDialog(Context context, String message) {
        super(context, R.style.sobot_h9_loading_dialog_style);
        this.mMessage = message;
        // Touches outside the window never close it; the back key is not changed here.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sobot_h9_dialog_loading);
        tv_message = findViewById(R.id.sobot_h9_tv_loading_message);
        showMessage();
    }

    /**
     * 更换提示文字；对话框已显示时立即生效
     */
    public void setmMessage(String message) {
        this.mMessage = message;
        // Before onCreate the text view does not exist yet, so the new text is only stored and is
        // shown when onCreate runs.
        if (tv_message != null) {
            showMessage();
        }
    }

    private void showMessage() {
        // A null or empty message hides the line entirely instead of showing a blank row.
        if (TextUtils.isEmpty(mMessage)) {
            tv_message.setVisibility(View.GONE);
        } else {
            tv_message.setText(mMessage);
            tv_message.setVisibility(View.VISIBLE);
        }
    }
}
