/*
 * Wraps a zip4j ZipFile to extract every entry into one folder, on the calling thread or on a new
 * one, reporting progress through the tracker. extractAll checks the password, sizes the tracker,
 * then runs extractEntries, which decodes each name and writes the entry. Charset, password and
 * the thread choice must be set before extractAll. stop joins the thread that a threaded
 * extractAll started.
 */
package zipreader;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import task.progress.ProgressTracker;
import ziperror.ZipReaderException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Reads a zip through zip4j and reports extraction into a ProgressTracker: index is the entry
 * being written (from 1), and progress reaches 100 once the last entry is written.
 */
public class ZipReader {
    private final ZipFile zipFile;
    private final ProgressTracker tracker = new ProgressTracker();
    private boolean runInThread;
    private Charset charset;
    private Thread thread;

    /**
     * zip4j reads the names byte for byte (ISO-8859-1); each entry's name is decoded when it is
     * written: UTF-8 where its UTF-8 flag is set, else with the charset of setCharset.
     */
    public ZipReader(String path) throws ZipReaderException {
        zipFile = new ZipFile(path);
        zipFile.setCharset(StandardCharsets.ISO_8859_1);
    }

    public void setCharset(String charset) {
        // Charset.forName throws for an unknown or unsupported name, so a bad name fails here
        // rather than during extraction.
        this.charset = Charset.forName(charset);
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
                    // Opening a stream for the first encrypted entry makes zip4j check the
                    // password. A rejected one surfaces as an IOException and is rethrown as
                    // ZipReaderException.
                    zipFile.getInputStream(header).close();
                    // Only the first encrypted entry is tried. An archive with no encrypted entry
                    // skips the check.
                    break;
                }
            }
        } catch (IOException e) {
            throw new ZipReaderException(e);
        }
        for (FileHeader header : headers) {
            // Each entry counts its uncompressed size plus 1, so empty files and folders still
            // move progress. Entries of 100 and 0 bytes give a total of 102, which the last
            // addProgress reaches.
            total += header.getUncompressedSize() + 1;
        }
        tracker.start();
        tracker.setCount(headers.size());
        tracker.setTotal(total);
        // An empty archive never sets an index, since it has no entry 1.
        if (!headers.isEmpty()) {
            tracker.setIndex(1);
        }
        // Run inline, a write failure is both recorded in the tracker and thrown. In a thread it
        // is only recorded, so the caller learns of it through the tracker.
        if (!runInThread) {
            try {
                extractEntries(headers, outDir);
            } catch (IOException e) {
                tracker.fail(e);
                throw new ZipReaderException(e);
            }
            return;
        }
        thread = new Thread(() -> {
            try {
                extractEntries(headers, outDir);
            } catch (IOException e) {
                tracker.fail(e);
            }
        });
        thread.start();
    }

    /**
     * Cancels the entries not yet written and returns once the extraction thread has ended.
     */
    public void stop() {
        zipFile.getProgressMonitor().setCancelAllTasks(true);
        try {
            // Waits for the thread to end, so after stop returns the tracker no longer changes.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void extractEntries(List<FileHeader> headers, String outDir) throws IOException {
        for (int i = 0; i < headers.size(); i++) {
            FileHeader header = headers.get(i);
            tracker.setIndex(i + 1);
            // Encoding back to ISO-8859-1 recovers the raw name bytes exactly, because that
            // charset maps each byte to one char. The bytes are then decoded properly: a UTF-8 "é"
            // read as the two chars "Ã©" becomes one letter again.
            String name = new String(header.getFileName().getBytes(StandardCharsets.ISO_8859_1),
                    header.isFileNameUTF8Encoded() ? StandardCharsets.UTF_8 : charset);
            tracker.setName(name);
            // zip4j would extract a folder entry with everything under it, under undecoded names.
            if (header.isDirectory()) {
                // Folders are created under the decoded name, and a folder that already exists is
                // left as it is.
                new File(outDir, name).mkdirs();
            } else {
                // Passing the decoded name makes zip4j write the file under that name rather than
                // the raw one.
                zipFile.extractFile(header, outDir, name);
            }
            // Progress is added only after the entry is written, so a failure partway through an
            // entry leaves that entry uncounted.
            tracker.addProgress(header.getUncompressedSize() + 1);
        }
    }
}
