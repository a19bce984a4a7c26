/*
 * Read-only country id and name pair, filled only by reflection or deserialization.
 */
package com.sobot.callbase.model.placename;

import java.io.Serializable;

/**
 * 国家。
 */
public class CountryModel implements Serializable {

    private String countryId;//国家id
    private String countryName;//国家名称

    public String getCountryId() {
        return countryId;
    }

    public String getCountryName() {
        return countryName;
    }
}
