package com.sobot.callsdk.api;

import java.io.Serializable;

/**
 * 查询技能组接口的返回：retCode 为 "000000" 表示成功，item 为技能组id。
 */
public class SobotCallBaseCodeGroup implements Serializable {

    private String retCode;//返回码
    private String retMsg;//返回信息
    public String item;//技能组id

    public String getRetCode() {
        return retCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }
}
