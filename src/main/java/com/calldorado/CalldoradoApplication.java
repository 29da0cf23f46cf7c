/*
 * Keeps one process-wide object that owns the configs and hands out shared helpers. It is made
 * from the application context on the first getInstance call. Most helpers (phone state, overlay
 * controller, ad config manager, history database, third-party libraries, colour and icon
 * customizations) are built on the first call to their getter and then reused. The ads SDK wrapper
 * is different: it exists only after initAdManager. Views, callbacks and listeners from the host
 * are held in plain fields set through setters. Device, SIM and network lookups query the platform
 * on every call. The in-app ads path runs from setOnInAppAdsConfigReadyListener or
 * onInAppAdsFetched into buildInAppAdsConfig and back to the host's listener.
 */
package com.calldorado;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import androidx.room.Room;

import com.appvestor.adssdk.ads.manager.AdManager;
import com.appvestor.adssdk.ads.model.config.AdManagerConfig;
import com.calldorado.ad.AdConfigManager;
import com.calldorado.ad.AdUtils;
import com.calldorado.configs.ClientConfig;
import com.calldorado.configs.Configs;
import com.calldorado.configs.HostAppConfig;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.ui.data_models.IconCustomization;
import com.calldorado.ui.shared_wic_aftercall.viewpager.CalldoradoFeatureView;
import com.calldorado.ui.views.custom.CalldoradoCustomView;
import com.calldorado.ui.wic.WICController;
import com.calldorado.util.history.HistoryDataBase;
import com.calldorado.util.third_party.CalldoradoThirdPartyCleaner;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.Job;

import unnamed.PhoneState;

/**
 * The SDK's process-wide state: the configs and the values the host and the call flow share.
 */
public class CalldoradoApplication {
    private static final String TAG = "CalldoradoApplication";
    /**
     * Set once inside getInstance and then returned on every call; the constructor is private, so
     * no other instance is made.
     */
    private static CalldoradoApplication instance;

    /** The traffic server the first config request goes to; the server-address reply replaces it. */
    public static String serverUrl = "https://traffic.example";

    private static final String VERSION = "8.1.7.3831";

    /** The aftercall screen (or its sub-screen) the user is on; ads report clicks per screen. */
    public enum ScreenState {
        AFTERCALL_SCREEN, WEATHER_SCREEN, NEWS_SCREEN_DETAILED, NEWS_SCREEN_EXPANDED
    }

    /**
     * DYNAMIC is the only constant, and it is also adMode's starting value.
     */
    public enum AdMode {
        DYNAMIC
    }

    // Per-call state, reset when a call starts.
    public ScreenState screenState = ScreenState.AFTERCALL_SCREEN;
    public boolean aftercallActive;
    public boolean aftercallReady;
    public int callCount;
    public AdMode adMode = AdMode.DYNAMIC;
    private long callEndTime;

    private final Context context;
    private final Configs configs;
    private CalldoradoThirdPartyCleaner thirdPartyCleaner;
    private ThirdPartyLibraries thirdPartyLibraries;
    private ColorCustomization colorCustomization;
    private IconCustomization iconCustomization;
    private CalldoradoFeatureView featureView;
    private CalldoradoCustomView customView;
    private CalldoradoCustomView wicActionCustomView;
    private Calldorado.OnActivityResultCallback activityResultCallback;
    private AdManager adManager;
    private AdConfigManager adConfigManager;
    private PhoneState phoneState;
    private WICController wicController;
    private Calldorado.OnInAppAdsSdkConfigsReady inAppAdsConfigListener;
    private HistoryDataBase historyDataBase;
    private boolean defaultNetworkCallbackSet;

    /**
     * The check outside the lock skips locking once the instance exists. The check inside stops
     * two threads that both saw null from each building one. The application context is stored
     * instead of the caller's, so an Activity passed here is not kept alive, and the context given
     * on later calls is ignored.
     */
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

    /** Completed once a server config reply has been applied (NetworkWorkManagerUtils). */
    public final CompletableDeferred<Void> configLoaded = CompletableDeferredKt.CompletableDeferred((Job) null);

    /** The install history (HistoryUtil); queries may run on the calling thread. */
    public synchronized HistoryDataBase getHistoryDataBase() {
        // Synchronized so that concurrent first calls build only one Room database. With
        // fallbackToDestructiveMigration, a schema version change that has no migration makes Room
        // drop and recreate the tables, and the stored history is lost.
        if (historyDataBase == null) {
            historyDataBase = Room.databaseBuilder(context, HistoryDataBase.class, "cdo_history_db")
                    .allowMainThreadQueries().fallbackToDestructiveMigration().build();
        }
        return historyDataBase;
    }

    /** Whether NetworkUtil.setupStatWifiListener has registered its callback in this process. */
    public boolean isDefaultNetworkCallbackSet() {
        return defaultNetworkCallbackSet;
    }

    public void setDefaultNetworkCallbackSet(boolean defaultNetworkCallbackSet) {
        this.defaultNetworkCallbackSet = defaultNetworkCallbackSet;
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

    /** A new call starts: the last call's blocked flag (set by an emergency or blocked call) no longer holds. */
    public void resetValues() {
        // Goes through getPhoneState, so it also works before anything has asked for the phone
        // state.
        getPhoneState().setBlocked(false);
    }

    /** No call is active until the call service has checked the new call's number (WicForegroundService.onCallStarted). */
    public void updateCallState() {
        getPhoneState().setCallActive(false);
    }

    /** The ads SDK that loads the native ads of the aftercall, weather and news screens; null until initAdManager. */
    public AdManager getAdManager() {
        return adManager;
    }

    /** A native ad load is in flight: the ads SDK is up and its ad list has not filled yet. */
    public boolean isNativeAdLoading() {
        // All three parts must hold: the ads SDK exists, its list value is non-null, and that list
        // is empty. For example, no AdManager gives false, a null list value gives false, an empty
        // list gives true and a list with one ad gives false.
        return adManager != null && adManager.getAdList().getValue() != null && adManager.getAdList().getValue().isEmpty();
    }

    /** (Re)starts the ads SDK with the config built from the stored ad zones and ad settings. */
    public void initAdManager() {
        // Each call builds the config from what is stored now and replaces the field. Calling it
        // again after new zones are stored therefore makes later getAdManager calls return an SDK
        // built on those zones.
        adManager = new AdManager(context, getAdConfigManager().buildAdManagerConfig());
    }

    /** The ad zones of the config reply ("banner-priority"), stored in prefs "calldorado.banners". */
    public synchronized AdConfigManager getAdConfigManager() {
        // Synchronized so only one manager is made. It is given this object, the private banners
        // preferences and three configs, and later calls return that same instance.
        if (adConfigManager == null) {
            adConfigManager = new AdConfigManager(this, context.getSharedPreferences("calldorado.banners", Context.MODE_PRIVATE),
                    configs.getHostAppConfig(), configs.getDebugConfig(), configs.getAftercallConfig());
        }
        return adConfigManager;
    }

    /** The host asks for its own ads SDK config; it gets it now if the in-app zones are stored, else once they arrive. */
    public void setOnInAppAdsConfigReadyListener(Calldorado.OnInAppAdsSdkConfigsReady listener) {
        inAppAdsConfigListener = listener;
        if (!configs.getHostAppConfig().getInAppAdsSdkAdZone().isEmpty()) {
            onInAppAdsFetched();
        }
    }

    /** The in-app ad zones were stored: hands the host's listener its ads SDK config. */
    public void onInAppAdsFetched() {
        // The listener is not cleared after it is called. Every later call, including the
        // immediate one from setOnInAppAdsConfigReadyListener, builds a fresh config and notifies
        // the listener again.
        if (inAppAdsConfigListener == null) {
            return;
        }
        AdManagerConfig config = buildInAppAdsConfig();
        if (config == null) {
            inAppAdsConfigListener.onFailed();
        } else {
            inAppAdsConfigListener.onReady(config);
        }
    }

    /** The host's ads SDK config from the in-app zones and the "in-app-ads-sdk-*" values; null without an in_app_one zone. */
    AdManagerConfig buildInAppAdsConfig() {
        HostAppConfig hostAppConfig = configs.getHostAppConfig();
        try {
            // The eight stored values go under fixed keys in one JSON object. That object is
            // passed, together with the zones and the debug config, to
            // AdUtils.buildAdManagerConfig.
            JSONObject configJson = new JSONObject()
                    .put("in-app-ads-sdk-preload-amount", hostAppConfig.getInAppPreloadAmount())
                    .put("in-app-ads-sdk-fail-threshold", hostAppConfig.getInAppFailThreshold())
                    .put("in-app-ads-sdk-back-fill-delay", hostAppConfig.getInAppBackFillDelay())
                    .put("in-app-ads-sdk-initial-back-fill-delay", hostAppConfig.getInAppInitialBackFillDelay())
                    .put("in-app-ads-sdk-load-sequential", hostAppConfig.isInAppAdsSdkLoadSequential())
                    .put("in-app-ads-sdk-start-muted", hostAppConfig.isInAppAdsSdkStartedMuted())
                    .put("in-app-ads-sdk-reload", hostAppConfig.isInAppAdsSdkReloadEnabled())
                    .put("in-app-ads-sdk-interstitial-reload", hostAppConfig.isInAppAdsSdkInterstitialReloadEnabled());
            // The stored zone string is parsed as a JSON object. If parsing or any put throws
            // JSONException, the method returns null, and onInAppAdsFetched then calls onFailed.
            return AdUtils.buildAdManagerConfig(configs.getDebugConfig(), new JSONObject(hostAppConfig.getInAppAdsSdkAdZone()), configJson);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The colours of the SDK's screens: the host's custom colours (HostAppConfig) over the defaults. */
    public ColorCustomization getColorCustomization() {
        // Built from configs on first read. Passing null to setColorCustomization makes the next
        // read build a fresh one from configs again.
        if (colorCustomization == null) {
            colorCustomization = new ColorCustomization(configs);
        }
        return colorCustomization;
    }

    public void setColorCustomization(ColorCustomization colorCustomization) {
        this.colorCustomization = colorCustomization;
    }

    /** The aftercall card and action icons: the host's custom icons (HostAppConfig) over the built-in ones. */
    public IconCustomization getIconCustomization() {
        // Follows the same lazy rule as the colours: a null from setIconCustomization leads to a
        // rebuild on the next read.
        if (iconCustomization == null) {
            iconCustomization = new IconCustomization(configs);
        }
        return iconCustomization;
    }

    public void setIconCustomization(IconCustomization iconCustomization) {
        this.iconCustomization = iconCustomization;
    }

    /** The host's own page in the aftercall (Calldorado.setFeatureView); null when it set none. */
    public void setFeatureView(CalldoradoFeatureView featureView) {
        this.featureView = featureView;
    }

    public CalldoradoFeatureView getNativeFeatureView() {
        return featureView;
    }

    /** The host's card in the aftercall (Calldorado.setAftercallCustomView). */
    public void setAftercallCustomView(CalldoradoCustomView customView) {
        this.customView = customView;
    }

    /**
     * Returns the view passed to setAftercallCustomView; the getter's name drops the Aftercall
     * part.
     */
    public CalldoradoCustomView getCustomView() {
        return customView;
    }

    /** The host's action view in the WIC (Calldorado.setWicActionCustomView). */
    public void setWicActionCustomView(CalldoradoCustomView wicActionCustomView) {
        this.wicActionCustomView = wicActionCustomView;
    }

    /** Where a host custom view wants the result of an activity it started from the aftercall. */
    public void setOnActivityResultCallback(Calldorado.OnActivityResultCallback activityResultCallback) {
        this.activityResultCallback = activityResultCallback;
    }

    public Calldorado.OnActivityResultCallback getActivityResultCallback() {
        return activityResultCallback;
    }

    /** The SDK's version, e.g. "8.1.7.3831". */
    public String getVersion() {
        return VERSION;
    }

    /** The bundle id ("bnid") sent to the servers: the host app's package name. */
    public String getBundleId() {
        return context.getPackageName();
    }

    public int getApiLevel() {
        // For example, 33 on a device running Android 13.
        return Build.VERSION.SDK_INT;
    }

    public String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getModelManufacturer() {
        // Manufacturer and model are joined by a single space, with no trimming or case change.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** The network's country as a lower-case ISO code (e.g. "us"), else the locale's country. */
    public String getCountryIso() {
        // getNetworkCountryIso can be empty, for example with no network, and the fallback is then
        // the default locale's country; "DE" becomes "de", and a locale without a country gives
        // "". Lower-casing with Locale.US keeps the result the same whatever the device language.
        String iso = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
        if (iso == null || iso.isEmpty()) {
            iso = Locale.getDefault().getCountry();
        }
        return iso.toLowerCase(Locale.US);
    }

    /** Mobile country code of the SIM operator, "" when there is none. */
    public String getMcc(Context context) {
        // Uses the context passed in, not the stored one. For an operator string "12345", getMcc
        // gives "123" and getMnc gives "45"; a null operator gives "".
        String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        return operator != null && operator.length() > 3 ? operator.substring(0, 3) : "";
    }

    public String getMnc(Context context) {
        String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        return operator != null && operator.length() > 3 ? operator.substring(3) : "";
    }

    /** True unless the host's manifest sets "com.calldorado.EEAMode" to "disable". */
    public boolean isEeaMode() {
        // ClientConfig here is the class from the configs package, not the settings holder in the
        // android package.
        return ClientConfig.isEeaEnabled(context);
    }

    /** In EEA mode the user is asked for consent before the SDK may use their data. */
    public boolean isConsentRequired() {
        // Returns exactly isEeaMode, so the two can never differ.
        return isEeaMode();
    }

    /** The host's answer to its own ads consent prompt (Calldorado.setAdsUserConsented), stored in AdConfig. */
    public void setConsentGiven(Boolean consentGiven) {
        // Takes a Boolean, so a null can be passed, and it is handed to AdConfig unchanged.
        configs.getAdConfig().setConsentGiven(consentGiven);
    }

    public Boolean getConsentGiven() {
        return configs.getAdConfig().isConsentGiven();
    }

    /** The host's "do not sell my data" answer is the CCPA flag (PermissionConfig): the third parties run only with it accepted. */
    public void setDoNotSell(boolean doNotSell) {
        // Stored inverted: setDoNotSell(true) saves ccpaAccepted as false, and isDoNotSell then
        // reads it back as true.
        configs.getPermissionsConfig().setCcpaAccepted(!doNotSell);
    }

    public boolean isDoNotSell() {
        return !configs.getPermissionsConfig().isCcpaAccepted();
    }

    /** No alternate opt-in flow is built: the one opt-in flag (ClientConfig.isOptInAccepted) counts. */
    public boolean useAlternateOptIn() {
        return false;
    }

    /** Tutela, Umlaut and Tenjin, started and stopped by the user's consent. */
    public synchronized ThirdPartyLibraries getThirdPartyLibraries() {
        // Synchronized so only one ThirdPartyLibraries is made, with the application context and
        // configs, and then reused.
        if (thirdPartyLibraries == null) {
            thirdPartyLibraries = new ThirdPartyLibraries(context, configs);
        }
        return thirdPartyLibraries;
    }

    public void setThirdPartyCleaner(CalldoradoThirdPartyCleaner thirdPartyCleaner) {
        this.thirdPartyCleaner = thirdPartyCleaner;
    }

    public CalldoradoThirdPartyCleaner getThirdPartyCleaner() {
        return thirdPartyCleaner;
    }

    /**
     * Stored by setUsaCallback and returned by getLegislationResult; null until the host sets one.
     */
    private Calldorado.USALegislationDialogResult legislationResult;

    /** The host's listener for the USA state privacy screens (Calldorado.showUSALegislationDialog). */
    public void setUsaCallback(Calldorado.USALegislationDialogResult callback) {
        this.legislationResult = callback;
    }

    public Calldorado.USALegislationDialogResult getLegislationResult() {
        return legislationResult;
    }
}
