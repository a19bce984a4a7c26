/*
 * Enumerates the stages of a consultation call: starting, ringing, cancel, answer, retrieval,
 * transfer to the consulted party, conference, and two follow-up stages after a conference. Each
 * stage is keyed by a string code from "0" to "9", with "0" meaning unknown.
 */
package com.sobot.callsdk.v6.callenum;

/**
 * 咨询阶段
 */
public enum ConsultStage {
    /**
     * 未知
     */
    Unknown("0","未知"),
    /**
     * 咨询开始
     */
    consultStart("1","开始咨询"),
    /**
     * 被咨询振铃
     */
    consultRing("2","被咨询方振铃"),
    /**
     * 咨询取消
     */
    consultCancel("3","咨询已取消"),
    /**
     * 被咨询方接听
     */
    consultAnswer("4","被咨询方接听"),
    /**
     * 取回咨询的原通话
     */
    consultBack("5","咨询后取回"),
    /**
     * 咨询的原通话转接给被咨询方
     */
    consultTransfer("6","咨询后转接"),
    /**
     * 咨询的原通话与被咨询方会议
     */
    consultConference("7","咨询后会议"),
    /**
     * 会议的转移
     */
    conferenceTransfer("8","会议后转移"),
    /**
     * 咨询会议的原通话取回
     */
    conferenceBack("9","会议后取回");

    /**
     * 构造函数
     *
     * @param num
     * @param des
     */
    private ConsultStage(String num, String des) {
        this.num = num;
        this.des = des;
    }

    /**
     * 状态编号
     */
    private String num;

    /**
     * 描述
     */
    private String des;

    public String getNum() {
        return num;
    }

    /**
     * Each constant exists only once, so a code or description set here applies to every use of
     * that stage.
     */
    public void setNum(String num) {
        this.num = num;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

}
