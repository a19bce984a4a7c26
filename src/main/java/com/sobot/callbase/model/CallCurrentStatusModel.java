/*
 * Holds the state of one call session as a mutable, serializable bean. It covers customer details,
 * agent names for two-way and three-way calls, running durations and a numeric status code. It
 * also holds on/off toggles for speaker, hold, mute and waveform, plus task data for multi-round
 * dial campaigns. Every field is read and written only through a plain getter and setter, with no
 * checks and no derived values, so callers must keep codes and flags consistent themselves.
 * Because the class is Serializable, every type it holds, including CallTaskDetailsModel in the
 * task list, has to be serializable for the whole object to serialize.
 */
package com.sobot.callbase.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CallCurrentStatusModel implements Serializable {

    /**
     * The customer and agent-name strings start as empty strings rather than null, so their
     * getters return "" until a caller sets another value.
     */
    private String customerId = "";//客户id
    private String customerAddress = "";//客户地址
    private String customerNick = "";//客户昵称
    private String customerPhone = "";//客户手机
    private String privacyNumber = "";//隐私号码
    private String _otherAgentName = "";//双向时：被叫坐席姓名；单向时：固定字符“IVR”
    private String _thirdAgentName = "";//三方时：第三方被叫坐席姓名
    /**
     * The three durations start at 0 and nothing here advances them; whatever keeps them counting
     * must call the setters.
     */
    private long currentCallDuration = 0;//当前呼叫总时长
    private long currentUserDuration = 0;//双向时长
    private long currentThirdDuration = 0;//三方时长
    /**
     * -1 lies outside the listed codes 1 to 7, so it marks a model whose status has not been set
     * yet; the setter accepts any int.
     */
    private int currentStatus = -1;//当前状态 1:通话  2:保持  3:双向  4:三方 5:静音 6:转接 7:拍照
    /**
     * Unlike the customer strings, callType has no initial value and is null until set. Its codes
     * are two-digit strings such as "02", so compare them as text, not as numbers.
     */
    private String callType;  //01：呼入；
    // 02：呼出；
    // 03：回呼；
    // 04：呼退；
    // 05：网约回呼；
    // 06：无效外呼；
    // 07：双向呼叫
    private boolean isShowKeywordOn = false;//波形开关
    /**
     * All four toggles start false and change only through their setters. Nothing here ties
     * isHoldOn or isMuteOn to the currentStatus codes 2 or 5, so a caller that changes one has to
     * update the other itself.
     */
    private boolean isSpeakerphoneOn = false;//扬声器开关
    private boolean isHoldOn = false;//保持开关
    private boolean isMuteOn = false;//静音开关
    /**
     * callId and the two stomp fields have no initial value and stay null until set.
     */
    private String callId;
    private String stompMessageID;
    private String stompMessageContent;

    //01：ACD交换机分配坐席呼入；02：专属技能组交换机解析坐席呼入；03：专属技能组客服呼机分配坐席呼入；04：专属坐席
//分配呼入；05：交换机解析坐席呼入（专属技能组）；06：IVR按键呼入；07：手机返回消息指定坐席呼入
    private int inComingcallType;
    //媒体信息
    private String incomimgJsep;
    //录音id
    private String recordId;
    //活动id
    private String campaignId;
    //呼叫次数
    private int dialCount;
    //0：未联系；1：已联系；
    private int status;
    //联系人姓名
    private String contactName;
    //多轮流程中的录音id和是否接通
    private ArrayList<CallTaskDetailsModel> taskRecordList;
    //0:语音  1:视频
    private int taskFromType;

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerAddress() {
        return customerAddress;
    }

    public void setCustomerAddress(String customerAddress) {
        this.customerAddress = customerAddress;
    }

    public String getCustomerNick() {
        return customerNick;
    }

    public void setCustomerNick(String customerNick) {
        this.customerNick = customerNick;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public String getPrivacyNumber() {
        return privacyNumber;
    }

    public void setPrivacyNumber(String privacyNumber) {
        this.privacyNumber = privacyNumber;
    }

    public String get_otherAgentName() {
        return _otherAgentName;
    }

    public void set_otherAgentName(String _otherAgentName) {
        this._otherAgentName = _otherAgentName;
    }

    public String get_thirdAgentName() {
        return _thirdAgentName;
    }

    public void set_thirdAgentName(String _thirdAgentName) {
        this._thirdAgentName = _thirdAgentName;
    }

    public long getCurrentCallDuration() {
        return currentCallDuration;
    }

    public void setCurrentCallDuration(long currentCallDuration) {
        this.currentCallDuration = currentCallDuration;
    }

    public long getCurrentUserDuration() {
        return currentUserDuration;
    }

    public void setCurrentUserDuration(long currentUserDuration) {
        this.currentUserDuration = currentUserDuration;
    }

    public long getCurrentThirdDuration() {
        return currentThirdDuration;
    }

    public void setCurrentThirdDuration(long currentThirdDuration) {
        this.currentThirdDuration = currentThirdDuration;
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(int currentStatus) {
        this.currentStatus = currentStatus;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public boolean isShowKeywordOn() {
        return isShowKeywordOn;
    }

    /**
     * The boolean accessors follow the JavaBeans pattern of an isX getter paired with a setX
     * setter, so the property is named showKeywordOn rather than isShowKeywordOn.
     */
    public void setShowKeywordOn(boolean showKeywordOn) {
        isShowKeywordOn = showKeywordOn;
    }

    public boolean isSpeakerphoneOn() {
        return isSpeakerphoneOn;
    }

    public void setSpeakerphoneOn(boolean speakerphoneOn) {
        isSpeakerphoneOn = speakerphoneOn;
    }

    public boolean isHoldOn() {
        return isHoldOn;
    }

    public void setHoldOn(boolean holdOn) {
        isHoldOn = holdOn;
    }

    public boolean isMuteOn() {
        return isMuteOn;
    }

    public void setMuteOn(boolean muteOn) {
        isMuteOn = muteOn;
    }

    public String getStompMessageID() {
        return stompMessageID;
    }

    public void setStompMessageID(String stompMessageID) {
        this.stompMessageID = stompMessageID;
    }

    public String getStompMessageContent() {
        return stompMessageContent;
    }

    public void setStompMessageContent(String stompMessageContent) {
        this.stompMessageContent = stompMessageContent;
    }

    /**
     * inComingcallType is an int, so the listed codes 01 to 07 are held as 1 to 7. Its default of
     * 0 matches none of them and means no incoming type has been set.
     */
    public int getInComingcallType() {
        return inComingcallType;
    }

    public void setInComingcallType(int inComingcallType) {
        this.inComingcallType = inComingcallType;
    }

    /**
     * The incomimgJsep media payload is stored and returned as an opaque string; nothing here
     * parses it.
     */
    public String getIncomimgJsep() {
        return incomimgJsep;
    }

    public void setIncomimgJsep(String incomimgJsep) {
        this.incomimgJsep = incomimgJsep;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public int getDialCount() {
        return dialCount;
    }

    public void setDialCount(int dialCount) {
        this.dialCount = dialCount;
    }

    /**
     * status defaults to 0, which its code list reads as "not contacted". A fresh model therefore
     * looks the same as one explicitly marked not contacted.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    /**
     * Returns the stored list itself, not a copy, and returns null until setTaskRecordList is
     * called. Changes made through the returned list show up in this model.
     */
    public ArrayList<CallTaskDetailsModel> getTaskRecordList() {
        return taskRecordList;
    }

    public void setTaskRecordList(ArrayList<CallTaskDetailsModel> taskRecordList) {
        this.taskRecordList = taskRecordList;
    }

    /**
     * taskFromType defaults to 0, the voice code, so an unset model reads as a voice task.
     */
    public int getTaskFromType() {
        return taskFromType;
    }

    public void setTaskFromType(int taskFromType) {
        this.taskFromType = taskFromType;
    }
}
