/*
 * Loads and shows one Google Ad Manager interstitial for one ad profile. loadAd builds a request
 * from comma-separated keywords and URL-encoded key/value targeting, then passes an
 * InterstitialLoadCallback to InterstitialAd.load. That callback writes the loaded ad into
 * interstitialAd, sets adLoaded and starts the impression timer; FullScreenCallback later cancels
 * the timer on dismissal. showAd succeeds only after that callback has run, and requests, shows,
 * loads and errors each bump their own counter in adStats.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.data_models.AdProfileModel;
import com.calldorado.stats.StatsReceiver;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class DfpInterstitialManager extends AdManagerBase {

    static final String TAG = "brZ";

    /**
     * Set only by the load callback and cleared by destroy; showAd needs it non-null.
     */
    InterstitialAd interstitialAd;
    /**
     * Reset to false at the start of every loadAd and set true by the load callback, so showAd
     * refuses the previous ad while a new request is in flight.
     */
    boolean adLoaded;
    /**
     * Created by startImpressionTimer, so it stays null until the first successful load; hence the
     * null checks before cancel.
     */
    CountDownTimer timer;

    @Override
    public void loadAd(Context context) {
        this.context = context;
        adLoaded = false;
        if(adProfile != null) {

            // When adProfile.obX(context) is true, the profile's ad unit id is replaced by a fixed
            // id before the request is built; otherwise the current id is written back unchanged.
            if(adProfile.obX(context)) {
                adProfile.BHj("ca-app-pub-3940256099942544/1033173712");
            } else {
                adProfile.BHj(adProfile.BHj());
            }
            ClogLogger.d(TAG, "adProfileModel.getAdunitID() = " + adProfile.BHj());
        }

        InterstitialLoadCallback callback = new InterstitialLoadCallback(this, context);

        // Building the targeting also refreshes config from CalldoradoApplication, and the
        // resulting bundle is attached to the request below.
        Bundle extras = buildTargetingBundle();

        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
        KeywordProvider.init(context);

        String keywords = KeywordProvider.getKeywords(context);
        // Keywords are split on commas without trimming, so "sports, news" yields "sports" and "
        // news"; a null or empty string adds none.
        if(!TextUtils.isEmpty(keywords)) {
            String[] keys = keywords.split(",");
            for (String key : keys) {
                builder.addKeyword(key);
            }
        }


        // Build the request
        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        AdManagerAdRequest request = builder.build();

        // With no profile or no ad unit id, nothing is loaded, the request count stays unchanged
        // and the callback never fires.
        if(adProfile != null && adProfile.BHj() != null ) {
            ClogLogger.d(TAG, "loading DFP interstitial");
            InterstitialAd.load(context, adProfile.BHj(), request, callback);
            StatsReceiver.broadCastAdCallbackEventProvider(context, adProfile, "ad_interstitial_requested", "dfp", (adProfile == null ? "" : adProfile.BHj()), adProfile.qQ_());
            adStats.getCounters().setRequestCount(adStats.getCounters().getRequestCount() + 1);
        }
    }

    @Override
    public boolean showAd() {

        if (interstitialAd != null) {
            ClogLogger.d(TAG, "Trying to display interstitial");
            if(adLoaded) {
                ClogLogger.d(TAG, "Displaying loaded interstitial");
                adStats.getCounters().setShowCount(adStats.getCounters().getShowCount() + 1);
                // The cast requires context to be an Activity; any other Context throws
                // ClassCastException here, after the show count was already incremented.
                interstitialAd.show((Activity) context);
                return true;
            } else {
                ClogLogger.w(TAG, "Interstitial not loaded");
                return false;
            }
        } else {
            ClogLogger.w(TAG, "Can't display interstitial because it is null");
            return false;
        }
    }

    @Override
    public boolean isAdReady() {
        return false;
    }

    @Override
    public void destroy() {
        interstitialAd = null;
        System.gc();
    }

    @Override
    public void cancelTimer() {
        if(timer != null)
        timer.cancel();
    }

    public void startImpressionTimer() {
        // Fires the impression event once, 1100 ms after it starts; the 100 ms ticks do nothing.
        // It starts on load rather than on show, and dismissal or cancelTimer stops it before it
        // fires.
        timer = new CountDownTimer(1100, 100) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                broadcastAdEvent(context, "ad_interstitial_impression", "dfp", (adProfile == null ? "" : adProfile.BHj()), adProfile.qQ_());
            }
        }.start();
    }

    public DfpInterstitialManager(Context context, AdProfileModel adProfileModel, AdConfig2 adListener) {
        this.context = context;
        this.adProfile = adProfileModel;
        this.adListener = adListener;
    }

    private Bundle buildTargetingBundle () {

        this.config = CalldoradoApplication.BHj(context).obX();

        Bundle extras = new Bundle();

        Hashtable<String,String> keyValues = buildTargetingMap ();

        Iterator<String> iterator = keyValues.keySet().iterator();

        while(iterator.hasNext()) {

            String key = iterator.next();
            String value = keyValues.get(key);

            try {

                // Each value is UTF-8 form-encoded, e.g. "new york" becomes "new+york"; keys are
                // stored unencoded.
                value = URLEncoder.encode(value, "UTF-8");

                extras.putString(key, value);

                ClogLogger.d(TAG, "Tageting info: " + key + "=" + value );



            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }

        return extras;

    }

    private Hashtable buildTargetingMap () {
        List<String> keyValues = null;

        Hashtable<String,String> keyValueTable = new Hashtable<String,String>();

        if(stateNotifier != null) {
            keyValues = stateNotifier.getTargetingList();
        }

        if(keyValues != null) {

            // The list is read as alternating key, value entries: ["age","30","sex"] gives
            // {age=30}, because the trailing key makes get(i+1) throw and the catch absorbs it. A
            // null key or value also throws in Hashtable.put, so that pair is skipped; a repeated
            // key keeps its last value.
            for(int i = 0; i < keyValues.size(); i+=2) {
                try {
                    keyValueTable.put(keyValues.get(i), keyValues.get(i+1));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        return keyValueTable;
    }

}
