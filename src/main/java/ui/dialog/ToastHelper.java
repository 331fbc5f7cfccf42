/*
 * Holds one toast for all callers in a static field. Each showToast cancels the previous toast,
 * whichever context made it.
 */
package ui.dialog;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    private static Toast toast;

    /**
     * Shows the message in place of the one still on screen, so repeated errors do not queue up.
     */
    public static void showToast(Context context, int resId, int duration) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, resId, duration);
        toast.show();
    }
}
