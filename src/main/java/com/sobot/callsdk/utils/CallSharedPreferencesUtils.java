/*
 * Thin wrapper that passes every write, typed read, removal and clear straight to
 * CallBaseSharedPreferencesUtils and keeps no state of its own. Any number of wrappers can exist,
 * and they all act on the one shared store.
 */
package com.sobot.callsdk.utils;

import android.content.Context;

import com.sobot.callbase.api.utils.CallBaseSharedPreferencesUtils;

/**
 * callsdk 的本地存储。与 callbase 的 CallBaseSharedPreferencesUtils 是同一个存储（同一文件、同一编码），
 * 这里写入的 SIP 账号等由 callbase 直接读取。
 */
public class CallSharedPreferencesUtils {

    private final CallBaseSharedPreferencesUtils store;

    private CallSharedPreferencesUtils(Context context) {
        store = CallBaseSharedPreferencesUtils.getInstance(context);
    }

    /**
     * Builds a new wrapper on every call instead of caching one. This is harmless because all
     * state lives in the store.
     */
    public static CallSharedPreferencesUtils getInstance(Context context) {
        return new CallSharedPreferencesUtils(context);
    }

    /**
     * 保存字符串、数字、布尔值或对象（Locale、列表等）
     */
    public void put(String key, Object value) {
        store.put(key, value);
    }

    /**
     * 取字符串，没有时返回 ""
     */
    public String get(String key) {
        return store.get(key, "");
    }

    public String get(String key, String defaultValue) {
        return store.get(key, defaultValue);
    }

    /**
     * The static type of the default chooses the overload: get(key, 0) runs this int read, while
     * get(key, "") runs the String read.
     */
    public int get(String key, int defaultValue) {
        return store.get(key, defaultValue);
    }

    public boolean get(String key, boolean defaultValue) {
        return store.get(key, defaultValue);
    }

    /**
     * 取出对象，列表中的元素还原为保存时的类型；没有时返回 null
     */
    public <T> T get(String key, Class<T> cls) {
        return store.get(key, cls);
    }

    public void remove(String key) {
        store.remove(key);
    }

    /**
     * Forwarded to the shared store, so whatever it removes is also gone for callbase, which reads
     * the same store.
     */
    public void clearAll() {
        store.clearAll();
    }
}
