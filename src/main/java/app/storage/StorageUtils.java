/*
 * Static helpers for a file manager. They turn java.io.File data into FileEntry records, measure
 * volume space into FileStats, and choose a storage root from MountPointManager's mount points.
 * They also decide file visibility from a ToggleState switch and wrap small Android tasks: dates,
 * APK icons, category names, navigation-bar detection, network state, installed packages,
 * pending-intent flags and status-bar flags. internalRoot and externalRoot are computed when the
 * class loads, so MountPointManager and Environment are consulted at that point.
 */
package app.storage;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;

import com.simple.filemanager.R;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import file.category.FileEntry;
import file.category.FileStats;
import file.category.FileType;
import logging.Logger;

public class StorageUtils {
	private static final String TAG = "StorageUtils";

	
	/**
	 * Built once at class load from getStorageRoot; isNotRoot compares paths against it by exact
	 * string.
	 */
	private static String internalRoot = getStorageRoot() + "/.android_secure";

	private static final String externalRoot = getExternalStoragePath();

	private static String[] extraDirs = new String[]{
			"miren_browser/imagecaches"};

	/**
	 * Subpaths relative to a storage root, each starting with "/".
	 */
	public static final String[] downloadDirs = new String[]{
					"/tencent/MicroMsg/Download", "/Download/WeiXin",
					"/Pictures/WeiXin",
					"/Android/data/com.tencent.mm/MicroMsg/Download"};


	
	/**
	 * timeMillis is epoch milliseconds. The output is the device-locale date, a space, then the
	 * device-locale time.
	 */
	public static String formatDateTime(Context context, long timeMillis) {
		DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
		DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);

		Date date = new Date(timeMillis);
		return dateFormat.format(date) + " " + timeFormat.format(date);
	}

	
	/**
	 * Both source directories are pointed at the archive path so loadIcon reads resources from
	 * that file. Returns null when the archive cannot be parsed or any step throws, because the
	 * exception is swallowed.
	 */
	public static Drawable getApkIcon(final Context context, final String apkPath) {
		Drawable icon = null;
		try {
			final PackageManager pm = context.getPackageManager();
			final PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, 1);
			if (packageInfo != null) {
				final ApplicationInfo appInfo = packageInfo.applicationInfo;
				appInfo.sourceDir = apkPath;
				appInfo.publicSourceDir = apkPath;

				
				
				icon = appInfo.loadIcon(pm);
			}
		} catch (Exception e) {
			
		}
		return icon;
	}

	
	/**
	 * The Download folder under primary external storage; the method does not check that the
	 * folder exists.
	 */
	public static String getDownloadDir() {
		return Environment.getExternalStorageDirectory().getPath() + "/Download";
	}


	/**
	 * 获取文件的信息
	 *
	 * @param file
	 *            文件
	 * @param filter
	 *            文件过滤器
	 * @param countHidden
	 *            是否计入隐藏的子文件
	 * @return 文件信息，目录无法列出时返回 null
	 */
	
	public static FileEntry createFileInfo(File file, FilenameFilter filter, boolean countHidden) {
		final FileEntry info = new FileEntry();
		final String path = file.getPath();
		// State is read through a new File built from the same path, while the name comes from the
		// File passed in.
		final File f = new File(path);

		info.readable = f.canRead();
		info.writable = f.canWrite();
		info.hidden = f.isHidden();

		
		info.name = file.getName();

		
		info.modified = f.lastModified();

		
		info.directory = f.isDirectory();
		info.path = path;

		if (info.directory) {
			File[] files;
			if (filter != null) {
				files = f.listFiles(filter);
			} else {
				files = f.listFiles();
			}

			// listFiles gives null when the directory cannot be listed. The whole entry is then
			// dropped, where getFileInfo would still return one.
			if (files == null) {
				return null;
			}

			

			// Counts the children left after the filter. For a folder holding a, b and a hidden
			// .c, the count is 2 when countHidden is false and 3 when it is true.
			int count = 0;
			for (final File file1 : files) {
				
				
				
				
				
				// Hidden children count only when countHidden is true.
				if (!file1.isHidden() || countHidden) {
					count++;
				}
			}

			info.count = count;
		}

		info.length = f.length();

		return info;
	}

	

	/**
	 * Returns null for a missing path. Unlike createFileInfo it never lists children, so count is
	 * never set here, and the name comes from PathUtils.getFileName.
	 */
	public static FileEntry getFileInfo(String path) {
		final File f = new File(path);
		if (!f.exists()) {
			return null;
		}

		final FileEntry info = new FileEntry();
		info.readable = f.canRead();
		info.writable = f.canWrite();
		info.hidden = f.isHidden();

		
		info.name = PathUtils.getFileName(path);

		
		info.modified = f.lastModified();

		
		info.directory = f.isDirectory();
		info.path = path;

		info.length = f.length();

		return info;
	}

	
	/**
	 * From API 31 a pending intent must state whether it is mutable, so FLAG_MUTABLE is returned;
	 * earlier levels get 0.
	 */
	public static int getPendingIntentFlags() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			return PendingIntent.FLAG_MUTABLE;
		} else {
			return 0;
		}
	}

	
	/**
	 * With several mount points the root comes from PathUtils.getRootPath, with exactly one it is
	 * that mount point, and with none it is the primary external storage directory.
	 */
	public static String getStorageRoot() {
		final MountPointManager mountManager = MountPointManager.getInstance();
		final List<String> mountPoints = mountManager.getMountPointPaths();
		if (mountPoints.size() > 1) {
			return PathUtils.getRootPath();
		} else if (mountPoints.size() == 1) {
			return mountPoints.get(0);
		} else {
			return Environment.getExternalStorageDirectory().getPath();
		}
	}

	
	/**
	 * Returns null only for a null path. From API 23 the File space methods are used, before that
	 * StatFs block counts. For internal storage the total rises to at least the cached size and is
	 * rounded when storageSizeRounded is set.
	 */
	public static FileStats getStorageSpace(String path) {
		if (path != null) {
			FileStats ss = new FileStats();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				File f = new File(path);
				ss.availableBytes = f.getFreeSpace();
				ss.totalBytes = f.getTotalSpace();
			} else {
				try {
					StatFs fs = new StatFs(path);
					long blockCount = fs.getBlockCount();
					long blockSize = fs.getBlockSize();
					long availableBlockCount = fs.getAvailableBlocks();
					long freeBlockCount = fs.getFreeBlocks();
					// The block figures are held in longs, so the products cannot overflow an int:
					// 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes.
					ss.totalBytes = blockSize * blockCount;
					ss.availableBytes = availableBlockCount * blockSize;
				} catch (IllegalArgumentException e) {
					Logger.error(TAG, e.toString());
				}
			}
			final MountPointManager mountManager = MountPointManager.getInstance();
			if (mountManager.isInternalMountPath(path)) {
				// The cached size starts at -1, so while unset it never replaces totalBytes.
				long size = StorageConstants.getCachedSize();
				if (size > ss.totalBytes) {
					ss.totalBytes = size;
				}
				// Rounding runs after the cached size may have raised the total, so a cached value
				// is rounded too.
				if (StorageConstants.isStorageSizeRounded()) {
					ss.totalBytes = FileSizeUtils.roundStorageSize(ss.totalBytes);
				}
			}
			return ss;
		}
		return null;
	}

	
	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	
	/**
	 * Always uses StatFs, whatever the API level, and always returns a FileStats, even when StatFs
	 * fails. The log line prints the available bytes divided by 1024.0, so 2,097,152 bytes logs
	 * 2048.0.
	 */
	public static FileStats getBlockSpace(String path) {
		FileStats ss = new FileStats();
		try {
			StatFs fs = new StatFs(path);
			long blockCount = fs.getBlockCount();
			long blockSize = fs.getBlockSize();
			long availableBlockCount = fs.getAvailableBlocks();
			long freeBlockCount = fs.getFreeBlocks();
			ss.totalBytes = blockSize * blockCount;
			ss.availableBytes = availableBlockCount * blockSize;
		} catch (IllegalArgumentException e) {
			Logger.error(TAG, e.toString());
		}
		Logger.info(TAG, "\u901a\u8fc7block\u8ba1\u7b97\u51fa\u7684\u5269\u4f59\u5185\u5b58\uff1a" + ss.availableBytes / 1024.0 + "KB");
		return ss;
	}

	
	/**
	 * Strings are read through the application context. Any type not listed gives an empty string,
	 * and a null type throws NullPointerException from the switch.
	 */
	public static String getCategoryName(Context ctx, FileType type) {
		switch (type) {
	
		case AUDIO:
			return ctx.getApplicationContext().getString(R.string.audio);
		case VIDEO:
			return ctx.getApplicationContext().getString(R.string.video);
		case IMAGE:
			return ctx.getApplicationContext().getString(R.string.image);
		case APK:
			return ctx.getApplicationContext().getString(R.string.application);
		case DOCUMENT:
			return ctx.getApplicationContext().getString(R.string.document);
		case ARCHIVE:
			return ctx.getApplicationContext().getString(R.string.archive);
		case NEW_PHOTOS:
			return ctx.getApplicationContext().getString(R.string.category_name_new_photos);
		default:
			return "";
		}
	}

	
	/**
	 * The default -1 stands for an absent setting and triggers the display-metrics fallback; any
	 * other non-zero value means a bar is present.
	 */
	public static boolean hasNavigationBar(Context ctx) {
		boolean hasNavigationBar = false;
		final String navigationBar = "navigation_bar_status";
		int status = Settings.System.getInt(ctx.getContentResolver(),navigationBar,-1);
		if(status == -1){  
			
			hasNavigationBar = hasNavigationBarFallback(ctx);
		}else{
			hasNavigationBar = (status) != 0;
		}

		return hasNavigationBar;
	}

	
	/**
	 * Only an Activity's window manager is read, so any other context gives false. A real height
	 * of 2400 against a usable height of 2280 leaves 120 pixels, which gives true.
	 */
	public static boolean hasNavigationBarFallback(Context ctx) {
		/**真实尺寸大于可用尺寸时认为存在导航栏*/

		boolean hasNavigationBar = false;
		if (ctx instanceof Activity) {
			final Activity activity = (Activity) ctx;
			final Display display = activity.getWindowManager().getDefaultDisplay();

			final DisplayMetrics realDisplayMetrics = new DisplayMetrics();
			display.getRealMetrics(realDisplayMetrics);

			final int realHeight = realDisplayMetrics.heightPixels;
			final int realWidth = realDisplayMetrics.widthPixels;

			final DisplayMetrics displayMetrics = new DisplayMetrics();
			display.getMetrics(displayMetrics);

			final int displayHeight = displayMetrics.heightPixels;
			final int displayWidth = displayMetrics.widthPixels;

			hasNavigationBar = (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
		}
		return hasNavigationBar;
	}

	
	/**
	 * Returns true only when an active network exists, reports itself available and is in the
	 * CONNECTED state.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isAvailable() && (ni.getState() == NetworkInfo.State.CONNECTED);
	}

	
	/**
	 * Exact string comparison: the same folder written with a trailing "/" counts as not the root,
	 * and a null path throws.
	 */
	public static boolean isNotRoot(String path) {
		return !path.equals(internalRoot);
	}

	
	/**
	 * Looks up the package with no flags. A NameNotFoundException is printed and yields false.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		PackageInfo info = null;
		try {
			info = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return info != null;
	}

	
	/**
	 * From API 26 this sets or clears View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR in the decor view's
	 * flags and keeps all other bits; below API 26 it does nothing.
	 */
	public static void setLightStatusBar(Activity activity, boolean lightStatusBar) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Window win = activity.getWindow();
			View decorView = win.getDecorView();
			if (decorView != null) {
				int ui = decorView.getSystemUiVisibility();
				if (lightStatusBar) {
					ui |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
				} else {
					ui &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
				}
				decorView.setSystemUiVisibility(ui);
			}
		}
	}

	
	/**
	 * With the toggle enabled every file is visible. Otherwise a file is hidden when File.isHidden
	 * says so or its name starts with ".".
	 */
	public static boolean isVisibleFile(File file) {
		final ToggleState toggleState = ToggleState.getInstance();
		if (toggleState.isEnabled()) {
			
			return true;
		} else {
			if (file.isHidden()) {
				return false;
			} else {
				return !file.getName().startsWith(".");
			}
		}
	}

	/**
	 * Builds a File without checking that it exists, so visibility is judged from the name and
	 * File.isHidden alone.
	 */
	public static boolean isVisiblePath(String path) {
		File file = new File(path);
		return isVisibleFile(file);
	}

	
	public static boolean showsHiddenFiles() {
		final ToggleState toggleState = ToggleState.getInstance();
		return toggleState.isEnabled();
	}

	/**
	 * StorageVolume.getDirectory exists only from API 30, so callers must check the level first.
	 */
	public static File getVolumeDirectory(StorageVolume storageVolume) {
		return storageVolume.getDirectory();
	}
}
