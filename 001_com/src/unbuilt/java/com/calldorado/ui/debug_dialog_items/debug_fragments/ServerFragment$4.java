package com.calldorado.ui.debug_dialog_items.debug_fragments;

import android.content.Intent;
import android.os.Build;
import android.widget.CompoundButton;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.AdLoadingService;

import unnamed.ClogLogger;

/**
 * Listener for the demo mode checkbox.
 */
class ServerFragment$4 implements CompoundButton.OnCheckedChangeListener {

    final ServerFragment this$0;

    ServerFragment$4(ServerFragment fragment) {
        this$0 = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        this$0.configs.getDebugConfig().setDemoMode(b);

        // On sets the debug time to -1 and reloads the ad cache at once. Off sets it to 0, and
        // below API 21 the reload waits until AdLoadingService binds.
        if (b) {
            this$0.configs.getAdConfig().setDebugTime(-1);

            CalldoradoApplication.getInstance(this$0.context).getAdCache().reload(this$0.configs);
        } else {
            this$0.configs.getAdConfig().setDebugTime(0);

            if (Build.VERSION.SDK_INT < 21) {
                Intent intent = new Intent(this$0.context, AdLoadingService.class);
                // Flag 1 is Context.BIND_AUTO_CREATE, so the service is created if it is not
                // already running.
                this$0.context.bindService(intent, new ServerFragment$4$DebugServiceConnection(this), 1);
            } else {
                ClogLogger.debug(com.calldorado.ui.debug_dialog_items.debug_fragments.ServerFragment.TAG, "Nothing in demo-mode when above lollipop here");
            }
        }
    }
}
