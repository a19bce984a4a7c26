/*
 * Describes one extension available to a company: its number, sign-in password, bind status,
 * domain and language code, plus a selection flag. getJson writes every field except the selection
 * flag.
 */
package com.sobot.callbase.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SobotExtensionEntity implements Serializable {

    private String  companyId;//公司（ID）
    private String  ext;//分机号
    private String password;//分机签入密码
    /**
     * bindStatus is an int here, unlike the String field in SobotExtEntity, so it is written to
     * JSON as a number. An unset value is 0, which reads as not bound.
     */
    private int  bindStatus;//绑定状态 0未绑定  1已绑定
    private boolean isSelect;//是否选中
    private String domain;//domain
    private String langCodeTxt;//langCodeTxt 0：中文；1：英文；

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getBindStatus() {
        return bindStatus;
    }

    public void setBindStatus(int bindStatus) {
        this.bindStatus = bindStatus;
    }

    public String getDomain() {
        return domain;
    }

    public String getLangCodeTxt() {
        return langCodeTxt;
    }

    public void setLangCodeTxt(String langCodeTxt) {
        this.langCodeTxt = langCodeTxt;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * The six keys are written in a fixed order, and null strings such as an unset domain leave
     * their keys out. Any JSONException is printed and the partly filled object is returned.
     */
    public JSONObject getJson(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("companyId",companyId);
            jsonObject.put("ext",ext);
            jsonObject.put("password",password);
            jsonObject.put("bindStatus",bindStatus);
            jsonObject.put("domain",domain);
            jsonObject.put("langCodeTxt",langCodeTxt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
