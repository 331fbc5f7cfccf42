/*
 * Starts an ad load either right away on the calling thread or, when two flags both read true, by
 * handing an AdLoadRunnable to the shared background executor. loadAd always passes a null
 * placement. An AdLoader instance does nothing but wrap an AdConfig to expose its ad unit id.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.internal.ads.fb0;
import com.google.android.gms.internal.ads.lw;
import com.google.android.gms.internal.ads.pu;

import adclient.AdConfig;
import adclient.AdSdkSettings;
import executors.BackgroundExecutors;

public class AdLoader {

    private final AdConfig adConfig;

    public static void loadAd(Context context, adrequest.AdRequest request, com.google.android.gms.ads.AdRequest options,
                              AdCallback callback) {
        loadAdWithId(context, request, options, null, callback);
    }

    private static void loadAdWithId(Context context, adrequest.AdRequest request,
                                    com.google.android.gms.ads.AdRequest options, String placement, AdCallback callback) {
        // This call runs before either flag is read, on every path.
        pu.a(context);
        // Both checks must pass for the background path; if either reads false, control falls
        // through to the load on the calling thread below.
        if (((Boolean) lw.j.e()).booleanValue()) {
            if (((Boolean) AdSdkSettings.getFlags().getValue(pu.ma)).booleanValue()) {
                // load on a background thread when the flag is enabled
                BackgroundExecutors.executor.execute(new AdLoadRunnable(context, request,options,
                                                                placement, callback));
                // Returning here keeps the load from also running on the calling thread.
                return;
            }
        }
        new fb0(context, request, options == null ? null : options.a(), placement).b(callback);
    }

    public AdLoader(AdConfig config) {
        this.adConfig = config;
    }

    public String getAdUnitId() {
        return this.adConfig.getAdUnitId();
    }
}
