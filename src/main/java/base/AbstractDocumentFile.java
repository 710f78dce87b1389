/*
 * Gives every storage-backed document a parent field, and a static helper that fills it in when a
 * child is created under a folder.
 */
package base;

import app.saf.DocumentFile;

/** What the storage implementations share: the link from a created file to its folder. */
public abstract class AbstractDocumentFile implements DocumentFile {
    /** The folder this file was created in; null for a file that was resolved or listed. */
    public DocumentFile parent;

    public static void linkChild(DocumentFile parent, DocumentFile child) {
        // Children of other DocumentFile implementations are left without a link.
        if (child instanceof AbstractDocumentFile) {
            ((AbstractDocumentFile) child).parent = parent;
        }
    }
}
