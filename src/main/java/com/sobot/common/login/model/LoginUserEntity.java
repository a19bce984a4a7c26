/*
 * Holds the signed-in user's data, saved and read whole by LoginUserManager. Gson matches the JSON
 * keys to these field names, so renaming a field changes the saved keys, and records saved before
 * the rename no longer fill it. Fields that have only a getter are filled only from parsed JSON.
 */
package com.sobot.common.login.model;

import java.io.Serializable;
import java.util.Map;

/**
 * 登录用户
 */
public class LoginUserEntity implements Serializable {

    private String aid;
    // 登录后的临时 id（请求头 temp-id）
    private String token;
    private String tempId;
    // openApi 的 accessToken
    private String access_token;
    // 登录时间（毫秒），超过 12 小时视为过期
    private long login_time;
    private String loginAccount;
    private String loginPwd;
    private String language;
    // 角色 id，见 SobotPermissionManager 的角色常量
    private int cusRoleId;
    // 工单功能权限：功能编码 -> 是否有权限
    private Map<String, Boolean> ticketFunction;

    public String getAid() {
        return aid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTempId() {
        return tempId;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public long getLogin_time() {
        return login_time;
    }

    public void setLogin_time(long login_time) {
        this.login_time = login_time;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public void setLoginPwd(String loginPwd) {
        this.loginPwd = loginPwd;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * 0 when the JSON has no role id.
     */
    public int getCusRoleId() {
        return cusRoleId;
    }

    /**
     * Null when the JSON lacks this map, so callers check before looking up a code.
     */
    public Map<String, Boolean> getTicketFunction() {
        return ticketFunction;
    }
}
