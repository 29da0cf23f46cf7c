/*
 * Loads and shows a Facebook Audience Network interstitial for one ad profile, and reports each
 * step of its life to listeners and as stats broadcasts. loadAd creates the SDK ad and an
 * anonymous listener whose callbacks set isLoaded and loadState, notify adListener and callback,
 * and broadcast named events. showAd displays the ad only after onAdLoaded has set isLoaded, so
 * loadAd must run first. destroy releases the SDK ad and clears the field, after which isExpired
 * reports true and showAd only logs an error.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.calldorado.ad.data_models.AdProfileModel;
import com.calldorado.stats.StatsReceiver;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.Random;

public class FacebookInterstitialAd extends AdManagerBase {
    private static final String TAG = "ytC";
    private boolean isLoaded = false;
    /**
     * Test ad type prefixes; in test mode one is picked at random and joined to the placement id
     * with "#".
     */
    private final String[] adTypes = {"IMG_16_9_APP_INSTALL", "IMG_16_9_LINK", "VID_HD_16_9_46S_APP_INSTALL",
            "VID_HD_16_9_46S_LINK", "VID_HD_16_9_15S_APP_INSTALL", "VID_HD_16_9_15S_LINK", "VID_HD_9_16_39S_APP_INSTALL",
            "VID_HD_9_16_39S_LINK", "CAROUSEL_IMG_SQUARE_APP_INSTALL", "CAROUSEL_IMG_SQUARE_LINK"};

    /**
     * Stays null until loadAd runs with a non-null id, and again after destroy.
     */
    private InterstitialAd interstitialAd;

    public FacebookInterstitialAd(Context context, AdProfileModel adProfileModel, AdConfig2 adListener) {
        this.context = context;
        this.adProfile = adProfileModel;
        this.adListener = adListener;
    }

    @Override
    public void loadAd(final Context context) {
        String adUnitId = adProfile.getAdUnitId();

        // A null id skips the request and the stats event entirely; an empty id is only replaced
        // in test mode, otherwise it is passed to the SDK as it is.
        if (adUnitId != null) {
            if (adProfile.isUseTestAdunit(context)) {
                // Test mode: prefix the placement id with a random test ad type
                if (TextUtils.isEmpty(adUnitId)) {
                    adUnitId = "YOUR_PLACEMENT_ID";
                }
                Random random = new Random();
                // nextInt(adTypes.length) yields 0 to 9, so each of the ten prefixes can be
                // chosen; for example, index 1 with id "123" gives "IMG_16_9_LINK#123".
                int next = random.nextInt(adTypes.length);

                adUnitId = adTypes[next] + "#" + adUnitId;
            }
            DebugLogger.debug(TAG, "Facebook AdUnitId = " + adUnitId);
            interstitialAd = new InterstitialAd(context, adUnitId);

            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    DebugLogger.debug(TAG, "onInterstitialDisplayed");
                    broadcastAdEvent(context, "ad_interstitial_displayed",
                            "facebook", adProfile == null ? "" : adProfile.getAdUnitId(),
                            adProfile.getZone());
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    DebugLogger.debug(TAG, "onInterstitialDismissed");
                    // callback is only notified when it is set; the closed event is broadcast
                    // either way.
                    if (callback != null) {
                        DebugLogger.debug(TAG, "onInterstitialDismissed()   adInterface not null");

                        callback.onDismissed();
                    }
                    broadcastAdEvent(context, "ad_interstitial_closed",
                            "facebook", adProfile == null ? "" : adProfile.getAdUnitId(),
                            adProfile.getZone());
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    DebugLogger.error(TAG, "onAdFailed errorCode = " + adError.getErrorCode() +
                            ", message: " + adError.getErrorMessage());
                    // adListener receives the error message, while callback receives the numeric
                    // code.
                    if (adListener != null)
                        adListener.onError(adError.getErrorMessage());
                    if (callback != null) {
                        callback.onError(adError.getErrorCode());
                    }
                    broadcastAdEvent(context, "ad_interstitial_failed",
                            "facebook", adProfile == null ? "" : adProfile.getAdUnitId(),
                            adProfile.getZone());

                    // A failed load marks the shared load state as not ready.
                    loadState.getState().setReady(false);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    DebugLogger.debug(TAG, "onAdLoaded");
                    // Only this callback sets isLoaded to true, which is what allows showAd to
                    // display the ad.
                    isLoaded = true;
                    if (adListener != null) {
                        adListener.onLoaded(null);

                        // The loaded event is broadcast only when adListener is set, unlike the
                        // other events, which are broadcast regardless.
                        broadcastAdEvent(context, "ad_interstitial_loaded",
                                "facebook", adProfile == null ? "" : adProfile.getAdUnitId(),
                                adProfile.getZone());
                        DebugLogger.debug(TAG, "adControllerCallback is something");
                    } else {
                        DebugLogger.debug(TAG, "adControllerCallback is null");
                    }

                    if (callback != null) {
                        callback.onSuccess();
                        DebugLogger.debug(TAG, "adInterface is something");
                    } else {
                        DebugLogger.debug(TAG, "adInterface is null");
                    }
                    loadState.getState().setReady(true);
                }


                @Override
                public void onAdClicked(Ad ad) {
                    DebugLogger.debug(TAG, "onAdClicked");

                    broadcastAdEvent(context, "ad_interstitial_click",
                            "facebook", adProfile == null ? "" : adProfile.getAdUnitId(),
                            adProfile.getZone());
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    DebugLogger.debug(TAG, "onAdImpression");

                    broadcastAdEvent(context, "ad_interstitial_impression",
                            "facebook", adProfile == null ? "" : adProfile.getAdUnitId(),
                            adProfile.getZone());
                }
            };

            // The listener must be attached through the load config before loadAd, or none of the
            // callbacks above would fire.
            InterstitialAd.InterstitialLoadAdConfig loadAdConfig = interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build();

            // Cleared before each request so that a flag left true by an earlier load cannot let
            // showAd display the ad before this request finishes.
            isLoaded = false;
            loadState.getState().setReady(true);
            interstitialAd.loadAd(loadAdConfig);

            DebugLogger.debug(TAG, "Requesting facebook interstitial");
            // Goes through StatsReceiver directly with the profile, rather than through
            // broadcastAdEvent like the listener events.
            StatsReceiver.broadCastAdCallbackEventProvider(context, adProfile,
                    "ad_interstitial_requested",
                    "facebook", adProfile == null ? "" : adProfile.getAdUnitId(),
                    adProfile.getZone());
        } else {
            DebugLogger.error(TAG, "Adunit ID is null for facebook interstitial. Not starting interstitial load.");
        }
    }

    /**
     * Returns true in every branch, so the return value does not tell the caller whether the ad
     * was actually shown.
     */
    @Override
    public boolean showAd() {
        if (interstitialAd != null) {
            if (isLoaded) {
                interstitialAd.show();
                DebugLogger.debug(TAG, "Showing Facebook interstitial");
            } else {
                DebugLogger.warn(TAG, "Facebook interstitial not ready");
            }
        } else {
            DebugLogger.error(TAG, "Facebook interstitial ad is null");
        }
        return true;
    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            // Clearing the field makes a later showAd log an error instead of using the destroyed
            // ad, and makes isExpired return true.
            interstitialAd = null;
        }
    }

    @Override
    public boolean isExpired() {
        // With an ad present, expiry follows the SDK's own invalidation flag; with no ad, because
        // none was loaded or it was destroyed, it counts as expired.
        if (interstitialAd != null) {
            return interstitialAd.isAdInvalidated();
        }
        return true;
    }
}
