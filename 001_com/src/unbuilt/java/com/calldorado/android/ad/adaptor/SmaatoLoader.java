/*
 * Wraps a Smaato banner view as a BaseAdLoader. setup parses numeric ad space and publisher ids,
 * chooses the ad dimension, turns off scaling and auto-reload, and attaches listeners for received
 * ads and landing-page events. requestAd fills user settings (location, gender, age, keywords),
 * starts an asynchronous load and sets the view's layout height. Closing the landing page hides
 * the view, and getAdView makes it visible again. Unlike the other loaders, failures here carry no
 * once-only flag, so every failure is reported.
 */
package com.calldorado.android.ad.adaptor;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import core.AdEvent;
import core.AllInOneSetting;
import core.BaseAdLoader;
import core.DimensionUtils;
import core.DebugLog;
import core.TrackingLogger;
import core.UserInfoUtils;
import core.AdProfile;

import com.calldorado.android.CalldoradoApplication;
import com.smaato.soma.AdDimension;
import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.BannerStateListener;
import com.smaato.soma.BannerView;
import com.smaato.soma.BaseView;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.bannerutilities.constant.BannerStatus;
import com.smaato.soma.exception.AdReceiveFailed;
import com.smaato.soma.exception.ClosingLandingPageFailed;
import com.smaato.soma.internal.requests.settings.UserSettings;

public class SmaatoLoader extends BaseAdLoader {
    public static int loaderVersion = 1;

    private final String TAG = SmaatoLoader.class.getSimpleName();
    private BannerView bannerView;

    public SmaatoLoader(Context context, AdProfile adProfile) {
        super(context, adProfile);
        networkName = "smaato";

    }

    @Override
    public void setup() {
        bannerView = new BannerView(context);
        // Only the non-test path parses the profile's strings; in test mode both ids keep these
        // initial values.
        long adSpaceId = 0;
        long publisherId = 0;
        try {
            if (!adProfile.isTestMode()) {
                adSpaceId = Long.parseLong(adProfile.getAdUnitId());
                publisherId = Long.parseLong(adProfile.getPublisherId());
            } else {

                DebugLog.info(TAG, "Using fixed adunitid and publisherid");
            }
        } catch (NumberFormatException e) {
            TrackingLogger.error(context, "SmaatoLoader", "setup()", e.toString());
            DebugLog.error(TAG, "AdUnitId: " + adProfile.getAdUnitId() + ",      publisherId: " + adProfile.getPublisherId());
            DebugLog.error(TAG, "onAdFailed " + e.getMessage());
            notifyAdEvent(context, AdEvent.FAILED, "smaato");
            listener.onAdFailed(e.getMessage());
            e.printStackTrace();
            return;
        }
        DebugLog.error(TAG, "adSpaceId: " + adSpaceId + ", publisherId: " + publisherId);
        bannerView.getAdSettings().setAdspaceId(adSpaceId);
        bannerView.getAdSettings().setPublisherId(publisherId);

        String adDimension = adProfile.getAdDimension();
        // A switch on a null String throws, so null or empty is replaced by a space, which falls
        // to the default case.
        if (adDimension == null || adDimension.length() == 0) {
            adDimension = " ";
        }
        switch (adDimension) {
            case "MEDIUMRECTANGLE":
                bannerView.getAdSettings().setAdDimension(AdDimension.MEDIUMRECTANGLE);
                break;
            case "WIDESKYSCRAPER":
                bannerView.getAdSettings().setAdDimension(AdDimension.WIDESKYSCRAPER);
                break;
            case "INTERSTITIAL_PORTRAIT":
                bannerView.getAdSettings().setAdDimension(AdDimension.INTERSTITIAL_PORTRAIT);
                break;
            case "INTERSTITIAL_LANDSCAPE":
                bannerView.getAdSettings().setAdDimension(AdDimension.INTERSTITIAL_LANDSCAPE);
                break;
            case "LEADERBOARD":
                bannerView.getAdSettings().setAdDimension(AdDimension.LEADERBOARD);
                break;
            case "NOT_SET":
                bannerView.getAdSettings().setAdDimension(AdDimension.NOT_SET);
                break;
            case "SKYSCRAPER":
                bannerView.getAdSettings().setAdDimension(AdDimension.SKYSCRAPER);
                break;
            case "DEFAULT":
                bannerView.getAdSettings().setAdDimension(AdDimension.DEFAULT);
                break;
            // Matching is exact and case-sensitive, so any other name, such as "mediumrectangle",
            // becomes MEDIUMRECTANGLE.
            default:
                bannerView.getAdSettings().setAdDimension(AdDimension.MEDIUMRECTANGLE);
                break;
        }

        bannerView.setBackgroundColor(Color.TRANSPARENT);

        bannerView.setScalingEnabled(false);
        // Auto-reload is off, so a new banner loads only through requestAd.
        bannerView.setAutoReloadEnabled(false);


        bannerView.addAdListener(new AdListenerInterface() {

            @Override
            public void onReceiveAd(AdDownloaderInterface adDownloader, ReceivedBannerInterface banner) throws AdReceiveFailed {
                // loaded is set on every received banner, whether it succeeded or failed.
                if (!loaded) {
                    loaded = true;
                }
                // Any non-SUCCESS status is reported as a failure with the banner's own error
                // message, on every occurrence.
                if (banner.getStatus() == BannerStatus.SUCCESS) {
                    DebugLog.error(TAG, "onAdLoaded on thread = " + Thread.currentThread());
                    notifyAdEvent(context, AdEvent.LOADED, "smaato");
                    listener.onAdLoaded();

                } else {
                    DebugLog.warning(TAG, "onAdFailed \n"
                            + "Banner.getErrorCode() = " + banner.getErrorMessage() + "\n"
                            + "Status = " + banner.getStatus());
                    notifyAdEvent(context, AdEvent.FAILED, "smaato");
                    listener.onAdFailed(banner.getErrorMessage());

                }


            }
        });

        bannerView.setBannerStateListener(new BannerStateListener() {

            @Override
            public void onWillOpenLandingPage(BaseView arg0) {
                DebugLog.error(TAG, "onAdClicked" + Thread.currentThread());

                trackClick(bannerView.getContext(), "smaato");

                reportClick(context,"Smaato");

            }

            @Override
            public void onWillCloseLandingPage(BaseView arg0) throws ClosingLandingPageFailed {
                DebugLog.error(TAG, "onAdClosed" + Thread.currentThread());
                notifyAdEvent(context, AdEvent.LANDING_PAGE_CLOSED, "smaato");

                // The view is hidden once the landing page closes and stays hidden until getAdView
                // is called again.
                if (bannerView != null) {
                    bannerView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void requestAd(Context context) {
        DebugLog.error(TAG, "requestAd  " + Thread.currentThread());

        Location location = UserInfoUtils.getLocation(context);
        if (location != null) {
            bannerView.getUserSettings().setLatitude(location.getLatitude());
            bannerView.getUserSettings().setLongitude(location.getLongitude());
        } else {
            // With no stored location, the view is allowed to update the location itself.
            bannerView.setLocationUpdateEnabled(true);
        }

        String genderString = null;
        AllInOneSetting allInOneSetting = CalldoradoApplication.getInstance(context).getConfig().getSetting("allInOne");
        if (allInOneSetting != null) {
            genderString = allInOneSetting.gender;
        }

        if (!TextUtils.isEmpty(genderString)) {

            // A gender other than "male" or "female" is sent as UNSET; a null or empty gender
            // sends nothing.
            UserSettings.Gender gender = UserSettings.Gender.UNSET;
            if (genderString.equals("male")) {
                gender = UserSettings.Gender.MALE;
            } else if (genderString.equals("female")) {
                gender = UserSettings.Gender.FEMALE;
            }
            bannerView.getUserSettings().setUserGender(gender);

        }

        allInOneSetting = CalldoradoApplication.getInstance(context).getConfig().getSetting("allInOne");

        // The setting is read again, and -1 from parseAge leaves the age unset.
        int age = UserInfoUtils.parseAge(allInOneSetting != null ? UserInfoUtils.parseBirthDate(allInOneSetting.birthDate) : null);
        if (age != -1) {
            bannerView.getUserSettings().setAge(age);
        }


        String keywords = null;
        allInOneSetting = CalldoradoApplication.getInstance(context).getConfig().getSetting("allInOne");
        if (allInOneSetting != null) {
            keywords = allInOneSetting.keywords;
        }
        // The keyword string from the setting is passed unchanged; null or empty skips it.
        if (!TextUtils.isEmpty(keywords)) {
            bannerView.getUserSettings().setKeywordList(keywords);
        }

        try {
            // The load runs asynchronously, and its result arrives through the AdListenerInterface
            // registered in setup.
            bannerView.asyncLoadNewBanner();

            int bannerWidth = bannerView.getAdSettings().getBannerWidth();
            int bannerHeight = bannerView.getAdSettings().getBannerHeight();

            DebugLog.error(TAG, "bannerHeight = " + bannerHeight + ",     bannerWidth = " + bannerWidth);

            // The height from the ad settings goes through DimensionUtils.dpToPx to set the layout
            // height, while the width wraps content; bannerWidth is only logged.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DimensionUtils.dpToPx(bannerHeight, context));
            bannerView.setLayoutParams(params);
        } catch (Exception e) {
            TrackingLogger.error(context, "SmaatoLoader", "requestAd()", e.toString());
            e.printStackTrace();
            DebugLog.error(TAG, "onAdFailed " + e.getMessage());
            notifyAdEvent(context, AdEvent.FAILED, "smaato");
            listener.onAdFailed(e.getMessage());
        }
    }

    @Override
    public ViewGroup getAdView() {
        DebugLog.error(TAG, "getAdView  " + Thread.currentThread());
        // Undoes the hiding applied when a landing page closes, so a view handed out again is
        // shown.
        if (bannerView != null) {
            bannerView.setVisibility(View.VISIBLE);
        }

        return bannerView;
    }
}
