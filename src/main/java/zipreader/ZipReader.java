package zipreader;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import task.progress.ProgressTracker;
import ziperror.ZipReaderException;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

/**
 * Reads a zip through zip4j and reports extraction into a ProgressTracker: index is the entry
 * being written (from 1), and progress reaches 100 once the last entry is written.
 */
public class ZipReader {
    private final ZipFile zipFile;
    private final ProgressTracker tracker = new ProgressTracker();
    private boolean runInThread;

    public ZipReader(String path) throws ZipReaderException {
        zipFile = new ZipFile(path);
    }

    public void setCharset(String charset) {
        zipFile.setCharset(Charset.forName(charset));
    }

    public void setRunInThread(boolean runInThread) {
        this.runInThread = runInThread;
    }

    public ProgressTracker getProgressTracker() {
        return tracker;
    }

    public void setPassword(String password) {
        zipFile.setPassword(password.toCharArray());
    }

    public boolean isEncrypted() throws ZipReaderException {
        try {
            return zipFile.isEncrypted();
        } catch (IOException e) {
            throw new ZipReaderException(e);
        }
    }

    public boolean isValid() {
        return zipFile.isValidZipFile();
    }

    /**
     * The password is checked against the first encrypted entry before anything is written, so a
     * wrong one fails here even when the entries are written in a thread.
     */
    public void extractAll(final String outDir) throws ZipReaderException {
        final List<FileHeader> headers;
        long total = 0;
        try {
            headers = zipFile.getFileHeaders();
            for (FileHeader header : headers) {
                if (header.isEncrypted()) {
                    zipFile.getInputStream(header).close();
                    break;
                }
            }
        } catch (IOException e) {
            throw new ZipReaderException(e);
        }
        for (FileHeader header : headers) {
            total += header.getUncompressedSize() + 1;
        }
        tracker.start();
        tracker.setCount(headers.size());
        tracker.setTotal(total);
        if (!headers.isEmpty()) {
            tracker.setIndex(1);
        }
        if (!runInThread) {
            try {
                extractEntries(headers, outDir);
            } catch (IOException e) {
                tracker.fail(e);
                throw new ZipReaderException(e);
            }
            return;
        }
        new Thread(() -> {
            try {
                extractEntries(headers, outDir);
            } catch (IOException e) {
                tracker.fail(e);
            }
        }).start();
    }

    private void extractEntries(List<FileHeader> headers, String outDir) throws IOException {
        for (int i = 0; i < headers.size(); i++) {
            FileHeader header = headers.get(i);
            tracker.setIndex(i + 1);
            tracker.setName(header.getFileName());
            zipFile.extractFile(header, outDir);
            tracker.addProgress(header.getUncompressedSize() + 1);
        }
    }
}
