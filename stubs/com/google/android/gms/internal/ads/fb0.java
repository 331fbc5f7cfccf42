// Stand-in for the Google Mobile Ads SDK query-info generator (internal fb0; not served here).
// It answers as a device without network: b() starts nothing and the callback hears nothing.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Bundle;

import adrequest.AdRequest;
import app.ads.AdCallback;

public final class fb0 {
    public fb0(Context context, AdRequest format, Bundle request, String placement) {
    }

    public void b(AdCallback callback) {
    }
}
