package ads.mediation;

import android.os.Bundle;

/**
 * Holds an ad request together with an extras bundle.
 */
public class AdLoadParams {

  private final ads.AdRequest adConfig;

  private final Bundle extras;

  /**
   * Both references are stored as given, with no null checks.
   */
  public AdLoadParams(ads.AdRequest adConfig, Bundle extras) {
    this.adConfig = adConfig;
    this.extras = extras;
  }
}
