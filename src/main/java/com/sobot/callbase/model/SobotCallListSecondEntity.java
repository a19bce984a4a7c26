/*
 * Generic page wrapper; count is the total over all pages, so comparing it with the rows loaded
 * shows whether more remain.
 */
package com.sobot.callbase.model;

import java.io.Serializable;
import java.util.List;

/**
 * 分页列表：count 为总数，contacts 为当前页。
 */
public class SobotCallListSecondEntity<T> implements Serializable {

    private int count;//总数
    private List<T> contacts;//当前页数据

    public int getCount() {
        return count;
    }

    public List<T> getContacts() {
        return contacts;
    }
}
