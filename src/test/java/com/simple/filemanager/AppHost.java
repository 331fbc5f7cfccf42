/*
 * Boots the app's launcher activity under Robolectric against a real directory, then prints and
 * draws what it shows. start takes the directory from a system property and passes it to host,
 * which has to run before any activity is built so that the activity finds the volume,
 * permissions, Wi-Fi state and providers already in place. settle then pumps the main looper until
 * the visible texts stop changing, and collectTexts walks the view tree both for that check and
 * for the printout. host and settle are public and static so other Robolectric tests can reuse the
 * same setup and waiting.
 */
package com.simple.filemanager;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.externalstorage.ExternalStorageProvider;
import com.android.providers.media.MediaProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.StorageVolumeBuilder;

/**
 * The start: Robolectric as the host. Run as {@code mvn -q test -Dtest=AppHost -Dhost.storage=DIR}.
 * It mounts DIR as the storage volume, grants the storage permissions, connects Wi-Fi on
 * 127.0.0.1 and registers the MediaStore and documents provider stand-ins, then launches the app's
 * launcher activity, prints the texts on screen and writes target/screens/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

    @Test
    public void start() throws Exception {
        // Without the property there is no directory to mount, so the run stops before touching
        // the app.
        String dir = System.getProperty("host.storage");
        if (dir == null) {
            throw new IllegalArgumentException("run with -Dhost.storage=DIR");
        }
        Application app = RuntimeEnvironment.getApplication();
        host(app, new File(dir));
        // Native graphics set up their JNI class table on first buffer use; doing it here, on the
        // main thread, keeps the app's thumbnail threads from racing for it.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        // The launcher component comes from the package manager's reading of the manifest, and its
        // class is loaded by name. Whichever activity the manifest declares as launcher is
        // therefore the one started.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        settle(activity);
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The bitmap takes the decor view's size after setup has laid it out, so the picture
        // covers the whole window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File shot = new File("target/screens/main.png");
        // mkdirs creates target/screens on a first run; its result is not checked because the
        // folder may already exist.
        shot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + shot.getAbsolutePath());
    }

    /**
     * The host's part: storage volume at dir and its disk figures, storage permissions, Wi-Fi on
     * 127.0.0.1, the MediaStore and documents providers.
     */
    public static void host(Application app, File dir) throws Exception {
        // The canonical form resolves relative parts and symlinks, so the volume, the disk figures
        // and the external storage directory all use one identical path.
        File root = dir.getCanonicalFile();
        StorageManager storage = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", root, "Internal storage",
                UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).setIsEmulated(true).build());
        // Disk figures are registered in whole blocks, rounded down. For example, 10,000 bytes
        // free with a 4,096-byte block size registers 2 blocks, which reads back as 8,192 bytes.
        int block = ShadowStatFs.BLOCK_SIZE;
        ShadowStatFs.registerStats(root, (int) (root.getTotalSpace() / block),
                (int) (root.getFreeSpace() / block), (int) (root.getUsableSpace() / block));
        // Both the path and the mounted state are set, so code that asks Environment directly
        // agrees with the StorageManager volume.
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Granting the two storage permissions up front means the app's permission checks succeed
        // without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The connection info carries the loopback address and SSID "host", and the manager
        // reports Wi-Fi as enabled. Code reading the Wi-Fi address therefore gets 127.0.0.1.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setSSID("host");
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setWifiState(WifiManager.WIFI_STATE_ENABLED);
        shadowOf(wifiManager).setConnectionInfo(wifi);
        // The same CONNECTED Wi-Fi NetworkInfo is set both as the per-type entry and as the active
        // network, so either lookup reports a Wi-Fi connection.
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // Registering the providers under these authorities lets content resolver calls for them
        // reach the providers inside the test process.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Robolectric.setupContentProvider(ExternalStorageProvider.class, "com.android.externalstorage.documents");
    }

    /**
     * Runs the main looper until the screen's texts stay the same for a second, so work on
     * background threads can post its results (at most 30 s).
     */
    public static void settle(Activity activity) throws InterruptedException {
        // last starts as null, so the first pass always counts as a change and starts the
        // stability timer.
        String last = null;
        long stableSince = System.currentTimeMillis();
        long end = stableSince + 30000;
        while (System.currentTimeMillis() < end) {
            // idle runs every task currently due on the main looper, which lets results that
            // background threads have posted reach the views.
            shadowOf(Looper.getMainLooper()).idle();
            StringBuilder now = new StringBuilder();
            collectTexts(activity.getWindow().getDecorView(), now);
            if (!now.toString().equals(last)) {
                last = now.toString();
                stableSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - stableSince > 1000) {
                return;
            }
            // The pause gives background threads time to post their results before the next idle.
            Thread.sleep(50);
        }
    }

    private static void collectTexts(View view, StringBuilder out) {
        // Returning here also skips the whole subtree, so texts inside hidden containers are never
        // collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; each non-empty one goes on its own line, in depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    private static void printTexts(View root) {
        StringBuilder out = new StringBuilder();
        collectTexts(root, out);
        System.out.print(out);
    }
}
