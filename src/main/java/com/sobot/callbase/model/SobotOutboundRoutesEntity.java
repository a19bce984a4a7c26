/*
 * Holds an agent's outbound routing settings: the agent ids and name, plus three lists of
 * SobotExplicitRuleEntity for caller-side rules, callee-side rules and special numbers. getJson
 * writes the agent fields first. It then turns each list into a JSON array by calling each
 * element's own getJson, so the output has three nested arrays.
 */
package com.sobot.callbase.model;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SobotOutboundRoutesEntity implements Serializable {
    private String agentUuid;//坐席guid
    private String agentID;//坐席编号
    private String agentName;//坐席姓名
    private List<SobotExplicitRuleEntity> explicitRule;//主叫用户拨打电话坐席呼叫主叫用户号码设置规则
    private List<SobotExplicitRuleEntity> explicitSchema;//被叫用户拨打电话坐席呼叫被叫用户号码设置规则
    private List<SobotExplicitRuleEntity> explicitNumbers; //特殊号码配置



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

    public List<SobotExplicitRuleEntity> getExplicitRule() {
        return explicitRule;
    }

    public void setExplicitRule(List<SobotExplicitRuleEntity> explicitRule) {
        this.explicitRule = explicitRule;
    }

    public List<SobotExplicitRuleEntity> getExplicitSchema() {
        return explicitSchema;
    }

    public void setExplicitSchema(List<SobotExplicitRuleEntity> explicitSchema) {
        this.explicitSchema = explicitSchema;
    }

    public List<SobotExplicitRuleEntity> getExplicitNumbers() {
        return explicitNumbers;
    }

    public void setExplicitNumbers(List<SobotExplicitRuleEntity> explicitNumbers) {
        this.explicitNumbers = explicitNumbers;
    }

    public JSONObject getJson(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("agentUuid",agentUuid);
            jsonObject.put("agentID",agentID);
            jsonObject.put("agentName",agentName);

            // Only null is checked before the loop. An empty list simply runs zero iterations, so
            // both cases give an empty array under the key.
            JSONArray jsonArray = new JSONArray();
            if (explicitRule != null){
                for (int i = 0; i < explicitRule.size(); i++) {
                    jsonArray.put(explicitRule.get(i).getJson());
                }
            }
            jsonObject.put("explicitRule",jsonArray);

            // explicitSchema and explicitNumbers follow the same pattern. Each key is written even
            // when its list is absent, so a reader sees [] rather than a missing key.
            JSONArray jsonArray1 = new JSONArray();
            if (explicitSchema != null){
                for (int i = 0; i < explicitSchema.size(); i++) {
                    jsonArray1.put(explicitSchema.get(i).getJson());
                }
            }
            jsonObject.put("explicitSchema",jsonArray1);

            JSONArray jsonArray2 = new JSONArray();
            // Elements are used as they are, so a list must not contain null entries for getJson
            // to finish.
            if (explicitNumbers != null){
                for (int i = 0; i < explicitNumbers.size(); i++) {
                    jsonArray2.put(explicitNumbers.get(i).getJson());
                }
            }
            jsonObject.put("explicitNumbers",jsonArray2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
