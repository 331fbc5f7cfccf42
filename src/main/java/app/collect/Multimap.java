/*
 * Declares a key-to-many-values map with a per-key collection and a map view.
 */
package app.collect;

import java.util.Collection;
import java.util.Map;

public interface Multimap<K, V> {

	Map<K, Collection<V>> asMap();

	Collection<V> get(K key);
}
