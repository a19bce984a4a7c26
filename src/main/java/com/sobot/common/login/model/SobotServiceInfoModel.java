/*
 * Holds the signed-in service's profile and permission data, saved and read whole by
 * ServiceInfoManager. Fields with only a getter are filled only from parsed JSON, while the ids,
 * the boss switch, the V6 flag and the function list can also be set in code. Primitive fields
 * become 0 or false and object fields null when the JSON lacks them.
 */
package com.sobot.common.login.model;

import java.io.Serializable;
import java.util.List;

/**
 * 登录客服的信息（queryAppAgentMenus 返回的 item）
 */
public class SobotServiceInfoModel implements Serializable {

    // 客服 id
    private String serviceId;
    /**
     * Null unless set in code or present in the JSON.
     */
    private String companyId;
    // 1：V6 呼叫；其他：旧版呼叫
    private int callV6Flag;
    // 角色 id，3333 为超级管理员
    private String cusRoleId;
    // 1：需要选择国家区号
    private int region;
    // 客服绑定的手机号
    private String phoneNo;
    // 是否隐藏号码
    private boolean hideFlag;
    // 大于 0 时按功能编码鉴权
    private int newBossSwitch;
    /**
     * language and serviceLanguage are kept as two separate fields; nothing here picks one over
     * the other.
     */
    private String language;
    private String serviceLanguage;
    // 全局功能编码
    private List<String> globalPermissions;
    // 功能权限，登录时由菜单和全局功能编码组成
    private List<ServiceFunctionVoModel> functionStr;

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public int getCallV6Flag() {
        return callV6Flag;
    }

    public void setCallV6Flag(int callV6Flag) {
        this.callV6Flag = callV6Flag;
    }

    /**
     * A String here, while LoginUserEntity keeps the role id as an int, so comparing the two needs
     * a conversion.
     */
    public String getCusRoleId() {
        return cusRoleId;
    }

    public int getRegion() {
        return region;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public boolean isHideFlag() {
        return hideFlag;
    }

    public int getNewBossSwitch() {
        return newBossSwitch;
    }

    public void setNewBossSwitch(int newBossSwitch) {
        this.newBossSwitch = newBossSwitch;
    }

    public String getLanguage() {
        return language;
    }

    public String getServiceLanguage() {
        return serviceLanguage;
    }

    /**
     * Null when the response lacks it, so callers check before iterating.
     */
    public List<String> getGlobalPermissions() {
        return globalPermissions;
    }

    /**
     * Null until set or parsed; callers check before looking for a code.
     */
    public List<ServiceFunctionVoModel> getFunctionStr() {
        return functionStr;
    }

    public void setFunctionStr(List<ServiceFunctionVoModel> functionStr) {
        this.functionStr = functionStr;
    }
}
