/*
 * Turns an android.util.Log level into the matching Logger call, under one tag fixed at
 * construction. info and warn are shorthands that go through log.
 */
package ftpserver;

import android.util.Log;

import logging.Logger;

/**
 * Logs under a fixed tag through the app's Logger, at android.util.Log levels.
 */
public class TagLogger {
    private final String tag;

    public TagLogger(String tag) {
        this.tag = tag;
    }

    public void log(int level, String msg) {
        // Every level from ERROR up, ASSERT included, goes to error. Any level that is neither
        // WARN nor INFO, such as VERBOSE or DEBUG, falls through to debug.
        if (level >= Log.ERROR) {
            Logger.error(tag, msg);
        } else if (level == Log.WARN) {
            Logger.warn(tag, msg);
        } else if (level == Log.INFO) {
            Logger.info(tag, msg);
        } else {
            Logger.debug(tag, msg);
        }
    }

    public void info(String msg) {
        log(Log.INFO, msg);
    }

    public void warn(String msg) {
        log(Log.WARN, msg);
    }
}
