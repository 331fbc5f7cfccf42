/*
 * Marks a RefreshHeader variant that adds no methods of its own.
 */
package refresh.api;

public interface SimpleRefreshHeader extends RefreshHeader {
}
