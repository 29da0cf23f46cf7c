/*
 * Runs the screen shown after a call. It reads the call's search result and phone state, builds
 * the caller info card and fragment content, and loads a native ad once the device can be used.
 * onCreate wires these in a fixed order: it restores the search, parses it, creates the root view,
 * then the views, then the card. Navigation between the aftercall, weather, news topic and news
 * detail fragments is tracked in the string currentFragmentName, which back handling and the
 * one-second ad countdown both read. Later lifecycle callbacks add up foreground time, pause and
 * resume the countdown, refresh an ad after an hour, and release ads, receivers and watchers when
 * the screen is destroyed. Contact save and edit, SMS and permission flows go out with request
 * codes and come back through onActivityResult and onRequestPermissionsResult.
 */
package com.calldorado.ui.aftercall;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.appvestor.adssdk.ads.manager.AvAds;
import com.appvestor.adssdk.ads.model.ads.AdModel;
import com.appvestor.adssdk.ads.model.ads.NoAdAvailable;
import com.appvestor.android.stats.CalldoradoStats;
import com.appvestor.logging.sdk.ALog;
import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.badge.HomeKeyWatcher;
import com.calldorado.badge.SearchBadge;
import com.calldorado.configs.Configs;
import com.calldorado.permissions.PermissionObject;
import com.calldorado.receivers.chain.PhoneStateReceiver;
import com.calldorado.search.Search;
import com.calldorado.search.contact.ContactApi;
import com.calldorado.search.data_models.Contact;
import com.calldorado.search.data_models.Item;
import com.calldorado.search.data_models.Phone;
import com.calldorado.ui.BaseActivity;
import com.calldorado.ui.aftercall.card_views.CardCallerInfo;
import com.calldorado.ui.aftercall.fragments.AftercallFragment;
import com.calldorado.ui.aftercall.fragments.AftercallViewModel;
import com.calldorado.ui.aftercall.weather.WeatherFragment;
import com.calldorado.ui.debug_dialog_items.DebugActivity;
import com.calldorado.ui.dialogs.DialogHandler;
import com.calldorado.ui.news.data.NewsItemKotlin;
import com.calldorado.ui.settings.data_models.Setting;
import com.calldorado.ui.settings.data_models.SettingFlag;
import com.calldorado.ui.views.CarouselView;
import com.calldorado.ui.views.SvgFontView;
import com.calldorado.ui.views.custom.CalldoradoCustomView;
import com.calldorado.ui.wic.DialogLayout;
import com.calldorado.util.CampaignUtil;
import com.calldorado.util.CdoNetworkManager;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.GenericCompletedListener;
import com.calldorado.util.IntentUtil;
import com.calldorado.util.KUtilsKt;
import com.calldorado.util.NotificationUtil;
import com.calldorado.util.PermissionsUtil;
import com.calldorado.util.SnackbarUtil;
import com.calldorado.util.StringUtil;
import com.calldorado.util.TelephonyUtil;
import com.calldorado.util.UpgradeUtil;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdHelper;
import unnamed.AppNotificationSettings;
import unnamed.CallLogHelper;
import unnamed.CarouselItem;
import unnamed.CountdownTimer;
import unnamed.InvestigationTracker;
import unnamed.LocalizedStrings;
import unnamed.NewsDetailFragment;
import unnamed.NewsTopicFragment;
import unnamed.PermissionHelper;
import unnamed.PhoneStateData;
import unnamed.RecentCallsManager;
import unnamed.TopicsUtil;
import unnamed.UsageStatsTracker;

/**
 * The network listener callback is empty; the interface is implemented so onDestroy can unregister
 * this activity from the network manager.
 */
public class CallerIdActivity extends BaseActivity implements CdoNetworkManager.CdoNetworkListener {
	private CalldoradoCustomView customView;
	/**
	 * Assigned in onCreate to the newest activity object; addToContacts, openEditContact,
	 * requestContactPermissions and showQuickSmsDialog2 pass it, not this, as the host for intents
	 * and permission requests.
	 */
	private static CallerIdActivity instance;
	/**
	 * Set to 7 dp in pixels by setupContentView, for example 21 px at density 3; it is the lowest
	 * card height in the scroll progress formula.
	 */
	private static int marginPx;
	private static ReentrantLock lock = new ReentrantLock();
	private ViewGroup rootLayout;
	/**
	 * Starts at 6 and is replaced by the search's screen type; parseIntentAndSearch forces 8 for
	 * spam items and 6 for items with no name, and getCallTypeLabel, setupContactCard and
	 * openEditContact branch on it.
	 */
	private int screenType = 6;
	private Search search;
	private Item item;
	/**
	 * True when the first search item reports a match; passed to the recent-calls list and the
	 * carousel.
	 */
	private boolean isItemMatch;
	private boolean isIncoming;
	private boolean isCompletedCall;
	private boolean isInContacts = false;
	private boolean isSpam = false;
	private ArrayList<CarouselItem> carouselItems = new ArrayList<>();
	/**
	 * Read from the "manualSearch" intent extra; when true, click stats and notification
	 * scheduling are skipped and the number can come from the "searchNumber" extra.
	 */
	boolean isManualSearch;
	private boolean isPendingFinish = false;
	private boolean isDialogShown = false;
	/**
	 * Captured once in onCreate; onStart uses it only on the second start, and only if an ad has
	 * been filled by then.
	 */
	private boolean isDeviceLockedAtStart = false;
	/**
	 * Makes markAdFilled run at most once per activity, even when several ads render.
	 */
	private boolean hasCalledConfigInit;
	/**
	 * Set when an ad renders while another fragment is on screen; switchFragment clears it on the
	 * return to the aftercall fragment and starts the countdown from the beginning instead of
	 * resuming it.
	 */
	private boolean isAdPendingShow;
	private String contactName;
	String phoneNumber;
	private String formattedPhoneNumber;
	/**
	 * The order of this list sets the character positions in permissionDeniedStatus, one character
	 * per permission.
	 */
	private ArrayList<String> permissionsToCheck;
	private String permissionDeniedStatus;
	/**
	 * Records which button asked for contact permission, so a grant with code 60 can finish the
	 * save it interrupted.
	 */
	private String requestOrigin;
	private int randomValue = 0;
	/**
	 * Kept so onDestroy can remove the delayed callback posted by scheduleHomeKeyUnlock.
	 */
	private Handler h;
	private Runnable unlockRunnable;
	/**
	 * Incremented on every onStart; the locked-start check acts only when it equals 2.
	 */
	private int startCount;
	private int pauseCount = 0;
	boolean isSaveClicked = false;
	/**
	 * Counts avatar taps when debug mode is off; the seventh tap opens a three-second window for
	 * the debug gesture.
	 */
	private int avatarClickCount = 0;
	private Timer avatarTimer;
	private CardCallerInfo callerInfoCard;
	private CollapsingToolbarLayout collapsingToolbarLayout;
	private boolean isCardEnabled = true;
	private DialogLayout smsDialogLayout;
	private WindowManager mWindowManager;
	/**
	 * Records which background containerCall has now, so updateBackgroundForScroll replaces it
	 * only when progress crosses the threshold and not on every call.
	 */
	private boolean isBackgroundDark = false;
	private RelativeLayout layoutPhoneAppIntent;
	private ImageView imgAppIcon;
	private View containerCall;
	private View topContainer;
	private TextView contactNameMiniView;
	private View shadowBelow;
	private CarouselView carouselView;
	/**
	 * True when the intent carries triggerAcFromHost set to true; the app icon then acts as back,
	 * and no notification is scheduled.
	 */
	private boolean isTriggeredFromHost = false;
	/**
	 * Wall-clock time at creation, replaced by the intent's "aftercallTime" when the screen is
	 * opened from a notification; shouldRefreshAd and the timing logs measure from it.
	 */
	public long aftercallTime;
	private Dialog smsDialog = null;
	private Configs configs;
	private String searchKey = "";
	/**
	 * Holds whether the SEND_SMS rationale was not due just before the request; the permission
	 * result uses it to decide whether to offer the settings dialog.
	 */
	private boolean isSmsRationaleNeeded = true;
	private boolean isSearchFromWic = false;
	/**
	 * Simple class name of the fragment last committed, compared as a string; it starts as the
	 * aftercall fragment set in the layout.
	 */
	private String currentFragmentName = AftercallFragment.class.getSimpleName();
	/**
	 * Both timestamps come from SystemClock.elapsedRealtime in milliseconds;
	 * accumulateForegroundTime subtracts resume from pause.
	 */
	long pauseTimestamp = 0;
	long resumeTimestamp = 0;
	/**
	 * Foreground seconds added since the last persist; it is reset to 0 after each persist in the
	 * home-press and onDestroy tasks.
	 */
	private double totalForegroundTime;
	SharedPreferences timePrefs;
	double lastForegroundDelta = 0;
	private HomeKeyWatcher mHomeKeyWatcher;
	/**
	 * Set in onStop and cleared in onResume; when it is already true, the home-press and onDestroy
	 * paths do not add another time slice.
	 */
	boolean isStopped = false;
	/**
	 * Once true, onPause stops adding time, because the home-press path has already counted the
	 * slice up to that moment.
	 */
	boolean isHomePressed = false;
	/**
	 * Copied from the ad config; when the ad list holds no ad, a new load is requested only if
	 * this is true.
	 */
	boolean shouldLoadAdOnStart = false;
	long callDuration = 0;
	boolean isFromNotification = false;
	private PhoneStateData phoneStateData;
	/**
	 * Snapshot of the contact taken before editing, compared field by field with the result under
	 * request code 889.
	 */
	private Contact contactBeforeEdit = null;
	/**
	 * Set when the home-press path sends the no-fill stats, so onDestroy does not send them a
	 * second time.
	 */
	private boolean isNoFillReported;
	private Dialog dialog;
	private boolean isDarkMode;
	private boolean isOverlayNotification = false;
	private boolean isAdDismissed = false;
	private AdModel adModel;
	private String adUnitId = "";
	private boolean isAdFilled;
	private AftercallViewModel viewModel;
	/**
	 * Created as the last step of onCreate; every use checks for null so calls made before that
	 * step do nothing.
	 */
	private CountdownTimer adShowTimer;
	/**
	 * Retries the ad load once the device becomes usable; aftercallReceiver below only records the
	 * time the device became usable. onDestroy unregisters both.
	 */
	private DeviceInteractableReceiver pocketCallReceiver;
	private DeviceInteractableReceiver aftercallReceiver;
	private AdHelper.AdManagerAd adResult;
	/**
	 * 0 means no ad has rendered since creation or since the last refresh in onResume; otherwise
	 * it is the wall-clock render time.
	 */
	private long adShownTime = 0;

	/**
	 * Back is handled in priority order: first remove the SMS overlay if present, then leave a
	 * weather or topic page, then leave the news detail page, and only on the aftercall fragment
	 * itself exit the screen.
	 */
	private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
		@Override
		public void handleOnBackPressed() {
			ALog.INSTANCE.d("AftercallActivity", "t3");
			// The field is cleared even when removeView throws, so the next back press moves on to
			// fragment handling instead of failing again.
			if (mWindowManager != null && smsDialogLayout != null) {
				ALog.INSTANCE.d("AftercallActivity", "removing sms dialog");
				try {
					ALog.INSTANCE.d("AftercallActivity", "t0");
					mWindowManager.removeView(smsDialogLayout);
					ALog.INSTANCE.d("AftercallActivity", "t1calleridactivity");
					smsDialogLayout = null;
				} catch (Exception e) {
					ALog.INSTANCE.d("AftercallActivity", "t2");
					smsDialogLayout = null;
					e.printStackTrace();

				}
			} else if (currentFragmentName.equals(WeatherFragment.class.getSimpleName()) || currentFragmentName.equals(NewsTopicFragment.class.getSimpleName())) {
				switchFragment(AftercallFragment.class);
			} else if (currentFragmentName.equals(NewsDetailFragment.class.getSimpleName())) {
				openTopic("");
			} else {
				exitAftercall();
			}
		}
	};
	private boolean isOverlayPending = true;
	private boolean isPaused = false;

	/**
	 * Registered only when no search existed at parse time; it fires once, because it unregisters
	 * itself before reparsing.
	 */
	private BroadcastReceiver searchReceiver =
			new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					ALog.INSTANCE.d("AftercallActivity", "Search received");
					LocalBroadcastManager.getInstance(CallerIdActivity.this)
							.unregisterReceiver(searchReceiver);
					// Parsing again now fills screenType, item, the numbers and the spam flag from
					// the search that has just arrived.
					parseIntentAndSearch();

					// The card is refreshed even if search is still null; the ViewModel is told
					// only when a search exists.
					callerInfoCard.update(search);

					if(search!=null) {
						viewModel.onEvent(
								new AftercallViewModel.ViewModelEvent.SearchUpdated(search));
					}
				}
			};
	private BroadcastReceiver callLogReceiver =
			new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// The call duration defaults to -1 when the broadcast has no extra, and that
					// value is passed on to the card unchanged.
					int callDuration = intent.getIntExtra("CALL_LOG_BROADCAST_EXTRA", -1);
					ALog.INSTANCE.d(
							"AftercallActivity",
							"Call log received with a call duration of: " + callDuration);
					// One-shot like the search receiver; registerCallLogReceiver arms it again on
					// every onResume.
					LocalBroadcastManager.getInstance(CallerIdActivity.this)
							.unregisterReceiver(callLogReceiver);
					callerInfoCard.updateCallLogInfo(callDuration);
				}
			};

	private boolean marginsCalculated = false;
	private AppCompatTextView contactNameMini;
	private boolean isContentHidden = false;
	private int animationMargin;
	private int cardHeight;
	private double animationProgress = 0;
	ViewGroup.LayoutParams cardLayoutParams;
	boolean isLayoutInitialized = false;

	BroadcastReceiver darkModeReceiver =
			new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Sends the current field value and does not read the config; onResume is
					// where a changed theme is detected and the field flipped.
					viewModel.onEvent(
							new AftercallViewModel.ViewModelEvent.ThemeChanged(isDarkMode));
				}
			};

	/**
	 * The stat and EULA handling sit inside try so that a failure there still lets finish run.
	 */
	private void exitAftercall() {
		try {
			CalldoradoStats.dispatchCDOEvent(this, "aftercall_click_back_active");
			ALog.INSTANCE.d("AftercallActivity", "exit inter 1");
			handleEulaIgnored();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}

	/**
	 * Posts a runnable that logs an error after the configured ad delay plus 1 ms; the handler and
	 * runnable are kept for removal in onDestroy.
	 */
	private void scheduleHomeKeyUnlock() {
		h = new Handler();
		unlockRunnable =
				() -> {
					ALog.INSTANCE.e("AftercallActivity", "homeKeyLocker == null - not unlocking");
				};
		h.postDelayed(unlockRunnable, app.getConfigs().getAdConfig().getAdDelay() + 1);
	}

	/**
	 * Replaces the fragment container with the given class and keeps the ad countdown in step: it
	 * runs only while the aftercall fragment is on screen.
	 */
	private void switchFragment(Class fragmentClassName) {
		// The BACK event goes to the ViewModel only when leaving the aftercall fragment, and
		// before the replace is committed.
		if (currentFragmentName.equals(AftercallFragment.class.getSimpleName())) {
			viewModel.onEvent(AftercallViewModel.ViewModelEvent.Navigation.BACK);
		}

		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.fragment_container_view, fragmentClassName, null)
				.setReorderingAllowed(true)
				.commit();

		// commit is asynchronous, but the name is updated at once so a back press made before the
		// transaction runs already sees the target page.
		currentFragmentName = fragmentClassName.getSimpleName();

		// Coming back with an ad waiting starts a fresh 1000 ms countdown; coming back without one
		// resumes a paused countdown; going to any other page pauses it.
		if (currentFragmentName.equals(AftercallFragment.class.getSimpleName())) {
			if (isAdPendingShow) {
				isAdPendingShow = false;
				if (adShowTimer != null) {
					adShowTimer.start(1000L);
				}
			} else {
				if (adShowTimer != null) {
					adShowTimer.resume();
				}
			}
		} else if (adShowTimer != null) {
			adShowTimer.pause();
		}
	}

	/**
	 * Opens the detail page for one news item. The countdown is paused first and the ViewModel is
	 * told about leaving the aftercall page.
	 */
	private void openNewsItem(NewsItemKotlin newsItem, int newsItemPositionNumber) {
		if (adShowTimer != null) {
			adShowTimer.pause();
		}

		if (currentFragmentName.equals(AftercallFragment.class.getSimpleName())) {
			viewModel.onEvent(AftercallViewModel.ViewModelEvent.Navigation.BACK);
		}

		Bundle bundle = new Bundle();
		bundle.putSerializable("newsItemKey", newsItem);
		bundle.putSerializable("newsPositionKey", newsItemPositionNumber);

		// The result is set before the transaction, and FragmentManager keeps it until a listener
		// for "newsItemBundleKey" registers, so the new detail fragment still receives it.
		getSupportFragmentManager().setFragmentResult("newsItemBundleKey", bundle);

		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.fragment_container_view, NewsDetailFragment.class, null)
				.setReorderingAllowed(true)
				.commit();

		currentFragmentName = NewsDetailFragment.class.getSimpleName();
	}

	/**
	 * Shows the topic page and pauses the ad countdown.
	 */
	private void openTopic(String topicID) {
		if (adShowTimer != null) {
			adShowTimer.pause();
		}

		if (currentFragmentName.equals(AftercallFragment.class.getSimpleName())) {
			viewModel.onEvent(AftercallViewModel.ViewModelEvent.Navigation.BACK);
		}

		// A blank id keeps the topic already stored in the ViewModel; back from the detail page
		// relies on this by passing "".
		if (!topicID.isBlank()) {
			viewModel.setTopicId(topicID);
		}

		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.fragment_container_view, NewsTopicFragment.class, null)
				.setReorderingAllowed(true)
				.commit();

		currentFragmentName = NewsTopicFragment.class.getSimpleName();
	}

	/**
	 * Uses the older system UI flags: the navigation bar is hidden and content is laid out as if
	 * it were gone, and sticky immersive mode hides it again after a swipe shows it.
	 */
	private void applyImmersiveUi() {
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
		);
	}

	/**
	 * Must run after isDarkMode is set and before setContentView, because it inflates the
	 * rootLayout that later setup steps search for views.
	 */
	private void setupWindowInsets() {
		if (!isDarkMode) {
			WindowInsetsControllerCompat windowInsetsController =
					WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
			// Dark status bar icons are requested only in light mode; in dark mode the controller
			// is left unchanged.
			windowInsetsController.setAppearanceLightStatusBars(true);
		}

		rootLayout = (ConstraintLayout) getLayoutInflater().inflate(R.layout.cdo_aftercall_constraints, null);
		// The top padding equals the status bar inset and the insets are returned unconsumed, so
		// child views still receive them.
		ViewCompat.setOnApplyWindowInsetsListener(rootLayout, (v, insets) -> {
			int statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;

			v.setPadding(0, statusBarHeight, 0, 0);

			return insets;
		});
	}

	/**
	 * Stores the moment the device became usable: now if it already is, or later through a
	 * receiver that fires when it becomes usable.
	 */
	private void registerPocketReceiver() {
		boolean isDeviceInteractive = isDeviceInteractiveNoKeyguard();
		if (!isDeviceInteractive) {
			DeviceInteractableReceiver bReceiver = new DeviceInteractableReceiver(() -> {
				app.setInteractiveTime(System.currentTimeMillis());
				return null;
			});

			aftercallReceiver = bReceiver;
			bReceiver.register(this);
		} else {
			app.setInteractiveTime(System.currentTimeMillis());
		}
	}

	/**
	 * Checks if the ad can be loaded now or not if the device is locked, then it waits.
	 */
	private void loadAdWhenInteractive(boolean isPostRendering) {
		// When the device is usable, it observes two LiveData ad sources with this activity as
		// owner, so they deliver only while the activity is started and stop at destroy. Otherwise
		// it waits for the device to become usable and calls itself again with isPostRendering set
		// to true.
		boolean isDeviceInteractive = isDeviceInteractiveNoKeyguard();

		if (isDeviceInteractive) {
			ALog.INSTANCE.d("AftercallActivity", "Device interactable!");

			// The app-level ad model is observed only when the aftercall ad is enabled for the
			// debug and aftercall configs; the ad list below is always observed.
			if (AdHelper.isAftercallAdEnabled(configs.getDebugConfig(), configs.getAftercallConfig())) {
				app.getAdModelLiveData().observe(this, givenAdModel -> {
					// A null or NoAdAvailable value is ignored, and the observer stays attached
					// for the next value.
					if (givenAdModel == null) return;

					if (givenAdModel instanceof NoAdAvailable) {
						return;
					}

					adModel = givenAdModel;
					renderAd(isPostRendering);
				});
			}

			app.getAvAds().getAdList().observe(this, ads -> {
				if (ads.isEmpty()) {
					ALog.INSTANCE.d("AftercallActivity", "Ad list is empty");
					return;
				}
				// renderAd clears adRequestPending after a successful render, so later list
				// updates are ignored until a new request sets it again.
				if (!app.adRequestPending) return;

				adModel = app.getAvAds().getNativeAd();

				// With no ad available, a new load is requested only when load-on-start is
				// configured, and a not-available event is still sent either way.
				if (adModel instanceof NoAdAvailable) {
					if (shouldLoadAdOnStart) {
						app.loadAd();
					}

					ALog.INSTANCE.d("AftercallActivity", "No ad set as we have NoAdAvailable from AvAds");
					IntentUtil.sendFirebaseEventIfPossible(this, "ac_ad_not_available", null);

					return;
				}

				renderAd(isPostRendering);
			});
		} else {
			// This path counts as a pocket call: the screen appeared while the device could not be
			// used.
			CalldoradoStats.dispatchCDOEvent(this, "ac_ad_pocket_call", true);
			IntentUtil.sendFirebaseEventIfPossible(CallerIdActivity.this, "ac_ad_pocket_call", null);

			ALog.INSTANCE.d("AftercallActivity", "Device not interactable");
			// The retry passes true, so a later render is reported as post-rendered and not as in
			// time.
			pocketCallReceiver = new DeviceInteractableReceiver(() -> {
				ALog.INSTANCE.d("AftercallActivity", "Device is now interactable!");
				loadAdWhenInteractive(true);
				return null;
			});

			pocketCallReceiver.register(this);
		}
	}

	/**
	 * Builds an ad view from adModel; only a result that has a view counts as filled, and
	 * otherwise adRequestPending stays set and nothing else changes.
	 */
	private void renderAd(boolean isPostRendering) {
		adUnitId = adModel.getAdUnit();

		adResult = AdHelper.createAdView(this, app.getAvAds(), adModel);

		if (adResult != null && adResult.getAdView2() != null) {
			onAdFilled(adResult.getAdView2(), adResult.getProviderName(), adUnitId);
			app.adRequestPending = false;

			// On the aftercall page the one-second countdown starts at once; on any other page it
			// waits in isAdPendingShow until switchFragment returns.
			if (currentFragmentName.equals(AftercallFragment.class.getSimpleName())) {
				if (adShowTimer != null) {
					adShowTimer.start(1000L);
				}
			} else {
				isAdPendingShow = true;
			}

			// The flag separates ads rendered right away from those rendered after the device
			// became usable.
			if (isPostRendering) {
				CalldoradoStats.dispatchCDOEvent(CallerIdActivity.this, "ac_ad_post_rendered", true);
				IntentUtil.sendFirebaseEventIfPossible(CallerIdActivity.this, "ac_ad_post_rendered", null);
			} else {
				CalldoradoStats.dispatchCDOEvent(CallerIdActivity.this, "ac_ad_in_time_rendered", true);
				IntentUtil.sendFirebaseEventIfPossible(CallerIdActivity.this, "ac_ad_in_time_rendered", null);
			}

			// Starts the one-hour age check made in shouldRefreshAd.
			adShownTime = System.currentTimeMillis();
		}
	}

	/**
	 * Example: the screen opened at 10:00 and an ad rendered at 10:05. Resumed at 11:10, the ad is
	 * 65 minutes old, so the result is true. With no ad at all, resuming at 10:59 gives false and
	 * at 11:01 gives true.
	 */
	private boolean shouldRefreshAd() {
		// No ad has been shown and the aftercall has been open for at least 1 hour
		if (System.currentTimeMillis() - aftercallTime >= 3600000 && adShownTime == 0) {
			return true;
		}

		// No ad has been shown yet, nothing to refresh
		if (adShownTime == 0) {
			return false;
		}

		// Check if the ad is 1 hour old or not
		if (System.currentTimeMillis() - adShownTime >= 3600000) {
			return true;
		}

		return false;
	}

	/**
	 * Marks the config once, hands the view to the ViewModel for display, and sends four fill
	 * stats tagged with the ad unit id.
	 */
	private void onAdFilled(View v, String provider, String adUnitLog) {
		if (!hasCalledConfigInit) {
			hasCalledConfigInit = true;
			configs.getAftercallConfig().markAdFilled();
		}

		viewModel.onEvent(new AftercallViewModel.ViewModelEvent.AdFilled(v));

		CalldoradoStats.dispatchCDOEvent(getApplicationContext(), "ActivityFillOld", true,
				Map.of("adunitid", adUnitLog));

		CalldoradoStats.dispatchCDOEvent(getApplicationContext(), "ActivityFill", true,
				Map.of("adunitid", adUnitLog));

		CalldoradoStats.dispatchCDOEvent(getApplicationContext(), "ActivityFill_ac", true,
				Map.of("adunitid", adUnitLog));

		// The provider name is built into the event name, so each provider gets its own loaded
		// counter.
		CalldoradoStats.dispatchCDOEvent(getApplicationContext(), "ad_loaded_" + provider, false,
				Map.of("adunitid", adUnitLog));

		InvestigationTracker.recordAdFill(configs.getAdConfig());

		// Read by the home-press path and onDestroy to decide on no-fill stats, and by onStart for
		// the locked-start check.
		this.isAdFilled = true;
	}

	/**
	 * Cancels the aftercall notification by its fixed id; any failure is only printed.
	 */
	private void cancelAftercallNotification() {
		try {
			NotificationManager notificationManager =
					(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(11553353);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the client config's EULA-accepted flag; when it is true, onCreate sends the
	 * after-update stat and clears the first-run flag.
	 */
	private boolean isFirstRunPending(Configs configs) {
		return configs.getClientConfig().isEulaAccepted();
	}

	private void onAppUpdated(Configs configs) {
		CalldoradoStats.dispatchCDOEvent(this, "after_update_first_aftercall");
		configs.getClientConfig().setFirstRun(false);
	}

	/**
	 * Sends the first-aftercall stats only for a new user, outside a manual search, and only until
	 * the preference flag is stored; then it always counts the aftercall.
	 */
	private void sendFirstAftercallStats() {
		SharedPreferences sharedPreferences = getSharedPreferences("conversion_prefs",
				Context.MODE_PRIVATE);

		if (UpgradeUtil.isNewUser(this)) {
			if (!isManualSearch) {
				if (!sharedPreferences.getBoolean("firstAftercallStatSent", false)) {
					if (!CampaignUtil.isOrganicUser(this)) {
						CalldoradoStats.dispatchCDOEvent(this, "first_aftercall_campaign", true);
					}

					IntentUtil.sendFirebaseEventIfPossible(this, "first_aftercall", "");
					CalldoradoStats.dispatchCDOEvent(this, "first_aftercall", true);
					// commit writes synchronously, so the flag is on disk before onCreate goes on
					// to check it.
					sharedPreferences
							.edit()
							.putBoolean("firstAftercallStatSent", true)
							.commit();

				}
			}
		}
		countAftercallShown();
	}

	/**
	 * Counts aftercalls for new users only. The stored value defaults to 1 and is saved as count
	 * plus 1. Example: the first aftercall reads 1, saves 2 and sends aftercall_count_1; the fifth
	 * reads 5 and sends aftercall_count_5.
	 */
	private void countAftercallShown() {
		if (UpgradeUtil.isNewUser(this)) {
			SharedPreferences prefs = getSharedPreferences("conversion_prefs", MODE_PRIVATE);
			long count = prefs.getLong("aftercall_counter", 1);

			prefs.edit().putLong("aftercall_counter", count + 1).apply();

			if (count == 1 || count == 2 || count == 5 || count == 10 || count == 20 || count == 50
					|| count == 100) {
				CalldoradoStats.dispatchCDOEvent(this, "aftercall_count_" + count);
			}
		}
	}

	/**
	 * Tells the ViewModel about leaving, then, if the EULA is not accepted and its state is 1,
	 * stamps the client EULA time, resets the state to 0 and sends the ignored event.
	 */
	private void handleEulaIgnored() {
		viewModel.onEvent(AftercallViewModel.ViewModelEvent.Navigation.BACK);

		if (!app.getConfigs().getAftercallConfig().isEulaAccepted()
				&& app.getConfigs().getAftercallConfig().getEulaState() == 1) {
			app.getConfigs().getClientConfig().setEulaTimestamp((System.currentTimeMillis()));
			app.getConfigs().getAftercallConfig().setEulaState(0);
			IntentUtil.sendFirebaseEventIfPossible(this, "WB_User_EULA_Ignored", "");
		}
	}

	/**
	 * Unregistering first makes repeated calls leave a single registration instead of several.
	 */
	private void registerSearchReceiver() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(searchReceiver);
		IntentFilter intentFilter = new IntentFilter("SEARCH_BROADCAST_ACTION");
		intentFilter.addAction("SEARCH_BROADCAST_ACTION");
		LocalBroadcastManager.getInstance(this).registerReceiver(searchReceiver, intentFilter);
	}

	/**
	 * Same pattern for the call-log broadcast; it is called on every onResume.
	 */
	private void registerCallLogReceiver() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(callLogReceiver);
		IntentFilter callLogIntentFilter = new IntentFilter("CALL_LOG_BROADCAST_ACTION");
		callLogIntentFilter.addAction("CALL_LOG_BROADCAST_ACTION");
		LocalBroadcastManager.getInstance(this).registerReceiver(callLogReceiver, callLogIntentFilter);
	}

	/**
	 * When the host app opened this screen, the icon acts as back. Otherwise it launches this
	 * package's launcher activity with the onAppIconClick extra and finishes. A missing launch
	 * intent ends in the catch.
	 */
	private void onAppIconClick(View view) {
		ALog.INSTANCE.d("AftercallActivity", "isTriggeredFromHost " + isTriggeredFromHost);
		try {
			if (isTriggeredFromHost) {
				onBackPressed();
			} else {
				Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
				launchIntent.putExtra("onAppIconClick", true);
				startActivity(launchIntent);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finds the header views inside rootLayout and styles them for spam or normal calls. Called
	 * from onCreate and again from onResume after a theme change.
	 */
	private void setupViews() {
		ALog.INSTANCE.d("AftercallActivity", "using constraintlayout");

		imgAppIcon = rootLayout.findViewById(R.id.app_logo);

		int startColor = CalldoradoApplication.getInstance(this).getCustomization()
				.getBackgroundColor();

		GradientDrawable gradientDrawable = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] {startColor, 0x00000000});
		gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		gradientDrawable.setShape(GradientDrawable.RECTANGLE);

		layoutPhoneAppIntent = rootLayout.findViewById(R.id.phone_image);
		shadowBelow = rootLayout.findViewById(R.id.shadow_below);

		ImageView appIconImage = rootLayout.findViewById(R.id.cdo_aftercall_app_icon);

		// If the app icon cannot be loaded, the icon and its click listener are left unset and
		// only the stack trace is printed.
		try {
			appIconImage.setImageDrawable(getPackageManager().getApplicationIcon(getPackageName()));

			appIconImage.setOnClickListener(v -> {
				CalldoradoStats.dispatchCDOEvent(this, "aftercall_app_icon_click");
				onAppIconClick(v);
			});
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		shadowBelow.setVisibility(View.GONE);

		// Only a non-spam call gets the card background color on the top container; for spam, the
		// layout's own background stays.
		if (!isSpam) {
			topContainer = rootLayout.findViewById(R.id.top_container);
			findViewById(R.id.top_container).setBackgroundColor(
					CalldoradoApplication.getInstance(this).getCustomization().getCardBackgroundColor(isSpam));
		}

		containerCall = rootLayout.findViewById(R.id.ll_call);
		RelativeLayout layoutAppIcon = rootLayout.findViewById(R.id.app_image);
		SvgFontView crossSvgFontView = new SvgFontView(this, R.font.arrow_left);
		// The arrow is white on spam calls and uses the custom text color otherwise.
		if (isSpam) {
			crossSvgFontView.setColor(Color.parseColor("#ffffff"));
		} else {
			crossSvgFontView.setColor(CalldoradoApplication.getInstance(this).getCustomization().getTextColor(this));
		}
		crossSvgFontView.setSize(16);

		contactNameMiniView = rootLayout.findViewById(R.id.contact_name_mini);
		collapsingToolbarLayout = rootLayout.findViewById(R.id.expanded_infocard_layout);

		// On the first call isBackgroundDark is false and progress is 0, so nothing changes; on a
		// rebuild after the background turned solid, it puts the light version back.
		updateBackgroundForScroll(0);

		// A config value of -1 hides the app logo; any other value shows it.
		if (configs.getAftercallConfig().getAppIconVisibility() == -1) {
			imgAppIcon.setVisibility(View.GONE);
		} else {
			imgAppIcon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stores the creation time as a debug string. Example: 14:03:07.045 is formatted as
	 * "14:03:07:45", because the single S prints milliseconds without zero padding.
	 */
	private void recordAftercallTime() {
		Timestamp aftercallTime = new Timestamp(System.currentTimeMillis());
		DateFormat debugTimeFormat = new SimpleDateFormat("HH:mm:ss:S");
		String formattedTime = debugTimeFormat.format(aftercallTime);
		app.getConfigs().getDebugConfig().setLastAftercallTime(formattedTime);
	}

	/**
	 * Fills the call fields from the stored search, the phone state and the intent. Runs in
	 * onCreate and again from the search receiver, and each run reports the call and may schedule
	 * a notification.
	 */
	private void parseIntentAndSearch() {
		isFromNotification = getIntent().getBooleanExtra("aftercallFromNotification", false);
		isCompletedCall = phoneStateData.isCallCompleted();
		isIncoming = phoneStateData.isIncoming();
		// When opened from a notification, onCreate has already replaced this config search with
		// the one decoded from the intent.
		search = configs.getCommunicationConfig().getSearch();

		if (search == null) {
			ALog.INSTANCE.d("AftercallActivity", "parseSearch()   search is null");
			registerSearchReceiver();
		} else {
			ALog.INSTANCE.d("AftercallActivity", "Search object = " + search.toString());
			// The screen type comes from the search first; the spam and nameless branches below
			// may override it.
			screenType = search.getScreenType(isIncoming, isCompletedCall);
			ALog.INSTANCE.d("AftercallActivity", "Search. type = " + screenType);
			item = Search.getFirstItem(search);
			if (item != null) {
				isItemMatch = item.isMatch();
				if (item.isSpam()) {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
					SharedPreferences.Editor editor = prefs.edit();
					// Remember the spam number in the preferences unless it is already listed
					String numberKey = prefs.getString("key_spam_number_list", "");
					String numberFormatted = search.getPhoneFormatted();
					if (numberFormatted.isEmpty()) {
						numberFormatted = search.getPhoneNumber();
					}
					// The list is stored newest first. Example: "A,B," with new number C becomes
					// "C,A,B,", while C already present leaves the list unchanged. The formatted
					// number is used, or the raw one when it is empty.
					String[] separatedNumberArray = numberKey.split(",");
					boolean found = false;
					for (String number : separatedNumberArray) {
						if (number.equals(numberFormatted)) {
							found = true;
							break;
						}
					}
					if (!found) {
						editor.putString("key_spam_number_list", numberFormatted + "," + numberKey);
						editor.apply();
					}
					isSpam = true;

					screenType = 8;
					ALog.INSTANCE.d("AftercallActivity", "SPAM item.getType() = " + item.getType());
				} else if (item.getName() == null || item.getName().length() == 0) {
					ALog.INSTANCE.d("AftercallActivity", "item.getType() = " + item.getType());
					screenType = 6;
				}
			}
			phoneNumber = search.getPhoneNumber();
			isInContacts = search.isFromContact();
			formattedPhoneNumber = search.getPhoneFormatted();
			searchKey = search.getCountryZipCode();
			ALog.INSTANCE.d("AftercallActivity", "phoneNumber = " + phoneNumber + ",     formattedPhoneNumber = " + formattedPhoneNumber);
		}

		// Fallback chain: if the search has no number, use the phone state number, except during a
		// WIC search. The formatted number then falls back to the plain number, and then to the
		// phone state's formatted number.
		if (TextUtils.isEmpty(phoneNumber) && !configs.getWicConfig().isWicSearch()) {
			phoneNumber = phoneStateData.getPhoneNumber();
		}

		if (TextUtils.isEmpty(formattedPhoneNumber)) {
			formattedPhoneNumber = phoneNumber;
		}

		if (TextUtils.isEmpty(formattedPhoneNumber)) {
			formattedPhoneNumber = phoneStateData.getFormattedNumber();
		}

		isManualSearch = getIntent().getBooleanExtra("manualSearch", false);

		// A manual search can replace the number with the "searchNumber" extra; a name found for
		// the cleaned number sets isInContacts, and this path never sets it back to false.
		if (isManualSearch) {
			String tempPhone = getIntent().getStringExtra("searchNumber");
			if (!TextUtils.isEmpty(tempPhone)) phoneNumber = tempPhone;

			String baseNumber = StringUtil.getCleanPhoneNo(phoneNumber);
			ALog.INSTANCE.d("AftercallActivity", "baseNumber = " + baseNumber);

			Contact c = ContactApi.getApi().getContact(this, baseNumber);

			if (c != null && c.getName() != null && !c.getName().isEmpty()) {
				isInContacts = true;
			}
		}

		if (search != null) {
			search.setManualSearch(isManualSearch);
		}

		if (isFromNotification) {
			phoneNumber = getIntent().getStringExtra("phoneNumber");
			ALog.INSTANCE.d("AftercallActivity", "full searchString2 = " + search.toString());
			// The current field values serve as defaults, so missing extras leave callDuration and
			// aftercallTime as they were.
			callDuration = getIntent().getLongExtra("callDuration", callDuration);
			aftercallTime = getIntent().getLongExtra("aftercallTime", aftercallTime);

			// The notification stat is chosen by screen type: 3 and 4 have their own events, and
			// every other type counts as latest call. A general notification event is always sent
			// afterwards.
			if (screenType == 3) {
				CalldoradoStats.dispatchCDOEvent(this,
						"after_call_shown_from_notification_missed_call");
			} else if (screenType == 4) {
				CalldoradoStats.dispatchCDOEvent(this,
						"after_call_shown_from_notification_no_answer");
			} else {
				CalldoradoStats.dispatchCDOEvent(this,
						"after_call_shown_from_notification_latest_call");
			}
			CalldoradoStats.dispatchCDOEvent(this, "after_call_shown_from_notification");
		}

		// Reporting and notification come last, so they see the final number, screen type and
		// flags.
		reportAftercallCreated();
		maybeShowNotification();

		ALog.INSTANCE.d("AftercallActivity", "v2 Phone number =" + phoneNumber
				+ ", formattedPhoneNumber=" + formattedPhoneNumber);
	}

	/**
	 * For a call that has not completed, adds a recent-call entry; otherwise marks the existing
	 * entry as completed. Then it logs the created key.
	 */
	private void reportAftercallCreated() {
		if (!isCompletedCall) {
			String contactNameUpdate = null;
			if (search != null) {
				contactNameUpdate = search.getDisplayName(this);
			}

			// Uses the search's display name, or, when that is null or empty, the localized
			// default name with every '.' removed.
			RecentCallsManager.getInstance(this)
					.addRecentCall(formattedPhoneNumber, contactNameUpdate != null //
									&& !contactNameUpdate.isEmpty() ? contactNameUpdate :
									LocalizedStrings
											.getInstance(this).defaultName.replace(".", ""), //
							System.currentTimeMillis(), isIncoming, isItemMatch);
		} else {
			RecentCallsManager.getInstance(this).notifyCallCompleted(formattedPhoneNumber);
		}
		ALog.INSTANCE.d("AftercallActivity", "Phone number =" + phoneNumber + ", formattedPhoneNumber=" + formattedPhoneNumber);
		InvestigationTracker.logInvestigationKey(this, "INVESTIGATION_KEY_AFTERCALL_CREATED");
	}

	/**
	 * Schedules the aftercall notification only for automatic, non-host, non-WIC aftercalls when
	 * the Calldorado terms are accepted. When opened from a notification, it removes that
	 * notification instead.
	 */
	private void maybeShowNotification() {
		if (!isManualSearch && !isTriggeredFromHost && PermissionsUtil.isCalldoradoAccepted(this)
				&& !configs.getWicConfig().isWicSearch()) {
			if (!isFromNotification) {
				if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
					// The bundle is built on the new thread, so it reads screenType and the other
					// fields as they are when the thread runs.
					Thread notificationThread = new Thread(() -> {
						ALog.INSTANCE.d("AftercallActivity", "Creating new notification");
						Bundle call = new Bundle();
						call.putInt("screen_type", screenType);
						call.putString("screenName", getCallTypeLabel());
						call.putLong("aftercallTime", aftercallTime);
						call.putString("phoneStateData", phoneStateData.toString());
						NotificationUtil.scheduleAfterCallNotification(this, search, call);
					});
					notificationThread.start();
				}
			} else {
				int id = getIntent().getIntExtra("notificationId", -1);
				// An id of -1 means the intent carried no notification id, and nothing is removed.
				if (id != -1) {
					NotificationUtil.removeExistingNotification(this, id);
					NotificationUtil.updateNotificationList(this, "none:0", id);
				}
			}
		}
	}

	/**
	 * Shows a staging snackbar after the delay and reschedules itself every 10 seconds for as long
	 * as staging mode stays on and rootLayout exists.
	 */
	private void scheduleStagingSnackbar(int time) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (CallerIdActivity.this != null && CallerIdActivity.this.rootLayout != null) {
					if (CalldoradoApplication.getInstance(CallerIdActivity.this)
							.getConfigs().getCommunicationConfig().isStagingMode()) {
						SnackbarUtil.showSnackbar(CallerIdActivity.this, rootLayout,
								"STAGING MODE ENABLED!");
						scheduleStagingSnackbar(10000);
					}
				}
			}
		}, time);
	}

	/**
	 * Colors the root, builds the caller card, starts the staging reminder if needed, and sets up
	 * scroll handling. It needs the views that setupViews assigned, such as containerCall.
	 */
	private void setupContentView() {
		rootLayout.setBackgroundColor(
				CalldoradoApplication.getInstance(this).getCustomization().getWindowBackgroundColor()
		);

		contactNameMini = rootLayout.findViewById(R.id.contact_name_mini);
		setupContactCard();

		if (CalldoradoApplication.getInstance(this).getConfigs().getCommunicationConfig().isStagingMode()) {
			scheduleStagingSnackbar(0);
		}
		marginPx = CustomizationUtil.dpToPx(this, 7);
		// Selecting the view lets a marquee text scroll.
		contactNameMini.setSelected(true);
		setupScrollListener();
	}

	/**
	 * Connects layout passes to the card's collapse animation; card layout type 0 has no animation
	 * and skips this.
	 */
	private void setupScrollListener() {

		if (callerInfoCard.getLayoutType() == 0) return;

		rootLayout
				.getViewTreeObserver()
				.addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								// The first layout pass measures the views; later passes reuse
								// those numbers because of the marginsCalculated guard.
								calculateAnimationMargins();

								// Every layout pass sends a LayoutReady event; the callback
								// receives the new card height, applies it and updates progress.
								viewModel.onEvent(new AftercallViewModel.ViewModelEvent.LayoutReady(this, cardHeight,
										marginPx, (marginTop) -> {
									cardLayoutParams.height = marginTop;
									containerCall.setLayoutParams(cardLayoutParams);
									// Progress is 0 at marginPx and 1 at the full height. Example:
									// cardHeight 300, marginPx 21, marginTop 216 gives 195 / 279,
									// about 0.70, just under the threshold, so the content hides.
									animationProgress =
											(double) (marginTop - marginPx) / (cardHeight - marginPx);
									updateInfoCardVisibility();

									return null;
								}));
							}
						});
	}

	/**
	 * Runs once and records the card's layout params and measured height, and the margin between
	 * the centred mini name and the end of the contact view.
	 */
	private void calculateAnimationMargins() {
		if (marginsCalculated) return;

		marginsCalculated = true;

		ALog.INSTANCE.d("AftercallActivity", "calculateAnimationMargins: ");
		cardLayoutParams = containerCall.getLayoutParams();
		cardHeight = containerCall.getMeasuredHeight();

		FrameLayout contactInfoContainer = rootLayout.findViewById(R.id.rl_contactview_container);
		final int numberMaxWidth = contactNameMini.getMeasuredWidth();
		final float contactInfoEnd = contactInfoContainer.getX() + contactInfoContainer.getMeasuredWidth();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;

		// Integer division runs before the float subtraction. Example: width 1080, name width 400,
		// contact end 300.0 gives 340 - 300 = 40.
		animationMargin = (int) (((screenWidth - numberMaxWidth)) / 2 - contactInfoEnd);
	}

	/**
	 * Hides the number, contact view, duration, status and phone-app link once progress falls
	 * below 0.7, and shows them again above 0.7. Exactly 0.7 changes nothing, and the phone-app
	 * link returns only when the host config enables notifications.
	 */
	private void updateInfoCardVisibility() {
		if (animationProgress < 0.7 && !isContentHidden) {
			CustomizationUtil.convertDpToPixel(12, CallerIdActivity.this);
			isContentHidden = true;
			rootLayout.findViewById(R.id.phonenumber).setVisibility(View.INVISIBLE);
			rootLayout.findViewById(R.id.rl_contactview_container).setVisibility(View.INVISIBLE);
			rootLayout.findViewById(R.id.call_duration).setVisibility(View.INVISIBLE);
			rootLayout.findViewById(R.id.call_status).setVisibility(View.INVISIBLE);
			layoutPhoneAppIntent.setVisibility(View.INVISIBLE);
		} else if (animationProgress > 0.7 && isContentHidden) {
			CustomizationUtil.convertDpToPixel(12, CallerIdActivity.this);
			isContentHidden = false;
			rootLayout.findViewById(R.id.phonenumber).setVisibility(View.VISIBLE);
			rootLayout.findViewById(R.id.call_duration).setVisibility(View.VISIBLE);
			rootLayout.findViewById(R.id.rl_contactview_container).setVisibility(View.VISIBLE);
			rootLayout.findViewById(R.id.call_status).setVisibility(View.VISIBLE);
			if (CalldoradoApplication.getInstance(CallerIdActivity.this).getConfigs()
					.getHostAppConfig().isNotificationEnabled()) {
				layoutPhoneAppIntent.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Picks the name for the card, then builds CardCallerInfo with the call details and click
	 * handlers.
	 */
	private void setupContactCard() {
		LinearLayout beforeCallLinearLayout = new LinearLayout(this);
		beforeCallLinearLayout.setOrientation(LinearLayout.VERTICAL);
		String displayedContactName = null;

		if (search != null) {
			// Spam uses the localized spam label. A contact uses the contact's name, then the item
			// name, then unknown caller. A non-contact uses unknown caller for type 6, otherwise
			// the item name. Without a search, only type 6 gets a name.
			if (screenType == 8) {
				displayedContactName = LocalizedStrings.getInstance(this).spamCaller;
			} else {
				if (isInContacts) {
					if (search.isFromContact()) {
						displayedContactName = search.getContact2().getName();

					} else if (Search.hasItems(search)) {
						displayedContactName = item.getName();
					} else {
						displayedContactName = LocalizedStrings.getInstance(this).unknownCaller;
					}
				} else {
					if (screenType == 6) {
						displayedContactName = LocalizedStrings.getInstance(this).unknownCaller;
					} else if (item != null) {
						displayedContactName = item.getName();
					}
				}

			}
			ALog.INSTANCE.d("AftercallActivity", "contactViewName 1 = " + displayedContactName);
		} else if (screenType == 6) {
			displayedContactName = LocalizedStrings.getInstance(this).unknownCaller;
		}

		long callDuration = phoneStateData.getCurrentCallLength();
		String acCallType = getCallTypeLabel();

		ALog.INSTANCE.d("AftercallActivity", "manualSearch = " + isManualSearch);
		ALog.INSTANCE.d("AftercallActivity", "contactViewName 2 = " + displayedContactName);

		long time_beforeCreateCallerInfo = System.currentTimeMillis() - aftercallTime;
		ALog.INSTANCE.d("acTimer", "time_beforeCreateCallerInfo = " + time_beforeCreateCallerInfo);

		// From a notification, the card uses the stored hangup time; otherwise it uses the
		// screen's creation time.
		long timeAtHangup = (isFromNotification) ? phoneStateData.getTimeAtHangup() : aftercallTime;
		// The final argument lets the card run setupScrollListener again later.
		callerInfoCard = new CardCallerInfo(CallerIdActivity.this, rootLayout, this, acCallType,
				displayedContactName, formattedPhoneNumber, callDuration, isSpam, search,
				timeAtHangup, isFromNotification, isSearchFromWic, new CardCallerInfo.AcContentViewListener() {
			@Override
			public void onCallClicked() {
				// The current config search is read at click time, and its formatted number wins
				// over the phoneNumber field.
				String phone;
				Search currentSearch = configs.getCommunicationConfig().getSearch();
				if (currentSearch != null) {
					phone = currentSearch.getPhoneFormatted();
				} else {
					phone = phoneNumber;
				}
				TelephonyUtil.handleCallClick(CallerIdActivity.this, phone);
				ALog.INSTANCE
						.d("AftercallActivity",
								"onCall: phoneNumber=" + phoneNumber + ", phoneStateDataInstance"
										+ ".getPhoneNumber()=" + phoneStateData.getPhoneNumber()
										+ ", phoneStateDataInstance"
										+ ".getFormattedNumber()=" + phoneStateData.getFormattedNumber());
				if (search != null) {
					ALog.INSTANCE.d("AftercallActivity", "onCall: " + search
							.toString());
				}
				if (!isManualSearch) {
					CalldoradoStats.dispatchCDOEvent(CallerIdActivity.this, "aftercall_click_call");
				}
			}

			@Override
			public void onAvatarClicked() {
				// With debug mode on, each tap opens the debug screen. Otherwise only the seventh
				// tap starts the timer; later taps do not restart it.
				CalldoradoStats.dispatchCDOEvent(CallerIdActivity.this, "aftercall_avatar_click");
				if (!app.getConfigs().getDebugConfig().isDebugModeEnabled()) {
					avatarClickCount++;
					if (avatarClickCount == 7) {
						startAvatarTimer();
					}
				} else {
					openDebugActivity();
				}
			}

			@Override
			public void onDebugGesture() {
				// The debug dialog opens only while the three-second avatar timer is running.
				if (isAvatarTimerRunning()) {
					configs.getDebugConfig().openDebugDialog(CallerIdActivity.this, true);
				}
			}
		}, this::setupScrollListener);

		ALog.INSTANCE.d("AftercallActivity", "setupContactView: " + callerInfoCard.toString());
	}

	private void openDebugActivity() {
		CalldoradoStats.dispatchCDOEvent(this, "aftercall_avatar_click_debug_open");
		Intent intent = new Intent(CallerIdActivity.this, DebugActivity.class);
		// NEW_TASK with CLEAR_TOP opens the debug screen in its own task, and it stays out of
		// recents.
		intent.addFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		startActivity(intent);
	}

	/**
	 * Replaces any earlier timer. After 3000 ms the Timer thread sets the tap count to 0 and
	 * clears the timer, which closes the gesture window.
	 */
	private void startAvatarTimer() {
		cancelAvatarTimer();
		avatarTimer = new Timer();
		avatarTimer.schedule(
				new TimerTask() {
					@Override
					public void run() {
						avatarClickCount = 0;
						cancelAvatarTimer();
					}
				},
				3000L);
	}

	private void cancelAvatarTimer() {
		if (avatarTimer != null) {
			avatarTimer.cancel();
			avatarTimer = null;
		}
	}

	/**
	 * Running means a timer object exists; cancelAvatarTimer and the timer's own task set it to
	 * null.
	 */
	private boolean isAvatarTimerRunning() {
		return avatarTimer != null;
	}

	/**
	 * Maps screenType to a localized label. Types 4 and 5 share a label. Types 6 and 8 decide from
	 * manual search, direction and completion. Any other type gives "". Manual-search returns skip
	 * the log.
	 */
	private String getCallTypeLabel() {
		String callType = "";
		switch (screenType) {
			case 1:
				callType = LocalizedStrings.getInstance(this).callTypeIncoming;
				break;

			case 2:
				callType = LocalizedStrings.getInstance(this).callTypeMissed;
				break;

			case 3:
				callType = LocalizedStrings.getInstance(this).callTypeOutgoing;
				break;

			case 4:
				callType = LocalizedStrings.getInstance(this).callTypeNoAnswer;
				break;

			case 5:
				callType = LocalizedStrings.getInstance(this).callTypeNoAnswer;
				break;

			case 6:
				if (isManualSearch) {
					return LocalizedStrings.getInstance(this).callTypeIncoming;
				}
				if (isIncoming) {
					callType = isCompletedCall
							? LocalizedStrings.getInstance(this).callTypeMissed
							: LocalizedStrings.getInstance(this).callTypeOutgoing;
				} else {
					callType = isCompletedCall
							? LocalizedStrings.getInstance(this).callTypeMissed
							: LocalizedStrings.getInstance(this).callTypeUnknown;
				}

				break;
			case 8:
				if (isManualSearch) {
					return LocalizedStrings.getInstance(this).callTypeIncoming;
				}
				if (isIncoming) {
					callType = isCompletedCall
							? LocalizedStrings.getInstance(this).callTypeMissed
							: LocalizedStrings.getInstance(this).callTypeOutgoing;
				} else {
					callType = isCompletedCall
							? LocalizedStrings.getInstance(this).callTypeMissed
							: LocalizedStrings.getInstance(this).callTypeUnknown;
				}
				break;
		}
		ALog.INSTANCE
				.d(
						"AftercallActivity",
						"getCallType: Type="
								+ screenType
								+ ", manualSearch="
								+ isManualSearch
								+ ", isIncoming="
								+ isIncoming
								+ ", completedCall="
								+ isCompletedCall
								+ ", status="
								+ callType);

		return callType;
	}

	/**
	 * Builds an Item whose single phone holds the raw number from the app's phone state.
	 */
	private Item setPhoneToItem() {
		ArrayList<Phone> phones = new ArrayList<>();
		Phone phone = new Phone();
		phone.setRawNumber(app.getPhoneStateData().getPhoneNumber());
		phones.add(phone);
		Item item = new Item();
		item.setPhones(phones);
		return item;
	}

	/**
	 * Starts the insert-contact screen with request code 888, which onActivityResult handles. The
	 * parsed item is used when a search exists; otherwise the item field is replaced by one built
	 * from the phone state.
	 */
	private void addToContacts() {
		if (search != null && item != null) {
			IntentUtil.addContactIntentInsert(instance, item,
					888);
		} else {
			item = setPhoneToItem();

			IntentUtil.addContactIntentInsert(instance, item,
					888);
		}
	}

	// Status characters: '0' granted, '1' denied, '2' denied with "never ask again"
	private void updatePermissionStatus(String permission, char newStatus) {
		// Replaces one character at the permission's index. Example: "000" with index 1 and '2'
		// gives "0" + "2" + "0" = "020"; index 2 with '1' gives "001", with no tail because index
		// 2 is not below length - 1.
		if (permission != null && permissionsToCheck.contains(permission)) {
			int permissionIndex = permissionsToCheck.indexOf(permission);
			String newPermissionStatus =
					permissionDeniedStatus.substring(0, permissionIndex) + newStatus;
			if (permissionIndex < permissionDeniedStatus.length() - 1) {
				newPermissionStatus +=
						permissionDeniedStatus.substring(permissionIndex + 1);
			}
			permissionDeniedStatus = newPermissionStatus;
			android.preference.PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit()
					.putString("permissionDeniedDoNotAskAgainStatus", permissionDeniedStatus)
					.apply();
		}
	}

	/**
	 * Chooses the base number for the edit intent, request code 889. A contact uses the cleaned
	 * number. A non-contact of type 6 uses the phone state number. Other non-contacts pass null.
	 */
	private void openEditContact(Contact contactOld) {
		String baseNumber = null;
		if (item != null) {
			ALog.INSTANCE.d("AftercallActivity", "onEditClickable()    item not null");
			// With no number known, the item is replaced by one holding the phone state number
			// before editing.
			if (phoneNumber == null || TextUtils.isEmpty(phoneNumber)) {
				item = setPhoneToItem();
			}

			ALog.INSTANCE.d("AftercallActivity", "onEditClickable()    number = " + phoneNumber);

			if (!isInContacts) {
				ALog.INSTANCE.d("AftercallActivity", "onEditClickable()    3");
				if (screenType == 6) {
					baseNumber = phoneStateData.getPhoneNumber();
				}
			} else {
				ALog.INSTANCE.d("AftercallActivity", "onEditClickable()    1");
				if (search != null) {
					ALog.INSTANCE.d("AftercallActivity", "onEditClickable()    2");
					baseNumber = StringUtil.getCleanPhoneNo(phoneNumber);
				} else {
					baseNumber = StringUtil
							.getCleanPhoneNo(app.getPhoneStateData().getPhoneNumber());
				}
			}

			// When there is no search, this replaces the cleaned number chosen above with the
			// uncleaned phone state number.
			if (search == null && isInContacts) {
				ALog.INSTANCE.d("AftercallActivity", "onEditClickable()    4");
				baseNumber = app.getPhoneStateData().getPhoneNumber();
			}
			ALog.INSTANCE.d("AftercallActivity", "onEditClickable()    baseNumber = " + baseNumber);
			IntentUtil
					.editContactIntent(instance, item, baseNumber, 889);
		} else {
			ALog.INSTANCE.d("AftercallActivity", "onEditClickable()    item null");

			item = setPhoneToItem();

			baseNumber = StringUtil.getCleanPhoneNo(app.getPhoneStateData().getPhoneNumber());

			IntentUtil
					.editContactIntent(instance, item, baseNumber, 889);
		}
	}

	/**
	 * Builds the carousel from the current fields, including contactName, which is set only after
	 * a contact save or edit result.
	 */
	private View createCarouselView() {
		ALog.INSTANCE.d("AftercallActivity", "isInContacts = " + isInContacts);

		String acCallType = getCallTypeLabel();

		carouselView =
				new CarouselView(
						this,
						acCallType,
						contactName,
						phoneNumber,
						isItemMatch,
						isSpam,
						search != null,
						search,
						isInContacts,
						new CarouselItemClickHandler(this));
		return carouselView;
	}

	/**
	 * Sets the card height to 0 before the theme rebuild in onResume.
	 */
	private void collapseCallInfo() {
		ConstraintLayout.LayoutParams cardLayoutParams =
				(ConstraintLayout.LayoutParams) containerCall.getLayoutParams();
		cardLayoutParams.height = 0;
		containerCall.setLayoutParams(cardLayoutParams);
	}

	public static CallerIdActivity getInstance() {
		return CallerIdActivity.instance;
	}

	/**
	 * Without SEND_SMS, it records whether a rationale was due, asks for the permission with code
	 * 69 and returns. The result handler shows the dialog once permission is granted. Trace:
	 * already blocked means no rationale, so the flag is true, the request is denied and the
	 * settings dialog appears.
	 */
	final void showQuickSmsDialog2() {
		ALog.INSTANCE.d("AftercallActivity", "showQuickSmsDialog()");
		isSmsRationaleNeeded = true;
		if (!PermissionHelper.hasPermission(this, "android.permission.SEND_SMS")) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					"android.permission.SEND_SMS")) {
				isSmsRationaleNeeded = false;
			} else {
				isSmsRationaleNeeded = true;
			}
			ActivityCompat
					.requestPermissions(CallerIdActivity.getInstance(),
							new String[] {"android.permission.SEND_SMS"},
							69);
			return;
		}
		// The chosen text is sent and the dialog is dismissed; an exception skips the dismiss but
		// is caught.
		smsDialog = DialogHandler.getQuickSmsDialog(this, false, new DialogHandler.SMSCallback() {
			@Override
			public void onSmsChosen(String text) {
				ALog.INSTANCE.d("AftercallActivity", "onSMSChosen()    message = " + text);
				try {
					sendSms(text);
					if (smsDialog != null) {
						smsDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onCancel2() {
				ALog.INSTANCE.d("AftercallActivity", "onCancel()");
				if (smsDialog != null) {
					smsDialog.dismiss();
				}
			}
		});
		smsDialog.show();

	}

	/**
	 * Despite its name, timeDiffMin is a whole number of days since install. For example, 10 days
	 * and 3 hours gives 10.
	 */
	private void checkRetentionStats() {
		long currentTime = System.currentTimeMillis();
		long firstInstallTime = 0;
		try {
			firstInstallTime =
					getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		long timeDiffMin = (currentTime - firstInstallTime) / (1000 * 60 * 60 * 24);
		ALog.INSTANCE.d("AftercallActivity", "timeDiffMin = " + timeDiffMin);

		// Each threshold is checked on its own and marked sent in the config. A first check at day
		// 20 sends the 7-day and 14-day events together.
		if (timeDiffMin >= 7 && !app.getConfigs().getCommunicationConfig().has7DayRetentionSent()) {
			IntentUtil.sendFirebaseEventIfPossible(this, "cdo_7days_retention",
					"user_active_at_least_7days");
			app.getConfigs().getCommunicationConfig().setSent7DayRetention(true);
		}
		if (timeDiffMin >= 14 && !app.getConfigs().getCommunicationConfig().has14DayRetentionSent()) {
			IntentUtil.sendFirebaseEventIfPossible(this, "cdo_14days_retention",
					"user_active_at_least_14days");
			app.getConfigs().getCommunicationConfig().setSent14DayRetention(true);
		}
		if (timeDiffMin >= 30 && !app.getConfigs().getCommunicationConfig().has30DayRetentionSent()) {
			IntentUtil.sendFirebaseEventIfPossible(this,
					"cdo_30days_retention", "user_active_at_least_30days");
			app.getConfigs().getCommunicationConfig().setSent30DayRetention(true);
		}
	}

	// Duration percentage at which the ActionBar should be dark when scrolling up
	private static final float DURATION_PERCENTAGE_DARK_SCROLL_UP = 0.46f;

	/**
	 * At progress 0.46 or more, it switches containerCall once to the solid card color. Below
	 * that, it switches once back: a flat window color in dark mode, the stroke color at alpha 25
	 * in light mode, or the spam gradient.
	 */
	private void updateBackgroundForScroll(float durationPercentage) {
		if (durationPercentage >= DURATION_PERCENTAGE_DARK_SCROLL_UP) {
			if (!isBackgroundDark) {
				containerCall
						.setBackgroundColor(
								CalldoradoApplication.getInstance(this).getCustomization()
										.getCardBackgroundColor(isSpam)
						);

				isBackgroundDark = true;
			}
		} else {
			if (isBackgroundDark) {
				GradientDrawable gradientDrawable;

				if (!isSpam) {
					if (configs.getCommunicationConfig().isDarkMode()) {
						gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
								new int[] {
										CalldoradoApplication.getInstance(this).getCustomization()
												.getWindowBackgroundColor(),
										CalldoradoApplication.getInstance(this).getCustomization()
												.getWindowBackgroundColor()
								}
						);
					} else {
						gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
								new int[] {
										ColorUtils.setAlphaComponent(
												CalldoradoApplication.getInstance(this).getCustomization()
														.getStrokeColor(), 25),
										ColorUtils.setAlphaComponent(
												CalldoradoApplication.getInstance(this).getCustomization()
														.getStrokeColor(), 25)
								}
						);
					}
				} else {
					gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
							new int[] {
									CalldoradoApplication.getInstance(this).getCustomization()
											.getGradientStartColor(true),
									CalldoradoApplication.getInstance(this).getCustomization()
											.getGradientEndColor(true)
							}
					);
				}

				containerCall.setBackgroundDrawable(gradientDrawable);

				isBackgroundDark = false;
			}
		}
	}

	/**
	 * A null or empty error does nothing; otherwise it shows a snackbar with the localized prefix
	 * and the error text.
	 */
	private void showSmsError(String fromSmsSentReceiver) {
		if (fromSmsSentReceiver == null || fromSmsSentReceiver.isEmpty()) {
			return;
		}

		ALog.INSTANCE.d("AftercallActivity", "Failed to send SMS. Error: " + fromSmsSentReceiver);
		SnackbarUtil.showSnackbar(this, rootLayout,
				LocalizedStrings.getInstance(this).smsErrorPrefix + fromSmsSentReceiver);
	}

	/**
	 * Synchronized because it is called from onResume on the main thread and from the home-press
	 * executor thread.
	 */
	private synchronized void refreshSession() {
		app.refreshAftercallSession();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ALog.INSTANCE.d("AftercallActivity", "onCreate() instance address = " + this);

		// app and configs must be set first; almost every later step reads them.
		app = CalldoradoApplication.getInstance(getApplicationContext());
		configs = app.getConfigs();

		if (KUtilsKt.isGestureNavigationEnabled(this)) {
			UsageStatsTracker.reportLegacyDailyActive(this, configs
					.getCommunicationConfig());
		}

		// Tied to this activity's lifecycle, so the callback receives back presses only while the
		// activity is started.
		getOnBackPressedDispatcher().addCallback(this, backCallback);

		cancelAftercallNotification();

		// The ViewModel outlives a configuration change, so these navigation callbacks are set to
		// null in onDestroy.
		viewModel = new ViewModelProvider(this).get(AftercallViewModel.class);
		viewModel.setOnWeatherClick(() -> {
			switchFragment(WeatherFragment.class);
			return null;
		});
		viewModel.setOnTopicClick((topicId) -> {
			openTopic((String) topicId);
			return null;
		});
		viewModel.setOnNewsItemClick((newsItem, position) -> {
			openNewsItem((NewsItemKotlin) newsItem, (int) position);
			return null;
		});
		viewModel.setOnBackToAftercall(() -> {
			switchFragment(AftercallFragment.class);
			return null;
		});

		isOverlayNotification = getIntent().getBooleanExtra("overlayNotification", false);
		boolean triggerAcFromHost = getIntent().getBooleanExtra("triggerAcFromHost", false);
		// A screen opened from the overlay notification or by the host app resets the stored call
		// values first.
		if (isOverlayNotification || triggerAcFromHost) {

			PhoneStateReceiver.resetCallValues(this, false, true);

		}
		if (isOverlayNotification) {
			NotificationManager notificationManager =
					(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(14423);
		}

		if (isOverlayNotification) {
			UsageStatsTracker.trackOverlayEvent(this,
					"overlay_permission_notification_clicked_first");
			CalldoradoStats.dispatchCDOEvent(this,
					"overlay_permission_notification_aftercall_shown_aftercall", null);

		}
		// Set before any setup step, so every timing log and the one-hour check measure from here.
		aftercallTime = System.currentTimeMillis();
		isDeviceLockedAtStart = isDeviceLockedDeprecated();

		registerPocketReceiver();

		app.ensureInitialized();

		// Count how often the aftercall has been shown to the user
		configs.getAftercallConfig()
				.setShownCount(configs.getAftercallConfig().getShownCount() + 1);

		// Clears the ad-requested flag for this new screen and reads whether a failed ad should
		// trigger a reload.
		configs.getAdConfig().setAdRequested(false);
		shouldLoadAdOnStart = configs.getAdConfig().shouldLoadOnStart();

		if (!configs.getAftercallConfig().isStatusBarVisible()) {
			applyImmersiveUi();
		}

		// Posted to the decor view's queue, so it runs only after onCreate returns.
		getWindow().getDecorView().post(() -> {
			ALog.INSTANCE.d("AftercallActivity", "run: view is rendered");
			InvestigationTracker.logInvestigationKey(CallerIdActivity.this, "INVESTIGATION_KEY_AFTERCALL_RENDERED");
			CalldoradoStats.dispatchCDOEvent(this, "ac_rendered");
		});

		phoneStateData = app.getPhoneStateData();

		// From a notification, the saved search and phone state are decoded from the intent before
		// parseIntentAndSearch reads them; a JSON failure keeps the app's current values.
		if (getIntent().getBooleanExtra("aftercallFromNotification", false)) {
			isFromNotification = true;
			try {
				app.getConfigs().getCommunicationConfig().setSearch(
						Search.fromJson(
								new JSONObject(getIntent().getStringExtra("search"))),
						"AftercallActivity"
				);

				phoneStateData =
						PhoneStateData.fromString(getIntent().getStringExtra("phoneStateData"),
								this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		timePrefs = getApplicationContext().getSharedPreferences("TimeWrap", MODE_PRIVATE);

		isSearchFromWic = configs.getWicConfig().isWicSearch();
		ALog.INSTANCE.d("AftercallActivity", "**********searchFromWIC = " + isSearchFromWic);

		// Runs on a one-task executor when home is pressed. If the screen has not stopped, it
		// reports no fill when no ad is filled, counts the last time slice and handles the EULA.
		// Any nonzero total is then persisted and reset, and the watcher stops.
		mHomeKeyWatcher = new HomeKeyWatcher(this);
		mHomeKeyWatcher.setListener(new HomeKeyWatcher.HomeKeyListener() {
			@Override
			public void onHomePressed() {
				CalldoradoStats.dispatchCDOEvent(CallerIdActivity.this, "on_ac_home_button_click");
				ExecutorService executor = Executors.newSingleThreadExecutor();
				executor.execute(() -> {
					ALog.INSTANCE.d("AftercallActivity", "onHomePressed: starts");

					if (!isStopped) {
						if (!isAdFilled) {
							isNoFillReported = true;
							ALog.INSTANCE.d("AftercallActivity", "onHomePressed: report nofill");
							CalldoradoStats.dispatchCDOEvent(CallerIdActivity.this, "noshow_noactivity");
							CalldoradoStats.dispatchCDOEvent(CallerIdActivity.this, "ActivityNoFill");
							IntentUtil.sendFirebaseEventIfPossible(CallerIdActivity.this,
									"noshow_noactivity", "");
						}

						isHomePressed = true;
						handleEulaIgnored();
						accumulateForegroundTime();

					}
					if (totalForegroundTime != 0) {
						persistForegroundTime();
					} else {
						ALog.INSTANCE.d("AftercallActivity", "onDestroy: no total time");
					}
					totalForegroundTime = 0;
					mHomeKeyWatcher.stopWatching();

					refreshSession();
				});
				// shutdown lets the queued task finish, after which the thread ends.
				executor.shutdown();
			}

			@Override
			public void onRecentAppsPressed() {
				CalldoradoStats.dispatchCDOEvent(CallerIdActivity.this, "on_ac_recentapps_button_click");
			}
		});
		mHomeKeyWatcher.startWatching();

		// The topics config request runs on its own thread so onCreate is not blocked.
		if (TopicsUtil.shouldRefreshTopics(getApplicationContext())) {
			new Thread(() -> {
				if (getApplicationContext() != null) {
					UpgradeUtil.configRequest(getApplicationContext(), "TopicsRefresh");
				}
			}).start();
		}

		if (this.getIntent().hasExtra("triggerAcFromHost") &&
				this.getIntent().getBooleanExtra("triggerAcFromHost", false)) {
			isTriggeredFromHost = true;
		}

		randomValue = new Random().nextInt(100);
		try {
			instance = this;
		} catch (IllegalStateException e) {
			ALog.INSTANCE.d("AftercallActivity",
					"Exception. Need to use a Theme.AppCompat theme in this activity. e = " + e
							.getMessage()
			);
		}
		isScreenInForeground = true;

		// Fixed order: parse the call, read the theme, inflate the root in setupWindowInsets, set
		// it as content, then setupViews and setupContentView, which both need rootLayout and the
		// parsed fields.
		parseIntentAndSearch();
		isDarkMode = configs.getCommunicationConfig().isDarkMode();
		setupWindowInsets();
		setContentView(rootLayout);

		setupViews();

		long time_afterBind = System.currentTimeMillis() - aftercallTime;
		ALog.INSTANCE.d("aftercallTime", "time_afterBind = " + time_afterBind);

		setupContentView();

		long time_afterSetup = System.currentTimeMillis() - aftercallTime;
		ALog.INSTANCE.d("aftercallTime", "time_afterSetup = " + time_afterSetup);

		CalldoradoStats.dispatchCDOEvent(getApplicationContext(), "ActivityShown");

		CalldoradoStats.dispatchCDOEvent(getApplicationContext(), isIncoming
				? "activityshown_incoming" : "activityshown_outgoing");

		UsageStatsTracker.trackLegacyActiveUsers(this,
				configs.getCommunicationConfig());
		UsageStatsTracker.trackActiveUsers(this, configs.getCommunicationConfig());

		// The first-aftercall flag is written with commit inside this call.
		sendFirstAftercallStats();

		IntentUtil.sendFirebaseEventIfPossible(this, "aftercall_created",
				"New aftercall created");


		if (isFirstRunPending(configs)) {
			onAppUpdated(configs);
		}

		SharedPreferences sharedPreferences =
				getSharedPreferences("conversion_prefs", Context.MODE_PRIVATE);

		if (UpgradeUtil.isNewUser(this)) {
			if (!isManualSearch) {
				if (!sharedPreferences.getBoolean("firstAftercallStatSent", false)) {
					if (!CampaignUtil.isOrganicUser(this)) {
						CalldoradoStats.dispatchCDOEvent(this, "first_aftercall_campaign", true);
					}

					IntentUtil.sendFirebaseEventIfPossible(this, "first_aftercall", "");
					CalldoradoStats.dispatchCDOEvent(this, "first_aftercall", true);
					sharedPreferences
							.edit()
							.putBoolean("firstAftercallStatSent", true)
							.apply();

				}
			}
		}

		// The three entries match the three characters of the default "000" status string.
		permissionsToCheck = new ArrayList<>();
		permissionsToCheck.add("android.permission.READ_PHONE_STATE");
		permissionsToCheck.add("android.permission.WRITE_CONTACTS");
		permissionsToCheck.add("android.permission.ACCESS_COARSE_LOCATION");
		// Loaded from the framework default preferences, the same store updatePermissionStatus
		// writes to.
		permissionDeniedStatus = android.preference.PreferenceManager.getDefaultSharedPreferences(getBaseContext())
				.getString("permissionDeniedDoNotAskAgainStatus", "000");

		recordAftercallTime();

		CalldoradoStats.dispatchCDOEvent(this, "aftercall_created");

		checkRetentionStats();

		IntentFilter intentFilter = new IntentFilter("DARK_MODE_EVENT");
		LocalBroadcastManager.getInstance(this).registerReceiver(darkModeReceiver, intentFilter);

		customView = CalldoradoApplication.getInstance(this).getCustomView();

		// A normal aftercall initialises ads only if none exist yet. Overlay and host-triggered
		// screens always prepare and initialise them again.
		if (configs.getAdConfig().isAdEnabled()) {
			if (!isOverlayNotification && !triggerAcFromHost) {
				if (app.getAvAds() == null) {
					app.initAds();
				}
			} else {
				app.prepareAds();
				app.initAds();
			}

			// False marks the ad as in time; the pocket-call retry later passes true.
			loadAdWhenInteractive(false);
		}
		// The callback sends the one-second ad stat; renderAd and switchFragment start it with
		// 1000 ms.
		adShowTimer = new CountdownTimer(() -> {
			CalldoradoStats.dispatchCDOEvent(this, "adshown_1sec_ac", true);
			return null;
		});
	}

	/**
	 * With no number, it opens an empty "sms:" view. Otherwise it offers a chooser for an sms URI
	 * built with Uri.fromParts, which encodes the number. A missing handler is only logged.
	 */
	public void openSmsApp() {
		try {
			if (isManualSearch && getIntent().getStringExtra("searchNumber") != null) {
				phoneNumber =
						TelephonyUtil.getPhoneNo(getApplicationContext(),
								getIntent().getStringExtra("searchNumber"), search, null, false);
			}

			if (TextUtils.isEmpty(phoneNumber)) {
				// Open a empty message
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.setData(Uri.parse("sms:"));
				startActivity(sendIntent);
			} else {
				startActivity(
						Intent.createChooser(
								new Intent(
										Intent.ACTION_VIEW,
										Uri.fromParts("sms", this.phoneNumber, null)),
								null));

			}
		} catch (ActivityNotFoundException e) {
			ALog.INSTANCE.d("AftercallActivity",
					"Exception in onSMS(). e = " + e.getMessage());
		}

	}

	/**
	 * The default of 23 sends a failed package lookup down the runtime-permission path. With both
	 * contact permissions it saves at once; otherwise it asks with origin "fromSaveButton" and
	 * saves once the grant arrives.
	 */
	public void saveContact() {
		ContactApi.getApi().setHasContactBeenSet(false);

		int targetApi = 23;
		try {
			targetApi =
					getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo.targetSdkVersion;
		} catch (PackageManager.NameNotFoundException e) {
			ALog.INSTANCE.d("AftercallActivity", "NameNotFoundException: " + e.getMessage
					());

		}
		if (targetApi >= 23) {
			if (PermissionHelper.hasPermission(getApplicationContext(), "android.permission.WRITE_CONTACTS")
					&& PermissionHelper
					.hasPermission(getApplicationContext(), "android.permission.READ_CONTACTS")) {

				addToContacts();

			} else {
				requestContactPermissions("fromSaveButton");
			}
		} else {
			addToContacts();
		}

		if (!isManualSearch) {
			CalldoradoStats.dispatchCDOEvent(this, "aftercall_click_save");
		}

	}

	/**
	 * Looks up the contact before editing so the edit result can be compared with it.
	 */
	public void editContact() {
		contactBeforeEdit = ContactApi.getApi().getContactByPhone(this, phoneNumber);
		ContactApi.getApi().setHasContactBeenSet(false);
		openEditContact(contactBeforeEdit);

		if (!isManualSearch) {
			CalldoradoStats.dispatchCDOEvent(this, "aftercall_click_edit");
		}
	}

	/**
	 * Request code 60; the result handler only looks at the first entry, WRITE_CONTACTS.
	 */
	public void requestContactPermissions(String callingFrom) {
		this.requestOrigin = callingFrom;
		ArrayList<String> permissions = new ArrayList<>();
		permissions.add("android.permission.WRITE_CONTACTS");
		permissions.add("android.permission.READ_CONTACTS");

		ActivityCompat.requestPermissions(instance,
				permissions.toArray(new String[1]),
				60);
	}

	/**
	 * Opens this app's system details page with request code 61, which onActivityResult does not
	 * handle.
	 */
	public void openAppSettings() {
		Intent goToSettings = new Intent(
				Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.parse("package:" + getPackageName()));

		goToSettings.addCategory(Intent.CATEGORY_DEFAULT);

		goToSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		startActivityForResult(goToSettings, 61);

	}

	@Override
	public void onRequestPermissionsResult(
			final int requestCode, final String[] permissions, int[] grantResults) {
		// The ViewModel receives every result before the empty-result check below.
		viewModel.onEvent(
				new AftercallViewModel.ViewModelEvent.PermissionResult(requestCode, permissions,
						grantResults));

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (grantResults == null || grantResults.length == 0) {
			return;
		}

		// Code 60 covers contacts. A grant stores '0', saves the settings snapshot and finishes a
		// pending save. A denial with a rationale due stores '1'; without one it stores '2' and
		// offers the settings dialog.
		if (requestCode == 60) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				updatePermissionStatus(permissions[0], '0');
				saveSettingsSnapshot(); //Store new permissions setting - as the user accepted one of the
				// permissions in the group

				if (requestOrigin.equals("fromSaveButton")) {
					addToContacts();
				}
			} else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
					updatePermissionStatus(permissions[0], '1');
				} else {
					updatePermissionStatus(permissions[0], '2');
					CustomizationUtil.showMaterialDesignDialog(
							this,
							LocalizedStrings.getInstance(this).permissionTitle,
							LocalizedStrings.getInstance(this).permissionMessage,
							getString(android.R.string.yes),
							LocalizedStrings.getInstance(this).settingsButton,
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
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (permissions[0].equals("android.permission.READ_PHONE_STATE")) {
					if (PermissionHelper
							.hasPermission(getApplicationContext(), "android.permission.READ_PHONE_STATE")) {
						IntentUtil.callIntent(this, phoneNumber, new GenericCompletedListener() {
							@Override
							public void onComplete(Object object) {
								SnackbarUtil.showSnackbar(instance, rootLayout,
										LocalizedStrings.getInstance(instance).callFailedMessage);
							}
						});
						updatePermissionStatus(permissions[0], '0');
					}
				}

			} else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
					updatePermissionStatus(permissions[0], '1');
				} else {
					updatePermissionStatus(permissions[0], '2');
				}
			}
		} else if (requestCode == 69 && permissions[0].equals("android.permission.SEND_SMS")) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				CalldoradoStats.dispatchCDOEvent(this,
						"aftercall_sms_permission_accept");
				showQuickSmsDialog2();
			} else {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
					CalldoradoStats.dispatchCDOEvent(this, "aftercall_sms_permission_deny");
				} else {
					ALog.INSTANCE.d("AftercallActivity",
							"User clicked QuickSms, but has previously said 'never ask again'");
					CalldoradoStats.dispatchCDOEvent(this,
							"aftercall_sms_permission_neveraskagain");
					if (isSmsRationaleNeeded) {
						CustomizationUtil.showMaterialDesignDialog(this,
								"SMS",
								LocalizedStrings.getInstance(this).permissionMessage,
								getString(android.R.string.yes),
								LocalizedStrings.getInstance(this).settingsButton,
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
			}
		} else if (requestCode == 70) {
			// The call log permission result is not acted upon
			permissions[0].equals("android.permission.READ_CALL_LOG");
		}
	}

	/**
	 * Saves the four current notification toggles as one Setting with flag 1, then raises the
	 * launch count by one.
	 */
	public void saveSettingsSnapshot() {
		Configs configs = CalldoradoApplication.getInstance(this).getConfigs();

		AppNotificationSettings CdoAppNotifications = AppNotificationSettings.getInstance(this);
		boolean dismiss = CdoAppNotifications.isDismissedCallsEnabled();
		boolean missed = CdoAppNotifications.isMissedCallsEnabled();
		boolean incoming = CdoAppNotifications.isCompletedCallsEnabled();
		boolean unknown = CdoAppNotifications.isUnknownCallsEnabled();

		Setting newSetting = new Setting(dismiss, missed, incoming, unknown);

		configs.getHostAppConfig().saveSetting(newSetting, new SettingFlag(1));
		configs.getCommunicationConfig()
				.setLaunchCount(configs.getCommunicationConfig().getLaunchCount() + 1);
	}

	/**
	 * Handles the contact insert (888) and edit (889) results, a host callback (2880) and the
	 * overlay settings return (11553).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ALog.INSTANCE.d("AftercallActivity",
				"onActivityResult()        requestCode = " + requestCode + ",          resultCode = "
						+ resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 888:
				ALog.INSTANCE.d("AftercallActivity",
						"onActivityResult()    save_contact      saveClicked = " + isSaveClicked
								+ ",        phoneNumber = " + phoneNumber);
				// Runs only when isSaveClicked is true; the contact is looked up by the cleaned
				// number first, then by the raw one.
				if (isSaveClicked) {
					if (callerInfoCard != null) {
						String baseNumber = StringUtil.getCleanPhoneNo(phoneNumber);
						Contact contact = ContactApi.getApi().getContactByPhone(this, baseNumber);

						if (contact == null) {
							ALog.INSTANCE.d("AftercallActivity",
									"onActivityResult()    context is null      baseNumber = "
											+ baseNumber
							);
							contact = ContactApi.getApi().getContactByPhone(this, phoneNumber);
						}

						if (contact != null) {
							ALog.INSTANCE.d("AftercallActivity",
									"Updating view after save      isInContacts = " + isInContacts
							);
							callerInfoCard.updateView(contact);
							contactName = contact.getName();

							// The first save turns the screen into a contact view, and any
							// carousel entry of type 410 is rebuilt so it reflects the new
							// contact.
							if (!isInContacts) {
								isInContacts = true;

								for (int i = 0; i < carouselItems.size(); i++) {
									if (carouselItems.get(i).getType() == 410) {
										ALog.INSTANCE.d("AftercallActivity", "replacing carousel");
										CarouselItem carouselItem = new CarouselItem();
										carouselItem.setType(410);
										carouselItem.setView(createCarouselView());
										carouselItems.set(i, carouselItem);

										break;
									}
								}
							}

							ALog.INSTANCE.d("AftercallActivity",
									"onActivityResult()        phone = " + item.getPhones().get(0));
							SnackbarUtil
									.showSnackbar(this, rootLayout, LocalizedStrings
											.getInstance(this).contactSavedMessage);

						}
					}
				}
				break;

			case 889:
				ALog.INSTANCE.d("AftercallActivity", "onActivityResult()    edit_contact");
				if (isSaveClicked) {
					if (callerInfoCard != null) {
						String baseNumber = StringUtil.getCleanPhoneNo(phoneNumber);
						Contact contactAfterEdit =
								ContactApi.getApi().getContactByPhone(this, baseNumber);

						if (contactAfterEdit == null) {
							ALog.INSTANCE.d("AftercallActivity",
									"onActivityResult()    context is null      baseNumber = "
											+ baseNumber
							);
							contactAfterEdit =
									ContactApi.getApi().getContactByPhone(this, phoneNumber);
						}

						if (contactAfterEdit != null) {
							ALog.INSTANCE.d("AftercallActivity",
									"Updating view after edit      isInContacts = " + isInContacts
							);
							callerInfoCard.updateView(contactAfterEdit);
							contactName = contactAfterEdit.getName();

							ALog.INSTANCE.d("AftercallActivity",
									"onActivityResult()        phone = " + item.getPhones().get(0));
							if (contactBeforeEdit != null) {
								// The snackbar appears only if the id, lookup key, name, person id
								// or phone changed; the snapshot is then moved forward so a repeat
								// edit compares with the latest version.
								if (contactAfterEdit.getId() == contactBeforeEdit.getId() &&
										contactAfterEdit.getLookupKey() != null && contactAfterEdit
										.getLookupKey()
										.equals(contactBeforeEdit.getLookupKey()) &&
										contactAfterEdit.getName() != null &&
										contactAfterEdit.getName()
												.equals(contactBeforeEdit.getName())
										&& contactAfterEdit.getPersonId() == contactBeforeEdit
										.getPersonId() &&
										contactAfterEdit.getPhone() != null && contactAfterEdit
										.getPhone()
										.equals(contactBeforeEdit.getPhone())
								) {
									ALog.INSTANCE.d("AftercallActivity", "Contact was not changed by user during edit");
								} else {
									ALog.INSTANCE.d("AftercallActivity", "Contact was changed by user during edit");
									contactBeforeEdit = contactAfterEdit;
									SnackbarUtil
											.showSnackbar(CallerIdActivity.this, rootLayout, LocalizedStrings
													.getInstance(CallerIdActivity.this).contactSavedMessage
											);
								}
							} else {
								SnackbarUtil
										.showSnackbar(CallerIdActivity.this, rootLayout, LocalizedStrings
												.getInstance(CallerIdActivity.this).contactSavedMessage
										);
							}
						}
					}
				}
				break;

			// Passed to the host's callback unchanged when one is set.
			case 2880:
				Calldorado.OnActivityResultCallback callback =
						CalldoradoApplication.getInstance(this).getCallback();
				if (callback != null) {
					callback.onActivityResult(resultCode, data);
				}
				break;
			// Returning from overlay settings clears the pending flag, and the accepted event is
			// tracked only if the permission is now granted.
			case 11553:
				isOverlayPending = false;
				if (isOverlayNotification) {
					if (Settings.canDrawOverlays(this)) {
						UsageStatsTracker.trackOverlayEvent(this,
								"overlay_permission_notification_overlay_accepted_first");
					}
				}
				break;

		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		startCount++;
		// Example: the screen was created while locked, so startCount is 1. After unlocking, the
		// second onStart sees 2, and if an ad is filled it schedules once and clears the flag.
		if (isDeviceLockedAtStart && isAdFilled && startCount == 2) {
			isDeviceLockedAtStart = false;

			scheduleHomeKeyUnlock();
		}

		if (customView != null) {
			try {
				ALog.INSTANCE.d(CalldoradoCustomView.TAG, "executeOnStart()");
				customView.executeOnStart();
			} catch (Exception e) {
				ALog.INSTANCE.e(CalldoradoCustomView.TAG, "executeOnStart() failed", e);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ALog.INSTANCE.d("AftercallActivity", "onResume:");
		app.screenState = CalldoradoApplication.ScreenState.AFTERCALL_SCREEN;
		isPaused = false;

		if (customView != null) {
			try {
				ALog.INSTANCE.d(CalldoradoCustomView.TAG, "executeOnResume()");
				customView.executeOnResume();
			} catch (Exception e) {
				ALog.INSTANCE.e(CalldoradoCustomView.TAG, "executeOnResume() failed", e);
			}
		}

		// The session refresh runs on every resume.
		refreshSession();

		// A theme that changed while the screen was away triggers a rebuild: collapse the card,
		// flip the flag, notify the ViewModel, go back to the aftercall fragment, then rebuild
		// views and card.
		if (configs.getCommunicationConfig().isDarkMode() != isDarkMode) {
			collapseCallInfo();

			isDarkMode = !isDarkMode;
			viewModel.onEvent(new AftercallViewModel.ViewModelEvent.ThemeChanged(isDarkMode));
			switchFragment(AftercallFragment.class);
			setupViews();
			setupContentView();
		}

		SearchBadge.dismiss();

		// The call-log receiver is one-shot and unregisters itself, so it is armed again here on
		// each resume.
		registerCallLogReceiver();

		// Starts the time slice that accumulateForegroundTime closes.
		resumeTimestamp = SystemClock.elapsedRealtime();

		isStopped = false;

		callerInfoCard.setBackgroundDrawable();
		if (adShowTimer != null) {
			adShowTimer.resume();
		}

		// A stale or never-shown ad is dropped and the cache cleared, then a new ad is loaded: the
		// in-app debug path uses the app loader, and otherwise the ad SDK's native load.
		if (shouldRefreshAd()) {
			adShownTime = 0;
			adModel = null;
			app.clearAdCache();
			if (AdHelper.isDebugInAppEnabled(configs.getDebugConfig(), configs.getAdConfig())) {
				app.loadAd();
			} else if (app.getAvAds() != null) {
				app.getAvAds().loadNativeAd();
			}

			CalldoradoStats
					.dispatchCDOEvent(this, "ad_man_ad_requested", true);
			IntentUtil.sendFirebaseEventIfPossible(this, "ad_man_ad_requested", null);

			CalldoradoStats
					.dispatchCDOEvent(this, "ac_ad_expired", true);
			IntentUtil.sendFirebaseEventIfPossible(this, "ac_ad_expired", null);
		}
	}

	@Override
	protected void onPause() {
		ALog.INSTANCE.d("AftercallActivity", "onPause()");

		// The call-log observer is removed whenever the screen pauses.
		CallLogHelper.getInstance(this).unregisterCallLogObserver(this);

		pauseCount++;
		if (customView != null) {
			try {
				ALog.INSTANCE.d(CalldoradoCustomView.TAG, "executeOnPause()");
				customView.executeOnPause();
			} catch (Exception e) {
				ALog.INSTANCE.e(CalldoradoCustomView.TAG, "executeOnPause() failed", e);
			}
		}

		// The SMS overlay and dialog are removed on pause, and any failure is ignored.
		try {
			if (mWindowManager != null && smsDialogLayout != null) {
				mWindowManager.removeView(smsDialogLayout);
				mWindowManager = null;
			}
			if (smsDialog != null) {
				smsDialog.dismiss();
			}
		} catch (Exception ignored) {
		}

		SearchBadge.scheduleLockscreenCheck(this, 0);

		// When home was pressed, that path has already counted this slice, so it is not added
		// again.
		if (!isHomePressed) {
			accumulateForegroundTime();
		}

		if (adShowTimer != null) {
			adShowTimer.pause();
		}

		// Pausing closes the debug gesture window.
		cancelAvatarTimer();

		super.onPause();
	}

	@Override
	protected void onStop() {
		ALog.INSTANCE.d("AftercallActivity", "onStop()");
		if (customView != null) {
			try {
				ALog.INSTANCE.d(CalldoradoCustomView.TAG, "executeOnStop()");
				customView.executeOnStop();
			} catch (Exception e) {
				ALog.INSTANCE.e(CalldoradoCustomView.TAG, "executeOnStop() failed", e);
			}
		}

		isStopped = true;


		// On later stops, the screen finishes if the device is usable; the first stop while
		// isFirstFetch is set only clears that flag.
		if (!this.app.isFirstFetch && isDeviceInteractiveNoKeyguard()) {
			finish();
		}

		if (this.app.isFirstFetch) {
			this.app.isFirstFetch = false;
		}

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The ad manager is fetched before releaseAds, so the displayed ad and the list observers
		// can still be cleaned up through it.
		AvAds adsModel = app.getAvAds();

		app.releaseAds();
		if (adsModel != null) {
			if (adModel != null) {
				adsModel.destroyAd(adModel);
			}

			adsModel.getAdList().removeObservers(this);
		}

		viewModel.setOnWeatherClick(null);
		viewModel.setOnTopicClick(null);
		viewModel.setOnNewsItemClick(null);
		viewModel.setOnBackToAftercall(null);

		// Most teardown runs on a one-task executor. It removes the delayed runnable, stops the
		// watcher, tears down dialogs and the custom view, unregisters broadcasts, counts and
		// persists time, reports no fill and handles the EULA.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(() -> {
			ALog.INSTANCE.d("AftercallActivity", "aftercall onDestroy()");
			if (h != null && unlockRunnable != null) {
				h.removeCallbacks(unlockRunnable);
			}

			if (mHomeKeyWatcher != null) {
				try {
					mHomeKeyWatcher.stopWatching();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}

			if (customView != null) {
				try {
					ALog.INSTANCE.d(CalldoradoCustomView.TAG, "executeOnDestroy()");
					customView.executeOnDestroy();
				} catch (Exception e) {
					ALog.INSTANCE.e(CalldoradoCustomView.TAG, "executeOnDestroy() " +
							"failed", e);
				}
			}

			if (this.mWindowManager != null && this.smsDialogLayout != null) {
				try {
					this.mWindowManager.removeView(this.smsDialogLayout);
					this.smsDialogLayout = null;
				} catch (Exception e) {
					e.printStackTrace();
					this.smsDialogLayout = null;
				}
			}

			ContactApi.getApi().setContact(null, false, "AftercallActivity");

			LocalBroadcastManager.getInstance(this).unregisterReceiver(searchReceiver);
			LocalBroadcastManager.getInstance(this).unregisterReceiver(callLogReceiver);

			// A screen destroyed without stopping counts its final slice, and isHomePressed is set
			// first.
			if (!isStopped) {
				isHomePressed = true;
				accumulateForegroundTime();
			}
			if (totalForegroundTime != 0) {
				persistForegroundTime();
			} else {
				ALog.INSTANCE.d("AftercallActivity", "onDestroy: no total time");
			}
			totalForegroundTime = 0;

			// No-fill stats go out here only if the home-press path has not already sent them.
			if (!isAdFilled && !isNoFillReported) {
				ALog.INSTANCE.d("AftercallActivity", "onDestroy: sending nofill stat");
				CalldoradoStats
						.dispatchCDOEvent(CallerIdActivity.this, "noshow_noactivity");
				CalldoradoStats
						.dispatchCDOEvent(CallerIdActivity.this, "ActivityNoFill");
				IntentUtil.sendFirebaseEventIfPossible(CallerIdActivity.this,
						"noshow_noactivity", "");
			}

			mHomeKeyWatcher.stopWatching();

			LocalBroadcastManager.getInstance(this).unregisterReceiver(darkModeReceiver);

			if (!app.getConfigs().getAftercallConfig().isEulaAccepted()
					&& app.getConfigs().getAftercallConfig().getEulaState() == 1) {
				app.getConfigs().getClientConfig().setEulaTimestamp((System.currentTimeMillis()));
				app.getConfigs().getAftercallConfig().setEulaState(0);
				IntentUtil.sendFirebaseEventIfPossible(this, "WB_User_EULA_Ignored", "");
			}

			CdoNetworkManager.getInstance(this, this)
					.unregisterNetworkListener();
		});
		executor.shutdown();
		// The device-state receivers are unregistered on the main thread before super.onDestroy.
		if (pocketCallReceiver != null) pocketCallReceiver.unregister(this);
		if (aftercallReceiver != null) aftercallReceiver.unregister(this);
		super.onDestroy();
	}

	/**
	 * Puts a fixed key into the bundle before saving; an IllegalStateException from saving is
	 * swallowed.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		ALog.INSTANCE.d("AftercallActivity", "onSaveInstanceStateCalled");
		try {
			outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
					"WORKAROUND_FOR_BUG_19917_VALUE");
			super.onSaveInstanceState(outState);
		} catch (final IllegalStateException ignored) {
		}
	}

	/**
	 * Sends an SMS with the given text to the aftercall's phone number using the default
	 * SmsManager, if the SIM is ready and the SEND_SMS permission is granted.
	 *
	 * @param pSMSText The text that needs to be sent as a SMS
	 */
	public void sendSms(String pSMSText) {
		// A manual search first turns the "searchNumber" extra into phoneNumber, then the number,
		// text and SIM state are checked before sending.
		if (isManualSearch && this.getIntent().getStringExtra("searchNumber") != null) {
			phoneNumber =
					TelephonyUtil.getPhoneNo(getApplicationContext(),
							getIntent().getStringExtra("searchNumber"), search, null, false
					);
		}

		String errorMessage = "";
		ALog.INSTANCE.d("AftercallActivity", "sms'ing number: " + phoneNumber);
		if (phoneNumber != null && phoneNumber.length() > 0 && pSMSText != null
				&& pSMSText.length() > 0) {

			TelephonyManager telMgr =
					(TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			int simState = telMgr.getSimState();
			ALog.INSTANCE.d("AftercallActivity",
					"handleSMS: phoneNumber for SMS" + phoneNumber
			);
			// Only these five SIM states block sending; any other state, such as ready, goes on to
			// the permission check.
			switch (simState) {
				case TelephonyManager.SIM_STATE_PIN_REQUIRED:
					errorMessage = "SIM_STATE_PIN_REQUIRED";
					break;

				case TelephonyManager.SIM_STATE_PUK_REQUIRED:
					errorMessage = "SIM_STATE_PUK_REQUIRED";
					break;

				case TelephonyManager.SIM_STATE_ABSENT:
					errorMessage = "SIM_STATE_ABSENT";
					break;

				case TelephonyManager.SIM_STATE_UNKNOWN:
					errorMessage = "SIM_STATE_UNKNOWN";
					break;

				case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
					errorMessage = "SIM_STATE_NETWORK_LOCKED";
					break;
			}
		} else {
			errorMessage = "MISSING PHONE NUMBER OR MESSAGE";
		}

		if (!errorMessage.equals("")) {
			ALog.INSTANCE.d("AftercallActivity",
					"We could not send a sms due to error: " +
							errorMessage);
			showSmsError(errorMessage);
			return;
		}

		// Without SEND_SMS, nothing is sent and no message appears.
		if (PermissionObject.isPermissionGranted(this, "android.permission.SEND_SMS")) {
			String phoneNumber = this.phoneNumber;
			SmsManager smsManager = SmsManager.getDefault();
			// Long text is split into parts and sent as one multipart message, with no delivery
			// callbacks.
			ArrayList<String> parts = smsManager.divideMessage(pSMSText);

			smsManager.sendMultipartTextMessage(phoneNumber, null, parts, null, null);
			SnackbarUtil.showSnackbar(this, rootLayout,
					LocalizedStrings.getInstance(this).smsSentMessage);
		}
	}

	/**
	 * Adds the time since the last resume to the total foreground time.
	 */
	public void accumulateForegroundTime() {

		// Example: resumed at 10,000 ms and paused at 14,500 ms elapsed, so 4.5 seconds are added
		// to the total.
		pauseTimestamp = SystemClock.elapsedRealtime();


		ALog.INSTANCE.d("AftercallActivity", "executeOnPause: " + pauseTimestamp + " : " + resumeTimestamp);
		lastForegroundDelta = (pauseTimestamp - resumeTimestamp);
		ALog.INSTANCE.d("AftercallActivity", "executeOnPause: " + lastForegroundDelta / 1000.0);

		double totalForegroundDeltaInSec = lastForegroundDelta / 1000.0;
		ALog.INSTANCE.d(
				"AftercallActivity",
				"executeOnPause: totalForgroundTimeInSec = " + totalForegroundDeltaInSec);
		ALog.INSTANCE.d(
				"AftercallActivity",
				"executeOnPause: total time before " + totalForegroundTime);

		totalForegroundTime += totalForegroundDeltaInSec;
		ALog.INSTANCE.d("AftercallActivity",
				"executeOnPause: total time after " + totalForegroundTime);

	}

	/**
	 * Save the updated foreground time to shared preferences
	 */
	void persistForegroundTime() {
		// Writes the total seconds as a float with commit, so it is written synchronously, even on
		// the executor threads that call it. Example: 1.5 s becomes 1500 ms, which exceeds 1200
		// and, when opened from a notification, sends the notification event.
		SharedPreferences.Editor edit = timePrefs.edit();
		edit.putFloat("TotalForegroundTime", (float) totalForegroundTime);

		edit.commit();

		ALog.INSTANCE.d("AftercallActivity", "executeOnPause: " + totalForegroundTime * 1000);
		double eventSenderTime = totalForegroundTime * 1000;
		ALog.INSTANCE.d("AftercallActivity", "eventSender total time: " + (int) eventSenderTime);

		if (eventSenderTime > 1200 && getIntent() != null && isFromNotification) {
			ALog.INSTANCE.d("AftercallActivity", "eventSender: send aftercall");
			CalldoradoStats.dispatchCDOEvent(this, "ad_shown_1200ms_after_notification");
		} else {
			ALog.INSTANCE.d("AftercallActivity", "eventSender: timespent was not long enough or not from notification ");
		}
	}

	/**
	 * Intentionally empty; the listener is unregistered in onDestroy.
	 */
	@Override
	public void onNetworkAvailable() {
	}

	public interface CustomSmsCallback {
		void onSmsChosen(String text);

		void onCancel2();
	}
}
