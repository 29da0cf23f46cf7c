package com.calldorado;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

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

    /** The host app's package: the bundle id ("bnid") the traffic server knows the app by. */
    public String getBundleId() {
        return context.getPackageName();
    }

    public int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    public String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getModelManufacturer() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** Mobile country code of the SIM operator, "" when there is none. */
    public String getMcc(Context context) {
        String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        return operator != null && operator.length() > 3 ? operator.substring(0, 3) : "";
    }

    public String getMnc(Context context) {
        String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        return operator != null && operator.length() > 3 ? operator.substring(3) : "";
    }

    /**
     * True when the host runs the SDK in EEA mode (manifest "com.calldorado.EEAMode" not "disable")
     * and asks its users for consent before the SDK may use their data.
     */
    public boolean isConsentRequired() {
        return ClientConfig.isEeaEnabled(context);
    }
}
