/*
 * Shows a list of strings with a tick on the one at selectIndex, for single-choice pickers. A row
 * tap records the tapped position and passes it to the DialogItemOnClick listener's selectItem.
 */
package com.sobot.callsdk.v6.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callsdk.R;
import com.sobot.callsdk.v6.dialog.DialogItemOnClick;

import java.util.List;

/**
 * 字符串单选列表的适配器
 */
public class CallCommonAdapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * Position whose tick is shown. -1 matches no row, so nothing is ticked until a valid index is
     * given or a row is tapped.
     */
    private int selectIndex = -1;
    private List<String> list;
    private DialogItemOnClick listener;

    public CallCommonAdapter(Context context, List<String> list, int selIndex, DialogItemOnClick listener) {
        mContext = context;
        this.list = list;
        this.listener = listener;
        this.selectIndex = selIndex;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.sobot_item_select_exts, viewGroup, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int findIndex) {
        String checkin = list.get(findIndex);
        MyViewHolder stringViewHolder = (MyViewHolder) holder;
        if (checkin != null) {
            stringViewHolder.tv_ext.setText(checkin);
            // Compares positions, not strings, so duplicate strings can still be told apart and
            // only the one at selectIndex is ticked.
            if (selectIndex == findIndex) {
                stringViewHolder.iv_exts.setVisibility(View.VISIBLE);
            } else {
                stringViewHolder.iv_exts.setVisibility(View.GONE);
            }
            stringViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // selectIndex changes only when a listener is set. The adapter makes no
                        // notify call here, so the tick moves when rows are next rebound.
                        selectIndex = findIndex;
                        listener.selectItem(findIndex);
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
