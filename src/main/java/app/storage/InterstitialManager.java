/*
 * Holds at most one Google Mobile Ads interstitial for a BaseActivity. loadAd requests one
 * asynchronously with the ad unit id from string resources, and the load callback stores it and
 * attaches adListener. showAd then displays it, and dismissal clears the field so the next loadAd
 * can fetch a fresh ad. release drops both the activity and the ad.
 */
package app.storage;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.simple.filemanager.R;
import com.simple.filemanager.ui.activity.BaseActivity;

import logging.Logger;

public class InterstitialManager {
    private BaseActivity activity;
    private InterstitialAd interstitialAd;

    public InterstitialManager(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    private FullScreenContentCallback adListener = new FullScreenContentCallback() {
        @Override
        public void onAdShowedFullScreenContent() {
            // Called when fullscreen content is shown.
            Logger.debug("InterstitialManager", "onAdShowedFullScreenContent");

        }

        @Override
        public void onAdDismissedFullScreenContent() {
            // Called when fullscreen content is dismissed.
            Logger.debug("InterstitialManager", "onAdDismissedFullScreenContent");
            // A shown ad is used up; clearing it lets the next loadAd fetch a new one.
            interstitialAd = null;
        }

        @Override
        public void onAdImpression() {
            // Called when an impression is recorded for an ad.
            Logger.debug("InterstitialManager", "onAdImpression");

        }

        // A show failure is only logged and leaves interstitialAd set, so loadAd keeps returning
        // early and a later showAd retries the same ad.
        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            Logger.error("InterstitialManager", "onAdFailedToLoad, code:" + adError.getCode() + ", msg:" + adError.getMessage());
        }
    };

    public void release() {
        activity = null;
        interstitialAd = null;
    }

    public void loadAd() {
        // At most one ad is held. After a successful load this returns early until the ad is
        // dismissed or release() clears it.
        if (interstitialAd != null) {
            return;
        }
        // No request is made while the activity's canShowAds() returns false.
        if (!activity.canShowAds()) {
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        // The result arrives later through the callback, so calling showAd straight after loadAd
        // finds the field still null and only logs.
        InterstitialAd.load(activity.getApplicationContext(), activity.getString(R.string.interstitial_ad_unit), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError interstitialAdError) {
                        Logger.error("InterstitialManager", "onAdFailedToLoad, code:" + interstitialAdError.getCode() + ", msg:" + interstitialAdError.getMessage());
                        // Leaving the field null lets the next loadAd call try again.
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        // Apart from release(), the field is cleared only by adListener on
                        // dismissal.
                        interstitialAd.setFullScreenContentCallback(adListener);
                    }
                });
    }

    public void showAd() {
        // The activity check matters after release(), which nulls it; from then on this call only
        // logs.
        if (interstitialAd != null && activity != null) {
            interstitialAd.show(activity);
        } else {
            Logger.debug("InterstitialManager", "InterstitialAd has not loaded.");
        }
    }
}
