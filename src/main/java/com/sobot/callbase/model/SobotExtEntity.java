/*
 * Holds an extension number and its bind status as strings and turns them into a two-key JSON
 * object.
 */
package com.sobot.callbase.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SobotExtEntity implements Serializable {

    private String  ext;// 分机号
    private String  bindStatus;//绑定状态 0 解绑 1 绑定



    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getBindStatus() {
        return bindStatus;
    }

    public void setBindStatus(String bindStatus) {
        this.bindStatus = bindStatus;
    }

    /**
     * bindStatus stays text here, so its codes go out as "0" or "1". A null ext or bindStatus
     * leaves that key out of the object.
     */
    public JSONObject getJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ext",ext);
            jsonObject.put("bindStatus",bindStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
