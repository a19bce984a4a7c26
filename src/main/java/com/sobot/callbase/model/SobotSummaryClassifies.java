/*
 * One node in a tree of summary categories, linked to its parent by classifyParentId and placed by
 * classifyLevel and sort. The tree and selection fields have setters, so a list can be reshaped or
 * marked locally; classifyCode, classifyTemplateId and sort are read-only.
 */
package com.sobot.callbase.model;

import java.io.Serializable;

/**
 * 小结分类：classifyParentId 为 "-1" 表示一级分类。
 */
public class SobotSummaryClassifies implements Serializable {

    private String id;//分类id
    private String classifyCode;//分类编码
    private String classifyName;//分类名称
    /**
     * A top-level node holds the string "-1", so a root check compares text rather than testing
     * for a null parent.
     */
    private String classifyParentId;//上级分类id
    private int classifyLevel;//分类层级
    private String classifyTemplateId;//分类关联的模板id
    /**
     * Primitive int flag; when the field is absent it reads as 0, meaning disabled.
     */
    private int enabled;//是否启用 1:启用
    private int sort;//排序
    private boolean hasSonDirectory;//是否有子分类
    private boolean checked;//是否选中

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClassifyCode() {
        return classifyCode;
    }

    public String getClassifyName() {
        return classifyName;
    }

    public void setClassifyName(String classifyName) {
        this.classifyName = classifyName;
    }

    public String getClassifyParentId() {
        return classifyParentId;
    }

    public void setClassifyParentId(String classifyParentId) {
        this.classifyParentId = classifyParentId;
    }

    public int getClassifyLevel() {
        return classifyLevel;
    }

    public void setClassifyLevel(int classifyLevel) {
        this.classifyLevel = classifyLevel;
    }

    public String getClassifyTemplateId() {
        return classifyTemplateId;
    }

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public int getSort() {
        return sort;
    }

    public boolean isHasSonDirectory() {
        return hasSonDirectory;
    }

    public void setHasSonDirectory(boolean hasSonDirectory) {
        this.hasSonDirectory = hasSonDirectory;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * A plain flag with no link to other nodes; clearing the sibling nodes is up to the caller.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
