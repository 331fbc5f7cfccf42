// Stand-in for the Google Mobile Ads SDK's native ad mapper handed to MediationNativeListener
// (internal sy; not served here). Type only.
package com.google.android.gms.internal.ads;

public class sy {
}
