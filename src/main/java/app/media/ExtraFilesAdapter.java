/*
 * Picks a row's icon in two steps: loadIcon sets a static drawable chosen from the file's
 * extension, then, for images, videos and apks, asks the MediaLoader it owns for a thumbnail. The
 * static lookups need no instance; release frees the loader when the adapter is no longer needed.
 */
package app.media;

import android.content.Context;
import android.widget.ImageView;

import com.simple.filemanager.R;

import app.storage.PathUtils;
import file.category.FileEntry;
import file.category.FileType;
import media.MediaLoader;

/**
 * Icons of the file rows: a type icon at once, then the thumbnail of an image, video or apk.
 */
public class ExtraFilesAdapter {
    private final MediaLoader mediaLoader;

    public ExtraFilesAdapter(Context context) {
        mediaLoader = new MediaLoader(context);
    }

    /**
     * The type an extension belongs to, by the extension lists of the types, else by its mime.
     */
    public static FileType lookupExtension(String ext) {
        // Types are tried in FileType.values() order, and the first whose list holds the
        // extension, compared ignoring case, wins; types with no list are skipped.
        for (FileType type : FileType.values()) {
            String[] extensions = type.getExtensions();
            if (extensions == null) {
                continue;
            }
            for (String extension : extensions) {
                if (extension.equalsIgnoreCase(ext)) {
                    return type;
                }
            }
        }
        // Unlisted extensions fall back to fromName with a dot added, so "xyz" is looked up as
        // ".xyz".
        return FileType.fromName("." + ext);
    }

    public static int getFileIconRes(String ext) {
        return getFileIconRes(lookupExtension(ext));
    }

    private static int getFileIconRes(FileType type) {
        // DOCUMENT and OFFICE share one icon; every type not listed gets the generic file icon.
        switch (type) {
            case IMAGE:
                return R.drawable.category_pic_holder;
            case AUDIO:
                return R.drawable.category_music_holder;
            case VIDEO:
                return R.drawable.category_video_holder;
            case DOCUMENT:
            case OFFICE:
                return R.drawable.category_doc_holder;
            case APK:
                return R.drawable.category_apk_holder;
            case ARCHIVE:
                return R.drawable.category_zip_holder;
            default:
                return R.drawable.file_other_holder;
        }
    }

    public MediaLoader getMediaLoader() {
        return mediaLoader;
    }

    /**
     * Shows the type icon, then the thumbnail where the type has one; onLoaded runs once it shows.
     */
    public void loadIcon(FileEntry entry, ImageView view, Runnable onLoaded) {
        String ext = PathUtils.getExtension(entry.name);
        // The view is cleared before the placeholder is set, so each call starts from this entry's
        // type icon.
        mediaLoader.clear(view);
        FileType type = lookupExtension(ext);
        view.setImageResource(getFileIconRes(type));
        // Only these types ask for a thumbnail; for every other type onLoaded is never passed on,
        // so this method does not run it.
        if (type == FileType.IMAGE || type == FileType.VIDEO || type == FileType.APK) {
            mediaLoader.loadThumbnail(view, entry.path, entry.mediaId, type, onLoaded);
        }
    }

    public void cancelLoad(FileEntry entry, ImageView view) {
        mediaLoader.clear(view);
    }

    public void release() {
        mediaLoader.release();
    }
}
