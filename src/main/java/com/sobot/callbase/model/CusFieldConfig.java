/*
 * Fully mutable description of one custom field: its identity (fieldId and templateFieldId),
 * display name, type code, current value, enable and required flags, and its option list. Every
 * member has a setter, so the object can be built locally or edited as well as deserialized.
 */
package com.sobot.callbase.model;

import java.io.Serializable;
import java.util.List;

/**
 * 自定义字段配置：fieldType 1 单行文本、2 多行文本、3 日期、4 日期时间、5 数字、6 单选、7 多选、8 下拉单选、9 下拉多选；
 * openFlag 1 为启用，fillFlag 1 为必填。
 */
public class CusFieldConfig implements Serializable {

    private String fieldId;//字段id
    private String templateFieldId;//模板字段id
    private String fieldName;//字段名称
    /**
     * Choice types 6 to 9 (single, multiple, drop-down single, drop-down multiple) are the ones
     * that use the option list.
     */
    private int fieldType;//字段类型
    private String fieldValue;//字段值
    /**
     * Primitive flags default to 0 when the response omits them, which reads as disabled and
     * optional.
     */
    private int openFlag;//是否启用 1:启用
    private int fillFlag;//是否必填 1:必填
    /**
     * Same option type as the list in SobotCusFieldEntity, so either source can fill it.
     */
    private List<CusFieldDataInfo> cusFieldDataInfoList;//可选项

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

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

    public int getOpenFlag() {
        return openFlag;
    }

    public void setOpenFlag(int openFlag) {
        this.openFlag = openFlag;
    }

    public int getFillFlag() {
        return fillFlag;
    }

    public void setFillFlag(int fillFlag) {
        this.fillFlag = fillFlag;
    }

    public List<CusFieldDataInfo> getCusFieldDataInfoList() {
        return cusFieldDataInfoList;
    }

    public void setCusFieldDataInfoList(List<CusFieldDataInfo> cusFieldDataInfoList) {
        this.cusFieldDataInfoList = cusFieldDataInfoList;
    }
}
