/*
 * Binds a mixed list of call tasks to RecyclerView rows, each showing a task name, a colored
 * status label and a time range. onBindViewHolder picks the mapping by runtime type. A
 * SobotCallTaskModel item uses its status code and task start and end times. Any other item is
 * cast to SobotCallTaskEntity and uses its state code and schedule times. Every row uses the same
 * layout and holder, shows call_layout and hides desc_layout, and reports a tap to the optional
 * listener with the raw list item. The list is held by reference, so the caller changes it and
 * notifies the adapter.
 */
package com.sobot.callsdk.v1.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callsdk.R;
import com.sobot.callsdk.model.SobotCallTaskEntity;
import com.sobot.callsdk.v1.entity.v1.SobotCallTaskModel;
import com.sobot.callsdk.v1.viewholder.SobotCallTaskVH;
import com.sobot.utils.SobotDateUtil;

import java.util.List;

/**
 * 呼叫中心列表
 */
public class SobotCallCenterAdapter extends RecyclerView.Adapter {
    private Context mContext;// 上下文
    /**
     * Each element must be a SobotCallTaskModel or a SobotCallTaskEntity. Any other type reaches
     * the cast in the bind else branch and throws ClassCastException.
     */
    private List<Object> mDate;// 数据
    private OnItemClickListener mListener;

    /**
     * The handler receives the list element itself, so it must check which of the two task types
     * it got.
     */
    public interface OnItemClickListener {
        void onItemClick(Object item);
    }

    public SobotCallCenterAdapter(Context context, List<Object> data, OnItemClickListener listener) {
        mContext = context;
        mDate = data;
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.sobot_item_call_center, parent, false);
        return new SobotCallTaskVH(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        SobotCallTaskVH myHolder = (SobotCallTaskVH) holder;
        // The same element is read again for the cast, so the list must not change between the
        // type test and the cast.
        if (mDate.get(position) instanceof SobotCallTaskModel) {
            SobotCallTaskModel entity = (SobotCallTaskModel) mDate.get(position);
            if (entity != null) {
                myHolder.call_task_name.setText(entity.getTaskName());
                // Removing the background resource first drops any drawable set by the layout, so
                // only the plain color set below shows.
                myHolder.call_task_btn.setBackgroundResource(0);
                if (entity.getStatus() == 0) {
                    myHolder.call_task_btn.setText(R.string.sobot_task_state_not_started);
                    myHolder.call_task_btn.setBackgroundColor(Color.parseColor("#EEB049"));
                } else if (2 == entity.getStatus()) {
                    myHolder.call_task_btn.setText(R.string.sobot_task_state_executing);
                    myHolder.call_task_btn.setBackgroundColor(Color.parseColor("#21CFA6"));
                } else {
                    myHolder.call_task_btn.setText(R.string.sobot_task_state_expired);
                    myHolder.call_task_btn.setBackgroundColor(Color.parseColor("#CFCFCF"));
                }

                // A start time of 0 means no time limit, so the "forever" label replaces the
                // range. The end time is not checked in this case.
                if (entity.getTaskStartTime() == 0) {
                    myHolder.call_task_time.setText(R.string.sobot_task_state_forever);
                } else {
                    // Both times are formatted with DATE_FORMAT2 and joined as "start - end".
                    myHolder.call_task_time.setText(SobotDateUtil.toDate(entity.getTaskStartTime(), SobotDateUtil.DATE_FORMAT2) + " - " + SobotDateUtil.toDate(entity.getTaskEndTime(), SobotDateUtil.DATE_FORMAT2));
                }
            }
        }else {
            SobotCallTaskEntity taskV1 = (SobotCallTaskEntity) mDate.get(position);
            if (taskV1 != null) {
                myHolder.call_task_name.setText(taskV1.getCampaignName());
                myHolder.call_task_btn.setBackgroundResource(0);
                if (1 == taskV1.getState()) { /* 任务状态，1:草稿，2:执行，3:暂停，4:结束，5：完成，6：归档，其他：删除*/
                    myHolder.call_task_btn.setText(R.string.sobot_task_state_not_started);
                    myHolder.call_task_btn.setBackgroundColor(Color.parseColor("#EEB049"));
                } else if (2 == taskV1.getState()) {
                    myHolder.call_task_btn.setText(R.string.sobot_task_state_executing);
                    myHolder.call_task_btn.setBackgroundColor(Color.parseColor("#21CFA6"));
                } else {
                    if(3 == taskV1.getState()){
                        myHolder.call_task_btn.setText(R.string.sobot_task_state_suspended);
                    }else if(4 == taskV1.getState()){
                        myHolder.call_task_btn.setText(R.string.sobot_task_state_closed);
                    }else if(5 == taskV1.getState()){
                        myHolder.call_task_btn.setText(R.string.sobot_task_state_completed);
                    }else if(6 == taskV1.getState()){
                        myHolder.call_task_btn.setText(R.string.sobot_task_state_archived);
                    }else{
                        myHolder.call_task_btn.setText(R.string.sobot_task_state_deleted);
                    }
                    myHolder.call_task_btn.setBackgroundColor(Color.parseColor("#CFCFCF"));
                }

                if (taskV1.getTimed() == 0) {//是否定期执行 0:非定期 1:定期
                    myHolder.call_task_time.setText("--");
                } else {
                    // Shown only for timed tasks. Both schedule times use DATE_FORMAT2, in the
                    // same "start - end" form as the model branch.
                    myHolder.call_task_time.setText(SobotDateUtil.toDate(taskV1.getScheduleStartTime(), SobotDateUtil.DATE_FORMAT2) + " - " + SobotDateUtil.toDate(taskV1.getScheduleEndTime(), SobotDateUtil.DATE_FORMAT2));
                }
            }
        }
        // These are set on every bind, whatever the item type, so each row shows the call section
        // and hides the description section.
        myHolder.call_layout.setVisibility(View.VISIBLE);
        myHolder.desc_layout.setVisibility(View.GONE);
        // A new click listener replaces the one from any earlier bind of this holder. The item is
        // looked up from the list only when the tap happens.
        myHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(mDate.get(position));
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mDate.size();
    }

}
