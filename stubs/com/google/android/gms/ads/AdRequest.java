// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.AdRequest (not served
// here): an empty request built by its Builder; a() gives its internal form, here the request's
// extras.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    private final Bundle extras = new Bundle();

    private AdRequest() {
    }

    public Bundle a() {
        return extras;
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
