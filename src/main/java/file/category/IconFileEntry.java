package file.category;

import android.graphics.drawable.Drawable;

/**
 * Icon File Entry
 * 
 */
public class IconFileEntry extends FileEntry {

	/**
	 * Equality is still inherited from FileEntry and uses only path.
	 */
	public Drawable icon;
	public String label;

}
