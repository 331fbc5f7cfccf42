// Stand-in for the Google Mobile Ads SDK interstitial load callback (InterstitialAdLoadCallback,
// obfuscated here as a2.b_2; not served): a() load failed, b() loaded.
package a2;

public abstract class b_2 {
    public abstract void a(o1.i_2 loadAdError);

    public abstract void b(a_2 interstitialAd);
}
