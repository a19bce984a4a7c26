/*
 * A dial pad screen that builds a phone number from on-screen keys and starts an outgoing call.
 * Keypad cells append characters to the number field, and the delete icon removes the last one.
 * The accept icon checks the network, the microphone permission, the stored login status and
 * whether a call float window is already showing, then opens CallStatusActivity with the calling
 * code and the number. When the service region is 1, initData reads the cached calling code or
 * asks the server for one, then loads the area list to label the code selector. That list, the
 * dialog and callingCode are shared between the initData callbacks and the code-selector click,
 * and a selection is written back to preferences so later launches reuse it.
 */
package com.sobot.callsdk.v6.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sobot.callbase.model.SobotCountryRegion;
import com.sobot.callbase.model.SobotOutboundRoutesEntity;
import com.sobot.callbase.utils.CommonUtils;
import com.sobot.callbase.widget.floatwindow.SobotFloatWindow;
import com.sobot.callsdk.R;
import com.sobot.callsdk.activity.SobotCallBaseActivity;
import com.sobot.callsdk.model.SobotCallInfo;
import com.sobot.callsdk.utils.CallSharedPreferencesUtils;
import com.sobot.callsdk.v6.dialog.SelectCountryDialog;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.common.login.model.SobotServiceInfoModel;
import com.sobot.network.http.callback.SobotResultCallBack;
import com.sobot.widget.ui.permission.SobotPermissionListenerImpl;
import com.sobot.widget.ui.toast.SobotToastUtil;

import java.util.List;

/**
 * 呼叫中心拨号页面
 */
public class CallNumberActivity extends SobotCallBaseActivity implements View.OnClickListener {
    private ImageView iv_retract, iv_accept, iv_delete_num;
    /**
     * Twelve keypad cells: onClick maps cells 1 to 9 to their digits, cell 10 to "*", cell 11 to
     * "0" and cell 12 to "#".
     */
    private LinearLayout mLlNum1, mLlNum2, mLlNum3, mLlNum4, mLlNum5, mLlNum6, mLlNum7, mLlNum8, mLlNum9, mLlNum10, mLlNum11, mLlNum12;
    private LinearLayout ll_code, ll_logined;
    private EditText mTvPhoneNumber;
    private TextView tv_code, tv_mobile;
    private String mGroupId;
    private SobotCallInfo callInfo;
    private String userPhoneNumber;
    private String userNike;
    private SobotServiceInfoModel serviceVo;
    private PopupWindow popupWindow;
    private SobotOutboundRoutesEntity outboundRoutes;
    private SelectCountryDialog countryDialog;
    /**
     * Set from the first successful area-list response and then kept as the same instance; later
     * responses are copied into it with clear and addAll instead of replacing it.
     */
    private List<SobotCountryRegion> countryRegionList;
    /**
     * Prefix placed in front of the dialled number; null or empty means no prefix. It is persisted
     * under the key "callingCode".
     */
    private String callingCode;//区号

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_call_number;
    }

    @Override
    protected void initView() {
        setUpToolBarLeftMenu();
        mLlNum1 = (LinearLayout) findViewById(R.id.ll_num_1);
        mLlNum2 = (LinearLayout) findViewById(R.id.ll_num_2);
        mLlNum3 = (LinearLayout) findViewById(R.id.ll_num_3);
        mLlNum4 = (LinearLayout) findViewById(R.id.ll_num_4);
        mLlNum5 = (LinearLayout) findViewById(R.id.ll_num_5);
        mLlNum6 = (LinearLayout) findViewById(R.id.ll_num_6);
        mLlNum7 = (LinearLayout) findViewById(R.id.ll_num_7);
        mLlNum8 = (LinearLayout) findViewById(R.id.ll_num_8);
        mLlNum9 = (LinearLayout) findViewById(R.id.ll_num_9);
        mLlNum10 = (LinearLayout) findViewById(R.id.ll_num_10);
        mLlNum11 = (LinearLayout) findViewById(R.id.ll_num_11);
        mLlNum12 = (LinearLayout) findViewById(R.id.ll_num_12);
        mLlNum1.setOnClickListener(this);
        mLlNum2.setOnClickListener(this);
        mLlNum3.setOnClickListener(this);
        mLlNum4.setOnClickListener(this);
        mLlNum5.setOnClickListener(this);
        mLlNum6.setOnClickListener(this);
        mLlNum7.setOnClickListener(this);
        mLlNum8.setOnClickListener(this);
        mLlNum9.setOnClickListener(this);
        mLlNum10.setOnClickListener(this);
        mLlNum11.setOnClickListener(this);
        mLlNum12.setOnClickListener(this);

        iv_accept = findViewById(R.id.iv_accept);
        iv_accept.setOnClickListener(this);
        iv_delete_num = findViewById(R.id.iv_delete_num);
        iv_delete_num.setOnClickListener(this);
        iv_retract = findViewById(R.id.iv_retract);
        iv_retract.setOnClickListener(this);
        mTvPhoneNumber = (EditText) findViewById(R.id.tv_user_phone_number);
        // Stops the system keyboard from opening when the field gets focus, so input comes from
        // the on-screen keypad.
        mTvPhoneNumber.setShowSoftInputOnFocus(false);

        tv_code = (TextView) findViewById(R.id.tv_code);
        ll_code = (LinearLayout) findViewById(R.id.ll_code);
        ll_code.setOnClickListener(this);

        ll_logined = (LinearLayout) findViewById(R.id.ll_logined);
        tv_mobile = findViewById(R.id.tv_mobile);
        ll_logined.setOnClickListener(this);

        // The delete icon follows whether the field has text, so it also updates after the intent
        // prefill and after onDeleteClicked calls setText.
        mTvPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0) {
                    iv_delete_num.setVisibility(View.VISIBLE);
                } else {
                    iv_delete_num.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    protected void initData() {
        serviceVo = SobotLoginTools.getInstance().getServiceInfo();
        if (serviceVo != null) {
            //获取外线
            getOutboudRoutesRules(false, ll_logined, tv_mobile);
            // Only region 1 shows the code selector; for other regions it stays hidden,
            // callingCode stays null and numbers are dialled without a prefix.
            if (serviceVo.getRegion() == 1) {
                ll_code.setVisibility(View.VISIBLE);
                // A code cached by an earlier lookup or selection skips the server lookup.
                callingCode = CallSharedPreferencesUtils.getInstance(getSobotBaseActivity()).get("callingCode");
                if (TextUtils.isEmpty(callingCode)) {
                    // With no cached code, the default code is fetched first and cached if
                    // non-empty. The area list is then loaded in a nested call, so the label
                    // lookup already has a code to match against.
                    zhiChiApi.searchCallingCodeV6(getSobotBaseActivity(), new SobotResultCallBack<String>() {
                        @Override
                        public void onSuccess(String code) {
                            if (!TextUtils.isEmpty(code)) {
                                CallSharedPreferencesUtils.getInstance(getSobotBaseActivity()).put("callingCode", code);
                                callingCode = code;
                            }
                            // Runs even when the returned code is empty; the list is then stored
                            // but the label is not set.
                            zhiChiApi.searchAreaListV6(getSobotBaseActivity(), new SobotResultCallBack<List<SobotCountryRegion>>() {
                                @Override
                                public void onSuccess(List<SobotCountryRegion> sobotCountryRegions) {
                                    if (sobotCountryRegions != null) {
                                        if (countryRegionList == null) {
                                            countryRegionList = sobotCountryRegions;
                                        } else {
                                            countryRegionList.clear();
                                            countryRegionList.addAll(sobotCountryRegions);
                                        }
                                        if (!TextUtils.isEmpty(code)) {
                                            //默认区号
                                            for (int i = 0; i < sobotCountryRegions.size(); i++) {
                                                if (code.equals(sobotCountryRegions.get(i).getCallingCode())) {
                                                    tv_code.setText(sobotCountryRegions.get(i).getCallingCode() + " " + sobotCountryRegions.get(i).getName());
                                                }
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Exception e, String des) {

                                }
                            });
                        }

                        @Override
                        public void onFailure(Exception e, String des) {

                        }
                    });
                } else {
                    // A cached code is present, so only the area list is needed to build the
                    // label.
                    zhiChiApi.searchAreaListV6(getSobotBaseActivity(), new SobotResultCallBack<List<SobotCountryRegion>>() {
                        @Override
                        public void onSuccess(List<SobotCountryRegion> sobotCountryRegions) {
                            if (sobotCountryRegions != null) {
                                if (countryRegionList == null) {
                                    countryRegionList = sobotCountryRegions;
                                } else {
                                    countryRegionList.clear();
                                    countryRegionList.addAll(sobotCountryRegions);
                                }
                                if (!TextUtils.isEmpty(callingCode)) {
                                    for (int i = 0; i < sobotCountryRegions.size(); i++) {
                                        if (callingCode.equals(sobotCountryRegions.get(i).getCallingCode())) {
                                            tv_code.setText(sobotCountryRegions.get(i).getCallingCode() + " " + sobotCountryRegions.get(i).getName());
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Exception e, String des) {

                        }
                    });
                }
            } else {
                ll_code.setVisibility(View.GONE);
            }
        }

        // Read from the launching intent; a non-empty userPhoneNumber prefills the field.
        callInfo = (SobotCallInfo) getIntent().getSerializableExtra("callInfo");
        userPhoneNumber = getIntent().getStringExtra("userPhoneNumber");
        userNike = getIntent().getStringExtra("userNike");

        if (!TextUtils.isEmpty(userPhoneNumber)) {
            mTvPhoneNumber.setText(userPhoneNumber);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the identity of the tapped view, comparing it with each stored view in
        // turn.
        if (ll_logined.equals(view)) {
            getOutboudRoutesRules(true, ll_logined, tv_mobile);
        } else if (mLlNum1.equals(view)) {
            addNum("1");
        } else if (mLlNum2.equals(view)) {
            addNum("2");
        } else if (mLlNum3.equals(view)) {
            addNum("3");
        } else if (mLlNum4.equals(view)) {
            addNum("4");
        } else if (mLlNum5.equals(view)) {
            addNum("5");
        } else if (mLlNum6.equals(view)) {
            addNum("6");
        } else if (mLlNum7.equals(view)) {
            addNum("7");
        } else if (mLlNum8.equals(view)) {
            addNum("8");
        } else if (mLlNum9.equals(view)) {
            addNum("9");
        } else if (mLlNum10.equals(view)) {
            addNum("*");
        } else if (mLlNum11.equals(view)) {
            addNum("0");
        } else if (mLlNum12.equals(view)) {
            addNum("#");
        } else if (iv_accept.equals(view)) {
            // The network check comes before the permission check, so an offline tap only shows a
            // toast.
            if (!CommonUtils.isNetWorkConnected(getSobotBaseActivity())) {
                SobotToastUtil.showToast(getSobotBaseActivity(), getString(R.string.sobot_call_net_error_string));
            } else {
                // The listener is set before the check, so a grant that arrives later through the
                // permission prompt still reaches callNumber.
                permissionListener = new SobotPermissionListenerImpl() {
                    @Override
                    public void onPermissionSuccessListener() {
                        callNumber();
                    }
                };
                // Returns when the permission pop is shown; the call then depends on the listener
                // above.
                if (checkIsShowPermissionPop(getResources().getString(R.string.sobot_microphone),
                        getResources().getString(R.string.sobot_microphone_yongtu), 2, 3)) {
                    return;
                }
                // Otherwise the call starts only if audio permission is already held; without it,
                // nothing happens on this tap.
                if (isHasAudioPermission()) {
                    callNumber();
                }
            }
        } else if (iv_delete_num.equals(view)) {
            onDeleteClicked();
        } else if (iv_retract.equals(view)) {
            finish();
            // Passes -1 for the enter animation and slides this screen out toward the top.
            overridePendingTransition(-1, R.anim.anim_activity_slide_out_top);
        } else if (ll_code.equals(view)) {
            //选择国家
            if (serviceVo != null) {
                if (serviceVo.getRegion() == 1) {
                    // The list is not loaded yet, for example because the initData request failed
                    // or is still pending, so it is fetched here and the dialog opens when it
                    // arrives.
                    if (countryRegionList == null) {
                        zhiChiApi.searchAreaListV6(getSobotBaseActivity(), new SobotResultCallBack<List<SobotCountryRegion>>() {
                            @Override
                            public void onSuccess(List<SobotCountryRegion> sobotCountryRegions) {
                                if (sobotCountryRegions != null) {
                                    if (countryRegionList == null) {
                                        countryRegionList = sobotCountryRegions;
                                    } else {
                                        countryRegionList.clear();
                                        countryRegionList.addAll(sobotCountryRegions);
                                    }
                                    // The dialog is created once and reused; later taps pass it
                                    // the current list with setData.
                                    if (countryDialog == null) {
                                        countryDialog = new SelectCountryDialog(CallNumberActivity.this, new SelectCountryDialog.CountryRegionListener() {
                                            @Override
                                            public void selectCountryRegion(SobotCountryRegion checkin) {
                                                countryDialog.dismiss();
                                                // Marks the entry whose code matches the pick as
                                                // selected and clears the rest, then stores its
                                                // calling code in both the field and preferences.
                                                // For example, picking an entry with calling code
                                                // "86" makes the next call dial "86" followed by the
                                                // number.
                                                for (int i = 0; i < countryRegionList.size(); i++) {
                                                    if (countryRegionList.get(i).getCode().equals(checkin.getCode())) {
                                                        countryRegionList.get(i).setSelect(true);
                                                        tv_code.setText(checkin.getCallingCode() + " " + checkin.getName());
                                                        CallSharedPreferencesUtils.getInstance(getSobotBaseActivity()).put("callingCode", countryRegionList.get(i).getCallingCode());
                                                        callingCode = countryRegionList.get(i).getCallingCode();
                                                    } else {
                                                        countryRegionList.get(i).setSelect(false);
                                                    }
                                                }

                                            }
                                        }, countryRegionList);
                                    } else {
                                        countryDialog.setData(countryRegionList);
                                    }
                                    countryDialog.show();
                                }
                            }

                            @Override
                            public void onFailure(Exception e, String des) {

                            }
                        });
                    } else {
                        // The list is already loaded, so the dialog opens right away without a
                        // request.
                        if (countryDialog == null) {
                            countryDialog = new SelectCountryDialog(CallNumberActivity.this, new SelectCountryDialog.CountryRegionListener() {
                                @Override
                                public void selectCountryRegion(SobotCountryRegion checkin) {
                                    countryDialog.dismiss();

                                    for (int i = 0; i < countryRegionList.size(); i++) {
                                        if (countryRegionList.get(i).getCode().equals(checkin.getCode())) {
                                            countryRegionList.get(i).setSelect(true);
                                            tv_code.setText(checkin.getCallingCode() + " " + checkin.getName());
                                            CallSharedPreferencesUtils.getInstance(getSobotBaseActivity()).put("callingCode", countryRegionList.get(i).getCallingCode());
                                            callingCode = countryRegionList.get(i).getCallingCode();
                                        } else {
                                            countryRegionList.get(i).setSelect(false);
                                        }
                                    }
                                }
                            }, countryRegionList);
                        } else {
                            countryDialog.setData(countryRegionList);
                        }
                        countryDialog.show();
                    }
                }
            }
        }
    }

    /**
     * 追加号码
     */
    private void addNum(String addNum) {
        // Hides the cursor while typing on the keypad; append always adds at the end of the text.
        mTvPhoneNumber.setCursorVisible(false);
        mTvPhoneNumber.append(addNum);
        iv_delete_num.setVisibility(View.VISIBLE);
    }

    /**
     * 拨打电话
     */
    private void callNumber() {
        //判断登录状态
        String loginStatus = CallSharedPreferencesUtils.getInstance(getSobotBaseActivity()).get("sobot_call_loginStatus", "0");
        // The status values are tested in order, each with its own toast; any other value goes on
        // to the float window check.
        if (loginStatus.equals("4")) {
            SobotToastUtil.showToast(getSobotBaseActivity(), getResources().getString(R.string.sobot_error_switch_status));
        } else if (loginStatus.equals("98")) {
            SobotToastUtil.showToast(getSobotBaseActivity(), getResources().getString(R.string.call_str_system_Lock_toast));
        } else if (loginStatus.equals("0")) {
            SobotToastUtil.showToast(getSobotBaseActivity(), getResources().getString(R.string.sobot_call_error_hint));
        } else if (SobotFloatWindow.get("call_status") != null && SobotFloatWindow.get("call_status").isShowing()) {
            SobotToastUtil.showCustomToast(getApplicationContext(), getString(R.string.call_retcode_330035));
        } else {
            String phoneNumber = mTvPhoneNumber.getText().toString();
            if (!TextUtils.isEmpty(phoneNumber)) {
                // The trimmed length must be between 3 and 16 inclusive; for example, "12" is
                // rejected and "123" is accepted.
                if (phoneNumber.trim().length() > 16 || phoneNumber.trim().length() < 3) {
                    SobotToastUtil.showCustomToast(getSobotBaseActivity(), getString(R.string.call_login_phone_length_hint));
                    return;
                }
                // The calling code is joined to the number with no separator, so "86" and "12345"
                // become "8612345". An empty string is passed as the first argument.
                Intent intent = CallStatusActivity.initIntent(this, "", (TextUtils.isEmpty(callingCode) ? "" : callingCode) + phoneNumber);
                // Clears any activities above an existing CallStatusActivity and reuses the
                // instance on top instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                SobotToastUtil.showCustomToast(getSobotBaseActivity(), getResources().getString(R.string.sobot_please_input_phone_number));
            }
        }
    }

    /**
     * 删除
     */
    public void onDeleteClicked() {
        // Drops the last character; an empty field stays empty.
        String number = mTvPhoneNumber.getText().toString();
        if (number.length() > 0) {
            number = number.substring(0, number.length() - 1);
        }
        // setText also triggers the TextWatcher, which updates the delete icon again.
        mTvPhoneNumber.setText(number);

        String numbers = mTvPhoneNumber.getText().toString();
        // While text remains, the cursor is moved to the end and hidden. Once the field is empty,
        // the cursor is shown again and the delete icon is hidden.
        if (numbers.length() > 0) {
            iv_delete_num.setVisibility(View.VISIBLE);
            mTvPhoneNumber.setSelection(numbers.length());
            mTvPhoneNumber.setCursorVisible(false);
        } else {
            iv_delete_num.setVisibility(View.GONE);
            mTvPhoneNumber.setCursorVisible(true);
        }
    }
}
