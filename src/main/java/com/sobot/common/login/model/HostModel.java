/*
 * Holds one host string, which HostManager saves and reads back as JSON.
 */
package com.sobot.common.login.model;

import java.io.Serializable;

/**
 * 接口域名
 */
public class HostModel implements Serializable {

    private String host;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }
}
