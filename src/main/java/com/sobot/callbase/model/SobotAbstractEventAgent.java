/*
 * Abstract base for agent event payloads, so each concrete event inherits the peer number, the
 * associated data map and the bridge time, all read-only.
 */
package com.sobot.callbase.model;

import java.io.Serializable;
import java.util.Map;

/**
 * 坐席事件的公共部分：otherDN 为对方号码，attachedData 为随路数据，bridgeUepoch 为接通时间（毫秒，0 表示未接通）。
 */
public abstract class SobotAbstractEventAgent implements Serializable {

    private String otherDN;//对方号码
    private Map<String, String> attachedData;//随路数据
    /**
     * A long, because millisecond epoch values exceed the int range.
     */
    private long bridgeUepoch;//接通时间

    public String getOtherDN() {
        return otherDN;
    }

    public Map<String, String> getAttachedData() {
        return attachedData;
    }

    public long getBridgeUepoch() {
        return bridgeUepoch;
    }
}
