// Stand-in for Google Mobile Ads (com.google.android.gms.ads.MediaContent). Not served; only the member the SDK reads.
package com.google.android.gms.ads;

public interface MediaContent {
    float getAspectRatio();
}
