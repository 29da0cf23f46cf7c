/*
 * Relays a zone load to a waterfall: loadZone builds an AdWaterfall over the given profiles,
 * subscribes to it and starts the first profile. Whatever the waterfall reports, including null
 * when no profile produced a result, is passed on unchanged to this loader's own observers.
 */
package com.calldorado.ad;

import android.content.Context;

import com.calldorado.ad.data_models.AdProfileList;

import java.util.Observable;
import java.util.Observer;

import unnamed.ClogLogger;

public class AdZoneLoader extends Observable implements Observer {
    private static final String logTag = "i8P";

    public AdZoneLoader() {
    }

    private void startLoad(Context context, AdProfileList profiles, AdResultSet.LoadedFrom loadedFrom) {
        AdWaterfall adWaterfall = new AdWaterfall(context, profiles, loadedFrom);
        // Subscribing before loadNextProfile is needed because the waterfall can report
        // synchronously, for example for a null or empty list.
        adWaterfall.addObserver(this);
        adWaterfall.loadNextProfile();
    }

    private void notifyZoneLoaded(AdResultSet adResultSet) {
        if (adResultSet != null) {
            ClogLogger.debug(logTag, "Zone loaded" + adResultSet.toString());
        } else {
            ClogLogger.debug(logTag, "adResultSet=" + adResultSet);
        }
        // Without setChanged, Observable would skip notifying observers, and the zone result would
        // never reach AdScreenObserver.
        setChanged();
        notifyObservers(adResultSet);
    }

    /**
     * @param context       The context
     * @param adProfileList List of profiles to check
     * @param loadedFrom    Where the load was requested from
     */
    public void loadZone(Context context, AdProfileList adProfileList, AdResultSet.LoadedFrom loadedFrom) {
        if (adProfileList != null)
            ClogLogger.debug(logTag, "adProfileModels.size() = " + adProfileList.size());
        else
            ClogLogger.debug(logTag, "adProfileModels=null");
        startLoad(context, adProfileList, loadedFrom);
    }

    @Override
    public synchronized void update(Observable o, Object arg) {
        notifyZoneLoaded((AdResultSet) arg);
    }
}
