// Stand-in for the Google Mobile Ads SDK type
// com.google.android.gms.ads.initialization.InitializationStatus (not served here); the app only
// receives it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
