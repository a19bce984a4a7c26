/*
 * Converts objects to JSON with Gson and stores them as strings in one private SharedPreferences
 * file; the three managers call read, write and delete with their own names. Without a Context
 * every call does nothing, and read returns null on a missing entry or bad JSON, so callers treat
 * all of these as not saved.
 */
package com.sobot.common.login.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.sobot.common.utils.SobotCommonApi;
import com.sobot.common.utils.SobotGlobalContext;

/**
 * 登录信息的本地存储：SharedPreferences 中保存对象的 JSON，key 为 SobotCommonApi 的 key 加上名称，
 * 所以退出应用后登录仍在。SobotCommonApi.init 之前没有 Context，读返回 null，写不保存。
 */
class SobotLoginStore {

    private static final String SP_NAME = "sobot_common_login";
    private static final Gson GSON = new Gson();

    private static SharedPreferences sp() {
        Context context = SobotGlobalContext.getAppContext();
        return context == null ? null : context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static String key(String name) {
        // For example key "a" and name "host" give "a#host"; with the default empty key it is
        // "#host".
        return SobotCommonApi.getKey() + "#" + name;
    }

    static <T> T read(String name, Class<T> cls) {
        SharedPreferences sp = sp();
        if (sp == null) {
            return null;
        }
        // A missing entry returns null before any parsing is tried.
        String json = sp.getString(key(name), null);
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, cls);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static void write(String name, Object value) {
        SharedPreferences sp = sp();
        if (sp != null) {
            // apply writes to disk in the background, but the in-memory preferences change at
            // once, so a read right after sees the new value.
            sp.edit().putString(key(name), GSON.toJson(value)).apply();
        }
    }

    static void delete(String name) {
        SharedPreferences sp = sp();
        if (sp != null) {
            sp.edit().remove(key(name)).apply();
        }
    }
}
