/*
 * Works out how the app was installed from the Play install referrer and the advertising ID, and
 * caches both in the shared configs. checkReferrer is the entry point. It starts an advertising-ID
 * lookup, plus an install-referrer connection when no referrer is stored yet, and whichever async
 * callback finds the data it needs notifies the ReferralListener. isOrganicUser and
 * isInvalidReferrer judge the stored referrer by substring matching, and the listener form of
 * isOrganicUser runs checkReferrer first. A newly read referrer also triggers an organic or
 * campaign stats event and a history capture.
 */
package com.calldorado.util;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.appvestor.android.stats.CalldoradoStats;
import com.appvestor.logging.sdk.ALog;
import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.util.history.HistoryUtil;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import com.calldorado.ad.AdUtils;

/**
 * This class is used for checking if the user is an organic user or if the user arrived through a
 * campaign
 */
public class CampaignUtil
{

    private static final String TAG = "CampaignUtil";

    //used for checking if the user is organic user or not.
    public static final String ORGANIC_REFERRAL_KEY = "utm_medium=organic";
    //used for checking if the user arrived from a valid campaign or if its arrived from am invalid one
    public final static String VALID_CAMPAIGN_REFERRAL_KEY = "gclid";

    /**
     * Locked and unlocked only inside checkReferrer's synchronous body, so the async callbacks it
     * starts are not covered by it.
     */
    public static Lock lock = new ReentrantLock();

    /**
     * The referral passed to the lambda is ignored; the answer is recomputed from the stored
     * referrer once checkReferrer reports. A null listener skips the whole check, so nothing is
     * fetched.
     */
    public static void isOrganicUser(Context context, Calldorado.OrganicListener organicListener)
    {
        if (organicListener != null) {
            ReferralListener referralListener = referral -> organicListener.isUserOrganic(isOrganicUser(context));
            checkReferrer(context, referralListener);
        }
    }

    /**
     * Check if the user is organic or not.
     * The user is organic only when the stored referrer string contains utm_medium=organic.
     */
    public static boolean isOrganicUser(Context context)
    {
        // A null or empty stored referrer counts as not organic. Example:
        // "utm_source=x&utm_medium=organic" gives true, "utm_medium=cpc" gives false.
        boolean isOrganic = false;
        Configs cfg = CalldoradoApplication.getInstance(context).getConfigs();
        if (!TextUtils.isEmpty(cfg.getCommunicationConfig().getGooglePlayReferral())) {
            if (cfg.getCommunicationConfig().getGooglePlayReferral().contains(ORGANIC_REFERRAL_KEY)) {
                isOrganic = true;
            }
        }

        return isOrganic;
    }

    /**
     * True when no referrer is stored or the stored one lacks "gclid". For example,
     * "gclid=abc&utm_medium=cpc" gives false and "utm_medium=cpc" gives true. This test is
     * independent of the organic test, so a referrer can pass or fail both.
     */
    public static boolean isInvalidReferrer(Context context)
    {
        Configs cfg = CalldoradoApplication.getInstance(context).getConfigs();
        if (!TextUtils.isEmpty(cfg.getCommunicationConfig().getGooglePlayReferral())) {
            if (!cfg.getCommunicationConfig().getGooglePlayReferral().contains(VALID_CAMPAIGN_REFERRAL_KEY)) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Holds both the class monitor and the static lock, released at the end. The listener fires
     * from whichever async callback finds both the referrer and the advertising ID stored, or from
     * the referrer callback when no referrer was stored. With a
     * null listener and a stored referrer, nothing is fetched.
     */
    public static synchronized void checkReferrer(final Context context, final ReferralListener referralListener)
    {
        lock.lock();
        final Configs cfg = CalldoradoApplication.getInstance(context).getConfigs();

        ALog.INSTANCE.d(TAG,
                "checkReferrer sent: " + cfg.getCommunicationConfig().isGooglePlayReferralSent() + ", referral: "
                        + cfg.getCommunicationConfig().getGooglePlayReferral() + ", Advertisement ID: " + cfg.getAdConfig().getAdvertisingId());
        // No stored referrer means both values are fetched. The ad task gets the listener only
        // when the advertising ID is also missing; otherwise only the referrer callback can notify
        // it.
        if (TextUtils.isEmpty(cfg.getCommunicationConfig().getGooglePlayReferral())) {
            if (TextUtils.isEmpty(cfg.getAdConfig().getAdvertisingId())) {
                executeAdvertisementTask(context, referralListener);
            } else {
                executeAdvertisementTask(context, null);
            }
            getInstallReferrer(context, referralListener);
        } else if (referralListener != null) {
            if (TextUtils.isEmpty(cfg.getAdConfig().getAdvertisingId())) {
                executeAdvertisementTask(context, referralListener);
            } else {
                referralListener.onReferralResponse(cfg.getCommunicationConfig().getGooglePlayReferral());
                executeAdvertisementTask(context, null);
            }
        }
        lock.unlock();

    }

    /**
     * Stores the loaded ID and sets advertising on exactly when limit-ad-tracking is off. A null
     * adInfo leaves both stored values unchanged but still reaches the listener check below.
     */
    private static void executeAdvertisementTask(final Context context, final ReferralListener referralListener)
    {
        ALog.INSTANCE.d(TAG, "executeAdvertisementTask()");
        final Configs cfg = CalldoradoApplication.getInstance(context).getConfigs();
        AdUtils.loadAdvertisingId(context, adInfo -> {
            if (adInfo != null) {
                cfg.getAdConfig().setAdvertisingId(adInfo.getId());
                cfg.getAdConfig().setAdvertisingOn(!adInfo.isLimitAdTrackingEnabled());

                ALog.INSTANCE.v(TAG, "getAdvertisingID = " + cfg.getAdConfig().getAdvertisingId());
                ALog.INSTANCE.v(TAG, "getAdvertisingON = " + cfg.getAdConfig().isAdvertisingOn());
            } else {
                ALog.INSTANCE.v(TAG, "AdvertisingIdClient.Info = null");
            }

            ALog.INSTANCE.d(TAG, "cfg.getGooglePlayReferral() = " + cfg.getCommunicationConfig().getGooglePlayReferral());

            // The listener fires here only if a referrer is stored by the time the ID lookup
            // returns. Otherwise the referrer callback is the one that can report.
            if (referralListener != null && !TextUtils.isEmpty(cfg.getCommunicationConfig().getGooglePlayReferral())) {
                referralListener.onReferralResponse(cfg.getCommunicationConfig().getGooglePlayReferral());
            }
            return null;
        });
    }


    /**
     * Receives the stored referrer string, which may be null or empty when the install-referrer
     * callbacks deliver it.
     */
    public interface ReferralListener
    {
        void onReferralResponse(String referral);
    }

    /**
     * Builds a fresh client per call. Only the OK response stores a new referrer; every other code
     * just logs and leaves the stored value as it was.
     */
    private static synchronized void getInstallReferrer(final Context context, final ReferralListener referralListener)
    {
        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
        ALog.INSTANCE.d(Util.TAG, "getInstallReferrer: Lets try to get the referral " + referrerClient);
        referrerClient.startConnection(new InstallReferrerStateListener()
        {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode)
            {
                String value;
                final Configs cfg = CalldoradoApplication.getInstance(context).getConfigs();

                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try {
                            ALog.INSTANCE.d(Util.TAG, "InstallReferrer service connected");

                            // If this throws RemoteException, nothing is stored and endConnection
                            // is skipped, but the history capture below still runs.
                            value = referrerClient.getInstallReferrer().getInstallReferrer();

                            cfg.getCommunicationConfig().setGooglePlayReferral(value);

                            DeviceUtil.isEmulator();
                            // The organic test is checked first. A referrer that is neither
                            // organic nor contains "gclid" sends no event at all.
                            if (isOrganicUser(context)) {
                                CalldoradoStats.dispatchCDOEvent(context, "user_organic");
                            } else {
                                if (!isInvalidReferrer(context)) {
                                    CalldoradoStats.dispatchCDOEvent(context, "user_campaign");
                                }
                            }

                            referrerClient.endConnection();
                            ALog.INSTANCE.d(Util.TAG, "ReferrerTrack value = " + value);

                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        HistoryUtil.captureHistory(context);
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        ALog.INSTANCE.w(Util.TAG, "InstallReferrer not supported");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        ALog.INSTANCE.w(Util.TAG, "Unable to connect to the referrer service");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR:
                        ALog.INSTANCE.w(Util.TAG,
                                "InstallReferrer - General errors caused by incorrect usage");
                        break;
                    default:
                        ALog.INSTANCE.w(Util.TAG, "responseCode not found for InstallReferrer service");
                        break;
                }
                // Runs for every response code. If the advertising ID is still unknown and a
                // referrer was stored, the ad task is left to notify the listener instead.
                final Configs cfg2 = CalldoradoApplication.getInstance(context).getConfigs();
                ALog.INSTANCE.d(TAG, "cfg.getAdvertisingID() = " + cfg2.getAdConfig().getAdvertisingId());
                // Example: with the ID empty and "gclid=1" stored, no call is made here. With the
                // ID empty and no referrer stored, the listener receives that empty value.
                if (referralListener != null && (!TextUtils.isEmpty(cfg2.getAdConfig().getAdvertisingId())
                        || TextUtils.isEmpty(cfg2.getCommunicationConfig().getGooglePlayReferral()))) {
                    referralListener.onReferralResponse(cfg2.getCommunicationConfig().getGooglePlayReferral());
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected()
            {
                // After a disconnect the listener gets whatever referrer is currently stored,
                // which may be null or empty.
                if (referralListener != null) {
                    Configs cfg = CalldoradoApplication.getInstance(context).getConfigs();
                    referralListener.onReferralResponse(cfg.getCommunicationConfig().getGooglePlayReferral());
                }
            }
        });
    }
}
