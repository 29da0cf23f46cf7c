/*
 * Adapts the Flurry native ad SDK to BaseAdLoader. setup builds a FlurryAdNative with test-mode,
 * location, gender and age targeting and registers this object as its listener. requestAd starts
 * the fetch, and the SDK's callbacks become AdEvent notifications and listener calls. A fetched,
 * unexpired ad is rendered into a FlurryNativeAd layout, which getAdView returns. setup must run
 * before requestAd, because until then nativeAd is null and the request fails with "loader is
 * null". setup, requestAd and getAdView synchronize on a private lock; the SDK callbacks do not
 * take it.
 */
package com.calldorado.android.ad.adaptor;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import core.AdEvent;
import core.AllInOneSetting;
import core.BaseAdLoader;
import core.DebugLog;
import core.UserInfoUtils;
import core.AdProfile;

import com.calldorado.android.CalldoradoApplication;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeListener;
import com.flurry.android.ads.FlurryAdTargeting;
import com.flurry.android.ads.FlurryGender;

public class FlurryLoader extends BaseAdLoader implements FlurryAdNativeListener {
    private final String TAG = FlurryLoader.class.getSimpleName();
    /**
     * Guards nativeAd and adView across setup, requestAd and getAdView.
     */
    private final Object lock = new Object();
    /**
     * Null until onFetched receives an unexpired ad.
     */
    private RelativeLayout adView;
    private FlurryAdNative nativeAd = null;

    /**
     * Set once a failure has been sent on the exception or fetch-error path, so those paths report
     * at most once until setup clears it again.
     */
    private boolean adFailed;

    public FlurryLoader(Context context, AdProfile adProfile) {
        super(context, adProfile);
        networkName = "flurry";

        adFailed = false;

        DebugLog.error(TAG, "API key: " + adProfile.getApiKey());
        DebugLog.error(TAG, "AdUnitId: " + adProfile.getAdUnitId());
        // The agent is built with the profile's API key only when logging is enabled, and its
        // session-start callback does nothing.
        if (adProfile.isLoggingEnabled()) {

            final FlurryAgent.Builder flurryBuilder = new FlurryAgent.Builder();
            flurryBuilder.withLogEnabled(true);
            flurryBuilder.withListener(new FlurryAgentListener() {
                @Override
                public void onSessionStarted() {
                }
            });

            flurryBuilder.build(context, adProfile.getApiKey());
        }
    }

    @Override
    public void setup() {
        synchronized (lock) {
            // Both an ad unit id and an API key are required. If either is missing, nativeAd keeps
            // its previous value, null on a first call, and requestAd reports the failure.
            if (!TextUtils.isEmpty(adProfile.getAdUnitId()) && adProfile.getApiKey() != null) {
                nativeAd = new FlurryAdNative(context, adProfile.getAdUnitId());
                FlurryAdTargeting flurryAdTargeting = new FlurryAdTargeting();
                flurryAdTargeting.setEnableTestAds(adProfile.isTestMode());

                Location location = UserInfoUtils.getLocation(context);
                if (location != null) {
                    // The latitude and longitude doubles are narrowed to float for the targeting
                    // call.
                    flurryAdTargeting.setLocation((float) location.getLatitude(), (float) location.getLongitude());
                }

                String genderString = null;
                AllInOneSetting allInOneSetting = CalldoradoApplication.getInstance(context).getConfig().getSetting("allInOne");
                if(allInOneSetting != null){
                    genderString = allInOneSetting.gender;
                }

                // A null or empty gender leaves gender untargeted. "male" maps to MALE, "female"
                // maps to FEMALE, and any other non-empty value maps to UNKNOWN.
                if (!TextUtils.isEmpty(genderString)) {

                    FlurryGender flurryGender = FlurryGender.UNKNOWN;
                    if (genderString.equals("male")) {
                        flurryGender = FlurryGender.MALE;
                    } else if (genderString.equals("female")) {
                        flurryGender = FlurryGender.FEMALE;
                    }

                    flurryAdTargeting.setGender(flurryGender);
                }

                // The setting is read again here, and a null result skips birth-date parsing.
                allInOneSetting = CalldoradoApplication.getInstance(context).getConfig().getSetting("allInOne");

                int age = UserInfoUtils.parseAge(allInOneSetting != null ? UserInfoUtils.parseBirthDate(allInOneSetting.birthDate) : null);
                // -1 is treated as "no age", so age targeting is left unset.
                if (age != -1) {
                    flurryAdTargeting.setAge(age);
                }

                nativeAd.setTargeting(flurryAdTargeting);
                // Clears the once-only failure flag for the new ad object.
                adFailed = false;
                nativeAd.setListener(this);
                FlurryAgent.onStartSession(context);
            }
        }
    }




    @Override
    public void requestAd(Context context) {
        synchronized (lock) {
            if (adProfile.getApiKey() != null) {

                if(nativeAd != null){
                    try {
                        // The fetch completes asynchronously, and its result arrives through
                        // onFetched or onError.
                        nativeAd.fetchAd();

                    } catch (Exception e) {
                        e.printStackTrace();
                        DebugLog.error(TAG, "onAdFailed " + e.getMessage());
                        // Only the first thrown failure reaches the listener; later ones are
                        // logged only.
                        if (listener != null && !adFailed) {
                            notifyAdEvent(context, AdEvent.FAILED, "flurry");

                            listener.onAdFailed(e.getMessage());
                            adFailed = true;
                        }
                    }
                }else{
                    DebugLog.error(TAG, "onAdFailed loader is null");
                    notifyAdEvent(context, AdEvent.FAILED, "flurry");
                    listener.onAdFailed("loader is null");
                }

            } else {
                listener.onAdFailed("API key is null");
            }
        }

    }

    @Override
    public ViewGroup getAdView() {
        synchronized (lock) {
            return adView;
        }
    }

    @Override
    public void onFetched(FlurryAdNative adObject) {
        DebugLog.debug(TAG, "onAdLoaded  " + Thread.currentThread());
        notifyAdEvent(context, AdEvent.LOADED, "flurry");

        if (!adObject.isExpired()) {
            FlurryNativeAd nAd = new FlurryNativeAd(context);
            nAd.populateAd(adObject, 0);
            adView = nAd;

            // Binds the ad to the view it was rendered into, before the listener is told the ad is
            // ready.
            adObject.setTrackingView(adView);
            // Marking the loader loaded makes onError ignore any later fetch error.
            loaded = true;
            listener.onAdLoaded();
        }
    }

    @Override
    public void onShowFullscreen(FlurryAdNative adObject) {
        DebugLog.debug(TAG, "onShowFullscreen");
        notifyAdEvent(context, AdEvent.FULLSCREEN_SHOWN, "flurry");
    }

    @Override
    public void onCloseFullscreen(FlurryAdNative adObject) {
        DebugLog.debug(TAG, "onCloseFullscreen");
        notifyAdEvent(context, AdEvent.FULLSCREEN_CLOSED, "flurry");
    }

    @Override
    public void onAppExit(FlurryAdNative adObject) {
        DebugLog.debug(TAG, "onAppExit");
        notifyAdEvent(context, AdEvent.APP_EXIT, "flurry");
    }

    @Override
    public void onClicked(FlurryAdNative adObject) {
        trackClick(context, "flurry");
        DebugLog.debug(TAG, "onAdClicked");
        // A click is both tracked and reported through the superclass, under two differently cased
        // names.
        FlurryLoader.super.reportClick(context,"Flurry");

    }

    @Override
    public void onImpressionLogged(FlurryAdNative adObject) {
        DebugLog.debug(TAG, "onAdClicked");
        notifyAdEvent(context, AdEvent.IMPRESSION, "flurry");
    }

    @Override
    public void onExpanded(FlurryAdNative adObject) {
        DebugLog.debug(TAG, "onExpanded");
        notifyAdEvent(context, AdEvent.EXPANDED, "flurry");
    }

    @Override
    public void onCollapsed(FlurryAdNative adObject) {
        DebugLog.debug(TAG, "onCollapsed");
        notifyAdEvent(context, AdEvent.COLLAPSED, "flurry");
    }

    @Override
    public void onError(FlurryAdNative adObject,
                        FlurryAdErrorType adError, int errorCode) {
        // Only FETCH errors are handled; every other error type is ignored.
        if (adError.equals(FlurryAdErrorType.FETCH)) {
            DebugLog.debug(TAG, "onAdFailed errorCode = " + errorCode);
            if (!loaded) {
                // Setting loaded here drops any fetch error that arrives after a load or after an
                // earlier error.
                loaded = true;
                if (!adFailed) {
                    notifyAdEvent(context, AdEvent.FAILED, "flurry");

                    if (adError != null) {
                        listener.onAdFailed(adError.toString());
                    } else {
                        listener.onAdFailed("FlurryAdErrorType is null");
                    }
                    adFailed = true;
                }

            }
        }
    }
}
