/*
 * Plain public holder for a total and an available byte count.
 */
package file.category;

/**
 * File Stats
 * 
 * 
 */
public class FileStats {
	
	public long totalBytes;
	public long availableBytes;

}
