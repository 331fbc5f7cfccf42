/*
 * Two required actions, plus reset and refresh defaults that call them.
 */
package browse;

/**
 * The list screen's side of the browse controller: ends selection mode and redraws the selection
 * count.
 */
public interface BrowseListener {

    void finishActionMode();

    void updateSelectionInfo();

    /**
     * Called after an operation is started or abandoned; selection mode ends.
     */
    default void reset() {
        // By default reset only ends selection mode; an implementation may override it to do more.
        finishActionMode();
    }

    /**
     * Called when the selection changes.
     */
    default void refresh() {
        updateSelectionInfo();
    }
}
