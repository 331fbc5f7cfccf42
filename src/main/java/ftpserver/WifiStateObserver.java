/*
 * Holds one process-wide list of handlers, shared by every caller. Each method is synchronized on
 * the class, so a refresh never walks the list while a handler is being added or removed.
 */
package ftpserver;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered handlers (the FTP screen) that the server or Wi-Fi state changed, with
 * message what=0.
 */
public class WifiStateObserver {
    private static final List<Handler> handlers = new ArrayList<>();

    public static synchronized void register(Handler handler) {
        // A handler registered twice is stored once, so it still gets only one message per
        // refresh.
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static synchronized void unregister(Handler handler) {
        handlers.remove(handler);
    }

    public static synchronized void release() {
        handlers.clear();
    }

    public static synchronized void refresh() {
        for (Handler handler : handlers) {
            handler.sendEmptyMessage(0);
        }
    }
}
