/*
 * Groundwork for config classes: the constructor opens the private "cdo_config_secure" store,
 * subclasses point prefs at their own store, and the static putValue writes one typed value into
 * whichever store it is given.
 */
package com.calldorado.configs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * Base of the config classes: each subclass opens its own plain store in prefs; securePrefs is
 * one private store shared by all configs.
 */
public abstract class BaseConfig {

    protected Context context;
    /**
     * Not set here; a subclass assigns it before use.
     */
    protected SharedPreferences prefs;
    protected SharedPreferences securePrefs;

    public BaseConfig(Context context) {
        this.context = context;
        this.securePrefs = context.getSharedPreferences("cdo_config_secure", Context.MODE_PRIVATE);
    }

    /**
     * Writes one value of a supported type; async uses apply(), otherwise commit().
     */
    static void putValue(String key, Object value, boolean async, SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        } else {
            // Other types, e.g. a Double 1.5, are stored as the string "1.5" and can be read back
            // only with getString.
            editor.putString(key, value.toString());
        }
        // apply() updates memory at once and writes to disk later; commit() blocks until written,
        // and its result is ignored.
        if (async) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * Copies values from the pre-cdo8 preference files; configs with old values override it.
     */
    void migrateLegacyPrefs(SharedPreferences oldPrefs, SharedPreferences oldConfigPrefs) {
    }
}
