/*
 * Lists file categories, each with a numeric index, a label and an optional extension array.
 * fromName sorts a path into one of seven content categories by passing the mime index from
 * FileTypes through its range checks. Anything that is unmatched, empty or has no extension
 * becomes OTHERS. The remaining constants are never returned by fromName.
 */
package file.category;

import android.text.TextUtils;

import java.util.Arrays;

import app.storage.StorageConstants;

/**
 * File Type enum
 * 
 * 
 */
public enum FileType {

	ALL(1, "ALL"),

	AUDIO(2, "AUDIO", StorageConstants.getAudioExtensions()),

	VIDEO(3, "VIDEO", StorageConstants.getVideoExtensions()),

	IMAGE(4, "IMAGE", StorageConstants.getImageExtensions()),

	THEME(5, "THEME", FileExtensions.MTZ_EXTENSIONS),

	DOCUMENT(6, "DOCUMENT", StorageConstants.getTextExtensions()),

	ARCHIVE(7, "ARCHIVE", FileExtensions.ARCHIVE_EXTENSIONS),

	APK(8, "APK", FileExtensions.APK_EXTENSIONS),

	/**
	 * Copies the collection from getTextFileTypes into an array sized from a second call to the
	 * same method.
	 */
	OFFICE(9, "OFFICE", StorageConstants.getTextFileTypes().toArray(new String[StorageConstants.getTextFileTypes().size()])),

	CUSTOM(10, "CUSTOM"),

	OTHERS(11, "OTHERS"),

	FAVORITE(12, "FAVORITE"),

	APP_MM(13, "APP_MM"),

	// Big file
	BIG_FILE(14, "BIG_FILE"),

	// New file
	NEW_FILE(15, "NEW_FILE"),

	// Download file
	DOWNLOAD(16, "DOWNLOAD"),

	NEW_PHOTOS(17, "NEW_PHOTOS");

	private int index;
	private String label;
	private String[] extensions;

	/**
	 * Categories built here get null extensions, so getExtensions returns null for them rather
	 * than an empty array.
	 */
	FileType(int index, String name) {
		this(index, name, null);
	}

	FileType(int index, String name, String[] extensions) {
		this.index = index;
		this.label = name;
		this.extensions = extensions;
	}

	/**
	 * The index ranges in FileTypes do not overlap, so at most one test passes. For example,
	 * "song.mp3" gives index 1 and returns AUDIO, while "notes.xyz" with no known mime returns
	 * OTHERS.
	 */
	public static FileType fromName(String filePath) {
		if (TextUtils.isEmpty(filePath))
			return OTHERS;

		FileTypes.MimeInfo mimeInfo = FileTypes.getMimeInfo(filePath);
		if (mimeInfo != null) {
			if (FileTypes.isAudio(mimeInfo.index))
				return AUDIO;
			if (FileTypes.isVideo(mimeInfo.index))
				return VIDEO;
			if (FileTypes.isImage(mimeInfo.index))
				return IMAGE;
			if (FileTypes.isDocument(mimeInfo.index))
				return DOCUMENT;
			if (FileTypes.isApk(mimeInfo.index))
				return APK;
			if (FileTypes.isArchive(mimeInfo.index))
				return ARCHIVE;
			if (FileTypes.isTheme(mimeInfo.index))
				return THEME;
		}

		return OTHERS;
	}

	/**
	 * get extensions of the file type.
	 * 
	 * @return
	 */
	public String[] getExtensions() {
		return extensions;
	}

	/**
	 * Get label
	 * 
	 * @return
	 */
	public String getLabel() {
		return label;
	}

	@Override
	public String toString() {
		return "FileType{" + "extensions=" + Arrays.toString(extensions) + ", index=" + index + ", name='" + label + '\'' + '}';
	}

}
