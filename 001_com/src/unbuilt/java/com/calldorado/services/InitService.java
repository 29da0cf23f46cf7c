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

import unnamed.ClogLogger;

public class InitService extends Service implements GenericCompletedListener {

    public static final String TAG = "InitService";

    private final IBinder binder = new LocalBinder();

    private int lastStartId = 0;

    public static void start(Context context, String action)
    {
        Intent intent = new Intent(context, InitService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        ClogLogger.debug(TAG, "onCreate: we startin' alright!");
        CalldoradoApplication ca = CalldoradoApplication.getInstance(this);
        ca.getConfigs().getCommunicationConfig().setInitStarted(true);

        CalldoradoEventsManager.getInstance().setCalldoradoEventCallback(new CalldoradoEventsManager.CalldoradoEventCallback() {
            @Override
            public void onLoadingStarted() {
                ClogLogger.info(TAG, "onLoadingStarted");
            }

            @Override
            public void onLoadingFinished() {
                ClogLogger.info(TAG, "onLoadingFinished");
            }

            @Override
            public void onLoadingError(String s) {
                ClogLogger.error(TAG, "onLoadingError = " + s);
                CalldoradoPermissionHandler.sendCallback(InitService.this, new String[]{}, new int[]{}, "InitService.onLoadingError()");
            }
        });

        InitSdkReceiver.sendInitBroadcast(this, TAG);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        ClogLogger.debug(TAG, "onStartCommand - Start id=" + startId + ", flags=" +flags);
        lastStartId = startId;
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        ClogLogger.info(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    @Override
    public void onComplete(Object object) {
        boolean boAns = (Boolean) object;
        if (boAns){
            ClogLogger.info(TAG,"Network restored!");
        }

    }

    public class LocalBinder extends Binder
    {
        final InitService service = InitService.this;
    }

}
