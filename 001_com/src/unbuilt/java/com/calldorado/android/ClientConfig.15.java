/*
 * Holds client settings as in-memory fields, each starting at a default, with getter and setter
 * pairs. Every setter shown first writes its field and then passes a string key and the new value
 * to saveSetting, while getters read only the field and never call saveSetting. Some flags have
 * only a no-argument setter that sets them to true, and a few values have only a setter or only a
 * getter. Two static counters are shared by all instances.
 */
package com.calldorado.android;
import java.util.Date;

public class ClientConfig {
    private final static String logTag = ClientConfig.class.getSimpleName();

    private int primaryCount = 0;
    private int secondaryCount = 0;
    private int thresholdValue = 30;
    private boolean initialFlag;
    private String storedText = "";
    private boolean pendingFlag = false;
    private boolean activeFlag;
    private boolean completedFlag = false;
    private boolean allowedFlag = true;
    private long storedTimestamp = 0L;
    private Date storedDate;
    /**
     * Declared final, so the same monitor object stays with the instance for its whole life.
     */
    private final Object lock = new Object();
    private boolean requestedFlag = false;
    private int statusCode = -1;
    private boolean visibleFlag = true;
    private boolean readyFlag;
    private boolean blockedFlag = false;
    private int selectedIndex = -1;
    private float scaleFactor = -1.0F;
    private int versionNumber = 1;
    private String storedValue;
    /**
     * Two seconds, expressed in milliseconds.
     */
    private long delayMillis = 2000L;
    private boolean debugFlag = false;
    private boolean loggingFlag = false;
    private boolean testFlag = false;
    private boolean displayFlag = true;
    private String pendingText = null;
    private boolean syncedFlag = false;
    private boolean uploadedFlag = false;
    private boolean sentFlag = false;
    private long lastUpdateTime = 0L;
    private long lastSyncTime = 0L;
    private boolean firstRunFlag = true;
    private long lastCheckTime = 0L;

    /*
     * Settings.
     */
    private String neverAskAgainTemp = "";

    public final String getNeverAskAgainTemp() {
        return neverAskAgainTemp;
    }

    /**
     * The field is assigned before saving, so if saveSetting throws, the getter already returns
     * the new value. A null argument replaces the empty-string default with null and is passed to
     * saveSetting as is.
     */
    public final void setNeverAskAgainTemp(String neverAskAgainTemp) {
        this.neverAskAgainTemp = neverAskAgainTemp;
        saveSetting("neverAskAgainTemp", neverAskAgainTemp);
    }

    private long endTiming = 0;

    public final long getEndTiming() {
        return endTiming;
    }

    public final void setEndTiming(long endTiming) {
        this.endTiming = endTiming;
        // The primitive is boxed with Long.valueOf before the call. The key string is written out
        // separately from the field name, so renaming the field does not change the key.
        saveSetting("endTiming", Long.valueOf(endTiming));
    }

    private long initTiming = 0;

    public final long getInitTiming() {
        return initTiming;
    }

    public final void setInitTiming(long initTiming) {
        this.initTiming = initTiming;
        saveSetting("initTiming", Long.valueOf(initTiming));
    }

    private long optinTiming = 0;

    public final long getOptinTiming() {
        return optinTiming;
    }

    public final void setOptinTiming(long optinTiming) {
        this.optinTiming = optinTiming;
        saveSetting("optinTiming", Long.valueOf(optinTiming));
    }

    private long webTiming = 0;

    public final long getWebTiming() {
        return webTiming;
    }

    public final void setWebTiming(long webTiming) {
        this.webTiming = webTiming;
        saveSetting("webTiming", Long.valueOf(webTiming));
    }

    private boolean firstTimeDialogShown = false;

    public final boolean isFirstTimeDialogShown() {
        return firstTimeDialogShown;
    }

    /**
     * Takes no argument and only ever sets true, so once called the flag cannot be cleared through
     * this class. The key uses underscores, unlike the camel-case keys elsewhere.
     */
    public final void setFirstTimeDialogShown() {
        this.firstTimeDialogShown = true;
        saveSetting("first_time_dialog_shown", Boolean.TRUE);
    }

    /**
     * Starts at -1 rather than 0, so a value never set reads differently from one explicitly set
     * to 0.
     */
    private int smsPermissionStatus = -1;

    public final int getSmsPermissionStatus() {
        return smsPermissionStatus;
    }

    public final void setSmsPermissionStatus(int smsPermissionStatus) {
        this.smsPermissionStatus = smsPermissionStatus;
        saveSetting("smsPermissionStatus", Integer.valueOf(smsPermissionStatus));
    }

    private int optInPage = 0;

    public final int getOptInPage() {
        return optInPage;
    }

    /**
     * No bounds check is made: any int, including a negative page number, is stored and saved.
     */
    public final void setOptInPage(int optInPage) {
        this.optInPage = optInPage;
        saveSetting("optInPage", Integer.valueOf(optInPage));
    }

    private String userLogo = "";

    public final String getUserLogo() {
        return userLogo;
    }

    public final void setUserLogo(String userLogo) {
        this.userLogo = userLogo;
        // Saved under the all-lowercase key "userlogo", not under the field's own name.
        saveSetting("userlogo", userLogo);
    }

    private boolean onAdLeftApplication = true;

    /**
     * The field already defaults to true and has no getter in this class, so calling this only
     * sends TRUE to saveSetting again.
     */
    public final void setOnAdLeftApplication() {
        this.onAdLeftApplication = true;
        saveSetting("onAdLeftApplication", Boolean.TRUE);
    }

    private String lastSmsMessageSent = "";

    public final String getLastSmsMessageSent() {
        return lastSmsMessageSent;
    }

    public final void setLastSmsMessageSent(String lastSmsMessageSent) {
        this.lastSmsMessageSent = lastSmsMessageSent;
        saveSetting("lastSmsMessageSent", lastSmsMessageSent);
    }

    private int cardType = 0;

    public final int getCardType() {
        return cardType;
    }

    public final void setCardType(int cardType) {
        this.cardType = cardType;
        saveSetting("cardType", Integer.valueOf(cardType));
    }

    private String callCounterData = "";
    /**
     * No getter exists for this value in the class; it is only written and saved.
     */
    public final void setCallCounterData(String data){
        callCounterData = data;
        saveSetting("callCounterData", data);
    }

    private boolean guideListAlreadyCreated = false;

    public final boolean isGuideListAlreadyCreated() {
        return guideListAlreadyCreated;
    }

    public final void setGuideListAlreadyCreated() {
        this.guideListAlreadyCreated = true;
        saveSetting("guideListAlreadyCreated", Boolean.TRUE);
    }

    private long favouriteTimestamp = 0;

    public final long getFavouriteTimestamp() {
        return favouriteTimestamp;
    }

    /**
     * Any long is accepted and saved, negative values included; zero is the default until this is
     * called.
     */
    public final void setFavouriteTimestamp(long favouriteTimestamp) {
        this.favouriteTimestamp = favouriteTimestamp;
        saveSetting("favouriteTimestamp", Long.valueOf(favouriteTimestamp));
    }

    private int favouriteCount = 0;

    public final int getFavouriteCount() {
        return favouriteCount;
    }

    public final void setFavouriteCount(int favouriteCount) {
        this.favouriteCount = favouriteCount;
        saveSetting("favouriteCount", Integer.valueOf(favouriteCount));
    }

    private boolean favoriteTimeout = false;
    public final boolean isFavoriteTimeout() {
        return favoriteTimeout;
    }

    /**
     * Unlike the one-way flag setters, this one can set the flag back to false, and the boolean is
     * boxed with Boolean.valueOf before saving.
     */
    public final void setFavoriteTimeout(boolean favoriteTimeout) {
        this.favoriteTimeout = favoriteTimeout;
        saveSetting("favoriteTimeout", Boolean.valueOf(favoriteTimeout));
    }

    private boolean interstitialInApp = true;
    public final boolean isInterstitialInApp() {
        return interstitialInApp;
    }

    public final void setInterstitialInApp(boolean interstitialInApp) {
        this.interstitialInApp = interstitialInApp;
        saveSetting("interstitialInApp", Boolean.valueOf(interstitialInApp));
    }

    private int fanNumber = 0;
    public final void setFanNumber(int fanNumber) {
        this.fanNumber = fanNumber;
        saveSetting("fanNumber", Integer.valueOf(fanNumber));
    }

    public final int getFanNumber() {
        return fanNumber;
    }

    private boolean appVersionSent = false;

    public final boolean isAppVersionSent() {
        return appVersionSent;
    }

    /**
     * Works like the other no-argument flag setters: repeated calls keep the flag true and save
     * TRUE again each time.
     */
    public final void setAppVersionSent() {
        this.appVersionSent = true;
        saveSetting("appVersionSent", Boolean.TRUE);
    }

    private String serverConfigForDebug = "";

    /**
     * Like callCounterData, this value has a setter but no getter in the class.
     */
    public final void setServerConfigForDebug(String string) {
        serverConfigForDebug = string;
        saveSetting("serverConfigForDebug", string);
    }

    /**
     * Has a getter but no setter and no saveSetting call, so it stays 5 for the life of the
     * object.
     */
    private int maxCount = 5;

    public final int getMaxCount() {
        return maxCount;
    }

    // Control-flow state counters
    private static int controlFlowEven = 0;
    /**
     * Both counters are static, so they are shared across every ClientConfig instance.
     * controlFlowOdd has no initializer and therefore starts at 0, the same as controlFlowEven.
     */
    private static int controlFlowOdd;

}
