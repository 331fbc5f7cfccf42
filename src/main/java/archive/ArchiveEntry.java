/*
 * Base type for an archive format: it keeps the file path and an optional password for subclasses
 * to read when extracting. Subclasses supply extraction, progress polling out of 100, validity and
 * encryption checks, and stopping.
 */
package archive;

import java.io.File;

public abstract class ArchiveEntry {
	protected String path;
	protected String password;
	
	public ArchiveEntry(File file) {
		this.path = file.getPath();
	}
	
	public String getPath() {
		return path;
	}
	
	public void setPassword(String pswd) {
		this.password = pswd;
	}
	
	public abstract boolean hasEntries();
	
	public abstract void extract(String outputDirectory) throws ArchiveException;
	
	public abstract int getProgress();
	
	public abstract boolean requiresPassword() throws ArchiveException;
	
	public abstract boolean isDone();
	
	public abstract boolean isValid();
	
	/**
	 * Ends an extraction that is still running and returns once it has ended.
	 */
	public abstract void stop();
}
