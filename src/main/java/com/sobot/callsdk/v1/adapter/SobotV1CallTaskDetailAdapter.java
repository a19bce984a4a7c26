/*
 * Lists the phone numbers of a call task in the sobot_v1_item_call_center layout. It reuses
 * SobotCallTaskVH but shows its description section instead of the call section. Items may be
 * SobotCallTaskDetailsModel, whose number goes through SobotCallUtils.hidePhone, or
 * SobotCallTaskDetailsEntity, shown as is; both show a contact count in grey. The task status,
 * given at construction and changed through setStatus, decides whether each row offers a call
 * button. The button reports its item through onItemDetail, and the row itself reports through
 * onItemClick.
 */
package com.sobot.callsdk.v1.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.api.utils.SobotCallUtils;
import com.sobot.callsdk.R;
import com.sobot.callsdk.v1.entity.SobotCallTaskDetailsEntity;
import com.sobot.callsdk.v1.entity.v1.SobotCallTaskDetailsModel;
import com.sobot.callsdk.v1.viewholder.SobotCallTaskVH;

import java.util.List;

/**
 * <p>
 * 类说明：呼叫中心-联系人adapter
 */
public class SobotV1CallTaskDetailAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<Object> mData;
    /**
     * Task status that drives binding, where only 2 shows the call button; setStatus only stores
     * the value, so rows already on screen change only after the adapter is notified and rebinds
     * them.
     */
    private int status;

    public SobotV1CallTaskDetailAdapter(Context mContext, List<Object> mData, int status,
                                        OnItemClickListener mListener) {
        this.mContext = mContext;
        this.mData = mData;
        this.status = status;
        this.clickListener = mListener;
    }

    private  OnItemClickListener clickListener;


    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.sobot_v1_item_call_center, parent, false);
        return new SobotCallTaskVH(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        SobotCallTaskVH vh = (SobotCallTaskVH) holder;
        if(mData.get(position) instanceof SobotCallTaskDetailsModel){
            SobotCallTaskDetailsModel entity = (SobotCallTaskDetailsModel) mData.get(position);
            // A null item, or one with an empty number, is left unbound and keeps the views'
            // current text and visibility.
            if(entity!=null&&!TextUtils.isEmpty(entity.getCallNO())){
                // The size is in scaled pixels, since setTextSize(float) uses sp.
                vh.call_task_name.setTextSize(18);
                // The number and its hidden flag go to SobotCallUtils.hidePhone, and whatever it
                // returns is what the row shows.
                String phone = SobotCallUtils.hidePhone(entity.getCallNO(), entity.getHiddenFlag());
                vh.call_task_name.setText(phone);
                vh.call_task_details_times.setText(entity.getContactTimes() + "");
                vh.call_task_details_times.setTextColor(Color.parseColor("#BDC3D1"));
                vh.call_task_details_times_lable.setTextColor(Color.parseColor("#BDC3D1"));
                // Status 2 shows the button with the call drawable; any other status, for example
                // 0 or 3, hides it and greys the number with #BDC3D1.
                if (2 == status) {
                    vh.call_task_btn.setVisibility(View.VISIBLE);
                    vh.call_task_btn.setBackgroundResource(R.drawable.sobot_call_up_task_detail);
                } else {
                    vh.call_task_name.setTextColor(Color.parseColor("#BDC3D1"));
                    vh.call_task_btn.setVisibility(View.GONE);
                }
            }
        }else   if(mData.get(position) instanceof SobotCallTaskDetailsEntity){
            // The same layout rules apply as above, but the screen number is shown without
            // masking, and dialCount stands in for the contact count.
            SobotCallTaskDetailsEntity entity = (SobotCallTaskDetailsEntity) mData.get(position);
            if(entity!=null&&!TextUtils.isEmpty(entity.getScreenNumber())){
                vh.call_task_name.setTextSize(18);
                vh.call_task_name.setText(entity.getScreenNumber());
                vh.call_task_details_times.setText(entity.getDialCount() + "");
                vh.call_task_details_times.setTextColor(Color.parseColor("#BDC3D1"));
                vh.call_task_details_times_lable.setTextColor(Color.parseColor("#BDC3D1"));
                if (2 == status) {
                    vh.call_task_btn.setVisibility(View.VISIBLE);
                    vh.call_task_btn.setBackgroundResource(R.drawable.sobot_call_up_task_detail);
                } else {
                    vh.call_task_name.setTextColor(Color.parseColor("#BDC3D1"));
                    vh.call_task_btn.setVisibility(View.GONE);
                }
            }
        }

        vh.desc_layout.setVisibility(View.VISIBLE);
        vh.call_layout.setVisibility(View.GONE);
        // Tapping the button reports the item through onItemDetail, while a tap elsewhere on the
        // row goes to onItemClick below.
        vh.call_task_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener!=null){
                    clickListener.onItemDetail(mData.get(position));
                }
            }
        });
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener!=null){
                    clickListener.onItemClick(mData.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public interface OnItemClickListener {
        void onItemDetail(Object entity);
        void onItemClick(Object entity);
    }
}
