// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.nativead.NativeAd (not
// served here): a loaded native ad with its headline.
package com.google.android.gms.ads.nativead;

public class NativeAd {
    private final String headline;

    public NativeAd(String headline) {
        this.headline = headline;
    }

    public String getHeadline() {
        return headline;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
