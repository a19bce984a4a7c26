/*
 * Read-only option: a shown label and its value, filled only by deserialization.
 */
package com.sobot.callbase.model;

import java.io.Serializable;

/**
 * 自定义字段的可选项（单选、多选、下拉字段用）。
 */
public class CusFieldDataInfo implements Serializable {

    private String dataName;//选项名称
    private String dataValue;//选项值

    public String getDataName() {
        return dataName;
    }

    public String getDataValue() {
        return dataValue;
    }
}
