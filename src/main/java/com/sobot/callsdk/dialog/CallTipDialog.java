/*
 * Shows a cancelable DialogFragment with no title, two lines of text and a single button that
 * closes it. The texts come from the two-argument constructor and are applied in initView when
 * onCreateView inflates the layout; an empty or null text leaves whatever the layout already sets.
 * show drops the request once the FragmentManager has saved its state or been destroyed.
 * showAllowingStateLoss commits anyway and sets DialogFragment's private flags itself through
 * reflection.
 */
package com.sobot.callsdk.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sobot.callsdk.R;

import java.lang.reflect.Field;

/**
 * 提示对话框
 */
public class CallTipDialog extends DialogFragment {

    /**
     * 显示文案的TextView
     */
    private TextView tv_message;


    /**
     * 提示文案
     */
    private String mMessage;

    /**
     * 提示文案2
     */
    private String mMessageTop;

    private Button btn_cancel;
    private TextView tv_message_top;


    /**
     * The framework recreates fragments through a public no-argument constructor. A dialog created
     * this way has null texts, so the layout's own texts are shown.
     */
    public CallTipDialog(){

    }

    /**
     * 构造器函数
     *
     * @param messageTop 第一个文案
     * @param message    第二个文案
     */
    public CallTipDialog(String messageTop, String message) {
        this.mMessageTop = messageTop;
        this.mMessage = message;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.call_dialog_common_no_title_tip, container, false);
        initView(view);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // Dialog边缘透明
        Window window = dialog.getWindow();
        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(0));
        return dialog;
    }

    private void initView(View view) {
        tv_message_top = view.findViewById(R.id.tv_message_top);
        tv_message = view.findViewById(R.id.tv_message);
        if (!TextUtils.isEmpty(mMessageTop))
            tv_message_top.setText(mMessageTop);
        if (!TextUtils.isEmpty(mMessage))
            tv_message.setText(mMessage);
        btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // super.show commits with commit(), which throws IllegalStateException after state is
        // saved; here the request is silently ignored instead.
        if (manager.isStateSaved() || manager.isDestroyed()) {
            return;
        }
        super.show(manager, tag);
    }


    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        // Sets the same two flags that DialogFragment.show sets before adding the fragment. They
        // are private, so they are written by name through reflection. If a field is not found,
        // the exception is only printed and the add still goes ahead.
        setBooleanField("mDismissed", false);
        setBooleanField("mShownByMe", true);
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // commitAllowingStateLoss lets the add go through after state is saved, at the cost that
        // the dialog may be missing when state is restored.
        ft.commitAllowingStateLoss();
    }

    private void setBooleanField(String fieldName, boolean value) {
        try {
            Field field = DialogFragment.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.setBoolean(this, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
