// Stand-in for AppLovin MAX (com.applovin.mediation.nativeAds.MaxNativeAd). Not served; only the members the SDK reads.
package com.applovin.mediation.nativeAds;

import android.graphics.drawable.Drawable;

/**
 * An interface here, where AppLovin's MaxNativeAd is a class built through its Builder.
 */
public interface MaxNativeAd {
    float getMediaContentAspectRatio();

    MaxNativeAdImage getMainImage();

    String getBody();

    MaxNativeAdImage getIcon();

    Double getStarRating();

    interface MaxNativeAdImage {
        Drawable getDrawable();
    }
}
