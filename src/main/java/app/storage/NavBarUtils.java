/*
 * Reads the system navigation bar height from framework resources.
 */
package app.storage;

import android.app.Activity;
import android.content.res.Resources;

public class NavBarUtils {

    /**
     * Height of the system navigation bar in pixels, 0 when the platform defines none.
     */
    public static int getNavigationBarHeight(Activity activity) {
        Resources res = activity.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the framework has no such dimen, and that gives the 0
        // result.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
