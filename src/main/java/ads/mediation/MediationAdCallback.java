package ads.mediation;

/**
 * Callback for the result of loading a mediated ad.
 */
public interface MediationAdCallback<MediationAdT, MediationAdCallbackT> {
    /**
     * Called when an ad fails to load.
     *
     * @param error Error describing the failure.
     */
    void onAdFailedToLoad(ads.AdError error);

}
