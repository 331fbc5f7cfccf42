/*
 * Wraps android.util.Log in static methods that build the message with format before logging. log,
 * logFormat and d all log at debug, i at info and e at error, so they differ from debug, info and
 * error only in name.
 */
package logging;

import android.util.Log;

/**
 * The app's one logger: static calls onto android.util.Log. A message with arguments is a
 * printf format.
 */
public final class Logger {

    private Logger() {
    }

    private static String format(String msg, Object... args) {
        // With no arguments the message is logged as it is, so a stray percent sign never reaches
        // String.format. With arguments, a bad format throws an IllegalFormatException out of the
        // logging call.
        return args == null || args.length == 0 ? msg : String.format(msg, args);
    }

    public static void debug(String tag, String msg, Object... args) {
        Log.d(tag, format(msg, args));
    }

    public static void info(String tag, String msg, Object... args) {
        Log.i(tag, format(msg, args));
    }

    public static void warn(String tag, String msg, Object... args) {
        Log.w(tag, format(msg, args));
    }

    public static void error(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }

    public static void log(String tag, String msg, Object... args) {
        debug(tag, msg, args);
    }

    public static void logFormat(String tag, String msg, Object... args) {
        debug(tag, msg, args);
    }

    public static void d(String tag, String msg, Object... args) {
        debug(tag, msg, args);
    }

    public static void i(String tag, String msg, Object... args) {
        info(tag, msg, args);
    }

    public static void e(String tag, String msg, Object... args) {
        error(tag, msg, args);
    }
}
