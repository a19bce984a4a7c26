/*
 * Wraps a list-style response: a status code and message beside an Item that holds the list.
 */
package com.sobot.callsdk.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 旧版接口的返回外层：retCode 为 "000000" 表示成功，列表在 item.data 中。
 */
public class SobotCall3Response<T> implements Serializable {

    private String retCode;//返回码
    private String retMsg;//返回信息
    /**
     * Public field, null unless it is filled in from outside this class; callers read it directly.
     */
    public Item<T> item;//返回内容

    /**
     * 返回内容：getData 与 getResult 都返回同一个列表。
     */
    public static class Item<T> implements Serializable {

        private ArrayList<T> data;//列表

        public ArrayList<T> getData() {
            return data;
        }

        /**
         * Returns the same list as getData, not a copy.
         */
        public ArrayList<T> getResult() {
            return data;
        }
    }
}
