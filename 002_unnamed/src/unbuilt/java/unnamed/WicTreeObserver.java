/*
 * Positions a floating window once, on its first layout pass. When the layout exists and
 * firstLayoutPending is true, it pins the shared layoutParams to the end edge, centered
 * vertically, and restores a stored vertical offset unless the config marks this as the first
 * time. It then refreshes the controller's frame layout and, if the controller has a layout base,
 * attaches a touch listener to the layout. Every call then tries to unregister from the given
 * ViewTreeObserver, so the listener runs once.
 */
package unnamed;

import android.app.KeyguardManager;
import android.content.Context;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.ui.wic.WICController;
import com.calldorado.ui.wic.WicLayoutBase;
import com.calldorado.ui.wic.WicTouchListener;

public class WicTreeObserver implements ViewTreeObserver.OnGlobalLayoutListener {
    private static final String logTag = "mZv";
    private Context context;
    private final GestureDetector gestureDetector;
    private android.view.WindowManager windowManager;
    private android.view.WindowManager.LayoutParams layoutParams;
    private ConstraintLayout layout;
    private WicLayoutBase wicLayoutBase;
    private WICController wicController;
    /**
     * Cleared on the first handled pass, so the positioning body runs at most once per instance
     * even if this listener fires again before it is removed.
     */
    private boolean firstLayoutPending;

    /**
     * If this is null the listener is never removed, but the cleared flag still stops the
     * positioning from repeating.
     */
    private ViewTreeObserver treeObserver;

    /**
     * Instantiates a new Wic tree observer.
     *
     * @param context           the context
     * @param gestureDetector   the gesture detector
     * @param windowManager     the window manager
     * @param layoutParams      the layout params
     * @param layout            the layout
     * @param wicLayoutBase     the wic layout base
     * @param wicController     the wic controller
     * @param firstLayoutPending the first layout pending
     * @param treeObserver      the tree observer
     */
    public WicTreeObserver(Context context, GestureDetector gestureDetector,
                           WindowManager windowManager, WindowManager.LayoutParams layoutParams,
                           ConstraintLayout layout, WicLayoutBase wicLayoutBase,
                           WICController wicController, boolean firstLayoutPending, ViewTreeObserver treeObserver) {
        DebugLog.log(logTag, "WICTreeObserver()");
        this.context = context;
        this.gestureDetector = gestureDetector;
        this.windowManager = windowManager;
        this.layoutParams = layoutParams;
        this.layout = layout;
        this.wicLayoutBase = wicLayoutBase;
        this.wicController = wicController;
        this.firstLayoutPending = firstLayoutPending;
        this.treeObserver = treeObserver;

    }

    @Override
    public void onGlobalLayout() {
        DebugLog.log(logTag, "onGlobalLayout()");

        // A null layout or a cleared flag skips positioning but still falls through to the
        // unregister step below.
        if (layout != null && firstLayoutPending) {

            // Cleared before any work, so a later layout pass that arrives before removal skips
            // this block.
            firstLayoutPending = false;

            Configs configs = CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs();
            DebugLog.log(logTag, "isCfgWindowLastLocationSetFromWIC() = " + configs.getWicConfig().isWindowLastLocationSetFromWic());

            boolean isPhoneLocked = ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
            DebugLog.log(logTag, "isPhoneLocked " + isPhoneLocked);

            // With CENTER_VERTICAL gravity, y is an offset from the vertical center. A y of 0 puts
            // the window at mid-height on the end edge, and a stored start Y of 200 moves it 200
            // px from that center.
            layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            layoutParams.y = 0;

            // Only a returning config restores the saved Y. A first-time config keeps y at 0.
            if (!configs.getWicConfig().isFirstTimeWic()) {
                layoutParams.y = configs.getWicConfig().getWicStartY();
            }

            DebugLog.log(logTag, "wic start lp.y = " + layoutParams.y + ", lp.x = " + layoutParams.x + ", cfg.isFirstTimeWic()=" + configs.getWicConfig().isFirstTimeWic());

            layoutParams.windowAnimations = 16973827;

            wicController.updateFrameLayout();

            // The touch listener gets the same window manager and params object that were just set
            // up.
            if (wicController.getWicLayoutBase() != null) {
                layout.setOnTouchListener(new WicTouchListener(context, true,
                        gestureDetector, windowManager, null, layoutParams, layout));

            }
        }
        // Calling remove on a ViewTreeObserver that is no longer alive throws
        // IllegalStateException, hence the isAlive check.
        if (treeObserver != null && treeObserver.isAlive()) {
            treeObserver.removeOnGlobalLayoutListener(this);
        }

    }

}
