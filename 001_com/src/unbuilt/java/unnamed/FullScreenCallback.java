/*
 * Reports the full-screen lifecycle events of a loaded interstitial through the manager that owns
 * it, reached via the InterstitialLoadCallback that attached this instance.
 */
package unnamed;

import com.google.android.gms.ads.FullScreenContentCallback;

class FullScreenCallback extends FullScreenContentCallback {

        final InterstitialLoadCallback loadCallback;

        FullScreenCallback (InterstitialLoadCallback interstitialLoadCallback) {
                loadCallback = interstitialLoadCallback;
        }

        @Override
        public void onAdDismissedFullScreenContent() {
                // Cancelling here stops the impression from being broadcast when the ad is
                // dismissed before the 1100 ms timer finishes.
                if(loadCallback.manager.timer != null)
                        loadCallback.manager.timer.cancel();


                // adProfile may be null at this point, so both the ad unit id and qQ_() fall back
                // to empty strings.
                loadCallback.manager.broadcastAdEvent(
                        loadCallback.context, "ad_interstitial_closed",
                        "dfp",
                        (loadCallback.manager.adProfile == null ? "" : loadCallback.manager.adProfile.BHj()),
                        (loadCallback.manager.adProfile == null ? "" : loadCallback.manager.adProfile.qQ_()));
                super.onAdDismissedFullScreenContent();
        }

        @Override
        public void onAdShowedFullScreenContent() {
                loadCallback.manager.broadcastAdEvent(
                        loadCallback.context, "ad_interstitial_displayed",
                        "dfp",
                        (loadCallback.manager.adProfile == null ? "" : loadCallback.manager.adProfile.BHj()),
                        (loadCallback.manager.adProfile == null ? "" : loadCallback.manager.adProfile.qQ_()));
                super.onAdShowedFullScreenContent();
        }
}
