/*
 * Lists customer search results by nickname, colours the first occurrence of the term set through
 * setDate, and reports a tapped customer through the OnItemClick callback. Customers without a
 * nickname are shown with the call_unknown_customer string instead of a blank row.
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callsdk.R;
import com.sobot.callsdk.model.SobotCallCustomerModel;

import java.util.List;

public class CallCustomAdapter
        extends RecyclerView.Adapter {

    private Context mContext;

    private List<SobotCallCustomerModel> list;

    private OnItemClick listener;

    /**
     * Current search term. It starts empty and changes only through setDate, which rebinds every
     * row.
     */
    private String select = "";

    public CallCustomAdapter(Context context, List<SobotCallCustomerModel> list, OnItemClick listener) {
        mContext = context;
        this.list = list;
        this.listener = listener;
    }

    public void setDate(String select) {
        this.select = select;
        notifyDataSetChanged();
    }

    /**
     * Callback for a tapped row. It receives the tapped model after the model's selected flag has
     * been set to true.
     */
    public interface OnItemClick {
        void onItemClick(SobotCallCustomerModel customerModel);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.sobot_item_call_search_custom, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        SobotCallCustomerModel checkin = list.get(i);
        MyViewHolder stringViewHolder = (MyViewHolder) holder;
        if (checkin != null) {
            // Null and empty nicknames both fall into the fallback branch, so the name view is
            // always written when the entry is non-null.
            if (!TextUtils.isEmpty(checkin.getNick())) {
                String nickName = checkin.getNick();
                SpannableString nickNameString = new SpannableString(nickName);
                // With term "li" and nickname "alice", indexOf gives 1 and characters 1 to 3 are
                // coloured.
                if (nickName.contains(select))
                    nickNameString.setSpan(new ForegroundColorSpan(Color.parseColor("#09AEB0")), nickName.indexOf(select), nickName.indexOf(select) + select.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                stringViewHolder.tv_call_custom_name.setText(nickNameString);
            } else {
                stringViewHolder.tv_call_custom_name.setText(mContext.getResources().getString(R.string.call_unknown_customer));
            }

            checkin.isSelected();

            stringViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Marks the model before calling back, so the callback sees the flag
                        // already true. Other models' flags are left as they are.
                        checkin.setSelected(true);
                        listener.onItemClick(checkin);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_call_custom_name;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_call_custom_name = itemView.findViewById(R.id.tv_call_custom_name);
        }

    }
}
