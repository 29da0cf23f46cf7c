/*
 * Holds what every provider loader shares: call-context flags, listeners, a private error list,
 * and the outbound stats calls. Broadcast methods hand the profile, state and placement key to
 * StatsReceiver. A click broadcast also fires the click listener. sendReport passes a prepared
 * StatsRequestPayload to ReportingClient.
 */
package com.calldorado.ad;

import android.content.Context;

import androidx.annotation.NonNull;

import com.calldorado.ad.data_models.AdProfileModel;
import com.calldorado.stats.StatsReceiver;

import java.util.ArrayList;

import unnamed.ReportingClient;
import unnamed.StatsRequestPayload;

public abstract class BaseAdLoader {

    public static final String TAG = "rIi";

    // Call context flags
    protected boolean isIncoming, isBusiness, isInContacts;

    // Ad Lifecycle listeners
    protected AdEventListener clickListener;
    protected AdEventListener waterfallListener;
    /**
     * Receives onAdLoaded and onAdFailed. It is set through setAdListener and exposed by
     * AdLoader2.getAdListener.
     */
    protected AdListener2 adListener;

    // Recorded provider errors
    private ArrayList<ProviderError> errors = new ArrayList<>();

    // Listener for click and waterfall events
    public interface AdEventListener {
        void onClick();
    }

    /**
     * An empty hook that subclasses may override. It does nothing in the base.
     */
    public void onAdEvent() {

    }

    // Listener for ad lifecycle events
    public interface AdListener2 {
        void onAdLoaded();

        void onAdFailed(String message);
    }

    // Notifies the waterfall listener, if one is set
    protected void notifyWaterfall() {
        if (waterfallListener != null) {
            waterfallListener.onClick();
        }
    }


    protected void broadcastWaterfallEvent(Context context, AdProfileModel adProfileModel, String currentState, String placementKey) {
        StatsReceiver.broadCastWaterfallEventProvider(context, adProfileModel, currentState, placementKey);
    }

    protected void broadcastAdClick(Context context, AdProfileModel adProfileModel, String
            currentAdProfile, String placementKey, String uiType) {
        // The stats broadcast goes out before the click listener runs, and it still happens when
        // no listener is set.
        StatsReceiver.broadCastAdClickEventProvider(context, adProfileModel, currentAdProfile, placementKey, uiType);
        if (clickListener != null) {
            clickListener.onClick();
        }
    }

    public void broadcastAdCallback(Context context, AdProfileModel adProfileModel, String currentState, String currentAdProfile, String placementKey, String uiType) {
        StatsReceiver.broadCastAdCallbackEventProvider(context, adProfileModel, currentState, currentAdProfile, placementKey, uiType);
    }

    public void setWaterfallListener(AdEventListener listener) {
        this.waterfallListener = listener;
    }

    public void setAdListener(AdListener2 listener) {
        this.adListener = listener;
    }

    /**
     * Null errors are rejected and reported by returning false. Duplicates are kept, because the
     * list is not deduplicated.
     */
    public boolean addError(ProviderError error) {
        if (error != null) {
            errors.add(error);
            return true;
        }
        return false;
    }

    /**
     * Does no checks of its own. The payload is sent as given, so callers such as
     * sendAdEventReport gate it on configuration.
     */
    public void sendReport(@NonNull Context context, @NonNull StatsRequestPayload statsRequestPayload) {
        ReportingClient.reportCustom(context, statsRequestPayload);
    }

    public enum ProviderError {ERROR_GENERIC, ERROR_NO_FILL}
}
