/*
 * Callbacks that a mediated interstitial adapter uses to report loading, opening and closing.
 * Failure is reported either with an AdError or, through the deprecated method, with a bare
 * integer code.
 */
package ads.mediation;

import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;

/*
 * Listener for events of a mediated interstitial adapter.
 */
@Deprecated
public interface MediationInterstitialListener {
    public abstract void onAdLoaded(MediationInterstitialAdapter adapter);

    public abstract void onAdFailedToLoad(MediationInterstitialAdapter adapter, ads.AdError error);

    @Deprecated
    public abstract void onAdFailedToLoadWithCode(MediationInterstitialAdapter adapter, int error);

    public abstract void onAdOpened(MediationInterstitialAdapter adapter);

    public abstract void onAdClosed(MediationInterstitialAdapter adapter);
}
