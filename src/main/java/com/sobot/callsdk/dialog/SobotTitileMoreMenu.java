/*
 * Passes every argument straight to SobotTitileMoreMenuV6 and adds no behaviour of its own.
 */
package com.sobot.callsdk.dialog;

import android.content.Context;

import com.sobot.callbase.dialog.SobotActionItem;
import com.sobot.callsdk.v6.dialog.SobotTitileMoreMenuV6;

import java.util.List;

/**
 * v1 标题栏的下拉菜单：与 v6 的 SobotTitileMoreMenuV6 是同一个菜单，只是 v1 页面用本类的名字和回调接口。
 */
public class SobotTitileMoreMenu extends SobotTitileMoreMenuV6 {

	public SobotTitileMoreMenu(Context context, List<SobotActionItem> list, int type, boolean isShowCheck,
							   PopItemClick popItemClick) {
		super(context, list, type, isShowCheck, popItemClick);
	}

	/**
	 * Because it extends the V6 callback, any implementation can be handed to the V6 constructor
	 * unchanged; it declares no methods of its own.
	 */
	public interface PopItemClick extends SobotTitileMoreMenuV6.PopItemClick {
	}
}
