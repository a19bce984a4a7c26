/*
 * Describes one queue an agent belongs to, with its weight, a check-in flag and a selection flag.
 * getJson serializes it for the receptionQueues array of SobotLoginBindEntity.
 */
package com.sobot.callbase.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class QueueAgentCheckin implements Serializable {

    private String queueID;//队列id
    private String queueName;//队列名称
    private int queueWeight;//队列权重
    /**
     * checkin defaults to 0, so a queue whose flag was never set reads as not checked in.
     */
    private int checkin;//是否签入 0 否 1 是
    private boolean isSelected;// 是否选中

    /**
     * isSelected is kept only on the object; getJson does not write it.
     */
    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getQueueID() {
        return queueID;
    }

    public void setQueueID(String queueID) {
        this.queueID = queueID;
    }

    public String getQueueName() {
        return queueName;
    }

    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }

    public int getQueueWeight() {
        return queueWeight;
    }

    public void setQueueWeight(int queueWeight) {
        this.queueWeight = queueWeight;
    }

    public int getCheckin() {
        return checkin;
    }

    public void setCheckin(int checkin) {
        this.checkin = checkin;
    }

    /**
     * queueWeight and checkin go out as JSON numbers. If a put throws, the exception is printed
     * and the object built so far is still returned.
     */
    public JSONObject getJson(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("queueID",queueID);
            jsonObject.put("queueName",queueName);
            jsonObject.put("queueWeight",queueWeight);
            jsonObject.put("checkin",checkin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
