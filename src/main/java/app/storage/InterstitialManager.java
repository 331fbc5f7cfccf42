package app.storage;

import com.google.android.gms.ads.AdRequest;
import com.simple.filemanager.R;
import com.simple.filemanager.ui.activity.BaseActivity;

import logging.Logger;

public class InterstitialManager {
    private BaseActivity activity;
    private a2.a_2 interstitialAd;

    public InterstitialManager(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    private o1.h_2 adListener = new o1.h_2() {
        @Override
        public void e() {
            // Called when fullscreen content is shown.
            Logger.debug("InterstitialManager", "onAdShowedFullScreenContent");

        }

        @Override
        public void b() {
            // Called when fullscreen content is dismissed.
            Logger.debug("InterstitialManager", "onAdDismissedFullScreenContent");
            // A shown ad is used up; clearing it lets the next loadAd fetch a new one.
            interstitialAd = null;
        }

        @Override
        public void d() {
            // Called when an impression is recorded for an ad.
            Logger.debug("InterstitialManager", "onAdImpression");

        }

        @Override
        public void c(o1.a_2 adError) {
            Logger.error("InterstitialManager", "onAdFailedToLoad, code:" + adError.a() + ", msg:" + adError.c());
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
        // activity is dereferenced here, so calling loadAd after release() throws
        // NullPointerException.
        if (!activity.shouldShowRating()) {
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        a2.a_2.b(activity.getApplicationContext(), activity.getString(R.string.interstitial_ad_unit), adRequest,
                new a2.b_2() {
                    @Override
                    public void a(o1.i_2 interstitialAdError) {
                        Logger.error("InterstitialManager", "onAdFailedToLoad, code:" + interstitialAdError.a() + ", msg:" + interstitialAdError.c());
                        // Clearing the field on failure lets the next loadAd call try again.
                        interstitialAd = null;
                    }

                    @Override
                    public void b(a2.a_2 ad) {
                        interstitialAd = ad;
                        // The listener is attached as soon as the ad arrives, so show events are
                        // logged.
                        interstitialAd.c(adListener);
                    }
                });
    }

    public void showAd() {
        // Both are null after release(), and then showAd only logs.
        if (interstitialAd != null && activity != null) {
            interstitialAd.e(activity);
        } else {
            Logger.debug("InterstitialManager", "InterstitialAd has not loaded.");
        }
    }
}
