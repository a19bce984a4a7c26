/*
 * Body of the call-record-by-number query, filled by Gson from the whole response.
 */
package com.sobot.callsdk.api;

import com.sobot.callsdk.model.SobotCallDetailInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 按号码查询通话记录接口的返回：retCode 为 "000000" 表示成功，items 为当前页的记录。
 */
public class SobotCallBaseCodeRecord implements Serializable {

    private String retCode;//返回码
    private String retMsg;//返回信息
    public List<SobotCallDetailInfo> items;//通话记录
}
