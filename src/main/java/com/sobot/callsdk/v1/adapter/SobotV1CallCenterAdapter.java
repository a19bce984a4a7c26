/*
 * Fills call task rows in the sobot_v1_item_call_center layout from a list that may mix two task
 * shapes, SobotCallTaskModel and SobotCallTaskEntity. Each shape maps its own numeric state to a
 * label and a background color on the status button, and its own time fields to a date range or a
 * fallback text. Every row then shows the call section and hides the description section of the
 * shared SobotCallTaskVH. A tap passes the list item to the listener.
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
 * <p>
 * 类说明：呼叫中心-任务adapter
 */
public class SobotV1CallCenterAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Kept by reference; any item that is not a SobotCallTaskModel must be a SobotCallTaskEntity,
     * or the cast in onBindViewHolder throws ClassCastException.
     */
    private List<Object> mDate;

    public SobotV1CallCenterAdapter(Context mContext, List<Object> mDate, OnItemClickListener mListener) {
        this.mContext = mContext;
        this.mDate = mDate;
        this.mListener = mListener;
    }

    private  OnItemClickListener mListener;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.sobot_v1_item_call_center, parent, false);
        return new SobotCallTaskVH(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        SobotCallTaskVH vh = (SobotCallTaskVH) holder;
        if(mDate.get(position) instanceof  SobotCallTaskModel){
            SobotCallTaskModel entity= (SobotCallTaskModel) mDate.get(position);
            if(entity!=null){
                vh.call_task_name.setText(entity.getTaskName());
                //0是未开始   2执行中   其余已过期
                vh.call_task_btn.setBackgroundResource(0);
                // Only 0 and 2 have labels of their own; every other value, such as 1 or 3, shows
                // the expired label on grey #CFCFCF.
                if(entity.getStatus()==0){
                    vh.call_task_btn.setText(R.string.sobot_task_state_not_started);
                    vh.call_task_btn.setBackgroundColor(Color.parseColor("#EEB049"));
                }else if(2==entity.getStatus()){
                    vh.call_task_btn.setText(R.string.sobot_task_state_executing);
                    vh.call_task_btn.setBackgroundColor(Color.parseColor("#21CFA6"));
                }else{
                    vh.call_task_btn.setText(R.string.sobot_task_state_expired);
                    vh.call_task_btn.setBackgroundColor(Color.parseColor("#CFCFCF"));
                }
                // A start time of 0 shows the forever label; otherwise start and end are both
                // formatted with SobotDateUtil.DATE_FORMAT2 and joined with " - ".
                if(entity.getTaskStartTime()==0){
                    vh.call_task_time.setText(R.string.sobot_task_state_forever);
                }else{
                    vh.call_task_time.setText(SobotDateUtil.toDate(entity.getTaskStartTime(),SobotDateUtil.DATE_FORMAT2)+" - "+ SobotDateUtil.toDate(entity.getTaskEndTime(),SobotDateUtil.DATE_FORMAT2));
                }
            }
        }else{
            SobotCallTaskEntity entity = (SobotCallTaskEntity) mDate.get(position);
            if(entity !=null){
                vh.call_task_name.setText(entity.getCampaignName());
                vh.call_task_btn.setBackgroundResource(0);
                // States here start at 1, unlike the model's 0-based states: 1 is not started, 2
                // executing, 3 to 6 suspended, closed, completed and archived, and anything else,
                // including 0, shows the deleted label.
                if (1 == entity.getState()) {
                    vh.call_task_btn.setText(R.string.sobot_task_state_not_started);
                    vh.call_task_btn.setBackgroundColor(Color.parseColor("#EEB049"));
                } else if (2 == entity.getState()) {
                    vh.call_task_btn.setText(R.string.sobot_task_state_executing);
                    vh.call_task_btn.setBackgroundColor(Color.parseColor("#21CFA6"));
                } else if (3 == entity.getState()) { //暂停
                    vh.call_task_btn.setText(R.string.sobot_task_state_suspended);
                    vh.call_task_btn.setBackgroundColor(Color.parseColor("#CFCFCF"));
                } else if (4 == entity.getState()) { //已关闭
                    vh.call_task_btn.setText(R.string.sobot_task_state_closed);
                    vh.call_task_btn.setBackgroundColor(Color.parseColor("#CFCFCF"));
                } else if (5 == entity.getState()) { //已结束
                    vh.call_task_btn.setText(R.string.sobot_task_state_completed);
                    vh.call_task_btn.setBackgroundColor(Color.parseColor("#CFCFCF"));
                } else if (6 == entity.getState()) { //已归档
                    vh.call_task_btn.setText(R.string.sobot_task_state_archived);
                    vh.call_task_btn.setBackgroundColor(Color.parseColor("#CFCFCF"));
                } else { //已删除
                    vh.call_task_btn.setText(R.string.sobot_task_state_deleted);
                    vh.call_task_btn.setBackgroundColor(Color.parseColor("#CFCFCF"));
                }
                // Unscheduled tasks show "--" rather than the forever label the model branch uses;
                // scheduled ones show scheduleStartTime to scheduleEndTime in DATE_FORMAT2.
                if (entity.getTimed() == 0) {    //是否是定时任务的  0表示常规任务
                    vh.call_task_time.setText("--");
                } else {
                    vh.call_task_time.setText(SobotDateUtil.toDate(entity.getScheduleStartTime(), SobotDateUtil.DATE_FORMAT2) + " - " + SobotDateUtil.toDate(entity.getScheduleEndTime(), SobotDateUtil.DATE_FORMAT2));
                }
            }
        }
        // SobotV1CallTaskDetailAdapter inflates this same layout and shows desc_layout instead;
        // here the call section is shown and the description section hidden on each bind.
        vh.call_layout.setVisibility(View.VISIBLE);
        vh.desc_layout.setVisibility(View.GONE);
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null){
                    // The listener receives the raw item and has to tell the two task types apart
                    // itself.
                    mListener.onItemClick(mDate.get(position));
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mDate.size();
    }

    public interface OnItemClickListener {
        void onItemClick(Object entity);
    }
}
