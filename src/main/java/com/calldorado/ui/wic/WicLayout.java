/*
 * Builds and runs an overlay popup shown during a phone call. Its upper part shows the caller name
 * and number, a call timer, a searching text or a search box, and its lower strip holds one button
 * per feature page. Phone-state callbacks, a shared-preference change to "search" and the search
 * callbacks all lead to setupLayout, which picks one of three display states in getState and then
 * updates visibility, colors and icons. Clicking a feature button puts that feature's view into a
 * second WindowManager window, which can be dragged vertically and is closed with its back button
 * or a key event. A handler loop that runs once a second updates the call duration and asks the
 * controller to destroy the popup once the phone is idle.
 */
package com.calldorado.ui.wic;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.appvestor.android.stats.CalldoradoStats;
import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.configs.Configs;
import com.calldorado.search.Search;
import com.calldorado.search.data_models.Item;
import com.calldorado.search.manual_search.CDOSearchProcessListener;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.ui.shared_wic_aftercall.FeatureViews;
import com.calldorado.ui.shared_wic_aftercall.viewpager.CalldoradoFeatureView;
import com.calldorado.ui.shared_wic_aftercall.viewpager.CalldoradoStaticFeatureView;
import com.calldorado.ui.shared_wic_aftercall.viewpager.WicAftercallViewPager;
import com.calldorado.ui.views.CircleImageView;
import com.calldorado.ui.views.ContactImageLoader;
import com.calldorado.ui.views.custom.BoundedScrollView;
import com.calldorado.ui.views.custom.CdoSearchView;
import com.calldorado.ui.views.custom.CustomConstraintLayout;
import com.calldorado.util.AppUtils;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.DeviceUtil;
import com.calldorado.util.TelephonyUtil;
import com.calldorado.util.ViewUtil;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.LocalizedStrings;
import unnamed.PhoneState;
import unnamed.ViewTranslationCompat;

public class WicLayout implements SharedPreferences.OnSharedPreferenceChangeListener,
        PhoneState.StateListener {

    private static final String TAG = "WicLayout";
    /**
     * Records the screen that updateViewsVisibility last showed, using the same codes as getState:
     * 0 searching, 1 result, 2 search box. It stays -1 until the first of these screens is shown.
     */
    private int viewState = -1;
    private Context context;
    private CdoSearchView searchView;
    /**
     * Cleared by the first successful search and never set back to true in this class.
     */
    private boolean searchPending = true;
    /**
     * Makes onTextChanged dispatch the typing event at most once for this layout.
     */
    private boolean shouldTrackTyping = true;
    private ContactImageLoader contactImageLoader;
    private CircleImageView contactImageView;
    /**
     * Created with the no-argument constructor, so it uses the looper of the thread that
     * constructs this layout. The call timer loop is posted on it, and destroy removes the loop
     * from it.
     */
    private Handler handler = new Handler();
    /**
     * -1 means the start time is not known yet. The timer loop reads it from the phone state the
     * first time it needs it.
     */
    public long callStartTime = -1L;

    private WicLayoutBase.FocusListener focusListener;
    private ProgressBar progressBar;
    private TextView searchingText;
    /**
     * Set once the user sends a search from the search box. After that, getState skips both checks
     * that would show the search box again.
     */
    private boolean hasUserSearched = false;
    /**
     * True between onSearchSent and either onSearchSuccess or onSearchFailed. While it is set,
     * getState returns the searching state unless an earlier check decides first.
     */
    private boolean searchInProgress = false;

    private WindowManager windowManager;
    private WindowManager.LayoutParams windowLayoutParams;

    private ColorCustomization colorCustomization;
    private boolean isInitialized = false;
    /**
     * Filled in setupContactImage with the start-of-call label and the time in HH:mm.
     */
    String dateTimeText = "";
    private WICController wicController;
    /**
     * Lets the first onTextChanged callback pass without counting it as typing.
     */
    private boolean firstTextChange = false;
    private boolean hasContactPermissionChecked = false;

    private ViewGroup rootLayout;
    private ConstraintLayout contentLayout;
    private ImageView upperBackground;
    private ImageView upperBackButton;
    private FrameLayout contactImageContainer;
    private LottieAnimationView upperAnimationView;
    private TextView upperHeaderText;
    private TextView upperBodyText;
    private ScrollView lowerScrollView;
    private HorizontalScrollView lowerHorizontalScrollView;

    /**
     * Shared by showComponents and hideComponents. Each call clones a fresh layout resource into
     * it before applying it, so no constraints carry over from the previous mode.
     */
    private ConstraintSet constraints = new ConstraintSet();
    boolean componentsShown = false;
    private boolean searchShownLogged = false;
    /**
     * The minimized state this layout last applied. updateMinimizedState compares it with the
     * controller's state so the constraint sets are swapped only when the state changes.
     */
    boolean isMinimized;
    private LinearLayout actionRecycler;
    private ImageView nativeButtonIcon;
    private int upperWidth = 0;
    private int upperHeight = 0;

    private FeatureViews featureViews;
    private BoundedScrollView featureContainer;

    private CustomConstraintLayout revealedView;
    private WindowManager.LayoutParams revealLayoutParams;
    private LinearLayout revealLayoutBack;
    private ImageView searchButtonHidden;

    private PhoneState phoneStateData;
    private Search search;

    private boolean isPrivateNumber = false;
    private boolean callerIdEnabled = true;

    /**
     * Set to false when READ_CALL_LOG is not granted. getState then shows the search box for an
     * incoming call the user has not searched yet, and the 3-second private-number check in
     * initViews is skipped.
     */
    private boolean shouldHaveNumber = true;
    private ArrayList<WicActionButton> actionButtons = new ArrayList<>();

    /**
     * Used by addFeatureToContainer to refresh an action tab's icon. Each button's click handler
     * points it at the clicked button before calling that method.
     */
    private WicActionButton actionButton;
    /**
     * Stays false until initViews has wired up every view; setupLayout does nothing while it is
     * false.
     */
    private boolean isSetUp = false;
    /**
     * revealView advances it modulo 6, so it cycles through 0 to 5.
     */
    int animationIndex = 0; // 6 total animations
    /**
     * Share of the screen width, in percent, given to the main popup's root view.
     */
    private static int POPUP_WIDTH_PERCENT = 96;
    private boolean unusedFlag = false;
    /**
     * Set by setupTexts once the body text should show the running duration instead of a number.
     * While it is false, the timer loop only reschedules itself.
     */
    private boolean callTimerActive = false;
    /**
     * Runs once a second on handler from setupContactImage onward. It stops only through the idle
     * branch or through destroy removing it from the handler.
     */
    Runnable callTimerRunnable = new Runnable() {
        @Override
        public void run() {
            // The idle check comes first and does not repost, so this is the only path that ends
            // the loop without destroy().
            if (phoneStateData.getPhoneState() == TelephonyManager.CALL_STATE_IDLE) {
                // The idle check comes before any reposting, so the loop ends here and the popup
                // is destroyed as soon as the call is over.
                wicController.destroy(true, TAG);
                return;
            }

            if (!callTimerActive) {
                //Call is not active yet. Wait another second
                handler.postDelayed(this, 1000);
            } else {
                // Loaded lazily. The local variable of the same name in setupContactImage shadows
                // this field, so the field is first set here.
                if (callStartTime == -1L) {
                    callStartTime = CalldoradoApplication.getInstance(context).getPhoneState()
                            .getTimeWhenCallInitiated();
                }
                try {
                    // Example: 125000 ms since the call started gives 125 seconds. The loops below
                    // leave 0 hours, 2 minutes and 5 seconds, which show as "02:05" after the
                    // duration label.
                    long timeStarted = (System.currentTimeMillis() - callStartTime);
                    int timeInSeconds = (int) timeStarted / 1000;


                    int hours = 0;
                    // Repeated subtraction instead of division. Whole hours are taken out first,
                    // so the minute loop only ever sees a remainder under 3600 seconds.
                    while (timeInSeconds >= 3600) {
                        hours++;
                        timeInSeconds = timeInSeconds - 3600;
                    }

                    int minutes = 0;
                    while (timeInSeconds >= 60) {
                        minutes++;
                        timeInSeconds = timeInSeconds - 60;
                    }

                    int seconds = timeInSeconds;

                    // Pads to two digits: 0 becomes "00", 7 becomes "07", and 42 stays "42".
                    // Seconds below use the same rule.
                    String min = "";
                    if (minutes <= 0) {
                        min = "00";
                    } else if (minutes < 10)
                        min = "0" + minutes;
                    else
                        min = "" + minutes;

                    String sec = "";
                    if (seconds <= 0) {
                        sec = "00";
                    } else if (seconds < 10)
                        sec = "0" + seconds;
                    else
                        sec = "" + seconds;
                    // Checked again so that nothing is written if the flag has changed since the
                    // outer branch.
                    if (callTimerActive) {
                        upperBodyText.setText(LocalizedStrings.getInstance(context).callDurationLabel + " " + min + ":" + sec);
                        if (upperBodyText.getLineCount() > 1) {
                            upperBodyText.setText(LocalizedStrings.getInstance(context).callDurationLabel + " " + min + ":" + sec);
                        }
                    }
                } catch (Exception e) {

                } finally {
                    // In finally, so the loop keeps running even when formatting or setText
                    // throws.
                    handler.postDelayed(this, 1000);
                }
            }
        }
    };

    /**
     * Used by the search callbacks to post setupLayout to the looper of the thread that
     * constructed this layout.
     */
    Handler searchHandler = new Handler();

    /**
     * Window position and raw touch position recorded on ACTION_DOWN in the reveal drag listener.
     * Each move computes its offset from these values.
     */
    private int dragStartWindowY, dragStartWindowX;
    private float dragStartRawY, dragStartRawX;
    /**
     * dragLockedX is set once horizontal travel passes dragThreshold and then stops vertical
     * moves. dragLockedY is set once vertical travel passes dragThreshold, then stops horizontal
     * translation and resets it to zero.
     */
    private boolean dragLockedX = false;
    private boolean dragLockedY = false;
    private int dragThreshold;

    /**
     * Set during a move when the revealed view sits exactly at the status bar, or when its bottom
     * reaches the display height.
     */
    private boolean draggedToTop = false;
    private boolean draggedToBottom = false;

    /**
     * Reused on every touch event to read the current screen height.
     */
    DisplayMetrics displayMetrics = new DisplayMetrics();
    private int screenHeightPixels;
    private int displayHeight;

    /**
     * Swallows any exception from unrevealView, so callers can dismiss without checking state
     * first.
     */
    public void dismissReveal() {
        try {
            unrevealView();
        } catch (Exception e) {
        }
    }

    /**
     * Stores the params and then applies size, gravity and position to them at once. This does
     * nothing if rootLayout is not yet set.
     */
    public void setWindowLayoutParams(WindowManager.LayoutParams wmParams) {
        windowLayoutParams = wmParams;
        updateWindowParams();
    }

    /**
     * revealView and unrevealView add and remove the revealed window through this manager, so it
     * must be set before a feature is opened.
     */
    public void setWindowManager(WindowManager wm) {
        windowManager = wm;
    }

    /**
     * Besides closing the revealed window, it passes an empty page name so no feature page stays
     * active.
     */
    public void hideAndClearSearch() {
        unrevealView();
        featureViews.navigateToPage("");
    }

    // -------------------------------------
    //  Create the layout for the CallerIdWic
    // -------------------------------------


    /**
     * Updates the visibility, colors and icons of the wic.
     * Destroys the wic if the phone is idle or the number is an emergency number.
     */
    public void setupLayout() {
        // setupLayout can be called from posted phone-state or search callbacks before initViews
        // has finished. This guard keeps those calls from reaching views that are not set up yet.
        if (!isSetUp)
            return;

        boolean isEmergencyNumber = false;
        // The emergency check uses the app's country ISO together with the current phone number.
        if (TelephonyUtil.isEmergenzyNumber(CalldoradoApplication.getInstance(context).getCountryIso(), phoneStateData.getPhoneNumber())) {
            isEmergencyNumber = true;
        }
        // An idle phone or an emergency number ends the popup here, before any view is updated.
        if (phoneStateData.getPhoneState() == TelephonyManager.CALL_STATE_IDLE || isEmergencyNumber) {
            wicController.destroy(true, "PhoneStateListener");
            return;
        }

        ALog.INSTANCE.d(TAG, "setupLayout: Search: " + search + "\nPhoneStateData: " + phoneStateData);

        // Visibility comes first, because it also swaps the minimized or expanded constraints.
        // Colors and icons are then applied to the views that are visible.
        updateViewsVisibility();
        setupColors();
        setupIcons();
    }

    /**
     * Updates the size and position of the window
     */
    public void updateWindowParams() {
        // Both the window params and the root view are needed. Either can arrive first, because
        // setWindowLayoutParams and setRootLayout are called separately.
        if (windowLayoutParams == null || rootLayout == null) {
            return;
        }

        // The root view goes back to wrap-content, which replaces the 96-percent width set in
        // initViews.
        rootLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        rootLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        rootLayout.requestLayout();

        // The window hugs the right screen edge, and y is an offset from the vertical centre.
        windowLayoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        windowLayoutParams.windowAnimations = android.R.style.Animation_Translucent;

        // After the first showing, the popup reopens at the vertical position saved in the config.
        if (!CalldoradoApplication.getInstance(context).getConfigs().getWicConfig().isFirstTimeWic()) {
            windowLayoutParams.y = CalldoradoApplication.getInstance(context).getConfigs().getWicConfig().getCfgWindowLastWICLocation();
        }

        // A 6 dp inset keeps the window off the right edge on devices that DeviceUtil reports as
        // edge devices.
        if (DeviceUtil.isEdgeDevice()) {
            windowLayoutParams.x = CustomizationUtil.dpToPx(context, 6);
        } else {
            windowLayoutParams.x = 0;
        }
    }

    /**
     * Gives access to the inflated main layout.
     */
    protected ViewGroup getRootLayout() {
        return rootLayout;
    }

    /**
     * Gives access to the separate window that holds the opened feature.
     */
    protected ViewGroup getRevealedView() {
        return revealedView;
    }


    /**
     * Replaces the main view that updateWindowParams resizes.
     */
    public void setRootLayout(ViewGroup rootLayout) {
        this.rootLayout = rootLayout;
    }

    /**
     * Tints the background of the lower part depending on dark mode
     */
    public void updateBackgroundTint() {
        // When search on the popup is disabled, the lower strip keeps its default background.
        if (!callerIdEnabled) {
            return;
        }
        Drawable lowerBackgroundDrawable = lowerScrollView.getBackground();

        if (CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().isDarkModeUI()) {
            // wrap and mutate give this drawable its own tint state, so the tint does not spread
            // to other views that share the same drawable resource.
            DrawableCompat.setTint(DrawableCompat.wrap(lowerBackgroundDrawable).mutate(), CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor());

        } else {
            DrawableCompat.setTint(DrawableCompat.wrap(lowerBackgroundDrawable).mutate(),
                    CalldoradoApplication.getInstance(context).getColorCustomization().getWicBackgroundColor(false));
        }
        lowerScrollView.setBackground(lowerBackgroundDrawable);
    }

    // -------------------------------------
    //       Wic listener / controller
    // -------------------------------------

    /***
     * Should be called if the wic is destroyed.
     * Removes the phone state listener and stops the call timer
     */
    protected void destroy() {
        // Clears the phone state listener first and then stops the timer loop. The loop's idle
        // check can also reach the controller's destroy on its own.
        ALog.INSTANCE.d(TAG, "destroy()");
        phoneStateData.setStateListener(null);
        if (handler != null) {
            handler.removeCallbacks(callTimerRunnable);
        }
    }

    /**
     * This listener function listens on shared preferences: it updates layout and views if search changes
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        ALog.INSTANCE.d(TAG, "onSharedPreferenceChanged: " + key);
        // Only the "search" key is handled; every other preference key is ignored.
        switch (key) {

            case "search":
                // Reads the latest search result, updates this layout and then updates the feature
                // pages from the same result.
                search = CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().getSearch();
                setupLayout();
                featureViews.updateViews(search);
                break;
        }
    }

    /**
     * This listener function listens on phone states: it updates layout and views if a phone state changes
     */
    @Override
    public void onStateChanged(PhoneState phoneStateData) {
        ALog.INSTANCE.d(TAG, "onPhoneStateDataChanged: " + phoneStateData);
        // Stored right away, so getState and setupTexts read the new state when the posted block
        // runs.
        this.phoneStateData = phoneStateData;
        // Posted to the main looper because views may only be changed on the UI thread, while this
        // callback may arrive on another thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            setupLayout();
            if (isSetUp) {
                setupActions();
            }
        });

    }

    public void refreshFeatureViews() {
        // Only native feature pages are placed. Each call to addFeatureToContainer empties the
        // container first, so with several native pages only the last one stays shown.
        for (CalldoradoFeatureView feature : featureViews.getPages()) {
            if (feature.isNativeView) {
                addFeatureToContainer(feature);
            }
        }
    }

    // -------------------------------------
    //  Creating, inflating and initialising all views and subviews
    // -------------------------------------

    /**
     * The entry point of the layout
     * Creates the feature views, search view, upper and lower part of the layout
     *
     * @param context of the CallerIdWic
     */
    public WicLayout(Context context, boolean isOverlayWic, WicLayoutBase.FocusListener focusListener) {
        // The controller is read before initViews, which needs it for the back-button click and
        // the initial minimized flag.
        ALog.INSTANCE.d(TAG, "WicLayout");
        this.context = context;
        this.focusListener = focusListener;

        wicController = CalldoradoApplication.getInstance(context).getWicController();

        initViews();
    }

    private void initViews() {
        // Inflating through the theme wrapper makes the layout's theme attributes resolve against
        // the app theme, whatever theme the given context has.
        Context contextTheme = new ContextThemeWrapper(context, R.style.CdoAppTheme);

        search = CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().getSearch();
        // From here on, search updates in the communication preferences reach
        // onSharedPreferenceChanged.
        CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().getPrefs().registerOnSharedPreferenceChangeListener(this);
        // Registers this layout for phone-state callbacks. phoneStateData is only ever assigned in
        // onStateChanged, so it must have been delivered before setupContactImage and the number
        // check below run.
        CalldoradoApplication.getInstance(context).getPhoneState().setStateListener(this);

        // Inflated without a parent, so the caller decides where the view is attached. The width
        // is 96 percent of the screen, for example 1036 px on a 1080 px wide display.
        rootLayout = (ViewGroup) LayoutInflater.from(contextTheme)
                .inflate(R.layout.cdo_new_wic_layout, null);
        rootLayout.setLayoutParams(new ConstraintLayout.LayoutParams(
                percentOfScreenWidth(context, POPUP_WIDTH_PERCENT),
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        //Main parts
        contentLayout = rootLayout.findViewById(R.id.root_view);
        colorCustomization = CalldoradoApplication.getInstance(context).getColorCustomization();
        //Upper part
        upperBackground = rootLayout.findViewById(R.id.wic_upper_bg);
        upperBackButton = rootLayout.findViewById(R.id.wic_upper_back_btn);
        upperAnimationView = rootLayout.findViewById(R.id.wic_upper_imageview);
        upperHeaderText = rootLayout.findViewById(R.id.wic_upper_textview_header);
        upperBodyText = rootLayout.findViewById(R.id.wic_upper_textview_body);

        lowerScrollView = rootLayout.findViewById(R.id.wic_lower_holder);
        lowerHorizontalScrollView = rootLayout.findViewById(R.id.wic_lower_holder_h);
        actionRecycler = rootLayout.findViewById(R.id.wic_lower_recycleview);
        nativeButtonIcon = rootLayout.findViewById(R.id.wic_lower_native_btn);

        //Search view
        searchView = rootLayout.findViewById(R.id.searchview_wic);
        searchingText = rootLayout.findViewById(R.id.textView_searching);

        contactImageContainer = rootLayout.findViewById(R.id.contact_image_container);
        progressBar = rootLayout.findViewById(R.id.progress_new_wic);

        searchButtonHidden = rootLayout.findViewById(R.id.imageView_search_btn_hidden);

        //get height and width of upper part
        upperHeight = upperBackground.getLayoutParams().height;
        upperWidth = upperBackground.getLayoutParams().width;

        upperBackButton.setOnClickListener(view ->
                wicController.minimizeOrExpand()
        );
        // Starts as the opposite of the controller's state. The first updateMinimizedState call
        // then sees a change and applies one of the two constraint sets.
        isMinimized = !wicController.isMinimized();

        // Read before updateBackgroundTint and setupActions, because both depend on it.
        callerIdEnabled = CalldoradoApplication.getInstance(context)
                .getConfigs()
                .getWicConfig()
                .isSearchOnWicEnabled();
        searchingText.setText(LocalizedStrings.getInstance(context).searching);
        upperHeaderText.setSelected(true);

        // Without the READ_CALL_LOG permission the number is not expected
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) !=
                PackageManager.PERMISSION_GRANTED) {
            shouldHaveNumber = false;
        }

        // Order matters. featureViews must exist before setupActions iterates its pages, and the
        // reveal view must exist before any feature can be placed in it.
        updateBackgroundTint();
        initFeatureViews();
        setupRevealView();
        setupActions();

        setupContactImage();
        setupSearchListener();

        // For an incoming call whose number is still empty, the number is checked again after 3
        // seconds. If it is still empty after normalization, the call is marked private, which
        // makes getState return the result state.
        if (TextUtils.isEmpty(phoneStateData.getPhoneNumber()) && phoneStateData.isIncomingCall()) {

            // Posted on a Handler bound to the constructing thread's looper, like the other
            // handlers in this class.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (
                            shouldHaveNumber
                                    && TextUtils.isEmpty(TelephonyUtil.normalizePhone(phoneStateData.getPhoneNumber()))) {
                        isPrivateNumber = true;
                        setupLayout();
                    }
                }
            }, 3000);
        }

        // Set only after every view is wired up, so this setupLayout call is the first one that
        // does any work.
        isSetUp = true;
        setupLayout();
    }

    /**
     * Function that initialises the feature views and reloads the wic pages on phone state changes
     */
    private void initFeatureViews() {
        // The focus listener is passed on so feature pages report focus the same way the search
        // view does.
        featureViews = new FeatureViews(context);
        featureViews.setFocusListener(focusListener);

        // Reloads the popup pages on every phone-state change except a change to idle.
        CalldoradoApplication.getInstance(context).getPhoneState().addPhoneStateListener(state -> {
            ALog.INSTANCE.d(TAG, state + "");
            if (CalldoradoApplication.getInstance(context).getPhoneState().getPhoneState() != TelephonyManager.CALL_STATE_IDLE) {
                featureViews.loadWicPages();
            }
        });
    }

    /**
     * This function shows additionaly views
     */
    private void showComponents() {
        ALog.INSTANCE.d(TAG, "showComponents: ");
        componentsShown = true;
        // The vertical layout variant is used in the minimized state, and the action buttons are
        // stacked to match it.
        constraints.clone(context, R.layout.cdo_new_wic_layout_v);
        actionRecycler.setOrientation(LinearLayout.VERTICAL);
        final Transition transition = new ChangeBounds();
        transition.setInterpolator(new LinearInterpolator());
        transition.setDuration(200);
        // beginDelayedTransition must run before applyTo. The constraint change is then animated
        // as a 200 ms linear bounds change instead of jumping.
        TransitionManager.beginDelayedTransition(contentLayout, transition);
        constraints.applyTo(contentLayout);
    }

    /**
     * This function hides additionaly views
     */
    private void hideComponents() {
        ALog.INSTANCE.d(TAG, "hideComponents: ");
        componentsShown = false;
        // Restores the default horizontal constraints and button row for the expanded state.
        constraints.clone(context, R.layout.cdo_new_wic_layout);
        actionRecycler.setOrientation(LinearLayout.HORIZONTAL);

        final Transition transition = new ChangeBounds();
        transition.setInterpolator(new LinearInterpolator());
        transition.setDuration(200);
        TransitionManager.beginDelayedTransition(contentLayout, transition);

        // Scrolls the lower holder back to its start before the new constraints are applied.
        lowerScrollView.fullScroll(ScrollView.FOCUS_LEFT);
        constraints.applyTo(contentLayout);
    }


    /**
     * Inflates and sets up the revealed view that holds the selected feature
     */
    private void setupRevealView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, because it is added later as its own window in revealView.
        revealedView = (CustomConstraintLayout) inflater.inflate(R.layout.cdo_wic_revealed_view_anim, null);
        revealedView.setLayoutParams(new ConstraintLayout.LayoutParams(
                percentOfScreenWidth(context, 100),
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        featureContainer = revealedView.findViewById(R.id.feature_container);
        featureContainer.setBackgroundColor(colorCustomization.getBackgroundColor());
        // Passes a maximum height of 350 to the bounded scroll container.
        featureContainer.setMaxHeight(350);

        revealLayoutBack = revealedView.findViewById(R.id.reveal_layout_back);
        revealLayoutBack.setBackgroundColor(colorCustomization.getToolbarColor());

        ((ImageView) revealedView.findViewById(R.id.reveal_layout_back_btn))
                .setColorFilter(colorCustomization.getFeatureViewCloseColor());
        // The wrapper, not the icon, receives the clicks and shows the circular ripple in the
        // accent color.
        View backbuttonWrapper = revealedView.findViewById(R.id.reveal_layout_back_btn_wrapper);

        revealedView.findViewById(R.id.reveal_layout_back_btn).setBackground(
                ViewUtil.changeDrawableColor(revealedView.findViewById(R.id.reveal_layout_back_btn)
                        .getBackground(), colorCustomization.getAccentColor(context)));
        ViewUtil.setCircularRipple(context, backbuttonWrapper, colorCustomization.getAccentColor(context));
        // Closing also clears the active feature page, which matches hideAndClearSearch.
        backbuttonWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                unrevealView();
                //Clear feature view section
                featureViews.navigateToPage("");
            }
        });

        // Must run after revealLayoutBack has been found, because the drag listener is attached to
        // it.
        setupRevealTouchListener();

        // Full screen width and wrap content height.
        revealLayoutParams = new WindowManager.LayoutParams(
                DeviceUtil.getScreenWidth(context)
                , ViewGroup.LayoutParams.WRAP_CONTENT
                , WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                , WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                , PixelFormat.TRANSLUCENT
        );

        // Only logs when the window is attached or detached.
        revealedView.addOnAttachStateChangeListener(
                new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {

                        ALog.INSTANCE.d(TAG, "onViewAttachedToWindow: ");

                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {

                        ALog.INSTANCE.d(TAG, "onViewDetachedFromWindow: ");
                    }
                });


        // Any key event closes the revealed window. Returning false leaves the event unconsumed.
        revealedView.setOnKeyEventListener(event -> {
            unrevealView();
            return false;
        });

    }

    /**
     * Hides the full screen layout and replaces the textviews, image and search with the dropdowned view
     * The dropdowned view is populated with the selected feature (features, default feature)
     */
    private void revealView() {
        // The main content is hidden while the feature window is shown, so only one of them is
        // visible at a time.
        contentLayout.setVisibility(View.GONE);

        WindowManager.LayoutParams params = revealLayoutParams;
        // The feature window opens at the main popup's current vertical offset. This reads
        // windowLayoutParams, so setWindowLayoutParams must have been called first.
        params.y = windowLayoutParams.y;
        params.windowAnimations = android.R.style.Animation_InputMethod;
        // The index is advanced on every reveal.
        animationIndex = (animationIndex + 1) % 6;

        // WindowManager throws IllegalStateException when the view is already added. That case is
        // caught, so a second reveal keeps the existing window.
        try {
            windowManager.addView(revealedView, params);
        } catch (IllegalStateException e) {
        }

        revealedView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the dropdowned area and replaces it with the full screen layout.
     */
    private void unrevealView() {
        ALog.INSTANCE.d(TAG, "unrevealView: ");
        // Shows the main content again before the feature window is removed.
        contentLayout.setVisibility(View.VISIBLE);

        revealLayoutParams.windowAnimations = android.R.style.Animation_InputMethod;
        // removeView throws IllegalArgumentException when the view is not attached, which is the
        // case when the window was never revealed. That case is caught here.
        try {
            if (revealedView != null) {
                windowManager.removeView(revealedView);
            }
        } catch (IllegalArgumentException e) {
        }
        revealedView.setVisibility(View.GONE);
    }


    // -------------------------------------
    //  Start actions
    // -------------------------------------

    /**
     * Sets up all the actions and features available for this wic
     */
    private void setupActions() {
        try {
            // The app icon arrives asynchronously and is drawn with 6 dp rounded corners on the
            // native button.
            AppUtils.getAppIconAsync(context, bitmap -> {
                nativeButtonIcon.setImageBitmap(ViewUtil.getRoundCornerBitmap(bitmap, CustomizationUtil.dpToPx(context, 6)));
            });
            // Buttons are rebuilt from scratch on each call, so calling this after every
            // phone-state change leaves no duplicate buttons.
            actionButtons.clear();
            actionRecycler.removeAllViews();

            // Read from the config for the loop below. setupTexts reads the config value again.
            callerIdEnabled = CalldoradoApplication.getInstance(context)
                    .getConfigs()
                    .getWicConfig()
                    .isSearchOnWicEnabled();

            ALog.INSTANCE.d(TAG, "setupActions");

            // Pages that should not show and native pages get no button. When search on the popup
            // is disabled, no page gets a button.
            for (CalldoradoFeatureView feature : featureViews.getPages()) {
                if (!feature.shouldShow()) {
                    continue;
                }

                if (feature.isNativeView || !callerIdEnabled) {
                    continue;
                }

                ALog.INSTANCE.d(TAG, "setupActions: " + feature.getTabTag());
                // A click makes the field the clicked button, so addFeatureToContainer refreshes
                // that button's icon for action tabs (e.g. the mute state).
                actionButton = new WicActionButton(context, feature, clicked -> {
                    actionButton = clicked;
                    addFeatureToContainer(clicked.getFeatureView());
                });

                // The check uses the total number of pages, not the number of buttons made. With
                // fewer than 4 pages, each button gets weight 1 so the buttons share the row's
                // width evenly.
                if (featureViews.getPages().size() < 4) {
                    actionButton.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            1.0f));
                }

                actionButtons.add(actionButton);
                actionRecycler.addView(actionButton);

            }
            // With no pages at all, the lower holder is taken out of the content layout completely
            // instead of being hidden.
            if (featureViews.getPages().size() < 1) {
                contentLayout.removeView(lowerScrollView);
                lowerScrollView.invalidate();
                return;
            }

            // INVISIBLE, unlike GONE, keeps the holder's space in the layout.
            if (!callerIdEnabled) {

                lowerScrollView.setVisibility(View.INVISIBLE);
                return;
            } else {
                try {
                    lowerScrollView.fullScroll(ScrollView.FOCUS_LEFT);
                } catch (Exception e) {
                    try {
                        ALog.INSTANCE.d(TAG, "setupActions: attempt to fullScroll, exception = " + e);
                    } catch (Exception x) {

                    }
                }
            }

        } catch (Exception e) {

        }
    }


    /**
     * Puts the selected feature into the dropdowned feature container (containing subviews, header, views)
     *
     * @param selectedItem the CalldoradoFeatureView that should be shown inside the dropdownedcontainer
     */
    private void addFeatureToContainer(CalldoradoFeatureView selectedItem) {
        try {

            // The container is emptied before anything else, so it holds at most one feature view
            // at a time.
            featureContainer.removeAllViews();

            // A tab-click stat is dispatched for every selection, including action tabs.
            WicAftercallViewPager.sentTabClickedStat(context, selectedItem, true, false);
            // Action tabs run their action and refresh the button icon, for example to show a new
            // mute state. They never open the revealed window.
            if (selectedItem.isActionTab()) {
                selectedItem.onSelected();
                actionButton.setupIcon();

            }
            View featureRootView = selectedItem.getRootView();
            // A feature without a root view stops here, after its stat and any action have already
            // run.
            if (featureRootView == null) {
                return;
            }
            // Native pages get their own toolbar and close-icon colors; every other page gets the
            // regular feature colors.
            if (selectedItem.isNativeView) {
                revealLayoutBack.setBackgroundColor(colorCustomization.getNativeFieldToolbarColor());
                ((ImageView) revealedView.findViewById(R.id.reveal_layout_back_btn))
                        .setColorFilter(colorCustomization.getNativeFieldCloseColor());
            } else {
                revealLayoutBack.setBackgroundColor(colorCustomization.getToolbarColor());
                ((ImageView) revealedView.findViewById(R.id.reveal_layout_back_btn))
                        .setColorFilter(colorCustomization.getFeatureViewCloseColor());
            }

            // A view can have only one parent. It is detached from wherever it was shown before,
            // because addView would otherwise throw.
            if (!selectedItem.isActionTab()) {
                //detach the view from its old parent first
                if (featureRootView.getParent() != null) {
                    ((ViewGroup) featureRootView.getParent()).removeView(featureRootView);
                }
                //Set active page
                featureViews.navigateToPage(selectedItem.getClass().getSimpleName());

                featureContainer.addView(featureRootView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                revealView();
            }

        } catch (ActivityNotFoundException e) {
            // Only ActivityNotFoundException is caught; it is reported as an event.
            CalldoradoStats.dispatchCDOEvent(context, "NL_ECWicLayout.java_addFeatureToContainer");
        }
    }

    // -------------------------------------
    //  Setup content based on state
    // -------------------------------------


    /**
     * Returns the state the wic should display, will always be one of the following:
     * [0] - searching state
     * [1] - result state
     * [2] - waiting for search state
     *
     * @return what state the wic should display in
     */
    private int getState() {

        ALog.INSTANCE.d(TAG, "getState: " + "shouldHaveNumber: " + shouldHaveNumber + ""
                + "\nisPrrivateNumber: " + isPrivateNumber + "\nhasUserSearched: " + hasUserSearched
                + "\nsearch: " + search + "\nphoneStateData: " + phoneStateData
                + "\nCallerIdEnabled: " + callerIdEnabled);

        // Checks run in order, and the first match wins. A private number or disabled search
        // always shows the result state.
        if (isPrivateNumber || !callerIdEnabled) {
            return 1;
        }

        // Without READ_CALL_LOG, an incoming call shows the search box until the user has
        // searched.
        if (!shouldHaveNumber && !hasUserSearched && phoneStateData.isIncomingCall()) {
            return 2;
        }
        // No search result yet while a number is expected means a lookup is still running, so the
        // searching state is shown.
        if(search == null && shouldHaveNumber){
            return 0;
        }

        // Example: an incoming call with an empty number, no user search and a non-null search
        // result gives state 2, the search box. With a number present, searchInProgress then
        // decides between 0 and 1.
        if (TextUtils.isEmpty(phoneStateData.getPhoneNumber()) && !hasUserSearched && phoneStateData.isIncomingCall()) {
            return 2;
        }


        if (searchInProgress) {
            return 0;
        } else {
            return 1;
        }

    }

    /**
     * Updates what views (eg. search,spinner,text) are shown based on the state the wic is in
     */
    private void updateViewsVisibility() {
        // Called first so the constraints match the controller's state before any texts are shown
        // or hidden.
        updateMinimizedState(); // make sure all the extra components are correct


        // When minimized, only the upper image stays visible, whatever getState would return.
        if (wicController.isMinimized()) {
            hideTextsAndSearch();

        } else {
            // getState only returns 0, 1 or 2, so the three cases cover every result.
            switch (getState()) {

                case 0: {

                    showSearchingScreen();
                    break;
                }
                case 1: {
                    showResultScreen();
                    setupTexts();
                    break;

                }
                case 2: {

                    showSearchScreen();
                    break;
                }


            }
        }
    }

    /**
     * Hides the texts and search shows only upper image
     * Needs to hide them if the wic is minimized
     */
    private void hideTextsAndSearch() {
        // GONE rather than INVISIBLE, so the minimized layout does not keep space for the hidden
        // texts.
        upperHeaderText.setVisibility(View.GONE);
        upperBodyText.setVisibility(View.GONE);
        searchingText.setVisibility(View.GONE);

        searchView.setVisibility(View.GONE);
    }

    /**
     * Makes the result screen visible within the upper part of wic
     * Needs to be shown if there are search results
     */
    private void showResultScreen() {
        ALog.INSTANCE.d(TAG, "setupViewsVisibility: result screen");
        // Only the result screen shows the header and body texts; setupTexts fills them right
        // after this call.
        viewState = 1;
        upperHeaderText.setVisibility(View.VISIBLE);
        upperBodyText.setVisibility(View.VISIBLE);
        searchingText.setVisibility(View.GONE);
        searchView.setVisibility(View.GONE);
    }

    /**
     * Makes the searching text visible within the upper part of wic
     * Needs to be shown while a search is running
     */
    private void showSearchingScreen() {
        ALog.INSTANCE.d(TAG, "setupViewsVisibility: searching screen");
        viewState = 0;
        upperHeaderText.setVisibility(View.GONE);
        upperBodyText.setVisibility(View.GONE);
        searchingText.setVisibility(View.VISIBLE);

        searchView.setVisibility(View.GONE);
    }

    /**
     * Makes the search screen visible within the upper part of wic
     */
    private void showSearchScreen() {
        ALog.INSTANCE.d(TAG, "setupViewsVisibility: search screen");
        viewState = 2;
        upperHeaderText.setVisibility(View.GONE);
        upperBodyText.setVisibility(View.GONE);
        searchingText.setVisibility(View.GONE);

        searchView.setVisibility(View.VISIBLE);
        // The "search shown" event is sent once for each layout: the ringing variant, or the
        // off-hook variant when the call is active.
        if (!searchShownLogged) {
            if (CalldoradoApplication.getInstance(context).getPhoneState().getPhoneState() == TelephonyManager.CALL_STATE_RINGING) {
                CalldoradoStats.dispatchCDOEvent(context, "wic_c_search_shown");
            } else if (CalldoradoApplication.getInstance(context).getPhoneState().getPhoneState() == TelephonyManager.CALL_STATE_OFFHOOK) {
                CalldoradoStats.dispatchCDOEvent(context, "wic_d_search_shown");
            }
            searchShownLogged = true;
        }
    }

    /**
     * Change from full to minimized
     * If the minimized state has not changed it wont override the current state
     */
    private void updateMinimizedState() {
        // Nothing happens unless the controller's state differs from the last applied one. This
        // keeps repeated setupLayout calls from restarting the 200 ms transition.
        if (wicController.isMinimized()) {
            if (!isMinimized) {
                isMinimized = true;
                showComponents();

                updateWindowParams();
                wicController.updateFrameLayout();

                if (!callerIdEnabled) {
                    lowerScrollView.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            // After the constraints change, the window params and the controller's frame are
            // refreshed so the window follows the new size.
            if (isMinimized) {
                isMinimized = false;
                hideComponents();

                updateWindowParams();
                wicController.updateFrameLayout();

                if (!callerIdEnabled) {
                    lowerScrollView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Sets the header and body texts from the native static feature view
     */
    private void setupStaticFeatureTexts() {
        // Every native static page writes its top and bottom texts, so a later page overwrites an
        // earlier one. Each other page logs an error.
        for (CalldoradoFeatureView feature : featureViews.getPages()) {
            if (feature.isNativeView && feature instanceof CalldoradoStaticFeatureView) {
                CalldoradoStaticFeatureView calldoradoStaticFeatureView = (CalldoradoStaticFeatureView) feature;
                upperHeaderText.setText(calldoradoStaticFeatureView.getWicTopText());
                upperBodyText.setText(calldoradoStaticFeatureView.getWicBottomText());
            } else {
                ALog.INSTANCE.e(TAG, "Cannot initialize the static fields. You have to extend CalldoradoStaticFeatureView as your native field.");
            }
        }
    }

    /**
     * Sets up the text in the screen dependent of whether there is an online or offline number
     */
    private void setupTexts() {
        String displayNumber;
        // Read again from the config on every call.
        callerIdEnabled = CalldoradoApplication.getInstance(context)
                .getConfigs()
                .getWicConfig()
                .isSearchOnWicEnabled();
        if (!callerIdEnabled) {
            setupStaticFeatureTexts();
            return;
        }

        // The formatted number is tried first. If normalization gives nothing, the raw number is
        // used instead.
        String normalized = phoneStateData.getFormattedNumber();
        String formatted = TelephonyUtil.normalizePhoneForWic(normalized);
        // in case normalization wont produce a formatted number
        if (TextUtils.isEmpty(formatted)) {
            formatted = TelephonyUtil.normalizePhoneForWic(phoneStateData.getPhoneNumber());
        }
        displayNumber = formatted;

        String wicUpperText;
        String wicLowerText = "";

        // An incoming call that has been answered switches to the timer. While it is still
        // ringing, the body shows the number or the no-number text.
        if (phoneStateData.isIncomingCall()) {
            if (phoneStateData.getPhoneState() == TelephonyManager.CALL_STATE_OFFHOOK) {
                callTimerActive = true;
            } else {
                if (TextUtils.isEmpty(displayNumber)) {
                    wicLowerText = LocalizedStrings.getInstance(context).noNumber;
                } else {
                    wicLowerText = displayNumber;
                }
            }

        } else {
            // An outgoing call with no displayable number switches to the timer; otherwise the
            // number is shown.
            if (TextUtils.isEmpty(displayNumber)) {

                callTimerActive = true;
            } else {
                wicLowerText = displayNumber;
            }
        }

        ALog.INSTANCE.d(TAG, "setupTexts: wicLower = " + wicLowerText + " incoming = "
                + phoneStateData.isIncomingCall() + ", phoneState = " + phoneStateData.getPhoneState() + ", number = " + displayNumber);

        // Only the first result item is used. Its name wins, then the spam label if the search is
        // flagged, and otherwise the unknown-caller text.
        if (search != null && search.getItems() != null && search.getItems().size() > 0) {
            Item item = (Item) search.getItems().get(0);

            if (search.getItems() != null && item != null && item.getName() != null && !item.getName().isEmpty()) {
                wicUpperText = item.getName();
            } else if (search.isFlagged()) {
                wicUpperText = LocalizedStrings.getInstance(context).spamCaller;
            } else {
                wicUpperText = LocalizedStrings.getInstance(context).unknownCaller;
                // Removes every Unicode punctuation character from the unknown-caller text, for
                // example a trailing colon or question mark.
                wicUpperText = wicUpperText.replaceAll("\\p{P}", "");
            }
        } else {
            wicUpperText = LocalizedStrings.getInstance(context).unknownCaller;
            wicUpperText = wicUpperText.replaceAll("\\p{P}", "");

        }
        ALog.INSTANCE.d(TAG, "setupTexts: WicUpper = " + wicUpperText + ", search = " + search);
        upperHeaderText.setText(wicUpperText);

        // Once the timer is active, the body text belongs to the timer loop and is not overwritten
        // here.
        if (!callTimerActive) {
            upperBodyText.setText(wicLowerText);
        }
    }


    /**
     * Sets up the tints and text color for the upper part of the wic + layout for the searchobject
     */
    private void setupColors() {
        // In dark mode, the body text uses the theme text color at alpha 205 out of 255, so it is
        // slightly faded next to the header.
        if (CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().isDarkModeUI()) {
            upperBackground.setBackgroundResource(R.drawable.cdo_new_wic_upper_background_darkmode);
            upperHeaderText.setTextColor(colorCustomization.getTextColor());
            upperBodyText.setTextColor(ColorUtils.setAlphaComponent(
                    colorCustomization.getTextColor(), 205
            ));
        } else {
            upperBackground.setBackgroundResource(R.drawable.cdo_new_wic_upper_bacground);
            upperHeaderText.setTextColor(colorCustomization.getWicTextAndIconColor());
            upperBodyText.setTextColor(colorCustomization.getWicTextAndIconColor());
        }
        // These checks come after the mode-specific colors, so a flagged search always ends with
        // white texts on the spam background.
        if (search != null && search.isFlagged()) {
            upperHeaderText.setTextColor(Color.WHITE);
            upperBodyText.setTextColor(Color.WHITE);
        }

        if (search != null && search.isFlagged()) {
            ALog.INSTANCE.d(TAG, "setSpamState: imagee");
            upperBackground.setBackground(
                    ContextCompat.getDrawable(context, R.drawable.cdo_new_wic_upper_bacground_spam)
            );
        }
    }


    /**
     * Sets up the icons and colours of the upper parts
     * Especially dependent on what state the wic is in (eg. minimized,spam)
     */
    private void setupIcons() {
        int colorToUse;
        // The back-arrow tint is white for a flagged search and the accent color otherwise.
        if (search != null && search.isFlagged()) {
            colorToUse = Color.WHITE;
        } else {
            colorToUse = colorCustomization.getAccentColor(context);
        }
        // The arrow points left when minimized and right when expanded.
        Drawable upperBackArrow = context.getResources().getDrawable(
                (wicController.isMinimized()) ? R.drawable.cdo_ic_cdo_left
                        : R.drawable.cdo_ic_cdo_right);

        contentLayout.findViewById(R.id.wic_upper_back_btn).setBackground(
                ViewUtil.changeDrawableColor(upperBackArrow, colorToUse));

        // Case 0 falls to the default branch, so the searching state shows the spinner animation.
        switch (getState()) {
            case 2/*Search*/ : {
                Drawable searchIcon = context.getResources().getDrawable(
                        R.drawable.cdo_ic_search_light);
                upperAnimationView.setImageDrawable(searchIcon);
                break;
            }
            case 1: /*Finished search*/ {
                // With search disabled, the upper image comes from the native static page, and the
                // last matching page wins.
                if (!callerIdEnabled) {
                    for (CalldoradoFeatureView feature : featureViews.getPages()) {
                        if (feature.isNativeView && feature instanceof CalldoradoStaticFeatureView) {
                            CalldoradoStaticFeatureView calldoradoStaticFeatureView = (CalldoradoStaticFeatureView) feature;
                            upperAnimationView.setImageDrawable(calldoradoStaticFeatureView.getCircleImage());
                        }
                    }
                } else {
                    if (search != null && search.isFlagged()) {
                        Drawable spamIcon = context.getResources().getDrawable(
                                R.drawable.cdo_ic_spam_caller);
                        upperAnimationView.setImageDrawable(spamIcon);
                    } else {
                        // An outgoing call, or an incoming call that is no longer ringing, shows
                        // the contact image. A ringing incoming call plays the incoming-call
                        // animation.
                        if (!phoneStateData.isIncomingCall()) {
                            showContactImage();
                        }else{
                            // Incoming Call
                            if(phoneStateData.getPhoneState() != TelephonyManager.CALL_STATE_RINGING){
                                showContactImage();
                            }else{
                                // playAnimation is skipped while an animation is already running,
                                // so repeated setupLayout calls do not restart it.
                                upperAnimationView.setAnimation(R.raw.cdo_incoming_call);
                                if (!upperAnimationView.isAnimating()) {
                                    upperAnimationView.playAnimation();
                                }
                            }
                        }
                    }
                }
                break;
            }
            default: /*Searching*/{
                upperAnimationView.setAnimation(R.raw.cdo_spinner);
                if (!upperAnimationView.isAnimating()) {
                    upperAnimationView.playAnimation();
                }
            }
        }
    }

    private void showContactImage(){
        // The animation view is hidden so the contact image takes its place in the upper part.
        upperAnimationView.setVisibility(View.GONE);
        contactImageContainer.setVisibility(View.VISIBLE);
        // Binds the avatar from the first item of the current search result.
        contactImageLoader.bind(search, 0);
        // The avatar is detached from any earlier parent first. Calling this again would otherwise
        // throw when the same view is added a second time.
        if (contactImageView.getParent() != null) {
            ((ViewGroup) contactImageView.getParent()).removeView(contactImageView);
        }
        contactImageContainer.addView(contactImageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
    }

    /**
     * Initialising the image view for the contact image, the call time text and the call timer
     */
    private void setupContactImage() {

        int sizeInPx = CustomizationUtil.convertDpToPixel(52, context);

        ViewGroup.LayoutParams imageViewParams = new ViewGroup.LayoutParams(
                sizeInPx,
                sizeInPx
        );
        contactImageLoader = new ContactImageLoader(context);
        contactImageView = contactImageLoader.getAvatarView();

        searchView.setFocusListener(focusListener);


        // This local variable shadows the field of the same name, so the field stays -1 until the
        // timer loop fills it.
        long callStartTime = phoneStateData.getTimeWhenCallInitiated();

        // Uses a 24-hour format with Locale.US digits. A call started at 14:05 gives the start
        // label followed by " 14:05".
        Format timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
        dateTimeText = LocalizedStrings.getInstance(context).callStartedLabel + " " + timeFormat.format(
                callStartTime);



        // Starts the timer loop almost at once. Without the idle check inside the loop, the popup
        // would not close by itself when the call ends.
        handler.postDelayed(callTimerRunnable, 1L);

    }


    /**
     * Setup the loading and the listener for when the user sends a search
     */
    private void setupSearchListener() {
        ALog.INSTANCE.d(TAG, "setupEditText() " + focusListener);

        searchView.setSearchListener(new CDOSearchProcessListener() {
            @Override
            public void onSearchSent() {
                ALog.INSTANCE.d(TAG, "onSearchSent: ");
                // Records in the config that the user searched from the popup.
                CalldoradoApplication.getInstance(context)
                        .getConfigs()
                        .getWicConfig()
                        .setAcAfterSearchFromWic(true);

                // Together these make getState return the searching state until the search
                // succeeds or fails.
                hasUserSearched = true;
                searchInProgress = true;

                // Posted so the layout update runs on the searchHandler thread after the flags are
                // set.
                searchHandler.post(() -> {
                    setupLayout();
                });

                if (CalldoradoApplication.getInstance(context).getPhoneState().getPhoneState() == TelephonyManager.CALL_STATE_RINGING) {
                    CalldoradoStats.dispatchCDOEvent(context, "wic_c_search");
                } else if (CalldoradoApplication.getInstance(context).getPhoneState().getPhoneState() == TelephonyManager.CALL_STATE_OFFHOOK) {
                    CalldoradoStats.dispatchCDOEvent(context, "wic_d_search");
                }
            }

            @Override
            public void onSearchSuccess(boolean searchFromWic) {
                // On success, the next setupLayout sees searchInProgress false and shows the
                // result state with the new search.
                searchPending = false;
                searchInProgress = false;

                searchHandler.post(() -> {
                    setupLayout();
                });
                ALog.INSTANCE.d(TAG, "onSearchSuccess: " + searchFromWic);

                if (CalldoradoApplication.getInstance(context).getPhoneState().getPhoneState() == TelephonyManager.CALL_STATE_RINGING && searchPending) {
                } else if (CalldoradoApplication.getInstance(context).getPhoneState().getPhoneState() == TelephonyManager.CALL_STATE_OFFHOOK) {
                    if (searchPending) {

                    } else {

                    }
                }
            }

            @Override
            public void onSearchFailed(String errorMessage) {
                // On failure, the flag is cleared so the layout leaves the searching state. The
                // search field is not reset.
                searchInProgress = false;

                searchHandler.post(() -> {
                    setupLayout();
                });
                ALog.INSTANCE.d(TAG, "onSearchFailed()");
            }

            @Override
            public void onTextChanged(String s) {
                // The first text change is only recorded, not counted as typing.
                if (!firstTextChange) {
                    firstTextChange = true;
                    return;
                }
                // The typing event is sent only while ringing or off-hook, and at most once.
                if (CalldoradoApplication.getInstance(context).getPhoneState().getPhoneState() == TelephonyManager.CALL_STATE_RINGING && shouldTrackTyping) {
                    CalldoradoStats.dispatchCDOEvent(context, "wic_search_typing");
                    shouldTrackTyping = false;
                } else if (CalldoradoApplication.getInstance(context).getPhoneState().getPhoneState() == TelephonyManager.CALL_STATE_OFFHOOK && shouldTrackTyping) {
                    CalldoradoStats.dispatchCDOEvent(context, "wic_search_typing");
                    shouldTrackTyping = false;
                }
            }
        });
    }

    /**
     * Returns the given percentage of the screen width in pixels
     */
    public static int percentOfScreenWidth(Context context, int percentageOfFullWidth) {
        // Reads the default display's metrics on every call instead of caching them.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        // Integer arithmetic rounds down. For example, 1080 px at 96 percent gives 103680 / 100 =
        // 1036 px.
        return width * percentageOfFullWidth / 100;
    }

    /**
     * Lets the user drag the revealed view within the screen bounds
     */
    private void setupRevealTouchListener() {
        revealLayoutBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches are ignored, and not consumed, until the controller has a layout base
                // and a window manager has been set.
                if (CalldoradoApplication.getInstance(context).getWicController().getWicLayoutBase() != null && windowManager != null) {

                    // The 50 dp threshold, the display height and the screen height are read again
                    // on every event, so a rotation is picked up during a drag.
                    dragThreshold = CustomizationUtil.dpToPx(context, 50);
                    View rootView = CalldoradoApplication.getInstance(context).getWicController().getWicLayoutBase().getWmContainer();

                    Display display = windowManager.getDefaultDisplay();
                    displayHeight = display.getHeight();

                    windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                    screenHeightPixels = displayMetrics.heightPixels;

                    int action = event.getAction();

                    // Consuming ACTION_DOWN is needed for the listener to receive the following
                    // move and up events. The start positions recorded here are the base of every
                    // later offset.
                    if (action == MotionEvent.ACTION_DOWN) {
                        ALog.INSTANCE.d(TAG, "action_down");
                        dragStartWindowY = revealLayoutParams.y;
                        dragStartRawY = event.getRawY();

                        dragStartWindowX = revealLayoutParams.x;
                        dragStartRawX = event.getRawX();

                        return true;
                    } else if (action == MotionEvent.ACTION_UP) { // User released his finger

                        ALog.INSTANCE.d(TAG, "e_up 8");
                        WicDragHelper.onRelease(rootView);

                        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                        boolean isPhoneLocked = myKM.inKeyguardRestrictedInputMode();
                        Configs configs = CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs();

                        ALog.INSTANCE.d(TAG, "isPhoneLocked " + isPhoneLocked);
                        int lastLocation = configs.getWicConfig().getCfgWindowLastWICLocation();


                        if (draggedToTop) {
                            ALog.INSTANCE.d(TAG, "e_up 9");
                            int top = -(displayHeight / 2);
                            ALog.INSTANCE.d(TAG, "WIC SCREEN save top position at " + top);

                        } else if (draggedToBottom) {
                            ALog.INSTANCE.d(TAG, "e_up 10");
                            int bottom = displayHeight / 2 ;
                            ALog.INSTANCE.d(TAG, "WIC SCREEN save bottom position at " + bottom);
                        } else {
                            ALog.INSTANCE.d(TAG, "e_up 11");
                            //Retrieve current position of the view
                            int currentPosition;
                            try {
                                currentPosition = revealLayoutParams.y;
                                ALog.INSTANCE.d(TAG, "WIC SCREEN current position at " + currentPosition);

                            } catch (IllegalArgumentException e) {
                                ALog.INSTANCE.e(TAG, "windowManager IllegalArgumentException ", e);
                            }
                        }
                        // Both locks reset on release, so the next drag starts free in both
                        // directions.
                        dragLockedY = false;
                        dragLockedX = false;
                        return true;
                    } else if (action == MotionEvent.ACTION_MOVE) {
                        ALog.INSTANCE.d(TAG, "event move 1");
                        // Without the controller's container, a move event is not consumed.
                        if (rootView == null) {
                            return false;
                        }
                        ALog.INSTANCE.d(TAG, "event move 2   lockX = " + dragLockedY + ",    lockY = " + dragLockedX);
                        // The clamp treats y as an offset from the screen's centre. Example: with
                        // a 2000 px screen, a 400 px view and a 60 px status bar, y stays between
                        // 60 + 200 - 1000 = -740 and 1000 - 200 = 800.
                        if (dragStartWindowY + (int) (event.getRawY() - dragStartRawY) < DeviceUtil.getStatusBarHeight(context)
                                + (revealedView.getHeight()) / 2 - screenHeightPixels / 2) {
                            //lock button on top if drags in statusbar
                            //Otherwise it shows above status bar
                            revealLayoutParams.y = DeviceUtil.getStatusBarHeight(context)
                                    + (revealedView.getHeight()) / 2 - screenHeightPixels / 2;
                        } else if (dragStartWindowY + (int) (event.getRawY() - dragStartRawY)
                                > screenHeightPixels / 2 - (revealedView.getHeight()) / 2) {
                            revealLayoutParams.y = screenHeightPixels / 2 - (revealedView.getHeight()) / 2;
                        } else {

                            // Once horizontal travel has locked dragLockedX, the window no longer
                            // follows the finger vertically.
                            if (!dragLockedX) {
                                revealLayoutParams.y = dragStartWindowY + (int) (event.getRawY() - dragStartRawY);
                            }

                            // Only rightward moves translate the controller's container: dragging
                            // 30 px to the right sets its translation to the start x plus 30.
                            // Leftward moves leave it unchanged.
                            if (!dragLockedY) {
                                int movedAmount = (int) (event.getRawX() - dragStartRawX);
                                if (movedAmount > 0) {
                                    ViewTranslationCompat.setTranslationX(rootView, dragStartWindowX + (int) (event.getRawX() - dragStartRawX));
                                }
                            }

                            // Passing the 50 dp threshold sideways locks vertical movement for the
                            // rest of this drag.
                            int xDistance = Math.abs((int) event.getRawX() - (int) dragStartRawX);
                            ALog.INSTANCE.d(TAG, "xDistance = " + xDistance + ",     threshold = " + dragThreshold);
                            if (xDistance > dragThreshold) {

                                dragLockedX = true;
                            }

                            // Passing the threshold vertically locks horizontal movement and snaps
                            // the container's translation back to 0.
                            int yDistance = Math.abs((int) event.getRawY() - (int) dragStartRawY);
                            ALog.INSTANCE.d(TAG, "yDistance = " + yDistance);
                            if (yDistance > dragThreshold) {

                                dragLockedY = true;

                                ViewTranslationCompat.setTranslationX(rootView, 0f);
                            }

                            try {
                                if (revealedView != null) {
                                    int[] location = new int[2];
                                    revealedView.getLocationOnScreen(location);
                                    // The flags are set only when the view sits exactly at the
                                    // status bar, or when its bottom lands exactly on the display
                                    // height. Any other position clears both flags.
                                    if (location[1] == DeviceUtil.getStatusBarHeight(context)) {
                                        draggedToTop = true;
                                    } else if (location[1] + rootView.getHeight() == displayHeight) {
                                        draggedToBottom = true;
                                    } else {
                                        draggedToTop = false;
                                        draggedToBottom = false;
                                    }

                                    ALog.INSTANCE.d(TAG, "lp.y=" + revealLayoutParams.y + " lp.x=" + ", wicDraggedToTop=" + draggedToTop + ", wicDraggedToBottom=" + draggedToBottom);
                                    ALog.INSTANCE.d(TAG, "onTouch LayoutParams: " + revealLayoutParams);
                                    if (windowManager != null) {
                                        // The new y reaches the screen only through
                                        // updateViewLayout. This throws IllegalArgumentException
                                        // if the revealed view is not attached, which is caught
                                        // just below.
                                        windowManager.updateViewLayout(revealedView, revealLayoutParams);
                                    }
                                }
                            } catch (IllegalArgumentException e) {
                                ALog.INSTANCE.e(TAG, "windowManager IllegalArgumentException ", e);
                            }
                            // Only in-bounds moves are consumed here. Clamped moves and other
                            // actions fall through to return false.
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

}
