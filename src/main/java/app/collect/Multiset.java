/*
 * Extends Collection with an elementSet view; Sets.removeAllImpl uses that view in place of the
 * collection.
 */
package app.collect;

import java.util.Collection;
import java.util.Set;

public interface Multiset<E> extends Collection<E> {
  Set<E> elementSet();
}
