/*
 * Describes one caller-id number, its alias code, and a flag saying whether it is currently set as
 * the displayed number. getJson serializes all three values.
 */
package com.sobot.callbase.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SobotExplicitNumberEntity implements Serializable {

    private String number; //号码
    private String numberAlias; //号码别名0：主叫坐席呼叫主叫用户号码；1：被叫坐席呼叫主叫用户号码；2：主叫坐席呼叫被叫用户号码；3：被叫坐席呼叫被叫用户号码
    private boolean hasSet; // 是否被设置为显示号码

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumberAlias() {
        return numberAlias;
    }

    public void setNumberAlias(String numberAlias) {
        this.numberAlias = numberAlias;
    }

    public boolean isHasSet() {
        return hasSet;
    }

    public void setHasSet(boolean hasSet) {
        this.hasSet = hasSet;
    }

    /**
     * numberAlias is a String, so its codes 0 to 3 are written as JSON strings such as "2", while
     * hasSet is written as a JSON boolean. A null number or alias leaves its key out.
     */
    public JSONObject getJson(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("number",number);
            jsonObject.put("numberAlias",numberAlias);
            jsonObject.put("hasSet",hasSet);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
