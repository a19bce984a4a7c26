/*
 * Missing fields read as 0; e.g. wrapUpDuration 30 with acwRemainTime 12 means 18 seconds have
 * been used.
 */
package com.sobot.callbase.model;

import java.io.Serializable;

/**
 * 坐席通话状态：话后整理的总时长与剩余时长（秒）。
 */
public class SobotCallStatusEntity implements Serializable {

    private int wrapUpDuration;//话后整理时长
    private int acwRemainTime;//话后整理剩余时长

    public int getWrapUpDuration() {
        return wrapUpDuration;
    }

    public int getAcwRemainTime() {
        return acwRemainTime;
    }
}
