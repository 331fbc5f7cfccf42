/*
 * Bulk removal through an Iterator, so removal follows the iterator's own rules rather than the
 * collection's.
 */
package app.collect;

import java.util.Collection;
import java.util.Iterator;

import app.base.Checks;

final class Iterators {
    /**
     * Removes through the iterator every element the collection contains; true if any went.
     */
    static boolean removeAll(Iterator<?> iterator, Collection<?> collection) {
        // A null collection fails at once, even when the iterator has no elements.
        Checks.checkNotNull(collection);
        boolean changed = false;
        while (iterator.hasNext()) {
            if (collection.contains(iterator.next())) {
                iterator.remove();
                changed = true;
            }
        }
        return changed;
    }
}
