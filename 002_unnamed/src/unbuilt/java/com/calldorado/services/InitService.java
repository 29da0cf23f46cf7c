/*
 * Started service that does its work in onCreate. It flags in the common config that init was
 * requested and installs an event callback that logs loading progress. The callback also forwards
 * a loading error as an empty permission callback, and onCreate then starts the init chain.
 * Because this runs only on creation, later start calls on a live instance just log and record
 * their start id.
 */
package com.calldorado.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.calldorado.CalldoradoApplication;
import com.calldorado.CalldoradoEventsManager;
import com.calldorado.permissions.CalldoradoPermissionHandler;
import com.calldorado.receivers.chain.ChainDispatcher;
import com.calldorado.util.GenericCompletedListener;

import unnamed.DebugLog;

public class InitService extends Service implements GenericCompletedListener {

    public static final String TAG = "InitService";
    private final IBinder binder = new LocalBinder();
    private int lastStartId = 0;

    public class LocalBinder extends Binder {
        /**
         * Gives in-process clients that bind through onBind a direct reference to the running
         * instance.
         */
        final InitService service = InitService.this;
    }

    public static void start(Context context, String runAfterComplete) {
        Intent intent = new Intent(context, InitService.class);
        // runAfterComplete travels as the intent action; if the service is already alive, onCreate
        // does not run again.
        intent.setAction(runAfterComplete);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.info(TAG, "onCreate: we startin' alright!");

        // Callback for the setup of the SDK so it makes sure SDK is done
        CalldoradoApplication.getInstance(this).getConfigs().getCommonConfig().setInitRequested(true);
        // Installed before ChainDispatcher.startInit so that loading events from the init chain
        // reach this listener.
        CalldoradoEventsManager.getInstance().setCalldoradoEventCallback(new CalldoradoEventsManager.CalldoradoEventCallback() {
            @Override
            public void onLoadingStarted() {
                DebugLog.debug(TAG, "onLoadingStarted");


            }

            @Override
            public void onLoadingFinished() {
                DebugLog.debug(TAG, "onLoadingFinished");


            }

            @Override
            public void onLoadingError(String error) {
                DebugLog.error(TAG, "onLoadingError = " + error);

                // Sends empty permission and result arrays, labelled with the method that reported
                // the error.
                CalldoradoPermissionHandler.sendCallback(InitService.this, new String[0], new int[0], "InitService.onLoadingError()");

            }
        });
        ChainDispatcher.startInit(this, TAG);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.info(TAG, "onStartCommand - Start id=" + startId + ", flags=" + flags);

        lastStartId = startId;

        // The system will not restart the service on its own after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        DebugLog.debug(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onComplete(Object networkConnected) {
        // The argument is unboxed, so a null would throw here; a false value is silently ignored.
        if (((boolean) networkConnected)) {
            DebugLog.debug(TAG, "Network restored!");

        }
    }

}
