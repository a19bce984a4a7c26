/*
 * Shows contact plans as rows with a phone number and a plan time. The number is passed through
 * SobotCallUtils.hidePhone together with the item's hidden flag. Three tap targets go to the
 * listener: the detail view opens details, the menu layout deletes, and the content layout is the
 * plain item click. A row whose item is null or has an empty phone number is blanked and loses all
 * three handlers.
 */
package com.sobot.callsdk.v1.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.api.utils.SobotCallUtils;
import com.sobot.callsdk.R;
import com.sobot.callsdk.v1.entity.v1.SobotCallContactPlan;
import com.sobot.callsdk.v1.viewholder.SobotCallPlanVH;
import com.sobot.utils.SobotDateUtil;

import java.util.List;

public class SobotCallPlanAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<SobotCallContactPlan> mData;
    /**
     * May be null; every click handler checks it before calling.
     */
    private OnItemClickListener listener;

    /**
     * onItemClick and onItemDetail receive only the plan. onItemDelete also receives the row's
     * position, read at tap time.
     */
    public interface OnItemClickListener {
        void onItemClick(SobotCallContactPlan phoneV1);

        void onItemDelete(SobotCallContactPlan phoneV1, int position);

        void onItemDetail(SobotCallContactPlan phoneV1);
    }

    public SobotCallPlanAdapter(Context context, List<SobotCallContactPlan> data, OnItemClickListener listener) {
        mContext = context;
        mData = data;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.sobot_item_call_plan, parent, false);
        return new SobotCallPlanVH(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final SobotCallContactPlan data = mData.get(position);
        final SobotCallPlanVH myholder = (SobotCallPlanVH) holder;
        // Rows with a null item or an empty phone number are cleared, so a recycled holder
        // does not keep the text and click handlers of its previous item.
        if (data != null && !TextUtils.isEmpty(data.getCustomerPhoneNo())) {
            String customerPhoneNo = data.getCustomerPhoneNo();
            myholder.tv_content.setText(SobotCallUtils.hidePhone(customerPhoneNo, data.getHiddenFlag()));
            // planTime is a string of seconds, multiplied by 1000 to get milliseconds; for example
            // "90" becomes 90000. Long.parseLong throws NumberFormatException if the string is not
            // a decimal number.
            myholder.tv_time.setText(mContext.getResources().getString(R.string.sobot_call_plan_time) + SobotDateUtil.toDate(Long.parseLong(data.getPlanTime()) * 1000, SobotDateUtil.DATE_FORMAT3));

            myholder.tv_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemDetail(data);
                    }
                }
            });

            myholder.menuLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition is read when the tap happens, not from the bound
                        // position, so it reflects inserts or removals made since binding. It can
                        // return RecyclerView.NO_POSITION (-1) while a layout pass is pending.
                        listener.onItemDelete(data, holder.getAdapterPosition());
                    }
                }
            });
            myholder.contentLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(data);
                    }
                }
            });
        } else {
            myholder.tv_content.setText("");
            myholder.tv_time.setText("");
            myholder.tv_detail.setOnClickListener(null);
            myholder.menuLayout.setOnClickListener(null);
            myholder.contentLayout.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

}
