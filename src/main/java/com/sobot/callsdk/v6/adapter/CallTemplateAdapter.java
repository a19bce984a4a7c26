/*
 * Shows SobotSummaryTemplate items as rows, each with the template name and a check icon that is
 * visible only when the item is flagged as selected. Tapping a row sets that item's flag and hands
 * the item to the DialogItemOnClick listener through selectItem. The adapter neither clears the
 * flag on other items nor calls notify, so icons change only after the caller updates the list and
 * rebinds. getList returns the same list the constructor received.
 */
package com.sobot.callsdk.v6.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.model.SobotSummaryTemplate;
import com.sobot.callsdk.R;
import com.sobot.callsdk.v6.dialog.DialogItemOnClick;

import java.util.List;

/**
 * 模板列表适配器
 */
public class CallTemplateAdapter extends RecyclerView.Adapter {
    //context
    private Context mContext;

    //数据源
    private List<SobotSummaryTemplate> list;
    /**
     * Optional. When it is null, taps leave the item's selected flag untouched.
     */
    private DialogItemOnClick listener;

    public CallTemplateAdapter(Context context, List<SobotSummaryTemplate> date, DialogItemOnClick listener) {
        mContext = context;
        list = date;
        this.listener = listener;
    }
    /**
     * Returns the live list, not a copy, so callers see the selection flags set by taps.
     */
    public List<SobotSummaryTemplate> getList() {
        return list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflater = LayoutInflater.from(mContext).inflate(R.layout.sobot_item_select_exts, parent, false);
        //创建ViewHoder对象
        return new MyViewHolder(inflater);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final SobotSummaryTemplate checkin = list.get(position);
        MyViewHolder vh = (MyViewHolder) holder;
        if (checkin != null) {
            vh.tv_ext.setText(checkin.getTemplateName());
            // Icon visibility is set on every bind from isSelect, because a recycled holder still
            // shows the previous row's state.
            if (checkin.isSelect()) {
                vh.iv_exts.setVisibility(View.VISIBLE);
            } else {
                vh.iv_exts.setVisibility(View.GONE);
            }

            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The flag is set before the callback, so the listener already sees the
                        // item as selected.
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

    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_ext;
        private ImageView iv_exts;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_ext = itemView.findViewById(R.id.tv_ext);
            iv_exts = itemView.findViewById(R.id.iv_exts);
        }
    }
}
