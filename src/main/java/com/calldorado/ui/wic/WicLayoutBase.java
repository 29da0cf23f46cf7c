/*
 * Shows the WIC as a system overlay window and manages that window's lifetime. Construction resets
 * the stored wic state, bumps a roll-in counter, and builds a WicLayout container whose focus
 * listener toggles window focusability. It then prepares WindowManager parameters and a one-shot
 * layout listener. showOldWic later wraps the container's root in wicLayout and adds it as a
 * window, reports shown events, and attaches a fling detector that destroys the controller. The
 * remaining public methods update, fade, remove or destroy that same window and container, and
 * they depend on the fields set up during construction.
 */
package com.calldorado.ui.wic;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.appvestor.android.stats.CalldoradoStats;
import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.receivers.WicForegroundService;

import unnamed.WicTreeObserver;

public class WicLayoutBase {

    public static final String LOG_TAG = "WicLayoutBase";


    public interface FocusListener {
        void onFocusGained();

        void onFocusLost();
    }

    public interface CustomSmsCallback {
        void onCustomSms(String customSmsMessage);

        void onCustomSmsDone();
    }

    private ConstraintLayout wicLayout;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private WicLayout wmContainer;
    private View backgroundView;
    private WICController wicState;
    /**
     * Starts true. initialize clears it once the roll-in counter has reached the configured
     * start-animation counter.
     */
    private boolean showRollIn = true;
    private boolean isTransparent = false;
    private WICController wicController;
    private Context context;
    private boolean isClosed = false;
    private boolean isReady = false;
    /**
     * Holds the most recently constructed object. Each constructor call overwrites it.
     */
    private static WicLayoutBase instance;
    /**
     * Decides whether setupWMView builds windowManager and layoutParams. showOldWic sets it to
     * true later, but by then setupWMView has already run.
     */
    private boolean isOverlay = true;
    private boolean hasSmsPermission;

    /**
     * Construction resets the stored wic state to 0. It reads SEND_SMS permission once, and it is
     * not rechecked later. setupWMView and initRollIn both run before the constructor returns.
     */
    public WicLayoutBase(Context context, WICController wic, boolean isOverlay) {
        ALog.INSTANCE.d(LOG_TAG, "WicLayoutBase 1()");
        this.context = context;
        this.wicController = wic;
        this.isOverlay = isOverlay;
        // This controller comes from the application and is kept apart from the wic argument. Only
        // wicController is passed on to the fling callback and the tree observer.
        wicState = CalldoradoApplication.getInstance(context).getWicController();

        Configs configs = CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs();

        wicLayout = new ConstraintLayout(context);
        configs.getWicConfig().setWicState(0);
        // The static reference is assigned before initialize runs, so it is set even if
        // initialization throws.
        instance = this;

        hasSmsPermission =
                ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS)
                        == PackageManager.PERMISSION_GRANTED;

        initialize();
    }

    private void initialize() {
        ALog.INSTANCE.d(LOG_TAG, "initialize() 1");
        wmContainer = new WicLayout(context, isOverlay, new FocusListener() {
            @Override
            public void onFocusGained() {
                ALog.INSTANCE.d(LOG_TAG, "getFocus: change focus");
                try {
                    // Clearing FLAG_NOT_FOCUSABLE lets the overlay window take key input. A
                    // failing updateViewLayout, such as when wicLayout is not attached, is
                    // swallowed.
                    layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    ((ViewManager) windowManager).updateViewLayout(wicLayout, layoutParams);
                } catch (Exception e) {
                    return;
                }
            }

            @Override
            public void onFocusLost() {
                // Restores the full flag set from setupWMView rather than only adding
                // FLAG_NOT_FOCUSABLE back. Any other flag changed in the meantime is also reset.
                layoutParams.flags =
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
                ((ViewManager) windowManager).updateViewLayout(wicLayout, layoutParams);
            }
        });

        Configs configs = CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs();


        // Increases by one on each construction until it equals getStartAnimationCounter. Example:
        // with counter 2 and limit 3, it stores 3 and showRollIn stays true; on the next
        // construction 3 < 3 fails, so showRollIn becomes false.
        int wicCount = configs.getWicConfig().getRollInCount();
        if (wicCount < configs.getWicConfig().getStartAnimationCounter()) {
            configs.getWicConfig().setRollInCount(wicCount + 1);
        } else {
            showRollIn = false;
        }
        ALog.INSTANCE.d(LOG_TAG, "initialize() 3");
        // Order matters: setupWMView creates windowManager and layoutParams, which the focus
        // listener and addWicToWindowManager dereference.
        setupWMView();
        initRollIn();
    }


    /**
     * Prepares a WRAP_CONTENT, TYPE_APPLICATION_OVERLAY window with a transparent pixel format,
     * hands the manager and params to the container, then removes any container views that are
     * still attached to the window manager.
     */
    private void setupWMView() {
        ALog.INSTANCE.d(LOG_TAG, "setupWMView()");
        // Detaches the root layout from any earlier ConstraintLayout parent, because addView in
        // addWicToWindowManager throws if the child already has a parent. The cast assumes that
        // parent is a ConstraintLayout.
        if (isOverlay) {
            try {
                if (wmContainer.getRootLayout() != null &&
                        wmContainer.getRootLayout().getParent() != null) {
                    ((ConstraintLayout) wmContainer.getRootLayout().getParent())
                            .removeView(wmContainer.getRootLayout());
                }

            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }


        if (isOverlay) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // These flags keep keys going to the app underneath, let touches outside reach other
            // windows, deliver ACTION_OUTSIDE, and allow the window to show over the lock screen.
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,                                //width
                    WindowManager.LayoutParams.WRAP_CONTENT,

                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,

                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                    PixelFormat.TRANSPARENT);

            wmContainer.setWindowManager(windowManager);
            wmContainer.setWindowLayoutParams(layoutParams);
        }

        // Only IllegalStateException and IllegalArgumentException are caught. If the first
        // removeView throws, the second is skipped.
        try {
            if (wmContainer.getRootLayout() != null &&
                    wmContainer.getRootLayout().getParent() != null) {
                ((ViewManager) windowManager).removeView(wmContainer.getRootLayout());
                ((ViewManager) windowManager).removeView(wmContainer.getRevealedView());
                ALog.INSTANCE.i(LOG_TAG, "WIC wm removed");
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            ALog.INSTANCE.e(LOG_TAG, "Failed to get container parent", e);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the container root inside wicLayout at WRAP_CONTENT size, adds wicLayout as a window
     * using the layoutParams from setupWMView, and sends the shown statistics.
     */
    private void addWicToWindowManager(final WICController.WicVisibilityCallback wicVisibilityCallback) {
        ALog.INSTANCE.d(LOG_TAG, "addWicToWindowManager()");

        wicLayout.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
        wicLayout.getLayoutParams().width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        wicLayout.getLayoutParams().height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        // The root layout must have no parent at this point; setupWMView detached it.
        wicLayout.addView(wmContainer.getRootLayout());
        try {


            // This acts once. On the first layout pass where the window is visible, it unregisters
            // itself and calls the visibility callback; passes before that leave it registered.
            wicLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (wicLayout.getWindowVisibility() == View.VISIBLE) {
                        wicLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (wicVisibilityCallback != null) {
                            wicVisibilityCallback.onVisibilityChanged();
                        }
                    }
                }
            });
            windowManager.addView(wicLayout, layoutParams);
            // The stats events are sent only if addView did not throw. Exactly one of incoming or
            // outgoing follows, based on the phone state at this moment.
            CalldoradoStats.dispatchCDOEvent(context, "wic_shown");

            if (CalldoradoApplication.getInstance(context).getPhoneState().isIncomingCall()) {
                CalldoradoStats.dispatchCDOEvent(context, "wic_shown_incoming");
            } else {
                CalldoradoStats.dispatchCDOEvent(context, "wic_shown_outgoing");
            }


            ALog.INSTANCE.d(LOG_TAG, "addWicToWindowManager: "+layoutParams);

            ALog.INSTANCE.i(LOG_TAG, "Adding wic to wicWm on M");
        } catch (IllegalStateException e) {
            // Every failure below is logged and swallowed, so the caller gets no signal that the
            // window was not added.
            e.printStackTrace();
            ALog.INSTANCE.e(LOG_TAG, "WIC already added to wicWm", e);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
            ALog.INSTANCE.e(LOG_TAG, "WindowManager BadToken exception", e);
        } catch (SecurityException e) {
            e.printStackTrace();
            ALog.INSTANCE.e(LOG_TAG, "Bugged or custom android device. Device reports that we have Overlay permission," +
                    " but crashes if we make use of the permission", e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers a layout listener on the root layout that removes itself on the first pass in
     * which the root is still set. isReady only changes what gets logged.
     */
    private void initRollIn() {
        ALog.INSTANCE.d(LOG_TAG, "initRollIn()");


        wmContainer.getRootLayout().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ALog.INSTANCE.d(LOG_TAG, "onGlobalLayout()");
                if (!isReady) {
                    ALog.INSTANCE.d(LOG_TAG, "animatewic(). Wic closed. not spam");
                }

                if (wmContainer.getRootLayout() == null) {
                    return;
                }
                wmContainer.getRootLayout().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Returns null when either the container or its root layout is missing, so callers must check
     * the result.
     */
    public ViewGroup getWmContainer() {
        if (wmContainer != null && wmContainer.getRootLayout() != null) {
            return wmContainer.getRootLayout();
        }
        return null;
    }

    public ViewGroup getWicView() {
        return wmContainer.getRevealedView();
    }

    public void setContainerLayout(RelativeLayout rootLayout) {
        ALog.INSTANCE.d(LOG_TAG, "Setting wmContainer layout     layout is null? " + (rootLayout == null));
        if (wmContainer != null) {
            wmContainer.setRootLayout(rootLayout);
        }
    }

    /**
     * The container's reveal is dismissed first. windowAnimations is set before removeView so that
     * the removal uses the translucent animation.
     */
    public void removeFromWindow() {
        if (wmContainer != null)
            wmContainer.dismissReveal();
        // Any exception here is ignored, including one for a view that is not attached. The
        // container's root is cleared afterwards in every case.
        try {
            layoutParams.windowAnimations = android.R.style.Animation_Translucent;
            ((ViewManager) windowManager).removeView(wicLayout);
        } catch (Exception e) {
        }
        setContainerLayout(null);
    }


    /**
     * The window is added first, then the fling detector is attached to the root layout. A left or
     * right fling slides the root out, and only after that is the controller destroyed with reason
     * gestureFling.
     */
    public void showOldWic(WICController.WicVisibilityCallback wicVisibilityCallback) {

        ALog.INSTANCE.d(LOG_TAG, "useOldWic()");
        isOverlay = true;
        addWicToWindowManager(wicVisibilityCallback);
        GestureDetector gestureDetector = new GestureDetector(context, new WicFlingListener(context, wmContainer.getRootLayout(), new WicFlingListener.FlingCallback() {
            @Override
            public void onFlung() {
                if (wicController != null) {
                    wicController.destroy(false, "gestureFling");
                }
            }
        }));
        final ViewTreeObserver viewTreeObserver = wmContainer.getRootLayout().getViewTreeObserver();
        // The observer is registered on the same ViewTreeObserver it is given, together with the
        // detector, window manager, params and wicLayout.
        viewTreeObserver.addOnGlobalLayoutListener(new WicTreeObserver(context, gestureDetector, windowManager, layoutParams, wicLayout, this, wicController, true, viewTreeObserver));

    }


    public void updateWindowFrame() {
        // Updates only when overlay mode created windowManager and wicLayout is attached; adding
        // it to the window manager gives it a parent. Otherwise changes stay in layoutParams until
        // the next update.
        if (windowManager != null && isOverlay && wicLayout.getParent() != null) {
            ((ViewManager) windowManager).updateViewLayout(wicLayout, layoutParams);
            ALog.INSTANCE.d(LOG_TAG, "updateFrameWindow: " + layoutParams);
        } else return;
    }

    public void rollOut() {
        if (wmContainer != null) {
            wmContainer.hideAndClearSearch();
        }
    }

    public void animateClose() {
        wmContainer.setupLayout();
    }

    /**
     * Lowers the background alpha to 100 of 255 and the view alpha to 0.4 while dragging.
     * revertTransparency restores 255 and 1.0.
     */
    public void setTransparentOnDrag() {
        ALog.INSTANCE.d(LOG_TAG, "setTransparentOnDrag()");
        if(wmContainer.getRootLayout() != null){
            wmContainer.getRootLayout().getBackground().setAlpha(100);
        }

        if (wmContainer != null && wmContainer.getRootLayout() != null) {
            wmContainer.getRootLayout().setAlpha(.4f);
        }
        if (backgroundView != null) {
            backgroundView.setAlpha(.4f);
        }
    }

    public void revertTransparency() {
        ALog.INSTANCE.d(LOG_TAG, "revertTransparentcy()");
        // The background alpha and the root's view alpha are both reset only when a background
        // drawable exists. backgroundView is reset separately.
        if (wmContainer != null && wmContainer.getRootLayout() != null &&
                wmContainer.getRootLayout().getBackground() != null) {
            wmContainer.getRootLayout().getBackground().setAlpha(
                    255);
            wmContainer.getRootLayout().setAlpha(1.0f);
        }

        if (backgroundView != null) {
            backgroundView.setAlpha(1.0f);
        }

        ALog.INSTANCE.d(LOG_TAG, "revert end");
    }

    public void destroyWic() {
        // The tracking event is sent before teardown, so it is recorded even if destroy() throws.
        WicForegroundService.saveInvestigationTimestamp(context, "INVESTIGATION_KEY_WIC_DESTROYED");
        if (wmContainer != null) {
            wmContainer.destroy();
        }
    }


    /**
     * Only refreshes the container's feature views and leaves the window flags alone. Window
     * focusability changes go through the FocusListener instead.
     */
    public void giveFocus() {
        wmContainer.refreshFeatureViews();

    }
}
