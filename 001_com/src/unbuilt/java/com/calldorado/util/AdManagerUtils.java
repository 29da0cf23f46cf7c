/*
 * Turns loaded native ads from Google Ad Manager and AppLovin MAX into inflated views, picking one
 * of four layouts from the ad media's aspect ratio. Both methods round the ratio to three decimals
 * and map it to the same ranges: 1.3 for [1.201, 1.4], 1 for [0.7, 1.2], 0.5 for [0.001, 0.699],
 * and the 1.91 layout for everything else. Each method then sets the rounded ratio as the media
 * container's ConstraintLayout dimension ratio, so the media area keeps the ad's shape. The Ad
 * Manager path binds assets by hand, while the AppLovin path hands view ids to the SDK's binder.
 */
package com.calldorado.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.calldorado.android.R;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import unnamed.ClogLogger;

public class AdManagerUtils {

    public static final String TAG = "AdManagerUtils";

    /**
     * Builds an Ad Manager native ad view sized to the ad's media. The ratio stays 0 when there is
     * no media content or reading it throws, which falls through to the default 1.91 layout.
     */
    public static View getDynamicGamAdView(LayoutInflater layoutInflater, NativeAd ad) {
        double adRatio = 0;
        try {
            MediaContent mediaContent = ad.getMediaContent();
            if (mediaContent != null) {

                // Rounding to three decimals makes every ratio a multiple of 0.001, so none lands
                // in the gaps between ranges such as 1.2 to 1.201. For example, 4:3 media gives
                // 1.3333, which rounds to 1.333 and picks the 1.3 layout.
                adRatio = Math.round(mediaContent.getAspectRatio() * 1000.0) / 1000.0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ClogLogger.debug(TAG, "setGamAd: rounded ratio = " + adRatio);
        int layoutToInflate;
        // Worked cases: 16:9 gives 1.778, above 1.4, so it gets the default layout. 9:16 gives
        // 0.563 and picks the 0.5 layout. A square gives 1.0 and picks layout 1.
        if (adRatio >= 1.201 && adRatio <= 1.4) {
            layoutToInflate = R.layout.cdo_gam_native_custom_ad_view_1_3;
            ClogLogger.debug(TAG, "getDynamicAdViewFromRation: template 1.3");
        } else if (adRatio >= 0.7 && adRatio <= 1.2) {
            layoutToInflate = R.layout.cdo_gam_native_custom_ad_view_1;
            ClogLogger.debug(TAG, "getDynamicAdViewFromRation: template 1");
        } else if (adRatio >= 0.001 && adRatio <= 0.699) {
            layoutToInflate = R.layout.cdo_gam_native_custom_ad_view_0_5;
            ClogLogger.debug(TAG, "getDynamicAdViewFromRation: template 0.5");
        } else {
            layoutToInflate = R.layout.cdo_gam_native_custom_ad_view_1_91;
            ClogLogger.debug(TAG, "getDynamicAdViewFromRation: template default, 1.91");
        }
        // Inflating with no parent leaves layout params from the root unapplied; the caller
        // attaches the returned view.
        View gamView = layoutInflater.inflate(layoutToInflate, null);
        NativeAdView adView = gamView.findViewById(R.id.native_ad_view_container);
        ImageView iconView = gamView.findViewById(R.id.icon_image_view);
        TextView headlineView = gamView.findViewById(R.id.title_text_view);
        TextView bodyView = gamView.findViewById(R.id.body_text_view);
        Button cta =  gamView.findViewById(R.id.cta_button);
        MediaView mediaView = gamView.findViewById(R.id.media_view_container);

        // The media view must sit inside a ConstraintLayout, or this cast throws. Its dimension
        // ratio becomes the rounded number as text, for example "1.333".
        ConstraintLayout.LayoutParams mediaViewParameters = (ConstraintLayout.LayoutParams) mediaView.getLayoutParams();
        if(mediaViewParameters != null) {
            mediaViewParameters.dimensionRatio = String.valueOf(adRatio);
            mediaView.setLayoutParams(mediaViewParameters);
        }

        // When there is no icon, the icon slot is collapsed rather than left as an empty space.
        if (ad.getIcon() != null) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(ad.getIcon().getDrawable());
        } else {
            iconView.setVisibility(View.GONE);
        }
        // Each asset view is registered with the NativeAdView and filled before setNativeAd is
        // called last, so the ad object is attached after all its asset views are in place.
        adView.setHeadlineView(headlineView);
        adView.setCallToActionView(cta);
        adView.setMediaView(mediaView);
        adView.setBodyView(bodyView);

        headlineView.setText(ad.getHeadline());
        cta.setText(ad.getCallToAction());
        bodyView.setText(ad.getBody());
        adView.setNativeAd(ad);

        return gamView;
    }

    /**
     * Builds an AppLovin MAX native ad view, or returns null when the loaded ad carries no native
     * ad. The view ids bound below must exist in every one of the four template layouts.
     */
    public static MaxNativeAdView getDynamicApplovinAdView(Context context, LayoutInflater layoutInflater, MaxAd maxAd) {

        MaxNativeAd nativeAd = maxAd.getNativeAd();
        if (nativeAd == null) {
            return null;
        }

        float adRatio = nativeAd.getMediaContentAspectRatio();
        // NaN or 0 means no usable ratio, so the main image is tried and 1.9 is kept otherwise.
        // Intrinsic sizes are -1 when unknown, hence the positive check. An image 600 wide and 300
        // high gives 600 / 300 = 2, which selects the default template.
        if (Float.isNaN(adRatio) || adRatio == 0) {
            adRatio = 1.9f;
            final MaxNativeAd.MaxNativeAdImage mainImage = nativeAd.getMainImage();
            if (mainImage != null) {
                final Drawable mainImageDrawable = mainImage.getDrawable();
                if (mainImageDrawable != null) {
                    float mainImageHeight = mainImageDrawable.getIntrinsicHeight();
                    float mainImageWidth = mainImageDrawable.getIntrinsicWidth();
                    if (mainImageHeight > 0 && mainImageWidth > 0) {
                        adRatio = mainImageWidth / mainImageHeight;
                    }
                }
            }
        }

        // The same three-decimal rounding and ranges as the Ad Manager path apply. The 1.9
        // fallback rounds to 1.9 and so lands in the default layout.
        double roundedRatio = Math.round(adRatio * 1000.0) / 1000.0;
        int layoutToInflate;
        if (roundedRatio >= 1.201 && roundedRatio <= 1.4) {
            layoutToInflate = R.layout.cdo_applovin_native_template_1_3;
            ClogLogger.debug(TAG, "getDynamicAdViewFromRation: template 1.3");
        } else if (roundedRatio >= 0.7 && roundedRatio <= 1.2) {
            layoutToInflate = R.layout.cdo_applovin_native_template_1;
            ClogLogger.debug(TAG, "getDynamicAdViewFromRation: template 1");
        } else if (roundedRatio >= 0.001 && roundedRatio <= 0.699) {
            layoutToInflate = R.layout.cdo_applovin_native_template_0_5;
            ClogLogger.debug(TAG, "getDynamicAdViewFromRation: template 0.5");
        } else {
            layoutToInflate = R.layout.cdo_applovin_native_custom_ad_view_1_91;
            ClogLogger.debug(TAG, "getDynamicAdViewFromRation: template default, 1.91");
        }

        // The binder maps each asset slot to a view id in the chosen layout, and the
        // MaxNativeAdView built from it inflates that layout.
        MaxNativeAdViewBinder maxNativeAdViewBinder = new MaxNativeAdViewBinder.Builder(layoutToInflate)
                .setOptionsContentViewGroupId(R.id.ad_options_view)
                .setTitleTextViewId(R.id.title_text_view)
                .setBodyTextViewId(R.id.body_text_view)
                .setAdvertiserTextViewId(R.id.advertiser_textView)
                .setIconImageViewId(R.id.icon_image_view)
                .setMediaContentViewGroupId(R.id.media_view_container)
                .setCallToActionButtonId(R.id.cta_button)
                .build();

        MaxNativeAdView nativeAdView = new MaxNativeAdView(maxNativeAdViewBinder, context);
        LinearLayout mediaView = nativeAdView.findViewById(R.id.media_view_container);
        // Title and body text are forced to black whatever the layout specifies.
        nativeAdView.getTitleTextView().setTextColor(context.getColor(android.R.color.black));
        nativeAdView.getBodyTextView().setTextColor(context.getColor(android.R.color.black));
        // The media container is cast to LinearLayout, but its params must be ConstraintLayout
        // params; unlike the Ad Manager path, there is no null check here.
        ConstraintLayout.LayoutParams mediaViewParameters = (ConstraintLayout.LayoutParams) mediaView.getLayoutParams();
        mediaViewParameters.dimensionRatio = String.valueOf(roundedRatio);
        mediaView.setLayoutParams(mediaViewParameters);
        return nativeAdView;
    }
}
