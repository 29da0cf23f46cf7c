/*
 * Runs the caller-ID settings screen: per-call-type switches, a master real-time switch, dark
 * mode, call blocking, legal and data-deletion entries, and a version row that doubles as a debug
 * toggle. onCreate builds the screen in a fixed order and then sets row visibility from the
 * accepted conditions and the per-type flags in the shared settings store. Listeners write to that
 * store at once. Stats wait in pendingEvents and are sent in onStop, together with a change
 * broadcast. Permission, app-settings, role and ad-info results come back through the Android
 * callbacks. Data deletion is finished by flags, a 15-second timeout, the done dialog and onPause.
 */
package com.calldorado.ui.settings;

import android.Manifest;
import android.app.Dialog;
import android.app.role.RoleManager;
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

import com.appvestor.android.stats.CalldoradoStats;
import com.appvestor.logging.sdk.ALog;
import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.CalldoradoEventsManager;
import com.calldorado.CalldoradoHelper;
import com.calldorado.ThirdPartyLibraries;
import com.calldorado.ad.AdUtils;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.android.R;
import com.calldorado.android.databinding.CdoActivitySettingsBinding;
import com.calldorado.blocking.BlockActivity;
import com.calldorado.configs.Configs;
import com.calldorado.log.ClogLogger;
import com.calldorado.permissions.CalldoradoPermissionHandler;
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
import com.calldorado.util.third_party.ThirdPartyListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.calldorado.ui.debug_dialog_items.DebugUtils;
import unnamed.ProgressDialog;
import unnamed.LocalizedStrings;
import unnamed.PermissionUtil;
import com.calldorado.ui.settings.data_models.SettingType;
import unnamed.SettingsHandler;
import com.calldorado.ui.settings.fragments.UsaLegislationSheet;
import unnamed.UiConstants;

public class SettingsActivity extends BaseActivity {
    static final String TAG = "SettingsActivity";
    /**
     * Returns a boolean representing if this activity is visible to the user at the
     * given point in its lifecycle or not
     */
    public static boolean isVisible = false;
    /**
     * Only one settings-redirect dialog exists at a time. onRequestPermissionsResult builds it
     * only while this field is null, and either button sets the field back to null when it
     * dismisses a showing dialog.
     */
    Dialog permissionDialog;
    CalldoradoApplication app;
    /**
     * Holds one status digit per entry of permissionList. It is read from default preferences with
     * "000" as the default, and updatePermissionStatus rewrites a single position and stores the
     * string back.
     */
    private String deniedStatus;
    /**
     * This is only a default. initConfig replaces it with the EULA URL from the client config
     * before any click can open it.
     */
    private String eulaUrl = "https://legal.example/end-user-license-agreement/";
    /**
     * Stat event names queued while the screen is open, then dispatched and cleared at the end of
     * saveSettingsOnStop. It is a plain list, so the same name can be present more than once, and
     * each copy is dispatched.
     */
    private List pendingEvents = new ArrayList<>();
    /**
     * Set and cleared only by adServiceConnection. onDestroy unbinds only while it is true.
     */
    private boolean serviceBound = false;
    Configs configs;
    /**
     * Shared store from SettingsHandler.getInstance. Switch listeners write to it directly, and
     * saveSettingsOnStop persists it.
     */
    private SettingsHandler settingsStore;
    private int pauseCount = 0;
    /**
     * Read from the "reactivation" intent extra. onPause sends the re-opt-in callback once and
     * then clears it.
     */
    private boolean isReactivation = false;
    /**
     * Order matters here: an entry's index is its digit position in deniedStatus.
     * READ_PHONE_STATE, WRITE_CONTACTS and ACCESS_COARSE_LOCATION map to positions 0, 1 and 2.
     */
    private ArrayList permissionList;

    private int dimmedColor;
    private Context context;

    /**
     * Stored values captured once in bindViews. trackSettingChanges compares against them on every
     * stop, and onRestoreInstanceState puts the switches back to them.
     */
    private boolean initialMissedCall;
    private boolean initialCompletedCall;
    private boolean initialNoAnswer;
    private boolean initialUnknownCaller;
    private boolean initialDarkMode;

    private ProgressDialog progressDialog;
    ConstraintLayout realtimeCallerRow, missedCallsRow, completedCallsRow, noAnswerRow, unknownCallerRow, darkModeRow, versionRow;
    private TextView callerIdCategory, appearanceHeader, realtimeTitle, missedCallsTitle, completedCallsTitle, noAnswerTitle, unknownCallerTitle, darkModeTitle, otherCategory, personalizationPref, deleteDataPref, aboutCategory, privacyPref, licensesPref, ccpaPref, usaLegislationPref, limitDataCcpaPref, reportIssuesPref, versionTitle, appearanceCategory, realtimeSummary, missedCallsSummary, completedCallsSummary, noAnswerSummary, unknownCallerSummary, darkModeSummary;
    private TextView missedCallsPermissionText, completedCallsPermissionText, noAnswerPermissionText, unknownCallerPermissionText, realtimePermissionText, darkModePermissionText;
    private TextView clientIdView;
    private View blockingRow;
    private TextView blockingTitle, blockingSummary;
    private SwitchCompat realtimeSwitch, missedCallsSwitch, completedCallsSwitch, noAnswerSwitch, unknownCallerSwitch, darkModeSwitch;
    private View breaker1, breaker2;
    /**
     * Two state sets, unchecked then checked, paired by index with thumbColors and trackColors.
     * loadColorStates fills them and tintSwitches uses them.
     */
    private int[][] stateColors;
    private int[] thumbColors;
    private int[] trackColors;

    /**
     * Set by user toggles, by permission grants and by the return from app settings.
     * saveSettingsOnStop broadcasts, bumps the counter and sends the config request only while
     * this is true, then resets it.
     */
    private boolean settingsChanged = false;
    /**
     * Ad-tracking state at creation, filled asynchronously in onCreate. It stays true if no
     * advertising info arrives, and result code 69 compares it with the newly loaded state.
     */
    private boolean adTrackingAllowed = true;

    private String versionText;

    /**
     * Title, body and button text for the limit-data dialog. They stay empty until
     * updateRationaleText runs from onResume.
     */
    private String rationaleText = "";
    private String rationaleAction = "";
    private String rationaleTitle = "";

    /**
     * Registered in onCreate, since the Activity Result API needs registration before the activity
     * starts. Its result shows the location toast.
     */
    ActivityResultLauncher settingsLauncher;
    private LegislationUtil.USALegislationUser usaLegislation;
    /**
     * Handles the local UPDATE_SETTINGS_ACTION broadcast by recomputing the consent-driven layout
     * and the re-opt-in state. Only handleOrganicUser registers it.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            refreshOptInState();
        }
    };
    /**
     * Tracks whether the bound service is connected, so that onDestroy unbinds only a live
     * connection.
     */
    private ServiceConnection adServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            ALog.INSTANCE.d(TAG, "binding to AdLoadingService");
            serviceBound = true;
        }

        public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
            ALog.INSTANCE.d(TAG, "unbinding from AdLoadingService");
        }
    };

    CdoActivitySettingsBinding binding;
    /**
     * Cleanup progress: in-app third-party data cleared, timeout fired, cdo third-party data
     * cleared, and a done dialog waiting for the last step. resumeCleanup deletes app data only
     * when inAppDataCleared and cdoDataCleared are both true.
     */
    boolean inAppDataCleared = false;
    boolean timeoutReached = false;
    private boolean cdoDataCleared = false;
    private boolean cleanupPending = false;

    /**
     * Listens for CLEANER_CLASS_SET_ACTION once registerCleanerReceiver has run, and is
     * unregistered in onDestroy.
     */
    private BroadcastReceiver cleanerReceiver = new CleanerReceiver(this);
    private Handler timeoutHandler;

    /**
     * Main-thread handler used only to close the debug tap window after two seconds.
     */
    private Handler handler = new Handler();
    /**
     * Counts header taps within the open window. The version row toggles debug mode only when this
     * is exactly 2.
     */
    private int debugTapCount = 0;
    private boolean tapWindowOpen = false;

    /**
     * Runs the third-party cleanup in CalldoradoThirdPartyAsync asynchronously. On success it sets
     * cdoDataCleared and shows the done dialog through proceedToCleaning. On failure it clears the
     * flag and shows the failure text in the same dialog.
     */
    final void startThirdPartyCleanup() {
        new CalldoradoThirdPartyAsync(SettingsActivity.this, false, new ThirdPartyListener() {
            @Override
            public void onAllDone() {
                cdoDataCleared = true;
                proceedToCleaning();
            }

            @Override
            public void onAllFail() {
                cdoDataCleared = false;
                showCleanupFailure();
            }
        }).execute();
    }

    /**
     * The organic check answers asynchronously, and its result value is not used. The settings
     * receiver is registered only while isCalldoradoAccepted reports false, so an acceptance made
     * elsewhere can refresh this screen through the broadcast.
     */
    private void handleOrganicUser() {
        CampaignUtil.isOrganicUser(SettingsActivity.this, new Calldorado.OrganicListener() {
            @Override
            public void isUserOrganic(boolean isOrganic) {
                if (!PermissionsUtil.isCalldoradoAccepted(SettingsActivity.this)) {
                    registerSettingsReceiver();
                }
            }
        });
    }

    private void readReactivationExtra() {
        isReactivation = getIntent().getBooleanExtra("reactivation", false);
    }

    /**
     * Pads the root by the system-bar insets at the top and bottom so content is not drawn under
     * the bars. Returning the insets unconsumed lets child views still receive them.
     */
    private void applyWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.baselayout, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(0, bars.top, 0, bars.bottom);
            return insets;
        });
    }

    /**
     * Each tappable row and text entry gets a ripple in the customization accent color.
     */
    private void setRippleEffects() {
        ViewUtil.setRipple(this, binding.darkMode.getRootLayout(), false, app.getColorCustomization().getAccentColor(this));
        ViewUtil.setRipple(this, binding.missedCalls.getRootLayout(), false, app.getColorCustomization().getAccentColor(this));
        ViewUtil.setRipple(this, binding.completedCalls.getRootLayout(), false, app.getColorCustomization().getAccentColor(this));
        ViewUtil.setRipple(this, binding.noAnswer.getRootLayout(), false, app.getColorCustomization().getAccentColor(this));
        ViewUtil.setRipple(this, binding.unknowCaller.getRootLayout(), false, app.getColorCustomization().getAccentColor(this));
        ViewUtil.setRipple(this, binding.textviewPrefPersonalization, false, app.getColorCustomization().getAccentColor(this));
        ViewUtil.setRipple(this, binding.textviewPrefDelete, false, app.getColorCustomization().getAccentColor(this));
        ViewUtil.setRipple(this, binding.textviewPrefPrivacy, false, app.getColorCustomization().getAccentColor(this));
        ViewUtil.setRipple(this, binding.textviewPrefLicenses, false, app.getColorCustomization().getAccentColor(this));
        ViewUtil.setRipple(this, binding.textviewPrefReport, false, app.getColorCustomization().getAccentColor(this));
        ViewUtil.setRipple(this, binding.textViewUsaLegislation, false, app.getColorCustomization().getAccentColor(this));
        ViewUtil.setRipple(this, binding.blocking.getRootLayout(), false, app.getColorCustomization().getAccentColor(this));
    }

    /**
     * Below Android 10 the block screen opens directly. From Android 10 on, blocking needs the
     * call-screening role. If the role is held, the screen opens. If not, the system role request
     * starts with code 1988, and onActivityResult opens the screen only on RESULT_OK. When the
     * role is not available at all, the click does nothing.
     */
    private void setUpBlocking() {
        blockingRow.setOnClickListener(view -> {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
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

    private void openBlockActivity() {
        // A configured host-app activity name takes precedence over the built-in BlockActivity.
        String hostAppActivity = app.getConfigs().getFeaturesConfig().getHostAppBlockActivity();
        ClogLogger.logDebug(TAG, "Settings block item pressed    hostAppActivity = " + hostAppActivity);
        // The row is reached with the call-screening role held (API 29+), so blocking is switched on here.
        CalldoradoHelper.setCallBlockingActivated(this, true, hostAppActivity);
        if (hostAppActivity != null) {
            // Class.forName needs a fully qualified class name. Any exception here falls back to
            // the built-in screen and sends the fallback stat instead of the local-UI one.
            try {
                StatsReceiver.broadcastStats(this, "call_blocking_settings_local_ui", null);
                Class<?> blockingActivityClass = Class.forName(hostAppActivity);
                Intent blockingActivity = new Intent(this, blockingActivityClass);
                blockingActivity.putExtra("fromCalldorado", true);
                startActivity(blockingActivity);
            } catch (Exception e) {
                StatsReceiver.broadcastStats(this, "call_blocking_settings_cdo_ui", null);
                ClogLogger.logError(TAG, "Failed to start designated block Activity: " + hostAppActivity + " Make sure to give a full path like com.appname.ActivityName");
                Intent blockScreen = new Intent(this, BlockActivity.class);
                // The built-in screen opens as a new task kept out of recents.
                blockScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(blockScreen);
            }
        } else {
            StatsReceiver.broadcastStats(this, "call_blocking_settings_cdo_ui", null);
            ClogLogger.logDebug(TAG, "Blocking activated and CDO set to manage blocking");
            Intent blockScreen = new Intent(this, BlockActivity.class);
            blockScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(blockScreen);
        }

    }

    /**
     * Caches every row and child view used later. All rows share the child IDs text_title,
     * text_summary, text_permission and switch_component, so each child is looked up inside its
     * own row. It then seeds each switch from the settings store and records the initial values.
     */
    private void bindViews() {
        realtimeCallerRow = findViewById(R.id.realtime_caller_id);
        missedCallsRow = findViewById(R.id.missed_calls);
        completedCallsRow = findViewById(R.id.completed_calls);
        noAnswerRow = findViewById(R.id.noAnswer);
        unknownCallerRow = findViewById(R.id.unknow_caller);
        darkModeRow = findViewById(R.id.darkMode);
        versionRow = findViewById(R.id.version);
        blockingRow = findViewById(R.id.blocking);

        appearanceCategory = findViewById(R.id.textviewCategoryAppearance);
        callerIdCategory = findViewById(R.id.textviewCategoryCallerIdSettings);
        // Uses the same ID as appearanceCategory, so both fields hold one TextView, and the later
        // text assignment in populateTexts is the one shown.
        appearanceHeader = findViewById(R.id.textviewCategoryAppearance);
        realtimeTitle = realtimeCallerRow.findViewById(R.id.text_title);
        realtimeSummary = realtimeCallerRow.findViewById(R.id.text_summary);
        realtimePermissionText = realtimeCallerRow.findViewById(R.id.text_permission);
        missedCallsTitle = missedCallsRow.findViewById(R.id.text_title);
        missedCallsSummary = missedCallsRow.findViewById(R.id.text_summary);
        missedCallsPermissionText = missedCallsRow.findViewById(R.id.text_permission);
        completedCallsTitle = completedCallsRow.findViewById(R.id.text_title);
        completedCallsSummary = completedCallsRow.findViewById(R.id.text_summary);
        completedCallsPermissionText = completedCallsRow.findViewById(R.id.text_permission);
        noAnswerTitle = noAnswerRow.findViewById(R.id.text_title);
        noAnswerSummary = noAnswerRow.findViewById(R.id.text_summary);
        noAnswerPermissionText = noAnswerRow.findViewById(R.id.text_permission);
        unknownCallerTitle = unknownCallerRow.findViewById(R.id.text_title);
        unknownCallerSummary = unknownCallerRow.findViewById(R.id.text_summary);
        unknownCallerPermissionText = unknownCallerRow.findViewById(R.id.text_permission);
        darkModePermissionText = darkModeRow.findViewById(R.id.text_permission);
        darkModeTitle = darkModeRow.findViewById(R.id.text_title);
        darkModeSummary = darkModeRow.findViewById(R.id.text_summary);
        otherCategory = findViewById(R.id.textviewCategoryOther);
        personalizationPref = findViewById(R.id.textviewPrefPersonalization);
        deleteDataPref = findViewById(R.id.textviewPrefDelete);
        aboutCategory = findViewById(R.id.textviewCategoryAbout);
        privacyPref = findViewById(R.id.textviewPrefPrivacy);
        licensesPref = findViewById(R.id.textviewPrefLicenses);
        ccpaPref = findViewById(R.id.textviewPrefCCPA);
        usaLegislationPref = findViewById(R.id.textViewUsaLegislation);
        limitDataCcpaPref = findViewById(R.id.textviewLimitDataCCPA);
        reportIssuesPref = findViewById(R.id.textviewPrefReport);
        // The version row's summary slot displays the client ID.
        versionTitle = versionRow.findViewById(R.id.text_title);
        clientIdView = versionRow.findViewById(R.id.text_summary);
        blockingTitle = blockingRow.findViewById(R.id.text_title);
        blockingSummary = blockingRow.findViewById(R.id.text_summary);
        realtimeSwitch = realtimeCallerRow.findViewById(R.id.switch_component);
        missedCallsSwitch = missedCallsRow.findViewById(R.id.switch_component);
        completedCallsSwitch = completedCallsRow.findViewById(R.id.switch_component);
        noAnswerSwitch = noAnswerRow.findViewById(R.id.switch_component);
        unknownCallerSwitch = unknownCallerRow.findViewById(R.id.switch_component);
        darkModeSwitch = darkModeRow.findViewById(R.id.switch_component);
        breaker1 = findViewById(R.id.view_breaker1);
        breaker2 = findViewById(R.id.view_breaker2);

        // The master switch is on when the store reports any call type enabled. Checking switches
        // here runs no listener logic, because bindListeners attaches the listeners later.
        realtimeSwitch.setChecked(settingsStore.anyCallTypeEnabled());

        missedCallsSwitch.setChecked(settingsStore.isMissedCallsEnabled());
        initialMissedCall = settingsStore.isMissedCallsEnabled();

        completedCallsSwitch.setChecked(settingsStore.isCompletedCallsEnabled());
        initialCompletedCall = settingsStore.isCompletedCallsEnabled();

        noAnswerSwitch.setChecked(settingsStore.isDismissedCallsEnabled());
        initialNoAnswer = settingsStore.isDismissedCallsEnabled();

        unknownCallerSwitch.setChecked(settingsStore.isUnknownCallsEnabled());
        initialUnknownCaller = settingsStore.isUnknownCallsEnabled();

        darkModeSwitch.setChecked(settingsStore.isDarkModeEnabled());
        initialDarkMode = settingsStore.isDarkModeEnabled();
        ALog.INSTANCE.d(TAG, "darkModeInfo: " + settingsStore.isDarkModeEnabled() + "should color be dark: " + app.getConfigs().getCommunicationConfig().isDarkModeUI());

        // Both calls color the scroll view's edge glow with the accent color.
        CdoEdgeEffect.setEdgeGlowColor(
                binding.scrollview,
                CalldoradoApplication.getInstance(this).getColorCustomization().getAccentColor(this)
        );

        binding.scrollview.setEdgeEffectColor(
                CalldoradoApplication.getInstance(this).getColorCustomization().getAccentColor(this)
        );
    }

    /**
     * Besides the title and colors, wires the hidden debug gestures. Header taps feed the counter
     * that the version row reads. The logo opens DebugActivity only when debug mode is already on.
     */
    private void setupToolbar() {
        binding.toolbar.tvHeader.setText(LocalizedStrings.getInstance(this).settingsTitle);
        binding.toolbar.tvHeader.setOnClickListener(v -> {
            // The first tap opens a two-second window, and taps inside it keep counting.
            debugTapCount++;

            if (!tapWindowOpen) {
                tapWindowOpen = true;
                startDebugTapWindow();
            }
        });

        setSupportActionBar(binding.toolbar.toolbar);
        binding.toolbar.toolbar.setBackgroundColor(CalldoradoApplication.getInstance(this).getColorCustomization().getAccentColor(this));
        binding.toolbar.icLogo.setImageDrawable(AppUtils.getAppIconStyled(this));
        binding.toolbar.icLogo.setOnClickListener(view -> {
            if (app.getConfigs().getDebugConfig().isDebugMode()) {
                startActivity(new Intent(SettingsActivity.this, DebugActivity.class));
            } else {
                return;
            }
        });
        binding.toolbar.icBack.setOnClickListener(v -> onBackPressed());
        ViewUtil.setRipple(this, binding.toolbar.icBack, true, context.getResources().getColor(R.color.greish));
    }

    /**
     * After 2000 ms the count and the window reset together. Example: two header taps followed by
     * a version-row tap inside the window give a count of 2 and toggle debug mode. Three taps give
     * 3 and nothing toggles. The version tap resets the count to 0 either way.
     */
    private void startDebugTapWindow() {
        handler.postDelayed(() -> runOnUiThread(() -> {
            debugTapCount = 0;
            tapWindowOpen = false;
        }), 2000);
    }

    /**
     * A ColorStateList uses the first state set that matches. The unchecked entry (negative
     * state_checked) therefore comes first and the checked entry second, and each color array must
     * keep that index order.
     */
    private void loadColorStates() {
        stateColors = new int[][]{
                {-android.R.attr.state_checked},
                {android.R.attr.state_checked}
        };

        // Unchecked thumb is the text color passed through ViewUtil.adjustAlpha with factor 0.8,
        // and the checked thumb is the full accent. Tracks use factor 0.6 on the text color and
        // 0.5 on the accent.
        int adjustedAlpha = ViewUtil.adjustAlpha(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor(), 0.8f);
        int thumbColorChecked = CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(this);
        thumbColors = new int[]{adjustedAlpha, thumbColorChecked};

        int adjustedAlpha1 = ViewUtil.adjustAlpha(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor(), 0.6f);
        int trackColorChecked = ViewUtil.adjustAlpha(CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(this), 0.5f);
        trackColors = new int[]{adjustedAlpha1, trackColorChecked};
    }

    /**
     * Applies the current customization colors to all labels, separators and the scroll
     * background. The dark-mode listener calls this again after switching the config, so a new
     * text view needs a line here to follow the theme.
     */
    private void applyTextColors() {
        appearanceCategory.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        callerIdCategory.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        appearanceHeader.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        missedCallsTitle.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        missedCallsSummary.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        completedCallsTitle.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        completedCallsSummary.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        noAnswerTitle.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        noAnswerSummary.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        unknownCallerTitle.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        unknownCallerSummary.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        realtimeTitle.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        realtimeSummary.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        otherCategory.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        darkModeTitle.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        darkModeSummary.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        personalizationPref.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        deleteDataPref.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        aboutCategory.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        privacyPref.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        licensesPref.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        ccpaPref.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        usaLegislationPref.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        limitDataCcpaPref.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        reportIssuesPref.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        versionTitle.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        clientIdView.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        blockingTitle.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        blockingSummary.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());

        // setAlphaComponent takes an alpha from 0 to 255, so 95 gives the separators about 37
        // percent opacity (95 / 255 ≈ 0.37).
        breaker1.setBackgroundColor(ColorUtils.setAlphaComponent(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor(), 95));
        breaker2.setBackgroundColor(ColorUtils.setAlphaComponent(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor(), 95));
        binding.scrollview.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor());

    }

    /**
     * Starts with every hint hidden. updateHints later shows only the hints of flagged rows.
     */
    private void hidePermissionTexts() {
        realtimePermissionText.setVisibility(View.GONE);
        missedCallsPermissionText.setVisibility(View.GONE);
        completedCallsPermissionText.setVisibility(View.GONE);
        noAnswerPermissionText.setVisibility(View.GONE);
        unknownCallerPermissionText.setVisibility(View.GONE);
        darkModePermissionText.setVisibility(View.GONE);
    }

    /**
     * Wraps each switch's thumb and track drawables and tints them with the shared state lists. It
     * needs loadColorStates and bindViews to have run.
     */
    private void tintSwitches() {
        DrawableCompat.setTintList(
                DrawableCompat.wrap(realtimeSwitch.getThumbDrawable()),
                new ColorStateList(stateColors, thumbColors));
        DrawableCompat.setTintList(
                DrawableCompat.wrap(realtimeSwitch.getTrackDrawable()),
                new ColorStateList(stateColors, trackColors));

        DrawableCompat.setTintList(
                DrawableCompat.wrap(missedCallsSwitch.getThumbDrawable()),
                new ColorStateList(stateColors, thumbColors));
        DrawableCompat.setTintList(
                DrawableCompat.wrap(missedCallsSwitch.getTrackDrawable()),
                new ColorStateList(stateColors, trackColors));

        DrawableCompat.setTintList(
                DrawableCompat.wrap(completedCallsSwitch.getThumbDrawable()),
                new ColorStateList(stateColors, thumbColors));
        DrawableCompat.setTintList(
                DrawableCompat.wrap(completedCallsSwitch.getTrackDrawable()),
                new ColorStateList(stateColors, trackColors));

        DrawableCompat.setTintList(
                DrawableCompat.wrap(noAnswerSwitch.getThumbDrawable()),
                new ColorStateList(stateColors, thumbColors));
        DrawableCompat.setTintList(
                DrawableCompat.wrap(noAnswerSwitch.getTrackDrawable()),
                new ColorStateList(stateColors, trackColors));

        DrawableCompat.setTintList(
                DrawableCompat.wrap(unknownCallerSwitch.getThumbDrawable()),
                new ColorStateList(stateColors, thumbColors));
        DrawableCompat.setTintList(
                DrawableCompat.wrap(unknownCallerSwitch.getTrackDrawable()),
                new ColorStateList(stateColors, trackColors));

        DrawableCompat.setTintList(
                DrawableCompat.wrap(darkModeSwitch.getThumbDrawable()),
                new ColorStateList(stateColors, thumbColors));
        DrawableCompat.setTintList(
                DrawableCompat.wrap(darkModeSwitch.getTrackDrawable()),
                new ColorStateList(stateColors, trackColors));
    }

    /**
     * Fills the localized labels, shows the legislation rows by region, sends the active-user
     * pings, enables the data rows by consent and shows the client ID.
     */
    private void populateTexts() {
        // Replaced two lines below, because appearanceHeader is the same view.
        appearanceCategory.setText("Appearance");
        callerIdCategory.setText(LocalizedStrings.getInstance(SettingsActivity.this).callerIdSettingsCategory);
        appearanceHeader.setText(LocalizedStrings.getInstance(SettingsActivity.this).appearanceCategory);
        missedCallsTitle.setText(LocalizedStrings.getInstance(SettingsActivity.this).missedCallsTitle);
        missedCallsSummary.setText(LocalizedStrings.getInstance(SettingsActivity.this).missedCallsSummary);
        completedCallsTitle.setText(LocalizedStrings.getInstance(SettingsActivity.this).completedCallsTitle);
        completedCallsSummary.setText(LocalizedStrings.getInstance(SettingsActivity.this).completedCallsSummary);
        noAnswerTitle.setText(LocalizedStrings.getInstance(SettingsActivity.this).noAnswerTitle);
        noAnswerSummary.setText(LocalizedStrings.getInstance(SettingsActivity.this).noAnswerSummary);
        unknownCallerTitle.setText(LocalizedStrings.getInstance(SettingsActivity.this).unknownCallerTitle);
        unknownCallerSummary.setText(LocalizedStrings.getInstance(SettingsActivity.this).unknownCallerSummary);

        otherCategory.setText(LocalizedStrings.getInstance(SettingsActivity.this).otherCategory);
        personalizationPref.setText(LocalizedStrings.getInstance(SettingsActivity.this).adPersonalization);
        deleteDataPref.setText(LocalizedStrings.getInstance(SettingsActivity.this).deleteYourData);
        aboutCategory.setText(LocalizedStrings.getInstance(SettingsActivity.this).aboutCategory);
        privacyPref.setText(LocalizedStrings.getInstance(SettingsActivity.this).privacyPolicy);
        missedCallsPermissionText.setText(LocalizedStrings.getInstance(SettingsActivity.this).permissionRequired);
        completedCallsPermissionText.setText(LocalizedStrings.getInstance(SettingsActivity.this).permissionRequired);
        noAnswerPermissionText.setText(LocalizedStrings.getInstance(SettingsActivity.this).permissionRequired);
        unknownCallerPermissionText.setText(LocalizedStrings.getInstance(SettingsActivity.this).permissionRequired);

        licensesPref.setText(LocalizedStrings.getInstance(SettingsActivity.this).licenses);
        // Any user not classed OUTSIDE_USA gets the state-rights row. PST users also get the
        // data-sale row and a shown stat, plus the limit-data row when location permission is
        // granted.
        if (usaLegislation != LegislationUtil.USALegislationUser.OUTSIDE_USA) {

            if (usaLegislation == LegislationUtil.USALegislationUser.PST) {
                if (PermissionUtil.hasLocationPermission(this)) {
                    limitDataCcpaPref.setText(LocalizedStrings.getInstance(SettingsActivity.this).limitDataUse);
                    limitDataCcpaPref.setVisibility(View.VISIBLE);
                }
                ccpaPref.setText(LocalizedStrings.getInstance(SettingsActivity.this).ccpaTitle);
                ccpaPref.setVisibility(View.VISIBLE);
                CalldoradoStats.dispatchCDOEvent(this, "california_state_legislation_settings_shown");
            }
            usaLegislationPref.setText(LocalizedStrings.getInstance(SettingsActivity.this).usaLegislationTitle);
            usaLegislationPref.setVisibility(View.VISIBLE);

        }
        reportIssuesPref.setText(LocalizedStrings.getInstance(SettingsActivity.this).reportIssues);
        darkModeTitle.setText(LocalizedStrings.getInstance(SettingsActivity.this).darkModeTitle);
        darkModeSummary.setText(LocalizedStrings.getInstance(SettingsActivity.this).darkModeSummary);

        blockingTitle.setText(LocalizedStrings.getInstance(this).blockingTitle);
        blockingSummary.setText(LocalizedStrings.getInstance(this).blockingSummary);

        versionTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);

        updateVersionText();

        StatsReceiver.broadcastActiveUserOldPing(this);
        StatsReceiver.broadcastActiveUserPing(this);

        // The personalization and delete rows are disabled only when neither the EULA nor the
        // privacy policy is accepted. Accepting either one is enough to enable both rows.
        if (!(boolean) Calldorado.getAcceptedConditions(this).get(Calldorado.Condition.EULA)
                && !(boolean) Calldorado.getAcceptedConditions(this).get(Calldorado.Condition.PRIVACY_POLICY)) {
            personalizationPref.setEnabled(false);
            deleteDataPref.setEnabled(false);
        } else {
            personalizationPref.setEnabled(true);
            deleteDataPref.setEnabled(true);
        }

        // The GUID may still change after this point. onLoadingFinished in bindListeners writes it
        // again.
        String clientIdPlaceHolder = CalldoradoApplication.getInstance(this).getConfigs().getClientConfig().getGuid();
        clientIdView.setText("Client ID " + clientIdPlaceHolder);
        clientIdView.setTextSize(TypedValue.COMPLEX_UNIT_SP, UiConstants.getMediumSpacing());
        clientIdView.setTypeface(null, Typeface.ITALIC);
    }

    /**
     * Attaches all click and change handlers. Call-type switches check isPressed, so programmatic
     * setChecked calls elsewhere do not rerun their logic. The row click handlers call
     * setPressed(true) before toggle, so a tap anywhere on a row passes that check.
     */
    private void bindListeners() {
        realtimeSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            // Only turning the master switch on has a branch here; turning it off runs no logic
            // beyond marking the user action. A missed-calls flag sets it back to off and routes
            // to that flag's action instead.
            if (realtimeSwitch.isPressed()) {
                if (b) {
                    if (settingsStore.hasMissedCallsFlag()) {
                        realtimeSwitch.setChecked(false);
                        handleFlagAction(new SettingType("MissedCalls"), settingsStore.getMissedCallsFlag());
                    } else {
                        enableRealtimeCallerId();
                    }
                }
                markUserActionTaken();
            } else {
                return;
            }
        });

        missedCallsSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            if (missedCallsSwitch.isPressed()) {
                // A flagged row is reset to off and sent to its flag's action, and the toggle goes
                // no further.
                if (settingsStore.hasMissedCallsFlag()) {
                    missedCallsSwitch.setChecked(false);
                    handleFlagAction(new SettingType("MissedCalls"), settingsStore.getMissedCallsFlag());
                    return;
                }
                // The new value is stored at once. Switching off then opens the two-step
                // confirmation, which may set it back to on.
                settingsStore.setMissedCallsEnabled(b);
                settingsChanged = true;
                if (!b) {
                    // Feature codes passed to confirmSettingChange: 1 missed, 2 completed, 3 no
                    // answer (dismissed), 4 unknown caller.
                    confirmSettingChange(missedCallsTitle.getText().toString(), true, missedCallsSwitch, 1);
                }
                markUserActionTaken();
            } else {
                return;
            }
        });

        completedCallsSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            if (completedCallsSwitch.isPressed()) {
                if (settingsStore.hasCompletedCallsFlag()) {
                    completedCallsSwitch.setChecked(false);
                    handleFlagAction(new SettingType("CompletedCalls"), settingsStore.getCompletedCallsFlag());
                    return;
                }
                settingsStore.setCompletedCallsEnabled(b);
                settingsChanged = true;
                if (!b) {
                    confirmSettingChange(completedCallsTitle.getText().toString(), true, completedCallsSwitch, 2);
                }
                markUserActionTaken();
            } else {
                return;
            }
        });

        noAnswerSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            if (noAnswerSwitch.isPressed()) {
                if (settingsStore.hasDismissedCallsFlag()) {
                    noAnswerSwitch.setChecked(false);
                    handleFlagAction(new SettingType("DismissedCalls"), settingsStore.getDismissedCallsFlag());
                    return;
                }
                settingsStore.setDismissedCallsEnabled(b);
                settingsChanged = true;
                if (!b) {
                    confirmSettingChange(noAnswerTitle.getText().toString(), true, noAnswerSwitch, 3);
                } else {
                    return;
                }
            } else {
                return;
            }
        });

        unknownCallerSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            if (unknownCallerSwitch.isPressed()) {
                if (settingsStore.hasUnknownCallsFlag()) {
                    unknownCallerSwitch.setChecked(false);
                    handleFlagAction(new SettingType("UnknownCalls"), settingsStore.getUnknownCallsFlag());
                    return;
                }
                settingsStore.setUnknownCallsEnabled(b);
                settingsChanged = true;
                if (!b) {
                    confirmSettingChange(unknownCallerTitle.getText().toString(), true, unknownCallerSwitch, 4);
                }
                markUserActionTaken();
            } else {
                return;
            }
        });
        // This listener has no isPressed check. A programmatic setChecked on this switch, as in
        // onRestoreInstanceState, therefore also sends the stat, updates both stores, broadcasts
        // DARK_MODE_EVENT and recolors the texts, but only when the checked state actually
        // changes.
        darkModeSwitch.setOnCheckedChangeListener((compoundButton, b) -> {

            if (b) {
                Calldorado.sendStat(context, "dark_mode_enabled");
            } else {
                Calldorado.sendStat(context, "dark_mode_disabled");
            }
            DebugUtils.saveDarkModeFlag(context, "dark_mod_default_checked", true);
            settingsStore.setDarkModeEnabled(b);
            app.getConfigs().getCommunicationConfig().setDarkModeUI(b);

            ALog.INSTANCE.d(TAG, "darkmodeSwitch: " + settingsStore.isDarkModeEnabled()
                    + " " + app.getConfigs().getCommunicationConfig().isDarkModeUI());

            Intent intent = new Intent("DARK_MODE_EVENT");
            LocalBroadcastManager.getInstance(SettingsActivity.this).sendBroadcast(intent);
            applyTextColors();
        });

        // Needs exactly two header taps inside the still-open window. Any other count, three
        // included, only resets the counter. The snackbar shows the new debug-mode value as text.
        versionRow.setOnClickListener(v -> {
            if (debugTapCount > 0 && debugTapCount == 2) {

                app.getConfigs().getDebugConfig().setDebugMode(this, !(app.getConfigs().getDebugConfig().isDebugMode()));

                updateVersionText();
                SnackbarUtil.showSnackbar(SettingsActivity.this, versionRow, "" + (app.getConfigs().getDebugConfig().isDebugMode()));
            }
            debugTapCount = 0;
        });

        personalizationPref.setOnClickListener(v -> {
            CalldoradoStats.dispatchCDOEvent(SettingsActivity.this,
                    "ad_personalization_settings_click");

            CustomizationUtil.showMaterialDesignDialog(this, LocalizedStrings.getInstance(context).personalizationDialogTitle, LocalizedStrings.getInstance(context).personalizationDialogBody,
                    LocalizedStrings.getInstance(getApplicationContext()).positiveButton, LocalizedStrings.getInstance(getApplicationContext()).cancelLabel.toUpperCase(),
                    new AdsPersonalizationDialogListener(this));
        });

        // The dialog is kept in progressDialog because proceedToCleaning and showCleanupFailure
        // later update this same instance.
        deleteDataPref.setOnClickListener(v -> {
            CalldoradoStats.dispatchCDOEvent(SettingsActivity.this, "delete_your_data_and_content_settings_click");

            progressDialog = new ProgressDialog(SettingsActivity.this,
                    LocalizedStrings.getInstance(SettingsActivity.this).deleteDataTitle,
                    LocalizedStrings.getInstance(SettingsActivity.this).deleteDataMessage,
                    LocalizedStrings.getInstance(SettingsActivity.this).secondaryButton.toUpperCase(),
                    LocalizedStrings.getInstance(SettingsActivity.this).deleteDataDialogConfirm.toUpperCase(),
                    CalldoradoApplication.getInstance(this).getColorCustomization().getFeatureButtonsColor(),
                    CalldoradoApplication.getInstance(this).getColorCustomization().getFeatureButtonsColor(),
                    new DeleteDataDialogListener(SettingsActivity.this));
        });

        privacyPref.setOnClickListener(v -> {
            CalldoradoStats.dispatchCDOEvent(context, "settings_click_readterms");
            // Opens the EULA URL from the client config through openUrl, which does nothing when
            // no app can handle the link.
            openUrl(eulaUrl);
        });

        licensesPref.setOnClickListener(v -> {
            CalldoradoStats.dispatchCDOEvent(SettingsActivity.this, "licenses_settings_clicked");
            startActivity(new Intent(SettingsActivity.this, LicensesActivity.class));
        });

        // The opened stat is sent right after the dialog is built. The disabled stat is sent only
        // from the dialog's confirm button, through the callback.
        ccpaPref.setOnClickListener(v -> {
            showLegislationDialog(LocalizedStrings.getInstance(this).ccpaTitle, LocalizedStrings.getInstance(this).ccpaBody, () -> {
                //User clicked Yes
                CalldoradoStats.dispatchCDOEvent(SettingsActivity.this, "california_state_legislation_settings_disabled");
            });
            CalldoradoStats.dispatchCDOEvent(SettingsActivity.this, "california_state_legislation_settings_opened");

        });

        usaLegislationPref.setOnClickListener(v -> {
            CalldoradoStats.dispatchCDOEvent(SettingsActivity.this, "yourstateprivacyrights_legislation_settings_opened");
            UsaLegislationSheet stateRightsSheet = new UsaLegislationSheet(usaLegislation);
            stateRightsSheet.show(getSupportFragmentManager(), UsaLegislationSheet.class.getSimpleName());
        });

        // Uses the strings prepared by updateRationaleText, so the dialog text depends on whether
        // fine location was granted at the last onResume.
        limitDataCcpaPref.setOnClickListener(v -> {
            new ProgressDialog(SettingsActivity.this, rationaleTitle, rationaleText,
                    LocalizedStrings.getInstance(SettingsActivity.this).secondaryButton.toUpperCase(), rationaleAction,
                    CalldoradoApplication.getInstance(this).getColorCustomization().getFeatureButtonsColor(),
                    CalldoradoApplication.getInstance(this).getColorCustomization().getFeatureButtonsColor(),
                    new LocationPermissionDialogListener(this));
        });

        reportIssuesPref.setOnClickListener(v -> {
            CalldoradoStats.dispatchCDOEvent(SettingsActivity.this, "report_issues_settings_clicked");

            CustomizationUtil.showMaterialDesignDialog(this, LocalizedStrings.getInstance(context).reportIssues,
                    LocalizedStrings.getInstance(context).reportIssuesFirstParagraph
                            + "\n\n" + LocalizedStrings.getInstance(context).reportIssuesSecondParagraph
                            + "\n\n" + LocalizedStrings.getInstance(context).reportIssuesThirdParagraph,
                    LocalizedStrings.getInstance(context).reportIssuesConfirm, LocalizedStrings.getInstance(context).cancelLabel, new EmailDialogListener(this));
        });

        Configs appConfigs = CalldoradoApplication.getInstance(this).getConfigs();
        String finalClientIdPlaceHolder = appConfigs.getClientConfig().getGuid();

        // Copies finalClientIdPlaceHolder, the GUID read once when the listeners were bound, as
        // plain-text clip data labeled ClientID.
        clientIdView.setOnLongClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("ClientID", finalClientIdPlaceHolder);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(context, "Client ID is copied to clipboard", Toast.LENGTH_SHORT).show();
            return true;
        });

        // Sets the events-manager callback so the client ID text is read again from the config
        // when loading finishes. The start and error events are ignored.
        CalldoradoEventsManager.getInstance().setCalldoradoEventCallback(new CalldoradoEventsManager.CalldoradoEventCallback() {
            @Override
            public void onLoadingStarted() {

            }

            @Override
            public void onLoadingFinished() {


                if (SettingsActivity.this != null) {
                    if (clientIdView != null) {
                        String clientIdPlaceHolder = appConfigs.getClientConfig().getGuid();
                        clientIdView.setText("Client ID " + clientIdPlaceHolder);
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            }

            @Override
            public void onLoadingError(String error) {

            }
        });

        // Tapping a hint runs its row's flag action. The master row's hint uses the missed-calls
        // flag, which is also the flag updateHints checks before showing that hint.
        realtimePermissionText.setOnClickListener(view -> handleFlagAction(new SettingType("MissedCalls"), settingsStore.getMissedCallsFlag()));
        missedCallsPermissionText.setOnClickListener(view -> handleFlagAction(new SettingType("MissedCalls"), settingsStore.getMissedCallsFlag()));
        completedCallsPermissionText.setOnClickListener(view -> handleFlagAction(new SettingType("CompletedCalls"), settingsStore.getCompletedCallsFlag()));
        noAnswerPermissionText.setOnClickListener(view -> handleFlagAction(new SettingType("DismissedCalls"), settingsStore.getDismissedCallsFlag()));
        unknownCallerPermissionText.setOnClickListener(view -> handleFlagAction(new SettingType("UnknownCalls"), settingsStore.getUnknownCallsFlag()));
        // Row taps mark the switch as pressed before toggling it, so the switch listener's
        // isPressed check accepts them as user input.
        binding.darkMode.getRootLayout().setOnClickListener(v -> {
            darkModeSwitch.setPressed(true);
            darkModeSwitch.toggle();
        });

        binding.missedCalls.getRootLayout().setOnClickListener(v -> {
            missedCallsSwitch.setPressed(true);
            missedCallsSwitch.toggle();
        });

        binding.completedCalls.getRootLayout().setOnClickListener(v -> {
            completedCallsSwitch.setPressed(true);
            completedCallsSwitch.toggle();
        });

        binding.noAnswer.getRootLayout().setOnClickListener(v -> {
            noAnswerSwitch.setPressed(true);
            noAnswerSwitch.toggle();
        });

        binding.unknowCaller.getRootLayout().setOnClickListener(v -> {
            unknownCallerSwitch.setPressed(true);
            unknownCallerSwitch.toggle();
        });

    }

    /**
     * fineLocation is the state stored before the settings screen was launched. Example: true
     * before and denied now shows the revoked text, and false before and granted now shows the
     * granted text. An unchanged state leaves the message empty, and nothing is shown.
     */
    private void showLocationToast(boolean fineLocation) {
        boolean newPermission = PermissionUtil.isPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION);
        String message = "";
        if (fineLocation && !newPermission) {
            message = LocalizedStrings.getInstance(this).fineLocationRevoked;
        } else if (!fineLocation && newPermission) {
            message = LocalizedStrings.getInstance(this).fineLocationGranted;
        }

        if (!message.isEmpty()) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a two-button dialog stored in progressDialog, the field the delete-data flow also
     * uses. Cancel only dismisses. Confirm turns off the data-sale consent, disables and clears
     * in-app third-party data and shows a toast, then runs the callback before dismissing.
     */
    private void showLegislationDialog(String title, String text, ConfirmCallback callback) {
        progressDialog = new ProgressDialog(SettingsActivity.this,
                title,
                text,
                LocalizedStrings.getInstance(this).secondaryButton.toUpperCase(),
                LocalizedStrings.getInstance(this).legislationDialogConfirm.toUpperCase(),
                CalldoradoApplication.getInstance(this).getColorCustomization().getFeatureButtonsColor(),
                CalldoradoApplication.getInstance(this).getColorCustomization().getFeatureButtonsColor(),
                new ProgressDialog.DialogCallback() {

                    @Override
                    public void onNoClick(ProgressDialog touchedView) {
                        touchedView.dismiss();
                    }

                    @Override
                    public void onYesClick(ProgressDialog touchedView) {
                        ALog.INSTANCE.d("DataCollectionDebug", "showUsaLegislationDialog: setDataSellAccepted to false");
                        configs.getPermissionsConfig().setCcpaAccepted(false);
                        ThirdPartyLibraries.disableForCcpa(SettingsActivity.this);
                        ThirdPartyLibraries.deleteMyDataInApp(SettingsActivity.this);
                        Toast.makeText(SettingsActivity.this, LocalizedStrings.getInstance(SettingsActivity.this).dataSellDisabled, Toast.LENGTH_LONG).show();
                        callback.onConfirmed();
                        touchedView.dismiss();
                    }
                });
    }

    /**
     * Builds the localized version label, a space and the app version, then appends "(staging)"
     * with no space on staging. versionText keeps the bare version.
     */
    private void updateVersionText() {
        String stagingText = "";
        if (app.getConfigs().getCommunicationConfig().isStaging()) {
            stagingText = "(staging)";
        }

        versionText = "";
        String versionString = "";

        if (app.getConfigs().getDebugConfig().isDebugMode()) {
            versionString = LocalizedStrings.getInstance(SettingsActivity.this).versionLabel
                    + " " + app.getVersion();
            versionText = app.getVersion();
        } else {
            versionString = LocalizedStrings.getInstance(SettingsActivity.this).versionLabel
                    + " " + app.getVersion();
            versionText = app.getVersion();
        }
        versionString = versionString + stagingText;
        versionTitle.setText(versionString);

    }

    /**
     * Dispatches on the numeric flag. 0 is the flag checkConsentAndLoad sets when neither the EULA
     * nor the privacy policy is accepted, and it shows the EULA dialog. 1 requests
     * READ_PHONE_STATE for any of the four call types. Other values match no case and only produce
     * the initial log.
     */
    private void handleFlagAction(SettingType settingType, SettingFlag flag) {
        ALog.INSTANCE.d(TAG, "handleActionForFlag: " + SettingFlag.getLocalizedName(context, flag));

        switch (flag.getFlag()) {
            case 0:
                // On acceptance, flags are reset and all call types enabled before the permissions
                // are requested. applyEnabledState and enableRealtimeCallerId then rebuild the
                // layout, and the opt-in preferences are saved with both accepted.
                DialogHandler.showEulaDialog(SettingsActivity.this, () -> {
                    realtimeSwitch.setChecked(true);
                    settingsStore.resetAllFlags();
                    settingsStore.enableAllCallTypes();
                    PermissionsUtil.acceptCalldorado(SettingsActivity.this, true, false);
                    // Acceptance is recorded twice: as a comma list through PermissionsUtil and as
                    // a condition map through acceptConditions.
                    PermissionsUtil.acceptConditions(SettingsActivity.this, "eula,privacy");

                    Map<Calldorado.Condition, Boolean> conditionsMap = new HashMap<>();
                    conditionsMap.put(Calldorado.Condition.EULA, true);
                    conditionsMap.put(Calldorado.Condition.PRIVACY_POLICY, true);
                    Calldorado.acceptConditions(SettingsActivity.this, conditionsMap);

                    requestStartupPermissions();
                    applyEnabledState();
                    enableRealtimeCallerId();
                    saveOptInPrefs(true, true);
                });
                break;

            case 1:
                if ("MissedCalls".equals(settingType.getName())
                        || "CompletedCalls".equals(settingType.getName())
                        || "DismissedCalls".equals(settingType.getName())
                        || "UnknownCalls".equals(settingType.getName())) {
                    requestPermission(Manifest.permission.READ_PHONE_STATE);
                } else {
                    ALog.INSTANCE.d(TAG, "handleActionForFlag: N/A");
                }
                break;

        }
    }

    /**
     * Makes two separate edits to the private optin_prefs file, each committed synchronously.
     */
    private void saveOptInPrefs(boolean eulaAccepted, boolean ppAccepted) {
        SharedPreferences optInPrefs = getSharedPreferences("optin_prefs", MODE_PRIVATE);
        optInPrefs.edit().putBoolean("optin_eula_accepted", eulaAccepted).commit();
        optInPrefs.edit().putBoolean("optin_pp_accepted", ppAccepted).commit();
    }

    /**
     * Expands the caller-ID section. It queues the on event and drops a pending opt-out or off
     * event. It shows the four type rows and stores and checks all four types as on. It then
     * reapplies the permission state and updateHints, which can switch flagged rows back off.
     */
    private void enableRealtimeCallerId() {
        pendingEvents.remove("settings_opt_out");
        pendingEvents.remove("settings_click_realtimecaller_off");
        pendingEvents.add("settings_click_realtimecaller_on");

        // The master row is hidden while the individual rows are visible.
        realtimeCallerRow.setVisibility(View.GONE);
        otherCategory.setVisibility(View.VISIBLE);
        callerIdCategory.setVisibility(View.VISIBLE);
        realtimeCallerRow.setBackground(getResources().getDrawable(R.drawable.cdo_custom_ripple));
        realtimeTitle.setText(LocalizedStrings.getInstance(SettingsActivity.this).realtimeCallerIdTitle);
        realtimeSummary.setText(LocalizedStrings.getInstance(SettingsActivity.this).realtimeCallerIdSummary);
        missedCallsRow.setVisibility(View.VISIBLE);
        completedCallsRow.setVisibility(View.VISIBLE);
        noAnswerRow.setVisibility(View.VISIBLE);
        missedCallsRow.setVisibility(View.VISIBLE);
        unknownCallerRow.setVisibility(View.VISIBLE);

        // setChecked here runs none of the per-type logic, because the switches are not pressed.
        settingsStore.setMissedCallsEnabled(true);
        settingsStore.setUnknownCallsEnabled(true);
        settingsStore.setDismissedCallsEnabled(true);
        settingsStore.setCompletedCallsEnabled(true);
        missedCallsSwitch.setChecked(true);
        unknownCallerSwitch.setChecked(true);
        noAnswerSwitch.setChecked(true);
        completedCallsSwitch.setChecked(true);

        personalizationPref.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        deleteDataPref.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        privacyPref.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        licensesPref.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        ccpaPref.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        limitDataCcpaPref.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        reportIssuesPref.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        settingsStore.applyPermissionState();
        updateHints();
    }

    /**
     * Mirror of enableRealtimeCallerId. It queues the opt-out and off events, hides both
     * categories and the four rows, and stores and unchecks every type. updateHints is not called,
     * so hints keep their current visibility.
     */
    private void disableRealtimeCallerId() {
        pendingEvents.add("settings_opt_out");
        pendingEvents.remove("settings_click_realtimecaller_on");
        pendingEvents.add("settings_click_realtimecaller_off");

        otherCategory.setVisibility(View.GONE);
        callerIdCategory.setVisibility(View.GONE);
        realtimeCallerRow.setBackground(getResources().getDrawable(R.drawable.cdo_custom_preference_color));
        realtimeTitle.setText(LocalizedStrings.getInstance(SettingsActivity.this).realtimeCallerIdDisabledTitle);
        realtimeSummary.setText(LocalizedStrings.getInstance(SettingsActivity.this).realtimeCallerIdDisabledSummary);
        missedCallsRow.setVisibility(View.GONE);
        completedCallsRow.setVisibility(View.GONE);
        noAnswerRow.setVisibility(View.GONE);
        missedCallsRow.setVisibility(View.GONE);
        unknownCallerRow.setVisibility(View.GONE);

        settingsStore.setMissedCallsEnabled(false);
        settingsStore.setCompletedCallsEnabled(false);
        settingsStore.setDismissedCallsEnabled(false);
        settingsStore.setUnknownCallsEnabled(false);
        missedCallsSwitch.setChecked(false);
        unknownCallerSwitch.setChecked(false);
        noAnswerSwitch.setChecked(false);
        completedCallsSwitch.setChecked(false);
        personalizationPref.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        deleteDataPref.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        privacyPref.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        licensesPref.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        ccpaPref.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        limitDataCcpaPref.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        reportIssuesPref.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
    }

    /**
     * Two-step check that runs after a call type is switched off. In either dialog the positive
     * button keeps the feature by rechecking the switch and storing true. The negative button in
     * step one sends a stat and opens step two. In step two it sends a stat and stores false, and
     * once all four types are off it collapses the section.
     */
    private void confirmSettingChange(String settingName, boolean firstClick, SwitchCompat component,
                                      final int feature) {
        if (firstClick) {
            CustomizationUtil.showNewSettingsDesignDialog(SettingsActivity.this, settingName,
                    LocalizedStrings.getInstance(SettingsActivity.this).disableFeatureBody,
                    LocalizedStrings.getInstance(SettingsActivity.this).confirmDialogPositive,
                    LocalizedStrings.getInstance(SettingsActivity.this).confirmDialogNegative,
                    new CustomizationUtil.MaterialDialogListener() {
                        @Override
                        public void onButtonYes(Dialog dialog) {
                            dialog.dismiss();
                            component.setChecked(true);
                            switch (feature) {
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
                            }

                        }

                        @Override
                        public void onButtonNo(Dialog dialog) {
                            switch (feature) {
                                case 1:
                                    CalldoradoStats.dispatchCDOEvent(SettingsActivity.this, "settings_missedcall_proceed_click");
                                    break;
                                case 2:
                                    CalldoradoStats.dispatchCDOEvent(SettingsActivity.this, "settings_completedcall_proceed_click");
                                    break;
                                case 3:
                                    CalldoradoStats.dispatchCDOEvent(SettingsActivity.this, "settings_noanswer_proceed_click");
                                    break;
                                case 4:
                                    CalldoradoStats.dispatchCDOEvent(SettingsActivity.this, "settings_unknowncaller_proceed_click");
                                    break;
                            }
                            dialog.dismiss();

                            // Calling again with firstClick false shows the are-you-sure step with
                            // the same switch and feature code.
                            confirmSettingChange(settingName, false, component, feature);
                        }
                    });
        } else {

            CustomizationUtil.showNewSettingsDesignDialog(SettingsActivity.this,
                    LocalizedStrings.getInstance(SettingsActivity.this).areYouSureTitle, LocalizedStrings.getInstance(SettingsActivity.this).areYouSureBody,
                    LocalizedStrings.getInstance(SettingsActivity.this).confirmDialogPositive,
                    LocalizedStrings.getInstance(SettingsActivity.this).confirmDialogNegative,
                    new CustomizationUtil.MaterialDialogListener() {
                        @Override
                        public void onButtonYes(Dialog dialog) {
                            ALog.INSTANCE.d(TAG, "callback yes on disable CDO = diable");
                            dialog.dismiss();

                            component.setChecked(true);
                            switch (feature) {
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
                            }
                        }

                        @Override
                        public void onButtonNo(Dialog dialog) {
                            dialog.dismiss();

                            switch (feature) {
                                case 1:
                                    CalldoradoStats.dispatchCDOEvent(SettingsActivity.this,
                                            "settings_missedcall_areyousure_proceed_click");
                                    settingsStore.setMissedCallsEnabled(false);
                                    break;
                                case 2:
                                    CalldoradoStats.dispatchCDOEvent(SettingsActivity.this,
                                            "settings_completedcall_areyousure_proceed_click");
                                    settingsStore.setCompletedCallsEnabled(false);
                                    break;
                                case 3:
                                    CalldoradoStats.dispatchCDOEvent(SettingsActivity.this,
                                            "settings_noanswer_areyousure_proceed_click");
                                    settingsStore.setDismissedCallsEnabled(false);
                                    break;
                                case 4:
                                    CalldoradoStats.dispatchCDOEvent(SettingsActivity.this,
                                            "settings_unknowncaller_areyousure_proceed_click");
                                    settingsStore.setUnknownCallsEnabled(false);
                                    break;

                            }
                            // Any type still on keeps the section expanded. Only switching off the
                            // last one shows the master row, unchecks it and collapses the
                            // section.
                            if (settingsStore.isMissedCallsEnabled()
                                    || settingsStore.isCompletedCallsEnabled()
                                    || settingsStore.isDismissedCallsEnabled()
                                    || settingsStore.isUnknownCallsEnabled()) {
                                return;
                            }
                            realtimeCallerRow.setVisibility(View.VISIBLE);
                            realtimeSwitch.setChecked(false);
                            disableRealtimeCallerId();
                        }
                    });
        }
    }

    /**
     * Runs from the settings broadcast. It recomputes the layout from consent first, then the
     * re-opt-in state.
     */
    private void refreshOptInState() {
        checkConsentAndLoad();
        checkOptInAndReoptin();
    }

    /**
     * When all four types are off, shows the re-opt-in notice at most once until a type is enabled
     * again. The host flag is cleared before showing and set back to true in the else branch. The
     * notice cannot be cancelled, and its key listener consumes every key including back, so only
     * its single button closes it.
     */
    private void checkOptInAndReoptin() {
        ALog.INSTANCE.d(TAG, "Setting parameters: " + settingsStore.toString());

        // Opted out
        if (!settingsStore.isMissedCallsEnabled() && !settingsStore.isCompletedCallsEnabled()
                && !settingsStore.isDismissedCallsEnabled() && !settingsStore.isUnknownCallsEnabled()) {
            // Show reactivation dialog
            if (CalldoradoApplication.getInstance(context).getConfigs().getHostAppConfig().shouldShowReoptinDialog()
                    && PermissionsUtil.isCalldoradoAccepted(context)) {
                CalldoradoApplication.getInstance(context).getConfigs().getHostAppConfig().setShowReoptinDialog(false);
                final Dialog reActivateDialog = CustomizationUtil.getMaterialDesignDialog(SettingsActivity.this,
                        LocalizedStrings.getInstance(context).noticeTitle,
                        LocalizedStrings.getInstance(context).reactivateBody,
                        LocalizedStrings.getInstance(context).reactivateConfirm,
                        null,
                        new CustomizationUtil.MaterialDialogListener() {
                            @Override
                            public void onButtonYes(Dialog dialog) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }

                            @Override
                            public void onButtonNo(Dialog dialog) {
                            }
                        });
                reActivateDialog.setOnKeyListener((dialogInterface, i, keyEvent) -> {
                    ALog.INSTANCE.d(TAG, "back from reoptin/reactivate dialog");
                    return true;
                });
                reActivateDialog.setCancelable(false);
                reActivateDialog.show();
            }

            // Scheduled whenever all types are off, whether or not the notice was shown.
            NotificationUtil.scheduleReoptinNotifications(context);
        } else {
            pendingEvents.remove("settings_opt_out");
            CalldoradoApplication.getInstance(context).getConfigs().getHostAppConfig().setShowReoptinDialog(true);
            ALog.INSTANCE.d(TAG, "Enable caller ID checkboxes");
        }

        // Without acceptance the personalization row is hidden completely, not only disabled.
        if (!PermissionsUtil.isCalldoradoAccepted(context)) {
            ALog.INSTANCE.d(TAG, "deactivated");
            personalizationPref.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on every onStop and persists the store. If anything changed, it saves a new Setting
     * with no flag, broadcasts the per-type differences and increments the stored counter. It also
     * cancels re-opt-in notifications when accepted and not all off, sends a config request, and
     * sends an opt-out event when every type is off. It then adds change stats and sends the
     * queue.
     */
    private void saveSettingsOnStop() {
        ALog.INSTANCE.i(TAG, settingsStore.toString());
        settingsStore.saveSettings();
        if (settingsChanged) {
            settingsChanged = false;
            // Setting's constructor takes dismissed, missed, completed and unknown, in that order.
            Setting newSetting = new Setting(settingsStore.isDismissedCallsEnabled(), settingsStore.isMissedCallsEnabled(),
                    settingsStore.isCompletedCallsEnabled(), settingsStore.isUnknownCallsEnabled());
            Configs configs = CalldoradoApplication.getInstance(this).getConfigs();
            // getPreviousSettings is read after setSettings, so the broadcast diff relies on
            // setSettings keeping the replaced value as the previous one.
            configs.getHostAppConfig().setSettings(newSetting, new SettingFlag(SettingFlag.NO_FLAG));
            broadcastSettingChanges(configs.getHostAppConfig().getPreviousSettings(), newSetting);


            // Example: a stored count of 4 becomes 5.
            configs.getCommunicationConfig().setCstid(configs.getCommunicationConfig().getCstid() + 1);

        // Not opt-out
        if (PermissionsUtil.isCalldoradoAccepted(this)
                && !newSetting.isAllDisabled()) {
            NotificationUtil.removeAllExistingReoptinNotifications(this);
            NotificationUtil.cancelAllScheduledReoptinNotifications(this);
        }

            UpgradeUtil.configRequest(this, "settings");
            // Opt-out
            if (!settingsStore.anyCallTypeEnabled()) {
                ALog.INSTANCE.d(TAG, "sending sets firebase event");
                IntentUtil.sendFirebaseEventIfPossible(this,
                        "settings_cdo_disabled", "user_changed_settings_to_disabled");
            }
        }
        // Compares against the values from creation, so every stop of the same instance reports
        // changes relative to the opening state, not to the previous stop.
        trackSettingChanges();
        if (!pendingEvents.isEmpty()) {
            // Each queued name is dispatched in insertion order, then the queue is emptied so the
            // next stop starts fresh.
            pendingEvents.forEach((eventName) -> CalldoradoStats.dispatchCDOEvent(SettingsActivity.this, (String) eventName));
            pendingEvents.clear();
        } else {
            return;
        }
    }

    /**
     * Adds an on or off stat for each type whose stored value differs from its initial value. Dark
     * mode adds only the enabled event here; its listener separately sends an enabled or disabled
     * stat when it is toggled.
     */
    private void trackSettingChanges() {
        if (initialMissedCall != settingsStore.isMissedCallsEnabled()) {
            if (settingsStore.isMissedCallsEnabled()) {
                pendingEvents.add("settings_click_missedcall_on");
            } else {
                pendingEvents.add("settings_click_missedcall_off");
            }
        }

        if (initialCompletedCall != settingsStore.isCompletedCallsEnabled()) {
            if (settingsStore.isCompletedCallsEnabled()) {
                pendingEvents.add("settings_click_completedcall_on");
            } else {
                pendingEvents.add("settings_click_completedcall_off");
            }
        }

        if (initialNoAnswer != settingsStore.isDismissedCallsEnabled()) {
            if (settingsStore.isDismissedCallsEnabled()) {
                pendingEvents.add("settings_click_noanswer_on");
            } else {
                pendingEvents.add("settings_click_noanswer_off");
            }
        }

        if (initialUnknownCaller != settingsStore.isUnknownCallsEnabled()) {
            if (settingsStore.isUnknownCallsEnabled()) {
                pendingEvents.add("settings_click_unknowncaller_on");
            } else {
                pendingEvents.add("settings_click_unknowncaller_off");
            }
        }

        if (initialDarkMode != settingsStore.isDarkModeEnabled()) {
            if (settingsStore.isDarkModeEnabled()) {
                pendingEvents.add("dark_mode_enabled");
            } else {
                return;
            }
        }
    }

    /**
     * Unregistering first means repeated calls never leave this receiver registered twice.
     */
    private void registerSettingsReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(updateReceiver);
        IntentFilter intentFilter = new IntentFilter("UPDATE_SETTINGS_ACTION");
        intentFilter.addAction("UPDATE_SETTINGS_ACTION");
        LocalBroadcastManager.getInstance(context).registerReceiver(updateReceiver, intentFilter);
    }

    /**
     * Sends the CLEANER_CLASS_SET_IT_ACTION broadcast through the local manager, limited to this
     * package.
     */
    final void sendCleanerBroadcast() {
        Intent cleaner = new Intent("CLEANER_CLASS_SET_IT_ACTION");
        cleaner.setPackage(getPackageName());
        LocalBroadcastManager.getInstance(SettingsActivity.this).sendBroadcast(cleaner);
    }

    /**
     * Returns false at the first permission not granted. A null context, a null array or an empty
     * array skips the loop and returns true.
     */
    public static boolean hasAllPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Example: WRITE_CONTACTS becomes {WRITE_CONTACTS, READ_CONTACTS}, and any other permission is
     * requested alone. Code 58 is the code onRequestPermissionsResult handles.
     */
    private void requestPermission(String permission) {
        String[] permissionsToRequest = new String[]{permission};

        if (permission.equals(Manifest.permission.WRITE_CONTACTS)) {
            permissionsToRequest = Arrays.copyOf(permissionsToRequest, permissionsToRequest.length + 1);
            permissionsToRequest[permissionsToRequest.length - 1] = Manifest.permission.READ_CONTACTS;
        }

        ActivityCompat.requestPermissions(SettingsActivity.this,
                permissionsToRequest,
                58);
    }

    /**
     * Requests phone, contacts and coarse location together under code 58 when any one is missing.
     * All three are included even if some are already granted.
     */
    private void requestStartupPermissions() {
        String[] permissions = new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.ACCESS_COARSE_LOCATION};

        if (!hasAllPermissions(SettingsActivity.this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions,
                    58);
        } else {
            return;
        }
    }

    /**
     * Writes one digit into deniedStatus at the permission's index in permissionList: 0 granted, 1
     * denied, 2 denied without asking again. Example: "000" with WRITE_CONTACTS (index 1) and
     * status 2 gives "0" + "2" + "0" = "020". Untracked permissions or a null status skip this
     * write. READ_CALL_LOG also stores its own single-digit status.
     */
    private void updatePermissionStatus(String permission, char status) {
        int permissionIndex = permissionList.indexOf(permission);
        if (permissionIndex == -1) {
            // Permission not tracked
        } else if (deniedStatus == null) {
            // No stored status
        } else {
            String updatedStatus = deniedStatus.substring(0, permissionIndex) + status;
            if (permissionIndex < deniedStatus.length() - 1) {
                updatedStatus += deniedStatus.substring(permissionIndex + 1);
            }
            deniedStatus = updatedStatus;
            PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                    .edit()
                    .putString("permissionDeniedDoNotAskAgainStatus", deniedStatus)
                    .apply();
        }
        if (permission.equals(Manifest.permission.READ_CALL_LOG)) {

            PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                    .edit()
                    .putString("newCallLogPermissionStatus", status + "")
                    .apply();
        } else {
            return;
        }
    }

    /**
     * Runs on return from app settings. If phone state is now granted and was the permission last
     * denied without asking again, it hides the four hints, queues the enabled stat, expands the
     * section and marks the settings as changed. The stored permission is always reset to empty
     * afterwards.
     */
    private void handleReturnFromSettings() {

        String settingsPermission = configs.getPermissionsConfig().getNeverAskAgainTemp();

        if (PermissionUtil.isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE)
                && settingsPermission.equals(Manifest.permission.READ_PHONE_STATE)) {
            missedCallsPermissionText.setVisibility(View.GONE);
            completedCallsPermissionText.setVisibility(View.GONE);
            noAnswerPermissionText.setVisibility(View.GONE);
            unknownCallerPermissionText.setVisibility(View.GONE);
            pendingEvents.add("permission_phone_enabled_in_app_settings");
            enableRealtimeCallerId();
            settingsChanged = true;
        }
        configs.getPermissionsConfig().setNeverAskAgainTemp("");
    }

    /**
     * Must run before bindViews, which reads settingsStore, and before any use of app or configs.
     */
    private void initConfig() {
        app = CalldoradoApplication.getInstance(context.getApplicationContext());
        configs = CalldoradoApplication.getInstance(context).getConfigs();
        settingsStore = SettingsHandler.getInstance(this);
        ALog.INSTANCE.d(TAG, "setUpCDOConfig: " + settingsStore);

        eulaUrl = configs.getClientConfig().getEulaUrl();
        dimmedColor = ViewUtil.adjustAlpha(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor(), 0.4f);
    }

    /**
     * When neither the EULA nor the privacy policy is accepted, it sets the missed-calls flag to
     * 0, which handleFlagAction answers with the EULA dialog, turns off every type and collapses
     * the section. Otherwise applyEnabledState decides the layout.
     */
    private void checkConsentAndLoad() {
        if (!(boolean) Calldorado.getAcceptedConditions(this).get(Calldorado.Condition.EULA)
                && !(boolean) Calldorado.getAcceptedConditions(this).get(Calldorado.Condition.PRIVACY_POLICY)) {

            settingsStore.setFlags(new SettingType("MissedCalls"), new SettingFlag(0));
            settingsStore.disableAllCallTypes();
            disableRealtimeCallerId();
        } else {
            applyEnabledState();
        }
    }

    /**
     * Expands the section when phone-state permission is missing or any type is on. A missing
     * permission therefore shows the rows with their hints instead of the collapsed master row. It
     * collapses only when the permission is granted and all four types are off.
     */
    private void applyEnabledState() {
        if (!PermissionUtil.isPermissionGranted(this, Manifest.permission.READ_PHONE_STATE)
                || settingsStore.isMissedCallsEnabled() || settingsStore.isDismissedCallsEnabled()
                || settingsStore.isUnknownCallsEnabled() || settingsStore.isCompletedCallsEnabled()) {

            realtimeCallerRow.setVisibility(View.GONE);
            otherCategory.setVisibility(View.VISIBLE);
            callerIdCategory.setVisibility(View.VISIBLE);

            realtimeCallerRow.setBackground(getResources().getDrawable(R.drawable.cdo_custom_ripple));
            realtimeTitle.setText(LocalizedStrings.getInstance(SettingsActivity.this).realtimeCallerIdTitle);
            realtimeSummary.setText(LocalizedStrings.getInstance(SettingsActivity.this).realtimeCallerIdSummary);
            missedCallsRow.setVisibility(View.VISIBLE);
            completedCallsRow.setVisibility(View.VISIBLE);
            noAnswerRow.setVisibility(View.VISIBLE);
            missedCallsRow.setVisibility(View.VISIBLE);
            unknownCallerRow.setVisibility(View.VISIBLE);
            personalizationPref.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
            deleteDataPref.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
            privacyPref.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
            licensesPref.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
            ccpaPref.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
            limitDataCcpaPref.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
            reportIssuesPref.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
            settingsStore.applyPermissionState();
            updateHints();
        } else {
            disableRealtimeCallerId();
        }
    }

    /**
     * With fine location granted, uses the limit-data texts. Otherwise uses the location request
     * texts, with the background-location body first when that permission is declared in the
     * manifest.
     */
    private void updateRationaleText() {
        boolean hasFineLocation = PermissionUtil.isPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION);
        boolean needsBgLocation = PermissionsUtil.isPermissionOnManifest(this,
                android.Manifest.permission.ACCESS_BACKGROUND_LOCATION);

        if (hasFineLocation) {
            rationaleText = LocalizedStrings.getInstance(this).limitDataBody;
            rationaleAction = LocalizedStrings.getInstance(this).limitDataDialogConfirm.toUpperCase();
            rationaleTitle = LocalizedStrings.getInstance(this).limitDataUse;
        } else {
            if (needsBgLocation) {
                rationaleText = LocalizedStrings.getInstance(this).backgroundLocationBody;
                rationaleText += "\n\n" + LocalizedStrings.getInstance(this).locationBody;
            } else {
                rationaleText = LocalizedStrings.getInstance(this).locationBody;
            }
            rationaleAction = LocalizedStrings.getInstance(this).locationDialogConfirm.toUpperCase();
            rationaleTitle = LocalizedStrings.getInstance(this).locationTitle;
        }
    }

    /**
     * Unregistering before registering keeps at most one registration for this receiver.
     */
    private void registerCleanerReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cleanerReceiver);
        IntentFilter intentFilter = new IntentFilter("CLEANER_CLASS_SET_ACTION");
        intentFilter.addAction("CLEANER_CLASS_SET_ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(cleanerReceiver, intentFilter);
    }

    /**
     * Called after the cdo third-party cleanup succeeds, and drops the app's third-party cleaner.
     * If the delete dialog exists, it marks cleanup as pending and turns the dialog into a done
     * message whose single button calls resumeCleanup.
     */
    private void proceedToCleaning() {
        CalldoradoApplication.getInstance(this).setThirdPartyCleaner(null);
        if (progressDialog != null) {
            cleanupPending = true;
            progressDialog.setLoading(false);
            progressDialog.setContent(LocalizedStrings.getInstance(this).deleteDataDone);
            progressDialog.showSingleButton(LocalizedStrings.getInstance(this).deleteDataDoneButton,
                    new ProgressDialog.DialogCallback() {
                        @Override
                        public void onNoClick(ProgressDialog touchedView) {

                        }

                        @Override
                        public void onYesClick(ProgressDialog touchedView) {
                            resumeCleanup();
                        }
                    });
        }
    }

    /**
     * Expects progressDialog to be the delete-data dialog set by the delete row's click.
     */
    final void showCleanupFailure() {
        progressDialog.setLoading(false);
        progressDialog.setContent(LocalizedStrings.getInstance(this).deleteDataFailed);
    }

    /**
     * If in-app data is still not reported cleared 15 seconds after the start, the timeout marks
     * it cleared. It then either finishes cleanup, when cdo data is already cleared, or starts the
     * cdo cleanup now. The newest handler replaces the one in the field.
     */
    final void startCleanupTimeout() {
        Handler timeoutHandler = new Handler();
        this.timeoutHandler = timeoutHandler;
        this.timeoutHandler.postDelayed(() -> {
            if (inAppDataCleared)
                return;
            runOnUiThread(() -> {
                ALog.INSTANCE.d(TAG, "Inapp timeout! Moving on.");
                timeoutReached = true;
                if (cdoDataCleared) {
                    ALog.INSTANCE.d(TAG, "setTimeOutTask inApp3rdPartyDataCleared = " + inAppDataCleared);
                    if (!inAppDataCleared) {
                        inAppDataCleared = true;
                        resumeCleanup();
                    }
                } else {
                    ALog.INSTANCE.d(TAG, "cdo3rdPartyDataCleared not cleared..clearing them now");
                    inAppDataCleared = true;
                    startThirdPartyCleanup();
                }
            });
        }, 15000);
    }

    /**
     * Final step. Only with both in-app and cdo data cleared does it clear the pending flag, send
     * the revoke stat and delete app data. Otherwise it only logs, and the flags wait for a later
     * call from the dialog button or onPause.
     */
    private void resumeCleanup() {
        if (inAppDataCleared && cdoDataCleared) {
            cleanupPending = false;
            CalldoradoStats.dispatchCDOEvent(SettingsActivity.this, "user_consent_revoked_by_user");
            AppUtils.deleteAppData(SettingsActivity.this);
        } else {

            ALog.INSTANCE.d(TAG, "resumeRestOfCleaningProcedure: inApp3rdPartyDataCleared = " + inAppDataCleared
                    + ", cdo3rdPartyDataCleared = " + cdoDataCleared);
        }
    }

    /**
     * Sets hasUserTakenActionSettings once. Later calls find it already true and write nothing.
     */
    private void markUserActionTaken() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        if (!preferences.getBoolean("hasUserTakenActionSettings", false)) {
            preferences.edit().putBoolean("hasUserTakenActionSettings", true).apply();
        } else {
            return;
        }
    }

    /**
     * Puts only the changed types into settingsMap, under the keys CompletedCall, MissedCall,
     * NoAnswer and UnknownCaller, with the new value. Example: missed on before and off now, with
     * the others equal, gives {MissedCall=false}. The intent is still sent when the map is empty.
     */
    private void broadcastSettingChanges(Setting oldSetting, Setting newSetting) {
        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        intent.setAction("com.sdk.event.settings");
        HashMap<String, Object> settingsMap = new HashMap<>();

        if (!String.valueOf(oldSetting.isCompletedCall()).equals(String.valueOf(newSetting.isCompletedCall()))) {
            settingsMap.put("CompletedCall", newSetting.isCompletedCall());
        }

        if (!String.valueOf(oldSetting.isMissedCall()).equals(String.valueOf(newSetting.isMissedCall()))) {
            settingsMap.put("MissedCall", newSetting.isMissedCall());
        }

        if (!String.valueOf(oldSetting.isNoAnswer()).equals(String.valueOf(newSetting.isNoAnswer()))) {
            settingsMap.put("NoAnswer", newSetting.isNoAnswer());
        }

        if (!String.valueOf(oldSetting.isUnknownCaller()).equals(String.valueOf(newSetting.isUnknownCaller()))) {
            settingsMap.put("UnknownCaller", newSetting.isUnknownCaller());
        }

        intent.putExtra("settingsMap", settingsMap);

        ALog.INSTANCE.d(TAG, "Changes detected = " + intent.toString());
        IntentUtil.broadcastToMatchingReceiverComponents(this, intent);
    }

    /**
     * The master hint is shown when no type is on and the missed-calls flag is set. Flag values 2
     * and 3 also make the master switch unclickable, and the else branch makes it clickable again.
     * After that, each row either shows its flag text with the switch off, or mirrors its stored
     * value with the hint hidden.
     */
    private void updateHints() {
        SettingFlag missedCallsFlag = settingsStore.getMissedCallsFlag();

        if (!settingsStore.anyCallTypeEnabled() && missedCallsFlag.getFlag() != SettingFlag.NO_FLAG) {
            realtimePermissionText.setVisibility(View.VISIBLE);
            String flagString = settingsStore.describeFlag(missedCallsFlag);
            realtimePermissionText.setText(flagString);
            realtimeSwitch.setChecked(false);
            switch (settingsStore.getMissedCallsFlag().getFlag()) {
                case 2:
                case 3:
                    realtimeSwitch.setClickable(false);
                    break;
            }
        } else {
            realtimeSwitch.setClickable(true);
            missedCallsPermissionText.setVisibility(View.GONE);
        }

        ALog.INSTANCE.d(TAG, "setHints: " + settingsStore.getMissedCallsFlag());

        // A flagged row stays off whatever its stored value. The switch is not pressed, so no
        // listener logic runs.
        if (settingsStore.hasMissedCallsFlag()) {
            missedCallsSwitch.setChecked(false);
            SettingFlag missedCallsFlag1 = settingsStore.getMissedCallsFlag();
            missedCallsPermissionText.setVisibility(View.VISIBLE);
            String missedCallsDescription = settingsStore.describeFlag(missedCallsFlag1);
            missedCallsPermissionText.setText(missedCallsDescription);
        } else {
            missedCallsSwitch.setChecked(settingsStore.isMissedCallsEnabled());
            missedCallsSwitch.setEnabled(true);
            missedCallsPermissionText.setVisibility(View.GONE);
        }

        if (settingsStore.hasCompletedCallsFlag()) {
            completedCallsSwitch.setChecked(false);
            SettingFlag completedCallsFlag = settingsStore.getCompletedCallsFlag();
            completedCallsPermissionText.setVisibility(View.VISIBLE);
            String completedCallsDescription = settingsStore.describeFlag(completedCallsFlag);
            completedCallsPermissionText.setText(completedCallsDescription);
        } else {
            completedCallsSwitch.setChecked(settingsStore.isCompletedCallsEnabled());
            completedCallsSwitch.setEnabled(true);
            completedCallsPermissionText.setVisibility(View.GONE);
        }

        if (settingsStore.hasDismissedCallsFlag()) {
            noAnswerSwitch.setChecked(false);
            SettingFlag dismissedCallsFlag = settingsStore.getDismissedCallsFlag();
            noAnswerPermissionText.setVisibility(View.VISIBLE);
            String dismissedCallDescription = settingsStore.describeFlag(dismissedCallsFlag);
            noAnswerPermissionText.setText(dismissedCallDescription);
        } else {
            noAnswerSwitch.setChecked(settingsStore.isDismissedCallsEnabled());
            noAnswerSwitch.setEnabled(true);
            noAnswerPermissionText.setVisibility(View.GONE);
        }

        if (settingsStore.hasUnknownCallsFlag()) {
            unknownCallerSwitch.setChecked(false);
            SettingFlag unknownCallsFlag = settingsStore.getUnknownCallsFlag();
            unknownCallerPermissionText.setVisibility(View.VISIBLE);

            String unknownCallerDescription = settingsStore.describeFlag(unknownCallsFlag);
            unknownCallerPermissionText.setText(unknownCallerDescription);
        } else {
            unknownCallerSwitch.setChecked(settingsStore.isUnknownCallsEnabled());
            unknownCallerSwitch.setEnabled(true);
            unknownCallerPermissionText.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the viewer only when resolveActivity finds a handler, so a URL that nothing can open
     * does nothing instead of throwing ActivityNotFoundException.
     */
    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            return;
        }
    }

    /**
     * Setup runs in a fixed order: context, legislation type and colors first; configs before any
     * view work; the layout binding before the toolbar and views; and the views before colors,
     * texts, tints and listeners. The layout state comes last. A foreign package_name extra calls
     * finish(), which only schedules the close, so the rest of onCreate still runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = SettingsActivity.this;
        String supPackageName = getIntent().getStringExtra("package_name");

        if (getIntent() != null && getIntent().getExtras() != null) {
            ALog.INSTANCE.d(TAG, "onCreate() packageName = " + supPackageName);
            if (supPackageName != null && !supPackageName.equals(getApplicationContext().getPackageName())) {
                finish();
            }
        }

        usaLegislation = LegislationUtil.getUSAUserLegislationType(this);
        loadColorStates();
        initConfig();
        handleOrganicUser();
        binding = DataBindingUtil.setContentView(this, R.layout.cdo_activity_settings);
        applyWindowInsets();
        setupToolbar();
        bindViews();
        applyTextColors();
        populateTexts();
        hidePermissionTexts();
        tintSwitches();
        setUpBlocking();
        bindListeners();

        setRippleEffects();
        checkConsentAndLoad();
        readReactivationExtra();

        // Tracked for updatePermissionStatus, in an order that matches the digits of the stored
        // "000" default.
        permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.READ_PHONE_STATE);
        permissionList.add(Manifest.permission.WRITE_CONTACTS);
        permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        deniedStatus = PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                .getString("permissionDeniedDoNotAskAgainStatus", "000");
        updateHints();
        registerCleanerReceiver();
        Intent incomingIntent = getIntent();
        String fromFeatureFlag = "FromFeature";
        // Scrolling on layout happens only when the FromFeature extra holds the string FromFeature
        // itself.
        if (incomingIntent != null && !TextUtils.isEmpty(incomingIntent.getStringExtra(fromFeatureFlag))) {
            String flagValue = incomingIntent.getStringExtra(fromFeatureFlag);
            if ((flagValue != null) && flagValue.equals(fromFeatureFlag)) {
                binding.getRoot().getViewTreeObserver().addOnGlobalLayoutListener(new ScrollOnLayoutListener(this));
            }
        }

        settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            showLocationToast(configs.getClientConfig().hasFineLocationPermissionBeforeLaunch());
        });

        // Loads asynchronously; adTrackingAllowed stays true if the info is null.
        AdUtils.loadAdvertisingId(context, info -> {
            if (info != null) {
                adTrackingAllowed = !info.isLimitAdTrackingEnabled();
            }
            return null;
        });
    }

    /**
     * Writes a non-empty bundle before the framework saves state. An IllegalStateException thrown
     * while saving is caught and ignored.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        ALog.INSTANCE.d(TAG, "onSaveInstanceStateCalled");
        try {
            outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
                    "WORKAROUND_FOR_BUG_19917_VALUE");
            super.onSaveInstanceState(outState);
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isVisible = true;
    }

    /**
     * Settings are saved on every stop, before the static visibility flag is cleared.
     */
    @Override
    public void onStop() {
        super.onStop();
        saveSettingsOnStop();
        isVisible = false;
    }

    /**
     * Handles code 58 only, and ignores an empty result array, as after an interrupted request.
     * Results are processed in order. A grant updates hints and records 0. A denial with rationale
     * records 1 and refreshes hints for phone state. A denial without rationale records 2,
     * remembers the permission for the settings return and offers the app-settings dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0) {
            // No results to handle
        } else if (requestCode == 58) {
            for (int i = 0; i < grantResults.length; i++) {
                switch (grantResults[i]) {
                    case PackageManager.PERMISSION_GRANTED:
                        settingsChanged = true;
                        settingsStore.applyPermissionState();
                        updateHints();
                        // Permission granted
                        updatePermissionStatus(permissions[i], '0');
                        trackPermissionResult(permissions[i], '0');
                        break;
                    case PackageManager.PERMISSION_DENIED:
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                            updatePermissionStatus(permissions[i], '1');
                            trackPermissionResult(permissions[i], '1');
                            if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                                settingsStore.applyPermissionState();
                                updateHints();
                            } else {
                                break;
                            }
                        } else {
                            // A permission missing from the manifest ends the whole method, so
                            // later results in the array are not handled.
                            if (!PermissionsUtil.isPermissionOnManifest(this, permissions[i])) {
                                return;
                            }
                            updatePermissionStatus(permissions[i], '2');
                            // Permission denied and do not ask again
                            configs.getPermissionsConfig().setNeverAskAgainTemp(permissions[i]);
                            if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                                settingsStore.applyPermissionState();
                                updateHints();
                            }
                            // Reads back the permission just stored, so the stat matches
                            // permissions[i].
                            trackPermissionResult(configs.getPermissionsConfig().getNeverAskAgainTemp(),
                                    '2');

                            if (permissionDialog == null) {
                                permissionDialog = CustomizationUtil.getMaterialDesignDialog(this,
                                        LocalizedStrings.getInstance(this).noticeTitle,
                                        LocalizedStrings.getInstance(this).permissionSettingsBody,
                                        getString(android.R.string.yes),
                                        LocalizedStrings.getInstance(this).permissionSettingsCancel,
                                        new CustomizationUtil.MaterialDialogListener() {
                                            @Override
                                            public void onButtonYes(Dialog dialog) {
                                                ALog.INSTANCE.d(TAG, "permissionRequestDialog  onButtonYes(),"
                                                        + "    permissionRequestDialog.isShowing(): " + dialog.isShowing());
                                                if (dialog.isShowing()) {
                                                    permissionDialog = null;
                                                    dialog.dismiss();
                                                }
                                                PermissionsUtil.sendPermissionDialogStats(SettingsActivity.this);
                                                // Opens the app details page with code 59, after
                                                // which onActivityResult runs
                                                // handleReturnFromSettings.
                                                openAppSettings();
                                            }

                                            @Override
                                            public void onButtonNo(Dialog dialog) {
                                                ALog.INSTANCE.d(TAG, "permissionRequestDialog  onButtonNo(),"
                                                        + "    permissionRequestDialog.isShowing(): " + dialog.isShowing());
                                                if (dialog.isShowing()) {
                                                    permissionDialog = null;
                                                    dialog.dismiss();
                                                } else {
                                                    return;
                                                }
                                            }
                                        });

                                // Shown only if it was built, is not already visible and the
                                // activity is not finishing.
                                if (permissionDialog != null && !permissionDialog.isShowing() && !isFinishing()) {
                                    permissionDialog.show();
                                }
                            } else {
                                break;
                            }
                        }
                        break;
                }
            }
        } else {
            return;
        }
    }

    public void openAppSettings() {
        // Targets this app's own details page through the package: URI, kept out of recents.
        Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        appSettingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
        appSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivityForResult(appSettingsIntent, 59);
    }

    /**
     * Maps a permission and its result digit ('0' accept, '1' deny, '2' never ask again) to a
     * queued stat. Phone acceptance also sends an immediate event. Other permissions or digits add
     * nothing.
     */
    public void trackPermissionResult(String permission, char result) {

        switch (permission) {

            case Manifest.permission.ACCESS_COARSE_LOCATION:
                if (result == '0') {
                    pendingEvents.add("settings_click_permission_location_accept");
                } else if (result == '1') {
                    pendingEvents.add("settings_click_permission_location_deny");
                } else if (result == '2') {
                    pendingEvents.add("settings_click_permission_location_never_ask_again");
                } else {
                    break;
                }
                break;
            case Manifest.permission.READ_PHONE_STATE:
                if (result == '0') {
                    pendingEvents.add("settings_click_permission_phone_accept");
                    IntentUtil.sendFirebaseEventIfPossible(SettingsActivity.this,
                            "cdo_phone_accepted", "phone permission accepted in cdo");
                } else if (result == '1') {
                    pendingEvents.add("settings_click_permission_phone_deny");
                } else if (result == '2') {
                    pendingEvents.add("settings_click_permission_phone_never_ask_again");
                } else {
                    break;
                }
                break;
            case Manifest.permission.WRITE_CONTACTS:
                if (result == '0') {
                    pendingEvents.add("settings_click_permission_contacts_accept");
                } else if (result == '1') {
                    pendingEvents.add("settings_click_permission_contacts_deny");
                } else if (result == '2') {
                    pendingEvents.add("settings_click_permission_contacts_never_ask_again");
                } else {
                    break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Code 59 is the return from app settings. Code 1988 is the call-screening role request, which
     * opens blocking only on RESULT_OK. Code 69 reloads the advertising info, stores whether
     * personalized ads are allowed, and sends a disable stat when tracking was allowed at creation
     * but is limited now.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 59) {
            handleReturnFromSettings();
        } else if (requestCode == 1988) {
            if (resultCode != RESULT_OK) {
                Toast.makeText(context, "You need to accept call screening role for our app to use callblocking feature on your device", Toast.LENGTH_LONG).show();
            } else {
                openBlockActivity();
            }
        } else if (requestCode == 69) {
            final Configs appConfigs = CalldoradoApplication.getInstance(context).getConfigs();
            AdUtils.loadAdvertisingId(context, info -> {
                if (info != null) {
                    appConfigs.getClientConfig().setPersonalizedAdsAllowed(!info.isLimitAdTrackingEnabled());
                    if (adTrackingAllowed && info.isLimitAdTrackingEnabled()) {
                        CalldoradoStats.dispatchCDOEvent(SettingsActivity.this, "ad_personalization_disable");
                    }
                } else {
                    return null;
                }
                return null;
            });
        } else {
            return;
        }
    }

    /**
     * Unbinds only a connected service and removes both local receivers before calling super.
     */
    @Override
    protected void onDestroy() {
        if (serviceBound) {
            unbindService(adServiceConnection);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cleanerReceiver);
        super.onDestroy();
    }

    /**
     * A reactivation launch sends one SettingsReOptin callback with empty permission and result
     * arrays, then clears the flag so later pauses skip it. A pending cleanup is resumed here, so
     * leaving the screen after the done dialog also deletes data when both flags are set.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pauseCount++;

        if (isReactivation) {
            CalldoradoPermissionHandler.sendCallback(SettingsActivity.this, new String[0],
                    new int[0], "SettingsReOptin");
            isReactivation = false;
        }

        if (cleanupPending) {
            resumeCleanup();
        } else {
            return;
        }
    }

    /**
     * Puts the switches back to the values captured in bindViews, overriding any state the
     * framework restored. The dark-mode switch has no press check, so a change there runs its full
     * listener.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        darkModeSwitch.setChecked(initialDarkMode);
        completedCallsSwitch.setChecked(initialCompletedCall);
        noAnswerSwitch.setChecked(initialNoAnswer);
        missedCallsSwitch.setChecked(initialMissedCall);
        unknownCallerSwitch.setChecked(initialUnknownCaller);
    }

    /**
     * PST users with location permission get fresh rationale texts on each resume, because the
     * limit-data dialog reads them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ALog.INSTANCE.d(TAG, "onResume()");

        if (LegislationUtil.getUSAUserLegislationType(this) == LegislationUtil.USALegislationUser.PST
                && PermissionUtil.hasLocationPermission(this)) {
            updateRationaleText();
        } else {
            return;
        }
    }

    /**
     * Callback run by showLegislationDialog after the user confirms and the data-sale changes have
     * been applied.
     */
    private interface ConfirmCallback {
        void onConfirmed();
    }


}
