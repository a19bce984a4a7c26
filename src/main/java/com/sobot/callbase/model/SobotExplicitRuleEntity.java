/*
 * Caller-ID rule option. code, name and hasSet are mutable, so a list can mark its chosen rule;
 * plan name, number and alias are read-only. getJson writes the same six keys into a new
 * JSONObject.
 */
package com.sobot.callbase.model;

import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外显规则：code 1 默认、2 外呼方案、3 固定号码；hasSet 为当前是否选用。
 */
public class SobotExplicitRuleEntity implements Serializable {

    private String code;//编码
    private String name;//名称
    private String planName;//方案名称
    private String number;//号码
    private String nickName;//号码别名
    private boolean hasSet;//是否选用

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlanName() {
        return planName;
    }

    public String getNumber() {
        return number;
    }

    public String getNickName() {
        return nickName;
    }

    public boolean isHasSet() {
        return hasSet;
    }

    public void setHasSet(boolean hasSet) {
        this.hasSet = hasSet;
    }

    /**
     * Any error is only printed, so a partial object can be returned.
     */
    public JSONObject getJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null field is left out of the
            // result rather than written as JSON null.
            jsonObject.put("code", code);
            jsonObject.put("name", name);
            jsonObject.put("planName", planName);
            jsonObject.put("number", number);
            jsonObject.put("nickName", nickName);
            // hasSet is written as a JSON boolean, not a string.
            jsonObject.put("hasSet", hasSet);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
