/*
 * Static helper that turns file paths into FileProvider content URIs and uses them to start a
 * viewer or build a share intent. Both paths first offer the work to MountPointManager's USB
 * provider and stop if it takes it. Otherwise they resolve the MIME type through getMimeType and
 * grant read access on the URIs.
 */
package app.storage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

import app.lorromex.UsbOtgManager;
import file.category.FileEntry;
import file.category.FileTypes;
import logging.Logger;

/**
 * Hands files to other apps: open with a VIEW intent, share with SEND or SEND_MULTIPLE. Files on
 * a USB drive go through the drive's cache first (UsbOtgManager).
 */
public class FileOpener {

    private static final String TAG = "FileOpener";

    /**
     * The browse screen in front, which starts the viewer so it opens in the screen's task.
     */
    private static Activity activity;

    private static int pageType;

    public static void register(Activity browseActivity) {
        // Held in a static field until unregister; whichever activity registered last wins.
        activity = browseActivity;
    }

    public static void unregister(Activity browseActivity) {
        // Cleared only when that same activity leaves, so an older screen's unregister never drops
        // a newer screen that has already registered.
        if (activity == browseActivity) {
            activity = null;
        }
    }

    public static void setPageType(int type) {
        pageType = type;
    }

    /**
     * MIME type from the file's extension; "" when it has none.
     */
    public static String getMimeType(String path) {
        FileTypes.MimeInfo info = FileTypes.getMimeInfo(path);
        if (info != null) {
            // A FileTypes match wins and its type is trimmed; the platform map by extension is
            // only the fallback.
            return info.mime.trim();
        }
        return MimeUtils.getMimeType(PathUtils.getExtension(path));
    }

    private static Uri getUri(Context context, String path) {
        // The authority is the package name plus .fileprovider; FileProvider.getUriForFile throws
        // IllegalArgumentException for a path outside its configured roots.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
    }

    /**
     * Opens the file with the app chosen for its MIME type. A file on the USB drive is copied to
     * the cache and the copy is opened, unless cached says the path is that copy already.
     */
    public static void openFile(Context context, String path, boolean cached) {
        UsbOtgManager provider = MountPointManager.getInstance().getProvider();
        // When the provider opens the file from its cache, that takes the place of the intent
        // built below.
        if (!cached && provider != null && provider.openCachedFile(context, path)) {
            return;
        }
        String mimeType = getMimeType(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUri(context, path), mimeType.isEmpty() ? "*/*" : mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Context starter = activity != null ? activity : context;
        if (!(starter instanceof Activity)) {
            // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            starter.startActivity(intent);
        } catch (Exception e) {
            // A missing viewer or any other start failure is only logged, so callers get no
            // signal.
            Logger.error(TAG, "openFile, no app for " + path + ": " + e);
        }
    }

    /**
     * SEND for one file, SEND_MULTIPLE for several, typed with the MIME type they share (only its
     * group when the subtypes differ). Returns null when the files are on the USB drive: they are
     * cached and shared from the cache instead.
     */
    public static Intent createShareIntent(ArrayList<FileEntry> files, Context context) {
        UsbOtgManager provider = MountPointManager.getInstance().getProvider();
        if (provider != null && provider.shareCachedFiles(context, files)) {
            return null;
        }
        String type = null;
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (FileEntry entry : files) {
            String mime = getMimeType(entry.path);
            if (mime.isEmpty()) {
                mime = "*/*";
            }
            if (type == null) {
                type = mime;
            } else if (!type.equals(mime)) {
                String group = mime.substring(0, mime.indexOf('/'));
                type = type.startsWith(group + "/") ? group + "/*" : "*/*";
            }
            uris.add(getUri(context, entry.path));
        }
        // An empty list gives null, the same as the USB case, so callers must handle null.
        if (uris.isEmpty()) {
            return null;
        }
        Intent intent;
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
