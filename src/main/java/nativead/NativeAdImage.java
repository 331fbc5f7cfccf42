package nativead;

/**
 * One image asset of a native ad.
 */
public class NativeAdImage {
}
