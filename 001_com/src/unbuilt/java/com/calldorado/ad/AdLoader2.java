/*
 * Base class for one ad provider's loader in the ad waterfall. A subclass supplies loadAd,
 * isLoaded and getAdView, and fills providerName and adContainer. The constructor keeps the
 * context and ad profile used by the rest of the class. Click and waterfall broadcasts pass
 * through to BaseAdLoader, which forwards them to StatsReceiver. sendAdEventReport builds a
 * StatsRequestPayload from app config and package info, then hands it to the inherited sendReport,
 * but only when custom reporting is enabled in the ad config.
 */
package com.calldorado.ad;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.data_models.AdProfileModel;
import com.calldorado.configs.Configs;
import com.calldorado.ui.debug_dialog_items.DebugActivity;
import com.calldorado.util.IntentUtil;

import unnamed.AdEvent;
import unnamed.ClogLogger;
import unnamed.StatsRequestPayload;

public abstract class AdLoader2 extends BaseAdLoader {


    // Providers current state
    protected boolean responded = false;  // Whether the provider has responded
    protected Context context;
    protected AdProfileModel adProfile;
    protected AdContainer adContainer;
    protected String providerName;

    /**
     * Only the context and profile are set here, so getProviderName and the providerName and
     * adContainer parts of toString read null until those fields are assigned.
     */
    public AdLoader2(Context c, AdProfileModel profile) {
        context = c;
        adProfile = profile;
    }

    public AdProfileModel getAdProfile() {
        return adProfile;
    }
    public AdListener2 getAdListener() {
        return adListener;
    }


    // Starts loading an ad
    public abstract void loadAd(Context c);

    // Is the ad response a fill?
    public abstract boolean isLoaded();

    // Releases provider resources; does nothing by default
    public void onDestroy() {
    }


    // View holding the loaded ad
    public abstract ViewGroup getAdView();

    /**
     * The override does nothing but widen the base method from protected to public, so code
     * outside this package can call it. The work is still the base's forward to StatsReceiver.
     */
    @Override
    public void broadcastWaterfallEvent(Context context, AdProfileModel adProfileModel, String currentState, String placementKey) {
        super.broadcastWaterfallEvent(context, adProfileModel, currentState, placementKey);
    }

    /**
     * This widens click broadcasting to public in the same way. The base method still fires the
     * click listener after it broadcasts.
     */
    @Override
    public void broadcastAdClick(Context context, AdProfileModel adProfileModel, String
            currentAdProfile, String placementKey, String uiType) {
        super.broadcastAdClick(context, adProfileModel, currentAdProfile, placementKey, uiType);
    }

    public String getProviderName() {
        return providerName;
    }

    /**
     * Guards against a null profile so callers get null instead of an exception. toString uses the
     * same guard.
     */
    public String getAdUnitId() {
        return adProfile == null ? null : adProfile.getAdUnitId();
    }

    @Override
    public String toString() {
        return "AdLoader{" +
                "isIncoming=" + isIncoming +
                ", isBusiness=" + isBusiness +
                ", isInContacts=" + isInContacts +
                ", response=" + responded +
                ", providerName='" + providerName + '\'' +
                ", adUnitId='" + (adProfile == null ? null : adProfile.getAdUnitId()) + '\'' +
                ", adContainer=" + adContainer +
                '}';
    }


    /**
     * The label comes from the providerName parameter, not the field. A provider argument of "dfp"
     * gives the label "clicked_dfp", and a null argument gives "clicked_null".
     */
    public void logClickEvent(Context c, String providerName) {
        IntentUtil.sendFirebaseEventIfPossible(c, "ad_clicked", IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, "clicked_" + providerName);

    }

    /**
     * Opens DebugActivity with three extras: the tab value 5, the current time in milliseconds,
     * and the given provider string.
     */
    public void openDebugDeeplink(Context context, String mProviderString) {

        Intent intent = new Intent(context, DebugActivity.class);
        intent.putExtra("DEEPLINK_TAB_KEY", 5);
        intent.putExtra("DEEPLINK_TIMESTAMP_KEY", System.currentTimeMillis());
        intent.putExtra("DEEPLINK_PROVIDER_FAIL_KEY", mProviderString);
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity. Starting an
        // activity from an application or service context without it throws. CLEAR_TOP reuses an
        // existing DebugActivity instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                Intent.FLAG_FROM_BACKGROUND);
        context.startActivity(intent);
    }

    /**
     * Reads the shared application instance from the stored context field, not from a parameter.
     * If called before a context is set, this fails.
     */
    public void sendAdEventReport(AdEvent adEvent) {
        CalldoradoApplication app = CalldoradoApplication.getInstance(this.context);
        Configs configs = app.getConfigs();

        if (configs.getAdConfig().isCustomReportingEnabled()) {
            String appVersion = null;
            String appId = null;

            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // Concatenating with "" turns a null versionName into the text "null". If the
                // package lookup throws, appVersion stays null.
                appVersion = pInfo.versionName + "";

                ClogLogger.debug(TAG, "appVersion = " + appVersion);
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }

            try {
                // The second package lookup supplies the package name as the app id. A failure
                // here leaves appId null without affecting appVersion.
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                appId = pInfo.packageName + "";

                ClogLogger.debug(TAG, "appId = " + appId);
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }
            StatsRequestPayload statsRequestPayload = new StatsRequestPayload(configs.getClientConfig().getClientId(), app.getSessionId(), appVersion,
                    adEvent, app.getVersionCode(context), appId);
            sendReport(context, statsRequestPayload);

        } else {
            ClogLogger.debug(TAG, "Custom reporting disabled");
        }
    }
}
