/*
 * Builds Google ad requests and parses ad size strings for ad loaders. createAdRequest returns an
 * unbuilt Ad Manager or AdMob request builder and adds keywords from KeywordProvider. For Ad
 * Manager it also adds an extras bundle, made by buildTargetingBundle from the app's custom
 * targeting list, plus a non-personalized flag when consent is required but not given.
 * parseAdSizes turns a comma-separated list into AdSize objects, mixing named sizes with custom
 * width:height pairs.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.data_models.AdProfileModel;
import com.calldorado.stats.StatsReceiver;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public abstract class DfpRequestBuilder {
    private static final String TAG = "sh_";


    /**
     * Copies each targeting pair into a Bundle with its value URL-encoded as UTF-8, so a value "a
     * b" is stored as "a+b"; keys are stored as they are.
     */
    public static Bundle buildTargetingBundle(Context context)
    {
        Bundle bundle = new Bundle();
        Hashtable<String, String> ht = getCustomTargeting2(context);
        Iterator iterator = ht.keySet().iterator();
        while(iterator.hasNext()) {

            String key = (String) iterator.next();

            try {
                String val = URLEncoder.encode(ht.get(key), "UTF-8");
                bundle.putString(key,val);
                ClogLogger.debug(TAG, key + "=" + val);
            } catch (UnsupportedEncodingException e) {
                ErrorLogger.logError(context, "DFPLoader", "setTargetingInfo()", e.toString());
                e.printStackTrace();
            }
        }
        return bundle;
    }


    /**
     * Reads the custom targeting list as alternating key and value entries, so
     * ["age","30","lang","en"] gives age=30 and lang=en. With an odd count, the second next()
     * throws, the exception is logged and the loop ends, so the trailing key is dropped; a
     * repeated key keeps its last value.
     */
    private static Hashtable getCustomTargeting2(Context context) {
        Hashtable<String, String> ht = new Hashtable<>();

        // Get the list of custom targeting
        List list = CalldoradoApplication.getInstance(context).getTargetingConfig().getCustomTargeting();

        if (list != null) {
            Iterator iterator = list.iterator();

            while (iterator.hasNext()) {

                // Populate the custom targeting hashtable from key/value pairs
                try {
                    ht.put((String) iterator.next(), (String) iterator.next());
                } catch (Exception e) {
                    ErrorLogger.logError(context, "DFPLoader", "getCustomTargeting()", e.toString());
                    e.printStackTrace();
                }
            }
        }

        return ht;
    }

    /**
     * Parses "W:H" into a custom size, so "300:250" gives a 300 by 250 AdSize; non-numeric parts
     * or a missing height throw.
     */
    private static AdSize parseCustomSize(String s) {
        String[] str = s.split(":");
        int x = Integer.parseInt(str[0]);
        int y = Integer.parseInt(str[1]);
        return new AdSize(x, y);
    }

    /**
     * Keeps input order and length, so "320:50,MEDIUM_RECTANGLE" gives a custom 320 by 50 size
     * followed by AdSize.MEDIUM_RECTANGLE.
     */
    public static AdSize[] parseAdSizes(String adSizes) {
        String[] adSizesArr = adSizes.split(",");
        AdSize[] adSizeList = new AdSize[adSizesArr.length];
        int i = 0;
        for (String s : adSizesArr) {

            ClogLogger.debug(TAG, s);

            AdSize size = parseAdSize(s);
            adSizeList[i] = size;

            i++;
        }

        return adSizeList;
    }

    private static AdSize parseAdSize(String s) {

        if (s.contains(":")) {
            return parseCustomSize(s);
        } else {
            return getStandardAdSize(s);
        }
    }

    /**
     * Names are matched exactly, so any unlisted name, a lowercase one, or one with surrounding
     * spaces falls back to AdSize.BANNER.
     */
    private static AdSize getStandardAdSize(String s) {
        switch (s) {
            case "MEDIUM_RECTANGLE":
                return AdSize.MEDIUM_RECTANGLE;
            case "SMART_BANNER":
                return AdSize.SMART_BANNER;
            default:
                return AdSize.BANNER;
        }
    }

    /**
     * A requestType of 0 returns an AdManagerAdRequest.Builder, 1 returns an AdRequest.Builder,
     * and any other value returns null, so callers cast the result and call build themselves.
     */
    public static Object createAdRequest(Context context, AdProfileModel adProfileModel, int requestType) {
        // Ad Manager request
        if (requestType == 0) {

            int npa = 0;
            // This stats event depends only on the personalized ads setting; the npa flag below is
            // decided separately from the consent settings, so either can happen without the
            // other.
            if (!CalldoradoApplication.getInstance(context).getConfigs().getAdSettings().isPersonalizedAdsEnabled()) {
                StatsReceiver.broadCastWaterfallEventProvider(context,
                        adProfileModel, "ad_dfp_npa_requested", adProfileModel.getZone());
            }

            AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();

            // Request non-personalized ads
            if (CalldoradoApplication.getInstance(context).isConsentRequired() &&
                    !CalldoradoApplication.getInstance(context).getConfigs().getConsentSettings().isPersonalizedAdsConsented()
            ) {
                npa = 1;
                Bundle extras = new Bundle();
                extras.putString("npa", npa + "");
                builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }

            KeywordProvider.init(context);
            String ceKeywords = KeywordProvider.getKeywords(context);
            if (!TextUtils.isEmpty(ceKeywords)) {
                // Keywords are split on commas without trimming, so "news, sport" adds "news" and
                // " sport".
                String[] words = ceKeywords.split(",");
                for (String word : words) {
                    builder.addKeyword(word);
                }
            }

            Bundle testBundle = buildTargetingBundle(context);
            // The targeting bundle also carries npa, so the flag is present in the extras bundle
            // registered last for AdMobAdapter as well as in the earlier one.
            if (npa == 1) {
                testBundle.putString("npa", npa + "");
            }
            builder.addNetworkExtrasBundle(AdMobAdapter.class, testBundle);

            for (String key : testBundle.keySet()) {
                ClogLogger.debug(TAG, "Request extras bundle key: " + key + ", val: " + testBundle.getString(key));
            }

            return builder;
        } else if (requestType == 1) {
            // AdMob request
            AdRequest.Builder builder = new AdRequest.Builder();

            KeywordProvider.init(context);
            String ceKeywords = KeywordProvider.getKeywords(context);
            if (!TextUtils.isEmpty(ceKeywords)) {
                String[] words = ceKeywords.split(",");
                for (String word : words) {
                    builder.addKeyword(word);
                }
            }

            return builder;
        } else {
            ClogLogger.error(TAG, "No requester found!");
        }
        return null;
    }

}
