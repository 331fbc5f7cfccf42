/*
 * Static holders shared by the FTP code, with no synchronization. SessionThread copies the root
 * folder and the charset in its constructor, so a change made here applies only to sessions
 * started afterwards.
 */
package ftpserver;

import android.content.Context;

import java.io.File;
import java.nio.charset.Charset;

/**
 * State shared by the FTP screen, the service and the sessions: the application context, the
 * shared folder, the charset of file names and the last error.
 */
public class FtpHelper {
    /**
     * getContext and getGlobalContext, and their setters, all read and write this one field.
     */
    private static Context context;
    private static File rootDir;
    /**
     * Starts as the first FtpConfig charset.
     */
    private static String charset = FtpConfig.getCharsets().get(0);
    private static String lastError;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static Context getGlobalContext() {
        return context;
    }

    public static void setGlobalContext(Context ctx) {
        context = ctx;
    }

    /** The folder set by the screen, or FtpConfig.rootPath when none was set. */
    public static File getRootDir() {
        return rootDir != null ? rootDir : new File(FtpConfig.rootPath);
    }

    public static void setRootDir(File dir) {
        rootDir = dir;
    }

    public static String getCharset() {
        return charset;
    }

    public static void setCharset(String name) {
        charset = name;
    }

    public static String getCharsetDisplayName() {
        // Charset.forName throws for a name the platform does not support, so setCharset must be
        // given a supported name.
        return Charset.forName(charset).displayName();
    }

    public static void setLastError(String error) {
        lastError = error;
    }
}
