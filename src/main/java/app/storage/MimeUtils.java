/*
 * Thin wrapper over MimeTypeMap that returns an empty string instead of null.
 */
package app.storage;

import android.webkit.MimeTypeMap;

public class MimeUtils {

    /**
     * The platform's MIME type for an extension, in any case; "" when it has none.
     */
    public static String getMimeType(String extension) {
        // Lower-cased first, so JPG finds the same entry as jpg.
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return mime != null ? mime : "";
    }
}
