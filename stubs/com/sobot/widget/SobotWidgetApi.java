// Stand-in for the widget library's entry class (com.sobot.widget.SobotWidgetApi).
package com.sobot.widget;

import com.sobot.widget.ui.SobotMarkConfig;

public class SobotWidgetApi {

    /**
     * 设置功能开关
     *
     * @param markConfig 开关（2 的 n 次幂）
     * @param isOpen     true:功能开启 false:功能关闭
     */
    public static void setSwitchMarkStatus(int markConfig, boolean isOpen) {
        SobotMarkConfig.setON_OFF(markConfig, isOpen);
    }
}
