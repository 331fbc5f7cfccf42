/*
 * Resolves slash-separated paths to DocumentFile nodes under one Storage Access Framework tree
 * URI. Along the way it can create missing folders and a final file or folder, and the create,
 * write-check, move and delete helpers are built on that lookup. The tree URI is a static field
 * shared by all callers. getRootUri loads it on first use from default shared preferences, and
 * setRootUri replaces it; both are synchronized on the class. Lookups return null or false while
 * no root URI is known.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

public class SafUtils {

	private static Uri documentTreeUri;

	public static boolean mkdirs(Context context, String path) {
		// Returns true once every segment of the path exists or has been created as a folder.
		return findDocumentFile(context, path, true, true, null) != null;
	}

	
	/**
	 * Creates nothing; returns false when any segment is missing or the final node is not
	 * writable.
	 */
	public static boolean canWriteTo(Context context, String path) {
		DocumentFile df = getDocumentFile(context, path, false);
		return df != null && df.canWrite();
	}

	
	public static DocumentFile getDocumentFile(Context context, String path, boolean createLast) {
		return findDocumentFile(context, path, createLast, false, null);
	}

	
	/**
	 * The path is split on "/" and the first three parts are skipped. For
	 * "/storage/sdcard/DCIM/a.jpg" the parts are "", "storage", "sdcard", "DCIM" and "a.jpg", so
	 * the walk starts at "DCIM" from the tree root. A path with three or fewer parts names no node
	 * below the root and gives null.
	 */
	public static DocumentFile findDocumentFile(Context context, String path, boolean createLast, boolean asDirectory, String mimeType) {
		final Uri rootUri = getRootUri(context);
		if (rootUri == null) {
			
			return null;
		}

		DocumentFile document = DocumentFile.fromTreeUri(context, rootUri);
		String[] parts = path.split("/");
		if (parts.length <= 3) {
			
			return null;
		}
		// segments from index 3 lie below the volume root
		for (int i = 3; i < parts.length; i++) {
			
			// Once a segment can neither be found nor created, document becomes null and the
			// method returns null.
			if (document == null) {
				break;
			}
			DocumentFile nextDocument = document.findFile(parts[i]);

			
			// A missing inner segment is created as a folder; a missing last one as a folder or a
			// file depending on asDirectory, and stays null when createLast is false.
			if (nextDocument == null) {
				if (i < parts.length - 1) {
					nextDocument = document.createDirectory(parts[i]);
				} else if (createLast) {
					if (asDirectory) {
						nextDocument = document.createDirectory(parts[i]);
					} else {
						// Without a mimeType, new files are created with the MIME type "image".
						String mime = mimeType != null ? mimeType : "image";
						nextDocument = document.createFile(mime, parts[i]);
					}
				}
			}

			document = nextDocument;
		}
		return document;
	}

	
	private static String getRootUriPref(Context context) {
		final String rootUriPref = "pref_document_root_uri";
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns null when no root URI has ever been saved.
		return pref.getString(rootUriPref, null);
	}

	
	/**
	 * The first non-null value read is cached. While the preference is unset, each call reads the
	 * preferences again.
	 */
	public static synchronized Uri getRootUri(Context context) {
		if (documentTreeUri == null) {
			final String rootUriStr = getRootUriPref(context);
			if (rootUriStr != null) {
				documentTreeUri = Uri.parse(rootUriStr);
			}
		}

		return documentTreeUri;
	}


	

	
	/**
	 * Always false on Android 11 (API 30) and later. Below that, a null path asks whether
	 * MountPointManager knows another external path, and a given path asks whether it is an
	 * external mount path.
	 */
	public static boolean isLegacyPathAccessible(String filePath) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			if (filePath == null) {
				
				MountPointManager mountManager = MountPointManager.getInstance();
				return mountManager.getOtherExternalPath() != null;
			} else {
				
				final MountPointManager mountManager = MountPointManager.getInstance();
				return mountManager.isExternalMountPath(filePath);
			}
		}
		return false;
	}

	/**
	 * Both paths must already resolve, and nothing is created. The source's parent is passed as
	 * the source parent and the target node as the destination parent, so targetPath must name the
	 * destination folder. Below API 24 the method returns false. Any exception is printed and also
	 * yields false.
	 */
	public static boolean moveDocument(Context context, String sourcePath, String targetPath) {
		final DocumentFile sourceFile = SafUtils.getDocumentFile(context, sourcePath, false);
		final DocumentFile targetFile = SafUtils.getDocumentFile(context, targetPath, false);
		if (sourceFile != null && targetFile != null) {
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					return DocumentsContract.moveDocument(context.getContentResolver(), sourceFile.getUri(), sourceFile.getParentFile().getUri(), targetFile.getUri()) != null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}


	


	
	/**
	 * Returns false when the path does not resolve; otherwise returns DocumentFile.delete's
	 * result.
	 */
	public static boolean deleteDocument(Context context, String file, String fileType) {
		DocumentFile sourceFile = getDocumentFile(context, file, false);
		if (sourceFile != null) {
			return sourceFile.delete();
		}
		return false;
	}

	
	/**
	 * The in-memory URI is always replaced, but it is written to preferences only when save is
	 * true, using the asynchronous apply. An unsaved URI therefore lasts only as long as the
	 * process.
	 */
	public static synchronized void setRootUri(Context context, String treeUri, boolean save) {
		if (save) {
			final String rootUriPref = "pref_document_root_uri";
			final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			pref.edit().putString(rootUriPref, treeUri).apply();
		}

		documentTreeUri = Uri.parse(treeUri);
	}
}
