/*
 * Shows a list of QueueAgentCheckin entries, each as a queue name with a check box. The check
 * state is kept on the entries themselves through isSelected and setSelected. Tapping the row or
 * the box writes the new state straight into the list given to the constructor. The caller can
 * then read the selections back from that same list, for example through getList.
 */
package com.sobot.callsdk.v6.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.model.QueueAgentCheckin;
import com.sobot.callsdk.R;

import java.util.List;

public class CallGroupAdapter  extends RecyclerView.Adapter{
    /**
     * 声明数据源
     */
    private List<QueueAgentCheckin> list;
    private Context mContext;

    public CallGroupAdapter(Context mContext, List<QueueAgentCheckin> list) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * 获取列表数据
     *
     * @return list
     */
    public List<QueueAgentCheckin> getList() {
        // Returns the same list reference held since construction, so its entries carry every
        // selection made in the list.
        return list;
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_group_name;
        private CheckBox cb_group;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_group_name = (TextView)itemView.findViewById(R.id.tv_group_name);
            cb_group = (CheckBox) itemView.findViewById(R.id.cb_group);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        //得到ViewHolder
        View view = LayoutInflater.from(mContext).inflate(R.layout.sobot_item_select_group,viewGroup,false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final QueueAgentCheckin checkin = list.get(i);
        final MyViewHolder vh = (MyViewHolder) viewHolder;
        if (checkin!=null){
            vh.tv_group_name.setText(checkin.getQueueName());
            // 复用的ViewHolder可能还挂着上一项的监听，先移除再设置选中状态
            vh.cb_group.setOnCheckedChangeListener(null);
            // This must come after the listener is removed above. Otherwise setChecked would fire
            // the old listener and write this item's state into the entry the holder showed
            // before.
            vh.cb_group.setChecked(checkin.isSelected());
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A row tap flips the model first and then mirrors it in the box. The box's
                    // change listener then sets the same value again, so the model and the box
                    // stay in step.
                    checkin.setSelected(!checkin.isSelected());
                    vh.cb_group.setChecked(checkin.isSelected());
                }
            });

            vh.cb_group.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // A direct tap on the box reaches the model only through this listener.
                    checkin.setSelected(b);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}
