/*
 * One template field with its definition and current value. Id, name, type and value have setters,
 * so an entered value can be written back onto the same object; fillFlag and the options are
 * read-only.
 */
package com.sobot.callbase.model;

import java.io.Serializable;
import java.util.List;

/**
 * 外呼任务模板字段：templateFieldId 标识字段，fieldType 与自定义字段类型相同（1 单行文本 … 9 下拉多选）。
 */
public class CallTemplateFieldEntity implements Serializable {

    private String templateFieldId;//模板字段id
    private String fieldName;//字段名称
    /**
     * Choice types 6 to 9 are the ones that use cusFieldDataInfoList.
     */
    private int fieldType;//字段类型
    private String fieldValue;//字段值
    /**
     * Primitive int, so a missing flag reads as 0, meaning optional.
     */
    private int fillFlag;//是否必填 1:必填
    private List<CusFieldDataInfo> cusFieldDataInfoList;//可选项（单选、多选）

    public String getTemplateFieldId() {
        return templateFieldId;
    }

    public void setTemplateFieldId(String templateFieldId) {
        this.templateFieldId = templateFieldId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public int getFieldType() {
        return fieldType;
    }

    public void setFieldType(int fieldType) {
        this.fieldType = fieldType;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public int getFillFlag() {
        return fillFlag;
    }

    public List<CusFieldDataInfo> getCusFieldDataInfoList() {
        return cusFieldDataInfoList;
    }
}
