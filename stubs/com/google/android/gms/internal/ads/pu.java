// Stand-in for the Google Mobile Ads SDK flag registry (internal pu; not served here): a(Context)
// loads flags (none without network) and ma is the background-load flag, off by default.
package com.google.android.gms.internal.ads;

import android.content.Context;

public final class pu {
    public static final gu ma = new gu(Boolean.FALSE);

    public static void a(Context context) {
    }
}
