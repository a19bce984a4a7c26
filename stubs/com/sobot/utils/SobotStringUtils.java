// Stand-in for the maker's com.sobot.utils.SobotStringUtils (string helpers), written from its callers.
package com.sobot.utils;

public class SobotStringUtils {

    /**
     * null 或空串返回 true；非字符串的对象按 toString() 判断
     */
    public static boolean isEmpty(Object str) {
        return str == null || str.toString().length() == 0;
    }

    public static boolean isNoEmpty(Object str) {
        return !isEmpty(str);
    }

    /**
     * null 转为 ""
     */
    public static String checkStringIsNull(String str) {
        return str == null ? "" : str;
    }
}
