/*
 * Maps arbitrary keys to Drawable objects, starting with zero initial capacity.
 */
package app.ipc;

import android.graphics.drawable.Drawable;

import androidx.collection.SimpleArrayMap;

public final class DrawableCache extends SimpleArrayMap<Object, Drawable> {
    protected DrawableCache() {
        super(0);
    }
}
