package com.calldorado;

import android.content.Context;

import com.calldorado.log.ClogLogger;

/**
 * This class is for sending events from the SDK to the app.
 */
public class CalldoradoEventsManager {

    private static final String TAG = "CalldoradoEventsManager";

    public static CalldoradoEventsManager instance;


    private CalldoradoEventCallback callback;

    public CalldoradoEventsManager() {
    }


    /**
     * Created on first call; the field is public, so it can also be replaced directly.
     */
    public static CalldoradoEventsManager getInstance() {
        if (instance == null) {
            instance = new CalldoradoEventsManager();
        }
        return instance;
    }


    /**
     * This method sets the callback listener for some events that happen in the sdk
     *
     * @param calldoradoEventCallback
     */
    public void setCalldoradoEventCallback(CalldoradoEventCallback calldoradoEventCallback) {
        // Replaces any earlier callback; passing null stops notifications.
        this.callback = calldoradoEventCallback;
    }

    /**
     * This notifies the event callback that the sdk is starting to load...
     */
    public void startLoadingSDK() {
        ClogLogger.logDebug(TAG, "Loading started... callback = " + callback);
        // With no callback registered the event is only logged and dropped; nothing is replayed
        // later.
        if (callback != null) {
            callback.onLoadingStarted();
        }
    }

    /**
     * This notifies the event callback that the sdk has finished loading.
     */
    public void finishedLoadingSDK(Context context) {
        ClogLogger.logDebug(TAG, "Loading finished... callback = " + callback);
        // The loading flag is cleared before the callback runs, so the callback already sees
        // loading as over.
        CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().setSdkLoading(false);
        if (callback != null) {
            callback.onLoadingFinished();
        }
    }


    /**
     * Notifies the app that some error occurred during loading/hotloading of SDK.
     */
    public void onLoadingError(String errorString, Context context) {
        ClogLogger.logDebug(TAG, "Loading error... callback = " + callback);
        // The error path clears the loading flag just like a successful finish.
        CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().setSdkLoading(false);
        if (callback != null) {
            callback.onLoadingError(errorString);
        }
    }


    /**
     * Used to listen for different calldorado events in the sdk
     */
    public interface CalldoradoEventCallback {
        public void onLoadingStarted();

        public void onLoadingFinished();

        public void onLoadingError(String error);
    }

}
