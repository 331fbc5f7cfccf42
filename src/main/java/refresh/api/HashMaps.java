package refresh.api;

/**
 * The refresh listener handed to a RefreshComponent (not app.collect's map helper).
 */
public interface HashMaps {
}
