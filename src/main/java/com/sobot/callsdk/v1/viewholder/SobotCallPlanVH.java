/*
 * Looks up the views of one contact plan row once, so binding a row does no view searches.
 */
package com.sobot.callsdk.v1.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callsdk.R;

/**
 * 联系计划列表的一行（sobot_item_call_plan）：号码、计划时间、详情，内容区与删除区。
 */
public class SobotCallPlanVH extends RecyclerView.ViewHolder {

    public TextView tv_content;
    public TextView tv_time;
    public TextView tv_detail;
    /**
     * 删除区
     */
    public View menuLayout;
    /**
     * 内容区
     */
    public View contentLayout;

    public SobotCallPlanVH(View itemView) {
        super(itemView);
        tv_content = itemView.findViewById(R.id.tv_content);
        tv_time = itemView.findViewById(R.id.tv_time);
        tv_detail = itemView.findViewById(R.id.tv_detail);
        // SwipeItemTouchListener looks up this same id to measure how far the row may slide left;
        // a row layout without it cannot be swiped.
        menuLayout = itemView.findViewById(R.id.menuLayout);
        contentLayout = itemView.findViewById(R.id.contentLayout);
    }
}
