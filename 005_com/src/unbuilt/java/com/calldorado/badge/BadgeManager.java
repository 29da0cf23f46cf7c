/*
 * Shows or tears down a badge that leads back to the aftercall screen, keeping its state in static
 * fields shared by every caller. create returns early if a badge root view is already set or the
 * server config turns the badge off. Otherwise it either launches WicDialogActivity in badge mode
 * after a one-second delay, or, in overlay mode, initializes ScreenInfo and re-arms the lockscreen
 * check. scheduleLockscreenCheck polls the keyguard and calls destroy once the device locks.
 * destroy first stops that polling, then detaches any attached views and clears their references.
 */
package com.calldorado.badge;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.log.ClogLogger;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.wic.WicDialogActivity;

public abstract class BadgeManager {

    private static final String TAG = "EUh";

    private static WindowManager windowManager;
    private static WindowManager lockscreenWindowManager;
    /**
     * Non-null means a badge is already attached, so create does nothing until
     * removeWindowManagersAndViews2 clears it.
     */
    public static View wicRootView;


    /**
     * Set back to false only when the root view is actually removed from its window manager.
     */
    public static boolean badgeShown = false;

    public static View searchBadgeView;
    public static Handler lockscreenHandler;
    /**
     * Read by both scheduleLockscreenCheck and its posted runnable, so clearing it cancels polling
     * even when a callback is already queued.
     */
    private static boolean shouldRunLockscreenCheck = true;





    public static void create(Activity context) {

        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();

        ClogLogger.logDebug(TAG, "SearchBadge.create()");
        if (BadgeManager.wicRootView != null) {
            ClogLogger.logDebug(TAG, "wicRootView not null, returning");
            return;
        }

        if (!CalldoradoApplication.getInstance(context).getConfigs().getServerConfig().isBadgeEnabled()) {
            ClogLogger.logDebug(TAG, "disabled from server, returning");
            return;
        }


        if (configs.getBadgeConfig().shouldShowBadgeInWic(context)) {

            // The no-argument Handler binds to the calling thread's Looper, so create must run on
            // a thread that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(context,WicDialogActivity.class);
                    // The isBadge extra tells WicDialogActivity to open in badge mode rather than
                    // its normal mode.
                    i.putExtra("isBadge",true);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            },1000);

        } else {

            if (configs.getBadgeConfig().shouldShowBadgeOverlay(context)) {

                final Context finalContext = context;

                configs.getBadgeConfig().shouldShowBadgeInWic(context);

                ScreenInfo.initialize(finalContext);
                shouldRunLockscreenCheck = true;

            }
        }

        // The stat is broadcast whenever both early returns are passed, whichever branch ran.
        StatsReceiver.broadcastStats(context, "aftercall_back_badge_shown", null);
    }

    private static void removeWindowManagersAndViews2() {
        ClogLogger.logDebug(TAG, "removeWindowManagersAndViews()");
        if (wicRootView != null) {
            try {
                // Each view is removed through the window manager of its own context, looked up
                // again here rather than taken from the cached field.
                windowManager = (WindowManager) wicRootView.getContext().getSystemService(Context.WINDOW_SERVICE);
                windowManager.removeViewImmediate(wicRootView);
                badgeShown = false;
            } catch (IllegalArgumentException e) {
                ClogLogger.logErrorException(TAG, "IllegalArgumentException", e);
            } catch (Exception e) {
                ClogLogger.logErrorException(TAG, "Exception", e);
            }
        }

        if (searchBadgeView != null) {
            try {
                lockscreenWindowManager = (WindowManager) searchBadgeView.getContext().getSystemService(Context.WINDOW_SERVICE);
                lockscreenWindowManager.removeViewImmediate(searchBadgeView);
            } catch (IllegalArgumentException e) {
                ClogLogger.logErrorException(TAG, "IllegalArgumentException", e);
            } catch (Exception e) {
                ClogLogger.logErrorException(TAG, "Exception", e);
            }
        }
        // Both references are cleared even if removal failed, so a later create is no longer
        // blocked by the null check on wicRootView.
        wicRootView = null;
        searchBadgeView = null;
    }

    public static void destroy() {
        stopLockscreenCheck();
        removeWindowManagersAndViews2();
    }

    public static void stopLockscreenCheck() {
        shouldRunLockscreenCheck = false;
        if (lockscreenHandler != null) {
            // The handler's pending callback is not removed; when it fires it sees the cleared
            // flag and only logs.
            lockscreenHandler = null;
        }
    }

    /**
     * The first check runs after millis; while the screen stays unlocked each check reschedules
     * itself one second later, and a locked keyguard ends the loop through destroy.
     */
    public static void scheduleLockscreenCheck(final Context context, int millis) {
        ClogLogger.logDebug(TAG,"shouldRunLockscreenCheck = " +shouldRunLockscreenCheck);
        if (shouldRunLockscreenCheck) {
            lockscreenHandler = new Handler();
            lockscreenHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (context != null && shouldRunLockscreenCheck) {
                        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                        if (keyguardManager != null) {
                            boolean isLocked = keyguardManager.isKeyguardLocked();
                            ClogLogger.logDebug(TAG, "isLocked=" + isLocked);
                            if (isLocked) {
                                destroy();
                            } else {
                                scheduleLockscreenCheck(context, 1000);
                            }
                        } else {
                            ClogLogger.logDebug(TAG, "keyguardManager==null");
                        }
                    } else {
                        ClogLogger.logDebug(TAG, "context is null, shouldRunLockscreenCheck = " + shouldRunLockscreenCheck);
                    }
                }
            }, millis);
        }
    }
}
