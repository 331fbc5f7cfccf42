/*
 * Reports a call as a double click when it comes within 200 ms of the last accepted click.
 */
package app.storage;

import logging.Logger;

public class DoubleClickUtils {
    private static long lastClickTime;

    /**
     * 双击事件检测.两次点击间隔小于200ms认为是双击事件。
     */
    public static boolean isDoubleClick() {
        long now = System.currentTimeMillis();
        long interval = now - lastClickTime;
        if (Math.abs(interval) > 200) {
            // Only accepted clicks move the timestamp, so a burst of quick taps is measured
            // against the first tap.
            lastClickTime = now;
            return false;
        } else {
            Logger.debug("NoDoubleClickUtils", "two click event interval is less than 200");
            return true;
        }

    }
}
