/*
 * Wraps one function code string; a list of these makes up a service's permission list, and Gson
 * fills code from the JSON key of the same name.
 */
package com.sobot.common.login.model;

import java.io.Serializable;

/**
 * 客服的一项功能权限，code 为功能编码（如 "cccv6-thjl"）
 */
public class ServiceFunctionVoModel implements Serializable {

    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
