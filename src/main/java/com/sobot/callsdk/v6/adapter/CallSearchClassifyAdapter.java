/*
 * Shows summary classifications found by a search, each with its full path, an optional code, a
 * check box, and an arrow when it has children. Paths are built by walking parent ids through
 * allData, the complete classification list, while list holds only the rows to display. setDate
 * stores a key and redraws, so the key's first match in the path and in the code is colored.
 * Whether the box can be tapped depends on the level limit. Taps on the box and on the row go to
 * the two OnItemClickListener methods with the item and its bound position.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.model.SobotSummaryClassifies;
import com.sobot.callsdk.R;

import java.util.List;

public class CallSearchClassifyAdapter extends RecyclerView.Adapter{
    /**
     * 声明数据源
     */
    private List<SobotSummaryClassifies> list;
    private Context mContext;
    //分类选择层级限制：0 任意分类可选，1 只能选择最后的子类
    private int summaryClassificationLevelLimit=0;
    //获取到的总的分类数据
    private List<SobotSummaryClassifies> allData;
    private OnItemClickListener itemClickListener;
    /**
     * An empty key matches at index 0 with zero length, so nothing is colored until setDate sets a
     * real key.
     */
    private String select = "";

    public CallSearchClassifyAdapter(Context mContext, List<SobotSummaryClassifies> list,
                                     List<SobotSummaryClassifies> allData, int limit,
                                     OnItemClickListener itemClickListener) {
        this.mContext = mContext;
        this.list = list;
        this.allData = allData;
        this.summaryClassificationLevelLimit = limit;
        this.itemClickListener = itemClickListener;
    }

    /**
     * 获取列表数据
     *
     * @return list
     */
    public List<SobotSummaryClassifies> getList() {
        return list;
    }
    /**
     * Stores the key and redraws all rows, because both the title and the code highlights depend
     * on it.
     */
    public void setDate(String key){
        this.select = key;
        notifyDataSetChanged();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_classify_name;
        private TextView tv_classfiy_code;
        private CheckBox cb_group;
        private ImageView iv_arrow;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_classify_name = (TextView)itemView.findViewById(R.id.tv_classify_name);
            tv_classfiy_code = (TextView)itemView.findViewById(R.id.tv_classfiy_code);
            cb_group = (CheckBox) itemView.findViewById(R.id.cb_group);
            iv_arrow = (ImageView) itemView.findViewById(R.id.iv_arrow);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        //得到ViewHolder
        View view = LayoutInflater.from(mContext).inflate(R.layout.sobot_item_select_classify,viewGroup,false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int index) {
        final SobotSummaryClassifies checkin = list.get(index);
        MyViewHolder vh = (MyViewHolder) viewHolder;
        if (checkin!=null){
            String title = checkin.getClassifyName();
            // A parent id of "1" shows the bare name. Every other item shows its path from
            // getParendPath, for example "Sales/Refund" for Refund under Sales.
            if (!"1".equals(checkin.getClassifyParentId())){
                title = getParendPath(checkin);
            }
            SpannableString spannableString = new SpannableString(title);
            if (title.contains(select)) {
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#09AEB0")),
                        title.indexOf(select), title.indexOf(select) + select.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            vh.tv_classify_name.setText(spannableString);
            // The box only mirrors isChecked and has no change listener. The model changes only if
            // onSearchItemCheck changes it.
            vh.cb_group.setChecked(checkin.isChecked());
            if (summaryClassificationLevelLimit==0){
                //可以选择总分类
                vh.cb_group.setVisibility(View.VISIBLE);
                vh.cb_group.setClickable(true);
                vh.cb_group.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemClickListener!=null){
                            // index is the position at bind time. It is captured in the listener,
                            // so it goes stale if rows move without a rebind.
                            itemClickListener.onSearchItemCheck(checkin,index);
                        }
                    }
                });
            }else if (summaryClassificationLevelLimit==1){
               //只能选择最后的子类
                vh.cb_group.setClickable(false);
                // In mode 1 the box is not clickable and is shown only for items without children.
                // There it serves purely as an indicator.
                if(checkin.isHasSonDirectory()){
                    vh.cb_group.setVisibility(View.GONE);
                }else{
                    vh.cb_group.setVisibility(View.VISIBLE);
                }
            }
            // The code line is hidden when the code is empty. When it is shown, the first match of
            // the key is colored in the same way as the title.
            if (!TextUtils.isEmpty(checkin.getClassifyCode())){
                String code = checkin.getClassifyCode();
                SpannableString codeSpan = new SpannableString(code);
                if (code.contains(select)) {
                    codeSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#09AEB0")),
                            code.indexOf(select), code.indexOf(select) + select.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                vh.tv_classfiy_code.setText(codeSpan);
                vh.tv_classfiy_code.setVisibility(View.VISIBLE);
            }else {
                vh.tv_classfiy_code.setVisibility(View.GONE);
            }
            // The arrow marks items that have child classifications. Its visibility is set in both
            // cases because holders are reused.
            if(checkin.isHasSonDirectory()){
                vh.iv_arrow.setVisibility(View.VISIBLE);
            }else{
                vh.iv_arrow.setVisibility(View.GONE);
            }

           vh.itemView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                    if (itemClickListener!=null){
                        // The row tap reaches onSearchItemClick in every limit mode, including
                        // when the box is hidden.
                        itemClickListener.onSearchItemClick(checkin,index);
                    }
               }
           });

        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Recursively prepends ancestor names. It finds the entry in allData whose id equals this
     * item's parent id and joins the two with "/". It stops at parent id "-1", or when no parent
     * is found, and returns just the name. For example, Refund with parent 7 and Sales with id 7
     * and parent -1 give "Sales/Refund".
     */
    private String getParendPath(SobotSummaryClassifies temp){
        String path = temp.getClassifyName();
        if (!"-1".equals(temp.getClassifyParentId())){
            for(int i=0; i<allData.size();i++){
                if (temp.getClassifyParentId().equals(allData.get(i).getId())){
                    return getParendPath(allData.get(i))+"/"+path;
                }
            }
            return path;
        }else {
           return path;
        }
    }

    /**
     * onSearchItemClick fires on a row tap in any mode, while onSearchItemCheck fires only from
     * the check box when the limit is 0.
     */
    public interface OnItemClickListener{
        void onSearchItemClick(SobotSummaryClassifies checkin,int pos);
        void onSearchItemCheck(SobotSummaryClassifies checkin,int pos);
    }
}
