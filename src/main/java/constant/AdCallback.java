package constant;

/**
 * The state of a refresh layout, handed to RefreshBase.onStateUpdate (not the ads callback).
 */
public enum AdCallback {
}
