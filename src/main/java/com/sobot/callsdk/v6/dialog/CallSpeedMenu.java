/*
 * Builds a drop-down PopupWindow that lists action items. Each item becomes one text row with an
 * optional icon on its left, and a thin divider sits between neighbouring rows. A tap on a row is
 * passed to the PopItemClick callback with the item and its index. The constructor only stores its
 * arguments; all inflation happens in getPopWindow. A null or empty list still yields a popup,
 * just with no rows.
 */
package com.sobot.callsdk.v6.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sobot.callbase.dialog.SobotActionItem;
import com.sobot.callsdk.R;
import com.sobot.utils.SobotDensityUtil;

import java.util.List;

/**
 * PopWindow绑定Menu菜单的实现
 */
public class CallSpeedMenu {
    /**
     * Callback for a tapped row, receiving the item and its zero-based position in the list given
     * to the constructor.
     */
    public interface PopItemClick {
        void onPopItemClick(SobotActionItem actionItem, int pos);
    }

    private List<SobotActionItem> mActionItems;

    private Context mContext;
    private PopItemClick mPopItemClick;
    /**
     * Popup width in pixels, handed straight to the PopupWindow; the height always wraps the rows.
     */
    private int mWidth;


    public CallSpeedMenu(Context context, List<SobotActionItem> actionItems, int width, PopItemClick popItemClick) {
        this.mActionItems = actionItems;
        this.mContext = context;
        this.mWidth = width;
        this.mPopItemClick = popItemClick;
    }

    /**
     * Inflates a fresh layout on every call, so each returned window has its own views while
     * sharing the item Drawable objects.
     */
    public PopupWindow getPopWindow() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.call_pop_menu, null);
        LinearLayout layout_content = (LinearLayout) view.findViewById(R.id.sobot_pop_content);
        // With a null or empty list this block is skipped and the content layout stays empty.
        if (mActionItems != null && mActionItems.size() > 0) {
            for (int i = 0; i < mActionItems.size(); i++) {
                View item = LayoutInflater.from(mContext).inflate(R.layout.call_pop_item_menu, null);
                TextView textView = (TextView) item.findViewById(R.id.sobot_txt_name);
                final SobotActionItem actionItem = mActionItems.get(i);
                textView.setText(actionItem.mTitle);
                textView.setTextSize(14);
                textView.setTextColor(mContext.getResources().getColor(R.color.sobot_call_wenzi_gray1));
                textView.setSingleLine(true);
                // setCompoundDrawables draws nothing without bounds, so they are set to the
                // drawable's minimum size; this changes the shared Drawable itself.
                if (actionItem.mDrawable != null) {
                    //设置图片大小 画面大小设置
                    actionItem.mDrawable.setBounds(0, 0,
                            actionItem.mDrawable.getMinimumWidth(),
                            actionItem.mDrawable.getMinimumHeight());
                    textView.setCompoundDrawables(actionItem.mDrawable, null, null, null);
                    textView.setCompoundDrawablePadding(30);
                }
                textView.setLineSpacing(0, (float) 1.1);
                // A final copy of the loop index lets each anonymous listener report its own row's
                // position.
                final int finalI = i;
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mPopItemClick != null) {
                            mPopItemClick.onPopItemClick(actionItem, finalI);
                        }
                    }
                });
                layout_content.addView(item);
                // Adds a divider after every row except the last, so three items give two 0.5dp
                // lines, after rows 0 and 1.
                if (i != mActionItems.size() - 1) {
                    View line = new View(mContext);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SobotDensityUtil.dp2px(mContext, 0.5f));
                    line.setLayoutParams(layoutParams);
                    line.setBackgroundColor(mContext.getResources().getColor(R.color.call_line));
                    layout_content.addView(line);
                }
            }
        }
        // The last argument makes the window focusable.
        PopupWindow popupWindow = new PopupWindow(view, mWidth, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        return popupWindow;
    }


}
