package file.category;

/**
 * File Entry for file browser and scanner, saving file information such as file
 * path, name, etc.
 * 
 * 
 */
public class FileEntry {

	public boolean writable;
	public boolean hidden;
	public boolean readable;

	public String name;
	public String subtitle;
	public String mime;
	public String path;
	public long modified;
	public long length;
	public long mediaId;

	public int count;

	public boolean directory;

	/**
	 * Equality and hashCode depend only on path, and two null paths count as equal. Because of
	 * getClass, a subclass instance never equals a FileEntry. Changing path while the entry sits in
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
		if (path == null) {
			if (other.path != null)
				return false;
		} else if (!path.equals(other.path))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((path == null) ? 0 : path.hashCode());
		return result;
	}

}
