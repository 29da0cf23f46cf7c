/*
 * Listens for the system broadcast sent when system dialogs close and passes on its reason.
 * homekey calls onHomePressed, recentapps calls onRecentAppsPressed, and any other reason is
 * ignored. setOnHomePressedListener must come first because it creates the receiver; startWatch
 * and stopWatch do nothing while no receiver exists.
 */
package com.calldorado.badge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Tells its listener when the user presses the home key, from the system's
 * ACTION_CLOSE_SYSTEM_DIALOGS broadcast with reason "homekey".
 */
public class HomeKeyWatcher {

    /**
     * Both callbacks run on the thread the receiver is called on, which is the main thread for a
     * receiver registered without a handler.
     */
    public interface OnHomePressedListener {
        void onHomePressed();

        void onRecentAppsPressed();
    }

    private final Context context;
    private final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private OnHomePressedListener listener;
    private BroadcastReceiver receiver;

    public HomeKeyWatcher(Context context) {
        this.context = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        this.listener = listener;
        // Each call builds a new receiver, and startWatch and stopWatch act only on the latest
        // one.
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                String reason = intent.getStringExtra("reason");
                // The field is read on every broadcast, so a listener set to null drops the
                // broadcast.
                if (HomeKeyWatcher.this.listener == null) return;
                if ("homekey".equals(reason)) {
                    HomeKeyWatcher.this.listener.onHomePressed();
                } else if ("recentapps".equals(reason)) {
                    HomeKeyWatcher.this.listener.onRecentAppsPressed();
                }
            }
        };
    }

    public void startWatch() {
        if (receiver == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 a receiver is registered with an export flag. RECEIVER_EXPORTED lets
            // broadcasts from outside the app, such as the system's, be delivered.
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public void stopWatch() {
        if (receiver == null) return;
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, so
            // calling stopWatch twice, or before startWatch, has no effect.
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
            // not registered
        }
    }
}
