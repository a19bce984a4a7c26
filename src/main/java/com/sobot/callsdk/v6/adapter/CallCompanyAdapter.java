/*
 * Lists companies by name, puts a tick on the currently chosen one, and colours the search term
 * set through setDate. The chosen company is matched by enterprise id, so a different
 * EnterPriseModel object with the same id still shows as selected. A row tap stores that company
 * as the new choice and passes it to DialogItemOnClick.selectItem.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.model.EnterPriseModel;
import com.sobot.callsdk.R;
import com.sobot.callsdk.v6.dialog.DialogItemOnClick;

import java.util.List;

public class CallCompanyAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<EnterPriseModel> list;
    private DialogItemOnClick listener;
    private String select = "";
    /**
     * The chosen company. It may be null, in which case no row is ticked.
     */
    private EnterPriseModel selectCompany;

    public CallCompanyAdapter(Context context, List<EnterPriseModel> list, EnterPriseModel selectCompany, DialogItemOnClick listener) {
        mContext = context;
        this.list = list;
        this.listener = listener;
        this.selectCompany = selectCompany;
    }

    /**
     * Replaces the highlight term and rebinds all rows to recolour the names.
     */
    public void setDate(String select) {
        this.select = select;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.sobot_item_select_exts, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        EnterPriseModel checkin = list.get(i);
        MyViewHolder stringViewHolder = (MyViewHolder) holder;
        if (checkin != null) {
            // Null or empty names are skipped, and the highlight covers only the first match of
            // the term.
            if (!TextUtils.isEmpty(checkin.getEnterpriseName())) {
                String name = checkin.getEnterpriseName();
                SpannableString nameString = new SpannableString(name);
                if (name.contains(select))
                    nameString.setSpan(new ForegroundColorSpan(Color.parseColor("#09AEB0")), name.indexOf(select), name.indexOf(select) + select.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                stringViewHolder.tv_ext.setText(nameString);
            }

            // The id check calls equals on the chosen company's id, so that id must be non-null
            // whenever a company is chosen.
            if (selectCompany != null && selectCompany.getEnterpriseId().equals(checkin.getEnterpriseId())) {
                stringViewHolder.iv_exts.setVisibility(View.VISIBLE);
            } else {
                stringViewHolder.iv_exts.setVisibility(View.GONE);
            }
            stringViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The new choice is kept only when a listener exists. Other rows' ticks
                        // update on their next rebind, because no notify call is made here.
                        selectCompany = checkin;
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
