/*
 * Loads one interstitial ad for a zone by trying that zone's ad profiles in list order until one
 * succeeds. load starts at the current index. loadCurrentProfile then either skips the profile or
 * asks AdLoaderFactory for a loader and requests an ad, and tryNextProfile advances the index and
 * calls back into it until the list runs out. A success marks the result ready and calls
 * EventCallback.onEvent, while exhausting the list calls onClose and notifies the StateNotifier.
 * show, destroy and setInterstitialListener act on the loader created most recently.
 */
package unnamed;

import android.content.Context;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.AdLoader2;
import com.calldorado.ad.data_models.AdProfileList;
import com.calldorado.ad.data_models.AdProfileModel;

public class InterstitialSerialLoader {

    private static final String LOG_TAG = "xlr";

    private final String zone;
    private EventCallback interstitialStatusListener;

    private Context context;

    private StateNotifier targeting;
    private AdProfileList adProfileList;
    private CalldoradoApplication capp;

    /**
     * Position in adProfileList of the profile being tried. It is only ever incremented, so once
     * it reaches the list size, later load calls go straight to the exhausted branch.
     */
    private int index = 0;
    /**
     * Set on success or on exhaustion. getCurrentInterstitial returns null until then.
     */
    private boolean finishedLoading = false;
    /**
     * Set only on success, unlike finishedLoading, which is also set when every profile fails.
     */
    private boolean hasInterstitialResult = false;
    private AdManagerBase mCurrentInterstitial;

    private int counter =0;

    public InterstitialSerialLoader(Context context, String zone, EventCallback interstitialStatusListener) {
        this.context = context;
        this.zone = zone;
        this.interstitialStatusListener = interstitialStatusListener;

        capp = CalldoradoApplication.getInstance(context);
        targeting = capp.getStateNotifier();

        // The profile list is resolved once, here. If the ad system, its zones or this zone are
        // missing, adProfileList stays null and load only logs an error.
        if (capp.getAdSystem() != null
                && capp.getAdSystem().getZones() != null
                && capp.getAdSystem().getZones().getZone(zone) != null) {
            adProfileList = capp.getAdSystem().getZones().getZone(zone).getProfileList();
        } else {
            DebugLogger.error(LOG_TAG, "adProfileList is null");
        }
    }

    private void loadCurrentProfile() {
        // The index check catches a call made after the last profile. Its else branch still goes
        // through tryNextProfile, so the listener receives onClose.
        if (adProfileList != null
                && !adProfileList.isEmpty()
                && index != adProfileList.size()) {

            final AdProfileModel profile = adProfileList.get(index);

            // An invalid profile is still used when it is set to use a test ad unit.
            if (!profile.isValid() && !profile.isUseTestAdunit(context)) {
                DebugLogger.error(LOG_TAG, "Adprofile is not valid. May be caused by the format of the AdUnit ID. Trying next in list");
                DebugLogger.error(LOG_TAG, profile.toString() + "");
                tryNextProfile();
            } else {
                // A profile with fill turned off is skipped without any request, and a forced
                // no-fill status is recorded for it.
                if (!profile.isFill()) {
                    profile.setRequestStatus("FAILED=Forced nofill");
                    tryNextProfile();
                    return;
                }

                DebugLogger.debug(LOG_TAG, "Adprofile is valid. Creating request");

                mCurrentInterstitial = AdLoaderFactory.createLoader(context, profile, new AdConfig2() {
                            @Override public void onSuccess(AdLoader2 adLoader) {
                                DebugLogger.debug(LOG_TAG, "onSuccess loader");
                                profile.setRequestStatus("SUCCESS");
                                finishedLoading = true;
                                hasInterstitialResult = true;
                                if (interstitialStatusListener != null) {
                                    interstitialStatusListener.onEvent();
                                }
                            }

                            @Override public void onFailure(String error) {
                                // Each failure moves straight on to the next profile, so failures
                                // across the list chain through tryNextProfile and
                                // loadCurrentProfile.
                                tryNextProfile();
                                profile.setRequestStatus("Failed=" + error);
                            }
                        }
                );
                if (mCurrentInterstitial != null) {
                    // Only profiles whose provider is "dfp" get the StateNotifier targeting before
                    // the request.
                    if ("dfp".equals(profile.getProvider())) {
                        //set targeting
                        mCurrentInterstitial.setTargeting(targeting);
                    }
                    DebugLogger.debug(LOG_TAG, "Valid provider " + profile.getProvider() + ", requesting ad");

                    mCurrentInterstitial.requestAd(context);

                } else {
                    DebugLogger.debug(LOG_TAG, "mCurrentInterstitial == null, trying next");
                    tryNextProfile();
                }
            }
        } else {
            tryNextProfile();
            DebugLogger.warn(LOG_TAG, "Trying next because list is null, empty or reached the end");
        }
    }

    public void load() {
        // Nothing is requested unless the list is non-empty and the ad config reports premium.
        // Each reason for refusing is logged separately.
        if (adProfileList != null
                && !adProfileList.isEmpty()
                && capp.getConfigs().getAdConfig().isPremium()) {
            DebugLogger.debug(LOG_TAG, "loading, adProfileList size = " + adProfileList.size());
            loadCurrentProfile();
        } else if (adProfileList == null) {
            DebugLogger.error(LOG_TAG, "adProfileList is null");
        } else if (adProfileList.isEmpty()) {
            DebugLogger.error(LOG_TAG, "adProfileList is empty");
        } else {
            DebugLogger.warn(LOG_TAG, "Premium=" + capp.getConfigs().getAdConfig().isPremium());
        }
    }

    public void tryNextProfile() {
        DebugLogger.debug(LOG_TAG, "Trying next adprofile model on index${} " + index);
        // Example: with three profiles, failures move the index 0→1→2. The third failure makes it
        // 3, which is not below size 3, so the exhausted branch runs.
        index++;

        if (adProfileList != null && index < adProfileList.size()) {
            loadCurrentProfile();
        } else {
            finishedLoading = true;
            if (interstitialStatusListener != null) {
                interstitialStatusListener.onClose();
            }
            if (targeting != null) {
                targeting.notifyExhausted();
            }
        }
    }

    public void destroy() {
        if (mCurrentInterstitial != null) {
            mCurrentInterstitial.destroy();
        } else {
            DebugLogger.warn(LOG_TAG, "Cannot destroy current interstitial because it is null");
        }
    }

    /**
     * Returns true only when a loaded interstitial's showAd reports success. A loader is shown at
     * most once, because shown is set after the first attempt whatever its result.
     */
    public boolean show() {
        boolean result = false;

        if (mCurrentInterstitial != null) {

            if (mCurrentInterstitial.shown) {
                DebugLogger.warn(LOG_TAG, "Not showing interstitial, already shown!");
                return false;
            }

            // An expired ad triggers load and returns false, so the caller has to call show again
            // after the new result arrives. load continues from the current index, so it first
            // retries the profile that last succeeded.
            if (mCurrentInterstitial.isExpired()) {
                DebugLogger.warn(LOG_TAG, "The interstitial has expired! Requesting new.");
                load();
                return false;
            }
            result = mCurrentInterstitial.showAd();
            mCurrentInterstitial.shown = true;
            DebugLogger.debug(LOG_TAG, "Showing interstitial " + result + "");

        } else {
            DebugLogger.warn(LOG_TAG, "Cannot show current interstitial because it is null");
        }
        return result;
    }

    public void setInterstitialListener(ReportListener interstitialListener) {
        if (mCurrentInterstitial != null) {
            DebugLogger.debug(LOG_TAG, "Setting interface on interstitial ");
            mCurrentInterstitial.setInterstitialListener(interstitialListener);
        } else {
            DebugLogger.warn(LOG_TAG, "Cannot set interface on current interstitial because it is null");
        }
    }

    public String getZone() {
        return zone;
    }

    public boolean isResultReady() {
        return hasInterstitialResult;
    }

    /**
     * Returns null while loading is still running. After exhaustion it returns the last loader
     * created, which can be one whose request failed, or null if none was created.
     */
    public AdManagerBase getCurrentInterstitial() {
        AdManagerBase result = null;
        if (finishedLoading) {
            result = mCurrentInterstitial;
        } else {
            DebugLogger.warn(LOG_TAG, "Not done loading interstitial...");
        }
        return result;
    }

    @Override public String toString() {
        return "InterstitialSerialLoader{" +
                "zone='" + zone + '\'' +
                ", interstitialStatusListener=" + interstitialStatusListener +
                ", context=" + context +
                ", targeting=" + targeting +
                ", adProfileList=" + adProfileList +
                ", capp=" + capp +
                ", index=" + index +
                ", finishedLoading=" + finishedLoading +
                ", hasInterstitialResult=" + hasInterstitialResult +
                ", mCurrentInterstitial=" + mCurrentInterstitial +
                '}';
    }
}
