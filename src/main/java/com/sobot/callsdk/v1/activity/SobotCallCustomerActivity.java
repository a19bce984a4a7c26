/*
 * Edits an existing customer or adds a new one before or after a call, then saves it through the
 * call API. initData reads the intent extras and either fills the form from a passed user model
 * or, when no model was passed, looks the customer up by phone. A found user switches the screen
 * to edit mode through workFlag. On commit, onClick validates the fields, copies them into
 * mCallCostomer, and calls updateCustomerInfo when workFlag is true or addCustomerInfo when it is
 * false. A successful save closes the screen with RESULT_OK after one second. Each field has a
 * clear icon that is shown only while the field holds text.
 */
package com.sobot.callsdk.v1.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sobot.callsdk.R;
import com.sobot.callsdk.activity.SobotCallBaseActivity;
import com.sobot.callsdk.model.SobotCallCustomerModel;
import com.sobot.network.http.callback.SobotResultCallBack;
import com.sobot.utils.SobotRegularUtils;
import com.sobot.utils.SobotStringUtils;
import com.sobot.widget.ui.toast.SobotToastUtil;

/**
 * 手机呼叫客户信息编辑界面
 */
public class SobotCallCustomerActivity extends SobotCallBaseActivity implements View.OnClickListener {

    private ImageView iv_delete_user_name;
    private ImageView iv_delete_user_email;
    private ImageView iv_delete_user_phone;
    private EditText et_user_nike;
    private EditText et_user_email;
    private EditText et_user_phone;
    private TextView tv_commit_user;
    /**
     * Plain phone number from the "userPhone" extra; after a lookup it is what the phone field
     * displays.
     */
    private String userPhone;
    /**
     * Encrypted phone from the "EncryptUserPhone" extra; it is preferred for the lookup and is
     * saved as the tel when the phone field shows a masked number.
     */
    private String encryptUserPhone;
    /**
     * Customer being edited or added; it can still be null at commit time, because the lookup may
     * fail, may not have returned yet, or may never run.
     */
    private SobotCallCustomerModel mCallCostomer;
    /**
     * Defaults to -1 when the extra is missing; it is copied onto the model after a lookup.
     */
    private int hiddenFlag;
    /**
     * Selects update (true) or add (false) on commit; it comes from the "workFlag" extra or is set
     * to true by a lookup that finds a user.
     */
    private boolean workFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.sobot_activity_call_user;
    }

    @Override
    protected void initView() {
        // setCompoundDrawables draws only within bounds that are already set, so the bounds are
        // taken from the drawable's minimum size first.
        Drawable drawable = getResources().getDrawable(getResDrawableId("sobot_call_title_back_selector"));
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        getLeftMenu().setCompoundDrawables(drawable, null, null, null);
        tv_commit_user = (TextView) findViewById(getResId("tv_commit_user"));
        tv_commit_user.setOnClickListener(this);

        et_user_nike = (EditText) findViewById(getResId("et_user_nike"));
        et_user_email = (EditText) findViewById(getResId("et_user_email"));
        et_user_phone = (EditText) findViewById(getResId("et_user_phone"));

        iv_delete_user_name = (ImageView) findViewById(getResId("iv_delete_user_name"));
        iv_delete_user_email = (ImageView) findViewById(getResId("iv_delete_user_email"));
        iv_delete_user_phone = (ImageView) findViewById(getResId("iv_delete_user_phone"));
        iv_delete_user_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_user_nike.setText("");
            }
        });
        iv_delete_user_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_user_email.setText("");
            }
        });
        iv_delete_user_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_user_phone.setText("");
            }
        });
        // Icon visibility changes only when the text changes; before that the icon keeps whatever
        // visibility the layout gives it.
        showDeleteImageView(et_user_email, iv_delete_user_email);
        showDeleteImageView(et_user_nike, iv_delete_user_name);
        showDeleteImageView(et_user_phone, iv_delete_user_phone);
    }

    /**
     * Adds a watcher that sets img to VISIBLE for non-empty text and GONE for empty text, so
     * typing "a" shows the icon and deleting back to "" hides it; a null argument skips the setup
     * entirely.
     */
    public void showDeleteImageView(EditText editText, final ImageView img) {
        if (editText != null && img != null) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    if (!TextUtils.isEmpty(s.toString())) {
                        img.setVisibility(View.VISIBLE);
                    } else {
                        img.setVisibility(View.GONE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    @Override
    protected void initData() {
        // A model passed under "work_order_user" decides the mode; when it is absent, the mode is
        // chosen by the phone lookup below.
        mCallCostomer = (SobotCallCustomerModel) getIntent().getSerializableExtra("work_order_user");
        userPhone = getIntent().getStringExtra("userPhone");
        encryptUserPhone = getIntent().getStringExtra("EncryptUserPhone");
        hiddenFlag = getIntent().getIntExtra("hiddenFlag",-1);
        workFlag = getIntent().getBooleanExtra("workFlag",false);
        // Only a model whose isUser is true opens in edit mode with its nick, tel and email filled
        // in.
        if (mCallCostomer != null && mCallCostomer.isUser()) {
            setTitle(getResources().getString(R.string.sobot_edit_user_string));
            et_user_nike.setText(mCallCostomer.getNick());
            et_user_phone.setText(mCallCostomer.getTel());
            et_user_email.setText(mCallCostomer.getEmail());
        } else {
            //添加用户
            setTitle(getResources().getString(R.string.sobot_add_user_string));
            // The lookup runs only when no model was passed at all; a passed non-user model keeps
            // the empty add form and triggers no request.
            if (mCallCostomer == null) {
                // The encrypted phone wins when present; if encryptUserPhone is empty, the plain
                // userPhone is queried instead.
                if (!SobotStringUtils.isEmpty(encryptUserPhone)){
                    requestCustomerByPhone(encryptUserPhone);
                }else {
                    requestCustomerByPhone(userPhone);
                }
            }
        }
    }

    /**
     * Whichever phone was queried becomes the model's tel, possibly the encrypted one, and
     * hiddenFlag is copied onto the model in both branches. A non-user or null result is replaced
     * by a fresh empty model, so later code can rely on mCallCostomer being non-null.
     */
    private void requestCustomerByPhone(final String phone) {
        zhiChiApi.getCustomerInfoByPhone(this, phone , new SobotResultCallBack<SobotCallCustomerModel>() {
            @Override
            public void onSuccess(SobotCallCustomerModel sobotCallCustomerModel) {
                mCallCostomer = sobotCallCustomerModel;
                if (sobotCallCustomerModel != null && sobotCallCustomerModel.isUser()) {
                    workFlag = true;
                    mCallCostomer.setTel(phone);
                    mCallCostomer.setHiddenFlag(hiddenFlag);
                    setTitle(getResources().getString(R.string.sobot_edit_user_string));
                }else {
                    mCallCostomer = new SobotCallCustomerModel();
                    mCallCostomer.setTel(phone);
                    mCallCostomer.setHiddenFlag(hiddenFlag);
                }
                et_user_nike.setText(mCallCostomer.getNick());
                // The field shows userPhone rather than the model's tel, so after an encrypted
                // lookup the user sees the plain value while the model still holds the encrypted
                // one.
                et_user_phone.setText(userPhone);
                et_user_email.setText(mCallCostomer.getEmail());
            }

            @Override
            public void onFailure(Exception e, String des) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The checks run in this order: a nickname is required, an email is optional but must pass
        // isEmail when given, and a phone is required; any failing check shows a toast and sends
        // nothing.
        if (view.getId() == tv_commit_user.getId()) {
            if (SobotStringUtils.isEmpty(et_user_nike.getText().toString().trim())) {
                SobotToastUtil.showCustomToast(getSobotBaseContext(), getResources().getString(R.string.sobot_call_customer_name_tip));
                return;
            }
            if (!TextUtils.isEmpty(et_user_email.getText().toString().trim())) {
                if (!SobotRegularUtils.isEmail(et_user_email.getText().toString().trim())) {
                    SobotToastUtil.showCustomToast(getSobotBaseContext(), getResources().getString(R.string.sobot_call_customer_email_tip));
                    return;
                }

            }
            // Covers the case where the lookup failed, is still pending, or was never started.
            if (mCallCostomer == null) {
                mCallCostomer = new SobotCallCustomerModel();
            }
            if (!TextUtils.isEmpty(et_user_phone.getText().toString().trim())) {
                // A "*" means the field shows a masked number, so the saved tel is
                // encryptUserPhone; for example, "138****1234" saves the encrypted value, while
                // "13812341234" saves the number as typed.
                if (et_user_phone.getText().toString().trim().contains("*")) { //加密
                    mCallCostomer.setTel(encryptUserPhone);
                }else {
                    mCallCostomer.setTel(et_user_phone.getText().toString().trim()); //默认不加密
                }
                mCallCostomer.setEmail(et_user_email.getText().toString().trim());
                mCallCostomer.setNick(et_user_nike.getText().toString().trim());

                if (workFlag) {
                    zhiChiApi.updateCustomerInfo(this, mCallCostomer, new SobotResultCallBack<SobotCallCustomerModel>() {

                        @Override
                        public void onSuccess(SobotCallCustomerModel baseCodeThird) {
                            // The success toast appears only when the response carries an id, but
                            // the screen still closes in both cases.
                            if (baseCodeThird != null && !TextUtils.isEmpty(baseCodeThird.getId())) {
                                SobotToastUtil.showCustomToast(getSobotBaseContext(), getResources().getString(R.string.sobot_call_save_success));
                            }
                            // The screen closes with RESULT_OK one second after any successful
                            // response.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }, 1000);
                        }

                        @Override
                        public void onFailure(Exception e, String des) {
                            // On failure the server description is shown and the screen stays
                            // open, so the user can edit and commit again.
                            SobotToastUtil.showCustomToast(getSobotBaseContext(), des);
                        }
                    });
                } else {
                    zhiChiApi.addCustomerInfo(this, mCallCostomer, false, new SobotResultCallBack<SobotCallCustomerModel>() {

                        @Override
                        public void onSuccess(SobotCallCustomerModel baseCodeThird) {
                            if (baseCodeThird != null && !TextUtils.isEmpty(baseCodeThird.getId())) {
                                SobotToastUtil.showCustomToast(getSobotBaseContext(), getResources().getString(R.string.sobot_call_save_success));
                                //发送保存客户信息的广播
                                Intent intent = new Intent();
                                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getSobotBaseContext());
                                // The "sobot_call_save_customer_info" broadcast is sent only for
                                // an add whose response has a non-empty id; it carries that id as
                                // "userId" and the returned nick as "userName".
                                intent.setAction("sobot_call_save_customer_info");
                                intent.putExtra("userId", baseCodeThird.getId());
                                intent.putExtra("userName", baseCodeThird.getNick());
                                localBroadcastManager.sendBroadcast(intent);
                            }
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }, 1000);
                        }

                        @Override
                        public void onFailure(Exception e, String des) {
                            SobotToastUtil.showCustomToast(getSobotBaseContext(), des);
                        }
                    });
                }
            } else {
                // An empty phone field blocks both update and add.
                SobotToastUtil.showCustomToast(getSobotBaseContext(), getResources().getString(R.string.sobot_call_customer_phone_null_tip));
            }
        }
    }
}
