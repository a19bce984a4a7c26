/*
 * Read-only district id and name pair, filled only by reflection or deserialization.
 */
package com.sobot.callbase.model.placename;

import java.io.Serializable;

/**
 * 区/县。
 */
public class AreaModel implements Serializable {

    private String areaId;//区id
    private String areaName;//区名称

    public String getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }
}
