/*
 * Body of the group query, filled by Gson parsing the whole response in
 * SobotCallServiceImpl.codeCallBack.
 */
package com.sobot.callsdk.api;

import java.io.Serializable;

/**
 * 查询技能组接口的返回：retCode 为 "000000" 表示成功，item 为技能组id。
 */
public class SobotCallBaseCodeGroup implements Serializable {

    private String retCode;//返回码
    private String retMsg;//返回信息
    public String item;//技能组id

    public String getItem() {
        return item;
    }
}
