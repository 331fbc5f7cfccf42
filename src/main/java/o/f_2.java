package o;

import androidx.collection.SimpleArrayMap;

/**
 * Key/value store sized to an initial capacity (0 grows on demand).
 */
public class f_2<K, V> extends SimpleArrayMap<K, V> {
    public f_2(int capacity) {
        super(capacity);
    }
}
