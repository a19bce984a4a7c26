/*
 * Lists remind options as rows with a title. When the item's isChecked flag is true, the title
 * takes the theme color and a check image is shown. The adapter only reads that flag at bind time
 * and never changes it. A tap hands the item to the listener, and a new selection shows only after
 * the caller updates the items and notifies the adapter.
 */
package com.sobot.callsdk.v1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callsdk.R;
import com.sobot.callsdk.v1.entity.v1.SobotRemindInfo;

import java.util.List;

/**
 * 备注提醒适配器对象
 */
public class SobotCallPlanRemindAdapter extends RecyclerView.Adapter {
    private Context mContext;// 上下文
    /**
     * Must not hold null elements, because bind calls getDataName on each one without a check.
     */
    private List<SobotRemindInfo> mDate;// 字典数据
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(SobotRemindInfo remindInfo);
    }

    public SobotCallPlanRemindAdapter(Context context, List<SobotRemindInfo> data, OnItemClickListener listener) {
        mContext = context;
        mDate = data;
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.sobot_item_call_remind, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder myHolder = (ViewHolder) holder;
        // Captured as final so the click listener below reports this row's item.
        final SobotRemindInfo infoList = mDate.get(position);
        myHolder.sobot_txt_title.setText(infoList.getDataName());

        // Both branches set the text color and the image visibility, so a recycled row never keeps
        // the previous item's checked look.
        if (infoList.isChecked()) {
            myHolder.sobot_txt_title.setTextColor(mContext.getResources().getColor(R.color.sobot_call_theme_color));
            myHolder.sobot_img_state.setVisibility(View.VISIBLE);
        } else {
            myHolder.sobot_txt_title.setTextColor(mContext.getResources().getColor(R.color.sobot_call_wenzi_gray1));
            myHolder.sobot_img_state.setVisibility(View.GONE);
        }

        myHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(infoList);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mDate.size();
    }

    /**
     * Finds its child views once when the holder is created, so each bind only sets text, color
     * and visibility.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView sobot_txt_title;
        private ImageView sobot_img_state;
        private View sobot_v_line;

        public ViewHolder(View itemView) {
            super(itemView);
            sobot_txt_title = (TextView) itemView.findViewById(R.id.sobot_txt_title);
            sobot_img_state = (ImageView) itemView.findViewById(R.id.sobot_img_state);
            sobot_v_line = (View) itemView.findViewById(R.id.sobot_v_line);
        }
    }

}
