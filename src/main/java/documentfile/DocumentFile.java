/*
 * Declares a file-like API over Storage Access Framework documents, so callers can create, list,
 * rename, delete and query documents by content URI; subclasses supply every operation.
 */
package documentfile;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

public abstract class DocumentFile {

    public DocumentFile(DocumentFile parent) {
    }

    /**
     * Resolves the tree's root document from the tree URI's own document ID and wraps it as a node
     * with no parent.
     */
    public static DocumentFile fromTreeUri(Context context, Uri treeUri) {
        Uri rootUri = DocumentsContract.buildDocumentUriUsingTree(treeUri,
                DocumentsContract.getTreeDocumentId(treeUri));
        return new TreeDocumentFile(null, context, rootUri);
    }

    public abstract DocumentFile createDirectory(String displayName);

    public abstract DocumentFile createFile(String mimeType, String displayName);

    public abstract boolean delete();

    public abstract boolean canRead();

    public abstract boolean exists();

    public abstract String getName();

    public abstract Uri getUri();

    public abstract long lastModified();

    public abstract long length();

    public abstract DocumentFile[] listFiles();

    public abstract boolean renameTo(String displayName);
}
