// Stand-in for the maker's com.sobot.gson.SobotGsonUtil (JSON <-> objects), handing on to com.google.gson.
package com.sobot.gson;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class SobotGsonUtil {
    private static final Gson gson = new Gson();

    /**
     * 对象转 JSON 文字
     */
    public static String beanToJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * JSON 转对象；空文字或格式不符时返回 null
     */
    public static <T> T jsonToBean(String json, Class<T> cls) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return gson.fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * JSON 按给定类型（泛型）转对象；空文字或格式不符时返回 null
     */
    public static <T> T jsonToBeans(String json, Type type) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * JSON 数组转列表；空文字或格式不符时返回 null
     */
    public static <T> List<T> jsonToList(String json, Class<T> cls) {
        return jsonToBeans(json, TypeToken.getParameterized(List.class, cls).getType());
    }

    /**
     * JSON 对象转 Map（数字为 Double）；空文字或格式不符时返回 null
     */
    public static Map<String, Object> jsonToMaps(String json) {
        return jsonToBeans(json, new TypeToken<Map<String, Object>>() {
        }.getType());
    }
}
