package ads.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.internal.ads.zzbes;

/**
 * Request data for a mediated native ad.
 */
public class NativeAdConfig extends AdRequestConfig {
    private final zzbes nativeOptions;

    /**
     * Same shared fields as BannerAdConfig, but here adId comes before nativeOptions, which is
     * the last argument and is kept locally.
     */
    public NativeAdConfig(Context context,
                          String androidAdUnitApiKey,
                          Bundle androidAdUnitOptions,
                          Bundle clientAdConfigurationMap,
                          boolean useTestAd,
                          Location location,
                          int childDirectedMode,
                          int maxContentRating,
                          String otherPlatformAdUnitApiKey,
                          String adId,
                          zzbes nativeOptions) {
        super(context, androidAdUnitApiKey, androidAdUnitOptions, clientAdConfigurationMap,
                useTestAd, location, childDirectedMode, maxContentRating, otherPlatformAdUnitApiKey,
                adId);
        // Stored as given; a null value is accepted.
        this.nativeOptions = nativeOptions;
    }
}
