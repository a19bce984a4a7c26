/*
 * Dial pad that builds a phone number from key presses and starts the call-status screen with it.
 * initData pre-fills the number and an optional nickname from intent extras. When isCallV6 is
 * false, it also fetches a group id and caches it in shared preferences. Digit keys append a
 * character and delete removes the last one; both actions clear the nickname, because the number
 * no longer matches it. callNumber passes the number and group id on, falling back to the cached
 * group id when the fetch has not filled mGroupId.
 */
package com.sobot.callsdk.v1.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sobot.callsdk.R;
import com.sobot.callsdk.activity.SobotCallBaseActivity;
import com.sobot.callsdk.api.SobotCallBaseCodeGroup;
import com.sobot.callsdk.model.SobotCallInfo;
import com.sobot.callsdk.utils.CallSharedPreferencesUtils;
import com.sobot.network.http.callback.SobotResultCallBack;
import com.sobot.widget.ui.toast.SobotToastUtil;

public class SobotCallNumberActivity extends SobotCallBaseActivity implements View.OnClickListener {

    private LinearLayout mLlNum1;
    private LinearLayout mLlNum2;
    private LinearLayout mLlNum3;
    private LinearLayout mLlNum4;
    private LinearLayout mLlNum5;
    private LinearLayout mLlNum6;
    private LinearLayout mLlNum7;
    private LinearLayout mLlNum8;
    private LinearLayout mLlNum9;
    private LinearLayout mLlNum10;
    private LinearLayout mLlNum11;
    private LinearLayout mLlNum12;
    private LinearLayout mLlDelete;
    private LinearLayout mLlCall;
    private TextView mTvPhoneNumber;
    private TextView mTvUserNike;
    private SobotCallInfo callInfo;
    /**
     * Group id for non-V6 calls; it is null until queryGroupId succeeds or callNumber reads the
     * cache, and it stays null in V6 mode.
     */
    private String mGroupId;
    private String userPhoneNumber ;
    private String userNike;

    /**
     * Builds an intent without extras, so initData finds no number or nickname: the number starts
     * empty and the nickname is hidden.
     */
    public static Intent initIntent(Context context) {
        return new Intent(context, SobotCallNumberActivity.class);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_sobot_call_number;
    }

    @Override
    protected void initView() {
        setTitle(getResources().getString(R.string.sobot_call_teke));
        Drawable drawable = getResources().getDrawable(getResDrawableId("sobot_call_title_back_selector"));
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        getLeftMenu().setCompoundDrawables(drawable, null, null, null);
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

        mLlCall = (LinearLayout) findViewById(R.id.ll_call);
        mLlCall.setOnClickListener(this);
        mLlDelete = (LinearLayout) findViewById(R.id.ll_delete);
        mLlDelete.setOnClickListener(this);
        mTvPhoneNumber = (TextView) findViewById(R.id.tv_user_phone_number);
        mTvUserNike = (TextView) findViewById(R.id.tv_user_nike);
    }

    @Override
    protected void initData() {
        callInfo = (SobotCallInfo) getIntent().getSerializableExtra("callInfo");
        userPhoneNumber = getIntent().getStringExtra("userPhoneNumber");
        userNike = getIntent().getStringExtra("userNike");
        if (!TextUtils.isEmpty(userPhoneNumber)){
            mTvPhoneNumber.setText(userPhoneNumber);
        }
        // The nickname row is visible only when a nickname was passed.
        if (!TextUtils.isEmpty(userNike)){
            mTvUserNike.setText(userNike);
            mTvUserNike.setVisibility(View.VISIBLE);
        }else {
            mTvUserNike.setVisibility(View.GONE);
        }
        // A group id is fetched only when isCallV6 is false, matching the fallback in callNumber.
        if (!isCallV6()){
            queryGroupId();
        }
    }

    /**
     * On success, result.getItem() goes both into mGroupId and under "sp_key_call_group_id". A
     * null result or a failure changes neither, so any value cached on an earlier visit remains
     * available to callNumber.
     */
    private void queryGroupId (){
        zhiChiApi.queryGroupListV1(this,this, new SobotResultCallBack<SobotCallBaseCodeGroup>() {
            @Override
            public void onSuccess(SobotCallBaseCodeGroup result) {
                if (result != null){
                    mGroupId = result.getItem();
                    CallSharedPreferencesUtils.getInstance(getApplicationContext()).put("sp_key_call_group_id", mGroupId);
                }
            }

            @Override
            public void onFailure(Exception e, String des) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Keys are matched by view identity. Keys 1–9 map to their digits, key 10 to "*", key 11
        // to "0" and key 12 to "#".
        if (mLlNum1.equals(v)) {
            addNum("1");
        } else if (mLlNum2.equals(v)) {
            addNum("2");
        } else if (mLlNum3.equals(v)) {
            addNum("3");
        } else if (mLlNum4.equals(v)) {
            addNum("4");
        } else if (mLlNum5.equals(v)) {
            addNum("5");
        } else if (mLlNum6.equals(v)) {
            addNum("6");
        } else if (mLlNum7.equals(v)) {
            addNum("7");
        } else if (mLlNum8.equals(v)) {
            addNum("8");
        } else if (mLlNum9.equals(v)) {
            addNum("9");
        } else if (mLlNum10.equals(v)) {
            addNum("*");
        } else if (mLlNum11.equals(v)) {
            addNum("0");
        } else if (mLlNum12.equals(v)) {
            addNum("#");
        } else if (mLlCall.equals(v)) {
            callNumber();
        } else if (mLlDelete.equals(v)) {
            onMLlDeleteClicked();
        }
    }


    /**
     * 在输入框添加号码
     *
     * @param num 号码
     */
    private void addNum(String num) {
        // Typing changes the number, so the pre-filled nickname no longer applies and is hidden.
        mTvPhoneNumber.append(num);
        mTvUserNike.setText("");
        mTvUserNike.setVisibility(View.GONE);
    }

    /**
     * 拨打电话
     */
    private void callNumber() {
        String phoneNumber = mTvPhoneNumber.getText().toString();
        if (!TextUtils.isEmpty(phoneNumber)) {
            // Falls back to the cached group id when the fetch has not succeeded yet; if nothing
            // was ever cached, the default "" is passed.
            if (!isCallV6() && TextUtils.isEmpty(mGroupId)){
                mGroupId = CallSharedPreferencesUtils.getInstance(getApplicationContext()).get("sp_key_call_group_id", "");
            }
            // The typed number is passed twice, filling both number parameters of
            // SobotCallStatusActivity.initIntent.
            Intent intent = SobotCallStatusActivity.initIntent(this, phoneNumber, mGroupId, phoneNumber);
            // CLEAR_TOP with SINGLE_TOP reuses an existing call-status screen in the task,
            // clearing activities above it, instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            //提示没有呼叫的号码
            SobotToastUtil.showCustomToast(getSobotBaseActivity(),getResources().getString(R.string.sobot_please_input_phone_number));
        }
    }

    /**
     * Removes the last character, so "123#" becomes "123"; an empty number stays empty. The
     * nickname is cleared even when nothing was removed.
     */
    public void onMLlDeleteClicked() {
        String number = mTvPhoneNumber.getText().toString();
        if (number.length() > 0) {
            number = number.substring(0, number.length() - 1);
        }
        mTvPhoneNumber.setText(number);
        mTvUserNike.setText("");
        mTvUserNike.setVisibility(View.GONE);
    }
}
