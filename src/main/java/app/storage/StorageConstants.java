/*
 * Holds static configuration for the storage code: display names for storage volumes,
 * file-extension lists by media kind, a sort key, a cached storage size, and flags for hidden
 * files, audio-only mode, FTP and permission state. Every field gets its value in its initializer,
 * and the shown methods only read fields, so each getter returns that initial value. StorageUtils
 * reads the cached size and the rounding flag when computing storage space.
 */
package app.storage;

import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.VolumeManager;

public class StorageConstants {

	private static boolean showHiddenFiles = true;

	private static String usbStorageName = "USB Storage";

	private static String sdCardName = "SD Card";

	private static String phoneStorageName = "Phone Storage";

	private static VolumeManager volumeRegistry = VolumeManager.getInstance();

	private static String sortKey = "name";

	/**
	 * -1 means no size has been cached. StorageUtils.getStorageSpace uses this value only when it
	 * exceeds the measured total, so -1 never takes effect.
	 */
	private static long cachedSize = -1;

	private static boolean permissionGranted =true;

	
	private static boolean audioOnly = false;

	public static boolean isFtpHidden() {
		return ftpHidden;
	}

	
	private static boolean ftpHidden = false;

	/**
	 * Extensions are lowercase without a leading dot. The getters hand out these arrays directly,
	 * so every caller shares one instance.
	 */
	private static String[] audioExtensions = new String[]{"mp3", "m4a", "3gpp", "mpga",
			"wav", "imy", "aac", "ape", "flac", "mid", "midi", "amr", "awb", "ogg", "wma"};

	private static String[] videoExtensions = new String[]{"mp4", "avi", "mpeg", "mov", "m4v",
			"mkv", "3gp", "3g2", "3gpp2", "flv", "f4v", "fla", "divx", "wmv"};

	private static String[] imageExtensions = new String[]{"jpg", "jpeg", "gif", "png", "bmp", "wbmp"};

	private static String[] textExtensions = new String[]{"txt", "xml", "lrc", "vcf", "vcs", "epub", "chm"};

	private static String[] officeExtensions = new String[]{"doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf"};

	private static boolean flagP = false;

	private static boolean storageSizeRounded = false;


	public static boolean isAudioOnly() {
		return audioOnly;
	}

	public static String[] getAudioExtensions() {
		return audioExtensions;
	}


	/**
	 * Builds a new list on each call. It holds the 7 text extensions, plus the 7 office extensions
	 * only when audioOnly is set, giving 14.
	 */
	public static List<String> getTextFileTypes() {
		List<String> textTypes = new ArrayList<>(Arrays.asList(textExtensions));
		if (isAudioOnly()) {
			
			textTypes.addAll(Arrays.asList(officeExtensions));
		}

		return textTypes;
	}

	public static String getSortKey() {
		return sortKey;
	}

	
	public static long getCachedSize() {
		return cachedSize;
	}

	
	public static String getPhoneStorageName() {
		return phoneStorageName;
	}

	public static String getSdCardName() {
		return sdCardName;
	}


	public static String getUsbStorageName() {
		return usbStorageName;
	}

	
	public static String[] getImageExtensions() {
		return imageExtensions;
	}

	public static String[] getTextExtensions() {
		return textExtensions;
	}

	public static String[] getVideoExtensions() {
		return videoExtensions;
	}

	
	public static boolean isShowHiddenFiles() {
		return showHiddenFiles;
	}

	
	public static boolean isFlagP() {
		return flagP;
	}

	
	public static boolean isStorageSizeRounded() {
		return storageSizeRounded;
	}

	
	/**
	 * Below API 23 this returns true whatever the flag holds, since runtime permissions start at
	 * that level.
	 */
	public static boolean isPermissionGranted() {
		return permissionGranted || Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
	}
}
