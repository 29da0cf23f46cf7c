package com.calldorado;

import android.content.Context;

import com.calldorado.configs.ClientConfig;
import com.calldorado.configs.Configs;

/**
 * The SDK's process-wide state: the configs and the values the host and the call flow share.
 */
public class CalldoradoApplication {
    private static final String TAG = "CalldoradoApplication";
    private static CalldoradoApplication instance;

    /** The traffic server the first config request goes to; the server-address reply replaces it. */
    public static String serverUrl = "https://traffic.example";

    private final Context context;
    private final Configs configs;

    public static CalldoradoApplication getInstance(Context context) {
        if (instance == null) {
            synchronized (CalldoradoApplication.class) {
                if (instance == null) {
                    instance = new CalldoradoApplication(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private CalldoradoApplication(Context context) {
        this.context = context;
        this.configs = Configs.getInstance(context);
    }

    public Configs getConfigs() {
        return configs;
    }

    /**
     * True when the host runs the SDK in EEA mode (manifest "com.calldorado.EEAMode" not "disable")
     * and asks its users for consent before the SDK may use their data.
     */
    public boolean isConsentRequired() {
        return ClientConfig.isEeaEnabled(context);
    }
}
