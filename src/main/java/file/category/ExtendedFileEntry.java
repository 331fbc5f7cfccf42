package file.category;

import android.graphics.drawable.Drawable;

/**
 * File Entry when scanning, which is extended from FileEntry
 * 
 * 
 */
public class ExtendedFileEntry extends FileEntry {

	/**
	 * Equality comes from FileEntry's path only. checked is separate from the inherited directory
	 * field.
	 */
	public Drawable icon;

	public String extra;

	public boolean checked;

	public String label;
	
	public long width;
	
	public long height;

}
