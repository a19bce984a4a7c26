/*
 * Binds the contact rows of a call task to a RecyclerView. Each list item that is a
 * SobotCallTaskDetailsEntity shows its screen number, dial count and contact name in the
 * sobot_item_call_task_detail layout. Tapping a row hands that list item to the supplied
 * listener's onItemClick.
 */
package com.sobot.callsdk.v1.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callsdk.R;
import com.sobot.callsdk.v1.entity.SobotCallTaskDetailsEntity;
import com.sobot.utils.SobotStringUtils;

import java.util.List;

/**
 * <p>
 * 类说明：呼叫中心-联系人adapter
 */
public class SobotCallTaskDetailAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Held by reference, not copied, so the caller's later changes to the list reach getItemCount
     * and binding; items of other types are counted but get no text.
     */
    private List<Object> mData;
    private int status;

    public SobotCallTaskDetailAdapter(Context mContext, List<Object> mData, int status,
                                      OnItemClickListener mListener) {
        this.mContext = mContext;
        this.mData = mData;
        this.status = status;
        this.clickListener = mListener;
    }

    private OnItemClickListener clickListener;

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.sobot_item_call_task_detail, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MyViewHolder vh = (MyViewHolder) holder;
        // Items of any other type skip text binding but still get the click listener below.
        if (mData.get(position) instanceof SobotCallTaskDetailsEntity) {
            SobotCallTaskDetailsEntity entity = (SobotCallTaskDetailsEntity) mData.get(position);
            // A null entity, or one with an empty screen number, gets no text set, so the row
            // keeps whatever its views already hold.
            if (entity != null && !TextUtils.isEmpty(entity.getScreenNumber())) {
                vh.call_task_phone.setText(entity.getScreenNumber());
                // Appending "" makes a String, so an int count is shown as text rather than being
                // taken by setText(int) as a string resource id.
                vh.call_task_call_num.setText(entity.getDialCount() + "");
                // When SobotStringUtils.isEmpty reports the name empty, "--" is shown in its
                // place.
                vh.call_contact_name.setText(SobotStringUtils.isEmpty(entity.getContactName()) ? "--" : entity.getContactName());
            }
        }


        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // Passes the raw list item, whatever its type, so the listener has to check it
                    // before casting.
                    clickListener.onItemClick(mData.get(position));
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Looks up the three text views once per inflated row, so binding does not search the view
     * tree again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        public  TextView call_contact_name;  //联系人姓名
        public TextView call_task_call_num; //联系次数
        public TextView call_task_phone;    //联系电话号码

        public MyViewHolder(View itemView) {
            super(itemView);
            call_contact_name = (TextView) itemView.findViewById(R.id.call_contact_name);
            call_task_call_num = (TextView) itemView.findViewById(R.id.call_task_call_num);
            call_task_phone = (TextView) itemView.findViewById(R.id.call_task_phone);
        }
    }

    public interface OnItemClickListener {
        void onItemDetail(Object sobotCallTaskModel);

        void onItemClick(Object sobotCallTaskModel);
    }
}
