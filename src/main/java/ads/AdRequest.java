package ads;

/**
 * The kind of ad a mediation configuration loads.
 */
public final class AdRequest {
}
