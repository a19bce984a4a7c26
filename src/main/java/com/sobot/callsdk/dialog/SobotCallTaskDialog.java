/*
 * Bottom-anchored task dialog offering create-customer, create-plan and cancel buttons, plus a
 * phone number button. The constructor picks the number to show from the data type: a masked call
 * number for a task details model, or the screen number for a task details entity. It also pins
 * the window to the bottom at full display width. onCreate inflates the layout and wires the
 * customer, plan and cancel buttons to the caller's listener. Touches above the popup's area close
 * the dialog.
 */
package com.sobot.callsdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sobot.callbase.api.utils.SobotCallUtils;
import com.sobot.callsdk.R;
import com.sobot.callsdk.v1.entity.SobotCallTaskDetailsEntity;
import com.sobot.callsdk.v1.entity.v1.SobotCallTaskDetailsModel;
import com.sobot.utils.SobotDensityUtil;

/**
 * Des: 任务底部弹窗
 */
public class SobotCallTaskDialog extends Dialog {

	private Context mContext;
	protected View.OnClickListener itemsOnClick;
	protected LinearLayout coustom_pop_layout;
	protected Button btn_customer, btn_cancel, btn_call_up_task_tel, btn_plan;
	protected View btn_call_up_task_tel_line;

	/**
	 * Read once in the constructor and used by onTouchEvent to locate the popup's top edge.
	 */
	protected final int screenHeight;
	private Object data;
	/**
	 * Stays null for any other data type, in which case the number button keeps its layout text.
	 */
	private String userTel;

	public SobotCallTaskDialog(Activity context, View.OnClickListener itemsOnClick,
							   Object data) {
		super(context, R.style.sobot_bottm_dialog_style);
		this.itemsOnClick = itemsOnClick;
		this.mContext = context;
		this.data = data;
		// Only the model branch passes through SobotCallUtils.hidePhone with the model's hidden
		// flag. The entity's screen number is used as given.
		if (data instanceof SobotCallTaskDetailsModel) {
			SobotCallTaskDetailsModel dataModel = (SobotCallTaskDetailsModel) data;
			userTel = SobotCallUtils.hidePhone(dataModel.getCallNO(), dataModel.getHiddenFlag());
		} else if (data instanceof SobotCallTaskDetailsEntity) {
			SobotCallTaskDetailsEntity dataModel = (SobotCallTaskDetailsEntity) data;
			userTel = dataModel.getScreenNumber();
		}
		screenHeight = SobotDensityUtil.getScreenHeight(context);
		Window dialogWindow = getWindow();
		if (dialogWindow != null) {
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

			setParams(context, lp);

			dialogWindow.setAttributes(lp);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sobot_popup_bottom_task);
		initView();
	}

	/* 点击窗口外面部分，Dialog取消 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float x = event.getX();
			float y = event.getY();
			// The popup's top edge is taken as screenHeight minus the popup height, with 20 pixels
			// of slack. For example, screenHeight 2000 and a 600-pixel popup give y > 1380, so a
			// touch at y 1500 keeps the dialog and a touch at y 1000 dismisses it. Either
			// coordinate below -10 also dismisses.
			if (x >= -10 && y >= -10 && y > screenHeight - coustom_pop_layout.getHeight() - 20) {
				// 判断坐标是否在dialog的父层layout上

			} else {
				// 在Dialog外点击,Dialog消失
				dismiss();
			}
		}
		// Every touch is consumed, whether or not it dismisses the dialog.
		return true;
	}

	private void setParams(final Context mContext, WindowManager.LayoutParams lay) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager m = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
		d.getMetrics(dm);
		Rect rect = new Rect();
		if (getWindow() != null) {
			View view = getWindow().getDecorView(); // 获得decorview
			view.getWindowVisibleDisplayFrame(rect);
		}
		// Only the width is set. The display width makes the bottom-gravity window span the
		// screen.
		lay.width = dm.widthPixels;
	}

	protected void initView() {
		btn_customer = (Button) findViewById(R.id.sobot_btn_custom);
		btn_plan = (Button) findViewById(R.id.sobot_btn_plan);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_call_up_task_tel = (Button) findViewById(R.id.btn_call_up_task_tel);
		btn_call_up_task_tel_line = (View) findViewById(R.id.btn_call_up_task_tel_line);
		coustom_pop_layout = (LinearLayout) findViewById(R.id.pop_layout);
		// 设置按钮监听
		btn_customer.setOnClickListener(itemsOnClick);
		btn_plan.setOnClickListener(itemsOnClick);
		btn_cancel.setOnClickListener(itemsOnClick);

		btn_customer.setText(R.string.sobot_create_contact_customer);
		btn_plan.setText(R.string.sobot_create_contact_plan);

		// The plan option is offered only when the data is not an entity.
		if (data instanceof SobotCallTaskDetailsEntity) {
			btn_plan.setVisibility(View.GONE);

			SobotCallTaskDetailsEntity dataModel = (SobotCallTaskDetailsEntity) data;

		} else {
			btn_plan.setVisibility(View.VISIBLE);
		}

		if (!TextUtils.isEmpty(userTel)) {
			btn_call_up_task_tel.setText(userTel);
		}

		// The number button and its divider are shown for every data type.
		btn_call_up_task_tel.setVisibility(View.VISIBLE);
		btn_call_up_task_tel_line.setVisibility(View.VISIBLE);
	}
}
