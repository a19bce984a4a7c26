// Stand-in for the maker's com.sobot.utils.SobotSharedPreferencesUtil (key-value store), written from its callers.
package com.sobot.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class SobotSharedPreferencesUtil {
    private static final String FILE_NAME = "sobot_config";
    private static SobotSharedPreferencesUtil instance;
    private final SharedPreferences sp;

    private SobotSharedPreferencesUtil(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SobotSharedPreferencesUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SobotSharedPreferencesUtil(context);
        }
        return instance;
    }

    /**
     * 基本类型按原类型保存，其它对象保存为 JSON 文字；null 删除该键
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, new Gson().toJson(value));
        }
        editor.apply();
    }

    public int get(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
