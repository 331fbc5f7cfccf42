package com.android.externalstorage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Stand-in for the platform's external-storage documents provider (authority
 * com.android.externalstorage.documents), which Robolectric lacks. Each storage volume with a
 * UUID is a root; document ids are "UUID:relative/path" and map onto the volume's folder. It
 * answers the documents protocol that DocumentFile and DocumentsContract speak (queries, the
 * create, rename, delete and move calls, open). Registered only by tests and the start.
 */
public class ExternalStorageProvider extends ContentProvider {

    private static final String[] DOCUMENT_COLUMNS = {Document.COLUMN_DOCUMENT_ID,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_DISPLAY_NAME, Document.COLUMN_LAST_MODIFIED,
            Document.COLUMN_FLAGS, Document.COLUMN_SIZE};

    @Override
    public boolean onCreate() {
        return true;
    }

    private File getFile(String documentId) throws FileNotFoundException {
        int split = documentId.indexOf(':');
        String rootId = documentId.substring(0, split);
        for (StorageVolume volume : getContext().getSystemService(StorageManager.class).getStorageVolumes()) {
            if (rootId.equals(volume.getUuid())) {
                return new File(volume.getDirectory(), documentId.substring(split + 1));
            }
        }
        throw new FileNotFoundException("No root for " + documentId);
    }

    private static String childId(String parentId, String name) {
        return parentId.endsWith(":") ? parentId + name : parentId + "/" + name;
    }

    private static String parentId(String documentId) {
        int slash = documentId.lastIndexOf('/');
        return slash >= 0 ? documentId.substring(0, slash) : documentId.substring(0, documentId.indexOf(':') + 1);
    }

    private void addRow(MatrixCursor cursor, String documentId) throws FileNotFoundException {
        File file = getFile(documentId);
        if (!file.exists()) {
            throw new FileNotFoundException(documentId);
        }
        String mime = Document.MIME_TYPE_DIR;
        int flags = Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_RENAME | Document.FLAG_SUPPORTS_MOVE;
        if (file.isDirectory()) {
            flags |= Document.FLAG_DIR_SUPPORTS_CREATE;
        } else {
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
            mime = mime != null ? mime : "application/octet-stream";
            flags |= Document.FLAG_SUPPORTS_WRITE;
        }
        cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, documentId).add(Document.COLUMN_MIME_TYPE, mime)
                .add(Document.COLUMN_DISPLAY_NAME, file.getName())
                .add(Document.COLUMN_LAST_MODIFIED, file.lastModified())
                .add(Document.COLUMN_FLAGS, flags).add(Document.COLUMN_SIZE, file.length());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            if (uri.getPathSegments().get(0).equals("root")) {
                // The roots cursor holds only the root and document id columns, whereas the
                // platform provider also fills in columns such as title, flags and available
                // bytes.
                MatrixCursor roots = new MatrixCursor(new String[] {Root.COLUMN_ROOT_ID, Root.COLUMN_DOCUMENT_ID});
                for (StorageVolume volume : getContext().getSystemService(StorageManager.class).getStorageVolumes()) {
                    // A volume with a null UUID, such as primary emulated storage, gets no root
                    // here, whereas the platform provider lists it under the root id "primary".
                    if (volume.getUuid() != null) {
                        roots.addRow(new Object[] {volume.getUuid(), volume.getUuid() + ":"});
                    }
                }
                return roots;
            }
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
            String documentId = DocumentsContract.getDocumentId(uri);
            if (uri.getLastPathSegment().equals("children")) {
                String[] names = getFile(documentId).list();
                for (String name : names != null ? names : new String[0]) {
                    addRow(cursor, childId(documentId, name));
                }
            } else {
                addRow(cursor, documentId);
            }
            return cursor;
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Uri uri = extras.getParcelable(DocumentsContract.EXTRA_URI);
        String documentId = DocumentsContract.getDocumentId(uri);
        String resultId = null;
        try {
            File file = getFile(documentId);
            if (DocumentsContract.METHOD_CREATE_DOCUMENT.equals(method)) {
                resultId = childId(documentId, extras.getString(Document.COLUMN_DISPLAY_NAME));
                File created = getFile(resultId);
                // If the name already exists, mkdir or createNewFile fails and the call throws,
                // whereas the platform provider picks a unique name such as "name (1)" and fits
                // the extension to the MIME type.
                if (Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE))
                        ? !created.mkdir() : !created.createNewFile()) {
                    throw new IllegalStateException("Failed to create " + created);
                }
            } else if (DocumentsContract.METHOD_RENAME_DOCUMENT.equals(method)) {
                resultId = childId(parentId(documentId), extras.getString(Document.COLUMN_DISPLAY_NAME));
                if (!file.renameTo(getFile(resultId))) {
                    throw new IllegalStateException("Failed to rename " + documentId);
                }
            } else if (DocumentsContract.METHOD_MOVE_DOCUMENT.equals(method)) {
                Uri target = extras.getParcelable(DocumentsContract.EXTRA_TARGET_URI);
                resultId = childId(DocumentsContract.getDocumentId(target), file.getName());
                if (!file.renameTo(getFile(resultId))) {
                    throw new IllegalStateException("Failed to move " + documentId);
                }
            } else if (DocumentsContract.METHOD_DELETE_DOCUMENT.equals(method)) {
                if (!delete(file)) {
                    throw new IllegalStateException("Failed to delete " + documentId);
                }
            } else {
                throw new UnsupportedOperationException(method);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Bundle out = new Bundle();
        if (resultId != null) {
            out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(uri, resultId));
        }
        return out;
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(getFile(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
