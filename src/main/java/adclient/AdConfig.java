/*
 * Supplies the ad unit id that an ad load is made for.
 */
package adclient;

/**
 * The ad unit an AdLoader loads for.
 */
public interface AdConfig {
    String getAdUnitId();
}
