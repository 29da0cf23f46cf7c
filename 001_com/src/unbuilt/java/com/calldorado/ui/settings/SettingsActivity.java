/*
 * Runs the caller-ID settings screen. Each switch is loaded from and written back through the
 * SettingsManager singleton held in settingsStore. A per-setting flag, such as a missing
 * permission or missing consent, can replace a switch with a hint text. Tapping a flagged switch
 * or hint runs handleFlagAction, which asks for the permission or opens the EULA dialog. Changes
 * build up in settingsChanged and statEvents until onStop saves, broadcasts and reports them. The
 * same activity also loads interstitials and shows state-law privacy rows and the blocking entry,
 * and it runs a consent-revocation cleanup driven by local broadcasts and a 15-second timeout.
 */
package com.calldorado.ui.settings;

import android.app.Dialog;
import android.app.role.RoleManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.databinding.DataBindingUtil;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.CalldoradoEventsManager;
import com.calldorado.ThirdPartyLibraries;
import com.calldorado.ad.AdResultSet;
import com.calldorado.ad.data_models.AdZoneList;
import com.calldorado.android.R;
import com.calldorado.android.databinding.CdoActivitySettingsBinding;
import com.calldorado.blocking.BlockActivity;
import com.calldorado.configs.Configs;
import com.calldorado.configs.ClientConfig;
import com.calldorado.permissions.CalldoradoPermissionHandler;
import com.calldorado.stats.StatEventList;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.BaseActivity;
import com.calldorado.ui.debug_dialog_items.DebugActivity;
import com.calldorado.ui.dialogs.DialogHandler;
import com.calldorado.ui.settings.data_models.Setting;
import com.calldorado.ui.settings.data_models.SettingFlag;
import com.calldorado.ui.views.CdoEdgeEffect;
import com.calldorado.util.AppUtils;
import com.calldorado.util.CampaignUtil;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.IntentUtil;
import com.calldorado.util.LegislationUtil;
import com.calldorado.util.NotificationUtil;
import com.calldorado.util.PermissionsUtil;
import com.calldorado.util.SnackbarUtil;
import com.calldorado.util.ViewUtil;
import com.calldorado.util.third_party.CalldoradoThirdPartyAsync;
import com.calldorado.util.third_party.ThirdPartyListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import unnamed.WebPageDialog;
import unnamed.SettingsManager;
import unnamed.AdvertisingIdTask;
import unnamed.ProgressDialog;
import unnamed.SettingType;
import unnamed.NamedItemList;
import unnamed.InvestigationUtil;
import unnamed.ScreenPriority;
import unnamed.TextSizeUtil;
import unnamed.EventCallback;
import unnamed.ClogLogger;
import unnamed.PackageAllowlistChecker;
import unnamed.ReportListener;
import unnamed.LocalizedStrings;
import unnamed.PermissionUtil;
import unnamed.ConfigChangeNotifier;
import unnamed.InterstitialManager;
import unnamed.InterstitialSerialLoader;
import unnamed.PriorityChangeBroadcaster;

/**
 * Implements Observer so that ad results pushed by an Observable arrive in update(). All other
 * state belongs to one screen instance, except the static isForeground, which every instance
 * shares.
 */
public class SettingsActivity extends BaseActivity implements Observer {

    static final String TAG = "SettingsActivity";
    /**
     * Set true in onStart and false at the end of onStop. Because it is static, it reflects
     * whichever instance last passed those callbacks, and other code can read it without an
     * activity reference.
     */
    public static boolean isForeground = false;
    /**
     * Delay used by startInAppTimeout before it stops waiting for in-app data clearing: 15000 ms,
     * which is 15 seconds.
     */
    private final long timeoutMs = 15000;
    /**
     * Starting value only. setUpConfig replaces it with the URL from client config during
     * onCreate, before any click handler can read it, so the privacy dialog opens the configured
     * address.
     */
    private String eulaUrl = "https://legal.example/end-user-license-agreement/";
    /**
     * ccpaOnlyMode is computed once in setUpConfig. It is true when the missed-calls flag value is
     * 4 and the client config reports app priority. While it is true, the four call-type switches
     * can be toggled despite their flags, and collectOtherAppSettings scans the other apps'
     * settings.
     */
    private boolean firstRun = true, bound = false, ccpaOnlyMode;
    /**
     * Incremented in every onPause. onResume reads a positive count as a return from another
     * screen and retries the enter interstitial.
     */
    private int resumeCount = 0;
    /**
     * Copied from the reactivation intent extra in showInterstitialIfNeeded. onPause sends the
     * re-opt-in callback once and then resets this to false, so later pauses do not send it again.
     */
    private boolean fromReactivation = false;
    private boolean layoutReady = false, contactsGranted = false, locationGranted = false;
    private boolean overlayPending = false, overlayHandled = false, tutorialsOn = false;
    private boolean interstitialPending;
    /**
     * Switch values as read from the store in bindViews. trackSettingChanges compares against them
     * to emit on/off stats, and onRestoreInstanceState puts the switches back to them.
     */
    private boolean initialMissedCall, initialCompletedCall, initialNoAnswer, initialUnknownCaller,
            initialContacts, initialLocation, initialTutorials, initialDarkMode;
    private int dimmedAlpha;
    /**
     * deniedStatus holds one character per entry of permissionList and is saved in default shared
     * preferences: '0' means granted, '1' denied with rationale, '2' denied without rationale.
     * clientVersion is filled by updateVersionText and checked by persistPendingSetting.
     */
    private String deniedStatus, clientVersion;
    /**
     * Order matters here. A permission's index in this list is the character position it owns in
     * deniedStatus.
     */
    private ArrayList permissionList;
    CalldoradoApplication calldoradoApp;
    Configs configs;

    private Context context;

    private ConstraintLayout realtimeCallerIdRow, missedCallsRow, completedCallsRow, noAnswerRow,
            unknownCallerRow, showCallerIdRow, locationRow, notificationRow,
            blockingRow, versionRow;
    ConstraintLayout darkModeRow;
    private TextView callerIdCategory, realtimeTitle, realtimeSummary, completedCallsTitle,
            completedCallsSummary, missedCallsTitle, missedCallsSummary, extraCategory,
            noAnswerTitle, noAnswerSummary, showCallerIdTitle, locationTitle, notificationTitle,
            unknownCallerTitle, unknownCallerSummary, otherCategory, personalizationPref,
            deletePref, aboutCategory, privacyPref, licensesPref, ccpaPref, coloradoPref,
            utahPref, connecticutPref, virginiaPref, limitDataCcpaPref, reportPref,
            missedCallsPermission, completedCallsPermission, noAnswerPermission,
            unknownCallerPermission, realtimeRowPermission, showCallerIdPermission,
            locationPermissionText, notificationPermission, versionTitle, clientIdText, blockingTitle,
            blockingSummary, appearanceCategory, appearanceCategoryRef, darkModeSummary, darkModeTitle,
            darkmodePermission;
    private View v1, v2, v3;

    private SwitchCompat realtimeSwitch, completedCallsSwitch, missedCallsSwitch, noAnswerSwitch,
            unknownCallerSwitch, lastSwitch, showCallerIdSwitch, locationSwitch, notificationSwitch,
            darkModeSwitch;

    AdResultSet adResultSet;
    /**
     * Singleton store behind every switch. Handlers write through it immediately, and
     * persistSettingsChanges saves it on each onStop.
     */
    private SettingsManager settingsStore;

    /**
     * Raised by any change that must be saved and broadcast. persistSettingsChanges clears it
     * before doing the work, so a later onStop with no new change skips the save-and-broadcast
     * block.
     */
    private boolean settingsChanged = false;
    /**
     * Stat events gathered during this visit, then flushed and cleared in persistSettingsChanges.
     * enableCallerId and disableCallerId remove the opposing on/off events, so only the last state
     * of the realtime toggle is reported.
     */
    private StatEventList statEvents;
    /**
     * Texts for the limit-data dialog. They stay empty until updatePermissionHints fills them in
     * onResume, and that happens only for CCPA users who have granted location.
     */
    private String overlayTitle = "", overlayButton = "", overlayAction = "";
    /**
     * Most recent confirmation dialog, opened by delete-data or by a legislation row. The cleanup
     * steps later change this dialog's text and buttons instead of opening a new one.
     */
    private ProgressDialog activeDialog;
    /**
     * Non-null while the never-ask-again explanation dialog exists, so onRequestPermissionsResult
     * builds at most one at a time. Both of its buttons set the field back to null when they
     * dismiss a showing dialog.
     */
    Dialog permissionDialog;
    private LegislationUtil.USALegislationUser legislationUser;
    CdoActivitySettingsBinding binding;
    /**
     * Launcher whose result callback syncs the location switch with the permission state the user
     * left on the system screen.
     */
    ActivityResultLauncher settingsLauncher;

    /**
     * Each flag is true when another package's screen-priority entry enables that call type. Only
     * collectOtherAppSettings sets them, and only in ccpaOnlyMode. updateHints reads them to
     * decide whether a flagged row still shows its hint.
     */
    boolean otherMissedCall, otherCompletedCall, otherNoAnswer, otherUnknownCaller;

    // Refreshes the settings screen when an update broadcast arrives
    private BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This receiver is registered only by registerSettingsReceiver, for
            // UPDATE_SETTINGS_ACTION. Each broadcast re-runs the consent check and the re-opt-in
            // logic.
            refreshSettings();
        }
    };

    private ServiceConnection adServiceConnection = new ServiceConnection() {
        // Fired when CDO's service is bound
        public void onServiceConnected(ComponentName className, IBinder service) {
            ClogLogger.debug(TAG, "binding to AdLoadingService");
            // onDestroy reads bound, so unbindService is only called while these callbacks report
            // a live connection.
            bound = true;
        }

        // Fired when CDO's service is unbound
        public void onServiceDisconnected(ComponentName className) {
            bound = false;
            ClogLogger.debug(TAG, "unbinding from AdLoadingService");
        }
    };

    /**
     * Setup order matters. setUpConfig must run before bindViews, which reads the settings store.
     * initColors must precede tintSwitches. bindViews, which adds the loading overlay, must
     * precede showInterstitialIfNeeded. setTexts sets clientVersion through updateVersionText, so
     * it must run before any switch can reach persistPendingSetting.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Read once here. setTexts switches on this value to decide which state-law rows to show.
        legislationUser = LegislationUtil.getUserLegislationType(this);

        // A package_name extra naming a different package makes the activity finish. finish() only
        // requests teardown, so the rest of onCreate still runs in this call.
        String packageName = getIntent().getStringExtra("package_name");
        if (getIntent() != null && getIntent().getExtras() != null) {
            ClogLogger.debug(TAG, "onCreate() packageName = " + packageName);
            if (packageName != null) {
                if (!packageName.equals(getApplicationContext().getPackageName())) {
                    finish();
                }
            }
        }

        // The color arrays built here are needed by tintSwitches later in this method.
        initColors();
        // Loads config, the settings store and ccpaOnlyMode before any view reads them.
        setUpConfig();

        // When the organic-user callback arrives and acceptance is still missing, it registers the
        // settings receiver, so refresh broadcasts are heard only before consent is given.
        checkOrganicUser();
        // binding must be set before setUpToolbar, bindViews and the ripple and listener setup,
        // which all reach views through it.
        binding = DataBindingUtil.setContentView(this, R.layout.cdo_activity_settings);

        setUpToolbar();

        lastSwitch = null;
        statEvents = new StatEventList();

        bindViews();
        applyTextColors();
        setTexts();
        hideHiddenViews();
        tintSwitches();
        setUpBlocking();
        setUpListeners();
        setRippleEffects();
        // Runs after the listeners are attached. This is harmless for the guarded switches,
        // because their listeners ignore setChecked calls made while the switch is not pressed.
        checkConsentState();
        // Reads the saved-state flag so that a recreated activity does not reload an enter
        // interstitial it has already shown.
        showInterstitialIfNeeded(savedInstanceState);

        // Three entries, one per character of the default status string read just below.
        permissionList = new ArrayList();
        permissionList.add("android.permission.READ_PHONE_STATE");
        permissionList.add("android.permission.WRITE_CONTACTS");
        permissionList.add("android.permission.ACCESS_COARSE_LOCATION");

        // The default of three '0' characters gives every tracked permission a slot before
        // storePermissionStatus rewrites any of them.
        deniedStatus = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("permissionDeniedDoNotAskAgainStatus", "000");
        // Applies flag hints after checkConsentState, which may have just set the missed-calls
        // flag.
        updateHints();
        registerCleanerReceiver();

        Intent intent;
        String fromFeature;
        // A layout listener is installed only when the FromFeature extra equals that exact text.
        // It fires once the view tree has been laid out.
        if ((intent = getIntent()) != null && !TextUtils.isEmpty(fromFeature = intent.getStringExtra("FromFeature"))
                && fromFeature.equals("FromFeature")) {
            binding.getRoot().getViewTreeObserver().addOnGlobalLayoutListener(new FromFeatureLayoutListener(this));
        }

        // Registered inside onCreate because AndroidX result launchers must be registered before
        // the activity reaches STARTED.
        settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // Fine-location state as stored in client config, taken as the "before" value for the
            // toast comparison.
            boolean hadFineLocation = configs.getClientConfig().hasFineLocationPermission();
            // The location switch follows the coarse permission. When it is granted, the switch is
            // checked and the location hint hidden; when missing, the switch is unchecked.
            if (!PermissionUtil.isPermissionGranted(this, "android.permission.ACCESS_COARSE_LOCATION")) {
                locationSwitch.setChecked(false);
            } else {
                locationSwitch.setChecked(true);
                locationPermissionText.setVisibility(View.GONE);
            }
            showLocationPermissionToast(hadFineLocation);
        });
    }

    /**
     * Shows a toast only when fine location changed. True before and false now gives the revoked
     * text. False before and true now gives the granted text. An unchanged value in either
     * direction leaves the text empty, and nothing is shown.
     */
    private void showLocationPermissionToast(boolean hasFineLocationPermissionBeforeLaunch) {
        String text = "";
        boolean isFine = PermissionUtil.isPermissionGranted(this, "android.permission.ACCESS_FINE_LOCATION");

        if (hasFineLocationPermissionBeforeLaunch && !isFine) {
            text = LocalizedStrings.getInstance(this).locationRevokedToast;
        } else if (!hasFineLocationPermissionBeforeLaunch && isFine) {
            text = LocalizedStrings.getInstance(this).locationGrantedToast;
        }

        if (!text.isEmpty()) {
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Saves whether the enter interstitial was shown; showInterstitialIfNeeded reads it back after
     * recreation. An IllegalStateException raised while saving is caught and dropped.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        ClogLogger.debug(TAG, "onSaveInstanceStateCalled");
        try {
            outState.putBoolean("SAVED_INSTANCE_ENTER_INTERSTITIAL_KEY", haveShownEnterInterstitial);
            outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
            super.onSaveInstanceState(outState);
        } catch (IllegalStateException e) {

        }
    }

    private void checkOrganicUser() {
        // The callback does not look at the organic value. It only checks acceptance to decide
        // whether to listen for settings updates.
        CampaignUtil.isOrganicUser(this, new Calldorado.OrganicListener() {
            @Override
            public void isUserOrganic(boolean organic) {
                if (!PermissionsUtil.isCalldoradoAccepted(SettingsActivity.this)) {
                    registerSettingsReceiver();
                }
            }
        });
    }

    /**
     * Nothing loads unless the SDK is initialized. After that, either the after-call extra or the
     * server interstitial switch must be true, and the reactivation extra suppresses both zones.
     * The enter zone loads on a fresh start (null bundle) or when the bundle says it was not
     * shown. The exit zone loads in every allowed case.
     */
    private void showInterstitialIfNeeded(Bundle savedInstanceState) {
        boolean isInitialized = configs.getClientConfig().isSdkInitialized();
        boolean isFromAcw = getIntent().getBooleanExtra("isFromAftercall", false);
        fromReactivation = getIntent().getBooleanExtra("reactivation", false);

        if (isInitialized) {
            if (isFromAcw || configs.getAdConfig().isInterstitialEnabled()) {
                if (fromReactivation) {
                    ClogLogger.error(TAG, "from dialog or notification, not showing interstitial");
                } else {
                    // getBoolean falls back to the current haveShownEnterInterstitial value when
                    // the key is absent from the bundle.
                    if (savedInstanceState != null && !savedInstanceState.getBoolean("SAVED_INSTANCE_ENTER_INTERSTITIAL_KEY",
                            haveShownEnterInterstitial)) {
                        loadInterstitial("settings_enter_interstitial");
                    } else if (savedInstanceState == null) {
                        loadInterstitial("settings_enter_interstitial");
                    }
                    loadInterstitial("settings_exit_interstitial");
                }
            } else {
                ClogLogger.error(TAG, "disabled from server, not showing interstitial in app");
            }
        }
    }


    /**
     * Applies the accent-colored ripple to each tappable row and text entry. The realtime and
     * version rows are not in this list.
     */
    private void setRippleEffects() {
        ViewUtil.setRipple(this, binding.darkMode.getLayout(), false, calldoradoApp.getColors().getAccentColor(this));
        ViewUtil.setRipple(this, binding.missedCalls.getLayout(), false, calldoradoApp.getColors().getAccentColor(this));
        ViewUtil.setRipple(this, binding.completedCalls.getLayout(), false, calldoradoApp.getColors().getAccentColor(this));
        ViewUtil.setRipple(this, binding.noAnswer.getLayout(), false, calldoradoApp.getColors().getAccentColor(this));
        ViewUtil.setRipple(this, binding.unknowCaller.getLayout(), false, calldoradoApp.getColors().getAccentColor(this));
        ViewUtil.setRipple(this, binding.showCallerId.getLayout(), false, calldoradoApp.getColors().getAccentColor(this));
        ViewUtil.setRipple(this, binding.location.getLayout(), false, calldoradoApp.getColors().getAccentColor(this));
        ViewUtil.setRipple(this, binding.notification.getLayout(), false, calldoradoApp.getColors().getAccentColor(this));
        ViewUtil.setRipple(this, binding.textviewPrefPersonalization, false, calldoradoApp.getColors().getAccentColor(this));
        ViewUtil.setRipple(this, binding.textviewPrefDelete, false, calldoradoApp.getColors().getAccentColor(this));
        ViewUtil.setRipple(this, binding.textviewPrefPrivacy, false, calldoradoApp.getColors().getAccentColor(this));
        ViewUtil.setRipple(this, binding.textviewPrefLicenses, false, calldoradoApp.getColors().getAccentColor(this));
        ViewUtil.setRipple(this, binding.textviewPrefReport, false, calldoradoApp.getColors().getAccentColor(this));
        ViewUtil.setRipple(this, binding.blocking.getLayout(), false, calldoradoApp.getColors().getAccentColor(this));
    }

    /**
     * Every row reuses one layout, so the title, summary, permission hint and switch are looked up
     * inside each row by shared ids. A global findViewById would only return the first match in
     * the tree.
     */
    private void bindViews() {
        realtimeCallerIdRow = (ConstraintLayout) findViewById(R.id.realtime_caller_id);
        missedCallsRow = findViewById(R.id.missed_calls);
        completedCallsRow = findViewById(R.id.completed_calls);
        noAnswerRow = findViewById(R.id.noAnswer);
        unknownCallerRow = findViewById(R.id.unknow_caller);
        showCallerIdRow = findViewById(R.id.show_caller_id);
        locationRow = findViewById(R.id.location);
        notificationRow = findViewById(R.id.notification);
        darkModeRow = findViewById(R.id.darkMode);
        versionRow = findViewById(R.id.version);
        blockingRow = findViewById(R.id.blocking);
        // Adds the interstitial loading overlay above the base layout. loadInterstitial needs this
        // overlay to exist before it can make it visible.
        addLoadingOverlay(findViewById(R.id.baselayout));

        appearanceCategory = findViewById(R.id.textviewCategoryAppearance);
        callerIdCategory = findViewById(R.id.textviewCategoryCallerIdSettings);
        // Same view id as appearanceCategory, so both fields point at one TextView. The later
        // setText in setTexts is the one that shows.
        appearanceCategoryRef = findViewById(R.id.textviewCategoryAppearance);

        realtimeTitle = realtimeCallerIdRow.findViewById(R.id.text_title);
        realtimeSummary = realtimeCallerIdRow.findViewById(R.id.text_summary);
        realtimeRowPermission = realtimeCallerIdRow.findViewById(R.id.text_permission);

        missedCallsTitle = missedCallsRow.findViewById(R.id.text_title);
        missedCallsSummary = missedCallsRow.findViewById(R.id.text_summary);
        missedCallsPermission = missedCallsRow.findViewById(R.id.text_permission);

        completedCallsTitle = completedCallsRow.findViewById(R.id.text_title);
        completedCallsSummary = completedCallsRow.findViewById(R.id.text_summary);
        completedCallsPermission = completedCallsRow.findViewById(R.id.text_permission);

        noAnswerTitle = noAnswerRow.findViewById(R.id.text_title);
        noAnswerSummary = noAnswerRow.findViewById(R.id.text_summary);
        noAnswerPermission = noAnswerRow.findViewById(R.id.text_permission);

        unknownCallerTitle = unknownCallerRow.findViewById(R.id.text_title);
        unknownCallerSummary = unknownCallerRow.findViewById(R.id.text_summary);
        unknownCallerPermission = unknownCallerRow.findViewById(R.id.text_permission);

        extraCategory = findViewById(R.id.textviewCategoryExtra);
        showCallerIdTitle = showCallerIdRow.findViewById(R.id.text_title);
        showCallerIdPermission = showCallerIdRow.findViewById(R.id.text_permission);

        locationTitle = locationRow.findViewById(R.id.text_title);
        locationPermissionText = locationRow.findViewById(R.id.text_permission);

        notificationTitle = notificationRow.findViewById(R.id.text_title);
        notificationPermission = notificationRow.findViewById(R.id.text_permission);

        darkmodePermission = darkModeRow.findViewById(R.id.text_permission);
        darkModeTitle = darkModeRow.findViewById(R.id.text_title);
        darkModeSummary = darkModeRow.findViewById(R.id.text_summary);

        otherCategory = findViewById(R.id.textviewCategoryOther);
        personalizationPref = findViewById(R.id.textviewPrefPersonalization);
        deletePref = findViewById(R.id.textviewPrefDelete);
        aboutCategory = findViewById(R.id.textviewCategoryAbout);
        privacyPref = findViewById(R.id.textviewPrefPrivacy);
        licensesPref = findViewById(R.id.textviewPrefLicenses);
        ccpaPref = findViewById(R.id.textviewPrefCCPA);
        coloradoPref = findViewById(R.id.textviewPrefMSTColorado);
        utahPref = findViewById(R.id.textviewPrefMSTUtah);
        connecticutPref = findViewById(R.id.textviewPrefESTConnecticut);
        virginiaPref = findViewById(R.id.textviewPrefESTVirginia);
        limitDataCcpaPref = findViewById(R.id.textviewLimitDataCCPA);
        reportPref = findViewById(R.id.textviewPrefReport);
        versionTitle = versionRow.findViewById(R.id.text_title);
        clientIdText = versionRow.findViewById(R.id.text_summary);
        blockingTitle = blockingRow.findViewById(R.id.text_title);
        blockingSummary = blockingRow.findViewById(R.id.text_summary);

        realtimeSwitch = realtimeCallerIdRow.findViewById(R.id.switch_component);
        missedCallsSwitch = missedCallsRow.findViewById(R.id.switch_component);
        completedCallsSwitch = completedCallsRow.findViewById(R.id.switch_component);
        noAnswerSwitch = noAnswerRow.findViewById(R.id.switch_component);
        unknownCallerSwitch = unknownCallerRow.findViewById(R.id.switch_component);
        showCallerIdSwitch = showCallerIdRow.findViewById(R.id.switch_component);
        locationSwitch = locationRow.findViewById(R.id.switch_component);
        notificationSwitch = notificationRow.findViewById(R.id.switch_component);
        darkModeSwitch = darkModeRow.findViewById(R.id.switch_component);

        v1 = findViewById(R.id.view_breaker1);
        v2 = findViewById(R.id.view_breaker2);
        v3 = findViewById(R.id.view_breaker3);

        // The realtime switch is on when any call type is enabled. Every other switch mirrors its
        // stored value, and the value is copied into the matching initial field.
        realtimeSwitch.setChecked(settingsStore.isAnyCallSettingEnabled());
        missedCallsSwitch.setChecked(settingsStore.isMissedCallsEnabled());
        initialMissedCall = settingsStore.isMissedCallsEnabled();
        completedCallsSwitch.setChecked(settingsStore.isCompletedCallsEnabled());
        initialCompletedCall = settingsStore.isCompletedCallsEnabled();
        noAnswerSwitch.setChecked(settingsStore.isDismissedCallsEnabled());
        initialNoAnswer = settingsStore.isDismissedCallsEnabled();
        unknownCallerSwitch.setChecked(settingsStore.isUnknownCallsEnabled());
        initialUnknownCaller = settingsStore.isUnknownCallsEnabled();
        showCallerIdSwitch.setChecked(settingsStore.isContactsEnabled());
        initialContacts = settingsStore.isContactsEnabled();
        locationSwitch.setChecked(settingsStore.isYourLocationEnabled());
        initialLocation = settingsStore.isYourLocationEnabled();
        notificationSwitch.setChecked(settingsStore.isShowReminderEnabled());
        initialTutorials = settingsStore.isShowReminderEnabled();
        darkModeSwitch.setChecked(settingsStore.isDarkModeEnabled());
        initialDarkMode = settingsStore.isDarkModeEnabled();

        ClogLogger.debug(TAG, "darkModeInfo: " + settingsStore.isDarkModeEnabled() + "should color be dark: " + calldoradoApp.getConfigs().getCommunicationConfig().getImpersonationAppName());

        // The scroll edge glow uses the accent color through the helper. API 29 and later also get
        // the platform edge-effect setter.
        CdoEdgeEffect.setEdgeGlowColor(binding.scrollview, CalldoradoApplication.getInstance(this).getColors().getAccentColor(this));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.scrollview.setEdgeEffectColor(CalldoradoApplication.getInstance(this).getColors().getAccentColor(this));
        }

    }

    /**
     * Header taps count toward the two-tap gesture that the version row uses to toggle debug mode.
     * The logo opens the debug screen only while debug is already enabled.
     */
    private void setUpToolbar() {
        ((TextView) binding.toolbar.tvHeader).setText(LocalizedStrings.getInstance(this).toolbarTitle);

        binding.toolbar.tvHeader.setOnClickListener(view -> {
            // The first tap schedules a reset two seconds later; further taps in that window only
            // add to the count.
            logoTapCount++;
            if (!logoTapPending) {
                logoTapPending = true;
                scheduleLogoTapReset();
            }
        });

        setSupportActionBar(binding.toolbar.toolbar);
        // The toolbar takes the accent color, the same color used for the ripples and the checked
        // switch thumbs.
        binding.toolbar.toolbar.setBackgroundColor(CalldoradoApplication.getInstance(this).getColors().getAccentColor(this));
        binding.toolbar.icLogo.setImageDrawable(AppUtils.getAppIconStyled(this));

        binding.toolbar.icLogo.setOnClickListener(view -> {
            if (calldoradoApp.getConfigs().getDebugConfig().isDebugEnabled()) {
                startActivity(new Intent(this, DebugActivity.class));
            }
        });

        // The back icon goes through onBackPressed, so it also triggers the exit interstitial.
        binding.toolbar.icBack.setOnClickListener(v -> onBackPressed());

        ViewUtil.setRipple(this, binding.toolbar.icBack, true, this.getResources().getColor(R.color.greish));

    }

    private int logoTapCount = 0;
    /**
     * logoTapPending stays true until the scheduled reset runs, which stops further taps from
     * scheduling extra resets.
     */
    private boolean logoTapPending = false;
    private Handler timeoutHandler;
    /**
     * Created during construction on the main thread, so its delayed posts run on the main looper.
     */
    private final Handler uiHandler = new Handler();

    /**
     * After 2000 ms both tap fields are cleared, which closes the window for the version-row
     * gesture.
     */
    private void scheduleLogoTapReset() {
        uiHandler.postDelayed(() -> {
            runOnUiThread(() -> {
                logoTapCount = 0;
                logoTapPending = false;
            });
        }, 2000);
    }


    /**
     * Index 0 matches the unchecked state (a negative attribute means the state is not set) and
     * index 1 the checked state. thumbColors and trackColors use the same index order.
     */
    private int[][] switchStates;
    private int[] thumbColors, trackColors;

    /**
     * Thumb color is the text color at 0.8 alpha when off and the accent color when on. Track
     * color is the text color at 0.6 alpha when off and the accent color at 0.5 alpha when on.
     */
    private void initColors() {
        switchStates = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };

        thumbColors = new int[]{
                ViewUtil.adjustAlpha(CalldoradoApplication.getInstance(context).getColors().getTextColor(), 0.8f),
                CalldoradoApplication.getInstance(context).getColors().getAccentColor(this)
        };

        trackColors = new int[]{
                ViewUtil.adjustAlpha(CalldoradoApplication.getInstance(context).getColors().getTextColor(), 0.6f),
                ViewUtil.adjustAlpha(CalldoradoApplication.getInstance(context).getColors().getAccentColor(this), 0.5f)
        };

    }

    /**
     * Paints every label in the current text color. The dark-mode listener calls this again after
     * the setting changes, so the labels follow the new palette.
     */
    private void applyTextColors() {
        appearanceCategory.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        callerIdCategory.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        appearanceCategoryRef.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        missedCallsTitle.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        missedCallsSummary.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        completedCallsTitle.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        completedCallsSummary.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        noAnswerTitle.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        noAnswerSummary.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        unknownCallerTitle.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        unknownCallerSummary.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        realtimeTitle.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        realtimeSummary.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        extraCategory.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        showCallerIdTitle.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        locationTitle.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        notificationTitle.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        otherCategory.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        darkModeTitle.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        darkModeSummary.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        personalizationPref.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        deletePref.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        aboutCategory.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        privacyPref.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        licensesPref.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        ccpaPref.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        coloradoPref.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        utahPref.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        connecticutPref.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        virginiaPref.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        limitDataCcpaPref.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        reportPref.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        blockingTitle.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        blockingSummary.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        versionTitle.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        clientIdText.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());

        // Dividers use the text color with alpha 95 out of 255, about 37 percent opacity.
        v1.setBackgroundColor(ColorUtils.setAlphaComponent(CalldoradoApplication.getInstance(context).getColors().getTextColor(), 95));
        v2.setBackgroundColor(ColorUtils.setAlphaComponent(CalldoradoApplication.getInstance(context).getColors().getTextColor(), 95));
        v3.setBackgroundColor(ColorUtils.setAlphaComponent(CalldoradoApplication.getInstance(context).getColors().getTextColor(), 95));

        // The scroll view background also follows the palette, so a dark-mode repaint covers the
        // page background too.
        binding.scrollview.setBackgroundColor(CalldoradoApplication.getInstance(context).getColors().getBackgroundColor());
    }

    /**
     * Starting visibility. The blocking row stays gone until setUpBlocking decides, and each
     * permission hint stays gone until updateHints finds a flag for its row.
     */
    private void hideHiddenViews() {
        blockingRow.setVisibility(View.GONE);
        realtimeRowPermission.setVisibility(View.GONE);
        missedCallsPermission.setVisibility(View.GONE);
        completedCallsPermission.setVisibility(View.GONE);
        noAnswerPermission.setVisibility(View.GONE);
        unknownCallerPermission.setVisibility(View.GONE);
        showCallerIdPermission.setVisibility(View.GONE);
        locationPermissionText.setVisibility(View.GONE);
        notificationPermission.setVisibility(View.GONE);
        darkmodePermission.setVisibility(View.GONE);
    }

    /**
     * Each switch gets new ColorStateLists built from the shared arrays. wrap() gives a drawable
     * that accepts tint lists on older API levels as well.
     */
    private void tintSwitches() {
        DrawableCompat.setTintList(DrawableCompat.wrap(realtimeSwitch.getThumbDrawable()), new ColorStateList(switchStates, thumbColors));
        DrawableCompat.setTintList(DrawableCompat.wrap(realtimeSwitch.getTrackDrawable()), new ColorStateList(switchStates, trackColors));

        DrawableCompat.setTintList(DrawableCompat.wrap(missedCallsSwitch.getThumbDrawable()), new ColorStateList(switchStates, thumbColors));
        DrawableCompat.setTintList(DrawableCompat.wrap(missedCallsSwitch.getTrackDrawable()), new ColorStateList(switchStates, trackColors));

        DrawableCompat.setTintList(DrawableCompat.wrap(completedCallsSwitch.getThumbDrawable()), new ColorStateList(switchStates, thumbColors));
        DrawableCompat.setTintList(DrawableCompat.wrap(completedCallsSwitch.getTrackDrawable()), new ColorStateList(switchStates, trackColors));

        DrawableCompat.setTintList(DrawableCompat.wrap(noAnswerSwitch.getThumbDrawable()), new ColorStateList(switchStates, thumbColors));
        DrawableCompat.setTintList(DrawableCompat.wrap(noAnswerSwitch.getTrackDrawable()), new ColorStateList(switchStates, trackColors));

        DrawableCompat.setTintList(DrawableCompat.wrap(unknownCallerSwitch.getThumbDrawable()), new ColorStateList(switchStates, thumbColors));
        DrawableCompat.setTintList(DrawableCompat.wrap(unknownCallerSwitch.getTrackDrawable()), new ColorStateList(switchStates, trackColors));

        DrawableCompat.setTintList(DrawableCompat.wrap(showCallerIdSwitch.getThumbDrawable()), new ColorStateList(switchStates, thumbColors));
        DrawableCompat.setTintList(DrawableCompat.wrap(showCallerIdSwitch.getTrackDrawable()), new ColorStateList(switchStates, trackColors));

        DrawableCompat.setTintList(DrawableCompat.wrap(locationSwitch.getThumbDrawable()), new ColorStateList(switchStates, thumbColors));
        DrawableCompat.setTintList(DrawableCompat.wrap(locationSwitch.getTrackDrawable()), new ColorStateList(switchStates, trackColors));

        DrawableCompat.setTintList(DrawableCompat.wrap(notificationSwitch.getThumbDrawable()), new ColorStateList(switchStates, thumbColors));
        DrawableCompat.setTintList(DrawableCompat.wrap(notificationSwitch.getTrackDrawable()), new ColorStateList(switchStates, trackColors));

        DrawableCompat.setTintList(DrawableCompat.wrap(darkModeSwitch.getThumbDrawable()), new ColorStateList(switchStates, thumbColors));
        DrawableCompat.setTintList(DrawableCompat.wrap(darkModeSwitch.getTrackDrawable()), new ColorStateList(switchStates, trackColors));
    }


    /**
     * Fills every label from the localized strings. The state-law rows stay gone unless the
     * matching legislation case makes them visible.
     */
    private void setTexts() {
        appearanceCategory.setText("Appearance");
        callerIdCategory.setText(LocalizedStrings.getInstance(this).callerIdCategory);
        appearanceCategoryRef.setText(LocalizedStrings.getInstance(this).appearanceCategory);
        missedCallsTitle.setText(LocalizedStrings.getInstance(this).missedCallsTitle);
        missedCallsSummary.setText(LocalizedStrings.getInstance(this).missedCallsSummary);
        completedCallsTitle.setText(LocalizedStrings.getInstance(this).completedCallsTitle);
        completedCallsSummary.setText(LocalizedStrings.getInstance(this).completedCallsSummary);
        noAnswerTitle.setText(LocalizedStrings.getInstance(this).noAnswerTitle);
        noAnswerSummary.setText(LocalizedStrings.getInstance(this).noAnswerSummary);
        unknownCallerTitle.setText(LocalizedStrings.getInstance(this).unknownCallerTitle);
        unknownCallerSummary.setText(LocalizedStrings.getInstance(this).unknownCallerSummary);
        extraCategory.setText(LocalizedStrings.getInstance(this).extraCategory);
        showCallerIdTitle.setText(LocalizedStrings.getInstance(this).showCallerIdTitle);
        locationTitle.setText(LocalizedStrings.getInstance(this).locationTitle);
        notificationTitle.setText(LocalizedStrings.getInstance(this).notificationTitle);
        otherCategory.setText(LocalizedStrings.getInstance(this).otherCategory);
        personalizationPref.setText(LocalizedStrings.getInstance(this).personalizationPref);
        deletePref.setText(LocalizedStrings.getInstance(this).deletePref);
        aboutCategory.setText(LocalizedStrings.getInstance(this).aboutCategory);
        privacyPref.setText(LocalizedStrings.getInstance(this).privacyPref);
        // Hints get the generic permission text first; updateHints later replaces it with the
        // flag-specific text when a row is flagged.
        missedCallsPermission.setText(LocalizedStrings.getInstance(this).permissionHint);
        completedCallsPermission.setText(LocalizedStrings.getInstance(this).permissionHint);
        noAnswerPermission.setText(LocalizedStrings.getInstance(this).permissionHint);
        unknownCallerPermission.setText(LocalizedStrings.getInstance(this).permissionHint);
        showCallerIdPermission.setText(LocalizedStrings.getInstance(this).permissionHint);
        locationPermissionText.setText(LocalizedStrings.getInstance(this).permissionHint);

        PackageAllowlistChecker.isCallerIdPackage(this.getPackageName());

        licensesPref.setText(LocalizedStrings.getInstance(this).licensesPref);
        // CCPA shows the California row, plus the limit-data row when location is granted. UTAH
        // shows Colorado always and Utah only while that law is in effect. CONNECTICUT shows both
        // Connecticut and Virginia. Each row shown sends its own stat, and any other value shows
        // none.
        switch (legislationUser) {
            case CCPA:
                if (PermissionUtil.hasLocationPermission(this)) {
                    limitDataCcpaPref.setText(LocalizedStrings.getInstance(this).limitDataCcpaPref);
                    limitDataCcpaPref.setVisibility(View.VISIBLE);
                }
                ccpaPref.setText(LocalizedStrings.getInstance(this).ccpaPref);
                ccpaPref.setVisibility(View.VISIBLE);
                StatsReceiver.broadcastStats(this, "california_state_legislation_settings_shown", null);
                break;
            case UTAH:
                coloradoPref.setText(LocalizedStrings.getInstance(this).coloradoPref);
                coloradoPref.setVisibility(View.VISIBLE);
                StatsReceiver.broadcastStats(this, "colorado_state_legislation_settings_shown", null);
                if (LegislationUtil.isUCPAInEffect()) {
                    utahPref.setText(LocalizedStrings.getInstance(this).utahPref);
                    utahPref.setVisibility(View.VISIBLE);
                    StatsReceiver.broadcastStats(this, "utah_state_legislation_settings_shown", null);
                }
                break;
            case CONNECTICUT:
                connecticutPref.setText(LocalizedStrings.getInstance(this).connecticutPref);
                connecticutPref.setVisibility(View.VISIBLE);
                StatsReceiver.broadcastStats(this, "connecticut_state_legislation_settings_shown", null);
                virginiaPref.setText(LocalizedStrings.getInstance(this).virginiaPref);
                virginiaPref.setVisibility(View.VISIBLE);
                StatsReceiver.broadcastStats(this, "virginia_state_legislation_settings_shown", null);
                break;
        }
        reportPref.setText(LocalizedStrings.getInstance(this).reportTitle);

        blockingTitle.setText(LocalizedStrings.getInstance(this).blockingTitle);
        blockingSummary.setText(LocalizedStrings.getInstance(this).blockingSummary);

        darkModeTitle.setText(LocalizedStrings.getInstance(this).darkModeTitle);
        darkModeSummary.setText(LocalizedStrings.getInstance(this).darkModeSummary);

        // updateVersionText also sets clientVersion, which persistPendingSetting needs to be
        // non-empty.
        versionTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        updateVersionText();

        // Both active-user pings fire every time the screen is built, including on recreation.
        StatsReceiver.broadcastActiveUserOldPing(this);
        StatsReceiver.broadcastActiveUserPing(this);

        // Personalization and delete are disabled only when both EULA and privacy are unaccepted.
        // Accepting either one enables them.
        if (!(Boolean) Calldorado.getAcceptedConditions(this).get(Calldorado.Condition.EULA) && !(Boolean) Calldorado.getAcceptedConditions(this).get(Calldorado.Condition.PRIVACY_POLICY)) {
            personalizationPref.setEnabled(false);
            deletePref.setEnabled(false);
        } else {
            personalizationPref.setEnabled(true);
            deletePref.setEnabled(true);
        }

        // The report row becomes visible only here, and only when the client config asks for it.
        if (calldoradoApp.getConfigs().getClientConfig().isReportIssueMenu()) {
            reportPref.setVisibility(View.VISIBLE);
        }

        // GUID shown as the italic summary of the version row. The long-press handler in
        // setUpListeners copies a value read the same way.
        final String clientId = CalldoradoApplication.getInstance(this).getConfigs().getClientConfig().getGuid();
        clientIdText.setText("Client ID " + clientId);
        clientIdText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSizeUtil.getSummaryTextSize());
        clientIdText.setTypeface(null, Typeface.ITALIC);

    }

    /**
     * Every switch listener except notification and dark mode checks isPressed. Only user taps, or
     * row clicks that call setPressed first, act on them. Programmatic setChecked calls from
     * updateHints and similar code pass through without effect.
     */
    private void setUpListeners() {

        realtimeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only turning it on has an effect. With a missed-calls flag, the switch is put back
            // off and the flag action runs instead. Otherwise enableCallerId turns every call type
            // on.
            if (realtimeSwitch.isPressed()) {
                if (isChecked) {
                    if (settingsStore.hasMissedCallsFlag()) {
                        realtimeSwitch.setChecked(false);
                        handleFlagAction(new SettingType("MissedCalls"), settingsStore.getMissedCallsFlag());
                    } else {
                        enableCallerId();
                    }
                }
                markUserActionTaken();
            }
        });

        missedCallsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (missedCallsSwitch.isPressed()) {
                // In ccpaOnlyMode a flag does not block the toggle. Otherwise the switch is forced
                // off and the flag's action runs instead, and the toggle goes no further.
                if (settingsStore.hasMissedCallsFlag() && !ccpaOnlyMode) {
                    missedCallsSwitch.setChecked(false);
                    handleFlagAction(new SettingType("MissedCalls"), settingsStore.getMissedCallsFlag());
                    return;
                }
                // The store is written before the confirmation dialog appears. The dialog then
                // either restores true or leaves false in place.
                settingsStore.setMissedCallsEnabled(isChecked);
                // Remembers which switch the user touched last.
                lastSwitch = missedCallsSwitch;
                settingsChanged = true;
                if (!isChecked) {
                    // Turning a switch off opens the two-step confirmation with type 1, so the
                    // dialog callbacks know which setting to restore or confirm.
                    showDisableConfirm(missedCallsTitle.getText().toString(), true, missedCallsSwitch, 1);
                } else {
                    // Turning a switch on records the client version at once. Turning it off
                    // records the version only if the user confirms in the second dialog.
                    persistPendingSetting();
                }
                markUserActionTaken();
            }
        });

        completedCallsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (completedCallsSwitch.isPressed()) {
                // Same flow as missed calls with the completed-calls flag and type 2. In
                // ccpaOnlyMode the flag does not block the change.
                if (settingsStore.hasCompletedCallsFlag() && !ccpaOnlyMode) {
                    completedCallsSwitch.setChecked(false);
                    handleFlagAction(new SettingType("CompletedCalls"), settingsStore.getCompletedCallsFlag());
                    return;
                }
                settingsStore.setCompletedCallsEnabled(isChecked);
                lastSwitch = completedCallsSwitch;
                settingsChanged = true;
                if (!isChecked) {
                    showDisableConfirm(completedCallsTitle.getText().toString(), true, completedCallsSwitch, 2);
                } else {
                    persistPendingSetting();
                }
                markUserActionTaken();
            }
        });

        noAnswerSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (noAnswerSwitch.isPressed()) {
                // Same flow with the dismissed-calls flag and type 3.
                if (settingsStore.hasDismissedCallsFlag() && !ccpaOnlyMode) {
                    noAnswerSwitch.setChecked(false);
                    handleFlagAction(new SettingType("DismissedCalls"), settingsStore.getDismissedCallsFlag());
                    return;
                }
                settingsStore.setDismissedCallsEnabled(isChecked);
                lastSwitch = noAnswerSwitch;
                settingsChanged = true;
                if (!isChecked) {
                    showDisableConfirm(noAnswerTitle.getText().toString(), true, noAnswerSwitch, 3);
                } else {
                    persistPendingSetting();
                }
            }
        });

        unknownCallerSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (unknownCallerSwitch.isPressed()) {
                // Same flow with the unknown-calls flag and type 4.
                if (settingsStore.hasUnknownCallsFlag() && !ccpaOnlyMode) {
                    unknownCallerSwitch.setChecked(false);
                    handleFlagAction(new SettingType("UnknownCalls"), settingsStore.getUnknownCallsFlag());
                    return;
                }
                settingsStore.setUnknownCallsEnabled(isChecked);
                lastSwitch = missedCallsSwitch;
                settingsChanged = true;
                if (!isChecked) {
                    showDisableConfirm(unknownCallerTitle.getText().toString(), true, unknownCallerSwitch, 4);
                } else {
                    persistPendingSetting();
                }
                markUserActionTaken();
            }
        });

        showCallerIdSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (showCallerIdSwitch.isPressed()) {
                // Here the flag check does not return. The flag action runs, and the store and the
                // contactsGranted field still receive isChecked.
                if (settingsStore.hasContactsFlag()) {
                    showCallerIdSwitch.setChecked(false);
                    handleFlagAction(new SettingType("Contacts"), settingsStore.getContactsFlag());
                }
                settingsStore.setContactsEnabled(isChecked);
                lastSwitch = missedCallsSwitch;
                contactsGranted = isChecked;
                settingsChanged = true;
                if (!isChecked) {
                    // Turning contacts off opens the confirmation with type 5. Neither dialog
                    // answer calls persistPendingSetting for this type.
                    showDisableConfirm(showCallerIdTitle.getText().toString(), true, showCallerIdSwitch, 5);
                }
                markUserActionTaken();
            }
        });

        locationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (locationSwitch.isPressed()) {
                // As with contacts, a location flag runs its action and the store still receives
                // isChecked; type 6 drives the confirmation.
                if (settingsStore.hasYourLocationFlag()) {
                    locationSwitch.setChecked(false);
                    handleFlagAction(new SettingType("YourLocation"), settingsStore.getYourLocationFlag());
                }
                settingsStore.setYourLocationEnabled(isChecked);
                lastSwitch = missedCallsSwitch;
                locationGranted = isChecked;
                settingsChanged = true;
                if (!isChecked) {
                    showDisableConfirm(locationTitle.getText().toString(), true, locationSwitch, 6);
                }
                markUserActionTaken();
            }
        });

        // No isPressed check here, so this also runs on programmatic changes from updateHints,
        // enableCallerId, disableCallerId or onRestoreInstanceState, whenever the checked value
        // actually changes. Each such change writes the store and sets settingsChanged.
        notificationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            settingsStore.setShowReminderEnabled(isChecked);
            tutorialsOn = isChecked;
            settingsChanged = true;
        });
        // Also unguarded. It stores the choice, sends DARK_MODE_EVENT as a local broadcast for
        // other listeners in the app, and repaints labels with applyTextColors.
        darkModeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                Calldorado.sendStat(context, "dark_mode_enabled");
            }
            InvestigationUtil.setDarkModeDefaultChecked(context, "dark_mod_default_checked", true);
            settingsStore.setDarkModeEnabled(isChecked);
            calldoradoApp.getConfigs().getCommunicationConfig().setCalldoradoStartCalled(isChecked);
            ClogLogger.debug(TAG, "darkmodeSwitch: " + settingsStore.isDarkModeEnabled() + " " + calldoradoApp.getConfigs().getCommunicationConfig().getImpersonationAppName());
            Intent intent = new Intent("DARK_MODE_EVENT");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

            applyTextColors();
        });

        // Toggles debug only when the header was tapped exactly twice within the two-second
        // window. For example, two taps and then this click flip the flag, while three taps do
        // not. The count resets to 0 on every click either way.
        versionRow.setOnClickListener(v -> {
            if (logoTapCount > 0 && logoTapCount == 2) {
                // The new debug state changes which version updateVersionText shows, so the text
                // is refreshed right after.
                calldoradoApp.getConfigs().getDebugConfig().setDebugEnabled(SettingsActivity.this, !calldoradoApp.getConfigs().getDebugConfig().isDebugEnabled());
                updateVersionText();
                SnackbarUtil.showSnackbar(SettingsActivity.this, versionRow, "" + calldoradoApp.getConfigs().getDebugConfig().isDebugEnabled());
            }
            logoTapCount = 0;
        });

        personalizationPref.setOnClickListener(v -> {
            CustomizationUtil.showMaterialDesignDialog(this,
                    LocalizedStrings.getInstance(context).privacyTitle,
                    LocalizedStrings.getInstance(context).privacyMessage,
                    LocalizedStrings.getInstance(getApplicationContext()).adsPrivacyAccept,
                    LocalizedStrings.getInstance(getApplicationContext()).okText.toUpperCase(),
                    new AdsPrivacyDialogListener(this));
        });

        // Kept in activeDialog because the consent-revocation cleanup later updates this same
        // dialog's text and buttons.
        deletePref.setOnClickListener(v -> {
            activeDialog = new ProgressDialog(
                    this,
                    LocalizedStrings.getInstance(this).deleteTitle,
                    LocalizedStrings.getInstance(this).deleteMessage,
                    LocalizedStrings.getInstance(this).yesText.toUpperCase(),
                    LocalizedStrings.getInstance(this).cancelText.toUpperCase(),
                    CalldoradoApplication.getInstance(this).getColors().getButtonColor(),
                    CalldoradoApplication.getInstance(this).getColors().getButtonColor(),
                    new DeleteDataDialogListener(this)
            );
        });

        // After show(), the web dialog is sized to the full screen width and the screen height
        // minus 50 px. A null window is caught, and the dialog then keeps its default size.
        privacyPref.setOnClickListener(v -> {
            StatsReceiver.broadCastSettingsClickEvents(context, "settings_click_readterms");

            Dialog dialog = new WebPageDialog(context, eulaUrl);
            dialog.show();
            try {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int screenHeight = metrics.heightPixels - 50;
                int screenWidth = metrics.widthPixels;
                dialog.getWindow().setLayout(screenWidth, screenHeight);
            } catch (NullPointerException n) {
            }
        });

        licensesPref.setOnClickListener(v -> {
            // Licenses open in their own activity; nothing comes back from it.
            Intent i = new Intent(this, LicensesActivity.class);
            startActivity(i);
        });

        // The opened stat is sent on every click. The disabled stat is sent only after the user
        // confirms in showConfirmDialog.
        ccpaPref.setOnClickListener(v -> {
            showConfirmDialog(LocalizedStrings.getInstance(this).ccpaPref, LocalizedStrings.getInstance(this).ccpaBody,
                    () -> StatsReceiver.broadcastStats(this, "california_state_legislation_settings_disabled", null));
            StatsReceiver.broadcastStats(this, "california_state_legislation_settings_opened", null);
        });

        coloradoPref.setOnClickListener(v -> {
            showConfirmDialog(LocalizedStrings.getInstance(this).coloradoTitle, LocalizedStrings.getInstance(this).coloradoBody,
                    () -> StatsReceiver.broadcastStats(this, "colorado_state_legislation_settings_disabled", null));
            StatsReceiver.broadcastStats(this, "colorado_state_legislation_settings_opened", null);
        });

        utahPref.setOnClickListener(v -> {
            showConfirmDialog(LocalizedStrings.getInstance(this).utahTitle, LocalizedStrings.getInstance(this).utahBody,
                    () -> StatsReceiver.broadcastStats(this, "utah_state_legislation_settings_disabled", null));
            StatsReceiver.broadcastStats(this, "utah_state_legislation_settings_opened", null);
        });

        connecticutPref.setOnClickListener(v -> {
            showConfirmDialog(LocalizedStrings.getInstance(this).connecticutTitle, LocalizedStrings.getInstance(this).connecticutBody,
                    () -> StatsReceiver.broadcastStats(this, "connecticut_state_legislation_settings_disabled", null));
            StatsReceiver.broadcastStats(this, "connecticut_state_legislation_settings_opened", null);
        });

        virginiaPref.setOnClickListener(v -> {
            showConfirmDialog(LocalizedStrings.getInstance(this).virginiaTitle, LocalizedStrings.getInstance(this).virginiaBody,
                    () -> StatsReceiver.broadcastStats(this, "virginia_state_legislation_settings_disabled", null));
            StatsReceiver.broadcastStats(this, "virginia_state_legislation_settings_opened", null);
        });

        // Uses the overlay strings set by updatePermissionHints. Until that method has run, all
        // three are empty.
        limitDataCcpaPref.setOnClickListener(v -> {
            new ProgressDialog(
                    this, overlayAction, overlayTitle,
                    LocalizedStrings.getInstance(this).yesText.toUpperCase(), overlayButton,
                    CalldoradoApplication.getInstance(this).getColors().getButtonColor(),
                    CalldoradoApplication.getInstance(this).getColors().getButtonColor(),
                    new LocationPermissionDialogListener(this)
            );
        });

        // The three report parts are joined with a blank line between each.
        reportPref.setOnClickListener(v -> {
            CustomizationUtil.showMaterialDesignDialog(
                    this,
                    LocalizedStrings.getInstance(context).reportTitle,
                    LocalizedStrings.getInstance(context).reportPart1
                            + "\n\n"
                            + LocalizedStrings.getInstance(context).reportPart2
                            + "\n\n"
                            + LocalizedStrings.getInstance(context).reportPart3,
                    LocalizedStrings.getInstance(context).reportPositive,
                    LocalizedStrings.getInstance(context).okText,
                    new EmailDialogListener(this)
            );
        });

        // The GUID is read once here. The long-press copies this captured value, while
        // onLoadingFinished refreshes only the displayed text.
        final Configs appConfigs = CalldoradoApplication.getInstance(this).getConfigs();
        final String clientId = appConfigs.getClientConfig().getGuid();
        clientIdText.setOnLongClickListener(v -> {
            // Copies the ID as plain text labelled ClientID, then confirms with a short toast.
            // Returning true consumes the long press.
            ClipboardManager cb = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("ClientID", clientId);
            cb.setPrimaryClip(clipData);
            Toast.makeText(context, "Client ID is copied to clipboard", Toast.LENGTH_SHORT).show();
            return true;
        });

        // Sets this screen's callback on the events-manager singleton. Only the finished event
        // does work: it re-reads the GUID and redisplays it.
        CalldoradoEventsManager.getInstance().setCalldoradoEventCallback(new CalldoradoEventsManager.CalldoradoEventCallback() {
            @Override
            public void onLoadingStarted() { }

            @Override
            public void onLoadingFinished() {
                if (SettingsActivity.this != null && clientIdText != null) {
                    String clientId = appConfigs.getClientConfig().getGuid();
                    clientIdText.setText("Client ID " + clientId);
                }
            }

            @Override
            public void onLoadingError(String error) { }
        });

        // Tapping a hint runs the flag action for that row's setting, the same thing a flagged
        // toggle does. The realtime hint uses the missed-calls flag, as its row does.
        realtimeRowPermission.setOnClickListener(view -> {
            handleFlagAction(new SettingType("MissedCalls"), settingsStore.getMissedCallsFlag());
        });

        missedCallsPermission.setOnClickListener(view -> {
            handleFlagAction(new SettingType("MissedCalls"), settingsStore.getMissedCallsFlag());
        });

        completedCallsPermission.setOnClickListener(view -> {
            handleFlagAction(new SettingType("CompletedCalls"), settingsStore.getCompletedCallsFlag());
        });

        noAnswerPermission.setOnClickListener(view -> {
            handleFlagAction(new SettingType("DismissedCalls"), settingsStore.getDismissedCallsFlag());
        });

        unknownCallerPermission.setOnClickListener(view -> {
            handleFlagAction(new SettingType("UnknownCalls"), settingsStore.getUnknownCallsFlag());
        });

        showCallerIdPermission.setOnClickListener(view -> {
            handleFlagAction(new SettingType("Contacts"), settingsStore.getContactsFlag());
        });

        locationPermissionText.setOnClickListener(view -> {
            handleFlagAction(new SettingType("YourLocation"), settingsStore.getYourLocationFlag());
        });

        // Row clicks mark the switch as pressed before toggle(), so the isPressed guard in its
        // listener treats the click as a user action.
        binding.darkMode.getLayout().setOnClickListener(view -> {
            darkModeSwitch.setPressed(true);
            darkModeSwitch.toggle();
        });

        binding.missedCalls.getLayout().setOnClickListener(view -> {
            missedCallsSwitch.setPressed(true);
            missedCallsSwitch.toggle();
        });

        binding.completedCalls.getLayout().setOnClickListener(view -> {
            completedCallsSwitch.setPressed(true);
            completedCallsSwitch.toggle();
        });

        binding.noAnswer.getLayout().setOnClickListener(view -> {
            noAnswerSwitch.setPressed(true);
            noAnswerSwitch.toggle();
        });

        binding.unknowCaller.getLayout().setOnClickListener(view -> {
            unknownCallerSwitch.setPressed(true);
            unknownCallerSwitch.toggle();
        });

        binding.showCallerId.getLayout().setOnClickListener(view -> {
            showCallerIdSwitch.setPressed(true);
            showCallerIdSwitch.toggle();
        });

        binding.location.getLayout().setOnClickListener(view -> {
            locationSwitch.setPressed(true);
            locationSwitch.toggle();
        });

        binding.notification.getLayout().setOnClickListener(view -> {
            notificationSwitch.setPressed(true);
            notificationSwitch.toggle();
        });
    }

    /**
     * Positive withdraws acceptance, turns off third-party libraries for CCPA and deletes in-app
     * data, then shows a toast and runs the caller's stat callback. Negative only dismisses.
     */
    private void showConfirmDialog(String title, String text, final ActionCallback callback) {
        activeDialog = new ProgressDialog(
                this,
                title,
                text,
                LocalizedStrings.getInstance(this).yesText.toUpperCase(),
                LocalizedStrings.getInstance(this).dismissText.toUpperCase(),
                CalldoradoApplication.getInstance(this).getColors().getButtonColor(),
                CalldoradoApplication.getInstance(this).getColors().getButtonColor(),
                new ProgressDialog.ClickListener() {
                    @Override
                    public void onNegative(ProgressDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositive(ProgressDialog dialog) {
                        configs.getPermissionsConfig().setCdoAccepted(false);
                        ThirdPartyLibraries.disableForCcpa(
                                SettingsActivity.this
                        );
                        ThirdPartyLibraries.deleteMyDataInApp(
                                SettingsActivity.this
                        );
                        Toast.makeText(SettingsActivity.this, LocalizedStrings.getInstance(SettingsActivity.this).deletedToast, Toast.LENGTH_LONG).show();
                        callback.run();
                        dialog.dismiss();
                    }
                }
        );
    }

    /**
     * Lets each legislation row supply the stat it sends after the user confirms.
     */
    private interface ActionCallback {
        void run();
    }

    /**
     * Debug mode shows versionName; otherwise the SDK version is shown. Staging appends
     * "(staging)" with no space, giving "<label> <version>(staging)". clientVersion keeps only the
     * version, without label or suffix.
     */
    private void updateVersionText() {
        String debugText;

        if (calldoradoApp.getConfigs().getCommunicationConfig().isStagingMode()) {
            debugText = "(staging)";
        } else {
            debugText = "";
        }

        clientVersion = "";
        String displayVersion;
        if (calldoradoApp.getConfigs().getDebugConfig().isDebugEnabled()) {
            displayVersion = LocalizedStrings.getInstance(this).versionLabel + " " + calldoradoApp.getVersionName();
            clientVersion = calldoradoApp.getVersionName();
        } else {
            displayVersion = LocalizedStrings.getInstance(this).versionLabel + " " + calldoradoApp.getCdoVersion();
            clientVersion = calldoradoApp.getCdoVersion();
        }

        String versionWithDebugText = displayVersion + debugText;
        versionTitle.setText(versionWithDebugText);
    }

    /**
     * Relies on clientVersion set by updateVersionText. The field is null until setTexts runs, so
     * isEmpty() would throw if this ran earlier.
     */
    private void persistPendingSetting() {

        if (configs != null && configs.getClientConfig() != null && !clientVersion.isEmpty()) {
            configs.getClientConfig().setSettingsChangedVersion(clientVersion);
        }
    }

    /**
     * Flag value 1 requests the permission the setting needs: phone state for the four call types,
     * contacts, or coarse location. Flag value 0, which checkConsentState sets when consent is
     * missing, opens the EULA dialog. Other values only log.
     */
    private void handleFlagAction(SettingType settingType, SettingFlag flag) {
        ClogLogger.debug(TAG, "handleActionForFlag: " + SettingFlag.getFlagLabel(this, flag));

        switch (flag.getFlag()) {
            case 1:
                if ("MissedCalls".equals(settingType.getType())
                        || "CompletedCalls".equals(settingType.getType())
                        || "DismissedCalls".equals(settingType.getType())
                        || "UnknownCalls".equals(settingType.getType())) {
                    requestPermission("android.permission.READ_PHONE_STATE");
                } else if ("Contacts".equals(settingType.getType())) {
                    requestPermission("android.permission.WRITE_CONTACTS");
                } else if ("YourLocation".equals(settingType.getType())) {
                    requestPermission("android.permission.ACCESS_COARSE_LOCATION");
                } else {
                    ClogLogger.debug(TAG, "handleActionForFlag: N/A");
                }
                break;

            case 0:
                // On acceptance, checks the realtime switch, reloads the store and enables every
                // call type. Acceptance is then recorded through three separate acceptance calls.
                // Finally it asks for missing permissions, rebuilds the layout, re-applies all
                // switches and saves the opt-in prefs.
                DialogHandler.showEulaDialog(this, () -> {
                    realtimeSwitch.setChecked(true);
                    settingsStore.loadSettings();
                    settingsStore.enableAllCallTypes();

                    PermissionsUtil.acceptCalldorado(SettingsActivity.this, true, false);
                    PermissionsUtil.acceptConditions(SettingsActivity.this, "eula,privacy");
                    Map<Calldorado.Condition, Boolean> map = new HashMap<>();
                    map.put(Calldorado.Condition.EULA, true);
                    map.put(Calldorado.Condition.PRIVACY_POLICY, true);
                    Calldorado.acceptConditions(SettingsActivity.this, map);
                    // Requested before updateLayoutVisibility. The permission result arrives later
                    // in onRequestPermissionsResult, so the layout built here may still show
                    // permission hints.
                    requestAllPermissions();
                    updateLayoutVisibility();
                    enableCallerId();

                    saveOptInPrefs(true, true);
                });

                break;
            default:
                break;
        }
    }

    /**
     * commit() writes synchronously, and each key goes through its own editor, so the second write
     * starts only after the first has finished.
     */
    private void saveOptInPrefs(boolean eula, boolean privacy) {
        SharedPreferences prefs = getSharedPreferences("optin_prefs", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("optin_eula_accepted", eula).commit();
        prefs.edit().putBoolean("optin_pp_accepted", privacy).commit();
    }

    /**
     * Blocking mode 0, or the active-but-not-visible case, keeps the row gone; hideHiddenViews has
     * already hidden it. Mode 2 shows the row always, and mode 1 shows it only while blocking is
     * activated.
     */
    private void setUpBlocking() {
        CalldoradoApplication calldoradoApplication = CalldoradoApplication.getInstance(this
                .getApplicationContext());
        int blockMode = CalldoradoApplication.getInstance(this).getConfigs().getFeaturesConfig().getBlockingMode();
        boolean isBlockingActivated = calldoradoApplication.getConfigs().getFeaturesConfig().isBlockingActivated();
        ClogLogger.debug(TAG, "isBlockingActivated = " + isBlockingActivated);
        if (blockMode == 0 || ClientConfig.isActiveButNotVisibleBlockingEnabled(this)) {
            if (isBlockingActivated) {
                blockingRow.setVisibility(View.GONE);
                ClogLogger.error(TAG, "Blocking deactivated by CDO server");
            }
        } else if (blockMode == 2 || (blockMode == 1 && isBlockingActivated)) {
            blockingRow.setVisibility(View.VISIBLE);
        }
        // Below API 29 the block screen opens directly. From API 29 the app must hold the
        // call-screening role: if it does, the screen opens; if not, the role request returns to
        // onActivityResult with code 1988. If the role is unavailable, the click does nothing.
        blockingRow.setOnClickListener(view -> {
            if (Build.VERSION.SDK_INT < 29) {
                openBlockActivity();
            } else {
                RoleManager roleManager = context.getSystemService(RoleManager.class);
                if (roleManager.isRoleAvailable(RoleManager.ROLE_CALL_SCREENING)) {
                    if (roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING)) {
                        openBlockActivity();
                    } else {
                        startActivityForResult(roleManager.createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING), 1988);
                    }
                }
            }
        });
    }

    /**
     * Prefers the host app's block activity named in config, loaded by class name. Any exception,
     * such as an unknown class, falls back to the built-in BlockActivity. The stat records which
     * screen opened.
     */
    private void openBlockActivity() {
        String hostAppActivity = calldoradoApp.getConfigs().getFeaturesConfig().getHostAppActivity();
        ClogLogger.debug(TAG, "Settings block item pressed    hostAppActivity = " + hostAppActivity);
        if (hostAppActivity != null) {
            try {
                StatsReceiver.broadcastStats(this, "call_blocking_settings_local_ui", null);
                Class<?> blockingActivityClass = Class.forName(hostAppActivity);
                Intent blockingActivity = new Intent(this, blockingActivityClass);
                // Extra that lets the host activity tell it was opened from these settings.
                blockingActivity.putExtra("fromCalldorado", true);
                startActivity(blockingActivity);
            } catch (Exception e) {
                StatsReceiver.broadcastStats(this, "call_blocking_settings_cdo_ui", null);
                ClogLogger.error(TAG, "Failed to start designated block Activity: " + hostAppActivity + " Make sure to give a full path like com.appname.ActivityName");
                Intent blockScreen = new Intent(this, BlockActivity.class);
                // The built-in screen starts in a new task that stays out of recents, so it does
                // not sit in this activity's back stack.
                blockScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(blockScreen);
            }
        } else {
            StatsReceiver.broadcastStats(this, "call_blocking_settings_cdo_ui", null);
            ClogLogger.debug(TAG, "Blocking activated and CDO set to manage blocking");
            Intent blockScreen = new Intent(this, BlockActivity.class);
            blockScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(blockScreen);
        }

    }

    /**
     * Shows every caller-ID row, then writes true to the seven stored switches and checks them. Of
     * these switches only notification lacks a guard, so only its listener reacts. updateHints at
     * the end may uncheck rows that still carry a flag.
     */
    private void enableCallerId() {
        // Drops the opt-out and off events, so only the on event is left for this visit.
        statEvents.remove("settings_opt_out");
        statEvents.remove("settings_click_realtimecaller_off");
        statEvents.addEvent("settings_click_realtimecaller_on");
        realtimeCallerIdRow.setVisibility(View.GONE);
        extraCategory.setVisibility(View.VISIBLE);
        otherCategory.setVisibility(View.VISIBLE);
        callerIdCategory.setVisibility(View.VISIBLE);
        realtimeCallerIdRow.setBackground(getResources().getDrawable(R.drawable.cdo_custom_ripple));
        realtimeTitle.setText(LocalizedStrings.getInstance(this).realtimeTitle);
        realtimeSummary.setText(LocalizedStrings.getInstance(this).realtimeSummary);
        missedCallsRow.setVisibility(View.VISIBLE);
        completedCallsRow.setVisibility(View.VISIBLE);
        noAnswerRow.setVisibility(View.VISIBLE);
        missedCallsRow.setVisibility(View.VISIBLE);
        showCallerIdRow.setVisibility(View.VISIBLE);
        locationRow.setVisibility(View.VISIBLE);
        notificationRow.setVisibility(View.VISIBLE);
        unknownCallerRow.setVisibility(View.VISIBLE);
        settingsStore.setMissedCallsEnabled(true);
        settingsStore.setUnknownCallsEnabled(true);
        settingsStore.setDismissedCallsEnabled(true);
        settingsStore.setCompletedCallsEnabled(true);
        settingsStore.setContactsEnabled(true);
        settingsStore.setYourLocationEnabled(true);
        settingsStore.setShowReminderEnabled(true);
        missedCallsSwitch.setChecked(true);
        unknownCallerSwitch.setChecked(true);
        noAnswerSwitch.setChecked(true);
        completedCallsSwitch.setChecked(true);
        showCallerIdSwitch.setChecked(true);
        locationSwitch.setChecked(true);
        notificationSwitch.setChecked(true);
        personalizationPref.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        deletePref.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        privacyPref.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        licensesPref.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        ccpaPref.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        coloradoPref.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        utahPref.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        connecticutPref.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        virginiaPref.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        limitDataCcpaPref.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        reportPref.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        // Lets the store re-derive its flags from the current permissions before updateHints reads
        // them.
        settingsStore.applyPermissionDefaults();
        updateHints();
    }

    /**
     * Hides every detailed row and sets the realtime row's disabled texts. Stored values and
     * switches are cleared only when the missed-calls flag is not 4. With flag 4 the stored
     * choices and switch positions are kept.
     */
    private void disableCallerId() {
        statEvents.addEvent("settings_opt_out");
        statEvents.remove("settings_click_realtimecaller_on");
        statEvents.addEvent("settings_click_realtimecaller_off");
        extraCategory.setVisibility(View.GONE);
        otherCategory.setVisibility(View.GONE);
        callerIdCategory.setVisibility(View.GONE);
        realtimeCallerIdRow.setBackground(getResources().getDrawable(R.drawable.cdo_custom_preference_color));
        realtimeTitle.setText(LocalizedStrings.getInstance(this).realtimeDisabledTitle);
        realtimeSummary.setText(LocalizedStrings.getInstance(this).realtimeDisabledSummary);
        missedCallsRow.setVisibility(View.GONE);
        completedCallsRow.setVisibility(View.GONE);
        noAnswerRow.setVisibility(View.GONE);
        missedCallsRow.setVisibility(View.GONE);
        unknownCallerRow.setVisibility(View.GONE);
        showCallerIdRow.setVisibility(View.GONE);
        locationRow.setVisibility(View.GONE);
        notificationRow.setVisibility(View.GONE);
        if (settingsStore.getMissedCallsFlag().getFlag() != 4) {
            settingsStore.setMissedCallsEnabled(false);
            settingsStore.setCompletedCallsEnabled(false);
            settingsStore.setDismissedCallsEnabled(false);
            settingsStore.setUnknownCallsEnabled(false);
            settingsStore.setContactsEnabled(false);
            settingsStore.setYourLocationEnabled(false);
            settingsStore.setShowReminderEnabled(false);
            missedCallsSwitch.setChecked(false);
            unknownCallerSwitch.setChecked(false);
            noAnswerSwitch.setChecked(false);
            completedCallsSwitch.setChecked(false);
            showCallerIdSwitch.setChecked(false);
            locationSwitch.setChecked(false);
            notificationSwitch.setChecked(false);
        }
        personalizationPref.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        deletePref.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        privacyPref.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        licensesPref.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        ccpaPref.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        coloradoPref.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        utahPref.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        connecticutPref.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        virginiaPref.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        limitDataCcpaPref.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
        reportPref.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
    }

    /**
     * Two-step confirmation. On the first dialog, yes restores the setting and no opens the second
     * dialog. On the second, yes also restores the setting and no confirms the disable. type picks
     * the setting: 1 missed, 2 completed, 3 dismissed, 4 unknown, 5 contacts, 6 location.
     */
    private void showDisableConfirm(String title, boolean first, SwitchCompat cb, int type) {
        if (first) {
            CustomizationUtil.showNewSettingsDesignDialog(this, title,
                    LocalizedStrings.getInstance(this).firstMessage,
                    LocalizedStrings.getInstance(this).positiveText,
                    LocalizedStrings.getInstance(this).negativeText,
                    new CustomizationUtil.MaterialDialogListener() {
                        @Override
                        public void onButtonYes(Dialog dialog) {
                            dialog.dismiss();
                            // Puts the switch back on, because the listener has already written
                            // false to the store and unchecked it.
                            cb.setChecked(true);
                            switch (type) {
                                case 1:
                                    settingsStore.setMissedCallsEnabled(true);
                                    break;
                                case 2:
                                    settingsStore.setCompletedCallsEnabled(true);
                                    break;
                                case 3:
                                    settingsStore.setDismissedCallsEnabled(true);
                                    break;
                                case 4:
                                    settingsStore.setUnknownCallsEnabled(true);
                                    break;
                                case 5:
                                    settingsStore.setContactsEnabled(true);
                                    break;
                                case 6:
                                    settingsStore.setYourLocationEnabled(true);
                                    break;
                                default:
                                    break;
                            }
                        }

                        @Override
                        public void onButtonNo(Dialog dialog) {
                            dialog.dismiss();
                            showDisableConfirm(title, false, cb, type);
                        }
                    });
        } else {
            CustomizationUtil.showNewSettingsDesignDialog(this,
                    LocalizedStrings.getInstance(this).disableTitle,
                    LocalizedStrings.getInstance(this).disableMessage,
                    LocalizedStrings.getInstance(this).positiveText,
                    LocalizedStrings.getInstance(this).negativeText,
                    new CustomizationUtil.MaterialDialogListener() {
                        @Override
                        public void onButtonYes(Dialog dialog) {
                            ClogLogger.debug(TAG, "callback yes on disable CDO = diable");
                            dialog.dismiss();
                            cb.setChecked(true);
                            switch (type) {
                                case 1:
                                    settingsStore.setMissedCallsEnabled(true);
                                    break;
                                case 2:
                                    settingsStore.setCompletedCallsEnabled(true);
                                    break;
                                case 3:
                                    settingsStore.setDismissedCallsEnabled(true);
                                    break;
                                case 4:
                                    settingsStore.setUnknownCallsEnabled(true);
                                    break;
                                case 5:
                                    settingsStore.setContactsEnabled(true);
                                    break;
                                case 6:
                                    settingsStore.setYourLocationEnabled(true);
                                    break;
                                default:
                                    break;
                            }
                        }

                        @Override
                        public void onButtonNo(Dialog dialog) {
                            dialog.dismiss();
                            // The four call types record the client version before being stored as
                            // off. Contacts and location are only stored.
                            switch (type) {
                                case 1:
                                    persistPendingSetting();
                                    settingsStore.setMissedCallsEnabled(false);
                                    break;
                                case 2:
                                    persistPendingSetting();
                                    settingsStore.setCompletedCallsEnabled(false);
                                    break;
                                case 3:
                                    persistPendingSetting();
                                    settingsStore.setDismissedCallsEnabled(false);
                                    break;
                                case 4:
                                    persistPendingSetting();
                                    settingsStore.setUnknownCallsEnabled(false);
                                    break;
                                case 5:
                                    settingsStore.setContactsEnabled(false);
                                    break;
                                case 6:
                                    settingsStore.setYourLocationEnabled(false);
                                    break;
                                default:
                                    break;
                            }
                            // Once all four call types are off, the realtime row returns and the
                            // screen switches to the disabled layout. Contacts and location alone
                            // do not count here.
                            if (!settingsStore.isMissedCallsEnabled() && !settingsStore.isCompletedCallsEnabled() && !settingsStore.isDismissedCallsEnabled() &&
                                    !settingsStore.isUnknownCallsEnabled()) {
                                realtimeCallerIdRow.setVisibility(View.VISIBLE);
                                realtimeSwitch.setChecked(false);
                                disableCallerId();
                            }
                        }
                    });
        }
    }

    /**
     * Does nothing unless the interstitial manager reports ready. The zone must also be in the ad
     * zone list. The enter zone shows the loading overlay and starts a timeout; the exit zone only
     * preloads and attaches a listener.
     */
    private void loadInterstitial(String zone) {
        if (!InterstitialManager.isInterstitialReady(this, false)) {
            return;
        }
        // Makes onStop hide a showing enter interstitial when the user leaves.
        interstitialPending = true;
        final AdZoneList list = CalldoradoApplication.getInstance(this).getAdManager().getZoneList();
        final InterstitialManager manager = InterstitialManager.getInstance(this);
        // init runs on every call, even when the zone turns out to be missing from the list.
        manager.init(this);
        if (list != null && list.containsZone(zone)) {
            ClogLogger.debug(TAG, "Zonelist size is: " + list.size() + " long");
            ClogLogger.debug(TAG, "Loading zone = " + zone);
            if ("settings_enter_interstitial".equals(zone)) {
                ClogLogger.debug(TAG, "il has result for zone zone");
                // The overlay covers the settings until the enter interstitial loads or the
                // timeout handler reacts.
                interstitialLoadLayout.setVisibility(View.VISIBLE);

                manager.loadInterstitial(zone, new EnterInterstitialCallback(this, manager, zone));
                startInterstitialTimeoutHandler();

            } else if ("settings_exit_interstitial".equals(zone)) {

                // When the exit ad is ready, a listener is attached to its loader. That listener
                // destroys the loader and removes it from the manager's list once the ad closes.
                manager.loadInterstitial(zone, new EventCallback() {
                    @Override
                    public void onEvent() {
                        ClogLogger.info(TAG, "Exit interstitial ready");
                        final NamedItemList loaders = manager.getLoaderList();

                        if (loaders == null || loaders.findByKey(zone) == null) {
                            return;
                        }

                        ClogLogger.debug(TAG, "Getting loader from list");
                        final InterstitialSerialLoader loader = loaders.findByKey(zone);
                        if (loader == null) {
                            return;
                        }
                        ClogLogger.debug(TAG, "List not null, setting interface");

                        loader.setInterstitialListener(new ReportListener() {
                            @Override
                            public void onSuccess() {}

                            @Override
                            public void onError(int errorcode) {}

                            @Override
                            public void onComplete() {
                                ClogLogger.debug(TAG, "Interstitial closed");
                                loader.destroy();
                                loaders.remove(loader);
                            }
                        });
                    }

                    @Override
                    public void onClose() {
                        ClogLogger.info(TAG, "Exit interstitial failed");
                    }
                });
            }
            ClogLogger.debug(TAG, "Loading " + zone);
        } else {
            ClogLogger.error(TAG, "All zones are null or no interstitial zones detected");
        }
    }

    /**
     * Full-screen white overlay, clickable and focusable so touches do not reach the settings
     * beneath while the enter interstitial loads. It stays hidden until loadInterstitial shows it.
     * The spinner is 100 dp square with 10 dp bottom padding, above 28 dp grey loading text.
     */
    private void addLoadingOverlay(ConstraintLayout baseConstraintLayout) {
        interstitialLoadLayout = new LinearLayout(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        interstitialLoadLayout.setLayoutParams(params);
        interstitialLoadLayout.setClickable(true);
        interstitialLoadLayout.setFocusable(true);
        interstitialLoadLayout.setOrientation(LinearLayout.VERTICAL);
        interstitialLoadLayout.setGravity(Gravity.CENTER);
        interstitialLoadLayout.setVisibility(View.GONE);
        interstitialLoadLayout.setBackgroundColor(Color.WHITE);

        ProgressBar spinner = new ProgressBar(this);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(CustomizationUtil.dpToPx(this, 100),
                CustomizationUtil.dpToPx(this, 100));
        spinner.setLayoutParams(params1);
        spinner.setPadding(0, 0, 0, CustomizationUtil.dpToPx(this, 10));
        TextView text = new TextView(this);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        text.setLayoutParams(params2);
        text.setSingleLine();
        text.setText(LocalizedStrings.getInstance(this).loadingText);
        text.setTextColor(Color.parseColor("#919191"));
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
        interstitialLoadLayout.addView(spinner);
        interstitialLoadLayout.addView(text);
        baseConstraintLayout.addView(interstitialLoadLayout);
    }

    /**
     * Runs on each UPDATE_SETTINGS_ACTION broadcast: the consent check first, then the re-opt-in
     * logic that reads its result.
     */
    private void refreshSettings() {
        checkConsentState();
        checkReoptinDialog();
    }

    /**
     * With any call type on, marks re-opt-in as required for later. With all four off, re-opt-in
     * required and acceptance present, it clears the requirement so the dialog appears only once,
     * shows a non-cancelable dialog, and then initializes ads. Personalization is hidden whenever
     * the permissions config is disabled.
     */
    private void checkReoptinDialog() {
        ClogLogger.debug(TAG, "Setting parameters: " + settingsStore.toString());
        if (settingsStore.isMissedCallsEnabled() || settingsStore.isCompletedCallsEnabled() ||
                settingsStore.isDismissedCallsEnabled() || settingsStore.isUnknownCallsEnabled()) {
            statEvents.remove("settings_opt_out");
            // Removing the opt-out stat here keeps an earlier disable from being reported once a
            // call type is back on.
            CalldoradoApplication.getInstance(context).getConfigs().
                    getHostAppConfig().setReoptinRequired(true);
            ClogLogger.debug(TAG, "Enable caller ID checkboxes");
        } else {
            if (CalldoradoApplication.getInstance(context).getConfigs().getHostAppConfig().isReoptinRequired()) {
                if (PermissionsUtil.isCalldoradoAccepted(context)) {
                    CalldoradoApplication.getInstance(context).getConfigs()
                            .getHostAppConfig().setReoptinRequired(false);
                    final Dialog materialDesignDialog = CustomizationUtil.getMaterialDesignDialog(this,
                            LocalizedStrings.getInstance(context).permissionTitle,
                            LocalizedStrings.getInstance(context).reoptinMessage,
                            LocalizedStrings.getInstance(context).reoptinButton,
                            null,
                            new CustomizationUtil.MaterialDialogListener() {
                                @Override
                                public void onButtonYes(Dialog dialog) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                        recordReoptinActivation();
                                    }
                                }

                                @Override
                                public void onButtonNo(Dialog dialog) {
                                }
                            });

                    // Returns true for every key, so the dialog consumes all of them. Back counts
                    // as an activation, as the button does.
                    materialDesignDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                            ClogLogger.debug(TAG, "back from reoptin/reactivate dialog");
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                recordReoptinActivation();
                            }
                            return true;
                        }
                    });

                    materialDesignDialog.setCancelable(false);
                    materialDesignDialog.show();
                }
            }
            // Ads are initialized whenever all call types are off, whether or not the dialog was
            // shown.
            CalldoradoApplication.getInstance(context).initAds(
                    context
            );
        }
        if (!CalldoradoApplication.getInstance(context).getConfigs().getPermissionsConfig().isEnabled()) {
            ClogLogger.debug(TAG, "deactivated");
            personalizationPref.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the configured trigger's date only when that trigger is active for the settings screen;
     * otherwise it passes a null trigger.
     */
    private void recordReoptinActivation() {
        statEvents.addEvent("settings_opt_out");
        if (PermissionsUtil.isTriggerActivated(configs.getPermissionsConfig().getTrigger(), "settings")) {
            PermissionsUtil.setDialogActivationDate(context, configs.getPermissionsConfig().getTrigger());
        } else {
            PermissionsUtil.setDialogActivationDate(context, null);
        }

    }

    /**
     * Called from onStop. The store is saved every time; the rest runs only when something
     * changed. Stats from trackSettingChanges and earlier handlers are flushed last, even when
     * nothing changed.
     */
    private void persistSettingsChanges() {
        ClogLogger.info(TAG, settingsStore.toString());
        settingsStore.saveSettings();
        if (settingsChanged) {
            // Cleared first, so a later onStop without new changes skips this block.
            settingsChanged = false;
            Setting newSettings = new Setting(
                    settingsStore.isDismissedCallsEnabled(),
                    settingsStore.isContactsEnabled(),
                    settingsStore.isMissedCallsEnabled(),
                    settingsStore.isContactsEnabled(),
                    settingsStore.isCompletedCallsEnabled(),
                    settingsStore.isContactsEnabled(),
                    settingsStore.isUnknownCallsEnabled(),
                    settingsStore.isYourLocationEnabled(),
                    overlayHandled,
                    settingsStore.isShowReminderEnabled());
            Configs appConfigs = CalldoradoApplication.getInstance(this).getConfigs();
            // Saved with flag value -1, the value that updateHints treats as no realtime hint.
            appConfigs.getHostAppConfig().saveSettings(newSettings, new SettingFlag(-1));
            // Broadcasts only the fields that differ between the host config's previous settings
            // and the new ones.
            sendSettingsChangedEvent(appConfigs.getHostAppConfig().getPreviousSettings(), newSettings);
            // Advances the stored last after-call day by one on every saved change.
            appConfigs.getCommunicationConfig().setLastAftercallDay(appConfigs.getCommunicationConfig().getLastAftercallDay() + 1);

            // With acceptance present and at least one setting on, pending re-opt-in notifications
            // are removed and the dialog activation date is reset.
            if (PermissionsUtil.isCalldoradoAccepted(this) && !newSettings.isAllDisabled()) {
                NotificationUtil.removeAllExistingReoptinNotifications(this);
                NotificationUtil.cancelAllScheduledReoptinNotifications(this);
                PermissionsUtil.setDialogActivationDate(this, null);
            }
            new ConfigChangeNotifier().notifyChange(this, "settings");

            // An external event goes out when no call type is left enabled.
            if (!settingsStore.isAnyCallSettingEnabled()) {
                ClogLogger.debug(TAG, "sending sets firebase event");
                IntentUtil.sendFirebaseEventIfPossible(this,
                        "settings_cdo_disabled",
                        IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, "user_changed_settings_to_disabled");
            }
        }
        trackSettingChanges();
        if (!statEvents.isEmpty()) {
            StatsReceiver.broadCastSettingsClickEvents(this, statEvents);
            statEvents.clear();
        }
    }

    /**
     * Compares current store values to the initial fields from bindViews. Those fields are never
     * refreshed, so each onStop reports differences from the state at creation. Dark mode reports
     * only a change to enabled.
     */
    private void trackSettingChanges() {
        if (initialMissedCall != settingsStore.isMissedCallsEnabled()) {
            if (settingsStore.isMissedCallsEnabled()) {
                statEvents.addEvent("settings_click_missedcall_on");
            } else {
                statEvents.addEvent("settings_click_missedcall_off");
            }
        }

        if (initialCompletedCall != settingsStore.isCompletedCallsEnabled()) {
            if (settingsStore.isCompletedCallsEnabled()) {
                statEvents.addEvent("settings_click_completedcall_on");
            } else {
                statEvents.addEvent("settings_click_completedcall_off");
            }
        }

        if (initialNoAnswer != settingsStore.isDismissedCallsEnabled()) {
            if (settingsStore.isDismissedCallsEnabled()) {
                statEvents.addEvent("settings_click_noanswer_on");
            } else {
                statEvents.addEvent("settings_click_noanswer_off");
            }
        }

        if (initialUnknownCaller != settingsStore.isUnknownCallsEnabled()) {
            if (settingsStore.isUnknownCallsEnabled()) {
                statEvents.addEvent("settings_click_unknowncaller_on");
            } else {
                statEvents.addEvent("settings_click_unknowncaller_off");
            }
        }

        if (initialContacts != settingsStore.isContactsEnabled()) {
            if (settingsStore.isContactsEnabled()) {
                statEvents.addEvent("settings_click_showforcontacts_on");
            } else {
                statEvents.addEvent("settings_click_showforcontacts_off");
            }
        }

        if (initialLocation != settingsStore.isYourLocationEnabled()) {
            if (settingsStore.isYourLocationEnabled()) {
                statEvents.addEvent("settings_click_uselocation_on");
            } else {
                statEvents.addEvent("settings_click_uselocation_off");
            }
        }

        if (initialTutorials != settingsStore.isShowReminderEnabled()) {
            if (settingsStore.isShowReminderEnabled()) {
                statEvents.addEvent("settings_click_showtutorials_on");
            } else {
                statEvents.addEvent("settings_click_showtutorials_off");
            }
        }

        if (initialDarkMode != settingsStore.isDarkModeEnabled() && settingsStore.isDarkModeEnabled()) {
            statEvents.addEvent("dark_mode_enabled");
        }

    }

    /**
     * Unregistering first means repeated calls leave exactly one registration.
     */
    private void registerSettingsReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(settingsReceiver);
        IntentFilter settingsFilter = new IntentFilter("UPDATE_SETTINGS_ACTION");
        settingsFilter.addAction("UPDATE_SETTINGS_ACTION");
        LocalBroadcastManager.getInstance(context).registerReceiver(settingsReceiver, settingsFilter);
    }

    @Override
    public void onStart() {
        super.onStart();
        isForeground = true;
    }

    @Override
    public void onStop() {
        super.onStop();

        if (interstitialPending) {
            // Looks up the enter zone's loader and hides its current ad if one is showing.
            final InterstitialSerialLoader settingsExitLoader = InterstitialManager.getInstance(SettingsActivity.this).getInterstitialLoader("settings_enter_interstitial");
            if (settingsExitLoader != null && settingsExitLoader.getCurrentInterstitial() != null) {
                settingsExitLoader.getCurrentInterstitial().hide();
            }
        }

        // Saving happens in onStop, so changes are kept when the user leaves by back, home or
        // another screen.
        persistSettingsChanges();
        isForeground = false;
    }

    /**
     * Package-scoped local broadcast sent by the cleaner receiver as its reply.
     */
    final void sendCleanerClassBroadcast() {
        Intent intent = new Intent("CLEANER_CLASS_SET_IT_ACTION");
        intent.setPackage(getPackageName());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Observer callback. The argument is cast to AdResultSet, so any other type throws
     * ClassCastException; null is logged as no ad.
     */
    @Override
    public void update(Observable o, Object arg) {
        adResultSet = (AdResultSet) arg;
        if (adResultSet != null) {
            ClogLogger.debug(TAG, "updated with new ad - adResultSet = " + adResultSet.toString() + " callerid=" + this.toString());
        } else {
            ClogLogger.debug(TAG, "updated with no ad - adResultSet==null");
        }
    }

    /**
     * Request code 58 comes from requestPermission and requestAllPermissions. An empty result, as
     * from a cancelled request, returns early. Each entry is classed as granted ('0'), denied with
     * rationale ('1') or denied without rationale ('2'), stored in deniedStatus and reported as a
     * stat.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults.length == 0) {
            return;
        }
        if (requestCode == 58) {
            for (int i = 0; i < grantResults.length; i++) {
                // A grant marks the settings changed and re-derives flags. Contacts and location
                // also turn their stored value and switch on.
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    settingsChanged = true;
                    settingsStore.applyPermissionDefaults();
                    updateHints();
                    if (permissions[i].equals("android.permission.WRITE_CONTACTS")) {
                        contactsGranted = true;
                        settingsStore.setContactsEnabled(true);
                        showCallerIdSwitch.setChecked(true);
                    } else if (permissions[i].equals("android.permission.ACCESS_COARSE_LOCATION")) {
                        locationGranted = true;
                        settingsStore.setYourLocationEnabled(true);
                        locationSwitch.setChecked(true);
                    }
                    storePermissionStatus(permissions[i], '0');
                    trackPermissionEvent(permissions[i], '0');
                } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // A rationale still being offered means the user can be asked again later, so
                    // only flags and hints are refreshed.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        storePermissionStatus(permissions[i], '1');
                        trackPermissionEvent(permissions[i], '1');
                        if (permissions[i].equals("android.permission.READ_PHONE_STATE")) {
                            settingsStore.applyPermissionDefaults();
                            updateHints();
                        } else if (permissions[i].equals("android.permission.WRITE_CONTACTS")) {
                            contactsGranted = false;
                            settingsStore.applyPermissionDefaults();
                            updateHints();
                        } else if (permissions[i].equals("android.permission.ACCESS_COARSE_LOCATION")) {
                            locationGranted = false;
                            settingsStore.applyPermissionDefaults();
                            updateHints();
                        }
                    } else {
                        // A permission missing from the manifest ends handling here, including any
                        // later entries in the same result.
                        if (!PermissionsUtil.isPermissionOnManifest(this, permissions[i])) {
                            return;
                        }
                        storePermissionStatus(permissions[i], '2');
                        // Remembered so that CheckPermissions can tell which permission the user
                        // went to the app settings page for.
                        configs.getPermissionsConfig().setLastPermission(permissions[i]);
                        if (permissions[i].equals("android.permission.READ_PHONE_STATE")) {
                            settingsStore.applyPermissionDefaults();
                            updateHints();
                        } else if (permissions[i].equals("android.permission.WRITE_CONTACTS")) {
                            contactsGranted = false;
                            settingsStore.applyPermissionDefaults();
                            updateHints();
                        } else if (permissions[i].equals("android.permission.ACCESS_COARSE_LOCATION")) {
                            locationGranted = false;
                            settingsStore.applyPermissionDefaults();
                            updateHints();
                        }
                        trackPermissionEvent(configs.getPermissionsConfig().getLastPermission(), '2');
                        // Only one explanation dialog at a time. Its yes button opens the app
                        // details page, which returns with code 59.
                        if (permissionDialog == null) {
                            Dialog materialDesignDialog = CustomizationUtil.getMaterialDesignDialog(this,
                                    LocalizedStrings.getInstance(this).permissionTitle,
                                    LocalizedStrings.getInstance(this).permissionMessage,
                                    getString(android.R.string.yes),
                                    LocalizedStrings.getInstance(this).permissionButton,
                                    new CustomizationUtil.MaterialDialogListener() {
                                        @Override
                                        public void onButtonYes(Dialog permissionRequestDialog) {
                                            ClogLogger.debug(TAG, "permissionRequestDialog  onButtonYes(),    permissionRequestDialog.isShowing(): " + permissionRequestDialog.isShowing());
                                            if (permissionRequestDialog.isShowing()) {
                                                permissionDialog = null;
                                                permissionRequestDialog.dismiss();
                                            }
                                            PermissionsUtil.sendPermissionDialogStats(SettingsActivity.this);

                                            openAppSettings();
                                        }

                                        @Override
                                        public void onButtonNo(Dialog permissionRequestDialog) {
                                            ClogLogger.debug(TAG, "permissionRequestDialog  onButtonNo(),    permissionRequestDialog.isShowing(): " + permissionRequestDialog.isShowing());
                                            if (permissionRequestDialog.isShowing()) {
                                                permissionDialog = null;
                                                permissionRequestDialog.dismiss();
                                            }
                                        }
                                    });
                            permissionDialog = materialDesignDialog;
                            if (materialDesignDialog != null) {
                                if (!materialDesignDialog.isShowing()) {
                                    // Showing a dialog on a finishing activity would fail, so the
                                    // show is skipped then.
                                    if (!isFinishing()) {
                                        permissionDialog.show();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the system details page for this package. The result comes back to onActivityResult as
     * code 59.
     */
    public void openAppSettings() {
        Intent i = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + this.getPackageName()));
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivityForResult(i, 59);
    }

    /**
     * value uses the same codes as deniedStatus: '0' accept, '1' deny, '2' never ask again.
     * Unlisted permissions and other characters add nothing. Accepting phone state also sends an
     * external event.
     */
    public void trackPermissionEvent(String permission, char value) {
        switch (permission) {
            case "android.permission.ACCESS_COARSE_LOCATION":
                if (value == '0') {
                    statEvents.addEvent("settings_click_permission_location_accept");
                } else if (value == '1') {
                    statEvents.addEvent("settings_click_permission_location_deny");
                } else if (value == '2') {
                    statEvents.addEvent("settings_click_permission_location_never_ask_again");
                }
                break;
            case "android.permission.READ_PHONE_STATE":
                if (value == '0') {
                    statEvents.addEvent("settings_click_permission_phone_accept");
                    IntentUtil.sendFirebaseEventIfPossible(this,
                            "cdo_phone_accepted",
                            IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, "phone permission accepted in cdo");
                } else if (value == '1') {
                    statEvents.addEvent("settings_click_permission_phone_deny");
                } else if (value == '2') {
                    statEvents.addEvent("settings_click_permission_phone_never_ask_again");
                }
                break;
            case "android.permission.WRITE_CONTACTS":
                if (value == '0') {
                    statEvents.addEvent("settings_click_permission_contacts_accept");
                } else if (value == '1') {
                    statEvents.addEvent("settings_click_permission_contacts_deny");
                } else if (value == '2') {
                    statEvents.addEvent("settings_click_permission_contacts_never_ask_again");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Request codes: 58 re-checks overlay permission, 59 is the return from app settings, 1988 is
     * the call-screening role request, and 69 refreshes the advertising-ID setting.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 58) {
            if (!PermissionUtil.canDrawOverlays(context)) {
                setCheckboxState(showCallerIdSwitch, false);
            } else {
                checkReoptinDialog();
                settingsChanged = true;
                setCheckboxState(showCallerIdSwitch, true);
            }
        } else if (requestCode == 59) {
            CheckPermissions();
        } else if (requestCode == 1988) {
            if (resultCode != RESULT_OK) {
                Toast.makeText(context, "You need to accept call screening role for our app to use callblocking feature on your device", Toast.LENGTH_LONG).show();
            } else {
                openBlockActivity();
            }
        } else if (requestCode == 69) {
            Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
            // Personalized ads are set to the opposite of limit-ad-tracking; for example, tracking
            // limited gives false. A null result leaves the setting unchanged.
            AsyncTask task = new AdvertisingIdTask(context, TAG, result -> {
                if (result != null) {
                    configs.getAdConfig().setPersonalizedAds(!result.isLimitAdTrackingEnabled());
                }
            });
            task.execute();
        }

    }

    /**
     * Acts only on the permission recorded as lastPermission before leaving, and only if it is now
     * granted. For example, READ_PHONE_STATE now granted hides the four call hints and enables
     * caller ID. The record is cleared at the end in every case.
     */
    private void CheckPermissions() {
        String permissionNow = configs.getPermissionsConfig().getLastPermission();
        if (PermissionUtil.isPermissionGranted(context, "android.permission.READ_CONTACTS") && permissionNow.equals("android.permission.READ_CONTACTS")) {
            statEvents.addEvent("permission_contacts_enabled_in_app_settings");
            contactsGranted = true;
            settingsStore.setContactsEnabled(true);
            showCallerIdSwitch.setChecked(true);
            settingsChanged = true;
            showCallerIdPermission.setVisibility(View.GONE);
            settingsStore.applyPermissionDefaults();
        }
        if (PermissionUtil.isPermissionGranted(context, "android.permission.ACCESS_COARSE_LOCATION") && permissionNow.equals("android.permission.ACCESS_COARSE_LOCATION")) {
            statEvents.addEvent("permission_location_enabled_in_app_settings");
            locationGranted = true;
            settingsStore.setYourLocationEnabled(true);
            locationSwitch.setChecked(true);
            settingsChanged = true;
            locationPermissionText.setVisibility(View.GONE);
            settingsStore.applyPermissionDefaults();
        }
        if (PermissionUtil.isPermissionGranted(context, "android.permission.READ_PHONE_STATE") && permissionNow.equals("android.permission.READ_PHONE_STATE")) {
            missedCallsPermission.setVisibility(View.GONE);
            completedCallsPermission.setVisibility(View.GONE);
            noAnswerPermission.setVisibility(View.GONE);
            unknownCallerPermission.setVisibility(View.GONE);
            statEvents.addEvent("permission_phone_enabled_in_app_settings");
            enableCallerId();
            settingsChanged = true;
        }
        configs.getPermissionsConfig().setLastPermission("");
    }

    /**
     * Asks for the exit interstitial before the normal back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        InterstitialManager.showInterstitial(this, "settings_exit_interstitial");
        super.onBackPressed();
    }

    /**
     * A null context or null array returns true. Otherwise it returns true only if every
     * permission is granted: phone granted with contacts denied gives false. An empty array gives
     * true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context == null || permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Contacts also asks for READ_CONTACTS, so [WRITE_CONTACTS] becomes [WRITE_CONTACTS,
     * READ_CONTACTS]. Code 58 routes the result to onRequestPermissionsResult.
     */
    private void requestPermission(String permission) {
        String[] permissions = new String[]{permission};
        if (permission.equals("android.permission.WRITE_CONTACTS")) {
            permissions = Arrays.copyOf(permissions, permissions.length + 1);
            permissions[permissions.length - 1] = "android.permission.READ_CONTACTS";
        }
        ActivityCompat.requestPermissions(this, permissions, 58);
    }

    /**
     * Requests all three as soon as any one is missing, including ones already granted.
     */
    private void requestAllPermissions() {
        String[] permissions = new String[]{
                "android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_CONTACTS",
                "android.permission.ACCESS_COARSE_LOCATION"};
        if (!hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, 58);
        }
    }

    /**
     * Skips setChecked when the switch already holds the wanted value.
     */
    private void setCheckboxState(SwitchCompat switchCompat, boolean wishedState) {
        ClogLogger.debug(TAG, "updateCheckbox: " + switchCompat.toString() + " = " + wishedState);
        if (switchCompat.isChecked() == wishedState) {
            return;
        }
        switchCompat.setChecked(wishedState);
    }

    /**
     * Replaces the permission's character in deniedStatus. Starting from '000' with WRITE_CONTACTS
     * (index 1) and status '2', the result is '0' + '2' + '0' = '020'. For index 2 the tail is
     * empty: '00' + '1' = '001'. Permissions not in permissionList change nothing here.
     */
    private void storePermissionStatus(String permission, char status) {
        int index = permissionList.indexOf(permission);
        if (index != -1 && deniedStatus != null) {
            String newStatus = deniedStatus.substring(0, index) + status;
            if (index < deniedStatus.length() - 1) {
                newStatus = newStatus + deniedStatus.substring(index + 1);
            }
            deniedStatus = newStatus;
            // apply() saves asynchronously; the field already holds the new string for the next
            // call.
            PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit()
                    .putString("permissionDeniedDoNotAskAgainStatus", deniedStatus).apply();
        }
        // READ_CALL_LOG also gets its own key, on API 28 and above.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 && permission.equals("android.permission.READ_CALL_LOG")) {
            PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit()
                    .putString("newCallLogPermissionStatus", "" + status).apply();
        }
    }

    /**
     * Releases the service connection only while bound, and removes both local receivers before
     * super.onDestroy().
     */
    @Override
    protected void onDestroy() {
        if (bound) {
            unbindService(adServiceConnection);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(settingsReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cleanerReceiver);
        super.onDestroy();
    }

    /**
     * Each pause raises resumeCount. A reactivation launch sends its callback once, and a pending
     * cleanup gets another chance to finish.
     */
    @Override
    protected void onPause() {
        super.onPause();
        resumeCount++;
        if (fromReactivation) {
            CalldoradoPermissionHandler.sendCallback(this, new String[]{}, new int[]{}, "SettingsReOptin");
            fromReactivation = false;
        }

        if (cleanupPending) {
            resumeCleaning();
        }
    }

    /**
     * Runs after super restores saved view state, so these lines override any restored switch
     * positions with the values from bindViews. The unguarded notification and dark-mode listeners
     * fire if their value changes here.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        darkModeSwitch.setChecked(initialDarkMode);
        completedCallsSwitch.setChecked(initialCompletedCall);
        showCallerIdSwitch.setChecked(initialContacts);
        noAnswerSwitch.setChecked(initialNoAnswer);
        missedCallsSwitch.setChecked(initialMissedCall);
        notificationSwitch.setChecked(initialTutorials);
        unknownCallerSwitch.setChecked(initialUnknownCaller);
        locationSwitch.setChecked(initialLocation);
    }

    /**
     * After at least one pause, tries the enter interstitial again. CCPA users with location
     * permission get fresh limit-data dialog texts.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ClogLogger.debug(TAG, "onResume()");
        if (InterstitialManager.isInterstitialReady(this, false)) {
            if (resumeCount > 0) {
                interstitialTryAgainAfterResume("settings_enter_interstitial");
            }
        }
        if (LegislationUtil.isCCPAUser(this)) {
            if (PermissionUtil.hasLocationPermission(this)) {
                updatePermissionHints();
            }
        }
    }

    /**
     * Must run before bindViews. ccpaOnlyMode is computed before collectOtherAppSettings, which
     * does nothing unless it is true.
     */
    private void setUpConfig() {
        calldoradoApp = CalldoradoApplication.getInstance(context.getApplicationContext());

        configs = CalldoradoApplication.getInstance(context).getConfigs();
        settingsStore = SettingsManager.getInstance(this);

        ClogLogger.debug(TAG, "setUpCDOConfig: " + settingsStore);

        eulaUrl = configs.getClientConfig().getEulaUrl();
        dimmedAlpha = ViewUtil.adjustAlpha(CalldoradoApplication.getInstance(context).getColors().getSecondaryColor(), 0.4f);

        boolean hasAppPriority = calldoradoApp.getConfigs().getClientConfig().hasAppPriority();

        ccpaOnlyMode = settingsStore.getMissedCallsFlag().getFlag() == 4 && hasAppPriority;

        collectOtherAppSettings();
    }

    /**
     * With neither EULA nor privacy accepted, sets the missed-calls flag to 0 so a realtime tap
     * opens the EULA dialog, then clears all call types and shows the disabled layout. Otherwise
     * the layout follows permissions and stored values.
     */
    private void checkConsentState() {
        if (!(Boolean) Calldorado.getAcceptedConditions(this).get(Calldorado.Condition.EULA) && !(Boolean) Calldorado.getAcceptedConditions(this).get(Calldorado.Condition.PRIVACY_POLICY)) {
            settingsStore.setFlags(new SettingType("MissedCalls"), new SettingFlag[]{new SettingFlag(0)});
            settingsStore.disableAllCallTypes();
            disableCallerId();
        } else {
            updateLayoutVisibility();
        }
    }

    /**
     * Uses the disabled layout only when phone permission is granted and all four call types are
     * off. Without phone permission the rows stay visible, so updateHints can show their hints.
     * Unlike enableCallerId, this branch does not write any stored values.
     */
    private void updateLayoutVisibility() {
        if (!configs.getWicConfig().isOverlayEnabled(context)
                && configs.getWicConfig().isWicEnabled(context)
                && PermissionsUtil.shouldRequestOverlay(context)) {
            overlayPending = false;
        }

        if (PermissionUtil.isPermissionGranted(this, "android.permission.READ_PHONE_STATE")
                && !settingsStore.isMissedCallsEnabled() && !settingsStore.isDismissedCallsEnabled()
                && !settingsStore.isUnknownCallsEnabled() && !settingsStore.isCompletedCallsEnabled()) {
            disableCallerId();
        } else {
            realtimeCallerIdRow.setVisibility(View.GONE);
            extraCategory.setVisibility(View.VISIBLE);
            otherCategory.setVisibility(View.VISIBLE);
            callerIdCategory.setVisibility(View.VISIBLE);
            realtimeCallerIdRow.setBackground(getResources().getDrawable(R.drawable.cdo_custom_ripple));

            realtimeTitle.setText(LocalizedStrings.getInstance(this).realtimeTitle);
            realtimeSummary.setText(LocalizedStrings.getInstance(this).realtimeSummary);
            missedCallsRow.setVisibility(View.VISIBLE);
            completedCallsRow.setVisibility(View.VISIBLE);
            noAnswerRow.setVisibility(View.VISIBLE);
            missedCallsRow.setVisibility(View.VISIBLE);
            showCallerIdRow.setVisibility(View.VISIBLE);
            locationRow.setVisibility(View.VISIBLE);
            notificationRow.setVisibility(View.VISIBLE);
            unknownCallerRow.setVisibility(View.VISIBLE);

            personalizationPref.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
            deletePref.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
            privacyPref.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
            licensesPref.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
            ccpaPref.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
            coloradoPref.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
            utahPref.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
            connecticutPref.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
            virginiaPref.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
            limitDataCcpaPref.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());
            reportPref.setTextColor(CalldoradoApplication.getInstance(context).getColors().getTextColor());

            // Flags are re-derived from current permissions before updateHints reads them.
            settingsStore.applyPermissionDefaults();
            updateHints();
        }
    }

    /**
     * With fine location granted, the granted-state title, button and action texts are used.
     * Otherwise the request texts are used, prefixed by the background-location notice when that
     * permission is requested, which is checked only on API 29 and later.
     */
    private void updatePermissionHints() {
        boolean isFineLocationGranted = PermissionUtil
                .isPermissionGranted(this, "android.permission.ACCESS_FINE_LOCATION");
        boolean isBackgroundPermissionRequested = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && PermissionUtil.isPermissionRequested(this, "android.permission.ACCESS_BACKGROUND_LOCATION");

        if (isFineLocationGranted) {
            overlayTitle = LocalizedStrings.getInstance(this).overlayTitleGranted;
            overlayButton = LocalizedStrings.getInstance(this).overlayButtonGranted.toUpperCase();
            overlayAction = LocalizedStrings.getInstance(this).limitDataCcpaPref;
        } else {
            if (isBackgroundPermissionRequested) {
                overlayTitle = LocalizedStrings.getInstance(this).backgroundLocationTitle;
                // The notice and the message are separated by one blank line.
                overlayTitle += "\n\n" + LocalizedStrings.getInstance(this).overlayMessage;
            } else {
                overlayTitle = LocalizedStrings.getInstance(this).overlayMessage;
            }

            overlayButton = LocalizedStrings.getInstance(this).overlayButtonText.toUpperCase();
            overlayAction = LocalizedStrings.getInstance(this).locationAccessTitle;
        }
    }

    /**
     * Unregistering and then registering keeps a single registration even if this runs twice.
     */
    private void registerCleanerReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cleanerReceiver);
        IntentFilter intentFilter = new IntentFilter("CLEANER_CLASS_SET_ACTION");
        intentFilter.addAction("CLEANER_CLASS_SET_ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(cleanerReceiver, intentFilter);
    }

    /**
     * On CLEANER_CLASS_SET_ACTION, starts the 15-second in-app timeout and replies with
     * CLEANER_CLASS_SET_IT_ACTION.
     */
    private BroadcastReceiver cleanerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ClogLogger.debug(TAG, "class name received");
            startInAppTimeout();
            sendCleanerClassBroadcast();
        }
    };

    /**
     * Runs the third-party data clearing task. Success marks SDK-side data cleared and updates the
     * dialog; failure shows the failure text.
     */
    final void runThirdPartyCleanup() {
        CalldoradoThirdPartyAsync calldoradoThirdPartyAsync = new CalldoradoThirdPartyAsync(this, false, new ThirdPartyListener() {
            @Override
            public void onAllDone() {
                cdoDataCleared = true;
                clearThirdPartyData();
            }

            @Override
            public void onAllFail() {
                cdoDataCleared = false;
                showCleanupFailedDialog();
            }
        });

        calldoradoThirdPartyAsync.execute();
    }

    /**
     * Clears the cleaner reference. With an open dialog, it sets cleanupPending and turns the
     * dialog into a done message whose button calls resumeCleaning.
     */
    private void clearThirdPartyData() {
        CalldoradoApplication.getInstance(this).setThirdPartyCleaner(null);
        if (activeDialog != null) {
            cleanupPending = true;
            activeDialog.setLoading(false);
            activeDialog.setContentText(LocalizedStrings.getInstance(this).cleaningMessage);
            activeDialog.setPositiveButton(LocalizedStrings.getInstance(this).doneText, new ProgressDialog.ClickListener() {
                @Override
                public void onNegative(ProgressDialog dialog) {

                }

                @Override
                public void onPositive(ProgressDialog dialog) {
                    resumeCleaning();
                }
            });
        }
    }

    /**
     * Uses activeDialog without a null check, so a dialog must be open whenever a failure is
     * reported.
     */
    final void showCleanupFailedDialog() {
        activeDialog.setLoading(false);
        activeDialog.setContentText(LocalizedStrings.getInstance(this).cleanedMessage);
    }

    /**
     * The Handler uses the calling thread's looper, which is the main thread when the receiver
     * calls this. After 15000 ms, if in-app data is still not cleared, it marks the timeout and
     * in-app clearing. It then either resumes, when SDK data is already cleared, or starts the
     * third-party cleanup.
     */
    final void startInAppTimeout() {

        timeoutHandler = new Handler();
        timeoutHandler.postDelayed(() -> {
            if (!inAppDataCleared) {
                SettingsActivity.this.runOnUiThread(() -> {
                    ClogLogger.debug(TAG, "Inapp timeout! Moving on.");
                    inAppTimedOut = true;
                    if (cdoDataCleared) {
                        ClogLogger.debug(TAG, "setTimeOutTask inApp3rdPartyDataCleared = " + inAppDataCleared);
                        if (!inAppDataCleared) {
                            inAppDataCleared = true;
                            resumeCleaning();
                        }
                        return;
                    }
                    ClogLogger.debug(TAG, "cdo3rdPartyDataCleared not cleared..clearing them now");

                    inAppDataCleared = true;
                    runThirdPartyCleanup();
                });
            }
        }, timeoutMs);
    }

    /**
     * Finishes only when both in-app and SDK data are cleared: it clears cleanupPending and sends
     * the consent-revoked stat. Otherwise it logs both flags and waits for the next call from
     * onPause or the done button.
     */
    private void resumeCleaning() {
        if (inAppDataCleared && cdoDataCleared) {
            cleanupPending = false;
            StatsReceiver.broadcastStats(this, "user_consent_revoked_by_user", null);
        } else {
            ClogLogger.debug(TAG, "resumeRestOfCleaningProcedure: inApp3rdPartyDataCleared = " + inAppDataCleared + ", cdo3rdPartyDataCleared = " + cdoDataCleared);
        }
    }

    /**
     * Both cleared flags must be true for resumeCleaning to finish. inAppTimedOut records that the
     * timeout, not a normal finish, set inAppDataCleared.
     */
    boolean inAppDataCleared, inAppTimedOut;
    private boolean cdoDataCleared, cleanupPending;

    /**
     * Writes the flag once; later calls find it already true and skip the write.
     */
    private void markUserActionTaken() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());

        if (!prefs.getBoolean("hasUserTakenActionSettings", false)) {
            prefs.edit().putBoolean("hasUserTakenActionSettings", true).apply();
        }
    }

    /**
     * Puts only changed fields into settingsMap. String.valueOf compares boxed and primitive
     * values alike: old true and new false give "true" against "false", so the key is added. The
     * intent is limited to this package.
     */
    private void sendSettingsChangedEvent(Setting oldSetting, Setting setting) {
        Intent intent = new Intent();
        intent.setPackage(this.getPackageName());
        intent.setAction("com.sdk.event.settings");

        HashMap hashMap = new HashMap();

        if (!String.valueOf(oldSetting.isCompletedCall()).equals(String.valueOf(setting.isCompletedCall()))) {
            hashMap.put("CompletedCall", setting.isCompletedCall());
        }

        if (!String.valueOf(oldSetting.isCompletedCallInContacts()).equals(String.valueOf(setting.isCompletedCallInContacts()))) {
            hashMap.put("CompletedCallInPhonebook", setting.isCompletedCallInContacts());
        }

        if (!String.valueOf(oldSetting.isLocationEnabled()).equals(String.valueOf(setting.isLocationEnabled()))) {
            hashMap.put("Location", setting.isLocationEnabled());
        }

        if (!String.valueOf(oldSetting.isMissedCall()).equals(String.valueOf(setting.isMissedCall()))) {
            hashMap.put("MissedCall", setting.isMissedCall());
        }

        if (!String.valueOf(oldSetting.isMissedCallInContacts()).equals(String.valueOf(setting.isMissedCallInContacts()))) {
            hashMap.put("MissedCallInPhonebook", setting.isMissedCallInContacts());
        }

        if (!String.valueOf(oldSetting.isNoAnswer()).equals(String.valueOf(setting.isNoAnswer()))) {
            hashMap.put("NoAnswer", setting.isNoAnswer());
        }

        if (!String.valueOf(oldSetting.isNoAnswerInContacts()).equals(String.valueOf(setting.isNoAnswerInContacts()))) {
            hashMap.put("NoAnswerInPhonebook", setting.isNoAnswerInContacts());
        }

        if (!String.valueOf(oldSetting.isUnknownCaller()).equals(String.valueOf(setting.isUnknownCaller()))) {
            hashMap.put("UnknownCaller", setting.isUnknownCaller());
        }

        if (!String.valueOf(oldSetting.isTutorialsEnabled()).equals(String.valueOf(setting.isTutorialsEnabled()))) {
            hashMap.put("tutorials", setting.isTutorialsEnabled());
        }

        intent.putExtra("settingsMap", hashMap);
        ClogLogger.debug(TAG, "Changes detected = " + intent.toString());
        // API 26 and above deliver through PriorityChangeBroadcaster; older versions use a plain
        // sendBroadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PriorityChangeBroadcaster.sendToReceivers(this, intent);
        } else {
            this.sendBroadcast(intent);
        }

    }

    /**
     * The top block handles the realtime row using the missed-calls flag. With no call type
     * enabled and a flag other than -1, the flag text is shown, the switch is unchecked, and flags
     * 2, 3 and 4 make it unclickable. Each row below shows its flag text and unchecks when
     * flagged; otherwise it mirrors the store.
     */
    private void updateHints() {
        SettingFlag flag = settingsStore.getMissedCallsFlag();

        if (!settingsStore.isAnyCallSettingEnabled() && flag.getFlag() != -1) {
            realtimeRowPermission.setVisibility(View.VISIBLE);
            String message = settingsStore.flagToString(flag);
            realtimeRowPermission.setText(message);
            realtimeSwitch.setChecked(false);

            switch (settingsStore.getMissedCallsFlag().getFlag()) {
                case 4:
                case 2:
                case 3:
                    realtimeSwitch.setClickable(false);
                    break;
            }

        } else {
            realtimeSwitch.setClickable(true);
            missedCallsPermission.setVisibility(View.GONE);
        }

        ClogLogger.debug(TAG, "setHints: " + settingsStore.getMissedCallsFlag());

        // In ccpaOnlyMode, a flagged call row shows its hint only if another app enables that
        // type. Flagged with ccpaOnlyMode true and otherMissedCall false, for instance, the switch
        // mirrors the store.
        if (settingsStore.hasMissedCallsFlag() && (!ccpaOnlyMode || otherMissedCall)) {
            missedCallsSwitch.setChecked(false);
            SettingFlag message = settingsStore.getMissedCallsFlag();
            missedCallsPermission.setVisibility(View.VISIBLE);
            String message2 = settingsStore.flagToString(message);
            missedCallsPermission.setText(message2);
        } else {
            missedCallsSwitch.setChecked(settingsStore.isMissedCallsEnabled());
            missedCallsSwitch.setEnabled(true);
            missedCallsPermission.setVisibility(View.GONE);
        }

        if (settingsStore.hasCompletedCallsFlag() && (!ccpaOnlyMode || otherCompletedCall)) {
            completedCallsSwitch.setChecked(false);
            SettingFlag message = settingsStore.getCompletedCallsFlag();
            completedCallsPermission.setVisibility(View.VISIBLE);
            String message2 = settingsStore.flagToString(message);
            completedCallsPermission.setText(message2);
        } else {
            completedCallsSwitch.setChecked(settingsStore.isCompletedCallsEnabled());
            completedCallsSwitch.setEnabled(true);
            completedCallsPermission.setVisibility(View.GONE);
        }

        if (settingsStore.hasDismissedCallsFlag() && (!ccpaOnlyMode || otherNoAnswer)) {
            noAnswerSwitch.setChecked(false);
            SettingFlag message = settingsStore.getDismissedCallsFlag();
            noAnswerPermission.setVisibility(View.VISIBLE);
            String message2 = settingsStore.flagToString(message);
            noAnswerPermission.setText(message2);
        } else {
            noAnswerSwitch.setChecked(settingsStore.isDismissedCallsEnabled());
            noAnswerSwitch.setEnabled(true);
            noAnswerPermission.setVisibility(View.GONE);
        }

        if (settingsStore.hasUnknownCallsFlag() && (!ccpaOnlyMode || otherUnknownCaller)) {
            unknownCallerSwitch.setChecked(false);
            SettingFlag message = settingsStore.getUnknownCallsFlag();
            unknownCallerPermission.setVisibility(View.VISIBLE);
            String message2 = settingsStore.flagToString(message);
            unknownCallerPermission.setText(message2);
        } else {
            unknownCallerSwitch.setChecked(settingsStore.isUnknownCallsEnabled());
            unknownCallerSwitch.setEnabled(true);
            unknownCallerPermission.setVisibility(View.GONE);
        }

        // Contacts, location and reminder rows ignore ccpaOnlyMode: any flag on them shows the
        // hint and unchecks the switch.
        if (settingsStore.hasContactsFlag()) {
            showCallerIdSwitch.setChecked(false);
            SettingFlag message = settingsStore.getContactsFlag();
            showCallerIdPermission.setVisibility(View.VISIBLE);
            String message2 = settingsStore.flagToString(message);
            showCallerIdPermission.setText(message2);
        } else {
            showCallerIdSwitch.setChecked(settingsStore.isContactsEnabled());
            showCallerIdSwitch.setEnabled(true);
            showCallerIdPermission.setVisibility(View.GONE);
        }

        if (settingsStore.hasYourLocationFlag()) {
            locationSwitch.setChecked(false);
            SettingFlag message = settingsStore.getYourLocationFlag();
            locationPermissionText.setVisibility(View.VISIBLE);
            String message2 = settingsStore.flagToString(message);
            locationPermissionText.setText(message2);
        } else {
            locationSwitch.setChecked(settingsStore.isYourLocationEnabled());
            locationSwitch.setEnabled(true);
            locationPermissionText.setVisibility(View.GONE);
        }

        if (settingsStore.hasShowReminderFlag()) {
            notificationSwitch.setChecked(false);
            SettingFlag message = settingsStore.getShowReminderFlag();
            notificationPermission.setVisibility(View.VISIBLE);
            settingsStore.flagToString(message);
        } else {
            notificationSwitch.setChecked(settingsStore.isShowReminderEnabled());
            notificationSwitch.setEnabled(true);
            notificationPermission.setVisibility(View.GONE);
        }

    }

    /**
     * Scans the screen priorities in the ad cache profile, skipping this package by
     * case-insensitive name. Each other flag is set when any other entry enables that call type.
     * The flags are only ever set to true, never back to false.
     */
    private void collectOtherAppSettings() {
        if (ccpaOnlyMode && calldoradoApp.getAdCache() != null &&
                calldoradoApp.getAdCache().getProfile() != null &&
                calldoradoApp.getAdCache().getProfile().getScreenPriorities() != null) {

            final String packagename = this.getPackageName();

            for (ScreenPriority option : (ArrayList<ScreenPriority>) calldoradoApp.getAdCache().getProfile().getScreenPriorities()) {
                if (!option.getPackageName().equalsIgnoreCase(packagename)) {
                    if (option.getSettings().isMissedCall()) {
                        otherMissedCall = true;
                    }
                    if (option.getSettings().isCompletedCall()) {
                        otherCompletedCall = true;
                    }
                    if (option.getSettings().isNoAnswer()) {
                        otherNoAnswer = true;
                    }
                    if (option.getSettings().isUnknownCaller()) {
                        otherUnknownCaller = true;
                    }
                }
            }
        }
    }
}
