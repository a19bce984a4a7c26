/*
 * Holds one customer's contact details, region, custom field values, number-masking mode and two
 * flags kept for the app's own use. Most fields have a getter and a setter. id, source, img,
 * fields and user are read-only here, so they keep whatever was filled in outside this class.
 * Primitive fields default to 0 or false when never set, so an unset customer looks like a
 * non-existing, unselected, non-V6 entry with hiddenFlag 0.
 */
package com.sobot.callsdk.model;

import java.io.Serializable;
import java.util.Map;

/**
 * 客户（用户）信息：user 为 true 表示是已存在的客户；isVip "1" 为 VIP；hiddenFlag 为号码隐藏方式。
 */
public class SobotCallCustomerModel implements Serializable {

    private String id;//客户id
    private String nick;//昵称
    private String uname;//真实姓名
    private String tel;//电话
    private String email;//邮箱
    private String qq;//QQ
    private String wx;//微信
    private String remark;//备注
    private String source;//来源渠道
    /**
     * Kept as a string, so compare it with equals rather than as a number.
     */
    private String isVip;//是否VIP 1:是
    private String img;//头像
    private String enterpriseName;//公司名称
    /**
     * Region names and their ids are separate fields with separate setters. Changing a name does
     * not touch its id, so callers that update a region must set both.
     */
    private String countryName;//国家
    private String proviceName;//省
    private String cityName;//市
    private String areaName;//区
    private String enterpriseId;//公司id
    private String countryId;//国家id
    private String provinceId;//省id
    private String cityId;//市id
    private String areaId;//区id
    /**
     * Keyed by custom field id; null when nothing was filled in, since there is no setter and no
     * default map.
     */
    private Map<String, String> fields;//自定义字段的值：字段id -> 值
    /**
     * Stored alongside tel; neither setter updates the other.
     */
    private String encryptCustomerNumber;//加密号码
    private int hiddenFlag;//号码隐藏方式
    /**
     * No setter, so it only reflects the value filled in from outside; false by default.
     */
    private boolean user;//是否已存在的客户
    /**
     * Set by the app through setV6; nothing in this class derives it from other fields.
     */
    private boolean v6;//是否V6坐席，只在本地使用
    /**
     * Plain flag changed through setSelected; it affects no other field.
     */
    private boolean selected;//是否选中

    public String getId() {
        return id;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getWx() {
        return wx;
    }

    public void setWx(String wx) {
        this.wx = wx;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSource() {
        return source;
    }

    public String getIsVip() {
        return isVip;
    }

    public void setIsVip(String isVip) {
        this.isVip = isVip;
    }

    public String getImg() {
        return img;
    }

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getProviceName() {
        return proviceName;
    }

    public void setProviceName(String proviceName) {
        this.proviceName = proviceName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getEncryptCustomerNumber() {
        return encryptCustomerNumber;
    }

    public void setEncryptCustomerNumber(String encryptCustomerNumber) {
        this.encryptCustomerNumber = encryptCustomerNumber;
    }

    public int getHiddenFlag() {
        return hiddenFlag;
    }

    public void setHiddenFlag(int hiddenFlag) {
        this.hiddenFlag = hiddenFlag;
    }

    public boolean isUser() {
        return user;
    }

    public boolean isV6() {
        return v6;
    }

    public void setV6(boolean v6) {
        this.v6 = v6;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    /**
     * Returns the stored map itself, so changes made through it also change this customer.
     */
    public Map<String, String> getFields() {
        return fields;
    }
}
