/*
 * Builds a screen-wide popup menu from a list of action items. getPopWindow inflates a container
 * and adds one row per item, showing its title and an optional icon on the left. When check
 * display is on, checked items also get a check mark and bold text. Clicking a row passes that
 * item and its index to the PopItemClick callback, and the window stays open. Clicking the v_black
 * view dismisses the window.
 */
package com.sobot.callsdk.v6.dialog;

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

public class SobotTitileMoreMenuV6 {
	/**
	 * 显示方向
	 */
	public static int TYPE_BOTTOM_CIRCULAR = 1;
	public static int TYPE_TOP_TRIANGLE = 2;
	private int type = TYPE_TOP_TRIANGLE;// 默认是上方的形式

	private Context mContext;
	private List<SobotActionItem> mActionItems;
	private PopItemClick mPopItemClick;
	/**
	 * Only the five-argument constructor sets this flag, so menus built with the three-argument
	 * constructor never show check marks or bold text.
	 */
	private boolean isShowCheck = false;

	public SobotTitileMoreMenuV6(Context context,
                                 List<SobotActionItem> list, int type, boolean isShowCheck,
                                 PopItemClick popItemClick) {
		this.type = type;
		this.mActionItems = list;
		this.mContext = context;
		this.mPopItemClick = popItemClick;
		this.isShowCheck = isShowCheck;
	}
	public SobotTitileMoreMenuV6(Context context,
                                 List<SobotActionItem> list,
                                 PopItemClick popItemClick) {
		this.type = TYPE_TOP_TRIANGLE;
		this.mActionItems = list;
		this.mContext = context;
		this.mPopItemClick = popItemClick;
	}

	/**
	 * Each call inflates a new view tree and creates a new PopupWindow, so two calls give two
	 * separate windows. If the list is null or empty, the window holds only the empty container
	 * and the v_black area.
	 */
	public PopupWindow getPopWindow() {
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.sobot_pop_title_menu_v6, null);
		LinearLayout layout = (LinearLayout)contentView.findViewById(R.id.sobot_pop_content);
		View v_black = contentView.findViewById(R.id.v_black);
		if(mActionItems!=null && mActionItems.size() >0){
			for(int i=0; i < mActionItems.size(); i++) {
				View view = LayoutInflater.from(mContext).inflate(R.layout.sobot_pop_item_title_menu_v6, null);
				TextView title = (TextView)view.findViewById(R.id.sobot_txt_title);

				final  SobotActionItem actionItem = mActionItems.get(i);
				title.setText(actionItem.mTitle);
				title.setTextColor(mContext.getResources().getColor(R.color.sobot_call_wenzi_gray1));
				title.setSingleLine(true);
				if(actionItem.mDrawable!=null){
					// setCompoundDrawables draws with the drawable's existing bounds, so they are
					// set to its minimum size first; otherwise the icon may not appear.
					actionItem.mDrawable.setBounds(0, 0, actionItem.mDrawable.getMinimumWidth(),
							actionItem.mDrawable.getMinimumHeight());
					title.setCompoundDrawables(actionItem.mDrawable,
							null, null, null);
					title.setCompoundDrawablePadding(30);
				}
				title.setLineSpacing(0,1.1f);
				// The loop counter is copied into a final local so each row's listener keeps its
				// own position; the third row, for example, always reports 2.
				final int index = i;
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mPopItemClick != null) {
							// 对应的item

							mPopItemClick.onPopItemClick(actionItem, index);
						}
					}
				});

				ImageView gouxuan = (ImageView) view.findViewById(R.id.sobot_img_state);
				// Every row is styled one way or the other, so selection state, icon visibility
				// and typeface are always set to match the item's current isChecked value.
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
		// The last argument makes the window focusable, and the transparent background lets the
		// inflated layout provide all the visible colour.
		final PopupWindow mPopWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
		 *
		 * @param actionItem 点击的项
		 * @param position  点击的项位置
		 */
		void onPopItemClick(SobotActionItem actionItem, int position);
	}


}
