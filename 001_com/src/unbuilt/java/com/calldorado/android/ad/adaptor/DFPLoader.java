/*
 * Banner loader on a PublisherAdView. buildAdView creates the view, registers it as the container
 * at once, takes the unit id and size from the profile or from fixed test values, resets adFailed
 * and attaches the shared listener; performRequest then loads it.
 */
package com.calldorado.android.ad.adaptor;

import android.content.Context;

import core.AdBuilders;
import core.AdEvent;
import core.AdProfile;
import core.DebugLog;
import core.TrackingLogger;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

/**
 * @brief This is the DFP Loader which is responsible for handling all events, adcontainer, loaders, listeners and performing API request for ads
 */
public class DFPLoader extends DFPBaseLoader {

    private final String TAG = DFPLoader.class.getSimpleName();

    private PublisherAdView adView;

    public DFPLoader(Context context, AdProfile adProfile) {
        super(context, adProfile);

        DebugLog.d(TAG, this.toString());
    }

    @Override
    public String toString() {
        return "DFPLoader{" +
                "adSize='" + adProfile.getSize() + '\'' +
                ", adUnitId='" + adProfile.getAdUnitId() + '\'' +
                '}';
    }

    @Override
    public void buildAdView() {
        adView = new PublisherAdView(context);
        // Setting the container before loading lets the base listener's onAdLoaded pass its
        // container check.
        setAdContainer(adView);

        // A test profile always gets the fixed test unit and a medium rectangle, whatever size the
        // profile names.
        if(adProfile.isTest()){
            adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
            adView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
        } else {
            adView.setAdUnitId(adProfile.getAdUnitId() != null ? adProfile.getAdUnitId() : "");
            // Only the exact string BANNER uses the standard banner size; any other size string is
            // handed to AdBuilders.parseAdSizes.
            if ("BANNER".equals(adProfile.getSize())) {
                adView.setAdSizes(AdSize.BANNER);
            } else {
                adView.setAdSizes(AdBuilders.parseAdSizes(adProfile.getSize()));
            }
        }

        // Reset so that a rebuilt view can report a failure again.
        adFailed = false;

        adView.setAdListener(createAdListener());
    }

    @Override
    public void performRequest(Context context) {
        TrackingLogger.track(context, "DFPLoader", "requestAd()", "start request");

        DebugLog.d(TAG, "requestAd  " + Thread.currentThread());
        // Argument 0 here must yield a PublisherAdRequest.Builder, or the cast throws before the
        // try below.
        PublisherAdRequest request = ((PublisherAdRequest.Builder) AdBuilders.createRequestBuilder(context, 0)).build();
        try {
            adView.loadAd(request);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.d(TAG, "adFailed " + e.getMessage());
            // A thrown load error is reported once, like an SDK failure, using the exception's
            // message.
            if (listener != null && !adFailed) {
                logEvent(context, AdEvent.FAILED, "dfp");
                listener.onAdFailed(e.getMessage());
                adFailed = true;
            }
        }
    }
}
