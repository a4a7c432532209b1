/*
 * Hands out one lazily created Gson instance shared by the whole process, and offers a parse
 * helper that turns any parse failure into null.
 */
package com.renvozo.webview.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonHelper {

    private static Gson sGson = null;

    private static void init() {
        // Double-checked locking creates the Gson once even if several threads call at the same
        // time.
        if (sGson == null) {
            synchronized (GsonHelper.class) {
                if (sGson == null) {
                    sGson = new Gson();
                }
            }
        }
    }

    public static Gson getInstance() {
        init();
        return sGson;
    }

    @SuppressWarnings("unchecked")
    public static <T> T fromJsonNoException(String json, Type type) {
        T t = null;
        try {
            t = (T) getInstance().fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }
}
