/*
 * Keeps a static table from uppercase extensions to a MimeInfo pair of category index and mime
 * type. The range checks turn an index into a category. getMimeInfo looks in this table first. For
 * unregistered extensions it asks MimeUtils and guesses an index from the mime prefix. The static
 * block fills the tables once, when the class loads.
 */
package file.category;

import android.text.TextUtils;

import java.util.HashMap;

import app.storage.MimeUtils;
import app.storage.PathUtils;

/**
 * File Type, registering common mime info
 * 
 * 
 */
public class FileTypes {

	/**
	 * Keyed by uppercase extension. A later register call with the same key replaces the earlier
	 * entry, so AAC ends up mapped to "audio/aac-adts".
	 */
	private static HashMap<String, MimeInfo> extensionToInfo =

	new HashMap<String, MimeInfo>();
	/**
	 * Maps each mime to the last index registered for it. For example, "text/plain" ends at 55
	 * after LRC.
	 */
	private static HashMap<String, Integer> mimeToIndex =

	new HashMap<String, Integer>();

	static void register(String ext, int index, String mime) {
		extensionToInfo.put(ext, new MimeInfo(index, mime));
		mimeToIndex.put(mime, index);
	}

	static void registerWithIcon(String ext, int index, String mime, int icon) {
		register(ext, index, mime);
	}

	static {
		// Audio
		registerWithIcon("MP3", 1, "audio/mpeg", 12297);
		// Indexes are grouped so the range checks below classify them: audio 1–11 and 15–18, video
		// 21–31, images 41–46, documents 51–55, APK 61, themes 71 and archives 81–82.
		registerWithIcon("M4A", 2, "audio/mp4", 12299);
		registerWithIcon("WAV", 3, "audio/x-wav", 12296);
		register("AMR", 4, "audio/amr");
		register("AWB", 5, "audio/amr-wb");
		registerWithIcon("OGG", 7, "application/ogg", 47362);
		registerWithIcon("OGA", 7, "application/ogg", 47362);
		registerWithIcon("AAC", 8, "audio/aac", 47363);
		registerWithIcon("AAC", 8, "audio/aac-adts", 47363);

		register("MKA", 9, "audio/x-matroska");
		registerWithIcon("3GPP", 18, "audio/3gpp", 47492);
		register("IMY", 17, "audio/imelody");
		register("APE", 11, "audio/ape");
		registerWithIcon("FLAC", 10, "audio/flac", 47366);

		// Video
		registerWithIcon("MPEG", 21, "video/mpeg", 12299);
		registerWithIcon("MPG", 21, "video/mpeg", 12299);
		registerWithIcon("MP4", 21, "video/mp4", 12299);
		registerWithIcon("M4V", 22, "video/mp4", 12299);
		registerWithIcon("3GP", 23, "video/3gpp", 47492);
		registerWithIcon("3G2", 24, "video/3gpp2", 47492);
		registerWithIcon("3GPP2", 24, "video/3gpp2", 47492);
		register("MKV", 27, "video/x-matroska");
		register("WEBM", 31, "video/webm");
		register("TS", 28, "video/mp2ts");
		register("AVI", 29, "video/avi");
		register("DIVX", 29, "video/avi");
		register("MOV", 30, "video/quicktime");

		// Image
		registerWithIcon("JPG", 41, "image/jpeg", 14337);
		registerWithIcon("JPEG", 41, "image/jpeg", 14337);
		registerWithIcon("GIF", 42, "image/gif", 14343);
		registerWithIcon("PNG", 43, "image/png", 14347);
		registerWithIcon("BMP", 44, "image/x-ms-bmp", 14340);
		register("WBMP", 45, "image/vnd.wap.wbmp");
		register("WEBP", 46, "image/webp");

		// Docs
		register("TXT", 51, "text/plain");
		register("LOG", 52, "text/plain");
		register("XML", 53, "text/xml");
		register("INI", 54, "text/plain");
		register("LRC", 55, "text/plain");

		// APK
		register("APK", 61, "application/vnd.android.package-archive");
		
		//MTZ
		register("MTZ", 71, "application/x-mtz");
		
		// Archive
		register("ZIP", 81, "application/zip");
		register("RAR", 82, "application/x-rar-compressed");
	}
	
	/**
	 * Returns null for an empty name or a name without an extension. The lookup ignores case, so
	 * "a.Jpg" finds JPG with index 41. An unknown extension whose mime starts with "video/" gets
	 * index 29. One whose mime is not audio, video or image stays null.
	 */
	public static MimeInfo getMimeInfo(String fileName) {
		
		if(TextUtils.isEmpty(fileName))
			return null;

		String ext = PathUtils.getExtension(fileName);
		if(TextUtils.isEmpty(ext))
			return null;
	
		MimeInfo info = extensionToInfo.get(ext.toUpperCase());
		
		if(info == null) {
			final String mime = MimeUtils.getMimeType(ext);
			final int index = guessIndexFromMime(mime);
			if(index != 0) {
				info = new MimeInfo(index, mime);
			}
		}
		
		return info;
	}

	
	/**
	 * Returns the index of a registered member of the matching category: 29 (AVI) for video, 41
	 * (JPG) for images and 1 (MP3) for audio. Zero means no category, because every range starts
	 * at 1 or above.
	 */
	public static int guessIndexFromMime(String mime) {
		if(TextUtils.isEmpty(mime))
			return 0;
		if(mime.startsWith("video/"))
			return 29;
		if(mime.startsWith("image/"))
			return 41;
		if(mime.startsWith("audio/"))
			return 1;
		return 0;
	}

	/**
	 * Audio needs two ranges because IMY (17) and 3GPP (18) lie outside 1–11.
	 */
	public static boolean isAudio(int index) {
		return (index >= AUDIO_START && index <= AUDIO_END) ||
				(index >= AUDIO_X_START && index <= AUDIO_X_END);
	}
	
	public static boolean isVideo(int index) {
		return (index >= VIDEO_START && index <= VIDEO_END);
	}
		
	public static boolean isImage(int index) {
		return (index >= IMAGE_START && index <= IMAGE_END);
	}
	
	public static boolean isDocument(int index) {
		return (index >= DOCUMENT_START && index <= DOCUMENT_END);
	}
	
	public static boolean isApk(int index) {
		return (index >= APK_START && index <= APK_END);
	}
	
	public static boolean isArchive(int index) {
		return (index >= ARCHIVE_START && index <= ARCHIVE_END);
	}
	
	public static boolean isTheme(int index) {
		return (index >= THEME_START && index <= THEME_END);
	}
	
	/**
	 * Immutable pair returned by getMimeInfo. The fields are final and set only in the
	 * package-private constructor.
	 */
	public static class MimeInfo {
		public final int index;
		public final String mime;
		MimeInfo(int in, String mi) {
			index = in;
			mime = mi;
		}
	}
	
	
	/**
	 * All range bounds are inclusive. Indexes 12–14 and 19–20 fall in no category.
	 */
	private static final int AUDIO_START = 1;
	private static final int AUDIO_END = 11;
	private static final int AUDIO_X_START = 15;
	private static final int AUDIO_X_END = 18;

	private static final int VIDEO_START = 21;
	private static final int VIDEO_END = 31;

	private static final int IMAGE_START = 41;
	private static final int IMAGE_END = 46;

	private static final int DOCUMENT_START = 51;
	private static final int DOCUMENT_END = 55;

	private static final int APK_START = 61;
	private static final int APK_END = 61;
	
	private static final int THEME_START = 71;
	private static final int THEME_END = 71;

	// Archive
	private static final int ARCHIVE_START = 81;
	private static final int ARCHIVE_END = 82;

}
