/*
 * Unlike the platform provider, keeps one in-memory files table for every volume, so rows are lost
 * with the process and internal and external uris read the same rows.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.mtp.MtpConstants;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the host's MediaStore provider (authority "media"), which Robolectric lacks. Its
 * files table lives in SQLite and is brought in step with the files under the storage volume
 * before each query, as the host's scanner keeps it. Registered only by the start and by tests.
 */
public class MediaProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                + " _size INTEGER, date_modified INTEGER, media_type INTEGER, mime_type TEXT,"
                + " format INTEGER, title TEXT, _display_name TEXT, bucket_id INTEGER,"
                + " bucket_display_name TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if ("media_scanner".equals(uri.getLastPathSegment())) {
            return new MatrixCursor(new String[] {MediaStore.MEDIA_SCANNER_VOLUME});
        }
        scan();
        String[] where = where(uri, selection, selectionArgs);
        return db.query("files", projection, where[0], args(where, selectionArgs), null, null,
                sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] where = where(uri, selection, selectionArgs);
        return db.update("files", values, where[0], args(where, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] where = where(uri, selection, selectionArgs);
        // Only the row goes; the platform provider also deletes the file, and here the next
        // query's scan adds a file that is still there back.
        return db.delete("files", where[0], args(where, selectionArgs));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert("files", null, values);
        return id < 0 ? null : MediaStore.Files.getContentUri("external", id);
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, where the platform provider answers with the MIME type of the uri or
        // row.
        return null;
    }

    /** The selection with the media type an images/audio/video uri stands for, as a parameter. */
    private static String[] where(Uri uri, String selection, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        String clause = null;
        String value = null;
        // A trailing row id, as in images/media/5, is not applied here, so such a uri matches
        // every image; the platform provider restricts it to that _id.
        if (segments.size() > 2 && "media".equals(segments.get(2))) {
            clause = "media_type=?";
            value = String.valueOf(mediaTypeOf(segments.get(1)));
        }
        if (clause == null) {
            return new String[] {selection, null};
        }
        return new String[] {selection == null ? clause : clause + " AND (" + selection + ")", value};
    }

    private static String[] args(String[] where, String[] selectionArgs) {
        if (where[1] == null) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] all = new String[n + 1];
        all[0] = where[1];
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, all, 1, n);
        }
        return all;
    }

    private static int mediaTypeOf(String kind) {
        switch (kind) {
            case "images":
                return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
            case "audio":
                return MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
            case "video":
                return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
            default:
                return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
        }
    }

    /** Adds rows for new files, refreshes changed ones and drops rows whose file is gone. */
    private synchronized void scan() {
        Map<String, long[]> known = new HashMap<>();
        try (Cursor c = db.query("files", new String[] {"_data", "_size", "date_modified"}, null,
                null, null, null, null)) {
            while (c.moveToNext()) {
                known.put(c.getString(0), new long[] {c.getLong(1), c.getLong(2)});
            }
        }
        db.beginTransaction();
        try {
            walk(Environment.getExternalStorageDirectory(), known);
            for (String gone : known.keySet()) {
                db.delete("files", "_data=?", new String[] {gone});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void walk(File dir, Map<String, long[]> known) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                walk(file, known);
                continue;
            }
            String path = file.getAbsolutePath();
            long size = file.length();
            long date = file.lastModified() / 1000;
            long[] row = known.remove(path);
            if (row != null && row[0] == size && row[1] == date) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("_size", size);
            values.put("date_modified", date);
            if (row != null) {
                db.update("files", values, "_data=?", new String[] {path});
                continue;
            }
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            values.put("_data", path);
            values.put("mime_type", mime);
            values.put("media_type", mime == null ? 0 : mime.startsWith("image/") ? 1
                    : mime.startsWith("audio/") ? 2 : mime.startsWith("video/") ? 3 : 0);
            values.put("format", MtpConstants.FORMAT_UNDEFINED);
            values.put("title", dot < 0 ? name : name.substring(0, dot));
            values.put("_display_name", name);
            values.put("bucket_id", file.getParent().toLowerCase(Locale.ENGLISH).hashCode());
            values.put("bucket_display_name", dir.getName());
            db.insert("files", null, values);
        }
    }
}
