/*
 * A named thread with no run of its own, so once started it ends at once; quit only interrupts it.
 */
package ftpserver;

import com.simple.filemanager.module.ftp.FTPServerService;

/**
 * The service's link to a relay proxy. The service never starts one (useProxy is always false),
 * so this thread has no work of its own.
 */
public class ProxyConnector extends Thread {

    public ProxyConnector(FTPServerService service) {
        super("ProxyConnector");
    }

    public void quit() {
        interrupt();
    }
}
