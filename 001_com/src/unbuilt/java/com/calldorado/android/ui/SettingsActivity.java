/*
 * Builds, entirely in code, a settings screen for caller-information features: switches for call
 * events, optional blocking and personalization rows, terms, licenses, version and rate rows.
 * onCreate loads the stored Setting into boolean fields, builds the rows in display order, and may
 * start enter and exit interstitials. Switch listeners change the fields and set settingsChanged,
 * and saveSettingsIfChanged writes everything back as one Setting on stop or back press. Turning
 * on a row that lacks a runtime or overlay permission parks its switch in pendingSwitch and
 * requests the permission; the result callbacks and refreshPermissionSwitches then flip switches
 * through programmatic clicks. Analytics event names collect in pendingEvents and are sent in one
 * batch on save.
 */
package com.calldorado.android.ui;

import android.Manifest;
import android.app.Dialog;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import core.AppSettings;
import core.AppUtils;
import core.IntentSender;
import core.SettingsEventSender;

import com.calldorado.Calldorado;
import com.calldorado.analytics.DataResetHelper;
import com.calldorado.analytics.StatsReceiver;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.Logger2;
import com.calldorado.android.XMLAttributes;
import com.calldorado.android.ad.AdResultSet;
import com.calldorado.android.ad.interstitial.InterstitialListener;
import com.calldorado.android.ad.interstitial.InterstitialLoadCallback;
import com.calldorado.android.ad.interstitial.InterstitialLoader;
import com.calldorado.android.ad.interstitial.InterstitialLoaderList;
import com.calldorado.android.ad.interstitial.InterstitialManager;
import com.calldorado.android.blocking.BlockActivity;
import com.calldorado.android.ui.debugDialogItems.DebugActivity;
import com.calldorado.data.AdZoneList;
import com.calldorado.data.Setting;
import com.calldorado.permissions.CalldoradoPermissionHandler;
import com.calldorado.util.BlockDialogs;
import com.calldorado.util.CompatUtils;
import com.calldorado.util.PermissionUtils;
import com.calldorado.util.ViewUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;

/**
 * Also an Observer, so an ad source can hand it an AdResultSet through update(); the last set
 * stored is what the rate dialog passes to the rating flow.
 */
public class SettingsActivity extends BaseActivity implements Observer {
    private static final String LOG_TAG = SettingsActivity.class.getSimpleName();
    Context context;
    LinearLayout settingsContainer = null;
    SharedPreferences prefs;
    /**
     * Working copy of the user's choices, filled by loadSettings from the client config and
     * written back by saveSettingsIfChanged. Each *InContacts flag is kept equal to its event flag
     * AND contactsEnabled by the switch listeners. overlayEnabled and contactsEnabled are not part
     * of the saved Setting; contactsEnabled is recomputed from the four in-contacts flags on every
     * load.
     */
    boolean wicEnabled = true,
            wicInContacts = true,
            noAnswerEnabled = true,
            noAnswerInContacts = true,
            missedCallEnabled = true,
            missedCallInContacts = true,
            completedCallEnabled = true,
            completedCallInContacts = true,
            unknownCallerEnabled = true,
            locationEnabled = true,
            tutorialsEnabled = true,
            overlayEnabled = true,
            notificationsEnabled = true,
            contactsEnabled = true;
    /**
     * Set by each user-driven switch change and by the overlay result path. saveSettingsIfChanged
     * does nothing while it is false and clears it before writing, so an onStop that follows a
     * back press writes nothing a second time.
     */
    boolean settingsChanged = false;
    /**
     * Static, so all instances share it. handleDebugTap counts version-row taps with it and sets
     * it back to 0 at the end of each call, and any scroll of the list also resets it.
     */
    public static int debugTapCount = 0;
    /**
     * True between onStart and onStop; static, so it can be read without an instance of this
     * screen.
     */
    public static boolean isActivityVisible = false;
    /**
     * Value of wicEnabled at the end of onCreate. saveSettingsIfChanged compares it with the
     * current value to send one event when the real-time row went from on at open to off.
     */
    private boolean initialWicEnabled = false;
    /**
     * Order matters: the index of a permission here is its character position in permissionStatus,
     * so READ_PHONE_STATE is 0, WRITE_CONTACTS 1 and ACCESS_COARSE_LOCATION 2.
     */
    private ArrayList<String> requiredPermissions;
    /**
     * One character per entry of requiredPermissions: '0' granted, '1' denied, '2' denied with no
     * further prompt. Defaults to "000" and is mirrored into the default shared preferences by
     * updatePermissionStatus.
     */
    private String permissionStatus;
    private SwitchCompat noAnswerSwitch;
    private SwitchCompat missedCallSwitch;
    private SwitchCompat completedCallSwitch;
    private SwitchCompat unknownCallerSwitch;
    private SwitchCompat locationSwitch;
    private SwitchCompat contactsSwitch;
    private SwitchCompat wicSwitch;
    private SwitchCompat overlaySwitch;
    private SwitchCompat tutorialsSwitch;
    /**
     * The switch whose turn-on started the current permission request. The result handlers compare
     * it by reference with the stored switch fields to decide which row to turn back on and which
     * row event to log.
     */
    private SwitchCompat pendingSwitch;
    private SwitchCompat notificationsSwitch;

    /**
     * Analytics event names gathered while the screen is open. saveSettingsIfChanged sends them in
     * one broadcast and clears the list; updateCheckboxStates removes a queued opt-out event when
     * a call event is turned back on.
     */
    private ArrayList<String> pendingEvents;
    /**
     * When false, switch listeners leave the setting fields alone and the next logSettingChange
     * call records nothing but sets this back to true. refreshPermissionSwitches clears it before
     * clicking a switch in code, so that click only changes what is displayed.
     */
    private boolean isUserClick = true;
    private RelativeLayout rootLayout;
    /**
     * Tracks whether adServiceConnection reports a connection, so onDestroy calls unbindService
     * only then; unbinding a connection that is not bound throws IllegalArgumentException.
     */
    private boolean adServiceBound = false;
    private ClientConfig clientConfig;
    /**
     * Counts onPause calls. onResume loads a new enter interstitial only when this is above zero,
     * so the first resume, which directly follows onCreate, does not start a second load.
     */
    private int pauseCount = 0;
    /**
     * Scheme text color at 40% alpha, used for section separators and for the text of rows that
     * are turned off or not usable.
     */
    private int disabledTextColor;
    /**
     * Registered with the local broadcast manager only when onCreate starts the opt-in flow. On an
     * UPDATE_SETTINGS_ACTION broadcast it reloads the stored settings into the switches through
     * refreshSwitches.
     */
    private BroadcastReceiver reoptinReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshSwitches();
        }
    };
    private AdResultSet adResultSet;
    /**
     * Set when the enter interstitial finishes loading before the one-second timer marks it ready.
     */
    private boolean enterLoadedBeforeReady = false;

    /**
     * Only keeps adServiceBound in step with the connection; the binder is not stored.
     */
    private ServiceConnection adServiceConnection = new ServiceConnection() {
        public final void onServiceConnected(ComponentName className, IBinder binder) {
            Logger2.debug(LOG_TAG, "binding to AdLoadingService");
            adServiceBound = true;
        }

        public final void onServiceDisconnected(ComponentName arg0) {
            adServiceBound = false;
            Logger2.debug(LOG_TAG, "unbinding from AdLoadingService");
        }
    };

    /**
     * Filled once by initStrings in the static initializer, before any instance exists. decode
     * reads encodedStrings, and onCreate reads both fields to build the arguments of its
     * reflective call.
     */
    private static byte[] encodedStrings;
    private static int stringSeed;

    static {
        initStrings();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        String packageName = getIntent().getStringExtra("package_name");
        if (getIntent() != null && getIntent().getExtras() != null) {
            Logger2.debug(LOG_TAG, "onCreate() packageName = " + packageName);

            // When the caller names a package, a no-argument method whose class and method names
            // come from decode is invoked reflectively on the application context, and its result
            // is compared with the extra. A mismatch calls finish(), which only schedules the
            // close, so the rest of onCreate still runs and builds the screen.
            if (packageName != null) {
                Context applicationContext = getApplicationContext();
                Object resolvedValue;
                try {
                    byte classIndex = (byte) (stringSeed & 5);
                    byte classOffset = encodedStrings[38];
                    Class<?> targetClass = Class.forName(decode(classIndex, classOffset, classOffset));
                    byte methodIndex = encodedStrings[38];
                    byte methodOffset = (byte) (methodIndex + 1);
                    resolvedValue = targetClass.getMethod(decode(methodIndex, methodOffset, methodOffset), (Class<?>[]) null)
                            .invoke(applicationContext, (Object[]) null);
                } catch (Throwable e) {
                    // Reflection wraps an exception thrown by the invoked method in
                    // InvocationTargetException; the cause is rethrown unwrapped when present,
                    // otherwise the exception itself. rethrow lets checked throwables leave
                    // onCreate without a throws clause.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw rethrow(cause);
                    }
                    throw rethrow(e);
                }
                if (!packageName.equals(resolvedValue)) {
                    finish();
                }
            }
        }
        clientConfig = CalldoradoApplication.get(this).getClientConfig();
        disabledTextColor = ViewUtils.adjustAlpha(CalldoradoApplication.get(this).getColorScheme().getTextColor(), 0.4f);

        // Interstitials need both the server flag and a current time after the activation date;
        // allowOnce stays false until that moment has passed, e.g. an activation date one hour
        // ahead blocks all interstitials for that hour.
        boolean interstitialAllowed = clientConfig.isSettingsInterstitialEnabled();
        Date liTime = new Date(clientConfig.getActivationDate().getTime());
        Date currentTime = Calendar.getInstance(TimeZone.getDefault()).getTime();
        boolean allowOnce = currentTime.after(liTime);

        // When the user has not opted in and the config asks for opt-in, the opt-in flow is
        // started over this screen. The receiver is unregistered before it is registered, so a
        // recreated activity never registers it twice, and a later UPDATE_SETTINGS_ACTION
        // broadcast refreshes the switches.
        if (!ViewUtils.isOptedIn(SettingsActivity.this) && CalldoradoApplication.get(SettingsActivity.this).getClientConfig().shouldShowOptIn()) {
            LocalBroadcastManager.getInstance(SettingsActivity.this).unregisterReceiver(reoptinReceiver);
            IntentFilter intentFilter = new IntentFilter("UPDATE_SETTINGS_ACTION");
            intentFilter.addAction("UPDATE_SETTINGS_ACTION");
            LocalBroadcastManager.getInstance(SettingsActivity.this).registerReceiver(reoptinReceiver, intentFilter);
            Logger2.debug(LOG_TAG, "setting optin 2");
            CalldoradoPermissionHandler.showOptIn(SettingsActivity.this, Calldorado.OptinSource.SETTINGS);

        }
        // Order matters here: context must be set before any row is built, because row builders
        // read it through context(), and loadSettings must run before createSwitchRow, because
        // setSwitchListener copies the loaded fields into each switch.
        context = this;
        pendingSwitch = null;
        pendingEvents = new ArrayList<>();
        // Per-package preference file that holds the set_settings_from_xml marker and the XML
        // default values written on first use by loadSettings.
        prefs = getSharedPreferences(getPackageName() + "settings", Context.MODE_PRIVATE);
        loadSettings();

        rootLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(rootLayoutParams);

        // Creating topLayout

        LinearLayout topLayout = new LinearLayout(this);

        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        topLayout.setLayoutParams(layoutParams1);
        topLayout.setOrientation(LinearLayout.VERTICAL);
        topLayout.setBackgroundColor(CalldoradoApplication.get(this).getColorScheme().getBackgroundColor());

        boolean overlayPermission = false;

        // The fourth HeaderView argument is true only for a package that AppUtils reports as
        // whitelisted; the other arguments are fixed.
        if (AppUtils.isPackageWhitelisted(getPackageName())) {
            overlayPermission = true;
        }

        HeaderView top = new HeaderView(this, null, true,
                overlayPermission, false, false, new ImageView(this),
                false,
                false, "a", new HeaderView.IconBackListener() {
            @Override
            public void onDebugClicked() {

                // Opens the debug screen with NEW_TASK, CLEAR_TOP and EXCLUDE_FROM_RECENTS, so it
                // runs outside this task and does not appear in recents.
                Intent i = new Intent(SettingsActivity.this, DebugActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(i);
            }

            @Override
            public final void onBackClicked() {

                // The exit interstitial is shown before finish(). Settings are not saved here
                // directly, but finishing leads through onStop, which saves them.
                InterstitialManager.show(SettingsActivity.this, "settings_exit_interstitial");
                finish();
            }
        });
        top.addSettingsStyle();

        // Header height is given in dp by the header's attributes and rounded up to whole pixels,
        // e.g. 50 dp at density 2.625 gives 131.25 and so 132 px.
        int headerHeight = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                top.getHeaderViewAttr().getHeight(), getResources().getDisplayMetrics()));

        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, headerHeight);
        top.setLayoutParams(iconParams);

        topLayout.addView(top);

        // Only the settings list scrolls; the header above it stays fixed in the vertical
        // topLayout.
        ScrollView topScroll = new ScrollView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        topScroll.setLayoutParams(layoutParams);

        // Creating settingsContainer

        settingsContainer = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams2 = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        settingsContainer.setLayoutParams(layoutParams2);
        settingsContainer.setOrientation(LinearLayout.VERTICAL);

        // Equal left and right padding, converted from the configured dp value and rounded up; no
        // top or bottom padding, since each row pads itself vertically.
        settingsContainer.setPadding(
                (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        XMLAttributes.getInstance(context).getHorizontalPadding(), getResources().getDisplayMetrics())), 0,
                (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        XMLAttributes.getInstance(context).getHorizontalPadding(), getResources().getDisplayMetrics())), 0);

        // Rows are added in display order: caller-ID section with switch rows 8001, 8002, 8003,
        // 8004 and 8008, then optional blocking, the other section with 8005, 8010 and 8017,
        // optional personalization, about rows 8007 and 8016, the version footer, and the rate
        // section. The numeric code passed to each builder is the base of all child view ids that
        // updateCheckboxStates later finds.
        LinearLayout realTimeCallerIdSectionLayout = createSectionLayout(this,
                AppSettings.getInstance(this).callerIdSectionTitle,
                AppSettings.getInstance(this).callerIdSectionDescription,
                false);

        settingsContainer.addView(realTimeCallerIdSectionLayout);

        // A switch row's code picks both its listener in setSwitchListener and its view ids:
        // container 100+code, switch 300+code, title 400+code, subtitle 500+code, badge 600+code,
        // so this row's switch has id 8301.
        View realTimeCallerIdCheckboxItemLayout = createSwitchRow(this,
                AppSettings.getInstance(this).wicTitle,
                AppSettings.getInstance(this).wicDescription,
                8001);

        settingsContainer.addView(realTimeCallerIdCheckboxItemLayout);

        View snippetCheckboxItemLayout = createSwitchRow(this,
                AppSettings.getInstance(this).missedCallTitle,
                AppSettings.getInstance(this).missedCallDescription, 8002);

        settingsContainer.addView(snippetCheckboxItemLayout);

        View completedCallCheckboxItemLayout = createSwitchRow(this,
                AppSettings.getInstance(this).completedCallTitle,
                AppSettings.getInstance(this).completedCallDescription, 8003);

        settingsContainer.addView(completedCallCheckboxItemLayout);

        View noAnswerCheckboxItemLayout = createSwitchRow(this,
                AppSettings.getInstance(this).noAnswerTitle,
                AppSettings.getInstance(this).noAnswerDescription, 8004);

        settingsContainer.addView(noAnswerCheckboxItemLayout);

        View unknownCallCheckboxItemLayout = createSwitchRow(this,
                AppSettings.getInstance(this).unknownCallerTitle,
                AppSettings.getInstance(this).unknownCallerDescription, 8008);

        settingsContainer.addView(unknownCallCheckboxItemLayout);

        CalldoradoApplication cApp = CalldoradoApplication.get(getApplicationContext());

        // The blocking row needs a non-zero mode that is not hidden, and then either mode 2, or
        // mode 1 with blocking activated; && binds tighter than ||. E.g. mode 2 shows the row
        // whatever the activation flag, mode 1 with blocking off shows nothing.
        int blockType = CalldoradoApplication.get(this).getClientConfig().getBlockingMode();
        boolean isBlockingActivated = cApp.getClientConfig().isBlockingActivated();
        Logger2.debug(LOG_TAG, "isBlockingActivated = " + isBlockingActivated);
        if (blockType != 0 && !ViewUtils.isBlockingHidden(this)) {

            if (blockType == 2 || blockType == 1 && isBlockingActivated) {

                String blockImpl = cApp.getClientConfig().getBlockActivityClassName();

                LinearLayout callerIDLayout2 = createSectionLayout(this,
                        AppSettings.getInstance(this).blockingSectionTitle,
                        AppSettings.getInstance(this).blockingSectionDescription, true);

                settingsContainer.addView(callerIDLayout2);

                View blockCallerItemLayout = createPlacementItemLayout(this,
                        AppSettings.getInstance(this).blockingItemTitle,
                        blockImpl);

                settingsContainer.addView(blockCallerItemLayout);
            }
        } else {
            // With mode 0 or hidden blocking no row is added; a warning is logged only when
            // blocking had been activated.
            if (isBlockingActivated) {
                Logger2.warn(LOG_TAG, "Blocking deactivated by Acme server");
            }
        }

        LinearLayout resetSettingsLayout = createSectionLayout(this,
                AppSettings.getInstance(this).otherSectionTitle,
                AppSettings.getInstance(this).otherSectionDescription, true);

        settingsContainer.addView(resetSettingsLayout);

        // These three rows pass a null subtitle; createSwitchRow builds no subtitle view for codes
        // 8005, 8010 and 8017, so ids 8505, 8510 and 8517 do not exist.
        View myDataItemLayout = createSwitchRow(this,
                AppSettings.getInstance(this).contactsTitle, null, 8005);

        settingsContainer.addView(myDataItemLayout);

        View readTermsItemLayout = createSwitchRow(this,
                AppSettings.getInstance(this).locationTitle, null, 8010);

        settingsContainer.addView(readTermsItemLayout);

        View licensesItemLayout = createSwitchRow(this,
                AppSettings.getInstance(this).notificationsTitle, null, 8017);

        settingsContainer.addView(licensesItemLayout);
        // The personalization section needs the application's personalization flag or Play
        // services. With Play services the personalized-ads row uses the Google ads texts,
        // otherwise the generic ones, but both get code 8013 and share the click handler.
        boolean googleAppsInstalled = CalldoradoApplication.get(this).isPersonalizationAvailable();
        if (googleAppsInstalled || ViewUtils.isGooglePlayServicesAvailable(this)) {
            LinearLayout personalizationSectionLayout = createSectionLayout(this,
                    AppSettings.getInstance(this).personalizationSectionTitle,
                    AppSettings.getInstance(this).personalizationSectionDescription,
                    true);

            settingsContainer.addView(personalizationSectionLayout);

            View ownPersonaliedAdsItemLayout = null;
            if (ViewUtils.isGooglePlayServicesAvailable(getApplicationContext())) {
                ownPersonaliedAdsItemLayout = createPlacementItemLayout2(this,
                        AppSettings.getInstance(this).googleAdsTitle,
                        AppSettings.getInstance(this).googleAdsDescription,
                        8013,
                        true);
            } else {
                ownPersonaliedAdsItemLayout = createPlacementItemLayout2(this,
                        AppSettings.getInstance(this).personalizedAdsTitle,
                        AppSettings.getInstance(this).personalizedAdsDescription,
                        8013,
                        true);
            }

            settingsContainer.addView(ownPersonaliedAdsItemLayout);

            // When the config disables data reset, this row is built grey and gets no click
            // listener; updateCheckboxStates may later grey it for other reasons too.
            View dataResetItemLayout = createPlacementItemLayout2(this,
                    AppSettings.getInstance(this).deleteDataTitle,
                    AppSettings.getInstance(this).deleteDataDescription,
                    8014,
                    CalldoradoApplication.get(this.getApplicationContext()).getClientConfig().isDataResetEnabled());

            settingsContainer.addView(dataResetItemLayout);
        }
        LinearLayout yourCloudSolutionSectionLayout = createSectionLayout(this,
                AppSettings.getInstance(this).aboutSectionTitle,
                AppSettings.getInstance(this).aboutSectionDescription, true);

        settingsContainer.addView(yourCloudSolutionSectionLayout);

        // Action rows get their listener from setItemClickListener by code: 8007 opens the terms
        // dialog and 8016 the licenses screen.
        View feedbackLayout = createActionRow(this,
                AppSettings.getInstance(this).readTermsTitle, 8007);

        settingsContainer.addView(feedbackLayout);

        View aboutLayout = createActionRow(this,
                AppSettings.getInstance(this).licensesTitle, 8016);

        settingsContainer.addView(aboutLayout);

        // Version footer layout
        View cdoSettingsLayout = createVersionLayout();
        // versionView and clientIdView are only assigned inside createVersionLayout, so these
        // listeners can be attached only after it ran. Taps on the footer, the version text and
        // the client-id text all feed the same debug tap counter.
        cdoSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDebugTap(cApp, AppSettings.getInstance(SettingsActivity.this).versionLabel, versionView);
            }
        });
        versionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDebugTap(cApp, AppSettings.getInstance(SettingsActivity.this).versionLabel, versionView);
            }
        });
        clientIdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDebugTap(cApp, AppSettings.getInstance(SettingsActivity.this).versionLabel, versionView);
            }
        });
        settingsContainer.addView(cdoSettingsLayout);

        LinearLayout rateHeaderTextLayout = createSectionLayout(this,
                AppSettings.getInstance(this).rateSectionTitle,
                AppSettings.getInstance(this).rateSectionDescription, true);
        settingsContainer.addView(rateHeaderTextLayout);

        View rateLayout = createRateLayout();
        // Tapping the rate row asks first; only the confirm button starts the rating flow, passing
        // the AdResultSet last taken from the intent or from update(), which may be null.
        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.showDialog(SettingsActivity.this,
                        AppSettings.getInstance(context).rateDialogTitle,
                        AppSettings.getInstance(context).rateDialogMessage,
                        AppSettings.getInstance(context).rateButton,
                        AppSettings.getInstance(context).rateLaterButton.toUpperCase(),
                        new ViewUtils.PermissionDialogCallback() {
                            @Override
                            public final void onConfirm(Dialog dialog) {
                                RateHelper.startRating(SettingsActivity.this, adResultSet);
                                dialog.dismiss();

                            }

                            @Override
                            public final void onCancel(Dialog dialog) {

                                dialog.dismiss();
                            }
                        });
            }
        });

        settingsContainer.addView(rateLayout);

        topScroll.addView(settingsContainer);

        // Any scroll resets the debug tap counter, so debug taps count only without scrolling in
        // between.
        topScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                debugTapCount = 0;
            }
        });

        topLayout.addView(topScroll);
        rootLayout.addView(topLayout);

        // From API 21 the window draws the status bar background in the scheme's status-bar color;
        // FLAG_TRANSLUCENT_STATUS must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set for
        // setStatusBarColor to take effect.
        if (android.os.Build.VERSION.SDK_INT >= 21) {

            Window window = this.getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // update the color
            window.setStatusBarColor(CalldoradoApplication.get(this).getColorScheme().getStatusBarColor(false));
        }

        // Full-screen white overlay with a spinner and loading text, added to rootLayout after the
        // list so it lies on top. Being clickable and focusable, it takes all touches while
        // visible; it starts GONE and showInterstitial shows it while an enter interstitial loads.
        loadingOverlay = new LinearLayout(this);
        RelativeLayout.LayoutParams loadingOverlayParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadingOverlay.setLayoutParams(loadingOverlayParams);
        loadingOverlay.setClickable(true);
        loadingOverlay.setFocusable(true);
        loadingOverlay.setOrientation(LinearLayout.VERTICAL);
        loadingOverlay.setGravity(Gravity.CENTER_HORIZONTAL
                | Gravity.CENTER);
        loadingOverlay.setVisibility(View.GONE);
        loadingOverlay.setBackgroundColor(Color.WHITE);

        ProgressBar progressBar = new ProgressBar(this);
        // The spinner is 100 dp square with a 10 dp bottom padding, each converted to pixels and
        // rounded up.
        LinearLayout.LayoutParams progressLayoutParams = new LinearLayout.LayoutParams(
                (int) Math.ceil(TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics())),
                (int) Math.ceil(TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics())));
        progressBar.setLayoutParams(progressLayoutParams);
        progressBar.setPadding(0, 0, 0, (int) Math.ceil(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics())));

        TextView loadingText = new TextView(this);
        LinearLayout.LayoutParams loadingTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingText.setLayoutParams(loadingTextParams);
        loadingText.setSingleLine();
        loadingText.setText(AppSettings.getInstance(this).loadingText);
        loadingText.setTextColor(Color.parseColor("#919191"));
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);

        loadingOverlay.addView(progressBar);
        loadingOverlay.addView(loadingText);

        rootLayout.addView(loadingOverlay);

        setContentView(rootLayout);

        // Interstitials are requested only when allowed by time and server, when the screen came
        // from the aftercall flow or in-app interstitials are on, and when the reactivation extra
        // is absent.
        boolean isFromAftercallBuffer = getIntent().getBooleanExtra("isFromAftercall", false);
        boolean isControlGroup = getIntent().getBooleanExtra("reactivation", false);
        if (interstitialAllowed && allowOnce) {

            //Show enter/exit interstitial
            if (isFromAftercallBuffer || clientConfig.isInAppInterstitialEnabled()) {
                if (!isControlGroup) {

                    // After recreation the saved flag is read with the current interstitialEntered
                    // as default, and the enter ad loads again only if the saved value is false; a
                    // fresh start always loads it.
                    if (savedInstanceState != null && !savedInstanceState.getBoolean("SAVED_INSTANCE_ENTER_INTERSTITIAL_KEY", interstitialEntered)) {
                        showInterstitial("settings_enter_interstitial");

                    } else if (savedInstanceState == null) {
                        showInterstitial("settings_enter_interstitial");
                    }

                    // The exit ad is loaded on every qualifying start so that it is ready when
                    // back or the header back button calls InterstitialManager.show.
                    showInterstitial("settings_exit_interstitial");


                } else {
                    Logger2.warn(LOG_TAG, "from dialog or notification, not showing interstitial");
                }
            } else {
                Logger2.warn(LOG_TAG, "disabled from server, not showing interstitial in app");
            }
        }

        StatsReceiver.broadcastActiveUserPing(this);
        requiredPermissions = new ArrayList<String>();
        requiredPermissions.add(Manifest.permission.READ_PHONE_STATE);
        requiredPermissions.add(Manifest.permission.WRITE_CONTACTS);
        requiredPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Read from the default preferences, so '0', '1' and '2' codes from earlier sessions are
        // kept; a first run gets "000".
        SharedPreferences perfs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        permissionStatus = perfs.getString("permissionDeniedDoNotAskAgainStatus", "000");
        // Captured after loadSettings, so it already reflects a forced off when the overlay
        // permission still has to be requested.
        initialWicEnabled = wicEnabled;
        // Ad result passed by the starting intent; null when the extra is absent, which the rating
        // flow then receives unless update() supplies one.
        adResultSet = (AdResultSet) getIntent().getSerializableExtra("adResultSet");

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        Logger2.debug(LOG_TAG, "onSaveInstanceStateCalled");
        try {
            // Saves whether an enter interstitial was shown, so onCreate skips a second enter load
            // after recreation. An IllegalStateException from these puts or from the superclass
            // save is swallowed, so the state may then be saved only partly or not at all.
            outState.putBoolean("SAVED_INSTANCE_ENTER_INTERSTITIAL_KEY", interstitialEntered);
            outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
            super.onSaveInstanceState(outState);
        } catch (IllegalStateException BuggyComponentException) {

        }
    }

    @Override
    public void onStart() {
        // On API 23 and later permissions can change while the screen is hidden, so the switches
        // are matched to the granted permissions before the screen becomes visible again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            refreshPermissionSwitches();
        }
        super.onStart();
        isActivityVisible = true;
    }

    @Override
    public void onStop() {

        // Saving here covers leaving by home, by the header back button or by starting another
        // activity; onBackPressed saves earlier, and the cleared flag keeps this call from writing
        // again.
        saveSettingsIfChanged();

        super.onStop();
        // Cleared after the superclass stop, so the flag stays true while onStop runs.
        isActivityVisible = false;
    }

    /**
     * saves current settings if the user has made any changes
     */

    private void saveSettingsIfChanged() {
        Logger2.debug(LOG_TAG, "mCheckboxHasBeenClicked " + settingsChanged + ", mWic = " + wicEnabled + ", mMissed_call = " + missedCallEnabled);
        // Cleared before writing, so any save started while this one runs finds nothing to do.
        if (settingsChanged) {
            settingsChanged = false;

            Logger2.debug(LOG_TAG, "saveSetting()   mNoAnswer = " + noAnswerEnabled +
                    ",     mNo_answer_in_contacts = " + noAnswerInContacts + ",     mNotificationsEnabled = " + notificationsEnabled);

            // Argument order follows the Setting constructor: each event flag is followed by its
            // in-contacts flag, then unknown caller, location, tutorials and notifications.
            Setting setting = new Setting(wicEnabled, wicInContacts,
                    noAnswerEnabled, noAnswerInContacts, missedCallEnabled,
                    missedCallInContacts, completedCallEnabled,
                    completedCallInContacts, unknownCallerEnabled,
                    locationEnabled, tutorialsEnabled, notificationsEnabled);

            ClientConfig clientConfig = CalldoradoApplication.get(this).getClientConfig();
            // The broadcast must run before saveSetting, because it diffs the new values against
            // the Setting still held by the config; swapping the two lines would always send an
            // empty change map.
            sendSettingsChangedBroadcast(clientConfig.getSetting(), setting);
            clientConfig.saveSetting(setting, LOG_TAG);
            // The counter rises by one per save, not per toggle: three toggles followed by one
            // stop count once.
            clientConfig.setSettingsChangeCount(clientConfig.getSettingsChangeCount() + 1);

            new SettingsEventSender();
            // Sends a settings event to the SettingsEventSender for every save.
            SettingsEventSender.send(this, "settings");


            // All gathered events go out in one broadcast and the list is cleared, so the next
            // save does not send them again.
            if (!pendingEvents.isEmpty()) {

                StatsReceiver.broadCastSettingsClickEvents(SettingsActivity.this, pendingEvents);
                pendingEvents.clear();
            }


            Logger2.debug(LOG_TAG, "mWic = " + wicEnabled + ",       initWic = " + initialWicEnabled);

            // Only the change from on-at-open to off sends the disabled event; turning it off and
            // on again before saving sends nothing.
            if (!wicEnabled && initialWicEnabled) {
                Logger2.debug(LOG_TAG, "sending sets firebase event");
                ViewUtils.sendEvent(this, "settings_cdo_disabled", ViewUtils.AnalyticsTarget.firebase, "user_changed_settings_to_disabled");
            }
        }

    }

    /**
     * creates section header linearLayout that will be added into main layout
     */
    private LinearLayout createSectionLayout(Context context,
                                             String headerText, String subHeaderText,
                                             boolean shouldAddSeparator) {
        // Section header: an optional 1 px separator in the disabled color, then a bold title in
        // the accent color. The description is never shown; it is only the accessibility text of
        // the container and the title.
        LinearLayout childLinearLayout = new LinearLayout(context);
        childLinearLayout.setContentDescription(subHeaderText);
        childLinearLayout.setOrientation(LinearLayout.VERTICAL);
        if (shouldAddSeparator) {
            View separatorView = new View(this);
            separatorView.setBackgroundColor(disabledTextColor);
            android.widget.LinearLayout.LayoutParams separatorLayout = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            childLinearLayout.addView(separatorView, separatorLayout);
        }
        TextView textView = new TextView(context);
        textView.setContentDescription(subHeaderText);

        // The one-argument setTextSize interprets the configured header size in sp.
        textView.setTextSize(XMLAttributes.getInstance(context).getHeaderTextSize());
        textView.setTextColor(CalldoradoApplication.get(this).getColorScheme().getAccentColor());
        textView.setTypeface(null, Typeface.BOLD);
        textView.setText(headerText);

        textView.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);


        // Top and bottom margins equal the configured vertical padding in dp, rounded up to whole
        // pixels.
        linearLayoutParams.setMargins(0, (int) Math.ceil(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(context()).getVerticalPadding(), context.getResources().getDisplayMetrics())),

                0, (int) Math.ceil(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(context()).getVerticalPadding(), context.getResources().getDisplayMetrics())));

        childLinearLayout.setBackgroundColor(CalldoradoApplication.get(this).getColorScheme().getBackgroundColor());

        childLinearLayout.addView(textView, linearLayoutParams);
        return childLinearLayout;
    }

    /**
     * Returns the context field, which is null until onCreate assigns it, so row builders that
     * call this must run after that assignment.
     */
    private Context context() {

        return context;
    }

    /**
     * creates switch layout
     */
    private View createSwitchRow(Context context, String titleText, String subtitleText, int idMultiplicand) {

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Parent View to return
        final FrameLayout parentLayout = new FrameLayout(context);
        // A FrameLayout wraps the row so a "new" badge can be layered over its top end corner when
        // shouldShowItem selects the row.
        parentLayout.setLayoutParams(layoutParams);

        // The actual contents of switch layout
        final LinearLayout switchLayout = new LinearLayout(context);
        switchLayout.setBackgroundColor(CalldoradoApplication.get(this).getColorScheme().getBackgroundColor());
        switchLayout.setId(100 + idMultiplicand);
        switchLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Vertical padding only; the list container already supplies the horizontal padding.
        switchLayout.setLayoutParams(linearLayoutParams);
        //paddingTop and paddingBottom in dp
        switchLayout.setPadding(0, (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(this).getVerticalPadding(), getResources().getDisplayMetrics())), 0, (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(this).getVerticalPadding(), getResources().getDisplayMetrics())));

        // linear layout for textViews ( title and subtitle)
        LinearLayout textsContainer = new LinearLayout(context);

        // Width 0 with weight 1 lets the text column take all space left of the switch, which
        // keeps its own width.
        LinearLayout.LayoutParams linearLayoutParams2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);


        textsContainer.setGravity(Gravity.CENTER_VERTICAL);

        textsContainer.setLayoutParams(linearLayoutParams2);

        textsContainer.setOrientation(LinearLayout.VERTICAL);

        TextView titleTextView = new TextView(context);
        titleTextView.setId(400 + idMultiplicand);
        titleTextView.setText(titleText);
        titleTextView.setTextColor(CalldoradoApplication.get(this).getColorScheme().getTextColor());

        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        titleTextView.setTypeface(null, Typeface.BOLD);
        textsContainer
                .addView(titleTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

        // Subtitle text view, not shown for the rows without a description

        if (idMultiplicand != 8005 && idMultiplicand != 8010 &&
                idMultiplicand != 8011 && idMultiplicand != 8017 && idMultiplicand != 8015) {
            // Codes 8005, 8010, 8011, 8015 and 8017 get no subtitle view; for every other code a
            // subtitle view is built, empty if the text is null.
            TextView subTitleTextView = new TextView(context);
            subTitleTextView.setId(500 + idMultiplicand);
            subTitleTextView.setText(subtitleText);
            subTitleTextView.setTextColor(CalldoradoApplication.get(this).getColorScheme().getTextColor());

            subTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(context()).getSubtitleTextSize());
            // Add to container

            textsContainer.addView(subTitleTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        switchLayout.addView(textsContainer);

        // Create and add checkbox
        SwitchCompat checkBoxSwitch = new SwitchCompat(this);
        checkBoxSwitch.setId(300 + idMultiplicand);
        // Checked is only a starting value; setSwitchListener sets the loaded field value right
        // after the tint is applied.
        checkBoxSwitch.setChecked(true);

        // ColorStateList uses the first entry whose states match the view, so order matters: an
        // unchecked switch takes the first color whether it is enabled or not.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},    // unchecked
                new int[]{android.R.attr.state_checked},  // checked
                new int[]{-android.R.attr.state_enabled}  // disabled
        };

        // Thumb is the text color at 60% when unchecked and the full accent color when checked;
        // the track uses the text color at 5% and the accent at 10%.
        int[] thumbColors = new int[]{
                ViewUtils.adjustAlpha(CalldoradoApplication.get(context).getColorScheme().getTextColor(), 0.6f),
                CalldoradoApplication.get(this).getColorScheme().getAccentColor(),
                ViewUtils.adjustAlpha(CalldoradoApplication.get(context).getColorScheme().getTextColor(), 0.6f)

        };

        int[] rippleColors = new int[]{
                ViewUtils.adjustAlpha(CalldoradoApplication.get(context).getColorScheme().getTextColor(), 0.05f),
                ViewUtils.adjustAlpha(CalldoradoApplication.get(context).getColorScheme().getAccentColor(), 0.1f),
                ViewUtils.adjustAlpha(CalldoradoApplication.get(context).getColorScheme().getTextColor(), 0.05f)

        };


        // The same state list drives both lists, so thumb and track always change together on
        // toggle.
        final ColorStateList thumbList = new ColorStateList(states, thumbColors);
        final ColorStateList rippleList = new ColorStateList(states, rippleColors);

        checkBoxSwitch.setThumbTintList(thumbList);
        checkBoxSwitch.setTrackTintList(rippleList);
        android.widget.LinearLayout.LayoutParams linearLayoutParams3 = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);

        // Left margin separates the switch from the texts by the configured horizontal padding,
        // converted and rounded up.
        linearLayoutParams3.leftMargin = (int) Math.ceil(TypedValue.applyDimension((TypedValue.COMPLEX_UNIT_DIP), XMLAttributes.getInstance(this.context()).getHorizontalPadding(), context.getResources().getDisplayMetrics()));

        linearLayoutParams3.gravity = Gravity.CENTER_VERTICAL;
        switchLayout.addView(checkBoxSwitch, linearLayoutParams3);
        // Besides the click listener, this stores the switch in its field, which the permission
        // and refresh code later compares with pendingSwitch.
        setSwitchListener(idMultiplicand, checkBoxSwitch);

        parentLayout.addView(switchLayout);

        // check if item has new sticker on it

        if (shouldShowItem(idMultiplicand)) {
            // A selected row gets the accent color behind it and a badge text aligned to the end,
            // 3 dp from the top and one horizontal padding from the edge, with 9 dp by 2 dp inner
            // padding and an accent badge background.
            parentLayout.setBackgroundColor(CalldoradoApplication.get(this).getColorScheme().getAccentColor());
            TextView newTextView = new TextView(context);
            newTextView.setId(600 + idMultiplicand);
            newTextView.setText(AppSettings.getInstance(context).newBadge);
            newTextView.setTextColor(CalldoradoApplication.get(this).getColorScheme().getBackgroundColor());


            newTextView.setGravity(Gravity.END);

            newTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(this.context()).getSubtitleTextSize());
            newTextView.setBackground(ViewUtils.createBadgeBackground(this, CalldoradoApplication.get(this).getColorScheme().getAccentColor()));

            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);


            frameLayoutParams.gravity = Gravity.END;

            frameLayoutParams.rightMargin = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(this).getHorizontalPadding(), context.getResources().getDisplayMetrics()));
            frameLayoutParams.topMargin = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics()));

            newTextView.setPadding((int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, context.getResources().getDisplayMetrics())), (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics())), (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, context.getResources().getDisplayMetrics())), (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics())));


            parentLayout.addView(newTextView, frameLayoutParams);
        }

        return parentLayout;

    }

    /**
     * stores the latest ad result set
     */

    @Override
    public void update(Observable o, Object arg) {

        // Cast without a check: arg must be an AdResultSet or null, any other type throws
        // ClassCastException here.
        adResultSet = (AdResultSet) arg;
        if (adResultSet != null) {
            Logger2.debug(LOG_TAG, "updated with new ad - adResultSet = "
                    + adResultSet.toString() + " callerid=" + this.toString());
        } else {
            Logger2.debug(LOG_TAG, "updated with no ad - adResultSet==null");
        }
    }

    /**
     * creates a clickable item layout with a title and a subtitle
     */

    private View createPlacementItemLayout2(Context context, String titleText,
                                            String subtitleText, int idMultiplicand,
                                            boolean isEnabled) {
        Logger2.debug(LOG_TAG, "createPlacementItemLayout()    title = " + titleText);
        FrameLayout parentLayout = new FrameLayout(context);
        parentLayout.setBackgroundColor(CalldoradoApplication.get(this).getColorScheme().getBackgroundColor());
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Ids are code+100 for the row, +300 for the title and +400 for the subtitle, unlike
        // switch rows where the subtitle is +500; the personalized-ads row thus has 8113, 8313 and
        // 8413 and data reset 8114, 8314 and 8414, which updateCheckboxStates looks up.
        linearLayout.setId(idMultiplicand + 100);

        linearLayout.setPadding(0, (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(this).getVerticalPadding(), getResources().getDisplayMetrics())), (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(this).getHorizontalPadding(), getResources().getDisplayMetrics())), (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(this).getVerticalPadding(), getResources().getDisplayMetrics())));

        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        android.widget.LinearLayout.LayoutParams linearLayoutParams = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(linearLayoutParams);

        LinearLayout textsContainer = new LinearLayout(context);
        textsContainer.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // A 28 dp right margin keeps long texts from reaching the row edge; when added to the
        // LinearLayout, only the width, height and margins of these RelativeLayout params take
        // effect.
        layoutParams.rightMargin = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, context.getResources().getDisplayMetrics()));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        textsContainer.setLayoutParams(layoutParams);

        TextView titleTextView = new TextView(context);
        titleTextView.setId(idMultiplicand + 300);
        titleTextView.setText(titleText);

        // A row built disabled is only greyed here; it also gets no click listener below, so
        // setClickable(true) later does not make it act.
        if (isEnabled) {
            titleTextView.setTextColor(CalldoradoApplication.get(this).getColorScheme().getTextColor());
        } else {
            titleTextView.setTextColor(disabledTextColor);
        }

        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleTextView.setTypeface(null, Typeface.BOLD);

        textsContainer
                .addView(titleTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView subTitleTextView = new TextView(context);
        subTitleTextView.setId(idMultiplicand + 400);
        subTitleTextView.setText(subtitleText);

        if (isEnabled) {
            subTitleTextView.setTextColor(CalldoradoApplication.get(this).getColorScheme().getTextColor());
        } else {
            subTitleTextView.setTextColor(disabledTextColor);
        }
        subTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, XMLAttributes.getInstance(context()).getSubtitleTextSize());

        textsContainer.addView(subTitleTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        linearLayout.addView(textsContainer);

        if (isEnabled) {
            setItemClickListener(linearLayout, idMultiplicand);
        }

        // From API 21 pressing shows a ripple; older versions get a selector between the scheme's
        // pressed and background colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            new CompatUtils();
            linearLayout.setBackground(ViewUtils.createRippleDrawable(getApplicationContext(), linearLayout, Color.parseColor("#8A8A8A"), true));
        } else {
            linearLayout.setBackgroundDrawable(
                    ViewUtils.createSelector(
                            ViewUtils.createColorDrawable(CalldoradoApplication.get(this).getColorScheme().getPressedColor()),
                            ViewUtils.createColorDrawable(CalldoradoApplication.get(this).getColorScheme().getBackgroundColor())
                    ));
        }

        parentLayout.addView(linearLayout);

        return parentLayout;
    }


    /**
     * sets proper on click listener for items
     */

    private void setItemClickListener(LinearLayout linearLayout, int idMultiplicand) {
        Logger2.debug(LOG_TAG, "settings click listener, itemNumber = " + idMultiplicand);
        // Only codes 8007, 8013, 8014 and 8016 get a listener; any other code leaves the row
        // without one.
        switch (idMultiplicand) {
            case 8016:
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(SettingsActivity.this, LicensesActivity.class);
                        context.startActivity(i);
                    }
                });
                break;
            case 8013:
                Logger2.debug(LOG_TAG, "settings clicklistener personalization");
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Play services availability is checked again at click time. Both branches
                        // differ only in the dialog texts; confirming in either tries the
                        // ADS_PRIVACY settings action and logs a warning when no activity can
                        // start it.
                        if (ViewUtils.isGooglePlayServicesAvailable(SettingsActivity.this.getApplicationContext())) {
                            ViewUtils.showDialog(SettingsActivity.this, AppSettings.getInstance(SettingsActivity.this.getApplicationContext()).googleAdsDialogTitle,
                                    AppSettings.getInstance(SettingsActivity.this.getApplicationContext()).googleAdsDialogMessage,
                                    AppSettings.getInstance(SettingsActivity.this).disableButton, AppSettings.getInstance(SettingsActivity.this).cancelButton.toUpperCase(), new ViewUtils.PermissionDialogCallback() {

                                        @Override
                                        public final void onConfirm(Dialog dialog) {
                                            Logger2.debug(LOG_TAG, "callback yes on personalized ads dialog " +
                                                    " = disable");
                                            dialog.dismiss();
                                            try {
                                                // Any exception from starting the activity, such as
                                                // ActivityNotFoundException, is caught and only
                                                // logged.
                                                Intent intent = new Intent("com.google.android.gms.settings.ADS_PRIVACY");
                                                startActivity(intent);
                                            } catch (Exception e) {
                                                Logger2.warn(LOG_TAG, "Failed to take user to Device/Settings/Google/Ads");
                                            }

                                        }

                                        @Override
                                        public final void onCancel(Dialog dialog) {

                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                            Logger2.debug(LOG_TAG, "callback no on personalized ads" +
                                                    " dialog = 'Keep on'");
                                        }
                                    });
                        } else {
                            ViewUtils.showDialog(SettingsActivity.this, AppSettings.getInstance(SettingsActivity.this.getApplicationContext()).personalizedAdsDialogTitle,
                                    AppSettings.getInstance(SettingsActivity.this.getApplicationContext()).personalizedAdsDialogMessage,
                                    AppSettings.getInstance(SettingsActivity.this).disableButton, AppSettings.getInstance(SettingsActivity.this).cancelButton.toUpperCase(), new ViewUtils.PermissionDialogCallback() {

                                        @Override
                                        public final void onConfirm(Dialog dialog) {
                                            Logger2.debug(LOG_TAG, "callback yes on personalized ads dialog " +
                                                    " = disable");
                                            dialog.dismiss();
                                            try {
                                                Intent intent = new Intent("com.google.android.gms.settings.ADS_PRIVACY");
                                                startActivity(intent);
                                            } catch (Exception e) {
                                                Logger2.warn(LOG_TAG, "Failed to take user to Device/Settings/Google/Ads");
                                            }

                                        }

                                        @Override
                                        public final void onCancel(Dialog dialog) {

                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                            Logger2.debug(LOG_TAG, "callback no on personalized ads" +
                                                    " dialog = 'Keep on'");
                                        }
                                    });
                        }
                    }
                });
                break;

            case 8014:
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger2.debug(LOG_TAG, "clicked delete");
                        // Delete confirmation: the confirm path first resets the user data and
                        // only after a successful reset informs the host app and sends the
                        // consent-revoked statistic.
                        ViewUtils.showDialog(SettingsActivity.this, AppSettings.getInstance(SettingsActivity.this).deleteDataTitle, AppSettings.getInstance(SettingsActivity.this).deleteDataMessage,
                                AppSettings.getInstance(SettingsActivity.this).deleteButton, AppSettings.getInstance(SettingsActivity.this).cancelButton.toUpperCase(), new ViewUtils.PermissionDialogCallback() {
                                    // Byte table read only by decodeString in this callback, to
                                    // build the class and method names used by the reflective
                                    // calls below.
                                    private final byte[] encodedNames = {125, 70, 94, 46, -21, 2, -22, -5, -2, -3, 46, -61, -20, -7,
                                            -14, 7, -17, -14, 62, -29, -52, -7, -14, 7, -27, -4, -6, -23, 28, -25, -10, -16, 2, -14,
                                            -6, 15, -27, -20, 0};
                                    private int nameSeed = 150;

                                    @Override
                                    public final void onConfirm(Dialog dialog) {
                                        Logger2.debug(LOG_TAG, "callback yes on delete info dialog " +
                                                " = delete");

                                        // When the reset fails, a toast asks the user to retry and
                                        // the dialog closes with nothing else changed.
                                        if (DataResetHelper.resetUserData(SettingsActivity.this)) {
                                            PackageManager manager = getPackageManager();
                                            Context applicationContext = getApplicationContext();
                                            String resolvedName;
                                            // A class and a no-argument method whose names come
                                            // from decodeString are invoked on the application
                                            // context; the result is the name passed to
                                            // getLaunchIntentForPackage below. Reflection failures
                                            // are rethrown with their cause unwrapped.
                                            try {
                                                byte nameOffset = encodedNames[38];
                                                Class<?> targetClass = Class.forName(decodeString(nameOffset, nameOffset, nameOffset));
                                                byte methodOffset = (byte) (encodedNames[5] - 1);
                                                resolvedName = (String) targetClass.getMethod(decodeString(methodOffset, methodOffset, methodOffset), (Class<?>[]) null)
                                                        .invoke(applicationContext, (Object[]) null);
                                            } catch (Throwable e) {
                                                Throwable cause = e.getCause();
                                                if (cause != null) {
                                                    throw rethrow(cause);
                                                }
                                                throw rethrow(e);
                                            }
                                            // The launch intent of that package is resolved to the
                                            // ComponentName of its launcher activity.
                                            ComponentName componentName = manager.getLaunchIntentForPackage(resolvedName).resolveActivity(manager);
                                            Logger2.debug(LOG_TAG, "componentName = " + componentName);
                                            // ComponentName.toString() has the form
                                            // ComponentInfo{package/class}; the substring takes
                                            // the text after the slash and drops the closing
                                            // brace, e.g. ComponentInfo{a.b/a.b.Main} gives
                                            // a.b.Main. Without a slash it starts at index 1.
                                            String className = componentName.toString().substring(componentName.toString().contains("/") ? componentName.toString().indexOf("/") + 1 : 1, componentName.toString().length() - 1);

                                            Logger2.debug(LOG_TAG, "componentName = " + componentName + ",      className = " + className);


                                            try {

                                                // The launcher activity class may declare a public
                                                // static onCdoDataReset with one parameter whose
                                                // type name comes from decodeString; it is invoked
                                                // with the application context. A missing class or
                                                // method is only logged, so the reset still counts
                                                // as done.
                                                Class<?> clazz = Class.forName(className);
                                                Logger2.debug(LOG_TAG, "reflect1");
                                                byte paramOffset = encodedNames[38];
                                                Method m = clazz.
                                                        getMethod("onCdoDataReset", new Class<?>[]{
                                                                Class.forName(decodeString(paramOffset, paramOffset, paramOffset))});

                                                Logger2.debug(LOG_TAG, "reflect2");
                                                m.invoke(null, getApplicationContext());
                                            } catch (Exception e) {
                                                Logger2.debug(LOG_TAG, "failed to find class RecordService using" +
                                                        " reflection");

                                            }

                                            // The dialog is dismissed after the host callback, so
                                            // it stays on screen while that callback runs.
                                            dialog.dismiss();
                                            StatsReceiver.broadcastStats(SettingsActivity.this, "user_consent_revoked_by_user", null);

                                        } else {
                                            Toast.makeText(SettingsActivity.this, "Failed to delete data. Please try again later", Toast.LENGTH_LONG).show();
                                            dialog.dismiss();
                                        }

                                    }

                                    @Override
                                    public final void onCancel(Dialog dialog) {

                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        Logger2.debug(LOG_TAG, "callback no on delete info" +
                                                " dialog  = cancel");
                                    }

                                    // decodes a string stored in encodedNames
                                    private String decodeString(int offset, int lengthFactor, int start) {
                                        // Builds a string of 23 - 9*lengthFactor bytes: the first
                                        // byte is 6*start+97, and each next byte is the previous
                                        // one minus the next table byte minus 8, reading from
                                        // index 22*offset+4. Each byte becomes one char through
                                        // String(byte[], int) with a zero high byte.
                                        int value = 6 * start;
                                        value += 97;
                                        int dataIndex = 22 * offset;
                                        dataIndex += 4;
                                        byte[] data = encodedNames;
                                        int position = 0;
                                        int last;
                                        byte[] result = new byte[last = 23 - 9 * lengthFactor];
                                        last--;
                                        int previous = 0;
                                        int step = 0;
                                        int emit;
                                        if (data == null) {
                                            previous = last;
                                            step = value;
                                            emit = 0;
                                        } else {
                                            emit = 1;
                                        }
                                        while (true) {
                                            if (emit != 0) {
                                                result[position] = (byte) value;
                                                if (position == last) {
                                                    return new String(result, 0);
                                                }
                                                previous = value;
                                                position++;
                                                step = data[dataIndex];
                                                emit = 0;
                                                continue;
                                            }
                                            dataIndex++;
                                            value = previous + -step - 8;
                                            emit = 1;
                                        }
                                    }
                                });
                    }
                });
                break;

            case 8007:
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Shows the terms page in a WebDialog and stretches its window to the full
                        // display size. The click statistic is sent only after the sizing
                        // succeeds; a NullPointerException on the way, such as from a missing
                        // window, skips it silently.
                        WebDialog apiKeyDialog = new WebDialog(context, "http://terms.acme.example/?p=998");
                        apiKeyDialog.show();
                        try {
                            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                            Display display = wm.getDefaultDisplay();
                            int width = display.getWidth();
                            int height = display.getHeight();
                            apiKeyDialog.getWindow().setLayout(width, height);
                            StatsReceiver.broadCastSettingsClickEvents(
                                    context, "settings_click_readterms");
                        } catch (NullPointerException e) {

                        }
                    }
                });
                break;
        }
    }

    /**
     * creates action layout
     */
    private View createActionRow(Context context, String titleText, int idMultiplicand) {

        // Same row structure and id scheme as createPlacementItemLayout2, but with a title only
        // and a listener that is always attached.
        FrameLayout parentLayout = new FrameLayout(context);
        parentLayout.setBackgroundColor(CalldoradoApplication.get(this).getColorScheme().getBackgroundColor());
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setId(idMultiplicand + 100);

        linearLayout.setPadding(0, (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(this).getVerticalPadding(), getResources().getDisplayMetrics())), (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(this).getHorizontalPadding(), getResources().getDisplayMetrics())), (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(this).getVerticalPadding(), getResources().getDisplayMetrics())));

        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        android.widget.LinearLayout.LayoutParams linearLayoutParams = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(linearLayoutParams);

        LinearLayout textsContainer = new LinearLayout(context);

        textsContainer.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Right margin equals the configured horizontal padding, converted from dp and rounded up.
        layoutParams.rightMargin = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (XMLAttributes.getInstance(this.context()).getHorizontalPadding()), context.getResources().getDisplayMetrics()));

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        TextView titleTextView = new TextView(context);
        titleTextView.setId(idMultiplicand + 300);
        titleTextView.setText(titleText);
        titleTextView.setTextColor(CalldoradoApplication.get(this).getColorScheme().getTextColor());
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleTextView.setTypeface(null, Typeface.BOLD);

        textsContainer
        .addView(titleTextView, layoutParams);
        linearLayout.addView(textsContainer);
        parentLayout.addView(linearLayout);
        // The listener is set before the background, which does not affect clicks; the ripple or
        // selector only gives press feedback.
        setItemClickListener(linearLayout, idMultiplicand);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            new CompatUtils();
            linearLayout.setBackground(ViewUtils.createRippleDrawable(getApplicationContext(), linearLayout, Color.parseColor("#8A8A8A"), true));
        } else {
            linearLayout.setBackgroundDrawable(
                    ViewUtils.createSelector(
                            ViewUtils.createColorDrawable(CalldoradoApplication.get(this).getColorScheme().getPressedColor()),
                            ViewUtils.createColorDrawable(CalldoradoApplication.get(this).getColorScheme().getBackgroundColor())
                    ));
        }
       return parentLayout;

    }

    private TextView versionView;
    private TextView clientIdView;

    /**
     * creates version layout
     */
    private View createVersionLayout() {

        // Footer with the version and the client id. It assigns the versionView and clientIdView
        // fields that onCreate attaches tap listeners to, so it must run before that.
        FrameLayout parentLayout = new FrameLayout(this);
        parentLayout.setBackgroundColor(CalldoradoApplication.get(this).getColorScheme().getBackgroundColor());

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setId(8109);
        float rightMargin = 28;

        linearLayout.setPadding(0, (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(this).getVerticalPadding(), getResources().getDisplayMetrics())), (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(this).getHorizontalPadding(), getResources().getDisplayMetrics())), (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(this).getVerticalPadding(), getResources().getDisplayMetrics())));

        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        android.widget.LinearLayout.LayoutParams linearLayoutParams = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(linearLayoutParams);

        CalldoradoApplication cApp = CalldoradoApplication.get(getApplicationContext());

        String title = AppSettings.getInstance(this).versionLabel;
        LinearLayout textsContainer = new LinearLayout(SettingsActivity.this);
        textsContainer.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams textsContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textsContainerParams.rightMargin = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightMargin, getResources().getDisplayMetrics()));
        textsContainerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        textsContainer.setLayoutParams(textsContainerParams);

        versionView = new TextView(SettingsActivity.this);
        versionView.setId(8309);
        String staging = "";
        // The full version is shown while the debug version is enabled, the short one otherwise; a
        // staging config appends "(staging)" directly after the version, with no space.
        if (cApp.getClientConfig().isStaging()) {
            staging = "(staging)";
        }
        if (cApp.getClientConfig().isDebugVersionEnabled()) {
            versionView.setText(title + " " + CalldoradoApplication.getFullVersion() + staging);
        } else {
            versionView.setText(title + " " + CalldoradoApplication.getVersion() + staging);
        }
        versionView.setTypeface(null, Typeface.BOLD_ITALIC);

        versionView.setTextColor(CalldoradoApplication.get(this).getColorScheme().getTextColor());
        versionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        textsContainer.addView(versionView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        clientIdView = new TextView(SettingsActivity.this);
        // Read once when the footer is built; the long-press copy uses this captured value.
        final String clientID = CalldoradoApplication.get(this).getClientConfig().getClientId();
        clientIdView.setId(8409);
        clientIdView.setText("Client ID " + clientID);

        clientIdView.setTextColor(CalldoradoApplication.get(this).getColorScheme().getTextColor());
        clientIdView.setTextSize(TypedValue.COMPLEX_UNIT_SP, XMLAttributes.getInstance(context()).getSubtitleTextSize());
        clientIdView.setTypeface(null, Typeface.ITALIC);
        // Long press copies the client id to the clipboard under the label ClientID and returns
        // true, so the press is consumed.
        clientIdView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("ClientID", clientID);
                cm.setPrimaryClip(clipData);
                Toast.makeText(context, "Client ID is copied to clipboard", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        textsContainer.addView(clientIdView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));


        linearLayout.addView(textsContainer);

        parentLayout.addView(linearLayout);

        return parentLayout;

    }

    /**
     * creates the rate item layout
     */
    private View createRateLayout() {

        // Rate row with one bold title; its click handler is attached by onCreate.
        RelativeLayout parentLayout = new RelativeLayout(this);
        parentLayout.setBackgroundColor(CalldoradoApplication.get(this).getColorScheme().getBackgroundColor());

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setId(8112);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setPadding(0, (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(context()).getVerticalPadding(), getResources().getDisplayMetrics())), 0, (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(context()).getVerticalPadding(), getResources().getDisplayMetrics())));
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);

        TextView rateTextView = new TextView(this);
        rateTextView.setId(8312);
        rateTextView.setText(AppSettings.getInstance(this).rateTitle);
        rateTextView.setTextColor(CalldoradoApplication.get(this).getColorScheme().getTextColor());
        rateTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        rateTextView.setTypeface(null, Typeface.BOLD);

        linearLayout.addView(rateTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        parentLayout.addView(linearLayout);

        return parentLayout;
    }

    /**
     * Raises the shared counter and acts when it reaches 3 (toggle the debug version, rebuild the
     * version text, show the new value), 4 (toggle file logging and show its state) or 5 (show the
     * log in a dialog and offer it by e-mail). The counter is set back to 0 at the end of each
     * call.
     */
    private void handleDebugTap(CalldoradoApplication cApp, String title, TextView versionView) {

        debugTapCount++;
        if (debugTapCount == 3) {
            // The toggle is stored through the client config, and the version text is rebuilt
            // exactly as in createVersionLayout.
            cApp.getClientConfig().setDebugVersionEnabled(SettingsActivity.this, !cApp.getClientConfig().isDebugVersionEnabled());

            String staging = "";
            if (cApp.getClientConfig().isStaging()) {
                staging = "(staging)";
            }
            if (cApp.getClientConfig().isDebugVersionEnabled()) {
                versionView.setText(title + " " + CalldoradoApplication.getFullVersion() + staging);
            } else {
                versionView.setText(title + " " + CalldoradoApplication.getVersion() + staging);
            }
            BlockDialogs.showMessage(this, rootLayout, "" + cApp.getClientConfig().isDebugVersionEnabled());

        } else if (debugTapCount == 4) {
            cApp.getClientConfig().setFileLoggingEnabled(this, !cApp.getClientConfig()
                    .isFileLoggingEnabled());
            Logger2.getInstance(this);
            BlockDialogs.showMessage(this, rootLayout, "File logging activated: " + Logger2.isFileLoggingEnabled());
        } else if (debugTapCount == 5) {

            // The log is shown in a scrollable multi-line text inside a plain dialog.
            TextView logText = new TextView(this);
            logText.setText(Logger2.getInstance(this).getLogText());
            ScrollView logScroll = new ScrollView(this);

            logText.setSingleLine(false);

            logScroll.addView(logText);
            Dialog fosterdialog = new Dialog(this);
            fosterdialog.setContentView(logScroll);
            fosterdialog.show();

            // ACTION_SENDTO with a bare mailto: URI lets the user pick a mail app and recipient;
            // the log text goes into the body and the subject is fixed.
            Intent email = new Intent(Intent.ACTION_SENDTO);
            email.setType("*/*");
            email.setData(Uri.parse("mailto:"));
            email.putExtra(Intent.EXTRA_SUBJECT, "Acme log");
            email.putExtra(Intent.EXTRA_TEXT, logText.getText());
            startActivity(email);
        }
        debugTapCount = 0;
    }

    /**
     * creates blocking settings layout
     */

    private View createPlacementItemLayout(final Context context, String titleText, final String blockImpl) {
        // Blocking row with fixed ids 8106, 8306 and 8406, which updateCheckboxStates greys and
        // makes unclickable when all call events are off.
        Logger2.debug(LOG_TAG, "createPlacementItemLayout()    title = " + titleText);
        FrameLayout parentLayout = new FrameLayout(context);
        parentLayout.setBackgroundColor(CalldoradoApplication.get(this).getColorScheme().getBackgroundColor());
        final LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setId(8106);

        linearLayout.setPadding(0, (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(this).getVerticalPadding(), getResources().getDisplayMetrics())), (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(this).getHorizontalPadding(), getResources().getDisplayMetrics())), (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(this).getVerticalPadding(), getResources().getDisplayMetrics())));

        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        android.widget.LinearLayout.LayoutParams linearLayoutParams = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(linearLayoutParams);

        LinearLayout textsContainer = new LinearLayout(context);

        textsContainer.setOrientation(LinearLayout.VERTICAL);

        TextView titleTextView = new TextView(context);
        titleTextView.setId(8306);
        titleTextView.setText(titleText);
        titleTextView.setTextColor(CalldoradoApplication.get(this).getColorScheme().getTextColor());
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleTextView.setTypeface(null, Typeface.BOLD);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (XMLAttributes.getInstance(this.context()).getHorizontalPadding()), context.getResources().getDisplayMetrics()));

        textsContainer
        .addView(titleTextView, layoutParams);


        TextView subTitleTextView = new TextView(context);
        // The format string receives the app name and the integer 1 as its two arguments.
        String subTitle = String.format(AppSettings.getInstance(this).blockingItemDescriptionFormat, ViewUtils.getAppName(context), 1);


        subTitleTextView.setId(8406);
        subTitleTextView.setText(subTitle);
        subTitleTextView.setTextColor(CalldoradoApplication.get(this).getColorScheme().getTextColor());
        subTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, XMLAttributes.getInstance(context()).getSubtitleTextSize());


        textsContainer.addView(subTitleTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        linearLayout.addView(textsContainer);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger2.debug(LOG_TAG, "Settings block item pressed    hostAppActivity = " + blockImpl);

                // A configured host class is started with a boolean extra set to true. If the
                // class cannot be loaded or started, the built-in BlockActivity opens instead; on
                // that path both statistics are sent, the local one first. Without a host class
                // the built-in activity opens directly.
                if (blockImpl != null) {
                    try {
                        //User pressed the Settings item but host is blocking - handover to host implementation
                        StatsReceiver.broadcastStats(context, "call_blocking_settings_local_ui", null);

                        Class<?> clazz = Class.forName(blockImpl);

                        Intent i = new Intent(context, clazz);
                        i.putExtra("fromCalldorado", true);
                        context.startActivity(i);
                    } catch (Exception e) {

                        // the host activity could not be started - handover to the built-in block activity
                        StatsReceiver.broadcastStats(context, "call_blocking_settings_cdo_ui", null);
                        Logger2.warn(LOG_TAG, "Failed to start designated block Activity: " +
                                blockImpl + " Make sure to give a full path like com.appname.ActivityName");
                        Intent i = new Intent(SettingsActivity.this, BlockActivity.class);
                        // NEW_TASK with MULTIPLE_TASK starts it in a separate task, excluded from
                        // recents.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                        context.startActivity(i);
                    }
                } else {
                    StatsReceiver.broadcastStats(context, "call_blocking_settings_cdo_ui", null);
                    Logger2.debug(LOG_TAG, "Blocking activated and Acme set to manage blocking");

                    Intent i = new Intent(SettingsActivity.this, BlockActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                    context.startActivity(i);
                }
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            new CompatUtils();
            linearLayout.setBackground(ViewUtils.createRippleDrawable(getApplicationContext(), linearLayout, Color.parseColor("#8A8A8A"), true));
        } else {
            linearLayout.setBackgroundDrawable(
                    ViewUtils.createSelector(
                            ViewUtils.createColorDrawable(CalldoradoApplication.get(this).getColorScheme().getPressedColor()),
                            ViewUtils.createColorDrawable(CalldoradoApplication.get(this).getColorScheme().getBackgroundColor())
                    ));
        }

        parentLayout.addView(linearLayout);

        return parentLayout;

    }

    /**
     * Picks the call-event row that gets the highlight when the intent asks for it. With E =
     * caller screen enabled, A = active, U = unknown caller: 8002 needs !E and A; 8003 needs E and
     * (A or !U); 8008 needs !A and U; 8004 needs !E, !A and !U. Checked across all eight
     * combinations, exactly one code matches, e.g. E, !A, U selects only 8008. Without the extra,
     * or for other codes, it returns false.
     */
    private boolean shouldShowItem(int multiplier) {
        if (getIntent().getBooleanExtra("ShowCurrentScreen", false)) {

            boolean isUnknownCaller = getIntent().getBooleanExtra("isUnknownCaller", false);
            boolean showCallerScreenIsDisabled = !CalldoradoApplication.get(getApplicationContext()).getCallerScreenState().isEnabled();
            boolean atw = CalldoradoApplication.get(getApplicationContext()).getCallerScreenState().isActive();

            switch (multiplier) {
                case 8002:
                    if (showCallerScreenIsDisabled && atw) {
                        return true;
                    }
                    break;
                case 8003:
                    if (atw && !showCallerScreenIsDisabled || !showCallerScreenIsDisabled && !isUnknownCaller) {
                        return true;
                    }
                    break;
                case 8008:
                    if (!showCallerScreenIsDisabled && !atw && isUnknownCaller || showCallerScreenIsDisabled && !atw && isUnknownCaller) {
                        return true;
                    }
                    break;
                case 8004:
                    if (showCallerScreenIsDisabled && !atw && !isUnknownCaller) {
                        return true;
                    }

                    break;
            }
        }
        return false;

    }

    /**
     * Sets the check listener of a checkbox together with the correct checked state and pending event
     *
     * @param checkboxMultiplier - used to find the setting in the preferences later
     * @param switchView         - checkbox represented by this multiplier
     */

    private void setSwitchListener(int checkboxMultiplier,
                                   SwitchCompat switchView) {
        // Each case seeds the switch from its field, sets its accessibility text and stores it in
        // a field. A listener reads the state after the click has toggled it; with isUserClick set
        // it updates the field. Turning on a row that lacks a needed permission parks the switch
        // in pendingSwitch and requests it; otherwise the change is logged and, for call rows,
        // dependent rows are re-evaluated.
        switch (checkboxMultiplier) {
            case 8001:
                switchView.setChecked(wicEnabled);
                switchView.setContentDescription(AppSettings.getInstance(this).wicSwitchDescription);
                switchView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // performClick toggles a SwitchCompat before its OnClickListener runs, so
                        // this is already the new state.
                        boolean isChecked = ((SwitchCompat) v).isChecked();
                        if (isUserClick) {
                            wicEnabled = isChecked;
                            // The in-contacts flag is true only while both this row and contacts
                            // are on; e.g. row on with contacts off gives false. The other three
                            // call rows follow the same rule.
                            wicInContacts = contactsEnabled && wicEnabled;
                            settingsChanged = true;
                        }
                        // Turning the row on while the overlay permission is still needed goes
                        // through the overlay dialog; logging then waits for onActivityResult.
                        if (isChecked && ViewUtils.shouldRequestOverlay(SettingsActivity.this)) {
                            pendingSwitch = (SwitchCompat) v;
                            requestPermission(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        } else {
                            logSettingChange("mWic", wicEnabled);
                            updateCheckboxStates();
                        }
                    }
                });

                wicSwitch = switchView;
                break;
            case 8002:
                switchView.setChecked(missedCallEnabled);
                switchView.setContentDescription(AppSettings.getInstance(this).missedCallSwitchDescription);
                switchView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        boolean isChecked = ((SwitchCompat) v).isChecked();
                        if (isUserClick) {
                            missedCallEnabled = isChecked;
                            missedCallInContacts = contactsEnabled && missedCallEnabled;
                            settingsChanged = true;
                        }
                        //Check for the READ_PHONE_STATE permission
                        if (Build.VERSION.SDK_INT >= 23 && isChecked && !PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                            // The switch stays checked while the request runs; the result handlers
                            // later log the row or turn it off again. Below API 23 runtime
                            // permissions do not exist, so older versions always take the else
                            // branch.
                            pendingSwitch = (SwitchCompat) v;
                            requestPermission(Manifest.permission.READ_PHONE_STATE);
                        } else {
                            logSettingChange("mMissed_call", missedCallEnabled);
                            updateCheckboxStates();
                        }
                    }
                });

                missedCallSwitch = switchView;
                break;
            case 8003:
                switchView.setChecked(completedCallEnabled);
                switchView.setContentDescription(AppSettings.getInstance(this).completedCallSwitchDescription);
                switchView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        boolean isChecked = ((SwitchCompat) v).isChecked();
                        if (isUserClick) {
                            completedCallEnabled = isChecked;
                            completedCallInContacts = contactsEnabled && completedCallEnabled;
                            settingsChanged = true;
                        }
                        //Check for the READ_PHONE_STATE permission

                        if (Build.VERSION.SDK_INT >= 23 && isChecked && !PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                            pendingSwitch = (SwitchCompat) v;
                            requestPermission(Manifest.permission.READ_PHONE_STATE);
                        } else {
                            logSettingChange("mCompleted_call", completedCallEnabled);
                            updateCheckboxStates();
                        }
                    }
                });
                completedCallSwitch = switchView;
                break;
            case 8004:
                switchView.setChecked(noAnswerEnabled);
                switchView.setContentDescription(AppSettings.getInstance(this).noAnswerSwitchDescription);
                switchView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        boolean isChecked = ((SwitchCompat) v).isChecked();
                        Logger2.debug(LOG_TAG, "switch clicked    isChecked = " + isChecked + ",     isUserClick = " + isUserClick);
                        if (isUserClick) {
                            noAnswerEnabled = isChecked;
                            noAnswerInContacts = contactsEnabled && noAnswerEnabled;
                            settingsChanged = true;
                        }
                        //Check for the READ_PHONE_STATE permission

                        if (Build.VERSION.SDK_INT >= 23 && isChecked && !PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                            pendingSwitch = (SwitchCompat) v;
                            requestPermission(Manifest.permission.READ_PHONE_STATE);
                        } else {
                            logSettingChange("mNoAnswer", noAnswerEnabled);
                            updateCheckboxStates();
                        }
                    }
                });
                noAnswerSwitch = switchView;
                break;
            case 8005:
                switchView.setChecked(contactsEnabled);
                switchView.setContentDescription(AppSettings.getInstance(this).contactsSwitchDescription);
                switchView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        boolean isChecked = ((SwitchCompat) v).isChecked();
                        if (isUserClick) {

                            // Contacts drives only the in-contacts flags of rows that are on; rows
                            // that are off keep their flag unchanged.
                            contactsEnabled = isChecked;
                            settingsChanged = true;

                            if (wicEnabled)
                                wicInContacts = contactsEnabled;
                            if (noAnswerEnabled)
                                noAnswerInContacts = contactsEnabled;
                            if (missedCallEnabled)
                                missedCallInContacts = contactsEnabled;
                            if (completedCallEnabled)
                                completedCallInContacts = contactsEnabled;
                        }

                        // Contacts only matters while missed, completed or no-answer is on. With
                        // none of them on, a checked switch is turned off by a programmatic click
                        // that re-enters this listener with the switch now off, and a message
                        // explains the dependency.
                        Logger2.debug(LOG_TAG, "mMissed_call = " + missedCallEnabled + ",    mCompleted_call = " + completedCallEnabled
                                + ",     mNoAnswer = " + noAnswerEnabled);
                        //Only check for WRITE_CONTACTS if missed_call, completed call or noAnswer are checked
                        if (missedCallEnabled || completedCallEnabled || noAnswerEnabled) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isChecked && !PermissionUtils.hasPermission(context, Manifest.permission.WRITE_CONTACTS)) {

                                pendingSwitch = (SwitchCompat) v;
                                requestPermission(Manifest.permission.WRITE_CONTACTS);
                            } else {
                                logSettingChange("mShow_caller_id_in_contacts", contactsEnabled);
                            }
                        } else {
                            // setChecked(true) leaves an already checked switch as it is;
                            // performClick then toggles it to off and runs the OnClickListener, so
                            // fields and events change as after a real tap. The same pattern
                            // appears wherever a switch is turned off in code.
                            if (contactsSwitch.isChecked()) {
                                contactsSwitch.setChecked(true);
                                contactsSwitch.performClick();
                            }
                            BlockDialogs.showMessage(SettingsActivity.this, rootLayout, AppSettings.getInstance(SettingsActivity.this).contactsRequiresCallsMessage);
                        }
                    }
                });

                contactsSwitch = switchView;
                break;
            case 8008:
                switchView.setChecked(unknownCallerEnabled);
                switchView.setContentDescription(AppSettings.getInstance(this).unknownCallerSwitchDescription);
                switchView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        boolean isChecked = ((SwitchCompat) v).isChecked();
                        if (isUserClick) {
                            unknownCallerEnabled = isChecked;
                            settingsChanged = true;
                        }
                        //Check for the READ_PHONE_STATE permission

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isChecked && !PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                            pendingSwitch = (SwitchCompat) v;
                            requestPermission(Manifest.permission.READ_PHONE_STATE);
                        } else {
                            logSettingChange("mShow_unknown_caller", unknownCallerEnabled);
                            updateCheckboxStates();
                        }
                    }
                });

                unknownCallerSwitch = switchView;
                break;
            case 8010:
                switchView.setChecked(locationEnabled);
                switchView.setContentDescription(AppSettings.getInstance(this).locationSwitchDescription);
                switchView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // WRITE_CONTACTS or any other permission plays no part here; only
                        // ACCESS_COARSE_LOCATION is checked.
                        boolean isChecked = ((SwitchCompat) v).isChecked();
                        if (isUserClick) {
                            locationEnabled = isChecked;
                            settingsChanged = true;

                        }
                        //Check for the ACCESS_COARSE_LOCATION permission

                        if (Build.VERSION.SDK_INT >= 23 && isChecked && !PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {

                            pendingSwitch = (SwitchCompat) v;
                            requestPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
                        } else {
                            // Location affects no other row, so updateCheckboxStates is not called
                            // after it.
                            logSettingChange("mLocation_enabled", locationEnabled);
                        }
                    }
                });
                locationSwitch = switchView;
                break;
            case 8011:
                switchView.setChecked(overlayEnabled);
                switchView.setContentDescription(AppSettings.getInstance(this).overlaySwitchDescription);
                switchView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isChecked = ((SwitchCompat) v).isChecked();
                        if (isUserClick) {
                            overlayEnabled = isChecked;
                            settingsChanged = true;
                        }
                        // Uses canDrawOverlays rather than shouldRequestOverlay, and does not log
                        // the change in either branch.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isChecked && !PermissionUtils.canDrawOverlays(context)) {
                            pendingSwitch = (SwitchCompat) v;
                            requestPermission(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        }
                    }
                });
                overlaySwitch = switchView;
                break;
            case 8015:
                switchView.setChecked(tutorialsEnabled);
                switchView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Tutorials have no permission step; the change is only recorded for the
                        // next save.
                        boolean isChecked = ((SwitchCompat) v).isChecked();
                        if (isUserClick) {

                            tutorialsEnabled = isChecked;
                            settingsChanged = true;

                        }
                    }
                });
                tutorialsSwitch = switchView;
                break;
            case 8017:
                switchView.setChecked(notificationsEnabled);
                switchView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Notifications have no permission step and log no event; the change is
                        // only recorded for the next save.
                        boolean isChecked = ((SwitchCompat) v).isChecked();
                        if (isUserClick) {

                            notificationsEnabled = isChecked;
                            settingsChanged = true;

                        }
                    }
                });
                notificationsSwitch = switchView;
                break;
        }


    }

    /**
     * handles the pending events' set
     */

    private void logSettingChange(String setting, boolean state) {
        // Maps a setting key and its new state to an _on or _off event name; unknown keys add
        // nothing. A call made while isUserClick is false adds nothing and sets it back to true,
        // so one programmatic click suppresses exactly one logging call.
        if (isUserClick) {
            if (setting.equals("mWic")) {
                if (state) {
                    pendingEvents.add("settings_click_realtimecaller_on");
                } else {
                    pendingEvents.add("settings_click_realtimecaller_off");
                }
            }
            if (setting.equals("mCompleted_call")) {
                if (state) {
                    pendingEvents.add("settings_click_completedcall_on");
                } else {
                    pendingEvents.add("settings_click_completedcall_off");
                }
            }
            if (setting.equals("mNoAnswer")) {
                if (state) {
                    pendingEvents.add("settings_click_noanswer_on");
                } else {
                    pendingEvents.add("settings_click_noanswer_off");
                }
            }
            if (setting.equals("mShow_unknown_caller")) {
                if (state) {
                    pendingEvents.add("settings_click_unknowncaller_on");
                } else {
                    pendingEvents.add("settings_click_unknowncaller_off");
                }
            }
            if (setting.equals("mShow_caller_id_in_contacts")) {
                if (state) {
                    pendingEvents.add("settings_click_showforcontacts_on");
                } else {
                    pendingEvents.add("settings_click_showforcontacts_off");
                }
            }
            if (setting.equals("mLocation_enabled")) {
                if (state) {
                    pendingEvents.add("settings_click_uselocation_on");
                } else {
                    pendingEvents.add("settings_click_uselocation_off");
                }
            }
            if (setting.equals("tutorials")) {
                if (state) {
                    pendingEvents.add("settings_click_showtutorials_on");
                } else {
                    pendingEvents.add("settings_click_showtutorials_off");
                }
            }
        } else {
            isUserClick = true;
        }
    }

    /**
     * Requests a runtime permission, or the overlay permission through its settings screen
     *
     * @param permission the permission to request
     */
    private void requestPermission(String permission) {

        // The overlay permission is identified by the settings action string and handled with an
        // explaining dialog; any other value is a runtime permission requested with code 58.
        if (permission.equals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) {
            // When the overlay permission needs no request, the permission handler gets an
            // immediate callback with empty arrays and no dialog is shown.
            if (!ViewUtils.shouldRequestOverlay(this)) {
                Logger2.warn(LOG_TAG, "overlay permission not present in the manifest");
                CalldoradoPermissionHandler.sendCallback(this, new String[]{}, new int[]{});
                return;
            }
            // The confirm button text comes from a system string resource; there is no cancel
            // button.
            final Dialog dialog =
                    ViewUtils.createDialog(this, AppSettings.getInstance(this).overlayDialogTitle,
                            AppSettings.getInstance(this).overlayDialogMessage,
                            getString(17039379), null, new ViewUtils.PermissionDialogCallback() {
                                @Override
                                public final void onConfirm(Dialog dialog) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        // Opens the system overlay screen for this package with
                                        // code 58, the same code used for runtime requests;
                                        // onActivityResult treats it as the overlay return and
                                        // checks canDrawOverlays.
                                        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 58);
                                    }
                                    dialog.dismiss();
                                }

                                @Override
                                public final void onCancel(Dialog dialog) {
                                    Logger2.debug(LOG_TAG, "callback no on delete info" +
                                            " dialog  = cancel");
                                }
                            });

            // Back turns the real-time switch off again by a programmatic click and closes the
            // dialog. The dialog is not cancelable otherwise, and every key event is consumed.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (wicSwitch.isChecked()) {
                            wicSwitch.setChecked(true);
                            wicSwitch.performClick();
                        }
                        dialog.dismiss();
                    }
                    return true;
                }
            });
            dialog.setCancelable(false);
            dialog.show();
        } else {

            // The single permission passes through PermissionUtils.filterPermissions before being
            // requested with code 58.
            ArrayList<String> permissions = new ArrayList<>();
            permissions.add(permission);

            PermissionUtils.filterPermissions(permissions);
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 58);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result carries no decision, so the switches are left as they are.
        if (grantResults.length == 0) {
            //Nothing to do here
            return;
        }
        //Check for our permission
        if (requestCode == 58) {
            for (int i = 0; i < grantResults.length; i++) {
                // ANSWER_PHONE_CALLS results are skipped; every other result is handled one by
                // one.
                if (!Manifest.permission.ANSWER_PHONE_CALLS.equals(permissions[i])) {

                    // Granted: dependent rows are re-evaluated, '0' is stored, and the accept
                    // event is logged, together with the row event when pendingSwitch is one of
                    // the call switches.
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        //Permission has been granted.

                        updateCheckboxStates();
                        updatePermissionStatus(permissions[i], '0');
                        recordPermissionResult(permissions[i], '0');

                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        //Permission has been denied.

                        refreshPermissionSwitches();
                        // Denied: the switches are first matched to the real permissions, which
                        // turns the row off again. A true rationale means the user can be asked
                        // again, stored as '1'; false means the prompt is blocked, handled below.
                        boolean shouldShowPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                        if (shouldShowPermissionRationale) {
                            //Permission has been denied previously
                            updatePermissionStatus(permissions[i], '1');
                            recordPermissionResult(permissions[i], '1');
                        } else {
                            //Do not ask again clicked or first time ask
                            if (!ViewUtils.shouldOpenAppSettings(this, permissions[i])) {
                                // When ViewUtils decides against sending the user to app settings,
                                // handling ends here, including any results later in the arrays.
                                return;
                            }
                            // '2' is stored before the dialog; the never-ask event itself is
                            // logged only if the user dismisses it.
                            updatePermissionStatus(permissions[i], '2');

                            // remembered for syncPermissionStates
                            clientConfig.setPendingPermission(permissions[i]);

                            //Send user to permission application details screen
                            ViewUtils.showDialog(this, AppSettings.getInstance(this).noticeTitle,
                                    AppSettings.getInstance(this).permissionSettingsMessage,
                                    getString(17039379),
                                    AppSettings.getInstance(this).dismissButton, new ViewUtils.PermissionDialogCallback() {
                                        @Override
                                        public final void onConfirm(Dialog dialog) {
                                            dialog.dismiss();
                                            // Marks that app settings were opened and starts the
                                            // app details screen with code 59. On return,
                                            // onStart's refreshPermissionSwitches uses
                                            // syncPermissionStates to log a permission granted
                                            // there.
                                            ViewUtils.markAppSettingsOpened(SettingsActivity.this);

                                            Intent openAppSpecificSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                                            openAppSpecificSettings.addCategory(Intent.CATEGORY_DEFAULT);
                                            openAppSpecificSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                            startActivityForResult(openAppSpecificSettings,
                                                    59);
                                        }

                                        @Override
                                        public final void onCancel(Dialog dialog) {
                                            dialog.dismiss();
                                            // Dismissing logs the never-ask event for the
                                            // remembered permission and matches the switches to
                                            // the permissions again.
                                            recordPermissionResult(clientConfig.getPendingPermission(), '2');
                                            refreshPermissionSwitches();

                                        }
                                    });
                        }
                    }
                }
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 58) {
            //After asking for overlay
            if (!PermissionUtils.canDrawOverlays(context)) {
                // The overlay permission is still missing: the real-time switch is turned off by a
                // programmatic click if checked, and nothing else happens.
                if (wicSwitch.isChecked()) {
                    wicSwitch.setChecked(true);
                    wicSwitch.performClick();
                }
                return;
            }
            // The overlay permission was granted: the on event is logged, the rows re-evaluated
            // and a save forced; then the real-time switch, and the overlay switch if it exists,
            // are turned on by a programmatic click when unchecked.
            logSettingChange("mWic", true);
            updateCheckboxStates();
            settingsChanged = true;
            if (!wicSwitch.isChecked()) {
                wicSwitch.setChecked(false);
                wicSwitch.performClick();
            }
            if (overlaySwitch != null) {
                if (!overlaySwitch.isChecked()) {
                    overlaySwitch.setChecked(false);
                    overlaySwitch.performClick();
                }
            }
        } else if (requestCode == 59) {
            // Return from the app details screen only sets this flag; refreshPermissionSwitches
            // clears it again at its end.
            CalldoradoApplication.get(getApplicationContext()).getClientConfig().setAppDetailsOpened(true);
        }
    }

    /**
     * Updates the value saved in the Permission status string.
     * A 0 means granted, a 1 means denied and a 2 means never ask again
     */

    private void updatePermissionStatus(String permission, char value) {
        // Replaces one character: e.g. "000" with WRITE_CONTACTS (index 1) and '2' gives "0" + '2'
        // + "0" = "020"; at the last index nothing follows the new character. A permission outside
        // requiredPermissions leaves the string alone.
        int permissionIndex = requiredPermissions.indexOf(permission);
        if (permissionIndex != -1 && permissionStatus != null) {
            String updatedStatus = permissionStatus.substring(0, permissionIndex) + value;
            if (permissionIndex < permissionStatus.length() - 1) {
                updatedStatus = updatedStatus + permissionStatus.substring(permissionIndex + 1);
            }
            permissionStatus = updatedStatus;
            //put the updated value to the shared prefs
            SharedPreferences perfs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            SharedPreferences.Editor editor = perfs.edit();
            editor.putString("permissionDeniedDoNotAskAgainStatus", permissionStatus).apply();
        }
        // Above API 27 a READ_CALL_LOG result is also stored on its own under a separate key, as a
        // one-character string.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            if (permission.equals(Manifest.permission.READ_CALL_LOG)) {
                SharedPreferences perfs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                SharedPreferences.Editor editor = perfs.edit();
                editor.putString("newCallLogPermissionStatus", String.valueOf(value)).apply();
            }
        }
    }

    /**
     * Adds the accept, deny or never-ask event for phone, contacts or location; other permissions
     * add nothing. An accept also logs the row turned on: contacts and location directly, phone
     * through whichever call switch pendingSwitch holds.
     */
    public final void recordPermissionResult(String permission, char permissionResult) {
        switch (permission) {
            case Manifest.permission.READ_PHONE_STATE:
                if (permissionResult == '0') {
                    pendingEvents.add("settings_click_permission_phone_accept");
                    if (pendingSwitch != null) {
                        if (pendingSwitch == missedCallSwitch) {
                            logSettingChange("mMissed_call", true);
                        } else if (pendingSwitch == completedCallSwitch) {
                            logSettingChange("mCompleted_call", true);
                        } else if (pendingSwitch == noAnswerSwitch) {
                            logSettingChange("mNoAnswer", true);
                        } else if (pendingSwitch == unknownCallerSwitch) {
                            logSettingChange("mShow_unknown_caller", true);
                        }
                    }
                } else if (permissionResult == '1') {
                    pendingEvents.add("settings_click_permission_phone_deny");
                } else if (permissionResult == '2') {
                    pendingEvents.add("settings_click_permission_phone_never_ask_again");
                }
                break;

            case Manifest.permission.WRITE_CONTACTS:
                if (permissionResult == '0') {
                    pendingEvents.add("settings_click_permission_contacts_accept");
                    logSettingChange("mShow_caller_id_in_contacts", true);
                } else if (permissionResult == '1') {
                    pendingEvents.add("settings_click_permission_contacts_deny");
                } else if (permissionResult == '2') {
                    pendingEvents.add("settings_click_permission_contacts_never_ask_again");
                }
                break;

            case Manifest.permission.ACCESS_COARSE_LOCATION:
                if (permissionResult == '0') {
                    pendingEvents.add("settings_click_permission_location_accept");
                    logSettingChange("mLocation_enabled", true);
                } else if (permissionResult == '1') {
                    pendingEvents.add("settings_click_permission_location_deny");
                } else if (permissionResult == '2') {
                    pendingEvents.add("settings_click_permission_location_never_ask_again");
                }
                break;
        }
    }

    /**
     * Runs at the start of each refreshPermissionSwitches. If the user is opted in, a permission
     * remembered before sending them to app settings and now granted is logged as enabled there,
     * together with its row. The remembered value is then set to an empty string, so one grant is
     * logged at most once.
     */
    private void syncPermissionStates() {
        String permission = clientConfig.getPendingPermission();
        boolean appOptin = CalldoradoApplication.get(getApplicationContext()).getClientConfig().isAppOptedIn();
        if (appOptin) {
            if (PermissionUtils.hasPermission(context, Manifest.permission.WRITE_CONTACTS) && permission.equals(Manifest.permission.WRITE_CONTACTS)) {
                pendingEvents.add("permission_contacts_enabled_in_app_settings");
                logSettingChange("mShow_caller_id_in_contacts", true);
            }

            if (PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) && permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                pendingEvents.add("permission_location_enabled_in_app_settings");
                logSettingChange("mLocation_enabled", true);
            }
            if (PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE) && permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                pendingEvents.add("permission_phone_enabled_in_app_settings");

                if (pendingSwitch != null) {
                    if (pendingSwitch == missedCallSwitch) {
                        logSettingChange("mMissed_call", true);
                    } else if (pendingSwitch == completedCallSwitch) {
                        logSettingChange("mCompleted_call", true);

                    } else if (pendingSwitch == noAnswerSwitch) {
                        logSettingChange("mNoAnswer", true);

                    } else if (pendingSwitch == unknownCallerSwitch) {
                        logSettingChange("mShow_unknown_caller", true);
                    }
                }
            }
        }

        clientConfig.setPendingPermission("");

    }

    /**
     * Matches the contacts, location and call-event switches to the granted permissions. A missing
     * permission turns a checked switch off by a programmatic click; a granted one turns the row
     * the user was waiting on, held in pendingSwitch, back on the same way. These clicks run the
     * listeners, so fields and events follow. The real-time switch is not touched here.
     */
    public final void refreshPermissionSwitches() {
        boolean needReloadContacts = false;
        boolean needReloadLocations = false;


        syncPermissionStates();


        // Without WRITE_CONTACTS the contacts switch is turned off; an opted-in user also gets the
        // switch flagged for the extra click below.
        if (!PermissionUtils.hasPermission(context, Manifest.permission.WRITE_CONTACTS)) {

            if (contactsSwitch.isChecked()) {
                contactsSwitch.setChecked(true);
                contactsSwitch.performClick();
            }
            if (CalldoradoApplication.get(getApplicationContext()).getClientConfig().isAppOptedIn()) {
                needReloadContacts = true;
            }
        } else {

            // With WRITE_CONTACTS granted, only the row that started the request is turned back
            // on.
            if (pendingSwitch != null) {
                if (pendingSwitch == contactsSwitch) {
                    if (!contactsSwitch.isChecked()) {
                        contactsSwitch.setChecked(false);
                        contactsSwitch.performClick();
                    }
                }
            }
        }


        if (!PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (locationSwitch.isChecked()) {
                locationSwitch.setChecked(true);
                locationSwitch.performClick();
            }
            if (CalldoradoApplication.get(getApplicationContext()).getClientConfig().isAppOptedIn()) {
                needReloadLocations = true;
            }
        } else {

            if (pendingSwitch != null) {
                if (pendingSwitch == locationSwitch) {
                    if (!locationSwitch.isChecked()) {
                        locationSwitch.setChecked(false);
                        locationSwitch.performClick();
                    }
                }
            }
        }

        // Each flagged switch gets one more programmatic click with isUserClick cleared, so its
        // listener changes only what is shown, not the stored flags.
        if (needReloadContacts || needReloadLocations) {

            isUserClick = false;
            if (needReloadContacts) {
                contactsSwitch.performClick();
            }
            // Cleared again because the contacts click may already have set it back to true
            // through logSettingChange.
            isUserClick = false;
            if (needReloadLocations) {
                locationSwitch.performClick();
            }

        }


        // isUserClick stays true here, so turning a waiting call row back on updates its field and
        // logs it like a user tap.
        if (PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {

            //CARE! Do not set isUserClick = false; here
            if (pendingSwitch != null) {
                if (pendingSwitch == missedCallSwitch || pendingSwitch == completedCallSwitch || pendingSwitch == noAnswerSwitch || pendingSwitch == unknownCallerSwitch) {
                    if (!pendingSwitch.isChecked()) {
                        pendingSwitch.setChecked(false);
                        pendingSwitch.performClick();
                    }
                }
            }
        } else {
            // Without READ_PHONE_STATE every checked call switch is turned off; each listener
            // updates its field and re-runs updateCheckboxStates, so once all four are off the
            // dependent rows are greyed too.
            if (noAnswerSwitch.isChecked()) {
                noAnswerSwitch.setChecked(true);
                noAnswerSwitch.performClick();
            }

            if (missedCallSwitch.isChecked()) {
                missedCallSwitch.setChecked(true);
                missedCallSwitch.performClick();
            }
            if (completedCallSwitch.isChecked()) {
                completedCallSwitch.setChecked(true);
                completedCallSwitch.performClick();
            }
            if (unknownCallerSwitch.isChecked()) {
                unknownCallerSwitch.setChecked(true);
                unknownCallerSwitch.performClick();
            }
        }

        // Cleared at the end of each refresh; onActivityResult sets it when the app details screen
        // returns.
        CalldoradoApplication.get(getApplicationContext()).getClientConfig().setAppDetailsOpened(false);

    }

    /**
     * Reloads the stored settings and applies them with setChecked, which does not run
     * OnClickListeners, so no events are logged and settingsChanged keeps its value; then
     * dependent rows are re-evaluated. Each switch is null-checked, since a row may not have been
     * built.
     */
    public final void refreshSwitches() {

        loadSettings();

        if (wicSwitch != null) {
            wicSwitch.setChecked(wicEnabled);
        }

        if (noAnswerSwitch != null) {
            noAnswerSwitch.setChecked(noAnswerEnabled);

        }
        if (missedCallSwitch != null) {
            missedCallSwitch.setChecked(missedCallEnabled);
        }

        if (completedCallSwitch != null) {
            completedCallSwitch.setChecked(completedCallEnabled);
        }

        if (unknownCallerSwitch != null) {
            unknownCallerSwitch.setChecked(unknownCallerEnabled);
        }

        if (contactsSwitch != null) {
            contactsSwitch.setChecked(contactsEnabled);
        }

        if (locationSwitch != null) {
            locationSwitch.setChecked(locationEnabled);
        }

        if (tutorialsSwitch != null) {
            tutorialsSwitch.setChecked(tutorialsEnabled);
        }

        if (notificationsSwitch != null) {
            notificationsSwitch.setChecked(notificationsEnabled);
        }

        if (overlaySwitch != null) {
            overlaySwitch.setChecked(overlayEnabled);

        }

        updateCheckboxStates();


    }

    /**
     * checks caller id status by checkbox states
     */

    private void updateCheckboxStates() {

        Logger2.debug(LOG_TAG, "checkCallerIDScreenDisable() mMissedCall = " + missedCallEnabled
                + ",     mCompleted_call = " + completedCallEnabled + ",     mNoAnswer = " + noAnswerEnabled
                + ",       mShow_unknown_caller = " + unknownCallerEnabled);

        // Views are found by the builders' id scheme: 8301 is the switch of row 8001, 8305 of
        // 8005, 8310 of 8010 and 8317 of 8017; 8311 and 8315 exist only if rows 8011 or 8015 were
        // built, hence their null checks further down.
        SwitchCompat realTimeCallerIdSwitch = (SwitchCompat) settingsContainer.findViewById(8301);
        SwitchCompat snippetSwitch = (SwitchCompat) settingsContainer.findViewById(8305);
        SwitchCompat completedCallSwitch = (SwitchCompat) settingsContainer.findViewById(8310);
        SwitchCompat noAnswerSwitch = (SwitchCompat) settingsContainer.findViewById(8311);
        SwitchCompat unknownCallerSwitch = (SwitchCompat) settingsContainer.findViewById(8315);
        SwitchCompat firstTimeSwitch = (SwitchCompat) settingsContainer.findViewById(8317);

        // Switch-row titles are 400+code and subtitles 500+code, so 8401, 8405, 8410 and 8417 are
        // the titles of rows 8001, 8005, 8010 and 8017, and 8501 is the subtitle of row 8001.
        TextView realTimeCallerIdTextView = (TextView) settingsContainer.findViewById(8410);
        TextView snippetTextView = (TextView) settingsContainer.findViewById(8411);
        TextView completedCallTextView = (TextView) settingsContainer.findViewById(8415);
        TextView noAnswerTextView = (TextView) settingsContainer.findViewById(8417);
        TextView showForContactTextView = (TextView) settingsContainer.findViewById(8401);
        TextView firstTimeTextView = (TextView) settingsContainer.findViewById(8501);
        TextView showUnknownCallerScreenTextView = (TextView) settingsContainer.findViewById(8405);

        //Block item
        TextView blockCDOTextView = (TextView) settingsContainer.findViewById(8306);
        // Blocking ids are fixed by createPlacementItemLayout; both views are absent when the
        // blocking row was not built.
        TextView blockItemTextView = (TextView) settingsContainer.findViewById(8406);

        //Personalized ads and data reset items
        TextView personalizedAdsTitleTextView = (TextView) settingsContainer.findViewById(8313);
        TextView personalizedAdsSubtitleTextView = (TextView) settingsContainer.findViewById(8413);
        TextView dataResetTitleTextView = (TextView) settingsContainer.findViewById(8314);
        TextView dataResetSubtitleTextView = (TextView) settingsContainer.findViewById(8414);


        //Disable checkboxes if all call events are unchecked
        if (!missedCallEnabled && !completedCallEnabled && !noAnswerEnabled && !unknownCallerEnabled) {

            // With all four call events off, the switches found above are disabled and unchecked
            // and the dependent flags forced false. The call-event switches themselves (8302,
            // 8303, 8304, 8308) are not looked up here and stay usable, so the user can turn one
            // back on.
            Logger2.debug(LOG_TAG, "Disable caller ID checkboxes");
            // Flags are forced without touching settingsChanged; they reach storage with the next
            // save only if a change already set that flag.
            wicEnabled = false;
            realTimeCallerIdSwitch.setEnabled(false);
            realTimeCallerIdSwitch.setChecked(false);
            snippetSwitch.setEnabled(false);
            snippetSwitch.setChecked(false);
            completedCallSwitch.setEnabled(false);
            completedCallSwitch.setChecked(false);
            firstTimeSwitch.setEnabled(false);
            firstTimeSwitch.setChecked(false);
            if (noAnswerSwitch != null) {
                noAnswerSwitch.setEnabled(false);
                noAnswerSwitch.setChecked(false);
            }
            if (unknownCallerSwitch != null) {
                unknownCallerSwitch.setEnabled(false);
                unknownCallerSwitch.setChecked(false);
            }
            notificationsEnabled = false;
            tutorialsEnabled = false;
            overlayEnabled = false;
            locationEnabled = false;
            completedCallInContacts = false;
            missedCallInContacts = false;
            noAnswerInContacts = false;
            wicInContacts = false;
            contactsEnabled = false;
            showForContactTextView.setTextColor(disabledTextColor);
            firstTimeTextView.setTextColor(disabledTextColor);
            showUnknownCallerScreenTextView.setTextColor(disabledTextColor);
            realTimeCallerIdTextView.setTextColor(disabledTextColor);
            noAnswerTextView.setTextColor(disabledTextColor);

            if (snippetTextView != null) {
                snippetTextView.setTextColor(disabledTextColor);
            }
            if (completedCallTextView != null) {
                completedCallTextView.setTextColor(disabledTextColor);
            }
            // The re-opt-in dialog shows once each time all events go off: its flag is cleared
            // before showing and set back whenever any event is on. Confirm and back both start
            // the opt-out; the dialog cannot be cancelled otherwise.
            if (CalldoradoApplication.get(getApplicationContext()).getClientConfig().isReoptinDialogEnabled() && ViewUtils.isOptedIn(this)) {
                CalldoradoApplication.get(getApplicationContext()).getClientConfig().setReoptinDialogEnabled(false);
                final Dialog reoptinDialog = ViewUtils.createDialog(this, AppSettings.getInstance(this).noticeTitle, AppSettings.getInstance(this).reoptinMessage,
                        AppSettings.getInstance(this).reoptinButton, null, new ViewUtils.PermissionDialogCallback() {

                            @Override
                            public final void onConfirm(Dialog dialog) {

                                if (dialog != null) {
                                    dialog.dismiss();
                                    optOut();
                                }
                            }

                            @Override
                            public final void onCancel(Dialog dialog) {
                            }
                        });
                reoptinDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode,
                                         KeyEvent event) {
                        Logger2.debug(LOG_TAG, "back from reoptin/reactivate dialog");

                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            optOut();
                        }
                        return true;
                    }
                });
                reoptinDialog.setCancelable(false);
                reoptinDialog.show();
            }
            CalldoradoApplication.get(this);
            // Tells the application that caller ID is off; this happens on every call that finds
            // all events off.
            CalldoradoApplication.onCallerIdDisabled(this);
        } else {
            // A call event turned back on withdraws a queued opt-out event.
            pendingEvents.remove("settings_opt_out");
            CalldoradoApplication.get(getApplicationContext()).getClientConfig().setReoptinDialogEnabled(true);

            Logger2.debug(LOG_TAG, "Enable caller ID checkboxes");
            realTimeCallerIdSwitch.setEnabled(true);
            snippetSwitch.setEnabled(true);
            completedCallSwitch.setEnabled(true);
            firstTimeSwitch.setEnabled(true);
            if (noAnswerSwitch != null) {
                noAnswerSwitch.setEnabled(true);
            }
            if (unknownCallerSwitch != null) {
                unknownCallerSwitch.setEnabled(true);
            }

            showForContactTextView.setTextColor(CalldoradoApplication.get(this).getColorScheme().getTextColor());
            firstTimeTextView.setTextColor(CalldoradoApplication.get(this).getColorScheme().getTextColor());
            showUnknownCallerScreenTextView.setTextColor(CalldoradoApplication.get(this).getColorScheme().getTextColor());
            realTimeCallerIdTextView.setTextColor(CalldoradoApplication.get(this).getColorScheme().getTextColor());
            noAnswerTextView.setTextColor(CalldoradoApplication.get(this).getColorScheme().getTextColor());

        }

        //Disable Show Blocking and Show Personalized Ads clicklisteners
        LinearLayout blockCalledItemLayout = (LinearLayout) settingsContainer.findViewById(8106);

        LinearLayout dataResetItemLayout = (LinearLayout) settingsContainer.findViewById(8114);

        LinearLayout ownPersonalizedAdsItemLayout = (LinearLayout) settingsContainer.findViewById(8113);

        // The same all-off test makes the blocking, data reset and personalized-ads rows
        // unclickable and grey; each may be absent, hence the null checks. setClickable(true) adds
        // no listener, so a row built disabled stays without action.
        if (!missedCallEnabled && !completedCallEnabled && !noAnswerEnabled && !unknownCallerEnabled) {
            Logger2.debug(LOG_TAG, "Deactivate blocking, reset data & personalized");
            if (blockCalledItemLayout != null) {
                blockCalledItemLayout.setClickable(false);
            }
            if (dataResetItemLayout != null) {
                dataResetItemLayout.setClickable(false);
            }
            if (ownPersonalizedAdsItemLayout != null) {
                ownPersonalizedAdsItemLayout.setClickable(false);
            }

            if (blockCDOTextView != null) {
                blockCDOTextView.setTextColor(disabledTextColor);
            }
            if (blockItemTextView != null) {
                blockItemTextView.setTextColor(disabledTextColor);
            }
            if (personalizedAdsTitleTextView != null) {
                personalizedAdsTitleTextView.setTextColor(disabledTextColor);
            }
            if (dataResetTitleTextView != null) {
                dataResetTitleTextView.setTextColor(disabledTextColor);
            }
            if (personalizedAdsSubtitleTextView != null) {
                personalizedAdsSubtitleTextView.setTextColor(disabledTextColor);
            }
            if (dataResetSubtitleTextView != null) {
                dataResetSubtitleTextView.setTextColor(disabledTextColor);
            }
        } else {
            Logger2.debug(LOG_TAG, "Activate blocking, reset data & personalized");
            if (blockCalledItemLayout != null) {
                blockCalledItemLayout.setClickable(true);
            }
            if (dataResetItemLayout != null) {
                dataResetItemLayout.setClickable(true);
            }
            if (ownPersonalizedAdsItemLayout != null) {
                ownPersonalizedAdsItemLayout.setClickable(true);
            }

            if (blockCDOTextView != null) {
                blockCDOTextView.setTextColor(CalldoradoApplication.get(this).getColorScheme().getTextColor());
            }
            if (blockItemTextView != null) {
                blockItemTextView.setTextColor(CalldoradoApplication.get(this).getColorScheme().getTextColor());
            }
            if (personalizedAdsTitleTextView != null) {
                personalizedAdsTitleTextView.setTextColor(CalldoradoApplication.get(this).getColorScheme().getTextColor());
            }
            if (dataResetTitleTextView != null) {
                dataResetTitleTextView.setTextColor(CalldoradoApplication.get(this).getColorScheme().getTextColor());
            }
            if (personalizedAdsSubtitleTextView != null) {
                personalizedAdsSubtitleTextView.setTextColor(CalldoradoApplication.get(this).getColorScheme().getTextColor());
            }
            if (dataResetSubtitleTextView != null) {
                dataResetSubtitleTextView.setTextColor(CalldoradoApplication.get(this).getColorScheme().getTextColor());
            }
        }


        // Data reset is also greyed and made unclickable while the current time is not after the
        // activation date or the config reports it inactive, overriding what the branch above set.
        Date liTime = new Date(clientConfig.getActivationDate().getTime());
        Date currentTime = Calendar.getInstance(TimeZone.getDefault()).getTime();
        boolean deactivatedOnce = currentTime.after(liTime);


        if (!deactivatedOnce || !CalldoradoApplication.get(this).getClientConfig().isDataResetActive()) {
            Logger2.debug(LOG_TAG, "deactivated");
            if (dataResetTitleTextView != null) {
                dataResetTitleTextView.setTextColor(disabledTextColor);

            }
            if (dataResetSubtitleTextView != null) {
                dataResetSubtitleTextView.setTextColor(disabledTextColor);
            }
            if (dataResetItemLayout != null) {
                dataResetItemLayout.setClickable(false);
            }

        }


    }

    /**
     * Queues the opt-out event, which is removed again if a call event is re-enabled before
     * saving, and starts the opt-out flow with the configured screen list only when it contains
     * "settings", otherwise with null.
     */
    private void optOut() {
        pendingEvents.add("settings_opt_out");
        if (ViewUtils.contains(clientConfig.getOptOutScreens(), "settings")) {
            ViewUtils.startOptOut(SettingsActivity.this, clientConfig.getOptOutScreens());
        } else {
            ViewUtils.startOptOut(SettingsActivity.this, null);
        }
    }


    /**
     * gets current settings
     */

    private void loadSettings() {

        // On first use the per-package preferences get the XML attribute defaults plus a marker,
        // so this block runs once per install. The fields themselves always come from the client
        // config's Setting.
        if (!prefs.getBoolean("set_settings_from_xml", false)) {
            //Take or set settings from XML attributes
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("set_settings_from_xml", true);
            XMLAttributes attributes = XMLAttributes.getInstance(this);
            editor.putBoolean("wic", attributes.isWic());
            editor.putBoolean("wic_in_contacts", attributes.isWicInContacts());
            editor.putBoolean("redial", attributes.isRedial());
            editor.putBoolean("redial_in_contacts", attributes.isRedialInContacts());
            editor.putBoolean("missed_call", attributes.isMissedCall());
            editor.putBoolean("missed_call_in_contacts", attributes.isMissedCallInContacts());
            editor.putBoolean("completed_call", attributes.isCompletedCall());
            editor.putBoolean("completed_call_in_contacts", attributes.isCompletedCallInContacts());
            editor.putBoolean("unknown_caller", attributes.isUnknownCaller());
            editor.putBoolean("location_enabled", attributes.isLocationEnabled());
            editor.putBoolean("tutorials_enabled", attributes.isTutorialsEnabled());
            editor.apply();
        }

        // Every field below is overwritten from the stored Setting, so local changes not yet saved
        // are lost when refreshSwitches reloads.
        Setting currentSettings = CalldoradoApplication.get(this).getClientConfig().getSetting();

        wicEnabled = currentSettings.isWic();
        wicInContacts = currentSettings.isWicInContacts();
        noAnswerEnabled = currentSettings.isNoAnswer();
        noAnswerInContacts = currentSettings.isNoAnswerInContacts();
        missedCallEnabled = currentSettings.isMissedCall();
        missedCallInContacts = currentSettings.isMissedCallInContacts();
        completedCallEnabled = currentSettings.isCompletedCall();
        completedCallInContacts = currentSettings.isCompletedCallInContacts();
        unknownCallerEnabled = currentSettings.isUnknownCaller();
        locationEnabled = currentSettings.isLocationEnabled();
        tutorialsEnabled = currentSettings.isTutorialsEnabled();
        notificationsEnabled = currentSettings.isNotificationsEnabled();

        Logger2.debug(LOG_TAG, "Settings: " + currentSettings.toString());

        // The overlay permission still has to be requested
        if (ViewUtils.shouldRequestOverlay(SettingsActivity.this)) {
            // A still-needed overlay permission forces the real-time row, its contacts flag and
            // overlayEnabled off, whatever was stored.
            Logger2.debug(LOG_TAG, "shouldRequestOverlay = " + ViewUtils.shouldRequestOverlay(this));
            //wic should then be false
            wicEnabled = false;
            wicInContacts = false;
            overlayEnabled = false;
        }

        // contactsEnabled is derived: with missed, completed or no-answer on, it is true when any
        // in-contacts flag is true. With only unknown caller on it is false; with all four events
        // off, real-time, location, tutorials and notifications are forced off too. E.g. missed
        // on, all in-contacts flags false gives false.
        if (missedCallEnabled || completedCallEnabled || noAnswerEnabled) {

            contactsEnabled = wicInContacts || noAnswerInContacts || missedCallInContacts || completedCallInContacts;

        } else {
            Logger2.debug(LOG_TAG, "mShow_unknown_caller = " + unknownCallerEnabled);
            if (unknownCallerEnabled) {
                contactsEnabled = false;

            } else {
                wicEnabled = false;
                locationEnabled = false;
                tutorialsEnabled = false;
                notificationsEnabled = false;
                contactsEnabled = false;
            }
        }
    }

    /**
     * loads the interstitial for the given zone
     */
    private void showInterstitial(String zone) {

        // When interstitials are not allowed now, nothing loads and only the row states are
        // refreshed.
        if (!InterstitialManager.isInterstitialAllowed(this, false)) {
            updateCheckboxStates();
            return;
        }

        AdZoneList zoneList = CalldoradoApplication.get(this).getAdConfig().getZoneList();

        final InterstitialManager interstitialManager = InterstitialManager.getInstance(this);
        interstitialManager.setContext(this);


        // Only zones present in the ad config load. The enter zone shows the loading overlay and
        // is shown by this screen; the exit zone is only loaded here and shown by
        // InterstitialManager.show on back.
        if (zoneList != null && zoneList.hasZone(zone)) {
            Logger2.debug(LOG_TAG, "Zonelist size is: " + zoneList.size() + " long");
            Logger2.debug(LOG_TAG, "Loading zone = " + zone);

            if ("settings_enter_interstitial".equals(zone)) {
                Logger2.debug(LOG_TAG, "il has result for zone zone");

                // The overlay covers the list until the ad closes or fails, so no switch can be
                // used while it loads.
                loadingOverlay.setVisibility(View.VISIBLE);
                interstitialManager.load(zone, new InterstitialLoadCallback() {
                    @Override
                    public void onReady() {

                        Logger2.info(LOG_TAG, "Enter interstitial ready");
                        // Set as soon as a loader is ready; onSaveInstanceState stores it so a
                        // recreated screen does not load the enter ad again.
                        interstitialEntered = true;
                        final InterstitialLoaderList il = interstitialManager.getLoaderList();
                        final InterstitialLoader loader = il.findLoader(zone);
                        if (loader != null) {
                            Logger2.debug(LOG_TAG, "List not null, setting interface");
                            loader.setListener(new InterstitialListener() {
                                @Override
                                public void onClosed() {

                                    Logger2.debug(LOG_TAG, "Interstitial closed");
                                    // Closing destroys the loader and removes it from the list,
                                    // then hides the overlay and refreshes the row states.
                                    loader.destroy();
                                    il.remove(loader);
                                    loadingOverlay.setVisibility(View.GONE);
                                    updateCheckboxStates();
                                }

                                @Override
                                public void onFailed(int errorCode) {
                                    Logger2.warn(LOG_TAG, "onAdFailedToLoad errorcode = " + errorCode);
                                    loadingOverlay.setVisibility(View.GONE);
                                    // A failure hides the overlay and sets interstitialTimedOut,
                                    // so neither onLoaded nor the timer shows the ad later; it
                                    // also cancels the ad loader of the aftercall enter zone if
                                    // one exists.
                                    interstitialTimedOut = true;
                                    final InterstitialLoader ilr = InterstitialManager.getInstance(SettingsActivity.this).getLoader("aftercall_enter_interstitial");
                                    if (ilr != null) {
                                        ilr.getAdLoader().cancel();
                                    }
                                    updateCheckboxStates();
                                }

                                @Override
                                public void onLoaded() {
                                    // The ad is shown here only if the one-second timer below has
                                    // set interstitialReady and no failure has set
                                    // interstitialTimedOut; an earlier load is shown by the timer.
                                    if (!interstitialReady) {
                                        enterLoadedBeforeReady = true;
                                    } else {
                                        if (!interstitialTimedOut) {
                                            boolean loaded = loader.show();
                                            Logger2.debug(LOG_TAG, "looooaded = " + loaded);
                                            interstitialLoaded = true;
                                        } else {
                                            Logger2.debug(LOG_TAG, "Interstitial timed out. Not " +
                                                    "showing interstitial");
                                        }
                                    }
                                }
                            });
                        } else {
                            Logger2.warn(LOG_TAG, "ISL = null");
                        }

                    }

                    @Override
                    public void onFailed() {
                        // hide the loading overlay
                        loadingOverlay.setVisibility(View.GONE);
                        // Failure before a loader is ready: hides the overlay and marks the load
                        // timed out; unlike the listener's failure path, the row states are not
                        // refreshed here.
                        interstitialTimedOut = true;
                        final InterstitialLoader ilr = InterstitialManager.getInstance(SettingsActivity.this).getLoader("aftercall_enter_interstitial");

                        if (ilr != null && ilr.getAdLoader() != null) {

                            ilr.getAdLoader().cancel();
                        }
                    }
                });

                // After one second, the enter interstitial is marked ready unless one has already
                // been shown, and an ad that finished loading earlier is shown now.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Example: an ad that loads at 600 ms sets enterLoadedBeforeReady, and
                        // this timer shows it at 1000 ms; an ad that loads at 1500 ms finds
                        // interstitialReady already set and is shown by onLoaded.
                        if (!interstitialLoaded) {
                            Logger2.debug(LOG_TAG, "Not loaded after 1000 ms. Setting ready here.");
                            interstitialReady = true;
                            if (enterLoadedBeforeReady && !interstitialTimedOut) {
                                InterstitialLoader earlyLoader = interstitialManager.getLoaderList().findLoader(zone);
                                if (earlyLoader != null) {
                                    interstitialLoaded = true;
                                    earlyLoader.show();
                                }
                            }
                        } else {
                            Logger2.debug(LOG_TAG, "Already loaded within 1000 ms.");
                        }
                    }
                }, 1000L);
            } else if ("settings_exit_interstitial".equals(zone)) {
                //here we will create exit interstitial
                interstitialManager.load(zone, new InterstitialLoadCallback() {

                    @Override
                    public void onReady() {
                        Logger2.info(LOG_TAG, "Exit interstitial ready");

                        // The exit loader only gets a close handler that destroys it and removes
                        // it from the list; failure and load need no action because showing
                        // happens in InterstitialManager.show.
                        final InterstitialLoaderList il = interstitialManager.getLoaderList();
                        if (il != null && il.findLoader(zone) != null) {
                            Logger2.debug(LOG_TAG, "Getting loader from list");

                            final InterstitialLoader loader = il.findLoader(zone);
                            if (loader != null) {
                                Logger2.debug(LOG_TAG, "List not null, setting interface");
                                loader.setListener(new InterstitialListener() {

                                    @Override
                                    public void onClosed() {
                                        Logger2.debug(LOG_TAG, "Interstitial closed");
                                        loader.destroy();
                                        il.remove(loader);
                                    }

                                    @Override
                                    public void onFailed(int i) {
                                    }

                                    @Override
                                    public void onLoaded() {
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onFailed() {
                        Logger2.info(LOG_TAG, "Exit interstitial failed");
                    }
                });
            }

            Logger2.debug(LOG_TAG, "Loading " + zone);
        } else {
            Logger2.warn(LOG_TAG, "All zones are null or no interstitial zones detected");
        }
    }


    @Override
    public void onBackPressed() {
        // Saves before showing the exit interstitial, so the stored settings are current even
        // while the ad covers the screen; onStop then finds the flag cleared.
        saveSettingsIfChanged();
        InterstitialManager.show(this, "settings_exit_interstitial");
        super.onBackPressed();

    }

    /**
     * Broadcasts the settings that differ between the old and the new settings
     *
     * @param oldSettings - settings before change taking place
     * @param newSettings - current settings
     */
    private void sendSettingsChangedBroadcast(Setting oldSettings, Setting newSettings) {

        // The broadcast is limited to this app's package. Only keys whose value changed are put,
        // carrying the new values; the notifications flag is not compared. An unchanged Setting
        // still sends the intent with an empty map.
        Intent settingsIntent = new Intent();
        settingsIntent.setPackage(getPackageName());
        settingsIntent.setAction("com.sdk.event.settings");
        HashMap<String, Boolean> hashMap = new HashMap<>();

        // Comparing the String.valueOf forms gives the same result as comparing the two booleans.
        if (!String.valueOf(oldSettings.isWic()).equals(String.valueOf(newSettings.isWic()))) {
            hashMap.put("RealTimeCallerId", newSettings.isWic());
        }
        if (!String.valueOf(oldSettings.isWicInContacts()).equals(String.valueOf(newSettings.isWicInContacts()))) {
            hashMap.put("RealTimeCallerIdInPhonebook", newSettings.isWicInContacts());
        }
        if (!String.valueOf(oldSettings.isCompletedCall()).equals(String.valueOf(newSettings.isCompletedCall()))) {
            hashMap.put("CompletedCall", newSettings.isCompletedCall());
        }
        if (!String.valueOf(oldSettings.isCompletedCallInContacts()).equals(String.valueOf(newSettings.isCompletedCallInContacts()))) {
            hashMap.put("CompletedCallInPhonebook", newSettings.isCompletedCallInContacts());
        }
        if (!String.valueOf(oldSettings.isLocationEnabled()).equals(String.valueOf(newSettings.isLocationEnabled()))) {
            hashMap.put("Location", newSettings.isLocationEnabled());
        }
        if (!String.valueOf(oldSettings.isMissedCall()).equals(String.valueOf(newSettings.isMissedCall()))) {
            hashMap.put("MissedCall", newSettings.isMissedCall());
        }
        if (!String.valueOf(oldSettings.isMissedCallInContacts()).equals(String.valueOf(newSettings.isMissedCallInContacts()))) {
            hashMap.put("MissedCallInPhonebook", newSettings.isMissedCallInContacts());
        }
        if (!String.valueOf(oldSettings.isNoAnswer()).equals(String.valueOf(newSettings.isNoAnswer()))) {
            hashMap.put("NoAnswer", newSettings.isNoAnswer());
        }
        if (!String.valueOf(oldSettings.isNoAnswerInContacts()).equals(String.valueOf(newSettings.isNoAnswerInContacts()))) {
            hashMap.put("NoAnswerInPhonebook", newSettings.isNoAnswerInContacts());
        }
        if (!String.valueOf(oldSettings.isUnknownCaller()).equals(String.valueOf(newSettings.isUnknownCaller()))) {
            hashMap.put("UnknownCaller", newSettings.isUnknownCaller());
        }
        if (!String.valueOf(oldSettings.isTutorialsEnabled()).equals(String.valueOf(newSettings.isTutorialsEnabled()))) {
            hashMap.put("tutorials", newSettings.isTutorialsEnabled());
        }
        settingsIntent.putExtra("settingsMap", hashMap);
        Logger2.debug(LOG_TAG, "Changes detected = " + settingsIntent.toString());
        // From API 26 the send goes through IntentSender.sendBroadcast instead of the activity's
        // own sendBroadcast.
        if (Build.VERSION.SDK_INT >= 26) {
            IntentSender.sendBroadcast(this, settingsIntent);
        } else {
            sendBroadcast(settingsIntent);
        }

    }

    @Override
    protected void onDestroy() {
        // Unbinds only when the connection reported itself connected.
        if (adServiceBound) {
            unbindService(adServiceConnection);
        }
        // Unregistered on every destroy, whether or not onCreate registered it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reoptinReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Counted after the superclass pause so onResume can tell a return from the first start.
        pauseCount++;
    }

    @Override
    protected void onResume() {

        super.onResume();
        // After any pause, returning loads a fresh enter interstitial through loadInterstitial if
        // interstitials are allowed now.
        if (InterstitialManager.isInterstitialAllowed(this, false) && pauseCount > 0) {
            loadInterstitial("settings_enter_interstitial");
        }
    }

    // decodes a string stored in encodedStrings
    private static String decode(int lengthFactor, byte offset, byte start) {
        // Builds a string of 9*lengthFactor+14 bytes: the first byte is 6*start+97, and each next
        // byte is the previous one plus the next table byte minus 8, reading from index
        // 22*offset+4. Bytes become chars with a zero high byte through String(byte[], int).
        int value = 6 * start;
        value += 97;
        int length = 9 * lengthFactor;
        length += 14;
        byte[] data = encodedStrings;
        int position = 0;
        int dataIndex = 22 * offset;
        dataIndex += 4;
        byte[] result = new byte[length];
        int previous = 0;
        int step = 0;
        int emit;
        if (data == null) {
            previous = value;
            step = dataIndex;
            emit = 0;
        } else {
            emit = 1;
        }
        while (true) {
            if (emit != 0) {
                result[position] = (byte) value;
                if (++position == length) {
                    return new String(result, 0);
                }
                previous = value;
                step = data[dataIndex];
                emit = 0;
                continue;
            }
            dataIndex++;
            value = previous + step - 8;
            emit = 1;
        }
    }

    private static void initStrings() {
        // Runs once from the static initializer, so decode and onCreate always find the table and
        // seed filled.
        encodedStrings = new byte[]{62, -122, -113, -78, 21, -2, 22, 5, 2, 3, -46, 61, 20, 7, 14, -7, 17, 14, -62, 29, 52, 7, 14,
                -7, 27, 4, 6, 23, -28, 25, 10, 16, -2, 14, 6, -15, 27, 20, 0};
        stringSeed = 211;
    }

    // rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure turns the cast to T into a cast to Throwable, so any throwable, checked or not,
        // is thrown without a throws clause. The declared RuntimeException return lets callers
        // write throw rethrow(e), so the statement ends the path.
        throw (T) thrown;
    }
}
