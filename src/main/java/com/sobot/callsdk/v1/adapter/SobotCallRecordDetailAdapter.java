/*
 * Shows a call-history detail list: a customer header row for a SobotCallCustomerModel item, and a
 * row per call for other items. getItemViewType and onCreateViewHolder pick the holder type, and
 * onBindViewHolder repeats the same instanceof test so its holder cast matches. Call rows come
 * from SobotCallDetailInfo or SobotCallRecordDetailEntity, each with its own answered rule and
 * duration text. The header's create button passes the customer's phone to
 * OnCreatePlanClickListener.
 */
package com.sobot.callsdk.v1.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.api.utils.SobotCallUtils;
import com.sobot.callsdk.R;
import com.sobot.callsdk.model.SobotCallCustomerModel;
import com.sobot.callsdk.model.SobotCallDetailInfo;
import com.sobot.callsdk.model.SobotCallRecordDetailEntity;
import com.sobot.pictureframe.SobotBitmapUtil;
import com.sobot.widget.ui.image.SobotRCImageView;

import java.util.List;

/**
 * 页面adapter
 */

public class SobotCallRecordDetailAdapter extends RecyclerView.Adapter {
    /**
     * These are the values returned by getItemViewType. onCreateViewHolder checks only for
     * TYPE_CALL_HEAD, so any other value gets the detail layout.
     */
    private static final int TYPE_CALL_HEAD = 0;//列表头部
    private static final int TYPE_CALL_DETAIL = 1;//详情
    private Context mContext;
    private List<Object> mData;
    private OnCreatePlanClickListener onCreatePlanClickListener;

    /**
     * Receives the value of getTel from the header item, not the masked number shown in the
     * header.
     */
    public interface OnCreatePlanClickListener {
        void onCreatePlanClick(String phoneV1);
    }

    public SobotCallRecordDetailAdapter(Context context, List<Object> data, OnCreatePlanClickListener itemListener) {
        mContext = context;
        mData = data;
        this.onCreatePlanClickListener = itemListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_CALL_HEAD) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.sobot_item_call_record_head, parent, false);
            return new HeadViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.sobot_item_call_record_detail, parent, false);
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {

        // This test must match getItemViewType, so that the HeadViewHolder cast below is applied
        // only to holders made for the header type.
        if(mData.get(position) instanceof SobotCallCustomerModel) {
            final SobotCallCustomerModel data = (SobotCallCustomerModel) mData.get(position);

            HeadViewHolder holder = (HeadViewHolder) vh;
            // Masked once and reused both as the title fallback and as the number line.
            String tel = SobotCallUtils.hidePhone(data.getEncryptCustomerNumber(), data.getHiddenFlag());
            holder.iv_head.setRoundAsCircle(true);

            // Passes the default head drawable for both drawable arguments, alongside the
            // customer's image.
            SobotBitmapUtil.display(mContext, data.getImg(), holder.iv_head, R.drawable.sobot_default_head, R.drawable.sobot_default_head);
            if (!TextUtils.isEmpty(data.getNick())) {
                holder.tv_title_tel.setText(data.getNick());
            } else {
                holder.tv_title_tel.setText(tel);
            }
            holder.tv_tel.setText(tel);
            //v6员工不显示，其他显示
            if (data.isV6()) {
                holder.tv_create.setVisibility(View.GONE);
            } else {
                holder.tv_create.setVisibility(View.VISIBLE);
            }

            holder.tv_create.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onCreatePlanClickListener != null) {
                        // Sends getTel(), while the header displays the encrypted customer number,
                        // so the listener gets a different field from the one shown.
                        onCreatePlanClickListener.onCreatePlanClick(data.getTel());
                    }
                }
            });
        }else{
            ViewHolder holder = (ViewHolder) vh;

            // A detail-type item of neither call class leaves this holder's views as they were.
            if(mData.get(position) instanceof SobotCallDetailInfo){
                SobotCallDetailInfo item = (SobotCallDetailInfo) mData.get(position);
                holder.tv_time.setText(SobotCallUtils.formatCallRecordTimeWithSecend(mContext, item.getStartTime()));
                // This uses the same answered rule as the record list: only an inbound call
                // (direction 0) with a result other than "10" is red.
                if ("10".equals(item.getCallResult()) || item.getDirection() != 0) {//10正常接听，其它都为漏话
                    holder.tv_time.setTextColor(mContext.getResources().getColor(R.color.sobot_call_wenzi_gray1));
                } else {
                    holder.tv_time.setTextColor(Color.RED);
                }
                // Direction 1 is labeled outgoing, and every other direction is labeled incoming.
                holder.tv_type.setText(item.getDirection() == 1 ? mContext.getResources().getString(R.string.sobot_call_record_out) : mContext.getResources().getString(R.string.sobot_call_record_in));
                String duration = null;
                // For example, 125 seconds gives "2" plus the minute unit plus "5" plus the second
                // unit. Exactly 60 seconds takes the next branch as "60" seconds, and 0 or less
                // shows the result text instead.
                if (item.getCallDuration() > 60) {//大于60秒
                    duration = (item.getCallDuration() / 60) + mContext.getResources().getString(R.string.sobot_call_minute) + (item.getCallDuration() % 60) + mContext.getResources().getString(R.string.sobot_call_second);
                } else if (item.getCallDuration() > 0) {//不超过60秒
                    duration = item.getCallDuration() + mContext.getResources().getString(R.string.sobot_call_second);
                } else {//0秒
                    duration = item.getCallResultStr();
                }
                holder.tv_duration.setText(duration);
            } else if (mData.get(position) instanceof SobotCallRecordDetailEntity) {
                SobotCallRecordDetailEntity item = (SobotCallRecordDetailEntity) mData.get(position);
                holder.tv_time.setText(SobotCallUtils.formatCallRecordTimeWithSecend(mContext, item.getStartTime()));

                // The time is red only when the result is not 3 and the duration is 0. Any nonzero
                // duration counts as answered.
                if (3 == item.getCallResult() || item.getDuration() != 0) {//3正常接听，其它都为漏话
                    holder.tv_time.setTextColor(mContext.getResources().getColor(R.color.sobot_call_wenzi_gray1));
                } else {
                    holder.tv_time.setTextColor(Color.RED);
                }
                // callType 3 is labeled outgoing, and all other types are labeled incoming.
                holder.tv_type.setText(item.getCallType() == 3 ? mContext.getResources().getString(R.string.sobot_call_record_out) : mContext.getResources().getString(R.string.sobot_call_record_in));
                String duration = "";
                // This uses the same minute split as above, but here 0 shows "0" seconds. A
                // negative value, for example -5, is appended to the empty string as "-5" with no
                // unit.
                if (item.getDuration() > 60) {//大于60秒
                    duration = (item.getDuration() / 60) + mContext.getResources().getString(R.string.sobot_call_minute) + (item.getDuration() % 60) + mContext.getResources().getString(R.string.sobot_call_second);
                } else if (item.getDuration() >= 0) {//不超过60秒
                    duration = item.getDuration() + mContext.getResources().getString(R.string.sobot_call_second);
                } else {
                    duration += item.getDuration();
                }
                holder.tv_duration.setText(duration);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only SobotCallCustomerModel gets the header type; every other element, of any class,
        // gets the detail type.
        if(mData.get(position) instanceof SobotCallCustomerModel) {
            return TYPE_CALL_HEAD;
        } else {
            return TYPE_CALL_DETAIL;
        }

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Holds the header views; iv_head is made circular at bind time.
     */
    class HeadViewHolder extends RecyclerView.ViewHolder {
        private SobotRCImageView iv_head;
        private TextView tv_title_tel, tv_tel;
        private TextView tv_create;

        public HeadViewHolder(View itemView) {
            super(itemView);
            iv_head = (SobotRCImageView) itemView.findViewById(R.id.iv_head);
            tv_title_tel = (TextView) itemView.findViewById(R.id.tv_title_tel);
            tv_create = (TextView) itemView.findViewById(R.id.tv_create);
            tv_tel = (TextView) itemView.findViewById(R.id.tv_tel);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_time;
        private TextView tv_type, tv_duration;
        public ViewHolder(View itemView) {
            super(itemView);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_type = (TextView) itemView.findViewById(R.id.tv_type);
            tv_duration = (TextView) itemView.findViewById(R.id.tv_duration);

        }
    }
}
