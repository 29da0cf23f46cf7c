/*
 * Controls the lifecycle of the call widget for one call. create runs only while a call is active
 * and uses WicConfig to choose between an overlay window and a delayed WicDialogActivity, then
 * sends shown statistics. destroy tears down by the same mode: for overlays it posts message 1
 * carrying the layout to a main-thread handler that removes the window view, and otherwise it
 * sends a local "stop_activity" broadcast. wicLayoutBase, isOverlayWic, wicCreated and minimized
 * are shared across these paths. create returns early while wicCreated is set and only destroy
 * clears it, so calls to create and destroy must alternate.
 */
package com.calldorado.ui.wic;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.log.ClogLogger;
import com.calldorado.receivers.ForegroundService;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.debug_dialog_items.DebugUtils;
import com.calldorado.util.TelephonyUtil;

import java.util.Timer;
import java.util.TimerTask;

public class WICController {
    private static final String TAG = "WICController";
    private Context context;

    public static final String SEARCH_FROM_WIC = "searchFromWic";


    private String initPhoneNumber;

    /**
     * Bound to the main looper so window removal runs on the UI thread whatever thread calls
     * destroy; message what 1 means hide.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), new HideMessageCallback());

    private boolean animationFlag = false;

    private boolean searchFlag = false;

    private boolean acIsShown = false;
    private boolean acWasBlocked = false;

    private boolean wicCreated = false;

    /**
     * Toggles and persists the minimized state and sends a minimize or maximize stat, but only
     * while a layout exists; the layout then refreshes its container.
     */
    public void minimizeOrExpand() {

        if (wicLayoutBase != null) {
            minimized = !minimized;
            CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs().getWicConfig()
                .setWicMinimized(
                    minimized);

            if(minimized) {
                StatsReceiver.broadCastWicClickEvent(context, "wic_minimize");
            } else {
                StatsReceiver.broadCastWicClickEvent(context, "wic_maximize");
            }
        }

        if(wicLayoutBase !=null) {
            wicLayoutBase.refreshContainer();
        }
    }

    /**
     * Stores the opposite value so the toggle in minimizeOrExpand() lands on the requested one,
     * e.g. setMinimize true gives false, which the toggle turns back to true.
     */
    public void minimizeOrExpand(boolean setMinimize) {

        minimized = !setMinimize;
        minimizeOrExpand();
    }

    public boolean isMinimized() {
        return minimized;
    }

    public void create(Context c, WicVisibilityCallback callback) {
        // Stops a second create for the same call from building another widget.
        if (wicCreated) {
            return;
        }
        context = c;

        acIsShown = false;
        acWasBlocked = false;
        CalldoradoApplication calldoradoApplication = CalldoradoApplication.getInstance(context);

        Configs configs = CalldoradoApplication.getInstance(c.getApplicationContext()).getConfigs();
        DebugUtils.saveCurrentTime(c, "INVESTIGATION_KEY_WIC_STARTED");

        // Removes queued hide messages on the main thread before the new widget is built; because
        // this runnable is itself posted, messages already ahead of it in the queue still run
        // first.
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.removeMessages(1);
            }
        });

        boolean shouldOpen = false;
        ClogLogger.d("INCOMING: " + TAG, context.getPackageName());

        // With no active call nothing is built and wicCreated stays false, so a later create can
        // try again.
        if (calldoradoApplication.getPhoneState().getCallState() == TelephonyManager.CALL_STATE_IDLE) {
            ClogLogger.w(TAG, "Phone State is IDLE! Not creating the WIC!");
            return;
        }

        // The overlay setting is checked first and wins when both modes are enabled.
        if (configs.getWicConfig().isOverlayWicEnabled(c)) {
            //overlay wic
            ClogLogger.d(TAG, "using overlay wic");
            isOverlayWic = true;
            wicLayoutBase = new WicLayoutBase(context, this, true);
            wicLayoutBase.useOldWic2(callback);
            shouldOpen = true;
        } else if (configs.getWicConfig().isActivityWicEnabled(c)) {
            //start activity
            ClogLogger.d(TAG, "using activity wic");

            wicLayoutBase = new WicLayoutBase(context, this, false);
            // In activity mode the layout is built without the overlay flag and the screen is
            // shown by WicDialogActivity once the delay passes.
            wicLayoutBase.noop();

            startActivityWic(false, calldoradoApplication);
            shouldOpen = true;
        } else {
            ClogLogger.d(TAG, "WIC not configured to display from the server ");
        }
        setWICVisible();

        // CALL_STATE_RINGING is 1 and CALL_STATE_OFFHOOK is 2; "wic_a_shown" is sent whenever
        // either mode was chosen.
        if (shouldOpen) {
            if (CalldoradoApplication.getInstance(context).getPhoneState().getCallState() == 1) {
                StatsReceiver.broadCastWicClickEvent(context, "wic_c_shown");
            }
            if (CalldoradoApplication.getInstance(context).getPhoneState().getCallState() == 2) {
                StatsReceiver.broadCastWicClickEvent(context, "wic_d_shown");
            }
            StatsReceiver.broadCastWicClickEvent(context, "wic_a_shown");
        }

        // Set even when neither mode is configured, so later create calls return early until
        // destroy runs.
        wicCreated = true;
        StatsReceiver.broadcastActiveUserOldPing(context);
        // From API 29 the active-user ping is sent only when overlay permission is granted; below
        // 29 it is always sent.
        if (Build.VERSION.SDK_INT >= 29) {
            if (Settings.canDrawOverlays(context)) {
                StatsReceiver.broadcastActiveUserPing(context);
            }
        } else {
            StatsReceiver.broadcastActiveUserPing(context);
        }

        DebugUtils.saveCurrentTime(c, "INVESTIGATION_KEY_WIC_CREATED");
    }

    /**
     * Makes the window container visible if one exists and is not currently shown.
     */
    private void setWICVisible(){

        if (wicLayoutBase!=null && wicLayoutBase.getWmContainer() != null) {
            ClogLogger.d(TAG, "containerLl view is not null");
            if (!wicLayoutBase.getWmContainer().isShown()) {
                ClogLogger.d(TAG, "containerLl view is not null 2222");
                wicLayoutBase.getWmContainer().setVisibility(View.VISIBLE);
            }
        }
    }

    public void updateFrameLayout() {
        if(wicLayoutBase != null)
            this.wicLayoutBase.updateFrameWindow();
    }

    public void hideRevealView() {
        if(wicLayoutBase != null) {
            this.wicLayoutBase.rollIn();
        }
    }

    /**
     * Stores the stats flag, then opens WicDialogActivity after a delay. The lock-screen delay is
     * used only for the first widget of an incoming call on a locked device; for example an
     * outgoing call uses getWicDelay.
     */
    public void startActivityWic(final boolean isSecondWic,
                                 final CalldoradoApplication calldoradoApplication) {
        ClogLogger.d(TAG, "startActivityWic()");
        if (context == null) {
            ClogLogger.e(TAG, "no wic, null context - isSecondWic = " + isSecondWic);
            return;
        }
        isOverlayWic = false;

        final int delay;

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // commit writes synchronously, so the flag is stored before the timer can fire.
        editor.putBoolean("enableWicStats", isSecondWic).commit();
        if (calldoradoApplication.getPhoneState().isIncomingCall() && !isSecondWic && TelephonyUtil.isDeviceLocked(context)) {
            delay = calldoradoApplication.getConfigs().getWicConfig().getLockScreenWicDelay();
        } else {
            delay = calldoradoApplication.getConfigs().getWicConfig().getWicDelay();
        }

        ClogLogger.d(TAG, "startActivityWic - isSecondWic = " + isSecondWic);
        Timer timer = new Timer();

        TimerTask task = new TimerTask() {
            @Override
            public void run() {

                Intent intent = new Intent(context, WicDialogActivity.class);
                intent.putExtra("enableWicStats", isSecondWic);

                // NEW_TASK is required because the stored context may not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_FROM_BACKGROUND);
                context.startActivity(intent);

                StatsReceiver.broadcastStats(context, "wic_shown", null);
                StatsReceiver.broadcastStats(context, calldoradoApplication.getPhoneState().isIncomingCall()
                    ? "wic_shown_incoming" : "wic_shown_outgoing", null);
                if (!isSecondWic) {
                    ForegroundService.saveInvestigationTime(context, "INVESTIGATION_KEY_WIC_STARTED");
                }
            }
        };
        // The delay is in milliseconds, and each call starts a new Timer with its own background
        // thread, which is where the task runs.
        timer.schedule(task, delay);
    }

    /**
     * Handles message 1 by removing the layout from msg.obj, or the current layout if none is
     * attached, from the WindowManager and ignoring any exception from that call. It then hides
     * the containers and releases the layout. The field is cleared only when it still refers to
     * the same layout, so a newer layout made after the message was sent stays in place. Returns
     * true only when a layout was removed.
     */
    private final class HideMessageCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            ClogLogger.d(TAG, "hide:" + (msg.what == 1));

            if (msg.what == 1) {
                WicLayoutBase layout = msg.obj instanceof WicLayoutBase ? (WicLayoutBase) msg.obj : wicLayoutBase;
                if (layout != null && layout.getWmContainer() != null) {
                    try {
                        WindowManager wm;
                        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                        wm.removeView(layout.getWmContainer());
                    } catch (Exception e) {
                    }

                    if (layout.getWmContainer() != null) {
                        layout.getWmContainer().setVisibility(View.GONE);
                        layout.getContainerLayout().setVisibility(View.GONE);
                    }

                    layout.setContainerLayout(null);
                    layout.removeWic();
                    if (layout == wicLayoutBase) {
                        wicLayoutBase = null;
                    }
                    ClogLogger.d(TAG, "Incoming view was shown and now is gone from " +
                        "callback. All the other handler callbacks were removed if any were present.");
                    return true;
                }
            }
            return false;
        }
    }

    private WicLayoutBase wicLayoutBase = null;
    /**
     * Set true by the overlay path of create and false by startActivityWic; destroy uses it to
     * choose the teardown path.
     */
    private boolean isOverlayWic = true;

    public WicLayoutBase getWicLayoutBase() {
        return wicLayoutBase;
    }

    public ViewGroup getWicView() {
        if(wicLayoutBase != null) {
            return wicLayoutBase.getWmContainer();
        }
	return null;
    }

    /**
     * Starts from the minimized state persisted in WicConfig, so the widget reopens the way it was
     * left.
     */
    private boolean minimized = CalldoradoApplication.getInstance(context).getConfigs().getWicConfig().isWicMinimized();

    /**
     * The shown flag changes only while a layout exists; create resets it to false.
     */
    public void setAcShown(boolean shown) {
        if (wicLayoutBase != null) {
            acIsShown = shown;
        }

    }

    public boolean isAcShown() {
        return acIsShown;
    }

    /**
     * Stays true until the next create resets it.
     */
    public void setAcWasBlocked() {
        acWasBlocked = true;
    }

    public boolean acWasBlocked() {
        return acWasBlocked;
    }

    /**
     * Clears wicCreated first, so create can run again even if teardown finds nothing to remove.
     */
    public void destroy(boolean animate, String caller) {
        ClogLogger.d(TAG, "Destroy from " + caller
            + ",       isOverlayWic = " + isOverlayWic);

        wicCreated = false;

        if (isOverlayWic) {
            if (wicLayoutBase != null && wicLayoutBase.getWmContainer() != null) {
                wicLayoutBase.onWicDestroyed();
                // The null check is repeated after onWicDestroyed returns, before the layout is
                // sent to the handler.
                if (wicLayoutBase != null) {
                    // The message carries this exact layout, so the handler removes it even if the
                    // field has changed by the time the message runs.
                    handler.obtainMessage(1, wicLayoutBase).sendToTarget();
                }
            } else {
                ClogLogger.d(TAG, " view was already null");
            }
        } else {

            // In activity mode no window is touched here; the local broadcast is sent only when
            // activity mode is still enabled in the config.
            if (context != null && CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs()
                .getWicConfig().isActivityWicEnabled(context)) {

                Intent i = new Intent("stop_activity");
                LocalBroadcastManager.getInstance(context).sendBroadcast(i);
            }
        }
    }


    public void setAnimationFlag(boolean flag) {
        this.animationFlag = flag;
    }


    public boolean getSearchFlag() {
        return this.searchFlag;
    }


    public interface WicVisibilityCallback {
        void onVisibilityChanged();
    }

    public boolean isWicCreated() {
        return wicCreated;
    }
}
