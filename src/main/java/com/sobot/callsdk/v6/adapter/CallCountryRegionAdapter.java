/*
 * Lists countries or regions with their calling codes and ticks each entry whose own isSelect flag
 * is set. A row tap sets that entry's flag to true and hands it to
 * SelectCountryDialog.CountryRegionListener. Clearing the flag on other entries is not done here.
 */
package com.sobot.callsdk.v6.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.model.SobotCountryRegion;
import com.sobot.callsdk.R;
import com.sobot.callsdk.v6.dialog.SelectCountryDialog;

import java.util.List;

/**
 * 区号选择通用的适配器
 */
public class CallCountryRegionAdapter extends RecyclerView.Adapter {

    private Context mContext;

    private List<SobotCountryRegion> list;

    private SelectCountryDialog.CountryRegionListener listener;

    public CallCountryRegionAdapter(Context context, List<SobotCountryRegion> list, SelectCountryDialog.CountryRegionListener listener) {
        mContext = context;
        this.list = list;
        this.listener = listener;
    }

    /**
     * Returns the same list instance the adapter reads, so callers can change selection flags in
     * place.
     */
    public List<SobotCountryRegion>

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
        SobotCountryRegion checkin = list.get(i);
        CallCountryRegionAdapter.MyViewHolder stringViewHolder = (CallCountryRegionAdapter.MyViewHolder) holder;
        if (checkin != null) {
            // Builds the label as name, two spaces, a plus sign and the code. For example, name N
            // with code 44 gives 'N  +44'.
            stringViewHolder.tv_ext.setText(checkin.getName() + " " + " +" + checkin.getCallingCode());
            // Each row's tick follows its own model's flag, so more than one row shows a tick if
            // several flags are true.
            if (checkin.isSelect()) {
                stringViewHolder.iv_exts.setVisibility(View.VISIBLE);
            } else {
                stringViewHolder.iv_exts.setVisibility(View.GONE);
            }
            stringViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The flag is set only when a listener exists, so a tap with no listener
                        // changes nothing.
                        checkin.setSelect(true);
                        listener.selectCountryRegion(checkin);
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
