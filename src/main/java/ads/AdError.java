package ads;

/**
 * Why a mediated ad failed to load.
 */
public class AdError {
}
