/*
 * Drives the caller ID settings screen. It binds a data-bound layout and keeps four call-type
 * switches, a realtime master row and a dark-mode switch in step with a shared SettingsStore.
 * onCreate builds everything in a fixed order because later steps read fields that earlier ones
 * fill. Switch listeners and flag actions change the store at once, confirmation dialogs can undo
 * those changes, and saveSettingsOnStop persists the result, broadcasts the differences and sends
 * the collected stat events. Permission requests (code 58) and returns from app settings (code 59)
 * update per-permission status and hints. A separate path coordinates in-app and third-party data
 * deletion through flags, a 15-second timeout and the held dialog.
 */
package com.calldorado.ui.settings;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.Insets;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.databinding.DataBindingUtil;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.CalldoradoEventsManager;
import com.calldorado.android.R;
import com.calldorado.android.databinding.CdoActivitySettingsBinding;
import com.calldorado.configs.Configs;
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
import com.calldorado.util.UpgradeUtil;
import com.calldorado.util.ViewUtil;
import com.calldorado.util.third_party.CalldoradoThirdPartyAsync;
import com.calldorado.util.third_party.CalldoradoThirdPartyCleaner;
import com.calldorado.util.third_party.ThirdPartyListener;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import unnamed.AdIdProvider;
import unnamed.DebugLog;
import unnamed.DimensionProvider;
import unnamed.LocalizedStrings;
import unnamed.PermissionChecker;
import unnamed.PrefsHelper;
import unnamed.SettingsStore;
import unnamed.SettingType;
import unnamed.ThirdPartyManager;
import unnamed.TwoButtonDialog;
import unnamed.UsaLegislationBottomSheetFragment;

/**
 * Fields are shared between lifecycle callbacks, view listeners, dialog callbacks and receivers,
 * and most are filled during onCreate before any of those can run.
 */
public class SettingsActivity extends BaseActivity {

    // view components
    private ConstraintLayout realtimeLayout, missedCallsLayout, completedCallsLayout, noAnswerLayout, unknownCallerLayout;
    ConstraintLayout darkModeLayout;
    private ConstraintLayout versionLayout;
    private TextView callerIdCategory;
    private TextView categoryAppearance;
    private TextView realtimeTitle;
    private TextView missedCallsTitle;
    private TextView completedCallsTitle;
    private TextView noAnswerTitle;
    private TextView unknownCallerTitle;
    private TextView darkModeTitle;
    private TextView categoryOther;
    private TextView personalizationText;
    private TextView deleteText;
    private TextView categoryAbout;
    private TextView privacyText;
    private TextView licensesText;
    private TextView ccpaText;
    private TextView limitDataText;
    private TextView usaLegislationText;
    private TextView reportText;
    private TextView versionTitle;
    private TextView appearanceCategory;
    private TextView realtimeSummary;
    private TextView missedCallsSummary;
    private TextView completedCallsSummary;
    private TextView noAnswerSummary;
    private TextView unknownCallerSummary;
    private TextView versionSummary;
    private TextView darkModeSummary;
    private TextView missedCallsPermission;
    private TextView completedCallsPermission;
    private TextView noAnswerPermission;
    private TextView unknownCallerPermission;
    private TextView realtimePermission;
    private TextView darkModePermission;
    private SwitchCompat realtimeSwitch;
    private SwitchCompat missedCallsSwitch;
    private SwitchCompat completedCallsSwitch;
    private SwitchCompat noAnswerSwitch;
    private SwitchCompat unknownCallerSwitch;
    private SwitchCompat darkModeSwitch;
    private View divider1, divider2;
    /**
     * Starting switch values captured in bindViews when the screen opens; collectSwitchStats
     * compares against them to decide which on/off events to report, and onRestoreInstanceState
     * resets the switches to them.
     */
    private boolean missedCallsInitial, completedCallsInitial, noAnswerInitial, unknownCallerInitial, darkModeInitial;
    /**
     * Last two-button dialog shown for data deletion or data sell; the cleanup callbacks later
     * change its message and buttons, so it must still refer to the deletion dialog when they
     * arrive.
     */
    private TwoButtonDialog currentDialog;
    static final String TAG = "SettingsActivity";
    /**
     * Static, so shared by every instance: set in onStart and cleared in onStop, it reflects
     * whichever instance changed state last.
     */
    public static boolean isInForeground = false;

    CalldoradoApplication app;
    /*
    set to true if settings have been changed
     */
    private boolean settingsDirty = false;


    // Configs
    Configs configs;
    /**
     * Kept in step by adServiceConnection's callbacks; onDestroy unbinds only while it is true.
     */
    private boolean adServiceBound = false;

    /**
     * Built at most once while null in onRequestPermissionsResult and reset to null when a button
     * dismisses it, so repeated permanent denials don't stack dialogs.
     */
    Dialog permissionDialog;
    private SettingsStore settingsStore;

    // events to be sent as stats
    private StatEventList statEvents;
    /**
     * Default link that initConfig replaces with the privacy policy URL from the client config
     * before any click can read it.
     */
    private String privacyUrl = "https://legal.vendor.example/end-user-license-agreement/";
    /**
     * Incremented in onPause on every pause.
     */
    private int pausedCount = 0;
    /**
     * Insertion order fixes character positions in permissionStatusString: index 0 phone state, 1
     * write contacts, 2 coarse location.
     */
    private ArrayList permissionList;
    /**
     * One status character per permissionList entry: '0' granted, '1' denied with rationale, '2'
     * denied without rationale; loaded from preferences with "000" as default.
     */
    private String permissionStatusString;
    /**
     * Title, body and action label for the limit-data dialog; filled by updateLocationStrings
     * during onResume and empty until then.
     */
    private String permissionRationaleText = "";
    private String permissionActionText = "";
    private String permissionTitleText = "";
    /**
     * Registered in onCreate, as the AndroidX result API requires registration before the activity
     * is started; its callback shows a toast if fine location access changed.
     */
    ActivityResultLauncher activityResultLauncher;
    /**
     * Read from the launch intent in showInterstitialIfNeeded; onPause sends the SettingsReOptin
     * callback once and then clears it.
     */
    private boolean fromReactivation = false;
    /**
     * Resolved once in onCreate; decides which legislation rows bindTexts shows and is handed to
     * the legislation bottom sheet.
     */
    private LegislationUtil.USALegislationUser usaLegislationUser;
    /**
     * Holds the version string chosen by updateVersionText; savePendingSettings stores it through
     * saveVersion.
     */
    private String currentClientId;
    private boolean settingsLoaded = false;
    /**
     * Starts true and is overwritten by the advertising ID lookup in onCreate when that returns
     * info; request code 69 compares a fresh lookup against it.
     */
    private boolean adTrackingAllowed = true;
    private Context context;
    private int disabledColor;
    /**
     * Counts toolbar header taps inside the current two-second window; the version row toggles
     * debug mode only when the count is exactly 2.
     */
    private int debugTapCount = 0;
    /**
     * Created during construction on the main thread, so its posts run on the main looper.
     */
    private final Handler handler = new Handler();
    /**
     * True while a reset of debugTapCount is scheduled, so further taps only increment instead of
     * scheduling more resets.
     */
    private boolean debugTapPending = false;
    CdoActivitySettingsBinding binding;

    /**
     * Cleanup progress: resumeCleaningProcedure finishes only when inAppDataCleared and
     * thirdPartyDataCleared are both true, and timedOut records that the 15-second wait ran out
     * first.
     */
    boolean inAppDataCleared = false;
    boolean timedOut = false;
    private boolean thirdPartyDataCleared = false;
    /**
     * Set when the deletion dialog switches to its OK button and cleared when cleanup completes;
     * onPause retries completion while it stays set.
     */
    private boolean cleanupPending = false;
    /**
     * Created fresh on each startCleanupTimeout call to post the 15-second check.
     */
    private Handler timeoutHandler;

    /**
     * Re-runs consent and all-off checks on each UPDATE_SETTINGS_ACTION local broadcast; only
     * checkOrganicUser registers it, and onDestroy unregisters it.
     */
    private BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshSettings();
        }
    };

    /**
     * Mirrors the binding state into adServiceBound so onDestroy only unbinds a connection that is
     * bound.
     */
    private ServiceConnection adServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            DebugLog.log(TAG, "binding to AdLoadingService");
            adServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            adServiceBound = false;
            DebugLog.log(TAG, "unbinding from AdLoadingService");
        }
    };

    /**
     * Receives CLEANER_CLASS_SET_ACTION once registerCleanerReceiver runs; onDestroy unregisters
     * it.
     */
    private BroadcastReceiver cleanerReceiver = new CleanerSetReceiver(this);

    /**
     * Two-entry arrays indexed like colorStateStates: entry 0 applies to unchecked switches and
     * entry 1 to checked ones.
     */
    private int[] thumbColors;
    private int[] trackColors;
    private int[][] colorStateStates;


    /**
     * Order matters: initConfig must run before bindViews, which reads settingsStore; the binding
     * must exist before insets and toolbar setup; and bindViews sets switch states before
     * setupListeners attaches handlers, so those first setChecked calls run no listener.
     * Permission state and receivers are prepared last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored first because initColorStates and initConfig read it.
        context = this;
        // An intent naming another package closes the screen; finish() only schedules teardown, so
        // the rest of onCreate still runs.
        String packageName = getIntent().getStringExtra("package_name");
        if (getIntent() != null && getIntent().getExtras() != null) {
            DebugLog.log(TAG, "onCreate() packageName = " + packageName);

            if (packageName != null && !packageName.equals(getApplicationContext().getPackageName())) {
                // the intent belongs to another app -> finish this activity
                finish();
            }
        }

        // Resolved before bindTexts, which reads it to decide which legislation rows to show.
        usaLegislationUser = LegislationUtil.getUSAUserLegislationType(SettingsActivity.this);

        // initColorStates only reads the color scheme, while initConfig loads app, configs and
        // settingsStore, which nearly every later step uses.
        initColorStates();
        initConfig();
        checkOrganicUser();

        // Inflates the layout and sets it as content; the binding fields used below are null until
        // this line.
        binding = DataBindingUtil.setContentView(this, R.layout.cdo_activity_settings);

        applyWindowInsets();
        setupToolbar();

        // Must exist before checkConsentAndInit, whose enable and disable paths add and remove
        // events in it.
        statEvents = new StatEventList();

        bindViews();
        applyTextColors();
        bindTexts();
        hideHintViews();
        tintSwitches();
        setupListeners();
        applyRipples();

        // Chooses the enabled or disabled caller ID layout once views and listeners exist.
        checkConsentAndInit();

        showInterstitialIfNeeded();

        // initialize permission-related objects

        permissionList = new ArrayList<>();
        // Insertion order defines the character index that recordPermissionStatus writes for each
        // permission.
        permissionList.add("android.permission.READ_PHONE_STATE");
        permissionList.add("android.permission.WRITE_CONTACTS");
        permissionList.add("android.permission.ACCESS_COARSE_LOCATION");

        // Saved status string, one character per entry above; "000" when nothing has been stored
        // yet.
        permissionStatusString = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext())
                .getString("permissionDeniedDoNotAskAgainStatus", "000");

        // Runs after the consent check so hint visibility and switch states reflect the current
        // flags.
        updateHints();

        // Registered in onCreate so the receiver is ready before any deletion flow starts.
        registerCleanerReceiver();

        // Only when the FromFeature extra equals "FromFeature" is a global layout listener added,
        // so ScrollOnLayoutListener acts once the view tree is laid out.
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("FromFeature"))
                && getIntent().getStringExtra("FromFeature").equals("FromFeature")) {
            binding.getRoot().getViewTreeObserver().addOnGlobalLayoutListener(new ScrollOnLayoutListener(this));
        }

        // The result compares the fine location state the client config remembered with the
        // current one.
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> showLocationPermissionToast(configs.getClientConfig().wasFineLocationGranted()));

        // Looks up the advertising ID asynchronously; a null result leaves adTrackingAllowed true,
        // otherwise it becomes the inverse of the limit-ad-tracking setting. The lambda returns
        // null because the Kotlin Unit result isn't used.
        AdIdProvider.fetchAdId(context, (Function1<AdvertisingIdClient.Info, Unit>) info -> {
            if (info != null) {
                adTrackingAllowed = !info.isLimitAdTrackingEnabled();
            }
            return null;
        });
    }

    /**
     * Puts a fixed marker entry into the bundle before the superclass saves; an
     * IllegalStateException thrown while saving is caught and dropped instead of crashing the
     * activity.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        DebugLog.log(TAG, "onSaveInstanceStateCalled");

        try {
            // workaround for bug 19917
            outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
            super.onSaveInstanceState(outState);
        } catch(IllegalStateException e) {

        }
    }

    /**
     * Runs the third-party data cleanup and continues the cleaning procedure
     * once it is done or fails.
     */
    final void clearThirdPartyData() {
        // The listener sets thirdPartyDataCleared before calling the success or failure handler,
        // so resumeCleaningProcedure, reached through the OK button, sees the updated flag.
        new CalldoradoThirdPartyAsync(this, false, new ThirdPartyListener() {
            @Override
            public void onAllDone() {
                thirdPartyDataCleared = true;
                onThirdPartyDataCleared();
            }

            @Override
            public void onAllFail() {
                thirdPartyDataCleared = false;
                onThirdPartyClearFailed();
            }
        }).execute();
    }

    private void checkOrganicUser() {
        // The organic answer itself isn't read; the callback registers the settings receiver only
        // when PermissionsUtil reports that the terms aren't accepted.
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
     * Logs why no interstitial is shown when interstitials are enabled but
     * disabled from the server or when launched from a reactivation flow.
     */
    private void showInterstitialIfNeeded() {
        // No branch shows anything; it only logs. Example: interstitials enabled and launched from
        // aftercall with reactivation set logs the first message; enabled but neither from
        // aftercall nor enabled in-app logs the second.
        boolean cdoInterstitialEnabled = configs.getClientConfig().isInterstitialEnabled();

        boolean isFromAftercall = getIntent().getBooleanExtra("isFromAftercall", false);
        // Stored in the field so onPause can send the reactivation callback.
        fromReactivation = getIntent().getBooleanExtra("reactivation", false);

        if (cdoInterstitialEnabled) {
            if (isFromAftercall || configs.getAdConfig().isInAppInterstitialEnabled()) {
                if (fromReactivation) {
                    DebugLog.info(TAG, "from dialog or notification, not showing interstitial");
                }
            } else {
                DebugLog.info(TAG, "disabled from server, not showing interstitial in app");
            }
        }

    }

    private void applyWindowInsets() {
        // Pads the base layout by the system bar heights at top and bottom; returning the insets
        // unchanged lets child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.baselayout, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(0, systemBars.top, 0, systemBars.bottom);
            return insets;
        });
    }

    /**
     * Applies ripple touch feedback to all tappable layouts and text elements
     * on the settings screen using the app's primary color.
     */
    private void applyRipples() {
        // Every row and text item gets the same primary-color ripple with false as the third
        // argument, while the back icon in setupToolbar passes true.
        ViewUtil.setRipple(SettingsActivity.this, binding.darkMode.getRoot(), false, app.getColorScheme().getPrimaryColor(this));
        ViewUtil.setRipple(SettingsActivity.this, binding.missedCalls.getRoot(), false, app.getColorScheme().getPrimaryColor(this));
        ViewUtil.setRipple(SettingsActivity.this, binding.completedCalls.getRoot(), false, app.getColorScheme().getPrimaryColor(this));
        ViewUtil.setRipple(SettingsActivity.this, binding.noAnswer.getRoot(), false, app.getColorScheme().getPrimaryColor(this));
        ViewUtil.setRipple(SettingsActivity.this, binding.unknowCaller.getRoot(), false, app.getColorScheme().getPrimaryColor(this));

        ViewUtil.setRipple(SettingsActivity.this, binding.textviewPrefPersonalization, false, app.getColorScheme().getPrimaryColor(this));
        ViewUtil.setRipple(SettingsActivity.this, binding.textviewPrefDelete, false, app.getColorScheme().getPrimaryColor(this));
        ViewUtil.setRipple(SettingsActivity.this, binding.textviewPrefPrivacy, false, app.getColorScheme().getPrimaryColor(this));
        ViewUtil.setRipple(SettingsActivity.this, binding.textviewPrefLicenses, false, app.getColorScheme().getPrimaryColor(this));
        ViewUtil.setRipple(SettingsActivity.this, binding.textviewPrefReport, false, app.getColorScheme().getPrimaryColor(this));

        ViewUtil.setRipple(SettingsActivity.this, binding.textViewUsaLegislation, false, app.getColorScheme().getPrimaryColor(this));
    }

    /**
     * Resolves references to all the inflated views from the settings screen layout.
     */
    private void bindViews() {
        // Rows are included layouts that share child IDs, so title, summary, permission and switch
        // views are looked up inside each row rather than from the activity root.
        realtimeLayout = findViewById(R.id.realtime_caller_id);
        missedCallsLayout= findViewById(R.id.missed_calls);
        completedCallsLayout= findViewById(R.id.completed_calls);
        noAnswerLayout= findViewById(R.id.noAnswer);
        unknownCallerLayout= findViewById(R.id.unknow_caller);
        darkModeLayout= findViewById(R.id.darkMode);
        versionLayout= findViewById(R.id.version);

        // appearanceCategory and categoryAppearance are resolved from the same view ID, so both
        // fields point to one TextView.
        appearanceCategory = findViewById(R.id.textviewCategoryAppearance);
        callerIdCategory = findViewById(R.id.textviewCategoryCallerIdSettings);
        categoryAppearance = findViewById(R.id.textviewCategoryAppearance);

        // texts and switches
        realtimeTitle = realtimeLayout.findViewById(R.id.text_title);
        realtimeSummary= realtimeLayout.findViewById(R.id.text_summary);
        realtimePermission= realtimeLayout.findViewById(R.id.text_permission);
        missedCallsTitle= missedCallsLayout.findViewById(R.id.text_title);
        missedCallsSummary= missedCallsLayout.findViewById(R.id.text_summary);
        missedCallsPermission= missedCallsLayout.findViewById(R.id.text_permission);
        completedCallsTitle= completedCallsLayout.findViewById(R.id.text_title);
        completedCallsSummary= completedCallsLayout.findViewById(R.id.text_summary);
        completedCallsPermission= completedCallsLayout.findViewById(R.id.text_permission);
        noAnswerTitle= noAnswerLayout.findViewById(R.id.text_title);
        noAnswerSummary= noAnswerLayout.findViewById(R.id.text_summary);
        noAnswerPermission= noAnswerLayout.findViewById(R.id.text_permission);
        unknownCallerTitle= unknownCallerLayout.findViewById(R.id.text_title);
        unknownCallerSummary= unknownCallerLayout.findViewById(R.id.text_summary);
        unknownCallerPermission= unknownCallerLayout.findViewById(R.id.text_permission);
        darkModePermission = darkModeLayout.findViewById(R.id.text_permission);
        darkModeTitle= darkModeLayout.findViewById(R.id.text_title);
        darkModeSummary= darkModeLayout.findViewById(R.id.text_summary);

        categoryOther = findViewById(R.id.textviewCategoryOther);
        personalizationText = findViewById(R.id.textviewPrefPersonalization);
        deleteText = findViewById(R.id.textviewPrefDelete);
        categoryAbout = findViewById(R.id.textviewCategoryAbout);
        privacyText = findViewById(R.id.textviewPrefPrivacy);
        licensesText = findViewById(R.id.textviewPrefLicenses);
        ccpaText = findViewById(R.id.textviewPrefCCPA);
        usaLegislationText = findViewById(R.id.textViewUsaLegislation);
        limitDataText = findViewById(R.id.textviewLimitDataCCPA);
        reportText = findViewById(R.id.textviewPrefReport);

        // version layout
        versionTitle = versionLayout.findViewById(R.id.text_title);
        // The version row reuses the row layout's title and summary IDs, but it has no switch.
        versionSummary = versionLayout.findViewById(R.id.text_summary);

        // switches
        realtimeSwitch = realtimeLayout.findViewById(R.id.switch_component);
        missedCallsSwitch = missedCallsLayout.findViewById(R.id.switch_component);
        completedCallsSwitch = completedCallsLayout.findViewById(R.id.switch_component);
        noAnswerSwitch = noAnswerLayout.findViewById(R.id.switch_component);
        unknownCallerSwitch = unknownCallerLayout.findViewById(R.id.switch_component);
        darkModeSwitch = darkModeLayout.findViewById(R.id.switch_component);
        divider1 = findViewById(R.id.view_breaker1);
        divider2 = findViewById(R.id.view_breaker2);

        // Set the toggle states and remember original state for change detection
        realtimeSwitch.setChecked(settingsStore.isRealtimeEnabled());
        // Each call switch and dark mode record their starting value for collectSwitchStats; the
        // realtime switch above records none.
        missedCallsSwitch.setChecked(settingsStore.isMissedCallsEnabled());
        missedCallsInitial = settingsStore.isMissedCallsEnabled();
        completedCallsSwitch.setChecked(settingsStore.isCompletedCallsEnabled());
        completedCallsInitial = settingsStore.isCompletedCallsEnabled();
        noAnswerSwitch.setChecked(settingsStore.isNoAnswerEnabled());
        noAnswerInitial = settingsStore.isNoAnswerEnabled();
        unknownCallerSwitch.setChecked(settingsStore.isUnknownCallerEnabled());
        unknownCallerInitial = settingsStore.isUnknownCallerEnabled();
        darkModeSwitch.setChecked(settingsStore.isDarkModeEnabled());
        darkModeInitial = settingsStore.isDarkModeEnabled();
        DebugLog.log(TAG, "darkModeInfo: " + settingsStore.isDarkModeEnabled() + "should color be dark: " + app.getConfigs().getAppConfig().isDarkModeEnabled());

        // The edge color goes through CdoEdgeEffect on every version and additionally through
        // setEdgeEffectColor, which ScrollView only offers from API 29.
        CdoEdgeEffect.setEdgeGlowColor(binding.scrollview, CalldoradoApplication.getInstance(this).getColorScheme().getPrimaryColor(this));

        // handle edge color for android 10 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.scrollview.setEdgeEffectColor(CalldoradoApplication.getInstance(this).getColorScheme().getPrimaryColor(this));
        }
    }

    /**
     * Configures the toolbar at the top of the screen, including the back button,
     * the app logo and the header tap counter used by the hidden debug toggle.
     */
    private void setupToolbar() {
        binding.toolbar.tvHeader.setText(LocalizedStrings.get(this).toolbarTitle);
        // Each header tap increments the counter, and the first tap of a burst also schedules the
        // 2-second reset. Example: taps at 0 s and 0.5 s leave the count at 2 until the reset at 2
        // s, during which a version-row tap toggles debug mode.
        binding.toolbar.tvHeader.setOnClickListener(v -> {
            debugTapCount++;
            if (!debugTapPending) {
                debugTapPending = true;
                resetDebugTapCount();
            }
        });
        setSupportActionBar(binding.toolbar.toolbar);


        binding.toolbar.toolbar.setBackgroundColor(CalldoradoApplication.getInstance(this).getColorScheme().getPrimaryColor(this));
        binding.toolbar.icLogo.setImageDrawable(AppUtils.getAppIconStyled(this));
        // The logo opens the debug screen only while debug mode is on; otherwise the tap does
        // nothing.
        binding.toolbar.icLogo.setOnClickListener(view -> {
            if (app.getConfigs().getDebugConfig().isDebugModeEnabled()) {
                startActivity(new Intent(SettingsActivity.this, DebugActivity.class));
            }
        });

        // Back icon and the action bar home item both route to onBackPressed.
        binding.toolbar.icBack.setOnClickListener(v -> onBackPressed());
        ViewUtil.setRipple(SettingsActivity.this, binding.toolbar.icBack, true,
                getResources().getColor(R.color.greish));

    }

    private void resetDebugTapCount() {
        // Posts a single reset 2000 ms later; the handler runs on the main thread, so
        // runOnUiThread executes the reset at once, and debugTapPending is cleared so the next tap
        // can schedule again.
        handler.postDelayed(() -> runOnUiThread(() -> {
            debugTapCount = 0;
            debugTapPending = false;
        }), 2000); // 2000ms = 2 seconds
    }

    /**
     * Builds the shared state and color tables for every switch tint. ColorStateList picks the
     * first matching state spec, so unchecked switches take entry 0 and checked ones entry 1.
     * Example: an unchecked switch gets a thumb of the text color after adjustAlpha(0.8) and a
     * track of the text color after adjustAlpha(0.6); a checked one gets the primary color as
     * thumb and the primary color after adjustAlpha(0.5) as track.
     */
    private void initColorStates() {
        int[][] states = new int[][] {
                new int[] {-android.R.attr.state_checked}, // unchecked
                new int[] {android.R.attr.state_checked} // checked
        };
        colorStateStates = states;

        int thumbOnColor = ViewUtil.adjustAlpha(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor(),0.8f);
        int thumbOffColor = CalldoradoApplication.getInstance(context).getColorScheme().getPrimaryColor(this);
        thumbColors = new int[]{
                thumbOnColor,
                thumbOffColor
        };

        int trackUnAlpha = CalldoradoApplication.getInstance(context).getColorScheme().getTextColor();
        int trackOnColor = ViewUtil.adjustAlpha(trackUnAlpha, 0.6f);
        int trackOffColor = ViewUtil.adjustAlpha(CalldoradoApplication.getInstance(context).getColorScheme().getPrimaryColor(this), 0.5f);
        trackColors = new int[]{
                trackOnColor,
                trackOffColor
        };
    }

    /**
     * Applies the primary text color to all title, summary and category labels
     * to match the current theme.
     */
    private void applyTextColors() {
        // Every label takes the scheme's text color, and both dividers take that color with alpha
        // set to 95 of 255, about 37 percent opacity. The dark mode listener calls this again
        // after each toggle, so any new label must be added here to follow theme changes.
        callerIdCategory.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        categoryAppearance.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        appearanceCategory.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        missedCallsTitle.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        missedCallsSummary.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        completedCallsTitle.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        completedCallsSummary.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        noAnswerTitle.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        noAnswerSummary.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        unknownCallerTitle.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        unknownCallerSummary.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        realtimeTitle.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        realtimeSummary.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        categoryOther.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        darkModeTitle.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        darkModeSummary.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        personalizationText.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        deleteText.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        categoryAbout.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        privacyText.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        licensesText.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        ccpaText.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        usaLegislationText.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        limitDataText.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        reportText.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        versionTitle.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        versionSummary.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        divider1.setBackgroundColor(ColorUtils.setAlphaComponent(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor(), 95));
        divider2.setBackgroundColor(ColorUtils.setAlphaComponent(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor(), 95));
        binding.scrollview.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorScheme().getBackgroundColor());
    }

    /**
     * Hides all permission hint texts initially, they are shown later only when
     * a setting is blocked by a flag.
     */
    private void hideHintViews() {
        // updateHints, which runs later in onCreate, makes visible only the hints of settings that
        // are blocked by a flag.
        realtimePermission.setVisibility(View.GONE);
        missedCallsPermission.setVisibility(View.GONE);
        completedCallsPermission.setVisibility(View.GONE);
        noAnswerPermission.setVisibility(View.GONE);
        unknownCallerPermission.setVisibility(View.GONE);
        darkModePermission.setVisibility(View.GONE);
    }

    /**
     * Tints all switch thumbs and tracks according to the current theme color
     * and the checked state of each switch.
     */
    private void tintSwitches() {

        // control the color of on and off switch
        DrawableCompat.setTintList(DrawableCompat.wrap(realtimeSwitch.getThumbDrawable()), new ColorStateList(colorStateStates, thumbColors));
        // A new ColorStateList is built per drawable from the tables filled by initColorStates,
        // which must run before this method.
        DrawableCompat.setTintList(DrawableCompat.wrap(realtimeSwitch.getTrackDrawable()), new ColorStateList(colorStateStates, trackColors));

        DrawableCompat.setTintList(DrawableCompat.wrap(missedCallsSwitch.getThumbDrawable()), new ColorStateList(colorStateStates, thumbColors));
        DrawableCompat.setTintList(DrawableCompat.wrap(missedCallsSwitch.getTrackDrawable()), new ColorStateList(colorStateStates, trackColors));

        DrawableCompat.setTintList(DrawableCompat.wrap(completedCallsSwitch.getThumbDrawable()), new ColorStateList(colorStateStates, thumbColors));
        DrawableCompat.setTintList(DrawableCompat.wrap(completedCallsSwitch.getTrackDrawable()), new ColorStateList(colorStateStates, trackColors));

        DrawableCompat.setTintList(DrawableCompat.wrap(noAnswerSwitch.getThumbDrawable()), new ColorStateList(colorStateStates, thumbColors));
        DrawableCompat.setTintList(DrawableCompat.wrap(noAnswerSwitch.getTrackDrawable()), new ColorStateList(colorStateStates, trackColors));

        DrawableCompat.setTintList(DrawableCompat.wrap(unknownCallerSwitch.getThumbDrawable()), new ColorStateList(colorStateStates, thumbColors));
        DrawableCompat.setTintList(DrawableCompat.wrap(unknownCallerSwitch.getTrackDrawable()), new ColorStateList(colorStateStates, trackColors));

        DrawableCompat.setTintList(DrawableCompat.wrap(darkModeSwitch.getThumbDrawable()), new ColorStateList(colorStateStates, thumbColors));
        DrawableCompat.setTintList(DrawableCompat.wrap(darkModeSwitch.getTrackDrawable()), new ColorStateList(colorStateStates, trackColors));
    }

    /**
     * Populates all visible text for category headers, setting titles, summaries,
     * permission hints and the USA legislation entries from the localized strings.
     */
    private void bindTexts() {
        // The literal set here is replaced two lines down, because appearanceCategory and
        // categoryAppearance refer to the same view.
        appearanceCategory.setText("Appearance");
        callerIdCategory.setText(LocalizedStrings.get(this).callerIdCategory);
        categoryAppearance.setText(LocalizedStrings.get(this).categoryAppearance);
        missedCallsTitle.setText(LocalizedStrings.get(this).missedCallsTitle);
        missedCallsSummary.setText(LocalizedStrings.get(this).missedCallsSummary);
        completedCallsTitle.setText(LocalizedStrings.get(this).completedCallsTitle);
        completedCallsSummary.setText(LocalizedStrings.get(this).completedCallsSummary);
        noAnswerTitle.setText(LocalizedStrings.get(this).noAnswerTitle);
        noAnswerSummary.setText(LocalizedStrings.get(this).noAnswerSummary);
        unknownCallerTitle.setText(LocalizedStrings.get(this).unknownCallerTitle);
        unknownCallerSummary.setText(LocalizedStrings.get(this).unknownCallerSummary);
        categoryOther.setText(LocalizedStrings.get(this).categoryOther);
        personalizationText.setText(LocalizedStrings.get(this).personalizationText);
        deleteText.setText(LocalizedStrings.get(this).deleteText);
        categoryAbout.setText(LocalizedStrings.get(this).categoryAbout);
        privacyText.setText(LocalizedStrings.get(this).privacyText);
        missedCallsPermission.setText(LocalizedStrings.get(this).permissionText);
        completedCallsPermission.setText(LocalizedStrings.get(this).permissionText);
        noAnswerPermission.setText(LocalizedStrings.get(this).permissionText);
        unknownCallerPermission.setText(LocalizedStrings.get(this).permissionText);
        licensesText.setText(LocalizedStrings.get(this).licensesText);
        // Users outside the USA see none of the legislation rows. Any other type shows the state
        // legislation row; PST also shows the CCPA row with a shown stat, and the limit-data row
        // only while CCPA is active. Example: PST with CCPA inactive shows the CCPA and state rows
        // but not limit data.
        if(usaLegislationUser != LegislationUtil.USALegislationUser.OUTSIDE_USA) {
            if (usaLegislationUser == LegislationUtil.USALegislationUser.PST) {
                if (PermissionChecker.isCcpaActive(this)) {
                    limitDataText.setText(LocalizedStrings.get(this).limitDataText);
                    limitDataText.setVisibility(View.VISIBLE);
                }
                ccpaText.setText(LocalizedStrings.get(this).ccpaText);
                ccpaText.setVisibility(View.VISIBLE);
                StatsReceiver.broadcastStats(SettingsActivity.this, "california_state_legislation_settings_shown", null);
            }
            usaLegislationText.setText(LocalizedStrings.get(this).usaLegislationText);
            usaLegislationText.setVisibility(View.VISIBLE);
        }
        reportText.setText(LocalizedStrings.get(this).reportText);
        darkModeTitle.setText(LocalizedStrings.get(this).darkModeTitle);
        darkModeSummary.setText(LocalizedStrings.get(this).darkModeSummary);
        // Title size is fixed in dp here, while the summary below takes its size in sp from
        // DimensionProvider.
        versionTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        updateVersionText();

        // Both active-user pings are sent each time texts are bound, that is once per onCreate.
        StatsReceiver.broadcastActiveUserOldPing(this);
        StatsReceiver.broadcastActiveUserPing(this);

        // Personalization and deletion are disabled only when neither EULA nor privacy policy is
        // accepted; accepting either one enables both.
        if(!Calldorado.getAcceptedConditions(this)
                .get(Calldorado.Condition.EULA) &&
                !Calldorado.getAcceptedConditions(this)
                        .get(Calldorado.Condition.PRIVACY_POLICY)) {
            personalizationText.setEnabled(false);
            deleteText.setEnabled(false);
        } else {
            personalizationText.setEnabled(true);
            deleteText.setEnabled(true);
        }

        // The report row is only ever made visible here; nothing in this class hides it again.
        if (app.getConfigs().getClientConfig().isReportIssuesEnabled()) {
            reportText.setVisibility(View.VISIBLE);
        }

        // Shows the client ID known at open time; onLoadingFinished in setupListeners replaces the
        // text once loading finishes.
        String mClientId = CalldoradoApplication.getInstance(this).getConfigs().getClientConfig().getClientId();
        versionSummary.setText("Client ID "+ mClientId);
        versionSummary.setTextSize(TypedValue.COMPLEX_UNIT_SP, DimensionProvider.getTextSize());
        versionSummary.setTypeface(null, Typeface.ITALIC);

    }

    /**
     * Attaches all user interaction listeners to the settings switches, rows and items.
     * Handles switch changes, dialogs, permission flows, personalization, deletion,
     * legislation links and client ID copying.
     */
    private void setupListeners() {
        // Realtime Caller ID
        realtimeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // isPressed separates user toggles from programmatic setChecked calls made by
            // updateHints or the enable and disable paths, which would otherwise re-enter this
            // logic. Only turning realtime on acts: if missed calls are blocked, the switch snaps
            // back off and the missed-calls flag action runs instead.
            if(realtimeSwitch.isPressed()) {
                if (isChecked)  {
                    if (settingsStore.isMissedCallsBlocked()) {
                        realtimeSwitch.setChecked(false);
                        handleFlagAction(new SettingType("MissedCalls"), settingsStore.getMissedCallsFlag());
                    } else {
                        enableRealtimeCallerId();
                    }
                }
                markSettingsTouched();
            }
        });

        // Missed calls
        missedCallsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The store changes before any dialog, so an unchecked switch already means disabled
            // in settingsStore; confirmFeatureSwitch sets it back to true if the user keeps the
            // feature. Checking it saves the version through savePendingSettings. Feature number 1
            // identifies missed calls in the dialog switches.
            if(missedCallsSwitch.isPressed()) {
                // When the setting is blocked, the switch is turned back off and the flag's action
                // runs instead, and the toggle goes no further.
                if (settingsStore.isMissedCallsBlocked()) {
                    missedCallsSwitch.setChecked(false);
                    handleFlagAction(new SettingType("MissedCalls"), settingsStore.getMissedCallsFlag());
                    return;
                }
                settingsStore.setMissedCallsEnabled(isChecked);
                settingsDirty = true;

                if (!isChecked) {
                    confirmFeatureSwitch(missedCallsTitle.getText().toString(), true, missedCallsSwitch, 1);
                } else {
                    savePendingSettings();
                }
                markSettingsTouched();
            }
        });

        // Completed calls
        completedCallsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Same flow as missed calls, with feature number 2 and the CompletedCalls setting
            // type.
            if(completedCallsSwitch.isPressed()) {
                if (settingsStore.isCompletedCallsBlocked()) {
                    completedCallsSwitch.setChecked(false);
                    handleFlagAction(new SettingType("CompletedCalls"), settingsStore.getCompletedCallsFlag());
                    return;
                }
                settingsStore.setCompletedCallsEnabled(isChecked);

                settingsDirty = true;

                if (!isChecked) {
                    confirmFeatureSwitch(completedCallsTitle.getText().toString(), true, completedCallsSwitch, 2);
                } else {
                    savePendingSettings();
                }
                markSettingsTouched();
            }
        });

        // Dismissed calls
        noAnswerSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Same flow with feature number 3 and the DismissedCalls setting type, which reads the
            // no-answer flag.
            if(noAnswerSwitch.isPressed()) {
                if (settingsStore.isNoAnswerBlocked()) {
                    noAnswerSwitch.setChecked(false);
                    handleFlagAction(new SettingType("DismissedCalls"), settingsStore.getNoAnswerFlag());
                    return;
                }
                settingsStore.setNoAnswerEnabled(isChecked);

                settingsDirty = true;

                if (!isChecked) {
                    confirmFeatureSwitch(noAnswerTitle.getText().toString(), true, noAnswerSwitch, 3);
                } else {
                    savePendingSettings();
                }
            }
        });

        // Unknown caller
        unknownCallerSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Same flow with feature number 4 and the UnknownCalls setting type.
            if(unknownCallerSwitch.isPressed()) {
                if (settingsStore.isUnknownCallerBlocked()){
                    unknownCallerSwitch.setChecked(false);
                    handleFlagAction(new SettingType("UnknownCalls"), settingsStore.getUnknownCallerFlag());
                    return;
                }
                settingsStore.setUnknownCallerEnabled(isChecked);

                settingsDirty = true;

                if (!isChecked) {
                    confirmFeatureSwitch(unknownCallerTitle.getText().toString(), true, unknownCallerSwitch, 4);
                } else {
                    savePendingSettings();
                }
                markSettingsTouched();
            }
        });

        // Dark Mode
        darkModeSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // There is no isPressed check, so programmatic setChecked calls on this switch, such
            // as in onRestoreInstanceState, also send stats, save the mode and broadcast. The
            // value is written to settingsStore and the app config before the local
            // DARK_MODE_EVENT broadcast, so receivers read the new state; applyTextColors then
            // repaints this screen.
            if (isChecked) {
                Calldorado.sendStat(context,"dark_mode_enabled");
            } else {
                Calldorado.sendStat(context,"dark_mode_disabled");
            }
            PrefsHelper.saveDarkModeDefault(context,"dark_mod_default_checked", true);
            settingsStore.setDarkModeEnabled(isChecked);
            app.getConfigs().getAppConfig().setDarkModeEnabled(isChecked);
            DebugLog.log(TAG, "darkmodeSwitch: " + settingsStore.isDarkModeEnabled() + " " + app.getConfigs().getAppConfig().isDarkModeEnabled());
            Intent intent = new Intent("DARK_MODE_EVENT");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            applyTextColors();
        });

        // Version: toggles debug mode after two header taps
        versionLayout.setOnClickListener(view -> {
            // The count must be exactly 2 from header taps in the last two seconds. Example: two
            // header taps then a version tap flips debug mode, refreshes the version title and
            // shows the new boolean in a snackbar. Every version tap resets the count, so the next
            // toggle needs two new header taps.
            if (debugTapCount > 0 && debugTapCount == 2) {
                app.getConfigs().getDebugConfig().setDebugModeEnabled(this, !app.getConfigs().getDebugConfig().isDebugModeEnabled());
                updateVersionText();
                SnackbarUtil.showSnackbar(SettingsActivity.this,versionLayout,  app.getConfigs().getDebugConfig().isDebugModeEnabled() + "");
            }
            debugTapCount = 0;
        });

        // Personalization
        personalizationText.setOnClickListener(view -> {
            // The stat is sent before the dialog opens; AdsPersonalizationListener handles the
            // answer.
            StatsReceiver.broadcastStats(SettingsActivity.this, "ad_personalization_settings_click", null);
            CustomizationUtil.showMaterialDesignDialog(SettingsActivity.this,
                    LocalizedStrings.get(context).personalizationDialogTitle,
                    LocalizedStrings.get(context).personalizationDialogBody,
                    LocalizedStrings.get(getApplicationContext()).dialogYesText,
                    LocalizedStrings.get(getApplicationContext()).dialogNoText.toUpperCase(),
                    new AdsPersonalizationListener(this));
        });

        // Delete my data
        deleteText.setOnClickListener(view -> {
            StatsReceiver.broadcastStats(SettingsActivity.this, "delete_your_data_and_content_settings_click", null);
            // Kept in currentDialog so the cleanup callbacks can later change its text and
            // buttons.
            currentDialog = new TwoButtonDialog(SettingsActivity.this,
                    LocalizedStrings.get(SettingsActivity.this).deleteDialogTitle,
                    LocalizedStrings.get(SettingsActivity.this).deleteDialogBody,
                    LocalizedStrings.get(SettingsActivity.this).deleteDialogYesText.toUpperCase(),
                    LocalizedStrings.get(SettingsActivity.this).deleteDialogNoText.toUpperCase(),
                    CalldoradoApplication.getInstance(SettingsActivity.this).getColorScheme().getButtonColor(),
                    CalldoradoApplication.getInstance(SettingsActivity.this).getColorScheme().getButtonColor(),
                    new DeleteDataListener(SettingsActivity.this));
        });

        // Privacy
        privacyText.setOnClickListener(view -> {
            StatsReceiver.broadCastSettingsClickEvents(context, "settings_click_readterms");
            // privacyUrl holds the config's policy link set in initConfig; openUrl does nothing if
            // no activity can open it.
            openUrl(privacyUrl);
        });

        // Licenses
        licensesText.setOnClickListener(view -> {
            StatsReceiver.broadcastStats(SettingsActivity.this, "licenses_settings_clicked", null);
            startActivity(new Intent(SettingsActivity.this, LicensesActivity.class));
        });

        // CCPA
        ccpaText.setOnClickListener(view -> {
            // The dialog is created before the opened stat is sent; the callback adds the disabled
            // stat only after confirmation.
            showDataSellDialog(
                    LocalizedStrings.get(SettingsActivity.this).ccpaText,
                    LocalizedStrings.get(SettingsActivity.this).ccpaDialogBody,
                    () -> { // onDataSellConfirmed()
                        StatsReceiver.broadcastStats(SettingsActivity.this, "california_state_legislation_settings_disabled", null);
                    }
            );
            StatsReceiver.broadcastStats(SettingsActivity.this, "california_state_legislation_settings_opened", null);
        });

        // Show terms & conditions bottom fragment
        usaLegislationText.setOnClickListener(view -> {
            StatsReceiver.broadcastStats(SettingsActivity.this, "yourstateprivacyrights_legislation_settings_opened", null);
            // The sheet receives the legislation type resolved in onCreate, not a fresh lookup.
            UsaLegislationBottomSheetFragment bottomSheetFragment = new UsaLegislationBottomSheetFragment(usaLegislationUser);
            bottomSheetFragment.show(getSupportFragmentManager(), UsaLegislationBottomSheetFragment.class.getSimpleName());
        });

        // Limit Use Data CCPA
        limitDataText.setOnClickListener(view -> {
            // Texts come from the fields updateLocationStrings fills in onResume; this dialog
            // isn't kept in currentDialog.
            new TwoButtonDialog(SettingsActivity.this,
                    permissionTitleText,
                    permissionRationaleText,
                    LocalizedStrings.get(SettingsActivity.this).deleteDialogYesText.toUpperCase(),
                    permissionActionText,
                    CalldoradoApplication.getInstance(SettingsActivity.this).getColorScheme().getButtonColor(),
                    CalldoradoApplication.getInstance(SettingsActivity.this).getColorScheme().getButtonColor(),
                    new PermissionDialogListener(SettingsActivity.this));
        });

        // Report Issues
        reportText.setOnClickListener(view -> {
            StatsReceiver.broadcastStats(SettingsActivity.this, "report_issues_settings_clicked", null);
            // The body joins three report parts separated by blank lines.
            CustomizationUtil.showMaterialDesignDialog(SettingsActivity.this,
                    LocalizedStrings.get(context).reportText,
                    LocalizedStrings.get(context).reportPart1 + "\n\n" + LocalizedStrings.get(context).reportPart2 + "\n\n"+ LocalizedStrings.get(context).reportPart3,
                    LocalizedStrings.get(context).reportYesText,
                    LocalizedStrings.get(context).dialogNoText,
                    new EmailDialogListener(SettingsActivity.this));
        });

        // mClientId is captured now, so a long press copies the ID read at setup time, whatever
        // the summary currently shows.
        Configs c = CalldoradoApplication.getInstance(this).getConfigs();
        String mClientId = c.getClientConfig().getClientId();
        versionSummary.setOnLongClickListener(view -> {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("ClientID", mClientId);
            clipboard.setPrimaryClip(clip);

            Toast.makeText(context, "Client ID is copied to clipboard", Toast.LENGTH_SHORT).show();
            return  true;
        });

        // Registers this screen's callback with the events manager singleton; only
        // onLoadingFinished acts, re-reading the client ID from the captured Configs and showing
        // it.
        CalldoradoEventsManager.getInstance().setCalldoradoEventCallback(new CalldoradoEventsManager.CalldoradoEventCallback() {
            @Override
            public void onLoadingStarted() {

            }

            @Override
            public void onLoadingFinished() {

                if (SettingsActivity.this != null && versionSummary != null) {
                    String clientId = c.getClientConfig().getClientId();

                    versionSummary.setText("Client ID "+ clientId);
                }

            }

            @Override
            public void onLoadingError(String s) {

            }
        });

        // Permission action links
        realtimePermission.setOnClickListener(view -> handleFlagAction(new SettingType("MissedCalls"), settingsStore.getMissedCallsFlag()));
        // Tapping a hint runs the same flag action as a blocked toggle; the realtime hint above
        // also uses the missed-calls type and flag.
        missedCallsPermission.setOnClickListener(view -> handleFlagAction(new SettingType("MissedCalls"), settingsStore.getMissedCallsFlag()));
        completedCallsPermission.setOnClickListener(view -> handleFlagAction(new SettingType("CompletedCalls"), settingsStore.getCompletedCallsFlag()));
        noAnswerPermission.setOnClickListener(view -> handleFlagAction(new SettingType("DismissedCalls"), settingsStore.getNoAnswerFlag()));
        unknownCallerPermission.setOnClickListener(view -> handleFlagAction(new SettingType("UnknownCalls"), settingsStore.getUnknownCallerFlag()));

        // Row taps mark the switch pressed before toggling, so the switch listeners' isPressed
        // checks accept them as user actions.
        binding.darkMode.getRoot().setOnClickListener((v) -> {
            darkModeSwitch.setPressed(true);
            darkModeSwitch.toggle();
        });
        binding.missedCalls.getRoot().setOnClickListener((v) -> {
            missedCallsSwitch.setPressed(true);
            missedCallsSwitch.toggle();
        });
        binding.completedCalls.getRoot().setOnClickListener((v) -> {
            completedCallsSwitch.setPressed(true);
            completedCallsSwitch.toggle();
        });
        binding.noAnswer.getRoot().setOnClickListener((v) -> {
            noAnswerSwitch.setPressed(true);
            noAnswerSwitch.toggle();
        });
        binding.unknowCaller.getRoot().setOnClickListener((v) -> {
            unknownCallerSwitch.setPressed(true);
            unknownCallerSwitch.toggle();
        });

    }

    /**
     * Shows a toast when the fine location permission state changed compared to
     * the state before launch.
     */
    private void showLocationPermissionToast(boolean hadFineLocationPermissionLaunch) {
        // The argument is the fine location state the client config remembered before the launched
        // screen; the current state is read fresh. Granted before but not now shows
        // locationOnToast, not before but now shows locationOffToast, and no change leaves the
        // text empty so no toast appears.
        boolean hasFineLocationPermission = PermissionChecker.isPermissionGranted(SettingsActivity.this, "android.permission.ACCESS_FINE_LOCATION");
        String text = "";
        if (hadFineLocationPermissionLaunch && !hasFineLocationPermission) {
            text = LocalizedStrings.get(SettingsActivity.this).locationOnToast;
        } else if (!hadFineLocationPermissionLaunch && hasFineLocationPermission) {
            text = LocalizedStrings.get(SettingsActivity.this).locationOffToast;
        }
        if(!text.isEmpty()) Toast.makeText(SettingsActivity.this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Displays a two-button dialog about selling the user's data.
     * When confirmed, the data sell flag is turned off and the given callback runs.
     */
    private void showDataSellDialog(String title, String body, DataSellCallback callback) {
        // Stored in currentDialog, replacing any deletion dialog held there.
        currentDialog = new TwoButtonDialog(SettingsActivity.this,
                title,
                body,
                LocalizedStrings.get(SettingsActivity.this).deleteDialogYesText.toUpperCase(),
                LocalizedStrings.get(SettingsActivity.this).dataSellNoText.toUpperCase(),
                CalldoradoApplication.getInstance(SettingsActivity.this).getColorScheme().getButtonColor(),
                CalldoradoApplication.getInstance(SettingsActivity.this).getColorScheme().getButtonColor(),
                new TwoButtonDialog.TwoButtonDialogListener() {

                    @Override
                    public void onCancelClicked(TwoButtonDialog source) {
                        source.dismiss();
                    }

                    @Override
                    public void onConfirmClicked(TwoButtonDialog source) {
                        // Confirming clears data-sell acceptance, disables CCPA third parties and
                        // deletes in-app data before the toast and the callback; cancelling only
                        // dismisses.
                        DebugLog.log("DataCollectionDebug", "showUsaLegislationDialog: setDataSellAccepted to false");
                        configs.getConsentConfig().setDataSellAccepted(false);
                        ThirdPartyManager.disableCcpaThirdParties(SettingsActivity.this);
                        ThirdPartyManager.deleteMyDataInApp(SettingsActivity.this);
                        Toast.makeText(SettingsActivity.this, LocalizedStrings.get(SettingsActivity.this).dataSellAcceptedToast, Toast.LENGTH_LONG).show();
                        callback.onDataSellConfirmed();
                        source.dismiss();
                    }
                });
    }

    private void updateVersionText() {
        String stagingSuffix;
        // Example: debug mode on with a staging config gives the label, a space, the detailed
        // version and then "(staging)" with no space between; debug off uses getVersion instead.
        if (app.getConfigs().getAppConfig().isStaging()) {
            stagingSuffix = "(staging)";
        } else {
            stagingSuffix = "";
        }
        // The shown version is also kept in currentClientId for savePendingSettings.
        currentClientId = "";
        String versionText;
        if (app.getConfigs().getDebugConfig().isDebugModeEnabled()) {
            versionText = LocalizedStrings.get(this).versionLabel + " " + app.getDetailedVersion();
            currentClientId = app.getDetailedVersion();
        } else {
            versionText = LocalizedStrings.get(this).versionLabel + " " + app.getVersion();
            currentClientId = app.getVersion();
        }
        versionTitle.setText(versionText + stagingSuffix);
    }

    private void savePendingSettings() {
        // Depends on updateVersionText having run, which bindTexts ensures during onCreate,
        // because currentClientId starts null; an empty string skips the save.
        if (configs != null && configs.getClientConfig() != null && !currentClientId.isEmpty()) {
            configs.getClientConfig().saveVersion(currentClientId);
        }
    }

    private void handleFlagAction(SettingType settingType, SettingFlag flag) {
        DebugLog.log(TAG, "handleActionForFlag: " + SettingFlag.describe(this, flag));
        int flagValue = flag.getValue();
        // Flag value 0 offers the opt-in dialog; value 1 requests phone state for the four call
        // setting types, and any other value does nothing.
        if (flagValue == 0) {
            // Accepting turns realtime and every feature on and records EULA and privacy
            // acceptance through three separate calls, before requesting the default permissions
            // and rebuilding the layout. The realtime setChecked here is programmatic, so its
            // listener ignores it.
            DialogHandler.showOptInDialog(this, () -> {
                realtimeSwitch.setChecked(true);
                settingsStore.enableRealtime();
                settingsStore.enableAllFeatures();
                PermissionsUtil.acceptCalldorado(this, true, false);
                PermissionsUtil.acceptConditions(this, "eula,privacy");
                Map<Calldorado.Condition, Boolean> conditions = new HashMap<>();
                conditions.put(Calldorado.Condition.EULA, Boolean.TRUE);
                conditions.put(Calldorado.Condition.PRIVACY_POLICY, Boolean.TRUE);
                Calldorado.acceptConditions(this, conditions);
                requestDefaultPermissions();
                updateCallerIdLayout();
                enableRealtimeCallerId();
                saveOptinPrefs(true, true);
            });
        } else if (flagValue == 1) {
            if ("MissedCalls".equals(settingType.getType()) || "CompletedCalls".equals(settingType.getType())
                    || "DismissedCalls".equals(settingType.getType()) || "UnknownCalls".equals(settingType.getType())) {
                requestPermission("android.permission.READ_PHONE_STATE");
            } else {
                DebugLog.log(TAG, "handleActionForFlag: N/A");
            }
        }
    }

    private void saveOptinPrefs(boolean isEulaAccepted, boolean isPPAccepted) {
        // Each value is written with its own synchronous commit, so both are on disk when the
        // method returns.
        SharedPreferences sharedPreferences = getSharedPreferences("optin_prefs", MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("optin_eula_accepted", isEulaAccepted).commit();
        sharedPreferences.edit().putBoolean("optin_pp_accepted", isPPAccepted).commit();
    }

    private void enableRealtimeCallerId() {
        // Drops the opt-out events and records the on event, then hides the realtime row and shows
        // the four call rows with switches checked and all four features enabled in the store. The
        // setChecked calls run listeners that ignore unpressed switches. persist and updateHints
        // come last so hints reflect the new values.
        statEvents.remove("settings_opt_out");
        statEvents.remove("settings_click_realtimecaller_off");
        statEvents.add("settings_click_realtimecaller_on");
        realtimeLayout.setVisibility(View.GONE);
        categoryOther.setVisibility(View.VISIBLE);
        callerIdCategory.setVisibility(View.VISIBLE);
        realtimeLayout.setBackground(getResources().getDrawable(R.drawable.cdo_custom_ripple));
        realtimeTitle.setText(LocalizedStrings.get(this).realtimeEnabledTitle);
        realtimeSummary.setText(LocalizedStrings.get(this).realtimeEnabledSummary);
        missedCallsLayout.setVisibility(View.VISIBLE);
        completedCallsLayout.setVisibility(View.VISIBLE);
        noAnswerLayout.setVisibility(View.VISIBLE);
        missedCallsLayout.setVisibility(View.VISIBLE);
        unknownCallerLayout.setVisibility(View.VISIBLE);
        settingsStore.setMissedCallsEnabled(true);
        settingsStore.setUnknownCallerEnabled(true);
        settingsStore.setNoAnswerEnabled(true);
        settingsStore.setCompletedCallsEnabled(true);
        missedCallsSwitch.setChecked(true);
        unknownCallerSwitch.setChecked(true);
        noAnswerSwitch.setChecked(true);
        completedCallsSwitch.setChecked(true);
        personalizationText.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        deleteText.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        privacyText.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        licensesText.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        ccpaText.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        limitDataText.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        reportText.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        settingsStore.persist();
        updateHints();
    }

    private void disableRealtimeCallerId() {
        // Counterpart of enableRealtimeCallerId: records opt-out and off events, hides the
        // categories and call rows, and turns all four features off in the store and on the
        // switches. No persist or updateHints call follows here.
        statEvents.add("settings_opt_out");
        statEvents.remove("settings_click_realtimecaller_on");
        statEvents.add("settings_click_realtimecaller_off");
        categoryOther.setVisibility(View.GONE);
        callerIdCategory.setVisibility(View.GONE);
        realtimeLayout.setBackground(getResources().getDrawable(R.drawable.cdo_custom_preference_color));
        realtimeTitle.setText(LocalizedStrings.get(this).realtimeDisabledTitle);
        realtimeSummary.setText(LocalizedStrings.get(this).realtimeDisabledSummary);
        missedCallsLayout.setVisibility(View.GONE);
        completedCallsLayout.setVisibility(View.GONE);
        noAnswerLayout.setVisibility(View.GONE);
        missedCallsLayout.setVisibility(View.GONE);
        unknownCallerLayout.setVisibility(View.GONE);
        settingsStore.setMissedCallsEnabled(false);
        settingsStore.setCompletedCallsEnabled(false);
        settingsStore.setNoAnswerEnabled(false);
        settingsStore.setUnknownCallerEnabled(false);
        missedCallsSwitch.setChecked(false);
        unknownCallerSwitch.setChecked(false);
        noAnswerSwitch.setChecked(false);
        completedCallsSwitch.setChecked(false);
        personalizationText.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        deleteText.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        privacyText.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        licensesText.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        ccpaText.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        limitDataText.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        reportText.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
    }

    /**
     * Asks the user to confirm turning a feature off. The first dialog leads to a
     * second "are you sure" dialog; only the second one actually disables it.
     */
    private void confirmFeatureSwitch(String title, boolean isFirstDialog, SwitchCompat switchCompat, int feature) {
        // The call switch listeners have already set the feature to false before this runs. In the
        // first dialog, onButtonYes keeps the feature by re-checking the switch and store, while
        // onButtonNo logs a proceed stat and recurses with isFirstDialog false. Feature numbers: 1
        // missed, 2 completed, 3 no answer, 4 unknown caller; other numbers change nothing.
        if (isFirstDialog) {
            CustomizationUtil.showNewSettingsDesignDialog(this, title, LocalizedStrings.get(this).disableFeatureBody,
                    LocalizedStrings.get(this).keepEnabledText, LocalizedStrings.get(this).proceedText,
                    new CustomizationUtil.MaterialDialogListener() {
                @Override
                public void onButtonYes(Dialog dialog) {
                    dialog.dismiss();
                    switchCompat.setChecked(true);
                    switch (feature) {
                        case 1:
                            settingsStore.setMissedCallsEnabled(true);
                            break;
                        case 2:
                            settingsStore.setCompletedCallsEnabled(true);
                            break;
                        case 3:
                            settingsStore.setNoAnswerEnabled(true);
                            break;
                        case 4:
                            settingsStore.setUnknownCallerEnabled(true);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onButtonNo(Dialog dialog) {
                    switch (feature) {
                        case 1:
                            StatsReceiver.broadcastStats(SettingsActivity.this, "settings_missedcall_proceed_click", null);
                            break;
                        case 2:
                            StatsReceiver.broadcastStats(SettingsActivity.this, "settings_completedcall_proceed_click", null);
                            break;
                        case 3:
                            StatsReceiver.broadcastStats(SettingsActivity.this, "settings_noanswer_proceed_click", null);
                            break;
                        case 4:
                            StatsReceiver.broadcastStats(SettingsActivity.this, "settings_unknowncaller_proceed_click", null);
                            break;
                        default:
                            break;
                    }
                    dialog.dismiss();
                    confirmFeatureSwitch(title, false, switchCompat, feature);
                }
            });
        } else {
            // The second dialog's onButtonYes again keeps the feature. onButtonNo saves the
            // version and sets the feature false; when that leaves all four off, the realtime row
            // reappears unchecked and disableRealtimeCallerId hides the call rows. Example: only
            // unknown caller was on, and proceeding twice with feature 4 brings back the realtime
            // row.
            CustomizationUtil.showNewSettingsDesignDialog(this, LocalizedStrings.get(this).areYouSureTitle,
                    LocalizedStrings.get(this).areYouSureBody, LocalizedStrings.get(this).keepEnabledText,
                    LocalizedStrings.get(this).proceedText, new CustomizationUtil.MaterialDialogListener() {
                @Override
                public void onButtonYes(Dialog dialog) {
                    DebugLog.log(TAG, "callback yes on disable CDO = diable");
                    dialog.dismiss();
                    switchCompat.setChecked(true);
                    switch (feature) {
                        case 1:
                            settingsStore.setMissedCallsEnabled(true);
                            break;
                        case 2:
                            settingsStore.setCompletedCallsEnabled(true);
                            break;
                        case 3:
                            settingsStore.setNoAnswerEnabled(true);
                            break;
                        case 4:
                            settingsStore.setUnknownCallerEnabled(true);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onButtonNo(Dialog dialog) {
                    dialog.dismiss();
                    switch (feature) {
                        case 1:
                            StatsReceiver.broadcastStats(SettingsActivity.this, "settings_missedcall_areyousure_proceed_click", null);
                            savePendingSettings();
                            settingsStore.setMissedCallsEnabled(false);
                            break;
                        case 2:
                            StatsReceiver.broadcastStats(SettingsActivity.this, "settings_completedcall_areyousure_proceed_click", null);
                            savePendingSettings();
                            settingsStore.setCompletedCallsEnabled(false);
                            break;
                        case 3:
                            StatsReceiver.broadcastStats(SettingsActivity.this, "settings_noanswer_areyousure_proceed_click", null);
                            savePendingSettings();
                            settingsStore.setNoAnswerEnabled(false);
                            break;
                        case 4:
                            StatsReceiver.broadcastStats(SettingsActivity.this, "settings_unknowncaller_areyousure_proceed_click", null);
                            savePendingSettings();
                            settingsStore.setUnknownCallerEnabled(false);
                            break;
                        default:
                            break;
                    }
                    if (!settingsStore.isMissedCallsEnabled() && !settingsStore.isCompletedCallsEnabled()
                            && !settingsStore.isNoAnswerEnabled() && !settingsStore.isUnknownCallerEnabled()) {
                        realtimeLayout.setVisibility(View.VISIBLE);
                        realtimeSwitch.setChecked(false);
                        disableRealtimeCallerId();
                    }
                }
            });
        }
    }

    private void refreshSettings() {
        // Called from settingsReceiver: re-applies the consent-based layout before re-checking the
        // all-off state.
        checkConsentAndInit();
        checkSettingsState();
    }

    /**
     * When every feature is off, shows the reoptin dialog once; otherwise marks
     * caller ID as active again.
     */
    private void checkSettingsState() {
        DebugLog.log(TAG, "Setting parameters: " + settingsStore.toString());
        // The reoptin dialog appears only when all four features are off, caller ID is still
        // marked active and terms are accepted; marking it inactive first stops the next check
        // from showing it again. onCallerIdDisabled runs whenever all four are off, with or
        // without the dialog.
        if (!settingsStore.isMissedCallsEnabled() && !settingsStore.isCompletedCallsEnabled()
                && !settingsStore.isNoAnswerEnabled() && !settingsStore.isUnknownCallerEnabled()) {
            if (CalldoradoApplication.getInstance(context).getConfigs().getSettingsConfig().isCallerIdActive()
                    && PermissionsUtil.isCalldoradoAccepted(context)) {
                CalldoradoApplication.getInstance(context).getConfigs().getSettingsConfig().setCallerIdActive(false);
                Dialog reoptinDialog = CustomizationUtil.getMaterialDesignDialog(this,
                        LocalizedStrings.get(context).reoptinTitle,
                        LocalizedStrings.get(context).reoptinBody,
                        LocalizedStrings.get(context).reoptinButtonText, null,
                        new CustomizationUtil.MaterialDialogListener() {
                    @Override
                    public void onButtonYes(Dialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                            scheduleReoptin();
                        }
                    }

                    @Override
                    public void onButtonNo(Dialog dialog) {

                    }
                });
                // The key listener consumes every key and treats back as a confirmation without
                // dismissing, and setCancelable(false) blocks outside taps, so only the dialog's
                // button closes it.
                reoptinDialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
                    DebugLog.log(TAG, "back from reoptin/reactivate dialog");
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        scheduleReoptin();
                    }
                    return true;
                });
                reoptinDialog.setCancelable(false);
                reoptinDialog.show();
            }
            CalldoradoApplication.getInstance(context).onCallerIdDisabled(context);
        } else {
            statEvents.remove("settings_opt_out");
            CalldoradoApplication.getInstance(context).getConfigs().getSettingsConfig().setCallerIdActive(true);
            DebugLog.log(TAG, "Enable caller ID checkboxes");
        }
        // Independent of the branch above, personalization is hidden while consent isn't
        // activated.
        if (!CalldoradoApplication.getInstance(context).getConfigs().getConsentConfig().isActivated()) {
            DebugLog.log(TAG, "deactivated");
            personalizationText.setVisibility(View.GONE);
        }
    }

    private void scheduleReoptin() {
        // Records the opt-out event, then sets the reoptin dialog activation date from the
        // configured trigger when that trigger is active for "settings"; otherwise passes null.
        statEvents.add("settings_opt_out");
        if (PermissionsUtil.isTriggerActivated(configs.getConsentConfig().getReoptinTrigger(), "settings")) {
            PermissionsUtil.setDialogActivationDate(context, configs.getConsentConfig().getReoptinTrigger());
        } else {
            PermissionsUtil.setDialogActivationDate(context, null);
        }
    }

    /**
     * Stores the changed settings, notifies listeners of the changes and sends
     * the collected click stats.
     */
    private void saveSettingsOnStop() {
        DebugLog.verbose(TAG, settingsStore.toString());
        // saveToPrefs runs on every stop; the rest runs only after a change set settingsDirty,
        // which is cleared first.
        settingsStore.saveToPrefs();
        if (settingsDirty) {
            settingsDirty = false;
            // Arguments are passed as no answer, missed, completed, unknown caller.
            Setting setting = new Setting(settingsStore.isNoAnswerEnabled(), settingsStore.isMissedCallsEnabled(),
                    settingsStore.isCompletedCallsEnabled(), settingsStore.isUnknownCallerEnabled());
            Configs appConfigs = CalldoradoApplication.getInstance(this).getConfigs();
            // SettingFlag(-1) is the value updateHints treats as no flag.
            appConfigs.getSettingsConfig().saveSettings(setting, new SettingFlag(-1));
            // The broadcast lists only features whose value differs from what getLastSettings
            // returns.
            sendSettingsChangedBroadcast(appConfigs.getSettingsConfig().getLastSettings(), setting);
            appConfigs.getAppConfig().setSettingsChangeCount(appConfigs.getAppConfig().getSettingsChangeCount() + 1);
            // With terms accepted and at least one feature on, shown and scheduled reoptin
            // notifications are removed and the activation date reset.
            if (PermissionsUtil.isCalldoradoAccepted(this) && !setting.isAllDisabled()) {
                NotificationUtil.removeAllExistingReoptinNotifications(this);
                NotificationUtil.cancelAllScheduledReoptinNotifications(this);
                PermissionsUtil.setDialogActivationDate(this, null);
            }
            UpgradeUtil.configRequest(this, "settings");
            if (!settingsStore.isRealtimeEnabled()) {
                DebugLog.log(TAG, "sending sets firebase event");
                IntentUtil.sendFirebaseEventIfPossible(this, "settings_cdo_disabled",
                        IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, "user_changed_settings_to_disabled");
            }
        }
        // Stats are collected on every stop, sent once and then cleared, so each stop reports only
        // events gathered since the last one.
        collectSwitchStats();
        if (!statEvents.isEmpty()) {
            StatsReceiver.broadCastSettingsClickEvents(this, statEvents);
            statEvents.clear();
        }
    }

    private void collectSwitchStats() {
        // Compares each call switch with its value captured at open time and adds one on or off
        // event per changed feature. Example: missed calls opened true and now false adds
        // settings_click_missedcall_off. Dark mode only reports turning on here.
        if (missedCallsInitial != settingsStore.isMissedCallsEnabled()) {
            if (settingsStore.isMissedCallsEnabled()) {
                statEvents.add("settings_click_missedcall_on");
            } else {
                statEvents.add("settings_click_missedcall_off");
            }
        }
        if (completedCallsInitial != settingsStore.isCompletedCallsEnabled()) {
            if (settingsStore.isCompletedCallsEnabled()) {
                statEvents.add("settings_click_completedcall_on");
            } else {
                statEvents.add("settings_click_completedcall_off");
            }
        }
        if (noAnswerInitial != settingsStore.isNoAnswerEnabled()) {
            if (settingsStore.isNoAnswerEnabled()) {
                statEvents.add("settings_click_noanswer_on");
            } else {
                statEvents.add("settings_click_noanswer_off");
            }
        }
        if (unknownCallerInitial != settingsStore.isUnknownCallerEnabled()) {
            if (settingsStore.isUnknownCallerEnabled()) {
                statEvents.add("settings_click_unknowncaller_on");
            } else {
                statEvents.add("settings_click_unknowncaller_off");
            }
        }
        if (darkModeInitial != settingsStore.isDarkModeEnabled() && settingsStore.isDarkModeEnabled()) {
            statEvents.add("dark_mode_enabled");
        }
    }

    private void registerSettingsReceiver() {
        // Unregistering first stops a double registration if this runs again;
        // LocalBroadcastManager ignores unregistering a receiver it doesn't hold.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(settingsReceiver);
        IntentFilter filter = new IntentFilter("UPDATE_SETTINGS_ACTION");
        filter.addAction("UPDATE_SETTINGS_ACTION");
        LocalBroadcastManager.getInstance(context).registerReceiver(settingsReceiver, filter);
    }

    final void sendCleanerSetItBroadcast() {
        // Sent through LocalBroadcastManager, so only receivers registered in this process see it.
        Intent intent = new Intent("CLEANER_CLASS_SET_IT_ACTION");
        intent.setPackage(getPackageName());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // Returns false at the first permission not granted, without checking the rest. A null
        // context or array, or an empty array, counts as all granted.
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    private void requestPermission(String permission) {
        // WRITE_CONTACTS is widened to a two-element array ending in READ_CONTACTS; code 58 routes
        // the answer to onRequestPermissionsResult.
        String[] permissions = new String[]{permission};
        if (permission.equals("android.permission.WRITE_CONTACTS")) {
            permissions = Arrays.copyOf(permissions, 2);
            permissions[permissions.length - 1] = "android.permission.READ_CONTACTS";
        }
        ActivityCompat.requestPermissions(this, permissions, 58);
    }

    private void requestDefaultPermissions() {
        String[] permissions = new String[]{
                "android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_CONTACTS",
                "android.permission.ACCESS_COARSE_LOCATION"
        };
        // All three are requested together when any is missing, including ones already granted;
        // nothing happens when all are granted.
        if (!hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, 58);
        }
    }

    /**
     * Stores the status character of a permission in the saved status string,
     * one character per entry of the permission list.
     */
    private void recordPermissionStatus(String permission, char status) {
        // Replaces the character at the permission's index. Example: "000" with WRITE_CONTACTS
        // (index 1) and '2' gives "0" + '2' + "0" = "020"; at the last index the tail is skipped,
        // so "000" with coarse location and '1' gives "001". Permissions outside permissionList
        // leave the string unchanged.
        int index = permissionList.indexOf(permission);
        if (index != -1 && permissionStatusString != null) {
            String updated = permissionStatusString.substring(0, index) + status;
            if (index < permissionStatusString.length() - 1) {
                updated = updated + permissionStatusString.substring(index + 1);
            }
            permissionStatusString = updated;
            PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit()
                    .putString("permissionDeniedDoNotAskAgainStatus", permissionStatusString).apply();
        }
        // Above API 27 the call log status is also stored on its own as a one-character string,
        // whether or not it is in permissionList.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 && permission.equals("android.permission.READ_CALL_LOG")) {
            PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit()
                    .putString("newCallLogPermissionStatus", "" + status).apply();
        }
    }

    private void onAppSettingsReturned() {
        // Only if phone state was the permanently denied permission and is now granted are the
        // call hints hidden, the event recorded and realtime caller ID re-enabled with
        // settingsDirty set. The denied permission is cleared either way, so a later return won't
        // act on it again.
        String deniedPermission = configs.getConsentConfig().getDeniedPermission();
        if (PermissionChecker.isPermissionGranted(context, "android.permission.READ_PHONE_STATE")
                && deniedPermission.equals("android.permission.READ_PHONE_STATE")) {
            missedCallsPermission.setVisibility(View.GONE);
            completedCallsPermission.setVisibility(View.GONE);
            noAnswerPermission.setVisibility(View.GONE);
            unknownCallerPermission.setVisibility(View.GONE);
            statEvents.add("permission_phone_enabled_in_app_settings");
            enableRealtimeCallerId();
            settingsDirty = true;
        }
        configs.getConsentConfig().setDeniedPermission("");
    }

    private void initConfig() {
        // Uses the application context for app and the activity for configs and settingsStore;
        // privacyUrl and disabledColor are derived here, so this runs before bindTexts and
        // setupListeners.
        app = CalldoradoApplication.getInstance(context.getApplicationContext());
        configs = CalldoradoApplication.getInstance(context).getConfigs();
        settingsStore = SettingsStore.getInstance(this);
        DebugLog.log(TAG, "setUpCDOConfig: " + settingsStore);
        privacyUrl = configs.getClientConfig().getPrivacyPolicyUrl();
        disabledColor = ViewUtil.adjustAlpha(CalldoradoApplication.getInstance(context).getColorScheme().getSecondaryColor(), 0.4f);
    }

    private void checkConsentAndInit() {
        // With neither EULA nor privacy accepted, a flag of value 0 is set on missed calls, which
        // handleFlagAction answers with the opt-in dialog and updateHints shows as a realtime
        // hint; then flags are applied and the disabled layout shown. Accepting either condition
        // leads to updateCallerIdLayout.
        if (!Calldorado.getAcceptedConditions(this).get(Calldorado.Condition.EULA)
                && !Calldorado.getAcceptedConditions(this).get(Calldorado.Condition.PRIVACY_POLICY)) {
            settingsStore.setFlags(new SettingType("MissedCalls"), new SettingFlag[]{new SettingFlag(0)});
            settingsStore.applyFlags();
            disableRealtimeCallerId();
        } else {
            updateCallerIdLayout();
        }
    }

    private void updateCallerIdLayout() {
        // With phone permission granted and all four features off, the disabled layout is shown.
        // Otherwise, including when phone permission is missing, the call rows are shown as in
        // enableRealtimeCallerId but without touching store values or stats; updateHints then
        // marks the blocked ones.
        if (PermissionChecker.isPermissionGranted(this, "android.permission.READ_PHONE_STATE")
                && !settingsStore.isMissedCallsEnabled() && !settingsStore.isNoAnswerEnabled()
                && !settingsStore.isUnknownCallerEnabled() && !settingsStore.isCompletedCallsEnabled()) {
            disableRealtimeCallerId();
            return;
        }
        realtimeLayout.setVisibility(View.GONE);
        categoryOther.setVisibility(View.VISIBLE);
        callerIdCategory.setVisibility(View.VISIBLE);
        realtimeLayout.setBackground(getResources().getDrawable(R.drawable.cdo_custom_ripple));
        realtimeTitle.setText(LocalizedStrings.get(this).realtimeEnabledTitle);
        realtimeSummary.setText(LocalizedStrings.get(this).realtimeEnabledSummary);
        missedCallsLayout.setVisibility(View.VISIBLE);
        completedCallsLayout.setVisibility(View.VISIBLE);
        noAnswerLayout.setVisibility(View.VISIBLE);
        missedCallsLayout.setVisibility(View.VISIBLE);
        unknownCallerLayout.setVisibility(View.VISIBLE);
        personalizationText.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        deleteText.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        privacyText.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        licensesText.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        ccpaText.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        limitDataText.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        reportText.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
        settingsStore.persist();
        updateHints();
    }

    private void updateLocationStrings() {
        // Chooses the limit-data dialog texts. With fine location granted, the limit-data title,
        // body and button are used. Otherwise the body is the location rationale, preceded by the
        // background location text and a blank line when running on API 29 or later with the
        // background permission declared.
        boolean hasFineLocation = PermissionChecker.isPermissionGranted(this, "android.permission.ACCESS_FINE_LOCATION");
        boolean showBackgroundText;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && PermissionChecker.isPermissionDeclared(this, "android.permission.ACCESS_BACKGROUND_LOCATION")) {
            showBackgroundText = true;
        } else {
            showBackgroundText = false;
        }
        if (hasFineLocation) {
            permissionRationaleText = LocalizedStrings.get(this).limitDataBody;
            permissionActionText = LocalizedStrings.get(this).limitDataButtonText.toUpperCase();
            permissionTitleText = LocalizedStrings.get(this).limitDataText;
        } else {
            if (showBackgroundText) {
                permissionRationaleText = LocalizedStrings.get(this).backgroundLocationText;
                permissionRationaleText = permissionRationaleText + "\n\n" + LocalizedStrings.get(this).locationRationaleText;
            } else {
                permissionRationaleText = LocalizedStrings.get(this).locationRationaleText;
            }
            permissionActionText = LocalizedStrings.get(this).allowLocationText.toUpperCase();
            permissionTitleText = LocalizedStrings.get(this).locationTitle;
        }
    }

    private void registerCleanerReceiver() {
        // Unregisters first so a repeated call can't register the receiver twice.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cleanerReceiver);
        IntentFilter filter = new IntentFilter("CLEANER_CLASS_SET_ACTION");
        filter.addAction("CLEANER_CLASS_SET_ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(cleanerReceiver, filter);
    }

    private void onThirdPartyDataCleared() {
        // Drops the cleaner reference, then turns a held dialog into a confirmation with a single
        // OK button. cleanupPending is set so onPause retries completion even if the user leaves
        // without pressing OK.
        CalldoradoApplication.getInstance(this).setThirdPartyCleaner((CalldoradoThirdPartyCleaner) null);
        TwoButtonDialog dialog = currentDialog;
        if (dialog != null) {
            cleanupPending = true;
            dialog.setProgressVisible(false);
            currentDialog.setMessage(LocalizedStrings.get(this).dataDeletedText);
            currentDialog.setSingleButton(LocalizedStrings.get(this).okText, new TwoButtonDialog.TwoButtonDialogListener() {
                @Override
                public void onCancelClicked(TwoButtonDialog source) {

                }

                @Override
                public void onConfirmClicked(TwoButtonDialog source) {
                    resumeCleaningProcedure();
                }
            });
        }
    }

    final void onThirdPartyClearFailed() {
        // The dialog is left showing the failure message; no retry is scheduled here.
        currentDialog.setProgressVisible(false);
        currentDialog.setMessage(LocalizedStrings.get(this).clearFailedText);
    }

    /**
     * Gives the in-app cleanup 15 seconds; after that the third-party cleanup
     * is started or the procedure moves on.
     */
    final void startCleanupTimeout() {
        timeoutHandler = new Handler();
        // Example: if in-app data is still not cleared 15000 ms after this call, timedOut is set;
        // with third-party data already cleared, the in-app flag is forced true and completion
        // attempted, otherwise the in-app flag is forced true and third-party cleanup starts,
        // whose success handler continues. If in-app data was cleared in time, the task does
        // nothing.
        timeoutHandler.postDelayed(() -> {
            if (!inAppDataCleared) {
                runOnUiThread(() -> {
                    DebugLog.log(TAG, "Inapp timeout! Moving on.");
                    timedOut = true;
                    if (thirdPartyDataCleared) {
                        DebugLog.log(TAG, "setTimeOutTask inApp3rdPartyDataCleared = " + inAppDataCleared);
                        if (!inAppDataCleared) {
                            inAppDataCleared = true;
                            resumeCleaningProcedure();
                        }
                    } else {
                        DebugLog.log(TAG, "cdo3rdPartyDataCleared not cleared..clearing them now");
                        inAppDataCleared = true;
                        clearThirdPartyData();
                    }
                });
            }
        }, 15000);
    }

    private void resumeCleaningProcedure() {
        // Completes only when both flags are true, sending the consent revoked stat and clearing
        // cleanupPending; otherwise it only logs, and onPause or the OK button retries.
        if (inAppDataCleared && thirdPartyDataCleared) {
            cleanupPending = false;
            StatsReceiver.broadcastStats(this, "user_consent_revoked_by_user", null);
        } else {
            DebugLog.log(TAG, "resumeRestOfCleaningProcedure: inApp3rdPartyDataCleared = " + inAppDataCleared
                    + ", cdo3rdPartyDataCleared = " + thirdPartyDataCleared);
        }
    }

    private void markSettingsTouched() {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Writes the flag only the first time; later calls just read it.
        if (!defaultSharedPreferences.getBoolean("hasUserTakenActionSettings", false)) {
            defaultSharedPreferences.edit().putBoolean("hasUserTakenActionSettings", true).apply();
        }
    }

    /**
     * Broadcasts the call settings that differ between the old and the new settings.
     */
    private void sendSettingsChangedBroadcast(Setting oldSettings, Setting newSettings) {
        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        intent.setAction("com.sdk.event.settings");
        // Maps only the changed features, keyed CompletedCall, MissedCall, NoAnswer and
        // UnknownCaller, to their new values; String.valueOf turns each boolean into "true" or
        // "false" before comparing. Example: old missed true and new false with the rest equal
        // sends {MissedCall=false}. An empty map is still sent when nothing changed.
        HashMap<String, Boolean> changes = new HashMap<>();
        if (!String.valueOf(oldSettings.isCompletedCall()).equals(String.valueOf(newSettings.isCompletedCall()))) {
            changes.put("CompletedCall", newSettings.isCompletedCall());
        }
        if (!String.valueOf(oldSettings.isMissedCall()).equals(String.valueOf(newSettings.isMissedCall()))) {
            changes.put("MissedCall", newSettings.isMissedCall());
        }
        if (!String.valueOf(oldSettings.isNoAnswer()).equals(String.valueOf(newSettings.isNoAnswer()))) {
            changes.put("NoAnswer", newSettings.isNoAnswer());
        }
        if (!String.valueOf(oldSettings.isUnknownCaller()).equals(String.valueOf(newSettings.isUnknownCaller()))) {
            changes.put("UnknownCaller", newSettings.isUnknownCaller());
        }
        intent.putExtra("settingsMap", changes);
        DebugLog.log(TAG, "Changes detected = " + intent.toString());
        // From API 26 delivery goes through IntentUtil.broadcastToMatchingReceiverComponents;
        // earlier versions use sendBroadcast, limited to this package by setPackage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            IntentUtil.broadcastToMatchingReceiverComponents(this, intent);
        } else {
            sendBroadcast(intent);
        }
    }

    /**
     * Shows the hint text of every setting that is blocked by a flag and
     * restores the switches of the others.
     */
    private void updateHints() {
        // The realtime row reuses the missed-calls flag. A flag other than -1 with realtime
        // disabled shows its hint and unchecks the switch, and values 2 or 3 also make it
        // unclickable; clickability comes back only through the else branch. Example: flag 1 shows
        // the hint but the switch can still be tapped.
        SettingFlag realtimeFlag = settingsStore.getMissedCallsFlag();
        if (!settingsStore.isRealtimeEnabled() && realtimeFlag.getValue() != -1) {
            realtimePermission.setVisibility(View.VISIBLE);
            realtimePermission.setText(settingsStore.getHintText(realtimeFlag));
            realtimeSwitch.setChecked(false);
            int flagValue = settingsStore.getMissedCallsFlag().getValue();
            if (flagValue == 2 || flagValue == 3) {
                realtimeSwitch.setClickable(false);
            }
        } else {
            realtimeSwitch.setClickable(true);
            realtimePermission.setVisibility(View.GONE);
        }
        DebugLog.log(TAG, "setHints: " + settingsStore.getMissedCallsFlag());
        // The blocked branch doesn't disable the switch, so a tap still reaches the listener,
        // which snaps it back off and runs the flag action.
        if (settingsStore.isMissedCallsBlocked()) {
            missedCallsSwitch.setChecked(false);
            SettingFlag flag = settingsStore.getMissedCallsFlag();
            missedCallsPermission.setVisibility(View.VISIBLE);
            missedCallsPermission.setText(settingsStore.getHintText(flag));
        } else {
            missedCallsSwitch.setChecked(settingsStore.isMissedCallsEnabled());
            missedCallsSwitch.setEnabled(true);
            missedCallsPermission.setVisibility(View.GONE);
        }
        if (settingsStore.isCompletedCallsBlocked()) {
            completedCallsSwitch.setChecked(false);
            SettingFlag flag = settingsStore.getCompletedCallsFlag();
            completedCallsPermission.setVisibility(View.VISIBLE);
            completedCallsPermission.setText(settingsStore.getHintText(flag));
        } else {
            completedCallsSwitch.setChecked(settingsStore.isCompletedCallsEnabled());
            completedCallsSwitch.setEnabled(true);
            completedCallsPermission.setVisibility(View.GONE);
        }
        if (settingsStore.isNoAnswerBlocked()) {
            noAnswerSwitch.setChecked(false);
            SettingFlag flag = settingsStore.getNoAnswerFlag();
            noAnswerPermission.setVisibility(View.VISIBLE);
            noAnswerPermission.setText(settingsStore.getHintText(flag));
        } else {
            noAnswerSwitch.setChecked(settingsStore.isNoAnswerEnabled());
            noAnswerSwitch.setEnabled(true);
            noAnswerPermission.setVisibility(View.GONE);
        }
        if (settingsStore.isUnknownCallerBlocked()) {
            unknownCallerSwitch.setChecked(false);
            SettingFlag flag = settingsStore.getUnknownCallerFlag();
            unknownCallerPermission.setVisibility(View.VISIBLE);
            unknownCallerPermission.setText(settingsStore.getHintText(flag));
        } else {
            unknownCallerSwitch.setChecked(settingsStore.isUnknownCallerEnabled());
            unknownCallerSwitch.setEnabled(true);
            unknownCallerPermission.setVisibility(View.GONE);
        }
    }

    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // Starts the viewer only if some activity resolves the intent; otherwise the tap does
        // nothing.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set after super.onStart, paired with the clear in onStop.
        isInForeground = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saving runs after super.onStop, and isInForeground is cleared last.
        saveSettingsOnStop();
        isInForeground = false;
    }

    /**
     * Handles the result of the app's default permission requests. Updates the
     * permission hint visibility and stores the status (granted, denied or
     * denied permanently) when each permission response is received.
     */
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was interrupted, so nothing is recorded.
        if (grantResults.length == 0) {
            return;
        }
        // Results are handled in order: granted records '0', persists and refreshes hints; denied
        // with rationale records '1'; denied without rationale records '2', stores it as the
        // denied permission and offers app settings. Phone state also refreshes hints on both
        // denied paths.
        if (requestCode == 58) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    settingsDirty = true;
                    settingsStore.persist();
                    updateHints();
                    recordPermissionStatus(permissions[i], '0');
                    recordPermissionStats(permissions[i], '0');
                } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            permissions[i])) {
                        recordPermissionStatus(permissions[i], '1');
                        recordPermissionStats(permissions[i], '1');

                        if (permissions[i].equals("android.permission.READ_PHONE_STATE")){
                            settingsStore.persist();
                            updateHints();
                        }
                    } else {
                        // A permission missing from the manifest ends the whole method, so any
                        // later results aren't processed.
                        if (!PermissionsUtil.isPermissionOnManifest(this, permissions[i])) {
                            return;
                        }
                        recordPermissionStatus(permissions[i], '2');
                        configs.getConsentConfig().setDeniedPermission(permissions[i]);
                        if (permissions[i].equals("android.permission.READ_PHONE_STATE")){
                            settingsStore.persist();
                            updateHints();
                        }
                        // Reads back the denied permission just stored from permissions[i].
                        recordPermissionStats(configs.getConsentConfig().getDeniedPermission(), '2');
                        // Built only when no dialog is held; a held dialog isn't shown again from
                        // here.
                        if (permissionDialog == null) {
                            permissionDialog = CustomizationUtil.getMaterialDesignDialog(this,
                                    LocalizedStrings.get(this).reoptinTitle,
                                    LocalizedStrings.get(this).permissionDialogBody,
                                    getString(android.R.string.yes),
                                    LocalizedStrings.get(this).permissionDialogNoText,
                                    new CustomizationUtil.MaterialDialogListener() {
                                        @Override
                                        public void onButtonYes(Dialog source) {
                                            DebugLog.log(TAG,
                                                    "permissionRequestDialog  onButtonYes(),    permissionRequestDialog.isShowing(): " +
                                                            source.isShowing());
                                            // Cleared only when dismissed while showing, so the
                                            // next permanent denial can build a new dialog.
                                            if (source.isShowing()) {
                                                permissionDialog = null;
                                                source.dismiss();
                                            }
                                            PermissionsUtil.sendPermissionDialogStats(SettingsActivity.this);
                                            // Code 59 brings control back to
                                            // onAppSettingsReturned.
                                            openAppSettings();
                                        }

                                        @Override
                                        public void onButtonNo(Dialog source) {
                                            DebugLog.log(TAG,
                                                    "permissionRequestDialog  onButtonNo(),    permissionRequestDialog.isShowing(): " +
                                                            source.isShowing());
                                            if (source.isShowing()) {
                                                permissionDialog = null;
                                                source.dismiss();
                                            }
                                        }
                                    }
                            );
                            if (permissionDialog != null) {
                                if (!permissionDialog.isShowing() && !isFinishing()) {
                                    permissionDialog.show();
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    public void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + this.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Opens this app's details page kept out of recents; code 59 makes onActivityResult run
        // onAppSettingsReturned on return.
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivityForResult(intent, 59);
    }

    public void recordPermissionStats(String permission, char status) {

        // Status characters match recordPermissionStatus: '0' accept, '1' deny, '2' never ask
        // again. Only phone acceptance also sends an external event; permissions other than the
        // three defaults add nothing.
        switch (permission) {

            case "android.permission.READ_PHONE_STATE":
                if (status == '0') {
                    statEvents.add("settings_click_permission_phone_accept");
                    IntentUtil.sendFirebaseEventIfPossible(this, "cdo_phone_accepted", IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, "phone permission accepted in cdo");
                } else if (status == '1') {
                    statEvents.add("settings_click_permission_phone_deny");
                } else if (status == '2') {
                    statEvents.add("settings_click_permission_phone_never_ask_again");
                }
                break;
            case "android.permission.WRITE_CONTACTS":
                if (status == '0') {
                    statEvents.add("settings_click_permission_contacts_accept");
                } else if (status == '1') {
                    statEvents.add("settings_click_permission_contacts_deny");
                } else if (status == '2') {
                    statEvents.add("settings_click_permission_contacts_never_ask_again");
                }
                break;
            case "android.permission.ACCESS_COARSE_LOCATION":
                if (status == '0') {
                    statEvents.add("settings_click_permission_location_accept");
                } else if (status == '1') {
                    statEvents.add("settings_click_permission_location_deny");
                } else if (status == '2') {
                    statEvents.add("settings_click_permission_location_never_ask_again");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // The home item is the action bar's up button and acts as back.
        if (i == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the result of returning from the system app settings (59) or
     * request code 69, after which the ad tracking state is fetched again.
     *
     * @param requestCode the original request code
     * @param resultCode the result code of the launched activity
     * @param data the intent data returned by the launched activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 59) {
            onAppSettingsReturned();
        } else if (requestCode == 69) {
            Configs c = CalldoradoApplication.getInstance(context).getConfigs();

            // Example: tracking was allowed at onCreate and the new lookup reports limited
            // tracking, so personalization is turned off and the disable stat sent. The comparison
            // uses adTrackingAllowed from onCreate; a null result changes nothing.
            AdIdProvider.fetchAdId(context, (Function1<AdvertisingIdClient.Info, Unit>) info -> {

                if (info != null) {
                    c.getAdConfig().setAdPersonalizationEnabled(!info.isLimitAdTrackingEnabled());

                    if (adTrackingAllowed && info.isLimitAdTrackingEnabled()) {
                        StatsReceiver.broadcastStats(
                                SettingsActivity.this,
                                "ad_personalization_disable",
                                null
                        );
                    }

                }
                return null;
            });

        }
    }

    @Override
    protected void onDestroy() {
        // Both receivers are unregistered even when never registered, since settingsReceiver is
        // only registered for users without accepted terms; LocalBroadcastManager tolerates that.
        if (adServiceBound) {
            unbindService(adServiceConnection);
        }
        LocalBroadcastManager.getInstance(SettingsActivity.this).unregisterReceiver(settingsReceiver);
        LocalBroadcastManager.getInstance(SettingsActivity.this).unregisterReceiver(cleanerReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausedCount++;
        // Sends the SettingsReOptin callback with empty arrays on the first pause after a
        // reactivation launch, then clears the flag so it isn't sent again.
        if (fromReactivation) {
            CalldoradoPermissionHandler.sendCallback(SettingsActivity.this, new String[]{}, new int[]{},
                    "SettingsReOptin");
            fromReactivation = false;
        }

        // Retries completing the data cleanup while the OK step is still pending.
        if (cleanupPending) {
            resumeCleaningProcedure();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restored switch states are overwritten with the values captured when views were bound.
        // The dark mode switch has no isPressed check, so a differing value here runs its full
        // listener.
        darkModeSwitch.setChecked(darkModeInitial);
        completedCallsSwitch.setChecked(completedCallsInitial);
        noAnswerSwitch.setChecked(noAnswerInitial);
        missedCallsSwitch.setChecked(missedCallsInitial);
        unknownCallerSwitch.setChecked(unknownCallerInitial);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.log(TAG, "onResume()");
        // PST users with CCPA active get the limit-data dialog texts recomputed on each resume,
        // since fine location access may have changed while away.
        if (LegislationUtil.getUSAUserLegislationType(this) == LegislationUtil.USALegislationUser.PST) {
            if (PermissionChecker.isCcpaActive(SettingsActivity.this)) {
                updateLocationStrings();
            }
        }
    }

    /**
     * Called by showDataSellDialog only after the confirm button and the data changes it triggers.
     */
    private interface DataSellCallback {
        void onDataSellConfirmed();
    }
}
