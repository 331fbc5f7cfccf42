package app.media;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Media details kept per file path (thumbnails, durations); an entry goes stale when its file is
 * deleted, moved or renamed.
 */
public class MediaCache {

    private static final Map<String, Object> entries = new ConcurrentHashMap<String, Object>();

    public static void invalidate(String path) {
        if (path != null) {
            entries.remove(path);
        }
    }
}
