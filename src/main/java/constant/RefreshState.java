package constant;

/**
 * The state of a refresh layout, handed to RefreshBase.onStateUpdate.
 */
public enum RefreshState {
}
