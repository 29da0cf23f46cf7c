/*
 * Native ad loader that wraps an AdLoader accepting both content and app-install formats.
 * buildAdView initialises MobileAds and then builds the loader. Each format callback turns the
 * received ad into a NativeAdView through a helper, stores it as the container, marks the loader
 * loaded and notifies the listener. Failures, clicks and impressions go to the shared base
 * listener attached with withAdListener, and performRequest starts the load or reports failure
 * when the loader is missing.
 */
package com.calldorado.android.ad.adaptor;

import android.content.Context;

import core.AdBuilders;
import core.AdInstallView;
import core.AdProfile;
import core.ContentAdView;
import core.DebugLog;
import core.TrackingLogger;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

/**
 * @brief This is the DFP Native Loader which is responsible for handling all native ads events, adcontainer, loaders, listeners and performing API request for ads
 */

public class DFPNativeLoader extends DFPBaseLoader {

    private final String TAG = DFPNativeLoader.class.getSimpleName();
    /**
     * View built from the most recent native ad; it is null until a format callback runs.
     */
    private NativeAdView adView;
    private AdLoader adLoader;

    public DFPNativeLoader(Context context, AdProfile adProfile) {
        super(context, adProfile);
    }

    @Override
    public void buildAdView() {
        // Test profiles use the same fixed id for both the app and the ad unit;
        // MobileAds.initialize runs on every build.
        String appId = adProfile.isTest() ? "/6499/example/native" : adProfile.getAppId();
        MobileAds.initialize(context, appId);

        String adUnitId = adProfile.isTest() ? "/6499/example/native" : adProfile.getAdUnitId();

        AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);
        // Logs the profile's unit id, which in test mode differs from the one the loader actually
        // uses.
        DebugLog.d(TAG, "AdUnitID= " + adProfile.getAdUnitId());

        adLoader = builder
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd ad) {
                        DebugLog.d(TAG, "Admob native content ad loaded -success");

                        // The local helper shadows the field, so the built view is stored through
                        // DFPNativeLoader.this.
                        ContentAdView adView = new ContentAdView(context);
                        adView.clear();
                        adView.bind(ad);
                        DFPNativeLoader.this.adView = adView.build();
                        // The container is set before the listener hears of the load, so a caller
                        // reacting to onAdLoaded gets this view from getAdContainer.
                        setAdContainer(DFPNativeLoader.this.adView);

                        TrackingLogger.trackEvent(context, "AdmobNativeInstallLoader", "onAdLoaded()", "ad succes");

                        loaded = true;
                        listener.onAdLoaded();
                    }
                })
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                        DebugLog.d(TAG, "Admob native install ad loaded -success");

                        // Same steps as the content path, using the install-ad helper.
                        AdInstallView adView = new AdInstallView(context);
                        adView.clear();
                        adView.bind(ad);
                        DFPNativeLoader.this.adView = adView.build();
                        setAdContainer(DFPNativeLoader.this.adView);

                        TrackingLogger.trackEvent(context, "AdmobNativeInstallLoader", "onAdLoaded()", "ad succes");

                        loaded = true;
                        listener.onAdLoaded();

                    }
                })
                .withAdListener(createAdListener())
                .build();
    }

    @Override
    public void performRequest(Context context) {
        AdRequest request = ((AdRequest.Builder) AdBuilders.createRequestBuilder(context, 1)).build();

        // Without a built loader or a request, failure is reported with a null message, without
        // the adFailed guard or a FAILED event.
        if (adLoader != null && request != null) {
            try {
                adLoader.loadAd(request);
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onAdFailed(null);
                }
            }
        } else {
            if (listener != null) {
                listener.onAdFailed(null);
            }
        }
    }
}
