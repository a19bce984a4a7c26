/*
 * Confirmation dialog built on DialogFragment. The constructor keeps its arguments only in fields,
 * onCreateDialog sets up the window (no title, transparent background, outside-touch flag), and
 * onCreateView binds the text and the click handlers. Because nothing is saved in fragment
 * arguments, an instance the system recreates shows only the layout's defaults. show drops the
 * request when the manager can no longer commit.
 */
package com.sobot.callbase.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.sobot.callbase.R;

/**
 * 通用确认对话框：一段内容，左右两个按钮。点击按钮先关闭对话框，再回调该按钮的监听（可为 null）。
 */
public class SobotCallCommonDialog extends DialogFragment {

    public interface OnBtnClickListener {
        void onClick();
    }

    private String mContent;
    private String mRightText;
    private String mLeftText;
    private OnBtnClickListener mRightListener;
    private OnBtnClickListener mLeftListener;
    private boolean mCanceledOnTouchOutside = true;

    /**
     * 供系统重建时使用；重建后文案与监听为空
     */
    public SobotCallCommonDialog() {
    }

    /**
     * @param content       内容
     * @param rightText     右侧（确认）按钮文案
     * @param rightListener 右侧按钮点击
     * @param leftText      左侧（取消）按钮文案
     * @param leftListener  左侧按钮点击
     */
    public SobotCallCommonDialog(String content, String rightText, OnBtnClickListener rightListener,
                                 String leftText, OnBtnClickListener leftListener) {
        this.mContent = content;
        this.mRightText = rightText;
        this.mRightListener = rightListener;
        this.mLeftText = leftText;
        this.mLeftListener = leftListener;
    }

    /**
     * Kept for a dialog created later and applied at once if the dialog already exists, so it
     * works before or after show.
     */
    public void setCanceledOnTouchOutside(boolean cancel) {
        mCanceledOnTouchOutside = cancel;
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(cancel);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before content is set, which happens later when the
        // fragment attaches its view.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        Window window = dialog.getWindow();
        if (window != null) {
            // Transparent window background, so only the inflated layout's own background is
            // visible.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sobot_h4_dialog_call_common, container, false);
        TextView tvContent = view.findViewById(R.id.sobot_h4_tv_content);
        TextView btnLeft = view.findViewById(R.id.sobot_h4_btn_left);
        TextView btnRight = view.findViewById(R.id.sobot_h4_btn_right);
        tvContent.setText(mContent);
        // Empty or null text keeps the label defined in the layout.
        if (!TextUtils.isEmpty(mLeftText)) {
            btnLeft.setText(mLeftText);
        }
        if (!TextUtils.isEmpty(mRightText)) {
            btnRight.setText(mRightText);
        }
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss is requested before the listener runs, so the dialog closes even if the
                // listener throws.
                dismiss();
                if (mLeftListener != null) {
                    mLeftListener.onClick();
                }
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mRightListener != null) {
                    mRightListener.onClick();
                }
            }
        });
        return view;
    }

    /**
     * 页面状态已保存或已销毁时不再显示
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        // Committing a fragment transaction after state is saved throws IllegalStateException, so
        // the call is dropped instead; a destroyed manager cannot show it either.
        if (manager.isStateSaved() || manager.isDestroyed()) {
            return;
        }
        super.show(manager, tag);
    }
}
