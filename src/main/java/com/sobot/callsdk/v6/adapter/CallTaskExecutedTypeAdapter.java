/*
 * Shows call-task detail rows in a RecyclerView: each row gets the contact name, the screen number
 * with its area (the first match of the current search text coloured), the dial count and, when
 * the adapter's status is 2, a call icon. The data list, status and listener are given to the
 * constructor. setDate later changes the search text and rebinds every row. Taps on a row or on
 * its call icon go to OnItemClickListener with the item and its position.
 */
package com.sobot.callsdk.v6.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.model.CallTaskDetailsModel;
import com.sobot.callbase.utils.SobotStringUtils;
import com.sobot.callsdk.R;

import java.util.List;

/**
 * 智能外呼-已执行的列表
 */
public class CallTaskExecutedTypeAdapter extends RecyclerView.Adapter {

    /**
     * Holds the caller's own list, since only the reference is assigned, so getItemCount and the
     * click guards read its current size.
     */
    private List<CallTaskDetailsModel> mData;
    private Context mContext;

    /**
     * Set once in the constructor; the same value decides call-icon visibility for every row.
     */
    private int mStatus;
    /**
     * Search text used to colour the first match in the phone line; replaced by setDate.
     */
    private String select = "";

    private OnItemClickListener clickListener;

    public CallTaskExecutedTypeAdapter(Context context, List<CallTaskDetailsModel> data, int status, OnItemClickListener listener) {
        this.mContext = context;
        mData = data;
        clickListener = listener;
        mStatus = status;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_call_task_executed_type, parent, false);
        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        MyViewHolder viewHolder = (MyViewHolder) holder;

        // A null element fails this instanceof check, so nothing in the holder is bound for it.
        if (mData.get(position) instanceof CallTaskDetailsModel) {
            CallTaskDetailsModel customerModel = (CallTaskDetailsModel) mData.get(position);
            // The name, phone and count views are filled when a screen number is present, and cleared otherwise.
            if (customerModel != null && !TextUtils.isEmpty(customerModel.getScreenNumber())) {
                //客户名称
                if (!SobotStringUtils.isEmpty(customerModel.getContactName())) {
                    final String customerName = customerModel.getContactName();
                    viewHolder.tv_call_custom_name.setText(customerName);
// 接通状态   2 ：已接通，
                    if (customerModel.getDialCount() > 0 && customerModel.getState() != 2) {
                        // A contact already dialled but not connected gets the no-start colour;
                        // for example dialCount 3 with state 1 uses it, while state 2 or dialCount
                        // 0 uses the gray colour.
                        viewHolder.tv_call_custom_name.setTextColor(mContext.getResources().getColor(R.color.call_task_no_start_wenzi));
                    } else {
                        viewHolder.tv_call_custom_name.setTextColor(mContext.getResources().getColor(R.color.call_wenzi_gray1));
                    }

                } else {
                    viewHolder.tv_call_custom_name.setText("--");
                }
                SpannableString spannableString;
                //号码 + 地区
                //与搜索内容匹配的部分高亮
                String phoneNumberStr = !TextUtils.isEmpty(customerModel.getArea()) ? customerModel.getArea() : "";
                // Three spaces separate number and area, so number "1001" with area "X" gives
                // "1001   X"; with no area the text is the number plus three spaces.
                phoneNumberStr = customerModel.getScreenNumber() + "   " + phoneNumberStr;
                spannableString = new SpannableString(phoneNumberStr);

                // Only the first occurrence is coloured because indexOf finds the earliest one;
                // searching "00" in "1001   X" colours characters 1 to 3. The query must be
                // non-null, as contains throws on null.
                if (phoneNumberStr.contains(select)) {
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#09AEB0")), phoneNumberStr.indexOf(select), phoneNumberStr.indexOf(select) + select.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                }
                viewHolder.tv_call_custom_phone.setText(spannableString);

                //外呼次数
                if (customerModel.getDialCount() > 0) {
                    viewHolder.tv_call_out_name.setVisibility(View.VISIBLE);
                    viewHolder.tv_call_out_count.setVisibility(View.VISIBLE);
                    // Concatenating with "" turns the int count into text for the view.
                    viewHolder.tv_call_out_count.setText(customerModel.getDialCount() + "");
                } else {
                    viewHolder.tv_call_out_name.setVisibility(View.GONE);
                    viewHolder.tv_call_out_count.setVisibility(View.GONE);
                    viewHolder.tv_call_out_count.setText("");
                }
            } else {
                // Holders are recycled, so every view is reset here; otherwise a row without a
                // screen number would keep the previous row's name, number and count.
                viewHolder.tv_call_custom_name.setText("--");
                viewHolder.tv_call_custom_phone.setText("");
                viewHolder.tv_call_out_name.setVisibility(View.GONE);
                viewHolder.tv_call_out_count.setVisibility(View.GONE);
                viewHolder.tv_call_out_count.setText("");
            }

            if (mStatus == 2) {
                viewHolder.ll_call.setVisibility(View.VISIBLE);
                viewHolder.iv_call_out.setVisibility(View.VISIBLE);
                // The click uses the position captured at bind time, and the size check skips the
                // callback if the list has since shrunk below it.
                viewHolder.iv_call_out.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickListener != null && position < mData.size()) {
                            clickListener.onItemClickCall(mData.get(position), position);
                        }
                    }
                });
            } else {
                viewHolder.ll_call.setVisibility(View.GONE);
                viewHolder.iv_call_out.setVisibility(View.GONE);
                // Removing the listener stops a recycled holder from still calling out for a row
                // it showed earlier.
                viewHolder.iv_call_out.setOnClickListener(null);
            }


            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder's current adapter position is read at click time, so the right
                    // item is used even after inserts or removals; NO_POSITION means the row is no
                    // longer in the adapter.
                    int pos = viewHolder.getAdapterPosition();
                    if (clickListener != null && pos != RecyclerView.NO_POSITION && pos < mData.size()) {
                        clickListener.onItemClick(mData.get(pos), pos);
                    }
                }
            });
        }

    }

    /**
     * Stores the query and rebinds all rows so the highlight follows the new text.
     */
    public void setDate(String query) {
        select = query;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    /**
     * Looks up each row view once per inflated layout so binding only sets values.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_call_custom_name;
        TextView tv_call_custom_phone;
        LinearLayout ll_call;
        ImageView iv_call_out;
        TextView tv_call_out_name;
        TextView tv_call_out_count;

        public MyViewHolder(View itemView) {
            super(itemView);
            ll_call = (LinearLayout) itemView.findViewById(R.id.ll_call);
            iv_call_out = (ImageView) itemView.findViewById(R.id.iv_call_out);
            tv_call_custom_name = (TextView) itemView.findViewById(R.id.tv_call_custom_name);
            tv_call_custom_phone = (TextView) itemView.findViewById(R.id.tv_call_custom_phone);
            tv_call_out_name = (TextView) itemView.findViewById(R.id.tv_call_out_name);
            tv_call_out_count = (TextView) itemView.findViewById(R.id.tv_call_out_count);

        }
    }

    /**
     * onItemClick fires for a tap on the whole row; onItemClickCall fires only from the call icon,
     * which exists only when the status is 2.
     */
    public interface OnItemClickListener {
        void onItemClick(CallTaskDetailsModel callTaskDetailsModel, int position);

        void onItemClickCall(CallTaskDetailsModel mData, int position);
    }

}
