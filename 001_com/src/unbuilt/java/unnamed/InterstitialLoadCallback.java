/*
 * Receives the result of InterstitialAd.load for a DfpInterstitialManager and writes it into that
 * manager's shared fields, which showAd then reads. On success it stores the ad, attaches a
 * FullScreenCallback, marks the manager loaded, notifies both listeners, broadcasts the load and
 * starts the impression timer. On failure it counts the error, passes the message and code to the
 * listeners and marks the ad unavailable.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

class InterstitialLoadCallback extends InterstitialAdLoadCallback {
	final DfpInterstitialManager manager;
	final Context context;
	
	InterstitialLoadCallback (DfpInterstitialManager callDomDfpInterstitialManager, Context context) {
		manager = callDomDfpInterstitialManager;
		this.context = context;
	}

    public void onInterstitialLoaded(InterstitialAd ad) {
        manager.interstitialAd = ad;
        // The full-screen callback is attached before adLoaded is set, so any ad that showAd can
        // display already reports its show and dismiss events.
        manager.interstitialAd.setFullScreenContentCallback(new FullScreenCallback(this));
        manager.adLoaded = true;

        manager.adStats.getCounters().setLoadCount(manager.adStats.getCounters().getLoadCount() + 1);

        ClogLogger.i(DfpInterstitialManager.TAG, "Interstitial ready");
        if(manager.adListener != null) {
            // The listener receives null rather than the ad; the ad is reached through
            // manager.interstitialAd.
            manager.adListener.onAdLoaded(null);
        }
        if(manager.waterfallListener != null) {
            manager.waterfallListener.onSuccess();
        }
        manager.broadcastAdEvent(
                context, "ad_interstitial_loaded",
                "dfp",
                (manager.adProfile == null ? "" : manager.adProfile.BHj()),
                (manager.adProfile == null ? "" : manager.adProfile.qQ_()));
        // The timer starts after the load broadcast, so the impression event follows about 1.1 s
        // after load unless a dismissal cancels it.
        manager.startImpressionTimer();
        super.onAdLoaded(ad);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {

        manager.adStats.getCounters().setErrorCount(manager.adStats.getCounters().getErrorCount() + 1);

        ClogLogger.e(DfpInterstitialManager.TAG, "An errorcode : " + loadAdError.getMessage());
        if(manager.adListener != null) {
            manager.adListener.onAdFailed(loadAdError.getMessage());
        }
        if(manager.waterfallListener != null) {
            manager.waterfallListener.onError(loadAdError.getCode());
        }
        manager.adStats.getState().setAvailable(false);
        manager.broadcastAdEvent(
                context, "ad_interstitial_failed",
                "dfp",
                (manager.adProfile == null ? "" : manager.adProfile.BHj()),
                (manager.adProfile == null ? "" : manager.adProfile.qQ_()));

        super.onAdFailedToLoad(loadAdError);

    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        // The SDK's load callback is routed through onInterstitialLoaded, which also calls
        // super.onAdLoaded.
        onInterstitialLoaded(interstitialAd);
    }
}
