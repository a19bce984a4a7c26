// Stand-in for the widget library's feature switches (com.sobot.widget.ui.SobotMarkConfig).
package com.sobot.widget.ui;

/**
 * 功能开关：每个开关是 2 的 n 次幂，所有开关存在一个整数的各个位上
 */
public class SobotMarkConfig {

    private static int markStatus = 0;

    /**
     * @param markConfig 开关（2 的 n 次幂）
     * @return true:功能开启 false:功能关闭
     */
    public static synchronized boolean getON_OFF(int markConfig) {
        return (markStatus & markConfig) == markConfig;
    }

    /**
     * @param markConfig 开关（2 的 n 次幂）
     * @param isOpen     true:功能开启 false:功能关闭
     */
    public static synchronized void setON_OFF(int markConfig, boolean isOpen) {
        if (isOpen) {
            markStatus = markStatus | markConfig;
        } else {
            markStatus = markStatus & ~markConfig;
        }
    }
}
