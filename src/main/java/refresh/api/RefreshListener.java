package refresh.api;

/**
 * The refresh listener handed to a RefreshComponent.
 */
public interface RefreshListener {
}
