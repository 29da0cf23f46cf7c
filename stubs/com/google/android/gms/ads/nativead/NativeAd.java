// Stand-in for Google Mobile Ads (com.google.android.gms.ads.nativead.NativeAd). Not served; only the members the SDK reads.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;

public abstract class NativeAd {
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract Image getIcon();

    public abstract MediaContent getMediaContent();

    public abstract ResponseInfo getResponseInfo();

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    /**
     * Google Mobile Ads has ResponseInfo and AdapterResponseInfo as classes in package
     * com.google.android.gms.ads.
     */
    public interface ResponseInfo {
        AdapterResponseInfo getLoadedAdapterResponseInfo();
    }

    public interface AdapterResponseInfo {
        String getAdSourceName();
    }
}
