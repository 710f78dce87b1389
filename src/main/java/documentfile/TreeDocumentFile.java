/*
 * Represents a document inside a granted Storage Access Framework tree. Child, created and renamed
 * nodes take their URI from the provider or from buildDocumentUriUsingTree on this node's URI, and
 * share its Context, so they stay addressable within the tree. Failures inside provider calls come
 * back as null, false or a short array.
 */
package documentfile;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.util.Log;

import java.util.ArrayList;

public class TreeDocumentFile extends DocumentFile {
    public Context mContext;
    /**
     * Document URI of this node; not final because renameTo replaces it with the URI the provider
     * returns.
     */
    public Uri mUri;

    public TreeDocumentFile(DocumentFile parent, Context context, Uri uri) {
        super(parent);
        mContext = context;
        mUri = uri;
    }

    /**
     * Ignores null and checked exceptions from close, but lets runtime exceptions propagate.
     */
    public static void closeQuietly(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException rethrown) {
                throw rethrown;
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public boolean canRead() {
        return DocumentContractQueries.canRead(mContext, mUri);
    }

    @Override
    public DocumentFile createDirectory(String displayName) {
        Uri result = null;
        try {
            result = DocumentsContract.createDocument(
                    mContext.getContentResolver(), mUri, DocumentsContract.Document.MIME_TYPE_DIR,
                    displayName);
        } catch (Exception ignored) {
        }
        // Null means the provider gave no URI or threw; otherwise the new node is a child of this
        // one sharing its Context.
        return (result != null) ? new TreeDocumentFile(this, mContext, result) : null;
    }

    @Override
    public DocumentFile createFile(String mimeType, String displayName) {
        Uri result = null;

        try {
            result = DocumentsContract.createDocument(
                    mContext.getContentResolver(), mUri, mimeType, displayName);
        } catch (Exception ignored) {
        }
        return (result != null) ? new TreeDocumentFile(this, mContext, result) : null;
    }

    @Override
    public boolean delete() {
        try {
            return DocumentsContract.deleteDocument(mContext.getContentResolver(), mUri);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean exists() {
        return DocumentContractQueries.exists(mContext, mUri);
    }

    @Override
    public String getName() {
        return DocumentContractQueries.queryForString(mContext, mUri, DocumentsContract.Document.COLUMN_DISPLAY_NAME, null);
    }

    @Override
    public Uri getUri() {
        return mUri;
    }

    @Override
    public long lastModified() {
        return DocumentContractQueries.queryForLong(mContext, mUri, DocumentsContract.Document.COLUMN_LAST_MODIFIED, 0L);
    }

    @Override
    public long length() {
        return DocumentContractQueries.queryForLong(mContext, mUri, DocumentsContract.Document.COLUMN_SIZE, 0L);
    }

    @Override
    public DocumentFile[] listFiles() {
        ContentResolver resolver = mContext.getContentResolver();
        // Children are addressed under the tree from this node's own document ID; the query asks
        // only for the ID column.
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(mUri,
                DocumentsContract.getDocumentId(mUri));
        ArrayList<Uri> results = new ArrayList<Uri>();
        Cursor c = null;
        try {
            c = resolver.query(childrenUri, new String[]{
                    DocumentsContract.Document.COLUMN_DOCUMENT_ID}, null, null, null);
            // A null cursor makes moveToNext throw, which the catch below logs like any other
            // failure; rows already read are kept.
            while (c.moveToNext()) {
                final String documentId = c.getString(0);
                final Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(mUri, documentId);
                results.add(documentUri);
            }
        } catch (Exception e) {
            Log.w("DocumentFile", "Failed query: " + e);
        } finally {
            // Runs on success and failure so the cursor is released; closeQuietly skips a null
            // cursor.
            closeQuietly(c);
        }
        // Example: three rows read give a three-element array; a query failing before any row
        // gives an empty one.
        Uri[] result = results.toArray(new Uri[results.size()]);
        DocumentFile[] resultFiles = new DocumentFile[result.length];
        for (int i = 0; i < result.length; i++) {
            resultFiles[i] = new TreeDocumentFile(this, mContext, result[i]);
        }
        return resultFiles;
    }

    @Override
    public boolean renameTo(String displayName) {
        try {
            Uri result = DocumentsContract.renameDocument(
                    mContext.getContentResolver(), mUri, displayName);
            if (result != null) {
                // The URI is replaced only on success, since the provider may assign a new
                // document URI on rename; on null or an exception the old URI stays and false is
                // returned.
                mUri = result;
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }
}
