/*
 * Builds and manages the floating window that holds the wic. The constructor stores the context,
 * the controller and the overlay mode, creates a ConstraintLayout root, resets the stored wic
 * state to 0 and runs initialize2. That method creates the inner WicLayout with a focus listener,
 * counts this showing against the configured limit and prepares WindowManager parameters in
 * overlay mode. Only useOldWic2 puts the root on screen and attaches fling handling; removeWic
 * takes it off again. The focus callbacks, updateFrameWindow and removeWic all work on one shared
 * layoutParams object, so a flag change made in one place is what the next window update sends.
 */
package com.calldorado.ui.wic;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.log.ClogLogger;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.debug_dialog_items.DebugUtils;
import com.calldorado.util.ViewUtil;

public class WicLayoutBase
{
    public static final String TAG = "WicLayoutBase";

    /**
     * Implemented in initialize2 to switch the window's focusability when the container gains or
     * loses focus.
     */
    public interface FocusListener
    {
        void onFocusGained();
        void onFocusLost();
    }

    /**
     * Inner layout that owns the root view and the revealed layout; most public methods delegate
     * to it.
     */
    private WicLayout wicContainer;
    private View backgroundView;
    private boolean isDismissed = false;

    private boolean isAnimating = false;
    private ConstraintLayout wicRootLayout;
    private WICController controller;
    private boolean isClosed = false;
    /**
     * Set by every constructor call, so it holds the most recently built object.
     */
    private static WicLayoutBase instance;
    private Context mContext;

    private WindowManager windowManager;
    /**
     * Created only in setupWindowManagerView when isOverlay is true; it stays null otherwise, as
     * does windowManager.
     */
    private WindowManager.LayoutParams layoutParams;
    /**
     * Checked once at construction; a later grant or revoke is not reflected.
     */
    private boolean hasSmsPermission;
    /**
     * Cleared in initialize2 once the shown count has already reached its limit.
     */
    private boolean shouldShow = true;
    private boolean isOverlay = true;

    /**
     * Taken from the application instance, separate from the controller passed to the constructor.
     */
    private WICController mainController;

    public WicLayoutBase(Context context, WICController wcInstance, boolean isOverlay)
    {
        ClogLogger.logDebug(TAG, "WicLayoutBase 1()");
        this.mContext = context;
        this.controller = wcInstance;
        this.isOverlay = isOverlay;
        mainController = CalldoradoApplication.getInstance(mContext).getWicController();
        Configs configs = CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs();
        wicRootLayout = new ConstraintLayout(context);
        // Each new layout resets the stored wic state to 0.
        configs.getWicConfig().setWicState(0);
        instance = this;
        hasSmsPermission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED;
        // Runs last because initialize2 reads mContext and isOverlay set above.
        initialize2();
    }

    private void initialize2()
    {
        ClogLogger.logDebug(TAG, "initialize() 1");

        wicContainer = new WicLayout(mContext, isOverlay, new FocusListener()
        {

            @Override
            public void onFocusGained()
            {
                ClogLogger.logDebug(TAG, "getFocus: change focus");
                try
                {
                    // Only FLAG_NOT_FOCUSABLE is cleared, so the other flags stay as they were.
                    // Any exception, such as the root not being attached yet, is swallowed.
                    layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    windowManager.updateViewLayout(wicRootLayout, layoutParams);
                }
                catch (Exception ex)
                {

                }
            }

            @Override
            public void onFocusLost()
            {
                // Losing focus rewrites the whole flag set rather than re-adding one bit, which
                // restores exactly the flags setupWindowManagerView started with.
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
                windowManager.updateViewLayout(wicRootLayout, layoutParams);
            }
        });

        Configs configs = CalldoradoApplication.getInstance(mContext.getApplicationContext()).getConfigs();
        // With a limit of 3 and a stored count of 2, the count becomes 3. On the next build, 3 is
        // not below 3, so the count stays at 3 and shouldShow is cleared.
        int currentCount = configs.getWicConfig().getWicShownCount();

        if(currentCount < configs.getWicConfig().getWicShownLimit())
        {
            currentCount++;
            configs.getWicConfig().setWicShownCount(currentCount);

        } else {
            shouldShow = false;
        }

        ClogLogger.logDebug(TAG, "initialize() 3");

        // Window parameters are built here, before any layout listener is attached and before
        // useOldWic2 can add the window.
        setupWindowManagerView();
        initRollIn2();
    }


    private void setupWindowManagerView()
    {
        ClogLogger.logDebug(TAG, "setupWMView()");

        // Detaches the wic root view from any parent it still has, so a later addView into
        // wicRootLayout does not meet a view that already has a parent.
        if (isOverlay)
        {
            try
            {
                if (wicContainer.getRootView() != null && wicContainer.getRootView().getParent() != null)
                {
                    ((ConstraintLayout) wicContainer.getRootView().getParent()).removeView(wicContainer.getRootView());
                }
            } catch (IllegalStateException e)
            {
                e.printStackTrace();
            }
       }

        if (isOverlay)
        {
            windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            // Creates a wrap-content window of the type chosen by ViewUtil. It starts not
            // focusable and not touch-modal, so touches outside it pass to the windows behind
            // while still being reported; it may also show over the lock screen.
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    ViewUtil.getWindowType(mContext),
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                    PixelFormat.TRANSPARENT);

            // The WicLayout receives the same manager and the same params object, so changes made
            // on either side land on one object.
            wicContainer.setWindowManager(windowManager);
            wicContainer.setOverlayParams(layoutParams);
        }

        try
        {
            // If the root view is still attached, both it and the revealed layout are removed from
            // the window manager. Removing a view that is not attached throws
            // IllegalArgumentException, which is caught separately below.
            if (wicContainer.getRootView() != null && wicContainer.getRootView().getParent() != null)
            {

                windowManager.removeView(wicContainer.getRootView());
                windowManager.removeView(wicContainer.getRevealedLayout());
                ClogLogger.logInfo(TAG, "WIC wm removed");
            }

        } catch (IllegalStateException e)
        {
            e.printStackTrace();
            ClogLogger.logErrorException(TAG, "Failed to get container parent", e);

        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }

    }


    /**
     * Wraps the wic root view in wicRootLayout and adds that as one window, then broadcasts a
     * shown stat plus an incoming or outgoing one. The stats come after addView, so if adding
     * fails, the error is logged and no stats are sent.
     */
    private void addToWindowManager(WICController.WicVisibilityCallback wicVisibilityCallback)
    {
        ClogLogger.logDebug(TAG, "addWicToWindowManager()");

        // Layout params are set before the child is added and before the window is added, so the
        // root measures to the size of its content.
        wicRootLayout.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
        wicRootLayout.getLayoutParams().width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        wicRootLayout.getLayoutParams().height = ConstraintLayout.LayoutParams.WRAP_CONTENT;

        wicRootLayout.addView(wicContainer.getRootView());

        try
        {

            // Notifies the callback once, as soon as the root layout's window is visible
            wicRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                    {
                        @Override
                        public void onGlobalLayout()
                        {
                            // Layout passes made before the window is visible are ignored; the
                            // listener stays registered until the first visible pass.
                            if (wicRootLayout.getWindowVisibility() == View.VISIBLE)
                            {
                                // Removing itself before the callback keeps later layout passes
                                // from firing it again.
                                wicRootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                if (wicVisibilityCallback != null)
                                {

                                    wicVisibilityCallback.onVisibilityChanged();
                                }
                            }
                        }
                    }
            );

            // addView makes the root a new window; it can throw BadTokenException or
            // SecurityException, which are handled below.
            windowManager.addView(wicRootLayout, layoutParams);
            StatsReceiver.broadcastStats(mContext, "wic_shown", null);

            // Which direction stat is sent depends on the application's current call info.
            if (CalldoradoApplication.getInstance(mContext).getCallInfo().isIncoming())
            {
                StatsReceiver.broadcastStats(mContext, "wic_shown_incoming", null);
            }
            else
            {
                StatsReceiver.broadcastStats(mContext, "wic_shown_outgoing", null);
            }

            ClogLogger.logDebug(TAG, "addWicToWindowManager: " + layoutParams);
            ClogLogger.logInfo(TAG, "Adding wic to wicWm on M");
        } catch (IllegalStateException e)
        {
            e.printStackTrace();
            ClogLogger.logErrorException(TAG, "WIC already added to wicWm", e);

        } catch (WindowManager.BadTokenException e)
        {
            e.printStackTrace();
            ClogLogger.logErrorException(TAG, "WindowManager BadToken exception", e);

        } catch (SecurityException e)
        {
            e.printStackTrace();
            //Bugged or custom android device. Device reports that we have Overlay permission, but crashes
            //if we make use of the permission
            ClogLogger.logErrorException(TAG, "Bugged or custom android device. Device reports " +
                    "that we have Overlay permission, but crashes if we make use of the permission", e);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    /**
     * Registers a listener on the wic root view that logs on the first layout pass and then
     * unregisters itself; it changes no state.
     */
    private void initRollIn2()
    {
        ClogLogger.logDebug(TAG, "initRollIn()");

        wicContainer.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {

                    @Override
                    public void onGlobalLayout()
                    {
                        ClogLogger.logDebug(TAG, "onGlobalLayout()");
                        if (!isClosed)
                        {
                            ClogLogger.logDebug(TAG, "animatewic(). Wic closed. not spam");
                        }
                        if (wicContainer.getRootView() != null)
                        {
                            wicContainer.getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }

        );

    }


    /**
     * Returns null when either the container or its root view is missing.
     */
    public ViewGroup getWmContainer()
    {
        return wicContainer != null && wicContainer.getRootView() != null ? wicContainer.getRootView() : null;
    }

    public ViewGroup getContainerLayout()
    {
        return wicContainer.getRevealedLayout();
    }


    /**
     * Passing null clears the container's root view; removeWic does this as its last step.
     */
    public void setContainerLayout(RelativeLayout layout)
    {
        ClogLogger.logDebug(TAG, "Setting wmContainer layout     layout is null? " + (layout == null));
        if (wicContainer != null)
        {
            wicContainer.setRootView(layout);
        }
    }

    /**
     * Works in three steps: the container's quiet unreveal, removal of the root window, then
     * clearing the root view. Removal errors, such as the window already being gone, are ignored,
     * so a second call does not throw.
     */
    public void removeWic()
    {
        if (wicContainer != null) {
            wicContainer.unrevealQuietly();
        }
        try {
            layoutParams.windowAnimations = 16973827;
            windowManager.removeView(wicRootLayout);
        } catch (Exception e)
        {
        }

        setContainerLayout(null);
    }

    /**
     * Shows the wic. It forces overlay mode, adds the window, then builds a fling detector whose
     * dismissal destroys the controller with the reason gestureFling. The detector, the shared
     * window manager, the params and the root layout go to a WicLayoutListener registered on the
     * root view's tree observer, and that same observer is passed in as well.
     */
    public void useOldWic2(WICController.WicVisibilityCallback wicVisibilityCallback)
    {
        ClogLogger.logDebug(TAG, "useOldWic()");
        isOverlay = true;

        // Must come before the gesture setup, because this call is what places the root view
        // inside wicRootLayout.
        addToWindowManager(wicVisibilityCallback);
        final GestureDetector gestureDetector = new GestureDetector(mContext, new FlingGestureListener(mContext, wicContainer.getRootView(),
                new FlingGestureListener.FlingListener()
                {
                    @Override
                    public void onDismissed()
                    {
                        // With a null controller a fling does nothing.
                        if (controller != null)
                        {
                            controller.destroy(false, "gestureFling");
                        }

                    }
                }));

        ViewTreeObserver viewTreeObserver = wicContainer.getRootView().getViewTreeObserver();

        viewTreeObserver.addOnGlobalLayoutListener(new WicLayoutListener(mContext,
                gestureDetector,
                windowManager,
                layoutParams,
                wicRootLayout,
                this,
                controller,
                true,
                viewTreeObserver
        ));

    }

    public void noop()
    {

    }

    /**
     * Pushes the current layoutParams to the window. It is skipped unless in overlay mode with the
     * root attached, because updateViewLayout on a view that is not attached throws.
     */
    public void updateFrameWindow()
    {

        if (windowManager != null && isOverlay && wicRootLayout.getParent() != null)
        {
            windowManager.updateViewLayout(wicRootLayout, layoutParams);
            ClogLogger.logDebug(TAG, "updateFrameWindow: " + layoutParams);

        }

    }

    /**
     * Delegates to the container's closeReveal; it does nothing when there is no container.
     */
    public void rollIn()
    {
        if (wicContainer != null)
        {
            wicContainer.closeReveal();
        }

    }

    public void refreshContainer()
    {
        wicContainer.setupLayout();
    }

    /**
     * Dims the wic while dragging: background alpha 100 of 255 and view alpha 0.4.
     * revertTransparency restores 255 and 1.
     */
    public void setTransparentOnDrag2()
    {
        ClogLogger.logDebug(TAG, "setTransparentOnDrag()");
        if (wicContainer.getRootView() != null && wicContainer.getRootView().getBackground() != null)
            wicContainer.getRootView().getBackground().setAlpha(100);
        if (wicContainer != null && wicContainer.getRootView() != null)
        {
            wicContainer.getRootView().setAlpha(0.4f);
        }
        if (backgroundView != null)
        {
            backgroundView.setAlpha(0.4f);
        }
    }

    public void revertTransparency()
    {
        ClogLogger.logDebug(TAG, "revertTransparentcy()");
        if (wicContainer != null && wicContainer.getRootView() != null && wicContainer.getRootView().getBackground() != null)
        {
            wicContainer.getRootView().getBackground().setAlpha(255);
            wicContainer.getRootView().setAlpha(1f);
        }

        if (backgroundView != null)
        {
            backgroundView.setAlpha(1f);
        }
        ClogLogger.logDebug(TAG, "revert end");

    }

    /**
     * Records a debug timestamp before asking the container to destroy itself.
     */
    public void onWicDestroyed()
    {
        DebugUtils.saveCurrentTime(mContext, "INVESTIGATION_KEY_WIC_DESTROYED");

        if (wicContainer != null)
        {
            wicContainer.destroy2();
        }
    }

    /**
     * Only delegates to the container's addNativeViews; nothing is removed here.
     */
    public void dismissContainer()
    {
        wicContainer.addNativeViews();
    }

    public interface CustomSmsCallback
    {
        void onCustomSms(String message);

        void onCustomSmsDone();
    }

}
