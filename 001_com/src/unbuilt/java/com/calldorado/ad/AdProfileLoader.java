/*
 * Wraps one ad profile's loader and turns its success or failure callbacks into an AdResultSet
 * sent to Observable observers. The constructor gets the loader from AdLoaderFactory and registers
 * itself as its listener. load() marks the profile in transit and starts the request. onAdLoaded
 * and onAdFailed both lead to onLoadFinished, which stamps end time and status on the profile,
 * builds the result and notifies observers with it as the argument.
 */
package com.calldorado.ad;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.data_models.AdProfileModel;
import com.calldorado.configs.Configs;
import com.calldorado.util.IntentUtil;

import java.util.Arrays;
import java.util.Observable;

import unnamed.AdLoaderFactory;
import unnamed.AdStatus;
import unnamed.ClogLogger;
import unnamed.InvestigationUtil;

public class AdProfileLoader extends Observable implements BaseAdLoader.AdListener2 {

    private static final String TAG = "BHj";
    private final int priority;
    private Context context;
    private AdProfileModel profileModel;
    private AdLoader2 adLoader;
    private AdResultSet.LoadedFrom loadedFrom;
    private Configs configs;

    public AdProfileLoader(Context context, AdProfileModel profileModel,
                           int priority, AdResultSet.LoadedFrom loadedFrom) {
        this.context = context;
        this.profileModel = profileModel;
        this.priority = priority;
        this.loadedFrom = loadedFrom;
        AdLoaderFactory adLoaderFactory = new AdLoaderFactory(context, profileModel);
        configs = CalldoradoApplication.getInstance(context).getConfigs();
        adLoader = adLoaderFactory.getAdLoader();

        // When the factory returns null no listener is set; the failure is logged and stored for
        // investigation, and hasAdLoader lets callers check for this.
        if (hasAdLoader()) {
            adLoader.setAdListener(this);
        } else {
            ClogLogger.error(TAG, "adLoader==null - can't setup ad loading");
            InvestigationUtil.setWaterfallError(context, "the adloader is null");
        }
    }


    /**
     * Calls the loader directly, so it depends on hasAdLoader being true.
     */
    public void load() {
        if (profileModel != null) {
            profileModel.setRequestStatus(String.valueOf(AdStatus.IN_TRANSIT));
            profileModel.setRequestStarted(System.currentTimeMillis());
            adLoader.loadAd(context);
        } else {
            ClogLogger.warn(TAG, "load skipped, no model attached");
            // The provider-load event is sent for every origin except CARD_LIST, LIVE_NEWS and
            // WEATHER.
            if (!Arrays.asList(AdResultSet.LoadedFrom.CARD_LIST).contains(loadedFrom) &&
            !Arrays.asList(  AdResultSet.LoadedFrom.LIVE_NEWS,
                                    AdResultSet.LoadedFrom.WEATHER).contains(loadedFrom)) {
                IntentUtil.sendFirebaseEventIfPossible(context, "waterfall_error_provider_load_invalid",
                        IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics,
                        profileModel == null ? "" : profileModel.getAdUnitId());
            }
            InvestigationUtil.setWaterfallError(context, "adprofilemodel is null, ad load skipped");
        }
    }

    public boolean hasAdLoader() {
        return adLoader != null;
    }


    public void onLoadFinished(boolean success, String cause) {
        if (profileModel != null) {
            profileModel.setRequestEnded(System.currentTimeMillis());
        }
        // Without setChanged, Observable.notifyObservers below would do nothing.
        setChanged();
        ClogLogger.debug(TAG, "loadFinished result: " + success);
        // Failed results get priority 50 instead of this loader's priority; a profile with
        // priority 3 yields 3 on success and 50 on failure, so failures sort after any priority
        // below 50.
        AdResultSet adResultSet =
                new AdResultSet(adLoader, success, System.currentTimeMillis(),
                        success ? priority : 50, profileModel, loadedFrom);

        if (profileModel != null) {
            profileModel.setDidSendRequest(true);
        }
        if (!success) {
            adResultSet.setNoFillCause(cause);
            if (profileModel != null) {
                // The stored status takes the form of the FAILED value, an equals sign and the
                // cause.
                profileModel.setRequestStatus(AdStatus.FAILED + "=" + cause);
            }
        } else {
            if (profileModel != null) {
                profileModel.setRequestStatus(String.valueOf(AdStatus.SUCCESS));
            }
        }
        // In debug mode, the result travels as a Serializable extra in a local broadcast.
        if (configs.getDebugConfig().isDebugMode()) {
            Intent intent = new Intent("AD_DEBUG_BROADCAST_ACTION");
            intent.putExtra("AD_DEBUG_BROADCAST_EXTRA", adResultSet);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        // Each observer receives the AdResultSet as its update argument.
        notifyObservers(adResultSet);
    }


    @Override
    public void onAdLoaded() {
        ClogLogger.debug(TAG, "onAdSuccess");
        onLoadFinished(true, null);
    }

    @Override
    public void onAdFailed(String cause) {
        ClogLogger.debug(TAG, "onAdFailed");
        onLoadFinished(false, cause);
    }
}
