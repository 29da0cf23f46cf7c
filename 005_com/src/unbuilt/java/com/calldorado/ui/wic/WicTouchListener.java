/*
 * Moves and dismisses the WIC window by touch. ACTION_DOWN records the window's layout position
 * and the raw touch point; ACTION_MOVE moves the window vertically between bounds worked out from
 * screen and container height and shifts wicContainer sideways with translationX, locking one axis
 * once the other has passed the drag threshold. ACTION_UP toggles minimize/expand, destroys or
 * slides out the window, or snaps it back and saves its vertical position. Each event first goes
 * to the fling detector, which can end the gesture as a dismissal. The start values, axis locks
 * and top/bottom flags carry state from ACTION_DOWN and ACTION_MOVE to ACTION_UP.
 */
package com.calldorado.ui.wic;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.configs.Configs;
import com.calldorado.log.ClogLogger;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.wic.animation.TranslationUtil;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.DeviceUtil;

public class WicTouchListener implements View.OnTouchListener {

    private static final String tag  = "W7Z";

    /**
     * Pixel distance, 50dp converted in the constructor, a finger must travel along one axis
     * before the other axis is locked.
     */
    private int dragThreshold;


    private int metricsHeight; //screen height, eventhough it is called metrics
    private int metricsWidth; //screen width, even though it is called metrics

    /**
     * lockY freezes vertical movement after a horizontal move past dragThreshold, lockX freezes
     * sideways translation after a vertical one; both are cleared at the end of the ACTION_UP
     * handling.
     */
    private boolean lockY = false, lockX = false;
    /**
     * Window position taken from layoutParams at ACTION_DOWN; each move adds the raw finger offset
     * to these values instead of to the current position.
     */
    private int initialY, initialX;
    private float touchStartY, touchStartX;
    private ViewGroup wicContainer;
    /**
     * The y of these shared params is rewritten on each move and pushed either to windowManager or
     * to window.
     */
    private WindowManager.LayoutParams layoutParams;
    private ConstraintLayout containerLayout;
    DisplayMetrics metrics = new DisplayMetrics();
    private WICController wicController;
    private WicLayoutBase wicLayoutBase;
    /**
     * Chooses between windowManager.updateViewLayout and window.setAttributes when a move is
     * applied.
     */
    private boolean isOverlayWic;
    private Window window;
    private Context context;
    private WindowManager windowManager;
    private final GestureDetector flingDetector;
    /**
     * Display sizes used for the swipe-out distance, the saved top and bottom positions and bottom
     * detection, while the metrics sizes bound the drag.
     */
    private int displayWidth;
    private int displayHeight;
    /**
     * Set during ACTION_MOVE when the container sits exactly at the top or bottom, and read at
     * ACTION_UP to save that extreme position instead of the raw y.
     */
    private boolean wicDraggedToTop = false;
    private boolean wicDraggedToBottom = false;


    public WicTouchListener(Context context, boolean isOverlayWic, GestureDetector mGestureDetector, WindowManager windowManager, Window window, WindowManager.LayoutParams layoutParams, ConstraintLayout containerLayout) {
        ClogLogger.logDebug(tag, "WICTouchListener()");

        this.context = context;
        this.isOverlayWic = isOverlayWic;
        this.flingDetector = mGestureDetector;
        this.windowManager = windowManager;
        this.layoutParams = layoutParams;
        this.window = window;
        this.containerLayout = containerLayout;
        // Controller, layout base and container are fetched once here, so the listener keeps
        // acting on the objects present at construction.
        wicController = CalldoradoApplication.getInstance(context).getWicController();
        wicLayoutBase = wicController.getWicLayoutBase();
        wicContainer = wicLayoutBase.getWmContainer();
        dragThreshold = CustomizationUtil.dpToPx(context, 50);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        metricsHeight = metrics.heightPixels;
        metricsWidth = metrics.widthPixels;

        Display display;
        // With no windowManager passed, context must be an Activity or this cast throws
        // ClassCastException.
        if (windowManager == null) {
            display = ((Activity) context).getWindowManager().getDefaultDisplay();
        } else {
            display = windowManager.getDefaultDisplay();
        }

        displayHeight = display.getHeight();
        displayWidth = display.getWidth();

    }

    private void savePosition(int y) {

        // While the keyguard restricts input, API 23 and above store the y in a separate locked
        // slot; older versions and an unlocked screen share the normal slot.
        boolean screenLocked = ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
        if (screenLocked) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Configs configs = CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs();
                configs.getWicConfig().setLockedWicPosition(y);
            } else {
                Configs configs = CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs();
                configs.getWicConfig().setWicPosition(y);
            }
        } else {
            Configs configs = CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs();
            configs.getWicConfig().setWicPosition(y);
        }
    }

    /**
     * Sends a general dismiss event and then one chosen by minimized state; nothing is sent when
     * wicContainer is null.
     */
    private void reportDismissed() {
        if (wicContainer != null) {
            StatsReceiver.broadCastWicClickEvent(context, "wic_dismiss");
            StatsReceiver.broadCastWicClickEvent(context,
                    wicController.isMinimized() ? "wic_minimized_dismissed" : "wic_maximized_dismissed");
        }
    }

    private void reportMoved() {
        if (wicContainer != null) {
            StatsReceiver.broadCastWicClickEvent(context, "wic_click_move");
            StatsReceiver.broadCastWicClickEvent(context,
                    wicController.isMinimized() ? "wic_minimized_moved" : "wic_maximized_moved");
        }
    }

    /**
     * beginDrag at ACTION_DOWN and endDrag at ACTION_UP make the layout transparent during a drag
     * and restore it afterwards.
     */
    private void beginDrag() {
        if (wicContainer != null) {
            wicLayoutBase.setTransparentOnDrag2();
        }
    }

    private void endDrag() {
        if (wicContainer != null) {
            wicLayoutBase.revertTransparency();
        }
    }

    private void minimizeOrExpand2() {
        ClogLogger.logDebug(tag,"minimizeOrExpand()");
        wicController.minimizeOrExpand();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ClogLogger.logDebug(tag,"onTouch     event.getAction() = " + event.getAction());

        int x = (int) event.getX();
        int y = (int) event.getY();

        // The rect stays empty when the button isn't found, and an empty rect contains no point,
        // so the ACTION_UP button check then never matches.
        Rect buttonRect = new Rect();
        View btnView = v.findViewById(R.id.wic_lower_native_btn);
        if (btnView != null) {
            btnView.getHitRect(buttonRect);
        }

        // When the detector consumes the event, the dismissal is reported and the switch is
        // skipped for this event.
        if (flingDetector.onTouchEvent(event)) {
            ClogLogger.logInfo(tag, "RETURNING WIC FLING");
            reportDismissed();
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ClogLogger.logDebug(tag, "action_down");
                initialY = layoutParams.y;
                touchStartY = event.getRawY();

                initialX = layoutParams.x;
                touchStartX = event.getRawX();

                beginDrag();
                // Returning true claims the gesture so the following MOVE and UP events reach this
                // listener.
                return true;
            case MotionEvent.ACTION_UP:
                // A release inside the lower native button dismisses the container and returns
                // false, skipping the swipe handling.
                if (buttonRect.contains(x, y)) {
                    wicLayoutBase.dismissContainer();
                    endDrag();
                    return false;
                }
                ClogLogger.logDebug(tag, "event ACTION_UP");
                endDrag();

                // A negative translation gives a string with "-", so -80.0 sets animateLeft and
                // 80.0 doesn't.
                boolean animateLeft = String.valueOf(TranslationUtil.getTranslationX(wicContainer)).contains("-");

                ClogLogger.logDebug(tag,"animateLeft = " + animateLeft + ",    translationX = " + TranslationUtil.getTranslationX(wicContainer));

                // Minimized, the swipe must pass a third of the container width: width 300 gives
                // 100, so -150 toggles and snaps back while 150 destroys the window.
                if (wicController.isMinimized() &&
                        Math.abs(TranslationUtil.getTranslationX(wicContainer)) > wicContainer.getWidth() / 3) {


                    ClogLogger.logDebug(tag, "e_up 1");
                    if (animateLeft) {
                        ClogLogger.logDebug(tag, "e_up 2");

                        minimizeOrExpand2();
                        SlideAnimation.resetTranslation(wicContainer);
                    } else {
                        ClogLogger.logDebug(tag, "e_up 3");

                        wicController.destroy(false, "swipe right");
                    }
                } else if (!wicController.isMinimized() &&
                        Math.abs(TranslationUtil.getTranslationX(wicContainer)) > wicContainer.getWidth() / 6) {
                    ClogLogger.logDebug(tag, "e_up 4");

                    if (!animateLeft) {
                        ClogLogger.logDebug(tag, "e_up 5");

                        minimizeOrExpand2();
                    }
                    SlideAnimation.resetTranslation(wicContainer);
                }else if(Math.abs(TranslationUtil.getTranslationX(wicContainer))>(displayWidth/2) && (Math.abs((int)event.getRawY()-(int)touchStartY)< CustomizationUtil.dpToPx(context,150))){

                    ClogLogger.logDebug(tag, "e_up 6");

                    SlideAnimation.slideView(wicContainer, (animateLeft), new SlideAnimation.SlideCallback() {
                        @Override
                        public void onSlideComplete() {
                            ClogLogger.logDebug(tag, "e_up 7");
                            wicController.destroy(false,"swipe lefter or right");
                        }
                    });

                } else {
                    ClogLogger.logDebug(tag, "e_up 8");
                    // Anything shorter is treated as a drag or tap: translation is reset and the
                    // vertical position saved.
                    SlideAnimation.resetTranslation(wicContainer);
                    int windowY;
                    boolean screenLocked = ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
                    Configs configs = CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs();
                    ClogLogger.logDebug(tag, "isPhoneLocked " + screenLocked);
                    // The window's y is compared with its y at ACTION_DOWN. A change of 10px or
                    // less counts as a tap and toggles minimize/expand: 200 to 207 toggles, 200
                    // to 211 reports a move.
                    int oldY = configs.getWicConfig().getWicPosition();
                    if (wicDraggedToTop) {
                        ClogLogger.logDebug(tag, "e_up 9");
                        // Top and bottom are saved as minus and plus half the display height, so a
                        // 2000px display stores -1000 or 1000.
                        windowY = -(displayHeight / 2);
                        savePosition(windowY);
                        ClogLogger.logDebug(tag, "WIC SCREEN save top position at " + windowY);

                    } else if (wicDraggedToBottom) {
                        ClogLogger.logDebug(tag, "e_up 10");
                        windowY = displayHeight / 2;
                        savePosition(windowY);
                        ClogLogger.logDebug(tag, "WIC SCREEN save bottom position at " + windowY);

                    } else {
                        ClogLogger.logDebug(tag, "e_up 11");
                        // Otherwise the current layout y is saved.
                        windowY = layoutParams.y;
                        try {
                            savePosition(windowY);
                            ClogLogger.logDebug(tag, "WIC SCREEN current position at " + windowY);
                        } catch (IllegalArgumentException e) {
                            ClogLogger.logErrorException(tag, "windowManager IllegalArgumentException ", e);
                        }
                    }

                    if (Math.abs(initialY - layoutParams.y) <= 10) {
                        ClogLogger.logDebug(tag, "e_up 12");

                        minimizeOrExpand2();
                    } else {

                         reportMoved();
                    }

                    Configs configs1 = CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs();
                    // The moved flag is set after both a tap and a move.
                    configs1.getWicConfig().setWicMoved(true);
                }

                Configs configs2 = CalldoradoApplication.getInstance(context).getConfigs();
                // Dragging ends and both axis locks are cleared here, so the next gesture starts
                // unlocked.
                configs2.getWicConfig().setWicDragging(false);

               lockX = false;
               lockY = false;
                return true;
            case MotionEvent.ACTION_MOVE:
             ClogLogger.logDebug(tag, "event move 1");

                // Without a container there is nothing to move, so the event isn't consumed.
                if (wicContainer == null) {
                    return false;
                }

                ClogLogger.logDebug(tag, "event move 2"
                        + "   lockX = " + lockX
                        + ",    lockY = " + lockY);


                // Upper bound example: metricsHeight 2000, status bar 60, container 400 give 60 +
                // 200 - 1000 = -740, so a target of -900 is stored as -740; this branch then falls
                // through to the default case and returns false.
                if (initialY + (int) (event.getRawY() - touchStartY) <
                        (DeviceUtil.getStatusBarHeight(context) + containerLayout.getHeight() / 2) - metricsHeight / 2) {
                    layoutParams.y = DeviceUtil.getStatusBarHeight(context) + containerLayout.getHeight() / 2 - (metricsHeight / 2);

                } else if (initialY + (int) (event.getRawY() - touchStartY) <= ((metricsHeight / 2) - containerLayout.getHeight() / 2)) {


                    if (!lockY) {
                        layoutParams.y = initialY + (int) (event.getRawY() - touchStartY);
                    }
                    if (!lockX) {


                        if (wicContainer != null) {
                            // Only a rightward finger offset updates translationX; a leftward one
                            // leaves the last translation in place.
                            if ((int) (event.getRawX() - touchStartX) > 0) {
                                TranslationUtil.setTranslationX(wicContainer, initialX + (int) (event.getRawX() - touchStartX));
                            }
                        } else {
                            TranslationUtil.setTranslationX(wicContainer, initialX + (int) (event.getRawX() - touchStartX));
                        }
                   }

                    int xDistance = Math.abs((int) event.getRawX() - (int) touchStartX);

                    ClogLogger.logDebug(tag, "xDistance = " + xDistance + ",     threshold = " + dragThreshold);


                    // Horizontal travel past the threshold freezes vertical movement for the rest
                    // of the gesture.
                    if (xDistance > dragThreshold) {

                        lockY = true;
                    }
                    int yDistance = Math.abs((int) event.getRawY() - (int) touchStartY);

                    ClogLogger.logDebug(tag, "yDistance = " + yDistance);

                    // Vertical travel past the threshold freezes sideways movement and pulls the
                    // container back to zero translation.
                    if (yDistance > dragThreshold) {
                        lockX = true;
                        TranslationUtil.setTranslationX(wicContainer, 0f);
                    }

                    try {
                        if (containerLayout != null) {
                            int[] location = new int[2];
                            containerLayout.getLocationOnScreen(location);
                            // Both checks need exact pixel equality: top when the container starts
                            // at the status bar height, bottom when its top plus wicContainer's
                            // height equals displayHeight; any other position clears both flags.
                            if (location[1] == DeviceUtil.getStatusBarHeight(context)) {
                                wicDraggedToTop = true;
                            } else if (location[1] + wicContainer.getHeight() == displayHeight) {
                                wicDraggedToBottom = true;
                            } else {
                                wicDraggedToTop = false;
                                wicDraggedToBottom = false;
                            }
                            ClogLogger.logDebug(tag, "lp.y=" + layoutParams.y
                                    + " lp.x="
                                    + ", wicDraggedToTop=" + wicDraggedToTop
                                    + ", wicDraggedToBottom=" + wicDraggedToBottom);

                            ClogLogger.logDebug(tag, "onTouch LayoutParams: " + layoutParams);

                            // The new y reaches the screen only through one of these calls,
                            // depending on whether the WIC is an overlay window or an activity
                            // window.
                            if (isOverlayWic && windowManager != null) {
                                windowManager.updateViewLayout(containerLayout, layoutParams);
                            } else if (!isOverlayWic && window != null) {
                                window.setAttributes(layoutParams);
                            }
                        }
                    } catch (IllegalArgumentException e) {
                        ClogLogger.logErrorException(tag, "windowManager IllegalArgumentException ", e);
                    }
                    return true;
                } else {
                    // Beyond the lower bound, y is stored as the bound, 800 in the example above,
                    // and control falls through to the default case.
                    layoutParams.y = (metricsHeight / 2) - (containerLayout.getHeight() / 2);
                }
            // Other actions, and both clamping branches above, return false.
            default:
                return false;

        }

    }
}
