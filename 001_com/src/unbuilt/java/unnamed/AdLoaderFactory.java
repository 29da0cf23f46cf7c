/*
 * Picks an ad loader implementation for an ad profile based on its provider string. The static
 * createLoader path builds interstitial managers from a profile and config. The instance path,
 * getAdLoader, uses the context and profile given to the constructor and first checks through
 * reflection that the matching ad SDK class can be loaded. Both return null when no provider
 * branch matches, so callers must handle a missing loader.
 */
package unnamed;

import android.content.Context;

import com.calldorado.ad.AdLoader2;
import com.calldorado.ad.data_models.AdProfileModel;

public class AdLoaderFactory {

    private static final String TAG = "sXD";
    private Context context;
    private AdProfileModel adProfile;

    public AdLoaderFactory(final Context context, final AdProfileModel adProfile) {
        this.context = context;
        this.adProfile = adProfile;
    }


    /**
     * Only "dfp" and "facebook" are recognised here, matched ignoring case, so "DFP" also gives a
     * DfpInterstitialManager; any other provider, null included, returns null.
     */
    public static AdManagerBase createLoader(Context context, AdProfileModel adProfile, AdConfig2 adConfig) {
        AdManagerBase adManagerBase = null;


        String provider = adProfile.getProvider();

        if ("dfp".equalsIgnoreCase(provider)) {
            adManagerBase = new DfpInterstitialManager(context, adProfile, adConfig);

        } else if ("facebook".equalsIgnoreCase(provider)) {
            adManagerBase = new FacebookInterstitialAd(context, adProfile, adConfig);

        }

        return adManagerBase;
    }

    /**
     * Reports whether the named class can be loaded, so a loader is built only when its SDK is
     * present at runtime; a ClassNotFoundException is logged and gives false.
     */
    private boolean isClassAvailable(String adClassName) {
        boolean isClassAvailable = false;
        try {
            Class.forName(adClassName);
            isClassAvailable = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            ClogLogger.error(TAG, "" + e.getCause().toString());
        }
        return isClassAvailable;
    }


    public AdLoader2 getAdLoader() {

        AdLoader2 currentAdLoader = null;

        if (adProfile != null) {
            String provider = adProfile.getProvider();

            ClogLogger.debug(TAG, "adProfileModel = " + adProfile.toString() +
                    ",     provider = " + provider);

            // Only the "dfp" and "facebook" branches ignore case; the other provider names must
            // match exactly, so "DfpNative" builds nothing.
            if ("dfp".equalsIgnoreCase(provider)) {

                ClogLogger.debug(TAG, "AdProfileModel=" + adProfile.toString());
                ClogLogger.debug(TAG, "adSize=" + adProfile.getAdSize());
                ClogLogger.debug(TAG, "config=" + adProfile.getConfig());

                if (isClassAvailable("com.google.android.gms.ads.admanager.AdManagerAdView")) {

                    ClogLogger.info(TAG, "Using normal DFP");
                    currentAdLoader = new AdSizeParser(context, adProfile);
                }
            } else if ("facebook".equalsIgnoreCase(provider)) {
                if (isClassAvailable("com.facebook.ads.Ad")) {
                    currentAdLoader = new FacebookNativeLoader(context, adProfile);
                }
            } else if ("dfpnative".equals(provider)) {
                currentAdLoader = new DfpNativeAd(context, adProfile);
            } else if ("dfp_open_bidding".equals(provider)) {
                // Open bidding profiles choose a banner or native loader by ad size; sizes other
                // than "MEDIUM_RECTANGLE" and "NATIVE" leave the loader null.
                if (adProfile.getAdSize().equals("MEDIUM_RECTANGLE")) {
                    currentAdLoader = new AdMobBannerLoader(context, adProfile);
                } else if (adProfile.getAdSize().equals("NATIVE")) {
                    currentAdLoader = new BiddingNativeAdLoader(context, adProfile);
                }
            } else if ("applovin_open_bidding".equals(provider)) {
                if (adProfile.getAdSize().equals("MEDIUM_RECTANGLE")) {
                    currentAdLoader = new AppLovinBannerLoader(context, adProfile);
                } else if (adProfile.getAdSize().equals("NATIVE")) {
                    currentAdLoader = new AppLovinNativeAd(context, adProfile);
                }
            }

        }

        if (currentAdLoader != null) {
            ClogLogger.debug(TAG, "Current adloader instanciated=" + currentAdLoader.toString());
        }

        return currentAdLoader;
    }


}
