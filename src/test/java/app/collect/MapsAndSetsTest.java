/*
 * Checks the collection helpers in Maps, Sets and MapFactory: hash capacity sizing for an expected
 * element count, lookups that tolerate keys of the wrong type or null, an entry that refuses
 * setValue, and key and value views whose removals change the backing map.
 */
package app.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.Test;

public class MapsAndSetsTest {

    @Test
    public void capacitiesFitTheExpectedSize() {
        // The expected numbers fit size / 0.75 + 1, truncated: 2 gives 3, 12 gives 17 and 0 gives
        // 1, while a size whose result passes the int range clamps to Integer.MAX_VALUE.
        assertEquals(1, Maps.newHashCapacity(0));
        assertEquals(3, Maps.newHashCapacity(2));
        assertEquals(17, Maps.newHashCapacity(12));
        assertEquals(Integer.MAX_VALUE, Maps.newHashCapacity(1 << 30));
        try {
            Sets.newHashSetWithExpectedSize(-1);
            throw new AssertionError("negative size accepted");
        } catch (IllegalArgumentException expected) {
        }
        Map<String, Integer> map = MapFactory.newHashMap(3);
        map.put("a", 1);
        assertEquals(Integer.valueOf(1), map.get("a"));
    }

    @Test
    public void safeLookupsAndImmutableEntry() {
        Map<String, Integer> sorted = new TreeMap<>();
        sorted.put("a", 1);
        // A TreeMap with String keys throws on an Integer key or a null key, so the safe variants
        // must answer null and false instead of letting that escape.
        assertNull(Maps.safeGet(sorted, 5));
        assertFalse(Maps.safeContainsKey(sorted, null));
        assertEquals(Integer.valueOf(1), Maps.safeRemove(sorted, "a"));
        try {
            // The entry from immutableEntry must throw UnsupportedOperationException on setValue.
            Maps.immutableEntry("k", 1).setValue(2);
            throw new AssertionError("entry changed");
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void keySetAndValuesWriteThroughToTheMap() {
        Map<String, Integer> map = new HashMap<>();
        for (String key : Arrays.asList("a", "b", "c", "d")) {
            // Values are 0 to 3 by letter, so "c" maps to 2, which the values view removes below.
            map.put(key, key.charAt(0) - 'a');
        }
        Set<String> keys = new Maps.KeySet<>(map);
        assertEquals(new HashSet<>(Arrays.asList("a", "b", "c", "d")), new HashSet<>(keys));
        // A larger set: this set is walked; a smaller collection: the collection is walked.
        assertTrue(keys.removeAll(new HashSet<>(Arrays.asList("a", "x", "y", "z", "w"))));
        // A duplicated "b" is removed once and still reports a change; a collection holding no
        // present key reports false.
        assertTrue(keys.removeAll(Arrays.asList("b", "b")));
        assertFalse(keys.removeAll(Arrays.asList("q")));
        assertEquals(new HashSet<>(Arrays.asList("c", "d")), map.keySet());

        // Value 2 belongs only to "c", so removing it through the values view leaves just "d".
        new Maps.Values<>(map).remove(2);
        assertEquals(new HashSet<>(Arrays.asList("d")), map.keySet());
    }
}
