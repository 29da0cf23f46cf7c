/*
 * Hosts the Wic as a small window that leaves touches outside it to the apps below and shows over
 * the lock screen. The window holds either a pulsing, draggable badge or the view supplied by the
 * Wic controller. onCreate sets the window flags, builds or fetches wicContainer, registers one
 * local receiver for six actions and leaves positioning to LayoutListener after the first layout.
 * The receiver drives the rest: it ends the activity, swaps in the SMS dialog, restores the Wic
 * view, lets the window take focus for typing, or starts a number search. finishWic is the shared
 * exit path and is blocked while an SMS is in progress.
 */
package com.calldorado.ui.wic;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ManualSearchLauncher;
import com.calldorado.android.R;
import com.calldorado.badge.BadgeView;
import com.calldorado.configs.Configs;
import com.calldorado.search.manual_search.CDOPhoneNumber;
import com.calldorado.ui.BaseActivity;
import com.calldorado.util.DeviceUtil;

import unnamed.DebugLog;
import unnamed.PrefsHelper;

@TargetApi(13)
public class WicDialogActivity extends BaseActivity {
    private static final String logTag = "WicDialogActivity";
    /**
     * Class-wide lock that guards the check-and-set of searchStarted in searchFromWic.
     */
    public static final Object searchLock = new Object();
    /**
     * Set in onCreate to the most recently created activity; LayoutListener hands it to the
     * badge's DragTouchListener.
     */
    static WicDialogActivity instance;
    /**
     * Either a FrameLayout holding a BadgeView or the controller's Wic view; it is detached from
     * any earlier parent before it is added to rootLayout.
     */
    ViewGroup wicContainer;
    Window window;
    WindowManager.LayoutParams windowParams;
    /**
     * Width of rootLayout as measured when setupPosition last ran.
     */
    public int viewWidth;

    RelativeLayout rootLayout;

    public static WicDialogActivity getInstance() {
        return instance;
    }

    /**
     * Scales rootLayout between 100% and 90% around its center and reverses on each cycle, so it
     * shrinks and grows back forever; the second setDuration, 500 ms, is the one in effect.
     */
    private void startPulseAnimation() {
        Animation pulse = new ScaleAnimation(1.0f, 0.90f, 1.0f, 0.90f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulse.setDuration(300);
        pulse.setDuration(500);
        pulse.setRepeatCount(Animation.INFINITE);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setInterpolator(new AccelerateDecelerateInterpolator());
        rootLayout.startAnimation(pulse);
    }


    /**
     * Only the badge fades in: the decor view is made fully transparent, then animated back to
     * alpha 1 over 200 ms after a 2 ms delay. The Wic view appears at once.
     */
    final void fadeInWindow() {
        if (isBadge) {
            window.getDecorView().setAlpha(0);
            ObjectAnimator anim = ObjectAnimator.ofFloat(window.getDecorView(), "alpha", 1);
            anim.setDuration(200);
            anim.setStartDelay(2);
            anim.start();
        }
    }

    /**
     * Replaces the Wic content with the shared DialogLayout. Setting smsInProgress first blocks
     * finishWic until a sms_status broadcast clears it. The window is centered and made
     * touch-modal, so touches outside it no longer pass to the apps below.
     */
    private void showSmsDialog() {
        smsInProgress = true;
        DebugLog.debug(logTag, "Starting sms dialog.");

        rootLayout.removeAllViews();
        smsDialogLayout = DialogLayout.getInstance();
        DebugLog.debug(logTag, "sendSms smsDialogLayout: " + smsDialogLayout);

        if (smsDialogLayout != null) {
            windowParams.gravity = Gravity.CENTER;
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.setAttributes(windowParams);
            // A view can have only one parent, and addView throws if it already has one, so the
            // dialog is detached first.
            if (smsDialogLayout.getParent() != null) {
                ((ViewGroup) smsDialogLayout.getParent()).removeView(smsDialogLayout);
            }
            smsDialogLayout.setBackgroundColor(Color.TRANSPARENT);
            rootLayout.addView(smsDialogLayout);
        }
    }

    /**
     * Puts wicContainer back as the only child of rootLayout, undoing the content swap made by
     * showSmsDialog.
     */
    private void restartWic() {
        DebugLog.debug(logTag, "restartWic");
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);

        rootLayout.removeAllViews();

        if (wicContainer != null) {
            if (wicContainer.getParent() != null) {
                ((ViewGroup) wicContainer.getParent()).removeView(wicContainer);
            }
            rootLayout.addView(wicContainer, layoutParams);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        DebugLog.debug(logTag, "onCreate");

        window = getWindow();
        // These flags let touches outside the window reach other apps, allow drawing past the
        // screen bounds, report outside touches as ACTION_OUTSIDE for dispatchTouchEvent, and show
        // over and wake the lock screen.
        window.addFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        );

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // API 27 added these activity methods for showing over the lock screen and waking the
        // device; the window flags above cover older versions.
        if (Build.VERSION.SDK_INT >= 27) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        }

        instance = this;
        // isBadge must be known before the branch below runs and before LayoutListener and
        // fadeInWindow read it.
        isBadge = getIntent().getBooleanExtra("isBadge", false);


        setContentView(R.layout.cdo_wic_activity);
        setFinishOnTouchOutside(false);

        windowParams = window.getAttributes();
        rootLayout = findViewById(R.id.rootDialogView);
        CalldoradoApplication cda = CalldoradoApplication.getInstance(this);


        DebugLog.debug(logTag, "isBadgeActivity = " + isBadge);
        if (isBadge) {
            // Unlike the Wic view, the badge is kept within the screen bounds.
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            wicContainer = new FrameLayout(getApplicationContext());
            wicContainer.addView(new BadgeView(getApplicationContext()), new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
            startPulseAnimation();

        } else {
            DebugLog.debug(logTag, "act wic 1");
            wicContainer = cda.getWicController().getWicView();
        }


        //Setup broadcast receiver
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        // One receiver handles all six actions, dispatched by action in onReceive, and it is
        // unregistered in onDestroy.
        broadcastManager.registerReceiver(wicReceiver, new IntentFilter("stop_activity"));
        broadcastManager.registerReceiver(wicReceiver, new IntentFilter("send_sms"));
        broadcastManager.registerReceiver(wicReceiver, new IntentFilter("sms_status"));
        broadcastManager.registerReceiver(wicReceiver, new IntentFilter("open_keyboard"));
        broadcastManager.registerReceiver(wicReceiver, new IntentFilter("restart_wic"));
        broadcastManager.registerReceiver(wicReceiver, new IntentFilter("start_search"));

        DebugLog.debug(logTag, "wicContainerLayout = " + wicContainer);
        // If wicContainer is null, nothing is added and no LayoutListener is attached, so
        // positioning, fade-in and touch handling never run.
        if (wicContainer != null) {
            if (wicContainer.getParent() != null) {
                ((ViewGroup) wicContainer.getParent()).removeView(wicContainer);
            }
            rootLayout.removeAllViews();

            final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);


            rootLayout.addView(wicContainer, layoutParams);
            rootLayout.setKeepScreenOn(true);
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));
        }
        // The creation time is recorded only when the intent explicitly sets enableWicStats to
        // false.
        if (getIntent() != null && !getIntent().getBooleanExtra("enableWicStats", true)) {
            PrefsHelper.recordCurrentTime(this, "INVESTIGATION_KEY_WIC_CREATED");
        }

        DebugLog.debug(logTag, "onCreate: keyguard on " + isKeyguardOn() + ", interactive=" + isDeviceInteractive() + ", interactive+nokeyguard " + isDeviceInteractiveNoKeyguard());

        if (!isDeviceInteractiveNoKeyguard()) {
            DebugLog.warn(logTag, "onCreate: setting user listener");
        }
    }


    /**
     * With afterCall, the window is centered at full screen width; otherwise it sits at the right
     * edge, 5 px in, at the yLocation extra. The container is re-added with matching layout
     * params. A badge then takes its x and y from config. A Wic view takes the last saved y,
     * unless a location reset is configured, in which case the earlier y stays.
     */
    public void setupPosition(final boolean minimize, final boolean afterCall) {
        DebugLog.debug(logTag, "setupPosition: , " + minimize);

        Configs cfg = CalldoradoApplication.getInstance(getApplicationContext()).getConfigs();


        DebugLog.debug(logTag, "isCfgWindowLastLocationSetFromWIC() = " + cfg.getWicConfig().isCfgWindowLastLocationSetFromWIC());


        viewWidth = rootLayout.getWidth();
        ViewGroup.LayoutParams layoutParams;
        if (afterCall) {
            windowParams.gravity = Gravity.CENTER;
            windowParams.x = 0;
            layoutParams = new ViewGroup.LayoutParams(
                    DeviceUtil.getScreenWidth(this),
                    WRAP_CONTENT
            );
            windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

        } else {
            windowParams.y = getIntent().getIntExtra("yLocation", 0);
            windowParams.gravity = Gravity.RIGHT;
            windowParams.x = 5;
            layoutParams = new ViewGroup.LayoutParams(
                    WRAP_CONTENT,
                    WRAP_CONTENT
            );
            windowParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // An exception while re-adding is logged and ignored, so the window attributes below are
        // still applied.
        try {
            rootLayout.removeView(wicContainer);
            rootLayout.addView(wicContainer, layoutParams);
        } catch (Exception e) {
            DebugLog.debug(logTag, "could not add Wic: " + e.getMessage());
        }

        if (isBadge || cfg.getWicConfig().isWicLocationReset()) {
            if (isBadge) {
                windowParams.y = (int) cfg.getWicConfig().getBadgeY();
                windowParams.x = cfg.getWicConfig().getBadgeX();
            }
        } else {
            DebugLog.debug(logTag, "cfg.getCfgWindowLastWICLocation() = " + cfg.getWicConfig().getCfgWindowLastWICLocation());
            windowParams.y = cfg.getWicConfig().getCfgWindowLastWICLocation();
        }

        window.setAttributes(windowParams);
    }

    /**
     * Called for open_keyboard so the window can take focus and show the soft keyboard.
     */
    public void clearNotFocusable() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Set to false once finishWic gets past the SMS check.
     */
    public boolean canFinish = true;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the Wic, but the event still goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWic("onKeyDown");
        }
        DebugLog.debug(logTag, "onKeyDown: " + keyCode);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Does nothing while an SMS is in progress. The badge fades to transparent over 200 ms and
     * finishes after the same delay so the fade is seen; the Wic view finishes at once.
     */
    public void finishWic(String from) {
        if (smsInProgress) {
            return;
        }
        DebugLog.debug(logTag, "finishWic from " + from);

        canFinish = false;
        if (isBadge) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(window.getDecorView(), "alpha", 0);
            anim.setDuration(200);
            anim.start();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DebugLog.debug(logTag, "finish()0");

                    finish();
                }
            }, 200);
        } else {
            DebugLog.debug(logTag, "finish()1");

            finish();
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Every finish, whether direct or through finishWic, uses no enter animation and the slide-out
     * exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        DebugLog.debug(logTag, "finish()2");
        overridePendingTransition(0, R.anim.cdo_slide_out);
    }

    @Override
    protected void onDestroy() {
        PrefsHelper.recordCurrentTime(this, "INVESTIGATION_KEY_WIC_DESTROYED");

        // Detaching wicContainer and unregistering the receiver stop this destroyed activity from
        // holding the view or reacting to later broadcasts.
        if (rootLayout != null && wicContainer != null) {
            rootLayout.removeView(wicContainer);
        }
        final LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(this);
        bManager.unregisterReceiver(wicReceiver);
        super.onDestroy();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        DebugLog.debug(logTag, "onUserLeaveHint: ");
    }

    public boolean searchStarted = false;

    /**
     * Starts at most one manual search per activity: the flag is checked and set under searchLock,
     * and the number comes from the intent's number extra.
     */
    public synchronized void searchFromWic(Intent intent) {
        synchronized (searchLock) {
            if (!searchStarted) {
                DebugLog.debug(logTag, "searchFromWic");
                final CDOPhoneNumber number = new CDOPhoneNumber(intent.getStringExtra("number"));

                searchStarted = true;
                ManualSearchLauncher.startSearch(this, number, null, false);

            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // ACTION_OUTSIDE arrives because of FLAG_WATCH_OUTSIDE_TOUCH; an outside touch dismisses
        // the Wic and is not dispatched any further.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            finishWic("dispatchTouchEvent");
            DebugLog.debug(logTag, "dispatchTouchEvent: Detected outside touch.");
            return false;
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    /**
     * True when the intent's isBadge extra was set; read by LayoutListener, fadeInWindow,
     * setupPosition and finishWic.
     */
    boolean isBadge;
    /**
     * Set by showSmsDialog and cleared only by the sms_status broadcast; while it is true,
     * finishWic is ignored.
     */
    private boolean smsInProgress;
    private DialogLayout smsDialogLayout;

    private BroadcastReceiver wicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Actions without a case are ignored. stop_activity and sms_status both end through
            // finishWic; sms_status clears smsInProgress first so the finish is not blocked.
            switch (intent.getAction()) {
                case "stop_activity": {
                    DebugLog.debug(logTag, "onReceive: stop_activity");
                    finishWic(logTag);
                    break;
                }
                case "send_sms": {
                    DebugLog.debug(logTag, "onReceive: send_sms");

                    showSmsDialog();
                    break;
                }
                case "open_keyboard": {
                    DebugLog.debug(logTag, "onReceive: open_keyboard");
                    clearNotFocusable();
                    break;
                }
                case "sms_status": {
                    DebugLog.debug(logTag, "onReceive: sms_status");
                    smsInProgress = false;
                    finishWic("BROADCAST_ACTION_CHANGE_SMS_STATUS");
                    break;
                }
                case "restart_wic": {
                    DebugLog.debug(logTag, "onReceive: restart_wic");

                    restartWic();
                    break;
                }
                case "start_search": {
                    DebugLog.debug(logTag, "onReceive: start_search, " + intent.getStringExtra("number"));
                    WicDialogActivity.this.searchFromWic(intent);
                    break;
                }
            }
        }
    };
}
