/*
 * Runs the screen shown after a call ends. It reads the stored search result and phone state,
 * builds the caller card and header, and hosts a fragment container that switches between the main
 * aftercall fragment, weather, live news and a single news item. onCreate wires the view-model
 * callbacks and parses the search; if no search is stored yet it registers a local receiver that
 * parses it again when it arrives. It then inflates the layout, builds the views and starts
 * watching the ad list. Later lifecycle callbacks pause and resume the ad refresh timer, add up
 * foreground time and broadcast stats, and onDestroy releases the ad, receivers and home-key
 * handling on a background executor.
 */
package com.calldorado.ui.aftercall;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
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
import androidx.core.app.NotificationManagerCompat;
import androidx.core.graphics.ColorUtils;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.appvestor.adssdk.ads.manager.AdManager;
import com.appvestor.adssdk.ads.model.ads.AdModel;
import com.appvestor.adssdk.ads.model.ads.NoAdAvailable;
import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.AdRefreshTimer;
import com.calldorado.ad.AdUtils;
import com.calldorado.android.R;
import com.calldorado.badge.SearchBadge;
import com.calldorado.badge.HomeKeyWatcher;
import com.calldorado.configs.AdConfig;
import com.calldorado.configs.ConfigDefaults;
import com.calldorado.configs.Configs;
import com.calldorado.log.ClogLogger;
import com.calldorado.receivers.WicForegroundService;
import unnamed.PermissionUtil;
import unnamed.CallLogHelper;
import unnamed.PhoneState;
import com.calldorado.search.Search;
import com.calldorado.search.contact.ContactApi;
import com.calldorado.search.data_models.Contact;
import com.calldorado.search.data_models.Item;
import com.calldorado.search.data_models.Phone;
import com.calldorado.stats.PageImpressionBroadcaster;
import com.calldorado.stats.StatsHelper;
import com.calldorado.stats.StatsReceiver;
import unnamed.LocalizedStrings;
import com.calldorado.ui.BaseActivity;
import com.calldorado.ui.OverlayGuideActivity;
import com.calldorado.ui.aftercall.card_list.CardListItem;
import com.calldorado.ui.aftercall.card_list.FollowUpList;
import com.calldorado.ui.aftercall.card_views.CardCallerInfo;
import com.calldorado.ui.aftercall.card_views.UnansweredCallsStore;
import com.calldorado.ui.aftercall.fragments.AftercallFragment;
import com.calldorado.ui.aftercall.fragments.AftercallViewModel;
import com.calldorado.ui.aftercall.weather.LiveNewsFragment;
import com.calldorado.ui.aftercall.weather.NewsItemFragment;
import com.calldorado.ui.aftercall.weather.WeatherFragment;
import com.calldorado.ui.debug_dialog_items.DebugActivity;
import com.calldorado.ui.debug_dialog_items.DebugUtils;
import com.calldorado.ui.dialogs.DialogHandler;
import com.calldorado.ui.news.NewsHelper;
import com.calldorado.ui.news.data.NewsItemKotlin;
import com.calldorado.ui.settings.SettingsActivity;
import unnamed.SettingsHandler;
import com.calldorado.ui.settings.data_models.Setting;
import com.calldorado.ui.settings.data_models.SettingFlag;
import com.calldorado.ui.views.CarouselView;
import com.calldorado.ui.views.SvgFontView;
import com.calldorado.ui.views.custom.CalldoradoCustomView;
import com.calldorado.ui.wic.DialogLayout;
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
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The network listener is implemented only through the empty onNetworkAvailable; onDestroy
 * unregisters it from the network manager.
 */
public class CallerIdActivity extends BaseActivity implements CdoNetworkManager.CdoNetworkListener {
    public static final String TAG = "CallerIdActivity";

    /**
     * Set in onCreate and returned by getInstance; contact-edit intents and permission requests
     * use it as their activity. onDestroy does not reset it, so it refers to the most recently
     * created screen.
     */
    private static CallerIdActivity instance;
    /**
     * Holds 7dp converted to pixels, computed in setupBackground; it is the lower bound of the
     * collapsing call-layout height used when animationProgress is computed.
     */
    private static int marginPx;
    /**
     * Static, so every instance shares it; it makes the check and set of overlayRequested in
     * requestOverlayPermission one step.
     */
    private static ReentrantLock overlayLock = new ReentrantLock();

    /**
     * Stays at 6 when no search is stored. parseSearchIntent sets it from the search call state,
     * or to 8 for spam and to 6 for a nameless item; labels, caller name and settings extras
     * branch on it.
     */
    private int searchType = 6;
    private Search search;
    private Item item;
    /**
     * itemFlag is the verified flag of the first search item; it goes into the unanswered-calls
     * store and the carousel.
     */
    private boolean itemFlag, isIncoming, isCompletedCall;

    private boolean isInContacts = false, isSpam = false;
    private FollowUpList cardListItem = null;

    /**
     * onActivityResult scans this list for entries of type 410 and swaps in a freshly built
     * carousel once a contact has been saved.
     */
    private ArrayList cardList = new ArrayList<>();

    boolean manualSearch;
    private boolean isSearchDone = false;
    private boolean isFromAftercallNotif = false;
    private boolean searchFromWic = false;
    /**
     * Set when an ad fills while a fragment other than the main one is shown; showFragment
     * consumes it and restarts the timer instead of resuming it.
     */
    private boolean pendingAdRefresh;

    private String contactPhotoUri;

    private CalldoradoApplication app;
    private ViewGroup rootView;

    String phoneNumber;
    private String formattedNumber;

    private ArrayList permissionList; //list to hold permissions for individual handling with 'never ask again' option
    private String permissionStatus; //string to keep status of each permission, where 0=granted or not asked, 1=denied, 2=denied, never ask again
    /**
     * Recorded by requestContactPermissions; the request-60 result calls saveToContacts only when
     * it equals "fromSaveButton".
     */
    private String permissionRequestOrigin;

    /**
     * Drawn from 0 to 99 in onCreate. onStart locks the home key only when it is below the
     * configured percentage: with 30 configured, bucket 17 locks and bucket 45 does not.
     */
    private int randomBucket = 0;

    private HomeKeyLocker homeKeyLocker;
    private Handler homeHandler;
    private Runnable homeUnlockRunnable;

    /**
     * Counted up in onStart, not onResume; the home-key lock is considered only when it reaches 2,
     * the second start of the screen.
     */
    private int resumeCount;
    private int pauseCount = 0;

    boolean saveClicked = false;

    private CardCallerInfo cardCallerInfo;
    private CollapsingToolbarLayout collapsingToolbar;
    private boolean animateEnabled = true;

    private DialogLayout smsDialogLayout;
    private WindowManager windowManager;
    private boolean backgroundSet = false;

    private RelativeLayout phoneImageLayout;
    private ImageView appLogo;
    private View callLayout;
    private View topContainer;
    private TextView contactNameMini;
    private View shadowView;
    private CarouselView carouselView;

    private boolean triggeredFromHost = false;

    /**
     * Wall-clock time taken in onCreate, replaced by the "aftercallTime" extra when opened from a
     * notification. It is the card's call time, is passed on in notification extras and is the
     * base of the timing logs.
     */
    public long aftercallTime;

    private Dialog smsDialog = null;

    /**
     * References to the configs object
     */
    private Configs configs;

    /**
     * Country zip code of the search, copied in parseSearchIntent.
     */
    private String formattedSearchNumber = "";
    private boolean smsRationaleNeeded = true;
    /**
     * Copied from the WIC config in onCreate and handed to the caller card.
     */
    private boolean searchFromWicFlag = false;
    // PARKED(aftercall:config) private AdConfig.Settings adConfig;

    private String currentFragmentName = AftercallFragment.class.getSimpleName();

    /**
     * foregroundStartMs is set from elapsedRealtime in onResume; recordForegroundTime takes the
     * span to foregroundEndMs and adds it in seconds to totalForegroundSec.
     */
    long foregroundEndMs = 0L;
    long foregroundStartMs = 0L;
    private double totalForegroundSec;
    /**
     * The "TimeWrap" preferences where sendTotalTimeStats stores the total foreground seconds.
     */
    SharedPreferences timeWrapPrefs;
    double lastForegroundMs = 0.0;

    private HomeKeyWatcher homeKeyWatcher;

    /**
     * isStopped is true between onStop and the next onResume. The home-press task and onDestroy
     * check it so they only record a final span while the screen was still visible.
     */
    boolean isStopped = false;
    /**
     * Set once a final foreground span has been recorded, so onPause does not add the same span a
     * second time.
     */
    boolean isFinishing = false;
    long callDurationMs = 0L;
    boolean fromNotification = false;

    private PhoneState phoneState;

    private Contact contactOld = null;

    /**
     * Set by the home-press task when it reports a no-fill, so onDestroy does not report it again.
     */
    private boolean noFillReported;

    private Dialog dialogRef;

    private boolean darkMode;

    /**
     * overlayNotification is true when the overlay notification opened the screen; overlayResumed
     * tells the first onResume apart from later ones in the type-1 flow.
     */
    private boolean overlayNotification = false;
    private boolean overlayResumed = false;

    private CalldoradoCustomView customView;
    /**
     * The native ad currently held. observeAds keeps the first real one, and onDestroy passes it
     * to destroyAd.
     */
    private AdModel adModel;
    private String adUnit = "";
    /**
     * Set by onAdFilled. It decides the no-fill reports on home press and destroy, and whether the
     * home-key lock is considered in onStart.
     */
    private boolean adFilled;

    private AftercallViewModel viewModel;
    /**
     * Created at the end of onCreate. Its callback sends the one-second ad-shown stat; the
     * fragment switches, onResume and onPause drive it.
     */
    private AdRefreshTimer adTimer;

    /**
     * Back handling goes in priority order: an SMS overlay view is removed first, then secondary
     * fragments step back, and only on the main fragment does back leave the screen.
     */
    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            ClogLogger.logDebug(TAG, "t3");
            // Both branches null the field, so a failed removal still lets the next back press
            // move on to fragment navigation.
            if (windowManager != null && smsDialogLayout != null) {
                ClogLogger.logDebug(TAG, "removing sms dialog");
                try {
                    ClogLogger.logDebug(TAG, "t0");
                    windowManager.removeView(smsDialogLayout);
                    ClogLogger.logDebug(TAG, "t1calleridactivity");
                    smsDialogLayout = null;
                } catch (Exception e) {
                    ClogLogger.logDebug(TAG, "t2");
                    smsDialogLayout = null;
                    e.printStackTrace();
                }

            } else {
                // Weather and live news return to the main fragment. A news item returns to live
                // news with an empty topic, which keeps the current topic.
                if (currentFragmentName.equals(WeatherFragment.class.getSimpleName()) || currentFragmentName.equals(LiveNewsFragment.class.getSimpleName())) {

                    showFragment(AftercallFragment.class);
                } else if (currentFragmentName.equals(NewsItemFragment.class.getSimpleName())) {

                    openTopic("");
                } else {
                    exitAftercall();
                }
            }
        }
    };

    /**
     * True while an overlay-permission request is waiting. The request-11553 result clears it,
     * which stops the polling thread and keeps it from bringing the screen back.
     */
    private boolean overlayPending = true;
    private CoordinatorLayout snackbarLayout;
    private Snackbar snackbar;
    /**
     * Cleared when the snackbar action is tapped, so onDismissed can tell a user swipe-away from a
     * dismissal caused by the action.
     */
    private boolean snackbarActive = true;
    private Thread overlayThread;
    /**
     * Set after each request so repeated calls do nothing, and reset on every onResume.
     */
    private boolean overlayRequested = false;

    /**
     * One-shot receiver, registered by parseSearchIntent when no search is stored yet.
     */
    private BroadcastReceiver searchReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ClogLogger.logDebug(TAG, "Search received");
            // Unregisters before reparsing, because parseSearchIntent registers the receiver again
            // if the search is still missing; the two steps keep exactly one registration.
            LocalBroadcastManager.getInstance(CallerIdActivity.this).unregisterReceiver(searchReceiver);
            parseSearchIntent();
            // The card is updated even when the search is still null; the view model only gets a
            // result event for a real search.
            cardCallerInfo.update(search);
            if (search != null) {
                viewModel.emitEvent(new AftercallViewModel.AftercallEvent.OnSearchResult(search));
            }
        }
    };

    /**
     * Registered again on each onResume and removed after the first broadcast. A missing extra
     * gives a duration of -1.
     */
    private BroadcastReceiver callLogReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int callDuration = intent.getIntExtra("CALL_LOG_BROADCAST_EXTRA", -1);
            ClogLogger.logDebug(TAG, "Call log received with a call duration of: " + callDuration);
            LocalBroadcastManager.getInstance(CallerIdActivity.this).unregisterReceiver(callLogReceiver);
            cardCallerInfo.updateCallLogInfo(callDuration);
        }
    };

    /**
     * Guards calculateAnimationMargins so the layout values are captured once, from the first
     * global layout.
     */
    private boolean marginsCalculated = false;
    private AppCompatTextView contactNameView;
    private boolean contentHidden = false;
    private int animationMarginX;
    private int measuredHeight;
    /**
     * Fraction of the collapse, from (height - marginPx) / (measuredHeight - marginPx);
     * updateContentVisibility hides the details below 0.7.
     */
    private double animationProgress = 0.0;
    ViewGroup.LayoutParams layoutParams;
    boolean isDarkModeSet = false;
    /**
     * Sends the stored darkMode field, not a fresh config read; onResume is where that field is
     * updated.
     */
    BroadcastReceiver darkModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            viewModel.emitEvent(new AftercallViewModel.AftercallEvent.NotifyDarkModeChanged(darkMode));
        }
    };


    /**
     * Stats and EULA handling sit in a try so finish is still reached if they throw.
     */
    private void exitAftercall() {
        try {

            StatsReceiver.broadcastStats(this, "aftercall_click_back_active", null);
            ClogLogger.logDebug(TAG, "exit inter 1");
            handleEulaIgnored();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Used only for overlay-notification type 3. The snackbar is indefinite, so it stays until the
     * user taps its action or swipes it away.
     */
    private void showCoordinatorSnackbar() {
        snackbarLayout = rootView.findViewById(R.id.cdo_snackbar_cl);
        snackbarLayout.setVisibility(View.VISIBLE);

        snackbar = Snackbar.make(snackbarLayout, LocalizedStrings.getInstance(CallerIdActivity.this).overlaySnackbarText, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(LocalizedStrings.getInstance(CallerIdActivity.this).overlaySnackbarAction, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbarActive = false;
                requestOverlayPermission();
            }
        });
        snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                super.onDismissed(transientBottomBar, event);
                if (snackbarActive) {
                    // User dismissed
                    ClogLogger.logDebug(TAG, "onDismissed: DISMISSED");
                }
            }

            @Override
            public void onShown(Snackbar transientBottomBar) {
                super.onShown(transientBottomBar);
                ClogLogger.logDebug(TAG, "onShown: SHOWN");
            }
        });
        snackbar.show();
    }

    /**
     * Opens the system overlay-permission screen, shows a guide over it and polls until the
     * permission is granted or about 20 seconds pass, then brings this screen back.
     * overlayRequested is set even when no request was made, so later calls do nothing until
     * onResume clears it.
     */
    private void requestOverlayPermission() {
        ClogLogger.logDebug(TAG, "requestOverlay: " + overlayRequested);
        overlayLock.lock();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !overlayRequested) {
            if (!PermissionUtil.canDrawOverlays(CallerIdActivity.this)) {
                StatsReceiver.broadcastNotificationsStats(CallerIdActivity.this, "overlay_permission_notification_overlay_shown_first");

                ClogLogger.logDebug(TAG, "onClick: Request overlay");
                Intent overlayIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                // NO_HISTORY removes the settings screen from the back stack once the user leaves
                // it.
                overlayIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivityForResult(overlayIntent, 11553);
                // The guide activity starts 300 ms after the settings screen, so it opens on top
                // of it.
                showOverlayGuide();
                overlayPending = true;
                // Polls every 200 ms for at most 100 rounds, about 20 seconds. It stops early when
                // the permission is granted or when onActivityResult clears overlayPending.
                overlayThread = new Thread() {
                    @Override
                    public void run() {
                        int i = 0;
                        // poll until the overlay permission is granted or the wait times out
                        while (!Settings.canDrawOverlays(CallerIdActivity.this) && overlayPending && i < 100) {
                            i++;
                            try {
                                ClogLogger.logDebug(TAG, "run: still no permission");
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Relaunches only if still pending and not timed out. If permission is
                        // granted after 3 seconds, i is 15 and the screen is reordered to the
                        // front; after 100 rounds nothing happens.
                        if (overlayPending && i < 100) {
                            StatsReceiver.broadcastNotificationsStats(CallerIdActivity.this, "overlay_permission_notification_overlay_accepted_first");

                            Intent aftercallIntent = new Intent(CallerIdActivity.this,
                                    CallerIdActivity.class);
                            aftercallIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            // Above Android Q the activity is started directly; on older versions
                            // startActivityIfNeeded is used with request code 0.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                                startActivity(aftercallIntent);
                            } else {
                                startActivityIfNeeded(aftercallIntent, 0);
                            }

                        }
                    }
                };
                overlayThread.start();
            }

        }
        overlayRequested = true;
        overlayLock.unlock();
    }

    /**
     * The Handler is bound to the calling thread's looper, here the main thread, and delays the
     * guide by 300 ms.
     */
    private void showOverlayGuide() {
        final Intent intent = new Intent(this, OverlayGuideActivity.class);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
            }
        }, 300);
    }

    /**
     * Unlocks the home key once the configured lock duration has passed, plus 1 ms: a 5000 ms
     * setting posts the unlock at 5001 ms. onDestroy removes the runnable if the screen goes
     * first.
     */
    private void scheduleHomeKeyUnlock() {

        homeHandler = new Handler();
        homeUnlockRunnable = new Runnable() {
            @Override
            public void run() {
                if (homeKeyLocker != null) {
                    homeKeyLocker.unlockHomeKey();

                    ClogLogger.logDebug(TAG, "Home and Back keys are unlocked");
                } else {
                    ClogLogger.logError(TAG, "homeKeyLocker == null - not unlocking");
                }
            }
        };
        homeHandler.postDelayed(
                homeUnlockRunnable,
                app.getConfigs().getAdConfig().getHomeKeyLockDuration() + 1);
    }

    /**
     * Replaces the fragment container with the given fragment class and keeps currentFragmentName
     * in step with it, because back handling and ad logic read that name.
     */
    private void showFragment(Class clazz) {
        // Dismissed is emitted whenever the main fragment is the one being left, even when the
        // target is the main fragment again.
        if (currentFragmentName.equals(AftercallFragment.class.getSimpleName())) {
            viewModel.emitEvent(AftercallViewModel.AftercallEvent.Dismissed.INSTANCE);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_view, clazz, null).setReorderingAllowed(true).commit();
        currentFragmentName = clazz.getSimpleName();

        // Ads refresh only while the main fragment is visible. Returning to it restarts the timer
        // with 1000 ms if an ad filled in the meantime, otherwise resumes it.
        if (!currentFragmentName.equals(AftercallFragment.class.getSimpleName())) {
            adTimer.pause();
        } else {
            if(pendingAdRefresh){
                pendingAdRefresh = false;
                adTimer.start(1000L);
            }else{
                adTimer.resume();
            }
        }
    }

    /**
     * The fragment result is set before the transaction, so NewsItemFragment can read
     * "newsItemBundleKey" when it is created. The position is stored as a boxed Integer.
     */
    private void openNewsItem(NewsItemKotlin item, int pos) {
        adTimer.pause();
        if (currentFragmentName.equals(AftercallFragment.class.getSimpleName())) {
            viewModel.emitEvent(AftercallViewModel.AftercallEvent.Dismissed.INSTANCE);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("newsItemKey", item);
        bundle.putSerializable("newsPositionKey", pos);
        getSupportFragmentManager().setFragmentResult("newsItemBundleKey", bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_view, NewsItemFragment.class, null).setReorderingAllowed(true).commit();
        currentFragmentName = NewsItemFragment.class.getSimpleName();
    }

    /**
     * A blank topic leaves the view model's current topic as it is; the back press from a news
     * item relies on this.
     */
    private void openTopic(String topic) {
        adTimer.pause();
        if (currentFragmentName.equals(AftercallFragment.class.getSimpleName())) {
            viewModel.emitEvent(AftercallViewModel.AftercallEvent.Dismissed.INSTANCE);
        }
        if (!topic.isBlank()) {
            viewModel.setCurrentTopic(topic);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_view, LiveNewsFragment.class, null).setReorderingAllowed(true).commit();
        currentFragmentName = LiveNewsFragment.class.getSimpleName();
    }

    /**
     * Holds on to the first real native ad. The observer returns early while a real ad is held or
     * the list is empty; a held NoAdAvailable does not block, so a later list update can still
     * fill.
     */
    private void observeAds() {
        app.getAdManager().getAdList().observe(this, adModels -> {
            if (adModel != null && !(adModel instanceof NoAdAvailable) || adModels.isEmpty()) {
                return;
            }

            // The model is stored even when it is NoAdAvailable, which keeps the guard above open
            // for the next update.
            adModel = app.getAdManager().getNativeAd();
            if (adModel instanceof NoAdAvailable) {
                return;
            }
            adUnit = adModel.getAdUnit();

            // A null wrapper or view ends the attempt with adModel set but nothing shown and no
            // fill recorded.
            AdUtils.AdManagerAd managerAd = AdUtils.createAdManagerAd(this, app.getAdManager(), adModel);
            if (managerAd == null || managerAd.getAdView() == null) {
                return;
            }
            onAdFilled(managerAd.getAdView(), managerAd.getProviderName(), adUnit);

            // The refresh timer starts only while the main fragment is visible; otherwise
            // pendingAdRefresh defers it to showFragment.
            if (currentFragmentName.equals(AftercallFragment.class.getSimpleName())) {
                adTimer.start(1000L);
            }else {
                pendingAdRefresh = true;
            }
        });
    }

    /**
     * Hands the ad view to the view model, broadcasts the three fill-type stats and the loaded
     * event, and marks the screen as filled for the no-fill checks.
     */
    private void onAdFilled(View view, String provider, String filledAdUnitId) {
        viewModel.emitEvent(new AftercallViewModel.AftercallEvent.NotifyAdReady(view));
        StatsReceiver.broadCastFillType(getApplicationContext(), "ActivityFillOld", filledAdUnitId);
        StatsReceiver.broadCastFillType(getApplicationContext(), "ActivityFill", filledAdUnitId);
        StatsReceiver.broadCastFillType(getApplicationContext(), "ActivityFill_ac", filledAdUnitId);
        StatsReceiver.broadCastAdsSdkAdLoadedEvent(getApplicationContext(), provider, filledAdUnitId);


        adFilled = true;
    }

    /**
     * Removes the WIC service's notification (its ONGOING_NOTIFICATION_ID) now that the screen is open. Failures
     * are only logged so creation continues.
     */
    private void cancelAftercallNotification() {
        try {
            NotificationManager nm = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            nm.cancel(WicForegroundService.ONGOING_NOTIFICATION_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires back handling, the view model and home-key watching; parses the search before any view
     * is built; reports creation stats; and starts ads.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ClogLogger.logDebug(TAG, "onCreate() instance address = " + this);

        getOnBackPressedDispatcher().addCallback(this, backCallback);

        cancelAftercallNotification();

        // The view model routes fragment navigation back here: dismiss opens weather, a topic
        // opens live news, an item opens its news page and close returns to the main fragment.
        // onDestroy clears all four callbacks.
        viewModel = new ViewModelProvider(this).get(AftercallViewModel.class);
        viewModel.setOnDismiss(() -> {
            showFragment(WeatherFragment.class);
            return null;
        });
        viewModel.setOnTopicClick(topic -> {
            openTopic(topic);
            return null;
        });
        viewModel.setOnNewsItemClick((item, pos) -> {
            openNewsItem(item, pos);
            return null;
        });
        viewModel.setOnClose(() -> {
            showFragment(AftercallFragment.class);
            return null;
        });

        // Clears the "aftercall starting" flag one second later on the main looper. The null check
        // covers app, which is only assigned further down in onCreate.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

                if(app!=null)app.getConfigs().getAftercallConfig().setAftercallStarting(false);
            }
        }, 1000);


        overlayNotification = getIntent().getBooleanExtra("overlayNotification", false);
        boolean fromHost = getIntent().getBooleanExtra("triggerAcFromHost", false);

        // An overlay notification opened this screen, so the overlay notification is cancelled.
        if (overlayNotification) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(NotificationUtil.OVERLAY_NOTIFICATION_ID);
        }

        // Type 1 without overlay permission sends the user to request it straight away; onResume
        // later decides whether the screen stays.
        if (overlayNotification && ConfigDefaults.getInstance(this).getOverlayNotificationType() == 1) {
            if (!Settings.canDrawOverlays(CallerIdActivity.this)) {
                StatsReceiver.broadcastNotificationsStats(CallerIdActivity.this, "overlay_permission_notification_clicked_first");

                requestOverlayPermission();
            }
        }

        // Any type other than 0 or 1 reports the click and the shown event tagged with the
        // configured notification index.
        if (overlayNotification && ConfigDefaults.getInstance(this).getOverlayNotificationType() != 0 && ConfigDefaults.getInstance(this).getOverlayNotificationType() != 1) {
            StatsReceiver.broadcastNotificationsStats(CallerIdActivity.this, "overlay_permission_notification_clicked_first");
            StatsReceiver.broadcastStats(CallerIdActivity.this, "overlay_permission_notification_aftercall_shown_" + ConfigDefaults.getInstance(this).getOverlayNotificationIndex(), null);
        }
        aftercallTime = System.currentTimeMillis();
        searchFromWic = isDeviceLockedDeprecated();

        app = CalldoradoApplication.getInstance(getApplicationContext());

        // PARKED(aftercall:config) app.prepare();

        configs = app.getConfigs();
        // Resets the shared ad-loaded flag for this new screen.
        configs.getAdConfig().setAdLoaded(false);
        // PARKED(aftercall:config) adConfig = configs.getAdConfig().getSettings();

        getWindow().getDecorView().post(() -> {
            ClogLogger.logDebug(TAG, "run: view is rendered");
            DebugUtils.saveCurrentTime(this, "INVESTIGATION_KEY_AFTERCALL_RENDERED");
            StatsReceiver.broadcastStats(CallerIdActivity.this, "ac_rendered", null);
        });

        // Taken from the application, then replaced below by the snapshot carried in the
        // notification extras.
        phoneState = app.getPhoneState();

        // Search from Notification
        if (getIntent().getBooleanExtra("aftercallFromNotification", false)) {
            fromNotification = true;
            try {

                app.getConfigs().getCommunicationConfig().setSearch(Search.fromJson(new JSONObject(getIntent().getStringExtra("search"))), TAG);
                phoneState = PhoneState.fromString(getIntent().getStringExtra("phoneStateData"), this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        timeWrapPrefs = getApplicationContext().getSharedPreferences("TimeWrap", Context.MODE_PRIVATE);

        searchFromWicFlag = configs.getWicConfig().isAcAfterSearchFromWic();
        ClogLogger.logDebug(TAG, "**********searchFromWIC = " + searchFromWicFlag);

        // On home press the stats work runs on a background executor. If the screen has not
        // stopped, it reports a no-fill when no ad showed and records the final foreground span.
        // It then sends and zeroes the total so onDestroy does not send it again.
        homeKeyWatcher = new HomeKeyWatcher(this);
        homeKeyWatcher.setOnHomePressedListener(new HomeKeyWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                StatsReceiver.broadcastStats(CallerIdActivity.this, "on_ac_home_button_click", null);
                // A new single-thread executor is made per press; shutdown lets the queued task
                // finish and then ends the thread.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(() -> {

                    ClogLogger.logDebug(TAG, "onHomePressed: starts");
                    if (!isStopped) {
                        if (!adFilled) {
                            noFillReported = true;
                            ClogLogger.logDebug(TAG, "onHomePressed: report nofill");
                            StatsReceiver.broadcastStats(CallerIdActivity.this, "noshow_noactivity", null);
                            StatsReceiver.broadCastFillType(getApplicationContext(), "ActivityNoFill", null);
                            IntentUtil.sendFirebaseEventIfPossible(CallerIdActivity.this, "noshow_noactivity", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                        }
                        isFinishing = true;
                        handleEulaIgnored();

                        recordForegroundTime();
                    }

                    if (totalForegroundSec != 0) {

                        sendTotalTimeStats();
                    } else {
                        ClogLogger.logDebug(TAG, "onDestroy: no total time");

                    }
                    totalForegroundSec = 0;

                    homeKeyWatcher.stopWatch();
                    unlockHomeKeys();
                });
                executor.shutdown();
            }

            @Override
            public void onRecentAppsPressed() {
                StatsReceiver.broadcastStats(CallerIdActivity.this, "on_ac_recentapps_button_click", null);
            }
        });
        homeKeyWatcher.startWatch();


        // The topics config request runs on its own thread, and only when the news refresh is due.
        if (NewsHelper.isRefreshDue(getApplicationContext())) {

            new Thread(() -> {
                if (getApplicationContext() != null) {
                    UpgradeUtil.configRequest(getApplicationContext(), "TopicsRefresh");
                }
            }).start();
        }
        if (getIntent().hasExtra("triggerAcFromHost")) {
            if (getIntent().getBooleanExtra("triggerAcFromHost", false)) {
                triggeredFromHost = true;
            }
        }

        // The bucket is drawn once per screen, so the home-lock decision in onStart does not
        // change on later starts.
        Random rand = new Random();
        randomBucket = rand.nextInt(100);

        app.getConfigs().getAftercallConfig().setTotalAftercallCounter(app.getConfigs().getAftercallConfig().getTotalAftercallCounter() + 1); // increment times shown


        try {
            instance = this;
        } catch (IllegalStateException e) {
            ClogLogger.logDebug(TAG, "Exception. Need to use a Theme.AppCompat theme in this activity. e = " + e.getMessage());
        }

        isScreenInForeground = true;


        // Must run before the status bar color and the view setup, which read isSpam, search,
        // searchType and the phone number fields it sets.
        parseSearchIntent();


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            if (isSpam) {
                window.setStatusBarColor(CalldoradoApplication.
                        getInstance(this).getColorCustomization().getStatusBarColor(true));
            } else {
                window.setStatusBarColor(CalldoradoApplication.
                        getInstance(this).getColorCustomization().getStatusBarColor(false));
            }

        }
        // Snapshot of the dark-mode setting; onResume compares the config against it and rebuilds
        // the views when they differ.
        darkMode = configs.getCommunicationConfig().isDarkModeUI();
        ConstraintLayout contentLayout = (ConstraintLayout) getLayoutInflater().inflate(R.layout.cdo_aftercall_constraints, null);
        rootView = contentLayout;

        // setupViews must come before setupBackground: it assigns callLayout and phoneImageLayout,
        // which the caller card's layout listener uses.
        setContentView(contentLayout);

        setupViews();

        long timeAfterBind = System.currentTimeMillis() - aftercallTime;
        ClogLogger.logDebug("aftercallTime", "time_afterBind = " + timeAfterBind);

        setupBackground();

        long timeAfterSetup = System.currentTimeMillis() - aftercallTime;
        ClogLogger.logDebug("aftercallTime", "time_afterSetup = " + timeAfterSetup);


        // Skipped only for overlay-notification type 1; in that flow onResume sends these stats
        // once the overlay permission has been granted.
        if (!overlayNotification || ConfigDefaults.getInstance(this).getOverlayNotificationType() != 1) {
            StatsReceiver.broadCastActivityShown(getApplicationContext(),
                    System.currentTimeMillis(), isIncoming);
            StatsReceiver.broadcastActiveUserOldPing(this);
            StatsReceiver.broadcastActiveUserPing(this);
            PageImpressionBroadcaster.broadcastPageImpression(this);
            sendFirstAftercallStats();

            IntentUtil.sendFirebaseEventIfPossible(this, "aftercall_created", IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, "New aftercall created");
        }

        // When the client config's send-first-aftercall flag is set, one after-update stat goes
        // out and the flag is cleared.
        if (shouldRunEulaFlow(configs)) {
            markAfterUpdateShown(configs);
        }


        // This checks the same preference that sendFirstAftercallStats sets with commit, so it
        // only sends when that call was skipped above, as in the type-1 overlay flow.
        SharedPreferences prefs = getSharedPreferences("conversion_prefs", Context.MODE_PRIVATE);

        if (configs.getCommunicationConfig().isStatsEnabled() && !manualSearch) {
            if (!prefs.getBoolean("firstAftercallStatSent", false)) {

                if (!CampaignUtil.isOrganicUser(this)) {
                    StatsReceiver.broadcastStats(this, "first_aftercall_campaign", null);
                }

                IntentUtil.sendFirebaseEventIfPossible(this, "first_aftercall", IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, "");
                StatsReceiver.broadcastStats(this, "first_aftercall", null);
                prefs.edit().putBoolean("firstAftercallStatSent", true).apply();
            }

        }

        // The order here is the index into permissionStatus: READ_PHONE_STATE is character 0,
        // WRITE_CONTACTS 1 and ACCESS_COARSE_LOCATION 2.
        permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.READ_PHONE_STATE);
        permissionList.add(Manifest.permission.WRITE_CONTACTS);
        permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);

        SharedPreferences myPrefs = android.preference.PreferenceManager.getDefaultSharedPreferences(this.
                getBaseContext());
        // With no stored value all three start at '0'.
        permissionStatus = myPrefs.getString("permissionDeniedDoNotAskAgainStatus", "000");


        logTimestamp();

        // With home blocking enabled the locker is created on Android M and later only when
        // overlays may be drawn; below M it is always created.
        if (app.getConfigs().getAftercallConfig().getIsBlockHomeEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (PermissionUtil.canDrawOverlays(this)) {
                    homeKeyLocker = new HomeKeyLocker();
                }
            } else {
                homeKeyLocker = new HomeKeyLocker();
            }
        }

        StatsReceiver.broadcastStats(this, "aftercall_created", null);
        checkRetention();


        // The receiver is unregistered in the onDestroy background task.
        IntentFilter theme = new IntentFilter("DARK_MODE_EVENT");
        LocalBroadcastManager.getInstance(this).registerReceiver(darkModeReceiver, theme);

        if (overlayNotification && ConfigDefaults.getInstance(this).getOverlayNotificationType() == 3) {
            showCoordinatorSnackbar();
        }

        customView = CalldoradoApplication.getInstance(this).getCustomView();

        if (configs.getAdConfig().isShowAds()) {

            // A fresh ad manager is set up when none exists, when the load type is 3, or when the
            // screen came from the overlay notification or the host app.
            if (app.getAdManager() == null || configs.getAdConfig().getLoadType() == 3 || overlayNotification || fromHost) {

                app.initAdManager();
            }
            observeAds();
        }
        // Created last, so showFragment, the ad observer and onResume, which all call it, only run
        // after this point.
        adTimer = new AdRefreshTimer(() -> {
            StatsReceiver.broadcastStats(CallerIdActivity.this, "adshown_1sec_ac", null);
            return null;
        });
    }

    /**
     * The pattern's single S prints milliseconds without padding, so 14:05:09 plus 7 ms is stored
     * as "14:05:09:7".
     */
    private void logTimestamp() {
        Timestamp ts = new Timestamp(System.currentTimeMillis());
        DateFormat sdf = new SimpleDateFormat("HH:mm:ss:S");
        app.getConfigs().getDebugConfig().setCallerIdCreatedTime(sdf.format(ts));
    }

    /**
     * Fills the caller fields from the stored search and phone state and applies manual-search and
     * notification overrides; then it records the call and schedules the notification. The search
     * receiver runs it again, so the store entry and the notification are repeated when the search
     * arrives.
     */
    private void parseSearchIntent() {

        fromNotification = getIntent().getBooleanExtra("aftercallFromNotification", false);
        isCompletedCall = phoneState.isLastCallSuccessful();
        isIncoming = phoneState.isIncomingCall();
        search = configs.getCommunicationConfig().getSearch();

        // With no search, searchType, item, spam state and the number fields keep their current
        // values until the broadcast arrives.
        if (search == null) {
            ClogLogger.logDebug(TAG, "parseSearch()   search is null");
            registerSearchReceiver();


        } else {
            ClogLogger.logDebug(TAG, "Search object = " + search.toString());

            // The call state from the search becomes the type, and the spam and nameless-item
            // checks below override it.
            searchType = search.getCallState(isIncoming, isCompletedCall);
            ClogLogger.logDebug(TAG, "Search. type = " + searchType);

            item = Search.getFirstItem(search);
            if (item != null) {
                itemFlag = item.isVerified();
                if (item.getSpam()) {
                    // Spam number
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // The spam list is a comma-joined string, newest first. Starting from "",
                    // inserting "555" gives "555," and then "777" gives "777,555,". A number
                    // already in the split list is not added again.
                    String currentSpamList = sharedPreferences.getString("key_spam_number_list", "");
                    String phoneNumberToInsert = search.getPhoneFormatted();
                    // Falls back to the raw number when the formatted one is empty.
                    if (phoneNumberToInsert.isEmpty()) {
                        phoneNumberToInsert = search.getPhoneNumber();
                    }
                    boolean currentSpamListContainsNumber = false;
                    for (String currentNumber :
                            currentSpamList.split(",")) {
                        if (currentNumber.equals(phoneNumberToInsert)) {
                            currentSpamListContainsNumber = true;
                            break;
                        }
                    }
                    if (!currentSpamListContainsNumber) {
                        currentSpamList = phoneNumberToInsert + "," + currentSpamList;
                        editor.putString("key_spam_number_list", currentSpamList);
                        editor.apply();
                    }

                    isSpam = true;
                    searchType = 8;

                    ClogLogger.logDebug(TAG, "SPAM item.getType() = " + item.getType());
                } else {
                    // An item with a null or empty name is treated as an unknown caller, type 6.
                    if (item.getName() == null || item.getName().length() == 0) {

                        ClogLogger.logDebug(TAG, "item.getType() = " + item.getType());
                        searchType = 6;
                    }
                }
            }

            phoneNumber = search.getPhoneNumber();

            isInContacts = search.isFromContact();
            formattedNumber = search.getPhoneFormatted();
            formattedSearchNumber = search.getCountryZipCode();
            ClogLogger.logDebug(TAG, "phoneNumber = " + phoneNumber + "" +
                    ",     formattedPhoneNumber = " + formattedNumber);
        }


        // Number fallbacks run in order: the phone state number, unless this aftercall follows a
        // search from the WIC; then formattedNumber takes phoneNumber, and if that is still empty,
        // the phone state's formatted number.
        if (TextUtils.isEmpty(phoneNumber)) {
            if (!configs.getWicConfig().isAcAfterSearchFromWic())
                phoneNumber = phoneState.getPhoneNumber();
        }


        if (TextUtils.isEmpty(formattedNumber)) {
            formattedNumber = phoneNumber;
        }

        if (TextUtils.isEmpty(formattedNumber)) {
            formattedNumber = phoneState.getFormattedNumber();
        }

        manualSearch = getIntent().getBooleanExtra("manualSearch", false);

        // A manual search takes its number from the "searchNumber" extra and marks the caller as
        // in contacts when a named contact matches the cleaned number.
        if (manualSearch) {
            String phonenumber = getIntent().getStringExtra("searchNumber");
            if (!TextUtils.isEmpty(phonenumber)) { //manual search
                phoneNumber = phonenumber;

            }

            String baseNumber = StringUtil.getCleanPhoneNo(phoneNumber);

            ClogLogger.logDebug(TAG, "baseNumber = " + baseNumber);

            Contact contact = ContactApi.getApi().getContact(this, baseNumber);
            if (contact != null && contact.getName() != null && !contact.getName().isEmpty()) {
                isInContacts = true;
            }
        }
        if (search != null) {
            search.setManualSearch(manualSearch);
        }

        // A notification launch replaces the number, call duration and time with the values saved
        // in the notification, and reports which kind of call it was, using searchType 3, 4 or any
        // other value.
        if (fromNotification) {
            // Aftercall opened from a notification
            phoneNumber = getIntent().getStringExtra("phoneNumber");
            ClogLogger.logDebug(TAG, "full searchString2 = " + search);
            callDurationMs = getIntent().getLongExtra("callDuration", callDurationMs);
            aftercallTime = getIntent().getLongExtra("aftercallTime", aftercallTime);


            if (searchType == 3) {
                StatsReceiver.broadcastStats(this, "after_call_shown_from_notification_missed_call", null);
            } else if (searchType == 4) {

                StatsReceiver.broadcastStats(this, "after_call_shown_from_notification_no_answer", null);
            } else {
                StatsReceiver.broadcastStats(this, "after_call_shown_from_notification_latest_call", null);
            }
            StatsReceiver.broadcastStats(this, "after_call_shown_from_notification", null);
        }

        // Both calls read the fields set above, so they stay at the end.
        reportCallerInfo();

        showCallNotification();

        ClogLogger.logDebug(TAG, "v2 Phone number =" + phoneNumber + ", formattedPhoneNumber=" + formattedNumber);
    }


    /**
     * An unanswered call is added to the unanswered-calls store under its formatted number, with
     * the display name or the no-name text minus its periods, so "No name." becomes "No name". A
     * completed call removes that number from the store.
     */
    private void reportCallerInfo() {
        if (!isCompletedCall) {
            String displayName = null;
            if (search != null) {
                displayName = search.getDisplayName(this);
            }
            UnansweredCallsStore.getInstance(this).addItem(formattedNumber, displayName != null && !displayName.isEmpty() ? displayName : LocalizedStrings.getInstance(this).noNameText.replace(".", ""), System.currentTimeMillis(), isIncoming, itemFlag);
        } else {
            UnansweredCallsStore.getInstance(this).removeCompletedNumber(formattedNumber);
        }


        ClogLogger.logDebug(TAG, "Phone number =" + phoneNumber + ", formattedPhoneNumber=" + formattedNumber);
        DebugUtils.saveCurrentTime(this, "INVESTIGATION_KEY_AFTERCALL_CREATED");
    }

    /**
     * Returns early for manual searches, host-triggered screens, when the terms are not accepted,
     * and after a search from the WIC. A screen opened from a notification removes that
     * notification instead of scheduling a new one.
     */
    private void showCallNotification() {

        if (manualSearch || triggeredFromHost || !PermissionsUtil.isCalldoradoAccepted(this)) {
            return;
        }

        if (configs.getWicConfig().isAcAfterSearchFromWic()) {
            return;
        }

        if (fromNotification) {
            int id = getIntent().getIntExtra("notificationId", -1);
            // -1 means the intent carried no notification id, so there is nothing to remove.
            if (id != -1) {
                NotificationUtil.removeExistingNotification(this, id);
                NotificationUtil.updateNotificationList(this, "none:0", id);
            }
            return;
        }


        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            return;
        }
        // The notification is scheduled on a background thread with the type, label, time and
        // serialized phone state it needs to reopen this screen later.
        new Thread(() -> {

            ClogLogger.logDebug(TAG, "Creating new notification");
            Bundle extra = new Bundle();
            extra.putInt("screen_type", searchType);
            extra.putString("screenName", getCallTypeLabel());
            extra.putLong("aftercallTime", aftercallTime);
            extra.putString("phoneStateData", phoneState.toString());
            NotificationUtil.scheduleAfterCallNotification(this, search, extra);

        }).start();

    }

    /**
     * Shows the staging banner and schedules itself again every 10 seconds for as long as staging
     * is on and the root view exists.
     */
    private void scheduleStagingBanner(int delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rootView != null && CalldoradoApplication.getInstance(CallerIdActivity.this).getConfigs().getCommunicationConfig().isStaging()) {
                    SnackbarUtil.showSnackbar(CallerIdActivity.this, rootView, "STAGING MODE ENABLED!");
                    scheduleStagingBanner(10 * 1000);
                }
            }
        }, delay);
    }

    // Binds the aftercall header views
    private void setupViews() {
        // Looks up the header views and applies colors; setupBackground and the layout listener
        // depend on the fields assigned here.
        ClogLogger.logDebug(TAG, "using constraintlayout");
        appLogo = rootView.findViewById(R.id.app_logo);


        //set up top container
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{CalldoradoApplication.getInstance(this).getColorCustomization().getMainColor(false), 0x00000000});
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);


        phoneImageLayout = rootView.findViewById(R.id.phone_image);
        shadowView = rootView.findViewById(R.id.shadow_below);

        // If the package icon cannot be found, the icon stays empty and gets no click listener.
        ImageView appIcon = rootView.findViewById(R.id.cdo_aftercall_app_icon);
        try {
            appIcon.setImageDrawable(getPackageManager().getApplicationIcon(getPackageName()));
            appIcon.setOnClickListener((view) -> {
                StatsReceiver.broadcastStats(this, "aftercall_app_icon_click", null);
                onAppIconClicked(view);
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        shadowView.setVisibility(View.GONE);
        //set up top container background and color
        if (!isSpam) {
            // topContainer is only assigned for non-spam calls.
            topContainer = rootView.findViewById(R.id.top_container);
            findViewById(R.id.top_container).setBackgroundColor(CalldoradoApplication.getInstance(this).getColorCustomization().getMainColor(isSpam));
        }

        callLayout = rootView.findViewById(R.id.ll_call);

        RelativeLayout appLayout = rootView.findViewById(R.id.app_image);


        SvgFontView callBackArrow = new SvgFontView(CallerIdActivity.this, R.font.arrow_left);
        if (isSpam) {
            callBackArrow.setColor(Color.parseColor("#ffffff"));
        } else {
            callBackArrow.setColor(CalldoradoApplication.getInstance(this).getColorCustomization().getInfoTopTextIcon(false));
        }

        callBackArrow.setSize(16);


        contactNameMini = rootView.findViewById(R.id.contact_name_mini);


        collapsingToolbar = rootView.findViewById(R.id.expanded_infocard_layout);
        updateBackground(0f);


        // A brand value of -1 hides the app logo.
        if (configs.getAftercallConfig().getAftercallBrand() == -1) {
            appLogo.setVisibility(View.GONE);

        } else {
            appLogo.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Sets the root background, builds the caller card, starts the staging banner if needed,
     * computes marginPx and installs the collapse listener.
     */
    private void setupBackground() {
        rootView.setBackgroundColor(CalldoradoApplication.
                getInstance(this).getColorCustomization().getBackgroundColor());
        contactNameView = rootView.findViewById(R.id.contact_name_mini);

        setupCallerCard();

        if (CalldoradoApplication.getInstance(this).getConfigs().getCommunicationConfig().isStaging()) {
            scheduleStagingBanner(0);
        }

        marginPx = CustomizationUtil.dpToPx(this, 7);
        // Selecting the name view is what lets a marquee-ellipsized TextView scroll.
        contactNameView.setSelected(true);
        setupLayoutListener();
    }

    /**
     * Runs only for non-zero card layout types. The listener stays registered and fires on every
     * layout, and the card can call this method again through the callback passed in
     * setupCallerCard.
     */
    private void setupLayoutListener() {
        if (cardCallerInfo.getLayoutType() != 0) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    calculateAnimationMargins();
                    // Each layout sends the measured height and margin to the view model. Its
                    // callback sets the call-layout height and works out progress: with marginPx
                    // 21 and measuredHeight 221, an offset of 121 gives 0.5 and hides the details.
                    viewModel.emitEvent(new AftercallViewModel.AftercallEvent.OnGlobalLayout(this, measuredHeight, marginPx, offsetValue -> {
                        int offset = (int) offsetValue;
                        layoutParams.height = offset;
                        callLayout.setLayoutParams(layoutParams);

                        animationProgress = (double) ((offset - marginPx)) / (double) (measuredHeight - marginPx);

                        updateContentVisibility();


                        return null;
                    }));
                }
            });
        }
    }

    /**
     * Captures the call layout's params and height from the first layout. animationMarginX is the
     * gap from the contact view's right edge to a centered name: width 1080 and text 400 give a
     * center of 340, and a right edge at 240 gives 100.
     */
    private void calculateAnimationMargins() {
        if (marginsCalculated) return;
        marginsCalculated = true;
        ClogLogger.logDebug(TAG, "calculateAnimationMargins: ");

        layoutParams = callLayout.getLayoutParams();

        measuredHeight = callLayout.getMeasuredHeight();


        FrameLayout contactView = rootView.findViewById(R.id.rl_contactview_container);
        int textWidth = contactNameView.getMeasuredWidth();
        float endPosX = contactView.getX() + contactView.getMeasuredWidth();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;

        int centerX = (width - textWidth) / 2;

        animationMarginX = (int) (centerX - endPosX);

    }

    /**
     * The contentHidden flag means views switch only when progress crosses 0.7. A value of exactly
     * 0.7 changes nothing, and the photo returns only when the config says there is a contact
     * image.
     */
    private void updateContentVisibility() {
        if (animationProgress < 0.7 && !contentHidden) {
            CustomizationUtil.convertDpToPixel(12, this);
            contentHidden = true;
            rootView.findViewById(R.id.phonenumber).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.rl_contactview_container).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.call_duration).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.call_status).setVisibility(View.INVISIBLE);
            phoneImageLayout.setVisibility(View.INVISIBLE);
        } else if (animationProgress > 0.7 && contentHidden) {
            CustomizationUtil.convertDpToPixel(12, this);
            contentHidden = false;
            rootView.findViewById(R.id.phonenumber).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.call_duration).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.rl_contactview_container).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.call_status).setVisibility(View.VISIBLE);
            if (CalldoradoApplication
                    .getInstance(this).getConfigs().getWicConfig().isHasContactImage()) {

                phoneImageLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * From the host app, the icon acts like back and goes through backCallback. Otherwise it opens
     * the app's launch intent with an "onAppIconClick" extra and finishes; a missing launch intent
     * ends in the catch.
     */
    private void onAppIconClicked(View view) {
        ClogLogger.logDebug(TAG, "isTriggeredFromHost " + triggeredFromHost);

        try {
            if (triggeredFromHost) {
                onBackPressed();
            } else {
                Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                intent.putExtra("onAppIconClick", true);
                startActivity(intent);
                finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 6 marks the caller as unknown. ShowCurrentScreen is false when a manual search or a
     * stored search exists.
     */
    private void openSettingsScreen() {
        boolean unknownCaller = false;
        if (searchType == 6) {
            unknownCaller = true;
        }
        Intent intent = new Intent(CallerIdActivity.this, SettingsActivity.class);
        intent.putExtra("package_name", getPackageName());
        intent.putExtra("isFromAftercall", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        if (manualSearch || search != null) {
            intent.putExtra("ShowCurrentScreen", false);
        } else {
            intent.putExtra("ShowCurrentScreen", true);
        }
        intent.putExtra("isUnknownCaller", unknownCaller);

        startActivity(intent);
    }

    /**
     * Picks the name shown on the card: spam text for type 8; for contacts, the contact name, then
     * the item name, then unknown; unknown for type 6; otherwise the item's name. With no search
     * only type 6 gets a name.
     */
    private void setupCallerCard() {
        LinearLayout leftCol = new LinearLayout(this);
        leftCol.setOrientation(LinearLayout.VERTICAL);
        String contactViewName = null;

        if (search != null) {
            if (searchType == 8) {
                contactViewName = LocalizedStrings.getInstance(CallerIdActivity.this).spamCaller;
            } else {
                if (isInContacts) {
                    if (search.isFromContact()) {
                        contactViewName = search.getContact().getName();
                    } else if (Search.hasItems(search)) {
                        contactViewName = item.getName();
                    } else {
                        contactViewName = LocalizedStrings.getInstance(CallerIdActivity.this).unknownCaller;
                    }
                } else if (searchType == 6) {
                    contactViewName = LocalizedStrings.getInstance(CallerIdActivity.this).unknownCaller;
                } else {
                    if (item != null) {
                        contactViewName = item.getName();
                    }
                }
            }
            ClogLogger.logDebug(TAG, "contactViewName 1 = " + contactViewName);
        } else { // search is null
            if (searchType == 6) {
                contactViewName = LocalizedStrings.getInstance(CallerIdActivity.this).unknownCaller;
            }


        }

        long callDuration = phoneState.getCurrentCallLength();

        String callTypeName = getCallTypeLabel();
        ClogLogger.logDebug(TAG, "manualSearch = " + manualSearch);
        ClogLogger.logDebug(TAG, "contactViewName 2 = " + contactViewName);
        long time_beforeCreateCallerInfo = System.currentTimeMillis() - aftercallTime;
        ClogLogger.logDebug("acTimer", "time_beforeCreateCallerInfo = " + time_beforeCreateCallerInfo);
        long callTime = aftercallTime;
        // A notification launch uses the time the call began rather than when this screen opened.
        if (fromNotification) {
            callTime = phoneState.getTimeWhenCallInitiated();
        }

        cardCallerInfo = new CardCallerInfo(this, rootView, this, callTypeName, contactViewName,
                formattedNumber, callDuration, isSpam, search, callTime, fromNotification, searchFromWicFlag, new CardCallerInfo.AcContentViewListener() {
            @Override
            public void onCallClicked() {
                String phoneStr = null;
                // Reads the search from config at click time, so a search stored after creation is
                // used; the parsed phoneNumber is the fallback.
                Search currentSearch = configs.getCommunicationConfig().getSearch();
                if (currentSearch != null) {
                    phoneStr = currentSearch.getPhoneFormatted();
                } else {

                    phoneStr = phoneNumber;
                }

                TelephonyUtil.handleCallClick(CallerIdActivity.this, phoneStr);
                ClogLogger.logDebug(TAG, "onCall: phoneNumber=" + phoneNumber + ", " +
                        "phoneStateDataInstance.getPhoneNumber()=" + phoneState.getPhoneNumber() + ", " +
                        "phoneStateDataInstance.getFormattedNumber()=" + phoneState.getFormattedNumber());

                if (search != null) {
                    ClogLogger.logDebug(TAG, "onCall: " + search.toString());
                }

                if (!manualSearch) {
                    StatsReceiver.broadCastAfterCallClickEvent(CallerIdActivity.this, "aftercall_click_call");

                }

            }

            @Override
            public void onAvatarClicked() {
                StatsReceiver.broadcastStats(CallerIdActivity.this, "aftercall_avatar_click", null);
                // The avatar opens the debug screen only when debug config is on; the click stat
                // is sent either way.
                if (app.getConfigs().getDebugConfig().isDebugConfig()) {
                    StatsReceiver.broadcastStats(CallerIdActivity.this, "aftercall_avatar_click_debug_open", null);
                    Intent aftercallActivityIntent = new Intent(CallerIdActivity.this, DebugActivity.class);
                    aftercallActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(aftercallActivityIntent);
                }
            }

            @Override
            public void onContactNameClicked() {
                // As on the avatar: the name opens the debug screen only while debug mode is enabled.
                if (app.getConfigs().getDebugConfig().isDebugConfig()) {
                    Intent debugIntent = new Intent(CallerIdActivity.this, DebugActivity.class);
                    debugIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(debugIntent);
                }
            }
        }, this::setupLayoutListener);
        ClogLogger.logDebug(TAG, "setupContactView: " + cardCallerInfo.toString());
    }

    /**
     * Maps searchType to a localized label: 1 search, 2 completed, 3 missed, 4 and 5 no answer.
     * Types 6 and 8 derive the label from call direction and outcome, so an outgoing call that did
     * not connect gives "unanswered". Other types give "".
     */
    private String getCallTypeLabel() {
        String type = "";
        switch (searchType) {
            case 1:
                type = LocalizedStrings.getInstance(this).callTypeSearch;
                break;
            case 2:
                type = LocalizedStrings.getInstance(this).callTypeCompleted;
                break;
            case 3:
                type = LocalizedStrings.getInstance(this).callTypeMissed;
                break;
            case 4:
                type = LocalizedStrings.getInstance(this).callTypeNoAnswer;
                break;
            case 5:
                type = LocalizedStrings.getInstance(this).callTypeNoAnswer;
                break;
            case 6:
                if (manualSearch) {
                    return LocalizedStrings.getInstance(this).callTypeSearch;
                } else {
                    if (isIncoming) {
                        if (isCompletedCall) {
                            type = LocalizedStrings.getInstance(this).callTypeCompleted;
                        } else {
                            type = LocalizedStrings.getInstance(this).callTypeMissed;
                        }
                    } else {
                        if (isCompletedCall) {
                            type = LocalizedStrings.getInstance(this).callTypeCompleted;
                        } else {
                            type = LocalizedStrings.getInstance(this).callTypeUnanswered;
                        }
                    }
                }
                break;
            case 8:
                if (manualSearch) {
                    return LocalizedStrings.getInstance(this).callTypeSearch;
                } else {
                    if (isIncoming) {
                        if (isCompletedCall) {
                            type = LocalizedStrings.getInstance(this).callTypeCompleted;
                        } else {
                            type = LocalizedStrings.getInstance(this).callTypeMissed;
                        }
                    } else {
                        if (isCompletedCall) {
                            type = LocalizedStrings.getInstance(this).callTypeCompleted;
                        } else {
                            type = LocalizedStrings.getInstance(this).callTypeUnanswered;
                        }
                    }
                }
                break;
            default:
                break;
        }


        ClogLogger.logDebug(TAG, "getCallType: Type=" + searchType + ", manualSearch=" + manualSearch + ", isIncoming=" + isIncoming + ", completedCall=" + isCompletedCall + ", status=" + type);


        return type;
    }

    /**
     * Uses the search item when both exist; otherwise it replaces item with one holding only the
     * phone state number. Request 888 brings the result back to onActivityResult.
     */
    private void saveToContacts() {
        if (search != null && item != null) {
            IntentUtil.addContactIntentInsert(instance, item, 888);
        } else {
            ArrayList<Phone> phoneList = new ArrayList<>();
            Phone phone = new Phone();
            phone.setRawNumber(app.getPhoneState().getPhoneNumber());
            phoneList.add(phone);
            item = new Item();
            item.setPhones(phoneList);
            IntentUtil.addContactIntentInsert(instance, item, 888);
        }
    }

    /**
     * Overwrites one character of permissionStatus at the permission's list index and stores it.
     * With "000", WRITE_CONTACTS at index 1 and status '2' give "020". Permissions not in the list
     * are ignored.
     */
    private void updatePermissionStatus(String permission, char status) {
        if (permission != null) {
            if (permissionList.contains(permission)) {
                int index = permissionList.indexOf(permission);
                String newStatus = permissionStatus.substring(0, index) + status;
                if (index < permissionStatus.length() - 1) {
                    newStatus = newStatus + permissionStatus.substring(index + 1);
                }
                permissionStatus = newStatus;

                SharedPreferences myPrefs = android.preference.PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
                SharedPreferences.Editor editor = myPrefs.edit();
                editor.putString("permissionDeniedDoNotAskAgainStatus", permissionStatus);
                editor.apply();
            }
        }
    }

    /**
     * Picks the number to edit: a cleaned number for known contacts, the phone state number for
     * unknown type-6 callers. With no item, a new one is built from the phone state number.
     * Request 889 brings the result back.
     */
    private void onEditContact(Contact contactOld) {
        String phone = null;

        if (item != null) {
            ClogLogger.logDebug(TAG, "onEditClickable()    item not null");
            if (phoneNumber == null || TextUtils.isEmpty(phoneNumber)) {
                ArrayList<Phone> phoneList = new ArrayList<>();
                Phone phoneEntry = new Phone();
                phoneEntry.setRawNumber(app.getPhoneState().getPhoneNumber());
                phoneList.add(phoneEntry);
                item = new Item();
                item.setPhones(phoneList);
            }
            ClogLogger.logDebug(TAG, "onEditClickable()    number = " + phoneNumber);

            if (isInContacts) {
                ClogLogger.logDebug(TAG, "onEditClickable()    1");
                if (search != null) {
                    ClogLogger.logDebug(TAG, "onEditClickable()    2");
                    phone = StringUtil.getCleanPhoneNo(phoneNumber);
                } else {
                    phone = StringUtil.getCleanPhoneNo(app.getPhoneState().getPhoneNumber());
                }
            } else {
                ClogLogger.logDebug(TAG, "onEditClickable()    3");
                if (searchType == 6) {
                    phone = phoneState.getPhoneNumber();
                }
            }
            // With no search, a contact always uses the raw phone state number, overriding the
            // cleaned one chosen above.
            if (search == null && isInContacts) {
                ClogLogger.logDebug(TAG, "onEditClickable()    4");
                phone = app.getPhoneState().getPhoneNumber();
            }
            ClogLogger.logDebug(TAG, "onEditClickable()    baseNumber = " + phone);
            IntentUtil.editContactIntent(instance, item, phone, 889);
        } else {
            ClogLogger.logDebug(TAG, "onEditClickable()    item null");

            ArrayList<Phone> phoneList = new ArrayList<>();
            Phone phoneEntry = new Phone();
            phoneEntry.setRawNumber(app.getPhoneState().getPhoneNumber());
            phoneList.add(phoneEntry);
            item = new Item();
            item.setPhones(phoneList);

            phone = StringUtil.getCleanPhoneNo(app.getPhoneState().getPhoneNumber());

            IntentUtil.editContactIntent(instance, item, phone, 889);
        }
    }

    private View createCarouselView() {
        ClogLogger.logDebug(TAG, "isInContacts = " + isInContacts);
        String type = getCallTypeLabel();
        boolean isSearched = search != null;
        // The carousel is built from the current contact and spam state; onActivityResult rebuilds
        // it after a first save.
        carouselView = new CarouselView(this, type, contactPhotoUri, phoneNumber, itemFlag, isSpam, isSearched, search, isInContacts, new ItemClickListener(this));
        return carouselView;

    }

    /**
     * In a ConstraintLayout a height of 0 means match constraints; this undoes the height set by
     * the collapse callback before the views are rebuilt.
     */
    private void resetAnimationHeight() {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) callLayout.getLayoutParams();
        layoutParams.height = 0;
        callLayout.setLayoutParams(layoutParams);
    }

    public static CallerIdActivity getInstance() {
        return instance;
    }


    public interface CustomSmsCallback {
        void onSmsSelected(String method);

        void onSmsCancelled();
    }

    /**
     * Without SEND_SMS it records whether the system would already show a rationale before asking
     * with request 69. If it would, the user refused before, so a later "never ask again" refusal
     * does not bring up the settings dialog. With permission it opens the quick-reply dialog.
     */
    final void showQuickSmsDialog() {
        ClogLogger.logDebug(TAG, "showQuickSmsDialog()");
        smsRationaleNeeded = true;
        if (!PermissionUtil.isPermissionGranted(CallerIdActivity.this, Manifest.permission.SEND_SMS)) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(CallerIdActivity.this, Manifest.permission.SEND_SMS)) {
                smsRationaleNeeded = false;
            } else {
                smsRationaleNeeded = true;
            }
            ActivityCompat.requestPermissions(CallerIdActivity.getInstance(),
                    new String[]{Manifest.permission.SEND_SMS}, 69);
        } else { //we have SMS permission
            smsDialog = DialogHandler.showQuickSmsDialog(this, false, new DialogHandler.SMSCallback() {
                @Override
                public void onSmsSelected(String s) {
                    ClogLogger.logDebug(TAG, "onSMSChosen()    message = " + s);
                    try {
                        // Sending comes first, so the dialog is dismissed only after sendSms
                        // returns; an exception leaves it open.
                        sendSms(s);

                        if (smsDialog != null) {
                            smsDialog.dismiss();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSmsCancelled() {
                    ClogLogger.logDebug(TAG, "onCancel()");

                    if (smsDialog != null) {
                        smsDialog.dismiss();
                    }
                }
            });
            smsDialog.show();
        }
    }

    /**
     * Counts whole days since install and sends each 7, 14 and 30 day retention event once,
     * guarded by flags in the communication config; at 31 days all three unreported events go out
     * together.
     */
    private void checkRetention() {
        long currentMillies = System.currentTimeMillis();
        long firstInstallMillies = 0;

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            firstInstallMillies = packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        long timeDiffMillies = currentMillies - firstInstallMillies;
        // This holds whole days. 24 * 3600000 ms is one day, so 8.5 days since
        // install gives 8 and sends only the 7 day event.
        long timeDiffDays = timeDiffMillies / (24 * 3600000);
        ClogLogger.logDebug(TAG, "timeDiffMin = " + timeDiffDays);
        if (timeDiffDays >= 7 && !app.getConfigs().getCommunicationConfig().is7DayRetentionReported()) {
            IntentUtil.sendFirebaseEventIfPossible(this, "cdo_7days_retention", IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, "user_active_at_least_7days");
            app.getConfigs().getCommunicationConfig().set7DayRetentionReported(true);
        }
        if (timeDiffDays >= 14 && !app.getConfigs().getCommunicationConfig().is14DayRetentionReported()) {

            IntentUtil.sendFirebaseEventIfPossible(this, "cdo_14days_retention", IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, "user_active_at_least_14days");
            app.getConfigs().getCommunicationConfig().set14DayRetentionReported(true);
        }
        if (timeDiffDays >= 30 && !app.getConfigs().getCommunicationConfig().is30DayRetentionReported()) {

            IntentUtil.sendFirebaseEventIfPossible(this, "cdo_30days_retention", IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, "user_active_at_least_30days");
            app.getConfigs().getCommunicationConfig().set30DayRetentionReported(true);
        }
    }

    /**
     * At or above 0.46 the call layout gets the solid main color, once. Below that it goes back to
     * a gradient: the background color in dark mode, the accent at alpha 25 of 255 in light mode,
     * or the spam colors. backgroundSet keeps repeated calls from redrawing.
     */
    private void updateBackground(float offset) {

        if (offset >= 0.46f) {
            if (!backgroundSet) {
                callLayout.setBackgroundColor(CalldoradoApplication.getInstance(this).getColorCustomization().getMainColor(isSpam));
                backgroundSet = true;
            }
        } else {
            if (backgroundSet) {
                GradientDrawable bg;
                if (!isSpam) {
                    if (configs.getCommunicationConfig().isDarkModeUI()) { //night mode
                        bg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,  //dark mode
                                new int[]{CalldoradoApplication.getInstance(this).getColorCustomization().getBackgroundColor(), CalldoradoApplication.getInstance(this).getColorCustomization().getBackgroundColor()});


                    } else {
                        bg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,  //normal
                                new int[]{ColorUtils.setAlphaComponent(CalldoradoApplication.getInstance(this).getColorCustomization().getAccentColor(this), 25),
                                        ColorUtils.setAlphaComponent(CalldoradoApplication.getInstance(this).getColorCustomization().getAccentColor(this), 25)});

                    }
                    callLayout.setBackgroundDrawable(bg);
                } else { // spam
                    bg = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                            new int[]{CalldoradoApplication.getInstance(this).getColorCustomization().getInfoBottomLeftBackground(true),
                                    CalldoradoApplication.getInstance(this).getColorCustomization().getInfoBottomRightBackground(true)});
                    callLayout.setBackgroundDrawable(bg);
                }

                backgroundSet = false;
            }
        }

    }

    /**
     * Null or empty errors show nothing; otherwise the raw error code is appended to the localized
     * SMS error text.
     */
    private void showSmsError(String error) {
        if (error != null && !error.isEmpty()) {
            ClogLogger.logDebug(TAG, "Failed to send SMS. Error: " + error);
            SnackbarUtil.showSnackbar(this, rootView, LocalizedStrings.getInstance(this).smsErrorText + error);
        }
    }


    /**
     * Synchronized because the home-press executor thread and onResume both call it.
     */
    private synchronized void unlockHomeKeys() {
        app.updateCallState();
    }


    public void onSettingsClicked() {
        ClogLogger.logDebug(TAG, "Settings is activated.");

        if (!manualSearch) {
            StatsReceiver.broadCastAfterCallClickEvent(this, "aftercall_click_settings");
        }


        openSettingsScreen();
    }

    /**
     * A manual search first resolves the searched number. With no number a plain "sms:" view
     * opens; otherwise a chooser opens for an sms: URI with the number. No matching app is only
     * logged.
     */
    public void onSmsClicked() {
        try {
            if (manualSearch && getIntent().getStringExtra("searchNumber") != null) {
                phoneNumber = TelephonyUtil.getPhoneNo(getApplicationContext(),
                        getIntent().getStringExtra("searchNumber"), search, null, false);
            }

            if (TextUtils.isEmpty(phoneNumber)) {
                Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                smsIntent.setData(Uri.parse("sms:"));
                startActivity(smsIntent);
            } else {
                Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms",
                        phoneNumber, null));
                startActivity(Intent.createChooser(smsIntent, null));
            }
        } catch (ActivityNotFoundException e) {
            ClogLogger.logDebug(TAG, "Exception in onSMS(). e = " + e.getMessage());
        }
    }

    /**
     * Runtime permissions are checked only on Android M or later with a target SDK of at least M;
     * otherwise the contact is saved directly. If the package lookup fails, target 23 is assumed,
     * so a device at API 30 still checks permissions.
     */
    public void onSaveContactClicked() {
        ContactApi.getApi().setHasContactBeenSet(false);

        boolean badSdkVersion = false;

        int targetSdkVersion = 23; // assume targetSdkVersion == 23

        try {
            //Assign targetSdkVersion of the package with the package name
            targetSdkVersion = getPackageManager().getPackageInfo(getPackageName(), 0)
                    .applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            ClogLogger.logDebug(TAG, "NameNotFoundException: " + e.getMessage());
        }

        //runtime permissions only apply from Android M with a matching target SDK
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || targetSdkVersion < Build.VERSION_CODES.M) {
            badSdkVersion = true;
        }


        if (!badSdkVersion) {
            if (PermissionUtil.isPermissionGranted(getApplicationContext(), Manifest.permission.WRITE_CONTACTS)
                    && PermissionUtil.isPermissionGranted(getApplicationContext(), Manifest.permission.READ_CONTACTS)) {
                saveToContacts();

            } else {        //go into this else if permission is not granted
                requestContactPermissions("fromSaveButton");
            }

        } else {
            saveToContacts();
        }
        if (!manualSearch) {
            StatsReceiver.broadCastAfterCallClickEvent(this, "aftercall_click_save");
        }
    }

    public void onEditClicked() {
        // The contact is captured before editing so the request-889 result can tell whether the
        // user changed it.
        contactOld = ContactApi.getApi().getContactByPhone(this, phoneNumber);
        ContactApi.getApi().setHasContactBeenSet(false);

        onEditContact(contactOld);

        if (!manualSearch) {
            StatsReceiver.broadCastAfterCallClickEvent(this, "aftercall_click_edit");
        }
    }

    /**
     * Request 60 asks for both contact permissions; the result handler only looks at the first,
     * WRITE_CONTACTS.
     */
    public void requestContactPermissions(String from) {
        permissionRequestOrigin = from;
        ArrayList<String> contactPermissions = new ArrayList<>();
        contactPermissions.add(Manifest.permission.WRITE_CONTACTS);
        contactPermissions.add(Manifest.permission.READ_CONTACTS);
        ActivityCompat.requestPermissions(instance,
                contactPermissions.toArray(new String[1]), 60);

    }

    /**
     * Opens this app's system details page in a new task, kept out of recents, with request 61.
     */
    public void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivityForResult(intent, 61);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResult) {
        // The view model sees every result, on any API level, before the handling below.
        viewModel.emitEvent(new AftercallViewModel.AftercallEvent.OnPermissionResult(
                requestCode, permissions, grantResult));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResult);
            // An empty result, as when the request is cancelled, is ignored.
            if (grantResult == null || grantResult.length == 0) {
                return;
            }
            switch (requestCode) {
                case 60: {
                    // Granting WRITE_CONTACTS clears its status, stores a settings snapshot and
                    // finishes a save that started from the save button.
                    if (grantResult[0] == PackageManager.PERMISSION_GRANTED) { // user accepted

                        updatePermissionStatus(permissions[0], '0');
                        saveSettingsSnapshot();

                        if (permissionRequestOrigin.equals("fromSaveButton")) {
                            saveToContacts();
                        }
                    } else if (grantResult[0] == PackageManager.PERMISSION_DENIED) {        //rejected
                        // No rationale after a denial means "never ask again" is in effect, so
                        // status '2' is stored and a dialog offers the app settings screen; an
                        // ordinary denial stores '1'.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                            //Permission denied with check on never ask again
                            updatePermissionStatus(permissions[0], '2'); //2 is permission denied with 'never ask again'
                            CustomizationUtil.showMaterialDesignDialog(CallerIdActivity.this,
                                    LocalizedStrings.getInstance(CallerIdActivity.this).contactsPermissionTitle,
                                    LocalizedStrings.getInstance(CallerIdActivity.this).permissionSettingsMessage,
                                    this.getString(android.R.string.yes),
                                    LocalizedStrings.getInstance(CallerIdActivity.this).cancelLabel, new CustomizationUtil.MaterialDialogListener() {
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
                        } else { // User declined
                            updatePermissionStatus(permissions[0], '1'); // 1 is permission denied
                        }
                    }
                    break;
                }
                // Request 68 places the call once READ_PHONE_STATE is granted, with a snackbar if
                // the call fails, and records the denial state otherwise.
                case 68: {
                    if (grantResult[0] == PackageManager.PERMISSION_GRANTED) { // user accepted
                        if (permissions[0].equals(Manifest.permission.READ_PHONE_STATE)) {
                            if (PermissionUtil.isPermissionGranted(getApplicationContext(), Manifest.permission.READ_PHONE_STATE)) {
                                IntentUtil.callIntent(this, phoneNumber, new GenericCompletedListener() {
                                    @Override
                                    public void onComplete(Object onCallFailed) {
                                        SnackbarUtil.showSnackbar(instance, rootView, LocalizedStrings.getInstance(instance).callFailedText);
                                    }
                                });
                                updatePermissionStatus(permissions[0], '0');
                            }
                        }
                    } else if (grantResult[0] == PackageManager.PERMISSION_DENIED) {       // rejected
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                            //Permission denied with check on never ask again
                            updatePermissionStatus(permissions[0], '2'); //2 is permission denied with 'never ask again'
                        } else { // User declined
                            updatePermissionStatus(permissions[0], '1'); // 1 is permission denied
                        }
                    }
                    break;
                }
                // Request 69 reopens the quick-SMS dialog on grant; on a denial it only counts
                // stats, unless "never ask again" was already in effect before, in which case it
                // offers the settings screen.
                case 69: {
                    if (permissions[0].equals(Manifest.permission.SEND_SMS)) {

                        if (grantResult[0] == PackageManager.PERMISSION_GRANTED) { // user accepted

                            StatsReceiver.broadcastStats(this, "aftercall_sms_permission_accept", null);
                            showQuickSmsDialog();
                        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {

                            StatsReceiver.broadcastStats(this, "aftercall_sms_permission_deny", null);
                        } else {

                            //Permission denied with check on never ask again.
                            //Should tell user to allow SMS permission from settings
                            ClogLogger.logDebug(TAG, "User clicked QuickSms, but has previously said 'never ask again'");

                            StatsReceiver.broadcastStats(this, "aftercall_sms_permission_neveraskagain", null);
                            if (smsRationaleNeeded) {
                                CustomizationUtil.showMaterialDesignDialog(CallerIdActivity.this, "SMS",
                                        LocalizedStrings.getInstance(CallerIdActivity.this).permissionSettingsMessage, this.getString(android.R.string.yes),
                                        LocalizedStrings.getInstance(CallerIdActivity.this).cancelLabel, new CustomizationUtil.MaterialDialogListener() {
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
                    }
                    break;
                }
                case 70: {
                    permissions[0].equals(Manifest.permission.READ_CALL_LOG);
                    break;
                }
            }
        }
    }

    /**
     * Copies the four call-type toggles into the host app config and raises cstid by one so the
     * changed settings are seen as new.
     */
    public void saveSettingsSnapshot() {
        Configs config = CalldoradoApplication.getInstance(this).getConfigs();
        SettingsHandler sh = SettingsHandler.getInstance(this);
        boolean dismissedCalls = sh.isDismissedCallsEnabled();
        boolean missedCalls = sh.isMissedCallsEnabled();
        boolean completedCalls = sh.isCompletedCallsEnabled();
        boolean unknownCalls = sh.isUnknownCallsEnabled();
        Setting s = new Setting(dismissedCalls, missedCalls, completedCalls, unknownCalls);
        SettingFlag flag = new SettingFlag(1);
        config.getHostAppConfig().setSettings(s, flag);
        config.getCommunicationConfig().setCstid(config.getCommunicationConfig().getCstid() + 1);
    }

    /**
     * Handles the results of the save/edit contact, host app and overlay permission requests
     */
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        ClogLogger.logDebug(TAG, "onActivityResult()        requestCode = " + requestCode +
                ",          resultCode = " + resultCode);

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Acts only when saveClicked is set and the card exists. It looks the contact up by
            // cleaned number, then by raw number, and updates the card.
            case 888: {
                ClogLogger.logDebug(TAG, "onActivityResult()    save_contact" +
                        "      saveClicked = " + saveClicked +
                        ",        phoneNumber = " + phoneNumber);


                if (saveClicked && cardCallerInfo != null) {
                    String baseNumber = StringUtil.getCleanPhoneNo(phoneNumber);

                    Contact newContact = ContactApi.getApi().getContactByPhone(this, baseNumber);
                    if (newContact == null) {
                        ClogLogger.logDebug(TAG, "onActivityResult()    context is null" +
                                "      baseNumber = " + baseNumber);
                        newContact = ContactApi.getApi().getContactByPhone(this, phoneNumber);
                    }

                    if (newContact != null) {

                        ClogLogger.logDebug(TAG, "Updating view after save" +
                                "      isInContacts = " + isInContacts);
                        cardCallerInfo.updateView(newContact);
                        contactPhotoUri = newContact.getName();

                        // A first save marks the caller as a contact and replaces the carousel
                        // entry, type 410, with one built for that state.
                        if (!isInContacts) {
                            isInContacts = true;
                            for (int i = 0; i < cardList.size(); i++) {
                                if (((CardListItem) cardList.get(i)).getType() == 410) {

                                    ClogLogger.logDebug(TAG, "replacing carousel");
                                    CardListItem item = new CardListItem();
                                    item.setType(410);
                                    item.setView(createCarouselView());
                                    cardList.set(i, item);
                                    break;
                                }
                            }


                        }
                        ClogLogger.logDebug(TAG, "onActivityResult()        phone = " +
                                item.getPhones().get(0));

                        SnackbarUtil.showSnackbar(this, rootView, LocalizedStrings.getInstance(this).contactSavedText);
                    }
                }
                break;
            }
            // Same lookup as for a save. The snackbar shows only when the contact differs from the
            // snapshot taken by onEditClicked, or when no snapshot exists; a null phone, name or
            // photo URI on the new contact counts as changed.
            case 889: {
                ClogLogger.logDebug(TAG, "onActivityResult()    edit_contact");

                if (saveClicked && cardCallerInfo != null) {
                    String baseNumber = StringUtil.getCleanPhoneNo(phoneNumber);

                    Contact newContact = ContactApi.getApi().getContactByPhone(this, baseNumber);
                    if (newContact == null) {
                        ClogLogger.logDebug(TAG, "onActivityResult()    context is null" +
                                "      baseNumber = " + baseNumber);
                        newContact = ContactApi.getApi().getContactByPhone(this, phoneNumber);
                    }

                    if (newContact != null) {
                        ClogLogger.logDebug(TAG, "Updating view after edit" +
                                "      isInContacts = " + isInContacts);
                        cardCallerInfo.updateView(newContact);
                        contactPhotoUri = newContact.getName();
                        ClogLogger.logDebug(TAG, "onActivityResult()        phone = " +
                                item.getPhones().get(0));

                        if (contactOld != null) {
                            if (newContact.getId() == contactOld.getId()
                                    && newContact.getPhone() != null && newContact.getPhone().equals(contactOld.getPhone())
                                    && newContact.getName() != null && newContact.getName().equals(contactOld.getName())
                                    && newContact.getNumberType() == contactOld.getNumberType()
                                    && newContact.getPhotoUri() != null && newContact.getPhotoUri().equals(contactOld.getPhotoUri())) {
                                ClogLogger.logDebug(TAG, "Contact was not changed by user during edit");
                            } else {
                                ClogLogger.logDebug(TAG, "Contact was changed by user during edit");
                                contactOld = newContact;

                                SnackbarUtil.showSnackbar(this, rootView, LocalizedStrings.getInstance(this).contactSavedText);
                            }
                        } else {
                            SnackbarUtil.showSnackbar(this, rootView, LocalizedStrings.getInstance(this).contactSavedText);
                        }
                    }
                }
                break;
            }
            // Request 2880 forwards the result to the callback the host app registered, if any.
            case 2880: {
                Calldorado.OnActivityResultCallback callback = CalldoradoApplication.getInstance(this).getActivityResultCallback();
                if (callback != null) {
                    callback.onActivityResult(resultCode, data);
                }
                break;
            }
            // Clearing overlayPending stops the polling thread and keeps it from relaunching the
            // screen; the accepted stat is sent here for overlay-notification launches.
            case 11553: {
                overlayPending = false;
                if (overlayNotification) {
                    if (Settings.canDrawOverlays(this)) {
                        StatsReceiver.broadcastNotificationsStats(this, "overlay_permission_notification_overlay_accepted_first");
                    }
                }

                break;
            }
        }
    }

    /**
     * Method called by Android before the onResume().
     */
    @Override
    protected void onStart() {
        // On the second start after a search from the WIC, with an ad filled, the home key may be
        // locked for the bucketed share of users. The unlock is scheduled either way, and clearing
        // searchFromWic makes this happen once.
        super.onStart();
        resumeCount++;
        if (searchFromWic && adFilled && resumeCount == 2) {

            searchFromWic = false;
            int maxCount = app.getConfigs().getAftercallConfig().getHomeKeyLockPercentage();
            if (app.getConfigs().getAftercallConfig().getIsBlockHomeEnabled() && randomBucket < maxCount) {
                //locking home and back buttons
                if (homeKeyLocker != null) {

                    homeKeyLocker.lockHomeKey(this);
                }
            }

            scheduleHomeKeyUnlock();

        }

        if (customView != null)
            try {
                ClogLogger.logDebug(CalldoradoCustomView.TAG, "executeOnStart()");
                customView.executeOnStart();
            } catch (Exception e) {
                ClogLogger.logErrorException(CalldoradoCustomView.TAG, "executeOnStart() failed", e);
            }
    }


    /**
     * Method called by Android after the onStart()
     */
    @Override
    protected void onResume() {
        // Also resets overlayRequested, compares dark mode, re-registers the call-log receiver and
        // starts the next foreground span.
        super.onResume();
        ClogLogger.logDebug(TAG, "onResume:");

        app.screenState = CalldoradoApplication.ScreenState.AFTERCALL_SCREEN;
        overlayRequested = false;
        if (overlayNotification && ConfigDefaults.getInstance(this).getOverlayNotificationType() == 1) {
            ClogLogger.logDebug(TAG, "onResume: from overlay");
            // The first resume in the type-1 flow only marks itself. On a later resume a
            // still-missing permission finishes the screen; otherwise the creation stats held back
            // in onCreate are sent.
            if (!overlayResumed) {
                overlayResumed = true;
            } else {
                if (!Settings.canDrawOverlays(this)) {
                    // Posting finish lets onResume return before the activity finishes.
                    new Handler().post(() -> finish());
                    return;
                }

                // Create aftercall
                sendFirstAftercallStats();

                StatsReceiver.broadCastActivityShown(getApplicationContext(),
                        System.currentTimeMillis(), isIncoming);
                StatsReceiver.broadcastActiveUserOldPing(this);
                StatsReceiver.broadcastActiveUserPing(this);

                IntentUtil.sendFirebaseEventIfPossible(this, "aftercall_created", IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, "New aftercall created");


                StatsReceiver.broadcastStats(this, "overlay_permission_notification_aftercall_shown_" + ConfigDefaults.getInstance(this).getOverlayNotificationIndex(), null);

            }

        }

        // Type 2 with overlay permission re-emits the search result when the screen resumes.
        if (overlayNotification && Settings.canDrawOverlays(this) && ConfigDefaults.getInstance(this).getOverlayNotificationType() == 2) {
            viewModel.emitEvent(new AftercallViewModel.AftercallEvent.OnSearchResult(search));
        }


        if (customView != null) {
            try {
                ClogLogger.logDebug(CalldoradoCustomView.TAG, "executeOnResume()");
                customView.executeOnResume();
            } catch (Exception e) {
                ClogLogger.logErrorException(CalldoradoCustomView.TAG, "executeOnResume() failed", e);
            }

        }


        unlockHomeKeys();


        // If dark mode changed while away, the height is reset, the flag flipped, the view model
        // told, the main fragment shown again and the header and card rebuilt.
        if (configs.getCommunicationConfig().isDarkModeUI() != darkMode) {
            resetAnimationHeight();
            darkMode = !darkMode;


            viewModel.emitEvent(new AftercallViewModel.AftercallEvent.NotifyDarkModeChanged(darkMode));

            showFragment(AftercallFragment.class);

            setupViews();
            setupBackground();


        }

        SearchBadge.dismiss();


        // The receiver removes itself after one broadcast, so it is registered on each resume.
        registerCallLogReceiver();
        foregroundStartMs = SystemClock.elapsedRealtime();
        isStopped = false;

        cardCallerInfo.setBackgroundDrawable();
        adTimer.resume();
    }

    /**
     * Method called by Android before the onStop()
     */
    @Override
    protected void onPause() {
        // Removes the SMS overlay and dialog, records the foreground span unless a final one was
        // already recorded, and pauses ad refresh before the superclass call.
        ClogLogger.logDebug(TAG, "onPause()");
        CallLogHelper.getInstance(this).unregisterCallLogObserver(this);
        pauseCount++;

        if (customView != null) {
            try {
                ClogLogger.logDebug(CalldoradoCustomView.TAG, "executeOnPause()");
                customView.executeOnPause();
            } catch (Exception e) {
                ClogLogger.logErrorException(CalldoradoCustomView.TAG, "executeOnPause() failed", e);
            }
        }

        try {
            if (windowManager != null && smsDialogLayout != null) {
                windowManager.removeView(smsDialogLayout);
                // windowManager is nulled, so the back handler and onDestroy skip removing the
                // view again.
                windowManager = null;
            }
            if (smsDialog != null) {
                smsDialog.dismiss();
            }
        } catch (Exception ignored) {

        }

        SearchBadge.scheduleLockscreenCheck(this, 0);

        if (!isFinishing) {
            recordForegroundTime();
        }

        adTimer.pause();

        super.onPause();
    }

    /**
     * Method called by Android after the onPause()
     */
    @Override
    protected void onStop() {
        ClogLogger.logDebug(TAG, "onStop()");

        if (customView != null) {
            try {
                ClogLogger.logDebug(CalldoradoCustomView.TAG, "executeOnStop()");
                customView.executeOnStop();
            } catch (Exception e) {
                ClogLogger.logErrorException(CalldoradoCustomView.TAG, "executeOnStop() failed", e);
            }
        }

        // Checked by the home-press task and onDestroy so a span that onPause already counted is
        // not counted again.
        isStopped = true;

        super.onStop();
    }

    /**
     * Called to destroy the activity view
     * or by Android when memory is to be freed
     */
    @Override
    protected void onDestroy() {

        AdManager adManager = app.getAdManager();
        if (adManager != null) {

            if (adModel != null) {
                adManager.destroyAd(adModel);
            }
            adManager.getAdList().removeObservers(this);
        }

        // Clearing the callbacks drops the view model's references to this activity's navigation
        // methods.
        viewModel.setOnDismiss(null);
        viewModel.setOnTopicClick(null);
        viewModel.setOnNewsItemClick(null);
        viewModel.setOnClose(null);

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            ClogLogger.logDebug(TAG, "onDestroy()");

            configs.getAdConfig().setAftercallVisible(false);
            if (homeKeyLocker != null) {

                homeKeyLocker.unlockHomeKey();
                homeKeyLocker = null;
            }

            if (homeHandler != null && homeUnlockRunnable != null) {
                //No need to hold back and home key anymore
                homeHandler.removeCallbacks(homeUnlockRunnable);
            }


            if (homeKeyWatcher != null) {

                try {
                    homeKeyWatcher.stopWatch();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (dialogRef != null) {
                dialogRef.dismiss();
                dialogRef = null;
            }


            if (customView != null) {
                try {
                    ClogLogger.logDebug(CalldoradoCustomView.TAG, "executeOnDestroy()");
                    customView.executeOnDestroy();
                } catch (Exception e) {
                    ClogLogger.logErrorException(CalldoradoCustomView.TAG, "executeOnDestroy() failed", e);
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


            ContactApi.getApi().setContact(null, false, TAG);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(searchReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(callLogReceiver);


            // A screen destroyed without stopping records its last span here. The total is sent if
            // non-zero and then zeroed.
            if (!isStopped) {
                isFinishing = true;
                recordForegroundTime();
            }
            if (totalForegroundSec != 0) {
                sendTotalTimeStats();

            } else {
                ClogLogger.logDebug(TAG, "onDestroy: no total time");
            }
            totalForegroundSec = 0;
            // A no-fill is reported here only if no ad filled and the home-press task has not
            // reported it already.
            if (!adFilled && !noFillReported) {
                ClogLogger.logDebug(TAG, "onDestroy: sending nofill stat");
                StatsReceiver.broadcastStats(this, "noshow_noactivity", null);
                StatsReceiver.broadCastFillType(getApplicationContext(), "ActivityNoFill", null);
                IntentUtil.sendFirebaseEventIfPossible(this, "noshow_noactivity", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
            }

            homeKeyWatcher.stopWatch();

            LocalBroadcastManager.getInstance(this).unregisterReceiver(darkModeReceiver);


            // Same EULA-ignored handling as handleEulaIgnored, but without the Dismissed event.
            if (!app.getConfigs().getClientConfig().isEulaAccepted() && app.getConfigs().getClientConfig().getEulaState() == 1) {
                app.getConfigs().getClientConfig().setEulaPromptIgnoredTime(System.currentTimeMillis());
                app.getConfigs().getClientConfig().setEulaState(0);

                IntentUtil.sendFirebaseEventIfPossible(this, "WB_User_EULA_Ignored", IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, "");
            }
            StatsHelper.closeDB(CallerIdActivity.this);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CdoNetworkManager.getInstance(this, this).unregisterNetworkListener();
            }
        });
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        ClogLogger.logDebug(TAG, "onSaveInstanceStateCalled");
        try {
            outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
            super.onSaveInstanceState(outState);
        } catch (IllegalStateException ignored) {

        }
    }

    /**
     * Unregisters first so a second call does not leave two registrations that would each get the
     * broadcast.
     */
    private void registerSearchReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(searchReceiver);
        IntentFilter searchFilter = new IntentFilter("SEARCH_BROADCAST_ACTION");
        searchFilter.addAction("SEARCH_BROADCAST_ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(searchReceiver, searchFilter);


    }

    private void registerCallLogReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callLogReceiver);
        IntentFilter callLogFilter = new IntentFilter("CALL_LOG_BROADCAST_ACTION");
        callLogFilter.addAction("CALL_LOG_BROADCAST_ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(callLogReceiver, callLogFilter);
    }

    /**
     * Checks for a number and message, then the SIM state; any error is shown as a snackbar. Ready
     * or other SIM states fall through to sending, and only with SEND_SMS granted.
     */
    public void sendSms(String message) {
        if (manualSearch && getIntent().getStringExtra("searchNumber") != null) {
            phoneNumber = TelephonyUtil.getPhoneNo(getApplicationContext(),
                    getIntent().getStringExtra("searchNumber"), search, null, false);
        }
        String errorMessage = "";
        ClogLogger.logDebug(TAG, "sms'ing number: " + phoneNumber);
        if (phoneNumber == null || !(phoneNumber.length() > 0) || message == null || !(message.length() > 0)) {
            errorMessage = "MISSING PHONE NUMBER OR MESSAGE";
        } else {    //We have phone number and message

            TelephonyManager telephonyManager =
                    ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));


            int simState = telephonyManager.getSimState();

            ClogLogger.logDebug(TAG, "handleSMS: phoneNumber for SMS" + phoneNumber);
            switch (simState) {
                case TelephonyManager.SIM_STATE_ABSENT:
                    errorMessage = "SIM_STATE_ABSENT";
                    break;
                case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                    errorMessage = "SIM_STATE_NETWORK_LOCKED";
                    break;
                case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                    errorMessage = "SIM_STATE_PIN_REQUIRED";
                    break;
                case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                    errorMessage = "SIM_STATE_PUK_REQUIRED";
                    break;
                case TelephonyManager.SIM_STATE_UNKNOWN:
                    errorMessage = "SIM_STATE_UNKNOWN";
                    break;
                default:
                    break;
            }


        }
        if (!errorMessage.equals("")) {
            ClogLogger.logDebug(TAG, "We could not send a sms due to error: " + errorMessage);
            showSmsError(errorMessage);
        } else { //We passed all tests.
            boolean permissionCheck = PermissionUtil.isPermissionGranted(CallerIdActivity.this, Manifest.permission.SEND_SMS);
            if (permissionCheck) {
                SmsManager sms = SmsManager.getDefault();
                // divideMessage splits text longer than one SMS into parts, sent as one multipart
                // message.
                ArrayList<String> parts = sms.divideMessage(message);
                sms.sendMultipartTextMessage(phoneNumber, null, parts, null, null);
                SnackbarUtil.showSnackbar(this, rootView, LocalizedStrings.getInstance(this).smsSentText);
            }
        }
    }

    /**
     * Adds the span since the last onResume to the total in seconds. lastForegroundMs is a double,
     * so the division keeps fractions: 10000 to 13500 ms adds 3.5.
     */
    public void recordForegroundTime() {
        foregroundEndMs = SystemClock.elapsedRealtime();
        ClogLogger.logDebug(TAG, "executeOnPause: " + foregroundEndMs + " : " + foregroundStartMs);
        lastForegroundMs = foregroundEndMs - foregroundStartMs;
        ClogLogger.logDebug(TAG, "executeOnPause: " + (lastForegroundMs / 1000));
        double lastForegroundTimeInSec = lastForegroundMs / 1000;
        ClogLogger.logDebug(TAG, "executeOnPause: totalForgroundTimeInSec = " + lastForegroundTimeInSec);


        ClogLogger.logDebug(TAG, "executeOnPause: total time before " + totalForegroundSec);

        totalForegroundSec = totalForegroundSec + lastForegroundTimeInSec;
        ClogLogger.logDebug(TAG, "executeOnPause: total time after " + totalForegroundSec);
    }

    /**
     * Stores the total seconds as a float with commit, then sends the 1200 ms event only for
     * screens opened from a notification: 3.5 seconds is 3500 ms and qualifies.
     */
    void sendTotalTimeStats() {
        SharedPreferences.Editor editor = timeWrapPrefs.edit();
        editor.putFloat("TotalForegroundTime", (float) totalForegroundSec);
        editor.commit();
        ClogLogger.logDebug(TAG, "executeOnPause: " + (totalForegroundSec * 1000));
        double totalForegroundMs = totalForegroundSec * 1000;

        ClogLogger.logDebug(TAG, "eventSender total time: " + ((int) totalForegroundMs));

        if (totalForegroundMs > 1200 && getIntent() != null && fromNotification) {
            ClogLogger.logDebug(TAG, "eventSender: send aftercall");
            StatsReceiver.broadcastStats(this, "ad_shown_1200ms_after_notification", null);
        } else {
            ClogLogger.logDebug(TAG, "eventSender: timespent was not long enough or not from notification ");
        }
    }

    @Override
    public void onNetworkAvailable() {
    }

    /**
     * Sends the first-aftercall stats once per install, behind a preference written with commit,
     * then the counter stats.
     */
    private void sendFirstAftercallStats() {
        SharedPreferences prefs = getSharedPreferences("conversion_prefs", Context.MODE_PRIVATE);

        if (configs.getCommunicationConfig().isStatsEnabled() && !manualSearch) {
            if (!prefs.getBoolean("firstAftercallStatSent", false)) {

                if (!CampaignUtil.isOrganicUser(this)) {
                    StatsReceiver.broadcastStats(this, "first_aftercall_campaign", null);
                }

                IntentUtil.sendFirebaseEventIfPossible(this, "first_aftercall", IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, "");
                StatsReceiver.broadcastStats(this, "first_aftercall", null);
                prefs.edit().putBoolean("firstAftercallStatSent", true).commit();
            }

        }

        sendAftercallCounterStats();
    }

    /**
     * The stored counter starts at 1 and is raised before the check. The first aftercall sends
     * "aftercall_count_1" and stores 2; events go out only at 1, 2, 5, 10, 20, 50 and 100.
     */
    private void sendAftercallCounterStats() {
        if (configs.getCommunicationConfig().isStatsEnabled()) {

            SharedPreferences conversionPrefs = getSharedPreferences("conversion_prefs", Context.MODE_PRIVATE);

            long counter = conversionPrefs.getLong("aftercall_counter", 1);

            conversionPrefs.edit().putLong("aftercall_counter", counter + 1).apply();

            if (counter == 1 || counter == 2 || counter == 5 ||
                    counter == 10 || counter == 20 || counter == 50 || counter == 100) {
                StatsReceiver.broadcastStats(this, "aftercall_count_" + counter, null);
            }
        }
    }

    /**
     * Reads the client config's send-first-aftercall flag, which markAfterUpdateShown clears after
     * one stat.
     */
    private boolean shouldRunEulaFlow(Configs configs) {
        return configs.getClientConfig().isSendFirstAfterCallStat();
    }

    private void markAfterUpdateShown(Configs configs) {
        StatsReceiver.broadcastStats(this, "after_update_first_aftercall", null);
        configs.getClientConfig().setSendFirstAfterCallStat(false);
    }

    /**
     * Always emits Dismissed. A EULA prompt that is still pending, state 1 and not accepted, is
     * marked ignored with the current time and set back to state 0.
     */
    private void handleEulaIgnored() {
        viewModel.emitEvent(AftercallViewModel.AftercallEvent.Dismissed.INSTANCE);
        if (!app.getConfigs().getClientConfig().isEulaAccepted() && app.getConfigs().getClientConfig().getEulaState() == 1) {
            app.getConfigs().getClientConfig().setEulaPromptIgnoredTime(System.currentTimeMillis());
            app.getConfigs().getClientConfig().setEulaState(0);
            IntentUtil.sendFirebaseEventIfPossible(this, "WB_User_EULA_Ignored", IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, "");

        }
    }
}
