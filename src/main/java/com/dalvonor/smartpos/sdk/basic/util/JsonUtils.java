/*
 * Converts between JSON text and SDK models with Gson, and offers a sorted string-map view of a
 * JSON object. For the request and response wrappers, newParameterizedType builds a runtime type
 * of BLRequest or BLResponse parameterized by the given class, so Gson resolves the wrapper's type
 * argument to that class. A new Gson is created on every call.
 */
package com.dalvonor.smartpos.sdk.basic.util;

import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLRequest;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLResponse;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

/**
 * JSON相关的工具方法
 */
public class JsonUtils {

    public static BLRequest parseRequest(String json, Class clz) {
        return new Gson().fromJson(json, newParameterizedType(BLRequest.class, clz));
    }

    public static String toRequestJson(BaseModel model, Class<?> clz) {
        return new Gson().toJson(model, newParameterizedType(BLRequest.class, clz));
    }

    /**
     * 创建 ParameterizedType 的实例
     *
     * @return ParameterizedType实例
     */
    public static ParameterizedType newParameterizedType(final Class rawType, final Type... typeArguments) {
        // The owner type is null, so the raw type is treated as top-level; the argument array is
        // handed back as passed in.
        return new ParameterizedType() {
            @Override
            public Type getOwnerType() {
                return null;
            }

            @Override
            public Type getRawType() {
                return rawType;
            }

            @Override
            public Type[] getActualTypeArguments() {
                return typeArguments;
            }
        };
    }

    //SUPPRESS CHECKSTYLE
    private static TreeMap<String, String> toTreeMap(JsonObject jo) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        for (Map.Entry o : jo.entrySet()) {
            JsonElement value = (JsonElement) o.getValue();
            // String primitives are stored unquoted. Numbers, booleans, JSON null, nested objects
            // and arrays keep their JSON text, so {"a":"x","b":1,"c":{"d":2}} maps to a=x, b=1 and
            // c={"d":2}, sorted by key.
            map.put((String) o.getKey(), value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()
                    ? value.getAsString() : value.toString());
        }
        return map;
    }

    /**
     * 解析Json参数为TreeMap
     *
     * @param json json
     * @return TreeMap实例
     */
    public static TreeMap<String, String> parseToMap(String json) {
        return toTreeMap(parseJsonObject(json));
    }

    public static BLResponse parseResponse(String json, Class clz) {
        return new Gson().fromJson(json, newParameterizedType(BLResponse.class, clz));
    }

    //SUPPRESS CHECKSTYLE
    private static JsonObject parseJsonObject(String content) {
        // getAsJsonObject throws IllegalStateException when the top-level value is not an object,
        // for example an array.
        return JsonParser.parseString(content).getAsJsonObject();
    }

    public static String toJson(BaseModel model, Class<?> clz) {
        // Serializes with clz as the declared type rather than the model's runtime class.
        return new Gson().toJson(model, clz);
    }

    public static <T> T fromJson(String json, Class<T> clz) {
        return new Gson().fromJson(json, clz);
    }

    public static String toResponseJson(BaseModel model, Class<?> clz) {
        return new Gson().toJson(model, newParameterizedType(BLResponse.class, clz));
    }
}
