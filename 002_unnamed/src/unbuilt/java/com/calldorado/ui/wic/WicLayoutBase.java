/*
 * Builds and runs a floating in-call window: a ConstraintLayout root wraps the view held by a
 * WicContainer, and the root is attached to the system WindowManager as a wrap-content,
 * transparent overlay. The constructor stores itself in a static field, resets the session counter
 * and checks the SEND_SMS permission. It then creates the container, uses up one roll-in slot,
 * prepares the window parameters and registers a one-shot layout listener. Callers show the window
 * through useOldWic2, which attaches the root and adds fling-to-dismiss handling. removeWic,
 * destroyWic and the transparency methods then work on the same container, window manager and
 * layout params.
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
import com.calldorado.stats.StatsReceiver;
import com.calldorado.util.ViewUtil;

import unnamed.DebugLog;
import unnamed.PrefsHelper;
import unnamed.WicTreeObserver;

public class WicLayoutBase {

    public static final String LOG_TAG = "WicLayoutBase";

    /**
     * Set by every constructor call, so it holds the most recently built instance.
     */
    private static WicLayoutBase instance;

    private Context context;

    /**
     * Taken from the application object, unlike wicController, which comes from the caller.
     */
    private WICController wicState;

    private WICController wicController;
    /**
     * wm and wmLayoutParams are only assigned in setupWMView2 when this is true; useOldWic2 forces
     * it to true before attaching the root.
     */
    private boolean isOverlay = true;
    private ConstraintLayout wic;
    private View dimmedView;
    private boolean transparentDrag = false;

    private WicContainer wmContainer;
    private WindowManager wm;
    private WindowManager.LayoutParams wmLayoutParams;

    private boolean pendingClose = false;
    private boolean hasSmsPermission;

    private boolean wicClosed = false;

    /**
     * Cleared in initialize2 once the stored roll-in count has reached its configured maximum.
     */
    private boolean rollInAllowed = true;

    public WicLayoutBase(
            Context context,
            WICController wicController,
            boolean isOverlayWic) {
        DebugLog.d(LOG_TAG,"WicLayoutBase 1()");
        this.context = context;
        this.wicController = wicController;
        this.isOverlay = isOverlayWic;

        instance = this;
        this.wicState = CalldoradoApplication.getInstance(context).getWicController();
        Configs config = CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs();

        wic = new ConstraintLayout(context);

        // The session counter goes back to 0 each time a window object is built.
        config.getWicConfig().setSessionCounter(0);

        // Checked once here, so a permission granted later is not reflected in this instance.
        hasSmsPermission =
                ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS)
                        == PackageManager.PERMISSION_GRANTED;

        // Must run after context and isOverlay are assigned, because the container is built from
        // them.
        initialize2();
    }

    private void initialize2() {
        DebugLog.d(LOG_TAG,"initialize() 1");
        // The focus callbacks switch the overlay between focusable and non-focusable by rewriting
        // the shared wmLayoutParams flags and pushing them to the window manager.
        wmContainer = new WicContainer(context, isOverlay, new FocusListener() {
            @Override
            public void getFocus() {
                DebugLog.d(LOG_TAG,"getFocus: change focus");
                try {
                    // Clears only FLAG_NOT_FOCUSABLE and keeps the other flags, so the window can
                    // take focus (for example, for text input). Failures such as a root that is
                    // not attached are ignored.
                    WicLayoutBase.this.wmLayoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

                    wm.updateViewLayout(wic, wmLayoutParams);
                } catch (Exception e) {
                }
            }

            @Override
            public void loseFocus() {
                // Replaces the whole flag set with the same six flags used in setupWMView2. This
                // restores the non-focusable state and drops any other flag set in between. It has
                // no try block, so exceptions reach the caller.
                WicLayoutBase.this.wmLayoutParams.flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

                wm.updateViewLayout(wic, wmLayoutParams);

            }
        });

        final Configs config = CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs();

        final int rollInCount = config.getWicConfig().getRollInCount();
        final int maxRollInCount = config.getWicConfig().getMaxRollInCount();

        // Example: count 2 and max 3 stores 3 and roll-in stays allowed. The next construction
        // reads 3, which is not below 3, so rollInAllowed becomes false and the count stays at 3.
        if (rollInCount < maxRollInCount) {
            config.getWicConfig().setRollInCount(rollInCount + 1);
        } else {
            rollInAllowed = false;
        }


        DebugLog.d(LOG_TAG,"initialize() 3");
        // setupWMView2 creates wm and wmLayoutParams first, and initRollIn2 then needs the
        // container's view to register its listener.
        setupWMView2();
        initRollIn2();
    }

    private void setupWMView2() {
        DebugLog.d(LOG_TAG,"setupWMView()");

        if (isOverlay) {
            try {
                // Detaches the view from any existing ConstraintLayout parent, because addView in
                // addWicToWindowManager2 throws IllegalStateException for a child that already has
                // a parent.
                if (wmContainer.getWicView() != null && wmContainer.getWicView().getParent() != null) {
                    ((ConstraintLayout) wmContainer.getWicView().getParent()).removeView(wmContainer.getWicView());
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        if (isOverlay) {

            wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);


            // These flags show the window over the lock screen and let touches outside it pass
            // through to other windows while still reporting them. Because the window is not
            // focusable, key input goes to the window underneath until getFocus clears that flag.
            wmLayoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    ViewUtil.getWindowType(context),
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSPARENT
            );

            // The container is given the same window manager and params used here, so both sides
            // work from one configuration.
            wmContainer.setWindowManager(wm);
            wmContainer.setLayoutParams(wmLayoutParams);

        }

        try {
            // If the view is still attached somewhere, both it and its container are removed from
            // the window manager. IllegalArgumentException, which is thrown for views the manager
            // does not hold, is caught.
            if (wmContainer.getWicView() != null && wmContainer.getWicView().getParent() != null) {

                wm.removeView(wmContainer.getWicView());
                wm.removeView(wmContainer.getContainer());

                DebugLog.i(LOG_TAG,"WIC wm removed");
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
            DebugLog.d(LOG_TAG,"Failed to get container parent",e);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }


    private void addWicToWindowManager2(WICController.WicVisibilityCallback wicVisibilityCallback) {

        DebugLog.d(LOG_TAG,"addWicToWindowManager()");
        wic.setLayoutParams(new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT));

        wic.getLayoutParams().width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        wic.getLayoutParams().height = ConstraintLayout.LayoutParams.WRAP_CONTENT;

        // Requires the view to have no parent, which setupWMView2 arranged for overlay mode.
        wic.addView(wmContainer.getWicView());



        try {

            // Calls the visibility callback exactly once, on the first layout pass where the
            // root's window is visible, and then unregisters so later layouts do not repeat it.
            wic.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (wic.getWindowVisibility() == View.VISIBLE) {
                        wic.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        if (wicVisibilityCallback != null) wicVisibilityCallback.onVisible();
                    }
                }
            });
            // The stats broadcasts below run only if addView succeeds; any exception jumps to the
            // catch blocks and skips them.
            wm.addView(wic, wmLayoutParams);

            StatsReceiver.broadcastStats(context, "wic_shown", null);
            // The call state decides which of the two direction-specific events is sent along with
            // the generic one.
            final boolean incomingCall = CalldoradoApplication.getInstance(this.context).getCallState().isIncoming();
            StatsReceiver.broadcastStats(
                    context, (incomingCall ? "wic_shown_incoming" : "wic_shown_outgoing"), null);

            DebugLog.d(LOG_TAG,"addWicToWindowManager: " + wmLayoutParams);

            DebugLog.i(LOG_TAG,"Adding wic to wicWm on M");

        } catch (IllegalStateException e) {
            e.printStackTrace();

            DebugLog.d(LOG_TAG,"WIC already added to wicWm", e);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
            DebugLog.d(LOG_TAG,"WindowManager BadToken exception", e);

        } catch (SecurityException e) {
            e.printStackTrace();

            DebugLog.d(LOG_TAG,"Bugged or custom android device. Device reports that we have Overlay permission, but crashes if we make use of the permission", e);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void initRollIn2() {
        DebugLog.d(LOG_TAG,"initRollIn()");
        // A one-shot listener that removes itself on the first layout pass of the container's
        // view; its closed check only logs.
        wmContainer.getWicView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                DebugLog.d(LOG_TAG,"onGlobalLayout()");

                if (wicClosed) {} else {
                    DebugLog.d(LOG_TAG,"animatewic(). Wic closed. not spam");
                }

                if (wmContainer.getWicView() != null) {
                    wmContainer.getWicView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

            }
        });
    }

    /**
     * Returns null when either the container or its view does not exist yet.
     */
    public ViewGroup getWmView() {
        if (wmContainer != null && wmContainer.getWicView() != null)
            return wmContainer.getWicView();
        else
            return null;
    }

    public ViewGroup getWmContainer() {
        return wmContainer.getContainer();
    }

    public void setWmContainerLayout(RelativeLayout layout) {
        DebugLog.d(LOG_TAG,"Setting wmContainer layout     layout is null? " + (layout == null));
        if (wmContainer != null) {
            wmContainer.setContainerLayout(layout);
        }
    }

    /**
     * Releases the container, sets a translucent exit animation on the params and then detaches
     * the root. Removal failures are ignored, and the container layout is always cleared
     * afterwards.
     */
    public void removeWic() {

        if (wmContainer != null) {
            wmContainer.release();
        }

        try {
            wmLayoutParams.windowAnimations = android.R.style.Animation_Translucent;
            wm.removeView(wic);
        } catch (Exception e) {

        }

        setWmContainerLayout(null);
    }


    /**
     * Attaches the root first, then builds a fling detector whose dismissal destroys the
     * controller with the reason "gestureFling". The detector, window manager, params, root and
     * this object are then handed to a WicTreeObserver on the view's tree.
     */
    public void useOldWic2(WICController.WicVisibilityCallback wicVisibilityCallback) {
        DebugLog.d(LOG_TAG,"useOldWic()");
        isOverlay = true;
        addWicToWindowManager2(wicVisibilityCallback);
        GestureDetector flingDetector = new GestureDetector(context, new WicFlingListener(context, wmContainer.getWicView(), new WicFlingListener.FlingCallback() {
            @Override
            public void onFlingDismissed() {
                if(wicController != null) wicController.destroy(false,"gestureFling");
            }
        }));

        final ViewTreeObserver vto = wmContainer.getWicView().getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new WicTreeObserver(this.context, flingDetector, this.wm, this.wmLayoutParams, this.wic, this, this.wicController, true, vto));
    }

    public void resetState() {
    }

    public void updateFrameWindow() {
        // Updates only when the root has a parent, meaning it is currently attached to the window.
        if (wm != null && isOverlay && wic.getParent() != null) {
            wm.updateViewLayout(wic, wmLayoutParams);
            DebugLog.d(LOG_TAG,"updateFrameWindow: " + wmLayoutParams);
        }
    }

    public void refreshWic() {
        if (wmContainer != null) wmContainer.refresh();

    }

    public void hideWic() {
        wmContainer.hide();
    }



    /**
     * Background alpha 100 out of 255, with view and dimmed-view alpha at 0.4. revertTransparency
     * restores 255 and 1.
     */
    public void setTransparentOnDrag2() {
        DebugLog.d(LOG_TAG,"setTransparentOnDrag()");
        if (wmContainer.getWicView() != null) {
            wmContainer.getWicView().getBackground().setAlpha(100);
        }

        if (wmContainer != null && wmContainer.getWicView() != null) {
            wmContainer.getWicView().setAlpha(0.4f);
        }
        if (dimmedView != null) {
            dimmedView.setAlpha(0.4f);
        }
    }

    public void revertTransparency() {
        DebugLog.d(LOG_TAG,"revertTransparentcy()");

        // Background and view alpha are restored together, and only when the background exists.
        if (wmContainer != null && wmContainer.getWicView() != null && wmContainer.getWicView().getBackground() != null) {
            wmContainer.getWicView().getBackground().setAlpha(255);
            wmContainer.getWicView().setAlpha(1f);
        }

        if (dimmedView != null) {
            dimmedView.setAlpha(1f);

        }
        DebugLog.d(LOG_TAG,"revert end");
    }

    /**
     * The current time is stored under this key before the container is destroyed.
     */
    public void destroyWic() {
        PrefsHelper.recordCurrentTime(context,
                "INVESTIGATION_KEY_WIC_DESTROYED");

        if (wmContainer != null) wmContainer.destroy();
    }

    public void clearContainer() {
        wmContainer.clear();
    }


    public interface CustomSmsCallback {
        void onSmsReceived(String number);

        void onSmsComplete();
    }

    /**
     * Implemented in initialize2 and passed to WicContainer, which calls these methods to toggle
     * window focus.
     */
    public interface FocusListener {
        void getFocus();

        void loseFocus();
    }
}
