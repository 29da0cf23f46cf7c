/*
 * Loads one Facebook native ad for an ad profile and reports each outcome to the waterfall's ad
 * listener, broadcasts and optional event logs. onDestroy must run before loadAd: it creates the
 * NativeAd and its load config, and loadAd does nothing when no NativeAd exists. The SDK then
 * calls back on this object through the NativeAdListener methods. On onAdLoaded the native ad is
 * wrapped in a view that getAdView returns; on errors onError reports the failure. The responded
 * and failureReported flags keep the listener from hearing about the same request more than once.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.AdLoader2;
import com.calldorado.ad.AdResultSet;
import com.calldorado.ad.AdStatsHelper;
import com.calldorado.ad.BaseAdLoader;
import com.calldorado.ad.data_models.AdProfileModel;
import com.calldorado.ad.providers.facebook.FacebookCdoNativeAd;
import com.calldorado.util.IntentUtil;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;

import java.util.Arrays;
import java.util.Random;

public class FacebookNativeLoader extends AdLoader2 implements NativeAdListener {
    private final String TAG3 = FacebookNativeLoader.class.getSimpleName();
    /**
     * Guards creation of nativeAd and loadAdConfig in onDestroy, the request in loadAd and the
     * read of adView in getAdView; the SDK callbacks run without it.
     */
    private final Object lock = new Object();
    private NativeAd nativeAd;
    private com.facebook.ads.NativeAdBase.NativeLoadAdConfig loadAdConfig;
    private RelativeLayout adView;
    /**
     * Together with the inherited responded flag, ensures a failure reaches the listener at most
     * once per request; onDestroy clears it for the next request.
     */
    private boolean failureReported = false;
    /**
     * Set by the first click after an impression so repeated clicks on the same impression are not
     * broadcast again; onLoggingImpression clears it.
     */
    private boolean clicked = false;
    /**
     * Set in loadAd only when the profile is a fill request, and used to time load and error
     * callbacks.
     */
    private long requestStartTime;

    public FacebookNativeLoader(Context context, AdProfileModel adProfile) {
        super(context, adProfile);
        super.providerName = "facebook";
    }

    @Override
    public boolean isLoaded() {
        // True only while an ad object exists and the SDK has not invalidated it, so an expired ad
        // counts as not loaded.
        return nativeAd != null && !nativeAd.isAdInvalidated();
    }

    private void reportProviderClick() {
        super.logClickEvent(context, "Facebook");
    }

    // Picks a random Facebook test ad type for test placements
    private String randomAdType() {
        String[] list = new String[]{"IMG_16_9_APP_INSTALL", "IMG_16_9_LINK", "VID_HD_16_9_46S_APP_INSTALL", "VID_HD_16_9_46S_LINK", "VID_HD_16_9_15S_APP_INSTALL", "VID_HD_16_9_15S_LINK", "VID_HD_9_16_39S_APP_INSTALL", "VID_HD_9_16_39S_LINK", "CAROUSEL_IMG_SQUARE_APP_INSTALL", "CAROUSEL_IMG_SQUARE_LINK"};
        Random random = new Random();
        // The bound 10 equals the array length, so each of the ten entries is picked with the same
        // chance.
        return list[random.nextInt(10)];
    }

    @Override
    public void onDestroy() {
        DebugLogger.debug(TAG3, "size = " + adProfile.getAdSize());

        // Clears the failure guard so a failure from the new request can be reported again.
        failureReported = false;
        String placementId = adProfile.getAdUnitId();

        // For test ad units the real unit id is replaced by a random test ad type joined to a
        // placement suffix with '#'.
        if (adProfile.isUseTestAdunit(context)) {
            placementId = randomAdType() + "#YOUR_PLACEMENT_ID";
        }
        synchronized (lock) {
            nativeAd = new NativeAd(context, placementId);
            NativeAdBase.NativeLoadAdConfig config = nativeAd.buildLoadAdConfig();

            // Requests caching of all media assets and registers this loader as the listener, so
            // every SDK callback for this ad comes back to this object.
            loadAdConfig = config.withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
                    .withAdListener(this)
                    .build();
        }
    }

    @Override
    public void onMediaDownloaded(Ad ad) {
        if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isAdEventLogging()) {
            logAdEvent(new AdEvent(
                        providerName,
                        "ad_on_media_downloaded",
                        null,
                        null,
                        adProfile.getAdUnitId(),
                        null,
                        this.hashCode()
                )
            );
        }
    }

    @Override
    public void onError(Ad ad, AdError e) {
        // Time since the request started; for a request at 1000 ms and an error at 1750 ms, 750 is
        // recorded.
        long elapsed = System.currentTimeMillis() - requestStartTime;
        AdStatsHelper.recordErrorTime(context, AdStatsHelper.AdProvider.FACEBOOK, elapsed);
        String errorMessage = e.getErrorMessage();
        ErrorLogger.log(context, "FacebookLoader", "onError()", "ad error=" + e.getErrorMessage());
        // Only a no-fill code is recorded as no fill; any other code becomes a generic error and
        // also sends the waterfall no-fill broadcast.
        if (AdError.NO_FILL.getErrorCode() == e.getErrorCode()) {
            addError(BaseAdLoader.ProviderError.ERROR_NO_FILL);
        } else {
            addError(BaseAdLoader.ProviderError.ERROR_GENERIC);
            broadcastWaterfallEvent(context, adProfile, "waterfall_nofill_error", adProfile.getZone());

            // The external event is sent unless the profile was loaded from the card list, live
            // news or weather screens.
            if (!Arrays.asList(AdResultSet.LoadedFrom.CARD_LIST).contains(adProfile.getLoadedFrom())
                    && !Arrays.asList(AdResultSet.LoadedFrom.LIVE_NEWS, AdResultSet.LoadedFrom.WEATHER).contains(adProfile.getLoadedFrom())) {
                IntentUtil.sendFirebaseEventIfPossible(context, "waterfall_nofill_error", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, adProfile == null ? "" : adProfile.getAdUnitId());
            }
        }
        if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isAdEventLogging()) {
            logAdEvent(new AdEvent(
                        providerName,
                        "ad_failed",
                        e.getErrorCode(),
                        e.getErrorMessage(),
                        adProfile.getAdUnitId(),
                        null,
                        this.hashCode()
                )
            );
        }

        DebugLogger.error(TAG3, "onAdFailed errorMessage = " + errorMessage + ", errorCode = " + e.getErrorCode());
        if (ad != null) {
            DebugLogger.error(TAG3, "onFailedToReceiveAd ad getPlacementId = " + ad.getPlacementId());
        }
        // A failure goes to the listener only if nothing has responded yet and no failure was
        // reported, so a late second error is ignored.
        if (!responded && !failureReported) {
            responded = true;
            failureReported = true;
            broadcastAdCallback(context, adProfile, "ad_failed", "facebook", adProfile == null ? "" : adProfile.getAdUnitId(), adProfile.getZone());
            // A null message is passed on as an empty string; exceptions thrown by the listener
            // are swallowed on the non-null path only.
            if (errorMessage != null) {
                try {
                    adListener.onAdFailed(errorMessage);
                } catch (Exception e2) {
                }
            } else {
                adListener.onAdFailed("");
            }
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        long elapsed = System.currentTimeMillis() - requestStartTime;
        AdStatsHelper.recordLoadTime(context, AdStatsHelper.AdProvider.FACEBOOK, elapsed);
        ErrorLogger.log(context, "FacebookLoader", "onAdLoaded()", "ad succes");
        DebugLogger.info(TAG3, "onAdLoaded  " + Thread.currentThread());
        broadcastAdCallback(context, adProfile, "ad_loaded", "facebook", adProfile == null ? "" : adProfile.getAdUnitId(), adProfile.getZone());

        // Sanity check
        if (ad != nativeAd) {
            DebugLogger.error(TAG3, "Ad not macthing request");
            return;
        }

        if (ad != null) {
            DebugLogger.info(TAG3, "ad=" + ad.toString() + ", native ad=" + nativeAd.toString());
        }

        FacebookCdoNativeAd facebookAdView;

        try {
            // Style 0 is used for an IMAGE size and 1 for any other size, including null, since
            // the literal is the receiver of equals.
            if ("IMAGE".equals(adProfile.getAdSize())) {
                DebugLogger.debug(TAG3, "IMAGE");
                facebookAdView = new FacebookCdoNativeAd(context, 0);
            } else {
                DebugLogger.debug(TAG3, "VIDEO");
                facebookAdView = new FacebookCdoNativeAd(context, 1);
            }

            facebookAdView.setClickZone(CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().getClickZone());
            facebookAdView.initViews(CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().getInitViewsEnabled());
            facebookAdView.populateAd(nativeAd);
            adView = facebookAdView;
            DebugLogger.info(TAG3, "adHeight from face  " + adView.getHeight());

            // Writes the view's width as the click zone id and a fixed height of 250; any size
            // other than IMAGE, such as BANNER, is rewritten to VIDEO.
            adProfile.setClickZoneId(facebookAdView.getMyWidth());
            adProfile.setHeight(250);
            if (!"IMAGE".equals(adProfile.getAdSize())) {
                adProfile.setAdSize("VIDEO");
            }

            // Marks the request answered before notifying, so a later onError for this request
            // will not also report a failure.
            responded = true;
            adListener.onAdLoaded();
        } catch (Exception e) {
            e.printStackTrace();
            DebugLogger.info(TAG3, "onAdFailed " + e.getMessage());
            if (!responded && !failureReported) {
                responded = true;
                failureReported = true;
                broadcastAdCallback(context, adProfile, "ad_failed", "facebook", adProfile == null ? "" : adProfile.getAdUnitId(), adProfile.getZone());

                try {
                    adListener.onAdFailed("Exception " + e.getMessage());
                } catch (Exception e2) {
                }
            }

            if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isAdEventLogging()) {
                logAdEvent(new AdEvent(
                            providerName,
                            "ad_failed",
                            null,
                            null,
                            adProfile.getAdUnitId(),
                            null,
                            this.hashCode()
                    )
                );
            }
        }
        // Runs after the try/catch, so this success event is logged on both the success and the
        // exception path.
        if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isAdEventLogging()) {
            logAdEvent(new AdEvent(
                        providerName,
                        "ad_success",
                        null,
                        null,
                        adProfile.getAdUnitId(),
                        null,
                        this.hashCode()
                )
            );
        }
    }

    @Override
    public void loadAd(Context context) {
        synchronized (lock) {
            // A profile that is not a fill request gets a synthetic error routed through onError,
            // taking the same failure path as an SDK error.
            if (adProfile.isFill()) {
                requestStartTime = System.currentTimeMillis();
                com.calldorado.ad.AdStatsHelper.incrementRequestCount(context,
                        com.calldorado.ad.AdStatsHelper.AdProvider.FACEBOOK);
                // When onDestroy has not prepared an ad, the call ends here without any callback
                // to the listener.
                if (nativeAd != null) {
                    ErrorLogger.log(context, "FacebookLoader", "requestAd()", "start request");
                    try {
                        if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isAdEventLogging()) {
                            logAdEvent(new AdEvent(
                                        providerName,
                                        "ad_requested",
                                        null,
                                        null,
                                        adProfile.getAdUnitId(),
                                        null,
                                        this.hashCode()
                                )
                            );
                        }

                        nativeAd.loadAd(loadAdConfig);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                        DebugLogger.debug(TAG3, "onAdFailed " + e.getMessage());
                        if (!responded) {
                            responded = true;
                            broadcastAdCallback(context, adProfile, "ad_failed", "facebook", adProfile == null ? "" : adProfile.getAdUnitId(), adProfile.getZone());
                            adListener.onAdFailed(e.getMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        DebugLogger.debug(TAG3, "onAdFailed " + e.getMessage());
                        if (adListener != null && !failureReported) {
                            broadcastAdCallback(context, adProfile, "ad_failed", "facebook", adProfile == null ? "" : adProfile.getAdUnitId(), adProfile.getZone());
                            adListener.onAdFailed(e.getMessage());
                            failureReported = true;
                        }
                    }
                }
            } else {
                onError(null, new CustomAdError(9001, "Forced no fill"));
            }
        }
    }

    public void onAdClicked(Ad ad) {
        // The shown count and the waterfall notification happen on every click, even repeated ones
        // on the same impression.
        AdStatsHelper.incrementShownCount(CalldoradoApplication.getInstance(context));
        notifyWaterfall();
        // Only the first click after an impression is broadcast and sent to the click log.
        if (!clicked) {
            DebugLogger.info(TAG3, "onAdClicked");
            ErrorLogger.log(context, "FacebookLoader", "onAdClickedEvent()", "clicked on ad");
            broadcastAdClick(context, adProfile, "facebook", adProfile == null ? "" : adProfile.getAdUnitId(), adProfile.getZone());
            reportProviderClick();
        }
        clicked = true;
        if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isAdEventLogging()) {
            logAdEvent(new AdEvent(
                        providerName,
                        "ad_click",
                        null,
                        null,
                        adProfile.getAdUnitId(),
                        null,
                        this.hashCode()
                )
            );
        }
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        DebugLogger.info(TAG3, "onAdImpression");
        broadcastAdCallback(context, adProfile, "ad_impression", "facebook", adProfile == null ? "" : adProfile.getAdUnitId(), adProfile.getZone());
        // Re-arms click reporting so the first click on this new impression is broadcast.
        clicked = false;
        if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isAdEventLogging()) {
            logAdEvent(new AdEvent(
                        providerName,
                        "ad_impression",
                        null,
                        null,
                        adProfile.getAdUnitId(),
                        null,
                        this.hashCode()
                )
            );
        }
    }

    @Override
    public ViewGroup getAdView() {
        // Returns null until an onAdLoaded call has built and stored the view.
        synchronized (lock) {
            return adView;
        }
    }
}
