/*
 * Keeps client settings in fields and hands most changes to saveSetting under fixed string keys,
 * so after a setter returns, the field and the saved value agree. loadFromBundle sends every
 * usable bundle entry through that same saveSetting path, keyed by the bundle's own key names
 * rather than by any field. Getters read only the in-memory fields, except the retention flags,
 * which have no field and query prefs on every call. View mode and brightness live only in memory.
 * prefs must be assigned before loadFromBundle can save anything and before any retention getter
 * is called.
 */
package com.calldorado.android;

import android.os.Bundle;
import com.calldorado.android.ui.CardList;
import core.FollowUpList;
import core.PreferenceStore;
import java.util.Iterator;

public class ClientConfig
{

    private static final String logTag = ClientConfig.class.getSimpleName();

    private final Object cacheLock = new Object();

    private boolean loaded;
    private boolean verboseLogging = false;
    private String statsReportUrl = "https://stats.example/r/Report.ashx";
    private boolean firstLaunchHandled = false;
    private String installReferrer = "";
    private String partnerId = "";
    private boolean callerIdEnabled;
    private boolean blockHidden = false;
    private boolean showNotifications = true;
    private String accountId;
    private String deviceId;
    private String advertisingId;
    private long installTime;
    private long lastUpdateTime;
    private String targetingKeywords;
    private String sdkVersion;
    private boolean manualSearchEnabled = false;
    private boolean dataUploaded = false;
    private String pendingCampaign = null;
    private boolean callLogEnabled;
    private int launchCount;

    /**
     * Until this is assigned, loadFromBundle returns without saving, and each retention getter
     * throws NullPointerException, because those getters call prefs.getBoolean with no null check.
     */
    private PreferenceStore prefs;

    private long apiReferrerTimestamp = 0;
    private long apiReferrerDelay = 0;
    private long broadcastReferrerTimestamp = 0;
    private long broadcastReferrerDelay = 0;

    private int startAnimationCounter;
    private boolean exitAfterInterstitial;


    private boolean contactImage;

    private float brightness = -1;

    private String carouselItems;


    private boolean swipingEnabled;
    private boolean badgeEnable;


    // Stores every non-null entry of the bundle as a setting
    public final void loadFromBundle(Bundle settings)
    {
        // Without a preference store or a bundle this call does nothing: no setting is saved and
        // nothing is logged.
        if (prefs != null)
        {
            if (settings != null)
            {
                // The caller's key set alone decides which names are saved. Nothing compares the
                // keys with the ones the setters use, so a bundle key "badgeEnable" ends up under
                // the same key as setBadgeEnable, while an unknown key is saved as well.
                Iterator iterator = settings.keySet().iterator();
                while (iterator.hasNext())
                {
                    // Bundle.keySet() is a Set of String, so this cast holds for every key. The
                    // raw Iterator is what makes the cast necessary.
                    String key = (String) iterator.next();
                    // Entries with a null key or null value are skipped with a warning, so they
                    // never reach saveSetting.
                    if (key != null && settings.get(key) != null)
                    {
                        // The setting is saved before the log line is built. A failure while
                        // logging cannot undo the save, and the loop goes on to the next key.
                        this.saveSetting(key, settings.get(key));
                        try
                        {
                            // The value is fetched again only to build the log text. It went to
                            // saveSetting as the original object, so calling toString here does
                            // not change what was saved.
                            Logger.debug(logTag, "Successfully inserted config=" + key + ", with value=" + settings.get(key).toString());
                        } catch (NullPointerException e)
                        {
                            e.printStackTrace();
                        }
                    } else
                    {
                        // One warning is logged per skipped entry, so a bundle with three null
                        // values logs this line three times and saves nothing for those keys.
                        Logger.warn(logTag, "Key or bundle obj null");
                    }
                }
            }
        }
    }

    public final boolean isBadgeEnable() {
        return badgeEnable;
    }
    public final void setBadgeEnable(boolean badgeEnable)
    {
        // The field is assigned before saveSetting, the order every persisted setter here follows.
        // isBadgeEnable therefore returns the new value as soon as this line runs.
        this.badgeEnable = badgeEnable;
        saveSetting("badgeEnable", this.badgeEnable);
    }

    private int configVersion = 1;

    /**
     * The view mode is kept in configVersion, which starts at 1.
     */
    public final int getViewMode()
    {
        return configVersion;
    }

    /**
     * Unlike the other setters, this one does not call saveSetting, so the value lives only in
     * this instance.
     */
    public final void setViewMode(int viewMode)
    {
        this.configVersion = viewMode;
    }

    public final boolean isSwipingEnabled()
    {
        return swipingEnabled;
    }

    public final void setSwipingEnabled(boolean swipingEnabled)
    {
        this.swipingEnabled = swipingEnabled;
        saveSetting("swipingEnabled", this.swipingEnabled);
    }

    private int cachedNewsLimit;

    public final void setCachedNewsLimit(int cachedNewsLimit)
    {
        this.cachedNewsLimit = cachedNewsLimit;
        // The limit is saved as given. There is no range check, so zero or a negative number is
        // stored unchanged.
        saveSetting("cachedNewsLimit", this.cachedNewsLimit);
    }

    private int newsPointer;

    public final void setNewsPointer(int newsPointer)
    {
        this.newsPointer = newsPointer;
        // Any int, including a negative one, is stored unchanged and returned as it is by
        // getNewsPointer.
        saveSetting("newsPointer", this.newsPointer);
    }

    public final int getNewsPointer()
    {
        return newsPointer;
    }


    boolean enabled = true;

    public final String getCarouselItens()
    {
        // Returns null until setCarouselItens runs, because the field has no initializer.
        return this.carouselItems;
    }

    /**
     * The stored key is spelled "carouselItens". Renaming it would stop values saved earlier from
     * matching.
     */
    public final void setCarouselItens(String carouselItems)
    {
        this.carouselItems = carouselItems;
        saveSetting("carouselItens", carouselItems);
    }

    /**
     * Brightness is held in memory only and stays -1 until this is called.
     */
    public final void setBrightness(float brightness)
    {
        this.brightness = brightness;
    }

    public final float getBrightness()
    {
        return brightness;
    }


    /**
     * The three aftercall colour getters return 0 until their setters run, since the int fields
     * they read have no initializer.
     */
    public final int getAftercallTextAndIconColor()
    {
        return aftercallTextAndIconColor;
    }


    public final void setAftercallTextAndIconColor(int aftercallTextAndIconColor)
    {
        this.aftercallTextAndIconColor = aftercallTextAndIconColor;
        // The colour is saved as a plain int without validation, so 0 or any other value is stored
        // and returned unchanged.
        saveSetting("aftercallTextAndIconColor", aftercallTextAndIconColor);
    }

    public final int getAftercallBgLeftColor()
    {
        return aftercallBgLeftColor;
    }


    public final void setAftercallBgLeftColor(int aftercallBgLeftColor)
    {
        this.aftercallBgLeftColor = aftercallBgLeftColor;
        saveSetting("aftercallBgLeftColor", aftercallBgLeftColor);
    }

    public final int getAftercallBgRightColor()
    {
        return aftercallBgRightColor;
    }


    public final void setAftercallBgRightColor(int aftercallBgRightColor)
    {
        this.aftercallBgRightColor = aftercallBgRightColor;
        saveSetting("aftercallBgRightColor", aftercallBgRightColor);
    }

    private int aftercallTextAndIconColor;
    private int aftercallBgLeftColor;
    private int aftercallBgRightColor;

    private FollowUpList listener;

    private CardList.State cardList2;

    private String newsSettings;

    public final String getClientGuideStatusString()
    {
        // Returns null until setClientGuideStatusString is called, since the field has no
        // initializer.
        return clientGuideStatusString;
    }

    public final void setClientGuideStatusString(String clientGuideStatusString)
    {
        this.clientGuideStatusString = clientGuideStatusString;
        saveSetting("clientGuideStatusString", clientGuideStatusString);
    }

    private String clientGuideStatusString;

    /**
     * Defaults to 30 until setStatBundleSize is called.
     */
    private int statBundleSize = 30;

    public final int getStatBundleSize()
    {
        return statBundleSize;
    }

    public final void setStatBundleSize(int statBundleSize)
    {
        this.statBundleSize = statBundleSize;
        // There is no bounds check: setStatBundleSize(0) or a negative value replaces the default
        // of 30 both in the field and in the saved setting.
        saveSetting("statBundleSize", statBundleSize);
    }

    private boolean demoMode = false;

    public final void setDemoMode(boolean demo)
    {
        this.demoMode = demo;
        saveSetting("demoMode", demo);
    }

    private long statTimerTest = 0;

    public final long getStatTimerTest()
    {
        return statTimerTest;
    }

    public final void setStatTimerTest(long statTimerTest)
    {
        this.statTimerTest = statTimerTest;
        saveSetting("statTimerTest", statTimerTest);
    }


    /**
     * The retention flags have no field. They are read from prefs on every call, so prefs must be
     * set first. A missing entry reads as false.
     */
    public final boolean isSevenDaysRetentionStatSent()
    {
        return prefs.getBoolean("7DaysRetentionFireStatSent", false);
    }

    /**
     * The retention setters only ever store true, and no shown method clears a flag, so each flag
     * can be raised once.
     */
    public final void setSevenDaysRetentionStatSent()
    {
        // The key starts with a digit and must match the literal in isSevenDaysRetentionStatSent
        // exactly. If only one of the two strings changes, the getter keeps returning false after
        // this call.
        this.saveSetting("7DaysRetentionFireStatSent", true);
    }

    public final boolean isFourteenDaysRetentionStatSent()
    {
        return prefs.getBoolean("14DaysRetentionFireStatSent", false);
    }

    public final void setFourteenDaysRetentionStatSent()
    {
        // As with the seven-day flag, this key and the one read by isFourteenDaysRetentionStatSent
        // must stay identical.
        this.saveSetting("14DaysRetentionFireStatSent", true);
    }

    public final boolean isThirtyDaysRetentionStatSent()
    {
        return prefs.getBoolean("30DaysRetentionFireStatSent", false);
    }

    public final void setThirtyDaysRetentionStatSent()
    {
        // This key must stay identical to the one read by isThirtyDaysRetentionStatSent, or the
        // flag never reads as raised.
        this.saveSetting("30DaysRetentionFireStatSent", true);
    }

    private String countryListForHistoryFact;

    /**
     * The key uses a lowercase "f", unlike the field name. Keep it as it is so stored values still
     * match.
     */
    public final void setCountryListForHistoryFact(String countryListforHistoryFact)
    {
        this.countryListForHistoryFact = countryListforHistoryFact;
        saveSetting("countryListforHistoryFact", countryListforHistoryFact);
    }

    public final void setNewsSettings(String newsSettings)
    {
        this.newsSettings = newsSettings;
        saveSetting("newsSettings", this.newsSettings);
    }

    private long newsTimestamp;

    public final long getNewsTimestamp()
    {
        return newsTimestamp;
    }

    public final void setNewsTimestamp(long newsTimestamp)
    {
        this.newsTimestamp = newsTimestamp;
        // Saved as a long without any check, so zero or a negative timestamp is stored as given
        // and returned by getNewsTimestamp.
        saveSetting("newsTimestamp", newsTimestamp);
    }

}
