/*
 * Runs the FTP server's accept loop. Each accepted socket becomes a SessionThread, which is
 * started and then registered with the service. The loop checks a volatile flag and whether the
 * socket is closed. quit() sets the flag and closes the socket from another thread; this makes a
 * blocked accept throw, so the loop sees the flag and ends.
 */
package ftpserver;

import android.util.Log;

import com.simple.filemanager.module.ftp.FTPServerService;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Accepts clients on the service's listening socket and hands each to a new SessionThread. It
 * runs until quit() closes the socket; a single failed accept does not end it.
 */
public class WifiListenerThread extends Thread {
    private static final TagLogger log = new TagLogger(WifiListenerThread.class.getName());
    private final ServerSocket listenSocket;
    private final FTPServerService service;
    /**
     * Volatile because quit() writes it on another thread while run() reads it.
     */
    private volatile boolean quit = false;

    public WifiListenerThread(ServerSocket listenSocket, FTPServerService service) {
        super("WifiListenerThread");
        this.listenSocket = listenSocket;
        this.service = service;
    }

    @Override
    public void run() {
        while (!quit && !listenSocket.isClosed()) {
            try {
                Socket client = listenSocket.accept();
                log.log(Log.INFO, "New connection from " + client.getInetAddress());
                SessionThread session = new SessionThread(client);
                session.start();
                service.registerSession(session);
            } catch (IOException e) {
                // An accept that fails while the socket is still open is only logged at debug, and
                // the loop then accepts again.
                log.log(Log.DEBUG, "Accept failed: " + e.getMessage());
            }
        }
    }

    public void quit() {
        quit = true;
        try {
            // Closing the socket is what wakes a thread blocked in accept; setting the flag alone
            // would leave it waiting for the next client.
            listenSocket.close();
        } catch (IOException e) {
            log.warn("Closing the listening socket failed: " + e.getMessage());
        }
    }
}
