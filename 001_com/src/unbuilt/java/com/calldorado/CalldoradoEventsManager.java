package com.calldorado;

import android.content.Context;

import unnamed.ClogLogger;

/**
 * Process-wide holder of one optional loading callback; every event is logged and is dropped when
 * no callback is set.
 */
public class CalldoradoEventsManager {

    private static final String TAG = "CalldoradoEventsManager";
    private CalldoradoEventCallback callback;

    public static CalldoradoEventsManager instance;

    public static CalldoradoEventsManager getInstance() {
        if(instance == null){
            instance = new CalldoradoEventsManager();
        }
        return instance;
    }

    public interface CalldoradoEventCallback {
        void onLoadingStarted();
        void onLoadingFinished();
        void onLoadingError(String error);
    }

    /**
     * Sets the callback to be used for calldorado events, such as loading start and finish
     *
     * @param calldoradoEventCallback
     */
    public void setCalldoradoEventCallback(CalldoradoEventCallback calldoradoEventCallback) {
        // Replaces any earlier callback; passing null turns notifications off.
        this.callback = calldoradoEventCallback;
    }

    /**
     * Feeds the callback with the loading start callback
     */
    public void startLoadingSDK() {
        ClogLogger.debug(TAG, "Loading started... callback = " + callback);
        if (callback != null) {
            callback.onLoadingStarted();
        }
    }

    /**
     * Feeds the callback with a loading finish callback
     */
    public void finishedLoadingSDK(Context context) {
        ClogLogger.debug(TAG, "Loading finished... callback = " + callback);
        // The loading flag is cleared before the callback runs, so the callback already sees
        // loading as over.
        CalldoradoApplication.getInstance(context)
                .getConfigs().getCommunicationConfig()
                .setSdkLoading(false);
        if (callback != null) {
            callback.onLoadingFinished();
        }
    }

	/**
	 * Informs of error in loading SDK
	 *
	 */
    public void onLoadingError(String error, Context context) {
        ClogLogger.debug(TAG, "Loading error... callback = " + callback);
        // An error also ends loading, so the flag is cleared here just as on success.
        CalldoradoApplication.getInstance(context)
                .getConfigs().getCommunicationConfig()
                .setSdkLoading(false);
        if (callback != null) {
            callback.onLoadingError(error);
        }
    }
}
