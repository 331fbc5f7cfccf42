// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.AdRequest (not served
// here): an empty request built by its Builder.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
