/*
 * Base for holders that wrap a native ad view. Subclasses build the view in setupAdView, fill it
 * from a loaded NativeAd in populateAd, and assign adView, which getAdView returns.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public abstract class BaseNativeAdHolder {
    protected Context context;
    protected NativeAdView adView;

    public BaseNativeAdHolder(Context context) {
        this.context = context;
    }

    protected abstract void setupAdView();

    protected abstract void populateAd(NativeAd nativeAd);

    protected NativeAdView getAdView() {
        return adView;
    }
}
