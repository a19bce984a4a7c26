/*
 * Holds the views of one row shared by the task list and the task contact list. Every view is
 * looked up once in the constructor. An id missing from the inflated layout leaves its field null,
 * so binding code should touch only the views its layout has.
 */
package com.sobot.callsdk.v1.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callsdk.R;

/**
 * 外呼任务 / 任务联系人列表的一行：任务模式用 call_layout（执行时间），
 * 联系人模式用 desc_layout（呼叫次数）；call_task_btn 是状态标签或呼叫按钮。
 */
public class SobotCallTaskVH extends RecyclerView.ViewHolder {

    public TextView call_task_name;
    public TextView call_task_btn;
    public TextView call_task_time;
    public TextView call_task_details_times;
    public TextView call_task_details_times_lable;
    public View call_layout;
    public View desc_layout;

    public SobotCallTaskVH(View itemView) {
        super(itemView);
        call_task_name = itemView.findViewById(R.id.call_task_name);
        call_task_btn = itemView.findViewById(R.id.call_task_btn);
        call_task_time = itemView.findViewById(R.id.call_task_time);
        call_task_details_times = itemView.findViewById(R.id.call_task_details_times);
        call_task_details_times_lable = itemView.findViewById(R.id.call_task_details_times_lable);
        call_layout = itemView.findViewById(R.id.call_layout);
        desc_layout = itemView.findViewById(R.id.desc_layout);
    }
}
