// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.LoadAdError (not served
// here): the AdError of a failed load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
