/*
 * Static wrappers over one shared Gson instance. The Type overload serves generic targets such as
 * a list of beans, which a Class cannot express.
 */
package com.telreza.network.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson 解析工具
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    public static <T> T deserialize(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static <T> T deserialize(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String serialize(Object object) {
        return GSON.toJson(object);
    }
}
