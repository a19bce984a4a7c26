/*
 * Binds a list of SobotCallTaskEntity objects into RecyclerView rows inflated from
 * item_call_v6_task. Each row shows the campaign name, a state badge with its own text, color and
 * background, a schedule text, total and executed record counts, and the execute rate.
 * onCreateViewHolder inflates a row, and SobotCallTaskVH looks up its six TextViews once.
 * onBindViewHolder then reads the entity at the row position and fills those views. Tapping a row
 * passes the entity at the bound position to the listener, if one was given.
 */
package com.sobot.callsdk.v6.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.api.utils.SobotCallUtils;
import com.sobot.callsdk.R;
import com.sobot.callsdk.model.SobotCallTaskEntity;

import java.util.List;

public class CallTaskV6Adapter extends RecyclerView.Adapter {

    private Context mContext;

    /**
     * The list is held by reference, not copied. getItemCount, every bind and every click read
     * from it by position, so changes made by the caller show only after the adapter is notified.
     */
    private List<SobotCallTaskEntity> mDate;

    /**
     * Callback for row taps. It receives the entity at the tapped row, which is null if the list
     * holds null there.
     */
    public interface OnItemClickListener{
        void onItemClick(SobotCallTaskEntity sobotTaskEntity);
    }
    private OnItemClickListener mListener;

    /**
     * The listener may be null, in which case row taps do nothing.
     */
    public CallTaskV6Adapter(Context context, List<SobotCallTaskEntity> date,
                             OnItemClickListener listener) {
        mContext = context;
        mDate = date;
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //填充布局
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_call_v6_task, parent, false);
        return new SobotCallTaskVH(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        SobotCallTaskVH taskViewHolder = (SobotCallTaskVH)viewHolder;

        // For a null entry no text is written, so a recycled holder keeps the previous row's
        // values. The click handler is still attached.
        SobotCallTaskEntity task = mDate.get(position);
        if (task != null){
            taskViewHolder.call_task_name.setText(task.getCampaignName());
            //状态
            taskViewHolder.call_task_status.setBackgroundResource(0);
            // State codes 1, 2 and 3 each get their own text, color and background. Every other
            // value falls into the shared closed style below.
            if (1 == task.getState()){
                taskViewHolder.call_task_status.setText(R.string.sobot_task_state_not_started);
                taskViewHolder.call_task_status.setTextColor(mContext.getResources().getColor(R.color.call_task_no_start_wenzi));
                taskViewHolder.call_task_status.setBackground(mContext.getResources().getDrawable(R.drawable.call_task_no_start_bg));
            }else if (2 == task.getState()){
                taskViewHolder.call_task_status.setText(R.string.sobot_task_state_executing);
                taskViewHolder.call_task_status.setTextColor(mContext.getResources().getColor(R.color.call_task_doing_wenzi));
                taskViewHolder.call_task_status.setBackground(mContext.getResources().getDrawable(R.drawable.call_task_doing_bg));
            }else if (3 == task.getState()){
                taskViewHolder.call_task_status.setText(R.string.sobot_task_state_suspended);
                taskViewHolder.call_task_status.setTextColor(mContext.getResources().getColor(R.color.call_task_pause_wenzi));
                taskViewHolder.call_task_status.setBackground(mContext.getResources().getDrawable(R.drawable.call_task_pause_bg));
            }else {
                //已关闭、已归档、已结束、已删除
                if (4 == task.getState()){
                    taskViewHolder.call_task_status.setText(R.string.sobot_task_state_closed);
                }else if (5 == task.getState()){
                    taskViewHolder.call_task_status.setText(R.string.sobot_task_state_completed);
                }else if (6 == task.getState()){
                    taskViewHolder.call_task_status.setText(R.string.sobot_task_state_archived);
                }else {
                    // Any state other than 4, 5 or 6, including 0 or negative values, is shown as
                    // deleted.
                    taskViewHolder.call_task_status.setText(R.string.sobot_task_state_deleted);
                }

                // States 4, 5, 6 and every unmatched code share this one color and background,
                // whichever text was chosen above.
                taskViewHolder.call_task_status.setTextColor(mContext.getResources().getColor(R.color.call_task_close_wenzi));
                taskViewHolder.call_task_status.setBackground(mContext.getResources().getDrawable(R.drawable.call_task_close_bg));
            }
            //时间
            if (task.getTimed() == 0){//任务不限时间  就显示不限时
                // Timed equal to 0 means no time limit. This check runs first, so the schedule
                // times are ignored for such a task.
                taskViewHolder.call_task_time.setText(R.string.call_task_no_limit);
            }else if (task.getScheduleStartTime() > 0 && task.getScheduleEndTime() > 0){//开始-结束 大于0则为限定时间
                // A timed task shows a range only when both start and end are positive, each
                // formatted by SobotCallUtils.formatCallTaskTime and joined with " ~ ". If either
                // is 0 or negative, the text is "--".
                taskViewHolder.call_task_time.setText(SobotCallUtils.formatCallTaskTime(mContext, task.getScheduleStartTime())+" ~ "+SobotCallUtils.formatCallTaskTime(mContext, task.getScheduleEndTime()));
            }else {
                taskViewHolder.call_task_time.setText("--");
            }
            //任务总数
            taskViewHolder.call_tast_num.setText(""+task.getContactRecordCount());
            //已执行总数
            taskViewHolder.call_tast_exexuted_num.setText(""+task.getContactRecordExecuteCount());
            //任务执行度
            if (!TextUtils.isEmpty(task.getContactExecuteRate())) {
                // When the rate is null or empty, the view keeps its previous text, which on a
                // recycled row belongs to another task.
                taskViewHolder.call_tast_exexuted.setText(task.getContactExecuteRate());
            }
        }

        // The listener is replaced on every bind, so a recycled holder reports the entity at its
        // latest bound position.
        taskViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null){
                    mListener.onItemClick(mDate.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list given to the constructor must not be null, or this call throws.
        return mDate.size();
    }

    /**
     * Caches the row's six TextViews by id, so binding doesn't search the view tree each time.
     */
    class SobotCallTaskVH extends RecyclerView.ViewHolder{

        public TextView call_task_name;

        public TextView call_task_time;

        public TextView call_task_status;

        public TextView call_tast_num;
        public TextView call_tast_exexuted_num;
        public TextView call_tast_exexuted;


        public SobotCallTaskVH(View itemView) {
            super(itemView);
            call_task_name = itemView.findViewById(R.id.call_task_name);
            call_task_time = itemView.findViewById(R.id.call_task_time);
            call_task_status = itemView.findViewById(R.id.call_task_status);
            call_tast_num = itemView.findViewById(R.id.call_tast_num);
            call_tast_exexuted_num = itemView.findViewById(R.id.call_tast_exexuted_num);
            call_tast_exexuted = itemView.findViewById(R.id.call_tast_exexuted);
        }
    }
}
