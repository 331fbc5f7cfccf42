package ads;

/**
 * The ad size a mediated request asks for.
 */
public final class MediationAdConfiguration {
}
