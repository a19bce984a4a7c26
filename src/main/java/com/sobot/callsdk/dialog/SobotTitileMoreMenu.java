package com.sobot.callsdk.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sobot.callbase.dialog.SobotActionItem;
import com.sobot.callsdk.R;

import java.util.List;

/**
 * v1 标题栏的下拉菜单：由菜单项列表生成一个铺满宽度的 PopupWindow（与 v6 的 SobotTitileMoreMenuV6 相同）。
 * 每次 getPopWindow 都重新生成视图；点击菜单项只回调，是否关闭由回调决定。
 */
public class SobotTitileMoreMenu {
	/**
	 * 显示方向
	 */
	public static int TYPE_BOTTOM_CIRCULAR = 1;
	public static int TYPE_TOP_TRIANGLE = 2;
	/**
	 * Stored only; getPopWindow does not read it.
	 */
	private int type = TYPE_TOP_TRIANGLE;

	private Context mContext;
	private List<SobotActionItem> mActionItems;
	private PopItemClick mPopItemClick;
	/**
	 * 为 true 时，isChecked 的菜单项显示对勾并加粗
	 */
	private boolean isShowCheck = false;

	public SobotTitileMoreMenu(Context context, List<SobotActionItem> list, int type, boolean isShowCheck,
							   PopItemClick popItemClick) {
		this.type = type;
		this.mActionItems = list;
		this.mContext = context;
		this.mPopItemClick = popItemClick;
		this.isShowCheck = isShowCheck;
	}

	public PopupWindow getPopWindow() {
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.sobot_h9_pop_title_menu, null);
		LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.sobot_pop_content);
		View v_black = contentView.findViewById(R.id.v_black);
		if (mActionItems != null && mActionItems.size() > 0) {
			for (int i = 0; i < mActionItems.size(); i++) {
				View view = LayoutInflater.from(mContext).inflate(R.layout.sobot_h9_pop_item_title_menu, null);
				TextView title = (TextView) view.findViewById(R.id.sobot_txt_title);

				final SobotActionItem actionItem = mActionItems.get(i);
				title.setText(actionItem.mTitle);
				title.setTextColor(mContext.getResources().getColor(R.color.sobot_call_wenzi_gray1));
				title.setSingleLine(true);
				if (actionItem.mDrawable != null) {
					// 图标按自身大小显示，setCompoundDrawables 需要先设好边界
					actionItem.mDrawable.setBounds(0, 0, actionItem.mDrawable.getMinimumWidth(),
							actionItem.mDrawable.getMinimumHeight());
					title.setCompoundDrawables(actionItem.mDrawable, null, null, null);
					title.setCompoundDrawablePadding(30);
				}
				title.setLineSpacing(0, 1.1f);
				final int index = i;
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mPopItemClick != null) {
							mPopItemClick.onPopItemClick(actionItem, index);
						}
					}
				});

				ImageView gouxuan = (ImageView) view.findViewById(R.id.sobot_img_state);
				if (isShowCheck && actionItem.isChecked) {
					gouxuan.setVisibility(View.VISIBLE);
					title.setSelected(true);
					view.setSelected(true);
					title.setTypeface(null, Typeface.BOLD);
				} else {
					view.setSelected(false);
					title.setSelected(false);
					gouxuan.setVisibility(View.GONE);
					title.setTypeface(null, Typeface.NORMAL);
				}

				layout.addView(view);
			}
		}
		// 可获取焦点且背景不为空：点外面或按返回键时关闭
		final PopupWindow mPopWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 菜单下方的空白区域点击关闭
		v_black.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopWindow.dismiss();
			}
		});
		return mPopWindow;
	}

	public interface PopItemClick {
		/**
		 * @param actionItem 点击的项
		 * @param position   点击的项位置
		 */
		void onPopItemClick(SobotActionItem actionItem, int position);
	}
}
