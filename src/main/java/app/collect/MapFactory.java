/*
 * Passes the expected size on to HashMaps.newHashMapWithExpectedSize and returns its map.
 */
package app.collect;

import java.util.Map;

final class MapFactory {
	static <K, V> Map<K, V> newHashMap(int expectedSize) {
		return HashMaps.newHashMapWithExpectedSize(expectedSize);
	}
}
