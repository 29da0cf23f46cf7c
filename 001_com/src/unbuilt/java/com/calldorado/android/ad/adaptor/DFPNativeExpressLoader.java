/*
 * Native express loader. buildAdView creates a full-width NativeExpressAdView of fixed height,
 * centres it, starts video muted and attaches the shared listener; performRequest loads it, or
 * reports failure at once when nothing is built.
 */
package com.calldorado.android.ad.adaptor;

import android.content.Context;
import android.widget.RelativeLayout;

import core.AdBuilders;
import core.AdProfile;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;

/**
 * @brief This is the DFP Native Express Loader which is responsible for handling all native express ads events, adcontainer, loaders, listeners and performing API request for ads
 */

public class DFPNativeExpressLoader extends DFPBaseLoader {
    private final String TAG = DFPNativeExpressLoader.class.getSimpleName();
    /**
     * Per instance: set by the constructor from this loader's ad profile and used by buildAdView.
     */
    private String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    /**
     * Height in dp, passed to AdSize together with FULL_WIDTH, so the ad spans the parent's width
     * and is 250 high.
     */
    private int adHeight = 250;
    private VideoController videoController;
    private NativeExpressAdView adView;


    public DFPNativeExpressLoader(Context context, AdProfile adProfile) {
        super(context, adProfile);

        // Replaces the field's initial value; the profile's test flag is not consulted, so test
        // profiles load their own unit id.
        adUnitId = adProfile.getAdUnitId();

    }

    @Override
    public void buildAdView() {
        adView = new NativeExpressAdView(context);
        setAdContainer(adView);

        // Wrap-content size, centred horizontally when the parent is a RelativeLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adView.setLayoutParams(params);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, adHeight));


        // Video creatives begin muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        adView.setVideoOptions(videoOptions);
        videoController = adView.getVideoController();

        adView.setAdListener(createAdListener());
    }

    @Override
    public void performRequest(Context context) {
        // Argument 1 here must yield an AdRequest.Builder for the cast to hold.
        AdRequest request = ((AdRequest.Builder) AdBuilders.createRequestBuilder(context, 1)).build();

        // If initAd has not built the view, failure is reported at once. These paths pass a null
        // message and neither log a FAILED event nor use adFailed.
        if (adView != null && request != null) {
            try {
                adView.loadAd(request);

            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onAdFailed(null);
                }
            }


        } else {
            if (listener != null) {
                listener.onAdFailed(null);
            }
        }
    }

}
