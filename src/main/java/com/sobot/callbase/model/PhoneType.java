/*
 * Pairs a phone-type name with a flag saying whether it is the default choice, and turns the pair
 * into a JSON object; SobotLoginBindEntity places these objects in its phoneTypes array.
 */
package com.sobot.callbase.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneType implements Serializable {

    private String phoneType; // 电话机类型
    private boolean defaultPhoneType; // 是否默认选中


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

    /**
     * defaultPhoneType is written as a JSON boolean. A null phoneType leaves its key out, because
     * put with a null value removes the key.
     */
    public JSONObject getJson(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phoneType",phoneType);
            jsonObject.put("defaultPhoneType",defaultPhoneType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
