/*
 * Shows one customer's profile in a bottom dialog, read-only, from a SobotCallCustomerModel.
 * initView finds the views and sets the click listeners; initData then fills them from the model.
 * Empty text fields show "--", the source code and VIP flag become localized labels, the region is
 * joined from province, city and area, and custom fields are drawn by CustomFieldsUtils. Save
 * hands the same model back through DialogItemOnClick and closes the dialog, while cancel only
 * closes it.
 */
package com.sobot.callsdk.v6.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sobot.callbase.model.CusFieldConfig;
import com.sobot.callsdk.R;
import com.sobot.callsdk.dialog.SobotBottomDialog;
import com.sobot.callsdk.model.SobotCallCustomerModel;
import com.sobot.callsdk.utils.CustomFieldsUtils;

import java.util.List;

/**
 * 用户信息View
 */
public class CostomerDetailDialog extends SobotBottomDialog implements View.OnClickListener {

    /**
     * Holds the container returned by getDialogContainer, filled in lazily on the first request.
     */
    private LinearLayout coustom_pop_layout;//用户信息的layout
    private TextView tv_title;//标题
    private TextView tv_nick_value;//用户昵称
    private TextView tv_realname_value;//真实姓名
    private TextView tv_source_value;//渠道来源
    private TextView tv_phone_value;//手机号
    private TextView tv_country_value;//国家
    private TextView tv_city_value;//城市
    private TextView tv_qq_value;//QQ
    private TextView tv_wx_value;//微信
    private TextView tv_remark_value;//备注
    private TextView tv_is_vip;//是否为VIP客户
    private TextView tv_company_value; // 公司
    private LinearLayout ll_cusfield; // 自定义字段
    private RelativeLayout rl_call_user_country; // 国家 省市区选择
    private LinearLayout sobot_negativeButton; // 取消
    private TextView btn_save; // 保存
    /**
     * Used to resolve source-label strings and passed to CustomFieldsUtils for drawing custom
     * fields.
     */
    private Activity activity;
    private SobotCallCustomerModel customerModel;
    private DialogItemOnClick listener;
    private List<CusFieldConfig> cusFieldConfigList;

    public CostomerDetailDialog(Activity activity, SobotCallCustomerModel model, List<CusFieldConfig> cusFieldConfigList, DialogItemOnClick listener) {
        super(activity);
        this.activity = activity;
        customerModel = model;
        this.listener = listener;
        this.cusFieldConfigList = cusFieldConfigList;
    }

    @Override
    protected int getLayout() {
        return R.layout.call_dialog_custom_detail;
    }

    /**
     * Looks up the container only once; later calls return the cached view.
     */
    @Override
    protected View getDialogContainer() {
        if (coustom_pop_layout == null) {
            coustom_pop_layout = findViewById(R.id.sobot_container);
        }
        return coustom_pop_layout;

    }

    /**
     * Uses every view found in initView, so initView must already have run. When the model is
     * null, every view keeps its layout default.
     */
    @Override
    protected void initData() {
        if (customerModel != null) {
            // The title and the nickname row both show the nick, and an empty nick shows "--" in
            // each.
            tv_title.setText(getText(customerModel.getNick()));
            tv_nick_value.setText(getText(customerModel.getNick()));
            tv_realname_value.setText(getText(customerModel.getUname()));
            tv_source_value.setText(setSourceText(customerModel.getSource()));
            // Company text is set as given, without the "--" substitution used by its neighbours.
            tv_company_value.setText(customerModel.getEnterpriseName());
            tv_qq_value.setText(getText(customerModel.getQq()));
            tv_wx_value.setText(getText(customerModel.getWx()));
            tv_remark_value.setText(getText(customerModel.getRemark()));
            // Phone is set only when non-empty; otherwise the layout's own text remains.
            if (!TextUtils.isEmpty(customerModel.getTel())) {
                tv_phone_value.setText(customerModel.getTel());
            }
            // The whole country row is hidden when the country name is empty.
            if (!TextUtils.isEmpty(customerModel.getCountryName())) {
                tv_country_value.setText(customerModel.getCountryName());
                rl_call_user_country.setVisibility(View.VISIBLE);
            } else {
                rl_call_user_country.setVisibility(View.GONE);
            }
            // The three checks overwrite one another, so the deepest non-empty level decides the
            // format. For example, province "A", city "B" and area "C" end as "A-B-C", while an
            // empty area leaves "A-B". Each later format concatenates the earlier parts whatever
            // they hold.
            if (!TextUtils.isEmpty(customerModel.getProviceName())) {
                tv_city_value.setText(customerModel.getProviceName());
            }
            if (!TextUtils.isEmpty(customerModel.getCityName())) {
                tv_city_value.setText(customerModel.getProviceName() + "-" + customerModel.getCityName());
            }
            if (!TextUtils.isEmpty(customerModel.getAreaName())) {
                tv_city_value.setText(customerModel.getProviceName() + "-" + customerModel.getCityName() + "-" + customerModel.getAreaName());
            }
            //vip 显示
            if ("1".equals(customerModel.getIsVip())) {
                //VIP客户
                tv_is_vip.setText(R.string.call_vip_customer);
            } else {
                //普通客户
                tv_is_vip.setText(R.string.call_ordinary_customer);
            }
            //自定义字段
            if (cusFieldConfigList != null && cusFieldConfigList.size() > 0) {
                // Draws into ll_cusfield, which initView hides by default; it is not called for a
                // null or empty list.
                CustomFieldsUtils.showCusFields(activity, cusFieldConfigList, ll_cusfield);
            }

        }
    }

    /**
     * 防止出现客户信息出现空值
     */
    private String getText(String text) {
        // Both null and "" map to "--".
        return TextUtils.isEmpty(text) ? "--" : text;
    }

    /**
     * 转变来源的名称
     */
    private String setSourceText(String source) {
        // An empty source returns "", so the source row is blank rather than "--".
        String text = "";
        if (TextUtils.isEmpty(source)) {
            return text;
        }
        // String switch compares with equals. Any non-empty code not listed, for example "9",
        // falls to the default PC label.
        switch (source) {
            case "1": {
                // 微信
                text = activity.getResources().getString(R.string.call_source_wechat);
                break;
            }
            case "2": {
                // APP
                text = activity.getResources().getString(R.string.call_source_app);
                break;
            }
            case "3": {
                // 微博
                text = activity.getResources().getString(R.string.call_source_weibo);
                break;
            }
            case "4": {
                // 手机版
                text = activity.getResources().getString(R.string.call_source_mobile_web);
                break;
            }
            case "5": {
                // 客户来源(融云)
                text = activity.getResources().getString(R.string.call_source_rong);
                break;
            }
            case "6": {
                // 电话中心
                text = activity.getResources().getString(R.string.sobot_call_center);
                break;
            }
            case "7": {
                // 工单
                text = activity.getResources().getString(R.string.call_source_work_order);
                break;
            }
            case "8": {
                // 客户中心
                text = activity.getResources().getString(R.string.call_source_customer_center);
                break;
            }
            // Code "34" is the only two-digit code given its own label.
            case "34": {
                text = activity.getResources().getString(R.string.call_str_tm_center);
                break;
            }
            default: {
                // PC
                text = activity.getResources().getString(R.string.call_source_pc);
                break;
            }
        }
        return text;
    }

    /**
     * Binds every view used by initData, hides the custom-field area, and registers this dialog as
     * the click listener for save and cancel.
     */
    @Override
    protected void initView() {
        rl_call_user_country = findViewById(R.id.rl_call_user_country);
        sobot_negativeButton = findViewById(R.id.sobot_negativeButton);
        tv_title = (TextView) findViewById(R.id.sobot_tv_title);
        tv_nick_value = (TextView) findViewById(R.id.work_order_user_nick);
        tv_realname_value = (TextView) findViewById(R.id.work_order_user_realname);
        tv_source_value = (TextView) findViewById(R.id.work_order_user_source);
        tv_phone_value = (TextView) findViewById(R.id.work_order_user_tel);
        tv_company_value = (TextView) findViewById(R.id.work_order_user_company);
        tv_country_value = (TextView) findViewById(R.id.tv_country_value);
        tv_city_value = (TextView) findViewById(R.id.create_work_order_user_city);
        tv_qq_value = (TextView) findViewById(R.id.work_order_user_qq);
        tv_wx_value = (TextView) findViewById(R.id.work_order_user_wechat);
        tv_remark_value = (TextView) findViewById(R.id.work_order_user_remark);
        tv_is_vip = (TextView) findViewById(R.id.tv_is_vip_value);
        btn_save = (TextView) findViewById(R.id.btn_save);

        ll_cusfield = (LinearLayout) findViewById(R.id.work_order_user_cusfield);
        // 默认隐藏
        ll_cusfield.setVisibility(View.GONE);
        btn_save.setOnClickListener(this);
        sobot_negativeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by comparing the clicked view with the stored view references.
        if (v == sobot_negativeButton) {
            dismiss();

        } else if (v == btn_save) {

            // Passes the unchanged model as an Object, so the listener must cast it back to
            // SobotCallCustomerModel.
            if (listener != null && customerModel != null) {
                listener.selectItem(customerModel);
            }

            // Closes the dialog even when there is no listener or no model.
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // Closes only while the dialog is showing, and any exception from the base dismiss is
        // caught and dropped, so repeated calls have no further effect.
        try {
            if (isShowing()) {
                super.dismiss();
            }
        } catch (Exception e) {

        }
    }

}
