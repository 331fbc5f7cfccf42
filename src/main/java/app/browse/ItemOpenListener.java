/*
 * Callback a list uses to hand the tapped FileEntry over for opening.
 */
package app.browse;

import file.category.FileEntry;

/**
 * Opens a tapped list entry.
 */
public interface ItemOpenListener {
    void onItemOpen(FileEntry entry);
}
