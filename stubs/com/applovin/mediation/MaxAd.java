// Stand-in for AppLovin MAX (com.applovin.mediation.MaxAd). Not served; only the members the SDK reads.
package com.applovin.mediation;

import com.applovin.mediation.nativeAds.MaxNativeAd;

public interface MaxAd {
    MaxNativeAd getNativeAd();

    double getRevenue();

    String getRevenuePrecision();

    String getNetworkName();

    MaxAdFormat getFormat();

    String getAdUnitId();
}
