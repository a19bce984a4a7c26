/*
 * Base activity for call screens that sets the saved locale, registers itself with the global
 * activity list and closes every activity when no login user exists. It also loads and switches
 * the outbound caller-ID rule. getOutboudRoutesRules fetches the rule, writes a label into the
 * given TextView and can open OutboundRulesPopDialog through showRulesDialog. A pick there saves
 * through changeOutboudRoutesRules, which queries again and posts "sobot_call_change_rules" on
 * success. The last fetched or picked rule is kept in outboundRoutes, which the dialog needs
 * before it can open.
 */
package com.sobot.callsdk.activity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sobot.callbase.model.SobotExplicitRuleEntity;
import com.sobot.callbase.model.SobotOutboundRoutesEntity;
import com.sobot.callsdk.R;
import com.sobot.callsdk.api.SobotCallService;
import com.sobot.callsdk.api.SobotCallServiceFactory;
import com.sobot.callsdk.dialog.OutboundRulesPopDialog;
import com.sobot.callsdk.utils.CallSharedPreferencesUtils;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.common.login.model.SobotServiceInfoModel;
import com.sobot.common.utils.SobotGlobalContext;
import com.sobot.network.http.SobotOkHttpUtils;
import com.sobot.network.http.callback.SobotResultCallBack;
import com.sobot.widget.livedatabus.SobotLiveEventBus;
import com.sobot.widget.ui.base.SobotBaseActivity;

import java.util.Locale;

/**
 * 呼叫相关界面的基类，基于SobotBaseActivity的封装
 */
public abstract class SobotCallBaseActivity extends SobotBaseActivity {

    /**
     * Set in onCreate before any subclass code runs, so rule queries and saves can call it without
     * a null check.
     */
    public SobotCallService zhiChiApi = null;
    /**
     * Held so the item-click handler can close the popup it was opened from.
     */
    private PopupWindow popupWindow;
    /**
     * Last rule set fetched or picked; showRulesDialog does nothing while it is null.
     */
    private SobotOutboundRoutesEntity outboundRoutes;
    /**
     * Refreshed from SobotLoginTools on every query or save rather than cached once.
     */
    public SobotServiceInfoModel serviceVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The service and the locale are set up before super.onCreate, so the base class's own
        // setup already sees both.
        zhiChiApi = getZhiChiApi();
        changeAppLanguage();
        super.onCreate(savedInstanceState);
        SobotGlobalContext.getInstance().addActivity(this);
        // This activity was just added, so finishAllActivity also closes it when no user is logged
        // in.
        if(SobotLoginTools.getInstance().getLoginUser()==null){
            SobotGlobalContext.getInstance().finishAllActivity();
        }
    }

    @Override
    public void changeAppLanguage() {
        try {
            // Uses the locale stored under "SobotLanguage"; if none is stored, the system
            // configuration is left unchanged.
            Locale locale = CallSharedPreferencesUtils.getInstance(this).get("SobotLanguage", Locale.class);
            if (locale != null) {
                Resources resources = getResources();
                DisplayMetrics dm = resources.getDisplayMetrics();
                Configuration config = resources.getConfiguration();
                // On API 24 and up the locale list is set as well as the primary locale; older
                // APIs use setLocale or the locale field.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    config.setLocale(locale);
                    config.setLocales(new LocaleList(locale));
                    createConfigurationContext(config);
                    resources.updateConfiguration(config, dm);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    config.setLocale(locale);
                    resources.updateConfiguration(config, dm);
                } else {
                    config.locale = locale;
                    resources.updateConfiguration(config, dm);
                }
            }
        } catch (Exception e) {
            // Errors are only printed, so a bad stored locale never blocks the activity from being
            // created.
            e.printStackTrace();
        }
    }

    public SobotCallService getZhiChiApi() {
        // Double-checked creation that locks on the class, so instances of every subclass share
        // one lock.
        if (zhiChiApi == null) {
            synchronized (SobotCallBaseActivity.class) {
                if (zhiChiApi == null) {
                    zhiChiApi = SobotCallServiceFactory.createZhiChiApi(getSobotBaseContext());
                }
            }
        }
        return zhiChiApi;
    }

    public boolean isCallV6() {
        SobotServiceInfoModel model = SobotLoginTools.getInstance().getServiceInfo();
        // Returns false when no service info is loaded; true only when the V6 flag equals 1.
        return model != null && model.getCallV6Flag() == 1;
    }

    public boolean isHidePhone() {
        SobotServiceInfoModel model = SobotLoginTools.getInstance().getServiceInfo();
        return model != null && model.isHideFlag();
    }

    @Override
    protected void onLeftMenuClick(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending HTTP requests registered under this activity as tag before it leaves the
        // global list.
        SobotOkHttpUtils.getInstance().cancelTag(this);
        SobotGlobalContext.getInstance().removeActivity(this);
    }

    /**
     * 获取外线规则
     *
     * @param is_dialog    是否弹出弹框
     * @param ll_waixian   外线view
     * @param tv_mobile    显示当前外线规则的view
     */
    public void getOutboudRoutesRules(boolean is_dialog, View ll_waixian, TextView tv_mobile) {
        // Exits quietly when service info or either view is missing, so neither the label nor the
        // dialog changes.
        serviceVo = SobotLoginTools.getInstance().getServiceInfo();
        if (serviceVo == null) {
            return;
        }
        if (tv_mobile == null) {
            return;
        }
        if (ll_waixian == null) {
            return;
        }
        zhiChiApi.queryOutBoudRoutesRules(this, serviceVo.getServiceId(), new SobotResultCallBack<SobotOutboundRoutesEntity>() {
            @Override
            public void onSuccess(SobotOutboundRoutesEntity outboundRoutesStatus) {
                // Keeps the response, including null, for a later showRulesDialog call.
                outboundRoutes = outboundRoutesStatus;
                if (outboundRoutes != null) {
                    if (outboundRoutes.getExplicitRule() != null && outboundRoutes.getExplicitRule().size() > 0) {
                        String phone = "";
                        // Scans every rule marked as set, and later matches overwrite earlier
                        // ones. Code "1" shows the rule name, "2" the plan name of the last set
                        // schema, and "3" the last set number. Example: number 800 with nickname
                        // Sales shows "800(Sales)".
                        for (int i = 0; i < outboundRoutes.getExplicitRule().size(); i++) {
                            if (outboundRoutes.getExplicitRule().get(i).isHasSet()) {
                                if ("1".equals(outboundRoutes.getExplicitRule().get(i).getCode())) {
                                    phone = outboundRoutes.getExplicitRule().get(i).getName();
                                } else if ("2".equals(outboundRoutes.getExplicitRule().get(i).getCode())) {
                                    if (outboundRoutes.getExplicitSchema() != null && outboundRoutes.getExplicitSchema().size() > 0) {
                                        for (int j = 0; j < outboundRoutes.getExplicitSchema().size(); j++) {
                                            if (outboundRoutes.getExplicitSchema().get(j).isHasSet()) {
                                                phone = outboundRoutes.getExplicitSchema().get(j).getPlanName();
                                            }
                                        }
                                    }
                                } else if ("3".equals(outboundRoutes.getExplicitRule().get(i).getCode())) {
                                    if (outboundRoutes.getExplicitNumbers() != null && outboundRoutes.getExplicitNumbers().size() > 0) {
                                        for (int j = 0; j < outboundRoutes.getExplicitNumbers().size(); j++) {
                                            if (outboundRoutes.getExplicitNumbers().get(j).isHasSet()) {
                                                phone = outboundRoutes.getExplicitNumbers().get(j).getNumber();
                                                if (!TextUtils.isEmpty(outboundRoutes.getExplicitNumbers().get(j).getNickName())) {
                                                    phone = outboundRoutes.getExplicitNumbers().get(j).getNumber() + "(" + outboundRoutes.getExplicitNumbers().get(j).getNickName() + ")";
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // An empty result, for example when no rule is marked as set, falls back
                        // to the select hint.
                        tv_mobile.setText(TextUtils.isEmpty(phone) ? getResources().getString(R.string.call_select_hint) : phone);
                        if (is_dialog) {
                            showRulesDialog(ll_waixian, tv_mobile);
                        }
                    } else {

                        tv_mobile.setText(getResources().getString(R.string.call_select_hint));
                        if (is_dialog) {
                            showRulesDialog(ll_waixian, tv_mobile);
                        }
                    }
                } else {
                    tv_mobile.setText(getResources().getString(R.string.call_select_hint));
                    if (is_dialog) {
                        // An empty entity lets showRulesDialog pass its null check, so the picker
                        // still opens when the server returns nothing.
                        outboundRoutes = new SobotOutboundRoutesEntity();
                        showRulesDialog(ll_waixian, tv_mobile);
                    }
                }
            }

            // On failure the label keeps its previous text and no dialog opens.
            @Override
            public void onFailure(Exception e, String des) {
            }
        });
    }

    public void showRulesDialog(View ll_waixian,final TextView tv_mobile) {
        if (tv_mobile == null) {
            return;
        }
        if (ll_waixian == null) {
            return;
        }
        // Opens only after a query has filled outboundRoutes.
        if (outboundRoutes != null) {
            OutboundRulesPopDialog sobotRulePopDialog = new OutboundRulesPopDialog(this, outboundRoutes, new OutboundRulesPopDialog.PopItemClick() {
                @Override
                public void onPopItemClick(SobotOutboundRoutesEntity outboundRoutes,SobotExplicitRuleEntity leftEntity, SobotExplicitRuleEntity RightEntity) {
                    // Takes the dialog's copy of the routes, so later dialogs open with this
                    // selection.
                    SobotCallBaseActivity.this.outboundRoutes=outboundRoutes;
                    // Label order: the left rule name, then the right number if present, then the
                    // right plan name whenever the right code is non-empty.
                    String number=leftEntity.getName();
                    if(RightEntity!=null){
                        if(!TextUtils.isEmpty(RightEntity.getNumber())){
                            number= RightEntity.getNumber();
                        }
                        if(!TextUtils.isEmpty(RightEntity.getCode())) {
                            number = RightEntity.getPlanName();
                        }
                        // The left code must be a numeric string; a value of zero or below only
                        // changes the label and saves nothing.
                        if(Integer.parseInt(leftEntity.getCode())>0) {
                            changeOutboudRoutesRules(leftEntity.getCode(), RightEntity.getCode(), RightEntity.getNumber(),ll_waixian,tv_mobile);
                        }
                    }else{
                        if(Integer.parseInt(leftEntity.getCode())>0) {
                            changeOutboudRoutesRules(leftEntity.getCode(), "", "",ll_waixian,tv_mobile);
                        }
                    }
                    // The label updates at once; the save callback then replaces it with the value
                    // read back from the server.
                    tv_mobile.setText(number);
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            });
            PopupWindow mPopupWindow = sobotRulePopDialog.getPopWindow();
            popupWindow = mPopupWindow;
            // Anchored directly below the outbound-line view with no offset.
            mPopupWindow.showAsDropDown(ll_waixian, 0, 0);
        }
    }

    /**
     * 保存外线规则
     *
     * @param ruleCode     外线规则code
     * @param status_code  外线子级规则code
     * @param status_value 外线子级规则value
     */
    public void changeOutboudRoutesRules(String ruleCode, String status_code, String status_value,View ll_waixian,TextView tv_mobile) {
        // Only ll_waixian is checked here; a null tv_mobile is caught by the follow-up
        // getOutboudRoutesRules.
        if (ll_waixian == null) {
            return;
        }
        serviceVo = SobotLoginTools.getInstance().getServiceInfo();
        if (serviceVo == null) {
            return;
        }
        zhiChiApi.switchOutBoudRoutesRules(this, serviceVo.getServiceId(), ruleCode, status_code, status_value, new SobotResultCallBack<SobotOutboundRoutesEntity>() {
            @Override
            public void onSuccess(SobotOutboundRoutesEntity model) {
                // Reads the stored rule back without reopening the dialog.
                getOutboudRoutesRules(false,ll_waixian,tv_mobile);
                // Tells other observers of "sobot_call_change_rules" that the rule changed; this
                // is posted only on success.
                SobotLiveEventBus.get("sobot_call_change_rules").post(true);
            }

            @Override
            public void onFailure(Exception e, String des) {
                // The label was set before saving; reread the stored rule so it shows what is active.
                getOutboudRoutesRules(false,ll_waixian,tv_mobile);
            }
        });
    }
}
