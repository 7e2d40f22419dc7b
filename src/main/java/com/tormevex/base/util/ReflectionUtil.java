/*
 * Converts loosely typed data into the forms the network layer needs: typed lists from parsed
 * responses and name-value pairs for POST bodies.
 */
package com.tormevex.base.util;

import com.google.gson.reflect.TypeToken;
import com.tormevex.base.ETMan;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReflectionUtil {
    /**
     * The map's "datas" list as objects of clazz (through a gson round trip).
     */
    public static <T> List<T> fillMapByReflect(Class<T> clazz, Map map) {
        // Serialising the value again and parsing it with a List<clazz> type turns generic maps
        // into instances of clazz.
        String json = ETMan.getMananger().getGson().toJson(map.get("datas"));
        return ETMan.getMananger().getGson().fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
    }

    /**
     * The non-null fields of data as POST pairs (the entries, for a Map).
     */
    public static List<NameValuePair> getPostUrlDataByReflect(Object data) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        // Keys and values become strings through String.valueOf: key "page" with value 2 gives the
        // pair page=2.
        if (data instanceof Map) {
            for (Object e : ((Map) data).entrySet()) {
                Map.Entry entry = (Map.Entry) e;
                if (entry.getValue() != null)
                    pairs.add(new BasicNameValuePair(String.valueOf(entry.getKey()), String.valueOf(entry.getValue())));
            }
            return pairs;
        }
        // Only fields declared by the object's own class are read, not inherited ones, and their
        // order is not guaranteed.
        for (Field field : data.getClass().getDeclaredFields()) {
            // Static fields, such as constants, are skipped.
            if (Modifier.isStatic(field.getModifiers()))
                continue;
            try {
                field.setAccessible(true);
                // A primitive field comes back boxed and is never null, so it is always sent: an
                // int 0 is sent as "0".
                Object value = field.get(data);
                if (value != null)
                    pairs.add(new BasicNameValuePair(field.getName(), String.valueOf(value)));
            } catch (IllegalAccessException e) {
                // A field that cannot be read is logged and skipped, and the remaining fields are
                // still added.
                TTLog.handleException(e);
            }
        }
        return pairs;
    }
}
