/*
 * Manages a cache folder of files from a USB device. Each instance holds a cache prefix built from
 * its mount path and checks paths against it, while the static methods create and empty the shared
 * .CacheUSB folder. openCachedFile and shareCachedFiles only check the path and then start
 * OpenFileCacheTask or ShareFileCacheTask, so their true result means a task was started, not that
 * the file was opened or shared.
 */
package app.lorromex;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

import app.storage.StorageUtils;
import file.category.FileEntry;
import logging.Logger;

public class UsbOtgManager {
    private Context context;
    private String name;
    private String usbPath;
    private String cacheDir;

    public UsbOtgManager(Context context, String deviceName, String deviceUrl, String mountPath) {
        this.context = context;
        name = deviceName;
        usbPath = deviceUrl;
        // The trailing separator makes cacheDir a strict prefix. For example, "/x/cache" becomes
        // "/x/cache/", so "/x/cache2/f" does not match.
        cacheDir = mountPath;
        cacheDir += File.separator;
    }

    /**
     * Deletes only plain files at the top level; subdirectories stay. A directory that cannot be
     * listed counts as cleared, and the first failed delete returns false.
     */
    public static boolean clearCache() {
        // getCacheDir creates the folder if it is missing, so clearing an absent cache can leave
        // an empty folder behind.
        String cachePath = getCacheDir();
        if (cachePath == null) {
            return false;
        }
        File cacheDir = new File(cachePath);
        File[] fileList = cacheDir.listFiles();
        if (fileList == null) {
            return true;
        }
        for (File file : fileList) {
            if (file.isFile()) {
                if (!file.delete()) {
                    return false;
                }
            }
        }
        return true;
    }

    public static String getCacheDir() {
        // This path is returned even when mkdirs fails; the failure is only logged.
        String cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".CacheUSB";
        File cacheDir = new File(cachePath);
        if (!cacheDir.exists()) {
            boolean result = cacheDir.mkdirs();
            if (!result) {
                Logger.log("UsbOtgManager", "getUSBOTGCachePath, mkdirs failed.");
            }
        }
        return cachePath;
    }

    public boolean isSupportedFile(String filePath, String mimeType) {
        // Only files under the cache prefix with a non-null MIME type qualify. Any application/,
        // image/, video/ or audio/ type passes, but among text types only text/plain does.
        if (!isInCacheDir(filePath) || (mimeType == null)) {
            return false;
        }
        if (mimeType.startsWith("application/")
                || mimeType.startsWith("image/")
                || mimeType.startsWith("video/")
                || mimeType.startsWith("audio/")
                || mimeType.equals("text/plain")) {
            return true;
        }
        return false;
    }

    public boolean isInCacheDir(String cacheFilePath) {
        if (cacheFilePath == null) {
            return false;
        }
        // A plain string prefix match, so the folder itself, given as "/x/cache" without the
        // separator, does not match the prefix "/x/cache/".
        return cacheFilePath.startsWith(cacheDir);
    }

    /**
     * Returns true as soon as the open task is started; whether the file actually opens is up to
     * OpenFileCacheTask.
     */
    public boolean openCachedFile(Context context, String cacheFilePath) {
        if (isInCacheDir(cacheFilePath)) {
            ArrayList<FileEntry> cacheList = new ArrayList<FileEntry>();
            FileEntry cacheFileInfo = StorageUtils.getFileInfo(cacheFilePath);
            cacheList.add(cacheFileInfo);
            // The task is given getCacheDir(), not this instance's cacheDir prefix.
            new OpenFileCacheTask(context, cacheList, getCacheDir()).execute();
            return true;
        } else {
            return false;
        }
    }

    /**
     * An empty list returns false without starting anything.
     */
    public boolean shareCachedFiles(Context context, ArrayList<FileEntry> files) {
        // Only the first file's path is checked against the cache prefix; files must not be null.
        if (files.size() > 0 && isInCacheDir(files.get(0).path)) {
            final ArrayList<FileEntry> newFiles = new ArrayList<FileEntry>();
            // The list is copied so the task does not see later changes to the caller's list.
            newFiles.addAll(files);
            new ShareFileCacheTask(context, newFiles, getCacheDir()).execute();
            return true;
        }
        return false;
    }
}
