/*
 * Loads native ads through the Google Mobile Ads SDK for an Ad Manager ad unit and reports each
 * stage to an ad listener, app-local broadcasts and optional ad-event records. doLoad only builds
 * the ad loader and wires its callbacks; showAd builds the request and starts the load, so doLoad
 * must run first or showAd reports a failure. A loaded ad goes through handleAdLoaded, which fills
 * a layout and stores the view that isLoaded checks. A failed load goes through handleErrorCode,
 * which turns the SDK's code into a name. Two flags are shared across callbacks: failureReported
 * limits failure notices to one per doLoad, and adClosed2 mutes open, close and click reporting
 * after a close until the next impression.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.AdStatsHelper;
import com.calldorado.ad.data_models.AdProfileModel;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Loads DFP native ads and reports their lifecycle events.
 */
public class DfpNativeLoader extends BaseNativeLoader {

    /**
     * These names are chosen by handleErrorCode from the SDK's integer error code; errorDefault
     * covers any code not matched there.
     */
    private final String errorInternal = "ERROR_CODE_INTERNAL_ERROR";
    private final String errorInvalidRequest = "ERROR_CODE_INVALID_REQUEST";
    private final String errorNetwork = "ERROR_CODE_NETWORK_ERROR";
    private final String errorNoFill = "ERROR_CODE_NO_FILL";
    private final String errorDefault = "DFP Error";
    private final String errorForcedNoFill = "ERROR_CODE_FORCED_NO_FILL";
    private final String logTag = DfpNativeLoader.class.getSimpleName();
    /**
     * Set only when an ad has been loaded and populated, so a failed or pending load leaves it
     * null.
     */
    private NativeAdView nativeAdView;
    private com.google.android.gms.ads.AdLoader adLoader;
    private String adSize;
    /**
     * Becomes true at the first onAdClosed and goes back to false at each onAdImpression; while
     * true, opened, closed and clicked events are not reported.
     */
    private boolean adClosed2 = false;

    /**
     * normal constructor, no real logic is going on here
     *
     * @param context   Context we're calling it from
     * @param adProfile The profile of ourselves (what network we are :))
     */
    public DfpNativeLoader(Context context, AdProfileModel adProfile) {
        super(context, adProfile, "dfpnative");
        DebugLogger.debug(logTag, "dfp native constructor");
        // Read once here and passed to every NativeAdLayout built when an ad arrives.
        adSize = adProfile.getAdSize();

        providerName = "DFP";
    }

    /**
     * Called on success. It sets up the ad view through the populator
     * and inserts the ad info into it.
     *
     * @param populator   NativeAdPopulator object to be used for setting up the object.
     * @param nativeAd DFP ad object.
     */
    private void handleAdLoaded(NativeAdPopulator populator, NativeAd nativeAd) {
        // Set up, then fill with the ad, then fetch the view; the fetched view becomes the
        // container and makes isLoaded return true.
        populator.setupAdView();
        populator.populateAd(nativeAd);
        nativeAdView = populator.getAdView();

        setAdContainer(nativeAdView);

        ErrorLogger.log(context, "DFPNativeLoader", "onAdLoaded()", "ad succes");

        broadcastAdCallback(context, adProfile, "ad_loaded", "dfpnative", adProfile == null ? "" : adProfile.getAdUnitId(), adProfile.getZone());

        broadcastEvent("onAdLoaded");
        responded = true;

        // The listener is told last, after the container is set, the loaded callbacks are
        // broadcast and responded is set.
        adListener.onAdLoaded();

    }

    /**
     * Called on failure, it will get the correct string for ad
     *
     * @param errorCode error int for the response we got.
     */
    private void handleErrorCode(int errorCode) {
        String errorCodeString = "";
        // For example, AdRequest.ERROR_CODE_NETWORK_ERROR gives "ERROR_CODE_NETWORK_ERROR", while
        // any code missing from the cases gives "DFP Error".
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorCodeString = errorInternal;
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorCodeString = errorNetwork;
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorCodeString = errorNoFill;
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorCodeString = errorInvalidRequest;
                break;
            case 99:
                errorCodeString = errorForcedNoFill;
                break;
            default:
                errorCodeString = errorDefault;
        }

        // The debug deeplink opens only when the debug config enables the network tab, and only
        // for a network error or a test-network profile.
        if (errorNetwork.equals(errorCodeString) || adProfile.isTestNetwork()) {
            if (CalldoradoApplication.getInstance(context).getConfigs().getDebugConfig().shouldShowNetworkTab()) {
                DebugLogger.warn(logTag, "Showing debug activity network tab, skipping aftercall!!!");
                openDebugDeeplink(context, "DFP");
            }
        }

        ErrorLogger.log(context, "DFPLoader", "onAdFailedToLoad()", "Ad errorcode=" + errorCodeString);
        DebugLogger.error(logTag, "onAdFailed errorCode = " + errorCodeString);

        // The failure callback and listener fire once per doLoad, while the logging above and the
        // broadcast below run on every failure.
        if (!failureReported) {
            broadcastAdCallback(context, adProfile, "ad_failed", "dfpnative", adProfile == null ? "" : adProfile.getAdUnitId(), adProfile.getZone());
            adListener.onAdFailed(errorCodeString);
            failureReported = true;
        }

        // For example, code 3 (ERROR_CODE_NO_FILL) broadcasts
        // "onAdFailedToLoad#3#ERROR_CODE_NO_FILL".
        broadcastEvent("onAdFailedToLoad#" + errorCode + "#" + errorCodeString);

    }

    /**
     * Broadcast our current situation to the rest of the software
     *
     * @param intentValue e.g. onAdLoaded or onAdFailedToLoad#[errorcode]#[errorstring]
     */
    private void broadcastEvent(String intentValue) {
        Intent intent = new Intent();
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(context.getPackageName());
        intent.setAction("com.sdk.event.ad");
        intent.putExtra("adEvent", intentValue);
        context.sendBroadcast(intent);
    }

    @Override
    public boolean isLoaded() {
        return nativeAdView != null;
    }

    @Override
    public void doLoad() {
        String adUnitToUse;
        // The profile decides per context whether the fixed test ad unit replaces the configured
        // one.
        if (adProfile.isUseTestAdunit(context)) {
            adUnitToUse = "/6499/example/native"; // Test ad
        } else {
            adUnitToUse = adProfile.getAdUnitId();
        }
        // Reset on each load so that a failure in this cycle is reported again.
        failureReported = false;

        DebugLogger.debug(logTag, "AdUnitToUse= " + adUnitToUse);

        try {
            // Building the loader sends no request; loading starts only when showAd calls loadAd.
            adLoader = new com.google.android.gms.ads.AdLoader.Builder(context, adUnitToUse)
                .forNativeAd(nativeAd -> {
                    DebugLogger.debug(logTag, "onUnifiedNativeAdLoaded()  " + Thread.currentThread());

                    // Each delivered ad gets a new NativeAdLayout sized by adSize, so earlier
                    // views are not reused.
                    handleAdLoaded(new NativeAdLayout(context, adSize), nativeAd);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        DebugLogger.debug(logTag, "onAdFailedToLoad()    errorCode = " + loadAdError.getMessage());
                        // The error code is handled first, then the optional ad-event record is
                        // added with the SDK's code and message.
                        handleErrorCode(loadAdError.getCode());

                        // Report error to API
                        if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isAdEventReportingEnabled()) {
                            AdEvent adEvent = new AdEvent(providerName, "ad_failed", loadAdError.getCode(),
                                    loadAdError.getMessage(), adProfile.getAdUnitId(), null, hashCode());
                            addError(adEvent);
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        // Code to be executed when an ad opens an overlay that
                        // covers the screen.
                        if (!adClosed2) {
                            ErrorLogger.log(context, "DFPLoader", "onAdOpened()", "clicked on ad");

                            DebugLogger.debug(logTag, "onAdOpened  " + Thread.currentThread());

                            broadcastEvent("onAdOpened");

                            // Report open to API
                            if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isAdEventReportingEnabled()) {
                                AdEvent adEvent = new AdEvent(providerName, "ad_opened", null, null, adProfile.getAdUnitId(), null, hashCode());
                                addError(adEvent);
                            }
                        }

                    }

                    @Override
                    public void onAdClosed() {
                        // Code to be executed when the user is about to return
                        // to the app after tapping on an ad.

                        if (!adClosed2) {
                            DebugLogger.debug(logTag, "onAdClosed" + "  " + Thread.currentThread());

                            broadcastAdCallback(context, adProfile, "ad_closed", "dfpnative", adProfile == null ? "" : adProfile.getAdUnitId(), adProfile.getZone());
                            broadcastEvent("onAdClosed");

                            // Report closed to API
                            if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isAdEventReportingEnabled()) {
                                AdEvent adEvent = new AdEvent(providerName, "ad_closed", null, null, adProfile.getAdUnitId(), null, hashCode());
                                addError(adEvent);
                            }
                        }
                        // Set on every close, so after the first close further close, open and
                        // click reports are skipped until an impression.
                        adClosed2 = true;
                    }

                    @Override
                    public void onAdClicked() {
                        // Code to be executed when the user clicks on an ad.
                        AdStatsHelper.incrementShownCount(CalldoradoApplication.getInstance(context));
                        notifyWaterfall();
                        if (!adClosed2) {
                            DebugLogger.debug(logTag, "onAdClicked" + "  " + Thread.currentThread());
                            broadcastAdClick(context, adProfile, "dfpnative", adProfile == null ? "" : adProfile.getAdUnitId(), adProfile.getZone());
                            logClickEvent(context, "DFP");

                            broadcastEvent("onAdClicked");

                            // Report click to API
                            if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isAdEventReportingEnabled()) {
                                AdEvent adEvent = new AdEvent(providerName, "ad_click", null, null, adProfile.getAdUnitId(), null, hashCode());
                                addError(adEvent);
                            }
                        }

                    }

                    @Override
                    public void onAdImpression() {
                        DebugLogger.debug(logTag, "onAdImpression" + "  " + Thread.currentThread());
                        broadcastEvent("onAdImpression");
                        broadcastAdCallback(context, adProfile, "ad_impression", "dfpnative", adProfile == null ? "" : adProfile.getAdUnitId(), adProfile.getZone());

                        // Clearing the flag re-enables opened, closed and clicked reporting for
                        // this impression.
                        adClosed2 = false;

                        // Report impression to API
                        if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isAdEventReportingEnabled()) {
                            AdEvent adEvent = new AdEvent(providerName, "ad_impression", null, null, adProfile.getAdUnitId(), null, hashCode());
                            addError(adEvent);
                        }
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                    // Methods in the NativeAdOptions.Builder class can be
                    // used here to specify individual options settings.
                    .build())
                .build();
        } catch (Exception e) {
            e.printStackTrace();
            DebugLogger.debug(logTag, "adFailed " + e.getMessage());
            // Builder failures notify the listener only if one exists and no failure was reported
            // yet in this cycle.
            if (adListener != null && !failureReported) {
                broadcastAdCallback(context, adProfile, "ad_failed", "dfpnative", adProfile == null ? "" : adProfile.getAdUnitId(), adProfile.getZone());
                adListener.onAdFailed(e.getMessage());
                failureReported = true;
            }
            if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isAdEventReportingEnabled()) {
                // This record uses the "dfpnative" string as provider, not providerName as the
                // callbacks do.
                AdEvent adEvent = new AdEvent("dfpnative", "ad_failed", null, null, adProfile.getAdUnitId(), null, hashCode());
                addError(adEvent);
            }
        }
    }

    @Override
    public void showAd(Context context) {
        DebugLogger.debug(logTag, "requestFromBase");

        // The helper's builder is cast to the Ad Manager builder type, so it must return one; the
        // 1 is passed through as given.
        AdManagerAdRequest adRequest = ((AdManagerAdRequest.Builder) DfpRequestBuilder.createAdRequest(context, adProfile, 1)).build();

        if (adRequest != null) {
            // A test device without the test ad unit fails at once with "Test device" and sends no
            // request.
            if (adRequest.isTestDevice(context) && !adProfile.isUseTestAdunit(context)) {
                if (adListener != null) {
                    adListener.onAdFailed("Test device");
                }
                return;
            }
        }

        // adLoader is null if doLoad never ran or its builder threw; either way the listener gets
        // a failure with a null message.
        if (adLoader == null || adRequest == null) {
            if (adListener != null) {
                adListener.onAdFailed(null);
            }
            return;
        }

        try {
            // The request event is recorded before loading, so it exists even if loadAd throws.
            if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isAdEventReportingEnabled()) {
                AdEvent adEvent = new AdEvent("dfpnative", "ad_requested", null, null, adProfile.getAdUnitId(), null, hashCode());
                addError(adEvent);
            }

            adLoader.loadAd(adRequest);

        } catch (Exception e) {
            e.printStackTrace();
            // A failure thrown by loadAd reaches the listener with a null message.
            if (adListener != null) {
                adListener.onAdFailed(null);
            }
        }
    }
}
