/*
 * Service connection that, once bound, sets the debug activity's visible flag and rebuilds the ad
 * cache from the owning fragment's configs. On disconnect it only clears that flag and logs. The
 * context and configs are reached through parent.this$0, so the fragment fields must be set before
 * the service binds.
 */
package com.calldorado.ui.debug_dialog_items.debug_fragments;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ui.debug_dialog_items.DebugActivity;

import unnamed.ClogLogger;

class ServerFragment$4$DebugServiceConnection implements ServiceConnection {

    /**
     * Outer listener; its this$0 supplies the context and configs used in onServiceConnected.
     */
    final ServerFragment$4 parent;

    ServerFragment$4$DebugServiceConnection(ServerFragment$4 listener) {
        parent = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ClogLogger.debug(com.calldorado.ui.debug_dialog_items.debug_fragments.ServerFragment.TAG, "binding to AdLoadingService to set debug time");
        DebugActivity.isVisible = true;
        // The cache is emptied first, so the reload below starts from nothing and uses the
        // fragment's current configs.
        CalldoradoApplication.getInstance(parent.this$0.context).getAdCache().clear();
        CalldoradoApplication.getInstance(parent.this$0.context).getAdCache()
                .reload(parent.this$0.configs);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        DebugActivity.isVisible = false;
        ClogLogger.debug(com.calldorado.ui.debug_dialog_items.debug_fragments.ServerFragment.TAG, "unbinding from AdLoadingService");
    }
}
