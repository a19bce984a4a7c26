/*
 * Pairs a field configuration with an option list held outside it; CusFieldConfig has its own list
 * too, so a reader must choose which one to use.
 */
package com.sobot.callbase.model;

import java.io.Serializable;
import java.util.List;

/**
 * 自定义字段：字段配置及其可选项。
 */
public class SobotCusFieldEntity implements Serializable {

    private CusFieldConfig cusFieldConfig;//字段配置
    private List<CusFieldDataInfo> cusFieldDataInfoList;//可选项

    public CusFieldConfig getCusFieldConfig() {
        return cusFieldConfig;
    }

    public List<CusFieldDataInfo> getCusFieldDataInfoList() {
        return cusFieldDataInfoList;
    }
}
