// Stand-in for the widget library's base screen (com.sobot.widget.ui.base.SobotBaseActivity).
package com.sobot.widget.ui.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sobot.widget.ui.permission.SobotPermissionListenerImpl;
import com.sobot.widget.ui.permission.SobotPermissionTipDialog;

/**
 * 页面基类：onCreate 里 setContentView(getContentViewResId())，接好标题栏，再依次调用 initView()、initData()。
 * 标题栏从页面布局里按 id 查找：sobot_tv_left（左菜单，点击走 onLeftMenuClick）、sobot_text_title（标题）、
 * sobot_tv_right（右菜单，点击走 onRightMenuClick），布局里没有就不处理。
 * 麦克风权限：checkIsShowPermissionPop 先弹说明，点"确定"后申请；申请通过时回调 permissionListener。
 */
public abstract class SobotBaseActivity extends AppCompatActivity {

    /** 麦克风权限的申请码 */
    private static final int REQUEST_CODE_AUDIO = 0x5301;

    /** 权限申请通过后的回调，由子类在申请前设置 */
    protected SobotPermissionListenerImpl permissionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getContentViewResId();
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        TextView leftMenu = getLeftMenu();
        if (leftMenu != null) {
            leftMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLeftMenuClick(v);
                }
            });
        }
        TextView rightMenu = getRightMenu();
        if (rightMenu != null) {
            rightMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRightMenuClick(v);
                }
            });
        }
        try {
            initView();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        initData();
    }

    protected abstract int getContentViewResId();

    /**
     * 查找和初始化控件（子类可以声明抛出 InterruptedException）
     */
    protected abstract void initView() throws InterruptedException;

    protected abstract void initData();

    public SobotBaseActivity getSobotBaseActivity() {
        return this;
    }

    public Context getSobotBaseContext() {
        return this;
    }

    /**
     * 按保存的语言更新资源配置，子类实现
     */
    public void changeAppLanguage() {
    }

    /**
     * 标题栏左菜单的点击
     */
    protected void onLeftMenuClick(View view) {
    }

    /**
     * 标题栏右菜单的点击
     */
    protected void onRightMenuClick(View view) {
    }

    public TextView getLeftMenu() {
        return findTitleView("sobot_tv_left");
    }

    public TextView getRightMenu() {
        return findTitleView("sobot_tv_right");
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        TextView titleView = findTitleView("sobot_text_title");
        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示左菜单（返回图标），点击走 onLeftMenuClick
     */
    protected void setUpToolBarLeftMenu() {
        TextView leftMenu = getLeftMenu();
        if (leftMenu == null) {
            return;
        }
        int backId = getResDrawableId("sobot_call_title_back_selector");
        if (backId != 0) {
            Drawable drawable = ContextCompat.getDrawable(this, backId);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                leftMenu.setCompoundDrawables(drawable, null, null, null);
            }
        }
        leftMenu.setVisibility(View.VISIBLE);
        leftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftMenuClick(v);
            }
        });
    }

    /**
     * 显示或隐藏右菜单
     *
     * @param resourceId 图标 drawable，0 表示不要图标
     * @param text       文字
     * @param isShow     false 时隐藏
     * @param listener   点击处理，为 null 时走 onRightMenuClick
     */
    protected void showRightMenu(int resourceId, String text, boolean isShow, View.OnClickListener listener) {
        TextView rightMenu = getRightMenu();
        if (rightMenu == null) {
            return;
        }
        if (!isShow) {
            rightMenu.setVisibility(View.GONE);
            return;
        }
        rightMenu.setText(text);
        Drawable drawable = resourceId != 0 ? ContextCompat.getDrawable(this, resourceId) : null;
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        rightMenu.setCompoundDrawables(drawable, null, null, null);
        if (listener != null) {
            rightMenu.setOnClickListener(listener);
        } else {
            rightMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRightMenuClick(v);
                }
            });
        }
        rightMenu.setVisibility(View.VISIBLE);
    }

    private TextView findTitleView(String idName) {
        int id = getResId(idName);
        View view = id != 0 ? findViewById(id) : null;
        return view instanceof TextView ? (TextView) view : null;
    }

    public int getResId(String name) {
        return getResources().getIdentifier(name, "id", getPackageName());
    }

    public int getResDrawableId(String name) {
        return getResources().getIdentifier(name, "drawable", getPackageName());
    }

    public int getResLayoutId(String name) {
        return getResources().getIdentifier(name, "layout", getPackageName());
    }

    public boolean isHasAudioPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 有麦克风权限时返回 true；没有时发起申请并返回 false，申请通过后回调 permissionListener
     */
    public boolean checkAudioPermission() {
        if (isHasAudioPermission()) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_AUDIO);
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
        new SobotPermissionTipDialog(this, title, content, new SobotPermissionTipDialog.ClickViewListener() {
            @Override
            public void clickRightView(Context context, SobotPermissionTipDialog dialog) {
                dialog.dismiss();
                checkAudioPermission();
            }

            @Override
            public void clickLeftView(Context context, SobotPermissionTipDialog dialog) {
                dialog.dismiss();
            }
        }).show();
        return true;
    }

    /**
     * 同 checkIsShowPermissionPop(title, content)；后两个参数是权限的类别，调用方只传麦克风（2, 3）
     */
    public boolean checkIsShowPermissionPop(String title, String content, int type, int checkPermissionType) {
        return checkIsShowPermissionPop(title, content);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE_AUDIO) {
            return;
        }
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
