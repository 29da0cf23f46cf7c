/*
 * Shows a floating panel in a transparent activity window that opens over the lockscreen and lets
 * touches outside it pass to the apps behind. The panel is either a shared container view taken
 * from the application's wic manager or a newly built badge view, chosen by the "isBadge" extra.
 * After the first layout pass, positionWindow places the window using intent extras and client
 * config, an entrance animation runs, and a touch listener is attached. From then on, local
 * broadcasts drive the activity: closing it, swapping in an SMS layout, making it focusable,
 * re-adding the container, or starting a number search. finishWic is the single animated exit
 * path, and it does nothing while an SMS is in progress.
 */
package com.calldorado.android.ui.wic;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calldorado.SearchLauncher;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.Logger2;
import com.calldorado.android.R;
import com.calldorado.android.search_dialog.BadgeTouchListener;
import com.calldorado.android.search_dialog.BadgeView;
import com.calldorado.manual_search.CDOPhoneNumber;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class WicDialogActivity extends AppCompatActivity {
    private static final String TAG = WicDialogActivity.class.getSimpleName();
    /**
     * Static, so the synchronized block in startSearch is serialized across every instance of this
     * activity in the process.
     */
    public static Object lock = new Object();
    /**
     * The global layout listener is never removed and fires on every layout pass, so this flag
     * limits its setup body to the first pass.
     */
    public boolean layoutDone = false;
    /**
     * Measured in positionWindow and used as the slide distance for the entrance, collapsed and
     * exit animations.
     */
    public int rootWidth;
    public boolean active = true;
    /**
     * Lets startSearch launch a search at most once per activity instance.
     */
    public boolean searchTriggered = false;
    private WindowManager.LayoutParams windowParams;
    private RelativeLayout rootLayout;
    private boolean wicEnabled;
    private boolean destroyed = false;
    private Window window;
    private Activity activity;
    /**
     * Read once from the intent; it selects the container source, the entrance and exit
     * animations, the touch listener and the window position.
     */
    private boolean isBadge;

    private RelativeLayout wicContainer;
    WICLayoutType wicLayout;
    private DialogLayout smsLayout;
    /**
     * True from a send_sms broadcast until sms_status. While it is set, finishWic returns early,
     * so back, outside touches and stop_activity cannot close the SMS dialog.
     */
    private boolean smsInProgress;
    /**
     * Set from the "isCollapsed" extra in positionWindow. When true, the window rests shifted
     * right by rootWidth - 100, leaving 100 px in view; for example, a rootWidth of 720 gives
     * translationX 620.
     */
    boolean collapsed;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // To avoid animation on transparent activity start
        overridePendingTransition(0, 0);

        this.window = getWindow();
        // NOT_TOUCH_MODAL sends touches outside the window to whatever is behind it, and
        // WATCH_OUTSIDE_TOUCH still reports them as ACTION_OUTSIDE, which dispatchTouchEvent turns
        // into a close.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Clearing the dim leaves the screen behind the panel at full brightness.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // To make the dialog open over lockscreen
        if (Build.VERSION.SDK_INT >= 27) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        }

        this.activity = this;
        this.isBadge = getIntent().getBooleanExtra("isBadge", false);

        setContentView(R.layout.wic_activity);
        // Outside touches must not finish the activity directly, because closing has to run
        // through finishWic and its exit animation.
        setFinishOnTouchOutside(false);

        // The attributes object is edited in place by positionWindow and the send_sms case, and
        // only takes effect once it is passed back to setAttributes.
        windowParams = window.getAttributes();
        rootLayout = (RelativeLayout) findViewById(R.id.rootDialogView);

        CalldoradoApplication cda = CalldoradoApplication.getInstance(this);


        // Badge mode builds its own container around a BadgeView, and clearing LAYOUT_NO_LIMITS
        // keeps the window within the screen bounds.
        if (isBadge) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            wicContainer = new RelativeLayout(getApplicationContext());
            RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );

            BadgeView badgeView = new BadgeView(getApplicationContext());

            wicContainer.addView(badgeView, lParams);
            wicLayout = new WICLayoutType(getApplicationContext());
            // Pulses the root between 100% and 90% scale around its center, reversing without end;
            // the second setDuration replaces the first, so each half-cycle lasts 500 ms.
            final Animation googlePlayAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            googlePlayAnimation.setDuration(300);
            googlePlayAnimation.setDuration(500);
            googlePlayAnimation.setRepeatCount(Animation.INFINITE);
            googlePlayAnimation.setRepeatMode(Animation.REVERSE);
            googlePlayAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            rootLayout.startAnimation(googlePlayAnimation);
        } else {
            // The shared container can be null; in that case nothing is added and no layout
            // listener is registered.
            wicContainer = cda.getWicManager().getWicView();
            if (wicContainer != null) {
                wicLayout = (WICLayoutType) wicContainer.getChildAt(0);
            }
        }

        wicEnabled = CalldoradoApplication.getInstance(this).getClientConfig().isWicEnabled();
        // A single receiver handles all six actions and is unregistered in onDestroy; only
        // in-process senders such as sendSmsBroadcast reach it.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(WicDialogActivity.this);
        lbm.registerReceiver(receiver, new IntentFilter("stop_activity"));
        lbm.registerReceiver(receiver, new IntentFilter("send_sms"));
        lbm.registerReceiver(receiver, new IntentFilter("sms_status"));
        lbm.registerReceiver(receiver, new IntentFilter("open_keyboard"));
        lbm.registerReceiver(receiver, new IntentFilter("restart_wic"));
        lbm.registerReceiver(receiver, new IntentFilter("start_search"));

        RelativeLayout.LayoutParams rlp =
                new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        rootLayout.removeView(wicContainer);
        Logger2.log(TAG, "wicContainerLayout = " + wicContainer);
        if (wicContainer != null) {
            // A view that still has a parent cannot be added to another one, so the container is
            // first detached from wherever it is still attached.
            if (wicContainer.getParent() != null) {
                ((ViewGroup) wicContainer.getParent()).removeView(wicContainer);
            }

            rootLayout.addView(wicContainer, rlp);


            // Setup waits for layout because positionWindow reads rootLayout's width, which is 0
            // before the first pass.
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public final void onGlobalLayout() {
                            if (!layoutDone) {

                                layoutDone = true;
                                positionWindow();

                                // A 1 ms jump moves a collapsed window straight to its resting
                                // offset.
                                if (collapsed) {
                                    ObjectAnimator translation = ObjectAnimator.ofFloat(window.getDecorView(), "translationX", rootWidth - 100);
                                    translation.setDuration(1);
                                    translation.start();
                                }


                                if (!isBadge) {
                                    // Jumps the window one full width to the right, then animates
                                    // it back to 0, or to the collapsed offset, over 200 ms, giving
                                    // a slide-in from the right edge.
                                    ObjectAnimator translation = ObjectAnimator.ofFloat(window.getDecorView(), "translationX", rootWidth);
                                    translation.setDuration(0);
                                    translation.start();

                                    translation = ObjectAnimator.ofFloat(window.getDecorView(), "translationX", collapsed ? rootWidth - 100 : 0f);
                                    translation.setDuration(200);
                                    translation.setStartDelay(2);
                                    translation.start();
                                } else {
                                    // The badge fades in from fully transparent over 200 ms
                                    // instead of sliding.
                                    window.getDecorView().setAlpha(0f);
                                    ObjectAnimator alpha = ObjectAnimator.ofFloat(window.getDecorView(), "alpha", 1f);
                                    alpha.setDuration(200);
                                    alpha.setStartDelay(2);
                                    alpha.start();
                                }

                                // Listeners are attached only after positioning so they start from
                                // the final windowParams. In wic mode, a fling closes the panel
                                // through finishWic before the base handling runs, and taps are
                                // ignored.
                                if (isBadge) {
                                    rootLayout.setOnTouchListener(new BadgeTouchListener(activity, window, windowParams, wicContainer));
                                } else {
                                    rootLayout.setOnTouchListener(new WicTouchListener(getApplicationContext(), window, windowParams, wicContainer, wicLayout) {
                                        @Override
                                        public final void onFling() {
                                            Logger2.log(TAG, "onFling");

                                            finishWic();
                                            super.onFling();
                                        }

                                        @Override
                                        public final void onTap() {

                                        }
                                    });
                                }
                            }
                        }
                    });
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Only the last assignments reach setAttributes: gravity RIGHT and x = 5, unless badge mode
     * replaces x and y from the config.
     */
    private void positionWindow() {

        ClientConfig cfg = CalldoradoApplication.getInstance(getApplicationContext()).getClientConfig();

        Logger2.log(TAG, "isCfgWindowLastLocationSetFromWIC() = " + cfg.isCfgWindowLastLocationSetFromWIC());


        KeyguardManager manager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // True while the keyguard is shown; it selects which stored y location is used below.
        boolean lockScreenOn = manager.inKeyguardRestrictedInputMode();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int screenWidth = displayMetrics.widthPixels;
        rootWidth = rootLayout.getWidth();
        windowParams.x = screenWidth / 2 - rootWidth / 2;

        // Defaults to 0 when the extra is absent, and is kept only when the wic position is fixed
        // and the window is not a badge.
        windowParams.y = getIntent().getIntExtra("yLocation", 0);
        windowParams.gravity = Gravity.TOP;
        windowParams.gravity = Gravity.RIGHT;
        windowParams.x = 5;
        // Set here, so the layout listener reads it only after calling this method.
        collapsed = getIntent().getBooleanExtra("isCollapsed", false);


        // A badge takes both coordinates from config; a fixed wic keeps the intent's y; otherwise
        // the last saved y for the current lockscreen state is used.
        if (isBadge || cfg.isWicPositionFixed()) {
            if (isBadge) {
                windowParams.y = (int) cfg.getBadgeY();
                windowParams.x = cfg.getBadgeX();
            }
        } else {
            if (lockScreenOn) {
                windowParams.y = cfg.getCfgWindowLastWICLockscreenLocation();
            } else {
                Logger2.log(TAG, "cfg.getCfgWindowLastWICLocation() = " + cfg.getCfgWindowLastWICLocation());
                windowParams.y = cfg.getCfgWindowLastWICLocation();
            }
        }

        window.setAttributes(windowParams);

    }

    /**
     * Lets any in-process component trigger the send_sms case of this activity's receiver.
     */
    public static void sendSmsBroadcast(Context context) {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent("send_sms");
        lbm.sendBroadcast(intent);
    }

    /**
     * Called on open_keyboard; clearing NOT_FOCUSABLE lets the window take focus for keyboard
     * input.
     */
    public final void makeFocusable() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }


    /**
     * Left empty so the default immediate finish never runs; the back key is handled in onKeyDown
     * through the animated close.
     */
    @Override
    public void onBackPressed() {

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWic();
        }
        Logger2.log(TAG, "onKeyDown: " + keyCode);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Slides the panel off to the right by rootWidth + 100, or fades a badge to transparent, over
     * 200 ms, then finishes after 200 ms so the animation can complete. Repeated calls each start
     * a new animation and post another finish.
     */
    public final void finishWic() {

        if (smsInProgress) {
            return;
        }
        Logger2.log(TAG, "finishWic");
        active = false;

        ObjectAnimator translation;

        if (!isBadge) {
            translation = ObjectAnimator.ofFloat(window.getDecorView(), "translationX", rootWidth + 100);
        } else {
            translation = ObjectAnimator.ofFloat(window.getDecorView(), "alpha", 0);
        }

        translation.setDuration(200);
        translation.start();
        // The Handler is bound to the calling thread's looper, so finish runs on that same thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                finish();
            }
        }, 200);

    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        // Unregisters the receiver for all six actions at once.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        // Detaching the container leaves the shared view free to be added to another hierarchy.
        if (rootLayout != null && wicContainer != null) {
            rootLayout.removeView(wicContainer);
        }

        super.onDestroy();

    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "stop_activity":
                    Logger2.log(TAG, "onReceive: stop_activity");
                    finishWic();
                    break;

                case "send_sms":
                    Logger2.log(TAG, "onReceive: send_sms");
                    // The flag is set before anything else, so finishWic is blocked from here on.
                    // Centering the window and dropping NOT_TOUCH_MODAL makes it modal while the
                    // SMS layout is shown.
                    smsInProgress = true;
                    Logger2.log(TAG, "Starting sms dialog.");
                    ((ViewGroup) rootLayout).removeAllViews();
                    if (smsLayout == null) {
                        Logger2.log(TAG, "sendSms: setting up the dialog layout");
                        smsLayout = WICLayoutA.getInstance().getSmsLayout();
                    }
                    Logger2.log(TAG, "sendSms smsDialogLayout: " + smsLayout);

                    // If no SMS layout is available, the root stays empty and smsInProgress stays
                    // true until sms_status arrives.
                    if (smsLayout != null) {
                        windowParams.gravity = Gravity.CENTER;
                        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                        window.setAttributes(windowParams);
                        if (((View) smsLayout).getParent() != null) {
                            ((ViewGroup) ((View) smsLayout).getParent()).removeView((View) smsLayout);
                        }
                        ((View) smsLayout).setBackgroundColor(Color.TRANSPARENT);
                        ((ViewGroup) rootLayout).addView((View) smsLayout);
                    }
                    break;

                case "sms_status":
                    Logger2.log(TAG, "onReceive: sms_status");
                    // The flag must be cleared first, or finishWic would return without closing.
                    smsInProgress = false;
                    finishWic();
                    break;

                case "open_keyboard":
                    Logger2.log(TAG, "onReceive: open_keyboard");
                    makeFocusable();
                    break;

                case "restart_wic":
                    Logger2.log(TAG, "onReceive: restart_wic");
                    restartWic();
                    break;

                case "start_search":
                    Logger2.log(TAG, "onReceive: start_search, " + intent.getStringExtra("number"));
                    startSearch(intent);
                    break;
            }
        }

    };

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Logger2.log(TAG, "onUserLeaveHint: ");
    }

    /**
     * The synchronized method and the static lock both guard the check. The first call records
     * "triggeredFromWic" with commit, which writes synchronously so the value is stored before the
     * search launches; later calls do nothing.
     */
    public final synchronized void startSearch(Intent intent) {

        synchronized (lock) {
            if (!searchTriggered) {

                Logger2.log(TAG, "searchFromWic");
                searchTriggered = true;

                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("triggeredFromWic", true).commit();
                SearchLauncher.launch(this, new CDOPhoneNumber(intent.getStringExtra("number")), null, true);
            }
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // ACTION_OUTSIDE arrives because of WATCH_OUTSIDE_TOUCH. The event is consumed with false
        // after starting the close, which is itself skipped during an SMS.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            finishWic();
            Logger2.log(TAG, "dispatchTouchEvent: Detected outside touch.");
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Removes every child, including any SMS layout, re-adds the container at wrap-content size,
     * and re-runs positionWindow, which sets gravity back to RIGHT; smsInProgress is left
     * unchanged.
     */
    public final void restartWic() {
        RelativeLayout.LayoutParams rllp =
                new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.removeAllViews();
        rootLayout.addView(wicContainer, rllp);

        positionWindow();
    }
}
