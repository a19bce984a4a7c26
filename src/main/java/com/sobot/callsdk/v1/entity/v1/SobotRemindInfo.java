/*
 * One reminder option for a contact plan. Unlike the other entities, every field has a setter, so
 * an option list can be built in code and the checked flag toggled as the user picks an option.
 */
package com.sobot.callsdk.v1.entity.v1;

import java.io.Serializable;

/**
 * 联系计划的提醒选项：dataStatus 为提前的分钟数。
 */
public class SobotRemindInfo implements Serializable {

    private String dataName;//名称
    private int dataStatus;//提前分钟数
    private boolean checked;//是否选中

    public String getDataName() {
        return dataName;
    }

    public void setDataName(String dataName) {
        this.dataName = dataName;
    }

    public int getDataStatus() {
        return dataStatus;
    }

    public void setDataStatus(int dataStatus) {
        this.dataStatus = dataStatus;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
