/*
 * Builds a two-column popup for choosing an outbound display rule. The left list holds the rules
 * from getExplicitRule, and the right list holds options that depend on the code of the selected
 * left rule. The constructor copies the rules, takes a flagged rule as the current left choice and
 * fills the right list from it; getPopWindow inflates the view and wires both adapters. Picking
 * left code 1 reports at once through PopItemClick and hides the right column. Other codes refill
 * the right column and wait for a right pick, which then reports both choices. leftEntity,
 * rightEntity and both lists are state shared with the click handlers.
 */
package com.sobot.callsdk.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.model.SobotExplicitRuleEntity;
import com.sobot.callbase.model.SobotOutboundRoutesEntity;
import com.sobot.callbase.utils.CommonUtils;
import com.sobot.callsdk.R;
import com.sobot.callsdk.v6.adapter.CallRulesAdapter;

import java.util.ArrayList;
import java.util.List;

public class OutboundRulesPopDialog {

    private Context mContext;
    private List<SobotExplicitRuleEntity> leftList;
    private List<SobotExplicitRuleEntity> rightList;
    private SobotExplicitRuleEntity leftEntity;
    private SobotExplicitRuleEntity rightEntity;

    private CallRulesAdapter leftAdapter;
    private CallRulesAdapter rightAdapter;
    private PopItemClick mPopItemClick;
    private SobotOutboundRoutesEntity outboundRoutes;
    private LinearLayout ll_no_data,ll_show_data;

    /**
     * outboundRoutes must not be null, since it is dereferenced at once. The loop does not stop at
     * the first hit, so if several rules are flagged hasSet, the last one becomes leftEntity.
     */
    public OutboundRulesPopDialog(Context mContext, SobotOutboundRoutesEntity outboundRoutes, PopItemClick mPopItemClick) {
        this.outboundRoutes = outboundRoutes;
        this.mContext = mContext;
        this.mPopItemClick = mPopItemClick;
        leftList = new ArrayList<SobotExplicitRuleEntity>();
        rightList = new ArrayList<SobotExplicitRuleEntity>();
        if(outboundRoutes.getExplicitRule()!=null) {
            leftList.addAll(outboundRoutes.getExplicitRule());
            for (int i = 0; i < leftList.size(); i++) {
                if (leftList.get(i).isHasSet()) {
                    leftEntity = leftList.get(i);
                }
            }
            rightList.clear();
            rightList.addAll(getRightList());
        }
    }

    /**
     * Code "1" yields a single built entry with an empty code, the localized name and hasSet true.
     * Code "2" returns getExplicitSchema and "3" returns getExplicitNumbers, in each case only
     * when that list is non-empty. Any other code, a null leftEntity or missing data gives an
     * empty list. The schema or numbers list is returned itself, not a copy, which is why callers
     * copy it into rightList.
     */
    private List<SobotExplicitRuleEntity> getRightList(){
        List<SobotExplicitRuleEntity> list = new ArrayList<>();
        if(leftEntity != null){
            if("1".equals(leftEntity.getCode())){
                SobotExplicitRuleEntity entity = new SobotExplicitRuleEntity();
                entity.setCode("");
                entity.setName(mContext.getResources().getString(R.string.call_outboud_rules_num));
                entity.setHasSet(true);
                list.add(entity);
            }else if("2".equals(leftEntity.getCode())){
                if(outboundRoutes.getExplicitSchema()!=null && outboundRoutes.getExplicitSchema().size()>0){
                    list = outboundRoutes.getExplicitSchema();
                }
            }else if("3".equals(leftEntity.getCode())){
                if(outboundRoutes.getExplicitNumbers()!=null && outboundRoutes.getExplicitNumbers().size()>0){
                    list = outboundRoutes.getExplicitNumbers();
                }
            }
        }
        return list;
    }

    public PopupWindow getPopWindow() {
        View v_line;
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.sobot_pop_outbound_rules, null);
        View blackView = contentView.findViewById(R.id.v_black);
        ll_show_data = (LinearLayout)contentView.findViewById(R.id.ll_show_data);
        ll_no_data = (LinearLayout)contentView.findViewById(R.id.ll_no_data);
        RecyclerView rv_pop_left = (RecyclerView)contentView.findViewById(R.id.sobot_pop_left);
        RecyclerView rv_pop_right = (RecyclerView)contentView.findViewById(R.id.sobot_pop_right);
        v_line = (View)contentView.findViewById(R.id.v_line);

        // Chooses between the data view and the no-data view once, when the popup is built; later
        // clicks do not change it.
        if(leftList != null && leftList.size()>0){
            ll_show_data.setVisibility(View.VISIBLE);
            ll_no_data.setVisibility(View.GONE);
        }else{
            ll_show_data.setVisibility(View.GONE);
            ll_no_data.setVisibility(View.VISIBLE);
        }


        leftAdapter = new CallRulesAdapter(mContext, leftList, true, new CallRulesAdapter.ItemOnclickListener() {
            @Override
            public void itemClick(SobotExplicitRuleEntity temp) {
                // Keeps a single selection by code: every left item whose code equals the clicked
                // one is marked, and all others are cleared.
                temp.setHasSet(true);
                leftEntity = temp;
                for(int i=0;i<leftList.size();i++){
                    if(temp.getCode().equals(leftList.get(i).getCode())){
                        leftList.get(i).setHasSet(true);
                    }else{
                        leftList.get(i).setHasSet(false);
                    }
                }
                leftAdapter.notifyDataSetChanged();

                // rightEntity is passed as it stands, which is null if no right item has been
                // chosen yet.
                if(temp.getCode().equals("1")){//编码为1时不显示右侧内容
                    rv_pop_right.setVisibility(View.GONE);
                    v_line.setVisibility(View.GONE);
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)rv_pop_left.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    rv_pop_left.setLayoutParams(layoutParams);
                    mPopItemClick.onPopItemClick(outboundRoutes,leftEntity,rightEntity);
                }else{
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)rv_pop_left.getLayoutParams();
                    // The left column is narrowed to 124dp so that the right column and divider
                    // fit beside it; rightEntity is not reset here.
                    layoutParams.width = CommonUtils.dip2px(mContext, 124);
                    rv_pop_left.setLayoutParams(layoutParams);
                    rv_pop_right.setVisibility(View.VISIBLE);
                    v_line.setVisibility(View.VISIBLE);
                    // Cleared and refilled rather than replaced, because rightAdapter was built on
                    // this same list instance and would otherwise keep showing the old one.
                    rightList.clear();
                    rightList.addAll(getRightList());
                    // rightAdapter is assigned later in getPopWindow; the check only matters if a
                    // left click could arrive before that assignment.
                    if(rightAdapter!=null)
                        rightAdapter.notifyDataSetChanged();
                }
            }
        });

        rightAdapter = new CallRulesAdapter(mContext, rightList, false, new CallRulesAdapter.ItemOnclickListener() {
            @Override
            public void itemClick(SobotExplicitRuleEntity temp) {
                // A right pick always reports together with the current left choice.
                rightEntity = temp;
                mPopItemClick.onPopItemClick(outboundRoutes,leftEntity,rightEntity);
            }
        });
        // When no left rule is preselected, the presence of any code "1" rule is enough to hide
        // the right column at start. For example, with rules coded 2 and 1 and neither flagged,
        // isZero is true and the right column starts hidden, even though nothing is selected.
        boolean isZero = false;
        if(leftEntity == null && leftList != null){
            for(int i=0;i<leftList.size();i++){
                if(leftList.get(i).getCode().equals("1") ){
                    isZero = true;
                }
            }
        }
        if(isZero ||(leftEntity != null && leftEntity.getCode().equals("1") )){//编码为1时不显示右侧内容
            rv_pop_right.setVisibility(View.GONE);
            v_line.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)rv_pop_left.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            rv_pop_left.setLayoutParams(layoutParams);
        }
        rv_pop_left.setLayoutManager(new LinearLayoutManager(mContext));
        rv_pop_right.setLayoutManager(new LinearLayoutManager(mContext));
        rv_pop_left.setAdapter(leftAdapter);
        rv_pop_right.setAdapter(rightAdapter);

        // Created focusable at full width with height wrapping the content; a tap on the v_black
        // view dismisses it.
        final PopupWindow mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        blackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
            }
        });
        return mPopWindow;
    }

    /**
     * leftRule is the current left choice and rightRule may be null when code "1" is picked.
     */
    public interface PopItemClick {
        void onPopItemClick(SobotOutboundRoutesEntity outboundRoutes,SobotExplicitRuleEntity leftRule,SobotExplicitRuleEntity rightRule);
    }

}
