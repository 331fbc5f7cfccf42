// Stand-in for the Google Mobile Ads SDK's native ad options parcel (internal zzbes; not served
// here) that NativeAdConfig keeps. Type only.
package com.google.android.gms.internal.ads;

public final class zzbes {
}
