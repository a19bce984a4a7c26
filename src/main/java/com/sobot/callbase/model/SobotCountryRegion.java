/*
 * Region entry with read-only code, name and calling code. select is the only mutable field and
 * marks the chosen row in a list.
 */
package com.sobot.callbase.model;

import java.io.Serializable;

/**
 * 国家或地区及其电话区号。
 */
public class SobotCountryRegion implements Serializable {

    private String code;//地区编码
    private String name;//地区名称
    private String callingCode;//电话区号
    private boolean select;//是否选中

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getCallingCode() {
        return callingCode;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
