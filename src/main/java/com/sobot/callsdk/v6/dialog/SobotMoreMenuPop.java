/*
 * Builds a full-width, focusable PopupWindow whose rows come from a list of SobotActionItem. Each
 * call to getPopWindow inflates a fresh content view and adds one row per item, with an optional
 * icon and check mark. Rows are separated by thin divider views. A row click only reports the item
 * and its index through PopItemClick, and the caller decides when to dismiss. The item list is
 * kept by reference, so changes made before getPopWindow show up in the rows.
 */
package com.sobot.callsdk.v6.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sobot.callbase.dialog.SobotActionItem;
import com.sobot.callsdk.R;

import java.util.List;

/**
 * 检索条件的下拉菜单（如按号码/姓名检索、按接听结果筛选）：由菜单项列表生成一个铺满宽度的
 * PopupWindow，显示在检索栏下方。点击菜单项只回调，由回调关闭菜单；点外面或按返回键也会关闭。
 */
public class SobotMoreMenuPop {

    private Context mContext;
    private List<SobotActionItem> mActionItems;
    private PopItemClick mPopItemClick;
    /**
     * 为 true 时显示菜单项的图标
     */
    private boolean isShowIcon;
    /**
     * 为 true 时，isChecked 的菜单项显示对勾并加粗
     */
    private boolean isShowCheck;

    public SobotMoreMenuPop(Context context, List<SobotActionItem> list, boolean isShowIcon, boolean isShowCheck,
                            PopItemClick popItemClick) {
        this.mContext = context;
        this.mActionItems = list;
        this.isShowIcon = isShowIcon;
        this.isShowCheck = isShowCheck;
        this.mPopItemClick = popItemClick;
    }

    /**
     * Each call creates a new view tree and a new PopupWindow rather than reusing an earlier one.
     */
    public PopupWindow getPopWindow() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.sobot_h9_pop_more_menu, null);
        LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.sobot_pop_content);
        if (mActionItems != null) {
            for (int i = 0; i < mActionItems.size(); i++) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.sobot_h9_pop_item_title_menu, layout, false);
                TextView title = (TextView) view.findViewById(R.id.sobot_txt_title);
                ImageView checkView = (ImageView) view.findViewById(R.id.sobot_img_state);

                final SobotActionItem actionItem = mActionItems.get(i);
                title.setText(actionItem.mTitle);
                title.setSingleLine(true);
                if (isShowIcon && actionItem.mDrawable != null) {
                    // setCompoundDrawables draws with the drawable's own bounds, so they are set
                    // to its minimum size first. Otherwise the icon would be drawn with whatever
                    // bounds it already had.
                    actionItem.mDrawable.setBounds(0, 0, actionItem.mDrawable.getMinimumWidth(),
                            actionItem.mDrawable.getMinimumHeight());
                    title.setCompoundDrawables(actionItem.mDrawable, null, null, null);
                    // This padding is in raw pixels, not dp.
                    title.setCompoundDrawablePadding(30);
                }
                // Both branches set color, weight and check visibility explicitly, so every row
                // gets a defined state.
                if (isShowCheck && actionItem.isChecked) {
                    checkView.setVisibility(View.VISIBLE);
                    title.setTextColor(mContext.getResources().getColor(R.color.sobot_call_theme_color));
                    title.setTypeface(null, Typeface.BOLD);
                } else {
                    checkView.setVisibility(View.GONE);
                    title.setTextColor(mContext.getResources().getColor(R.color.sobot_call_wenzi_gray1));
                    title.setTypeface(null, Typeface.NORMAL);
                }
                // The loop index is copied into a final local so the anonymous listener reports
                // the position this row was built for.
                final int index = i;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mPopItemClick != null) {
                            mPopItemClick.onPopItemClick(actionItem, index);
                        }
                    }
                });
                layout.addView(view);
                // 两项之间画一条分割线
                if (i != mActionItems.size() - 1) {
                    View line = new View(mContext);
                    // The divider height is half a dp in pixels, with a minimum of 1. Density 1.5
                    // gives 0.75, which is cut to 0 and raised to 1; density 3 gives 1.5, which is
                    // cut to 1.
                    line.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            Math.max(1, (int) (0.5f * mContext.getResources().getDisplayMetrics().density))));
                    line.setBackgroundColor(mContext.getResources().getColor(R.color.call_line));
                    layout.addView(line);
                }
            }
        }
        // The last argument makes the window focusable, so it receives key events such as back.
        PopupWindow popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so outside touches can dismiss the window on older platform
        // versions. Being transparent, it leaves the layout's own look unchanged.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }

    public interface PopItemClick {
        /**
         * @param actionItem 点击的项
         * @param position   点击的项位置
         */
        void onPopItemClick(SobotActionItem actionItem, int position);
    }
}
