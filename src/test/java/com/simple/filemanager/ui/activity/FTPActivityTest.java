/*
 * Drives the FTP screen against the real FTP server service on a port supplied by
 * FTPServerServiceTest.connectWifi. The server root points at a temporary folder holding one file
 * with a non-ASCII name and content. Each test taps the toggle, runs the service the screen asked
 * to start, and logs in with an FTP client to check the listing and the downloaded bytes.
 * Robolectric records started and stopped services without running them, so the tests create and
 * destroy the service themselves. The last test turns Wi-Fi off and expects the toggle to open
 * Wi-Fi settings.
 */
package com.simple.filemanager.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.simple.filemanager.R;
import com.simple.filemanager.module.ftp.FTPServerService;
import com.simple.filemanager.module.ftp.FTPServerServiceTest;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import ftpserver.FtpConfig;
import ftpserver.FtpHelper;

@RunWith(RobolectricTestRunner.class)
public class FTPActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Compared byte for byte with the download, so any change made in transfer fails the test.
     */
    private final byte[] content = "中文内容".getBytes();
    private int port;
    private ActivityController<FTPActivity> screen;
    private FTPActivity activity;

    @Before
    public void openScreen() throws Exception {
        port = FTPServerServiceTest.connectWifi(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Static settings are set before the screen is built, so the service it starts serves this
        // test's folder.
        FtpConfig.rootPath = tmp.getRoot().getPath();
        Files.write(new File(tmp.getRoot(), "文件.txt").toPath(), content);
        // Reset on every run, because the charset test switches the static charset to GBK.
        FtpHelper.setCharset("UTF-8");
        screen = Robolectric.buildActivity(FTPActivity.class).setup();
        activity = screen.get();
        // Runs work the screen posted during setup before the test reads its views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void closeScreen() {
        screen.destroy();
    }

    /** Runs the service the screen started, as Android would, and waits until a client logs in. */
    private ServiceController<FTPServerService> runStartedService(String charset) throws Exception {
        // Taking the next started service consumes the recorded intent; null means the tap started
        // nothing.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        ServiceController<FTPServerService> service = Robolectric.buildService(FTPServerService.class, started)
                .create().startCommand(0, 1);
        // The client decodes names in the given charset, so if the server encodes in a different
        // one, the name check below fails.
        FTPClient ftp = FTPServerServiceTest.login(port, charset);
        FTPFile[] files = ftp.listFiles();
        assertEquals("文件.txt", files[0].getName());
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        ftp.retrieveFile(files[0].getName(), got);
        assertArrayEquals(content, got.toByteArray());
        ftp.disconnect();
        // Lets status updates that the service posts reach the screen before the caller asserts on
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void toggleStartsServerShowingItsAddressAndStopsIt() throws Exception {
        activity.findViewById(R.id.toggle).performClick();
        ServiceController<FTPServerService> service = runStartedService("UTF-8");
        // The screen shows the loopback address with the port the service listens on.
        assertEquals("ftp://127.0.0.1:" + port, text(R.id.url));
        assertEquals(activity.getString(R.string.stop_ftp), text(R.id.toggle));

        activity.findViewById(R.id.toggle).performClick();
        // Stopping is only recorded; destroy() is what runs the service's shutdown, after which
        // isServerRunning() reports false.
        assertNotNull(shadowOf(app).getNextStoppedService());
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(FTPServerService.isServerRunning());
        assertEquals(View.GONE, activity.findViewById(R.id.url).getVisibility());
        assertEquals(activity.getString(R.string.start_ftp), text(R.id.toggle));
    }

    @Test
    public void charsetChoiceRestartsServerWithNamesInThatCharset() throws Exception {
        activity.findViewById(R.id.toggle).performClick();
        ServiceController<FTPServerService> service = runStartedService("UTF-8");

        activity.findViewById(R.id.charset).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        RecyclerView list = dialog.findViewById(R.id.charsetRecyclerView);
        // The dialog's list gets no layout pass on its own here; without measure and layout,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // The row is found by GBK's index in FtpConfig.getCharsets(), so it must fall within the
        // 1000-pixel area laid out above.
        list.findViewHolderForAdapterPosition(FtpConfig.getCharsets().indexOf("GBK")).itemView.performClick();
        // A charset choice stops the running service; the new start must serve names that decode
        // correctly as GBK.
        assertNotNull(shadowOf(app).getNextStoppedService());
        service.destroy();
        service = runStartedService("GBK");
        assertEquals(activity.getString(R.string.charset) + "GBK", text(R.id.charset));
        service.destroy();
    }

    @Test
    public void withoutWifiTheToggleOpensWifiSettings() {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // The broadcast makes the screen read the Wi-Fi state again, since changing the state
        // alone doesn't trigger that here.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.no_wifi_hint), text(R.id.toggle));
        assertEquals(R.drawable.ftp_status_no_wifi, shadowOf(((ImageView) activity.findViewById(R.id.status))
                .getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.toggle).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // With Wi-Fi off, the toggle must not request the server service.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
