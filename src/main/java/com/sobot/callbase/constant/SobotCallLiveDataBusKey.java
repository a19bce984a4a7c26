/*
 * Declares a single string constant that serves as a data-bus key for received STOMP messages.
 */
package com.sobot.callbase.constant;

public interface SobotCallLiveDataBusKey {

    String RECEIVE_STOMP_MSG = "receive_stomp_msg";

}
