/*
 * Callback interface that a mediated banner adapter uses to report loading, failure, opening,
 * closing, leaving the app and app events. Each call passes the adapter that raised it.
 */
package ads.mediation;

import com.google.android.gms.ads.mediation.MediationBannerAdapter;

/**
 * Listener for events of a mediated banner adapter.
 */
@Deprecated
public interface MediationBannerListener
{

	void onAdFailedToLoadWithError(
			MediationBannerAdapter mediationBannerAdapter,
			ads.AdError error);

	void onAdClosed(MediationBannerAdapter mediationBannerAdapter);

	void onAdLeftApplication(MediationBannerAdapter mediationBannerAdapter);

	void onAdLoaded(MediationBannerAdapter mediationBannerAdapter);

	void onAdOpened(MediationBannerAdapter mediationBannerAdapter);

	void onAppEvent(MediationBannerAdapter mediationBannerAdapter,
					String name,
					String info);
}
