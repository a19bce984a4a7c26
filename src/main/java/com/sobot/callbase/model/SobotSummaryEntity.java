/*
 * Holds the service summary written for one call as a mutable bean: call and customer ids, a
 * progress code, the chosen classifications, the template id and name, a remark, and the custom
 * field values. Every getter and setter is plain, with no checks, so any value, null included, is
 * stored as given. Being Serializable, the whole entity can travel as one serialized object, and
 * that includes its customerFields list.
 */
package com.sobot.callbase.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 通话的服务小结。
 */
public class SobotSummaryEntity implements Serializable {

    private String callID;//通话id
    private String customerId;//客户id
    /**
     * A primitive int, so a summary whose progress was never set reads 0, not null.
     */
    private int summaryHandleProgress;//处理进度编码
    /**
     * The ids, codes and names are three separate comma-separated strings. Nothing here checks
     * that they have the same count or order, so pairing them by position relies on whoever sets
     * them.
     */
    private String summaryClassifyIds;//分类id，逗号分隔
    private String summaryClassifyCodes;//分类编码，逗号分隔
    private String summaryClassifyNames;//分类名称，逗号分隔
    /**
     * Set independently of summaryTemplateName, so nothing keeps the id and the name in step.
     */
    private String summaryTemplateId;//模板id
    private String summaryTemplateName;//模板名称
    private String remark;//备注
    /**
     * The setter keeps the caller's list and the getter returns that same list, so changes made
     * through either show up in the entity. Serializing the entity also needs every CusFieldConfig
     * element to be serializable.
     */
    private ArrayList<CusFieldConfig> customerFields;//自定义字段及其值

    public String getCallID() {
        return callID;
    }

    public void setCallID(String callID) {
        this.callID = callID;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public int getSummaryHandleProgress() {
        return summaryHandleProgress;
    }

    public void setSummaryHandleProgress(int summaryHandleProgress) {
        this.summaryHandleProgress = summaryHandleProgress;
    }

    public String getSummaryClassifyIds() {
        return summaryClassifyIds;
    }

    public void setSummaryClassifyIds(String summaryClassifyIds) {
        this.summaryClassifyIds = summaryClassifyIds;
    }

    public String getSummaryClassifyCodes() {
        return summaryClassifyCodes;
    }

    public void setSummaryClassifyCodes(String summaryClassifyCodes) {
        this.summaryClassifyCodes = summaryClassifyCodes;
    }

    public String getSummaryClassifyNames() {
        return summaryClassifyNames;
    }

    public void setSummaryClassifyNames(String summaryClassifyNames) {
        this.summaryClassifyNames = summaryClassifyNames;
    }

    public String getSummaryTemplateId() {
        return summaryTemplateId;
    }

    public void setSummaryTemplateId(String summaryTemplateId) {
        this.summaryTemplateId = summaryTemplateId;
    }

    public String getSummaryTemplateName() {
        return summaryTemplateName;
    }

    public void setSummaryTemplateName(String summaryTemplateName) {
        this.summaryTemplateName = summaryTemplateName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public ArrayList<CusFieldConfig> getCustomerFields() {
        return customerFields;
    }

    public void setCustomerFields(ArrayList<CusFieldConfig> customerFields) {
        this.customerFields = customerFields;
    }
}
