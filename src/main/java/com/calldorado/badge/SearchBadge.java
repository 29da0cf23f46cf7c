/*
 * Keeps process-wide static state for a badge held in window-manager views, together with a
 * polling check that tears it down once the device locks. create returns early when a root view is
 * still held or the host app config disables the badge; otherwise it initializes ScreenInfo,
 * re-arms the lock-screen flag and dispatches a stats event. scheduleLockscreenCheck polls the
 * keyguard, rescheduling itself while the device is unlocked, and dismiss clears the flag before
 * removing both views. Because every field is static, all callers share one badge and one polling
 * loop.
 */
package com.calldorado.badge;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.appvestor.android.stats.CalldoradoStats;
import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;


public abstract class SearchBadge {

    private static final String TAG = "SearchBadge";

    public static boolean isShowing = false;
    private static boolean shouldRunLockscreenCheck = true;
    public static Handler handler = null;
    public static View wicRootView, secondaryView;

    private static WindowManager windowManager;
    private static WindowManager secondaryWindowManager;

    public static void create(Activity context) {
        CalldoradoApplication
                .getInstance(context)
                .getConfigs();

        ALog.INSTANCE.d(TAG, "SearchBadge.create()");

        // A non-null root means a badge view is still held, so a second create does nothing until
        // removeViews clears it.
        if (wicRootView != null) {
            ALog.INSTANCE.d(TAG, "wicRootView not null, returning");
            return;
        }

        if (!CalldoradoApplication.getInstance(context).getConfigs().getHostAppConfig().isBadgeEnabled()) {
            ALog.INSTANCE.d(TAG, "disabled from server, returning");
            return;
        }
        // Init the display helper
        ScreenInfo.initialize(context);

        // Re-arms polling that an earlier dismiss or cancelLockscreenCheck switched off;
        // scheduleLockscreenCheck posts nothing while this flag is false.
        shouldRunLockscreenCheck = true;
        CalldoradoStats.dispatchCDOEvent(context, "aftercall_back_badge_shown");
    }

    //Utility

    private static void removeViews() {
        ALog.INSTANCE.d(TAG, "removeWindowManagersAndViews()");
        if (wicRootView != null) {
            try {
                // Each view is removed through the window manager of its own context;
                // WindowManager throws IllegalArgumentException when the view is not attached, and
                // that case is only logged.
                windowManager = (WindowManager) wicRootView.getContext().getSystemService(Context.WINDOW_SERVICE);
                windowManager.removeViewImmediate(wicRootView);
                isShowing = false;
            } catch (IllegalArgumentException e) {
                ALog.INSTANCE.e(TAG, "IllegalArgumentException", e);
            } catch (Exception e) {
                ALog.INSTANCE.e(TAG, "Exception", e);
            }
        }
        if (secondaryView != null) {
            try {
                secondaryWindowManager = (WindowManager) secondaryView.getContext().getSystemService(Context.WINDOW_SERVICE);
                secondaryWindowManager.removeViewImmediate(secondaryView);
            } catch (IllegalArgumentException e) {
                ALog.INSTANCE.e(TAG, "IllegalArgumentException", e);
            } catch (Exception e) {
                ALog.INSTANCE.e(TAG, "Exception", e);
            }
        }

        // Both references are cleared even when removal threw, so a later create is not blocked.
        wicRootView = null;
        secondaryView = null;
    }

    public static void dismiss() {
        // The flag is cleared first, so a poll that fires during teardown exits instead of
        // rescheduling.
        SearchBadge.cancelLockscreenCheck();
        SearchBadge.removeViews();
    }


    public static void cancelLockscreenCheck() {
        shouldRunLockscreenCheck = false;
        if (SearchBadge.handler != null) {
            // Dropping the reference leaves an already posted runnable in place; it still runs,
            // sees the cleared flag and exits.
            SearchBadge.handler = null;
        }
    }

    public static void scheduleLockscreenCheck(final Context context, int checkInterval) {
        ALog.INSTANCE.d(TAG, "shouldRunLockscreenCheck = " + shouldRunLockscreenCheck);
        if (shouldRunLockscreenCheck) {
            // new Handler() binds to the calling thread's looper, so this must be called on a
            // thread that has one.
            SearchBadge.handler = new Handler();
            SearchBadge.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The flag is rechecked when the poll fires because cancellation may happen
                    // after posting.
                    if (context != null && shouldRunLockscreenCheck) {
                        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                        if (keyguardManager != null) {
                            boolean isLocked = keyguardManager.isKeyguardLocked();
                            ALog.INSTANCE.d(TAG, "isLocked=" + isLocked);
                            if (isLocked) {
                                SearchBadge.dismiss();
                            } else {
                                // Later polls use a fixed 1000 ms; a first interval of 3000 gives
                                // checks at 3, 4 and 5 seconds until the device locks.
                                scheduleLockscreenCheck(context, 1000);
                            }
                        } else {
                            // Without a keyguard service nothing is rescheduled, so polling stops
                            // and the badge is left in place.
                            ALog.INSTANCE.d(TAG, "keyguardManager==null");
                        }
                    } else {
                        ALog.INSTANCE.d(TAG, "context is null, shouldRunLockscreenCheck = " + shouldRunLockscreenCheck);
                    }
                }
            }, checkInterval);
        }
    }

}
