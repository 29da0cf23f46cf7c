/*
 * One-shot global-layout listener that positions the WIC overlay window once its layout has
 * finished. On the first callback with a position pending, it reads the WIC config and anchors the
 * window to the end edge, vertically centred. It restores the stored vertical offset unless this
 * is the first WIC, asks the controller to update the frame, and attaches a touch listener.
 * Finally it unregisters itself from the observer it was given, so later layout passes do not
 * repeat the work.
 */
package unnamed;

import android.app.KeyguardManager;
import android.content.Context;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.ui.wic.WICController;
import com.calldorado.ui.wic.WicLayoutBase;
import com.calldorado.ui.wic.WicTouchListener;

public class WicTreeObserver implements ViewTreeObserver.OnGlobalLayoutListener {
    private static final String TAG = "WicTreeObserver";

    /**
     * Passed on to the WicTouchListener attached during placement.
     */
    private final GestureDetector gestureDetector;

    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private ConstraintLayout wicLayout;

    private WicLayoutBase wicLayoutBase;
    private WICController wicController;

    /**
     * True while placement is still to be done. It is cleared before the work starts, so a second
     * callback does not run placement again.
     */
    private boolean positionPending;
    /**
     * The observer this listener was registered on. It is kept so the listener can remove itself
     * at the end of onGlobalLayout.
     */
    private ViewTreeObserver observer;

    public WicTreeObserver(Context context,
                           GestureDetector gestureDetector,
                           WindowManager windowManager,
                           WindowManager.LayoutParams layoutParams,
                           ConstraintLayout wicLayout,
                           WicLayoutBase wicLayoutBase,
                           WICController wicController,
                           boolean positionPending, ViewTreeObserver observer) {
        ALog.INSTANCE.d(TAG, "WICTreeObserver()");
        this.context = context;
        this.gestureDetector = gestureDetector;
        this.windowManager = windowManager;
        this.layoutParams = layoutParams;
        this.wicLayout = wicLayout;
        this.wicLayoutBase = wicLayoutBase;
        this.wicController = wicController;
        this.positionPending = positionPending;
        this.observer = observer;
    }

    @Override
    public void onGlobalLayout() {
        ALog.INSTANCE.d(TAG, "onGlobalLayout()");
        // A null layout skips placement, but the listener is still removed below.
        if (wicLayout != null) {

            if (positionPending) {
                positionPending = false;

                Configs cfg = CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs();
                ALog.INSTANCE.d(TAG, "isCfgWindowLastLocationSetFromWIC() = " + cfg
                        .getWicConfig()
                        .isCfgWindowLastLocationSetFromWIC());
                // The lock state is only logged and does not affect placement.
                KeyguardManager myKM =
                        (KeyguardManager) context.getSystemService(
                                Context.KEYGUARD_SERVICE);
                boolean phoneLocked = myKM.inKeyguardRestrictedInputMode();
                ALog.INSTANCE.d(TAG, "isPhoneLocked " + phoneLocked);
                // With CENTER_VERTICAL, y is an offset from the centred position. So y = 0 keeps
                // the window centred, and a stored value of 200 moves it 200 pixels down.
                layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;

                // Reset to 0 first so a first-time WIC starts centred instead of keeping an
                // earlier y.
                layoutParams.y = 0;
                // only set if it has been previously stored
                if (!cfg.getWicConfig().isFirstTimeWic()) {
                    layoutParams.y = cfg.getWicConfig().getCfgWindowLastWICLocation();
                }
                ALog.INSTANCE.d(TAG, "wic start lp.y = " + layoutParams.y + ", lp.x = " +
                        layoutParams.x + ", cfg.isFirstTimeWic()=" +
                        cfg.getWicConfig().isFirstTimeWic());
                layoutParams.windowAnimations = android.R.style.Animation_Translucent;
                wicController.updateFrameLayout();

                // The touch listener is attached only when the controller has a layout base. It is
                // handed this same layoutParams object and the window manager.
                if (wicController.getWicLayoutBase() != null) {
                    wicLayout.setOnTouchListener(
                            new WicTouchListener(context, true, gestureDetector,
                                    windowManager, null, layoutParams,
                                    wicLayout));
                }

            }
        }
        // A ViewTreeObserver that is no longer alive throws IllegalStateException on use, so
        // removal is done only while it is alive.
        if (observer != null && observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(this);
        }
    }
}
