/*
 * Fills a vertical timeline of per-party call records for a RecyclerView, one row per
 * CallPartyCDRInfo in the list passed to the constructor. onCreateViewHolder inflates the row
 * layout and wraps it in CallPartyCDRInfoVH, which looks up its views once. onBindViewHolder then
 * writes the record at that position into those views. The list is held by reference and never
 * changed here, so getItemCount follows whatever the caller puts in it. The zone string is kept
 * for the life of the adapter and passed to every start-time format call.
 */
package com.sobot.callsdk.v6.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.model.callinfo.CallPartyCDRInfo;
import com.sobot.callbase.utils.SobotDateUtils;
import com.sobot.callbase.utils.SobotStringUtils;
import com.sobot.callsdk.R;

import java.util.List;

/**
 * 通话记录适配器
 */
public class CallAgentCallDetailsAdapter extends RecyclerView.Adapter {

    private Context mContext;

    private List<CallPartyCDRInfo> mData;

    /**
     * Passed unchanged to SobotDateUtils.formatYMDHM along with each record's start time.
     */
    private String zone;

    public CallAgentCallDetailsAdapter(Context mContext, List<CallPartyCDRInfo> data, String zone) {
        this.mContext = mContext;
        this.mData = data;
        this.zone = zone;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.call_item_agent_call_details, viewGroup, false);
        return new CallPartyCDRInfoVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A null entry leaves the recycled holder's views as they were, because every write below
        // sits inside the null check.
        CallPartyCDRInfo cdrInfo = mData.get(position);
        CallPartyCDRInfoVH callPartyCDRInfoVH = (CallPartyCDRInfoVH) holder;

        if (cdrInfo != null) {
            //最后一个item隐藏竖线
            if (position == getItemCount() - 1) {
                // Both branches set visibility because holders are reused. With three items,
                // positions 0 and 1 keep the lower connector and position 2 hides it with GONE.
                callPartyCDRInfoVH.v_line_end.setVisibility(View.GONE);
            } else {
                callPartyCDRInfoVH.v_line_end.setVisibility(View.VISIBLE);
            }

            //第一个item隐藏竖线
            if (position == 0) {
                // The top connector is made transparent rather than removed, so the first row
                // keeps the same spacing as the others while showing no line.
                callPartyCDRInfoVH.v_line.setBackgroundColor(Color.TRANSPARENT);
            } else {
                callPartyCDRInfoVH.v_line.setBackgroundColor(mContext.getResources().getColor(R.color.call_line_second));
            }

            //呼叫类型
            if (cdrInfo.getDialType() == 1) {
                // Dial types 1 through 6 each select their own string resource. Any other value,
                // including 0, shows the placeholder '- -'.
                callPartyCDRInfoVH.tv_call_type.setText(mContext.getResources().getString(R.string.sobot_call_up));
            } else if (cdrInfo.getDialType() == 2) {
                callPartyCDRInfoVH.tv_call_type.setText(mContext.getResources().getString(R.string.call_str_type_transfer));
            } else if (cdrInfo.getDialType() == 3) {
                callPartyCDRInfoVH.tv_call_type.setText(mContext.getResources().getString(R.string.call_consult));
            } else if (cdrInfo.getDialType() == 4) {
                callPartyCDRInfoVH.tv_call_type.setText(mContext.getResources().getString(R.string.call_str_type_monitoring));
            } else if (cdrInfo.getDialType() == 5) {
                callPartyCDRInfoVH.tv_call_type.setText(mContext.getResources().getString(R.string.call_str_type_snatch_up));
            } else if (cdrInfo.getDialType() == 6) {
                callPartyCDRInfoVH.tv_call_type.setText(mContext.getResources().getString(R.string.call_str_type_strong_insertion));
            } else {
                callPartyCDRInfoVH.tv_call_type.setText("- -");
            }

            //通话时间
            callPartyCDRInfoVH.tv_time.setText(SobotDateUtils.formatYMDHM(cdrInfo.getStartTime(), zone));

            //坐席姓名
            callPartyCDRInfoVH.tv_agent_name.setText(SobotStringUtils.isEmpty(cdrInfo.getAgentName()) ? "- -" : cdrInfo.getAgentName());

            //通话时长
            callPartyCDRInfoVH.tv_call_duration.setText(SobotDateUtils.formatCallTimeDuration(cdrInfo.getDuration()));

            //通话结果
            if (cdrInfo.getCallResult() == 1) {
                // Call results 1 to 3 map to their string resources, and every other value falls
                // back to '- -', the same placeholder used for an empty agent name.
                callPartyCDRInfoVH.tv_call_result.setText(mContext.getResources().getString(R.string.call_result_call_fail));
            } else if (cdrInfo.getCallResult() == 2) {
                callPartyCDRInfoVH.tv_call_result.setText(mContext.getResources().getString(R.string.call_str_seat_not_answering));
            } else if (cdrInfo.getCallResult() == 3) {
                callPartyCDRInfoVH.tv_call_result.setText(mContext.getResources().getString(R.string.call_str_seat_answered));
            } else {
                callPartyCDRInfoVH.tv_call_result.setText("- -");
            }
        }

    }

    @Override
    public int getItemCount() {
        // Counts straight from the constructor's list, so rows the caller adds to it appear once
        // the caller notifies the adapter.
        return mData.size();
    }

    /**
     * 呼叫详情
     */
    class CallPartyCDRInfoVH extends RecyclerView.ViewHolder {
        /**
         * View references are resolved once per inflated row in the constructor and rewritten on
         * every bind.
         */
        public TextView tv_call_type;
        public TextView tv_time;
        public TextView tv_call_duration;
        public TextView tv_agent_name;
        public TextView tv_call_result;
        /**
         * On bind, v_line only has its background colour changed, while v_line_end has its
         * visibility toggled. The two are handled differently at the list's two ends.
         */
        public View v_line;
        public View v_line_end;

        public CallPartyCDRInfoVH(@NonNull View itemView) {
            super(itemView);

            tv_call_type = itemView.findViewById(R.id.tv_call_type);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_call_duration = itemView.findViewById(R.id.tv_call_duration);
            tv_agent_name = itemView.findViewById(R.id.tv_agent_name);
            tv_call_result = itemView.findViewById(R.id.tv_call_result);
            v_line = itemView.findViewById(R.id.v_line);
            v_line_end = itemView.findViewById(R.id.v_line_end);

        }
    }
}
