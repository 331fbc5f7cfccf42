package adrequest;

/**
 * The format of the ad AdLoader loads for.
 */
public final class AdRequest {
}
