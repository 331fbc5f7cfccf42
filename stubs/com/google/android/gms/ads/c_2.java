// Stand-in for the Google Mobile Ads SDK public ad request (obfuscated c_2; not served here):
// a() gives its internal form, here the request's extras.
package com.google.android.gms.ads;

import android.os.Bundle;

public final class c_2 {
    private final Bundle extras = new Bundle();

    public Bundle a() {
        return extras;
    }
}
