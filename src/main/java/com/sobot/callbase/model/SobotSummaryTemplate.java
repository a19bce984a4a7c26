/*
 * One summary template with its custom fields and remark settings, plus a local select flag for
 * choosing it. enabled, remarkFlag and remarks have no setters, so only reflection or
 * deserialization fills them.
 */
package com.sobot.callbase.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 小结模板：customFields 为模板带的自定义字段，remarkFlag 1 表示备注必填。
 */
public class SobotSummaryTemplate implements Serializable {

    private String id;//模板id
    private String templateName;//模板名称
    private int enabled;//是否启用 1:启用
    /**
     * An int, not a boolean: only the value 1 marks the remark as required.
     */
    private int remarkFlag;//备注是否必填 1:必填
    private String remarks;//默认备注
    private ArrayList<CusFieldConfig> customFields;//模板自定义字段
    private boolean select;//是否选中

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public int getEnabled() {
        return enabled;
    }

    public int getRemarkFlag() {
        return remarkFlag;
    }

    public String getRemarks() {
        return remarks;
    }

    public ArrayList<CusFieldConfig> getCustomFields() {
        return customFields;
    }

    /**
     * Stores the caller's list itself; later edits to that list change the template's fields.
     */
    public void setCustomFields(ArrayList<CusFieldConfig> customFields) {
        this.customFields = customFields;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
