/*
 * Abstract Service base that fetches the configs and creates an AdServiceLoader in onCreate. Its
 * remaining fields hold request, success and error counters, an attempt limit of 2 and an origin
 * that defaults to RECOVERED.
 */
package com.calldorado.ad;

import android.app.Service;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;

import unnamed.AdLoadingHelper;
import unnamed.AdServiceLoader;

public abstract class BaseAdLoadingService extends Service {

    private Configs configs;

    private AdServiceLoader loader;
    private AdLoadingHelper helper = new AdLoadingHelper();
    private AdResultSet.LoadedFrom loadedFrom = AdResultSet.LoadedFrom.RECOVERED;

    private int requestCount = 0;
    private int successCount = 0;
    private int errorCount = 0;
    private int maxAttempts = 2;
    private boolean started = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Read after super.onCreate(), using the service itself as the context.
        configs = CalldoradoApplication.getInstance(this).getConfigs();
        loader = new AdServiceLoader();

    }


}
