/*
 * Shows a bottom dialog listing queue check-in entries in a vertical RecyclerView, with a cancel
 * control and a confirm button. initView builds the adapter over the current list, substituting an
 * empty list for null. initData then shows either the list area or a no-data text, depending on
 * whether the list has entries. Confirm hands the dialog's whole list to the listener and closes.
 */
package com.sobot.callsdk.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.model.QueueAgentCheckin;
import com.sobot.callsdk.R;
import com.sobot.callsdk.v6.adapter.CallGroupAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectGroupDialog extends SobotBottomDialog implements View.OnClickListener {

	private LinearLayout coustom_pop_layout;
	private LinearLayout sobot_negativeButton;
	private TextView tv_nodata;
	private LinearLayout ll_have_data;
	private Button btn_confirm;
	private RecyclerView rv_list;
	private Activity activity;
	private GruopListener listener;
	/**
	 * This is the list reported on confirm and the list the adapter is built over. setData can
	 * replace it, and it is never null once initView has run.
	 */
	private List<QueueAgentCheckin> data;
	private CallGroupAdapter adapter;

	public SelectGroupDialog(Activity context, GruopListener listener, List<QueueAgentCheckin> data) {
		super(context);
		activity = context;
		this.listener = listener;
		this.data = data;
	}

	@Override
	protected int getLayout() {
		return R.layout.call_dialog_select_group;
	}

	@Override
	protected View getDialogContainer() {
		if (coustom_pop_layout == null) {
			coustom_pop_layout = (LinearLayout) findViewById(R.id.sobot_container);
		}
		return coustom_pop_layout;
	}

	@Override
	protected void initData() {
		if (data != null && data.size() > 0) {
			tv_nodata.setVisibility(View.GONE);
			ll_have_data.setVisibility(View.VISIBLE);
		} else {
			ll_have_data.setVisibility(View.GONE);
			tv_nodata.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A null argument keeps the current list. Once the views exist, the list is handed to a new
	 * adapter and the no-data view is refreshed.
	 */
	public void setData(List<QueueAgentCheckin> data) {
		if (data != null) {
			this.data = data;
		}
		// Only initView assigns adapter, so this check stops setData from touching rv_list and the
		// no-data views before they are looked up. A call made before that just stores the list
		// for initView to use.
		if (adapter != null) {
			adapter = new CallGroupAdapter(activity, this.data);
			rv_list.setAdapter(adapter);
			initData();
		}
	}

	@Override
	protected void initView() {
		sobot_negativeButton = (LinearLayout) findViewById(R.id.sobot_negativeButton);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		ll_have_data = (LinearLayout) findViewById(R.id.ll_have_data);
		rv_list = (RecyclerView) findViewById(R.id.rv_list);
		// Replacing null here means neither the adapter nor a later confirm ever receives a null
		// list.
		if (data == null) {
			data = new ArrayList<>();
		}
		adapter = new CallGroupAdapter(activity, data);
		LinearLayoutManager layoutmanager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
		rv_list.setLayoutManager(layoutmanager);
		rv_list.setAdapter(adapter);
		sobot_negativeButton.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == sobot_negativeButton) {
			dismiss();
		} else if (btn_confirm == v) {
			if (listener != null) {
				// The listener gets the entire list, not a single picked entry. With no listener
				// set, the dialog still closes.
				listener.selectGroup(data);
			}
			dismiss();
		}
	}

	@Override
	public void dismiss() {
		// Closing only while showing, and ignoring exceptions, lets both click paths call dismiss
		// even after the window is already gone.
		try {
			if (isShowing()) {
				super.dismiss();
			}
		} catch (Exception e) {
		}
	}

	public interface GruopListener {

		void selectGroup(List<QueueAgentCheckin> data);
	}


}
