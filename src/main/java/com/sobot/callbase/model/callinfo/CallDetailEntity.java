/*
 * Read-only holder for one call's main record and its per-party records. With no setters, both
 * fields are filled only by reflection or deserialization and may be null.
 */
package com.sobot.callbase.model.callinfo;

import java.io.Serializable;
import java.util.List;

/**
 * 通话详情：主通话记录及各方记录。
 */
public class CallDetailEntity implements Serializable {

    private CallMainCDRInfo mainCDR;//主通话记录
    private List<CallPartyCDRInfo> partyCDRs;//各方记录

    public CallMainCDRInfo getMainCDR() {
        return mainCDR;
    }

    public List<CallPartyCDRInfo> getPartyCDRs() {
        return partyCDRs;
    }
}
