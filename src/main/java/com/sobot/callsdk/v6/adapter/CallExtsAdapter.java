/*
 * Lists extension numbers and marks the one whose model has isSelect set with a tick and bold
 * text. A row tap sets that model's flag and passes it to SelectExtDialog.ExtsListener.selectExts.
 * The adapter never clears flags on other entries.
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

import com.sobot.callbase.model.SobotExtensionEntity;
import com.sobot.callsdk.R;
import com.sobot.callsdk.v6.dialog.SelectExtDialog;

import java.util.List;

public class CallExtsAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<SobotExtensionEntity> list;
    private SelectExtDialog.ExtsListener listener;

    public CallExtsAdapter(Context context, List<SobotExtensionEntity> list, SelectExtDialog.ExtsListener listener) {
        mContext = context;
        this.list = list;
        this.listener = listener;
    }

    /**
     * Returns the live list, so a caller can reset selection flags before notifying the adapter.
     */
    public List<SobotExtensionEntity>

    getList() {
        return list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.sobot_item_select_exts, viewGroup, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        SobotExtensionEntity checkin = list.get(i);
        MyViewHolder stringViewHolder = (MyViewHolder) holder;
        if (checkin != null) {
            // Shows the extension text exactly as the model returns it.
            stringViewHolder.tv_ext.setText(checkin.getExt());
            // Both branches set the typeface and tick visibility, because a recycled holder may
            // still show bold text and a tick from an earlier selected row.
            if (checkin.isSelect()) {
                stringViewHolder.iv_exts.setVisibility(View.VISIBLE);
                stringViewHolder.tv_ext.setTypeface(null, Typeface.BOLD);
            } else {
                stringViewHolder.tv_ext.setTypeface(null, Typeface.NORMAL);
                stringViewHolder.iv_exts.setVisibility(View.GONE);
            }
            stringViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The flag is set only when a listener exists; without one, a tap does
                        // nothing.
                        checkin.setSelect(true);
                        listener.selectExts(checkin);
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
