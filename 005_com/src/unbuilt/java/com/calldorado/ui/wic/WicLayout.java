/*
 * Builds and drives the in-call caller card: a view tree inflated from a layout and shown either
 * as an overlay window through a WindowManager or inside a dialog activity. The constructor binds
 * the views, registers for search-preference and phone-state changes, and starts a one-second
 * timer. A change of the stored last search or of phone state ends in setupLayout, which picks one
 * of three screens (searching, result, manual search) through getState and then recolors texts and
 * icons. Feature views become buttons along the lower strip, and tapping one fills a separate
 * reveal panel that replaces the card and can be dragged vertically. The controller tears the card
 * down once the phone goes idle or the number is an emergency number, and destroy2 detaches the
 * phone-state listener and stops the timer.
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
import android.os.Build;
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
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.configs.Configs;
import com.calldorado.log.ClogLogger;
import com.calldorado.phone.PhoneState;
import com.calldorado.search.Search;
import com.calldorado.search.data_models.Item;
import com.calldorado.search.manual_search.CDOSearchProcessListener;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.translations.Translations;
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
import com.calldorado.ui.wic.animation.TranslationUtil;
import com.calldorado.util.AppUtils;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.DeviceUtil;
import com.calldorado.util.TelephonyUtil;
import com.calldorado.util.ViewUtil;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Listens to the search preferences so that a new lookup result redraws the card, and to phone
 * state so that call progress does; both callbacks end in setupLayout.
 */
public class WicLayout implements SharedPreferences.OnSharedPreferenceChangeListener,
        PhoneState.StateListener
{

    private final static String TAG = "WicLayout";
    /**
     * Share of the display width, in percent, given to the card's root view; initViews passes it
     * to calcWidthPixels.
     */
    private static int WIC_WIDTH_PERCENT = 96;
    /**
     * Screen last shown by setupViews: 0 searching, 1 result, 2 manual search, matching getState;
     * -1 until the first screen is chosen.
     */
    private int currentScreen = -1;
    private Context context;
    private CdoSearchView searchView;
    private boolean searchActive = true;
    private boolean shouldTrackTyping = true;
    private ContactImageLoader contactHolder;
    private CircleImageView contactImage;
    /**
     * Bound to the looper of the constructing thread; it carries the updateTimer loop, which
     * destroy2 cancels by removing its callbacks.
     */
    private Handler handler = new Handler();
    /**
     * -1 means not yet known; updateTimer fills it lazily from phone state the first time it needs
     * a duration.
     */
    public long callStartTime = -1;
    /**
     * Passed on to the feature views and the search box.
     */
    private WicLayoutBase.FocusListener focusListener;
    private ProgressBar progressBar;
    private TextView searchingText;
    /**
     * Set once the user sends a manual search; lets getState leave the search screen even when no
     * number is available.
     */
    private boolean userSearched = false;
    /**
     * True from onSearchSent until the success or failure callback; while true, getState reports
     * the searching screen for a call that has a number or a user search.
     */
    private boolean searchInProgress = false;
    private WindowManager windowManager;
    private WindowManager.LayoutParams overlayParams;
    /**
     * Chooses between the two hosts: true places the card and the reveal panel as WindowManager
     * views, false leaves positioning to WicDialogActivity.
     */
    private boolean isOverlay;
    private ColorCustomization colors;
    private boolean initialized = false;
    String timeLabel = "";
    private WICController controller;
    private boolean textEdited = false;
    private boolean ready = false;
    private boolean searchViewShown = false;
    /**
     * Top of the inflated card; setRootView can replace it, and updateOverlayParams resizes
     * whatever it currently holds.
     */
    private ViewGroup rootView;
    private ConstraintLayout rootLayout;
    private ImageView upperBackground;
    private ImageView backButton;
    private FrameLayout contactImageContainer;
    private LottieAnimationView animationView;
    private TextView headerText;
    private TextView bodyText;
    private ScrollView lowerScroll;
    private HorizontalScrollView lowerHScroll;
    /**
     * Reused for both arrangements: showComponents and hideComponents clone one layout's
     * constraints into it before applying them to rootLayout.
     */
    private ConstraintSet constraintSet = new ConstraintSet();
    /**
     * Last minimized state this layout applied; updateLayoutState compares it with the
     * controller's state and rebuilds only on a mismatch.
     */
    boolean minimized;
    private LinearLayout actionsLayout;
    private ImageView appIcon;
    private int upperWidth = 0;
    private int upperHeight = 0;
    private FeatureViews featureViews;
    private BoundedScrollView featureScroll;
    /**
     * Reveal panel that hosts a selected feature: its own window for an overlay card, a child of
     * rootLayout otherwise.
     */
    private CustomConstraintLayout revealedLayout;
    private WindowManager.LayoutParams revealParams;
    private LinearLayout revealBack;
    private ImageView searchButtonHidden;
    boolean componentsShown = false;
    private PhoneState phoneState;
    private Search search;
    /**
     * Set by the three-second check in initViews when an incoming call still has no number; it
     * forces the result screen in getState.
     */
    private boolean isPrivateNumber = false;
    /**
     * Re-read from the WIC config in initViews, setupActions and setupTexts; when false, the card
     * shows static feature texts and hides the action strip.
     */
    private boolean callerIdEnabled = true;
    /**
     * False when the platform is not expected to hand over the caller's number (see initViews); an
     * incoming call then waits for a manual search.
     */
    private boolean shouldHaveNumber = true;
    /**
     * Cleared and refilled on every setupActions call, so it holds only the buttons for the
     * current feature list.
     */
    private ArrayList actionButtons = new ArrayList();
    /**
     * Last button created by setupActions; addFeatureToContainer refreshes its icon after an
     * action tab is selected.
     */
    private WicActionButton actionButton;
    /**
     * Gate for setupLayout: false until initViews has bound every view, so early listener
     * callbacks return without touching them.
     */
    private boolean layoutReady = false;
    /**
     * Six platform window animation styles; showReveal advances animationIndex through them modulo
     * the array length, wrapping from 5 back to 0.
     */
    int windowAnimations[] = new int[]{ android.R.style.Animation_Dialog,
            android.R.style.Animation_Activity, android.R.style.Animation_InputMethod,
            android.R.style.Animation_Toast, android.R.style.Animation_Translucent,
            android.R.style.Animation };
    int animationIndex = 0;
    /**
     * Records that showReveal had to expand a minimized dialog card, so that unrevealView can
     * minimize it again.
     */
    private boolean minimizedBeforeReveal = false;
    /**
     * Once setupTexts sets this, the body text belongs to updateTimer, which writes the call
     * duration every second, and setupTexts stops writing the number there; nothing in this class
     * clears it.
     */
    private boolean showUnknownNumber = false;
    /**
     * Self-rescheduling one-second tick, first posted from setupHeaderData. It doubles as an idle
     * watchdog: when the phone is idle it destroys the card and stops rescheduling; otherwise it
     * posts itself again whether or not it had anything to draw.
     */
    Runnable updateTimer = new Runnable()
    {


        @Override
        public void run()
        {
            // Checked on every tick, so the card is destroyed within about a second of the call
            // going idle even without a state callback.
            if (phoneState.getPhoneState() == TelephonyManager.CALL_STATE_IDLE)
            {
                controller.destroy(true, "WicLayout");
            }
            else
            {
                // Until setupTexts has handed the body to the duration display, the tick only
                // reschedules itself.
                if (!showUnknownNumber)
                {
                    handler.postDelayed(updateTimer, 1000);
                    return;
                }
                // The call start time is fetched once from the application's phone state and then
                // cached.
                if (callStartTime == -1)
                {
                    callStartTime = CalldoradoApplication.getInstance(context).getPhoneState().getTimeWhenCallWasInitiated();
                }
                try
                {
                    long curTime = System.currentTimeMillis();
                    // Splits elapsed milliseconds into minutes and seconds within the hour: 125000
                    // ms gives duration 125, hour 0, remainder 125, min 2, sec 5, so the label
                    // reads 02:05.
                    long diff2 = (int) (curTime - callStartTime);
                    int duration = (int) diff2 / 1000;
                    int hour = duration / 3600;
                    int remainder = duration - hour * 60 * 60;
                    int min = remainder / 60;
                    int sec = remainder - (60 * min);
                    String minute;
                    // Pads to two digits: 7 becomes 07, 12 stays 12, and zero becomes 00.
                    if (min <= 0)
                    {
                        minute = "00";
                    }
                    else if (min < 10)
                    {
                        minute = "0" + min;
                    }
                    else
                    {
                        minute = "" + min;
                    }
                    String second;
                    if (sec <= 0)
                    {
                        second = "00";
                    }
                    else if (sec < 10)
                    {
                        second = "0" + sec;
                    }
                    else
                    {
                        second = "" + sec;
                    }


                    if (showUnknownNumber)
                    {
                        bodyText.setText(Translations.getInstance(context).callDurationText + " " + minute + ":" + second);
                        if (bodyText.getLineCount() > 1)
                        {
                            bodyText.setText(Translations.getInstance(context).callDurationText + " " + minute + ":" + second);
                        }
                    }
                }
                catch (Exception e)
                {
                }
                finally
                {
                    // Placed in finally, so a failure while formatting or setting the text still
                    // keeps the tick alive.
                    handler.postDelayed(updateTimer, 1000);
                }
            }
        }
    };
    /**
     * The search listener posts setupLayout here, so the redraw runs on the looper this object was
     * built on, whatever thread delivers the search callback.
     */
    Handler mainHandler = new Handler();

    // The y of the reveal window when the touch started
    private int mStartY;
    // The x of the reveal window when the touch started
    private int mStartX;

    // The y of the touch event
    private float touchStartY;

    // The x of the touch event
    private float touchStartX;

    /**
     * Drag locks for the reveal panel. lockX is set once horizontal travel exceeds dragThreshold
     * and then freezes vertical moves. lockY is set once vertical travel exceeds it, resets the
     * horizontal translation and freezes further horizontal moves. Both are cleared on ACTION_UP.
     */
    private boolean lockX = false;
    private boolean lockY = false;
    /**
     * 50 dp converted to pixels, recomputed on every touch event.
     */
    private int dragThreshold;
    /**
     * Set during a move when the panel's top edge sits exactly at the status bar height, or its
     * bottom exactly at the display height; cleared when neither holds.
     */
    private boolean wicDraggedToTop = false;
    private boolean wicDraggedToBottom = false;
    private boolean dragging = false;
    /**
     * Reused buffer that the touch handler fills; its height and width give the screen limits for
     * clamping the panel.
     */
    DisplayMetrics displayMetrics = new DisplayMetrics();
    private int screenHeight;
    private int screenWidth;
    private int displayHeight;
    private int displayWidth;

    /**
     * Same as unrevealView, but it swallows any exception, so a failure while removing or
     * repositioning the reveal panel never reaches the caller.
     */
    public void unrevealQuietly()
    {
        try
        {
            unrevealView();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Stores the overlay window parameters and immediately rewrites their gravity, position and
     * animation through updateOverlayParams; the changes reach the screen only when these params
     * are next applied to the window.
     */
    public void setOverlayParams(WindowManager.LayoutParams params)
    {
        this.overlayParams = params;
        updateOverlayParams();
    }

    /**
     * Needed before showReveal, unrevealView and the reveal drag; the touch handler ignores events
     * while it is null.
     */
    public void setWindowManager(WindowManager windowManager)
    {
        this.windowManager = windowManager;
    }

    /**
     * Hides the reveal panel and selects an empty tab tag, the same sequence the panel's back
     * button runs.
     */
    public void closeReveal()
    {
        unrevealView();
        featureViews.selectTab("");
    }

    /**
     * Refreshes the views while a call is going on and destroys the WIC once the phone is idle
     * or the number is an emergency number.
     */
    public void setupLayout()
    {
        boolean isEmergency = false;

        if (!layoutReady)
        {
            return;
        }
        // The emergency check uses the device's country; without a search there is no formatted
        // number to test, so the call counts as non-emergency.
        if (!(search == null))
        {
            isEmergency = TelephonyUtil.isEmergenzyNumber(
                    CalldoradoApplication.getInstance(context).getCountryIso(context), search.getFormattedPhone());
        }

        // Order matters here: setupViews chooses the screen and may swap constraint sets, and
        // colors and icons are then applied to the views that screen left in place.
        if (phoneState.getPhoneState() != TelephonyManager.CALL_STATE_IDLE && !isEmergency)
        {
            ClogLogger.logDebug(TAG, "setupLayout: Search: " + search + "\nPhoneStateData: " + phoneState);
            setupViews();
            setupColors();
            setupIcons();
        }
        else
        {
            // Idle or emergency: teardown is handed to the controller with the source tag it logs.
            this.controller.destroy(true, "PhoneStateListener");
        }
    }

    /**
     * Positions the card for its host. For an overlay it sizes the root view to its content, pins
     * the window to the right edge at vertical center, applies the user's saved vertical offset if
     * one is stored, and insets the card 6 dp from the edge on edge-screen devices. For the dialog
     * host it asks WicDialogActivity to reposition itself for the controller's minimized state.
     */
    public void updateOverlayParams()
    {
        if (isOverlay)
        {
            // Reached from setOverlayParams and updateLayoutState, which can run before either
            // value is set; in that case nothing changes.
            if (overlayParams == null || rootView == null)
            {
                return;
            }
            rootView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            rootView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            rootView.requestLayout();

            overlayParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
            overlayParams.windowAnimations = android.R.style.Animation_Translucent;

            if (CalldoradoApplication.getInstance(context).getConfigs().getWicSettings().isWicPositionSaved())
            {
                // Without a saved position, y keeps whatever value the params already held.
                overlayParams.y = CalldoradoApplication.getInstance(context).getConfigs().getWicSettings().getSavedWicY();
            }
            if (DeviceUtil.isEdgeDevice())
            {
                overlayParams.x = CustomizationUtil.dpToPx(context, 6);
            }
            else
            {
                overlayParams.x = 0;
            }
        }
        else
        {
            // The dialog activity may not exist; then there is nothing to position.
            if (WicDialogActivity.getInstance() != null)
            {
                WicDialogActivity.getInstance()
                        .setupPosition(controller.isMinimized(), false);
            }
        }
    }

    protected ViewGroup getRootView()
    {
        return rootView;
    }

    protected ViewGroup getRevealedLayout()
    {
        return revealedLayout;
    }

    public void setRootView(ViewGroup view)
    {
        this.rootView = view;
    }

    /**
     * Tints the lower strip's background with the feature background color in dark mode and the
     * lower holder color otherwise. Wrapping and mutating first gives this view its own drawable
     * state, so the tint does not spread to other users of the same drawable resource. Skipped
     * entirely while caller id is off.
     */
    public void applyBackgroundTint()
    {
        if (!callerIdEnabled)
        {
            return;
        }
        Drawable background = lowerScroll.getBackground();
        if (CalldoradoApplication.getInstance(context).getConfigs().getSearchConfig().isDarkMode())
        {
            DrawableCompat
                    .setTint(DrawableCompat.wrap(background).mutate(),
                            CalldoradoApplication.getInstance(context).getCustomization()
                                    .getFeatureBackgroundColor());

        }
        else
        {
            DrawableCompat.setTint(DrawableCompat.wrap(background).mutate(),
                    CalldoradoApplication.getInstance(context).getCustomization()
                            .getLowerHolderColor(context));
        }
        lowerScroll.setBackground(background);
    }

    /**
     * Detaches this object from phone-state updates and cancels any pending timer tick.
     */
    protected void destroy2()
    {
        ClogLogger.logDebug(TAG, "destroy()");
        phoneState.setStateListener((PhoneState.StateListener) null);
        if (handler != null)
        {
            handler.removeCallbacks(updateTimer);
        }

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s)
    {
        ClogLogger.logDebug(TAG, "onSharedPreferenceChanged: " + s);
        // Only the stored last-search key matters: the search is reloaded, the card redrawn, and
        // the new result passed to the feature views.
        if ("search".equals(s))
        {

            search = CalldoradoApplication.getInstance(context).getConfigs().getSearchConfig().getLastSearch();
            setupLayout();
            featureViews.setSearch(search);
        }
    }

    @Override
    public void onStateChanged(final PhoneState data)
    {
        ClogLogger.logDebug(TAG, "onPhoneStateDataChanged: " + data);

        this.phoneState = data;
        // The update is posted to the main looper because every step touches views; setupActions
        // runs only once the layout is ready, because it rebuilds the action strip from scratch.
        new Handler(Looper.getMainLooper()).post(() ->
        {
            setupLayout();

            if (layoutReady)
            {
                setupActions();
            }
        });
    }


    /**
     * Loads every native feature view into the reveal container in list order.
     * addFeatureToContainer clears the container first, so only the last native, non-action
     * feature with a root view stays displayed.
     */
    public void addNativeViews()
    {
        ArrayList<CalldoradoFeatureView> featureViewArrayList = this.featureViews.getFeatureViews();
        for (CalldoradoFeatureView featureView : featureViewArrayList)
        {
            if (featureView.isNativeView)
            {
                addFeatureToContainer(featureView);
            }
        }
    }

    /**
     * The controller and focus listener must be set before initViews, which wires the back button
     * to the controller and hands the listener to the feature and search views.
     */
    public WicLayout(Context context, boolean isOverlayWic, WicLayoutBase.FocusListener focusListener)
    {
        ClogLogger.logDebug(TAG, "WicLayout");
        this.context = context;
        isOverlay = isOverlayWic;
        this.focusListener = focusListener;
        controller = CalldoradoApplication.getInstance(context).getWicController();

        initViews();
    }


    private void initViews()
    {

        // Inflating through this wrapper makes the layout's theme attributes resolve against
        // R.style.CdoAppTheme rather than the context's own theme.
        ContextThemeWrapper contextThemeWrapper =
                new ContextThemeWrapper(context, R.style.CdoAppTheme);

        // The last stored search seeds the screen; later changes arrive through
        // onSharedPreferenceChanged after this registration.
        this.search = CalldoradoApplication.getInstance(context).getConfigs().getSearchConfig().getLastSearch();
        CalldoradoApplication.getInstance(context).getConfigs().getSearchConfig().getPreferences()
                .registerOnSharedPreferenceChangeListener(this);

        // Registers for phone-state callbacks; the phoneState field read further down is assigned
        // only in onStateChanged.
        CalldoradoApplication.getInstance(context).getPhoneState().setStateListener(this);

        LayoutInflater inflater = LayoutInflater.from(contextThemeWrapper);
        rootView = (ViewGroup) inflater.inflate(R.layout.cdo_new_wic_layout, null);
        // The width is 96 percent of the display, for example 1036 px on a 1080 px wide screen;
        // the height follows the content.
        rootView.setLayoutParams(
                new ConstraintLayout.LayoutParams(calcWidthPixels(context, WIC_WIDTH_PERCENT),
                        ViewGroup.LayoutParams.WRAP_CONTENT));

        rootLayout = rootView.findViewById(R.id.root_view);
        colors = CalldoradoApplication.getInstance(context).getCustomization();


        upperBackground = rootView.findViewById(R.id.wic_upper_bg);
        backButton = rootView.findViewById(R.id.wic_upper_back_btn);
        animationView = rootView.findViewById(R.id.wic_upper_imageview);
        headerText = rootView.findViewById(R.id.wic_upper_textview_header);
        bodyText = rootView.findViewById(R.id.wic_upper_textview_body);
        lowerScroll = rootView.findViewById(R.id.wic_lower_holder);
        lowerHScroll = rootView.findViewById(R.id.wic_lower_holder_h);
        actionsLayout = rootView.findViewById(R.id.wic_lower_recycleview);
        appIcon = rootView.findViewById(R.id.wic_lower_native_btn);
        this.searchView = rootView.findViewById(R.id.searchview_wic);
        searchingText = rootView.findViewById(R.id.textView_searching);
        contactImageContainer = rootView.findViewById(R.id.contact_image_container);
        progressBar = rootView.findViewById(R.id.progress_new_wic);
        searchButtonHidden = rootView.findViewById(R.id.imageView_search_btn_hidden);

        upperHeight = upperBackground.getLayoutParams().height;
        upperWidth = upperBackground.getLayoutParams().width;


        // The upper arrow toggles the card between minimized and expanded through the controller.
        backButton.setOnClickListener(view -> controller.minimizeOrExpand());

        // Starts as the opposite of the controller's state, so the first updateLayoutState sees a
        // mismatch and applies the matching constraint set, orientation and overlay params.
        this.minimized = !controller.isMinimized();

        callerIdEnabled = CalldoradoApplication.getInstance(context).getConfigs().getWicConfig().isEnabled();
        searchingText.setText(Translations.getInstance(context).searchingText);

        // Marks the header as selected, which a TextView needs before a marquee ellipsize can
        // scroll.
        headerText.setSelected(true);


        // && binds tighter than ||, so the number is not expected on Android 9 and later without
        // the call-log permission, or before Android 6 on an outgoing call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.M &&
                !CalldoradoApplication.getInstance(context).getPhoneState().isIncomingCall()

        )
        {
            this.shouldHaveNumber = false;
        }
        // Setup order: background tint, feature views, the reveal panel that the action buttons
        // open, the action buttons themselves, then header data and the search box; setupActions
        // needs featureViews already built.
        applyBackgroundTint();
        initFeatureViews();
        initRevealView();
        setupActions();
        setupHeaderData();
        setupEditText2();

        // Only an incoming call that has no number yet gets the private-number check.
        if (TextUtils.isEmpty(phoneState.getPhoneNumber()) && phoneState.isIncomingCall())
        {
            // Treat the call as a private number if no number has shown up after 3 seconds
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // After 3 seconds, a call that should carry a number but still normalizes to
                    // empty is treated as private, which moves getState to the result screen.
                    if (shouldHaveNumber && TextUtils.isEmpty(
                            TelephonyUtil.normalizePhone(phoneState.getPhoneNumber())))
                    {
                        isPrivateNumber = true;
                        setupLayout();
                    }
                }
            }, 3000);

        }

        // Set last, so setupLayout, whether called here or from the listeners, runs only once
        // every view is bound.
        layoutReady = true;
        setupLayout();
    }

    /**
     * Creates the feature view set and subscribes it to phone-state changes; the views are
     * refreshed on every change that does not leave the phone idle.
     */
    private void initFeatureViews()
    {
        this.featureViews = new FeatureViews(context);
        this.featureViews.setFocusListener(focusListener);
        CalldoradoApplication.getInstance(context).getPhoneState().addPhoneStateListener((PhoneState.PhoneStateCallback) state ->
        {
            ClogLogger.logDebug(TAG, state + "");
            if (CalldoradoApplication.getInstance(context).getPhoneState().getPhoneState() != TelephonyManager.CALL_STATE_IDLE)
            {
                featureViews.refreshViews();
            }
        });
    }

    /**
     * Switches to the minimized arrangement: constraints from the vertical layout and actions
     * stacked vertically. beginDelayedTransition must start before applyTo so that the constraint
     * change animates over 200 ms at a constant rate instead of jumping.
     */
    private void showComponents()
    {
        ClogLogger.logDebug(TAG, "showComponents: ");
        componentsShown = true;

        constraintSet.clone(context, R.layout.cdo_new_wic_layout_v);
        actionsLayout.setOrientation(LinearLayout.VERTICAL);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            Transition transition = new ChangeBounds();
            transition.setInterpolator(new LinearInterpolator());
            transition.setDuration(200);
            TransitionManager.beginDelayedTransition(rootLayout, transition);
        }
        constraintSet.applyTo(rootLayout);
    }

    /**
     * Mirror of showComponents for the expanded card: horizontal layout constraints and a
     * horizontal action row, with the strip scrolled back to its start.
     */
    private void hideComponents()
    {
        ClogLogger.logDebug(TAG, "hideComponents: ");
        componentsShown = false;

        constraintSet.clone(context, R.layout.cdo_new_wic_layout);
        actionsLayout.setOrientation(LinearLayout.HORIZONTAL);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            Transition transition = new ChangeBounds();
            transition.setInterpolator(new LinearInterpolator());
            transition.setDuration(200);
            TransitionManager.beginDelayedTransition(rootLayout, transition);
        }

        lowerScroll.fullScroll(View.FOCUS_LEFT);
        constraintSet.applyTo(rootLayout);

    }

    /**
     * Prepares the panel that hosts a selected feature. An overlay card needs the panel as a
     * window of its own, so it is inflated separately; the dialog card uses the panel already
     * inside its layout. Container, back bar and round back button take their colors from the
     * customization, and the panel gets its drag handling and the window params that showReveal
     * uses to add it.
     */
    private void initRevealView()
    {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        revealedLayout = isOverlay ?
                (CustomConstraintLayout) layoutInflater.inflate(R.layout.cdo_wic_revealed_view_anim, null) :
                rootLayout.findViewById(R.id.revealed_layout);
        revealedLayout.setLayoutParams(new ConstraintLayout.LayoutParams(calcWidthPixels(context, 100), ViewGroup.LayoutParams.WRAP_CONTENT));
        featureScroll = revealedLayout.findViewById(R.id.feature_container);
        featureScroll.setBackgroundColor(colors.getFeatureBackgroundColor());
        featureScroll.setMaxHeight(350);

        revealBack = revealedLayout.findViewById(R.id.reveal_layout_back);
        revealBack.setBackgroundColor(colors.getRevealBackColor());

        ImageView backIcon = revealedLayout.findViewById(R.id.reveal_layout_back_btn);

        backIcon.setColorFilter(colors.getIconColor());
        View clickView = revealedLayout.findViewById(R.id.reveal_layout_back_btn_wrapper);

        // Recolors the back button's existing background to the button color instead of replacing
        // it.
        Drawable revealBackIcon = ViewUtil.changeDrawableColor(
                revealedLayout.findViewById(R.id.reveal_layout_back_btn).getBackground(),
                colors.getButtonColor(context));

        revealedLayout.findViewById(R.id.reveal_layout_back_btn).setBackground(revealBackIcon);

        ViewUtil.setCircularRipple(context, clickView, colors.getButtonColor(context));

        // The back button closes the panel and clears the selected tab, exactly as closeReveal
        // does.
        clickView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                unrevealView();
                featureViews.selectTab("");
            }
        });

        setupRevealTouch();

        // Full screen width, content height, the app's window type and a translucent pixel format;
        // y is copied from the card each time showReveal runs.
        revealParams = new WindowManager.LayoutParams(DeviceUtil.getScreenWidth(context), WindowManager.LayoutParams.WRAP_CONTENT,
                ViewUtil.getWindowType(context), 4980768, PixelFormat.TRANSLUCENT);

        revealedLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
        {
            @Override
            public void onViewAttachedToWindow(View v)
            {
                ClogLogger.logDebug(TAG, "onViewAttachedToWindow: ");
            }

            @Override
            public void onViewDetachedFromWindow(View v)
            {
                ClogLogger.logDebug(TAG, "onViewDetachedFromWindow: ");
            }
        });

        revealedLayout.setOnStateListener(new CustomConstraintLayout.OnStateListener()
        {
        });
    }

    /**
     * Overlay: hides the card, places the panel window at the card's vertical offset and adds it;
     * WindowManager throws IllegalStateException for a view that is already added, and that is
     * ignored, so tapping a second feature only swaps the panel's content. Dialog: expands a
     * minimized card first and remembers doing so, then has the activity position itself for the
     * reveal.
     */
    private void showReveal()
    {
        if (isOverlay)
        {
            rootLayout.setVisibility(View.GONE);
            WindowManager.LayoutParams lp = revealParams;
            revealParams.y = overlayParams.y;
            revealParams.windowAnimations = android.R.style.Animation_InputMethod;
            animationIndex = (animationIndex + 1) % windowAnimations.length;

            try
            {
                windowManager.addView(revealedLayout, lp);
            }
            catch (IllegalStateException e)
            {

            }
        }
        else
        {
            if (controller.isMinimized())
            {
                minimizedBeforeReveal = true;
                controller.minimizeOrExpand();
            }
            WicDialogActivity.getInstance()
                    .setupPosition(false, true);
        }
        revealedLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Inverse of showReveal. Overlay: shows the card again and removes the panel window, ignoring
     * the IllegalArgumentException WindowManager throws for a view it does not hold. Dialog:
     * repositions for the current minimized state and minimizes again if showReveal had expanded
     * the card. In both cases the panel ends hidden.
     */
    private void unrevealView()
    {
        ClogLogger.logDebug(TAG, "unrevealView: ");
        if (isOverlay)
        {
            rootLayout.setVisibility(View.VISIBLE);
            revealParams.windowAnimations = android.R.style.Animation_InputMethod;
            if (revealedLayout != null)
            {
                try
                {
                    windowManager.removeView(revealedLayout);
                }
                catch (IllegalArgumentException e)
                {
                }
            }
        }
        else
        {
            WicDialogActivity.getInstance().setupPosition(controller.isMinimized(), false);
            if (minimizedBeforeReveal)
            {
                minimizedBeforeReveal = false;
                controller.minimizeOrExpand();
            }
        }
        revealedLayout.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the lower action strip from the feature list. The app icon loads asynchronously and
     * is rounded with a 6 dp corner radius. Buttons are made only for features that should show
     * and are not native, and only while caller id is enabled; each one opens its feature in the
     * reveal panel. An exception stops the rebuild, leaving the strip as far as it got.
     */
    private void setupActions()
    {
        try
        {
            AppUtils.getAppIconAsync(context, getAppIconAsyncCallback -> {
                appIcon.setImageBitmap(
                        ViewUtil.getRoundCornerBitmap(getAppIconAsyncCallback, CustomizationUtil.dpToPx(context, 6)));
            });

            actionButtons.clear();
            actionsLayout.removeAllViews();

            callerIdEnabled = CalldoradoApplication.getInstance(context).getConfigs().getWicConfig().isEnabled();

            ClogLogger.logDebug(TAG, "setupActions");

            for (CalldoradoFeatureView featureView : (ArrayList<CalldoradoFeatureView>) this.featureViews.getFeatureViews())
            {
                if (!featureView.shouldShow())
                {
                    continue;
                }
                if (!featureView.isNativeView)
                {
                    if (callerIdEnabled)
                    {
                        ClogLogger.logDebug(TAG, "setupActions: " + featureView.getTabTag());
                        actionButton = new WicActionButton(context, featureView,
                                clickedButton -> addFeatureToContainer(clickedButton.getFeatureView()));
                        // With fewer than 4 features in the whole list, each button gets weight 1
                        // so the buttons share the row width equally; with 4 or more they keep
                        // their natural width.
                        if (featureViews.getFeatureViews().size() < 4)
                        {
                            actionButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                        }
                        actionButtons.add(actionButton);
                        actionsLayout.addView(actionButton);
                    }
                }
            }
            // With no features at all, the strip is removed from the layout; with features but
            // caller id off, it is made invisible, which keeps its space.
            if (featureViews.getFeatureViews().size() < 1)
            {
                rootLayout.removeView(lowerScroll);
                lowerScroll.invalidate();
            }
            else
            {
                if (!callerIdEnabled)
                {
                    lowerScroll.setVisibility(View.INVISIBLE);
                }
                else
                {
                    try
                    {
                        // Scrolls back to the first button after the rebuild; a failure here is
                        // only logged.
                        lowerScroll.fullScroll(View.FOCUS_LEFT);
                    }
                    catch (Exception nexp)
                    {
                        ClogLogger.logDebug("WicLayout", "setupActions: attempt to fullScroll, exception = " + nexp);
                    }
                }
            }
        }
        catch (Exception exp)
        {
        }
    }


    /**
     * Opens a feature in the reveal panel. The container is cleared and a tab-click stat is sent
     * first. Action tabs run onSelected and refresh the last button's icon, but never open the
     * panel. Other features are moved into the container, selected by their class's simple name
     * and revealed. Native features get their own back-bar colors, and a feature without a root
     * view stops after the stat and any action handling.
     */
    private void addFeatureToContainer(final CalldoradoFeatureView featureView)
    {
        try
        {
            featureScroll.removeAllViews();
            WicAftercallViewPager.sentTabClickedStat(context, featureView, true, false);
            if (featureView.isActionTab())
            {
                featureView.onSelected();
                actionButton.setupIcon();
            }
            View v = featureView.getRootView();
            if (v == null)
            {
                return;
            }


            if (featureView.isNativeView)
            {
                revealBack.setBackgroundColor(colors.getNativeBackColor());
                ImageView backIcon = revealedLayout.findViewById(R.id.reveal_layout_back_btn);
                backIcon.setColorFilter(colors.getNativeIconColor());
            }
            else
            {
                revealBack.setBackgroundColor(colors.getRevealBackColor());
                ImageView backIcon = revealedLayout.findViewById(R.id.reveal_layout_back_btn);
                backIcon.setColorFilter(colors.getIconColor());
            }

            if (!featureView.isActionTab())
            {
                // A view can have only one parent, and addView throws for a view that still has
                // one, so the feature view is detached from wherever it was shown before.
                if (v.getParent() != null)
                {
                    ((ViewGroup) v.getParent()).removeView(v);
                }
                featureViews.selectTab(featureView.getClass().getSimpleName());
                featureScroll.addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                showReveal();
            }
        }
        catch (ActivityNotFoundException anfe)
        {
            // An ActivityNotFoundException from a feature is reported as a stat instead of
            // reaching the click handler.
            StatsReceiver.broadcastStats(context, "NL_ECWicLayout.java_addFeatureToContainer",
                    null);
        }
    }


    /**
     * Chooses the screen: 0 searching, 1 result, 2 manual search; checks run in order and the
     * first match wins. Example: an incoming call without the call-log permission
     * (shouldHaveNumber false) and no user search returns 2. After onSearchSent, userSearched and
     * searchInProgress are true and no earlier rule matches, so it returns 0. Once the search
     * finishes it returns 1.
     */
    private int getState()
    {
        ClogLogger.logDebug(TAG,
                "getState: shouldHaveNumber: " + shouldHaveNumber + "\nisPrrivateNumber: " + isPrivateNumber + "\nhasUserSearched: " +
                        userSearched + "\nsearch: " + search + "\nphoneStateData: " + phoneState + "\nCallerIdEnabled: " + callerIdEnabled);
        /*
         * A private number or a disabled caller id
         * always shows the result screen
         */
        if (isPrivateNumber || !callerIdEnabled)
        {
            return 1;
        }


        /*
         * Without access to the incoming number no reverse lookup is done automatically.
         * Instead wait until the user starts a search.
         */

        if (!shouldHaveNumber && !userSearched && phoneState.isIncomingCall())
        {
            return 2;
        }

        // A number is expected but no lookup result is stored yet, so the searching screen shows.
        if (search == null && shouldHaveNumber)
        {
            return 0;
        }

        // With a number, a user search or an outgoing call, the result screen shows unless a
        // manual search is still running.
        if (!TextUtils.isEmpty(phoneState.getPhoneNumber()) || userSearched || !phoneState.isIncomingCall())
        {
            if (searchInProgress)
            {
                return 0;
            }
            return 1;
        }
        // An incoming call with no number and no user search falls back to the search box.
        return 2;

    }

    /**
     * Applies any minimized or expanded change first. A minimized card shows none of the text or
     * search views; an expanded one shows the screen getState picks, and only the result screen
     * fills in its texts.
     */
    private void setupViews()
    {
        updateLayoutState();
        if (controller.isMinimized())
        {
            setupMinimizedVisibility();
        }
        else
        {
            int state = getState();
            switch (state)
            {
                case 0:
                    // searching view
                    showSearchingScreen();
                    break;
                case 1:
                    // Texts and image view
                    showResultScreen();
                    setupTexts();
                    break;
                case 2:
                    this.showSearchScreen();
                    break;
            }
        }
    }


    private void setupMinimizedVisibility()
    {
        headerText.setVisibility(View.GONE);
        bodyText.setVisibility(View.GONE);
        searchingText.setVisibility(View.GONE);
        searchView.setVisibility(View.GONE);
    }


    private void showResultScreen()
    {
        ClogLogger.logDebug(TAG, "setupViewsVisibility: result screen");
        currentScreen = 1;

        headerText.setVisibility(View.VISIBLE);
        bodyText.setVisibility(View.VISIBLE);
        searchingText.setVisibility(View.GONE);
        searchView.setVisibility(View.GONE);
    }

    private void showSearchingScreen()
    {
        ClogLogger.logDebug(TAG, "setupViewsVisibility: searching screen");
        currentScreen = 0;
        headerText.setVisibility(View.GONE);
        bodyText.setVisibility(View.GONE);
        searchingText.setVisibility(View.VISIBLE);
        searchView.setVisibility(View.GONE);
    }

    private void showSearchScreen()
    {
        ClogLogger.logDebug(TAG, "setupViewsVisibility: search screen");
        currentScreen = 2;
        headerText.setVisibility(View.GONE);
        bodyText.setVisibility(View.GONE);
        searchingText.setVisibility(View.GONE);
        searchView.setVisibility(View.VISIBLE);
        if (!searchViewShown)
        {
            // Phone state 1 is TelephonyManager.CALL_STATE_RINGING and 2 is CALL_STATE_OFFHOOK;
            // the shown event fires at most once per layout, tagged by which of the two states the
            // call was in.
            if (CalldoradoApplication.getInstance(context).getPhoneState().getPhoneState() == 1)
            {
                StatsReceiver.broadCastWicClickEvent(context, "wic_c_search_shown");
            }
            else if (CalldoradoApplication.getInstance(context).getPhoneState().getPhoneState() == 2)
            {
                StatsReceiver.broadCastWicClickEvent(context, "wic_d_search_shown");
            }
            searchViewShown = true;
        }
    }


    /**
     * Acts only when the controller's state differs from minimized: minimizing applies the
     * vertical components layout and expanding the horizontal one, after which the overlay params
     * and the controller's frame are refreshed. The strip is hidden again while caller id is off,
     * because applying a constraint set can reset view visibility.
     */
    private void updateLayoutState()
    {
        if (controller.isMinimized())
        {
            if (!minimized)
            {
                minimized = true;
                showComponents();
                updateOverlayParams();
                controller.updateFrameLayout();
                if (!callerIdEnabled)
                {
                    lowerScroll.setVisibility(View.INVISIBLE);
                }
            }
        }
        else
        {
            if (minimized)
            {
                minimized = false;
                hideComponents();
                updateOverlayParams();
                controller.updateFrameLayout();
                if (!callerIdEnabled)
                {
                    lowerScroll.setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    /**
     * Fills the header and body from native static features; it is used when caller id is off.
     * With several matching features the last one wins, and each feature that does not match logs
     * a warning.
     */
    private void setupStaticFeatureTexts()
    {
        for (CalldoradoFeatureView featureView : (ArrayList<CalldoradoFeatureView>) this.featureViews.getFeatureViews())
        {
            if (featureView.isNativeView && featureView instanceof CalldoradoStaticFeatureView)
            {
                CalldoradoStaticFeatureView cfView = (CalldoradoStaticFeatureView) featureView;
                headerText.setText(cfView.getWicTopText());
                bodyText.setText(cfView.getWicBottomText());
            }
            else
            {
                ClogLogger.logWarn(TAG, "Cannot initialize the static fields. You have to extend CalldoradoStaticFeatureView " +
                        "as your native field.");
            }
        }
    }


    /**
     * Builds the two text lines. The body shows the formatted number, falling back to the raw one.
     * On an answered incoming call, or an outgoing call with no number, the body is handed to
     * updateTimer for the duration; a ringing call shows the number or the unknown text. The
     * header shows the first search item's name, else a spam label for a flagged search, else the
     * unknown label.
     */
    private void setupTexts()
    {
        String wicLower;
        String wicUpper;
        callerIdEnabled = CalldoradoApplication.getInstance(context).getConfigs().getWicConfig().isEnabled();
        if (!callerIdEnabled)
        {
            setupStaticFeatureTexts();
            return;
        }
        String number = TelephonyUtil.normalizePhoneForWic(phoneState.getFormattedNumber());
        if (TextUtils.isEmpty(number))
        {
            number = TelephonyUtil.normalizePhoneForWic(phoneState.getPhoneNumber());
        }
        if (phoneState.isIncomingCall())
        {
            // Incoming and off hook means the call was answered, so the duration takes the
            // number's place.
            if (phoneState.getPhoneState() == TelephonyManager.CALL_STATE_OFFHOOK)
            {
                wicLower = "";
                showUnknownNumber = true;
            }
            else
            {
                wicLower = TextUtils.isEmpty(number) ? Translations.getInstance(context).unknownText : number;
            }
        }
        else
        {
            if (TextUtils.isEmpty(number))
            {
                showUnknownNumber = true;
                wicLower = "";
            }
            else
            {
                wicLower = number;
            }
        }
        ClogLogger.logDebug(TAG, "setupTexts: wicLower = " + wicLower + " incoming = " + phoneState.isIncomingCall() + ", phoneState = " + phoneState
                .getPhoneState() + ", number = " + number);

        if (search != null && search.getItems() != null && search.getItems().size() > 0)
        {
            Item item = (Item) search.getItems().get(0);
            if (search.getItems() != null && item != null && item.getName() != null && !item.getName().isEmpty())
            {
                wicUpper = item.getName();
            }
            else if (search.isFlagged())
            {
                wicUpper = Translations.getInstance(context).spamText;
            }
            else
            {
                // \p{P} removes every Unicode punctuation character, so a label ending in a colon
                // or a period loses it.
                wicUpper = Translations.getInstance(context).unknownLabel.replaceAll("\\p{P}", "");
            }
        }
        else
        {
            wicUpper = Translations.getInstance(context).unknownLabel.replaceAll("\\p{P}", "");
        }

        ClogLogger.logDebug(TAG, "setupTexts: WicUpper = " + wicUpper + ", search = " + search);
        headerText.setText(wicUpper);

        if (!showUnknownNumber)
        {
            bodyText.setText(wicLower);
        }
    }

    /**
     * Dark mode uses the dark upper background and the text color, with the body at alpha 205 of
     * 255, about 80 percent; light mode uses the header text color for both lines. A flagged
     * search then overrides either mode with white text on the spam background, so this order must
     * be kept.
     */
    private void setupColors()
    {
        if (CalldoradoApplication.getInstance(context).getConfigs().getSearchConfig().isDarkMode())
        {
            upperBackground.setBackgroundResource(R.drawable.cdo_new_wic_upper_background_darkmode);
            headerText.setTextColor(colors.getTextColor(false));
            bodyText.setTextColor(ColorUtils.setAlphaComponent(colors.getTextColor(false), 205));
        }
        else
        {
            upperBackground.setBackgroundResource(R.drawable.cdo_new_wic_upper_bacground);
            headerText.setTextColor(colors.getHeaderTextColor());
            bodyText.setTextColor(colors.getHeaderTextColor());
        }


        if (search != null && search.isFlagged())
        {
            headerText.setTextColor(Color.WHITE);
            bodyText.setTextColor(Color.WHITE);
        }

        if (search != null && search.isFlagged())
        {
            // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            {
                upperBackground.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.cdo_new_wic_upper_bacground_spam));
            }
            else
            {
                ClogLogger.logDebug(TAG, "setSpamState: imagee");
                upperBackground.setBackground(ContextCompat.getDrawable(context, R.drawable.cdo_new_wic_upper_bacground_spam));
            }
        }

    }

    /**
     * Recolors the upper arrow, white for a flagged search and the button color otherwise,
     * pointing left when minimized and right when expanded. It then sets the upper image by
     * screen: a spinner while searching, a search glyph on the search screen, and on the result
     * screen the static feature image, a spam icon, a ringing animation or the contact image.
     */
    private void setupIcons()
    {
        Drawable backDrawable;
        int iconColor = search != null && search.isFlagged() ? Color.WHITE : colors.getButtonColor(context);
        // Before Lollipop the platform cannot inflate vector drawables itself, so
        // VectorDrawableCompat loads them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            backDrawable = VectorDrawableCompat.create(context.getResources(), controller.isMinimized() ? R.drawable.cdo_ic_cdo_left : R.drawable
                    .cdo_ic_cdo_right, null);
        }
        else
        {
            backDrawable = context.getResources().getDrawable(controller.isMinimized() ? R.drawable.cdo_ic_cdo_left : R.drawable.cdo_ic_cdo_right);
        }
        Drawable back = ViewUtil.changeDrawableColor(backDrawable, iconColor);
        rootLayout.findViewById(R.id.wic_upper_back_btn).setBackground(back);
        switch (getState())
        {
            case 0:
                animationView.setAnimation(R.raw.cdo_spinner);
                // Playback starts only when the view is not already animating, so repeated redraws
                // during a search do not restart it.
                if (!animationView.isAnimating())
                {
                    animationView.playAnimation();
                }
                break;
            case 1:
                if (!callerIdEnabled)
                {
                    // When several native static features are present, the last one's circle image
                    // wins.
                    for (CalldoradoFeatureView featureView : (ArrayList<CalldoradoFeatureView>) this.featureViews.getFeatureViews())
                    {
                        if (featureView.isNativeView && featureView instanceof CalldoradoStaticFeatureView)
                        {
                            CalldoradoStaticFeatureView cfView = (CalldoradoStaticFeatureView) featureView;
                            animationView.setImageDrawable(cfView.getCircleImage());
                        }
                    }
                }
                else
                {
                    if (search != null && search.isFlagged())
                    {
                        Drawable drawable;
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                        {
                            drawable = VectorDrawableCompat.create(context.getResources(), R.drawable.cdo_ic_spam_caller, null);
                        }
                        else
                        {
                            drawable = context.getResources().getDrawable(R.drawable.cdo_ic_spam_caller);
                        }
                        animationView.setImageDrawable(drawable);
                    }
                    else if (phoneState.isIncomingCall())
                    {
                        // A ringing call shows the incoming-call animation; once the call is
                        // answered, the contact image replaces it.
                        if (phoneState.getPhoneState() == TelephonyManager.CALL_STATE_RINGING)
                        {
                            animationView.setAnimation(R.raw.cdo_incoming_call);
                            if (!animationView.isAnimating())
                            {
                                animationView.playAnimation();
                            }
                        }
                        else
                        {
                            showContactImage();
                        }
                    }
                    else
                    {
                        showContactImage();
                    }
                }
                break;
            case 2:
            {
                Drawable drawable;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                {
                    drawable = VectorDrawableCompat.create(context.getResources(), R.drawable.cdo_ic_search_light, null);
                }
                else
                {
                    drawable = context.getResources().getDrawable(R.drawable.cdo_ic_search_light);
                }
                animationView.setImageDrawable(drawable);
                break;
            }
        }
    }


    /**
     * Swaps the animation view for the avatar. The current search is bound to the loader, then the
     * avatar view is moved into the container; it is detached first because it is re-added on
     * every redraw and a view can have only one parent.
     */
    private void showContactImage()
    {
        animationView.setVisibility(View.GONE);
        contactImageContainer.setVisibility(View.VISIBLE);
        contactHolder.bind(search, 0);
        if (contactImage.getParent() != null)
        {
            ((ViewGroup) contactImage.getParent()).removeView(contactImage);
        }
        contactImageContainer.addView(contactImage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Creates the avatar loader that showContactImage uses, hands the focus listener to the search
     * box, formats the call start as a 24-hour HH:mm label and starts the duration timer after 1
     * ms.
     */
    private void setupHeaderData()
    {
        int imageViewSize = CustomizationUtil.convertDpToPixel(52, context);
        ViewGroup.LayoutParams imageParams = new ViewGroup.LayoutParams(imageViewSize, imageViewSize);
        contactHolder = new ContactImageLoader(context);
        contactImage = contactHolder.getAvatarView();
        searchView.setFocusListener(focusListener);



        long callTime = phoneState.getTimeWhenCallWasInitiated();
        // A fixed locale keeps the HH:mm output independent of the device locale.
        final Format dateFormat = new SimpleDateFormat("HH:mm", Locale.US);
        String timeLabelText = dateFormat.format(callTime);
        timeLabel = Translations.getInstance(context).timeLabelText + " " + timeLabelText;
        handler.postDelayed(updateTimer, 1);
    }


    /**
     * Ties the search box's lifecycle to the screen flags. Sending sets userSearched and
     * searchInProgress, so getState shows the searching screen; success or failure clears
     * searchInProgress and the redraw shows the result. Each redraw is posted to mainHandler.
     * Stats are sent for a sent search and for the first typing.
     */
    private void setupEditText2()
    {
        ClogLogger.logDebug(TAG, "setupEditText() " + focusListener);

        searchView.setSearchListener(new CDOSearchProcessListener()
        {

            @Override
            public void onSearchSent()
            {
                ClogLogger.logDebug(TAG, "onSearchSent: ");
                // Persists in the WIC settings that a search was sent.
                CalldoradoApplication.getInstance(context).getConfigs().getWicSettings().setSearchSent(true);
                userSearched = true;
                searchInProgress = true;
                mainHandler.post(() -> setupLayout());

                if (CalldoradoApplication.getInstance(context).getPhoneState().getPhoneState() == 1)
                {
                    StatsReceiver.broadCastWicClickEvent(context, "wic_c_search");
                }
                else if (CalldoradoApplication.getInstance(context).getPhoneState().getPhoneState() == 2)
                {
                    StatsReceiver.broadCastWicClickEvent(context, "wic_d_search");
                }

            }

            @Override
            public void onSearchSuccess(boolean hasResult)
            {
                searchActive = false;
                searchInProgress = false;
                mainHandler.post(() -> setupLayout());
                ClogLogger.logDebug(TAG, "onSearchSuccess: " + hasResult);
                if (CalldoradoApplication.getInstance(context).getPhoneState().getPhoneState() == 1)
                {
                    if (!searchActive)
                    {
                    }
                }
                else if (CalldoradoApplication.getInstance(context).getPhoneState().getPhoneState() == 2)
                {
                    if (!searchActive)
                    {
                    }
                }


            }

            @Override
            public void onSearchFailed(String error)
            {
                searchInProgress = false;
                mainHandler.post(() -> setupLayout());
                ClogLogger.logDebug(TAG, "onSearchFailed()");
            }

            @Override
            public void onTextChanged(String text)
            {
                // The first text change only flips textEdited and is not counted. The typing stat
                // fires on a later change and, in either call state, never again for this layout.
                if (!textEdited)
                {
                    textEdited = true;
                    return;
                }
                if (CalldoradoApplication.getInstance(context).getPhoneState().getPhoneState() == 1)
                {
                    if (shouldTrackTyping)
                    {
                        StatsReceiver.broadCastWicClickEvent(context, "wic_search_typing");
                        shouldTrackTyping = false;
                    }
                }
                else if (CalldoradoApplication.getInstance(context).getPhoneState().getPhoneState() == 2)
                {
                    if (shouldTrackTyping)
                    {
                        StatsReceiver.broadCastWicClickEvent(context, "wic_search_typing");
                        shouldTrackTyping = false;
                    }

                }
            }
        });
    }


    /**
     * Percent of the default display width in pixels, truncated by integer division: 1080 px at 96
     * percent is 103680 / 100 = 1036.
     */
    public static int calcWidthPixels(Context ctx, int percent)
    {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

        return metrics.widthPixels * percent / 100;
    }

    /**
     * Makes the reveal panel's back bar a drag handle for the panel window. Events are ignored
     * until the controller has a base layout and a WindowManager is set. Down records the start
     * positions; move clamps and applies the vertical offset and a rightward translation of the
     * controller's container; up undoes the translation and clears the locks.
     */
    private void setupRevealTouch()
    {
        revealBack.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (CalldoradoApplication.getInstance(context).getWicController().getWicLayoutBase() == null || windowManager == null)
                {
                    return false;
                }
                // The threshold and display sizes are read again on every event, so they follow
                // the current display.
                dragThreshold = CustomizationUtil.dpToPx(context, 50);
                View wm_container = CalldoradoApplication.getInstance(context).getWicController().getWicLayoutBase().getWmContainer();

                Display display = windowManager.getDefaultDisplay();
                displayHeight = display.getHeight();
                displayWidth = display.getWidth();

                windowManager.getDefaultDisplay().getMetrics(displayMetrics);

                screenHeight = displayMetrics.heightPixels;
                screenWidth = displayMetrics.widthPixels;

                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:

                        ClogLogger.logDebug(TAG, "action_down");

                        mStartY = revealParams.y;
                        touchStartY = event.getRawY();
                        mStartX = revealParams.x;
                        touchStartX = event.getRawX();

                        // Returning true claims the gesture, so the following move and up events
                        // reach this listener.
                        return true;


                    case MotionEvent.ACTION_UP:


                        ClogLogger.logDebug(TAG, "e_up 8");

                        // Any horizontal drag translation is undone when the finger lifts.
                        WicAnimationUtil.resetTranslation(wm_container);

                        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                        boolean isPhoneLocked = km.inKeyguardRestrictedInputMode();
                        Configs config =
                                CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs();

                        ClogLogger.logDebug(TAG, "isPhoneLocked " + isPhoneLocked);

                        int currentPos = config.getWicSettings().getSavedWicY();

                        if (wicDraggedToTop)
                        {
                            ClogLogger.logDebug(TAG, "e_up 9");
                            int topPos = (-(displayHeight / 2));
                            ClogLogger.logDebug(TAG, "WIC SCREEN save top position at " + topPos);

                        }
                        else if (wicDraggedToBottom)
                        {
                            ClogLogger.logDebug(TAG, "e_up 10");
                            int bottomPos = (displayHeight / 2);
                            ClogLogger.logDebug(TAG, "WIC SCREEN save bottom position at " + bottomPos);


                        }
                        else
                        {
                            ClogLogger.logDebug(TAG, "e_up 11");
                            try
                            {
                                currentPos = revealParams.y;
                                ClogLogger.logDebug(TAG, "WIC SCREEN current position at " + currentPos);
                            }
                            catch (IllegalArgumentException e)
                            {
                                ClogLogger.logErrorException(TAG, "windowManager IllegalArgumentException ", e);
                            }
                        }
                        // Clearing the locks lets the next gesture move in both directions again.
                        lockY = false;
                        lockX = false;
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        ClogLogger.logDebug(TAG, "event move 1");
                        // Without the controller's container there is nothing to translate, so the
                        // move is not consumed.
                        if (wm_container == null)
                        {
                            return false;
                        }


                        ClogLogger.logDebug(TAG, "event move 2" + "   lockX = " + lockY + ",    lockY = " + lockX);

                        // Top clamp. The vertical limits are status bar height plus half the panel
                        // minus half the screen, and half the screen minus half the panel: a 2000
                        // px screen, a 60 px status bar and a 400 px panel give -740 to 800. Past
                        // the top, the offset is pinned at the limit and this branch does not call
                        // updateViewLayout.
                        if (mStartY + (int) (event.getRawY() - touchStartY) < DeviceUtil
                                .getStatusBarHeight(context) + revealedLayout.getHeight() / 2 - screenHeight / 2)
                        {

                            revealParams.y = DeviceUtil.getStatusBarHeight(context) + revealedLayout.getHeight()
                                    / 2 - screenHeight / 2;
                        }


                        else if (mStartY + (int) (event.getRawY() - touchStartY) <= (screenHeight / 2 - revealedLayout.getHeight()
                                / 2))
                        {


                            // Vertical follow stops once lockX is set and horizontal translation
                            // once lockY is set; only drags to the right translate the container.
                            if (!lockX)
                            {
                                revealParams.y = mStartY + (int) (event.getRawY() - touchStartY);
                            }
                            if (!lockY)
                            {
                                int c = (int) (event.getRawX() - touchStartX);
                                if (c > 0)
                                {

                                    TranslationUtil.setTranslation(wm_container, mStartX + (int) (event.getRawX() - touchStartX));

                                }
                            }


                            int xDistance = Math.abs((int) event.getRawX() - (int) touchStartX);
                            ClogLogger.logDebug(TAG, "xDistance = " + xDistance + ",     threshold = " + dragThreshold);
                            // Moving more than 50 dp sideways freezes vertical movement for the
                            // rest of the gesture.
                            if (xDistance > dragThreshold)
                            {
                                lockX = true;
                            }


                            int yDistance = Math.abs((int) event.getRawY() - (int) touchStartY);
                            ClogLogger.logDebug(TAG, "yDistance = " + yDistance);
                            // Moving more than 50 dp vertically freezes sideways movement and
                            // snaps the container back to no translation.
                            if (yDistance > dragThreshold)
                            {
                                lockY = true;
                                TranslationUtil.setTranslation(wm_container, 0.0F);
                            }

                            try
                            {
                                if (revealedLayout != null)
                                {
                                    int[] position = new int[2];


                                    revealedLayout.getLocationOnScreen(position);
                                    // Edge detection compares exact pixel positions, so it reports
                                    // the top or bottom only when the panel sits precisely at that
                                    // edge.
                                    if ((position[1]) == DeviceUtil.getStatusBarHeight(context))
                                    {
                                        wicDraggedToTop = true;
                                    }
                                    else if (position[1] + wm_container.getHeight() == displayHeight)
                                    {
                                        wicDraggedToBottom = true;
                                    }
                                    else
                                    {
                                        wicDraggedToTop = false;
                                        wicDraggedToBottom = false;
                                    }

                                    ClogLogger.logDebug(TAG, "lp.y=" + revealParams.y + " lp.x=, wicDraggedToTop=" + wicDraggedToTop + ", wicDraggedToBottom=" + wicDraggedToBottom);


                                    ClogLogger.logDebug(TAG, "onTouch LayoutParams: " + revealParams);


                                    if (windowManager != null)
                                    {
                                        // Pushes the new offset to the panel window; WindowManager
                                        // throws IllegalArgumentException for a view it does not
                                        // hold, and that is logged.
                                        windowManager.updateViewLayout(revealedLayout, revealParams);
                                    }


                                }
                            }
                            catch (IllegalArgumentException e)
                            {
                                ClogLogger.logErrorException(TAG, "windowManager IllegalArgumentException ", e);
                            }
                            return true;
                        }
                        else
                        {

                            // Below the bottom limit, the offset is pinned to it without updating
                            // the window, and the event falls through unconsumed.
                            revealParams.y = (screenHeight / 2 - revealedLayout.getHeight() / 2);
                        }
                        break;
                }
                return false;
            }

        });
    }
}
