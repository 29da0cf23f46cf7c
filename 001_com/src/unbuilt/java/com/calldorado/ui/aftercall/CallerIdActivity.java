/*
 * Runs the screen shown after a phone call. onCreate first reads the call and lookup state from
 * the shared session config and the phone-state object. It then builds the caller card and window
 * colors, starts interstitial loads, sends one-time and per-show statistics, and observes the ads
 * manager's ad list so a rendered native ad view can be handed to AftercallViewModel. Caller-card
 * and carousel actions (call, SMS, save, edit, block) come back into public methods here; these
 * launch system screens or permission requests whose results return through
 * onRequestPermissionsResult and onActivityResult, matched by request code. Foreground time is
 * measured from each onResume to onPause, the home-press handler or onDestroy, then reported once.
 * A static instance and a static lock are shared by every instance, and onDestroy hands most of
 * its cleanup to a single-thread executor.
 */
package com.calldorado.ui.aftercall;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.appvestor.adssdk.ads.model.ads.AdMobNativeAdModel;
import com.appvestor.adssdk.ads.model.ads.AdModel;
import com.appvestor.adssdk.ads.model.ads.ApplovinNativeAdModel;
import com.appvestor.adssdk.ads.model.ads.GamMrecAdModel;
import com.appvestor.adssdk.ads.model.ads.GamNativeAdModel;
import com.appvestor.adssdk.ads.model.ads.NoAdAvailable;
import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.ThirdPartyLibraries;
import com.calldorado.ad.AdLoadingJobService;
import com.calldorado.ad.AdResultSet;
import com.calldorado.ad.data_models.AdZoneList;
import com.calldorado.android.R;
import com.calldorado.badge.HomeKeyWatcher;
import com.calldorado.blocking.BlockDbHandler;
import com.calldorado.blocking.data_models.BlockObject;
import com.calldorado.configs.AdConfig;
import com.calldorado.configs.Configs;
import com.calldorado.receivers.chain.SpamReceiverWorker;
import com.calldorado.search.Search;
import com.calldorado.search.contact.ContactApi;
import com.calldorado.search.data_models.Contact;
import com.calldorado.search.data_models.Item;
import com.calldorado.search.data_models.Phone;
import com.calldorado.stats.StatsManager;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.BaseActivity;
import com.calldorado.ui.OverlayGuideActivity;
import com.calldorado.ui.aftercall.card_views.CardCallerInfo;
import com.calldorado.ui.aftercall.fragments.AftercallFragment;
import com.calldorado.ui.aftercall.AftercallViewModel;
import com.calldorado.ui.aftercall.weather.WeatherFragment;
import com.calldorado.ui.debug_dialog_items.DebugActivity;
import com.calldorado.ui.dialogs.DialogHandler;
import com.calldorado.ui.dialogs.OnUndoClickCallback;
import com.calldorado.ui.settings.SettingsActivity;
import com.calldorado.ui.settings.data_models.Setting;
import com.calldorado.ui.settings.data_models.SettingFlag;
import com.calldorado.ui.views.CarouselView;
import com.calldorado.ui.views.SvgFontView;
import com.calldorado.ui.views.custom.CalldoradoCustomView;
import com.calldorado.ui.wic.DialogLayout;
import com.calldorado.util.AdManagerUtils;
import com.calldorado.util.CampaignUtil;
import com.calldorado.util.CdoNetworkManager;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.DeviceUtil;
import com.calldorado.util.GenericCompletedListener;
import com.calldorado.util.IntentUtil;
import com.calldorado.util.NotificationUtil;
import com.calldorado.util.PermissionsUtil;
import com.calldorado.util.SnackbarUtil;
import com.calldorado.util.StringUtil;
import com.calldorado.util.TelephonyUtil;
import com.calldorado.util.UpgradeUtil;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdChainReceiver;
import unnamed.AdEvent;
import unnamed.BlockCallController;
import unnamed.BlockMethodHelper;
import com.calldorado.ui.aftercall.CallHistoryManager;
import unnamed.CallLogNumberStore;
import unnamed.CardScreen;
import unnamed.ClogLogger;
import unnamed.ErrorLogger;
import com.calldorado.ui.aftercall.HomeKeyLocker;
import unnamed.InterstitialManager;
import unnamed.InvestigationUtil;
import unnamed.LocalizedStrings;
import unnamed.NewsImageLoader;
import unnamed.PackageAllowlistChecker;
import unnamed.PermissionUtil;
import unnamed.RemoteConfigManager;
import unnamed.ReportingClient;
import unnamed.SettingsManager;
import unnamed.StatsRequestPayload;
import unnamed.ViewPropertyCompat;
import unnamed.VisibleItem;

public class CallerIdActivity extends BaseActivity implements AdChainReceiver, CdoNetworkManager.CdoNetworkListener {
    public static final String TAG = "CallerIdActivity";
    /**
     * Set to the newest activity in onCreate and not reset elsewhere in this class. getInstance
     * returns it, and the block, contact and permission helpers below pass it as their context.
     */
    private static CallerIdActivity instance;
    /**
     * Seven dp converted to pixels in setupBackgroundAndContact. The layout callback uses it as
     * the collapsed height when it computes scrollFraction.
     */
    private static int marginPx;
    /**
     * Static, so the check-and-set in requestOverlayPermission runs for one caller at a time, even
     * across two live instances of this activity.
     */
    private static ReentrantLock overlayLock = new ReentrantLock();
    /**
     * Screen type code. It starts at 6 and is replaced by search.getCallType in loadSearchState.
     * It becomes 8 for spam items and 5 in reportSpamNumber for numbers that are not spam.
     * getCallTypeLabel maps 1 to latest, 2 to completed, 3 to missed, and 4 or 5 to no answer. For
     * 6 and 8 it picks a label from the call's direction and completion.
     */
    private int callType = 6;
    private Search search;
    private Item item;
    /**
     * Copied from the first search item's isVerified flag. It is passed on to call history and to
     * the carousel.
     */
    private boolean itemVerified;
    private boolean isIncoming;
    private boolean isCompletedCall;
    private boolean isInContacts = false;
    /**
     * True only when the first search item reports spam. It selects spam colors for the status
     * bar, the arrow and the gradient, and the spam title on the caller card.
     */
    private boolean isSpamCall = false;
    /**
     * Comes from PackageAllowlistChecker on this package name. When true, blocking uses the
     * call-log number map instead of BlockDbHandler, and sendSms sends without checking SEND_SMS.
     */
    private boolean isDefaultDialer = false;
    private CardScreen cardScreen = null;
    /**
     * Untyped list of VisibleItem entries. After a first contact save, onActivityResult replaces
     * the first entry of type 410 with a newly built carousel.
     */
    private ArrayList adViewList = new ArrayList<>();
    boolean manualSearch;
    private com.calldorado.ad.AdLoader2 interstitialManager;
    private boolean hasAdLoaded = false;
    private boolean fromOverlayActivity = false;
    /**
     * Captured once in onCreate. onStart uses it together with adFilled and the second start to
     * decide on key locking, then clears it so that branch runs at most once.
     */
    private boolean isDeviceLockedAtStart = false;
    private String contactName;
    private CalldoradoApplication calldoradoApp;
    ViewGroup rootLayout;
    String phoneNumber;
    private String formattedNumber;
    private ArrayList permissionList;
    private String permissionStatus;
    private String requestOrigin;
    private int resumeCount = 0;
    private AdResultSet adResultSet;
    /**
     * Random value from 0 to 99, drawn once per activity. It is compared with the configured
     * home-key-lock percentage: with a percentage of 30, values 0 to 29 lock, so about 30 in 100
     * screens lock.
     */
    private int randomOffset = 0;
    private HomeKeyLocker homeKeyLocker;
    private Handler unlockHandler;
    private Runnable unlockRunnable;
    /**
     * Counts onStart calls. The key-lock branch runs only when it equals exactly 2.
     */
    private int startCount;
    /**
     * Incremented on every onPause. Once it is above zero, each onResume retries the enter
     * interstitial.
     */
    private int pauseCounter = 0;
    boolean saveClicked = false;
    private CardCallerInfo contactCard;
    private CollapsingToolbarLayout collapsingToolbar;
    private boolean isAnimating = true;
    private DialogLayout smsDialogLayout;
    private WindowManager windowManager;
    /**
     * Remembers which background updateBackgroundForScroll last applied to callLayout, so the
     * drawable changes only when the fraction crosses 0.46.
     */
    private boolean isBackgroundDark = false;
    private RelativeLayout phoneImageLayout;
    private ImageView appLogoView;
    private View callLayout;
    private View topContainer;
    private TextView contactNameMini;
    private View shadowView;
    private CarouselView carouselView;
    /**
     * True when the intent carries triggerAcFromHost. The app-icon click then acts as back instead
     * of opening the launcher activity, and the reminder notification is not scheduled.
     */
    private boolean triggeredFromHost = false;
    /**
     * Wall-clock time when this screen was created. Notification launches overwrite it from the
     * intent. The caller card uses it as the call end time, and the timing logs use it as their
     * base.
     */
    public long aftercallTime;
    boolean adUpdateRegistered = false;
    private Dialog smsDialog = null;
    private Configs configs;
    private String searchPhoneNumber = "";
    /**
     * Set just before SEND_SMS is requested: false when the system would show a rationale, true
     * otherwise. After a denial with no rationale, only a true value opens the dialog that leads
     * to app settings.
     */
    private boolean showSmsRationale = true;
    private boolean searchFromWic = false;
    private long clickStartTime;
    /**
     * Click-time thresholds in milliseconds, read from AdConfig in onCreate. logAccidentalClick
     * compares the time since clickStartTime against the limit and against the min and max pair.
     */
    private int accidentalClickLimit;
    private int accidentalClickMax;
    private int accidentalClickMin;
    private AdConfig.AdClickBehaviour adClickBehaviour;
    /**
     * Simple name of the fragment last committed by showFragment. It starts as AftercallFragment,
     * so the back callback treats the first screen as the main one.
     */
    private String currentFragmentName = AftercallFragment.class.getSimpleName();
    /**
     * logAccidentalClick reports only while this is true and clears it first, so each click is
     * classified once.
     */
    private boolean adClicked = false;
    /**
     * Both are read from SystemClock.elapsedRealtime, so changes to the wall clock do not affect
     * them. accumulateForegroundTime subtracts resume from pause.
     */
    long pauseElapsed = 0L;
    long resumeElapsed = 0L;
    /**
     * Seconds in the foreground, summed over every resume-to-pause span. The home-press path or
     * onDestroy sends it and then resets it to zero.
     */
    private double totalForegroundTime;
    SharedPreferences timeWrapPrefs;
    double foregroundDuration = 0.0;
    private HomeKeyWatcher homeKeyWatcher;
    /**
     * isStopped is set in onStop and cleared in onResume. When the home-press or destroy path
     * finds it false, the current span has not been counted yet. That path then counts it and sets
     * isDestroying, which keeps onPause from adding it a second time.
     */
    boolean isStopped = false;
    boolean isDestroying = false;
    long callDuration = 0L;
    boolean fromNotification = false;
    /**
     * Call state taken from the application, or parsed from the intent JSON on a notification
     * launch. loadSearchState reads direction, completion and fallback numbers from it.
     */
    private BlockCallController phoneStateData;
    public boolean pausedFromQuickSms = false;
    private Contact editedContact = null;
    private boolean contactChanged = false;
    /**
     * Set when the home-press path has already reported a no-fill, so onDestroy does not report it
     * again.
     */
    private boolean noFillReported;
    private Dialog overlayDialog;
    private long lastClickTime = 0L;
    private boolean darkModeEnabled;
    private boolean fromOverlayNotification = false;
    /**
     * Lets the first onResume of an overlay-notification launch in variant 1 pass without action.
     * Later resumes check the permission and send the deferred shown stats.
     */
    private boolean overlayResumed = false;
    private CalldoradoCustomView customView;
    private AdModel nativeAdModel;
    private String adUnitId = "";
    /**
     * Set only in onAdFilled. It gates the no-fill reports, the LayoutReady event payload and the
     * onStart key lock.
     */
    private boolean adFilled;
    private AdClickOverlay adOverlay;
    AftercallViewModel viewModel;
    /**
     * Back press is handled in priority order. An SMS layout added to the window is removed first.
     * Otherwise the weather fragment returns to the aftercall fragment. Only from the aftercall
     * fragment does back leave the screen through the exit interstitial.
     */
    private final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            ClogLogger.debug(CallerIdActivity.TAG, "t3");
            // The layout reference is cleared even when removeView throws. The next back press
            // then moves on to the fragment or exit case instead of failing again.
            if (CallerIdActivity.this.windowManager != null && CallerIdActivity.this.smsDialogLayout != null) {
                ClogLogger.debug(CallerIdActivity.TAG, "removing sms dialog");
                try {
                    ClogLogger.debug(CallerIdActivity.TAG, "t0");
                    CallerIdActivity.this.windowManager.removeView(CallerIdActivity.this.smsDialogLayout);
                    ClogLogger.debug(CallerIdActivity.TAG, "t1calleridactivity");
                    CallerIdActivity.this.smsDialogLayout = null;
                } catch (Exception exception) {
                    ClogLogger.debug(CallerIdActivity.TAG, "t2");
                    CallerIdActivity.this.smsDialogLayout = null;
                    exception.printStackTrace();
                }
            } else if (CallerIdActivity.this.currentFragmentName.equals(WeatherFragment.class.getSimpleName())) {
                CallerIdActivity.this.showFragment(AftercallFragment.class);
            } else {
                CallerIdActivity.releaseContext(CallerIdActivity.this);
                CallerIdActivity.this.exitWithInterstitial();
            }
        }
    };
    private boolean overlayPermissionPending = true;
    private CoordinatorLayout snackbarLayout;
    private Snackbar snackbar;
    private boolean snackbarActionClicked = true;
    private Thread overlayWatchThread;
    private boolean overlayRequested = false;
    /**
     * Registered only when loadSearchState finds no search yet. On the first broadcast it
     * unregisters itself, runs loadSearchState again against the session config and pushes the
     * result to the card and view model. The broadcast is delivered after onCreate has returned,
     * and by then contactCard has been built.
     */
    private BroadcastReceiver searchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent baseIntent) {
            ClogLogger.debug(CallerIdActivity.TAG, "Search received");
            LocalBroadcastManager.getInstance(CallerIdActivity.this).unregisterReceiver(CallerIdActivity.this.searchReceiver);
            CallerIdActivity.this.loadSearchState();
            CallerIdActivity.this.contactCard.update(CallerIdActivity.this.search);
            CallerIdActivity.this.viewModel.dispatch(new AftercallViewModel.Event.SearchLoaded(CallerIdActivity.this.search));
        }
    };
    private BroadcastReceiver callLogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent baseIntent) {
            // A missing extra gives -1, which is passed to the card unchanged.
            int callDuration = baseIntent.getIntExtra("CALL_LOG_BROADCAST_EXTRA", -1);
            ClogLogger.debug(CallerIdActivity.TAG, "Call log received with a call duration of: " + callDuration);
            // Unregistered after one broadcast. onResume registers it again, so each resume can
            // accept one more call-log update.
            LocalBroadcastManager.getInstance(CallerIdActivity.this).unregisterReceiver(CallerIdActivity.this.callLogReceiver);
            CallerIdActivity.this.contactCard.updateCallLogInfo(callDuration);
        }
    };
    /**
     * Guards calculateAnimationMargins, so the measurements are taken once on the first global
     * layout pass, although the listener fires on every pass.
     */
    private boolean marginsCalculated = false;
    private AppCompatTextView nameTextView;
    private boolean isContactViewHidden = false;
    private int centerOffset;
    private int callLayoutHeight;
    /**
     * Where the collapsing call layout sits between collapsed (0) and full height (1). For
     * example, with marginPx 21, a full height of 421 and an offset of 301: (301-21)/(421-21) =
     * 0.7.
     */
    private double scrollFraction = 0.0;
    ViewGroup.LayoutParams callLayoutParams;
    /**
     * Makes reportSpamNumber enqueue its worker at most once per activity.
     */
    boolean spamWorkQueued = false;
    /**
     * Registered for DARK_MODE_EVENT in onCreate and unregistered in the onDestroy executor. It
     * sends the current darkModeEnabled field to the view model; it does not read the setting
     * again.
     */
    BroadcastReceiver darkModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CallerIdActivity.this.viewModel.dispatch(new AftercallViewModel.Event.DarkModeChanged(CallerIdActivity.this.darkModeEnabled));
        }
    };

    //Metodo que regresa con un interstitial
    private void exitWithInterstitial() {
        // Sends the back-click stat, shows the exit interstitial and resets exit state. If any
        // step throws, the catch requests the interstitial once more. finish runs on both paths,
        // so the screen always closes.
        try {
            StatsReceiver.broadcastStats(this, "aftercall_click_back_active", null);
            ClogLogger.debug(TAG, "exit inter 1");
            InterstitialManager.showInterstitial(this, "aftercall_exit_interstitial");
            handleExitState();
        } catch (Exception e) {
            InterstitialManager.showInterstitial(this, "aftercall_exit_interstitial");
        }
        finish();
    }

    //Reset and close ads
    private void handleExitState() {
        // Closes the view model's current state first. If the EULA was never accepted while ads
        // were on, it records when it was ignored and turns ads off. onDestroy repeats this check,
        // but adsOnOff is 0 by then, so the event fires at most once.
        viewModel.dispatch(AftercallViewModel.Event.Close.INSTANCE);
        if (!calldoradoApp.getConfigs().getAftercallConfig().isEulaAccepted() && calldoradoApp.getConfigs().getAftercallConfig().getAdsOnOff() == 1) {
            calldoradoApp.getConfigs().getClientConfig().setEulaIgnoredTime(System.currentTimeMillis());
            calldoradoApp.getConfigs().getAftercallConfig().setAdsOnOff(0);
            IntentUtil.sendFirebaseEventIfPossible(this, "WB_User_EULA_Ignored", IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, "");
        }
        // adOverlay is only reset when it exists; it is also paused and resumed with the activity.
        if (adOverlay != null) {
            adOverlay.reset();
        }
    }

    //Crea las snackbars
    private void showActionSnackbar() {
        // Makes the coordinator visible before the snackbar is built, because the snackbar is
        // anchored to that layout.
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootLayout.findViewById(R.id.cdo_snackbar_cl);
        this.snackbarLayout = coordinatorLayout;
        coordinatorLayout.setVisibility(View.VISIBLE);
        Snackbar make = Snackbar.make(this.snackbarLayout, LocalizedStrings.getInstance(this).overlayPermissionSnackbarText, -2);
        this.snackbar = make;
        // The action clears snackbarActionClicked before starting the overlay request, so the
        // dismiss callback can tell that this dismissal came from the action.
        make.setAction(LocalizedStrings.getInstance(this).overlayPermissionActionText, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallerIdActivity.this.snackbarActionClicked = false;
                CallerIdActivity.this.requestOverlayPermission();
            }
        });
        this.snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                super.onDismissed(transientBottomBar, event);
                // Logs only when the action was not tapped, since the tap sets the flag to false.
                if (CallerIdActivity.this.snackbarActionClicked) {
                    ClogLogger.debug(CallerIdActivity.TAG, "onDismissed: DISMISSED");
                }
            }

            @Override
            public void onShown(Snackbar transientBottomBar) {
                super.onShown(transientBottomBar);
                ClogLogger.debug(CallerIdActivity.TAG, "onShown: SHOWN");
            }
        });
        this.snackbar.show();
    }

    private void requestOverlayPermission() {
        ClogLogger.debug(TAG, "requestOverlay: " + this.overlayRequested);
        // The lock is held from the check through setting overlayRequested, so two concurrent
        // callers cannot both start the settings screen and a watcher thread.
        overlayLock.lock();
        // Acts only on API 23 and above, only once until the next onResume clears
        // overlayRequested, and only while the overlay permission is missing.
        if (Build.VERSION.SDK_INT >= 23 && !this.overlayRequested && !PermissionUtil.canDrawOverlays(this)) {
            StatsReceiver.broadcastNotificationsStats(this, "overlay_permission_notification_overlay_shown_first");
            ClogLogger.debug(TAG, "onClick: Request overlay");
            Intent lIntent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + getPackageName()));
            lIntent.addFlags(1073741824);
            // Request code 11553 comes back in onActivityResult, which clears
            // overlayPermissionPending and ends the watcher loop.
            startActivityForResult(lIntent, 11553);
            // The guide activity is posted 300 ms after the settings intent is started.
            launchOverlayGuide();
            this.overlayPermissionPending = true;
            // Polls for the overlay permission and brings the aftercall back once it is granted
            this.overlayWatchThread = new Thread() {
                @Override
                public void run() {
                    // Polls every 200 ms for at most 100 rounds, about 20 seconds. It stops early
                    // when the permission appears or when onActivityResult clears
                    // overlayPermissionPending.
                    int counter = 0;
                    while (!Settings.canDrawOverlays(CallerIdActivity.this) && CallerIdActivity.this.overlayPermissionPending && counter < 100) {
                        counter++;
                        try {
                            ClogLogger.debug(CallerIdActivity.TAG, "run: still no permission");
                            Thread.sleep(200L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Relaunches only if the loop ended because the permission appeared: pending
                    // is still true and the counter is below 100. For example, a grant after 3
                    // seconds leaves the counter near 15 and starts this activity again. A timeout
                    // leaves the counter at 100, and nothing happens.
                    if (CallerIdActivity.this.overlayPermissionPending && counter < 100) {
                        StatsReceiver.broadcastNotificationsStats(CallerIdActivity.this, "overlay_permission_notification_overlay_accepted_first");
                        Intent intent = new Intent(CallerIdActivity.this, CallerIdActivity.class);
                        intent.setFlags(131072);
                        // Above API 29 the relaunch uses startActivity; older versions use
                        // startActivityIfNeeded with request code 0.
                        if (Build.VERSION.SDK_INT > 29) {
                            CallerIdActivity.this.startActivity(intent);
                        } else {
                            CallerIdActivity.this.startActivityIfNeeded(intent, 0);
                        }
                    }
                }
            };
            this.overlayWatchThread.start();
        }
        // Set even when no request was made. Any further call before the next onResume then
        // returns without action.
        this.overlayRequested = true;
        overlayLock.unlock();
    }

    //start overlay guide
    private void launchOverlayGuide() {
        // Posts the guide start 300 ms later. new Handler() binds to the calling thread's looper,
        // so this must run on a thread with a looper, such as the main thread.
        final Intent delayedIntent = new Intent(this, OverlayGuideActivity.class);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CallerIdActivity.this.startActivity(delayedIntent);
            }
        }, 300L);
    }

    //Start on create, it init ads configs, and overall data required for views
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters below. loadSearchState must run before the status bar color is chosen and
        // before setupViews, because both read isSpamCall. setupBackgroundAndContact needs
        // rootLayout and the loaded call fields.
        super.onCreate(savedInstanceState);
        ClogLogger.debug(TAG, "onCreate() instance address = " + this);

        //Back dispatch
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);

        //Cancel the notification by id
        cancelOverlayNotification();

        //ViewModel definition
        viewModel = new ViewModelProvider(this).get(AftercallViewModel.class);
        // The view model calls these to switch fragments. They return null because the callback
        // type requires a return value. onDestroy sets both to null, so the view model stops
        // holding this activity.
        viewModel.setOnWeatherRequested(() -> {
            showFragment(WeatherFragment.class);
            return null;
        });
        viewModel.setOnAftercallRequested(() -> {
            showFragment(AftercallFragment.class);
            return null;
        });

        // One second after creation, clears the client-config flag that temporarily disables ads.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (calldoradoApp != null) {
                    calldoradoApp.getConfigs().getClientConfig().setAdsTemporarilyDisabled(false);
                }
            }
        }, 1000L);

        //From overlay notification
        fromOverlayNotification = getIntent().getBooleanExtra("overlayNotification", false);
        // Read separately here for the ad-load decision at the end of onCreate; triggeredFromHost
        // is set from the same extra further down.
        boolean triggerAcFromHost = getIntent().getBooleanExtra("triggerAcFromHost", false);

        if (fromOverlayNotification && RemoteConfigManager.getInstance(this).getVariantId() == 1L && !Settings.canDrawOverlays(this)) {
            StatsReceiver.broadcastNotificationsStats(this, "overlay_permission_notification_clicked_first");
            //request overlay permissions
            requestOverlayPermission();
        }

        // Any variant except 0 and 1 counts the click and the shown aftercall under the variant
        // name.
        if (fromOverlayNotification && RemoteConfigManager.getInstance(this).getVariantId() != 0L && RemoteConfigManager.getInstance(this).getVariantId() != 1L) {
            StatsReceiver.broadcastNotificationsStats(this, "overlay_permission_notification_clicked_first");
            StatsReceiver.broadcastStats(this, "overlay_permission_notification_aftercall_shown_" + RemoteConfigManager.getInstance(this).getVariant(), null);
        }

        aftercallTime = System.currentTimeMillis();
        // Recorded before anything else can change the lock state; onStart reads it.
        isDeviceLockedAtStart = isDeviceLockedDeprecated();
        calldoradoApp = CalldoradoApplication.getInstance(getApplicationContext());
        configs = calldoradoApp.getConfigs();
        // Sets the ad config's timestamp-update flag to false.
        configs.getAdConfig().setAdTimestampUpdate(false);
        // Three thresholds for click timing. The limit decides the generic accidental event. The
        // min and max pair chooses between the two suffixed events in logAccidentalClick.
        accidentalClickLimit = configs.getAdConfig().getTimeForAccidentalAdClick();
        accidentalClickMin = configs.getAdConfig().getTimeForAccidentalAdClickTwo();
        accidentalClickMax = configs.getAdConfig().getTimeForAccidentalAdClickOne();
        adClickBehaviour = configs.getAdConfig().getAdClickBehaviour();

        // Posting to the decor view runs this after the first layout and draw pass, so the mark
        // records when the screen was rendered, not when it was created.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                ClogLogger.debug(CallerIdActivity.TAG, "run: view is rendered");
                InvestigationUtil.recordTimeMark(CallerIdActivity.this, "INVESTIGATION_KEY_AFTERCALL_RENDERED");
                StatsReceiver.broadcastStats(CallerIdActivity.this, "ac_rendered", null);
                if (CallerIdActivity.this.configs.getAdConfig().isCustomAdReporting()) {
                    CallerIdActivity.this.logDebugInfo("ac_rendered");
                }
            }
        });
        phoneStateData = calldoradoApp.getPhoneStateData();

        // A true result changes how blocking works and lets SMS be sent without the permission
        // check.
        isDefaultDialer = PackageAllowlistChecker.isCallerIdPackage(getPackageName());

        //Check if it is called from a notification
        if (getIntent().getBooleanExtra("aftercallFromNotification", false)) {
            // On a notification launch, the search and phone state are rebuilt from JSON strings
            // in the intent, so the session config matches the call the notification was about. If
            // the JSON cannot be parsed, the values already held are kept.
            fromNotification = true;
            try {
                calldoradoApp
                        .getConfigs()
                        .getSessionConfig()
                        .setSearch(Search.fromJson(new JSONObject(getIntent().getStringExtra("search"))), TAG);
                phoneStateData = BlockCallController.fromJson(getIntent().getStringExtra("phoneStateData"), this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Holds TotalForegroundTime, written by sendForegroundTimeEvent.
        timeWrapPrefs = getApplicationContext().getSharedPreferences("TimeWrap", 0);

        //Search from wic
        searchFromWic = configs.getWicConfig().isSearchFromWic();
        ClogLogger.debug(TAG, "**********searchFromWIC = " + searchFromWic);

        //Home key watcher
        homeKeyWatcher = new HomeKeyWatcher(this);
        // The home-press work runs on a new single-thread executor that is shut down right after
        // the task is submitted; the task still runs, and the pool then ends.
        homeKeyWatcher.setOnHomePressedListener(new HomeKeyWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                executorService.execute(() -> {
                    ClogLogger.debug(CallerIdActivity.TAG, "onHomePressed: starts");
                    CallerIdActivity.releaseContext(CallerIdActivity.this);
                    // Reports a no-fill if no ad was shown and adds the open foreground span, but
                    // only while onStop has not run. After onStop the span was already closed by
                    // onPause.
                    if (!CallerIdActivity.this.isStopped) {
                        if (!CallerIdActivity.this.adFilled) {
                            CallerIdActivity.this.noFillReported = true;
                            ClogLogger.debug(CallerIdActivity.TAG, "onHomePressed: report nofill");
                            StatsReceiver.broadcastStats(CallerIdActivity.this, "noshow_noactivity", null);
                            StatsReceiver.broadCastFillType(CallerIdActivity.this.getApplicationContext(), "ActivityNoFill", null);
                            IntentUtil.sendFirebaseEventIfPossible(CallerIdActivity.this, "noshow_noactivity", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                        }
                        CallerIdActivity.this.isDestroying = true;
                        CallerIdActivity.this.handleExitState();
                        CallerIdActivity.this.accumulateForegroundTime();
                    }
                    // Sends and clears the total, then stops watching, so a later onDestroy finds
                    // zero and sends nothing twice.
                    if (CallerIdActivity.this.totalForegroundTime != 0.0d) {
                        CallerIdActivity.this.sendForegroundTimeEvent();
                    } else {
                        ClogLogger.debug(CallerIdActivity.TAG, "onDestroy: no total time");
                    }
                    CallerIdActivity.this.totalForegroundTime = 0.0d;
                    CallerIdActivity.this.homeKeyWatcher.stopWatch();
                    CallerIdActivity.this.logAccidentalClick();
                });
                executorService.shutdown();
            }
        });
        // The watcher starts after its listener is set, so the first home press is already
        // handled.
        homeKeyWatcher.startWatch();

        //Add topic refreshes
        if (NewsImageLoader.isRefreshDue(getApplicationContext())) {
            // The topic refresh config request runs on a plain background thread, only when
            // NewsImageLoader reports it is due.
            new Thread(() -> {
                if (getApplicationContext() != null) {
                    UpgradeUtil.configRequest(getApplicationContext(), "TopicsRefresh");
                }
            }).start();
        }

        //Check if it is triggered from the host app
        if (getIntent().hasExtra("triggerAcFromHost") && getIntent().getBooleanExtra("triggerAcFromHost", false)) {
            triggeredFromHost = true;
        }
        // Drawn once per activity, so a recreated activity gets a new chance at the key lock.
        randomOffset = new Random().nextInt(100);
        // Every created screen counts, including notification relaunches and manual searches.
        calldoradoApp.getConfigs().getAftercallConfig().setAftercallCount(calldoradoApp.getConfigs().getAftercallConfig().getAftercallCount() + 1);

        //Activity instance
        try {
            instance = this;
        } catch (IllegalStateException exception) {
            ClogLogger.debug(TAG, "Exception. Need to use a Theme.AppCompat theme in this activity. e = " + exception.getMessage());
        }

        // Field inherited from BaseActivity, set here as soon as creation proceeds.
        isScreenInForeground = true;

        //Load the search state
        loadSearchState();

        //Status bar color
        if (Build.VERSION.SDK_INT >= 21) {
            // Clears a window flag and asks the window to draw system-bar backgrounds, which
            // setStatusBarColor needs on API 21 and above. The spam state loaded just above picks
            // the color.
            Window window = getWindow();
            window.clearFlags(67108864);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (isSpamCall) {
                window.setStatusBarColor(CalldoradoApplication.getInstance(this).getColorProvider().getStatusBarColor(true));
            } else {
                window.setStatusBarColor(CalldoradoApplication.getInstance(this).getColorProvider().getStatusBarColor(false));
            }
        }

        //Dark mode Switch
        darkModeEnabled = configs.getSessionConfig().isDarkMode();

        //NEW LAYOUT ROOT
        rootLayout = (ConstraintLayout) getLayoutInflater().inflate(R.layout.cdo_aftercall_constraints, null);
        // The inflated layout has no parent. Every later findViewById call goes through this root.
        setContentView(rootLayout);

        // setupViews reads isSpamCall, so it must stay after loadSearchState.
        setupViews();

        //Load the enter interstitial unless it was already shown
        if (savedInstanceState == null || !savedInstanceState.getBoolean("SAVED_INSTANCE_ENTER_INTERSTITIAL_KEY",
                haveShownEnterInterstitial)
        ) {
            // On a fresh start the enter interstitial is always tried. After recreation it is
            // skipped when the saved flag says it was already shown.
            loadInterstitial("aftercall_enter_interstitial");
        }

        // The exit interstitial is loaded on every creation, so it is ready for
        // exitWithInterstitial.
        loadInterstitial("aftercall_exit_interstitial");

        ClogLogger.debug("aftercallTime", "time_afterBind = " + (System.currentTimeMillis() - aftercallTime));

        setupBackgroundAndContact();

        ClogLogger.debug("aftercallTime", "time_afterSetup = " + (System.currentTimeMillis() - aftercallTime));
        // Restores the ad-registered flag saved in onSaveInstanceState.
        if (savedInstanceState != null) {
            adUpdateRegistered = savedInstanceState.getBoolean("SAVED_INSTANCE_AD_LOADED_KEY", adUpdateRegistered);
        }

        // Skipped for overlay-notification variant 1, whose onResume sends these stats after the
        // permission is confirmed.
        if (!fromOverlayNotification || RemoteConfigManager.getInstance(this).getVariantId() != 1L) {
            StatsReceiver.broadCastActivityShown(getApplicationContext(), System.currentTimeMillis());
            StatsReceiver.broadcastActiveUserOldPing(this);
            StatsReceiver.broadcastActiveUserPing(this);

            ErrorLogger.report(this);
            sendFirstAftercallStats();

            IntentUtil.sendFirebaseEventIfPossible(this, "aftercall_created", IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, "New aftercall created");
        }

        // Sends after_update_first_aftercall once, then clears the flag.
        if (shouldUpdateFirstAftercall(configs)) {
            markFirstAftercallUpdate(configs);
        }

        // Uses the same first-aftercall gate as sendFirstAftercallStats. Because that method
        // commits firstAftercallStatSent, this block sends only when it did not run, as with
        // overlay-notification variant 1.
        SharedPreferences sharedPrefs = getSharedPreferences("conversion_prefs", 0);
        if (configs.getPermissionsConfig().isStatsEnabled() && !manualSearch && !sharedPrefs.getBoolean("firstAftercallStatSent", false)) {
            if (!CampaignUtil.isOrganicUser(this)) {
                StatsReceiver.broadcastStats(this, "first_aftercall_campaign", null);
            }
            IntentUtil.sendFirebaseEventIfPossible(this, "first_aftercall", IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, "");
            StatsReceiver.broadcastStats(this, "first_aftercall", null);
            sharedPrefs.edit().putBoolean("firstAftercallStatSent", true).apply();
            calldoradoApp.getThirdPartyLibraries().logEvent(ThirdPartyLibraries.TenjinEvent.FIRST_AFTERCALL);
        }
        // The order is a contract with updatePermissionStatus: each permission's index is the
        // position of its character in permissionStatus. READ_PHONE_STATE is 0, WRITE_CONTACTS 1
        // and ACCESS_COARSE_LOCATION 2.
        permissionList = new ArrayList();
        permissionList.add("android.permission.READ_PHONE_STATE");
        permissionList.add("android.permission.WRITE_CONTACTS");
        permissionList.add("android.permission.ACCESS_COARSE_LOCATION");

        // The default is three '0' characters, one for each entry of permissionList.
        permissionStatus = android.preference.PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                .getString("permissionDeniedDoNotAskAgainStatus", "000");

        saveCurrentTimeStamp();

        // A key locker is created only when the feature is enabled, and on Android 6 and above
        // only if overlays are already allowed. onStart checks for null before locking.
        if (calldoradoApp.getConfigs().getAftercallConfig().isHomeKeyLockEnabled()) {
            if (DeviceUtil.isAndroid6OrAbove()) {
                if (PermissionUtil.canDrawOverlays(this)) {
                    homeKeyLocker = new HomeKeyLocker();
                }
            } else {
                homeKeyLocker = new HomeKeyLocker();
            }
        }

        StatsReceiver.broadcastStats(this, "aftercall_created", null);

        // Sends each install-age milestone at most once.
        checkRetentionMilestones();

        IntentFilter intentFilter = new IntentFilter("DARK_MODE_EVENT");
        // Paired with the unregister call in the onDestroy executor.
        LocalBroadcastManager.getInstance(this).registerReceiver(darkModeReceiver, intentFilter);

        // Variant 3 of the overlay notification shows the snackbar instead of requesting at once.
        if (fromOverlayNotification && RemoteConfigManager.getInstance(this).getVariantId() == 3L) {
            showActionSnackbar();
        }

        customView = CalldoradoApplication.getInstance(this).getCustomView();
        if (configs.getAdConfig().isCustomAdReporting()) {
            logDebugInfo("ac_created");
        }
        // With ads on, a fresh load is requested when there is no ads manager yet, when the load
        // type is 3, or for overlay-notification and host launches. observeAdList then calls
        // getAdsManager without a null check.
        if (configs.getAdConfig().isShowAds()) {
            if (calldoradoApp.getAdsManager() == null
                    || configs.getAdConfig().getLoadType() == 3 || fromOverlayNotification || triggerAcFromHost) {
                calldoradoApp.loadAds();
            }
            observeAdList();
        }
    }

    //Loads an interstitial given the zone key
    public void loadInterstitial(String key) {
        // Returns at once when interstitials are not allowed.
        if (!InterstitialManager.shouldShowInterstitials(this, true)) {
            return;
        }
        AdZoneList zoneList = this.calldoradoApp.getAdZoneContainer().getAdZoneList();
        // Only the enter and exit keys start a load. Another key found in the zone list only logs,
        // and a key that is missing logs a warning.
        if (zoneList != null && zoneList.containsZone(key)) {
            InterstitialManager interstitialManager = InterstitialManager.getInstance(this);
            interstitialManager.attachActivity(this);
            ClogLogger.debug(TAG, "Zonelist size is: " + zoneList.size() + " long");
            ClogLogger.debug(TAG, "Loading zone = " + key);
            // The loader view is looked up on every call, but only the enter path makes it
            // visible.
            super.interstitialLoadLayout = (LinearLayout) findViewById(R.id.aftercall_interstitial_loader_fl);
            if ("aftercall_enter_interstitial".equals(key)) {
                ClogLogger.debug(TAG, "il has result for zone zone");
                super.interstitialLoadLayout.setVisibility(View.VISIBLE);
                this.calldoradoApp.getConfigs().getDebugConfig().setEnterInterstitialCount(this.calldoradoApp.getConfigs().getDebugConfig().getEnterInterstitialCount() + 1);
                // The enter load is counted in debug config and paired with BaseActivity's timeout
                // handler, which limits how long the loader stays up.
                interstitialManager.loadInterstitial("aftercall_enter_interstitial", new EnterInterstitialListener(this, interstitialManager));
                startInterstitialTimeoutHandler();
            } else if ("aftercall_exit_interstitial".equals(key)) {
                interstitialManager.loadInterstitial("aftercall_exit_interstitial", new ExitInterstitialListener(this, interstitialManager));
            }
            ClogLogger.debug(TAG, "Loading " + key);
            return;
        }
        ClogLogger.warn(TAG, "Zone " + key + " are null or is not an interstitial zone");
    }

    private void onAdFilled(View adView, String dspName, String adUnitId) {
        // The view model shows the ad view. The stats follow, and adFilled is set last.
        this.viewModel.dispatch(new AftercallViewModel.Event.AdFilled(adView));
        StatsReceiver.broadCastFillType(getApplicationContext(), "ActivityFillOld", adUnitId);
        StatsReceiver.broadCastFillType(getApplicationContext(), "ActivityFill", adUnitId);
        StatsReceiver.broadCastFillType(getApplicationContext(), "ActivityFill_ac", adUnitId);
        StatsReceiver.broadCastAdsSdkAdLoadedEvent(getApplicationContext(), dspName, adUnitId);
        // Once true, no-fill stats are suppressed, and the onStart key lock becomes possible.
        this.adFilled = true;
    }

    /**
     * Observes the ad list and renders a native ad when one becomes available
     */
    private void observeAdList() {
        // With this activity as lifecycle owner, updates stop at destroy. onDestroy also removes
        // the observers explicitly.
        calldoradoApp.getAdsManager().getAdList().observe(this, adModels -> onAdListChanged((List) adModels));
    }

    /**
     * Cancels the pending notification with id 11553353
     */
    private void cancelOverlayNotification() {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Any failure while cancelling, including a missing service, is caught and only
            // logged.
            notificationManager.cancel(11553353);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a custom ad event when custom ad reporting is enabled
     *
     * @param event name of the event
     */
    private void logDebugInfo(String event) {
        // The flag is checked again even though callers check it. A failed package lookup leaves
        // appVersion or packageName null, and it is sent that way.
        if (configs.getAdConfig().isCustomAdReporting()) {
            String appVersion = null;
            String packageName = null;

            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                appVersion = packageInfo.versionName + "";
                ClogLogger.debug(TAG, "appVersion = " + appVersion);
            } catch (PackageManager.NameNotFoundException exception) {
                exception.printStackTrace();
            }
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                packageName = packageInfo.packageName + "";
                ClogLogger.debug(TAG, "appId = " + packageName);
            } catch (PackageManager.NameNotFoundException exception) {
                exception.printStackTrace();
            }
            AdEvent data;
            // With a result set and profile, the event carries the network, the ad unit and the ad
            // loader's hash code. Otherwise it carries only the event name and a hash of 0.
            if (adResultSet != null && adResultSet.getProfileModel() != null) {
                data = new AdEvent(adResultSet.getProfileModel().getAdNetwork(),
                        event, null, null, adResultSet.getProfileModel().getAdUnit(), null,
                        adResultSet.getAdLoader().hashCode());
            } else {
                data = new AdEvent(null, event, null, null, null,
                        null, 0);
            }
            ReportingClient.reportCustom(this,
                    new StatsRequestPayload(configs.getClientConfig().getClientId(),
                            calldoradoApp.getSdkVersion(), appVersion,
                            data, Integer.valueOf(calldoradoApp.getAppVersionCode(this)), packageName));
        }
    }

    private boolean shouldUpdateFirstAftercall(Configs configs) {
        return configs.getClientConfig().isFirstAftercallAfterUpdate();
    }

    private void markFirstAftercallUpdate(Configs configs) {
        // Clearing the flag after sending limits this stat to the first screen after an app
        // update.
        StatsReceiver.broadcastStats(this, "after_update_first_aftercall", null);
        configs.getClientConfig().setFirstAftercallAfterUpdate(false);
    }

    private void sendFirstAftercallStats() {
        // Sends first_aftercall once per install. The flag is written with commit, which is
        // synchronous, so the check later in onCreate already sees it. Installs that are not
        // organic also send first_aftercall_campaign.
        SharedPreferences prefs = getSharedPreferences("conversion_prefs", 0);
        if (configs.getPermissionsConfig().isStatsEnabled() && !manualSearch && !prefs.getBoolean("firstAftercallStatSent", false)) {
            if (!CampaignUtil.isOrganicUser(this)) {
                StatsReceiver.broadcastStats(this, "first_aftercall_campaign", null);
            }
            IntentUtil.sendFirebaseEventIfPossible(this, "first_aftercall", IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, "");
            StatsReceiver.broadcastStats(this, "first_aftercall", null);
            prefs.edit().putBoolean("firstAftercallStatSent", true).commit();
            calldoradoApp.getThirdPartyLibraries().logEvent(ThirdPartyLibraries.TenjinEvent.FIRST_AFTERCALL);
        }
        // Counting runs on every call, even when the first-aftercall block is skipped.
        countAftercallShown();
    }

    private void countAftercallShown() {
        if (configs.getPermissionsConfig().isStatsEnabled()) {
            SharedPreferences prefs = getSharedPreferences("conversion_prefs", 0);
            // A missing counter reads as 1, so the first screen ever counts as 1.
            long count = prefs.getLong("aftercall_counter", 1L);
            prefs.edit().putLong("aftercall_counter", count + 1L).apply();

            // Only milestone counts send a stat. The first screen reads 1 and sends
            // aftercall_count_1, the fifth sends aftercall_count_5, and the sixth sends nothing.
            if (count == 1 || count == 2 || count == 5 || count == 10 || count == 20 || count == 50 || count == 100) {
                StatsReceiver.broadcastStats(this, "aftercall_count_" + count, null);
            }
        }
    }

    //Register search receiver
    private void registerSearchReceiver() {
        // Unregistering first keeps repeated calls from adding the same receiver twice.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(searchReceiver);
        IntentFilter intentFilter = new IntentFilter("SEARCH_BROADCAST_ACTION");
        intentFilter.addAction("SEARCH_BROADCAST_ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(searchReceiver, intentFilter);
    }

    //Register callLog receiver, it has the call duration data
    private void registerCallLogReceiver() {
        // Same unregister-then-register pattern, since onResume calls this on every resume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callLogReceiver);
        IntentFilter intentFilter = new IntentFilter("CALL_LOG_BROADCAST_ACTION");
        intentFilter.addAction("CALL_LOG_BROADCAST_ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(callLogReceiver, intentFilter);
    }

    private void onAppIconClicked(View view) {
        ClogLogger.debug(TAG, "isTriggeredFromHost " + triggeredFromHost);
        try {
            // Outside host launches, opens this package's launcher activity with onAppIconClick
            // set and finishes. If the package has no launch intent, putExtra throws on null, and
            // the catch only logs. From the host, the click acts as back.
            if (!triggeredFromHost) {
                Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                intent.putExtra("onAppIconClick", true);
                startActivity(intent);
                finish();
            } else {
                onBackPressed();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void setupViews() {
        // Called again from onResume after a dark-mode change, so every step here must be safe to
        // repeat.
        ClogLogger.debug(TAG, "using constraintlayout");

        appLogoView = (ImageView) rootLayout.findViewById(R.id.app_logo);

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{CalldoradoApplication.getInstance(this).getColorProvider().getTopGradientColor(), 0});
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);

        phoneImageLayout = (RelativeLayout) rootLayout.findViewById(R.id.phone_image);
        shadowView = rootLayout.findViewById(R.id.shadow_below);

        ImageView appIcon = (ImageView) rootLayout.findViewById(R.id.cdo_aftercall_app_icon);

        try {
            // If the icon cannot be found, it is left without an image and without a click
            // listener.
            appIcon.setImageDrawable(this.getPackageManager().getApplicationIcon(this.getPackageName()));
            appIcon.setOnClickListener(v -> {
                StatsReceiver.broadcastStats(this, "aftercall_app_icon_click", null);
                onAppIconClicked(v);
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        shadowView.setVisibility(View.GONE);

        // For spam calls topContainer stays null, and the layout keeps its own background.
        if (!isSpamCall) {
            topContainer = rootLayout.findViewById(R.id.top_container);
            findViewById(R.id.top_container)
                    .setBackgroundColor(
                            CalldoradoApplication.getInstance(this)
                                    .getColorProvider()
                                    .getToolbarColor(isSpamCall)
                    );
        }

        callLayout = rootLayout.findViewById(R.id.ll_call);
        RelativeLayout appImage = (RelativeLayout) rootLayout.findViewById(R.id.app_image);
        SvgFontView arrowLeft = new SvgFontView(this, R.font.arrow_left);
        if (isSpamCall) {
            arrowLeft.setColor(Color.parseColor("#ffffff"));
        } else {
            arrowLeft.setColor(CalldoradoApplication.getInstance(this).getColorProvider().getIconColor(this));
        }
        arrowLeft.setSize(16);
        contactNameMini = (TextView) rootLayout.findViewById(R.id.contact_name_mini);

        collapsingToolbar = (CollapsingToolbarLayout) rootLayout.findViewById(R.id.expanded_infocard_layout);
        // Calling with 0 while isBackgroundDark is false does nothing. Later calls take effect
        // only when a fraction crosses 0.46.
        updateBackgroundForScroll(0.0F);
        // An app logo id of -1 hides the logo; any other value shows it.
        if (configs.getAftercallConfig().getAppLogoId() == -1) {
            appLogoView.setVisibility(View.GONE);
        } else {
            appLogoView.setVisibility(View.VISIBLE);
        }
    }

    //Save the current timestamp
    private void saveCurrentTimeStamp() {
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        // The pattern prints hours, minutes, seconds and milliseconds, for example 14:03:09:123.
        DateFormat sdf = new SimpleDateFormat("HH:mm:ss:S");
        calldoradoApp.getConfigs().getDebugConfig().setAftercallTimestamp(sdf.format(timestamp));
    }

    public static void releaseContext(Context context) {
    }

    //load the search state
    private void loadSearchState() {
        // Fields are filled from three sources in turn: the session search, then the phone-state
        // object as a fallback, then intent extras for manual searches and notifications, which
        // set the number last.
        fromNotification = getIntent().getBooleanExtra("aftercallFromNotification", false);

        isCompletedCall = phoneStateData.isCompletedCall();
        isIncoming = phoneStateData.isIncoming();

        search = configs.getSessionConfig().getSearch();

        // With no search yet, the only step is to register searchReceiver, which runs this method
        // again when the search arrives. Until then the number fields come from phone state.
        if (search == null) {
            ClogLogger.debug(TAG, "parseSearch()   search is null");
            registerSearchReceiver();
        } else {
            ClogLogger.debug(TAG, "Search object = " + search.toString());

            // The search decides the type from the call's direction and completion; the item
            // checks below may override it.
            callType = search.getCallType(this.isIncoming, this.isCompletedCall);

            ClogLogger.debug(TAG, "Search. type = " + callType);

            this.item = Search.getFirstItem(search);
            if (item != null) {
                itemVerified = item.isVerified();
                if (item.isSpam()) {
                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    // Keeps a comma-separated list of spam numbers, newest first. With "B,A,"
                    // stored and spam number "C", no entry matches and "C,B,A," is written. Seeing
                    // "B" again leaves the list as it is. An empty store becomes "C,".
                    String spamNumberList = sharedPrefs.getString("key_spam_number_list", "");

                    String spamNumber = search.getFormattedPhoneNumber();
                    // The formatted number is preferred; the raw number is used only when it is
                    // empty.
                    if (spamNumber.isEmpty()) {
                        spamNumber = search.getPhoneNumber();
                    }
                    String[] numbers = spamNumberList.split(",");
                    boolean containsNumber = false;
                    for (String num : numbers) {
                        if (num.equals(spamNumber)) {
                            containsNumber = true;
                            break;
                        }
                    }
                    if (!containsNumber) {
                        editor.putString("key_spam_number_list", spamNumber + "," + spamNumberList);
                        editor.apply();
                    }
                    isSpamCall = true;
                    callType = 8;
                    ClogLogger.debug(TAG, "SPAM item.getType() = " + item.getType());
                } else if (item.getName() == null || item.getName().length() == 0) {
                    ClogLogger.debug(TAG, "item.getType() = " + item.getType());
                    callType = 6;
                }
            }
            phoneNumber = search.getPhoneNumber();
            isInContacts = search.isInContacts();
            formattedNumber = search.getFormattedPhoneNumber();
            searchPhoneNumber = search.getSearchedNumber();
            ClogLogger.debug(TAG, "phoneNumber = " + phoneNumber + ",     formattedPhoneNumber = " + formattedNumber);
        }
        // The phone-state number fills in only when the search had none and the search did not
        // come from the WIC. formattedNumber then falls back to phoneNumber, and finally to the
        // phone-state formatted number.
        if (TextUtils.isEmpty(phoneNumber) && !configs.getWicConfig().isSearchFromWic()) {
            phoneNumber = phoneStateData.getPhoneNumber();
        }
        if (TextUtils.isEmpty(formattedNumber)) {
            formattedNumber = phoneNumber;
        }
        if (TextUtils.isEmpty(formattedNumber)) {
            formattedNumber = phoneStateData.getFormattedNumber();
        }

        manualSearch = getIntent().getBooleanExtra("manualSearch", false);
        // Manual searches take the number from the intent when one is given. They set isInContacts
        // when the cleaned number matches a contact with a non-empty name. Nothing here sets it
        // back to false.
        if (manualSearch) {
            String searchNumber = getIntent().getStringExtra("searchNumber");
            if (!TextUtils.isEmpty(searchNumber)) {
                phoneNumber = searchNumber;
            }
            String baseNumber = StringUtil.getCleanPhoneNo(phoneNumber);
            ClogLogger.debug(TAG, "baseNumber = " + baseNumber);
            Contact contact = ContactApi.getApi().getContact(this, baseNumber);

            if (contact != null && contact.getName() != null && !contact.getName().isEmpty()) {
                isInContacts = true;
            }
        }
        if (search != null) {
            search.setManualSearch(manualSearch);
        }

        // Notification launches take the number, call duration and aftercall time from the extras.
        // The stat says which call the notification was for: 3 is missed, 4 is no answer, and any
        // other type counts as latest call.
        if (fromNotification) {
            phoneNumber = getIntent().getStringExtra("phoneNumber");
            ClogLogger.debug(TAG, "full searchString2 = " + search);
            callDuration = getIntent().getLongExtra("callDuration", callDuration);
            aftercallTime = getIntent().getLongExtra("aftercallTime", aftercallTime);
            if (callType == 3) {
                StatsReceiver.broadcastStats(this, "after_call_shown_from_notification_missed_call", null);
            } else if (callType == 4) {
                StatsReceiver.broadcastStats(this, "after_call_shown_from_notification_no_answer", null);
            } else {
                StatsReceiver.broadcastStats(this, "after_call_shown_from_notification_latest_call", null);
            }
            StatsReceiver.broadcastStats(this, "after_call_shown_from_notification", null);
        }

        // Both run on every load, including the second load triggered by searchReceiver.
        recordCallHistory();
        scheduleAfterCallNotification();

        ClogLogger.debug(TAG, "v2 Phone number =" + phoneNumber + ", formattedPhoneNumber=" + formattedNumber);
    }

    /**
     * Function that saves our calls on history
     */
    private void recordCallHistory() {
        String completedCallString;

        // For a call that did not complete, a new entry is added under the search display name.
        // When that name is null or empty, the localized no-name label is used with its dots
        // removed, so "No name." becomes "No name". A completed call only updates the entry for
        // formattedNumber.
        if (!isCompletedCall) {
            if (search != null) {
                completedCallString = search.getDisplayName(this);
            } else {
                completedCallString = null;
            }

            CallHistoryManager.getInstance(this).
                    addEntry(formattedNumber,
                            completedCallString != null && !completedCallString.isEmpty() ? completedCallString :
                                    LocalizedStrings.getInstance(this).noNameLabel.replace(".", ""), System.currentTimeMillis(), isIncoming, itemVerified);
        } else {
            CallHistoryManager.getInstance(this).updateEntry(formattedNumber);
        }

        ClogLogger.debug(TAG, "Phone number =" + phoneNumber + ", formattedPhoneNumber=" + formattedNumber);
        InvestigationUtil.recordTimeMark(this, "INVESTIGATION_KEY_AFTERCALL_CREATED");
    }

    private void scheduleAfterCallNotification() {
        // Skipped for manual searches, host launches and searches from the WIC, and when
        // PermissionsUtil.isCalldoradoAccepted is false.
        if (!manualSearch && !triggeredFromHost && PermissionsUtil.isCalldoradoAccepted(this) && !configs.getWicConfig().isSearchFromWic()) {
            // A notification launch removes the notification that opened it and sets its slot in
            // the stored list to none:0. A new reminder is scheduled only for other launches, and
            // only when reminders are enabled.
            if (fromNotification) {
                int notificationId = getIntent().getIntExtra("notificationId", -1);
                if (notificationId != -1) {
                    NotificationUtil.removeExistingNotification(this, notificationId);
                    NotificationUtil.updateNotificationList(this, "none:0", notificationId);
                }
            } else if (SettingsManager.getInstance(this).isShowReminderEnabled()) {
                // The bundle carries the screen type, its label, the aftercall time and the phone
                // state as a string. It is built on a background thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ClogLogger.debug(CallerIdActivity.TAG, "Creating new notification");
                        Bundle lBundle = new Bundle();
                        lBundle.putInt("screen_type", callType);
                        lBundle.putString("screenName", getCallTypeLabel());
                        lBundle.putLong("aftercallTime", aftercallTime);
                        lBundle.putString("phoneStateData", phoneStateData.toString());
                        NotificationUtil.scheduleAfterCallNotification(CallerIdActivity.this, search, lBundle);
                    }
                }).start();
            }
        }
    }

    private void showStagingModeBanner(int delayInMilliseconds) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posts itself again every 10 seconds while staging mode stays on and rootLayout
                // exists, so the banner keeps coming back. The first call uses no delay.
                if (CallerIdActivity.this != null && CallerIdActivity.this.rootLayout != null && CalldoradoApplication
                        .getInstance(CallerIdActivity.this)
                        .getConfigs()
                        .getSessionConfig()
                        .isStagingMode()) {
                    SnackbarUtil.showSnackbar(CallerIdActivity.this, CallerIdActivity.this.rootLayout, "STAGING MODE ENABLED!");
                    CallerIdActivity.this.showStagingModeBanner(10000);
                }
            }
        }, (long) delayInMilliseconds);
    }

    //Setup the data fo the views
    private void setupBackgroundAndContact() {
        // Must run after setupViews and loadSearchState. It builds the caller card from the loaded
        // fields and then registers the layout listener, which reads contactCard.
        rootLayout.setBackgroundColor(CalldoradoApplication.getInstance(this).getColorProvider().getBackgroundColor());
        nameTextView = (AppCompatTextView) rootLayout.findViewById(R.id.contact_name_mini);
        setupContactCard();

        if (CalldoradoApplication.getInstance(this).getConfigs().getSessionConfig().isStagingMode()) {
            showStagingModeBanner(0);
        }
        // Set before the first layout pass, because the layout callback divides by
        // callLayoutHeight minus this value.
        marginPx = CustomizationUtil.dpToPx(this, 7);

        // Selected state lets a single-line TextView scroll a long name.
        nameTextView.setSelected(true);
        setupLayoutListener();
    }

    private void setupLayoutListener() {
        // A layout type of 0 skips the collapse behavior entirely. The listener is not removed, so
        // a LayoutReady event is sent on every layout pass, while the measurements are taken only
        // once.
        if (contactCard.getLayoutType() != 0)
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    calculateAnimationMargins();
                    viewModel.dispatch(new AftercallViewModel.Event.LayoutReady(this,
                            adFilled, callLayoutHeight, marginPx, offset -> {
                        // The view model supplies the new height. The callback applies it,
                        // recomputes scrollFraction and toggles the detail views.
                        callLayoutParams.height = offset;
                        callLayout.setLayoutParams(callLayoutParams);
                        scrollFraction = (double) (offset - marginPx) /
                                (double) (callLayoutHeight - marginPx);
                        updateViewVisibility();
                        return null;
                    }));
                }
            });
    }

    private void calculateAnimationMargins() {
        if (marginsCalculated) {
            return;
        }
        marginsCalculated = true;
        ClogLogger.debug(TAG, "calculateAnimationMargins: ");

        //Margin definitions
        callLayoutParams = callLayout.getLayoutParams();
        // The measured height before any collapse becomes the full height in the scrollFraction
        // formula.
        callLayoutHeight = callLayout.getMeasuredHeight();

        FrameLayout lContactViewContainer = (FrameLayout) rootLayout.findViewById(R.id.rl_contactview_container);
        int contactNameMiniWidth = nameTextView.getMeasuredWidth();

        float oldX = lContactViewContainer.getX() + lContactViewContainer.getMeasuredWidth();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The distance from the right edge of the contact container to the x position that would
        // center the mini name. On a 1080 px screen with a 200 px name and a container ending at
        // 300 px: (1080-200)/2 - 300 = 140.
        centerOffset = (int) ((metrics.widthPixels - contactNameMiniWidth) / 2 - oldX);
    }

    private void updateViewVisibility() {
        // Hides the number, contact view, duration, status and phone image below 0.7 and shows
        // them again above 0.7. isContactViewHidden limits each change to one transition, and
        // exactly 0.7 changes nothing.
        if (scrollFraction < 0.7 && !isContactViewHidden) {
            CustomizationUtil.convertDpToPixel(12, this);
            isContactViewHidden = true;
            rootLayout.findViewById(R.id.phonenumber).setVisibility(View.INVISIBLE);
            rootLayout.findViewById(R.id.rl_contactview_container).setVisibility(View.INVISIBLE);
            rootLayout.findViewById(R.id.call_duration).setVisibility(View.INVISIBLE);
            rootLayout.findViewById(R.id.call_status).setVisibility(View.INVISIBLE);
            phoneImageLayout.setVisibility(View.INVISIBLE);

        } else if (scrollFraction > 0.7 && isContactViewHidden) {
            CustomizationUtil.convertDpToPixel(12, this);
            isContactViewHidden = false;
            rootLayout.findViewById(R.id.phonenumber).setVisibility(View.VISIBLE);
            rootLayout.findViewById(R.id.call_duration).setVisibility(View.VISIBLE);
            rootLayout.findViewById(R.id.rl_contactview_container).setVisibility(View.VISIBLE);
            rootLayout.findViewById(R.id.call_status).setVisibility(View.VISIBLE);
            // The phone image comes back only if the settings allow it.
            if (CalldoradoApplication.getInstance(this).getConfigs().getSettingsConfig().isPhoneImageVisible()) {
                phoneImageLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void openSettings() {
        // Type 6, the unknown caller, opens settings on the unknown-caller screen.
        boolean showDefaultCallerIdScreen = (callType == 6);
        Intent settingsIntent = new Intent(this, SettingsActivity.class);
        settingsIntent.putExtra("package_name", getPackageName());
        settingsIntent.putExtra("isFromAftercall", true);
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        // ShowCurrentScreen is true only when there is neither a manual search nor a search
        // result.
        if (manualSearch || search != null) {
            settingsIntent.putExtra("ShowCurrentScreen", false);
        } else {
            settingsIntent.putExtra("ShowCurrentScreen", true);
        }

        settingsIntent.putExtra("isUnknownCaller", showDefaultCallerIdScreen);
        startActivity(settingsIntent);
    }

    private void setupContactCard() {
        LinearLayout main = new LinearLayout(this);
        main.setOrientation(LinearLayout.VERTICAL);

        String baseConititle = null;
        if (search != null) {

            // Spam uses the spam title. A contact search uses the contact name. A contact found
            // only by the manual-search lookup uses the first named item, or unknown. A number
            // that is not a contact uses unknown for type 6 and the item name otherwise, which is
            // null when there is no item.
            if (callType == 8) {
                baseConititle = LocalizedStrings.getInstance(this).spamCallerTitle;
            } else {
                if (isInContacts) {
                    if (search.isInContacts()) {
                        baseConititle = search.getContact().getName();
                    } else {
                        if (Search.hasNamedItem(search)) {
                            baseConititle = item.getName();
                        } else {
                            baseConititle = LocalizedStrings.getInstance(this).unknownCallerTitle;
                        }
                    }
                } else {
                    if (callType == 6) {
                        baseConititle = LocalizedStrings.getInstance(this).unknownCallerTitle;
                    } else if (item != null) {
                        baseConititle = item.getName();
                    }
                }
            }
            ClogLogger.debug(TAG, "contactViewName 1 = " + baseConititle);
        } else if (callType == 6) {
            // Without a search, only type 6 gets a title; every other type passes null to the
            // card.
            baseConititle = LocalizedStrings.getInstance(this).unknownCallerTitle;
        }

        long callStartTime = phoneStateData.getCallStartTime();

        String callTypeLabel = getCallTypeLabel();
        ClogLogger.debug(TAG, "manualSearch = " + manualSearch);
        ClogLogger.debug(TAG, "contactViewName 2 = " + baseConititle);

        long timeAfterBind2 = System.currentTimeMillis();
        ClogLogger.debug("acTimer", "time_beforeCreateCallerInfo = " + (timeAfterBind2 - aftercallTime));

        // Notification launches use the stored call end time. Otherwise the screen's creation time
        // is passed as the end time.
        long callEndedDate;
        if (fromNotification) {
            callEndedDate = phoneStateData.getCallEndTime();
        } else {
            callEndedDate = aftercallTime;
        }

        contactCard = new CardCallerInfo(
                this,
                rootLayout,
                this,
                callTypeLabel,
                baseConititle,
                formattedNumber,
                callStartTime,
                isSpamCall,
                search,
                callEndedDate,
                fromNotification,
                searchFromWic,
                new CardCallerInfo.AcContentViewListener() {
                    @Override
                    public void onCallClick() {
                        String numberToCall;
                        // Reads the search from the session config at click time rather than the
                        // field, so a search that arrived later is used. Without one, the
                        // phoneNumber field is called.
                        Search currentSearch = configs.getSessionConfig().getSearch();
                        if (currentSearch != null) {
                            numberToCall = currentSearch.getFormattedPhoneNumber();
                        } else {
                            numberToCall = CallerIdActivity.this.phoneNumber;
                        }

                        TelephonyUtil.handleCallClick(CallerIdActivity.this, numberToCall);
                        ClogLogger.debug(TAG, "onCall: phoneNumber=" + CallerIdActivity.this.phoneNumber + ", phoneStateDataInstance.getPhoneNumber()=" +
                                phoneStateData.getPhoneNumber() + ", phoneStateDataInstance.getFormattedNumber()=" + phoneStateData.getFormattedNumber());

                        if (search != null) {
                            ClogLogger.debug(TAG, "onCall: " + search.toString());
                        }

                        if (!manualSearch) {
                            StatsReceiver.broadCastAfterCallClickEvent(CallerIdActivity.this, "aftercall_click_call");
                        }
                    }

                    @Override
                    public void onDebugClick() {
                        // The debug screen opens only when debug mode is on. The ad profile is
                        // attached when a result set exists.
                        if (calldoradoApp.getConfigs().getDebugConfig().isDebugModeEnabled()) {
                            Intent intent = new Intent(CallerIdActivity.this, DebugActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                            if (adResultSet != null) {
                                intent.putExtra("AD_DEBUG_BROADCAST_EXTRA", adResultSet.getProfileModel());
                            }
                            startActivity(intent);
                        }
                    }
                },
                this::sendSms
        );
        ClogLogger.debug(TAG, "setupContactView: " + contactCard.toString());
    }

    private String getCallTypeLabel() {
        // Unknown type codes return this empty string.
        String ratio = "";

        switch (callType) {
            case 1:
                ratio = LocalizedStrings.getInstance(this).latestCallLabel;
                break;
            case 2:
                ratio = LocalizedStrings.getInstance(this).completedCallLabel;
                break;
            case 3:
                ratio = LocalizedStrings.getInstance(this).missedCallLabel;
                break;
            case 4:
            case 5:
                ratio = LocalizedStrings.getInstance(this).noAnswerLabel;
                break;
            case 6:
            case 8:
                // For 6 and 8, a manual search always reads as latest call. Otherwise incoming
                // calls read completed or missed, and outgoing calls read completed or not
                // completed.
                if (manualSearch) {
                    return LocalizedStrings.getInstance(this).latestCallLabel;
                }
                if (isIncoming) {
                    if (isCompletedCall) { //if incoming and completed
                        ratio = LocalizedStrings.getInstance(this).completedCallLabel;
                    } else { //if incoming and missed
                        ratio = LocalizedStrings.getInstance(this).missedCallLabel;
                    }
                } else if (isCompletedCall) { //if outgoing and completed
                    ratio = LocalizedStrings.getInstance(this).completedCallLabel;
                } else { //if outgoing and not completed
                    ratio = LocalizedStrings.getInstance(this).notCompletedCallLabel;
                }
                break;
            default:
                break;
        }

        ClogLogger.debug(TAG,
                "getCallType: Type=" + callType + ", manualSearch=" + manualSearch + ", isIncoming=" + isIncoming + ", completedCall=" + isCompletedCall + ", status=" + ratio);
        return ratio;
    }

    //salva el numero en contactos.
    private void addContactIntent() {
        // Without a search or an item, builds an Item holding only the phone-state number, so the
        // insert screen still has a number. This replaces the item field, which onActivityResult
        // later reads.
        if (search == null || item == null) {
            ArrayList phones = new ArrayList();
            Phone phone = new Phone();
            phone.setNumber(calldoradoApp.getPhoneStateData().getPhoneNumber());
            phones.add(phone);
            item = new Item();
            item.setPhones(phones);
            // Request code 888 returns through onActivityResult, which refreshes the card after a
            // save.
            IntentUtil.addContactIntentInsert(instance, item, 888);
        } else {
            IntentUtil.addContactIntentInsert(instance, item, 888);
        }
    }

    /*
     * Update permission denied don't ask status in persistent memory
     */
    private void updatePermissionStatus(String permission, char status) {
        // Permissions not in permissionList, such as READ_CONTACTS or SEND_SMS, change nothing.
        // The status characters are '0' for granted, '1' for denied and '2' for denied without
        // asking again.
        if (permission != null && permissionList.contains(permission)) {
            int idx = permissionList.indexOf(permission);
            // Replaces one character at the permission's index. For "000", WRITE_CONTACTS at index
            // 1 and '2': "0" + '2' + "0" gives "020". For the last index, the tail below is not
            // added: "00" + '2' gives "002".
            String newStatus = permissionStatus.substring(0, idx) + status;
            if (idx < permissionStatus.length() - 1)
                newStatus += permissionStatus.substring(idx + 1);
            permissionStatus = newStatus;

            android.preference.PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                    .edit().putString("permissionDeniedDoNotAskAgainStatus", permissionStatus).apply();
        }
    }

    /**
     * Opens the contact editor for the current number
     *
     * @param contact
     */
    private void editContact(Contact contact) {
        // The contact parameter is not read; the number comes from the fields below.
        String baseNumber = null;

        if (item != null) {

            ClogLogger.debug(TAG, "onEditClickable()    item not null");
            // An empty number rebuilds item from the phone-state number, so the editor still
            // receives one.
            if (phoneNumber == null || TextUtils.isEmpty(phoneNumber)) {
                ArrayList phones = new ArrayList();
                Phone phone = new Phone();
                phone.setNumber(calldoradoApp.getPhoneStateData().getPhoneNumber());
                phones.add(phone);
                item = new Item();
                item.setPhones(phones);
            }
            ClogLogger.debug(TAG, "onEditClickable()    number = " + phoneNumber);
            // For contacts the cleaned number is passed: the current one with a search, or the
            // phone-state one without. Among other callers, only type 6 supplies the raw
            // phone-state number; other types pass null.
            if (isInContacts) {
                ClogLogger.debug(TAG, "onEditClickable()    1");
                if (search != null) {
                    ClogLogger.debug(TAG, "onEditClickable()    2");
                    baseNumber = StringUtil.getCleanPhoneNo(phoneNumber);
                } else {
                    baseNumber = StringUtil.getCleanPhoneNo(
                            calldoradoApp.getPhoneStateData().getPhoneNumber());
                }
            } else {
                ClogLogger.debug(TAG, "onEditClickable()    3");
                if (callType == 6) {
                    baseNumber = phoneStateData.getPhoneNumber();
                }
            }

            // A contact without a search gets the raw phone-state number here, replacing the
            // cleaned one chosen above.
            if (search == null && isInContacts) {
                ClogLogger.debug(TAG, "onEditClickable()    4");
                baseNumber = calldoradoApp.getPhoneStateData().getPhoneNumber();
            }

            ClogLogger.debug(TAG, "onEditClickable()    baseNumber = " + baseNumber);
            // Request code 889 returns through onActivityResult, which compares the result with
            // editedContact.
            IntentUtil.editContactIntent(instance, item, baseNumber, 889);
        } else {
            ClogLogger.debug(TAG, "onEditClickable()    item null");
            // Without an item, one is built from the phone-state number, and its cleaned form is
            // passed.
            ArrayList phones = new ArrayList();
            Phone phone = new Phone();
            phone.setNumber(calldoradoApp.getPhoneStateData().getPhoneNumber());
            phones.add(phone);
            item = new Item();
            item.setPhones(phones);

            baseNumber = StringUtil.getCleanPhoneNo(
                    calldoradoApp.getPhoneStateData().getPhoneNumber());
            IntentUtil.editContactIntent(instance, item, baseNumber, 889);
        }
    }

    private View createCarouselView() {
        ClogLogger.debug(TAG, "isInContacts = " + isInContacts);
        // Built from the current contact state, so it is built again after a save changes
        // isInContacts or contactName.
        carouselView = new CarouselView(
                this,
                getCallTypeLabel(),
                contactName,
                phoneNumber,
                isDefaultDialer,
                itemVerified,
                isSpamCall,
                search != null,
                search,
                isInContacts,
                new AftercallCarouselListener(this)
        );
        return carouselView;
    }

    private void hideContactView() {
        // Collapses the call layout to zero height before the views are rebuilt after a dark-mode
        // change.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) callLayout.getLayoutParams();
        lp.height = 0;
        callLayout.setLayoutParams(lp);
    }

    private void stopAdLoadingJobs(String tag) {
        // Marks ad loading inactive before cancelling the jobs.
        calldoradoApp.setAdLoadingActive(false,
                TAG + " finishAdLoadingJobSchedular");
        ClogLogger.debug(TAG, "Finishing AdLoadingJobSchedular from " + tag);
        // On API 26 and above, cancels the jobs for the end-call, call and recovered sources. Each
        // cancel has its own try, so one failure does not skip the others.
        if (Build.VERSION.SDK_INT >= 26) {
            JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            try {
                jobScheduler.cancel(AdLoadingJobService.getJobId(AdResultSet.LoadedFrom.END_CALL));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                jobScheduler.cancel(AdLoadingJobService.getJobId(AdResultSet.LoadedFrom.CALL));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                jobScheduler.cancel(AdLoadingJobService.getJobId(AdResultSet.LoadedFrom.RECOVERED));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void reportSpamNumber() {
        // Enqueues one SpamReceiverWorker per activity, however many times blocking is toggled.
        if (!spamWorkQueued) {
            spamWorkQueued = true;

            String spamNumber;
            String spamStatus;

            int screenType = 0;
            // Spam numbers are sent with status "1" and the current type. Others are sent with
            // status "2" and screen type 0, and the callType field becomes 5.
            if (isSpamCall) {
                screenType = callType;
                // The first phone of the item is preferred; otherwise the phone-state number is
                // used.
                if (item != null && item.getPhones() != null
                        && item.getPhones().get(0) != null
                        && ((Phone) item.getPhones().get(0)).getNumber() != null) {
                    spamNumber = ((Phone) item.getPhones().get(0)).getNumber();
                } else {
                    spamNumber = calldoradoApp.getPhoneStateData().getPhoneNumber();
                }
                spamStatus = "1";
            } else {
                callType = 5;
                if (item != null && item.getPhones() != null
                        && item.getPhones().get(0) != null
                        && ((Phone) item.getPhones().get(0)).getNumber() != null) {
                    spamNumber = ((Phone) item.getPhones().get(0)).getNumber();
                } else {
                    spamNumber = calldoradoApp.getPhoneStateData().getPhoneNumber();
                }
                spamStatus = "2";
            }

            Data.Builder spamData = new Data.Builder()
                    .putInt("screen_type", screenType)
                    .putString("spam-number", spamNumber)
                    .putString("spam-status", spamStatus);

            // WorkManager keeps the request, so the report can still run after this activity is
            // gone.
            WorkRequest spamWorkrequest = new OneTimeWorkRequest.Builder(SpamReceiverWorker.class)
                    .setInputData(spamData.build())
                    .build();

            WorkManager
                    .getInstance(getApplicationContext())
                    .enqueue(spamWorkrequest);
        }
    }

    public static CallerIdActivity getInstance() {
        return instance;
    }

    private void refreshWindowState() {
        // Runs on every resume and every focus change.
        runOnUiThread(new WindowStateRunnable(this));
    }

    final void showQuickSmsDialog() {
        ClogLogger.debug(TAG, "showQuickSmsDialog()");
        showSmsRationale = true;
        // Without SEND_SMS, the rationale state is recorded and the permission requested with code
        // 69. On a grant, onRequestPermissionsResult calls this method again.
        if (!PermissionUtil.isPermissionGranted(this, "android.permission.SEND_SMS")) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.SEND_SMS")) {
                showSmsRationale = false;
            } else {
                showSmsRationale = true;
            }
            ActivityCompat.requestPermissions(getInstance(),
                    new String[]{"android.permission.SEND_SMS"},
                    69);
            return;
        }
        // Choosing a text sends it with sendSms and closes the dialog; cancelling only closes it.
        // onPause also dismisses it.
        smsDialog = DialogHandler.createQuickSmsDialog(this,
                false, new DialogHandler.SMSCallback() {
                    @Override
                    public void onSmsChosen(String message) {
                        ClogLogger.debug(TAG, "onSMSChosen()    message = " + message);
                        try {
                            sendSms(message);
                            if (smsDialog != null) {
                                smsDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {
                        ClogLogger.debug(TAG, "onCancel()");
                        if (smsDialog != null) {
                            smsDialog.dismiss();
                        }
                    }
                });
        smsDialog.show();
    }

    private void checkRetentionMilestones() {
        long timeDiffMin;
        long currentTime = System.currentTimeMillis();
        long installDate = 0;
        try {
            // If the package lookup fails, installDate stays 0, and the day count becomes very
            // large.
            installDate = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Divides by 86400000, the number of milliseconds in a day, which gives whole days despite
        // the variable's name. For example, 15.5 days gives 15: the 7- and 14-day events are sent
        // if not yet sent, the 30-day one is not.
        timeDiffMin = (currentTime - installDate) / 86400000L;
        ClogLogger.debug(TAG, "timeDiffMin = " + timeDiffMin);

        //If app is over 7 days old and retention milestone is not reached
        if (timeDiffMin >= 7 && !calldoradoApp.getConfigs().getSessionConfig().isSevenDayRetentionSent()) {
            // Each event is sent only while its session flag is unset, and the flag is set right
            // after.
            IntentUtil.sendFirebaseEventIfPossible(this,
                    "cdo_7days_retention", IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, "user_active_at_least_7days");
            calldoradoApp.getConfigs().getSessionConfig().setSevenDayRetentionSent(true);
        }

        if (timeDiffMin >= 14 && !calldoradoApp.getConfigs().getSessionConfig().isFourteenDayRetentionSent()) {
            IntentUtil.sendFirebaseEventIfPossible(this,
                    "cdo_14days_retention", IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, "user_active_at_least_14days");
            calldoradoApp.getConfigs().getSessionConfig().setFourteenDayRetentionSent(true);
        }

        if (timeDiffMin >= 30 && !calldoradoApp.getConfigs().getSessionConfig().isThirtyDayRetentionSent()) {
            IntentUtil.sendFirebaseEventIfPossible(this,
                    "cdo_30days_retention", IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, "user_active_at_least_30days");
            calldoradoApp.getConfigs().getSessionConfig().setThirtyDayRetentionSent(true);
        }
    }

    private void updateBackgroundForScroll(float lFraction) {
        // At 0.46 or above, callLayout gets the solid toolbar color. Below, it gets a gradient:
        // the background color twice in dark mode, the accent color at alpha 25 of 255 in light
        // mode, or the spam start and end colors.
        if (lFraction >= 0.46f) {
            if (!isBackgroundDark) {
                callLayout.setBackgroundColor(CalldoradoApplication.getInstance(this).getColorProvider().getToolbarColor(isSpamCall));
                isBackgroundDark = true;
            }
        } else {
            // The flag makes each direction apply once per crossing; repeated calls on the same
            // side return without drawing.
            if (isBackgroundDark) {
                GradientDrawable gradientDrawable;
                if (!isSpamCall) {
                    if (configs.getSessionConfig().isDarkMode()) {
                        int[] colors = {CalldoradoApplication.getInstance(this).getColorProvider().getBackgroundColor(),
                                CalldoradoApplication.getInstance(this).getColorProvider().getBackgroundColor()};

                        gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
                    } else {
                        int[] colors = {ColorUtils.setAlphaComponent(CalldoradoApplication.getInstance(this).getColorProvider().getAccentColor(), 25),
                                ColorUtils.setAlphaComponent(CalldoradoApplication.getInstance(this).getColorProvider().getAccentColor(), 25)};

                        gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
                    }
                } else {
                    int[] colors = {CalldoradoApplication.getInstance(this).getColorProvider().getGradientStartColor(true),
                            CalldoradoApplication.getInstance(this).getColorProvider().getGradientEndColor(true)};

                    gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
                }
                callLayout.setBackgroundDrawable(gradientDrawable);
                isBackgroundDark = false;
            }
        }
    }

    private void showSmsError(String error) {
        // Null or empty errors are ignored, so no snackbar appears for them.
        if (error != null && !error.isEmpty()) {
            ClogLogger.debug(TAG,
                    "Failed to send SMS. Error: " + error);
            SnackbarUtil.showSnackbar(CallerIdActivity.this,
                    rootLayout,
                    LocalizedStrings.getInstance(CallerIdActivity.this).smsFailedPrefix +
                            error);
        }
    }

    /**
     * Synchronized because onResume on the main thread and the home-press executor both call it.
     */
    private synchronized void logAccidentalClick() {
        if (adClicked) {
            adClicked = false;
            // With min 1000, max 2000 and limit 1500: 1200 ms sends the event ending in 2000 plus
            // the generic event, 800 ms sends the event ending in 1000 plus the generic one, and
            // 2500 ms sends neither. Exactly 1000 ms matches neither suffixed branch.
            long timeForClick = System.currentTimeMillis() - clickStartTime;
            if (timeForClick < accidentalClickMax &&
                    timeForClick > accidentalClickMin) {
                StatsReceiver.broadCastAfterCallClickEvent(this, "aftercall_click_ad_accidental_" +
                        accidentalClickMax);
                ClogLogger.debug(TAG, "accidental click within 2000ms and above 1000ms");
            } else if (timeForClick < accidentalClickMin) {
                ClogLogger.debug(TAG, "accidental click within 1000ms");
                StatsReceiver.broadCastAfterCallClickEvent(this, "aftercall_click_ad_accidental_" +
                        accidentalClickMin);
            } else ClogLogger.debug(TAG, "non accidental click");

            // The generic check is independent of the suffixed branches above, so one click can
            // send two events.
            if (timeForClick < accidentalClickLimit) {
                StatsReceiver.broadCastAfterCallClickEvent(this, "aftercall_click_add_accidental");
                ClogLogger.debug(TAG, "accidental click");
            } else {
                ClogLogger.debug(TAG, "non accidental click");
            }
        }
    }

    /**
     * Takes the native ad from the ads manager and shows it once the ad list has entries
     *
     * @param adModels
     */
    private void onAdListChanged(List adModels) {
        // Keeps the first real native ad. Once nativeAdModel holds anything but NoAdAvailable,
        // later list changes are ignored. Empty lists are skipped as well.
        if (nativeAdModel != null && !(nativeAdModel instanceof NoAdAvailable))
            return;
        if (adModels.isEmpty())
            return;

        // The ad is taken from getNativeAd, not from the list passed in. A NoAdAvailable result is
        // stored, so a later change can try again.
        AdModel adModel = calldoradoApp.getAdsManager().getNativeAd();
        this.nativeAdModel = adModel;

        if (adModel instanceof NoAdAvailable) {
            return;
        }

        adUnitId = nativeAdModel.getAdUnit();

        //Applovin Bidding
        if (nativeAdModel instanceof ApplovinNativeAdModel) {
            // An AppLovin ad without a prepared view is first rendered into a dynamically built
            // template. If there is no ad or no view, the method returns without showing anything.
            if (((ApplovinNativeAdModel) nativeAdModel).getView() == null) {
                MaxAd maxAd = ((ApplovinNativeAdModel) nativeAdModel).getAd();
                if (maxAd == null) {
                    return;
                }
                MaxNativeAdView maxNativeAdView = AdManagerUtils.getDynamicApplovinAdView(this, getLayoutInflater(), maxAd);
                if (maxNativeAdView == null) {
                    return;
                }
                calldoradoApp.getAdsManager().renderCustomTemplate(maxNativeAdView, maxAd);
                onAdFilled(maxNativeAdView, "applovin_open_bidding", adUnitId);
            } else {
                onAdFilled(((ApplovinNativeAdModel) nativeAdModel).getView(), "applovin_open_bidding", adUnitId);
            }
        } else if (nativeAdModel instanceof GamNativeAdModel) {
            // Google Ad Manager and AdMob native ads share one dynamic view builder and differ
            // only in the network label sent.
            NativeAd nativeAd = ((GamNativeAdModel) nativeAdModel).getAd();
            onAdFilled(AdManagerUtils.getDynamicGamAdView(getLayoutInflater(), nativeAd), "dfp", adUnitId);
        } else if (nativeAdModel instanceof GamMrecAdModel) {
            // MREC ads already carry their view and are passed on unchanged. Model types not
            // matched here are stored but never shown.
            onAdFilled(((GamMrecAdModel) nativeAdModel).getAdManagerAdView(), "dfp", adUnitId);
            //Admob ad loader NO BIDDING
        } else if (nativeAdModel instanceof AdMobNativeAdModel) {
            NativeAd nativeAd = ((AdMobNativeAdModel) nativeAdModel).getAd();
            onAdFilled(AdManagerUtils.getDynamicGamAdView(getLayoutInflater(), nativeAd), "admob", adUnitId);
        }
    }

    //Sends an SMS to the current number
    public void sendSms(String messageText) {
        // Manual searches resolve the number from the searchNumber extra first.
        if (manualSearch && getIntent().getStringExtra("searchNumber") != null) {
            phoneNumber = TelephonyUtil.getPhoneNo(getApplicationContext(),
                    getIntent().getStringExtra("searchNumber"), search, null, false);
        }

        String simState = "";

        ClogLogger.debug(TAG, "sms'ing number: " + phoneNumber);
        // A missing number or message sets the error text. With both present, five SIM states set
        // it. Any other SIM state leaves it empty, and sending goes ahead.
        if (phoneNumber != null && phoneNumber.length() > 0 && messageText != null && messageText.length() > 0) {
            TelephonyManager telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            int state = telMgr.getSimState();
            ClogLogger.debug(TAG, "handleSMS: phoneNumber for SMS" + phoneNumber);
            switch (state) {
                case TelephonyManager.SIM_STATE_UNKNOWN:
                    simState = "SIM_STATE_UNKNOWN";
                    break;
                case TelephonyManager.SIM_STATE_ABSENT:
                    simState = "SIM_STATE_ABSENT";
                    break;
                case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                    simState = "SIM_STATE_PIN_REQUIRED";
                    break;
                case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                    simState = "SIM_STATE_PUK_REQUIRED";
                    break;
                case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                    simState = "SIM_STATE_NETWORK_LOCKED";
                    break;
                default:
                    break;
            }
        } else {
            simState = "MISSING PHONE NUMBER OR MESSAGE";
        }

        // Sending needs the default-dialer flag or SEND_SMS. Without either, nothing is sent and
        // no message is shown.
        if (!simState.equals("")) {
            ClogLogger.debug(TAG, "We could not send a sms due to error: " + simState);
            showSmsError(simState);
        } else if (isDefaultDialer || com.calldorado.permissions.PermissionHelper.hasPermission(this, "android.permission.SEND_SMS")) {
            SmsManager smsManager = SmsManager.getDefault();

            // The text is split into parts, so a long message goes out as one multipart SMS.
            ArrayList<String> partMessage = smsManager.divideMessage(messageText);
            smsManager.sendMultipartTextMessage(phoneNumber, null, partMessage, null, null);

            SnackbarUtil.showSnackbar(this,
                    rootLayout,
                    LocalizedStrings.getInstance(this).smsSentText);
        }
    }

    public void onSettings() {
        ClogLogger.debug(TAG, "Settings is activated.");
        if (!manualSearch) {
            StatsReceiver.broadCastAfterCallClickEvent(this, "aftercall_click_settings");
        }
        openSettings();
    }

    public void onSMS() {
        try {
            if (manualSearch && getIntent().getStringExtra("searchNumber") != null) {
                phoneNumber = TelephonyUtil.getPhoneNo(getApplicationContext(),
                        getIntent().getStringExtra("searchNumber"), search, null, false);
            }
            // Without a number, a bare sms: view is opened. Otherwise a chooser is shown,
            // addressed to the number. If no app handles it, the exception is only logged.
            if (TextUtils.isEmpty(phoneNumber)) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("sms:"));
                startActivity(intent);
            } else {
                startActivity(Intent.createChooser(new Intent("android.intent.action.VIEW",
                        Uri.fromParts("sms", phoneNumber, null)), null));
            }
        } catch (ActivityNotFoundException e) {
            ClogLogger.debug(TAG, "Exception in onSMS(). e = " + e.getMessage());
        }
        if (!manualSearch) {
            StatsReceiver.broadCastAfterCallClickEvent(this, "aftercall_click_sms");
        }
    }

    public void onSaveContact() {
        // Contacts read and write permissions are checked only when both the device and the app's
        // target SDK are 23 or higher.
        ContactApi.getApi().setHasContactBeenSet(false);
        int targetSdkVersion;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            ClogLogger.debug(TAG, "NameNotFoundException: " + e.getMessage());
            // If the lookup fails, the target SDK is taken as 23, which takes the
            // permission-checking path.
            targetSdkVersion = 23;
        }

        if (Build.VERSION.SDK_INT >= 23 && targetSdkVersion >= 23) {
            if (PermissionUtil.isPermissionGranted(getApplicationContext(), "android.permission.WRITE_CONTACTS")
                    && PermissionUtil.isPermissionGranted(getApplicationContext(), "android.permission.READ_CONTACTS")
            ) {
                addContactIntent();
            } else {
                // Missing permissions go to requestContactPermissions tagged fromSaveButton. The
                // insert screen then opens after the grant.
                requestContactPermissions("fromSaveButton");
            }
        } else {
            addContactIntent();
        }
        if (!manualSearch) {
            StatsReceiver.broadCastAfterCallClickEvent(this, "aftercall_click_save");
        }
    }

    public void onEdit() {
        // Stores the contact as it was before editing, so onActivityResult for code 889 can
        // compare it with the result.
        editedContact = ContactApi.getApi().getContactByPhone(this, phoneNumber);
        ContactApi.getApi().setHasContactBeenSet(false);
        editContact(editedContact);
        if (!manualSearch) {
            StatsReceiver.broadCastAfterCallClickEvent(this, "aftercall_click_edit");
        }
    }

    /**
     * Handles a click on the block button
     *
     * @param viewToSetAlphaOn
     */
    public void handleBlockClick(View viewToSetAlphaOn) {
        final View finalViewToSetAlphaOn = viewToSetAlphaOn;

        // Two storage paths. The default-dialer app toggles the number in the blocked-number map.
        // Other apps toggle a BlockDbHandler record built from the split country code and number.
        // In both, the view's alpha shows the state: 0.5 blocked, 1.0 unblocked.
        if (isDefaultDialer) {
            final CallLogNumberStore block = CalldoradoApplication.getInstance(instance).getBlockedNumberStore();
            // Both formattedNumber and its cleaned form count as blocked, so a number stored in
            // either form is found.
            boolean phoneNumberIsBlocked = block.getCallLogAndContactNumberMap().containsKey(formattedNumber) || block.getCallLogAndContactNumberMap().containsKey(StringUtil.getCleanPhoneNo(formattedNumber));

            ClogLogger.debug(TAG, "onBlock()   isBlocked = " + phoneNumberIsBlocked + ",       block.getCallLogAndContactNumberMap().containsKey(phoneNumber) = " + block.getCallLogAndContactNumberMap().containsKey(formattedNumber) + "    block.getCallLogAndContactNumberMap().containsKey(getCleanPhoneNo(phoneNumber) = " + block.getCallLogAndContactNumberMap().containsKey(StringUtil.getCleanPhoneNo(phoneNumber)));

            // An unblocked number asks for confirmation first, and the confirm callback does the
            // work. A blocked number is removed at once, with no dialog.
            if (!phoneNumberIsBlocked) {

                //Show dialog when the phone number is not blocked
                DialogHandler.showBlockDialog(instance, search != null &&
                                !TextUtils.isEmpty(search.getNumberAt(0)) ?
                                search.getNumberAt(0) : formattedNumber,
                        new DialogHandler.BlockDialogListener() {

                            @Override
                            public void onBlock() {
                                blockNumber(phoneNumber, finalViewToSetAlphaOn);

                                if (!manualSearch) {
                                    StatsReceiver.broadCastAfterCallClickEvent(CallerIdActivity.this, "aftercall_click_block_submit");
                                }
                            }

                            @Override
                            public void onCancel() {
                                if (!manualSearch) {
                                    StatsReceiver.broadCastAfterCallClickEvent(CallerIdActivity.this, "aftercall_click_block_cancel");
                                }
                            }
                        },
                        rootLayout,
                        false);

                if (!manualSearch) {
                    StatsReceiver.broadCastAfterCallClickEvent(this, "aftercall_click_block");
                }

            } else {

                // Unblocking removes both key forms before one save.
                if (block.getCallLogAndContactNumberMap().containsKey(formattedNumber)) {
                    ClogLogger.debug(TAG, "handleBlock()    removing from blocked list formattedPhoneNumber: " + formattedNumber);
                    block.getCallLogAndContactNumberMap().remove(formattedNumber);
                }
                if (block.getCallLogAndContactNumberMap().containsKey(StringUtil.getCleanPhoneNo(formattedNumber))) {
                    ClogLogger.debug(TAG, "handleBlock()    removing from blocked list formattedPhoneNumber: " + StringUtil.getCleanPhoneNo(formattedNumber));
                    block.getCallLogAndContactNumberMap().remove(StringUtil.getCleanPhoneNo(formattedNumber));
                }
                block.saveCallLogAndContactNumberMap(block.getCallLogAndContactNumberMap());
                SnackbarUtil.showSnackbar(instance,
                        rootLayout,
                        LocalizedStrings.getInstance(this).numberUnblockedText);
                ViewPropertyCompat.setAlpha(finalViewToSetAlphaOn, 1.0F);

                if (!manualSearch) {
                    StatsReceiver.broadCastAfterCallClickEvent(this, "aftercall_click_unblock");
                }
            }
        } else {

            final BlockDbHandler blockDb = BlockDbHandler.getInstance(this);

            //When the user is not the default dialer then we need to handle blocking by adding to the block database
            String[] splitNumberCode = TelephonyUtil.splitPhoneNumber(this, phoneNumber);
            // A number that cannot be split, or splits into two nulls, leaves the state unchanged
            // and shows nothing.
            if (splitNumberCode == null || (splitNumberCode[0] == null && splitNumberCode[1] == null)) {
                return;
            }
            final BlockObject blockItem = new BlockObject(splitNumberCode[1],
                    splitNumberCode[0], 4, contactName);
            //When the number is not found in the block db then show blocking dialog
            if (!blockDb.isInBlockDb(blockItem)) {

                DialogHandler.showBlockDialog(instance, search != null &&
                                !TextUtils.isEmpty(search.getNumberAt(0)) ?
                                search.getNumberAt(0) : formattedNumber,
                        new DialogHandler.BlockDialogListener() {

                            @Override
                            public void onBlock() {
                                // Checks the database again inside the confirm callback, so a
                                // number blocked while the dialog was open is not inserted twice.
                                if (!blockDb.isInBlockDb(blockItem)) {
                                    blockDb.insertBlock(blockItem);
                                    ViewPropertyCompat.setAlpha(finalViewToSetAlphaOn, 0.5f);
                                }

                                if (!manualSearch) {
                                    StatsReceiver.broadCastAfterCallClickEvent(CallerIdActivity.this, "aftercall_click_block_submit");
                                }
                            }

                            @Override
                            public void onCancel() {
                                if (!manualSearch) {
                                    StatsReceiver.broadCastAfterCallClickEvent(CallerIdActivity.this, "aftercall_click_block_cancel");
                                }
                            }
                        },
                        rootLayout,
                        false);
                if (!manualSearch) {
                    StatsReceiver.broadCastAfterCallClickEvent(this, "aftercall_click_block");
                }
            } else {
                // Unblocking on this path sends no click stat and shows no snackbar.
                blockDb.deleteBlock(blockItem);
                ViewPropertyCompat.setAlpha(finalViewToSetAlphaOn, 1.0F);
            }
        }
    }

    //Request for a permission to access contacts
    public void requestContactPermissions(String from) {
        // The origin is read back in onRequestPermissionsResult for code 60. Only fromSaveButton
        // leads on to the insert screen.
        requestOrigin = from;

        ArrayList permissions = new ArrayList();
        permissions.add("android.permission.WRITE_CONTACTS");
        permissions.add("android.permission.READ_CONTACTS");

        // Request code 60 is handled in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(instance, (String[]) permissions.toArray(new String[1]), 60);
    }

    public void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // Request code 61 has no case in onActivityResult, so the return from settings falls to
        // default.
        startActivityForResult(intent, 61);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every result goes to the view model first, even below API 23 or with empty results.
        viewModel.dispatch(new AftercallViewModel.Event.PermissionResult(requestCode, permissions, grantResults));
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array returns here, so the cases below can read index 0.
        if (grantResults == null || grantResults.length == 0) {
            return;
        }
        // Only the first result is read. For contacts this is WRITE_CONTACTS, the first entry
        // built in requestContactPermissions.
        if (requestCode == 60) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Update permission status
                updatePermissionStatus(permissions[0], '0');

                saveSettingsSnapshot();

                // requestOrigin is set only by requestContactPermissions, which is the method that
                // asks for code 60.
                if (requestOrigin.equals("fromSaveButton")) {
                    addContactIntent();
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {

                // A denial with no rationale afterward means the user chose not to be asked again.
                // A dialog then offers the app settings screen.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    // User clicked "Deny". Write permission status to persistent memory
                    updatePermissionStatus(permissions[0], '1');
                } else {
                    // User clicked "Deny" and click "Don't ask again"
                    updatePermissionStatus(permissions[0], '2');

                    CustomizationUtil.showMaterialDesignDialog(this,
                            LocalizedStrings.getInstance(this).contactsPermissionTitle,
                            LocalizedStrings.getInstance(this).permissionDeniedMessage,
                            getString(17039379),
                            LocalizedStrings.getInstance(this).cancelText,
                            new CustomizationUtil.MaterialDialogListener() {
                                @Override
                                public void onButtonYes(Dialog dialog) {
                                    dialog.dismiss();
                                    openAppSettings();
                                }

                                @Override
                                public void onButtonNo(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                }
            }
        } else if (requestCode == 68) {
            // Places the call only if the permission is READ_PHONE_STATE and is really granted. If
            // the call fails, a snackbar is shown. The status is updated only on that path.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (permissions[0].equals("android.permission.READ_PHONE_STATE")
                        && PermissionUtil.isPermissionGranted(getApplicationContext(), "android.permission.READ_PHONE_STATE")) {
                    IntentUtil.callIntent(CallerIdActivity.this, phoneNumber, new GenericCompletedListener() {
                        @Override
                        public void onComplete(Object onCallFailed) {
                            SnackbarUtil.showSnackbar(instance,
                                    rootLayout,
                                    LocalizedStrings.getInstance(instance).callFailedText);
                        }
                    });
                    // Update permission status
                    updatePermissionStatus(permissions[0], '0');
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    // User clicked "Deny". Write permission status to persistent memory
                    updatePermissionStatus(permissions[0], '1');
                } else {
                    // User clicked "Deny" and click "Don't ask again"
                    updatePermissionStatus(permissions[0], '2');
                }
            }
        } else if (requestCode == 69 && permissions[0].equals("android.permission.SEND_SMS")) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                StatsReceiver.broadcastStats(this, "aftercall_sms_permission_accept", null);

                showQuickSmsDialog();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                StatsReceiver.broadcastStats(this, "aftercall_sms_permission_deny", null);
            } else {
                ClogLogger.debug(TAG, "User clicked QuickSms, but has previously said 'never ask again'");
                StatsReceiver.broadcastStats(this, "aftercall_sms_permission_neveraskagain", null);

                // The settings dialog appears only when showSmsRationale was true before the
                // request. A first-time denial with no rationale therefore also shows it.
                if (showSmsRationale) {
                    CustomizationUtil.showMaterialDesignDialog(this,
                            "SMS",
                            LocalizedStrings.getInstance(this).permissionDeniedMessage,
                            getString(17039379),
                            LocalizedStrings.getInstance(this).cancelText,
                            new CustomizationUtil.MaterialDialogListener() {
                                @Override
                                public void onButtonYes(Dialog dialog) {
                                    dialog.dismiss();
                                    openAppSettings();
                                }

                                @Override
                                public void onButtonNo(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                }
            }
        } else if (requestCode == 70) {
            permissions[0].equals("android.permission.READ_CALL_LOG");
        }
    }

    /*
     * Saves a snapshot of the current settings and increments the settings id
     */
    public void saveSettingsSnapshot() {
        // Builds a Setting from the current SettingsManager switches plus three fixed true values,
        // saves it with SettingFlag(1) and increments the session settings id.
        Configs configs = CalldoradoApplication.getInstance(this).getConfigs();
        SettingsManager sm = SettingsManager.getInstance(this);

        boolean lMissedCallsEnabled = sm.isDismissedCallsEnabled();
        boolean lMssedCallTroughNotLinked = sm.isMissedCallsEnabled();
        boolean lCompletetedCalls = sm.isCompletedCallsEnabled();
        boolean lCompletedCallsNonSaved = sm.isUnknownCallsEnabled();
        boolean lBlockNotification = sm.isYourLocationEnabled();
        boolean lShowWic = sm.isTutorialsEnabled();
        boolean lShowNotification = sm.isShowReminderEnabled();

        Setting setting = new Setting(lMissedCallsEnabled, true, lMssedCallTroughNotLinked, true,
                lCompletetedCalls, true,
                lCompletedCallsNonSaved, lBlockNotification, lShowWic, lShowNotification);
        configs.getSettingsConfig().saveSetting(setting, new SettingFlag(1));

        // increment ID number of settings
        configs.getSessionConfig().setSettingsId(configs.getSessionConfig().getSettingsId() + 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ClogLogger.debug(TAG, "onActivityResult()        requestCode = " + requestCode + ",          resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes: 888 for contact insert, 889 for contact edit, 2880 for the host's
        // callback, and 11553 for the overlay settings screen.
        switch (requestCode) {
            case 888:
                ClogLogger.debug(TAG, "onActivityResult()    save_contact      saveClicked = " + saveClicked + ",        phoneNumber = " + phoneNumber);
                // Acts only when saveClicked is true and the card exists. The contact is looked up
                // by the cleaned number first, then by the raw number.
                if (saveClicked && contactCard != null) {
                    String baseNumber = StringUtil.getCleanPhoneNo(phoneNumber);
                    Contact updatedContact = ContactApi.getApi().getContactByPhone(this, baseNumber);
                    // Fall back to the original phone number
                    if (updatedContact == null) {
                        ClogLogger.debug(TAG, "onActivityResult()    context is null      baseNumber = " + baseNumber);
                        updatedContact = ContactApi.getApi().getContactByPhone(this, phoneNumber);
                    }
                    if (updatedContact != null) {
                        ClogLogger.debug(TAG, "Updating view after save      isInContacts = " + isInContacts);
                        contactCard.updateView(updatedContact);
                        contactName = updatedContact.getName();

                        // The first save turns isInContacts on and replaces the first carousel
                        // entry of type 410 with one built from the new state.
                        if (!isInContacts) {
                            isInContacts = true;

                            for (int i = 0; i < adViewList.size(); i++) {
                                VisibleItem visibleItem = (VisibleItem) adViewList.get(i);

                                if (visibleItem.getType() == 410) {
                                    ClogLogger.debug(TAG, "replacing carousel");
                                    VisibleItem newItem = new VisibleItem();
                                    newItem.setType(410);
                                    newItem.setView(createCarouselView());
                                    adViewList.set(i, newItem);
                                    break;
                                }
                            }
                        }

                        ClogLogger.debug(TAG, "onActivityResult()        phone = " + item.getPhones().get(0));

                        SnackbarUtil.showSnackbar(CallerIdActivity.this,
                                rootLayout,
                                LocalizedStrings.getInstance(CallerIdActivity.this).contactSavedText);
                    }
                }
                break;
            case 889:
                ClogLogger.debug(TAG, "onActivityResult()    edit_contact");
                if (saveClicked && contactCard != null) {
                    String baseNumber = StringUtil.getCleanPhoneNo(phoneNumber);

                    Contact updatedContact = ContactApi.getApi().getContactByPhone(this, baseNumber);
                    // Fall back to the original phone number
                    if (updatedContact == null) {
                        ClogLogger.debug(TAG, "onActivityResult()    context is null      baseNumber = " + baseNumber);
                        updatedContact = ContactApi.getApi().getContactByPhone(this, phoneNumber);
                    }
                    if (updatedContact != null) {
                        ClogLogger.debug(TAG, "Updating view after edit      isInContacts = " + isInContacts);
                        contactCard.updateView(updatedContact);
                        contactName = updatedContact.getName();
                        ClogLogger.debug(TAG, "onActivityResult()        phone = " + item.getPhones().get(0));
                        if (editedContact != null) {
                            // Any difference in id, number, name, number type or label counts as a
                            // change and shows the saved message. A null number, name or label on
                            // the updated contact also counts as a change.
                            if (updatedContact.getId() != editedContact.getId() ||
                                    updatedContact.getNumber() == null ||
                                    !updatedContact.getNumber().equals(editedContact.getNumber()) ||
                                    updatedContact.getName() == null ||
                                    !updatedContact.getName().equals(editedContact.getName()) ||
                                    updatedContact.getNumberType() != editedContact.getNumberType() ||
                                    updatedContact.getLabel() == null ||
                                    !updatedContact.getLabel().equals(editedContact.getLabel())) {
                                ClogLogger.debug(TAG, "Contact was changed by user during edit");
                                editedContact = updatedContact;
                                SnackbarUtil.showSnackbar(CallerIdActivity.this,
                                        rootLayout,
                                        LocalizedStrings.getInstance(CallerIdActivity.this).contactSavedText);
                            } else {
                                ClogLogger.debug(TAG, "Contact was not changed by user during edit");
                            }
                        } else {
                            SnackbarUtil.showSnackbar(CallerIdActivity.this,
                                    rootLayout,
                                    LocalizedStrings.getInstance(CallerIdActivity.this).contactSavedText);
                        }
                    }
                }
                break;
            case 2880:
                // Forwards the result to the callback the host registered on the application, when
                // there is one.
                Calldorado.OnActivityResultCallback callback = CalldoradoApplication.getInstance(this).getActivityResultCallback();
                if (callback != null) {
                    callback.onActivityResult(resultCode, data);
                }
                break;
            case 11553:
                // Coming back from overlay settings ends the watcher thread's wait. The case then
                // falls through to default, which does nothing.
                overlayPermissionPending = false;
                if (fromOverlayNotification && Settings.canDrawOverlays(this)) {
                    StatsReceiver.broadcastNotificationsStats(this, "overlay_permission_notification_overlay_accepted_first");
                }
            default:
                break;
        }
    }

    public void blockNumber(String phoneNumberStr, View viewToSetAlphaOn) {
        ClogLogger.debug(TAG, "handleBlock()    phoneNumber = " + phoneNumberStr);

        // An empty number returns with no change. A null number throws here.
        if (phoneNumberStr.isEmpty())
            return;

        // Works on the blocked-number map. Blocking stores formattedNumber only; unblocking
        // removes both the formatted and the cleaned forms.
        final CallLogNumberStore block = CalldoradoApplication.getInstance(instance).getBlockedNumberStore();
        boolean phoneNumberIsBlocked
                = block.getCallLogAndContactNumberMap().containsKey(formattedNumber) ||
                block.getCallLogAndContactNumberMap().containsKey(StringUtil.getCleanPhoneNo(formattedNumber));

        ClogLogger.debug(TAG, "handleBlock()   phoneNumberIsBlocked = " + phoneNumberIsBlocked);

        if (!phoneNumberIsBlocked) {
            // A contact is stored with the first search item's name. Otherwise the value is the
            // current time as yyyy.MM.dd HH:mm, for example 2024.01.05 09:30.
            if (isInContacts) {
                String name = ((Item) search.getItems().get(0)).getName();
                if (name != null) {
                    block.getCallLogAndContactNumberMap().put(formattedNumber, name);
                } else {
                    Date currentDate = new Date();
                    DateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
                    String currentDateStr = format.format(currentDate) + "";
                    block.getCallLogAndContactNumberMap().put(formattedNumber, currentDateStr);
                }
            } else {
                Date currentDate = new Date();
                DateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
                String currentDateStr = format.format(currentDate) + "";
                block.getCallLogAndContactNumberMap().put(formattedNumber, currentDateStr);
            }

            block.saveCallLogAndContactNumberMap(block.getCallLogAndContactNumberMap());

            // Queued after the map is saved; spamWorkQueued limits it to once per activity.
            reportSpamNumber();

            ViewPropertyCompat.setAlpha(viewToSetAlphaOn, 0.5f);

            SnackbarUtil.showSnackbarWithUndo(instance, rootLayout, LocalizedStrings.getInstance(this).numberBlockedText,
                    new OnUndoClickCallback() {
                        @Override
                        public void onUndoClick(View view) {
                            // Undo removes only formattedNumber, the same key that blocking added.
                            block.getCallLogAndContactNumberMap().remove(formattedNumber);
                            block.saveCallLogAndContactNumberMap(block.getCallLogAndContactNumberMap());
                            ViewPropertyCompat.setAlpha(viewToSetAlphaOn, 1.0F);
                        }
                    });
        } else {
            if (block.getCallLogAndContactNumberMap().containsKey(formattedNumber)) {
                ClogLogger.debug(TAG, "handleBlock()    removing from blocked list formattedPhoneNumber: " + formattedNumber);
                block.getCallLogAndContactNumberMap().remove(formattedNumber);
            }
            if (block.getCallLogAndContactNumberMap().containsKey(StringUtil.getCleanPhoneNo(formattedNumber))) {
                ClogLogger.debug(TAG, "handleBlock()    removing from blocked list formattedPhoneNumber: " + StringUtil.getCleanPhoneNo(formattedNumber));
                block.getCallLogAndContactNumberMap().remove(StringUtil.getCleanPhoneNo(formattedNumber));
            }
            block.saveCallLogAndContactNumberMap(block.getCallLogAndContactNumberMap());
            SnackbarUtil.showSnackbar(instance,
                    rootLayout,
                    LocalizedStrings.getInstance(this).numberUnblockedText);
            ViewPropertyCompat.setAlpha(viewToSetAlphaOn, 1.0F);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Counted before the check, so the second start sees 2.
        startCount++;

        // The key lock applies only on the second start of an activity created while the device
        // was locked, and only after an ad filled. Clearing the flag keeps later starts out of
        // this branch.
        if (isDeviceLockedAtStart && adFilled && startCount == 2) {
            isDeviceLockedAtStart = false;

            //lockHomeBackKeys function locks the keys
            int homeKeyLockPercentage = calldoradoApp.getConfigs().getAftercallConfig().getHomeKeyLockPercentage();
            // A lock happens only when randomOffset is below the configured percentage. The unlock
            // is scheduled either way.
            if (calldoradoApp.getConfigs().getAftercallConfig().isHomeKeyLockEnabled() &&
                    randomOffset < homeKeyLockPercentage && homeKeyLocker != null) {
                homeKeyLocker.lockHomeBackKeys(this);
            }
            scheduleUnlockHomeBackKeys();
        }

        if (customView != null) {
            try {
                ClogLogger.debug(CalldoradoCustomView.TAG, "executeOnStart()");
                customView.executeOnStart();
            } catch (Exception e) {
                ClogLogger.exception(CalldoradoCustomView.TAG, "executeOnStart() failed", e);
            }
        }
    }

    /**
     * Unlocks one millisecond after the configured block time. onDestroy removes this callback and
     * unlocks directly.
     */
    private void scheduleUnlockHomeBackKeys() {
        // Creates a new Handler
        unlockHandler = new Handler();

        // Defines the code to run for the unlocking the home and back keys
        unlockRunnable = new Runnable() {
            @Override
            public void run() {
                if (homeKeyLocker != null) {
                    homeKeyLocker.unlockHomeBackKeys();
                    ClogLogger.debug(TAG, "Home and Back keys are unlocked");
                } else {
                    ClogLogger.error(TAG, "homeKeyLocker == null - not unlocking");
                }
            }
        };

        // Runs the Runnable after blocking time
        unlockHandler.postDelayed(unlockRunnable, (calldoradoApp.getConfigs().getAdConfig().getBlockTime() + 1));
    }

    /**
     * Function to show the fragment given the fragment class
     *
     * @param fragmentClass Class of whatever fragment we wanna indeed show
     */
    private void showFragment(Class<? extends Fragment> fragmentClass) {
        // Leaving the aftercall fragment sends Close to the view model first.
        if (currentFragmentName.equals(AftercallFragment.class.getSimpleName()))
            viewModel.dispatch(AftercallViewModel.Event.Close.INSTANCE);
        // replace swaps whatever is in the container and adds nothing to the back stack. Back
        // handling therefore relies on currentFragmentName.
        getSupportFragmentManager().beginTransaction().
                replace(R.id.fragment_container_view, fragmentClass, null).
                setReorderingAllowed(true).
                commit();
        // Updated after the commit call, so the back callback reads the new name.
        currentFragmentName = fragmentClass.getSimpleName();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ClogLogger.debug(TAG, "onResume:");
        calldoradoApp.currentScreen = CalldoradoApplication.ScreenType.AFTERCALL_SCREEN;
        // Allows one more overlay request in this resumed session.
        overlayRequested = false;
        if (fromOverlayNotification && RemoteConfigManager.getInstance(this).getVariantId() == 1L) {
            ClogLogger.debug(TAG, "onResume: from overlay");
            // The first resume, the one right after onCreate, is skipped. On a later resume, a
            // missing permission finishes the screen. Otherwise the stats deferred from onCreate
            // are sent.
            if (!overlayResumed) {
                overlayResumed = true;
            } else {
                if (!Settings.canDrawOverlays(this)) {
                    // finish is posted rather than called directly, so it runs after onResume
                    // returns.
                    new Handler().post(() -> finish());
                    return;
                }
                sendFirstAftercallStats();

                StatsReceiver.broadCastActivityShown(getApplicationContext(), System.currentTimeMillis());
                StatsReceiver.broadcastActiveUserOldPing(this);
                StatsReceiver.broadcastActiveUserPing(this);

                IntentUtil.sendFirebaseEventIfPossible(this, "aftercall_created", IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, "New aftercall created");

                StatsReceiver.broadcastStats(this, "overlay_permission_notification_aftercall_shown_" + RemoteConfigManager.getInstance(this).getVariant(), null);
            }
        }
        // Variant 2 sends the loaded search to the view model again once overlays are allowed.
        if (fromOverlayNotification && Settings.canDrawOverlays(this)
                && RemoteConfigManager.getInstance(this).getVariantId() == 2L) {
            viewModel.dispatch(new AftercallViewModel.Event.SearchLoaded(search));
        }

        resumeCount += 1;

        if (customView != null) {
            try {
                ClogLogger.debug(CalldoradoCustomView.TAG, "executeOnResume()");
                customView.executeOnResume();
            } catch (Exception e) {
                ClogLogger.exception(CalldoradoCustomView.TAG, "executeOnResume() failed", e);
            }
        }

        // A click recorded before the screen was left is classified here on return.
        logAccidentalClick();

        // A dark-mode setting that changed while the screen was away rebuilds the screen in place.
        // The call layout collapses, the flag flips, the view model is told, the aftercall
        // fragment reloads, and view setup and the caller card run again.
        if (configs.getSessionConfig().isDarkMode() != darkModeEnabled) {
            hideContactView();
            darkModeEnabled = !darkModeEnabled;
            viewModel.dispatch(new AftercallViewModel.Event.DarkModeChanged(darkModeEnabled));
            showFragment(AftercallFragment.class);
            setupViews();
            setupBackgroundAndContact();
            configs.getClientConfig().isAdsTemporarilyDisabled();
        }

        com.calldorado.badge.BadgeHelper.refresh();

        refreshWindowState();

        // After at least one pause, every resume tries the enter interstitial again.
        if (InterstitialManager.shouldShowInterstitials(this, true) &&
                pauseCounter > 0) {
            ClogLogger.debug(TAG, "OnResume shouldShowInterstitials, onPauseCounter=" +
                    pauseCounter);
            interstitialTryAgainAfterResume("aftercall_enter_interstitial");
        }

        if (!adUpdateRegistered) {
            ClogLogger.debug(TAG, "adUpdateReceiver registered");
        }

        // Registered on each resume, because the receiver unregisters itself after one broadcast.
        registerCallLogReceiver();
        // Starts the foreground span that accumulateForegroundTime closes.
        resumeElapsed = SystemClock.elapsedRealtime();
        isStopped = false;

        if (adOverlay != null) {
            adOverlay.resume();
        }
        // Assumes setupBackgroundAndContact has run, which onCreate guarantees before the first
        // resume.
        contactCard.setBackgroundDrawable();
    }

    @Override
    protected void onPause() {
        ClogLogger.debug(TAG, "onPause()");

        // Releases BlockMethodHelper's hold on this activity while it is paused.
        BlockMethodHelper.getInstance(this).release(this);

        pauseCounter++;

        if (adOverlay != null) {
            adOverlay.pause();
        }

        if (customView != null) {
            try {
                ClogLogger.debug(CalldoradoCustomView.TAG, "executeOnPause()");
                customView.executeOnPause();
            } catch (Exception e) {
                ClogLogger.exception(CalldoradoCustomView.TAG, "executeOnPause() failed", e);
            }
        }

        // Removes the SMS window view and dismisses the quick SMS dialog, ignoring any failure.
        // windowManager becomes null here, so the back callback and onDestroy skip their own
        // removal afterwards.
        try {
            if (windowManager != null && smsDialogLayout != null) {
                windowManager.removeView(smsDialogLayout);
                windowManager = null;
            }
            if (smsDialog != null) {
                smsDialog.dismiss();
            }
        } catch (Exception ignored) {
        }

        // Resets the badge count to 0.
        com.calldorado.badge.BadgeHelper.setCount(this, 0);

        if (adUpdateRegistered) {
            ClogLogger.debug(TAG, "adUpdateReceiver unregistered");
        }

        // Adds the span since the last resume, unless the home-press or destroy path already added
        // it.
        if (!isDestroying) {
            accumulateForegroundTime();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        ClogLogger.debug(TAG, "onStop()");

        if (customView != null) {
            try {
                ClogLogger.debug(CalldoradoCustomView.TAG, "executeOnStop()");
                customView.executeOnStop();
            } catch (Exception e) {
                ClogLogger.exception(CalldoradoCustomView.TAG, "executeOnStop() failed", e);
            }
        }
        // Tells the home-press and destroy paths that onPause has already counted the span.
        isStopped = true;

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Main-thread work comes first: the native ad is destroyed, the ad list observers are
        // removed and the view-model callbacks are cleared.
        if (nativeAdModel != null) {
            calldoradoApp.getAdsManager().destroyAd(nativeAdModel);
        }
        calldoradoApp.getAdsManager().getAdList().removeObservers(this);
        viewModel.setOnWeatherRequested(null);
        viewModel.setOnAftercallRequested(null);
        // The rest is submitted to a single-thread executor and may still run after
        // super.onDestroy has returned.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            ClogLogger.debug(TAG, "onDestroy()");

            // Turns off the waterfall sprint flag in the ad config.
            configs.getAdConfig().setWaterfallSprintEnabled(false);
            releaseContext(CallerIdActivity.this);

            // Cancels pending ad jobs tied to this call.
            stopAdLoadingJobs("onDestroy()");
            //unlock the home and back keys if the activity is destroyed
            if (homeKeyLocker != null) {
                homeKeyLocker.unlockHomeBackKeys();
                homeKeyLocker = null;
            }
            if (unlockHandler != null &&
                    unlockRunnable != null) {
                unlockHandler.removeCallbacks(unlockRunnable);
            }

            if (homeKeyWatcher != null) {
                try {
                    homeKeyWatcher.stopWatch();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            if (this.overlayDialog != null) {
                overlayDialog.dismiss();
                overlayDialog = null;
            }

            if (customView != null) {
                try {
                    ClogLogger.debug(CalldoradoCustomView.TAG, "executeOnDestroy()");
                    customView.executeOnDestroy();
                } catch (Exception e) {
                    ClogLogger.exception(CalldoradoCustomView.TAG, "executeOnDestroy() failed", e);
                }
            }

            if (windowManager != null && smsDialogLayout != null) {
                try {
                    windowManager.removeView(smsDialogLayout);
                    smsDialogLayout = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    smsDialogLayout = null;
                }
            }

            // Releases the interstitial manager.
            InterstitialManager.getInstance(this).release();

            // Clears the shared contact cached by ContactApi.
            ContactApi.getApi().setContact(null, false, TAG);

            // Both receivers are unregistered even if they already removed themselves.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(searchReceiver);

            LocalBroadcastManager.getInstance(this).unregisterReceiver(callLogReceiver);

            // If onStop never ran, the open span is added here, and isDestroying is set.
            if (!isStopped) {
                isDestroying = true;
                accumulateForegroundTime();
            }

            // Sends only a non-zero total; the home-press path may already have sent it and reset
            // it to zero.
            if (totalForegroundTime != 0) {
                sendForegroundTimeEvent();
            } else {
                ClogLogger.debug(TAG, "onDestroy: no total time");
            }

            totalForegroundTime = 0;

            // Reports a no-fill only if no ad filled and the home-press path has not reported it.
            if (!adFilled && !noFillReported) {
                ClogLogger.debug(TAG, "onDestroy: sending nofill stat");

                StatsReceiver.broadcastStats(this, "noshow_noactivity", null);
                StatsReceiver.broadCastFillType(getApplicationContext(), "ActivityNoFill", null);
                IntentUtil.sendFirebaseEventIfPossible(this, "noshow_noactivity",
                        IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
            }

            homeKeyWatcher.stopWatch();

            LocalBroadcastManager.getInstance(this).unregisterReceiver(darkModeReceiver);

            // Same EULA check as handleExitState. After either one runs, adsOnOff is 0, so the
            // event fires once.
            if (!calldoradoApp.getConfigs().getAftercallConfig().isEulaAccepted() && calldoradoApp.getConfigs().getAftercallConfig().getAdsOnOff() == 1) {
                calldoradoApp.getConfigs().getClientConfig().setEulaIgnoredTime(System.currentTimeMillis());
                calldoradoApp.getConfigs().getAftercallConfig().setAdsOnOff(0);
                IntentUtil.sendFirebaseEventIfPossible(this, "WB_User_EULA_Ignored", IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, "");
            }

            // Dispatches the stats collected during this screen.
            StatsManager.dispatchStats(this);

            // The network listener is unregistered only on API 21 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CdoNetworkManager.getInstance(this, this).unregisterNetworkListener();
            }
        });
        // Shutting down after submission lets the task finish and then ends the thread.
        executor.shutdown();

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstance) {
        ClogLogger.debug(TAG, "onSaveInstanceStateCalled");
        // Saves whether the enter interstitial was shown, so onCreate can skip it after
        // recreation. It also saves the ad-registered flag and hands adResultSet to the
        // application. An IllegalStateException skips the remaining steps, including the
        // superclass call.
        try {
            savedInstance.putBoolean("SAVED_INSTANCE_ENTER_INTERSTITIAL_KEY",
                    haveShownEnterInterstitial);

            savedInstance.putBoolean("SAVED_INSTANCE_AD_LOADED_KEY", adUpdateRegistered);

            this.calldoradoApp.setAdResultSet(
                    this.adResultSet);
            savedInstance.putString("WORKAROUND_FOR_BUG_19917_KEY",
                    "WORKAROUND_FOR_BUG_19917_VALUE");
            super.onSaveInstanceState(savedInstance);
        } catch (IllegalStateException e) {
        }
    }

    public com.calldorado.ad.AdLoader2 getInterstitialManager() {
        return interstitialManager;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        // Refreshes window state on every focus change, both gained and lost.
        ClogLogger.debug(TAG, "onWindowFocusChanged()");
        refreshWindowState();
    }

    @Override
    public void onAdResultReceived(AdResultSet adResultSet) {
    }

    //Adds the time since the last resume to the total foreground time
    public void accumulateForegroundTime() {
        // Adds the seconds since the last resume. A resume at 10000 ms and a pause at 13500 ms add
        // 3.5 s.
        pauseElapsed = SystemClock.elapsedRealtime();
        ClogLogger.debug(TAG, "executeOnPause: " + pauseElapsed + " : " + resumeElapsed);

        foregroundDuration = pauseElapsed - resumeElapsed;
        ClogLogger.debug(TAG, "executeOnPause: " + foregroundDuration / 1000d);
        double foregroundDurationSec = foregroundDuration / 1000d;
        ClogLogger.debug(TAG, "executeOnPause: totalForgroundTimeInSec = " + foregroundDurationSec);

        ClogLogger.debug(TAG, "executeOnPause: total time before " + totalForegroundTime);
        // Accumulates, because one screen can pass through several resume and pause cycles.
        totalForegroundTime = totalForegroundTime + foregroundDurationSec;

        ClogLogger.debug(TAG, "executeOnPause: total time after " + totalForegroundTime);
    }

    //We send the time that has passed to statistics
    void sendForegroundTimeEvent() {
        // Stores the total under TimeWrap with commit, which writes synchronously, then converts
        // it to milliseconds.
        SharedPreferences.Editor editor = timeWrapPrefs.edit();
        editor.putFloat("TotalForegroundTime", (float) totalForegroundTime);
        editor.commit();

        ClogLogger.debug(TAG, "executeOnPause: " + (totalForegroundTime * 1000.0));
        double totalForegroundTimeInMillis = totalForegroundTime * 1000.0;
        ClogLogger.debug(TAG, "eventSender total time: " + (int) totalForegroundTimeInMillis);
        // Only screens opened from a notification that stayed over 1200 ms send the event. For
        // example, 1.5 s becomes 1500 ms and qualifies, while 1.0 s does not.
        if (totalForegroundTimeInMillis > 1200.0 && getIntent() != null && fromNotification) {
            ClogLogger.debug(TAG, "eventSender: send aftercall");
            StatsReceiver.broadcastStats(this, "ad_shown_1200ms_after_notification", null);
        } else {
            ClogLogger.debug(TAG, "eventSender: timespent was not long enough or not from notification ");
        }
    }

    @Override
    public void onNetworkAvailable() {
    }

    /**
     * Callback pair for choosing or cancelling a quick SMS text. The quick SMS dialog in this
     * class uses DialogHandler.SMSCallback instead.
     */
    public interface CustomSmsCallback {
        void onSmsChosen(String str);

        void onSmsCancelled();
    }
}
