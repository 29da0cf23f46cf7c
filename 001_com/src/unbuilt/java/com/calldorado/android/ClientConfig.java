/*
 * Holds one client's configuration and runtime state as instance fields with defaults: network
 * timeouts and retry counts, feature and consent flags, UI colour values, cache timestamps, ad
 * settings and report settings. Several plain Object fields exist only to serve as lock monitors,
 * and the remaining fields hold values or references to data objects such as Search, Setting and
 * ChangeList. The class declares only fields and a static initializer, so each instance's state
 * comes from the initializers below. Static state is shared by all instances and is set once, when
 * the class is initialized.
 */
package com.calldorado.android;

import android.content.Context;

import core.FollowUpList;
import core.PreferenceStore;

import com.calldorado.android.ui.CardList.CardListState;
import com.calldorado.data.BillingInfo;
import com.calldorado.data.ChangeList;
import com.calldorado.data.ConfigSnapshot;
import com.calldorado.data.PackageInfo;
import com.calldorado.data.Search;
import com.calldorado.data.ServerAddress;
import com.calldorado.data.Setting;
import java.util.Date;

/**
 * Has only the implicit no-argument constructor, so each new instance starts from exactly the
 * field defaults below.
 */
public class ClientConfig {

    /**
     * getSimpleName yields the bare class name without the package, and the value keeps matching
     * the class if it is renamed.
     */
    private static final String logTag = ClientConfig.class.getSimpleName();
    /**
     * Static and shared by every instance; it has no initializer, so it is null until something
     * assigns it.
     */
    private static byte[] lookupTable;

    private String logLevel = "";

    private int frequencyRange = 0;

    private String odFrequency = "";

    private int blockTime = 1000;

    private FollowUpList listener;

    private boolean nativeAction = true;

    private boolean reviewDialog = false;

    /**
     * Starts as null rather than an empty string, so any reader of this field must handle null.
     */
    private String adid = null;

    private int sstid = 0;

    /**
     * Final, so the monitor object can never be swapped; threads synchronizing on it always
     * contend for the same lock.
     */
    private final Object serverLock = new Object();

    private final Object cacheLock = new Object();
    /**
     * These four booleans have no access modifier, so any class in com.calldorado.android can read
     * and write them directly.
     */
    boolean showNoResultUserChoice = true;

    boolean enabled = true;

    boolean showActionBar = false;

    boolean showNoResult = false;

    private int cstid = 0;

    private int sclid = 0;

    private int batchSize = 0;

    private int wicDisplayTime = 30;

    private boolean refreshAfterCallView;

    private String appId = "";

    private boolean shouldRequestPermissionsOnlyOnce = false;

    private int maxUiDelay = 1000;

    private int fbClickZone = 0;

    private int searchThrottle = 4;

    private String targetingPriority = "";

    private int communicationRetryCount = 2;

    private int tooltipCounter;

    private int currentTooltipCount;

    private boolean hasShare;

    private boolean contactImage;

    private boolean sharedMoved = false;

    private boolean askedPermission = false;

    private boolean inline = false;

    private boolean statsEnabled = true;

    /**
     * Defaults to a fixed HTTPS report endpoint, used for as long as nothing replaces it.
     */
    private String reportUrl = "https://stats.service.example/r/Report.ashx";

    private CardListState cardList2;

    private boolean newXmlLoaded = false;

    private String accountId = "";

    private String advertisingId = "";

    private boolean wasLastCallRecorded = false;

    private boolean wsf = false;

    private boolean adsEnabled = false;

    private boolean showOptInOnAftercall = true;

    private long deleteDataStatId = 0L;

    private Date configTime;

    private ConfigSnapshot adConfig2 = null;

    private final Object syncLock = new Object();

    private boolean backgroundRun = false;

    private int cardList = 1;

    /**
     * Starts at -1, below any count or delay, so a reader can tell the field was never assigned a
     * non-negative value.
     */
    private int interstitialRetryDelay = -1;

    private int wicLocationOnLockedScreen = 0;

    private boolean resumeSync = false;

    private boolean firstTimeWic = true;

    private boolean wicPreview = true;

    private boolean backFromAppSettings = false;

    private boolean bgColorEnabled = false;

    private boolean billingChecked = false;

    private boolean cacheEnabled = true;

    private boolean cfgUserOptOut = true;

    private int serverAddressesPointer = 0;

    /**
     * Holds the number as a String, so "0" compares by equals, not ==, and a numeric use needs
     * parsing.
     */
    private String statusCode = "0";

    private String buildNumber = "0";

    /**
     * The four timeout defaults differ by field: 10000, 34000, 11000 and 4000. The code fixes no
     * unit for them.
     */
    private int cfgCallTimeoutRetry = 10000;

    private int cfgCallTimeout = 34000;

    private int cfgReportTimeout = 11000;

    /**
     * Starts at -1, unlike the other timeouts, which all start positive.
     */
    private int cfgPostTimeout = -1;

    private int cfgTransferTimeout = 4000;

    private boolean cfgBannerTesting = true;

    private boolean cfgQWCB = false;

    private boolean alternateMode = false;

    private String apid = null;

    private int rseq = 0;

    /**
     * Not final, unlike serverLock, so the reference itself can be reassigned.
     */
    private Object bypassLock = new Object();

    private Object contactSearchLock = new Object();

    private String odType;

    private int cfgSleepTime = 0;

    private int cfgSleepCount = 0;

    private long cacheExpiry = 0L;

    private long odTimeout = 0L;

    private int cfgRetryTime = 0;

    private int cfgRetryCount = 2;

    private int useAb = 1;

    private boolean noNetwork = false;

    private boolean cfgPostLoading = true;

    private Search primarySearch;

    private Search secondarySearch;

    private Context context = null;

    private ConfigHandler configHandler = null;

    private boolean showAds = true;

    private String appName = "phonekit";

    /**
     * Has no initializer, so Java sets it to false; the same holds for every boolean below that
     * lacks one.
     */
    private boolean killSwitch;

    private boolean odEnabled;

    private boolean firstTimeHiddenNumber;

    private boolean showOptInDialog;

    private boolean odProgressBar;

    private String odUrl;

    private int odType2;

    private long odTimeoutMs;

    private int previousVersion = 0;

    private int logCounter = 0;

    private ServerAddress adConfig = null;

    private BillingInfo billingInfo = null;

    private Object callbackLock = new Object();

    private PackageInfo adSettings = null;

    private Object changeListLock = new Object();

    private ChangeList changeList = null;

    private final Object settingsLock = new Object();

    private Setting activeSetting2 = null;

    private final Object cachedSettingLock = new Object();

    private Setting activeSetting = null;

    private boolean wicBlockPressed = false;

    private long cacheExpiry2;

    private int callCounterData;

    private String wicBlockPressed2;

    private String regionCode;

    private boolean bypassActionRec = false;

    private int willWaitForSms = 0;

    private boolean staging = false;

    private boolean demoMode = false;

    private boolean killStaging = false;

    /**
     * Starts at Integer.MAX_VALUE, so every int value is less than or equal to it.
     */
    private int bestScore = Integer.MAX_VALUE;

    private boolean adPrioManagerEnabled;

    private boolean interstitialFlag;

    private boolean manualSearch;

    private long debugAdTimeout;

    private int loadType;

    private String callerIdCreatedTime;

    private int enableCache;

    private String ownedItems;

    private String activeSubs;

    private String countryCode;

    private String storeId;

    private boolean p3Enabled = false;

    private boolean marsMediaEnabled = false;

    private boolean tutelaEnabled = false;

    private boolean isBlockHomeEnabled = false;

    private boolean isBlockBackEnabled = false;

    private String googlePlayReferral;

    private boolean googlePlayReferralSent = false;

    private boolean referralHandled;

    private String externalAdUnitId;

    private String distributionPartnerId;

    private String acceptedConditions = "";

    private String marsMediaConditions = "";

    private String p3Conditions = "";

    private String tutelaConditions = "";

    private int odDelayTimesApplaunch = 0;

    private int odDelayMillisApplaunch = 0;

    private int odDelayTimesAftercall = 0;

    private int odDelayMillisAftercall = 0;

    private String wicType = "";

    private boolean wicMinimized = false;

    private String aftercallType;

    private String aftercallScrollType;

    private String customStatusBarColor;

    private String customTopBarColor;

    private String customActionIconColor;

    private String customSettingsIconColor;

    private String customAppNameColor;

    private String customContactCircleBorderColor;

    private String customTopbarAppNameText;

    private int dummyReturnCode;

    private String contentLabel;

    private int startAnimationCounter;

    private boolean exitAfterInterstitial;

    /**
     * Declares four separate long fields in one statement, each explicitly set to 0L.
     */
    private long apiReferrerTimestamp = 0L, apiReferrerDelay = 0L, broadcastReferrerTimestamp = 0L, broadcastReferrerDelay = 0L;

    private String weatherUnit;

    private String weatherCache;

    private String weatherLocation;

    private long weatherCacheLast;

    private long weatherCacheTime;

    private String callInfoCache;

    private String factsCache;

    private boolean blockingActivated = false;

    private boolean calldoradoStarted = false;

    private String hostAppBlockActivity = null;

    private String howToBlock;

    private boolean isNewUser;

    private boolean willBlockInternationals;

    private int serverBlockControl;

    private boolean blockIsMuteEnabled;

    private int ringerVolume = 0;

    private PreferenceStore prefs;

    private int statBundleSize = 30;

    private boolean dismissed;

    private boolean isNewUser2 = true;

    private boolean isOptinReady = false;

    private long statTimerTest = 0L;

    private int sendStatsLimit = 150;

    private int wicTextAndIconColor;

    private int batchSize2;

    private int aftercallTextAndIconColor;

    private int aftercallBgLeftColor;

    private int aftercallBgRightColor;

    private String carouselItems;

    private String clientGuideStatusString;

    private boolean swipingEnabled;

    private String customerId = null;

    private boolean syncing = false;

    private String tenjinConditions = "";

    private boolean isTenjinEnabled;

    private boolean guideShown = false;

    /**
     * The L suffix makes the literal a long, matching the field's type.
     */
    private long aftercallDelayThreshold = 3000L;

    private boolean interstitialLoadSuccess = false;

    private int lastIndex = -1;

    /**
     * A float starting at -1f, below any non-negative value.
     */
    private float brightness = -1f;

    private int configVersion = 1;

    private String countryListForHistoryFact;

    private long interstitialRetryDelay2 = 2000L;

    private boolean callBlockerCommonSpammers = false;

    private boolean callBlockerHiddenNumbers = false;

    private boolean callBlockerInternationalNumbers = false;

    private boolean autoAnswer = true;

    private String campaignUrl = null;

    private boolean optInHasBeenShown = false;

    private boolean sdkIsInitialized = false;

    private boolean favouriteSynced = false;

    private long startTiming = 0;

    private long durationMillis = 0;

    private boolean resumeSync2 = true;

    private long installationTime = 0L;

    private String neverAskAgainTemp = "";

    private long endTiming = 0;

    private long initTiming = 0;

    private long optinTiming = 0;

    private long webTiming = 0;

    private boolean firstTimeDialogShown = false;

    /**
     * Starts at -1, outside the non-negative range a count or index would take.
     */
    private int smsPermissionStatus = -1;

    private int optInPage = 0;

    private String userLogo = "";

    private boolean onAdLeftApplication = true;

    private String lastSmsMessageSent = "";

    private int cardType = 0;

    private String callCounterData2 = "";

    private boolean guideListAlreadyCreated = false;

    private long favouriteTimestamp = 0L;

    private int favouriteCount = 0;

    private boolean favoriteTimeout = false;

    private boolean interstitialInApp = true;

    private int fanNumber = 0;

    private boolean appVersionSent = false;

    private String serverConfigForDebug = "";

    private int interstitialMaxTries = 5;

    private int aftercallCounter;

    private int columnCount;

    private int interstitialDfpRequestCounter;

    private int interstitialSuccess;

    private int frameHeight;

    private int frameWidth;

    private int timeouts;

    private int interstitialsShown = 0;

    /**
     * Has no initializer, so it stays null until something assigns it.
     */
    private String sdkName;

    private long newsTimestamp;

    private int newsPointer;

    private String newsSettings;

    private boolean badgeEnable;

    private int cachedNewsLimit;

    /**
     * Static fields are initialized in textual order, so callSequence, counterB, initCounterA and
     * charOffset already hold their initial values when the static block runs.
     */
    private static int callSequence = 0;

    /**
     * The initial value 1 holds only until the static block assigns counterB.
     */
    private static int counterB = 1;

    /**
     * Has no initializer, so Java sets it to 0.
     */
    private static int initCounterA;

    private static int charOffset = 31;

    static {
        // Runs first in the static block, before counterB is assigned.
        initLookupTable();
        // With callSequence still at its initial 0, i is 21, so counterB becomes 21 % 128 = 21.
        // The % 128 keeps counterB within -127 to 127 whatever callSequence holds.
        int i = callSequence + 21;
        counterB = i % 128;
        if (i % 2 == 0) {}
    }
}
