/*
 * Lists summary classification entries with their names and optional codes, highlights the current
 * search term in both, and shows an arrow on entries that have child directories. setDate stores
 * the term and redraws every row. Taps go to the OnItemClickListener passed to the constructor: a
 * row tap calls onItemClick, and a checkbox tap calls onItemCheck only when any level may be
 * chosen. The checkbox state comes from each entry's isChecked flag, which this adapter reads but
 * never changes.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.model.SobotSummaryClassifies;
import com.sobot.callsdk.R;

import java.util.List;

public class CallClassifyAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<SobotSummaryClassifies> list;
    // 0: 任意层级可选；1: 仅末级可选
    private int summaryClassificationLevelLimit = 0;
    /**
     * Search term to highlight. It starts empty and is replaced only through setDate.
     */
    private String select = "";

    public CallClassifyAdapter(Context context, List<SobotSummaryClassifies> list, int summaryClassificationLevelLimit, OnItemClickListener listener) {
        mContext = context;
        this.list = list;
        this.summaryClassificationLevelLimit = summaryClassificationLevelLimit;
        this.itemClickListener = listener;
    }

    /**
     * Returns the same list the adapter draws from, so changes made through it show after the
     * adapter is notified.
     */
    public List<SobotSummaryClassifies>

    getList() {
        return list;
    }

    public interface OnItemClickListener {
        void onItemClick(SobotSummaryClassifies classify, int pos);

        void onItemCheck(SobotSummaryClassifies classify, int pos);
    }

    /**
     * If the constructor receives null here, both row taps and checkbox taps are ignored.
     */
    private OnItemClickListener itemClickListener;

    /**
     * Setting the term rebinds all rows, so every visible name and code is recoloured against the
     * new term.
     */
    public void setDate(String select) {
        this.select = select;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.sobot_item_select_classify, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
        SobotSummaryClassifies checkin = list.get(pos);
        MyViewHolder stringViewHolder = (MyViewHolder) holder;
        if (checkin != null) {
            String className = checkin.getClassifyName();
            SpannableString spannableString = new SpannableString(className);
            // Only the first match is coloured. With select "ab" and name "xabab", indexOf gives 1
            // and the span covers characters 1 to 3.
            if (className.contains(select))
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#09AEB0")), className.indexOf(select), className.indexOf(select) + select.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            stringViewHolder.tv_classify_name.setText(spannableString);
            stringViewHolder.cb_group.setChecked(checkin.
                    isChecked());
            // Level limit 0 lets any entry be checked, so the box is shown and a tap on it is
            // reported through onItemCheck.
            if (summaryClassificationLevelLimit == 0) {
                stringViewHolder.cb_group.setVisibility(View.VISIBLE);
                stringViewHolder.cb_group.setClickable(true);
                stringViewHolder.cb_group.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemCheck(checkin, pos);
                        }
                    }
                });
            } else if (summaryClassificationLevelLimit ==
                    1) {
                // Limit 1 allows only leaf entries. The box is not clickable, so row taps carry
                // the choice, and it is hidden on entries that have child directories.
                stringViewHolder.cb_group.setClickable(false);
                if (checkin.isHasSonDirectory()) {
                    stringViewHolder.cb_group.setVisibility(View.GONE);
                } else {
                    stringViewHolder.cb_group.setVisibility(View.VISIBLE);
                }
            }
            // The code line is hidden when the entry has no code; otherwise it is highlighted the
            // same way as the name.
            if (!TextUtils.isEmpty(checkin.getClassifyCode())) {
                String code = checkin.getClassifyCode();
                SpannableString codeString = new SpannableString(code);
                if (code.contains(select))
                    codeString.setSpan(new ForegroundColorSpan(Color.parseColor("#09AEB0")), code.indexOf(select), code.indexOf(select) + select.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                stringViewHolder.tv_classfiy_code.setText(codeString);
                stringViewHolder.tv_classfiy_code.setVisibility(View.VISIBLE);
            } else {
                stringViewHolder.tv_classfiy_code.setVisibility(View.GONE);
            }
            // The arrow marks entries with children, the same flag that hides the checkbox under
            // limit 1.
            if (checkin.isHasSonDirectory()) {
                stringViewHolder.iv_arrow.setVisibility(View.VISIBLE);
            } else {
                stringViewHolder.iv_arrow.
                        setVisibility(View.GONE);
            }
            // The listener captures the entry and position from this bind. Rebinding replaces it,
            // so a reused holder reports its current row.
            stringViewHolder.itemView.
                    setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(checkin, pos);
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
        private TextView tv_classify_name;
        private TextView tv_classfiy_code;
        private CheckBox cb_group;
        private ImageView iv_arrow;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_classify_name = itemView.findViewById(R.id.tv_classify_name);
            tv_classfiy_code = itemView.findViewById(R.id.tv_classfiy_code);
            cb_group = itemView.findViewById(R.id.cb_group);
            iv_arrow = itemView.findViewById(R.id.iv_arrow);
        }

    }
}
