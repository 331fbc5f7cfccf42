/*
 * Key-value pair for map views, with both parts fixed at construction.
 */
package app.collect;

import java.util.AbstractMap;

/**
 * A map entry whose setValue throws UnsupportedOperationException.
 */
final class ImmutableEntry<K, V> extends AbstractMap.SimpleImmutableEntry<K, V> {
    ImmutableEntry(K key, V value) {
        super(key, value);
    }
}
