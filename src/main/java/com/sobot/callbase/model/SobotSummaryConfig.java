/*
 * Read-only summary settings. Int flags decide whether progress, category and template are shown
 * or required, summaryClassificationLevelLimit sets how deep a category must be chosen, and the
 * progress list supplies the options. A missing flag deserializes as 0, which reads as off.
 */
package com.sobot.callbase.model;

import java.io.Serializable;
import java.util.List;

/**
 * 小结配置：各项 1 为开启/必填；callPlan 为小结方案，查询分类与提交小结时带上。
 */
public class SobotSummaryConfig implements Serializable {

    private int callPlan;//小结方案
    private int handleProgressFlag;//是否显示处理进度 1:显示
    private int requiredFlag;//进度为 99 时分类、模板可不填 1:是
    private int summaryClassificationRequired;//分类是否必填 1:必填
    private int summaryTemplateRequired;//模板是否必填 1:必填
    /**
     * e.g. 2 means a category must be picked at classifyLevel 2 of SobotSummaryClassifies, not
     * just its top-level parent.
     */
    private int summaryClassificationLevelLimit;//分类需选到的层级
    private List<SobotSummaryProgress> summaryHandleProgressList;//处理进度列表

    public int getCallPlan() {
        return callPlan;
    }

    public int getHandleProgressFlag() {
        return handleProgressFlag;
    }

    public int getRequiredFlag() {
        return requiredFlag;
    }

    public int getSummaryClassificationRequired() {
        return summaryClassificationRequired;
    }

    public int getSummaryTemplateRequired() {
        return summaryTemplateRequired;
    }

    public int getSummaryClassificationLevelLimit() {
        return summaryClassificationLevelLimit;
    }

    public List<SobotSummaryProgress> getSummaryHandleProgressList() {
        return summaryHandleProgressList;
    }
}
