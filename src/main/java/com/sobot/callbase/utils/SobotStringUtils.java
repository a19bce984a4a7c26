/*
 * Null-tolerant string helpers. isEmpty accepts any object and tests its toString(), so a
 * whitespace-only string counts as non-empty.
 */
package com.sobot.callbase.utils;

/**
 * 字符串工具
 */
public class SobotStringUtils {

    /**
     * null 或空串返回 true
     */
    public static boolean isEmpty(Object str) {
        return str == null || str.toString().length() == 0;
    }

    /**
     * null 转为 ""
     */
    public static String checkStringIsNull(String str) {
        return str == null ? "" : str;
    }
}
