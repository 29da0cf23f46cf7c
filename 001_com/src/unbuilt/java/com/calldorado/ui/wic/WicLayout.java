/*
 * Builds and drives a caller-information window shown during a phone call, either as a system
 * overlay added through WindowManager or inside a dialog activity. The constructor inflates the
 * layout and registers this object for search preference changes and phone-state changes. It then
 * builds the reveal panel, the feature action buttons, the one-second call timer and the
 * manual-search callbacks, and only after that marks setup done and refreshes. Every later change
 * goes through refreshLayout. That method closes the window when the call ends or the number is an
 * emergency number; otherwise it picks one of three states (searching, result, manual search) and
 * applies the matching visibility, colors and icons. Tapping a feature button moves that feature's
 * view into the revealed panel, which in overlay mode is a separate window whose header can be
 * dragged.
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
import com.calldorado.search.Search;
import com.calldorado.search.data_models.Item;
import com.calldorado.search.manual_search.CDOSearchProcessListener;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.ui.shared_wic_aftercall.FeatureViews;
import com.calldorado.ui.shared_wic_aftercall.viewpager.CalldoradoFeatureView;
import com.calldorado.ui.shared_wic_aftercall.viewpager.CalldoradoStaticFeatureView;
import com.calldorado.ui.shared_wic_aftercall.viewpager.WicAftercallViewPager;
import com.calldorado.ui.views.CircleImageView;
import com.calldorado.ui.views.custom.BoundedScrollView;
import com.calldorado.ui.views.custom.CdoSearchView;
import com.calldorado.ui.views.custom.CustomConstraintLayout;
import com.calldorado.util.AppUtils;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.DeviceUtil;
import com.calldorado.util.TelephonyUtil;
import com.calldorado.util.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.BlockCallController;
import unnamed.ClogLogger;
import unnamed.ContactImageManager;
import unnamed.LocalizedStrings;
import unnamed.ViewPropertyCompat;

public class WicLayout implements SharedPreferences.OnSharedPreferenceChangeListener, BlockCallController.PhoneStateListener {

    /**
     * Set during a drag move when the revealed panel's bottom edge lands exactly on the display
     * height; read again on release.
     */
    private boolean draggedToBottom;
    /**
     * Created in setupHeaderTime; it reposts itself on handler every second until the phone state
     * reads 0, and destroy2 removes it.
     */
    Runnable timerRunnable;
    private WindowManager windowManager;
    /**
     * Window parameters of the main overlay, supplied by the caller; updateLayoutParams changes
     * its gravity, position and animation in place.
     */
    private WindowManager.LayoutParams overlayLayoutParams;
    /**
     * Parameters for the reveal panel's own window in overlay mode; revealView copies the
     * overlay's y into it, and dragging then changes that y.
     */
    private WindowManager.LayoutParams revealLayoutParams;
    /**
     * Selects between overlay mode (views added to WindowManager directly) and dialog mode (views
     * inside the dialog activity) in nearly every method.
     */
    private boolean isOverlay;

    /**
     * Window position and raw touch position captured on ACTION_DOWN; each move computes the new
     * position as start position plus raw finger delta.
     */
    private int dragStartX;
    private int dragStartY;
    private float dragStartRawX;
    private float dragStartRawY;
    /**
     * Axis locks: once the finger moves past dragThreshold on one axis, movement on the other axis
     * is frozen until ACTION_UP clears both.
     */
    private boolean lockedX;
    private boolean lockedY;

    private boolean draggedToTop;
    /**
     * 50dp converted to pixels, recomputed on every touch event; for example 150 px on a 3x
     * density screen.
     */
    private int dragThreshold;

    private WicLayoutBase.FocusListener focusListener;
    /**
     * -1 means the start time has not been fetched yet; the timer reads it from the block-call
     * controller the first time it draws a duration.
     */
    public long callStartTime = -1;
    private WICController controller;

    /**
     * Lets onTextChanged ignore the first text-change callback, so only later changes count as
     * typing.
     */
    private boolean firstTextChangeSeen = false;
    private boolean isLoaded = false;
    /**
     * Records which constraint set was last applied; updateMinimizedState compares it with
     * controller.isMinimized() to decide whether to swap layouts.
     */
    boolean isExpanded;
    boolean componentsShown = false;
    /**
     * Ensures the "search shown" stat is broadcast at most once for this instance.
     */
    private boolean searchShownLogged = false;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * this object; search callbacks use it to run refreshLayout there.
     */
    Handler mainHandler = new Handler();

    /**
     * Width of the root layout as a percentage of screen width; on a 1080 px wide screen this
     * gives 1036 px.
     */
    private static int widthPercent = 96;

    private Context appContext;
    private ViewGroup rootLayout;             // inflated wic layout
    private ConstraintLayout rootView;       // root_view from layout
    private ImageView upperBackground;
    private ImageView upperBackButton;
    private FrameLayout contactImageContainer;
    private CircleImageView contactImage;
    private LottieAnimationView upperAnimation;
    private TextView headerText;
    private TextView upperBodyText;
    private ScrollView lowerScrollView;
    private HorizontalScrollView lowerHorizontalScroll;
    private ConstraintSet constraintSet = new ConstraintSet();
    private LinearLayout actionContainer;
    private ImageView nativeButton;

    private int upperWidth = 0;
    private int upperHeight = 0;

    /**
     * Raw list of the buttons currently in actionContainer; setupActions clears and refills it on
     * every call.
     */
    private ArrayList actionButtons = new ArrayList();
    /**
     * Holds the most recently created button; addFeatureToContainer calls setupIcon on it after an
     * action tab is selected.
     */
    private WicActionButton actionButton;
    private FeatureViews featureViews;
    private BoundedScrollView featureContainer;

    private CustomConstraintLayout revealedLayout;
    private LinearLayout revealBackLayout;

    private BlockCallController phoneStateData;
    private Search search;
    private CdoSearchView searchView;
    /**
     * Set to true by the delayed check in initViews when an incoming call still has no usable
     * number after three seconds; getState then returns the result state.
     */
    private boolean isPrivateNumber = false;
    private boolean callerIdEnabled = true;
    /**
     * Cleared when call-log permission is missing on API 28+, or on an outgoing call below API 23;
     * getState then offers manual search instead of waiting for a lookup.
     */
    private boolean shouldHaveNumber = true;
    private TextView searchingText;

    private boolean isSetupDone = false;
    private boolean isDismissed = false;

    private int currentState = -1;

    String timeLabel = "";

    int[] animationStyles = new int[]{
            android.R.style.Animation_Dialog,
            android.R.style.Animation_Activity,
            android.R.style.Animation_InputMethod,
            android.R.style.Animation_Toast,
            android.R.style.Animation_Translucent,
            android.R.style.Animation
    };
    int animationIndex = 0;
    private ImageView hiddenSearchButton;
    private ProgressBar progressBar;
    private ContactImageManager contactImageManager;
    private boolean searchPending = true;
    /**
     * Set once a manual search is sent; from then on getState no longer returns the manual-search
     * state.
     */
    private boolean userSearched = false;
    /**
     * Ensures the typing stat is sent only once per instance.
     */
    private boolean shouldLogTyping = true;

    /**
     * Runs the one-second timer; destroy2 removes timerRunnable from it.
     */
    private Handler handler = new Handler();
    private ColorCustomization colorCustomization;
    /**
     * True between onSearchSent and either onSearchSuccess or onSearchFailed; while it is true,
     * getState returns the searching state.
     */
    private boolean searchInProgress = false;
    /**
     * Records that revealView expanded a minimized dialog, so that unrevealView minimizes it
     * again.
     */
    private boolean minimizedByReveal = false;
    /**
     * Set by setupTexts when the body line should show the call duration instead of a number;
     * nothing in this code sets it back to false.
     */
    private boolean timerVisible = false;


    /**
     * Any exception thrown while closing the panel is discarded, so callers can close it without
     * first checking what mode or state it is in.
     */
    public void unrevealSafely() {
        try {
            unrevealView();
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * updateLayoutParams only changes fields of the stored object and never calls
     * updateViewLayout, so the new values reach the screen only when the owner of the window
     * applies them.
     */
    public void setOverlayLayoutParams(WindowManager.LayoutParams overlayLayoutParams) {
        this.overlayLayoutParams = overlayLayoutParams;
        updateLayoutParams();
    }

    public void setWindowManager(WindowManager windowManager) {
        this.windowManager = windowManager;
    }

    /**
     * Runs the same two steps as the reveal panel's back button: hide the panel, then call
     * openPage with an empty name.
     */
    public void dismissWic() {
        unrevealView();

        featureViews.openPage("");
    }

    /**
     * Before setup finishes, listener callbacks can arrive here; the guard makes them do nothing
     * until initViews sets isSetupDone.
     */
    public void refreshLayout() {
        if (!isSetupDone) return;

        // Evaluates to false when no search result exists; otherwise it checks the searched number
        // against the app's country ISO.
        boolean isEmergency = (search != null && TelephonyUtil.isEmergenzyNumber(
                CalldoradoApplication.getInstance(appContext).getCountryIso(appContext), search.getPhoneNumber()));
        // Phone state 0 is the state the timer also treats as idle. When the call is idle, or the
        // number is an emergency number, the whole window is destroyed and nothing else is
        // updated.
        if (phoneStateData.getPhoneState() == 0 || isEmergency) {
            controller.destroy(true, "PhoneStateListener");
            return;
        }

        ClogLogger.debug("WicLayout",
                "setupLayout: Search: " + search +
                        "\nPhoneStateData: " + phoneStateData);

        // The order matters: updateViewsForState may swap constraint sets and text visibility
        // first, and setupIcons then calls getState again to choose the icon for the same state.
        updateViewsForState();
        setupColors();
        setupIcons();
    }


    /**
     * Overlay mode: the root becomes wrap-content and the window is anchored to the vertical
     * center of the right edge. The saved drag offset is restored as y unless that position was
     * invalidated, and x gets a 6dp inset on edge devices or 0 elsewhere. Dialog mode hands the
     * minimized flag to the dialog activity.
     */
    public void updateLayoutParams() {
        if (isOverlay) {
            if(overlayLayoutParams == null || rootLayout == null) return;
            rootLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            rootLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            rootLayout.requestLayout();

            overlayLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;

            overlayLayoutParams.windowAnimations = android.R.style.Animation_Translucent;
            if (!CalldoradoApplication.getInstance(appContext).getConfigs().getWicConfig().isWicDragPositionInvalidated()) {
                overlayLayoutParams.y = CalldoradoApplication.getInstance(appContext).getConfigs().getWicConfig().getWicDragPosition();
            }

            if (DeviceUtil.isEdgeDevice()) {
                int dpAsPixels = CustomizationUtil.dpToPx(appContext, 6);
                overlayLayoutParams.x = dpAsPixels;
            } else {
                overlayLayoutParams.x = 0;
            }

        } else {
            // The dialog activity may not exist yet or may already be gone, so the call is skipped
            // when there is no instance.
            if(WicDialogActivity.getInstance() != null) {
                WicDialogActivity.getInstance().updateLayout(controller.isMinimized(), false);
            }
        }
    }

    protected ViewGroup getRootLayout() {
        return rootLayout;
    }

    protected ViewGroup getRevealedLayout() {
        return revealedLayout;
    }

    public void setRootLayout(ViewGroup rootLayout) {
        this.rootLayout = rootLayout;
    }

    /**
     * Does nothing while caller ID is disabled. The drawable is wrapped and mutated before tinting
     * so that other users of the same drawable resource keep their color; dark mode uses the
     * background color, otherwise the navigation color.
     */
    public void tintLowerBackground() {
        if (!callerIdEnabled) return;

        Drawable unwrappedDrawable = lowerScrollView.getBackground();
        if (CalldoradoApplication.getInstance(appContext).getConfigs().getCommunicationConfig().isDarkMode()) {
            DrawableCompat.setTint(DrawableCompat.wrap(unwrappedDrawable).mutate(), CalldoradoApplication.getInstance(appContext).getColorCustomization().getBackgroundColor());
        } else {
            DrawableCompat.setTint(DrawableCompat.wrap(unwrappedDrawable).mutate(), CalldoradoApplication.getInstance(appContext).getColorCustomization().getNavigationColor(appContext));
        }
        lowerScrollView.setBackground(unwrappedDrawable);
    }

    /**
     * Detaches this object from the block-call controller and stops the repeating timer, so
     * neither can call back into a window that is being torn down.
     */
    protected void destroy2() {
        ClogLogger.debug("WicLayout", "destroy()");
        phoneStateData.setPhoneStateListener((BlockCallController.PhoneStateListener) null);

        if (handler != null) {
            handler.removeCallbacks(timerRunnable);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        ClogLogger.debug("WicLayout", "onSharedPreferenceChanged: " + key);
        // Reacts only to the "search" key: it reloads the search result from config, re-renders
        // this layout, then passes the new result to the feature views.
        if (key.equals("search")) {
            search = CalldoradoApplication.getInstance(appContext).getConfigs().getCommunicationConfig().getSearch();
            refreshLayout();
            featureViews.updateViews(search);
        }
    }

    /**
     * The new controller data is stored first so that the posted refresh reads it. Both the
     * refresh and the rebuild of the action buttons run on the main looper, because view calls
     * must happen there.
     */
    @Override
    public void onPhoneStateDataChanged(BlockCallController phoneStateData) {
        ClogLogger.debug("WicLayout", "onPhoneStateDataChanged: " + phoneStateData);
        this.phoneStateData = phoneStateData;
        new Handler(Looper.getMainLooper()).post(() -> {
            refreshLayout();
            // Action buttons are rebuilt only after setup; earlier calls would touch lists and
            // views that initViews has not built yet.
            if (isSetupDone) {
                setupActions();
            }
        });
    }

    /**
     * Each addFeatureToContainer call clears featureContainer first, so when several native pages
     * are added this way only the last non-action one stays in the panel.
     */
    public void addNativeFeatureViews() {
        for (CalldoradoFeatureView featureView : (ArrayList<CalldoradoFeatureView>) this.featureViews.getPages()) {
            if (featureView.isNativeView) {
                addFeatureToContainer(featureView);
            }
        }
    }

    public WicLayout(Context context, boolean isOverlay, WicLayoutBase.FocusListener focusListener) {
        ClogLogger.debug("WicLayout", "WicLayout");

        appContext = context;
        this.isOverlay = isOverlay;
        this.focusListener = focusListener;

        // The controller is fetched before initViews because initViews reads
        // controller.isMinimized() and wires the back button to it.
        controller = CalldoradoApplication.getInstance(context).getWicController();
        initViews();
    }

    /**
     * A theme wrapper is used so that the inflated views resolve their theme attributes even when
     * appContext is not an activity.
     */
    private void initViews() {
        Context ctx = new ContextThemeWrapper(appContext, R.style.CdoAppTheme);

        search = CalldoradoApplication.getInstance(appContext).getConfigs().getCommunicationConfig().getSearch();
        // Both listeners are registered before inflation; any callback that arrives now is ignored
        // by refreshLayout until isSetupDone is set at the end.
        CalldoradoApplication.getInstance(appContext).getConfigs().getCommunicationConfig().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        CalldoradoApplication.getInstance(appContext).getBlockCallController().setPhoneStateListener(this);
        phoneStateData = CalldoradoApplication.getInstance(appContext).getBlockCallController();
        rootLayout = (ViewGroup) LayoutInflater.from(ctx).inflate(R.layout.cdo_new_wic_layout, null);

        // The root gets 96% of screen width; updateLayoutParams later switches it to wrap-content
        // in overlay mode.
        rootLayout.setLayoutParams(new ConstraintLayout.LayoutParams(getPercentOfScreenWidth(appContext, widthPercent),
                ViewGroup.LayoutParams.WRAP_CONTENT));

        rootView = rootLayout.findViewById(R.id.root_view);
        colorCustomization = CalldoradoApplication.getInstance(appContext).getColorCustomization();

        upperBackground = rootLayout.findViewById(R.id.wic_upper_bg);
        upperBackButton = rootLayout.findViewById(R.id.wic_upper_back_btn);
        upperAnimation = rootLayout.findViewById(R.id.wic_upper_imageview);
        headerText = rootLayout.findViewById(R.id.wic_upper_textview_header);
        upperBodyText = rootLayout.findViewById(R.id.wic_upper_textview_body);
        lowerScrollView = rootLayout.findViewById(R.id.wic_lower_holder);
        lowerHorizontalScroll = rootLayout.findViewById(R.id.wic_lower_holder_h);
        actionContainer = rootLayout.findViewById(R.id.wic_lower_recycleview);
        nativeButton = rootLayout.findViewById(R.id.wic_lower_native_btn);
        searchView = rootLayout.findViewById(R.id.searchview_wic);
        searchingText = rootLayout.findViewById(R.id.textView_searching);
        contactImageContainer = rootLayout.findViewById(R.id.contact_image_container);
        progressBar = rootLayout.findViewById(R.id.progress_new_wic);
        hiddenSearchButton = rootLayout.findViewById(R.id.imageView_search_btn_hidden);

        upperHeight = upperBackground.getLayoutParams().height;
        upperWidth = upperBackground.getLayoutParams().width;

        upperBackButton.setOnClickListener(v -> controller.minimizeOrExpand());

        // isExpanded starts as the opposite of the controller's minimized flag. The first
        // updateMinimizedState call therefore always finds a mismatch and applies one of the two
        // constraint sets.
        isExpanded = !controller.isMinimized();
        callerIdEnabled = CalldoradoApplication.getInstance(appContext).getConfigs().getHostAppConfig().isCallerIdEnabled();
 
        searchingText.setText(LocalizedStrings.getInstance(appContext).searching);
        headerText.setSelected(true);

        final int API = Build.VERSION.SDK_INT;

        // Without call-log permission on API 28+, or on an outgoing call below API 23, the
        // incoming number is not expected to arrive, so the window offers manual search instead of
        // waiting.
        if ((API >= 28 && ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) || (API < 23 && !CalldoradoApplication.getInstance(appContext).getBlockCallController().isIncoming())) {
            shouldHaveNumber = false;
        }

        // Order matters: setupRevealLayout must create featureContainer before setupActions
        // creates buttons that fill it. setupHeaderTime must create contactImageManager before the
        // final refresh can call showContactImage.
        tintLowerBackground();
        initFeatureViews();
        setupRevealLayout();
        setupActions();
        setupHeaderTime();
        setupSearchListener();

        // If an incoming call starts without a number, it is checked again after 3000 ms. If the
        // number is still empty after normalization and one was expected, the caller is treated as
        // private and the layout is refreshed.
        if (TextUtils.isEmpty(phoneStateData.getPhoneNumber()) && phoneStateData.isIncoming()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (shouldHaveNumber) {
                        if (TextUtils.isEmpty(TelephonyUtil.normalizePhone(phoneStateData.getPhoneNumber()))) {
                            isPrivateNumber = true;
                            refreshLayout();
                        }
                    }
                }
            }, 3000);
        }

        // Set only after every view and listener exists, which opens the guard in refreshLayout;
        // the call that follows renders the first state.
        isSetupDone = true;
        refreshLayout();
    }

    private void initFeatureViews() {
        featureViews = new FeatureViews(appContext);
        featureViews.setFocusListener(focusListener);

        // The listener ignores its state argument and re-reads the controller's current state;
        // pages are reloaded on every change except to state 0.
        CalldoradoApplication.getInstance(appContext).getBlockCallController().setStateChangeListener(new BlockCallController.StateChangeListener() {
            @Override
            public void phoneStateChanged(int state) {
                ClogLogger.debug("WicLayout", state + "");
                if (CalldoradoApplication.getInstance(appContext).getBlockCallController().getPhoneState() != 0) {
                    featureViews.loadWicPages();
                }
            }
        });
    }

    /**
     * Swaps in the vertical constraint set and stacks the action buttons vertically. The 200 ms
     * linear bounds transition must begin before applyTo so the constraint change is animated.
     */
    private void showComponents() {
        ClogLogger.debug("WicLayout", "showComponents: ");
        componentsShown = true;
        constraintSet.clone(appContext, R.layout.cdo_new_wic_layout_v);

        actionContainer.setOrientation(LinearLayout.VERTICAL);

        // Animation
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Transition transition = new ChangeBounds();
            transition.setInterpolator(new LinearInterpolator());
            transition.setDuration(200);
            TransitionManager.beginDelayedTransition(rootView, transition);
        }

        constraintSet.applyTo(rootView);
    }

    /**
     * Restores the horizontal constraint set and a horizontal button row, and scrolls the strip
     * back to its start before the animated change is applied.
     */
    private void hideComponents() {
        ClogLogger.debug("WicLayout", "hideComponents: ");
        componentsShown = false;
        constraintSet.clone(appContext, R.layout.cdo_new_wic_layout);

        actionContainer.setOrientation(LinearLayout.HORIZONTAL);

        // Animation
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Transition transition = new ChangeBounds();
            transition.setInterpolator(new LinearInterpolator());
            transition.setDuration(200);
            TransitionManager.beginDelayedTransition(rootView, transition);
        }

        lowerScrollView.fullScroll(ScrollView.FOCUS_LEFT);

        constraintSet.applyTo(rootView);
    }

    /**
     * In overlay mode the panel is inflated separately so it can be added as its own window. In
     * dialog mode it is the panel already embedded in the root view. Either way it is given full
     * screen width.
     */
    private void setupRevealLayout() {
        LayoutInflater inflater = (LayoutInflater) appContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (isOverlay) {
            revealedLayout = (CustomConstraintLayout) inflater.inflate(R.layout.cdo_wic_revealed_view_anim, null);
        } else {
            revealedLayout = rootView.findViewById(R.id.revealed_layout);
        }

        revealedLayout.setLayoutParams(new ConstraintLayout.LayoutParams(getPercentOfScreenWidth(appContext, 100),
                ViewGroup.LayoutParams.WRAP_CONTENT));

        featureContainer = revealedLayout.findViewById(R.id.feature_container);
        featureContainer.setBackgroundColor(colorCustomization.getBackgroundColor());
        // Caps the height of the feature area so that a tall feature view scrolls inside the panel
        // instead of growing it.
        featureContainer.setMaxHeight(350);
        revealBackLayout = revealedLayout.findViewById(R.id.reveal_layout_back);
        revealBackLayout.setBackgroundColor(colorCustomization.getToolbarColor());
        ImageView arrowButton = revealedLayout.findViewById(R.id.reveal_layout_back_btn);

        arrowButton.setColorFilter(colorCustomization.getFeatureViewCloseColor());

        View view = revealedLayout.findViewById(R.id.reveal_layout_back_btn_wrapper);

        revealedLayout.findViewById(R.id.reveal_layout_back_btn).setBackground(ViewUtil.changeDrawableColor(revealedLayout.findViewById(R.id.reveal_layout_back_btn).getBackground(), colorCustomization.getAccentColorForContext(appContext)));

        ViewUtil.setCircularRipple(appContext, view, colorCustomization
                .getAccentColorForContext(appContext));

        // The back button hides the panel and calls openPage with an empty name, the same pair of
        // steps as dismissWic.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unrevealView();
                featureViews.openPage("");
            }
        });

        // Must run after revealBackLayout is found, because the drag handler is attached to that
        // header view.
        setupDragListener();

        // Full-screen-width window that can appear over the lock screen and lets touches outside
        // it pass through to whatever is underneath, while still reporting them to the panel.
        revealLayoutParams = new WindowManager.LayoutParams(
                DeviceUtil.getScreenWidth(appContext),
                WindowManager.LayoutParams.WRAP_CONTENT,
                ViewUtil.getWindowType(appContext),
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);

        revealedLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                ClogLogger.debug("WicLayout", "onViewAttachedToWindow: ");
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                ClogLogger.debug("WicLayout", "onViewDetachedFromWindow: ");
            }
        });

        revealedLayout.setGestureListener(new CustomConstraintLayout.GestureListener() {
        });

    }

    /**
     * Overlay mode hides the main window content and adds the panel as a second window at the same
     * vertical position. Adding it while it is already attached throws IllegalStateException,
     * which is ignored. Dialog mode expands a minimized dialog first and remembers doing so.
     */
    private void revealView() {
        if (isOverlay) {
            rootView.setVisibility(View.GONE);

            WindowManager.LayoutParams lp = revealLayoutParams;
            lp.y = overlayLayoutParams.y;

            lp.windowAnimations = android.R.style.Animation_InputMethod;

            animationIndex = (animationIndex + 1) % animationStyles.length;

            try {
                windowManager.addView(revealedLayout, lp);
            } catch (IllegalStateException e) {
            }

        } else {

            if (controller.isMinimized()) {
                minimizedByReveal = true;
                controller.minimizeOrExpand();
            }
            WicDialogActivity.getInstance().updateLayout(false, true);
        }

        revealedLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses revealView. Removing a panel that is not attached throws IllegalArgumentException,
     * which is ignored, so calling this twice is harmless in overlay mode.
     */
    private void unrevealView() {
        ClogLogger.debug("WicLayout", "unrevealView: ");

        if (isOverlay) {
            rootView.setVisibility(View.VISIBLE);
            revealLayoutParams.windowAnimations = android.R.style.Animation_InputMethod;

            if (revealedLayout != null) {
                try {

                    windowManager.removeView(revealedLayout);

                } catch (IllegalArgumentException e) {
                }
            }
        } else {
            WicDialogActivity.getInstance().updateLayout(controller.isMinimized(), false);

            // Re-minimizes only when revealView was the one that expanded the dialog; the flag is
            // cleared first so that this happens once.
            if (minimizedByReveal) {
                minimizedByReveal = false;
                controller.minimizeOrExpand();
            }
        }
        revealedLayout.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the button strip from scratch: it is called from initViews and again on every
     * phone-state change, so it clears both the list and the container before adding. Any
     * exception from the whole rebuild is swallowed.
     */
    private void setupActions() {
        try {

            // Loads the host app icon asynchronously into the native button, with corners rounded
            // to 6dp.
            AppUtils.getAppIconAsync(appContext, bitmap ->
                    nativeButton.setImageBitmap(ViewUtil.getRoundCornerBitmap(bitmap, CustomizationUtil.dpToPx(appContext, 6))));
            actionButtons.clear();
            actionContainer.removeAllViews();
            callerIdEnabled = CalldoradoApplication.getInstance(appContext).getConfigs().getHostAppConfig().isCallerIdEnabled();
            ClogLogger.debug("WicLayout", "setupActions");

            for (CalldoradoFeatureView featureView1 : (ArrayList<CalldoradoFeatureView>)this.featureViews.getPages()) {
                CalldoradoFeatureView featureView = featureView1;
                if (!featureView.shouldShow()) {
                    continue;
                }
                // Only pages that pass shouldShow and are not native get a button, and only while
                // caller ID is enabled; a tap routes the page to addFeatureToContainer.
                if (!featureView.isNativeView && callerIdEnabled) {
                    ClogLogger.debug("WicLayout", "setupActions: " + featureView.getTabTag());
                    actionButton = new WicActionButton(appContext, featureView, button -> addFeatureToContainer(button.getFeatureView()));

                    // The size check counts every page, including native and hidden ones. For
                    // example, with 3 pages each button gets weight 1 and the buttons share the
                    // row evenly; with 4 or more they keep their natural width and the strip
                    // scrolls.
                    if (featureViews.getPages().size() < 4) {
                        actionButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                    }

                    actionButtons.add(actionButton);
                    actionContainer.addView(actionButton);
                }
            }

            // With no pages at all, the lower strip is removed from the root view entirely, and
            // the scroll and visibility handling below is skipped.
            if (featureViews.getPages().size() < 1) {
                rootView.removeView(lowerScrollView);
                lowerScrollView.invalidate();
                return;
            }

            if (!callerIdEnabled) {
                lowerScrollView.setVisibility(View.INVISIBLE);
            } else {
                try {
                    lowerScrollView.fullScroll(LinearLayout.FOCUS_LEFT);
                } catch (Exception e) {
                    try {
                        ClogLogger.debug("WicLayout", "setupActions: attempt to fullScroll, exception = " + e);
                    } catch (Exception e2) {

                    }
                }
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Clears the panel and sends a tab-click stat. Action tabs only run onSelected and refresh a
     * button icon and are never revealed. Other pages are detached from any previous parent,
     * because a View can have only one parent, then recorded with openPage, added and revealed.
     */
    private void addFeatureToContainer(CalldoradoFeatureView featureView) {
        try {

            featureContainer.removeAllViews();
            WicAftercallViewPager.sentTabClickedStat(appContext, featureView, true, false);


            if(featureView.isActionTab()){
                featureView.onSelected();
                actionButton.setupIcon();
            }

            View view2 = featureView.getRootView();
            if (view2 == null) return;

            // Native pages use their own toolbar and close-button colors; all other pages switch
            // back to the standard feature colors, so the panel never keeps the colors of the page
            // shown before.
            if (featureView.isNativeView) {
                revealBackLayout.setBackgroundColor(colorCustomization.getNativeFieldToolbarColor());
                ImageView arrowButton = revealedLayout.findViewById(R.id.reveal_layout_back_btn);
                arrowButton.setColorFilter(colorCustomization.getNativeFieldCloseColor());
            } else {
                revealBackLayout.setBackgroundColor(colorCustomization.getToolbarColor());
                ImageView arrowButton = revealedLayout.findViewById(R.id.reveal_layout_back_btn);
                arrowButton.setColorFilter(colorCustomization.getFeatureViewCloseColor());
            }



            if (!featureView.isActionTab()) {
                if (view2.getParent() != null) {
                    ((ViewGroup) view2.getParent()).removeView(view2);
                }

                featureViews.openPage(featureView.getClass().getSimpleName());

                featureContainer.addView(view2, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                revealView();
            }


        } catch (ActivityNotFoundException e) {
            // An ActivityNotFoundException from a page is reported as a stats event instead of
            // crashing the window; any other exception still propagates.
            StatsReceiver.broadcastStats(appContext, "NL_ECWicLayout.java_addFeatureToContainer", null);
        }
    }

    /**
     * Returns 0 for searching, 1 for the result and 2 for manual search, checked in this order. A
     * private number or disabled caller ID gives 1. An expected-but-missing number on an
     * unsearched incoming call gives 2. No result yet while a number is expected gives 0. An empty
     * incoming number without a manual search gives 2. Otherwise searchInProgress decides between
     * 0 and 1. For example, an outgoing call with a known number and a loaded result returns 1.
     */
    private int getState() {
        ClogLogger.debug("WicLayout", "getState: " +
                "shouldHaveNumber: " + shouldHaveNumber +
                "\nisPrrivateNumber: " + isPrivateNumber +
                "\nhasUserSearched: " + userSearched +
                "\nsearch: " + search +
                "\nphoneStateData: " + phoneStateData +
                "\nCallerIdEnabled: " + callerIdEnabled
        );
        if (isPrivateNumber || !callerIdEnabled) {
            return 1;
        } else {

            if (!shouldHaveNumber && !userSearched && phoneStateData.isIncoming()) {
                return 2;
            }

            if (search == null && shouldHaveNumber) {
                return 0;
            }

            if (TextUtils.isEmpty(phoneStateData.getPhoneNumber()) && !userSearched && phoneStateData.isIncoming()) {
                return 2;
            }

            if (searchInProgress) {
                return 0;
            } else {
                return 1;
            }
        }

    }

    /**
     * The minimized layout is synced first. A minimized window hides all text and the search field
     * whatever the state; otherwise the state picks which group is visible, and the texts are
     * filled in only for the result state.
     */
    private void updateViewsForState() {
        updateMinimizedState();
        if (controller.isMinimized()) {
            hideAllViews();
        } else {
            int state = getState();

            switch (state) {
                case 0:
                    showSearchingViews();
                    break;
                case 1:
                    showResultViews();
                    setupTexts();
                    break;
                case 2:
                    showSearchViews();
                    break;
            }
        }
    }

    private void hideAllViews() {
        headerText.setVisibility(View.GONE);
        upperBodyText.setVisibility(View.GONE);
        searchingText.setVisibility(View.GONE);
        searchView.setVisibility(View.GONE);
    }

    private void showResultViews() {
        ClogLogger.debug("WicLayout", "setupViewsVisibility: result screen");

        currentState = 1;
        headerText.setVisibility(View.VISIBLE);
        upperBodyText.setVisibility(View.VISIBLE);
        searchingText.setVisibility(View.GONE);
        searchView.setVisibility(View.GONE);
    }

    private void showSearchingViews() {
        ClogLogger.debug("WicLayout", "setupViewsVisibility: searching screen");
        currentState = 0;
        headerText.setVisibility(View.GONE);
        upperBodyText.setVisibility(View.GONE);
        searchingText.setVisibility(View.VISIBLE);
        searchView.setVisibility(View.GONE);
    }

    private void showSearchViews() {
        ClogLogger.debug("WicLayout", "setupViewsVisibility: search screen");
        currentState = 2;
        headerText.setVisibility(View.GONE);
        upperBodyText.setVisibility(View.GONE);
        searchingText.setVisibility(View.GONE);
        searchView.setVisibility(View.VISIBLE);


        // Sends the "search shown" stat only once, with a wic_c prefix in phone state 1 and wic_d
        // in state 2; other states send nothing but still set the flag.
        if (!searchShownLogged) {
            if (CalldoradoApplication.getInstance(appContext).getBlockCallController().getPhoneState() == 1) {
                StatsReceiver.broadCastWicClickEvent(appContext, "wic_c_search_shown");
            } else if (CalldoradoApplication.getInstance(appContext).getBlockCallController().getPhoneState() == 2) {
                StatsReceiver.broadCastWicClickEvent(appContext, "wic_d_search_shown");
            }

            searchShownLogged = true;
        }

    }

    /**
     * Leaves isExpanded equal to controller.isMinimized(). Layouts are swapped only when the two
     * differ, so repeated refreshes do not restart the transition. The lower strip is hidden again
     * afterwards because applying a constraint set also applies the visibility stored in it.
     */
    private void updateMinimizedState() {
        if (controller.isMinimized()) {
            if (!isExpanded) {
                isExpanded = true;
                showComponents();
                updateLayoutParams();
                controller.updateFrameLayout();
                if (!callerIdEnabled) lowerScrollView.setVisibility(View.INVISIBLE);
            }
        } else {
            if (isExpanded) {
                isExpanded = false;
                hideComponents();
                updateLayoutParams();
                controller.updateFrameLayout();
                if (!callerIdEnabled) lowerScrollView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Each native CalldoradoStaticFeatureView page overwrites both texts, so the last one wins;
     * every other page, native or not, only logs an error.
     */
    private void setupStaticFeatureTexts() {
        ArrayList<CalldoradoFeatureView> featureViews = (ArrayList<CalldoradoFeatureView>) this.featureViews.getPages();

        for (CalldoradoFeatureView fv : featureViews) {
            if (fv.isNativeView && fv instanceof CalldoradoStaticFeatureView) {
                CalldoradoStaticFeatureView staticFeatures = (CalldoradoStaticFeatureView) fv;
                headerText.setText(staticFeatures.getWicTopText());
                upperBodyText.setText(staticFeatures.getWicBottomText());
            } else {
                ClogLogger.error("WicLayout", "Cannot initialize the static fields. " +
                        "You have to extend CalldoradoStaticFeatureView as your native field.");
            }
        }
    }

    /**
     * The caller-ID flag is re-read from config, because the host app can change it while the
     * window is open; when it is disabled, the static texts supplied by native pages are used
     * instead.
     */
    private void setupTexts() {
        String wicLower = "";
        String wicUpper = "";

        callerIdEnabled = CalldoradoApplication.getInstance(appContext).getConfigs().getHostAppConfig().isCallerIdEnabled();

        if(!callerIdEnabled) {
            setupStaticFeatureTexts();
            return;
        }

        // The formatted number is preferred; the raw number is used only when normalizing the
        // formatted one yields nothing.
        String number = TelephonyUtil.normalizePhoneForWic(phoneStateData.getFormattedNumber());

        if (TextUtils.isEmpty(number)) {
            number = TelephonyUtil.normalizePhoneForWic(phoneStateData.getPhoneNumber());
        }

        // Incoming call in phone state 2 shows the duration timer; any other incoming state shows
        // the number, or the private-number label when it is empty. An outgoing call shows the
        // timer only when no number is known.
        if (phoneStateData.isIncoming()) {
            if (phoneStateData.getPhoneState() == 2) {
                timerVisible = true;
            } else {
                if (TextUtils.isEmpty(number)) {
                    wicLower = LocalizedStrings.getInstance(appContext).privateNumber;
                } else {
                    wicLower = number;
                }
            }

        } else {
            if (TextUtils.isEmpty(number)) {
                timerVisible = true;
            } else {
                wicLower = number;
            }
        }
        ClogLogger.debug("WicLayout", "setupTexts: wicLower = " + wicLower
                + " incoming = " + phoneStateData.isIncoming()
                + ", phoneState = " + phoneStateData.getPhoneState()
                + ", number = " + number);


        // The header uses the first result item's name when it is non-empty, otherwise the spam
        // label for spam, otherwise the default caller name with every Unicode punctuation
        // character removed, so a string like "Caller:" becomes "Caller".
        if (search != null && search.getItems() != null && search.getItems().size() > 0) {
            Item item = (Item) search.getItems().get(0);

            if (search.getItems() != null && item != null && item.getName() != null
                    && !item.getName().isEmpty()) {

                wicUpper = item.getName();

            } else if (search.isSpam()) {
                wicUpper = LocalizedStrings.getInstance(appContext).spamCaller;
            } else {
                wicUpper = LocalizedStrings.getInstance(appContext).defaultCallerName.replaceAll("\\p{P}", "");
            }

        } else {
            wicUpper = LocalizedStrings.getInstance(appContext).defaultCallerName.replaceAll("\\p{P}", "");
        }

        ClogLogger.debug("WicLayout", "setupTexts: WicUpper = " + wicUpper + ", search = " + search);
        headerText.setText(wicUpper);

        // Once the timer is visible, the body line belongs to timerRunnable and is not overwritten
        // here.
        if (!timerVisible) {
            upperBodyText.setText(wicLower);
        }
    }

    /**
     * Dark mode uses the section header color for both lines, with alpha 205 of 255 (about 80%
     * opacity) on the body. A spam result then overrides both lines to white and swaps in the spam
     * background, using the pre-API-16 setter where needed.
     */
    private void setupColors() {
        if (CalldoradoApplication.getInstance(appContext).getConfigs().getCommunicationConfig().isDarkMode()) {
            upperBackground.setBackgroundResource(R.drawable.cdo_new_wic_upper_background_darkmode);
            headerText.setTextColor(colorCustomization.getSectionHeaderColor(false));
            upperBodyText.setTextColor(ColorUtils.setAlphaComponent(colorCustomization.getSectionHeaderColor(false), 205));
        } else {
            upperBackground.setBackgroundResource(R.drawable.cdo_new_wic_upper_bacground);
            headerText.setTextColor(colorCustomization.getTextColor());
            upperBodyText.setTextColor(colorCustomization.getTextColor());
        }

        if (search != null && search.isSpam()) {
            headerText.setTextColor(Color.WHITE);
            upperBodyText.setTextColor(Color.WHITE);
        }

        if (search != null && search.isSpam()) {
            final int API = Build.VERSION.SDK_INT;
            if (API < 16) {
                upperBackground.setBackgroundDrawable(ContextCompat.getDrawable(appContext, R.drawable.cdo_new_wic_upper_bacground_spam));
            } else {
                ClogLogger.debug("WicLayout", "setSpamState: imagee");
                upperBackground.setBackground(ContextCompat.getDrawable(appContext, R.drawable.cdo_new_wic_upper_bacground_spam));
            }
        }
    }

    /**
     * The minimize arrow points left when minimized and right otherwise, white for spam and the
     * accent color otherwise. Vector drawables go through the compat loader below API 21.
     */
    private void setupIcons() {
        final int API = Build.VERSION.SDK_INT;
        int color;
        if (search != null && search.isSpam()) {
            color = Color.WHITE;
        } else {
            color = colorCustomization.getAccentColorForContext(appContext);
        }

        Drawable drawable;
        if (API < 21) {
            drawable = VectorDrawableCompat.create(appContext.getResources(), controller.isMinimized() ? R.drawable.cdo_ic_cdo_left : R.drawable.cdo_ic_cdo_right, null);
        } else {
            drawable = appContext.getResources().getDrawable(controller.isMinimized() ? R.drawable.cdo_ic_cdo_left : R.drawable.cdo_ic_cdo_right);
        }
        rootView.findViewById(R.id.wic_upper_back_btn).setBackground(ViewUtil.changeDrawableColor(drawable, color));

        // Chooses the upper icon for the same state that updateViewsForState used. Animations are
        // started only when not already running, so repeated refreshes do not restart them.
        switch (getState()) {
            case 0:
                upperAnimation.setAnimation(R.raw.cdo_spinner);

                if (!upperAnimation.isAnimating()) {
                    upperAnimation.playAnimation();
                }

                break;
            case 1:
                // With caller ID disabled, each native static page supplies the circle image, so
                // the last such page wins.
                if (!callerIdEnabled) {
                    ArrayList<CalldoradoFeatureView> featureViews = (ArrayList<CalldoradoFeatureView>) this.featureViews.getPages();
                    for (CalldoradoFeatureView fv : featureViews) {
                        if (fv.isNativeView && fv instanceof CalldoradoStaticFeatureView) {
                            CalldoradoStaticFeatureView staticFeatures = (CalldoradoStaticFeatureView) fv;

                            upperAnimation.setImageDrawable(staticFeatures.getCircleImage());
                        }
                    }

                } else if (search != null && search.isSpam()) {

                    if (API < 21) {
                        drawable = VectorDrawableCompat.create(appContext.getResources(), R.drawable.cdo_ic_spam_caller, null);
                    } else {
                        drawable = appContext.getResources().getDrawable(R.drawable.cdo_ic_spam_caller);
                    }

                    upperAnimation.setImageDrawable(drawable);
                    break;
                } else {
                    // A ringing incoming call in phone state 1 shows the incoming-call animation;
                    // every other result case shows the contact image instead.
                    if (phoneStateData.isIncoming()) {
                        if (phoneStateData.getPhoneState() == 1) {
                            upperAnimation.setAnimation(R.raw.cdo_incoming_call);
                            if (!upperAnimation.isAnimating()) {
                                upperAnimation.playAnimation();
                            }
                            break;
                        } else {
                            showContactImage();
                        }
                    } else {
                        showContactImage();
                    }
                    break;
                }
                break;

            case 2:
                if (API < 21) {
                    drawable = VectorDrawableCompat.create(appContext.getResources(), R.drawable.cdo_ic_search_light, null);
                } else {
                    drawable = appContext.getResources().getDrawable(R.drawable.cdo_ic_search_light);
                }

                upperAnimation.setImageDrawable(drawable);
                break;
        }


    }

    /**
     * Swaps the animation view for the contact image container. The image is detached from any
     * previous parent before it is re-added, because refreshLayout can reach this method many
     * times on the same view.
     */
    private void showContactImage() {
        upperAnimation.setVisibility(View.GONE);
        contactImageContainer.setVisibility(View.VISIBLE);

        contactImageManager.updateImage(search, 0);
        if (contactImage.getParent() != null) {
            ((ViewGroup) contactImage.getParent()).removeView(contactImage);
        }
        contactImageContainer.addView(contactImage, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

    }

    private void setupHeaderTime() {
        int pixels = CustomizationUtil.convertDpToPixel(52, appContext);
        int finalImageSize = pixels;
        ViewGroup.LayoutParams cdoImageLayoutParams = new ViewGroup.LayoutParams(finalImageSize, finalImageSize);

        // Creates the manager and image view that showContactImage later uses; this must happen
        // before the first refreshLayout.
        contactImageManager = new ContactImageManager(appContext);
        contactImage = contactImageManager.getImageView();
        searchView.setFocusListener(focusListener);

        // Ticks every second: closes the wic when the call is idle, otherwise shows the call duration
        timerRunnable = new Runnable() {
            @Override
            public void run() {

                // Phone state 0 destroys the window and does not repost, which ends the loop.
                if (phoneStateData.getPhoneState() == 0) {
                    controller.destroy(true, "WicLayout");
                    return;
                }

                // Until setupTexts turns the timer on, the runnable keeps polling once per second
                // without drawing anything.
                if (!timerVisible) {
                    handler.postDelayed(this, 1000);
                    return;
                }

                // The start time is fetched once, the first time a duration is drawn, and then
                // cached in callStartTime.
                if (callStartTime == -1) {
                    callStartTime = CalldoradoApplication.getInstance(appContext).getBlockCallController().getCallStartTime();
                }

                try {
                    // Hours are computed only to subtract them; the label shows minutes and
                    // seconds. Example: 3725 s gives hours 1, mins (3725 - 3600) / 60 = 2 and sec
                    // 5.
                    int secs = (int) (System.currentTimeMillis() - callStartTime) / 1000;
                    int hours = secs / 3600;
                    int mins = (secs - hours * 3600) / 60;
                    int sec = secs - hours * 3600 - mins * 60;
                    // Zero-pads each field to two digits: 0 gives "00", 7 gives "07" and 12 gives
                    // "12".
                    String minuteString = "00";
                    if (mins > 0) {
                        if (mins < 10) {
                            minuteString = "0" + mins;
                        } else {
                            minuteString =   "" + mins;
                        }
                    }

                    String secondString = "00";
                    if (sec > 0) {
                        if (sec < 10) {
                            secondString = "0" + sec;
                        } else {
                            secondString = "" + sec;
                        }
                    }

                    if (timerVisible) {
                        String timerString = LocalizedStrings.getInstance(appContext).callDuration + " " + minuteString + ":" + secondString;
                        upperBodyText.setText(timerString);
                        // A retry for text that wraps onto a second line, using the same string.
                        if (upperBodyText.getLineCount() > 1) {
                            upperBodyText.setText(LocalizedStrings.getInstance(appContext).callDuration + " " + minuteString + ":" + secondString);
                        }
                    }
                } catch (Exception e) {
                    //ignore
                } finally {
                    // Reposting in finally keeps the timer running even when one tick throws.
                    handler.postDelayed(this, 1000);
                }
            }
        };

        String amPm2 = LocalizedStrings.getInstance(appContext).callTimePrefix;

        long timeInMillis = phoneStateData.getCallStartTime();
        SimpleDateFormat dateFormat_m2 = new SimpleDateFormat("HH:mm", Locale.US);

        timeLabel = amPm2 + " " + dateFormat_m2.format(timeInMillis);

        // A 1 ms delay starts the first tick almost immediately, on the handler's looper.
        handler.postDelayed(timerRunnable, 1);
    }

    /**
     * Search callbacks can arrive off the view thread, so every refresh is posted through
     * mainHandler. Sending a search shows the spinner through searchInProgress, and success or
     * failure clears it so that getState falls back to the result state.
     */
    private void setupSearchListener() {
        ClogLogger.debug("WicLayout", "setupEditText() " + focusListener);

        searchView.setSearchListener(new CDOSearchProcessListener() {
            @Override
            public void onSearchSent() {
                ClogLogger.debug("WicLayout", "onSearchSent: ");
                // The manual search is recorded in config as well as in userSearched; stats are
                // keyed by phone state, wic_c in state 1 and wic_d in state 2.
                CalldoradoApplication.getInstance(appContext).getConfigs().getWicConfig().setManualSearchDone(true);
                userSearched = true;
                searchInProgress = true;
                mainHandler.post(() -> refreshLayout());
                if (CalldoradoApplication.getInstance(appContext).getBlockCallController().getPhoneState() == 1) {
                    StatsReceiver.broadCastWicClickEvent(appContext, "wic_c_search");
                } else if (CalldoradoApplication.getInstance(appContext).getBlockCallController().getPhoneState() == 2) {
                    StatsReceiver.broadCastWicClickEvent(appContext, "wic_d_search");
                }
            }

            @Override
            public void onSearchSuccess(boolean fromManualSearch) {
                searchPending = false;
                searchInProgress = false;
                mainHandler.post(() -> refreshLayout());

                ClogLogger.debug("WicLayout", "onSearchSuccess: " + fromManualSearch);

                if (CalldoradoApplication.getInstance(appContext).getBlockCallController().getPhoneState() == 1 && searchPending) {

                } else if (CalldoradoApplication.getInstance(appContext).getBlockCallController().getPhoneState() == 2 && searchPending) {

                }
            }

            @Override
            public void onSearchFailed(String message) {
                searchInProgress = false;
                mainHandler.post(() -> refreshLayout());
                ClogLogger.debug("WicLayout", "onSearchFailed()");
            }

            // The first callback is ignored; after that, one typing stat is sent in phone state 1
            // or 2, and shouldLogTyping blocks any further ones.
            @Override
            public void onTextChanged(String text) {
                if (!firstTextChangeSeen) {
                    firstTextChangeSeen = true;
                    return;
                }

                if (CalldoradoApplication.getInstance(appContext).getBlockCallController().getPhoneState() == 1 && shouldLogTyping) {
                    StatsReceiver.broadCastWicClickEvent(appContext, "wic_search_typing");
                    shouldLogTyping = false;
                } else if (CalldoradoApplication.getInstance(appContext).getBlockCallController().getPhoneState() == 2 && shouldLogTyping) {
                    StatsReceiver.broadCastWicClickEvent(appContext, "wic_search_typing");
                    shouldLogTyping = false;
                }
            }
        });
    }

    /**
     * Integer math, with the multiply done before the divide to keep precision: a 1080 px display
     * at 96% gives 103680 / 100 = 1036 px, the fraction truncated.
     */
    public static int getPercentOfScreenWidth(Context context, int percent) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int displayWidth = displayMetrics.widthPixels;
        return (displayWidth * percent) / 100;
    }


    /**
     * The reveal panel's header drags the panel window vertically and slides the whole container
     * to the right. The listener bails out when there is no layout base or no window manager.
     */
    private void setupDragListener() {

        final DisplayMetrics displayMetrics = new DisplayMetrics();

        revealBackLayout.setOnTouchListener(new View.OnTouchListener() {

            private int screenWidth;
            private int screenHeight;
            private int displayWidth;
            private int displayHeight;


            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (CalldoradoApplication.getInstance(appContext).getWicController().getWicLayoutBase() == null
                        || windowManager == null) return false;

                dragThreshold = CustomizationUtil.dpToPx(appContext, 50);
                final View parent = CalldoradoApplication.getInstance(appContext).getWicController().getWicLayoutBase().getWmContainer();

                // Width and height of the display
                Display display = windowManager.getDefaultDisplay();
                // Display size and screen metrics are re-read on every event, so bounds follow
                // rotation while dragging.
                displayHeight = display.getHeight();
                displayWidth = display.getWidth();

                windowManager.getDefaultDisplay()
                        .getMetrics(displayMetrics);

                // Width and height of the device screen
                screenHeight = displayMetrics.heightPixels;
                screenWidth = displayMetrics.widthPixels;

                switch (event.getAction()) {

                    // Returning true claims the gesture, so the following MOVE and UP events are
                    // delivered to this listener.
                    case MotionEvent.ACTION_DOWN: {
                        ClogLogger.debug("WicLayout", "action_down");
                        dragStartY = revealLayoutParams.y;
                        dragStartRawY = event.getRawY();

                        dragStartX = revealLayoutParams.x;
                        dragStartRawX = event.getRawX();
                        return true;
                    }
                    // On release the container is handed to the drag helper and both axis locks
                    // are cleared, so the next gesture starts unlocked.
                    case MotionEvent.ACTION_UP: {
                        ClogLogger.debug("WicLayout", "e_up 8");
                        WicDragHelper.onDragReleased(parent);
                        KeyguardManager myKM = (KeyguardManager) appContext.getSystemService(Context.KEYGUARD_SERVICE);

                        boolean isPhoneLocked = myKM.inKeyguardRestrictedInputMode();

                        Configs configs = CalldoradoApplication.getInstance(appContext.getApplicationContext()).getConfigs();
                        ClogLogger.debug("WicLayout", "isPhoneLocked " + isPhoneLocked);

                        int dragPos = configs.getWicConfig().getWicDragPosition();
                        if (draggedToTop) {
                            ClogLogger.debug("WicLayout", "e_up 9");
                            int topPos = -(displayHeight / 2);
                            ClogLogger.debug("WicLayout", "WIC SCREEN save top position at " + topPos);
                        } else if (draggedToBottom) {
                            ClogLogger.debug("WicLayout", "e_up 10");
                            int bottomPos = (displayHeight / 2);

                            ClogLogger.debug("WicLayout", "WIC SCREEN save bottom position at " + bottomPos);
                        } else {
                            ClogLogger.debug("WicLayout", "e_up 11");
                            try {
                                int pos = revealLayoutParams.y;

                                ClogLogger.debug("WicLayout", "WIC SCREEN current position at " + pos);
                            } catch (IllegalArgumentException e) {
                                ClogLogger.debugWithException("WicLayout", "windowManager IllegalArgumentException ", e);
                            }

                        }
                        lockedX = false;
                        lockedY = false;
                        return true;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        ClogLogger.debug("WicLayout", "event move 1");

                        if (parent == null) return false;

                        ClogLogger.debug("WicLayout",
                                "event move 2" + "" + "   lockX = " + lockedX + ",    lockY = " + lockedY);

                        // y is treated as an offset from screen center. Example: screen height
                        // 2000, panel height 600, status bar 60 gives a minimum of 60 + 300 - 1000
                        // = -640 and a maximum of 1000 - 300 = 700. Targets outside that range are
                        // stored as the bound.
                        if (dragStartY + (int) (event.getRawY() - dragStartRawY)
                                < (DeviceUtil.getStatusBarHeight(appContext) + revealedLayout.getHeight() / 2) - screenHeight / 2) {

                            int position = (DeviceUtil.getStatusBarHeight(appContext) + revealedLayout.getHeight() / 2) - screenHeight / 2;
                            revealLayoutParams.y = position;

                        } else {
                            if (dragStartY + (int) (event.getRawY() - dragStartRawY)
                                    > (screenHeight / 2) - revealedLayout.getHeight() / 2) {

                                int position = ((screenHeight / 2) - revealedLayout.getHeight() / 2);
                                revealLayoutParams.y = position;

                            } else {
                                if (!lockedY) {
                                    int position = (dragStartY + (int) (event.getRawY() - dragStartRawY));
                                    revealLayoutParams.y = position;
                                }

                                // Only rightward movement translates the container; a leftward
                                // delta leaves the current translation unchanged.
                                if (!lockedX) {
                                    int xDrag = (int) (event.getRawX() - dragStartRawX);
                                    if (xDrag > 0) {
                                        ViewPropertyCompat.setTranslationX(parent, (dragStartX + (int) (event.getRawX() - dragStartRawX)));
                                    }

                                }
                                // Past the threshold horizontally, vertical movement freezes. Past
                                // it vertically, horizontal movement freezes and the container
                                // snaps back to translation 0.
                                int xDistance = Math.abs((int) event.getRawX() - (int) dragStartRawX);
                                ClogLogger.debug("WicLayout", "xDistance = " + xDistance + ",     threshold = " + dragThreshold);

                                if (xDistance > dragThreshold) {
                                    lockedY = true;
                                }

                                int yDistance = Math.abs((int) event.getRawY() - (int) dragStartRawY);
                                ClogLogger.debug("WicLayout", "yDistance = " + yDistance);
                                if (yDistance > dragThreshold) {
                                    lockedX = true;
                                    ViewPropertyCompat.setTranslationX(parent, 0f);
                                }

                                try {
                                    View container;

                                    container = revealedLayout;


                                    if (container != null) {
                                        int[] l = new int[2];
                                        container.getLocationOnScreen(l);

                                        // Edge detection uses exact equality: the top counts only
                                        // when the panel's screen top equals the status bar
                                        // height, and the bottom only when the container's bottom
                                        // equals the display height.
                                        boolean lUpCheck = l[1] == DeviceUtil.getStatusBarHeight(appContext);
                                        boolean lDownCheck = l[1] + parent.getHeight() == displayHeight;
                                        if (lUpCheck) {
                                            draggedToTop = true;
                                        } else if (lDownCheck) {
                                            draggedToBottom = true;
                                        } else {
                                            draggedToTop = false;
                                            draggedToBottom = false;
                                        }

                                        ClogLogger.debug("WicLayout",
                                                "lp.y=" + revealLayoutParams.y + " lp.x=, wicDraggedToTop=" + draggedToTop + ", wicDraggedToBottom=" + draggedToBottom);

                                        ClogLogger.debug("WicLayout", "onTouch LayoutParams: " + revealLayoutParams.toString());


                                        // Pushes the new y to the panel window; the exception
                                        // raised when the panel is not attached to WindowManager
                                        // is logged and ignored.
                                        if (windowManager != null)
                                            windowManager.updateViewLayout(revealedLayout,
                                                    revealLayoutParams);
                                    }
                                } catch (IllegalArgumentException e) {
                                    ClogLogger.debugWithException("WicLayout", "windowManager IllegalArgumentException ", e);
                                }
                                return true;
                            }
                        }
                    }
                }
                // Reached for other actions and for moves clamped at a bound; a clamped y is
                // stored in revealLayoutParams and reaches the window on the next in-bounds move.
                return false;
            }
        });
    }


}
