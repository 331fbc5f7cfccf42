/*
 * Callbacks that a mediated native adapter uses to report its lifecycle: load or failure, mapping
 * into NativeAdData, impression, click, open, close and app events. Load and app events also carry
 * the sy object.
 */
package ads.mediation;

import com.google.android.gms.ads.mediation.MediationNativeAdapter;
import com.google.android.gms.internal.ads.sy;

/*
 * Listener for events of a mediated native adapter.
 */
@Deprecated
public interface MediationNativeListener
{
  void onAdClicked(MediationNativeAdapter adapter);

  void onAdClosed(MediationNativeAdapter  adapter);

  void onAdFailedToLoad(MediationNativeAdapter  adapter, ads.AdError error);

  void onAdLoaded(MediationNativeAdapter  adapter, sy mapper);

  void onAdMapped(MediationNativeAdapter adapter,NativeAdData nativeAdData);

  void onAdImpression(MediationNativeAdapter adapter);

  void onAdOpened(MediationNativeAdapter  adapter);

  void onAppEvent(MediationNativeAdapter  adapter, sy mapper, String event);
}
