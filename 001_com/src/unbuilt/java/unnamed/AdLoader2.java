/*
 * Abstract ad loader whose subclasses supply doLoad and showAd, while this class owns the request
 * flow and one shared AdListener. loadAd, under the lock, either starts a real request when the
 * profile is a fill (stamping loadStartTime, counting the request, calling showAd) or feeds a
 * synthetic error with code 99 into that listener. The listener, built lazily by getAdListener2,
 * turns ad events into stats, package-local broadcasts, callback broadcasts and calls on the
 * inherited adListener. The adClosed and failureReported flags are shared by all callbacks and
 * keep close, open, click and failure reports from repeating.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.AdNetworkLoader;
import com.calldorado.ad.AdResultSet;
import com.calldorado.ad.AdStatsHelper;
import com.calldorado.ad.BaseAdLoader;
import com.calldorado.ad.data_models.AdProfileModel;
import com.calldorado.util.IntentUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import java.util.Arrays;

public abstract class AdLoader2 extends AdNetworkLoader {
    private static final String TAG2 = "phh";
    private final String forcedNoFillCode;
    /**
     * Wall-clock start of the latest request, in milliseconds; load and error times are measured
     * from it, e.g. a start of 10000 and a callback at 10350 record 350.
     */
    private long loadStartTime;
    /**
     * Per instance, so each loader's callbacks report the placement it was constructed with.
     */
    protected String adPlacement;
    /**
     * True after a close has been reported; it gates open, close and click reporting until the
     * next impression sets it back to false.
     */
    private boolean adClosed = false;
    /**
     * Set once the first failure has been passed to adListener.onFailed, after which later
     * failures still log and broadcast but are not forwarded. Being protected, a subclass can read
     * or clear it.
     */
    protected boolean failureReported = false;
    /**
     * Created on the first getAdListener2 call and reused afterwards; while it is still null, the
     * forced no-fill path in loadAd reports nothing.
     */
    private AdListener adListener2 = null;
    /**
     * Guards loadAd, getAdView and onDestroy against each other; setAdContainer and the listener
     * callbacks do not take it.
     */
    private final Object lock = new Object();
    private ViewGroup adContainer3 = null;

    public abstract void doLoad();

    public abstract void showAd(Context context);

    /**
     * The placement string is stored both as adPlacement for callback broadcasts and as
     * providerName, which tags the debug AdEvent records.
     */
    public AdLoader2(Context context, AdProfileModel adProfileModel, String str) {
        super(context, adProfileModel);
        this.forcedNoFillCode = "ERROR_CODE_FORCED_NO_FILL";
        adPlacement = str;
        this.providerName = str;
    }

    /**
     * Sends an intent limited to this app's package via setPackage, with a fixed action and the
     * event name in the adEvent extra; failure events append the message and label separated by #.
     */
    private void broadcastEvent(String str) {
        Intent intent = new Intent();
        intent.setPackage(this.context.getPackageName());
        intent.setAction("com.sdk.event.ad");
        intent.putExtra("adEvent", str);
        this.context.sendBroadcast(intent);
    }

    @Override
    public void loadAd(Context context) {
        synchronized (this.lock) {
            // A non-fill profile never starts a request: a LoadAdError with code 99 goes straight
            // into the shared listener, which maps it to the forced no-fill label and records it
            // as a generic error.
            if (this.adProfile.isFill()) {
                this.loadStartTime = System.currentTimeMillis();
                AdStatsHelper.incrementRequestCount(context, AdStatsHelper.AdProvider.DFP);
                showAd(context);
            } else {
                AdListener adListener = this.adListener2;
                if (adListener != null) {
                    adListener.onAdFailedToLoad(new LoadAdError(99, "ERROR_CODE_FORCED_NO_FILL", "ERROR_CODE_FORCED_NO_FILL", null, null));
                }
            }
        }
    }

    @Override
    public ViewGroup getAdView() {
        ViewGroup viewGroup;
        synchronized (this.lock) {
            viewGroup = this.adContainer3;
        }
        return viewGroup;
    }

    @Override
    public void onDestroy() {
        synchronized (this.lock) {
            doLoad();
        }
    }

    public void setAdContainer(ViewGroup viewGroup) {
        this.adContainer3 = viewGroup;
    }

    /**
     * Returns the same listener instance on every call after the first.
     */
    protected AdListener getAdListener2() {
        if (this.adListener2 == null) {
            this.adListener2 = new AdListener() {
                @Override
                public void onAdLoaded() {
                    long currentTimeMillis = System.currentTimeMillis() - AdLoader2.this.loadStartTime;
                    AdStatsHelper.recordLoadTime(AdLoader2.this.context, AdStatsHelper.AdProvider.DFP, currentTimeMillis);
                    ErrorLogger.log(AdLoader2.this.context, "DFPLoader", "onAdLoaded()", "Ad succes");
                    ClogLogger.debug(AdLoader2.TAG2, "onAdLoaded  " + Thread.currentThread());
                    AdLoader2 adLoader2 = AdLoader2.this;
                    // The ad_loaded broadcast goes out before the container check, so it is sent
                    // even when no container is set.
                    adLoader2.broadcastAdCallback(adLoader2.context, adLoader2.adProfile, "ad_loaded", AdLoader2.this.adPlacement, AdLoader2.this.adProfile == null ? "" : AdLoader2.this.adProfile.getAdUnitId(), AdLoader2.this.adProfile.getZone());
                    // Only with a container set does the loader mark itself responded and tell
                    // adListener; otherwise the load is just logged and broadcast.
                    if (AdLoader2.this.getAdView() != null) {
                        AdLoader2.this.responded = true;
                        AdLoader2.this.adListener.onLoaded();
                    }
                    AdLoader2.this.broadcastEvent("onAdLoaded");
                    if (CalldoradoApplication.getInstance(AdLoader2.this.context).getConfigs().getDebugConfig().isAdEventLoggingEnabled()) {
                        // super.hashCode() here is the listener object's hash, not the loader's,
                        // because the call sits inside the anonymous AdListener subclass.
                        AdEvent adEvent = new AdEvent(AdLoader2.this.providerName, "ad_success", null, null, AdLoader2.this.adProfile.getAdUnitId(), null, super.hashCode());
                        AdLoader2.this.addError(adEvent);
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    String str;
                    long currentTimeMillis = System.currentTimeMillis() - AdLoader2.this.loadStartTime;
                    AdStatsHelper.recordErrorTime(AdLoader2.this.context, AdStatsHelper.AdProvider.DFP, currentTimeMillis);
                    int code = loadAdError.getCode();
                    // Code 99 is the value loadAd uses for its synthetic error; codes 0 to 3 get
                    // fixed labels and any other code becomes a generic label, e.g. code 2 gives
                    // the network error label.
                    if (code == 99) {
                        str = "ERROR_CODE_FORCED_NO_FILL";
                    } else {
                        switch (code) {
                            case 0:
                                str = "ERROR_CODE_INTERNAL_ERROR";
                                break;
                            case 1:
                                str = "ERROR_CODE_INVALID_REQUEST";
                                break;
                            case 2:
                                str = "ERROR_CODE_NETWORK_ERROR";
                                break;
                            case 3:
                                str = "ERROR_CODE_NO_FILL";
                                break;
                            default:
                                str = "DFP Error";
                                break;
                        }
                    }
                    // Only a real no-fill (code 3) is recorded as ERROR_NO_FILL; every other
                    // label, the forced no-fill included, counts as generic and also triggers the
                    // waterfall_nofill_error broadcast.
                    if ("ERROR_CODE_NO_FILL".equals(str)) {
                        AdLoader2.this.addError(BaseAdLoader.ProviderError.ERROR_NO_FILL);
                    } else {
                        AdLoader2.this.addError(BaseAdLoader.ProviderError.ERROR_GENERIC);
                        AdLoader2 adLoader2 = AdLoader2.this;
                        adLoader2.broadcastWaterfallEvent(adLoader2.context, AdLoader2.this.adProfile, "waterfall_nofill_error", AdLoader2.this.adProfile.getZone());
                        if (!Arrays.asList(AdResultSet.LoadedFrom.CARD_LIST).contains(AdLoader2.this.adProfile.getLoadedFrom()) || !Arrays.asList(AdResultSet.LoadedFrom.LIVE_NEWS, AdResultSet.LoadedFrom.WEATHER).contains(AdLoader2.this.adProfile.getLoadedFrom())) {
                            IntentUtil.sendFirebaseEventIfPossible(AdLoader2.this.context, "waterfall_nofill_error", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, AdLoader2.this.adProfile == null ? "" : AdLoader2.this.adProfile.getAdUnitId());
                        }
                    }
                    ErrorLogger.log(AdLoader2.this.context, "DFPLoader", "onAdFailedToLoad()", "Ad errorcode=" + str);
                    ClogLogger.error(AdLoader2.TAG2, "onAdFailed errorCode = " + str);
                    AdLoader2 adLoader22 = AdLoader2.this;
                    // Ensures one ad_failed broadcast and one onFailed call per loader while the
                    // flag stays set, even if several failures arrive.
                    if (!adLoader22.failureReported) {
                        Context context = adLoader22.context;
                        AdProfileModel adProfileModel = AdLoader2.this.adProfile;
                        String str2 = AdLoader2.this.adPlacement;
                        adLoader22.broadcastAdCallback(context, adProfileModel, "ad_failed", str2, AdLoader2.this.adProfile == null ? "" : AdLoader2.this.adProfile.getAdUnitId(), AdLoader2.this.adProfile.getZone());
                        AdLoader2.this.adListener.onFailed(str);
                        AdLoader2.this.failureReported = true;
                    }
                    // For example, message "No fill." with code 3 produces onAdFailedToLoad#No
                    // fill.#ERROR_CODE_NO_FILL.
                    AdLoader2.this.broadcastEvent("onAdFailedToLoad#" + loadAdError.getMessage() + "#" + str);
                    if (CalldoradoApplication.getInstance(AdLoader2.this.context).getConfigs().getDebugConfig().isAdEventLoggingEnabled()) {
                        AdEvent adEvent = new AdEvent(AdLoader2.this.providerName, "ad_failed", Integer.valueOf(loadAdError.getCode()), loadAdError.getMessage(), AdLoader2.this.adProfile.getAdUnitId(), null, super.hashCode());
                        AdLoader2.this.addError(adEvent);
                    }
                }

                @Override
                public void onAdOpened() {
                    // Opens that follow a reported close are not logged or broadcast, though the
                    // debug event below is still recorded.
                    if (!AdLoader2.this.adClosed) {
                        ErrorLogger.log(AdLoader2.this.context, "DFPLoader", "onAdOpened()", "clicked on ad");
                        ClogLogger.info(AdLoader2.TAG2, "onAdOpened  " + Thread.currentThread());
                        AdLoader2.this.broadcastEvent("onAdOpened");
                    }
                    if (CalldoradoApplication.getInstance(AdLoader2.this.context).getConfigs().getDebugConfig().isAdEventLoggingEnabled()) {
                        AdEvent adEvent = new AdEvent(AdLoader2.this.providerName, "ad_opened", null, null, AdLoader2.this.adProfile.getAdUnitId(), null, super.hashCode());
                        AdLoader2.this.addError(adEvent);
                    }
                }

                @Override
                public void onAdClosed() {
                    // Only the first close after an impression is reported; the flag is set
                    // afterwards regardless, which suppresses repeats.
                    if (!AdLoader2.this.adClosed) {
                        ClogLogger.info(AdLoader2.TAG2, "onAdClosed  " + Thread.currentThread());
                        AdLoader2 adLoader2 = AdLoader2.this;
                        adLoader2.broadcastAdCallback(adLoader2.context, adLoader2.adProfile, "ad_closed", AdLoader2.this.adPlacement, AdLoader2.this.adProfile == null ? "" : AdLoader2.this.adProfile.getAdUnitId(), AdLoader2.this.adProfile.getZone());
                        AdLoader2.this.broadcastEvent("onAdClosed");
                    }
                    AdLoader2.this.adClosed = true;
                    if (CalldoradoApplication.getInstance(AdLoader2.this.context).getConfigs().getDebugConfig().isAdEventLoggingEnabled()) {
                        AdEvent adEvent = new AdEvent(AdLoader2.this.providerName, "ad_closed", null, null, AdLoader2.this.adProfile.getAdUnitId(), null, super.hashCode());
                        AdLoader2.this.addError(adEvent);
                    }
                }

                @Override
                public void onAdClicked() {
                    // The shown count and waterfall notification happen on every click, before the
                    // adClosed gate, which limits only the click broadcast and logging.
                    AdStatsHelper.incrementShownCount(CalldoradoApplication.getInstance(AdLoader2.this.context));
                    AdLoader2.this.notifyWaterfall();
                    if (!AdLoader2.this.adClosed) {
                        ClogLogger.info(AdLoader2.TAG2, "onAdClicked  " + Thread.currentThread());
                        AdLoader2 adLoader2 = AdLoader2.this;
                        adLoader2.broadcastAdClick(adLoader2.context, adLoader2.adProfile, AdLoader2.this.adPlacement, AdLoader2.this.adProfile == null ? "" : AdLoader2.this.adProfile.getAdUnitId(), AdLoader2.this.adProfile.getZone());
                        AdLoader2.this.logClickEvent(AdLoader2.this.context, "DFP");
                        AdLoader2.this.broadcastEvent("onAdClicked");
                    }
                    if (CalldoradoApplication.getInstance(AdLoader2.this.context).getConfigs().getDebugConfig().isAdEventLoggingEnabled()) {
                        AdEvent adEvent2 = new AdEvent(AdLoader2.this.providerName, "ad_click", null, null, AdLoader2.this.adProfile.getAdUnitId(), null, super.hashCode());
                        AdLoader2.this.addError(adEvent2);
                    }
                }

                @Override
                public void onAdImpression() {
                    ClogLogger.info(AdLoader2.TAG2, "onAdImpression  " + Thread.currentThread() + AdLoader2.this.adProfile.getLoadedFrom());
                    AdLoader2.this.broadcastEvent("onAdImpression");
                    // The ad_impression callback broadcast is limited to profiles loaded from the
                    // card list, while the local onAdImpression broadcast always goes out.
                    if (Arrays.asList(AdResultSet.LoadedFrom.CARD_LIST).contains(AdLoader2.this.adProfile.getLoadedFrom())) {
                        AdLoader2 adLoader2 = AdLoader2.this;
                        adLoader2.broadcastAdCallback(adLoader2.context, adLoader2.adProfile, "ad_impression", AdLoader2.this.adPlacement, AdLoader2.this.adProfile == null ? "" : AdLoader2.this.adProfile.getAdUnitId(), AdLoader2.this.adProfile.getZone());
                    }
                    // Re-arms open, close and click reporting for the newly shown ad.
                    AdLoader2.this.adClosed = false;
                    if (CalldoradoApplication.getInstance(AdLoader2.this.context).getConfigs().getDebugConfig().isAdEventLoggingEnabled()) {
                        AdEvent adEvent = new AdEvent(AdLoader2.this.providerName, "ad_impression", null, null, AdLoader2.this.adProfile.getAdUnitId(), null, super.hashCode());
                        AdLoader2.this.addError(adEvent);
                    }
                }
            };
        }
        return this.adListener2;
    }
}
