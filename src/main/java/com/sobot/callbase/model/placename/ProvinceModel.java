/*
 * Read-only province id and name pair, filled only by reflection or deserialization.
 */
package com.sobot.callbase.model.placename;

import java.io.Serializable;

/**
 * 省/州。
 */
public class ProvinceModel implements Serializable {

    private String provinceId;//省id
    private String provinceName;//省名称

    public String getProvinceId() {
        return provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }
}
