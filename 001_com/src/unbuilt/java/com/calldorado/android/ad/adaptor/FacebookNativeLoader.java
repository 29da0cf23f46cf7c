/*
 * Native ad loader on Facebook's NativeAd. initAd creates the ad object for the profile's
 * placement, or for a random test placement, and attaches a listener. requestAd then loads it with
 * video autoplay and full media caching. On a successful load the listener fills a
 * FacebookCdoNativeAd layout in image or video mode, adds the AdChoices view and exposes the
 * layout through getAdContainer. The loaded and adFailed flags together let a failure reach the
 * listener once, and a failure also sets loaded so that later errors are dropped.
 */
package com.calldorado.android.ad.adaptor;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import core.AdEvent;
import core.AdProfile;
import core.BaseAdLoader;
import core.DebugLog;
import core.TrackingLogger;

import com.calldorado.android.CalldoradoApplication;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.util.Random;

public class FacebookNativeLoader extends BaseAdLoader {

    private final String TAG = FacebookNativeLoader.class.getSimpleName();

    private NativeAd nativeAd;
    private RelativeLayout layout;
    public static int defaultSize = 16;

    /**
     * Serialises initAd's creation of nativeAd with requestAd and getAdContainer on this instance.
     */
    private final Object lock = new Object();
    /**
     * Separate from the DFP base flag; initAd resets it each time so that a new ad can report one
     * failure.
     */
    private boolean adFailed = false;

    public FacebookNativeLoader(Context context, AdProfile adProfile) {
        super(context, adProfile);
        this.adType = "facebook";
    }

    @Override
    public void initAd() {
        DebugLog.d(TAG, "size = " + adProfile.getSize());
        adFailed = false;

        String adUnitId = adProfile.getAdUnitId();
        // For example, if the random index is 1, the unit id becomes
        // IMG_16_9_LINK#YOUR_PLACEMENT_ID; the profile's own id is ignored.
        if(adProfile.isTest()) {
            String[] adIds = {
                    "IMG_16_9_APP_INSTALL",
                    "IMG_16_9_LINK",
                    "VID_HD_16_9_46S_APP_INSTALL",
                    "VID_HD_16_9_46S_LINK",
                    "VID_HD_16_9_15S_APP_INSTALL",
                    "VID_HD_16_9_15S_LINK",
                    "VID_HD_9_16_39S_APP_INSTALL",
                    "VID_HD_9_16_39S_LINK",
                    "CAROUSEL_IMG_SQUARE_APP_INSTALL",
                    "CAROUSEL_IMG_SQUARE_LINK"};
            adUnitId = adIds[new Random().nextInt(adIds.length)].concat("#YOUR_PLACEMENT_ID");
        }

        synchronized (lock) {
            // Each initAd replaces nativeAd, and the identity check in onAdLoaded compares against
            // this object.
            nativeAd = new NativeAd(context, adUnitId);


            nativeAd.setAdListener(new AdListener() {

                @Override
                public void onError(Ad ad, AdError error) {

                    String errorCode = error.getErrorMessage();


                    // The message is tracked unless it is a prefix of No fill. So a plain No fill
                    // error stays out of TrackingLogger, while a network error message, for
                    // instance, is tracked.
                    if(errorCode == null || !"No fill".startsWith(errorCode)) {

                        TrackingLogger.trackEvent(context,"FacebookLoader", "onError()", "ad error=" + error.getErrorMessage());
                    }
                    DebugLog.w(TAG, "onAdFailed errorMessage = " + errorCode + ", errorCode = " + error.getErrorCode());
                    DebugLog.w(TAG, "onFailedToReceiveAd ad getPlacementId = " + ad.getPlacementId());

                    // Reports only when neither flag is set, then sets both, so a later error or a
                    // failed build stays silent.
                    if(!loaded) {
                        if(!adFailed) {
                            loaded = true;
                            adFailed = true;
                            logEvent(context, AdEvent.FAILED, "facebook");
                            if (errorCode != null) {
                                try {
                                    // An exception thrown by the listener is swallowed here.
                                    listener.onAdFailed(errorCode);
                                } catch (Exception e) {

                                }
                            } else {
                                // A null message is reported as an empty string.
                                listener.onAdFailed("");
                            }
                        }
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {

                    TrackingLogger.trackEvent(context,"FacebookLoader", "onAdLoaded()", "ad succes");
                    DebugLog.i(TAG, "onAdLoaded  " + Thread.currentThread());
                    // LOADED is logged before the identity check, so the load of a superseded ad
                    // is logged too.
                    logEvent(context, AdEvent.LOADED, "facebook");

                    // Ignores callbacks for any ad object other than the current nativeAd, for
                    // example one replaced by a later initAd.
                    if (ad != nativeAd) {
                        DebugLog.w(TAG, "Ad not macthing request");
                        return;
                    }
                    if (ad != null) {
                        DebugLog.i(TAG, "ad=" + ad.toString() + ", native ad=" + nativeAd.toString());
                    }

                    try {
                        FacebookCdoNativeAd abstractNativeAd;

                        // Size IMAGE selects mode 0, logged as IMAGE; every other size, including
                        // null, selects mode 1, logged as VIDEO.
                        if("IMAGE".equals(adProfile.getSize())) {
                            DebugLog.d(TAG, "IMAGE");
                            abstractNativeAd = new FacebookCdoNativeAd(context, 0);
                        } else {
                            DebugLog.d(TAG, "VIDEO");
                            abstractNativeAd = new FacebookCdoNativeAd(context, 1);
                        }

                        // The click zone from the application settings is set before initViews and
                        // populateAd run.
                        abstractNativeAd.setClickZone(CalldoradoApplication.getInstance(context).getSettings().getClickZone());
                        abstractNativeAd.initViews();
                        abstractNativeAd.populateAd(nativeAd);
                        // Assigned only after population succeeds, so a failed build leaves the
                        // previous layout in place.
                        layout = abstractNativeAd;

                        // The AdChoices view is added on top of the populated layout's children.
                        AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                        layout.addView(adChoicesView);


                        DebugLog.i(TAG, "adHeight from face  " + layout. getHeight());
                        loaded = true;
                        listener.onAdLoaded();

                    } catch (Exception e) {
                        e.printStackTrace();
                        DebugLog.i(TAG, "onAdFailed " + e.getMessage());

                        // A failure while building the view is reported once under the same two
                        // flags, with the message prefixed by Exception.
                        if(!loaded) {
                            if(!adFailed) {
                                loaded = true;
                                adFailed = true;
                                logEvent(context, AdEvent.FAILED, "facebook");
                                try {
                                    listener.onAdFailed("Exception " + e.getMessage());
                                } catch (Exception e1) {

                                }
                            }
                        }
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    DebugLog.i(TAG, "onAdClicked");
                    TrackingLogger.trackEvent(context,"FacebookLoader", "onAdClickedEvent()", "clicked on ad");
                    trackClick(context, "facebook");
                    // Calls BaseAdLoader's logClick explicitly from inside the anonymous listener.
                    FacebookNativeLoader.super.logClick(context, "Facebook");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    DebugLog.i(TAG, "onAdImpression");
                    logEvent(context, AdEvent.IMPRESSION, "facebook");
                }
            });
        }
    }

    @Override
    public void requestAd(Context context) {
        synchronized (lock) {
            // If initAd has not run, nothing is loaded and the listener is not told.
            if (nativeAd != null) {
                try {
                    nativeAd.setMediaViewAutoplay(true);
                    nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
                } catch (SecurityException ex) {
                    ex.printStackTrace();

                    DebugLog.d(TAG, "onAdFailed " + ex.getMessage());
                    if (!loaded) {
                        loaded = true;
                        logEvent(context, AdEvent.FAILED, "facebook");
                        listener.onAdFailed(ex.getMessage());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();

                    DebugLog.d(TAG, "onAdFailed " + ex.getMessage());
                    if (listener != null) {
                        if (!adFailed) {
                            logEvent(context, AdEvent.FAILED, "facebook");
                            listener.onAdFailed(ex.getMessage());
                            adFailed = true;
                        }
                    }
                }
            }
        }
    }

    @Override
    public ViewGroup getAdContainer() {
        synchronized (lock) {
            // Null until a load has populated the layout.
            return layout;
        }
    }
}
