/*
 * Copy and cut only store a private copy of the chosen entries in files and set pending; copyTo or
 * moveTo pastes them later, while deleteFiles, createFolder and renameFile start at once.
 * deleteFiles and paste check their preconditions on the caller's thread, then start sets type and
 * runs the work on a new thread, which reports progress through postEvent and failures through
 * postError. When the work ends, a runnable posted to the main looper resets type, pending and
 * files and calls onCancelOperation. checkWritable decides for each target whether java.io or the
 * SD-card grant does the writing.
 */
package app.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;

import app.mediastore.MediaStoreHelper;
import app.mediastore.PathBatch;
import app.storage.MountPointManager;
import app.storage.PathUtils;
import app.storage.SafUtils;
import file.category.FileEntry;
import logging.Logger;

/**
 * Copies, moves, deletes, renames and creates folders on a worker thread, reporting progress and
 * errors to its listener on the main thread and keeping MediaStore in step. Where java.io may not
 * write a removable volume, the work goes through the SD-card grant (SafUtils).
 */
public class FileOperation {

    private static final String TAG = "FileOperation";

    /**
     * Errors are negative so checkWritable can return them in the same int as WRITE_FILE and
     * WRITE_SAF; callers test for a value below zero.
     */
    public static final int ERROR_NOT_PERMITTED = -2;
    public static final int ERROR_EXISTS = -4;
    public static final int ERROR_NO_SPACE = -5;
    public static final int ERROR_NEEDS_GRANT = -17;

    /** java.io writes there. */
    private static final int WRITE_FILE = 0;
    /** Writes go through the SD-card grant. */
    private static final int WRITE_SAF = 1;

    /**
     * type holds the kind of work running, none when idle; pending uses only coping and moving, to
     * mark which kind of staged list waits.
     */
    public enum OperationType {
        none, coping, moving, deleting, renaming, creating
    }

    /**
     * Everything the worker reports reaches the listener on the main looper; showError called
     * directly from paste or deleteFiles runs on the caller's thread instead.
     */
    public interface OperationListener {
        void onOperationEvent(OperationEvent event);

        /** The operation has ended, done, failed or cancelled. */
        void onCancelOperation();

        /**
         * titleRes is always 0 from this class.
         */
        void showErrorMessage(int errorCode, int titleRes);

        Context getContext();
    }

    /**
     * Progress: the entry being worked on, by name, and its position among count entries.
     */
    public static class OperationEvent {
        /**
         * index counts from 0 and count is the list size when the event is made, so the third of
         * five entries gives index 2 and count 5.
         */
        public final String name;
        public final int index;
        public final int count;

        OperationEvent(String name, int index, int count) {
            this.name = name;
            this.index = index;
            this.count = count;
        }
    }

    /**
     * All listener calls from the worker and the end-of-operation reset are posted here, so they
     * run in the order they were posted.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OperationListener listener;
    /**
     * Written by start on the caller's thread and by the end runnable on the main thread; volatile
     * so a read from another thread sees the latest value.
     */
    private volatile OperationType type = OperationType.none;
    /** moving or coping while files wait to be pasted, else none. */
    private OperationType pending = OperationType.none;
    /**
     * The worker iterates this list while an operation runs; other methods replace it with a new
     * list instead of changing it in place.
     */
    private ArrayList<FileEntry> files = new ArrayList<FileEntry>();
    /**
     * Set by cancel on any thread and read by the worker between entries; start clears it, so a
     * cancel from an earlier operation has no effect.
     */
    private volatile boolean cancelled;

    public FileOperation(OperationListener listener) {
        this.listener = listener;
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    public OperationType getOperationType() {
        return type;
    }

    public Collection<FileEntry> getOperationFiles() {
        return files;
    }

    public int getFileCount() {
        return files.size();
    }

    public boolean isCopying() {
        return pending == OperationType.coping;
    }

    public boolean isMoving() {
        return pending == OperationType.moving;
    }

    public void copyFiles(ArrayList<FileEntry> entries) {
        // The list is copied, so later changes to the caller's list do not change what is pasted.
        files = new ArrayList<FileEntry>(entries);
        pending = OperationType.coping;
    }

    public void cutFiles(ArrayList<FileEntry> entries) {
        files = new ArrayList<FileEntry>(entries);
        pending = OperationType.moving;
    }

    public void clearOperation() {
        files = new ArrayList<FileEntry>();
        pending = OperationType.none;
        type = OperationType.none;
    }

    /** Stops a running operation after the entry in hand. */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Files wait to be pasted, and dir is none of them nor inside a folder among them; a cut
     * also needs another folder than the one the files are in.
     */
    public boolean canPaste(String dir) {
        // Nothing staged, an empty list or a null dir rules out a paste.
        if (pending == OperationType.none || files.isEmpty() || dir == null) {
            return false;
        }
        for (FileEntry entry : files) {
            // With files ["/a/b"], dir "/a/b/c" lies inside the folder and fails; a cut into "/a"
            // fails too, as "/a/b" is already there, while a copy into "/a" passes this check.
            if (isInside(dir, entry.path)
                    || (pending == OperationType.moving && dir.equals(PathUtils.getParentPath(entry.path)))) {
                return false;
            }
        }
        return true;
    }

    public boolean copyTo(String dir) {
        return paste(dir, false);
    }

    public boolean moveTo(String dir) {
        return paste(dir, true);
    }

    public boolean deleteFiles(ArrayList<FileEntry> entries) {
        // Only one operation at a time: a running type refuses the request.
        if (type != OperationType.none || entries.isEmpty()) {
            return false;
        }
        // The write mode comes from the first entry's parent and is used for every entry.
        final int write = checkWritable(PathUtils.getParentPath(entries.get(0).path));
        if (write < 0) {
            // Reported at once on the caller's thread, before any worker starts.
            showError(write);
            return false;
        }
        // Replacing files drops any list staged by copyFiles or cutFiles, and the end runnable
        // resets pending as well.
        files = new ArrayList<FileEntry>(entries);
        start(OperationType.deleting, new Runnable() {
            @Override
            public void run() {
                PathBatch.DeleteBatch batch = new PathBatch.DeleteBatch(getMediaStoreHelper());
                // Checked before each entry, so a cancel stops after the entry in hand; entries
                // already deleted stay deleted.
                for (int i = 0; i < files.size() && !cancelled; i++) {
                    FileEntry entry = files.get(i);
                    postEvent(entry.name, i);
                    // A failed entry is reported, and the loop moves on to the next one.
                    if (!delete(new File(entry.path), write == WRITE_SAF, batch)) {
                        postError(ERROR_NOT_PERMITTED);
                    }
                }
                batch.flush();
            }
        });
        return true;
    }

    public void createFolder(final String parent, final String name) {
        start(OperationType.creating, new Runnable() {
            @Override
            public void run() {
                String path = PathUtils.joinPaths(parent, name);
                int write = checkWritable(parent);
                // An existing name is reported first, then missing write access.
                if (new File(path).exists()) {
                    postError(ERROR_EXISTS);
                } else if (write < 0) {
                    postError(write);
                } else if (!(write == WRITE_SAF ? SafUtils.mkdirs(getContext(), path) : new File(path).mkdir())) {
                    postError(ERROR_NOT_PERMITTED);
                }
            }
        });
    }

    public void renameFile(final FileEntry entry, final String name) {
        start(OperationType.renaming, new Runnable() {
            @Override
            public void run() {
                String parent = PathUtils.getParentPath(entry.path);
                String path = PathUtils.joinPaths(parent, name);
                int write = checkWritable(parent);
                boolean renamed = false;
                // Checked first: renaming to the current name makes path equal entry.path, which
                // exists, so it reports ERROR_EXISTS.
                if (new File(path).exists()) {
                    postError(ERROR_EXISTS);
                    return;
                } else if (write < 0) {
                    postError(write);
                    return;
                } else if (write == WRITE_SAF) {
                    DocumentFile document = SafUtils.getDocumentFile(getContext(), entry.path, false);
                    // DocumentFile.renameTo takes the bare new name, not a path.
                    renamed = document != null && document.renameTo(name);
                } else {
                    renamed = new File(entry.path).renameTo(new File(path));
                }
                // MediaStore is updated only after a successful rename.
                if (renamed) {
                    updateMediaStore(entry.path, path);
                } else {
                    postError(ERROR_NOT_PERMITTED);
                }
            }
        });
    }

    private boolean paste(final String dir, final boolean move) {
        if (type != OperationType.none || files.isEmpty()) {
            return false;
        }
        for (FileEntry entry : files) {
            // Pasting a folder into itself or into one of its subfolders is refused before any
            // work starts.
            if (isInside(dir, entry.path)) {
                showError(ERROR_NOT_PERMITTED);
                return false;
            }
        }
        final int write = checkWritable(dir);
        // Source access matters only for a move, which deletes from the source; a copy treats the
        // source as WRITE_FILE. Only the first file's parent is checked.
        final int sourceWrite = move ? checkWritable(PathUtils.getParentPath(files.get(0).path)) : WRITE_FILE;
        if (write < 0 || sourceWrite < 0) {
            showError(write < 0 ? write : sourceWrite);
            return false;
        }
        MountPointManager mounts = MountPointManager.getInstance();
        // The space check is skipped only for a move within one mount point, which may be a rename
        // needing no new space; anything else sums the entries' sizes recursively and compares the
        // total with the usable space of dir.
        if (!move || !mounts.getRealMountPointPath(dir).equals(mounts.getRealMountPointPath(files.get(0).path))) {
            long size = 0;
            for (FileEntry entry : files) {
                size += sizeOf(new File(entry.path));
            }
            if (size > new File(dir).getUsableSpace()) {
                showError(ERROR_NO_SPACE);
                return false;
            }
        }
        start(move ? OperationType.moving : OperationType.coping, new Runnable() {
            @Override
            public void run() {
                PathBatch.ScanBatch scans = new PathBatch.ScanBatch(getMediaStoreHelper());
                PathBatch.DeleteBatch deletes = new PathBatch.DeleteBatch(getMediaStoreHelper());
                for (int i = 0; i < files.size() && !cancelled; i++) {
                    FileEntry entry = files.get(i);
                    File source = new File(entry.path);
                    // The target keeps the source's name, directly inside dir.
                    File target = new File(dir, source.getName());
                    postEvent(entry.name, i);
                    // An existing target is never overwritten: it is reported and that entry is
                    // skipped.
                    if (target.exists()) {
                        postError(ERROR_EXISTS);
                        continue;
                    }
                    try {
                        if (!move) {
                            copy(source, target, write == WRITE_SAF, scans);
                        } else if (write == WRITE_FILE && sourceWrite == WRITE_FILE && source.renameTo(target)) {
                            updateMediaStore(source.getPath(), target.getPath());
                        } else if (write == WRITE_SAF && sourceWrite == WRITE_SAF
                                && SafUtils.moveDocument(getContext(), source.getPath(), dir)) {
                            updateMediaStore(source.getPath(), target.getPath());
                        } else {
                            // If copy throws, the delete below is skipped, so the source is kept.
                            copy(source, target, write == WRITE_SAF, scans);
                            delete(source, sourceWrite == WRITE_SAF, deletes);
                        }
                    } catch (IOException e) {
                        Logger.error(TAG, "paste, " + source + ": " + e);
                        postError(ERROR_NOT_PERMITTED);
                    }
                }
                // Both batches are flushed after the loop, also after a cancel.
                scans.flush();
                deletes.flush();
            }
        });
        return true;
    }

    private void copy(File source, File target, boolean saf, PathBatch.ScanBatch scans) throws IOException {
        // A folder is created at the target and filled child by child; a cancel between children
        // leaves a partial copy.
        if (source.isDirectory()) {
            if (!(saf ? SafUtils.mkdirs(getContext(), target.getPath()) : target.mkdirs())) {
                throw new IOException("cannot create " + target);
            }
            // A folder that cannot be listed gives an empty copy.
            File[] children = source.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (cancelled) {
                        return;
                    }
                    copy(child, new File(target, child.getName()), saf, scans);
                }
            }
            return;
        }
        OutputStream out;
        if (saf) {
            DocumentFile document = SafUtils.findDocumentFile(getContext(), target.getPath(), true, false,
                    "application/octet-stream");
            if (document == null) {
                throw new IOException("cannot create " + target);
            }
            out = getContext().getContentResolver().openOutputStream(document.getUri());
        } else {
            out = new FileOutputStream(target);
        }
        InputStream in = new FileInputStream(source);
        try {
            // Copies in 64 KiB chunks, so memory use stays fixed for large files.
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        // Only finished files are queued for a scan; folders are not added.
        scans.addPath(target.getPath());
    }

    /**
     * Deletes children first, so a folder is empty when its turn comes.
     */
    private boolean delete(File file, boolean saf, PathBatch.DeleteBatch batch) {
        boolean deleted = true;
        // listFiles returns null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // The &= keeps going after a failed child, so as much as possible is removed, but
                // the result turns false.
                deleted &= delete(child, saf, batch);
            }
        }
        batch.addPath(file.getPath());
        // The entry's own delete comes first in the expression, so it is still tried when a child
        // failed; a folder with a child left in it then fails too.
        return (saf ? SafUtils.deleteDocument(getContext(), file.getPath(), null) : file.delete()) && deleted;
    }

    private void updateMediaStore(String oldPath, String newPath) {
        // Checked on the new path, as the old one no longer exists; folders need the directory
        // call, and both calls take the new path before the old one.
        if (new File(newPath).isDirectory()) {
            getMediaStoreHelper().renameDirInMediaStore(newPath, oldPath);
        } else {
            getMediaStoreHelper().updateInMediaStore(newPath, oldPath);
        }
    }

    /**
     * WRITE_FILE or WRITE_SAF, or the error to report: ERROR_NEEDS_GRANT on a removable volume
     * that java.io may not write and no grant is held, else ERROR_NOT_PERMITTED.
     */
    private int checkWritable(String dir) {
        // Direct write access wins; a SecurityException counts as no access.
        try {
            if (new File(dir).canWrite()) {
                return WRITE_FILE;
            }
        } catch (SecurityException e) {
            Logger.warn(TAG, "checkWritable, " + dir + ": " + e);
        }
        // Without java.io access only a removable volume has a fallback; anywhere else the result
        // is ERROR_NOT_PERMITTED.
        if (!MountPointManager.getInstance().isExternalMountPath(dir)) {
            return ERROR_NOT_PERMITTED;
        }
        return SafUtils.getRootUri(getContext()) != null ? WRITE_SAF : ERROR_NEEDS_GRANT;
    }

    private static boolean isInside(String dir, String path) {
        // Both sides get a trailing slash so only whole path segments match: "/a/bc" is not inside
        // "/a/b", while "/a/b" itself and "/a/b/c" are.
        return (dir + "/").startsWith(path + "/");
    }

    private static long sizeOf(File file) {
        // A file counts its length, and a folder the sum of its contents; a folder that cannot be
        // listed counts 0.
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private Context getContext() {
        return listener.getContext();
    }

    private MediaStoreHelper getMediaStoreHelper() {
        // Looked up on every call through the listener's context.
        return FileOperationCenter.getInstance(getContext()).getMediaStoreHelper();
    }

    private void start(final OperationType operationType, final Runnable work) {
        // type is set on the caller's thread before the worker starts, so a request made right
        // after sees the operation as running.
        type = operationType;
        // Clearing here lets a new operation run after an earlier cancel.
        cancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    work.run();
                } catch (Exception e) {
                    Logger.error(TAG, operationType + " failed: " + e);
                    postError(ERROR_NOT_PERMITTED);
                }
                // Posted after the work's own events and errors on the same handler, so the
                // listener receives them before onCancelOperation.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The reset runs on the main thread and clears the staged list too, so a
                        // finished paste cannot be pasted again.
                        type = OperationType.none;
                        pending = OperationType.none;
                        files = new ArrayList<FileEntry>();
                        listener.onCancelOperation();
                    }
                });
            }
        }, "FileOperation").start();
    }

    private void postEvent(String name, int index) {
        // count is taken from files as the list stands when the event is made.
        final OperationEvent event = new OperationEvent(name, index, files.size());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onOperationEvent(event);
            }
        });
    }

    private void postError(final int code) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showError(code);
            }
        });
    }

    private void showError(int code) {
        listener.showErrorMessage(code, 0);
    }
}
