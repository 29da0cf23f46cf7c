/*
 * Runs SDK initialisation when the service is created: it marks in the client config that start
 * was called, registers a loading callback, then sends the init broadcast. The callback stops the
 * service when loading finishes or fails, and a failure also sends a permission callback with
 * empty arrays. Start requests only record their id, and bound clients get this instance through
 * the binder.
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
import com.calldorado.receivers.chain.InitSdkReceiver;
import com.calldorado.util.GenericCompletedListener;

import com.calldorado.log.ClogLogger;

public class InitService extends Service implements GenericCompletedListener {

    public static final String TAG = "InitService";

    private final IBinder binder = new LocalBinder();

    private int lastStartId = 0;

    /**
     * A call while the service is not running runs onCreate before onStartCommand.
     */
    public static void startService(Context context, String action)
    {
        Intent intent = new Intent(context, InitService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        ClogLogger.logDebug(TAG, "onCreate: we startin' alright!");
        CalldoradoApplication ca = CalldoradoApplication.getInstance(this);
        ca.getConfigs().getClientConfig().setCalldoradoStartCalled(true);

        // The callback is registered before the init broadcast goes out, so the finish and error
        // events can stop this service.
        CalldoradoEventsManager.getInstance().setCalldoradoEventCallback(new CalldoradoEventsManager.CalldoradoEventCallback() {
            @Override
            public void onLoadingStarted() {
                ClogLogger.logInfo(TAG, "onLoadingStarted");
            }

            @Override
            public void onLoadingFinished() {
                ClogLogger.logInfo(TAG, "onLoadingFinished");
                // stopSelf with no start id stops the service however many start requests have
                // arrived.
                stopSelf();
            }

            @Override
            public void onLoadingError(String s) {
                ClogLogger.logError(TAG, "onLoadingError = " + s);
                CalldoradoPermissionHandler.sendCallback(InitService.this, new String[]{}, new int[]{}, "InitService.onLoadingError()");
                stopSelf();
            }
        });

        InitSdkReceiver.sendInitBroadcast(this, TAG);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        ClogLogger.logDebug(TAG, "onStartCommand - Start id=" + startId + ", flags=" +flags);
        lastStartId = startId;
        // If the process is killed, the system does not recreate the service for this start.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        ClogLogger.logInfo(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    @Override
    public void onComplete(Object object) {
        // The object must be a non-null Boolean, or the cast or unboxing throws.
        boolean networkRestored = (Boolean) object;
        if (networkRestored){
            ClogLogger.logInfo(TAG,"Network restored!");
        }

    }

    public class LocalBinder extends Binder
    {
        /**
         * A client bound in the same process reaches the running service through this field.
         */
        final InitService service = InitService.this;
    }

}
