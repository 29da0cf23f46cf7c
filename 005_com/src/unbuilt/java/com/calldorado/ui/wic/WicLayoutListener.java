/*
 * Finishes positioning an overlay window once its container has been laid out. On the first global
 * layout while pendingLayout is set, it pins the window to the vertically centered end edge and
 * restores the saved Y offset unless this is the first showing. It then has the controller refresh
 * the frame layout and attaches a WicTouchListener that shares the gesture detector. Afterwards
 * the listener unregisters itself from the given tree observer, so the setup runs at most once per
 * registration.
 */
package com.calldorado.ui.wic;

import android.app.KeyguardManager;
import android.content.Context;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.log.ClogLogger;

public class WicLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private static final String TAG = "ROp";
    private Context context;
    private final GestureDetector gestureDetector;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private ConstraintLayout container;
    private WicLayoutBase layoutBase;
    private WICController controller;
    /**
     * Set from the constructor's listenOnTreeObserver flag and cleared on first use, so later
     * layout passes skip the setup even if the unregistration does not happen.
     */
    private boolean pendingLayout;
    private ViewTreeObserver treeObserver;

    public WicLayoutListener(Context context, GestureDetector gestureDetector, WindowManager windowManager,
                             WindowManager.LayoutParams layoutParams, ConstraintLayout container,
                             WicLayoutBase layoutBase, WICController controller, boolean listenOnTreeObserver, ViewTreeObserver viewTreeObserver) {
        ClogLogger.logDebug(TAG, "WICTreeObserver()");
        this.context = context;
        this.gestureDetector = gestureDetector;
        this.windowManager = windowManager;
        this.layoutParams = layoutParams;
        this.container = container;
        this.layoutBase = layoutBase;
        this.controller = controller;
        this.pendingLayout = listenOnTreeObserver;
        this.treeObserver = viewTreeObserver;
    }

    @Override
    public void onGlobalLayout() {
        ClogLogger.logDebug(TAG, "onGlobalLayout()");

        // With no container or with the flag off, only the unregistration below runs.
        if (container != null && pendingLayout) {
            pendingLayout = false;
            Configs cfg = CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs();
            ClogLogger.logDebug(TAG, "isCfgWindowLastLocationSetFromWIC() = " + cfg.getWicConfig().isCfgWindowLastLocationSetFromWIC());
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            // The locked state is only logged; the positioning below does not depend on it.
            boolean isPhoneLocked = km.inKeyguardRestrictedInputMode();
            ClogLogger.logDebug(TAG, "isPhoneLocked " + isPhoneLocked);

            layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
            // Reset to 0 first so the first showing starts centered; on later showings the saved
            // offset from config replaces it.
            layoutParams.y = 0;
            if (!cfg.getWicConfig().isFirstTimeWic()) {
                layoutParams.y = cfg.getWicConfig().getWicLastY();
            }

            ClogLogger.logDebug(TAG, "wic start lp.y = " + layoutParams.y + ", lp.x = " + layoutParams.x +
                    ", cfg.isFirstTimeWic()=" + cfg.getWicConfig().isFirstTimeWic());

            layoutParams.windowAnimations = 16973827;
            // Called after gravity, offset and animation are set so that the refresh sees the new
            // values.
            controller.updateFrameLayout();

            if (controller.getWicLayoutBase() != null) {
                // The touch listener gets this same layoutParams object, so the moves it makes
                // edit the values set above.
                container.setOnTouchListener(new WicTouchListener(context, true, gestureDetector, windowManager, null, layoutParams, container));
            }
        }

        // isAlive is checked because removing a listener from a dead ViewTreeObserver throws
        // IllegalStateException.
        if (treeObserver != null && treeObserver.isAlive()) {
            treeObserver.removeOnGlobalLayoutListener(this);
        }
    }
}
