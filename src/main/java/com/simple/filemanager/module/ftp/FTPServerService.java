/*
 * Runs an FTP server as an Android service whose work happens on a separate server thread. onStart
 * creates that thread, running run(). run() loads the port, binds the listening socket (moving up
 * one port on each failure), takes wifi and wake locks and shows a foreground notification. It
 * then polls every second to keep a WifiListenerThread alive (and a ProxyConnector when enabled)
 * until stopRequested is set by onDestroy. Static fields such as serverThread, port, wifiLock and
 * logBuffer are shared with the static helpers, while the session list is guarded by synchronizing
 * on the service instance.
 */
package com.simple.filemanager.module.ftp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.simple.filemanager.R;
import com.simple.filemanager.ui.activity.FTPActivity;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.storage.StorageUtils;

import ftpserver.FtpConfig;
import ftpserver.FtpHelper;
import ftpserver.NetworkUtils;
import ftpserver.ProxyConnector;
import ftpserver.SessionThread;
import ftpserver.TagLogger;
import ftpserver.WifiListenerThread;
import ftpserver.WifiStateObserver;

public class FTPServerService extends Service implements Runnable {
    protected static TagLogger log = new TagLogger(FTPServerService.class.getName());
    /**
     * Non-null from onStart until onDestroy has joined the thread successfully; onStart refuses to
     * create a second thread while it is set.
     */
    protected static Thread serverThread;
    /**
     * Set by onDestroy and polled once per second by the loop in run(); run() resets it on exit.
     */
    protected boolean stopRequested = false;
    protected ServerSocket listenSocket;
    protected TagLogger logger = new TagLogger(this.getClass().getName());
    PowerManager.WakeLock wakeLock;
    protected static WifiManager.WifiLock wifiLock = null;
    private WifiListenerThread wifiListener = null;
    private ProxyConnector proxyConnector = null;

    /**
     * After run() binds, this holds the port actually bound, which may be higher than the stored
     * setting.
     */
    protected static int port;
    protected static boolean useWifi;
    protected static boolean useProxy;
    protected static boolean keepScreenOn;

    protected static List<String> pendingLog = new ArrayList<>();
    /**
     * Capped to FtpConfig.maxLogEntries() by addLogEntry.
     */
    protected static List<String> logBuffer = new ArrayList<>();

    /**
     * Guarded by synchronized(this) in registerSession and terminateSessions.
     */
    private List<SessionThread> sessions = new ArrayList<>();

    protected static int defaultPort = FtpConfig.defaultPort();

    private static SharedPreferences preferences = null;

    public static int getPort() {
        return port;
    }

    /**
     * Needs the global context, which onCreate sets. Returns null when wifi is not connected or
     * the reported IPv4 address is 0; otherwise converts the integer address to an InetAddress.
     */
    public static InetAddress getWifiAddress() {
        Context ctx = FtpHelper.getGlobalContext();
        if (ctx == null) throw new NullPointerException("Global context is null");
        WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (isWifiConnected() && wm.getConnectionInfo() != null) {
            int ipAsInt = wm.getConnectionInfo().getIpAddress();
            if (ipAsInt == 0) return null;
            else return NetworkUtils.toInetAddress(ipAsInt);
        } else return null;
    }

    /**
     * Returns true whenever serverThread is non-null, including when that thread has already
     * finished; the alive check only changes what is logged.
     */
    public static boolean isServerRunning() {
        if (serverThread == null) {
            log.log(Log.DEBUG, "Server is not running (null serverThread)");
            return false;
        }
        if (!serverThread.isAlive()) {
            log.log(Log.DEBUG, "serverThread non-null but !isAlive()");
        } else {
            log.log(Log.DEBUG, "Server is alive");
        }
        return true;
    }

    /**
     * Requires both the wifi radio to be enabled and the wifi network to report a connection.
     */
    public static boolean isWifiConnected() {
        Context ctx = FtpHelper.getGlobalContext();
        if (ctx == null) throw new NullPointerException("Global context is null");
        WifiManager myWifiManager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        boolean wifiOn = (myWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED);
        if (!wifiOn)
            return false;
        ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi != null && wifi.isConnected();
    }

    /**
     * Only the port comes from preferences, and a stored 0 falls back to the default. The other
     * flags are fixed: wifi on, proxy off, screen not kept on. With these values the proxy branch
     * in run() is never entered. The method always returns true.
     */
    private boolean loadSettings() {
        logger.log(Log.DEBUG, "Loading settings");
        preferences = this.getSharedPreferences(FtpConfig.preferencesName(), FtpConfig.preferencesMode());
        useWifi = true;
        port = preferences.getInt("portNum", FtpConfig.DEFAULT_PORT);
        if (port == 0) port = FtpConfig.DEFAULT_PORT;
        logger.log(Log.DEBUG, "Using port " + port);
        useProxy = false;
        keepScreenOn = false;
        return true;
    }

    /**
     * Appends, then drops the oldest entries until the size is within the limit. For example, with
     * a limit of 3 and a fourth message added, the first entry is removed.
     */
    public static void addLogEntry(int tag, String logMessage) {
        logBuffer.add(logMessage);
        int maxSize = FtpConfig.maxLogEntries();
        while (logBuffer.size() > maxSize) {
            logBuffer.remove(0);
        }
    }

    /**
     * Nulls the lock after release so that acquireWakeLock creates a fresh one next time.
     */
    private void releaseWakeLock() {
        logger.info("Releasing wake lock");
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
            logger.info("Finished releasing wake lock");
        } else {
            logger.warn("Couldn't release null wake lock");
        }
    }

    private void releaseWifiLock() {
        logger.info("Releasing wifi lock");
        if (wifiLock != null) {
            wifiLock.release();
            wifiLock = null;
        }
    }

    /**
     * Turns a bind failure into false so run() can move on to the next port.
     */
    private boolean tryBindPort() {
        try {
            bindPort();
            return true;
        } catch (IOException e) {
            logger.log(Log.WARN, "Error opening port, check your network connection.");
            return false;
        }
    }

    /**
     * stopForeground(true) also removes the notification that startForeground posted.
     */
    private void clearNotification() {
        stopForeground(true);

        logger.info("Cleared notification");
    }

    private void showNotification() {
        String serviceStarted = this.getString(R.string.service_started);
        String svcName = this.getString(R.string.msg_service_starting);
        InetAddress wifiAddr = getWifiAddress();
        String msgSubText = "";
        if (wifiAddr != null) {
            String portAddr = ":" + getPort();
            msgSubText = "ftp://" + wifiAddr.getHostAddress() + ((getPort() == 21) ? "" : portAddr);
        }

        Intent notificationIntent = new Intent(this, FTPActivity.class);
        notificationIntent.putExtra("TAB", 2);
        notificationIntent.putExtra("goto_ftp", true);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, StorageUtils.getPendingIntentFlags());

        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "FTP";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "FTP",
                    NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
            // On Android 13 and above, if notifications are disabled the method returns before
            // startForeground, so the service does not enter the foreground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (!manager.areNotificationsEnabled()) return;
            }
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
            Notification.Builder nfBuilder = new Notification.Builder(getApplicationContext(), CHANNEL_ID);
            nfBuilder.setSmallIcon(R.drawable.ic_notification);
            nfBuilder.setTicker(serviceStarted);
            nfBuilder.setContentTitle(svcName);
            nfBuilder.setContentText(msgSubText);
            nfBuilder.setContentIntent(contentIntent);
            notification = nfBuilder.build();
        } else {
            Notification.Builder nfBuilder = new Notification.Builder(getApplicationContext());
            nfBuilder.setSmallIcon(R.drawable.ic_notification);
            nfBuilder.setTicker(serviceStarted);
            nfBuilder.setContentTitle(svcName);
            nfBuilder.setContentText(msgSubText);
            nfBuilder.setContentIntent(contentIntent);
            notification = nfBuilder.build();
        }
        // Marks the notification as an ongoing event while the server runs.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        try {
            // Any exception from startForeground is printed and swallowed, and the server keeps
            // running without a foreground notification.
            startForeground(123453, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }

        logger.info("Notication setup done");
    }

    /**
     * The service is only started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The lock is created once with reference counting off, so repeated acquire calls need just
     * one release. FULL_WAKE_LOCK keeps the screen on; the partial lock keeps only the CPU awake.
     */
    private void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            if (keepScreenOn) {
                wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "FM:FTP");
            } else {
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FM:FTP");
            }
            wakeLock.setReferenceCounted(false);
        }
        logger.info("Acquiring wake lock");
        wakeLock.acquire();
    }

    /**
     * Same pattern as the wake lock: created once, not reference counted, and stored statically.
     */
    private void acquireWifiLock() {
        logger.info("Taking wifi lock");
        if (wifiLock == null) {
            WifiManager manager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            wifiLock = manager.createWifiLock("SwiFTP");
            wifiLock.setReferenceCounted(false);
        }
        wifiLock.acquire();
    }

    /**
     * Asks each session to stop and closes it; the list itself is not cleared here.
     */
    private void terminateSessions() {
        synchronized (this) {
            logger.warn("Terminating " + sessions.size() + " session thread(s)");
            for (SessionThread session : sessions) {
                if (session != null) {
                    session.requestStop();
                    session.close();
                }
            }
        }
    }

    public static void flushLogs() {
        WifiStateObserver.refresh();
    }

    public static void logEvent(boolean logToast, String message) {
    }

    /**
     * stopService leads the system to call onDestroy. Locks and the notification are released here
     * directly as well. run() calls this when it cannot bind a port.
     */
    public void stopServer() {
        Context ctx = getApplicationContext();
        ctx.stopService(new Intent(ctx, FTPServerService.class));
        releaseWifiLock();
        releaseWakeLock();
        clearNotification();
    }

    /**
     * Before adding the new session, prunes sessions whose threads have ended: each is joined,
     * closed and removed. A session whose join is interrupted stays in the list until a later
     * call.
     */
    public void registerSession(SessionThread sessionThread) {
        synchronized (this) {
            List<SessionThread> deleteList = new ArrayList<>();
            for (SessionThread tempThread : sessions) {
                if (!tempThread.isAlive()) {
                    logger.log(Log.DEBUG, "Cleaning up finished session...");
                    try {
                        tempThread.join();
                        logger.log(Log.DEBUG, "Thread joined");
                        deleteList.add(tempThread);
                        tempThread.close();
                    } catch (InterruptedException e) {
                        logger.log(Log.DEBUG, "Interrupted while joining");
                    }
                }
            }
            for (SessionThread deleteThread : deleteList) {
                sessions.remove(deleteThread);
            }
            sessions.add(sessionThread);
        }
        logger.info("Registered session thread");
    }

    void bindPort() throws IOException {
        // Reuse must be enabled before bind to take effect. It lets a restarted server bind a port
        // still held in TIME_WAIT. The socket binds on all local addresses; one that fails to bind
        // is closed before the next port is tried.
        listenSocket = new ServerSocket();
        try {
            listenSocket.setReuseAddress(true);
            // Binds on every local address at the current port.
            listenSocket.bind(new InetSocketAddress(port));
        } catch (IOException e) {
            listenSocket.close();
            throw e;
        }
    }

    /**
     * Stops the service when storage is unmounted while a server thread exists.
     */
    private final BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED) && FTPServerService.isServerRunning()) {
                stopSelf();
            }
        }
    };

    /**
     * Sets the global context if none is set, because the static wifi helpers throw without it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        logger.log(Log.DEBUG, "SwiFTP server created");
        if (FtpHelper.getGlobalContext() == null) {
            Context ctx = getApplicationContext();
            if (ctx != null) {
                FtpHelper.setGlobalContext(ctx);
            }
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media broadcasts carry the mount point as a file: URI, so the filter needs this scheme
        // to match them.
        filter.addDataScheme("file");
        registerReceiver(mediaReceiver, filter);
    }

    /**
     * The receiver is unregistered first. If serverThread is null, the method returns before the
     * socket close, lock release and notification clearing below.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(mediaReceiver);
        logger.log(Log.INFO, "onDestroy() Stopping server");
        stopRequested = true;
        if (serverThread == null) {
            logger.log(Log.WARN, "Stopping with null serverThread");
            return;
        } else {
            // The interrupt wakes the one-second sleep in run(), so the loop sees stopRequested
            // without waiting.
            serverThread.interrupt();
            try {
                serverThread.join(10000); // wait 10 sec for server thread to finish
            } catch (InterruptedException e) {
            }
            // A thread still alive after the timeout leaves serverThread set, so a later onStart
            // waits on it and may give up.
            if (serverThread.isAlive()) {
                logger.log(Log.WARN, "Server thread failed to exit");
            } else {
                logger.info("serverThread join()ed ok");
                serverThread = null;
            }
        }
        try {
            if (listenSocket != null) {
                logger.log(Log.INFO, "Closing listenSocket");
                listenSocket.close();
            }
        } catch (IOException e) {
        }
        WifiStateObserver.refresh();
        if (wifiLock != null) {
            wifiLock.release();
            wifiLock = null;
        }
        clearNotification();
        logger.info("FTPServerService.onDestroy() finished");
    }

    /**
     * Waits for any previous server thread to clear, sleeping 1 s per check. The counter goes 10,
     * 9, …, 0, and the next check returns, so it gives up after about 10 seconds. It then starts a
     * new thread running run().
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        stopRequested = false;
        int tries = 10;
        while (serverThread != null) {
            logger.log(Log.WARN, "Won't start, server thread exists");
            if (tries > 0) {
                tries--;
            } else {
                logger.log(Log.ERROR, "Server thread already exists");
                return;
            }
            NetworkUtils.sleep(1000);
        }
        logger.log(Log.DEBUG, "Creating server thread");
        serverThread = new Thread(this);
        serverThread.start();
    }

    @Override
    public void run() {
        WifiStateObserver.refresh();
        logger.log(Log.DEBUG, "Server thread running");
        if (!loadSettings()) {
            stopServer();
            return;
        }
        if (useWifi) {
            int tries = 0;
            while (true) {
                // Tries ten consecutive ports starting from the loaded one. For example, starting
                // at 2121, failures move on to 2122 and so on; when 2130 also fails, tries reaches
                // 10 and the server stops.
                if (!tryBindPort()) {
                    tries++;
                    if (tries < 10) {
                        port++;
                        continue;
                    } else {
                        stopServer();
                        return;
                    }
                }
                break;
            }
            acquireWifiLock();
        }
        acquireWakeLock();

        logger.log(Log.INFO, "SwiFTP server ready");

        showNotification();

        // This receiver is registered only for the life of the server thread; it is unregistered
        // at the end of run().
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        wifiFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(wifiReceiver, wifiFilter);

        long lastProxyStart = 0;
        int numProxyStartFailures = 0;

        WifiStateObserver.refresh();
        while (!stopRequested) {
            if (useWifi) {
                // A listener thread that has ended (for example after a socket error) is joined
                // and replaced on the next pass, so listening resumes within about a second.
                if (wifiListener != null && !wifiListener.isAlive()) {
                    logger.log(Log.DEBUG, "Joining crashed wifiListener thread");
                    try {
                        wifiListener.join();
                    } catch (InterruptedException e) {
                    }
                    wifiListener = null;
                }
                if (wifiListener == null) {
                    wifiListener = new WifiListenerThread(listenSocket, this);
                    wifiListener.start();
                }
            }


            if (useProxy) {
                if (proxyConnector != null && !proxyConnector.isAlive()) {
                    logger.log(Log.DEBUG, "Joining crashed proxy connector");
                    try {
                        proxyConnector.join();
                    } catch (InterruptedException e) {
                    }
                    proxyConnector = null;
                    // A connector that died less than 3 s after it started counts as a failure; a
                    // longer-lived one resets the count.
                    long dt = new Date().getTime() - lastProxyStart;
                    if (dt < 3000) {
                        logger.log(Log.DEBUG, "Incrementing proxy start failures");
                        numProxyStartFailures++;
                    } else {
                        logger.log(Log.DEBUG, "Resetting proxy start failures");
                        numProxyStartFailures = 0;
                    }
                }
                if (proxyConnector == null) {
                    long now = new Date().getTime();
                    boolean shouldStart = false;
                    // With fewer than 3 quick failures, a restart waits 5 s after the last start.
                    // For example, a third failure within 3 s raises the count to 3, and the next
                    // start then waits 30 s.
                    if (numProxyStartFailures < 3) { // retry on failure
                        if (now - lastProxyStart > 5000) {
                            shouldStart = true;
                        }
                    } else {                    // longer delay after repeated failures
                        if (now - lastProxyStart > 30000) {
                            shouldStart = true;
                        }
                    }
                    if (shouldStart) {
                        logger.log(Log.DEBUG, "Spawning ProxyConnector");
                        proxyConnector = new ProxyConnector(this);
                        proxyConnector.start();
                        lastProxyStart = now;
                    }
                }
            }

            try {
                Thread.sleep(1000); // How quickly do we notice a shutdown?
            } catch (InterruptedException e) {
                logger.log(Log.DEBUG, "Thread interrupted");
            }
        }
        // After the loop, the server stops sessions and helper threads, resets stopRequested so a
        // later start begins clean, and then releases the notification, the locks and the wifi
        // receiver.
        terminateSessions();

        if (proxyConnector != null) {
            proxyConnector.quit();
            proxyConnector = null;
        }
        if (wifiListener != null) {
            wifiListener.quit();
            wifiListener = null;
        }

        stopRequested = false;
        logger.log(Log.DEBUG, "Exiting cleanly, returning from run()");
        clearNotification();
        releaseWakeLock();
        releaseWifiLock();
        unregisterReceiver(wifiReceiver);
    }

    /**
     * On wifi state or connectivity changes while a server thread exists, reposts the notification
     * with the current address when wifi is connected, or removes it when disconnected.
     */
    BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        public void onReceive(Context ctx, Intent intent) {
            logger.log(Log.DEBUG, "Wifi status broadcast received");
            if (FTPServerService.isServerRunning()) {
                if (isWifiConnected()) {
                    showNotification();
                } else {
                    clearNotification();
                }
            }
        }
    };
}
