package nativead;

/**
 * The AdChoices asset of a native ad.
 */
public class AdChoicesInfo {
}
