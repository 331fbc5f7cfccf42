package app.ipc;

import android.graphics.drawable.Drawable;

/**
 * The class is final and the constructor protected, so only classes in app.ipc can create
 * instances.
 */
public final class DrawableCache extends o.f_2<Object, Drawable> {
    protected DrawableCache() {
        super(0);
    }
}
