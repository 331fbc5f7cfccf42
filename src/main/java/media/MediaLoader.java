/*
 * Decodes thumbnails on a pool of two threads, posts them to the main thread and keeps each in
 * MediaCache under its path. A view's tag holds the path it was last asked for: loadThumbnail sets
 * it, a worker skips its task if the tag has moved on, and show drops a result whose path no
 * longer matches, so a recycled view never shows a stale image. After release stops the pool, the
 * executor rejects any further load.
 */
package media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import app.media.MediaCache;
import app.storage.StorageUtils;
import file.category.FileType;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads thumbnails of images, videos and apks off the main thread into image views; a view shows
 * only the thumbnail of the file it was last asked for.
 */
public class MediaLoader {
    private static final int SIZE = 96;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    public MediaLoader(Context context) {
        // Only the application context is kept, so the loader does not hold an activity alive.
        this.context = context.getApplicationContext();
    }

    public void clear(ImageView view) {
        view.setTag(null);
        view.setImageDrawable(null);
    }

    public void loadThumbnail(ImageView view, String path, long mediaId, FileType type) {
        loadThumbnail(view, path, mediaId, type, null);
    }

    /**
     * mediaId is the MediaStore row of the file (0 when unknown); the thumbnail is read from the
     * file itself.
     */
    public void loadThumbnail(final ImageView view, final String path, long mediaId,
            final FileType type, final Runnable onLoaded) {
        // Setting the tag before the cache check makes this call the view's latest request, so any
        // earlier pending load for the view is discarded.
        view.setTag(path);
        Drawable cached = (Drawable) MediaCache.get(path);
        if (cached != null) {
            show(view, path, cached, onLoaded);
            return;
        }
        executor.execute(() -> {
            // A view that was rebound while this task waited in the queue is skipped before any
            // decoding.
            if (!path.equals(view.getTag())) {
                return;
            }
            Drawable drawable = decode(path, type);
            // A failed decode is neither cached nor shown. The view keeps what it showed before,
            // and a later call tries again.
            if (drawable != null) {
                MediaCache.put(path, drawable);
                handler.post(() -> show(view, path, drawable, onLoaded));
            }
        });
    }

    private void show(ImageView view, String path, Drawable drawable, Runnable onLoaded) {
        // Checked again on the main thread because the view may have been rebound during decoding.
        // onLoaded runs only when this drawable was actually set.
        if (path.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            if (onLoaded != null) {
                onLoaded.run();
            }
        }
    }

    private Drawable decode(String path, FileType type) {
        try {
            switch (type) {
                case IMAGE: {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first pass only reads the size into outWidth and outHeight, without
                    // allocating any pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    int sample = 1;
                    // The image is halved while both halved edges stay at least SIZE. For
                    // 1000x800: sample 2 gives 500x400, 4 gives 250x200 and 8 gives 125x100; 16
                    // would give 62x50, under 96, so sample stays 8. An image under 192 on either
                    // edge keeps sample 1.
                    while (options.outWidth / (sample * 2) >= SIZE && options.outHeight / (sample * 2) >= SIZE) {
                        sample *= 2;
                    }
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = sample;
                    return toDrawable(BitmapFactory.decodeFile(path, options));
                }
                case VIDEO:
                    return toDrawable(ThumbnailUtils.createVideoThumbnail(path,
                            MediaStore.Video.Thumbnails.MINI_KIND));
                case APK:
                    return StorageUtils.getApkIcon(context, path);
                default:
                    return null;
            }
        } catch (Exception e) {
            // A null type, which fails the switch, or any decoding error yields null, which
            // loadThumbnail treats as nothing to show.
            return null;
        }
    }

    private Drawable toDrawable(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    public void release() {
        // Interrupts decodes that are running and drops queued ones.
        executor.shutdownNow();
    }
}
