package ftpserver;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One FTP control connection. Any login is accepted (the app has no credentials). Paths resolve
 * under FtpHelper's root dir and never above it; commands, replies and listings use FtpHelper's
 * charset, both as they were when the session began.
 */
public class SessionThread extends Thread {
    /**
     * Serves one FTP client over its control socket. run reads command lines, splits the
     * upper-cased verb from its argument, turns away most verbs before PASS and hands the rest to
     * execute, which answers each with a three-digit code. Path arguments go through resolve,
     * which joins them with cwd and folds dot segments, and are then mapped onto root as Files.
     * Listings, downloads and uploads go through transfer, which uses the passive socket from PASV
     * or EPSV, otherwise the PORT address. A passive socket serves a single transfer, while a PORT
     * address stays until PASV or EPSV replaces it. REST and RNFR leave state for the next RETR,
     * STOR or RNTO.
     */
    private static final TagLogger log = new TagLogger(SessionThread.class.getName());
    private static final int DATA_TIMEOUT = 30000;
    /**
     * 183 days in milliseconds; listings show the time of day within this span of now, the year
     * beyond it.
     */
    private static final long HALF_YEAR = 183L * 24 * 3600 * 1000;

    private final Socket socket;
    private final File root;
    private final Charset charset;
    private InputStream in;
    private Writer out;
    /**
     * volatile because requestStop runs on another thread; it is only checked between commands, so
     * close is what ends a blocked read.
     */
    private volatile boolean stopRequested = false;
    private boolean loggedIn = false;
    /**
     * Always a normalized path from resolve, starting with "/".
     */
    private String cwd = "/";
    /**
     * At most one of these two is set: PASV and EPSV clear the address, PORT closes the socket.
     */
    private ServerSocket passiveSocket;
    private InetSocketAddress activeAddress;
    private Socket dataSocket;
    /**
     * Set by REST; the next RETR, STOR or APPE uses it and resets it to 0.
     */
    private long restartOffset = 0;
    /**
     * Set by RNFR; RNTO clears it whether or not the rename works.
     */
    private File renameFrom;

    public SessionThread(Socket socket) {
        super("SessionThread");
        this.socket = socket;
        root = FtpHelper.getRootDir();
        charset = Charset.forName(FtpHelper.getCharset());
    }

    public void requestStop() {
        stopRequested = true;
    }

    /** Closes the control and data connections, which ends a blocked read. */
    public void close() {
        closeQuietly(passiveSocket);
        closeQuietly(dataSocket);
        closeQuietly(socket);
    }

    @Override
    public void run() {
        try {
            in = new BufferedInputStream(socket.getInputStream());
            // Replies are encoded in the session charset.
            out = new OutputStreamWriter(socket.getOutputStream(), charset);
            reply("220 FTP server ready");
            String line;
            // readLine gives null only at end of stream with no partial line.
            while (!stopRequested && (line = readLine()) != null) {
                int space = line.indexOf(' ');
                // Locale.US keeps upper-casing the same on every device; e.g. "list" always
                // becomes "LIST".
                String cmd = (space < 0 ? line : line.substring(0, space)).toUpperCase(Locale.US);
                // Only the first space splits, so "STOR my file.txt" keeps "my file.txt" whole.
                String arg = space < 0 ? "" : line.substring(space + 1);
                // USER, PASS and QUIT work before login, and any PASS logs in.
                if (!loggedIn && !cmd.equals("USER") && !cmd.equals("PASS") && !cmd.equals("QUIT")) {
                    reply("530 Please log in with USER and PASS");
                } else if (!execute(cmd, arg)) {
                    break;
                }
            }
        } catch (IOException e) {
            log.log(Log.DEBUG, "Session ended: " + e.getMessage());
        } finally {
            close();
        }
    }

    /** Runs one command; false when the session should end. */
    private boolean execute(String cmd, String arg) throws IOException {
        // Resolved for every command: an empty argument gives cwd, and null means the argument
        // would leave the root, which makes file null.
        String path = resolve(arg);
        File file = path == null ? null : new File(root, path);
        switch (cmd) {
            case "USER":
                reply("331 Any password will do");
                break;
            case "PASS":
                loggedIn = true;
                reply("230 Logged in");
                break;
            case "SYST":
                reply("215 UNIX Type: L8");
                break;
            case "FEAT":
                // UTF8 is listed only when the session charset is UTF-8.
                reply("211-Features:\r\n" + (charset.name().equals("UTF-8") ? " UTF8\r\n" : "")
                        + " SIZE\r\n MDTM\r\n REST STREAM\r\n EPSV\r\n211 End");
                break;
            case "OPTS":
            case "NOOP":
            case "TYPE":
            case "MODE":
            case "STRU":
                reply("200 OK");
                break;
            case "PWD":
            case "XPWD":
                reply("257 " + quote(cwd) + " is the current directory");
                break;
            case "CDUP":
            case "XCUP":
                // CDUP is CWD ".."; at "/" resolve returns null, so the answer is 550.
                return execute("CWD", "..");
            case "CWD":
            case "XCWD":
                // path comes from resolve, so cwd never holds "." or ".." segments.
                if (file != null && file.isDirectory()) {
                    cwd = path;
                    reply("250 Directory changed to " + cwd);
                } else {
                    reply("550 No such directory");
                }
                break;
            case "PASV":
                openPassive();
                // The PASV reply carries four address bytes, taken from the local address the
                // client reached.
                byte[] a = socket.getLocalAddress().getAddress();
                int p = passiveSocket.getLocalPort();
                // The port goes out as high and low byte; e.g. 50123 is sent as 195,203, since 195
                // * 256 + 203 = 50123.
                reply("227 Entering Passive Mode (" + (a[0] & 255) + "," + (a[1] & 255) + "," + (a[2] & 255)
                        + "," + (a[3] & 255) + "," + (p >> 8) + "," + (p & 255) + ")");
                break;
            case "EPSV":
                openPassive();
                // EPSV gives only the port; the client reuses the control connection's host.
                reply("229 Entering Extended Passive Mode (|||" + passiveSocket.getLocalPort() + "|)");
                break;
            case "PORT":
                String[] n = arg.split(",");
                try {
                    activeAddress = new InetSocketAddress(n[0] + "." + n[1] + "." + n[2] + "." + n[3],
                            Integer.parseInt(n[4].trim()) * 256 + Integer.parseInt(n[5].trim()));
                } catch (RuntimeException e) {
                    reply("501 Bad PORT argument");
                    break;
                }
                // Dropping the passive socket makes transfer use the active address.
                closeQuietly(passiveSocket);
                passiveSocket = null;
                reply("200 PORT OK");
                break;
            case "LIST":
            case "NLST":
                String target = arg.trim();
                // Leading option words are dropped: "-la dir" lists dir and "-la" alone lists cwd.
                while (target.startsWith("-")) {
                    int sp = target.indexOf(' ');
                    target = sp < 0 ? "" : target.substring(sp + 1).trim();
                }
                // Resolved again because, without the options, the argument can differ from the
                // one resolved at the top.
                path = resolve(target);
                file = path == null ? null : new File(root, path);
                if (file == null || !file.exists()) {
                    reply("550 No such file or directory");
                    break;
                }
                // A plain file lists as a single line; listFiles returns null on an I/O error,
                // which gives an empty listing below.
                File[] files = file.isDirectory() ? file.listFiles() : new File[]{file};
                StringBuilder text = new StringBuilder();
                for (File f : files == null ? new File[0] : files) {
                    // NLST sends bare names, LIST ls-style lines.
                    text.append(cmd.equals("NLST") ? f.getName() : listLine(f)).append("\r\n");
                }
                // Encoded before the data connection opens, so the transfer only writes bytes.
                final byte[] bytes = text.toString().getBytes(charset);
                transfer(data -> data.getOutputStream().write(bytes));
                break;
            case "SIZE":
                if (file != null && file.isFile()) {
                    reply("213 " + file.length());
                } else {
                    reply("550 No such file");
                }
                break;
            case "MDTM":
                if (file != null && file.exists()) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                    // Times are given in UTC, whatever the device's time zone.
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    reply("213 " + format.format(new Date(file.lastModified())));
                } else {
                    reply("550 No such file");
                }
                break;
            case "REST":
                try {
                    restartOffset = Long.parseLong(arg.trim());
                    reply("350 Restarting at " + restartOffset);
                } catch (NumberFormatException e) {
                    reply("501 Bad offset");
                }
                break;
            case "RETR":
                // The REST offset is used up even when the file is missing, so it never carries
                // over to a later command.
                long offset = restartOffset;
                restartOffset = 0;
                if (file == null || !file.isFile()) {
                    reply("550 No such file");
                    break;
                }
                try (InputStream fin = new FileInputStream(file)) {
                    // Reading starts at the REST offset; with 0 the whole file is sent.
                    fin.skip(offset);
                    transfer(data -> copy(fin, data.getOutputStream()));
                }
                break;
            case "STOR":
            case "APPE":
                // STOR starts at the REST offset (0: a new file), APPE at the end.
                long start = cmd.equals("APPE") && file != null ? file.length() : restartOffset;
                restartOffset = 0;
                OutputStream fout = null;
                if (file != null && !file.isDirectory()) {
                    // setLength cuts or extends the file to start, and the append stream continues
                    // from there; e.g. REST 500 on a 2000-byte file keeps the first 500 bytes,
                    // while plain STOR with 0 empties the file.
                    try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                        raf.setLength(start);
                        fout = new FileOutputStream(file, true);
                    } catch (IOException e) {
                        log.log(Log.DEBUG, "Cannot write " + file + ": " + e.getMessage());
                    }
                }
                if (fout == null) {
                    reply("550 Cannot write the file");
                    break;
                }
                // The file stream is closed after the transfer, whether it succeeds or fails.
                try (OutputStream target2 = fout) {
                    transfer(data -> copy(data.getInputStream(), target2));
                }
                break;
            case "DELE":
                // Only files: DELE never removes a folder.
                reply(file != null && file.isFile() && file.delete() ? "250 Deleted" : "550 Cannot delete");
                break;
            case "MKD":
            case "XMKD":
                // mkdir fails when the folder exists or its parent is missing.
                reply(file != null && file.mkdir() ? "257 " + quote(path) + " created" : "550 Cannot create");
                break;
            case "RMD":
            case "XRMD":
                // The root is refused, and File.delete removes only empty folders, so a non-empty
                // one answers 550.
                reply(file != null && file.isDirectory() && !path.equals("/") && file.delete()
                        ? "250 Removed" : "550 Cannot remove");
                break;
            case "RNFR":
                // A missing source also clears any earlier RNFR.
                renameFrom = file != null && file.exists() ? file : null;
                reply(renameFrom != null ? "350 Ready for RNTO" : "550 No such file");
                break;
            case "RNTO":
                reply(renameFrom != null && file != null && renameFrom.renameTo(file)
                        ? "250 Renamed" : "550 Cannot rename");
                renameFrom = null;
                break;
            case "QUIT":
                reply("221 Goodbye");
                // false ends run's loop, and its finally block closes the sockets.
                return false;
            default:
                reply("502 Command not implemented");
                break;
        }
        return true;
    }

    /** The path of arg from the root, starting with "/", or null when it would leave the root. */
    private String resolve(String arg) {
        List<String> parts = new ArrayList<>();
        // A relative argument is joined to cwd; empty and "." segments vanish and ".." drops one.
        // E.g. cwd "/a/b" and "../c" give "/a/c", while ".." at "/" gives null.
        for (String part : ((arg.startsWith("/") ? "" : cwd + "/") + arg).split("/")) {
            if (part.equals("..")) {
                if (parts.isEmpty()) return null;
                parts.remove(parts.size() - 1);
            } else if (!part.isEmpty() && !part.equals(".")) {
                parts.add(part);
            }
        }
        // No segments left gives "/", the root.
        return "/" + String.join("/", parts);
    }

    private String listLine(File f) {
        long time = f.lastModified();
        String date = new SimpleDateFormat(Math.abs(System.currentTimeMillis() - time) < HALF_YEAR
                ? "MMM dd HH:mm" : "MMM dd  yyyy", Locale.US).format(new Date(time));
        // Permissions, link count, owner and group are fixed text; only the entry type, the size
        // padded to 12, the date and the name vary.
        return String.format(Locale.US, "%s 1 owner group %12d %s %s",
                f.isDirectory() ? "drwxr-xr-x" : "-rw-r--r--", f.length(), date, f.getName());
    }

    private static String quote(String path) {
        // Inner quotes are doubled for the 257 reply: a"b becomes "a""b".
        return "\"" + path.replace("\"", "\"\"") + "\"";
    }

    private void openPassive() throws IOException {
        closeQuietly(passiveSocket);
        activeAddress = null;
        // Port 0 lets the system choose a free port; backlog 1 and the control socket's local
        // address keep the listener to one connection on the interface the client used.
        passiveSocket = new ServerSocket(0, 1, socket.getLocalAddress());
        // accept gives up after 30 s without a client, and transfer then answers 425.
        passiveSocket.setSoTimeout(DATA_TIMEOUT);
    }

    private interface Transfer {
        void run(Socket data) throws IOException;
    }

    /** Replies 150, runs the transfer over the data connection and replies 226, 425 or 426. */
    private void transfer(Transfer transfer) throws IOException {
        reply("150 Opening data connection");
        try {
            // The passive socket is tried first if it is set.
            if (passiveSocket != null) {
                dataSocket = passiveSocket.accept();
            } else if (activeAddress != null) {
                dataSocket = new Socket();
                dataSocket.connect(activeAddress, DATA_TIMEOUT);
            } else {
                throw new IOException("No PASV or PORT");
            }
        } catch (IOException e) {
            reply("425 Cannot open data connection");
            return;
        } finally {
            // The listening socket serves one transfer; the next one needs another PASV or EPSV.
            closeQuietly(passiveSocket);
            passiveSocket = null;
        }
        try {
            transfer.run(dataSocket);
            // The data socket is closed before 226 is sent, so the client sees the end of data no
            // later than the success reply.
            dataSocket.close();
            reply("226 Transfer complete");
        } catch (IOException e) {
            // A failed transfer still returns normally, keeping the control connection open.
            reply("426 Transfer aborted");
        } finally {
            closeQuietly(dataSocket);
            dataSocket = null;
        }
    }

    private static void copy(InputStream from, OutputStream to) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        // Copies until end of stream, which for an upload comes when the client closes the data
        // connection.
        while ((count = from.read(buffer)) != -1) {
            to.write(buffer, 0, count);
        }
    }

    private String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        // Reading one byte at a time stops at the newline, so no bytes after it are taken, and
        // decoding waits for the whole line so multi-byte characters are never split.
        while ((b = in.read()) != -1 && b != '\n') {
            line.write(b);
        }
        // A last line without a newline is still returned; only a bare end of stream gives null.
        if (b == -1 && line.size() == 0) return null;
        String text = new String(line.toByteArray(), charset);
        // Drops the CR of CRLF; a line ending in LF alone also works.
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }

    private void reply(String text) throws IOException {
        // Multi-line replies such as FEAT carry their inner CRLFs in text; every reply is flushed
        // at once.
        out.write(text + "\r\n");
        out.flush();
    }

    private static void closeQuietly(Closeable c) {
        try {
            // Accepts null, so fields that were never opened can be closed too.
            if (c != null) c.close();
        } catch (IOException e) {
            log.log(Log.DEBUG, "Close failed: " + e.getMessage());
        }
    }
}
