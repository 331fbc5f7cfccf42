package ads.mediation;

/**
 * An ad a mediation adapter loaded, as it hands it on.
 */
public interface MediationAdHolder {
}
