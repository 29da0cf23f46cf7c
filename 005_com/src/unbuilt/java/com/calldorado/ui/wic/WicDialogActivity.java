/*
 * Shows the WIC, or a pulsing badge when the intent's isBadge extra is set, in a non-modal
 * activity window that can appear over the lock screen. onCreate moves the container view into
 * rootLayout and attaches a one-shot layout listener, which calls setupPosition and fadeIn and
 * installs touch handling. Local broadcasts drive later changes: closing, swapping in the SMS
 * dialog, reattaching the WIC view, enabling the keyboard and starting a number search. The back
 * key, outside touches, flings and broadcasts all close through finishWic, which does nothing
 * while sendingSms is true.
 */
package com.calldorado.ui.wic;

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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.badge.BadgeView;
import com.calldorado.configs.Configs;
import com.calldorado.log.ClogLogger;
import com.calldorado.search.manual_search.CDOPhoneNumber;
import com.calldorado.ui.BaseActivity;
import com.calldorado.ui.debug_dialog_items.DebugUtils;
import com.calldorado.util.DeviceUtil;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class WicDialogActivity extends BaseActivity {
    /**
     * Static monitor that searchFromWic holds while testing and setting searchStarted, so these
     * checks are serialized across all instances.
     */
    public static final Object lock = new Object();
    /**
     * Starts true; finishWic sets it false whenever a close is not blocked by sendingSms.
     */
    public boolean finishing = true;
    /**
     * Only searchFromWic sets it, and this class never clears it, so repeated start_search
     * broadcasts run one search per instance.
     */
    public boolean searchStarted = false;
    /**
     * Root layout width recorded on each setupPosition call.
     */
    public int width;
    /**
     * Read from the intent in onCreate; it selects the badge view, the pulse and fade animations,
     * the touch listener and which saved coordinates setupPosition applies.
     */
    boolean isBadge;
    Window window;
    /**
     * The window's own attributes object; edits to it take effect only when window.setAttributes
     * is called, as setupPosition and sendSms do.
     */
    WindowManager.LayoutParams layoutParams;
    RelativeLayout rootLayout;
    /**
     * A FrameLayout wrapping a BadgeView in badge mode, otherwise the WIC manager's view, which
     * may be null.
     */
    ViewGroup wicContainer;
    private DialogLayout smsDialogLayout;
    private boolean sendingSms;
    private static final String LOG_TAG = "WicDialogActivity";
    /**
     * Set to the activity in onCreate; onDestroy leaves it unchanged.
     */
    static WicDialogActivity instance;

    /**
     * One receiver serves all six actions; onCreate registers it once per action filter and
     * onDestroy's single unregister removes all of them. Unknown actions fall through to the empty
     * default.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "stop_activity":
                    ClogLogger.logDebug(LOG_TAG, "onReceive: stop_activity");
                    WicDialogActivity.this.finishWic(LOG_TAG);
                    break;
                case "send_sms":
                    ClogLogger.logDebug(LOG_TAG, "onReceive: send_sms");
                    WicDialogActivity.this.sendSms();
                    break;
                case "sms_status":
                    ClogLogger.logDebug(LOG_TAG, "onReceive: sms_status");
                    // The flag must be cleared before calling finishWic, because finishWic returns
                    // early while an SMS is being sent.
                    WicDialogActivity.this.sendingSms = false;
                    WicDialogActivity.this.finishWic("BROADCAST_ACTION_CHANGE_SMS_STATUS");
                    break;
                case "open_keyboard":
                    ClogLogger.logDebug(LOG_TAG, "onReceive: open_keyboard");
                    WicDialogActivity.this.openKeyboard();
                    break;
                case "restart_wic":
                    ClogLogger.logDebug(LOG_TAG, "onReceive: restart_wic");
                    restartWic();
                    break;
                case "start_search":
                    ClogLogger.logDebug(LOG_TAG, "onReceive: start_search, " + intent.getStringExtra("number"));
                    WicDialogActivity.this.searchFromWic(intent);
                    break;
                default:
                    break;
            }
        }
    };


    public static WicDialogActivity getInstance() {
        return instance;
    }

    /**
     * Pulses the root between full and 90% size around its center forever, reversing each cycle;
     * the later setDuration is the one in effect, so each half-cycle lasts 500 ms.
     */
    private void startScaleAnimation() {
        Animation badgeAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        badgeAnimation.setDuration(300L);
        badgeAnimation.setDuration(500);
        badgeAnimation.setRepeatCount(Animation.INFINITE);
        badgeAnimation.setRepeatMode(Animation.REVERSE);
        badgeAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        rootLayout.startAnimation(badgeAnimation);
    }

    /**
     * Badge only: makes the decor view transparent, then animates alpha back to 1 over 200 ms
     * after a 2 ms delay. The plain WIC appears without a fade.
     */
    final void fadeIn() {
        if (isBadge) {
            window.getDecorView().setAlpha(0.0f);

            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(window.getDecorView(), "alpha", 1f);
            fadeIn.setDuration(200);
            fadeIn.setStartDelay(2);
            fadeIn.start();
        }
    }

    /**
     * Replaces the window content with the SMS dialog. sendingSms stays true until an "sms_status"
     * broadcast arrives, and every finishWic call is ignored until then. smsDialogLayout is the
     * DialogLayout built last; if none has been built, the root is left empty.
     */
    private void sendSms() {
        sendingSms = true;
        ClogLogger.logDebug(LOG_TAG, "Starting sms dialog.");
        rootLayout.removeAllViews();
        smsDialogLayout = DialogLayout.getInstance();
        ClogLogger.logDebug(LOG_TAG, "sendSms smsDialogLayout: " + smsDialogLayout);

        if (smsDialogLayout != null) {
            // Centers the dialog and clears FLAG_NOT_TOUCH_MODAL, making the window modal, so
            // outside touches no longer pass through to whatever is behind it.
            layoutParams.gravity = Gravity.CENTER;
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.setAttributes(layoutParams);

            // A view may have only one parent; addView throws IllegalStateException if it is still
            // attached elsewhere, hence the detach first.
            if (smsDialogLayout.getParent() != null) {
                ((ViewGroup) smsDialogLayout.getParent()).removeView(smsDialogLayout);
            }
            smsDialogLayout.setBackgroundColor(Color.TRANSPARENT);
            rootLayout.addView(smsDialogLayout);
        }
    }


    /**
     * Makes wicContainer the only child of rootLayout again, for example after sendSms replaced
     * it, without changing window position or flags; if wicContainer is null the root stays empty.
     */
    private void restartWic() {

        ClogLogger.logDebug(LOG_TAG, "restartWic");

        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

        rootLayout.removeAllViews();
        if (wicContainer != null) {
            if (wicContainer.getParent() != null) {
                ((ViewGroup) wicContainer.getParent()).removeView(wicContainer);
            }
            rootLayout.addView(wicContainer, params);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ClogLogger.logDebug(LOG_TAG, "onCreate");

        window = this.getWindow();
        // Non-modal plus outside-touch watching lets taps beyond the small window reach what is
        // behind it while still delivering ACTION_OUTSIDE to dispatchTouchEvent. The remaining
        // flags let it show over the keyguard and wake the screen.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // From API 27 these activity methods supersede the matching window flags, so both forms
        // are set.
        if (Build.VERSION.SDK_INT >= 27) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        }


        instance = this;
        isBadge = getIntent().getBooleanExtra("isBadge", false);
        setContentView(R.layout.cdo_wic_activity);
        setFinishOnTouchOutside(false);
        layoutParams = window.getAttributes();
        rootLayout = findViewById(R.id.rootDialogView);
        CalldoradoApplication app = CalldoradoApplication.getInstance(this);

        ClogLogger.logDebug(LOG_TAG, "isBadgeActivity = " + isBadge);
        if (isBadge) {
            // Unlike the WIC, the badge window stays within screen bounds.
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            wicContainer = new FrameLayout(getApplicationContext());
            wicContainer.addView(new BadgeView(getApplicationContext()), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            startScaleAnimation();
        } else {
            ClogLogger.logDebug(LOG_TAG, "act wic 1");
            // May be null, in which case nothing is attached below.
            wicContainer = app.getWicManager().getWicView();
        }


        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(receiver,
                new IntentFilter("stop_activity"));
        broadcastManager.registerReceiver(receiver,
                new IntentFilter("send_sms"));
        broadcastManager.registerReceiver(receiver,
                new IntentFilter("sms_status"));
        broadcastManager.registerReceiver(receiver,
                new IntentFilter("open_keyboard"));
        broadcastManager.registerReceiver(receiver,
                new IntentFilter("restart_wic"));
        broadcastManager.registerReceiver(receiver,
                new IntentFilter("start_search"));

        ClogLogger.logDebug(LOG_TAG, "wicContainerLayout = " + wicContainer);
        // With no container, no layout listener is added, so setupPosition, fadeIn and touch
        // handling never run for this activity.
        if (wicContainer != null) {
            if (wicContainer.getParent() != null) {
                ((ViewGroup) wicContainer.getParent()).removeView(wicContainer);
            }
            rootLayout.removeAllViews();
            ViewGroup.LayoutParams params =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

            rootLayout.addView(wicContainer, params);
            rootLayout.setKeepScreenOn(true);
            // Positioning needs measured sizes, so it waits for the first global layout pass.
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new WicDialogActivity$GlobalLayoutListener(this));
        }


        // The extra defaults to true; only an explicit false records the creation time.
        if (getIntent() != null &&
                !getIntent().getBooleanExtra("enableWicStats", true)) {
            DebugUtils.saveCurrentTime(this, "INVESTIGATION_KEY_WIC_CREATED");
        }
        ClogLogger.logDebug(LOG_TAG, "onCreate: keyguard on " + isKeyguardOn()
                + ", interactive=" + isDeviceInteractive()
                + ", interactive+nokeyguard " + isDeviceInteractiveNoKeyguard());
        // Only logs; no listener is installed here.
        if (!isDeviceInteractiveNoKeyguard()) {
            // device is locked or the keyguard is showing
            ClogLogger.logInfo(LOG_TAG, "onCreate: setting user listener");

        }
    }

    /**
     * When isFeature is true, the WIC is centered and spans the full screen width. Otherwise it is
     * right-aligned 5 px in, at the intent's yLocation (default 0). Saved positions then replace y
     * for the WIC unless skipping is configured, and replace both x and y for the badge. Example:
     * a badge with saved x 40 and y 300 ends at those coordinates, whatever yLocation says.
     */
    public void setupPosition(boolean isMinimized, boolean isFeature) {
        ClogLogger.logDebug(LOG_TAG, "setupPosition: , " + isMinimized);
        Configs config = CalldoradoApplication.getInstance(this.getApplicationContext()).getConfigs();
        ClogLogger.logDebug(LOG_TAG, "isCfgWindowLastLocationSetFromWIC() = " +
                config.getWicSettings().isWindowLastLocationSetFromWic());

        width = rootLayout.getWidth();
        ViewGroup.LayoutParams param;
        if (isFeature) {
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.x = 0;
            param = new ViewGroup.LayoutParams(DeviceUtil.getScreenWidth(this), ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            layoutParams.y = getIntent().getIntExtra("yLocation", 0);
            layoutParams.gravity = Gravity.RIGHT;
            layoutParams.x = 5;
            param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        try {
            // Re-adding with the new params applies the chosen size; a failure is only logged, and
            // the window attributes are still applied below.
            rootLayout.removeView(wicContainer);
            rootLayout.addView(wicContainer, param);
        } catch (Exception e) {
            ClogLogger.logDebug(LOG_TAG, "could not add Wic: " + e.getMessage());
        }

        if (!isBadge && !config.getWicSettings().shouldSkipLastWicLocation()) {
            ClogLogger.logDebug(LOG_TAG, "cfg.getCfgWindowLastWICLocation() = " +
                    config.getWicSettings().getWindowLastWicLocation());
            layoutParams.y = config.getWicSettings().getWindowLastWicLocation();
        } else if (isBadge) {
            layoutParams.y = (int) config.getWicSettings().getBadgeLastY();
            layoutParams.x = config.getWicSettings().getBadgeLastX();
        }

        window.setAttributes(layoutParams);
    }

    public void openKeyboard() {
        // Clearing FLAG_NOT_FOCUSABLE lets the window take input focus, so a text field inside can
        // raise the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the WIC, but the event still goes on to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWic("onKeyDown");
        }
        ClogLogger.logDebug(LOG_TAG, "onKeyDown: " + keyCode);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * In badge mode the decor view fades to transparent over 200 ms, and finish is posted after
     * the same 200 ms, so the fade completes first. The plain WIC finishes at once. The source
     * string is used only for logging.
     */
    public void finishWic(String source) {
        if (sendingSms) {
            return;
        }
        ClogLogger.logDebug(LOG_TAG, "finishWic from " + source);
        this.finishing = false;
        if (isBadge) {
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(window.getDecorView(), "alpha", 0f);
            fadeOut.setDuration(200);
            fadeOut.start();
            // The Handler binds to the calling thread's looper, so finish runs on that thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ClogLogger.logDebug(LOG_TAG, "finish()0");
                    finish();
                }
            }, 200);
        } else {
            ClogLogger.logDebug(LOG_TAG, "finish()1");
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
        ClogLogger.logDebug(LOG_TAG, "finish()2");
        // Runs on every finish call, so both finishWic branches exit with no enter animation and
        // cdo_slide_out as the exit animation.
        overridePendingTransition(0, R.anim.cdo_slide_out);
    }

    @Override
    protected void onDestroy() {
        DebugUtils.saveCurrentTime(this, "INVESTIGATION_KEY_WIC_DESTROYED");
        // Detaches the container so it has no parent if it is attached again later.
        if (rootLayout != null && wicContainer != null) {
            rootLayout.removeView(wicContainer);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        ClogLogger.logDebug(LOG_TAG, "onUserLeaveHint: ");
    }

    /**
     * Guarded by both this instance's monitor and the static lock. The first call per instance
     * searches the intent's "number" extra; later calls do nothing.
     */
    public synchronized void searchFromWic(Intent intent) {
        synchronized (lock) {
            if (!searchStarted) {
                ClogLogger.logDebug(LOG_TAG, "searchFromWic");
                searchStarted = true;
                com.calldorado.CalldoradoHelper.searchPhoneNumber(this, new CDOPhoneNumber(intent.getStringExtra("number"))
                        , null, false);

            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // ACTION_OUTSIDE arrives because of FLAG_WATCH_OUTSIDE_TOUCH. It closes the WIC and is
        // reported as not consumed, while every other event goes through normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
            finishWic("dispatchTouchEvent");
            ClogLogger.logDebug(LOG_TAG, "dispatchTouchEvent: Detected outside touch.");
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
