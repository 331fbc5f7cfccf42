package ads.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

/**
 * Request data for a mediated banner ad.
 */
public class BannerAdConfig extends AdRequestConfig {
    /**
     * Configuration passed along with the banner request.
     */
    private final ads.MediationAdConfiguration adConfig;

    /**
     * All arguments except adConfig go to AdRequestConfig in the same order. Note that adId
     * follows adConfig here but is last in the parent call.
     */
    public BannerAdConfig(Context context,
                          String androidAdUnitApiKey,
                          Bundle androidAdUnitOptions,
                          Bundle clientAdConfigurationMap,
                          boolean useTestAd,
                          Location location,
                          int childDirectedMode,
                          int maxContentRating,
                          String otherPlatformAdUnitApiKey,
                          ads.MediationAdConfiguration adConfig, String adId) {
        super(context, androidAdUnitApiKey, androidAdUnitOptions, clientAdConfigurationMap,
                useTestAd, location, childDirectedMode, maxContentRating, otherPlatformAdUnitApiKey,
                adId);
        // Stored as given; a null value is not rejected.
        this.adConfig = adConfig;
    }
}
