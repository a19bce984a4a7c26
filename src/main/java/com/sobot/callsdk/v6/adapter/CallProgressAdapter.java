/*
 * Lists SobotSummaryProgress items by name and marks selected ones with a check icon and bold
 * text. A row tap sets that item's select flag and passes the item to the DialogItemOnClick
 * listener. This class itself neither clears the flags on other items nor calls any notify method.
 */
package com.sobot.callsdk.v6.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.model.SobotSummaryProgress;
import com.sobot.callsdk.R;
import com.sobot.callsdk.v6.dialog.DialogItemOnClick;

import java.util.List;

public class CallProgressAdapter  extends RecyclerView.Adapter{
    /**
     * 声明数据源
     */
    private List<SobotSummaryProgress> list;
    private Context mContext;
    private DialogItemOnClick listener;

    public CallProgressAdapter(Context mContext, List<SobotSummaryProgress> list, DialogItemOnClick listener) {
        this.mContext = mContext;
        this.list = list;
        this.listener = listener;
    }

    /**
     * 获取列表数据
     *
     * @return list
     */
    public List<SobotSummaryProgress> getList() {
        // Returns the list reference given at construction, so callers see the select flags set by
        // row taps.
        return list;
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_ext;
        private ImageView iv_exts;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_ext = (TextView)itemView.findViewById(R.id.tv_ext);
            iv_exts = (ImageView) itemView.findViewById(R.id.iv_exts);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        //得到ViewHolder
        View view = LayoutInflater.from(mContext).inflate(R.layout.sobot_item_select_exts,viewGroup,false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final SobotSummaryProgress checkin = list.get(i);
        MyViewHolder vh = (MyViewHolder) viewHolder;
        if (checkin!=null){
            vh.tv_ext.setText(checkin.getProgressName());
            // Both branches set the icon and the typeface because holders are reused. Otherwise
            // the bold style of a selected row would carry over to an unselected one.
            if (checkin.isSelect()) {
                vh.iv_exts.setVisibility(View.VISIBLE);
                vh.tv_ext.setTypeface(null, Typeface.BOLD);
            }else{
                vh.tv_ext.setTypeface(null,Typeface.NORMAL);
                vh.iv_exts.setVisibility(View.GONE);
            }
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   // Without a listener the tap does nothing at all, and the select flag is not
                   // set either.
                   if (listener!=null){
                       // The flag is set before the listener is called, so the listener already
                       // sees the item as selected.
                       checkin.setSelect(true);
                       listener.selectItem(checkin);
                   }
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
