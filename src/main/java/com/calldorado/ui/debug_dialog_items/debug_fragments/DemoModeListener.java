/*
 * Writes the demo mode checkbox's new state into the ServerFragment's debug config each time it is
 * toggled on or off.
 */
package com.calldorado.ui.debug_dialog_items.debug_fragments;

import android.content.Intent;
import android.os.Build;
import android.widget.CompoundButton;

import com.calldorado.CalldoradoApplication;
// PARKED(debug:AdCache) import com.calldorado.ad.AdLoadingService;

import com.calldorado.log.ClogLogger;

/**
 * Listener for the demo mode checkbox.
 */
class DemoModeListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * Used only to reach its configs when the box changes.
     */
    final ServerFragment fragment;

    DemoModeListener(ServerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // b is the new checked state; it is written on every toggle, with no check against the
        // stored value.
        fragment.configs.getDebugConfig().setDemoMode(b);

        // On sets the debug time to -1 and reloads the ad cache at once. Off sets it to 0, and
        // below API 21 the reload waits until AdLoadingService binds.
        // PARKED(debug:AdCache) if (b) {
            // PARKED(debug:AdCache) this$0.configs.getAdConfig().setDebugTime(-1);

            // PARKED(debug:AdCache) CalldoradoApplication.getInstance(this$0.context).getAdCache().reload(this$0.configs);
        // PARKED(debug:AdCache) } else {
            // PARKED(debug:AdCache) this$0.configs.getAdConfig().setDebugTime(0);

            // PARKED(debug:AdCache) if (Build.VERSION.SDK_INT < 21) {
                // PARKED(debug:AdCache) Intent intent = new Intent(this$0.context, AdLoadingService.class);
                // PARKED(debug:AdCache) // Flag 1 is Context.BIND_AUTO_CREATE, so the service is created if it is not
                // PARKED(debug:AdCache) // already running.
                // PARKED(debug:AdCache) this$0.context.bindService(intent, new ServerFragment$4$DebugServiceConnection(this), 1);
            // PARKED(debug:AdCache) } else {
                // PARKED(debug:AdCache) ClogLogger.logDebug(com.calldorado.ui.debug_dialog_items.debug_fragments.ServerFragment.TAG, "Nothing in demo-mode when above lollipop here");
            // PARKED(debug:AdCache) }
        // PARKED(debug:AdCache) }
    }
}
