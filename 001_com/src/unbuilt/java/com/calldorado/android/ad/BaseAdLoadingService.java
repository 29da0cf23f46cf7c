/*
 * Abstract Service base that declares only private load-tracking state: a retry limit, an
 * AdBuffer, a trigger defaulting to RECOVERED, counters and a paused flag.
 */
package com.calldorado.android.ad;

import android.app.Service;

import core.AdBuffer;

public abstract class BaseAdLoadingService extends Service {
    public static final String TAG = BaseAdLoadingService.class.getSimpleName();
    private int maxRetries = 2;
    private AdBuffer loadState = new AdBuffer();
    private AdResultSet.LoadTrigger loadTrigger = AdResultSet.LoadTrigger.RECOVERED;
    private int pendingLoads = 0;
    private int failedLoads = 0;
    private int activeWaterfalls = 0;
    private boolean paused = false;

}
