/*
 * Manages the life of the overlay shown during a call. create builds a WicLayoutBase only when the
 * phone is not idle and overlay permission is granted, then shows it, sends shown events and
 * pings, and sets wicCreated so repeat calls return early until destroy clears it. destroy tears
 * the layout down and posts message 1 to a main-looper handler, whose HideMessageHandler removes
 * the container from the WindowManager, hides it and drops the reference. The minimized state is
 * read from the stored WIC config and written back on each toggle, and the layout animates after
 * every toggle.
 */
package com.calldorado.ui.wic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.appvestor.android.stats.CalldoradoStats;
import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.receivers.WicForegroundService;
import com.calldorado.stats.StatsReceiver;


public class WICController {

    private static final String TAG = "WICController";

    public static final String SEARCH_FROM_WIC = "searchFromWic";


    private boolean animationFlag = false;
    private boolean searchFlag = false;
    private Context context;
    /**
     * Reset to false by each create. setAcShown changes it only while a layout exists.
     */
    private boolean acIsShown = false;
    private boolean acWasBlocked = false;
    private boolean wicCreated = false;

    private String initPhoneNumber;
    private WicLayoutBase wicLayoutBase = null;
    /**
     * Starts true and is set true again by create. destroy returns early when it is false.
     */
    private boolean isOverlayWic = true;
    /**
     * Bound to the main looper, so hide messages run on the UI thread whatever thread destroy is
     * called from.
     */
    private final Handler handler;
    private boolean minimized;

    public WICController() {
        // Messages posted here go to HideMessageHandler.
        this.handler = new Handler(Looper.getMainLooper(), new HideMessageHandler());
        minimized = CalldoradoApplication.getInstance(context).getConfigs().getWicConfig().isWicMinimized();
    }

    private void setWICVisible() {
        // Returns quietly when no layout or container exists yet. Otherwise a container that is
        // not shown is switched to VISIBLE.
        if (wicLayoutBase == null || wicLayoutBase.getWmContainer() == null) {
            return;
        }

        ALog.INSTANCE.d(TAG, "containerLl view is not null");
        if (!wicLayoutBase.getWmContainer().isShown()) {
            ALog.INSTANCE.d(TAG, "containerLl view is not null 2222");
            wicLayoutBase.getWmContainer().setVisibility(View.VISIBLE);
        }


    }


    /**
     * Flips minimized, saves it to the config, logs a minimize or maximize event, then calls
     * animateClose. With no layout, nothing changes. It needs the context that create sets.
     */
    public void minimizeOrExpand() {
        if (wicLayoutBase != null) {
            minimized = !minimized;

            CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs().getWicConfig().setWicMinimized(minimized);

            if (minimized) {
                CalldoradoStats.dispatchCDOEvent(context, "wic_minimize");
            } else {
                CalldoradoStats.dispatchCDOEvent(context, "wic_maximize");
            }
        }

        if (wicLayoutBase != null) {
            wicLayoutBase.animateClose();
        }
    }

    /**
     * Stores the inverse first so that the toggle in minimizeOrExpand lands on setMinimize:
     * passing true stores false, which then flips to true.
     */
    public void minimizeOrExpand(boolean setMinimize) {
        minimized = !setMinimize;
        minimizeOrExpand();
    }

    public boolean isMinimized() {
        return minimized;
    }

    /**
     * Function that creates the WIC
     */
    public void create(final Context context, WicVisibilityCallback wicVisibilityCallback) {
        WicForegroundService.saveInvestigationTimestamp(context, "INVESTIGATION_KEY_WIC_STARTED");

        // A second create before destroy is ignored, which keeps the first layout and context.
        if (wicCreated) {
            return;
        }

        this.context = context;
        acIsShown = false;
        acWasBlocked = false;

        CalldoradoApplication calldoradoApplication = CalldoradoApplication.getInstance(context);
        Configs configs = CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs();

        // Clears pending message 1 on the main looper before the new layout is built.
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.removeMessages(1);
            }
        });

        ALog.INSTANCE.d("INCOMING: " + TAG, context.getPackageName());

        // Prevent the WIC from displaying if on idle
        if (calldoradoApplication.getPhoneState().getPhoneState() == TelephonyManager.CALL_STATE_IDLE) {
            ALog.INSTANCE.w(TAG, "Phone State is IDLE! Not creating the WIC!");
            return;
        }

        boolean wicVarConfigured = false;

        // Only granted overlay permission produces a layout. Without it, wicLayoutBase and
        // isOverlayWic stay as they were and no shown event is sent, yet wicCreated is still set
        // below.
        if (configs.getWicConfig().hasOverlayPermission(context)) {
            ALog.INSTANCE.d(TAG, "using overlay wic");
            isOverlayWic = true;
            wicLayoutBase = new WicLayoutBase(context, this, true);
            wicLayoutBase.showOldWic(wicVisibilityCallback);
            wicVarConfigured = true;
        } else {
            ALog.INSTANCE.d(TAG, "WIC not configured to display from the server ");
        }

        setWICVisible();

        // wic_c_shown goes out while ringing and wic_d_shown while off-hook, each alongside
        // wic_a_shown.
        if (wicVarConfigured) {
            if (CalldoradoApplication.getInstance(context).getPhoneState().getPhoneState() == TelephonyManager.CALL_STATE_RINGING) {
                CalldoradoStats.dispatchCDOEvent(context, "wic_c_shown");
            }
            if (CalldoradoApplication.getInstance(context).getPhoneState().getPhoneState() == TelephonyManager.CALL_STATE_OFFHOOK) {
                CalldoradoStats.dispatchCDOEvent(context, "wic_d_shown");
            }
            CalldoradoStats.dispatchCDOEvent(context, "wic_a_shown");
        }

        // Set even when no layout was built, so a later create returns early until destroy runs.
        wicCreated = true;
        StatsReceiver.broadcastActiveUserOldPing(context);
        // The second ping is sent only when overlays can be drawn now. The old ping is always
        // sent.
        if (Settings.canDrawOverlays(context)) {
            StatsReceiver.broadcastActiveUserPing(context);
        }

        WicForegroundService.saveInvestigationTimestamp(context, "INVESTIGATION_KEY_WIC_CREATED");
    }

    /**
     * Function that updates the wic view with new changes
     */
    public void updateFrameLayout() {
        if (wicLayoutBase != null) {
            wicLayoutBase.updateWindowFrame();
        }
    }

    public void hideRevealView() {
        if (wicLayoutBase != null) {
            wicLayoutBase.rollOut();
        }
    }

    /**
     * Gets wic layout base.
     *
     * @return the wic layout base
     */
    public WicLayoutBase getWicLayoutBase() {
        return wicLayoutBase;
    }


    public boolean isOverlayWic() {
        return isOverlayWic;
    }

    /**
     * Gets wic view.
     *
     * @return the wic view
     */
    public ViewGroup getWicView() {
        return wicLayoutBase != null ? wicLayoutBase.getWmContainer() : null;
    }

    /**
     * Ignored while no layout exists, so the flag cannot be set before create builds one.
     */
    public void setAcShown(boolean isShown) {
        if (wicLayoutBase != null) {
            acIsShown = isShown;
        }
    }

    public boolean isAcShown() {
        return acIsShown;
    }

    public void setAcWasBlocked() {
        acWasBlocked = true;
    }

    public boolean acWasBlocked() {
        return acWasBlocked;
    }

    /**
     * Clears wicCreated first, so a later create is allowed even when the early returns below skip
     * the teardown.
     */
    public void destroy(boolean animate, String from) {
        ALog.INSTANCE.d(TAG, "Destroy from " + from + ",       isOverlayWic = " + isOverlayWic);
        wicCreated = false;
        if (!isOverlayWic) {
            return;
        }

        if (wicLayoutBase == null || wicLayoutBase.getWmContainer() == null) {
            ALog.INSTANCE.d(TAG, " view was already null");
            return;
        }
        // destroyWic runs now, while the WindowManager removal happens later through message 1.
        // The message carries this layout, so the handler acts on it even if a newer one has
        // replaced the field.
        wicLayoutBase.destroyWic();
        if (wicLayoutBase != null) {
            handler.obtainMessage(1, wicLayoutBase).sendToTarget();
        }
    }


    private final class HideMessageHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // Only what == 1 is handled. Any other message returns false.
            boolean hide = msg.what == 1;
            WicLayoutBase layout = msg.obj instanceof WicLayoutBase ? (WicLayoutBase) msg.obj : wicLayoutBase;
            ALog.INSTANCE.d(TAG, "hide:" + (hide ? "true" : "false"));
            if (hide && layout != null && layout.getWmContainer() != null) {
                try {
                    // Removal errors are caught and ignored, for example when the view was never
                    // attached. The hide still goes on to set GONE and clear references.
                    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    windowManager.removeView(layout
                            .getWmContainer());
                } catch (Exception e) {

                }

                if (layout.getWmContainer() != null) {
                    layout.getWmContainer().setVisibility(View.GONE);
                    layout.getWicView().setVisibility(View.GONE);
                }

                layout.setContainerLayout(null);
                layout.removeFromWindow();
                // Clears the field only if it still points at this layout, which leaves a newer
                // one from a later create in place.
                if (layout == wicLayoutBase) {
                    wicLayoutBase = null;
                }

                ALog.INSTANCE.d(TAG, "Incoming view was shown and now is gone from callback. " +
                        "All the other handler callbacks were removed if any were present.");

                return true;
            }
            return false;
        }
    }


    public void setAnimationFlag(boolean flag) {
        this.animationFlag = flag;
    }

    public boolean getSearchFlag() {
        return searchFlag;
    }


    public interface WicVisibilityCallback {
        void onVisibilityChanged();
    }

    /**
     * True from the end of a create on a non-idle phone until destroy is called.
     */
    public boolean isWicCreated() {
        return wicCreated;
    }
}
