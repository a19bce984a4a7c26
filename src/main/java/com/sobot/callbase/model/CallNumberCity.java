/*
 * Deserialized response that carries only the province and city of a number, both read-only.
 */
package com.sobot.callbase.model;

import java.io.Serializable;

/**
 * 客户号码的归属地（省、市）。
 */
public class CallNumberCity implements Serializable {

    private String areaProvince;//归属省份
    private String areaCity;//归属城市

    public String getAreaProvince() {
        return areaProvince;
    }

    public String getAreaCity() {
        return areaCity;
    }
}
