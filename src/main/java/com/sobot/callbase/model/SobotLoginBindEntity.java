/*
 * Gathers an agent's login binding (ids, name, extension, phone) together with the phone types on
 * offer and the queues the agent joined, and builds one JSON object from them. getJson hands each
 * list element to that element's own getJson, from PhoneType and QueueAgentCheckin. The output
 * therefore nests those objects inside two arrays.
 */
package com.sobot.callbase.model;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SobotLoginBindEntity implements Serializable {
    private String agentUuid;//坐席guid
    private String agentID;//坐席编号
    private String agentName;//坐席姓名
    private String ext;//分机号码
    private String phone;//手机号码
    /**
     * Both lists are held by reference. A null list and an empty list serialize the same way.
     */
    private List<PhoneType> phoneTypes;//电话机类型集合
    private List<QueueAgentCheckin> receptionQueues;//加入队列及签入信息


    public String getAgentUuid() {
        return agentUuid;
    }

    public void setAgentUuid(String agentUuid) {
        this.agentUuid = agentUuid;
    }

    public String getAgentID() {
        return agentID;
    }

    public void setAgentID(String agentID) {
        this.agentID = agentID;
    }

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public List<PhoneType> getPhoneTypes() {
        return phoneTypes;
    }

    public void setPhoneTypes(List<PhoneType> phoneTypes) {
        this.phoneTypes = phoneTypes;
    }

    public List<QueueAgentCheckin> getReceptionQueues() {
        return receptionQueues;
    }

    public void setReceptionQueues(List<QueueAgentCheckin> receptionQueues) {
        this.receptionQueues = receptionQueues;
    }

    public JSONObject getJson(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("agentUuid",agentUuid);
            jsonObject.put("agentID",agentID);
            jsonObject.put("agentName",agentName);
            jsonObject.put("ext",ext);
            jsonObject.put("phone",phone);

            // The array is created even when phoneTypes is null or empty, so "phoneTypes" appears
            // as [] rather than missing. For example, two entries produce a two-element array of
            // objects, each with phoneType and defaultPhoneType.
            JSONArray jsonArray = new JSONArray();
            if (phoneTypes != null && phoneTypes.size() > 0){
                for (int i = 0; i < phoneTypes.size(); i++) {
                    jsonArray.put(phoneTypes.get(i).getJson());
                }
            }
            jsonObject.put("phoneTypes",jsonArray);

            // receptionQueues follows the same pattern: a null list gives []. Elements must be
            // non-null, because each element's getJson is called directly.
            JSONArray jsonArrayQueues = new JSONArray();
            if (receptionQueues != null && receptionQueues.size() > 0){
                for (int i = 0; i < receptionQueues.size(); i++) {
                    jsonArrayQueues.put(receptionQueues.get(i).getJson());
                }
            }
            jsonObject.put("receptionQueues",jsonArrayQueues);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
