/*
 * One selectable progress option. Code and name describe the option, enabled is an int flag where
 * 1 means on, and select is local selection state changed through setSelect. progressName and
 * enabled have no setters, so only reflection or deserialization fills them.
 */
package com.sobot.callbase.model;

import java.io.Serializable;

/**
 * 小结处理进度。
 */
public class SobotSummaryProgress implements Serializable {

    private int progressCode;//进度编码
    private String progressName;//进度名称
    private int enabled;//是否启用 1:启用
    private boolean select;//是否选中

    public int getProgressCode() {
        return progressCode;
    }

    public void setProgressCode(int progressCode) {
        this.progressCode = progressCode;
    }

    public String getProgressName() {
        return progressName;
    }

    public int getEnabled() {
        return enabled;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
