/*
 * Checks and requests the two external-storage permissions at runtime on API 23+, treating earlier
 * versions as granted. The request code picks the set: code 0 gives only the permissions still
 * missing, code 1 gives both, and any other code gives none. checkPermissions reports true when
 * any permission in the set is not granted, and requestPermissions passes the set to the activity
 * with the same code so the result callback can match it.
 */
package app.storage;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
	private static final String[] PERMISSIONS = new String[]{
			Manifest.permission.READ_EXTERNAL_STORAGE, 
			Manifest.permission.WRITE_EXTERNAL_STORAGE, // Access Storage
	};

	private static int checkPermission(Context context, String permission) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return context.checkSelfPermission(permission);
		}
		return PackageManager.PERMISSION_GRANTED;
	}

	private static List<String> getMissingPermissions(Context context, int requestCode) {
		List<String> permissionsList = new ArrayList<String>();
		// With READ granted and WRITE denied, code 0 yields [WRITE] while code 1 yields [READ,
		// WRITE].
		switch (requestCode) {
			case 0:
				for (String permission : PERMISSIONS) {
					if (checkPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
						permissionsList.add(permission);
					}
				}
				break;
			case 1:
				permissionsList.add(PERMISSIONS[0]); // READ_EXTERNAL_STORAGE
				permissionsList.add(PERMISSIONS[1]); // WRITE_EXTERNAL_STORAGE
				break;
		}
		return permissionsList;
	}


	public static boolean lacksStoragePermission(Context context) {
		return checkPermissions(context, 0);
	}

	public static boolean lacksPermissions(Context context, int code) {
		return checkPermissions(context, code);
	}

	// 列表中任一权限未授予时返回 true
	private static boolean checkPermissions(Context context, int code) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			List<String> permissions = getMissingPermissions(context, code);
			// An empty set means there is nothing to lack, so an unknown code such as 5 gives
			// false.
			if (permissions == null || permissions.isEmpty())
				return false;
			for (String permission : permissions) {
				if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
					return true;
			}
		}
		return false;
	}

	/**
	 * 请求权限
	 *
	 * @param requestCode 请求码
	 */
	public static void requestPermissions(Activity activity, int requestCode) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			List<String> permissions = getMissingPermissions(activity, requestCode);
			// With code 0 and everything already granted the set is empty and no dialog is shown.
			if (permissions == null || permissions.isEmpty())
				return;
			String[] array = permissions.toArray(new String[permissions.size()]);
			activity.requestPermissions(array, requestCode);
		}
	}
	
}
