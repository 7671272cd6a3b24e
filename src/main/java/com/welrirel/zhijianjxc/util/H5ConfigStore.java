/*
 * Persists a host, a user token, a preferred item title and a decimal-place limit in the private
 * "h5config" preferences, opened through the application context on every call. Setters use apply,
 * so the next getter sees the value at once while the disk write happens in the background.
 */
package com.welrirel.zhijianjxc.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrirel.zhijianjxc.config.APP;

import java.util.Objects;

public class H5ConfigStore {

    private static SharedPreferences getStore() {
        return APP.getContext().getSharedPreferences("h5config", Context.MODE_PRIVATE);
    }

    public static void setHost(String value) {
        SharedPreferences store = getStore();
        store.edit().putString("host", value).apply();
    }

    public static String getHost() {
        SharedPreferences store = getStore();
        // Falls back to the server URL chosen in CommonConst's static block, so an unset host
        // follows that environment.
        return store.getString("host", CommonConst.baseURL);
    }

    public static void setUserToken(String value) {
        SharedPreferences store = getStore();
        store.edit().putString("user-token", value).apply();
    }

    public static String getUserToken() {
        SharedPreferences store = getStore();
        return store.getString("user-token", "");
    }

    public static void setPriorityItemTitle(String value) {
        // Only "model" and "name" are stored; any other value, including null, is ignored and the
        // earlier choice stays, or "model" by default.
        if (Objects.equals(value, "model") || Objects.equals(value, "name")) {
            SharedPreferences store = getStore();
            store.edit().putString("priority-name-model", value).apply();
        }
    }

    public static String getPriorityItemTitle() {
        SharedPreferences store = getStore();
        return store.getString("priority-name-model", "model");
    }

    public static void setCountDecimalPlaceLimit(int value) {
        SharedPreferences store = getStore();
        store.edit().putInt("count-decimal-place-limit", value).apply();
    }

    public static int getCountDecimalPlaceLimit() {
        SharedPreferences store = getStore();
        return store.getInt("count-decimal-place-limit", 0);
    }
}
