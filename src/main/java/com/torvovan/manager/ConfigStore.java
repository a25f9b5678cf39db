package com.torvovan.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value settings kept as strings in the SharedPreferences file "kds_config".
 */
public class ConfigStore {
    private static final String PREFS_NAME = "kds_config";

    private static SharedPreferences prefs;

    private ConfigStore() {
    }

    /**
     * Binds the store to the given context. Called again on every app start, so a new
     * Application gets its own preferences.
     */
    public static synchronized void init(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static synchronized SharedPreferences prefs() {
        if (prefs == null) {
            init(ManagerApp.getInstance());
        }
        return prefs;
    }

    public static String get(String key, String def) {
        return prefs().getString(key, def);
    }

    /**
     * Same as get(key, "").
     */
    public static String read(String key) {
        return get(key, "");
    }

    /**
     * A null value removes the key. Written with commit, so the crash handler's last save is on
     * disk before the process ends.
     */
    public static void put(String key, String value) {
        if (value == null) {
            remove(key);
            return;
        }
        prefs().edit().putString(key, value).commit();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).commit();
    }
}
