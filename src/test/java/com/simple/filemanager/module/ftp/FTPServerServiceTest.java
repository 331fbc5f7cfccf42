package com.simple.filemanager.module.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import ftpserver.FtpConfig;
import ftpserver.FtpHelper;

@RunWith(RobolectricTestRunner.class)
public class FTPServerServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Wi-Fi connected on 127.0.0.1, and the server's port set to a free one of this machine. The
     * shared context is cleared as in a new process: each test has a new application.
     */
    public static int connectWifi(Context ctx) throws IOException {
        FtpHelper.setGlobalContext(null);
        WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wm).setConnectionInfo(info);
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        int port;
        // Binding port 0 lets the operating system pick a free port; the socket is closed at once
        // so the server can bind that port itself.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // commit writes synchronously, so the port is stored before the service starts and reads
        // it.
        ctx.getSharedPreferences(FtpConfig.preferencesName(), FtpConfig.preferencesMode()).edit()
                .putInt("portNum", port).commit();
        return port;
    }

    /** Logs in once the server thread has bound the port, waiting at most 10 s. */
    public static FTPClient login(int port, String charset) throws Exception {
        FTPClient ftp = new FTPClient();
        ftp.setControlEncoding(charset);
        ftp.setDefaultTimeout(10000);
        ftp.setConnectTimeout(2000);
        // The server binds on its own thread after startCommand returns, so connecting is retried
        // up to 51 times, 200 ms apart, about 10 s in all. The last failure is rethrown.
        for (int i = 0; ; i++) {
            try {
                ftp.connect("127.0.0.1", port);
                break;
            } catch (IOException e) {
                if (i == 50) throw e;
                Thread.sleep(200);
            }
        }
        assertTrue(ftp.login("anonymous", "me@"));
        // Passive mode makes the client open each data connection to the server, and binary type
        // keeps file bytes unchanged in both directions.
        ftp.enterLocalPassiveMode();
        ftp.setFileType(FTP.BINARY_FILE_TYPE);
        return ftp;
    }

    @Test
    public void servesFilesOfTheRootToAnFtpClient() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        int port = connectWifi(ctx);
        File root = tmp.newFolder("root");
        byte[] data = new byte[100000];
        // Each byte is the low 8 bits of i*31, so the 100,000-byte file holds varying values
        // rather than zeros.
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 31);
        Files.write(new File(root, "a.bin").toPath(), data);
        // secret.txt sits in the parent of the served root; it is the target of the ../ request
        // further down.
        Files.write(new File(tmp.getRoot(), "secret.txt").toPath(), new byte[]{1});
        FtpHelper.setRootDir(root);

        // startCommand(0, 1) delivers start id 1 with no flags, which starts the server.
        ServiceController<FTPServerService> service = Robolectric.buildService(FTPServerService.class)
                .create().startCommand(0, 1);
        FTPClient ftp = login(port, "UTF-8");
        assertEquals(port, FTPServerService.getPort());
        assertEquals("127.0.0.1", FTPServerService.getWifiAddress().getHostAddress());

        FTPFile[] list = ftp.listFiles();
        // The listing holds only a.bin, so nothing from outside the root, such as secret.txt,
        // appears.
        assertEquals(1, list.length);
        assertEquals("a.bin", list[0].getName());
        assertEquals(data.length, list[0].getSize());
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        assertTrue(ftp.retrieveFile("a.bin", got));
        assertArrayEquals(data, got.toByteArray());

        // With a restart offset of 99000, only the last 100000 - 99000 = 1000 bytes come back.
        ftp.setRestartOffset(99000);
        got.reset();
        assertTrue(ftp.retrieveFile("a.bin", got));
        assertArrayEquals(Arrays.copyOfRange(data, 99000, data.length), got.toByteArray());

        assertTrue(ftp.storeFile("up.txt", new ByteArrayInputStream("hello".getBytes())));
        assertEquals("hello", new String(Files.readAllBytes(new File(root, "up.txt").toPath())));
        assertTrue(ftp.makeDirectory("dir"));
        assertTrue(ftp.changeWorkingDirectory("dir"));
        assertEquals("/dir", ftp.printWorkingDirectory());
        // The source is given as an absolute path and the target relative to /dir, so the file
        // ends up at root/dir/moved.txt.
        assertTrue(ftp.rename("/up.txt", "moved.txt"));
        assertTrue(new File(root, "dir/moved.txt").isFile());
        assertTrue(ftp.deleteFile("moved.txt"));
        assertTrue(ftp.changeToParentDirectory());
        assertTrue(ftp.removeDirectory("dir"));
        assertFalse(new File(root, "dir").exists());

        // Reply 550 is expected for a missing file, for a path leaving the root through "..", and
        // for changing above the root.
        assertFalse(ftp.retrieveFile("missing.bin", got));
        assertEquals(550, ftp.getReplyCode());
        assertFalse(ftp.retrieveFile("../secret.txt", got));
        assertEquals(550, ftp.getReplyCode());
        assertFalse(ftp.changeWorkingDirectory(".."));
        assertEquals(550, ftp.getReplyCode());
        ftp.disconnect();

        // Destroying the service has to clear the running flag and close the socket it listened
        // on.
        service.destroy();
        assertFalse(FTPServerService.isServerRunning());
        assertTrue(service.get().listenSocket.isClosed());
    }
}
