/*
 * Lists the roles a party can hold in a call's media object: caller and callee, conference join
 * and removal, monitoring, transfer, consultation, barge-in and intercept. Each constant carries a
 * number from 1 to 16, a string value equal to its constant name, and a Chinese description. The
 * fields are package-private and have setters, so they can be changed at runtime.
 */
package com.sobot.callsdk.v6.callenum;

/**
 * 媒体对象阶段
 */
public enum CallStage {
    Origination(1,"Origination","发起电话者"),
    Destination(2,"Destination","接电话者"),
    AddedBy(3,"AddedBy","加入会议者"),
    NewParty(4,"NewParty","被加入会议中者"),
    DeletedBy(5,"DeletedBy","踢出会议者"),
    DeletedParty(6,"DeletedParty","退出会议者"),
    ObserveBy(7,"ObserveBy","监听者"),
    TransferBy(8,"TransferBy","发起转接成功者"),
    ConsultBy(9,"ConsultBy","发起咨询者"),
    BargeinBy(10,"BargeinBy","发起强插者"),
    BargeinTo(11,"BargeinTo","被强插者"),
    InterceptTo(12,"InterceptTo","被抢接者"),
    TransferTo(13,"TransferTo","被转接者"),
    ObserveTo(14,"ObserveTo","被监听者"),
    InterceptBy(15,"InterceptBy","发起抢接者"),
    ConferenceBy(16,"ConferenceBy","咨询后会议");

    CallStage(int num, String value, String des) {
        this.num = num;
        this.value = value;
        this.des = des;
    }

    //状态编号
    int num;
    //状态值
    String value;
    //描述
    String des;

    public int getNum() {
        return num;
    }

    /**
     * An enum constant exists only once, so a value set here changes it for every user of that
     * constant.
     */
    public void setNum(int num) {
        this.num = num;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }
}
