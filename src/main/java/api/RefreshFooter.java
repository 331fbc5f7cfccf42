package api;

/**
 * A refresh part shown below the content, as handed to RefreshLayout.setRefreshFooter.
 */
public interface RefreshFooter {
}
