/*
 * Holds one scanned file's index, size, category and date added, plus either a path or a
 * FileEntry. Each constructor sets only one of the two, so the other stays null. Both constructors
 * set hidden to false, and it is final, so isHidden always returns false.
 */
package file.category;

/**
 * FileRecord
 * 
 *
 */
public class FileRecord {

	public FileRecord(String path, int index, long size, int type, long added) {
		this.path = path;
		this.index = index;
		this.size = size;
		this.hidden = false;
		this.category = type;
		this.dateAdded = added;
	}
	
	public FileRecord(FileEntry entry, int index, long size, int type, long added) {
		this.entry = entry;
		this.index = index;
		this.size = size;
		this.hidden = false;
		this.category = type;
		this.dateAdded = added;
	}
	
	private FileEntry entry;
	public FileEntry getEntry() {
		return entry;
	}
	public boolean isHidden() {
		return hidden;
	}
	
	private String path;
	private final int index;
	private final long size;
	private final int category;
	private final boolean hidden;
	private final long dateAdded;
	private int flags = 0;

}
