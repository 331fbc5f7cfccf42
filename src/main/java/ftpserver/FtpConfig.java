/*
 * Constant settings for the FTP server, offered through static methods: port, preference file name
 * and mode, log limit, shared folder and file-name charsets.
 */
package ftpserver;

import android.content.Context;
import android.os.Environment;

import java.util.Arrays;
import java.util.List;

/**
 * Fixed settings of the FTP server. An app cannot bind ports below 1024, so the default is above.
 */
public class FtpConfig {
    public static final int DEFAULT_PORT = 2121;

    /** The folder the server shares: the primary external storage. */
    public static String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * A fixed-size list; FtpHelper takes index 0 as its default charset.
     */
    private static final List<String> CHARSETS = Arrays.asList("UTF-8", "GBK");

    public static int defaultPort() {
        return DEFAULT_PORT;
    }

    public static String preferencesName() {
        return "ftp_server";
    }

    public static int preferencesMode() {
        return Context.MODE_PRIVATE;
    }

    public static int maxLogEntries() {
        return 100;
    }

    /** The charsets offered for file names, UTF-8 first. */
    public static List<String> getCharsets() {
        return CHARSETS;
    }
}
