/*
 * Describes one phone type with two separate default flags, and turns it into the JSONObject that
 * SobotAgentEntity.getJson puts in its phoneTypes array.
 */
package com.sobot.callsdk.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SobotPhoneTypesEntity implements Serializable {
    private String phoneType;
    private boolean defaultPhoneType;
    /**
     * Kept apart from defaultPhoneType. getJson writes both flags, each under its own key.
     */
    private boolean isDefault;

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public boolean isDefaultPhoneType() {
        return defaultPhoneType;
    }

    public void setDefaultPhoneType(boolean defaultPhoneType) {
        this.defaultPhoneType = defaultPhoneType;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public JSONObject getJson() {
        JSONObject json = new JSONObject();
        try {
            // A null phoneType leaves that key out. Both booleans are always written, as false
            // when never set.
            json.put("phoneType", phoneType);
            json.put("defaultPhoneType", defaultPhoneType);
            json.put("isDefault", isDefault);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
