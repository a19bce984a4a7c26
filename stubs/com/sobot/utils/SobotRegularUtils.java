// Stand-in for the maker's com.sobot.utils.SobotRegularUtils (format checks), written from its callers.
package com.sobot.utils;

import java.util.regex.Pattern;

public class SobotRegularUtils {
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)*\\.[A-Za-z]{2,}$");

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}
