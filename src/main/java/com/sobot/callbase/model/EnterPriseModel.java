/*
 * Mutable id-and-name pair; both have setters, so instances can be built locally as well as
 * deserialized.
 */
package com.sobot.callbase.model;

import java.io.Serializable;

/**
 * 企业（公司）信息。
 */
public class EnterPriseModel implements Serializable {

    private String enterpriseId;//企业id
    private String enterpriseName;//企业名称

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }
}
