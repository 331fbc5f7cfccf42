/*
 * Runs the user-facing flow for extracting an archive. prepare opens the file and checks that it
 * is a valid zip, then leads the user through an optional password dialog and a folder-name dialog
 * before ExtractTask starts extraction and polls its progress. Dialog callbacks and the background
 * poll hand their next step to the handler as messages, so dialogs and toasts run on the thread
 * that built this controller. The archive and task fields are shared with ExtractTask, which
 * clears task and the application's reference to the controller when it ends. resetContext lets a
 * new screen reattach to a running extraction.
 */
package archive;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.simple.filemanager.FileManagerApplication;
import com.simple.filemanager.R;
import com.simple.filemanager.ui.activity.FileBrowseActivity;

import file.category.FileTypes;
import ui.dialog.InputDialog;
import logging.Logger;
import app.mediastore.MediaStoreHelper;
import app.storage.FileUtils;
import app.storage.PathUtils;
import app.storage.StorageUtils;

import java.io.File;

public class ExtractController {
	private final static String TAG = "ExtractController";
	private final static int MESSAGE_SHOW_PASS = 0x1; 
	private final static int MESSAGE_SHOW_RESET = 0x2; 
	private final static int MESSAGE_SHOW_REPLACE = 0x3; 
	private final static int MESSAGE_ON_ERROR = 0x4; 
	private final static int MESSAGE_SHOW_DISK_FULL = 0x5; 

	/**
	 * Replaced by resetContext while a task runs; used for dialogs, strings, toasts and the media
	 * scan.
	 */
	private Context context;
	/**
	 * Set by prepare through openArchive; every later step reads it, so prepare must run first.
	 */
	private ArchiveEntry archive = null;
	/**
	 * Non-null from startExtraction until the task finishes or is cancelled; resetContext only
	 * acts while it is set.
	 */
	private ExtractTask task;
	private ExtractListener listener;
	
	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread
	 * creating the controller; messages sent from doInBackground therefore show their toasts and
	 * dialogs on that thread.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MESSAGE_SHOW_PASS:
					handlePassword(msg.getData());
					break;
					
				case MESSAGE_SHOW_RESET:
					handleReset(msg.getData());
					break;
					
				// An empty replace target shows the generic error instead of starting extraction.
				case MESSAGE_SHOW_REPLACE: {
						Bundle data = msg.getData();
						String outputFolder = data.getString("extra_replace_target");
						if (TextUtils.isEmpty(outputFolder)) {
							showMessage(R.string.extract_file, R.string.extract_file_is_error);
						} else {
							startExtraction(outputFolder);
						}
					}
					break;
					
				case MESSAGE_ON_ERROR:
					showMessage(R.string.extract_file, R.string.extract_file_is_error);
					break;
					
				case MESSAGE_SHOW_DISK_FULL:
					showMessage(R.string.extract_file, R.string.archive_error_disk_full);
					break;
					
					default:
						break;
			}
		}
	};

	public interface ExtractListener {
		void onComplete(String outputFolder);
	}

	public ExtractController(Context context) {
		this.context = context;
	}

	/**
	 * Returns null when the type is unknown, when it is not the zip index, or when ZipArchive's
	 * constructor throws; in that last case the exception is only printed.
	 */
	private ArchiveEntry openArchive(String path) {
		FileTypes.MimeInfo type = FileTypes.getMimeInfo(path);
		if (type == null) {
			return null;
		}
		
		archive = null;
		try {
			// 81 is the type index of zip archives
			if (type.index == 81) {
				archive = new ZipArchive(path);
			}
		} catch (ArchiveException e) {
			e.printStackTrace();
		}
		return archive;
	}
	
	/**
	 * The bar runs from 0 to 100 to match getProgress, and it cannot be cancelled, so only the
	 * task dismisses it.
	 */
	private ProgressDialog createProgressDialog() {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMax(100);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle(R.string.extract_file);
		return dialog;
	}
	
	/**
	 * Routes a step through the handler so it runs on the handler's thread, even when called from
	 * doInBackground or onPreExecute.
	 */
	private void sendMessage(int msg, Bundle data) {
		Message message = handler.obtainMessage(msg);
		if (data != null) {
			message.setData(data);
		}
		handler.sendMessage(message);
	}
	
	/**
	 * Turns the name from the folder dialog into a full path; an existing folder leads to the
	 * overwrite question, otherwise extraction starts at once.
	 */
	private void handleReset(Bundle data) {
		String outputFolder = null;
		if (data != null) {
			outputFolder = data.getString("extra_reset_folder");
		}
		outputFolder = resolveResetFolder(outputFolder);
		if (new File(outputFolder).exists()) {
			showOverwriteDialog(outputFolder);
		} else {
			startExtraction(outputFolder);
		}
	}
	
	/**
	 * Joins the name with the archive's parent folder, e.g. /sdcard/a/photos.zip with pics gives
	 * /sdcard/a/pics; an empty name falls back to the archive's own name without extension.
	 */
	private String resolveResetFolder(String outputFolder) {
		String parent = PathUtils.getParentPath(archive.getPath());
		if (TextUtils.isEmpty(outputFolder)) {
			String dir = PathUtils.getFileNameWithoutExtension(archive.getPath());
			outputFolder = PathUtils.joinPaths(parent, dir);
		} else {
			outputFolder = PathUtils.joinPaths(parent, outputFolder);
		}
		return outputFolder;
	}

	/**
	 * A missing or empty password leaves the archive's password as it was; the folder dialog
	 * follows either way.
	 */
	private void handlePassword(Bundle data) {
		if (data != null) {
			String password = data.getString("extra_password");
			if (!TextUtils.isEmpty(password)) {
				archive.setPassword(password);
			}
		}
		showDecompressDialog();
	}
	
	/**
	 * Each extraction gets a new task on the thread pool executor; executeOnExecutor runs
	 * onPreExecute first, on the calling thread.
	 */
	private void startExtraction(String outputPath) {
		task = new ExtractTask(context, archive);
		task.setPath(outputPath);
		task.setProgressDialog(createProgressDialog());
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void showMessage(int title, int message) {
		showToast(context.getString(title), context.getString(message));
	}
	
	private void showToast(String title, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * An empty entry still posts MESSAGE_SHOW_PASS, only without a bundle, so no password is set;
	 * the callback returns null in every case.
	 */
	private void showPasswordDialog() {
		InputDialog dialog = new InputDialog(context);
		dialog.setTitle(R.string.archive_password);
		dialog.setHint(R.string.archive_password_empty_error);
		dialog.setMode(InputDialog.InputMode.PASSWORD);
		dialog.addPositiveButton(android.R.string.ok, new InputDialog.ButtonCallback() {
			@Override
			public String onResult(View v, int type, CharSequence content) {
				Bundle data = null;
				if (!TextUtils.isEmpty(content)) {
					data = new Bundle();
					data.putString("extra_password", content.toString());
				}
				sendMessage(MESSAGE_SHOW_PASS, data);
				return null;
			}
		});
		dialog.addNegativeButton(android.R.string.cancel, null);
		
		dialog.show();
	}
	/**
	 * Prefills the folder name with the archive's name without extension; confirming validates the
	 * name before anything is posted.
	 */
	private void showDecompressDialog() {
		String path = archive.getPath();
		String inputFolder = PathUtils.getFileNameWithoutExtension(path);
		InputDialog dialog = new InputDialog(context);
		dialog.setTitle(R.string.extract_file);
		dialog.setHint(R.string.extract_input_file_name_desc);
		dialog.setText(inputFolder);	
		dialog.setMode(InputDialog.InputMode.DECOMPRESS);
		dialog.addPositiveButton(R.string.extract_start, new InputDialog.ButtonCallback() {
			@Override
			public String onResult(View v, int type, CharSequence content) {
				// Emptiness is tested on the trimmed text, but the untrimmed text becomes the
				// folder name, so " pics" passes and keeps its leading space.
				String inputFolder = content.toString().trim();
				String message = null;
				if (!TextUtils.isEmpty(inputFolder)) {
					inputFolder = content.toString();
					String outputFolder = resolveResetFolder(inputFolder);
					// A non-null return hands the error text back to the dialog; null is returned
					// only after the reset message has been posted.
					if (new File(outputFolder).exists()) {
						message = context.getString(R.string.extract_copy_name_error);
					} else {
						Bundle data = new Bundle();
						data.putString("extra_reset_folder", content.toString());
						sendMessage(MESSAGE_SHOW_RESET, data);
					}
				} else {
					message = context.getString(R.string.extract_outputfolder_invalid);
				}
				return message;
			}
		});
		dialog.addNegativeButton(R.string.cancel, null);
		dialog.show();
		// The dialog is handed to the activity only when this controller runs inside
		// FileBrowseActivity.
		if (context instanceof FileBrowseActivity) {
			FileBrowseActivity activity = (FileBrowseActivity)context;
			activity.registerDialog(dialog);
		}
	}

	/**
	 * Confirming posts the full path as extra_replace_target; onPreExecute then deletes that
	 * folder before extracting into it.
	 */
	private void showOverwriteDialog(final String outputFolder) {
		String name = PathUtils.getFileNameWithoutExtension(outputFolder);
		String title = context.getString(R.string.extract_folder_exists, name);
		AlertDialog.Builder builder = new AlertDialog.Builder(context, 99);
		builder.setTitle(title).setMessage(R.string.extract_folder_exists_desc).setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bundle data = new Bundle();
				data.putString("extra_replace_target", outputFolder);
				sendMessage(MESSAGE_SHOW_REPLACE, data);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void prepare(final String path) {
		archive = openArchive(path);
		// Anything not opened as a zip, or not a valid zip, ends with the unsupported message.
		// Plain and encrypted zips go on; requiresPassword picks the dialog.
		if (archive == null || !archive.isValid()) {
			showMessage(R.string.extract_file, R.string.extract_input_type_is_not_supported);	
		} else {
			try {
				if (archive.requiresPassword()) {
					showPasswordDialog();
				} else {
					showDecompressDialog();
				}
			} catch (ArchiveException e) {
				e.printStackTrace();
				showMessage(R.string.extract_file, R.string.extract_file_is_error);
			}
		}
	}

	/**
	 * Rebinds only while a task runs and the listener differs: the new context and listener take
	 * over, and a fresh progress dialog is shown and given to the task. Returns true in all cases.
	 */
	public boolean resetContext(Context context, ExtractListener listener) {
		if (task != null && listener != this.listener) {
			Logger.log(TAG, "resetContext, context:" + context);
			this.context = context;
			this.listener = listener;
			ProgressDialog dialog = createProgressDialog();
			dialog.show();
			task.setProgressDialog(dialog);
		}
		return true;
	}
	
	public void setListener(ExtractListener listener) {
		this.listener = listener;
	}
	
	/**
	 * onPreExecute starts the extraction, doInBackground polls the archive every 50 ms and
	 * publishes progress, and onPostExecute or onCancelled tears down. Its own context is fixed
	 * when the task is created, while the media scan uses the controller's current one.
	 */
	private class ExtractTask extends AsyncTask<Void, Integer, Integer> {
		private Context context;
		private ArchiveEntry archive;
		private ProgressDialog progressDialog;
		private int progress = 0;
		private String path;
		
		public ExtractTask(Context context, ArchiveEntry archive) {
			this.context = context;
			this.archive = archive;
		}
		
		/**
		 * Runs on cancellation and reports null to the listener, so the caller learns that no
		 * folder was produced.
		 */
		private void cleanup() {
			task = null;
			FileManagerApplication.getInstance().setExtractController(null);
			if (progressDialog != null && progressDialog.isShowing()) {
				try {
					progressDialog.dismiss();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (listener != null) {
				listener.onComplete(null);
			}
		}
		
		/**
		 * Stops the archive before deleting, so extraction has ended when the folder is removed;
		 * because stop waits, onPostExecute calls this on its own thread.
		 */
		private void deleteOutput() {
			archive.stop();
			FileUtils.deletePath(path);
		}
		
		@Override
		protected void onCancelled(Integer result) {
			cleanup();
		}

		// Polls the extraction; returns 100 when finished or interrupted, -1 when cancelled or the disk is full
		@Override
		protected Integer doInBackground(Void... params) {
			int res = -1;
			try {
				while (!isCancelled()) {
					// Free space on the output's parent is checked on every pass, and more than 1
					// MiB is required; exactly 1,048,576 free bytes already counts as a full disk.
					long freeSpace = StorageUtils.getBlockSpace(PathUtils.getParentPath(path)).availableBytes;
					boolean isEnoughSpace = (freeSpace > 1024 * 1024);
					if (!isEnoughSpace) {
						sendMessage(MESSAGE_SHOW_DISK_FULL, null);
						break;
					}
					
					// The 50 ms sleep sets the polling rate, and it is where an interrupt from
					// cancel(true) arrives.
					Thread.sleep(50);
					int progress = archive.getProgress();
					// Finished when progress reaches 100, or when the archive reports done with
					// its tracker index still at 0, for example at progress 0.
					if (progress >= 100 || (archive.isDone() && !archive.hasEntries())) {
						res = 100;
						break;
					} else if (!archive.isDone()) {
						// The reader failed on an entry, such as damaged data.
						sendMessage(MESSAGE_ON_ERROR, null);
						break;
					} else {
						publishProgress(progress);
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				res = 100;
			} finally {
				// Runs on every exit, so the bar reaches 100 even after an error or a full disk.
				publishProgress(100);
			}
			return res;
		}

		@Override
		protected void onPostExecute(Integer result) {
			task = null;
			FileManagerApplication.getInstance().setExtractController(null);
			if (progressDialog != null && progressDialog.isShowing()) {
				try {
					progressDialog.dismiss();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			String outputFolder = null;
			if (result > 0) {
				outputFolder = path;
				Toast.makeText(context, R.string.extract_ok, Toast.LENGTH_SHORT).show();
			} else {
				new Thread(() -> {
					deleteOutput();
				}).start();
			}
			if (listener != null) {
				listener.onComplete(outputFolder);
			}
			new MediaStoreHelper(ExtractController.this.context).scheduleMediaScan();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Only the first published value is used; a null array or value is ignored.
			if (progressDialog != null && values != null) {
				Integer value = values[0];
				if (value != null) {
					progress = value;
					progressDialog.setProgress(progress);
				}
			}
		}
		
		public void setProgressDialog(ProgressDialog dialog) {
			progressDialog = dialog;
		}
		
		public void setPath(String path) {
			this.path = path;
		}

		@Override
		protected void onPreExecute() {
			if (progressDialog != null) {
				progressDialog.setProgress(0);
				progressDialog.show();
			}
			FileManagerApplication.getInstance().setExtractController(ExtractController.this);
			File output = new File(path);
			if (output.exists()) {
				FileUtils.deleteRecursively(output);
			}
			// On failure the free-space test picks the message and the partial output is deleted;
			// cancel(true) then keeps doInBackground from running, so onCancelled calls cleanup
			// instead of onPostExecute.
			try {
				archive.extract(path);
			} catch (ArchiveException e) {
				e.printStackTrace();
				long freeSpace = StorageUtils.getBlockSpace(PathUtils.getParentPath(path)).availableBytes;
				boolean isEnoughSpace = (freeSpace > 1024 * 1024);
				if (!isEnoughSpace) {
					sendMessage(MESSAGE_SHOW_DISK_FULL, null);
				} else {
					sendMessage(MESSAGE_ON_ERROR, null);
				}
				FileUtils.deleteRecursively(output);
				cancel(true);
			}
		}
	}
}
