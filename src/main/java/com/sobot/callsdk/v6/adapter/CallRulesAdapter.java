/*
 * Shows outbound display numbers or rules, and isLeft switches between the logic for the left list
 * and the right list. Each row's text is picked from the entity's fields. Entries with isHasSet
 * get a check icon, bold text and the selected view state. A tap passes the entity to
 * ItemOnclickListener, if one was given.
 */
package com.sobot.callsdk.v6.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.model.SobotExplicitRuleEntity;
import com.sobot.callsdk.R;

import java.util.List;

/**
 * Describe :外显号码或规则列表
 */
public class CallRulesAdapter  extends RecyclerView.Adapter{
    /**
     * 声明数据源
     */
    private List<SobotExplicitRuleEntity> list;
    private Context mContext;
    /**
     * Only on the left does the name serve as a text fallback, and only there can the code hide
     * the check icon.
     */
    private boolean isLeft;//左右边不同逻辑
    private ItemOnclickListener listener;

    public CallRulesAdapter(Context context,List<SobotExplicitRuleEntity> list,boolean isLeft,ItemOnclickListener listener) {
        mContext = context;
        this.isLeft = isLeft;
        this.list = list;
        this.listener = listener;
    }

    /**
     * 获取列表数据
     *
     * @return list
     */
    public List<SobotExplicitRuleEntity> getList() {
        // Returns the list reference given at construction.
        return list;
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView call_rules_name;
        private ImageView iv_exts;

        public MyViewHolder(View itemView) {
            super(itemView);
            call_rules_name = (TextView)itemView.findViewById(R.id.call_rules_name);
            iv_exts = (ImageView) itemView.findViewById(R.id.iv_exts);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        //得到ViewHolder
        View view = LayoutInflater.from(mContext).inflate(R.layout.sobot_item_outbound_rules,viewGroup,false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final SobotExplicitRuleEntity  entity= list.get(i);
        MyViewHolder vh = (MyViewHolder) viewHolder;
        if (entity!=null){

            // Each later non-empty field overwrites the earlier one, so the priority is number,
            // then plan name, then name (left list only). For example, name "A", plan "P", number
            // "8001" and nick "Desk" give "8001(Desk)". With the number empty the text is "P", and
            // with every field empty the row is blank.
            String showNmber = "";
            if(isLeft && !TextUtils.isEmpty(list.get(i).getName())){
                showNmber =  list.get(i).getName();
            }
            if(!TextUtils.isEmpty( list.get(i).getPlanName())){
                showNmber = list.get(i).getPlanName();
            }
            if(!TextUtils.isEmpty(list.get(i).getNumber())){
                showNmber = list.get(i).getNumber();
                // The nickname is appended in parentheses only when a number is present. A
                // nickname on its own is never shown.
                if(!TextUtils.isEmpty(list.get(i).getNickName())){
                    showNmber = list.get(i).getNumber() +"("+list.get(i).getNickName() +")";
                }
            }
            vh.call_rules_name.setText(showNmber);
            if (entity.isHasSet()){
                // Setting the row's selected state lets a state-based background react to it. Both
                // branches set it because holders are reused.
                vh.itemView.setSelected(true);
                vh.iv_exts.setVisibility(View.VISIBLE);
                vh.call_rules_name.setTypeface(null, Typeface.BOLD);
            }else{
                vh.itemView.setSelected(false);
                vh.iv_exts.setVisibility(View.GONE);
                vh.call_rules_name.setTypeface(null,Typeface.NORMAL);
            }
            // On the left, a non-empty code other than "1" hides the check icon even for a set
            // entry. The bold text and the selected state stay as they are.
            if(isLeft && !TextUtils.isEmpty(entity.getCode()) && !"1".equals(entity.getCode())){
                vh.iv_exts.setVisibility(View.GONE);
            }

            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener!=null){
                        // The entity captured at bind time is passed on, and the tap is ignored
                        // when no listener exists.
                        listener.itemClick(entity);
                    }

                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface ItemOnclickListener{
        void itemClick(SobotExplicitRuleEntity entity);
    }
}
