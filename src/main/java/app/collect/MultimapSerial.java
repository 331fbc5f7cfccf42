/*
 * Writes multimap contents to Java object streams and reads them back in one layout: the distinct
 * key count, then for each key the key, its value count and that many values. readSize reads the
 * leading count. readMultimap then adds each value into multimap.get(key), so the collection that
 * get returns must write through to the multimap.
 */
package app.collect;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Map;

final class MultimapSerial {

	/**
	 * distinctKeys must be the count readSize just read from this same stream, or the reads fall
	 * out of step with the layout.
	 */
	static <K, V> void readMultimap(Multimap<K, V> multimap,
			ObjectInputStream stream, int distinctKeys) {
		try {
			for (int i = 0; i < distinctKeys; ++i) {
				Collection<V> values = multimap.get((K) stream.readObject());
				int valueCount = stream.readInt();
				for (int j = 0; j < valueCount; ++j) {
					values.add((V) stream.readObject());
				}
			}
		} catch (IOException e) {
			throw sneakyThrow(e);
		} catch (ClassNotFoundException e) {
			throw sneakyThrow(e);
		}
	}

	static int readSize(ObjectInputStream stream) {
		try {
			return stream.readInt();
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	static <K, V> void writeMultimap(Multimap<K, V> multimap,
			ObjectOutputStream stream) {
		try {
			stream.writeInt(multimap.asMap().size());
			for (Map.Entry<K, Collection<V>> entry : multimap.asMap().entrySet()) {
				stream.writeObject(entry.getKey());
				stream.writeInt(entry.getValue().size());
				for (V value : entry.getValue()) {
					stream.writeObject(value);
				}
			}
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	// Rethrows a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
