/*
 * Starts an ad waterfall for one placement and hands its outcome to an AdChainReceiver. The
 * constructor marks the application as loading an ad and looks up the placement's zone in the
 * application's ad container. It then tags every profile in that zone with the zone key and starts
 * an AdZoneLoader on them, with itself registered as observer. The loader's result, possibly null,
 * arrives through update and is forwarded unchanged to the receiver.
 */
package com.calldorado.ad;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.data_models.AdProfileList;
import com.calldorado.ad.data_models.AdProfileModel;
import com.calldorado.util.IntentUtil;

import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;

import unnamed.AdChainReceiver;
import unnamed.ClogLogger;
import unnamed.InvestigationUtil;

public class AdScreenObserver implements Observer {
    private static final String logTag = "a3L";
    /**
     * Receives the waterfall outcome; it is assigned first in the constructor because the failure
     * path calls update before the constructor returns.
     */
    private AdChainReceiver resultListener;

    public enum PlacementType {
        WEATHER_PLACEMENT,
        NEWS_PLACEMENT,
        INCOMING,
        OUTGOING
    }

    public AdScreenObserver(Context context, AdChainReceiver resultListener, PlacementType placementTypeType, AdResultSet.LoadedFrom loadedFrom) {
        ClogLogger.debug(logTag, "AdScreenObserver: Started waterfall for zone " + placementTypeType.name());
        this.resultListener = resultListener;
        CalldoradoApplication.getInstance(context).setAdLoading(true, "AdScreenObserver");
        CalldoradoApplication cda_ = CalldoradoApplication.getInstance(context.getApplicationContext());
        AdContainer adContainer = cda_.getAdContainer();
        cda_.initAdContainer();

        // The placement becomes a zone key; the same key is stored on each profile below, and
        // AdWaterfall later reads it back through getZone for its first-request stats.
        String zone = AdStatsHelper.getPlacementKey(placementTypeType);
        // Fails early when the container, its zone list or the named zone is missing, since there
        // are then no profiles to load.
        if (adContainer == null || adContainer.getAdZoneList() == null || adContainer.getAdZoneList().getZoneByName(zone) == null) {
            ClogLogger.error(logTag, "Could not load zone or profiles");
            if (adContainer != null) {
                ClogLogger.warn(logTag, "adContainer " + adContainer.toString());
                InvestigationUtil.setWaterfallError(context, "Adcontainer is null");
            }
            if (adContainer != null && adContainer.getAdZoneList() != null) {
                ClogLogger.warn(logTag, "adContainer.getAdZoneList() " + adContainer.getAdZoneList().toString());
                InvestigationUtil.setWaterfallError(context, "Adzone list is null");
            }
            if (adContainer != null && adContainer.getAdZoneList() != null && adContainer.getAdZoneList().getZoneByName(zone) != null) {

                InvestigationUtil.setWaterfallError(context, "Ad zone is null");
                ClogLogger.warn(logTag, "adContainer.getAdZoneList().getZoneByName(zone) " + adContainer.getAdZoneList().getZoneByName(zone).toString());
            }

            if ((!Arrays.asList(AdResultSet.LoadedFrom.CARD_LIST).contains(loadedFrom))
                    || (!Arrays.asList(AdResultSet.LoadedFrom.LIVE_NEWS, AdResultSet.LoadedFrom.WEATHER).contains(loadedFrom))) {
                IntentUtil.sendFirebaseEventIfPossible(context, "waterfall_error_no_list", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
            }

            // Reports failure to the receiver as a null result, the same value the waterfall
            // delivers when it runs out of profiles, so the receiver sees both cases alike.
            update(null, null);
            return;
        }
        AdProfileList profiles = adContainer.getAdZoneList().getZoneByName(zone).getProfiles();


        AdZoneLoader adZoneLoader = new AdZoneLoader();
        // Registering before loadZone matters: the waterfall can finish synchronously, for example
        // when no profile has an ad loader, and an observer added later would miss that result.
        adZoneLoader.addObserver(this);

        for (AdProfileModel adProfileModel : profiles) {
            adProfileModel.setZone(zone);
        }


        adZoneLoader.loadZone(context, profiles, loadedFrom);

    }

    /**
     * Puts broadcastName as an extra on an AD_BROADCAST_EVENT intent and sends it through
     * LocalBroadcastManager, so only receivers registered in this process see it; a null context
     * sends nothing.
     */
    public static void sendAdBroadcast(Context context, String broadcastName) {
        if (context != null) {
            Intent intent = new Intent("AD_BROADCAST_EVENT");
            intent.putExtra("AD_BROADCAST_EVENT_EXTRA", broadcastName);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    @Override
    public synchronized void update(Observable o, Object arg) {
        ClogLogger.debug(logTag, "update: Adobserver updade");
        AdResultSet adResultSet = (AdResultSet) arg;

        resultListener.onAdResult(adResultSet);

    }

}
