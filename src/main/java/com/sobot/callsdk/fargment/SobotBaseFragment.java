/*
 * Shared base for call fragments: it keeps a fallback reference to the host Activity, builds the
 * call service once in onCreate, and runs the microphone permission flow. Callers either ask
 * directly with checkAudioPermission or first show an explanation with checkIsShowPermissionPop.
 * Both routes end in requestPermissions, whose result returns to onRequestPermissionsResult here.
 * That method calls permissionListener only when every requested permission was granted.
 */
package com.sobot.callsdk.fargment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.sobot.callsdk.api.SobotCallService;
import com.sobot.callsdk.api.SobotCallServiceFactory;
import com.sobot.widget.ui.permission.SobotPermissionListenerImpl;
import com.sobot.widget.ui.permission.SobotPermissionTipDialog;

/**
 * 呼叫相关 Fragment 的基类：宿主 Activity、接口服务 zhiChiApi、麦克风权限的检查和申请
 */
public class SobotBaseFragment extends Fragment {

    /** 麦克风权限的申请码 */
    private static final int REQUEST_CODE_AUDIO = 0x5302;

    /**
     * Created in onCreate from the host Activity, and null before that.
     */
    public SobotCallService zhiChiApi = null;

    /** 权限申请通过后的回调，由子类在申请前设置 */
    protected SobotPermissionListenerImpl permissionListener;

    /**
     * Set in onAttach and never cleared, which lets getSobotActivity still answer after the
     * fragment is detached.
     */
    private Activity mActivity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        zhiChiApi = SobotCallServiceFactory.createZhiChiApi(getSobotActivity());
    }

    /**
     * 宿主 Activity；Fragment 已经离开宿主时返回最后一次依附的 Activity，异步回调里也不会是 null
     */
    public Activity getSobotActivity() {
        Activity activity = getActivity();
        return activity != null ? activity : mActivity;
    }

    public boolean isHasAudioPermission() {
        return ContextCompat.checkSelfPermission(getSobotActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 有麦克风权限时返回 true；没有时发起申请并返回 false，申请通过后回调 permissionListener
     */
    public boolean checkAudioPermission() {
        if (isHasAudioPermission()) {
            return true;
        }
        // The answer arrives later in onRequestPermissionsResult, so a false return means wait,
        // not denied.
        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_AUDIO);
        return false;
    }

    /**
     * 没有麦克风权限时弹出权限用途说明，点"确定"后申请权限
     *
     * @param title   权限名称
     * @param content 权限用途
     * @return true:弹出了说明，调用方应停下等待权限结果
     */
    public boolean checkIsShowPermissionPop(String title, String content) {
        if (isHasAudioPermission()) {
            return false;
        }
        new SobotPermissionTipDialog(getSobotActivity(), title, content, new SobotPermissionTipDialog.ClickViewListener() {
            @Override
            public void clickRightView(Context context, SobotPermissionTipDialog dialog) {
                dialog.dismiss();
                // Goes through checkAudioPermission so the request uses this fragment's code and
                // its result reaches permissionListener.
                checkAudioPermission();
            }

            @Override
            public void clickLeftView(Context context, SobotPermissionTipDialog dialog) {
                dialog.dismiss();
            }
        }).show();
        // Both buttons close the explanation, but only the right one leads to a request, so after
        // the left one permissionListener is never called.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE_AUDIO) {
            return;
        }
        // Any denied entry stops here. An empty result array, which a cancelled request can
        // produce, passes the loop but is caught by the length check below.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        if (grantResults.length > 0 && permissionListener != null) {
            permissionListener.onPermissionSuccessListener();
        }
    }
}
