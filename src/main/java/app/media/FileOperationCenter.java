/*
 * Lazily built process-wide holder for one MediaStoreHelper. getInstance creates the single
 * instance, and getMediaStoreHelper runs init so the helper exists before it is returned.
 */
package app.media;

import android.content.Context;

import app.mediastore.MediaStoreHelper;

/**
 * Holds what file operations share across screens: the helper that keeps MediaStore in step.
 */
public class FileOperationCenter {

    private static FileOperationCenter instance;

    private final Context context;
    private MediaStoreHelper mediaStoreHelper;

    private FileOperationCenter(Context context) {
        this.context = context;
    }

    public static synchronized FileOperationCenter getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton never holds an activity; the
            // context passed on any later call is ignored.
            instance = new FileOperationCenter(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void init() {
        if (mediaStoreHelper == null) {
            mediaStoreHelper = new MediaStoreHelper(context);
        }
    }

    public MediaStoreHelper getMediaStoreHelper() {
        init();
        return mediaStoreHelper;
    }
}
