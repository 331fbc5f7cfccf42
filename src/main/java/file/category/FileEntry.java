package file.category;

/**
 * File Entry for file browser and scanner, saving file information such as file
 * path, name, etc.
 * 
 * 
 */
public class FileEntry {

	public boolean readable;
	public boolean writable;
	public boolean hidden;

	public String path;
	public String name;
	public String mime;
	public String key;
	public long length;
	public long modified;
	public long added;

	public int count;

	public boolean selected;

	/**
	 * Equality and hashCode depend only on key, and two null keys count as equal. Because of
	 * getClass, a subclass instance never equals a FileEntry. Changing key while the entry sits in
	 * a hash set loses it.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FileEntry other = (FileEntry) obj;
		if (key == null) {
			if (other.key != null)
				return false;
		} else if (!key.equals(other.key))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((key == null) ? 0 : key.hashCode());
		return result;
	}

}
