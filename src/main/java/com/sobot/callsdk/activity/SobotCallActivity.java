/*
 * Hosts the call home page: on first creation it reads callV6Flag from the launching Intent and
 * adds either the V6 or the V1 call fragment into the container, both started in activity mode.
 */
package com.sobot.callsdk.activity;

import androidx.fragment.app.Fragment;

import com.sobot.callsdk.R;
import com.sobot.callsdk.utils.SobotCallConstant;
import com.sobot.callsdk.v1.fragment.SobotCallFragment;
import com.sobot.callsdk.v6.fragment.SobotCallV6Fragment;

/**
 * 呼叫首页：登录成功后打开，按 int 参数 callV6Flag 放入呼叫页面（1 为 V6 版本，其他为 V1 版本）
 */
public class SobotCallActivity extends SobotCallBaseActivity {

    @Override
    protected int getContentViewResId() {
        return R.layout.sobot_h2_activity_call;
    }

    @Override
    protected void initView() {
        // 页面重建时 Fragment 已由系统恢复，不再重复添加
        if (getSupportFragmentManager().findFragmentById(R.id.sobot_h2_call_container) != null) {
            return;
        }
        // A missing extra reads as 0, so any launch without callV6Flag set to 1 gets the V1 page.
        int callV6Flag = getIntent().getIntExtra("callV6Flag", 0);
        Fragment fragment;
        if (callV6Flag == 1) {
            fragment = SobotCallV6Fragment.newInstance(SobotCallConstant.STARTUP_MODE_ACTIVITY);
        } else {
            fragment = SobotCallFragment.newInstance(SobotCallConstant.STARTUP_MODE_ACTIVITY);
        }
        // The fragment is added only on first creation; on recreation the early return above keeps
        // a second copy from stacking on the restored one.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.sobot_h2_call_container, fragment)
                .commit();
    }

    @Override
    protected void initData() {
    }
}
