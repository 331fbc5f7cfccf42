// Stand-in for the Google Mobile Ads SDK mediation adapter interface
// com.google.android.gms.ads.mediation.MediationBannerAdapter (not served here): the type the mediation listeners
// name; no adapter is built in.
package com.google.android.gms.ads.mediation;

public interface MediationBannerAdapter {
}
