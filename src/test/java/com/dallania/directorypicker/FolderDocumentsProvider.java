/*
 * Maps each document id straight to a file of that name in a docs folder under the app's files
 * dir, and opens, creates and deletes documents as those files. Queries stay minimal: roots and
 * children come back empty, and a document's display name is its id.
 */
package com.dallania.directorypicker;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/** Test helper in the host's part: the system's document provider, one folder "root" of files. */
public class FolderDocumentsProvider extends DocumentsProvider {
    static final String AUTHORITY = "test.documents";

    /**
     * Creates the folder on every call if needed; the id is used as a file name relative to it.
     */
    File file(String id) {
        File dir = new File(getContext().getFilesDir(), "docs");
        dir.mkdirs();
        return new File(dir, id);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        return new MatrixCursor(new String[] {Document.COLUMN_DOCUMENT_ID});
    }

    @Override
    public Cursor queryDocument(String id, String[] projection) {
        MatrixCursor cursor = new MatrixCursor(new String[] {Document.COLUMN_DISPLAY_NAME});
        // Returning the id as display name is why the picker reports file names such as new.txt.
        cursor.addRow(new Object[] {id});
        return cursor;
    }

    @Override
    public Cursor queryChildDocuments(String parentId, String[] projection, String sortOrder) {
        return queryRoots(projection);
    }

    @Override
    public boolean isChildDocument(String parentId, String id) {
        // Any id counts as a child of root, so a tree URI on root reaches every file.
        return "root".equals(parentId);
    }

    @Override
    public ParcelFileDescriptor openDocument(String id, String mode, CancellationSignal signal) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(id), ParcelFileDescriptor.parseMode(mode));
    }

    /** Like a real provider, it renames a new document whose name is taken. */
    @Override
    public String createDocument(String parentId, String mimeType, String name) throws FileNotFoundException {
        // For example, creating new.txt when new.txt exists gives the id 1-new.txt.
        String id = file(name).exists() ? "1-" + name : name;
        try {
            file(id).createNewFile();
        } catch (IOException e) {
            // The override may only throw FileNotFoundException, so the IO error's message is
            // carried over in one.
            throw new FileNotFoundException(e.getMessage());
        }
        return id;
    }

    @Override
    public void deleteDocument(String id) throws FileNotFoundException {
        if (!file(id).delete()) throw new FileNotFoundException(id);
    }
}
