/*
 * Turns touches on the call overlay container into vertical drags, horizontal swipes and taps,
 * through a window manager in overlay mode or a Window otherwise. The constructor caches the
 * controller, layout and screen sizes, and onTouch then works through a gesture: a fling check
 * first, then ACTION_DOWN records start positions, each ACTION_MOVE moves the window or its
 * translation, and ACTION_UP decides among minimize, destroy and saving the position. The start,
 * lock and edge fields are shared across these calls, so a MOVE or UP relies on a prior DOWN. The
 * final y is stored in the configs, under a separate key while the keyguard is active.
 */
package com.calldorado.ui.wic;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.appvestor.android.stats.CalldoradoStats;
import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.configs.Configs;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.DeviceUtil;

import unnamed.ViewTranslationCompat;

// This is a custom touch listener for the windows manager
public class WicTouchListener implements View.OnTouchListener {
    private static final String TAG = "WicTouchListener";
    /**
     * Sees every event before the switch; when it reports a gesture, onTouch consumes the event
     * and skips the DOWN/UP/MOVE handling.
     */
    private final GestureDetector flingDetector;
    DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * Axis locks set during ACTION_MOVE and cleared only at the end of ACTION_UP; once lockY is
     * set, vertical moves stop updating layoutParams.y.
     */
    private boolean lockY = false;
    private boolean lockX = false;
    /**
     * Movement in px along one axis beyond which the other axis is locked; 50dp is 150px at
     * density 3.
     */
    private int dragThreshold;
    /**
     * Window position and raw finger position captured at ACTION_DOWN; each MOVE adds the raw
     * finger delta to these rather than accumulating per event.
     */
    private int startWindowY;
    private int startWindowX;
    private float startRawY;
    private float startRawX;
    /**
     * Set by ACTION_MOVE from the container's screen position and read at ACTION_UP; they are not
     * reset on UP, so they hold whatever the last MOVE found.
     */
    private boolean draggedToTop = false;
    private boolean draggedToBottom = false;
    /**
     * Taken from the system window service's default display and used for the vertical drag
     * bounds.
     */
    private int metricsHeight;
    private int metricsWidth;
    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Selects how moves are applied: true uses windowManager.updateViewLayout, false uses
     * window.setAttributes.
     */
    private boolean overlayWic;
    private Window window;
    /**
     * Read from the passed window manager's display, or the Activity's, and used for the edge
     * checks, the swipe-out distance and the saved top and bottom positions.
     */
    private int screenWidth;
    private int screenHeight;
    private ViewGroup wicView;
    private WICController controller;
    private ConstraintLayout container;
    private WicLayoutBase layoutBase;

    public WicTouchListener(Context context, boolean overlayWic, GestureDetector flingDetector,
                            WindowManager windowManager, Window window,
                            WindowManager.LayoutParams layoutParams, ConstraintLayout container) {
        ALog.INSTANCE.d(TAG, "WICTouchListener()");
        this.context = context;
        this.overlayWic = overlayWic;
        this.flingDetector = flingDetector;
        this.windowManager = windowManager;
        this.layoutParams = layoutParams;
        this.window = window;
        this.container = container;

        // The controller and layout come from the application singleton, so this listener acts on
        // whatever call overlay that instance currently holds.
        controller = CalldoradoApplication.getInstance(context).getWicController();
        layoutBase = controller.getWicLayoutBase();

        wicView = layoutBase.getWmContainer();
        dragThreshold = CustomizationUtil.dpToPx(context, 50);
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(displayMetrics);
        metricsHeight = displayMetrics.heightPixels;
        metricsWidth = displayMetrics.widthPixels;

        Display display;
        if (windowManager != null) {
            display = windowManager.getDefaultDisplay();
        } else {
            // With no window manager supplied the context must be an Activity, otherwise this cast
            // throws.
            display = ((Activity) context).getWindowManager().getDefaultDisplay();
        }
        screenHeight = display.getHeight();
        screenWidth = display.getWidth();
    }

    /**
     * Picks the config key by keyguard state at the moment of saving, so locked and unlocked
     * screens keep separate last positions.
     */
    private void savePosition(int position) {
        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (myKM.inKeyguardRestrictedInputMode()) {
            CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs().getWicConfig().setCfgWindowLastWICLocationOnLockedScreen(position);
        } else {
            CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs().getWicConfig().setCfgWindowLastWICLocation(position);
        }
    }

    /**
     * Sends a generic dismiss event plus one that says whether the overlay was minimized; nothing
     * is sent when the container is null.
     */
    private void sendDismissEvent() {
        if (wicView != null) {
            CalldoradoStats.dispatchCDOEvent(context, "wic_dismiss");
            CalldoradoStats.dispatchCDOEvent(context,
                    controller.isMinimized() ?
                            "wic_minimized_dismissed" : "wic_maximized_dismissed");
        }
    }

    /**
     * Same pattern as the dismiss stats, for a drag that moved the window more than the tap
     * tolerance.
     */
    private void sendMoveEvent() {
        if (wicView != null) {
            CalldoradoStats.dispatchCDOEvent(context, "wic_click_move");
            CalldoradoStats.dispatchCDOEvent(context,
                    controller.isMinimized() ?
                            "wic_minimized_moved" : "wic_maximized_moved");
        }
    }

    /**
     * Paired with endLayoutDrag: transparency is set on ACTION_DOWN and reverted on every
     * ACTION_UP path.
     */
    private void beginLayoutDrag() {
        if (wicView != null) {
            layoutBase.setTransparentOnDrag();
        }
    }

    private void endLayoutDrag() {
        if (wicView != null) {
            layoutBase.revertTransparency();
        }
    }

    private void toggleMinimize() {
        ALog.INSTANCE.d(TAG, "minimizeOrExpand()");
        controller.minimizeOrExpand();
    }

    /**
     * think of MotionEvent as a video stream of events. The lower level
     * ones like ACTION_DOWN or ACTION_UP are digital signals indicating
     * that something happened, while the higher level ones like the fling
     * event can only presented with the help of a computer by collecting
     * data from lower level events. That's for example the reason why the
     * fling dectector only returns true once the finger has left the screen.
     * That how gestures works and also why you track with onScroll and stuff.
     *
     * If the fling dectector has been implented and detected a fling, then it
     * will run it's callback method, but you can also choose to consume that
     * event and not parse it to the global touchlistener with this method.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ALog.INSTANCE.d(TAG, "onTouch     event.getAction() = " + event.getAction());
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();


        // Stays empty when the button is absent, and an empty Rect contains no point, so the
        // button check at ACTION_UP then always fails.
        Rect lowerNativeBtnVisibleRect = new Rect();
        View lowerNativeBtn = view.findViewById(R.id.wic_lower_native_btn);
        if (lowerNativeBtn != null) {
            // getHitRect gives the button's bounds in its parent's coordinates, which are compared
            // with the event's x/y relative to the touched view.
            lowerNativeBtn.getHitRect(lowerNativeBtnVisibleRect);

        }

        // A detected fling sends dismiss stats and returns here, so the ACTION_UP logic below
        // never runs for that event.
        if (flingDetector.onTouchEvent(event)) {
            ALog.INSTANCE.i(TAG, "RETURNING WIC FLING");
            sendDismissEvent();
            return true;
        }

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                ALog.INSTANCE.d(TAG, "action_down");

                // layoutParams.y is kept so that ACTION_UP can tell a tap from a drag by how far
                // the window moved.
                startWindowY = layoutParams.y;
                startRawY = event.getRawY();

                startWindowX = layoutParams.x;
                startRawX = event.getRawX();
                beginLayoutDrag();
                return true;

            case MotionEvent.ACTION_UP: {
                // A release on the lower native button returns false and does no swipe, save or
                // minimize handling.
                if (lowerNativeBtnVisibleRect.contains(touchX, touchY)) {
                    layoutBase.giveFocus();
                    endLayoutDrag();
                    return false;
                } else {
                    ALog.INSTANCE.d(TAG, "event ACTION_UP");
                    endLayoutDrag();

                    // Left means a negative translation, judged by a minus sign in its string
                    // form; -0.0 also counts as left.
                    boolean animateLeft = String.valueOf(ViewTranslationCompat.getTranslationX(wicView))
                            .contains("-");

                    ALog.INSTANCE.d(TAG, "animateLeft = " + animateLeft + ",    translationX = " +
                            ViewTranslationCompat.getTranslationX(wicView));

                    // Minimized overlay swiped past a third of its width: a left swipe expands it
                    // and snaps it back, a right swipe destroys it. At a width of 300 the
                    // threshold is 100px.
                    if (controller.isMinimized() && Math.abs(ViewTranslationCompat.getTranslationX(wicView)) >
                            (wicView.getWidth() / 3)) {
                        ALog.INSTANCE.d(TAG, "e_up 1");
                        if (animateLeft) {
                            ALog.INSTANCE.d(TAG, "e_up 2");
                            toggleMinimize();
                            ViewSlider.resetTranslation(wicView);
                        } else {
                            ALog.INSTANCE.d(TAG, "e_up 3");
                            controller.destroy(false, "swipe right");
                        }
                    } else if (!controller.isMinimized() && Math.abs(ViewTranslationCompat.getTranslationX(wicView)) >
                            (wicView.getWidth() / 6)) {
                        ALog.INSTANCE.d(TAG, "e_up 4");
                        if (!animateLeft) {
                            ALog.INSTANCE.d(TAG, "e_up 5");
                            toggleMinimize();
                        }
                        ViewSlider.resetTranslation(wicView);
                    } else if (Math.abs(ViewTranslationCompat.getTranslationX(wicView)) >
                            (screenWidth / 2) &&
                            Math.abs((int) event.getRawY() - (int) startRawY) <
                                    CustomizationUtil.dpToPx(context, 150)) {
                        ALog.INSTANCE.d(TAG, "e_up 6");

                        ViewSlider.slideView(wicView, animateLeft,
                                new ViewSlider.OnSlideFinishedListener() {
                                    @Override
                                    public void onFinished() {
                                        ALog.INSTANCE.d(TAG, "e_up 7");
                                        controller.destroy(false, "swipe lefter or right");
                                    }
                                });
                    } else {
                        ALog.INSTANCE.d(TAG, "e_up 8");
                        // Any other release is treated as a vertical drag or a tap: translation is
                        // reset and a y position is saved.
                        ViewSlider.resetTranslation(wicView);

                        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                        Configs configs = CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs();
                        ALog.INSTANCE.d(TAG, "isPhoneLocked " + myKM.inKeyguardRestrictedInputMode());
                        int lastWICY = configs.getWicConfig().getCfgWindowLastWICLocation();
                        int newWICY = lastWICY;
                        if (draggedToTop) {
                            ALog.INSTANCE.d(TAG, "e_up 9");
                            // Edge snaps save half the screen height as a negative value for the
                            // top and a positive one for the bottom; with a 2000px screen these
                            // are -1000 and 1000.
                            newWICY = -(screenHeight / 2);
                            savePosition(newWICY);
                            ALog.INSTANCE.d(TAG, "WIC SCREEN save top position at " + newWICY);
                        } else if (draggedToBottom) {
                            ALog.INSTANCE.d(TAG, "e_up 10");
                            newWICY = (screenHeight / 2);
                            savePosition(newWICY);
                            ALog.INSTANCE.d(TAG, "WIC SCREEN save bottom position at " + newWICY);
                        } else {
                            ALog.INSTANCE.d(TAG, "e_up 11");
                            try {
                                newWICY = layoutParams.y;
                                savePosition(newWICY);
                                ALog.INSTANCE.d(TAG, "WIC SCREEN current position at " + newWICY);
                            } catch (IllegalArgumentException e) {
                                ALog.INSTANCE.e(TAG, "windowManager IllegalArgumentException ",
                                        e);
                            }
                        }

                        // The window's y is compared with its y at ACTION_DOWN. A change of 10
                        // px or less counts as a tap and toggles minimize. Anything larger is
                        // reported as a move.
                        int diff = Math.abs(startWindowY - layoutParams.y);

                        if (diff <= 10) {
                            ALog.INSTANCE.d(TAG, "e_up 12");
                            toggleMinimize();
                        } else {
                            sendMoveEvent();
                        }
                        // Set on every drag or tap path, not on the swipe paths above.
                        CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs().getWicConfig().setCfgWindowLastLocationSetFromWIC(true);
                    }
                    // Runs for every non-button release, including swipes that destroyed the
                    // overlay.
                    CalldoradoApplication.getInstance(context).getConfigs().getWicConfig().setDragging(false);

                    lockX = false;
                    lockY = false;
                    return true;
                }
            }

            case MotionEvent.ACTION_MOVE: {
                ALog.INSTANCE.d(TAG, "event move 1");
                if (wicView == null) {
                    // Returns before any bounds are computed.
                    return false;
                }
                ALog.INSTANCE.d(TAG, "event move 2   lockX = " + lockX + ",    lockY = " + lockY);
                // Candidate y is the start y plus the raw vertical delta. The top bound is status
                // bar + container/2 - screen/2; with a 60px status bar, a 400px container and a
                // 2000px screen that is -740. A candidate above it is clamped there, but the
                // window is not updated and the event returns false.
                if ((startWindowY + (int) (event.getRawY() - startRawY)) < (DeviceUtil.getStatusBarHeight(context) +
                        container.getHeight() / 2 - metricsHeight / 2)) {
                    layoutParams.y = DeviceUtil.getStatusBarHeight(context) +
                            container.getHeight() / 2 - metricsHeight / 2;
                } else if ((startWindowY + (int) (event.getRawY() - startRawY) <=
                        (metricsHeight / 2 - container.getHeight() / 2))) {
                    if (!lockY) {
                        layoutParams.y = startWindowY + (int) (event.getRawY() - startRawY);
                    }

                    if (!lockX) {
                        if (wicView != null) {
                            // Only a rightward finger delta changes the translation, and it is
                            // offset by the window x saved at DOWN; leftward moves leave the last
                            // translation in place.
                            if ((int) (event.getRawX() - startRawX) > 0) {
                                ViewTranslationCompat.setTranslationX(wicView, startWindowX +
                                        (int) (event.getRawX() - startRawX));
                            }
                        } else {
                            ViewTranslationCompat.setTranslationX(wicView, startWindowX +
                                    (int) (event.getRawX() - startRawX));
                        }
                    }

                    int xDistance = Math.abs((int) event.getRawX() - (int) startRawX);
                    ALog.INSTANCE.d(TAG, "xDistance = " + xDistance + ",     threshold = " + dragThreshold);
                    // Horizontal travel past the threshold freezes vertical movement; vertical
                    // travel past it freezes horizontal movement and clears any translation. Both
                    // locks can end up set in one gesture.
                    if (xDistance > dragThreshold) {
                        lockY = true;
                    }
                    int yDistance = Math.abs((int) event.getRawY() - (int) startRawY);
                    ALog.INSTANCE.d(TAG, "yDistance = " + yDistance);
                    if (yDistance > dragThreshold) {
                        lockX = true;
                        ViewTranslationCompat.setTranslationX(wicView, 0.0F);
                    }

                    try {
                        if (container != null) {
                            int[] location = new int[2];
                            container.getLocationOnScreen(location);

                            // Edge detection uses exact equality: the container's top must equal
                            // the status bar height, or its top plus the wicView height must equal
                            // screenHeight. Positions in between clear both flags.
                            if (location[1] == DeviceUtil.getStatusBarHeight(context)) {
                                draggedToTop = true;
                            } else if (location[1] + wicView.getHeight() == screenHeight) {
                                draggedToBottom = true;
                            } else {
                                draggedToTop = false;
                                draggedToBottom = false;
                            }

                            ALog.INSTANCE.d(TAG, "lp.y=" + layoutParams.y + " lp.x=, wicDraggedToTop=" + draggedToTop + ", wicDraggedToBottom=" + draggedToBottom);

                            ALog.INSTANCE.d(TAG, "onTouch LayoutParams: " + layoutParams);

                            // In overlay mode the update returns immediately; otherwise the params
                            // go to the window and the event is still consumed.
                            if (overlayWic && windowManager != null) {
                                windowManager.updateViewLayout(container, layoutParams);
                                return true;
                            }

                            if (!overlayWic && window != null) {
                                window.setAttributes(layoutParams);
                            }
                        }
                    } catch (IllegalArgumentException e) {
                        ALog.INSTANCE.e(TAG, "windowManager IllegalArgumentException ", e);
                    }
                    return true;
                } else {
                    // A candidate below the lower bound is clamped to it; as with the top clamp,
                    // nothing is applied to the window and the event returns false.
                    layoutParams.y = metricsHeight / 2 - container.getHeight() / 2;
                }
            }
        }
        // Reached by the clamped MOVE branches and by any action the switch does not handle.
        return false;
    }
}
