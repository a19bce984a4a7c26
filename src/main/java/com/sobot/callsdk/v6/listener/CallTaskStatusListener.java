package com.sobot.callsdk.v6.listener;

/**
 * 联系人详情页的各个标签页把编辑状态和保存后的联系人信息报给宿主 Activity。
 */
public interface CallTaskStatusListener {

    /**
     * 进入编辑状态
     */
    void editStatus();

    /**
     * 回到查看状态
     */
    void normalStatus();

    /**
     * 保存后联系人的姓名、外显号码与号码有了新值
     */
    void refreshList(String contactName, String screenNumber, String encryptCustomerNumber);
}
