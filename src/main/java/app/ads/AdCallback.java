package app.ads;

/**
 * Receives the outcome of AdLoader.loadAd.
 */
public interface AdCallback {
}
