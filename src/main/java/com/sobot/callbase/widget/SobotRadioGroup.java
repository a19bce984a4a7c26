/*
 * Keeps one checked button among RadioButtons at any depth of its layout. Buttons are found and
 * bound as views are added, and each bound button reports changes to the shared child listener.
 * The listener and check() both track the selection in mCheckedId and uncheck the previous button
 * by id through findViewById. A guard flag stops the group's own setChecked calls from re-entering
 * the listener.
 */
package com.sobot.callbase.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 单选组：与 RadioGroup 相同，但其中的 RadioButton 可以放在任意层的子布局里（例如按行排列的多行按钮）。
 * 组内同时只有一个按钮选中。组通过按钮的 OnCheckedChangeListener 得知选中变化，组内按钮不要再另设该监听。
 */
public class SobotRadioGroup extends LinearLayout {
    /**
     * Id of the checked button or View.NO_ID; the buttons' checked states are kept in step with
     * it.
     */
    private int mCheckedId = View.NO_ID;
    /**
     * True while the group itself changes a button's state, so the child listener ignores the
     * resulting callback.
     */
    private boolean mProtectFromCheckedChange = false;

    private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (mProtectFromCheckedChange) {
                return;
            }
            int id = buttonView.getId();
            // Example: A is checked and the user taps B. The listener gets (B, true) and unchecks
            // A under the guard, so the (A, false) callback returns early; mCheckedId then becomes
            // B.
            if (isChecked) {
                mProtectFromCheckedChange = true;
                if (mCheckedId != View.NO_ID && mCheckedId != id) {
                    setCheckedStateForView(mCheckedId, false);
                }
                mProtectFromCheckedChange = false;
                mCheckedId = id;
            } else if (mCheckedId == id) {
                mCheckedId = View.NO_ID;
            }
        }
    };

    public SobotRadioGroup(Context context) {
        super(context);
    }

    public SobotRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Every addView variant, including XML inflation, ends in this overload, so all added
        // subtrees get bound.
        bindButtons(child);
    }

    /**
     * 给新加入的按钮（及其子布局中的按钮）挂上组的监听；布局里已选中的按钮成为当前选中项
     */
    private void bindButtons(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            if (button.getId() == View.NO_ID) {
                // Buttons need an id because the selection is tracked and found by id.
                button.setId(View.generateViewId());
            }
            if (button.isChecked()) {
                mProtectFromCheckedChange = true;
                // If several buttons are checked in the layout, the last one bound wins and
                // earlier ones are unchecked.
                if (mCheckedId != View.NO_ID && mCheckedId != button.getId()) {
                    setCheckedStateForView(mCheckedId, false);
                }
                mProtectFromCheckedChange = false;
                mCheckedId = button.getId();
            }
            // Overwrites any listener the button already had, since the group relies on this one.
            button.setOnCheckedChangeListener(mChildListener);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindButtons(group.getChildAt(i));
            }
        }
    }

    /**
     * 选中 id 对应的按钮，并取消其它按钮；-1 清除选中
     */
    public void check(int id) {
        // Re-checking the current button is a no-op; -1 always proceeds, so it clears any
        // selection.
        if (id != View.NO_ID && id == mCheckedId) {
            return;
        }
        if (mCheckedId != View.NO_ID) {
            setCheckedStateForView(mCheckedId, false);
        }
        if (id != View.NO_ID) {
            // Both changes run with the guard set, so the child listener does not also update
            // mCheckedId.
            setCheckedStateForView(id, true);
        }
        mCheckedId = id;
    }

    /**
     * 当前选中按钮的 id，无选中时为 -1
     */
    public int getCheckedRadioButtonId() {
        return mCheckedId;
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        // findViewById searches the whole subtree, so buttons in nested rows are found.
        View checkedView = findViewById(viewId);
        if (checkedView instanceof RadioButton) {
            // The previous guard value is restored rather than set to false, so calls made while
            // the guard is already on do not switch it off early.
            boolean protect = mProtectFromCheckedChange;
            mProtectFromCheckedChange = true;
            ((RadioButton) checkedView).setChecked(checked);
            mProtectFromCheckedChange = protect;
        }
    }
}
