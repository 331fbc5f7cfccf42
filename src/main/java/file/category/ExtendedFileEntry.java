package file.category;

import android.graphics.drawable.Drawable;

/**
 * File Entry when scanning, which is extended from FileEntry
 * 
 * 
 */
public class ExtendedFileEntry extends FileEntry {

	/**
	 * Equality comes from FileEntry's path only. external is separate from the inherited directory
	 * field.
	 */
	public Drawable icon;

	public String category;

	public boolean external;

	public String label;
	
	public long availableBytes;
	
	public long totalBytes;

}
