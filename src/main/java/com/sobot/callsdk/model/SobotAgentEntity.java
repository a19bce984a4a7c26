/*
 * Holds one agent's ID, name, service ID, extension, phone and phone-type choices as a
 * serializable bean, and turns them into a JSONObject. getJson writes the six string fields under
 * keys that match their field names. It then builds the phoneTypes array by calling getJson on
 * each SobotPhoneTypesEntity, in list order.
 */
package com.sobot.callsdk.model;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SobotAgentEntity implements Serializable {
    private String agentID;
    private String agentName;
    private String currentPhoneType;
    private String serviceId;
    private String ext;
    /**
     * List order is kept in the JSON array. A null list is allowed.
     */
    private List<SobotPhoneTypesEntity> phoneTypes;
    private String phone;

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

    public String getCurrentPhoneType() {
        return currentPhoneType;
    }

    public void setCurrentPhoneType(String currentPhoneType) {
        this.currentPhoneType = currentPhoneType;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public List<SobotPhoneTypesEntity> getPhoneTypes() {
        return phoneTypes;
    }

    public void setPhoneTypes(List<SobotPhoneTypesEntity> phoneTypes) {
        this.phoneTypes = phoneTypes;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
    public JSONObject getJson(){
        JSONObject json = new JSONObject();
        try {
            // With org.json, putting a null value drops the key, so an unset string field is left
            // out rather than written as JSON null.
            json.put("serviceId", serviceId);
            json.put("agentID", agentID);
            json.put("ext", ext);
            json.put("agentName", agentName);
            json.put("phone", phone);
            json.put("currentPhoneType", currentPhoneType);
            JSONArray phoneTypesArray = new JSONArray();
            // A null list still writes an empty phoneTypes array instead of leaving the key out.
            // Each element must be non-null, because getJson is called on it.
            if (phoneTypes != null) {
                for (int i = 0; i < phoneTypes.size(); i++) {
                    phoneTypesArray.put(phoneTypes.get(i).getJson());
                }
            }
            json.put("phoneTypes", phoneTypesArray);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return json;
    }
}
