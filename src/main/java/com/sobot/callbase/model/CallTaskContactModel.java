/*
 * Read-only contact detail from an outbound task: identity and location strings plus three lists
 * of template fields. Each entry carries its own name, type, value and options, so display,
 * execution and wrap-up data share one shape.
 */
package com.sobot.callbase.model;

import java.io.Serializable;
import java.util.List;

/**
 * 外呼任务联系人详情：展示字段、执行字段与小结字段都是模板字段列表。
 */
public class CallTaskContactModel implements Serializable {

    private String contactName;//联系人姓名
    private String screenNumber;//显示号码
    private String phoneNumber;//联系人号码
    private String areaProvince;//号码归属省份
    private String areaCity;//号码归属城市
    /**
     * A list is null when the response omits it; no getter substitutes an empty list.
     */
    private List<CallTemplateFieldEntity> dataFields;//展示字段
    private List<CallTemplateFieldEntity> executeFields;//执行字段（拨打次数、接通次数）
    private List<CallTemplateFieldEntity> wrapUpFields;//小结字段
    private String wrapUpAgent;//填写小结的坐席，为空表示未填写

    public String getContactName() {
        return contactName;
    }

    public String getScreenNumber() {
        return screenNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getAreaProvince() {
        return areaProvince;
    }

    public String getAreaCity() {
        return areaCity;
    }

    public List<CallTemplateFieldEntity> getDataFields() {
        return dataFields;
    }

    public List<CallTemplateFieldEntity> getExecuteFields() {
        return executeFields;
    }

    public List<CallTemplateFieldEntity> getWrapUpFields() {
        return wrapUpFields;
    }

    public String getWrapUpAgent() {
        return wrapUpAgent;
    }
}
