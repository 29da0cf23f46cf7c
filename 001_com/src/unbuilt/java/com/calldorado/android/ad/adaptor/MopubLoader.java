/*
 * Wraps a MoPub banner view as a BaseAdLoader. setup creates the view with auto-refresh off and
 * attaches a listener that turns banner callbacks into AdEvent notifications and listener calls.
 * requestAd attaches the location and a keyword string built from gender, age and marital status,
 * then starts the load. getAdView returns the same view, so setup must run before requestAd or
 * getAdView, or bannerView is null. The adFailed flag limits the failure callback and the load
 * exception to a single report until setup runs again.
 */
package com.calldorado.android.ad.adaptor;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.view.ViewGroup;

import core.AdEvent;
import core.AllInOneSetting;
import core.BaseAdLoader;
import core.DebugLog;
import core.UserInfoUtils;
import core.AdProfile;

import com.calldorado.android.CalldoradoApplication;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class MopubLoader extends BaseAdLoader {
    private final String TAG = MopubLoader.class.getSimpleName();
    public static int loaderVersion = 52;
    private MoPubView bannerView;
    private boolean adFailed = false;

    public MopubLoader(Context context, AdProfile adProfile) {
        super(context, adProfile);
        networkName = "mopub";

    }

    @Override
    public void setup() {
        // Resets the once-only failure flag, because each setup creates a fresh view.
        adFailed = false;

        bannerView = new MoPubView(context);
        // In test mode a fixed ad unit id string replaces the profile's id.
        if (adProfile.isTestMode()) {
            bannerView.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID");
        } else {
            bannerView.setAdUnitId(adProfile.getAdUnitId());
        }
        // With auto-refresh off, each ad comes only from an explicit requestAd call.
        bannerView.setAutorefreshEnabled(false);

        bannerView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView banner) {
                DebugLog.debug(TAG, "onAdLoaded  " + Thread.currentThread());
                notifyAdEvent(context, AdEvent.LOADED, "mopub");
                listener.onAdLoaded();
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                DebugLog.error(TAG, "onAdFailed  " + Thread.currentThread());

                DebugLog.debug(TAG, "onAdFailed errorCode = " + errorCode.name());

                // Only the first failure from either the callback or the load exception is
                // reported.
                if (!adFailed) {
                    notifyAdEvent(context, AdEvent.FAILED, "mopub");

                    if (errorCode != null) {
                        listener.onAdFailed(errorCode.toString());
                    } else {
                        listener.onAdFailed("MoPubErrorCode is null");
                    }
                    adFailed = true;
                }

            }

            @Override
            public void onBannerClicked(MoPubView banner) {
                DebugLog.error(TAG, "onAdClicked  " + Thread.currentThread());
                trackClick(banner.getContext(), "mopub");
                reportClick(context,"Mopub");

            }

            @Override
            public void onBannerExpanded(MoPubView banner) {
                DebugLog.debug(TAG, "onAdExpanded");
                notifyAdEvent(context, AdEvent.EXPANDED, "mopub");
            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {
                DebugLog.debug(TAG, "onAdCollapsed");
                notifyAdEvent(context, AdEvent.COLLAPSED, "mopub");
            }
        });

    }


    @Override
    public void requestAd(Context context) {
        DebugLog.error(TAG, "requestAd  " + Thread.currentThread());

        Location location = UserInfoUtils.getLocation(context);
        if (location != null) {
            bannerView.setLocation(location);
        }

        // Built as comma-separated key:value pairs. For example, a male user aged 30 with no
        // marital status gives "m_gender:m,m_age:30", and a user with only an age gives
        // "m_age:30".
        String keywords = "";
        String genderString = null;
        AllInOneSetting allInOneSetting = CalldoradoApplication.getInstance(context).getConfig().getSetting("allInOne");
        if (allInOneSetting != null) {
            genderString = allInOneSetting.gender;

        }
        if (!TextUtils.isEmpty(genderString)) {

            String gender = "";
            if (genderString.equals("male")) {
                gender = "m";
            } else if (genderString.equals("female")) {
                gender = "f";
            }

            // A gender other than "male" or "female" adds no gender key.
            if (!gender.isEmpty()) {
                keywords = "m_gender:" + gender;
            }
        }

        // The setting is read again, and a null result skips birth-date parsing, leaving the age
        // at whatever parseAge returns for null.
        allInOneSetting = CalldoradoApplication.getInstance(context).getConfig().getSetting("allInOne");

        int age = UserInfoUtils.parseAge(allInOneSetting != null ? UserInfoUtils.parseBirthDate(allInOneSetting.birthDate) : null);
        // -1 means no usable age, so no age key is added.
        if (age != -1) {
            if (!keywords.isEmpty()) {
                keywords += ",m_age:" + String.valueOf(age);
            } else {
                keywords = "m_age:" + String.valueOf(age);
            }
        }


        String marital = UserInfoUtils.getMaritalStatus(context);
        if (!TextUtils.isEmpty(marital)) {
            if (!keywords.isEmpty()) {
                keywords += ",m_marital:" + marital;
            } else {
                keywords = "m_marital:" + marital;
            }
        }

        // Keywords are set only when at least one pair was built, so an earlier keyword string on
        // the view stays in place otherwise.
        if (!keywords.isEmpty()) {
            bannerView.setKeywords(keywords);
        }

        try {
            // loadAd returns before the ad arrives; the result comes through the banner listener.
            bannerView.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, "onAdFailed " + e.getMessage());
            if (listener != null && !adFailed) {
                notifyAdEvent(context, AdEvent.FAILED, "mopub");

                listener.onAdFailed(e.getMessage());
                adFailed = true;
            }
        }
    }

    @Override
    public ViewGroup getAdView() {
        DebugLog.error(TAG, "getAdView  " + Thread.currentThread());

        return bannerView;
    }
}
