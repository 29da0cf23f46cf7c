// Stand-in for AppLovin MAX (com.applovin.mediation.nativeAds.MaxNativeAdView). Not served; inflates the binder's layout.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class MaxNativeAdView extends FrameLayout {
    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        // Only inflates the layout, whereas AppLovin's view also looks up the binder's title,
        // body, icon and other views by their ids.
        LayoutInflater.from(context).inflate(binder.layoutResourceId, this, true);
    }
}
