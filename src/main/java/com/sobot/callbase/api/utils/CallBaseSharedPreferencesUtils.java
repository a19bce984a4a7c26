/*
 * Wraps one private SharedPreferences file as a typed key-value store. put dispatches on the
 * value's runtime type: primitives and strings are written natively, and any other object is
 * wrapped in a JSON envelope by toJson. The typed get overloads read native values back, and
 * get(key, Class) parses the envelope and rebuilds a generic collection from the recorded element
 * class. Writes use apply, so they reach disk later but later reads in the same process already
 * see them.
 */
package com.sobot.callbase.api.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collection;

/**
 * 呼叫模块的本地存储。callsdk 的 CallSharedPreferencesUtils 也读写这里，
 * 所以两边存入的值（如 SIP 账号、语言）互相可读。
 * 字符串、int、long、float、boolean 按 SharedPreferences 的原生类型保存；
 * 其他对象（Locale、列表等）保存为 JSON：{"itemType":列表元素类名,"value":内容}，
 * 取出时按记录的元素类还原列表中的对象。
 */
public class CallBaseSharedPreferencesUtils {

    public static final String SP_NAME = "sobot_call_sp";

    private static final String KEY_ITEM_TYPE = "itemType";
    private static final String KEY_VALUE = "value";

    private final SharedPreferences sp;
    private final Gson gson = new Gson();

    private CallBaseSharedPreferencesUtils(Context context) {
        Context appContext = context.getApplicationContext();
        // Using the application context avoids holding an Activity; the given context is used only
        // when getApplicationContext returns null.
        sp = (appContext != null ? appContext : context).getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static CallBaseSharedPreferencesUtils getInstance(Context context) {
        // Each call builds a new wrapper, but Android caches SharedPreferences per file name, so
        // all instances share the same data.
        return new CallBaseSharedPreferencesUtils(context);
    }

    /**
     * 保存数据，value 为 null 时删除该 key
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        // Null removes the key instead of storing anything, so a later get returns its default.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Double, Short and every other type not matched above take this path, e.g. a
            // List<Locale>; reading such a key with get(key, String) returns the raw envelope
            // text.
            editor.putString(key, toJson(value));
        }
        editor.apply();
    }

    public String get(String key, String defaultValue) {
        return sp.getString(key, defaultValue);
    }

    public int get(String key, int defaultValue) {
        return sp.getInt(key, defaultValue);
    }

    public boolean get(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    /**
     * 取出用 put 保存的对象，没有或无法还原时返回 null
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, Class<T> cls) {
        String json = sp.getString(key, null);
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            JsonObject object = JsonParser.parseString(json).getAsJsonObject();
            JsonElement value = object.get(KEY_VALUE);
            if (value == null || value.isJsonNull()) {
                return null;
            }
            Type type = cls;
            // The element type matters only for collections, because a raw List would otherwise
            // come back holding Gson's generic map objects.
            if (object.has(KEY_ITEM_TYPE) && Collection.class.isAssignableFrom(cls)) {
                // Loaded from this class's loader without initializing it; an unknown name throws,
                // and the method then returns null.
                Class<?> itemClass = Class.forName(object.get(KEY_ITEM_TYPE).getAsString(), false,
                        CallBaseSharedPreferencesUtils.class.getClassLoader());
                // e.g. cls ArrayList with a recorded item class java.util.Locale gives the type
                // ArrayList<Locale>.
                type = TypeToken.getParameterized(cls, itemClass).getType();
            }
            return (T) gson.fromJson(value, type);
        } catch (Exception e) {
            // Parse, class-loading and type errors are all swallowed, so callers see only null.
            e.printStackTrace();
            return null;
        }
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }

    public void clearAll() {
        sp.edit().clear().apply();
    }

    private String toJson(Object value) {
        JsonObject object = new JsonObject();
        if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                if (item != null) {
                    // 列表按第一个非空元素的类还原
                    object.addProperty(KEY_ITEM_TYPE, item.getClass().getName());
                    break;
                }
            }
        }
        object.add(KEY_VALUE, gson.toJsonTree(value));
        return object.toString();
    }
}
