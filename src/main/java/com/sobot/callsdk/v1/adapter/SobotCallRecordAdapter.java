/*
 * Renders call records from two sources in one list: SobotCallRecordV1 and SobotCallRecordEntity
 * items, told apart by instanceof in onBindViewHolder. For each type it sets the visibility of an
 * outgoing-call icon, a gray or red text color for answered or missed calls, a formatted start
 * time and the name or number to show. A tap on the row or on the detail area hands the raw item
 * to the listener.
 */
package com.sobot.callsdk.v1.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.api.utils.SobotCallUtils;
import com.sobot.callsdk.R;
import com.sobot.callsdk.model.SobotCallRecordEntity;
import com.sobot.callsdk.v1.entity.v1.SobotCallRecordV1;
import com.sobot.utils.SobotStringUtils;

import java.util.List;

/**
 * 页面adapter
 */

public class SobotCallRecordAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Holds elements of either record type. An element of any other type gets only the click
     * listeners, and bind leaves its text and icon as they were.
     */
    private List<Object> mData;
    private SobotCallRecordAdapter.OnItemClickListener itemListener;

    public interface OnItemClickListener {
        void onItemClick(Object phoneV1);

        void onItemDetail(Object phoneV1);
    }

    public SobotCallRecordAdapter(Context context, List<Object> data, SobotCallRecordAdapter.OnItemClickListener itemListener) {
        mContext = context;
        mData = data;
        this.itemListener = itemListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.sobot_item_call_record, parent, false);
        return new SobotCallRecordAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder myHolder = (ViewHolder) holder;
        final Object obj = mData.get(position);
        if(obj instanceof SobotCallRecordV1) {
            SobotCallRecordV1 data = (SobotCallRecordV1) obj;
            // Direction 1 is the calling side. INVISIBLE rather than GONE keeps the icon's space,
            // so the text lines up across rows.
            if (data.getDirection() == 1) {
                myHolder.tv_icon.setVisibility(View.VISIBLE);
            } else {
                myHolder.tv_icon.setVisibility(View.INVISIBLE);
            }
            // Only an inbound record (direction 0) whose result is not "10" turns red. For
            // example, direction 0 with result "10" is gray, and direction 1 with any result is
            // gray.
            if ("10".equals(data.getCallResult()) || data.getDirection() != 0) {//10正常接听，其它都为漏话
                myHolder.tv_content.setTextColor(mContext.getResources().getColor(R.color.sobot_call_wenzi_gray1));
            } else {
                myHolder.tv_content.setTextColor(Color.RED);
            }
            myHolder.tv_time.setText(SobotCallUtils.formatCallRecordTime(mContext, data.getStartTime()));
            // The display names take precedence, and the raw number is used when a name is empty.
            String callee = TextUtils.isEmpty(data.getCalleeName()) ? data.getCallee() : data.getCalleeName();
            String caller = TextUtils.isEmpty(data.getCallerName()) ? data.getCaller() : data.getCallerName();
            // An outgoing call shows the callee and any other direction shows the caller. Either
            // one goes through hidePhone with the record's hidden flag.
            if (data.getDirection() == 1) {//主叫
                String tel = SobotCallUtils.hidePhone(callee, data.getHiddenFlag());
                myHolder.tv_content.setText(tel);
            } else {
                String tel = SobotCallUtils.hidePhone(caller, data.getHiddenFlag());
                myHolder.tv_content.setText(tel);
            }
        }
        // This is a separate if rather than else-if, but a SobotCallRecordV1 item does not match
        // it, so each item is filled by one block at most.
        if(obj instanceof SobotCallRecordEntity) {
            SobotCallRecordEntity data = (SobotCallRecordEntity) obj;
            // callType 3 shows the icon, just as direction 1 does for V1 records.
            if (data.getCallType() == 3) {
                myHolder.tv_icon.setVisibility(View.VISIBLE);
            } else {
                myHolder.tv_icon.setVisibility(View.INVISIBLE);
            }

            // Only result 8 counts as connected here, whatever the call type. So an unconnected
            // outgoing call also turns red, unlike the V1 rule above.
            if (8 == data.getCallResult()) {//8接通，其它都为漏话
                myHolder.tv_content.setTextColor(mContext.getResources().getColor(R.color.sobot_call_wenzi_gray1));
            } else {
                myHolder.tv_content.setTextColor(Color.RED);
            }
            myHolder.tv_time.setText(SobotCallUtils.formatCallRecordTime(mContext, data.getStartTime()));

            // Shows the customer nick if present, otherwise the screen number. Neither is passed
            // through hidePhone.
            if(!SobotStringUtils.isEmpty(data.getCustomerNick())){
                myHolder.tv_content.setText(data.getCustomerNick());
            }else{
                myHolder.tv_content.setText(data.getScreenNumber());
            }
        }

        // Both listeners are replaced on each bind and capture this bind's item.
        myHolder.tv_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemDetail(obj);
                }
            }
        });

        myHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemClick(obj);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_icon;
        TextView tv_content, tv_time;
        RelativeLayout tv_detail;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_icon = (TextView) itemView.findViewById(R.id.tv_icon);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_detail = (RelativeLayout) itemView.findViewById(R.id.call_record_tv_detail);
        }
    }

}
