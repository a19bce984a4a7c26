/*
 * Read-only nickname and avatar of the user matched to an incoming number, filled only by parsing.
 */
package com.sobot.callsdk.v1.entity.v1;

import java.io.Serializable;

/**
 * 来电号码对应的用户。
 */
public class SobotWorkOrderUser implements Serializable {

    private String nick;//昵称
    private String img;//头像

    public String getNick() {
        return nick;
    }

    public String getImg() {
        return img;
    }
}
