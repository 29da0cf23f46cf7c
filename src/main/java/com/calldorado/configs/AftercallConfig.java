/*
 * Keeps the aftercall screen's settings in memory, backed by the "cdo_pref_aftercall" preference
 * file and, for a few values, by the secure store that BaseConfig provides. The constructor points
 * prefs at that file and calls loadPreferences, which copies each stored value into its field and
 * falls back to the field's initial value. Most setters update the field and then write through
 * savePref; a few only write. Some getters return the cached field, while others (weather key and
 * interval, total aftercall counter, block-home flag, follow-up lists, nav UI, ad height) read a
 * store on every call. The follow-up and card lists are stored as JSON text and rebuilt with
 * fromJson.
 */
package com.calldorado.configs;

import android.content.Context;
import android.content.SharedPreferences;

import com.calldorado.util.IntentUtil;

import org.json.JSONException;
import org.json.JSONObject;

import com.calldorado.log.ClogLogger;
import com.calldorado.ui.aftercall.card_list.CardList;
import com.calldorado.ui.aftercall.card_list.FollowUpList;
import unnamed.ScreenSet;
import unnamed.NoShowList;

public class AftercallConfig extends BaseConfig {
    private static final String TAG = "AftercallConfig";

    public AftercallConfig(Context context) {
        super(context);
        // prefs must be assigned before loadPreferences, which reads every value from it.
        this.prefs = this.context.getSharedPreferences("cdo_pref_aftercall", Context.MODE_PRIVATE);
        // Java runs the field initializers right after super(context) returns, so by this call the
        // defaults such as amountOfArticles = 10 and preloadAmount = 1 are already set and serve
        // as loadPreferences' fallbacks.
        loadPreferences();
    }

    private boolean refreshAfterCallView;

    private String acScrollType;

    private boolean preventAcIfBlocked = false;

    private long timeoutMillis = 3000;


    /**
     * Comma-separated text; loadPreferences falls back to "24,48,72" when nothing is stored.
     */
    private String aftercallFeatureTimer;
    /**
     * Millisecond timestamp; the first load seeds it with System.currentTimeMillis() and writes it
     * back.
     */
    private long aftercallSavedTimer;

    private boolean shouldShowFullArticle;
    private int amountOfArticles = 10;


    // Weather
    private String aftercallCachedWeather;
    private long aftercallCachedWeatherTimer;
    /**
     * Only the fallback for getWeatherAPIKey when the secure store has no key; loadPreferences
     * overwrites it with any value held in the aftercall file.
     */
    private String weatherAPIKey = "YOUR_WEATHER_API_KEY";
    private int weatherFetchInterval = 3;
    // GameZop card: the games page its click opens (set from the config reply)
    private String gameZopUrl;

    /**
     * Never assigned in this class, so it stays 0 and only acts as getTotalAftercallCounter's
     * fallback; the setter writes the secure store without touching it.
     */
    private int totalAftercallCounter;

    private int pendingCount = 0;
    /**
     * -1 is also what getAftercallBrand returns whenever branding is off.
     */
    private int aftercallBrand = -1;
    private String aftercallNotificationsSetup = "";
    private String aftercallNotificationsList = "";
    private String aftercallStrings = "";

    /**
     * Grows one entry per addNotificationNumber call, each entry being ";number,id,type".
     */
    private String aftercallNotificationNumberList = "";
    private boolean shouldUseNewAftercallLayout = true;
    /**
     * Filled by loadPreferences and setFollowUpLists, but getFollowUpLists parses the stored JSON
     * again instead of returning this field.
     */
    private ScreenSet followUpLists;
    private CardList cardLists;
    private boolean brandingEnabled = false;

    private boolean swipingEnabled;

    private String clientGuideStatus;
    private String carouselItems;

    private boolean nativeAction = true;

    private boolean isBlockHomeEnabled = false;

    private int cardType = 0;
    private boolean guideListAlreadyCreated = false;
    private long favouriteTimestamp = 0;
    private int favouriteCount = 0;

    private boolean favoriteTimeout = false;
    private int infoCardDisplay = 0;
    private int frequencyRange = 0;

    private boolean exitAfterInterstitial;

    /**
     * Parsed lazily by getNoShowList under lock; stays null until a non-empty stored JSON parses.
     */
    private NoShowList noShowList = null;
    private final Object lock = new Object();

    private String searchText;

    private String callInfoCache;
    private boolean hasAlternativeACBeenAccepted = false;
    private int messageAlternativeAC = 1;
    // Ads in list
    private boolean isInListAds;
    private boolean inCallerIdActivity;
    private String selectedTab;
    /**
     * Ad loading settings; these initial values are used whenever the aftercall file has no stored
     * value.
     */
    private boolean isAdsSdkLoadSequential = true;
    private boolean isAdsSdkReloadEnabled = false;
    private int preloadAmount = 1;
    private int failThreshold = 2;
    private int backFillDelay = 1000;
    private int initialBackFillDelay = 3000;


    /**
     * Must run after prefs is assigned. Each read passes the field's current value or a literal as
     * the default, so a key that was never written keeps the initializer's value, e.g.
     * amountOfArticles stays 10.
     */
    void loadPreferences() {
        this.shouldShowFullArticle = this.prefs.getBoolean("shouldShowFullArticle", false);
        this.amountOfArticles = this.prefs.getInt("amountOfArticles", amountOfArticles);
        this.aftercallCachedWeather = this.prefs.getString("aftercallCachedWeather", "");
        this.aftercallCachedWeatherTimer = this.prefs.getLong("aftercallCachedWeatherTimer", 0L);
        this.weatherAPIKey = this.prefs.getString("weatherAPIKey", weatherAPIKey);
        this.weatherFetchInterval = this.prefs.getInt("weatherFetchInterval", weatherFetchInterval);
        this.gameZopUrl = this.prefs.getString("gameZopUrl", "");

        this.isInListAds = prefs.getBoolean("isInListAds", false);

        this.refreshAfterCallView = this.prefs.getBoolean("refreshAfterCallView", false);
        // The key differs from the field name; stored data lives under this key, so renaming it
        // would lose saved values. The same holds for "carouselItens", "clientGuideStatusString",
        // "nativeActionString" and "frequencyRangeString" below.
        this.acScrollType = this.prefs.getString("aftercallScrollType", "");
        this.aftercallBrand = this.prefs.getInt("aftercallBrand", aftercallBrand);
        this.aftercallNotificationsSetup = this.prefs.getString("aftercallNotificationsSetup", aftercallNotificationsSetup);
        this.aftercallNotificationsList = this.prefs.getString("aftercallNotificationsList", aftercallNotificationsList);
        this.aftercallStrings = this.prefs.getString("aftercallStrings", aftercallStrings);
        this.aftercallNotificationNumberList = this.prefs.getString("aftercallNotificationNumberList", aftercallNotificationNumberList);
        this.shouldUseNewAftercallLayout = this.prefs.getBoolean("shouldUseNewAftercallLayout", shouldUseNewAftercallLayout);
        this.preventAcIfBlocked = this.prefs.getBoolean("preventAcIfBlocked", false);
        // Only read here; the parsing into followUpLists happens after the scalar fields are
        // loaded.
        String followUp = prefs.getString("FollowUpLists", null);
        this.brandingEnabled = this.prefs.getBoolean("brandingEnabled", brandingEnabled);
        this.carouselItems = this.prefs.getString("carouselItens", "");
        this.clientGuideStatus = this.prefs.getString("clientGuideStatusString", "");
        this.swipingEnabled = this.prefs.getBoolean("swipingEnabled", false);
        this.nativeAction = this.prefs.getBoolean("nativeActionString", nativeAction);
        this.cardType = this.prefs.getInt("cardType", cardType);
        this.guideListAlreadyCreated = this.prefs.getBoolean("guideListAlreadyCreated", guideListAlreadyCreated);
        this.favouriteTimestamp = this.prefs.getLong("favouriteTimestamp", favouriteTimestamp);
        this.favouriteCount = this.prefs.getInt("favouriteCount", favouriteCount);
        this.favoriteTimeout = this.prefs.getBoolean("favoriteTimeout", favoriteTimeout);
        this.infoCardDisplay = this.prefs.getInt("infoCardDisplay", infoCardDisplay);
        this.frequencyRange = this.prefs.getInt("frequencyRangeString", frequencyRange);
        // Defaults to true when unset, although the field itself has no initializer.
        this.exitAfterInterstitial = this.prefs.getBoolean("exitAfterInterstitial", true);
        this.callInfoCache = this.prefs.getString("callInfoCache", "");
        this.searchText = this.prefs.getString("searchText", "");
        this.selectedTab = this.prefs.getString("selectedTab", "");
        this.aftercallFeatureTimer = this.prefs.getString("aftercallFeatureTimer", "24,48,72");
        // On the first load no key exists, so the current time is taken and the setter below
        // writes it back. Later loads read that stored time and rewrite the same value, so it
        // stays fixed until setAftercallSavedTimer is called with another time.
        this.aftercallSavedTimer = this.prefs.getLong("aftercallSavedTimer", System.currentTimeMillis());
        this.setAftercallSavedTimer(this.aftercallSavedTimer);
        this.hasAlternativeACBeenAccepted = this.prefs.getBoolean("hasAlternativeACBeenAccepted", hasAlternativeACBeenAccepted);
        this.messageAlternativeAC = this.prefs.getInt("messageAlternativeAC", messageAlternativeAC);
        this.isAdsSdkLoadSequential = prefs.getBoolean("isAdsSdkLoadSequential", isAdsSdkLoadSequential);
        this.isAdsSdkReloadEnabled = prefs.getBoolean("isAdsSdkReloadEnabled", isAdsSdkReloadEnabled);
        this.preloadAmount = prefs.getInt("preloadAmount", preloadAmount);
        this.failThreshold = prefs.getInt("failThreshold", failThreshold);
        this.backFillDelay = prefs.getInt("backFillDelay", backFillDelay);
        this.initialBackFillDelay = prefs.getInt("initialBackFillDelay", initialBackFillDelay);

        ClogLogger.logDebug(TAG, "followup json = " + followUp);
        // No stored JSON: the throw and catch end with an empty ScreenSet, the same result as a
        // parse failure in the else branch.
        if (followUp == null) {
            try {
                throw new Exception();
            } catch (Exception e) {
                followUpLists = new ScreenSet();
            }
        } else {
            try {
                // Malformed text or a failing fromJson falls back to an empty ScreenSet instead of
                // letting the exception leave the constructor.
                followUpLists = ScreenSet.fromJson(new JSONObject(followUp));
            } catch (Exception e) {
                followUpLists = new ScreenSet();
            }
        }

        // Same pattern as the follow-up lists: a missing key or a parse failure gives an empty
        // CardList.
        String listConfig = prefs.getString("CardLists", null);
        ClogLogger.logDebug(TAG, "card json = " + listConfig);
        if (listConfig == null) {
            try {
                throw new Exception();
            } catch (Exception e) {
                cardLists = new CardList();
            }
        } else {
            try {
                cardLists = CardList.fromJson(new JSONObject(listConfig));
            } catch (Exception e) {
                cardLists = new CardList();
            }
        }
    }

    public boolean getIsInListAds() {
        return isInListAds;
    }

    // The aftercall fragment hands its ad to the cards page when true; nothing sets it yet.
    public boolean isInCallerIdActivity() {
        return inCallerIdActivity;
    }

    public void setIsInListAds(boolean value) {
        isInListAds = value;
        savePref("isInListAds", value, true, false);
    }

    public void setSelectedTab(String value) {
        selectedTab = value;
        savePref("selectedTab", value, true, false);
    }

    public String getSelectedTab() {
        return selectedTab;
    }


    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;

        savePref("searchText", searchText, true, false);
    }

    public boolean getShouldShowFullArticle() {
        return shouldShowFullArticle;
    }

    public void setShouldShowFullArticle(boolean shouldShowFullArticle) {
        this.shouldShowFullArticle = shouldShowFullArticle;
        savePref("shouldShowFullArticle", shouldShowFullArticle, true, false);
    }

    public String getWeatherAPIKey() {
        // Reads the secure store on each call with the field as fallback. The field is loaded from
        // the aftercall file, so a key held only in that file is seen only when the secure store
        // lacks it.
        return securePrefs.getString("weatherAPIKey", weatherAPIKey);
    }

    public void setWeatherAPIKey(String weatherAPIKey) {
        this.weatherAPIKey = weatherAPIKey;
        // secure = true routes the write to securePrefs, the store the getter reads from.
        savePref("weatherAPIKey", weatherAPIKey, true, true);
    }

    public int getWeatherFetchInterval() {
        // Same lookup as getWeatherAPIKey: secure store first, then the field.
        return securePrefs.getInt("weatherFetchInterval", weatherFetchInterval);
    }

    public void setWeatherFetchInterval(int weatherFetchInterval) {
        this.weatherFetchInterval = weatherFetchInterval;
        savePref("weatherFetchInterval", weatherFetchInterval, true, true);
    }

    public String getAftercallCachedWeather() {
        return aftercallCachedWeather;
    }

    public void setAftercallCachedWeather(String aftercallCachedWeather) {
        this.aftercallCachedWeather = aftercallCachedWeather;
        savePref("aftercallCachedWeather", aftercallCachedWeather, true, false);
    }

    public long getAftercallCachedWeatherTimer() {
        return aftercallCachedWeatherTimer;
    }

    public void setAftercallCachedWeatherTimer(long value) {
        this.aftercallCachedWeatherTimer = value;
        savePref("aftercallCachedWeatherTimer", value, true, false);
    }

    public String getGameZopUrl() {
        return gameZopUrl;
    }

    public void setGameZopUrl(String gameZopUrl) {
        this.gameZopUrl = gameZopUrl;
        savePref("gameZopUrl", gameZopUrl, true, false);
    }

    public int getAmountOfArticles() {
        return amountOfArticles;
    }

    public void setAmountOfArticles(int amountOfArticles) {
        this.amountOfArticles = amountOfArticles;
        savePref("amountOfArticles", amountOfArticles, true, false);
    }

    /**
     * Carries the ad shown counter over from the older preference file.
     *
     * @param oldPrefs
     * @param oldConfigPrefs
     */
    @Override
    void migrateLegacyPrefs(SharedPreferences oldPrefs, SharedPreferences oldConfigPrefs) {
        // The old file's "ad_shown_counter" wins when present; otherwise the current
        // "adShownCounter" is kept, or 0 when neither exists. Example: old 12 and current 30 write
        // 12.
        int adShownCounter = oldPrefs.getInt("ad_shown_counter", prefs.getInt("adShownCounter", 0));
        prefs.edit().putInt("adShownCounter", adShownCounter).apply();
    }

    // Secured values are written to the secure preferences, the rest to the aftercall preferences
    void savePref(String key, Object value, boolean async, boolean secure) {
        // The secure flag only picks the target store; key, value and async go to
        // BaseConfig.putValue unchanged.
        BaseConfig.putValue(key, value, async, secure ? securePrefs : prefs);
    }


    public int getMessageAlternativeAC() {
        return messageAlternativeAC;
    }

    public void setMessageAlternativeAC(int value) {
        messageAlternativeAC = value;
        savePref("messageAlternativeAC", value, true, false);
    }

    public boolean getHasAlternativeACBeenAccepted() {
        return hasAlternativeACBeenAccepted;
    }

    public void setHasAlternativeACBeenAccepted(boolean value) {
        hasAlternativeACBeenAccepted = value;
        savePref("hasAlternativeACBeenAccepted", value, true, false);
    }

    /** Whether the aftercall was shown for the current call; a call start clears it. */
    public void setAftercallShown(boolean value) {
        // Writes only; this class keeps no field or getter for the flag.
        savePref("aftercallShown", value, true, false);
    }

    public int getTotalAftercallCounter() {
        // Reads the store each call, so the count saved by the setter is what it returns; without
        // a stored count it returns 0.
        return securePrefs.getInt("totalAftercallCounter", totalAftercallCounter);
    }

    public void setTotalAftercallCounter(int totalAftercallCounter) {
        savePref("totalAftercallCounter", totalAftercallCounter, true, true);
    }

    public int getAftercallBrand() {
        // Branding off hides any stored brand: with brandingEnabled false and aftercallBrand 3,
        // callers get -1, the same as when no brand is stored.
        if (!getBrandingEnabled()) {
            return -1;
        }
        return aftercallBrand;
    }

    public void setAftercallBrand(int aftercallBrand) {
        this.aftercallBrand = aftercallBrand;
        savePref("aftercallBrand", aftercallBrand, true, false);
    }

    public void recordAdShown(Context context) {
        // The count is read from prefs each call rather than kept in a field.
        int count = prefs.getInt("adShownCounter", 0);
        // The checks use the value before the increment: stored 49 fires the 50th event and stores
        // 50, stored 99 fires the 100th and stores 100. Any other count fires nothing.
        if (count == 49) {
            IntentUtil.sendFirebaseEventIfPossible(context,
                    "aftercall_ad_shown_50th",
                    IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase,
                    "ad shown # times for user");
        } else if (count == 99) {
            IntentUtil.sendFirebaseEventIfPossible(context,
                    "aftercall_ad_shown_100th",
                    IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase,
                    "ad shown # times for user");
        }
        ++count;
        // Passed with async false, unlike most setters here.
        savePref("adShownCounter", count, false, false);
        ClogLogger.logDebug(TAG, "ad shown " + count + " for current user");
    }


    public String getAftercallNotificationsSetup() {
        return aftercallNotificationsSetup;
    }

    public void setAftercallNotificationsSetup(String aftercallNotificationsSetup) {
        this.aftercallNotificationsSetup = aftercallNotificationsSetup;
        savePref("aftercallNotificationsSetup", aftercallNotificationsSetup, true, false);
    }

    public String getAftercallNotificationsList() {
        return aftercallNotificationsList;
    }

    public void setAftercallNotificationsList(String aftercallNotificationsList) {
        this.aftercallNotificationsList = aftercallNotificationsList;
        savePref("aftercallNotificationsList", aftercallNotificationsList, true, false);
    }

    /** The aftercall strings sent by the server; the upgrade clears them. */
    public void setAftercallStrings(String aftercallStrings) {
        this.aftercallStrings = aftercallStrings;
        savePref("aftercallStrings", aftercallStrings, true, false);
    }

    public void addNotificationNumber(String number, int notificationId, int notifType) {
        // Appends without checking for duplicates. Starting from "", ("123", 7, 2) gives
        // ";123,7,2" and a later ("456", 8, 1) gives ";123,7,2;456,8,1", so the text starts with
        // the separator.
        this.aftercallNotificationNumberList = this.aftercallNotificationNumberList + ";" + number + "," + notificationId + "," + notifType;
        savePref("aftercallNotificationNumberList", aftercallNotificationNumberList, true, false);
    }

    public void setAftercallNotificationNumberList(String aftercallNotificationNumberList) {
        this.aftercallNotificationNumberList = aftercallNotificationNumberList;
        savePref("aftercallNotificationNumberList", aftercallNotificationNumberList, true, false);
    }


    public String getAftercallFeatureTimer() {
        return aftercallFeatureTimer;
    }

    public void setAftercallFeatureTimer(String aftercallFeatureTimer) {
        this.aftercallFeatureTimer = aftercallFeatureTimer;
        savePref("aftercallFeatureTimer", aftercallFeatureTimer, true, false);
    }

    public long getAftercallSavedTimer() {
        return aftercallSavedTimer;
    }

    public void setAftercallSavedTimer(long timer) {
        this.aftercallSavedTimer = timer;
        savePref("aftercallSavedTimer", aftercallSavedTimer, true, false);
    }

    public String getAftercallNotificationNumberList() {
        return aftercallNotificationNumberList;
    }

    public boolean isLayoutSupported() {
        // Returns true unconditionally.
        return true;
    }

    public boolean isNewAftercallLayout() {
        return shouldUseNewAftercallLayout;
    }

    public void setShouldUseNewAftercallLayout(boolean shouldUseNewAftercallLayout) {
        this.shouldUseNewAftercallLayout = shouldUseNewAftercallLayout;
        savePref("shouldUseNewAftercallLayout", shouldUseNewAftercallLayout, true, false);
    }


    public int getAftercallsLoadedWithAd() {
        // Read from the secure store each call; 0 when no value is stored.
        return securePrefs.getInt("aftercallsLoadedWithAd", 0);
    }

    public void setAftercallDelayThreshold(long aftercallDelayThreshold) {
        // Write-only and stored in the secure store.
        savePref("aftercallDelayThreshold", aftercallDelayThreshold, true, true);
    }

    public void setPreventAcIfBlocked(boolean preventAcIfBlocked) {
        this.preventAcIfBlocked = preventAcIfBlocked;
        savePref("preventAcIfBlocked", preventAcIfBlocked, true, false);
    }

    public boolean getPreventAcIfBlocked() {
        return preventAcIfBlocked;
    }

    public ScreenSet getFollowUpLists() {

        // A missing key yields "", which new JSONObject rejects, so the catch returns an empty
        // ScreenSet. The null branch is reached only if the store returns null for the key.
        String text = prefs.getString("FollowUpLists", "");

        if (text != null) {
            try {
                return ScreenSet.fromJson(new JSONObject(text));
            } catch (Exception e) {
                return new ScreenSet();

            }
        } else {
            try {
                throw new Exception();
            } catch (Exception e) {
                return new ScreenSet();
            }
        }


    }

    public void setFollowUpLists(ScreenSet value) {
        this.followUpLists = value;
        // A null value is passed on as a null string. async is false here, while setCardLists
        // passes true.
        savePref("FollowUpLists", followUpLists == null ? null : ScreenSet.toJson(value).toString(), false, false);
    }


    public CardList getCardLists() {
        // Returns the object parsed at load time or last set, without reparsing the store.
        return cardLists;
    }

    public void setCardLists(CardList list) {
        this.cardLists = list;
        savePref("CardLists", cardLists == null ? null : CardList.toJson(list).toString(), true, false);
    }

    public boolean getBrandingEnabled() {
        return brandingEnabled;
    }

    public void setBrandingEnabled(boolean value) {
        this.brandingEnabled = value;
        savePref("brandingEnabled", value, true, false);
    }

    public String getCarouselItems() {
        return carouselItems;
    }

    public void setCarouselItems(String carouselItems) {
        this.carouselItems = carouselItems;
        // The key "carouselItens" must match the one loadPreferences reads.
        savePref("carouselItens", carouselItems, true, false);
    }

    public boolean getSwipingEnabled() {
        return swipingEnabled;
    }

    public void setSwipingEnabled(boolean swipingEnabled) {
        this.swipingEnabled = swipingEnabled;
        savePref("swipingEnabled", swipingEnabled, true, false);

    }

    public boolean getShouldShowSystemNavUI() {
        // Read from prefs each call; false when unset.
        return prefs.getBoolean("shouldShowSystemNavUI", false);
    }

    public void setShouldShowSystemNavUI(boolean shouldShowSystemNavUI) {
        savePref("shouldShowSystemNavUI", shouldShowSystemNavUI, true, false);
    }

    public int getAdaptiveAdHeightPercentage() {
        // Read each call; 60 when nothing is stored.
        return prefs.getInt("adaptiveAdHeightPercentage", 60);
    }

    public void setAdaptiveAdHeightPercentage(int adaptiveAdHeightPercentage) {
        savePref("adaptiveAdHeightPercentage", adaptiveAdHeightPercentage, true, false);
    }

    public boolean getNativeAction() {
        return nativeAction;
    }

    public void setNativeAction(boolean nativeAction) {
        this.nativeAction = nativeAction;
        // The key "nativeActionString" must match the one loadPreferences reads.
        savePref("nativeActionString", nativeAction, true, false);
    }

    public boolean getIsBlockHomeEnabled() {
        // Secure store first, with the field (false) as fallback; the setter writes the store
        // without updating the field.
        return securePrefs.getBoolean("isBlockHomeEnabled", isBlockHomeEnabled);
    }

    public void setIsBlockHomeEnabled(boolean isBlockHomeEnabled) {
        savePref("isBlockHomeEnabled", isBlockHomeEnabled, true, true);
    }

    /**
     * The share (0-100) of WIC-search aftercalls whose home and back keys are locked while the
     * home-key lock is enabled.
     */
    public int getHomeKeyLockPercentage() {
        // Read from prefs each call; 0 when unset.
        return prefs.getInt("homeKeyLockPercentage", 0);
    }

    /**
     * Cleared 1 s after an aftercall screen is created.
     */
    public void setAftercallStarting(boolean aftercallStarting) {
        savePref("aftercallStarting", aftercallStarting, true, false);
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int value) {
        this.cardType = value;
        savePref("cardType", value, true, false);
    }

    public long getFavouriteTimestamp() {
        return favouriteTimestamp;
    }

    public void setFavouriteTimestamp(long timestamp) {
        this.favouriteTimestamp = timestamp;
        savePref("favouriteTimestamp", timestamp, true, false);
    }

    public int getFavouriteCount() {
        return favouriteCount;
    }

    public void setFavouriteCount(int count) {
        this.favouriteCount = count;

        savePref("favouriteCount", count, true, false);
    }

    public boolean getFavoriteTimeout() {
        return favoriteTimeout;
    }

    public void setFavoriteTimeout(boolean timeout) {
        this.favoriteTimeout = timeout;
        savePref("favoriteTimeout", timeout, true, false);
    }

    public int getInfoCardDisplay() {
        return infoCardDisplay;
    }

    public void setInfoCardDisplay(int display) {
        this.infoCardDisplay = display;
        savePref("infoCardDisplay", display, true, false);
    }

    public String getCallInfoCache() {
        return callInfoCache;
    }

    public void setCallInfoCache(String callInfoCache) {
        this.callInfoCache = callInfoCache;
        savePref("callInfoCache", callInfoCache, true, false);
    }

    public NoShowList getNoShowList() {
        // Synchronized on lock so that concurrent first calls parse the stored JSON once and all
        // see the same object.
        synchronized (lock) {
            if (noShowList == null) {
                try {
                    String text = prefs.getString("noShowList", "");
                    // Missing or empty text leaves the field null and returns null; since the
                    // field stays null, the next call tries again, as it also does after a parse
                    // error.
                    if (!(text == null || text.isEmpty())) {
                        noShowList = NoShowList.fromJson(new JSONObject(text));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    noShowList = null;
                }
            }
            return noShowList;
        }
    }

    public int getFrequencyRange() {
        return this.frequencyRange;
    }

    public void setFrequencyRange(int frequencyRange) {
        this.frequencyRange = frequencyRange;
        // Saved under "frequencyRangeString", the key loadPreferences reads.
        savePref("frequencyRangeString", frequencyRange, true, false);
    }

    public void setExitAfterInterstitial(boolean value) {
        this.exitAfterInterstitial = value;
        savePref("exitAfterInterstitial", value, true, false);
    }

    public boolean getIsAdsSdkLoadSequential() {
        return isAdsSdkLoadSequential;
    }

    public void setIsAdsSdkLoadSequential(boolean value) {
        this.isAdsSdkLoadSequential = value;
        savePref("isAdsSdkLoadSequential", value, true, false);
    }


    public boolean getIsAdsSdkReloadEnabled() {
        return isAdsSdkReloadEnabled;
    }

    public void setIsAdsSdkReloadEnabled(boolean value) {
        this.isAdsSdkReloadEnabled = value;
        savePref("isAdsSdkReloadEnabled", value, true, false);
    }


    public int getPreloadAmount() {
        return preloadAmount;
    }

    public void setPreloadAmount(int value) {
        this.preloadAmount = value;
        savePref("preloadAmount", value, true, false);
    }

    public int getFailThreshold() {
        return failThreshold;
    }

    public void setFailThreshold(int value) {
        this.failThreshold = value;
        savePref("failThreshold", value, true, false);
    }

    public int getBackFillDelay() {
        return backFillDelay;
    }

    public void setBackFillDelay(int value) {
        this.backFillDelay = value;
        savePref("backFillDelay", value, true, false);
    }

    public int getInitialBackFillDelay() {
        return initialBackFillDelay;
    }

    public void setInitialBackFillDelay(int value) {
        this.initialBackFillDelay = value;
        savePref("initialBackFillDelay", value, true, false);
    }


    @Override
    public String toString() {
        // Prints the cached field values rather than the stores, and only a subset of them: the
        // weather, article, game, tab and timer values are left out.
        StringBuilder sb = new StringBuilder();

        sb.append("refreshAfterCallView = " + refreshAfterCallView).append("\n");
        sb.append("acScrollType = " + acScrollType).append("\n");

        sb.append("aftercallBrand = " + aftercallBrand).append("\n");
        sb.append("aftercallNotificationsSetup = " + aftercallNotificationsSetup).append("\n");
        sb.append("aftercallNotificationsList = " + aftercallNotificationsList).append("\n");
        sb.append("aftercallNotificationNumberList = " + aftercallNotificationNumberList).append("\n");
        sb.append("shouldUseNewAftercallLayout = " + shouldUseNewAftercallLayout).append("\n");
        sb.append("preventAcIfBlocked = " + preventAcIfBlocked).append("\n");
        sb.append("brandingEnabled = " + brandingEnabled).append("\n");
        sb.append("carouselItens = " + carouselItems).append("\n");
        sb.append("clientGuideStatusString = " + clientGuideStatus).append("\n");
        sb.append("swipingEnabled = " + swipingEnabled).append("\n");
        sb.append("nativeAction = " + nativeAction).append("\n");

        sb.append("cardType = " + cardType).append("\n");
        sb.append("guideListAlreadyCreated = " + guideListAlreadyCreated).append("\n");
        sb.append("favouriteTimestamp = " + favouriteTimestamp).append("\n");
        sb.append("favouriteCount = " + favouriteCount).append("\n");
        sb.append("favoriteTimeout = " + favoriteTimeout).append("\n");
        sb.append("infoCardDisplay = " + infoCardDisplay).append("\n");
        sb.append("frequencyRange = " + frequencyRange).append("\n");
        sb.append("exitAfterInterstitial = " + exitAfterInterstitial).append("\n");
        sb.append("callInfoCache = " + callInfoCache).append("\n");
        sb.append("searchText = " + searchText).append("\n");
        sb.append("isAdsSdkLoadSequential = " + isAdsSdkLoadSequential).append("\n");
        sb.append("isAdsSdkReloadEnabled = " + isAdsSdkReloadEnabled).append("\n");
        sb.append("preloadAmount = " + preloadAmount).append("\n");
        sb.append("failThreshold = " + failThreshold).append("\n");
        sb.append("backFillDelay = " + backFillDelay).append("\n");
        sb.append("initialBackFillDelay = " + initialBackFillDelay).append("\n");
        return sb.toString();
    }
}
