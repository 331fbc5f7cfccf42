/*
 * Static helpers used by MediaStoreHelper when rewriting MediaStore rows after a rename or move.
 * Some fill ContentValues with bucket and display-name columns taken from a path. Others classify
 * a path as audio, video or image, either from the media type already stored for it or from the
 * MIME type that FileOpener gives.
 */
package app.mediastore;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

import app.storage.FileOpener;
import logging.Logger;

public class MediaUtil
{

    /**
     * The bucket id is the hash of the lowercased parent path: for /sdcard/DCIM/a.jpg it is the
     * hash of "/sdcard/dcim", and the display name is "DCIM". A path with no parent falls back to
     * the root directory.
     */
    public static void fillBucketValues(String path, ContentValues values)
    {
        File categoryFile = new File(path).getParentFile();
        if(categoryFile == null)
        {
            categoryFile = new File("/");
        }
        String lowPath = categoryFile.toString().toLowerCase(Locale.ENGLISH);
        String name = categoryFile.getName();
        values.put( MediaStore.MediaColumns.BUCKET_ID, Integer.valueOf(lowPath.hashCode()));
        values.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, name);
    }

    /**
     * Stores the text after the last slash, so /a/b.mp3 gives b.mp3. A path with no slash is
     * stored whole, and null is stored as an empty name.
     */
    public static void fillDisplayNameValues(String path, ContentValues value)
    {
        int index = -1;
        if(path == null)
        {
            path = "";
        }

        if((index = path.lastIndexOf('/'))>=0) {
            path = path.substring(index+1);
        }
        value.put(MediaStore.MediaColumns.DISPLAY_NAME, path);
    }



    /**
     * Returns the media type of the first row whose DATA matches the path. No row, a null cursor
     * or any exception gives MEDIA_TYPE_NONE.
     */
    public static int getMediaType(String path, Context context) {
        int mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
        try
        {
            ContentResolver cr = context.getContentResolver();
            Uri uri = MediaStore.Files.getContentUri("external");
            String[] MEDIA_TYPE_PROJECTION = new String[] {
                    MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.MEDIA_TYPE,
                    MediaStore.Files.FileColumns.MIME_TYPE };

            String where =
                    MediaStore.Images.Media.DATA + "=?";
            String[] paths = { path };
            Cursor c = cr.query(uri, MEDIA_TYPE_PROJECTION, where, paths, null);
            if (c != null)
            {
                if (c.moveToFirst())
                {
                    mediaType = c.getInt(1);
                }
                c.close();
            }
        } catch (Exception e)
        {
            Logger.e("MediaUtil", "getMediaType, e:" + e);
        }
        return mediaType;
    }

    public static boolean isAudioVideoImageType(int mediaType) {
        if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO
                || mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                || mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
            return true;
        }
        return false;
    }

    public static boolean isMediaInStore(String path, Context context) {
        int type = getMediaType(path, context);
        return isAudioVideoImageType(type);
    }

    /**
     * Decides from the MIME type alone. A null or empty type gives false; otherwise the result is
     * true for audio/, video/ or image/ prefixes and for application/ogg.
     */
    public static boolean isPlayableMedia(String path) {
        final String mimeType = FileOpener.getMimeType(path);
        if (TextUtils.isEmpty(mimeType)) {
            return false;
        }

        if (

                mimeType.startsWith("audio/") ||
                        mimeType.startsWith("video/") ||
                        mimeType.startsWith("image/") ||
                        mimeType.equals("application/ogg")) {
            return true;
        }

        return false;
    }
}
