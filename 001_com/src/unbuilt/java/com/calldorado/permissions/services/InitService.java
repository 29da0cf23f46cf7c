/*
 * Runs a startable, bindable service that starts an ad list update and stops itself once loading
 * ends. onCreate does all the work. If the opt-in screen has not yet been shown, it turns on
 * skip-checks in the client config. It then installs a loading callback on the events manager
 * singleton and calls AdListUpdater.update. Whether loading finishes or fails, the callback sends
 * an empty permission result through the permission handler and calls stopSelf. startService is
 * the static way in, and onStartCommand only records the start id.
 */
package com.calldorado.permissions.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.calldorado.CalldoradoEventsManager;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.Logger2;
import com.calldorado.android.NetworkStateListener;
import com.calldorado.android.actionreceiver.chain.AdListUpdater;
import com.calldorado.permissions.CalldoradoPermissionHandler;

public class InitService extends Service implements NetworkStateListener {
    public static final String TAG = InitService.class.getSimpleName();

    public final class LocalBinder extends Binder {

    }

    private final IBinder binder;
    private int lastStartId;

    public InitService() {
        this.binder = new LocalBinder();
        this.lastStartId = 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.d(TAG, "onCreate: we startin' alright!");

        // Skip-checks is set only before the first opt-in display; once isOptInShown returns true,
        // the config is left unchanged.
        if (!CalldoradoApplication.getInstance(this).getClientConfig().isOptInShown()) {
            Logger2.d(TAG, "Opt In has not yet been shown. Initializing Calldorado with skip checks boolean");
            CalldoradoApplication.getInstance(this).getClientConfig().setSkipChecks(true);
        }

        // Registered before AdListUpdater.update is called, so it is already in place for any
        // loading event that follows.
        CalldoradoEventsManager.getInstance().setCalldoradoEventCallback(new CalldoradoEventsManager.CalldoradoEventCallback() {
            @Override
                public final void onLoadingStarted() {
                    Logger2.i(TAG, "onLoadingStarted");
                }

                @Override
                public final void onLoadingFinished() {
                    Logger2.i(TAG, "onLoadingFinished");
                    // The finished and error paths both send empty permission and result arrays
                    // and then stop the service, so the service ends on either outcome.
                    CalldoradoPermissionHandler.sendCallback(InitService.this, new String[0], new int[0]);
                    InitService.this.stopSelf();
            }

                @Override
                public final void onLoadingError(String errormsg) {
                    Logger2.e(TAG, "onLoadingError = " + errormsg);
                    CalldoradoPermissionHandler.sendCallback(InitService.this, new String[0], new int[0]);
                    InitService.this.stopSelf();
                }
        });

        AdListUpdater.update(this, TAG);
    }

    public static void startService(Context context, String action) {
        // The intent names this class explicitly; onStartCommand logs only the start id and flags
        // and does not read the action.
        Intent intent = new Intent(context, com.calldorado.permissions.services.InitService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger2.d(TAG, "onStartCommand - Start id=" + startId + ", flags=" + flags);
        this.lastStartId = startId;
        // 2 is Service.START_NOT_STICKY: if the process is killed after this returns, the system
        // does not recreate the service until startService is called again.
        return 2;
    }

    @Override
    public void onDestroy() {
        Logger2.i(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public final void onNetworkStateChanged(boolean connected) {
        // Only a reconnect is logged; a disconnect does nothing.
        if (connected) {
            Logger2.i(TAG, "Network restored!");
        }
    }

    public IBinder onBind(Intent intent) {
        return this.binder;
    }
}
