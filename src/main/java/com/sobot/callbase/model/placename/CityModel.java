/*
 * Read-only city id and name pair, filled only by reflection or deserialization.
 */
package com.sobot.callbase.model.placename;

import java.io.Serializable;

/**
 * 城市。
 */
public class CityModel implements Serializable {

    private String cityId;//城市id
    private String cityName;//城市名称

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }
}
