/*
 * Zip backend built on ZipReader: the constructor opens the file, extract passes the stored
 * password and the output folder to the reader, and progress, entry index and completion are read
 * from the reader's progress tracker. Reader exceptions become an ArchiveException carrying the
 * reader's code, and any other exception from extract gets code -1.
 */
package archive;

import android.text.TextUtils;

import task.progress.ProgressTracker;
import ziperror.ZipReaderException;
import zipreader.ZipReader;

import java.io.File;

public class ZipArchive extends ArchiveEntry {
	private ProgressTracker tracker;
	private ZipReader zipFile;

	public ZipArchive(String path) throws ArchiveException {
		this(new File(path));
	}
	
	public ZipArchive(File file) throws ArchiveException {
		super(file);
		openZip();
	}
	
	/**
	 * Opened in the constructor, so a file the reader rejects fails construction with the reader's
	 * code. Entry names without the UTF-8 flag are decoded as GBK.
	 */
	private void openZip() throws ArchiveException {
		try {
			zipFile = new ZipReader(path);
			zipFile.setCharset("GBK");
			zipFile.setRunInThread(true);
			tracker = zipFile.getProgressTracker();
		} catch (ZipReaderException e) {
			throw new ArchiveException(e, e.getCode());
		}
	}
	
	@Override
	public boolean hasEntries() {
		// True once the tracker's index has moved past 0.
		return tracker.getIndex() > 0;
	}

	@Override
	public void extract(String outputDirectory) throws ArchiveException {
		try {
			// setPassword must come before extract; an empty password is not passed to the reader.
			if (!TextUtils.isEmpty(password)) {
				zipFile.setPassword(password);
			}
			zipFile.extractAll(outputDirectory);
		} catch (ZipReaderException e) {
			throw new ArchiveException(e, e.getCode());
		} catch (Exception e) {
			e.printStackTrace();
			throw new ArchiveException(e, -1);
		}
	}

	@Override
	public int getProgress() {
		return tracker.getProgress();
	}

	@Override
	public boolean requiresPassword() throws ArchiveException {
		try {
			return zipFile.isEncrypted();
		} catch (ZipReaderException e) {
			throw new ArchiveException(e, e.getCode());
		}
	}

	@Override
	public boolean isDone() {
		// Done means the tracker reports state 0; ExtractController treats not done as a failure
		// while polling.
		return tracker.getState() == 0;
	}

	@Override
	public boolean isValid() {
		return zipFile.isValid();
	}

	@Override
	public void stop() {
		zipFile.stop();
	}
}
