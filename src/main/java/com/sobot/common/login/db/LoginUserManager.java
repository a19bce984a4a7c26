/*
 * Keeps at most one signed-in user under the name "login_user" in the shared login store, so a
 * login lasts across app restarts. Since the store key also carries the common-layer key, each key
 * keeps its own user record.
 */
package com.sobot.common.login.db;

import com.sobot.common.login.model.LoginUserEntity;

/**
 * 保存的登录用户，只保存一条
 */
public class LoginUserManager {

    private static final String NAME = "login_user";
    private static LoginUserManager instance;

    private LoginUserManager() {
    }

    public static synchronized LoginUserManager getInstance() {
        if (instance == null) {
            instance = new LoginUserManager();
        }
        return instance;
    }

    /**
     * 没有保存时返回 null
     */
    public LoginUserEntity getCurUser() {
        // Also returns null before the common layer has a Context, or when the saved JSON no
        // longer parses.
        return SobotLoginStore.read(NAME, LoginUserEntity.class);
    }

    /**
     * 保存，替换原有的一条
     */
    public void insert(LoginUserEntity model) {
        SobotLoginStore.write(NAME, model);
    }

    public void deleteAll() {
        SobotLoginStore.delete(NAME);
    }
}
