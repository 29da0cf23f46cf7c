/*
 * Shared base for the ad-manager loaders in this package. Subclasses build their view or loader in
 * buildAdView and start loading in performRequest, while initAd and requestAd run those hooks
 * under one lock. createAdListener gives every subclass the same SDK callback handling: it logs
 * each event, reports load and failure to the BaseAdLoader listener, and broadcasts an in-app
 * intent. The adFailed flag limits failure reports to one until a subclass resets it. The view set
 * through setAdContainer is what callers fetch with getAdContainer, and initAd must run before
 * requestAd because performRequest uses what buildAdView created.
 */
package com.calldorado.android.ad.adaptor;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import core.AdEvent;
import core.AdProfile;
import core.BaseAdLoader;
import core.DebugLog;
import core.TrackingLogger;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

/**
 * @brief This is the DFP Base loader which is responsible for handling all DFP base events, adcontainer, loaders, listeners and performing API request for ads
 */
public abstract class DFPBaseLoader extends BaseAdLoader {

    private static final String TAG = DFPBaseLoader.class.getSimpleName();

    /**
     * View handed to callers; it is null until a subclass calls setAdContainer, and the load
     * report in the listener below depends on it.
     */
    private ViewGroup adContainer;

    /**
     * Labels that onAdFailedToLoad maps the SDK's numeric error codes to; the chosen label goes to
     * the listener, the logs and the broadcast.
     */
    private final String internalErrorCode = "ERROR_CODE_INTERNAL_ERROR";
    private final String invalidRequestCode = "ERROR_CODE_INVALID_REQUEST";
    private final String networkErrorCode = "ERROR_CODE_NETWORK_ERROR";
    private final String noFillCode = "ERROR_CODE_NO_FILL";
    private final String dfpErrorLabel = "DFP Error";

    /**
     * Per-instance monitor shared by requestAd, initAd and getAdContainer, so a request cannot run
     * while the view is being built.
     */
    private final Object lock = new Object();
    /**
     * Once true, later failure callbacks skip the FAILED event and the listener call; only
     * DFPLoader.buildAdView sets it back to false.
     */
    protected boolean adFailed = false;

    public DFPBaseLoader(Context context, AdProfile adProfile) {
        super(context, adProfile);
        this.adType = "dfp";
    }

    public abstract void performRequest(Context context);

    @Override
    public void requestAd(Context context) {
        // performRequest runs inside the lock, so it waits for any initAd still building the view
        // on another thread.
        synchronized (lock) {
            performRequest(context);
        }
    }

    @Override
    public ViewGroup getAdContainer() {
        synchronized (lock) {
            return adContainer;
        }
    }

    @Override
    public void initAd() {
        synchronized (lock) {
            buildAdView();
        }
    }

    public abstract void buildAdView();

    /**
     * Builds a new listener on each call. Every callback sends a broadcast with action
     * com.sdk.event.ad, limited to this app's package, whose adEvent extra names the callback.
     */
    protected AdListener createAdListener(){
        return new AdListener() {
            @Override
            public void onAdLoaded() {
                TrackingLogger.track(context, "DFPLoader", "onAdLoaded()", "Ad succes");

                DebugLog.i(TAG, "onAdLoaded  " + Thread.currentThread());
                logEvent(context, AdEvent.LOADED, "dfp");
                // With no container set, the load is still logged and broadcast, but loaded stays
                // unchanged and the listener is not told.
                if (getAdContainer() != null) {
                    loaded = true;
                    listener.onAdLoaded();
                }

                Intent intent = new Intent();
                intent.setPackage(context.getPackageName());
                intent.setAction("com.sdk.event.ad");
                intent.putExtra("adEvent", "onAdLoaded");
                context.sendBroadcast(intent);
            }

            @Override
            public void onAdFailedToLoad(int code) {

                String errorCode;

                // For example, the no-fill constant becomes ERROR_CODE_NO_FILL, and any code
                // outside the four listed falls to the generic DFP Error label.
                switch (code) {
                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                        errorCode = internalErrorCode;
                        break;
                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                        errorCode = invalidRequestCode;
                        break;
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                        errorCode = networkErrorCode;
                        break;
                    case AdRequest.ERROR_CODE_NO_FILL:
                        errorCode = noFillCode;
                        break;

                    default:
                        errorCode = dfpErrorLabel;
                        break;
                }

                // No-fill is kept out of TrackingLogger but is still logged, reported and
                // broadcast like the other errors.
                if(!noFillCode.equals(errorCode)) {
                    TrackingLogger.track(context, "DFPLoader", "onAdFailedToLoad()", "Ad errorcode=" + errorCode);
                }
                DebugLog.w(TAG, "onAdFailed errorCode = " + errorCode);

                // The listener and the FAILED event fire once per reset of adFailed; the broadcast
                // below is sent on every failure callback.
                if (!adFailed) {
                    logEvent(context, AdEvent.FAILED, "dfp");
                    listener.onAdFailed(errorCode);
                    adFailed = true;
                }
                Intent intent = new Intent();
                intent.setPackage(context.getPackageName());
                intent.setAction("com.sdk.event.ad");
                // The extra packs the raw code and its label; for example, no fill (SDK value 3)
                // gives onAdFailedToLoad#3#ERROR_CODE_NO_FILL.
                intent.putExtra("adEvent", "onAdFailedToLoad#" + code + "#" + errorCode);
                context.sendBroadcast(intent);
            }

            @Override
            public void onAdLeftApplication() {
                DebugLog.d(TAG, "onAppExit " + Thread.currentThread());
                logEvent(context, AdEvent.LEFT_APPLICATION, "dfp");

                Intent intent = new Intent();
                intent.setPackage(context.getPackageName());
                intent.setAction("com.sdk.event.ad");
                intent.putExtra("adEvent", "onAdLeftApplication");
                context.sendBroadcast(intent);
            }

            @Override
            public void onAdOpened() {
                TrackingLogger.track(context, "DFPLoader", "onAdOpened()", "clicked on ad");

                DebugLog.d(TAG, "onAdOpened  " + Thread.currentThread());

                Intent intent = new Intent();
                intent.setPackage(context.getPackageName());
                intent.setAction("com.sdk.event.ad");
                intent.putExtra("adEvent", "onAdOpened");
                context.sendBroadcast(intent);

                // An open is counted as a click: after the onAdOpened broadcast this runs the full
                // click path, including its own onAdClicked broadcast.
                onAdClicked();
            }

            @Override
            public void onAdClosed() {
                DebugLog.d(TAG, "onAdClosed  " + Thread.currentThread());
                logEvent(context, AdEvent.CLOSED, "dfp");

                Intent intent = new Intent();
                intent.setPackage(context.getPackageName());
                intent.setAction("com.sdk.event.ad");
                intent.putExtra("adEvent", "onAdClosed");
                context.sendBroadcast(intent);
            }

            @Override
            public void onAdClicked() {
                DebugLog.d(TAG, "onAdClicked  " + Thread.currentThread());
                // Both click hooks from BaseAdLoader are called, tracking under the lowercase type
                // and logging under the capitalised label.
                trackClick(context, "dfp");
                logClick(context, "DFP");

                Intent intent = new Intent();
                intent.setPackage(context.getPackageName());
                intent.setAction("com.sdk.event.ad");
                intent.putExtra("adEvent", "onAdClicked");
                context.sendBroadcast(intent);
            }

            @Override
            public void onAdImpression() {
                DebugLog.d(TAG, "onAdImpression  " + Thread.currentThread());

                Intent intent = new Intent();
                intent.setPackage(context.getPackageName());
                intent.setAction("com.sdk.event.ad");
                intent.putExtra("adEvent", "onAdImpression");
                context.sendBroadcast(intent);
                logEvent(context, AdEvent.IMPRESSION, "dfp");
            }
        };
    }

    /**
     * Called by subclasses when they create or receive their view; unlike getAdContainer, it does
     * not take the lock.
     */
    public void setAdContainer(ViewGroup adContainer){
        this.adContainer = adContainer;
    }
}
