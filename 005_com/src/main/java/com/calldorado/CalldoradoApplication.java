package com.calldorado;

import android.content.Context;

import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.calldorado.configs.ClientConfig;
import com.calldorado.configs.Configs;
import com.calldorado.ui.wic.WICController;

import java.util.Locale;

import unnamed.PhoneState;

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
    private PhoneState phoneState;
    private WICController wicController;

    /** Per call: the screen the aftercall shows and the aftercall's state, reset when a call starts. */
    public ScreenState screenState = ScreenState.AFTERCALL_SCREEN;
    public boolean aftercallActive;
    public boolean aftercallReady;
    public int callCount;
    public AdMode adMode = AdMode.DYNAMIC;
    private long callEndTime;

    public enum ScreenState {AFTERCALL_SCREEN, WEATHER_SCREEN, NEWS_SCREEN_DETAILED, NEWS_SCREEN_EXPANDED}

    public enum AdMode {DYNAMIC}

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

    /** The state of the current or last call, kept in the "PhoneState" preferences. */
    public PhoneState getPhoneState() {
        if (phoneState == null) {
            phoneState = new PhoneState(context);
        }
        return phoneState;
    }

    /** The in-call overlay (WIC) of the current call. */
    public WICController getWicController() {
        if (wicController == null) {
            wicController = new WICController();
        }
        return wicController;
    }

    public void setCallEndTime(long callEndTime) {
        this.callEndTime = callEndTime;
    }

    /** The network's country as a lower-case ISO code (e.g. "us"), else the locale's country. */
    public String getCountryIso() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = telephonyManager != null ? telephonyManager.getNetworkCountryIso() : null;
        if (TextUtils.isEmpty(iso)) {
            iso = Locale.getDefault().getCountry();
        }
        return iso.toLowerCase(Locale.US);
    }

    /**
     * True when the host runs the SDK in EEA mode (manifest "com.calldorado.EEAMode" not "disable")
     * and asks its users for consent before the SDK may use their data.
     */
    public boolean isConsentRequired() {
        return ClientConfig.isEeaEnabled(context);
    }

    /** True when the host runs the SDK in EEA mode: opt-in then also needs the EEA terms. */
    public boolean isEeaMode() {
        return ClientConfig.isEeaEnabled(context);
    }
}
