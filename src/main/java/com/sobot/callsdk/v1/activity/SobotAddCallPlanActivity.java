/*
 * Screen that creates or edits a contact plan: a scheduled call with a title, time, reminder and
 * remark. The fromFlag extra picks the mode. True opens an empty form for the phone number passed
 * in; false fills the form from a serialized SobotCallContactPlan. Save is enabled only while the
 * title is non-empty. On save, getContactPlan builds a fresh plan from the form and sends it to
 * the add or update request. The reminder is picked in a separate activity under request code 101.
 * Tapping the number asks for confirmation and then opens the in-call screen.
 */
package com.sobot.callsdk.v1.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sobot.callbase.api.SobotCallBaseCode;
import com.sobot.callbase.api.utils.SobotCallUtils;
import com.sobot.callbase.dialog.SobotCallCommonDialog;
import com.sobot.callsdk.R;
import com.sobot.callsdk.activity.SobotCallBaseActivity;
import com.sobot.callsdk.api.SobotCallBaseCodeGroup;
import com.sobot.callsdk.utils.CallSharedPreferencesUtils;
import com.sobot.callsdk.utils.SobotCallConstant;
import com.sobot.callsdk.v1.entity.v1.SobotCallContactPlan;
import com.sobot.callsdk.v1.entity.v1.SobotRemindInfo;
import com.sobot.network.http.callback.SobotResultCallBack;
import com.sobot.utils.SobotDateUtil;
import com.sobot.utils.SobotStringUtils;
import com.sobot.widget.ui.toast.SobotToastUtil;

import java.util.Date;

public class SobotAddCallPlanActivity extends SobotCallBaseActivity implements View.OnClickListener {
    private LinearLayout phoneParent;
    /**
     * True means create mode and false means edit mode; it is set once in initView and every later
     * branch depends on it.
     */
    private boolean fromFlag;
    private String userPhone;
    private String taskIdName;
    private String taskDetailId;
    /**
     * Used only in create mode; in edit mode the plan takes the hidden flag from model instead.
     */
    private int hiddenFlag;
    private TextView mRightMenuBtn;
    private TextView contactPlanPhone;//电话号码
    private EditText contactPlanName;//标题
    private TextView contactPlanTime;//预约时间
    private TextView contactPlanRemind;//提醒设置
    private EditText contactPlanRemark;//备注
    private View lineCrude;
    private View lineFine;
    /**
     * Set only in edit mode; getContactPlan dereferences it there, so edit mode needs the "model"
     * extra.
     */
    private SobotCallContactPlan model;

    @Override
    protected int getContentViewResId() {
        return R.layout.sobot_activity_add_call_plan;
    }

    @Override
    protected void initView() {
        phoneParent = ((LinearLayout) findViewById(R.id.contact_play_lable_phone_ll));
        contactPlanPhone = (TextView) findViewById(R.id.contact_play_phone);
        contactPlanName = (EditText) findViewById(R.id.contact_play_name);
        lineCrude = (View) findViewById(R.id.contact_play_lable_name_line_crude);
        lineFine = (View) findViewById(R.id.contact_play_lable_name_line_fine);
        contactPlanTime = (TextView) findViewById(R.id.contact_play_appointment);
        contactPlanRemind = (TextView) findViewById(R.id.contact_play_remind);
        contactPlanRemark = (EditText) findViewById(R.id.contact_play_remark);

        // userPhone, taskIdName, taskDetailId and hiddenFlag are used only in create mode, by
        // getContactPlan and the add request.
        fromFlag = getIntent().getBooleanExtra("fromFlag", false);
        userPhone = getIntent().getStringExtra("userPhone");
        taskIdName = getIntent().getStringExtra("taskIdName");
        taskDetailId = getIntent().getStringExtra("taskDetailId");
        hiddenFlag = getIntent().getIntExtra("hiddenFlag", 0);

        Drawable drawable = getResources().getDrawable(getResDrawableId("sobot_call_title_back_selector"));
        // setCompoundDrawables draws nothing without bounds, so the back icon gets its minimum
        // size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        getLeftMenu().setCompoundDrawables(drawable, null, null, null);

        if (fromFlag) {
            setTitle(getResources().getString(R.string.sobot_create_contact_plan));
        } else {
            // If the extra is missing, the title stays as it is and the form stays empty.
            model = (SobotCallContactPlan) getIntent().getSerializableExtra("model");
            if (model != null) {
                setTitle(model.getTaskName());
            }
        }
        mRightMenuBtn = getRightMenu();
        // One save button serves both modes; fromFlag routes the click to the add or update
        // request.
        showRightMenu(0, getResources().getString(R.string.sobot_call_save), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromFlag) {
                    addAppCallContactPlanInfo();
                } else {
                    updateAppCallContactPlanInfo();
                }
            }
        });
    }

    @Override
    protected void initData() {
        setViews();
    }

    private void setViews() {
        if (fromFlag) {
            phoneParent.setVisibility(View.GONE);
            lineCrude.setVisibility(View.VISIBLE);
            lineFine.setVisibility(View.GONE);
            // Create mode starts with the current time in DATE_FORMAT and a 5-minute reminder
            // whose minute value is kept in the tag.
            contactPlanTime.setText(SobotDateUtil.toDate(System.currentTimeMillis(), SobotDateUtil.DATE_FORMAT));
            contactPlanRemind.setText(getResources().getString(R.string.sobot_plan_remind_5m));
            contactPlanRemind.setTag("5");
        } else {
            setContactPlan();
            phoneParent.setVisibility(View.VISIBLE);
            lineCrude.setVisibility(View.GONE);
            lineFine.setVisibility(View.VISIBLE);
        }
        // The watchers are attached only after the fields are filled, so filling them does not
        // enable save; in both modes the button stays disabled until a watched field changes.
        contactPlanName.addTextChangedListener(textWatcher);
        contactPlanTime.addTextChangedListener(textWatcher);
        contactPlanRemind.addTextChangedListener(textWatcher);
        contactPlanRemark.addTextChangedListener(textWatcher);
        contactPlanTime.setOnClickListener(this);
        contactPlanRemind.setOnClickListener(this);
        contactPlanPhone.setOnClickListener(this);
        mRightMenuBtn.setAlpha(0.5F);
        mRightMenuBtn.setClickable(false);
        mRightMenuBtn.setEnabled(false);
    }

    /**
     * 设置联系计划显示内容
     */
    private void setContactPlan() {
        if (model == null) {
            return;
        }
        String customerPhoneNo = model.getCustomerPhoneNo();
        String hidePhone = SobotCallUtils.hidePhone(customerPhoneNo, model.getHiddenFlag());
        contactPlanPhone.setText(hidePhone);
        contactPlanName.setText(model.getTaskName());
        // planTime is read as seconds and multiplied into milliseconds, e.g. "60" becomes 60000
        // ms; a non-numeric or null value throws when parsed.
        contactPlanTime.setText(SobotDateUtil.toDate((Long.parseLong(model.getPlanTime()) * 1000), SobotDateUtil.DATE_FORMAT));
        if (!TextUtils.isEmpty(model.getRemindTime())) {
            // The text shows a label and the tag keeps the raw minutes: "60" and "180" get the
            // hour labels, and any other value such as "30" becomes the prefix string + "30" + the
            // minute string, with tag "30".
            if ("60".equals(model.getRemindTime())) {
                contactPlanRemind.setText(getResources().getString(R.string.sobot_plan_remind_1h));
                contactPlanRemind.setTag(model.getRemindTime());
            } else if ("180".equals(model.getRemindTime())) {
                contactPlanRemind.setText(getResources().getString(R.string.sobot_plan_remind_3h));
                contactPlanRemind.setTag(model.getRemindTime());
            } else {
                contactPlanRemind.setText(getResources().getString(R.string.sobot_plan_remind_advance) + model.getRemindTime() + getResources().getString(R.string.sobot_plan_remind_minute));
                contactPlanRemind.setTag(model.getRemindTime());
            }
        }
        contactPlanRemark.setText(model.getRemarks());
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only the title decides whether save is enabled; changes to time, reminder or remark
            // just run the same check again.
            if (!TextUtils.isEmpty(contactPlanName.getText().toString())) {
                mRightMenuBtn.setAlpha(1);
                mRightMenuBtn.setClickable(true);
                mRightMenuBtn.setEnabled(true);
                mRightMenuBtn.setTextColor(Color.parseColor("#ffffff"));
            } else {
                mRightMenuBtn.setAlpha(0.5F);
                mRightMenuBtn.setClickable(false);
                mRightMenuBtn.setEnabled(false);
                mRightMenuBtn.setTextColor(Color.parseColor("#bae6e7"));
            }
        }
    };

    private SobotCallContactPlan getContactPlan() {
        SobotCallContactPlan sobotCallContactPlan = new SobotCallContactPlan();
        // Create mode sends the phone number and hiddenFlag from the intent; edit mode sends the
        // model's id and hidden flag so the server can find the existing plan.
        if (fromFlag) {
            sobotCallContactPlan.setCustomerPhoneNo(userPhone);
            sobotCallContactPlan.setHiddenFlag(hiddenFlag);
        } else {
            sobotCallContactPlan.setId(model.getId());
            sobotCallContactPlan.setHiddenFlag(model.getHiddenFlag());
        }
        sobotCallContactPlan.setTaskName(contactPlanName.getText().toString());
        // The plan time is sent as the displayed DATE_FORMAT text, not as seconds.
        sobotCallContactPlan.setPlanTime(contactPlanTime.getText().toString());
        sobotCallContactPlan.setRemarks(contactPlanRemark.getText().toString());
        // The tag is null only when an edited model had an empty remind time; in that case
        // remindTime is left unset.
        if (contactPlanRemind.getTag() != null) {
            sobotCallContactPlan.setRemindTime(contactPlanRemind.getTag().toString());
        }
        return sobotCallContactPlan;
    }

    /**
     * 新增联系计划
     */
    private void addAppCallContactPlanInfo() {
        zhiChiApi.addCallContactPlanInfo(this, this, taskIdName, taskDetailId, getContactPlan(), new SobotResultCallBack<SobotCallBaseCode>() {
            @Override
            public void onSuccess(SobotCallBaseCode baseCode) {
                // Any other return code shows nothing and keeps the screen open.
                if (SobotCallConstant.RESULT_SUCCESS_CODE.equals(baseCode.getRetCode())) {
                    SobotToastUtil.showCustomToast(SobotAddCallPlanActivity.this, SobotAddCallPlanActivity.this.getResources().getString(R.string.sobot_call_saved), R.drawable.sobot_iv_call_right);
                    // Tells the launching activity to reload before the screen closes.
                    setResult(SobotCallConstant.ACTIVITY_RESULT_NEED_REFRESH);
                    finish();
                }
            }

            @Override
            public void onFailure(Exception e, String s) {
                SobotToastUtil.showCustomToast(SobotAddCallPlanActivity.this, s);
            }
        });
    }

    /**
     * 修改联系计划
     */
    private void updateAppCallContactPlanInfo() {
        zhiChiApi.updateCallContactPlanInfo(this, this, getContactPlan(), new SobotResultCallBack<SobotCallBaseCode>() {
            @Override
            public void onSuccess(SobotCallBaseCode baseCode) {
                // Every onSuccess is treated as saved, whatever return code it carries.
                SobotToastUtil.showCustomToast(SobotAddCallPlanActivity.this, SobotAddCallPlanActivity.this.getResources().getString(R.string.sobot_call_saved), R.drawable.sobot_iv_call_right);
                setResult(SobotCallConstant.ACTIVITY_RESULT_NEED_REFRESH);
                finish();
            }

            @Override
            public void onFailure(Exception e, String s) {
                SobotToastUtil.showCustomToast(SobotAddCallPlanActivity.this, s);
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v == contactPlanTime) {
            String oldStr = contactPlanTime.getText().toString();
            Date data = null;
            // The current text is parsed with the same DATE_FORMAT so the picker opens on it; an
            // empty text passes null.
            if (!TextUtils.isEmpty(oldStr)) {
                data = SobotDateUtil.parse(oldStr, SobotDateUtil.DATE_FORMAT);
            }
            // Closes the keyboard left open by the title or remark field so it does not cover the
            // picker.
            hideKeyboard(contactPlanTime);
            SobotCallUtils.openTimePickerView(this, contactPlanTime, data);
        } else if (v == contactPlanRemind) {
            String oldStr = contactPlanRemind.getText().toString();
            Intent intent = new Intent(this, SobotCallPlanRemindActivity.class);
            if (!TextUtils.isEmpty(oldStr)) {
                // Passes the displayed label under "remindTime", not the minute value in the tag.
                intent.putExtra("remindTime", oldStr);
            }
            // Request code 101 is the one onActivityResult checks.
            startActivityForResult(intent, 101);
        } else if (v == contactPlanPhone) {
            String s = contactPlanPhone.getText().toString();
            // In create mode the phone row is hidden and empty, so s is empty and the click does
            // nothing.
            String phone = model != null ? model.getCustomerPhoneNo() : s;
            if (!TextUtils.isEmpty(s)) {
                // The number shown may be masked by hidePhone; the real number from the model is
                // what gets dialed.
                SobotCallCommonDialog sobotCallCommonDialog = new SobotCallCommonDialog(s, getResources().getString(R.string.sobot_call_up), new SobotCallCommonDialog.OnBtnClickListener() {
                    @Override
                    public void onClick() {
                        if (!TextUtils.isEmpty(s)) {
                            // V6 starts the call with an empty group; other versions need a group
                            // id, taken from SharedPreferences or fetched first.
                            if (isCallV6()) {
                                Intent intent = SobotCallStatusActivity.initIntent(SobotAddCallPlanActivity.this, phone, "", "");
                                // NEW_TASK with SINGLE_TOP and CLEAR_TOP reuses an in-call screen
                                // already on top of its task instead of stacking a second one.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);//打开拨打中界面
                            } else {
                                //非 V6 版本
                                String sp_key_call_group_id = CallSharedPreferencesUtils.getInstance(getApplicationContext()).get(SobotCallConstant.SP_KEY_CALL_GROUP_ID, "");
                                if (TextUtils.isEmpty(sp_key_call_group_id)) {
                                    zhiChiApi.queryGroupListV1(SobotAddCallPlanActivity.this, SobotAddCallPlanActivity.this, new SobotResultCallBack<SobotCallBaseCodeGroup>() {
                                        @Override
                                        public void onSuccess(SobotCallBaseCodeGroup sobotCallBaseCodeGroup) {
                                            // The fetched group id is cached before the call
                                            // starts, so later calls skip the query; a failed or
                                            // empty query starts no call and shows nothing.
                                            if (sobotCallBaseCodeGroup != null && !SobotStringUtils.isEmpty(sobotCallBaseCodeGroup.item)) {
                                                CallSharedPreferencesUtils.getInstance(getApplicationContext()).put(SobotCallConstant.SP_KEY_CALL_GROUP_ID, sobotCallBaseCodeGroup.item);
                                                Intent intent = SobotCallStatusActivity.initIntent(SobotAddCallPlanActivity.this, phone, sobotCallBaseCodeGroup.item, "");
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);//打开拨打中界面
                                            }
                                        }

                                        @Override
                                        public void onFailure(Exception e, String s) {

                                        }
                                    });
                                } else {
                                    Intent intent = SobotCallStatusActivity.initIntent(SobotAddCallPlanActivity.this, phone, sp_key_call_group_id, "");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);//打开拨打中界面
                                }
                            }
                        } else {
                            SobotToastUtil.showCustomToast(getSobotBaseActivity(), getResources().getString(R.string.sobot_please_input_phone_number));
                        }
                    }
                }, getResources().getString(R.string.sobot_call_cancel), null);
                sobotCallCommonDialog.setCanceledOnTouchOutside(false);
                sobotCallCommonDialog.show(getSupportFragmentManager(), "dialog");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            // The label and tag change only when the result carries a SobotRemindInfo with a
            // non-empty dataName; otherwise the previous choice stays.
            if (data != null) {
                SobotRemindInfo sobotRemindInfo = (SobotRemindInfo) data.getSerializableExtra("remindModel");
                if (sobotRemindInfo != null) {
                    if (!TextUtils.isEmpty(sobotRemindInfo.getDataName())) {
                        contactPlanRemind.setText(sobotRemindInfo.getDataName());
                        // dataStatus becomes the tag, and getContactPlan sends the tag as
                        // remindTime.
                        contactPlanRemind.setTag(sobotRemindInfo.getDataStatus());
                    }
                }
            }
        }
    }

    /**
     * 隐藏虚拟键盘
     */
    public void hideKeyboard(final View v) {
        // A null view is ignored, and so is a missing input service.
        if (v == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

}
