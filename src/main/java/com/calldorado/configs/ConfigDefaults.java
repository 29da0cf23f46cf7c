/*
 * Persists the country in its own "cdo_config_defaults" store and answers the overlay-notification
 * settings: apply writes the country, getCountry reads it back from any instance, and the three
 * type getters return the fixed constant without touching the store.
 */
package com.calldorado.configs;

import android.content.Context;
import android.content.SharedPreferences;

import com.calldorado.util.KUtilsKt;

/**
 * Defaults of the overlay-permission notification flow and the country they were applied for.
 * The variant is fixed at 4 ("aftercall"), as in the older twin unnamed.RemoteConfigManager,
 * whose getVariantId never read its fetched values.
 */
public class ConfigDefaults {

    private static final String PREFS = "cdo_config_defaults";
    /**
     * Position i holds the name for type i, matching the numbering in getOverlayNotificationType's
     * comment.
     */
    private static final String[] VARIANTS = {"normal", "overlay_first", "card", "snackbar", "aftercall"};
    private static final int OVERLAY_NOTIFICATION_TYPE = 4;

    private final SharedPreferences prefs;

    private ConfigDefaults(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static ConfigDefaults getInstance(Context context) {
        // A new object on each call is cheap because Android caches the store per file name, so
        // all instances share the same data.
        return new ConfigDefaults(context);
    }

    /** Called when the host starts the SDK: stores the country (debug override, else the network's). */
    public static void apply(Context context) {
        // apply() writes asynchronously, but getCountry in the same process sees the value at
        // once.
        getInstance(context).prefs.edit().putString("country", KUtilsKt.getCountry(context)).apply();
    }

    /** "" until apply has run with a known country. */
    public String getCountry() {
        return prefs.getString("country", "");
    }

    /** 0 normal, 1 overlay first, 2 card, 3 snackbar, 4 aftercall. */
    public int getOverlayNotificationType() {
        return OVERLAY_NOTIFICATION_TYPE;
    }

    /** The type's name, used in the "overlay_permission_notification_aftercall_shown_" stat. */
    public String getOverlayNotificationIndex() {
        return VARIANTS[OVERLAY_NOTIFICATION_TYPE];
    }

    /** The overlay guide shows its card only for variant 1. */
    public int getGuideVariant() {
        // Returns the same constant 4 as getOverlayNotificationType.
        return OVERLAY_NOTIFICATION_TYPE;
    }
}
