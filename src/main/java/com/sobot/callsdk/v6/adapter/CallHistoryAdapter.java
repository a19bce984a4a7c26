/*
 * Renders call records as rows. Each row shows the call direction and missed state through its
 * icon and name color, plus the start time, the customer nick, the number with province and city,
 * and an optional transfer or consult label. setDate stores a search key and rebinds every row, so
 * the first match of that key in the nick and in the number line is colored. A row tap passes its
 * record to the OnItemClickListener given at construction, if there is one.
 */
package com.sobot.callsdk.v6.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.api.utils.SobotCallUtils;
import com.sobot.callbase.utils.SobotStringUtils;
import com.sobot.callsdk.R;
import com.sobot.callsdk.model.SobotCallRecordEntity;

import java.util.List;

public class CallHistoryAdapter extends RecyclerView.Adapter{
    /**
     * 声明数据源
     */
    private List<SobotCallRecordEntity> mData;
    private Context mContext;
    /**
     * Search key. It starts empty, and an empty key matches at index 0 with zero length, so no
     * text is colored until setDate supplies a non-empty key.
     */
    private String select = "";

    public CallHistoryAdapter(Context context, List<SobotCallRecordEntity> datas, OnItemClickListener onItemClickListener) {
        mContext = context;
        mData = datas;
        this.itemListener = onItemClickListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_call_status;
        TextView tv_call_custom_name;
        TextView tv_call_custom_phone;
        TextView tv_call_time;
        TextView tv_call_custom_label;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_call_status = (ImageView) itemView.findViewById(R.id.iv_call_status);
            tv_call_custom_name = (TextView)itemView.findViewById(R.id.tv_call_custom_name);
            tv_call_custom_phone = (TextView)itemView.findViewById(R.id.tv_call_custom_phone);
            tv_call_time = (TextView)itemView.findViewById(R.id.tv_call_time);
            tv_call_custom_label = (TextView)itemView.findViewById(R.id.tv_call_custom_label);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        //得到ViewHolder
        View view = LayoutInflater.from(mContext).inflate(R.layout.sobot_item_call_history,viewGroup,false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }
    /**
     * Replaces the key and redraws every row through notifyDataSetChanged, because every visible
     * highlight depends on it.
     */
    public void setDate(String key){
        this.select = key;
        notifyDataSetChanged();
    }

    private OnItemClickListener itemListener;
    public interface OnItemClickListener {
        void onItemClick(SobotCallRecordEntity summary);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final ViewHolder vh = (ViewHolder) viewHolder;
        final SobotCallRecordEntity info = mData.get(i);

        // Call type 2 uses the inbound icons, and every other value is treated as outbound. Each
        // branch first sets the normal gray color, because holders are reused and a red color from
        // a previous row would otherwise remain.
        if (info.getCallType()==2){//呼入
            vh.iv_call_status.setImageResource(R.drawable.sobot_call_in);
            vh.tv_call_custom_name.setTextColor(mContext.getResources().getColor(R.color.call_wenzi_gray1));
            // A result of 1 or a bridge time of 0 counts as unanswered, which gives a red name and
            // the unanswered icon. For example, an inbound call with bridge time 0 shows
            // call_unanswered_in.
            if (info.getCallResult()==1 || info.getBridgeTime()==0){
                vh.tv_call_custom_name.setTextColor(mContext.getResources().getColor(R.color.sobot_call_wenzi_red));
                vh.iv_call_status.setImageResource(R.drawable.call_unanswered_in);
            }
        }else {
            vh.iv_call_status.setImageResource(R.drawable.call_icon_out);
            vh.tv_call_custom_name.setTextColor(mContext.getResources().getColor(R.color.call_wenzi_gray1));
            if (info.getCallResult()==1 || info.getBridgeTime()==0) {
                vh.tv_call_custom_name.setTextColor(mContext.getResources().getColor(R.color.sobot_call_wenzi_red));
                vh.iv_call_status.setImageResource(R.drawable.call_unanswered);
            }
        }
        vh.tv_call_time.setText(SobotCallUtils.formatCallRecordTime(mContext,info.getStartTime()));
        if (!SobotStringUtils.isEmpty(info.getCustomerNick())){
            String nick = info.getCustomerNick();
            SpannableString spannableString = new SpannableString(nick);
            // Only the first occurrence is colored. For nick "Li Lei" and key "Le", indexOf gives
            // 3 and the span covers characters 3 to 5.
            if (nick.contains(select)) {
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#09AEB0")),
                        nick.indexOf(select), nick.indexOf(select) + select.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            vh.tv_call_custom_name.setText(spannableString);
        }else {
            // When there is no nick, the fixed unknown-customer string is shown without any
            // highlighting.
            vh.tv_call_custom_name.setText(R.string.call_unknown_customer);
        }
        String atrr;
        // The location appears only when both province and city are present, joined as
        // "Province/City". If either is missing, the line ends with the two spaces after the
        // number.
        if (TextUtils.isEmpty(info.getAreaProvince()) || TextUtils.isEmpty(info.getAreaCity())){
            atrr = "";
        }else {
            atrr = info.getAreaProvince()+"/"+info.getAreaCity();
        }

        String phone = info.getScreenNumber()+"  "+atrr;
        SpannableString spannableString = new SpannableString(phone);
        // The key is matched against this combined text, so it can hit either the number or the
        // location part.
        if (phone.contains(select)) {
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#09AEB0")),
                    phone.indexOf(select), phone.indexOf(select) + select.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        vh.tv_call_custom_phone.setText(spannableString);
        // Dial type 2 uses the transfer format and type 3 the consult format, each filled with the
        // source agent name or with an empty string. Any other type hides the label, which matters
        // because a reused holder may still show one.
        if (info.getDialType() == 2){
            vh.tv_call_custom_label.setVisibility(View.VISIBLE);
            String str = mContext.getResources().getString(R.string.call_str_transfer);
            vh.tv_call_custom_label.setText(String.format(str, !TextUtils.isEmpty(info.getFromAgentName()) ? info.getFromAgentName() : ""));
        }else if (info.getDialType() == 3){
            vh.tv_call_custom_label.setVisibility(View.VISIBLE);
            String str = mContext.getResources().getString(R.string.call_str_zixun);
            vh.tv_call_custom_label.setText(String.format(str, !TextUtils.isEmpty(info.getFromAgentName()) ? info.getFromAgentName() : ""));
        }else {
            vh.tv_call_custom_label.setVisibility(View.GONE);
        }
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The captured record is the one bound at this position, and the tap is ignored
                // when no listener was given.
                if (itemListener!=null){
                    itemListener.onItemClick(info);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


}
