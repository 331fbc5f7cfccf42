package file.category;

import java.io.Serializable;

/*
 * Save Common fields of each category
 */
public class FileCategory implements Serializable {

	/**
	 * Resource ids stay 0 when the type-only constructor is used.
	 */
	private int iconResId;

	private int nameResId;

	// the number of files
	private int total;

	// the number of bytes in total occupied
	private long size;

	private FileType type;

	/**
	 * Constructor of FileCategory
	 * 
	 * @param type
	 */
	public FileCategory(FileType type) {
		this.type = type;
	}

	/**
	 * Constructor of FileCategory
	 * 
	 * @param fileType
	 * @param nameResId
	 * @param iconResId
	 */
	public FileCategory(FileType fileType, int nameResId, int iconResId) {
		this.type = fileType;
		this.nameResId = nameResId;
		this.iconResId = iconResId;
	}

	/**
	 * Get iconResId
	 * 
	 * @return
	 */
	public int getIconResId() {
		return iconResId;
	}

	/**
	 * Get nameResId
	 * 
	 * @return
	 */
	public int getNameResId() {
		return nameResId;
	}

	/**
	 * Get size
	 * 
	 * @return
	 */
	public long getSize() {
		return size;
	}

	/**
	 * Get total
	 * 
	 * @return
	 */
	public int getTotal() {
		return total;
	}

	/**
	 * Get type
	 * 
	 * @return
	 */
	public FileType getType() {
		return type;
	}

	/**
	 * Set size
	 * 
	 * @param size
	 */
	public void setSize(long size) {
		this.size = size;
	}

	/**
	 * Set total
	 * 
	 * @param total
	 */
	public void setTotal(int total) {
		this.total = total;
	}

	@Override
	public String toString() {
		return "FileCategory{" + "total=" + total + ", type=" + type + ", nameResId=" + nameResId + ", iconResId=" + iconResId + ", size=" + size + '}';
	}

}
