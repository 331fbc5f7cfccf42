/*
 * Fixed 64-entry least-recently-used map from file path to cached media data, shared statically by
 * all callers.
 */
package app.media;

import android.util.LruCache;

/**
 * Media details kept per file path (thumbnails, durations); an entry goes stale when its file is
 * deleted, moved or renamed.
 */
public class MediaCache {

    private static final LruCache<String, Object> entries = new LruCache<String, Object>(64);

    public static Object get(String path) {
        return entries.get(path);
    }

    public static void put(String path, Object entry) {
        entries.put(path, entry);
    }

    public static void invalidate(String path) {
        // LruCache rejects null keys, so a null path does nothing.
        if (path != null) {
            entries.remove(path);
        }
    }
}
