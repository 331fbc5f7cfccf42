/*
 * Immutable set of per-request values for a mediated ad load: context, ad unit keys and options,
 * test mode, location, audience settings and ad id, all fixed at construction.
 */
package ads.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

/**
 * Request data shared by every mediated ad format.
 */
public class AdRequestConfig {
    private final Context context;
    private final String androidAdUnitApiKey;
    private final Bundle androidAdUnitOptions;
    private final Bundle clientAdConfigurationMap;
    private final boolean useTestAd;
    private final Location location;
    private final int childDirectedMode;
    private final int maxContentRating;
    private final String otherPlatformAdUnitApiKey;
    private final String adId;

    /**
     * Each argument is stored exactly as passed, with no null or range check; the Bundles and the
     * Location are kept by reference, so changes the caller makes to them afterwards are seen
     * through this object.
     */
    public AdRequestConfig(Context context, String androidAdUnitApiKey, Bundle androidAdUnitOptions,
                           Bundle clientAdConfigurationMap, boolean useTestAd, Location location,
                           int childDirectedMode, int maxContentRating,
                           String otherPlatformAdUnitApiKey, String adId) {
        this.context = context;
        this.androidAdUnitApiKey = androidAdUnitApiKey;
        this.androidAdUnitOptions = androidAdUnitOptions;
        this.clientAdConfigurationMap = clientAdConfigurationMap;
        this.useTestAd = useTestAd;
        this.location = location;
        this.childDirectedMode = childDirectedMode;
        this.maxContentRating = maxContentRating;
        this.otherPlatformAdUnitApiKey = otherPlatformAdUnitApiKey;
        this.adId = adId;
    }
}
