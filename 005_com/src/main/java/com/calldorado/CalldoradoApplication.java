package com.calldorado;

import android.content.Context;

import com.calldorado.configs.ClientConfig;
import com.calldorado.configs.Configs;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.util.third_party.CalldoradoThirdPartyCleaner;

/**
 * The SDK's process-wide state: the configs and the values the host and the call flow share.
 */
public class CalldoradoApplication {
    private static final String TAG = "CalldoradoApplication";
    private static CalldoradoApplication instance;

    /** The traffic server the first config request goes to; the server-address reply replaces it. */
    public static String serverUrl = "https://traffic.example";

    private static final String VERSION = "8.1.7.3831";

    /** The aftercall screen (or its sub-screen) the user is on; ads report clicks per screen. */
    public enum ScreenState {
        AFTERCALL_SCREEN, WEATHER_SCREEN, NEWS_SCREEN_DETAILED, NEWS_SCREEN_EXPANDED
    }

    public enum AdMode {
        DYNAMIC
    }

    // Per-call state, reset when a call starts.
    public ScreenState screenState = ScreenState.AFTERCALL_SCREEN;
    public boolean aftercallActive;
    public boolean aftercallReady;
    public int callCount;
    public AdMode adMode = AdMode.DYNAMIC;

    private final Context context;
    private final Configs configs;
    private Boolean consentGiven;
    private boolean doNotSell;
    private CalldoradoThirdPartyCleaner thirdPartyCleaner;
    private ColorCustomization colorCustomization;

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

    /** The colours of the SDK's screens: the host's custom colours (HostAppConfig) over the defaults. */
    public ColorCustomization getColorCustomization() {
        if (colorCustomization == null) {
            colorCustomization = new ColorCustomization(configs);
        }
        return colorCustomization;
    }

    public void setColorCustomization(ColorCustomization colorCustomization) {
        this.colorCustomization = colorCustomization;
    }

    /** The SDK's version, e.g. "8.1.7.3831". */
    public String getVersion() {
        return VERSION;
    }

    /** The bundle id ("bnid") sent to the servers: the host app's package name. */
    public String getBundleId() {
        return context.getPackageName();
    }

    /** True unless the host's manifest sets "com.calldorado.EEAMode" to "disable". */
    public boolean isEeaMode() {
        return ClientConfig.isEeaEnabled(context);
    }

    /** In EEA mode the user is asked for consent before the SDK may use their data. */
    public boolean isConsentRequired() {
        return isEeaMode();
    }

    /** The host's answer to its own ads consent prompt (Calldorado.setAdsUserConsented); null until given. */
    public void setConsentGiven(Boolean consentGiven) {
        this.consentGiven = consentGiven;
    }

    public Boolean getConsentGiven() {
        return consentGiven;
    }

    public void setDoNotSell(boolean doNotSell) {
        this.doNotSell = doNotSell;
    }

    public boolean isDoNotSell() {
        return doNotSell;
    }

    public void setThirdPartyCleaner(CalldoradoThirdPartyCleaner thirdPartyCleaner) {
        this.thirdPartyCleaner = thirdPartyCleaner;
    }

    public CalldoradoThirdPartyCleaner getThirdPartyCleaner() {
        return thirdPartyCleaner;
    }
}
