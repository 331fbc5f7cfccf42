/*
 * Keeps the Android MediaStore files table in step with file operations: it deletes rows for
 * removed paths, rewrites the DATA column for renamed files and directories, and asks the media
 * scanner to rescan paths. After a delete or a finished scan, a local "scan completed" broadcast
 * is debounced through the static pendingTimer, so a burst of calls yields one broadcast. Renames
 * that touched directories or hit errors request a full external-volume rescan through
 * scheduleMediaScan; it polls once a second while the scanner reports the external volume busy,
 * then starts the scanner service. On API M and later, the rename, update and scan methods skip
 * paths under the external path reported by MountPointManager. PathBatch gathers paths and calls
 * back into deleteFilesInMediaStore and scanPathsInMediaStore.
 */
package app.mediastore;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import app.media.MediaCache;
import app.storage.MountPointManager;
import app.storage.PathUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import logging.Logger;

public final class MediaStoreHelper {

	/**
	 * Cancelled when an update hits a full database; while it is null that step is left out.
	 */
	private AsyncTask asyncTask;

	/**
	 * Timer for the pending full rescan. Each scheduleMediaScan replaces it, and doMediaScan sets
	 * it to null once the scan has been started; all access holds this instance's lock.
	 */
	private Timer scanTimer;

	/**
	 * Shared by every instance and guarded by the class lock, which both sendScanCompleted and
	 * ScanFinishTask.run take.
	 */
	private static Timer pendingTimer = null;

	private final Context context;

	public MediaStoreHelper(Context ctx) {
		this.context = ctx;
	}

	/**
	 * Debounces the broadcast: each call cancels the previous timer. Three calls 200 ms apart
	 * therefore send one broadcast, 500 ms after the third, and it carries only the third path. A
	 * null context returns without touching the timer.
	 */
	public static synchronized void sendScanCompleted(Context context, String path) {
		Logger.d("MediaStoreHelper", "[sendScanCompleted], sPendingTimer:"
				+ pendingTimer + ", path:" + path);
		if (context == null) {
			return;
		}

		try {
			if (pendingTimer != null) {
				pendingTimer.cancel();
			}
			pendingTimer = new Timer();
			pendingTimer.schedule(new ScanFinishTask(context, path), 500);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the row whose DATA equals the path from the external files table, then debounces a
	 * scan-completed broadcast. Database errors are logged and swallowed. The MediaCache entry is
	 * invalidated even when the context is null or the delete fails; only an empty path returns
	 * before that.
	 */
	public void deleteFileInMediaStore(String path) {

		Logger.d("MediaStoreHelper", "deleteFileInMediaStore,path =" + path);
		if (TextUtils.isEmpty(path)) {
			return;
		}
		Uri uri = MediaStore.Files.getContentUri("external");

		String[] oldPath = { path };

		String where = MediaStore.MediaColumns.DATA + "=?";
		if (context != null) {
			ContentResolver cr = context.getContentResolver();
			Logger.d("MediaStoreHelper", "deleteFileInMediaStore,delete.");
			try {
				cr.delete(uri, where, oldPath);
				sendScanCompleted(context, oldPath[0]);
			} catch (SQLiteFullException e) {
				Logger.e("MediaStoreHelper",
						"Error, database or disk is full!!!" + e);
			} catch (UnsupportedOperationException e) {
				Logger.e("MediaStoreHelper", "Error, database is closed!!!");
			} catch (Exception e) {
				Logger.e("MediaStoreHelper",
						"Error, other database exception!!!" + e);
			}
		}
		MediaCache.invalidate(path);
	}

	/**
	 * Builds one placeholder per path, so three paths give "?,?,?" and a DATA IN(?,?,?) clause. An
	 * empty list skips the delete.
	 */
	public void deleteFilesInMediaStore(List<String> paths) {
		long startTime = System.currentTimeMillis();
		Uri uri = MediaStore.Files.getContentUri("external");

		StringBuilder whereSb = new StringBuilder();
		whereSb.append("?");
		for (int i = 0; i < paths.size() - 1; i++)
			whereSb.append(",?");
		String where = MediaStore.MediaColumns.DATA + " IN(" + whereSb + ")";
		if (context != null && !paths.isEmpty()) {
			ContentResolver cr = context.getContentResolver();
			String[] oldPath = new String[paths.size()];
			paths.toArray(oldPath);
			Logger.d("MediaStoreHelper", "deleteFileInMediaStore,delete.");
			try {
				cr.delete(uri, where, oldPath);
				// The debounced broadcast carries only the first path of the batch.
				sendScanCompleted(context, oldPath[0]);
			} catch (SQLiteFullException e) {
				Logger.e("MediaStoreHelper",
						"Error, database or disk is full!!!" + e);
			} catch (UnsupportedOperationException e) {
				Logger.e("MediaStoreHelper", "Error, database is closed!!!");
			} catch (Exception e) {
				Logger.e("MediaStoreHelper",
						"Error, other database exception!!!" + e);
			}
		}
		Logger.i("MediaStoreHelper",
				"after cr.delete, dur:" + (System.currentTimeMillis() - startTime));

		// Each path is invalidated whether or not the delete ran or succeeded.
		for (String path : paths) {
			MediaCache.invalidate(path);
		}
	}

	/**
	 * Restarts a 100 ms delay, so calls that come close together collapse into one wait task and
	 * one scan.
	 */
	public synchronized void scheduleMediaScan() {
		
		if (scanTimer != null) {
			scanTimer.cancel();
		}
		scanTimer = new Timer();
		scanTimer.schedule(new ScanWaitTask(), 100);
	}

	/**
	 * Moves every row under oldPath to newPath. It queries the directory row and every descendant
	 * row. For each descendant it derives a new path by substitution: with oldPath /a/b and
	 * newPath /x, the row /a/b/c.jpg becomes /x/c.jpg. The row is rewritten only if that file now
	 * exists on disk. Files are queued for a targeted scan, while directories and failures set
	 * needUpdate, which triggers a full rescan at the end.
	 */
	public void renameDirInMediaStore(String newPath, String oldPath) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			MountPointManager mountPointManager = MountPointManager.getInstance();

			if (mountPointManager.isUnderExternalPath(newPath)) {
				return;
			}
		}

		if (context != null && !TextUtils.isEmpty(newPath)
				&& !TextUtils.isEmpty(oldPath)) {
			PathBatch.ScanBatch scanBatch = new PathBatch.ScanBatch(this);

			String filePath;
			String[] selectionArgs;
			Uri UriModify;
			int mediaType;
			// The same URI, with its extra query parameter, is used for the query, for every
			// update and for the final delete.
			UriModify = MediaStore.Files.getContentUri("external")
					.buildUpon()
					.appendQueryParameter(
							"need_update_media_values",
							"true").build();
			String[] projection = { MediaStore.MediaColumns.DATA,
					MediaStore.Files.FileColumns.MEDIA_TYPE };

			// Matches the directory row itself and every row whose path starts with oldPath + "/".
			filePath = oldPath + "/%";
			String where = MediaStore.MediaColumns.DATA + "=? OR "
					+ MediaStore.MediaColumns.DATA + " like ?";
			selectionArgs = new String[] { oldPath, filePath };

			ContentResolver cr = context.getContentResolver();
			Cursor cursor = cr.query(UriModify, projection, where,
					selectionArgs, null);

			boolean needUpdate = false;
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String oldFilePath = null;
					String newFilePath = null;
					try {
						oldFilePath = cursor.getString(0);
						// If reading the row fails, mediaType becomes 0 and a full rescan is
						// requested. The row is skipped only if its path could not be read.
						mediaType = cursor.getInt(1);
					} catch (Exception e) {
						Logger.e("MediaStoreHelper",
								"before renameDirToMediaStore, get data error, e:"
										+ e);
						needUpdate = true;
						mediaType = 0;
					}

					if (oldFilePath == null) {
						continue;
					}

					if (!oldPath.equals(oldFilePath)) {
						try {
							newFilePath = oldFilePath.replace(oldPath, newPath);
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (newFilePath != null) {
							File file = new File(newFilePath);
							// Rows whose new file is absent are left unchanged here.
							if (file.exists()) {
								selectionArgs = new String[] { oldFilePath };
								filePath = MediaStore.MediaColumns.DATA + "=?";
								ContentValues values = new ContentValues();
								values.put(MediaStore.MediaColumns.DATA,
										newFilePath);

								if (!oldPath.equals(oldFilePath))
									MediaUtil.fillBucketValues(newFilePath,
											values);

								try {
									cr.update(UriModify, values, filePath,
											selectionArgs);
									// A directory's contents are left to the full rescan, while a
									// plain file is queued in the batch, which flushes itself
									// every 31 paths.
									if (file.isDirectory()) {
										needUpdate = true;
									} else {
										scanBatch.addPath(newFilePath);
									}

									// Only audio, video and image rows have cache entries
									// invalidated, keyed by their old path.
									if (MediaUtil.isAudioVideoImageType(mediaType)) {
										MediaCache
												.invalidate(oldFilePath);
									}
								} catch (Exception e) {
									Logger.e("MediaStoreHelper",
											"renameDirToMediaStore,e:" + e);
									needUpdate = true;
								}
							}
						}
					} else {
						// This branch handles the directory's own row, which is rewritten to
						// newPath, and it always forces a full rescan.
						needUpdate = true;
						selectionArgs = new String[] { oldPath };
						filePath = MediaStore.MediaColumns.DATA + "=?";
						ContentValues values = new ContentValues();
						values.put(MediaStore.MediaColumns.DATA, newPath);
						try {
							cr.update(UriModify, values, filePath,
									selectionArgs);

						} catch (Exception e) {
							Logger.e("MediaStoreHelper",
									"renameDirToMediaStore, update error, e:"
											+ e);
						}
					}

					Logger.i("MediaStoreHelper", "renameInMediaStore, oldPath:"
							+ oldFilePath + ", newPath:" + newFilePath);
				}

				cursor.close();

				// Removes any row still holding oldPath, for example when the update of the
				// directory row failed.
				selectionArgs = new String[] { oldPath };
				filePath = MediaStore.MediaColumns.DATA + " = ?";

				try {
					cr.delete(UriModify, filePath, selectionArgs);
				} catch (Exception e) {
					Logger.e("MediaStoreHelper",
							"renameDirToMediaStore,delete, error:" + e);
				}
			}

			// Runs even when the query returned no cursor, so newPath and any queued files are
			// always scanned.
			scanBatch.addPath(newPath);
			scanBatch.flush();

			Logger.i("MediaStoreHelper", "renameDirToMediaStore, needScanAll:" + needUpdate);
			if (needUpdate) {
				scheduleMediaScan();
			}
		}
	}

	/**
	 * Scans one path; the listener expects one callback and then debounces the scan-completed
	 * broadcast.
	 */
	public void scanPathInMediaStore(String path) {
		Logger.d("MediaStoreHelper", "scanPathforMediaStore.path =" + path);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			MountPointManager mountPointManager = MountPointManager.getInstance();

			if (mountPointManager.isUnderExternalPath(path)) {
				return;
			}
		}

		if (context != null && !TextUtils.isEmpty(path)) {
			String[] oldPath = { path };
			Logger.d("MediaStoreHelper", "scanPathforMediaStore,scan file .");
			MediaScannerConnection.scanFile(context, oldPath, null,
					new ScanCompletedListener(1));
		}

	}

	/**
	 * Only the first path is checked against the external path, and if it matches, the whole list
	 * is skipped. An empty list does nothing.
	 */
	public void scanPathsInMediaStore(List<String> paths) {
		Logger.d("MediaStoreHelper", "scanPathforMediaStore,scanPaths.");

		int size = paths.size();
		if (context != null && size > 0) {

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				MountPointManager mountPointManager = MountPointManager.getInstance();

				if (mountPointManager.isUnderExternalPath(paths.get(0))) {
					return;
				}
			}

			String[] oldPath = new String[size];
			paths.toArray(oldPath);
			Logger.d("MediaStoreHelper", "scanPathforMediaStore,scan file.");
			MediaScannerConnection.scanFile(context, oldPath, null,
					new ScanCompletedListener(size));
		}

	}

	/**
	 * On API R and later, both paths are rescanned instead of the row being edited. Below R, the
	 * DATA of the oldPath row is rewritten. If the old row is audio, video or image, or the new
	 * file has a media MIME type, the display name is reset as well, and the media type is set to
	 * none when the parent path starts with a dot. The new path is then scanned.
	 */
	public void updateInMediaStore(String newPath, String oldPath) {
		Logger.d("MediaStoreHelper", "updateInMediaStore,newPath =" + newPath
				+ ",oldPath = " + oldPath);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			MountPointManager mountPointManager = MountPointManager.getInstance();

			if (mountPointManager.isUnderExternalPath(newPath)) {
				return;
			}
		}

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {

			ArrayList<String> paths = new ArrayList<>();
			paths.add(newPath);
			paths.add(oldPath);
			scanPathsInMediaStore(paths);

		} else if (context != null && !TextUtils.isEmpty(newPath)
				&& !TextUtils.isEmpty(oldPath)) {

			Uri uri = MediaStore.Files.getContentUri("external").buildUpon()
					.appendQueryParameter(
							"need_update_media_values",
							"true").build();

			String where = MediaStore.MediaColumns.DATA + "=?";
			String[] selectionArgs = { oldPath };
			ContentResolver cr = context.getContentResolver();
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, newPath);

			if (MediaUtil.isMediaInStore(oldPath, context)
					|| MediaUtil.isPlayableMedia(newPath)) {
				MediaUtil.fillDisplayNameValues(newPath, values);
				String parentPath = PathUtils.getParentPath(newPath);

				if (parentPath != null && parentPath.startsWith(".")) {
					values.put(MediaStore.Files.FileColumns.MEDIA_TYPE,
							MediaStore.Files.FileColumns.MEDIA_TYPE_NONE);
				}
			}
			try {
				Logger.d("MediaStoreHelper", "updateInMediaStore,update.");
				cr.update(uri, values, where, selectionArgs);
				// Runs only if the update did not throw.
				scanPathInMediaStore(newPath);
			} catch (NullPointerException e) {
				Logger.e("MediaStoreHelper",
						"Error, NullPointerException:" + e
								+ ",update db may failed!!!");

			} catch (SQLiteFullException e) {
				Logger.e("MediaStoreHelper",
						"Error, database or disk is full!!!" + e);
				if (asyncTask != null)
					asyncTask.cancel(true);
			} catch (UnsupportedOperationException e) {
				Logger.e("MediaStoreHelper", "Error, database is closed!!!");
			} catch (Exception e) {
				Logger.e("MediaStoreHelper",
						"Error, other database exception!!!" + e);
			}

		}
		// Reached on every path except the early external-path return.
		MediaCache.invalidate(oldPath);
	}

	public void recordPath(String path) {
	}

	/**
	 * Returns a copy of the intent made explicit for the single matching service. Zero matches,
	 * several matches or a null list all give null, and the caller's intent is not changed.
	 */
	public static Intent resolveScanService(Context context, Intent scanService) {
		List<ResolveInfo> resList;
		final PackageManager pm = context.getPackageManager();
		resList = pm.queryIntentServices(scanService, 0);

		if (resList != null && resList.size() == 1) {

			ServiceInfo serviceInfo = resList.get(0).serviceInfo;
			String packageName = serviceInfo.packageName;
			String serviceName = serviceInfo.name;

			ComponentName name = new ComponentName(packageName, serviceName);
			scanService = new Intent(scanService);
			scanService.setComponent(name);
		} else {
			scanService = null;
		}
		return scanService;
	}

	/**
	 * Synchronized with scheduleMediaScan and the wait task's reschedule. A null scanTimer means
	 * the scan already ran, so a later call does nothing. Cancelling the timer from its own task is
	 * allowed and ends its thread.
	 */
	private synchronized void doMediaScan() {
		Logger.d("MediaStoreHelper",
				"doMediaScan: " + (scanTimer != null ? "yes" : "no"));

		// The service gets the bundle with volume "external" as extras, and only if exactly one
		// service resolved. The timer is cancelled and cleared in either case.
		if (scanTimer != null && context != null) {
			Bundle args = new Bundle();
			args.putString("volume", "external");

			Intent scanService = new Intent("android.media.IMediaScannerService");
			scanService = resolveScanService(context, scanService);

			if (scanService != null)
				context.startService(scanService.putExtras(args));

			scanTimer.cancel();
			scanTimer = null;
		}
	}

	/**
	 * Reports scanning only when the scanner URI returns exactly one row whose volume is
	 * "external". A null cursor or any other row count counts as idle. This runs on the timer
	 * thread.
	 */
	private boolean isMediaScanning() {
		Cursor c = context.getContentResolver().query(
				MediaStore.getMediaScannerUri(),
				new String[] { MediaStore.MEDIA_SCANNER_VOLUME }, null, null,
				null);
		if (c != null) {
			boolean isScanning = false;
			if (c.getCount() == 1) {
				c.moveToFirst();
				isScanning = "external".equals(c.getString(0));
			}
			c.close();
			return isScanning;
		}

		return false;
	}

	private class ScanWaitTask extends java.util.TimerTask {
		/**
		 * Captured when the task is built, right before it is scheduled on scanTimer, so it names
		 * the timer that runs this task.
		 */
		private final Timer timer = scanTimer;

		@Override
		public void run() {
			if (isMediaScanning()) {
				Logger.d("MediaStoreHelper",
						"MediaScanner is scanning, wait for a moment");
				// Polls again every second on the same timer until the external scan ends. A wait
				// whose timer a later scheduleMediaScan replaced, or doMediaScan ended, stops here.
				synchronized (MediaStoreHelper.this) {
					if (timer == scanTimer) {
						scanTimer.schedule(new ScanWaitTask(), 1000);
					}
				}
			} else {
				doMediaScan();
			}
		}
	}

	/**
	 * Counts callbacks. When the count reaches the number of paths passed to the scan, it sends
	 * the broadcast with the path of the callback that reached it.
	 */
	private class ScanCompletedListener implements
			MediaScannerConnection.OnScanCompletedListener {
		int expectedCount;

		int completedCount;

		public ScanCompletedListener(int expectedCount) {
			super();
			this.expectedCount = expectedCount;
			this.completedCount = 0;
		}

		public void onScanCompleted(final String path, Uri uri) {
			completedCount++;
			Logger.d("MediaStoreHelper",
					"[FileScanCommletedCallBack.onScanCompleted], path:" + path);
			if (completedCount >= expectedCount) {
				sendScanCompleted(context, path);
			}
		}
	}

	/**
	 * Fired by the timer of sendScanCompleted. It clears that timer and sends the scan-completed
	 * broadcast.
	 */
	public static class ScanFinishTask extends java.util.TimerTask {
		private String path;
		private Context context;
		/** The timer that sendScanCompleted has just made to run this task. */
		private final Timer timer = pendingTimer;

		public ScanFinishTask(Context mcontext, String mpath) {
			path = mpath;
			context = mcontext;
		}

		@Override
		public void run() {
			// Cleared first, so the next sendScanCompleted does not cancel a timer that has
			// already fired; a newer timer stays. The fired timer is cancelled, which ends its thread.
			synchronized (MediaStoreHelper.class) {
				if (pendingTimer == timer) {
					pendingTimer = null;
				}
			}
			timer.cancel();
			Logger.d("MediaStoreHelper", "[ScanFinishTimerTask.run], myContext:"
					+ context);
			if (context != null) {
				// The broadcast carries a file URI of the path and reaches only receivers
				// registered with LocalBroadcastManager in this process.
				Uri uri = Uri.fromFile(new File(path));
				LocalBroadcastManager.getInstance(context).sendBroadcast(
						new Intent("android.fileexplorer.scan.completed", uri));
			}
		}
	}
}
