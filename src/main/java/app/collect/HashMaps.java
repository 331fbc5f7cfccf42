/*
 * Factory for HashMaps whose initial capacity comes from Maps.newHashCapacity rather than from the
 * raw entry count.
 */
package app.collect;

import java.util.HashMap;
import java.util.Map;

final class HashMaps {
    /**
     * A HashMap sized by Maps.newHashCapacity, so expectedSize entries fit without a resize.
     */
    static <K, V> Map<K, V> newHashMapWithExpectedSize(int expectedSize) {
        return new HashMap<K, V>(Maps.newHashCapacity(expectedSize));
    }
}
