/*
 * Represents one standalone document URI: metadata reads and deletion go through the documents
 * provider, and every create, list or rename call throws UnsupportedOperationException.
 */
package documentfile;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

public class SingleDocumentFile extends DocumentFile {
    /**
     * Context passed to every metadata query and used for its content resolver on delete.
     */
    public Context mContext;
    public Uri mUri;

    public SingleDocumentFile(DocumentFile parent, Context context, Uri uri) {
        super(null);
        mContext = context;
        mUri = uri;
    }

    @Override
    public boolean exists() {
        return DocumentContractQueries.exists(mContext, mUri);
    }

    @Override
    public DocumentFile createDirectory(String displayName) {
        throw new UnsupportedOperationException();
    }

    @Override
    public DocumentFile createFile(String mimeType, String displayName) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean delete() {
        // Any exception from the provider becomes false, so callers see failure only through the
        // return value.
        try {
            return DocumentsContract.deleteDocument(mContext.getContentResolver(), mUri);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean canRead() {
        return DocumentContractQueries.canRead(mContext, mUri);
    }

    @Override
    public String getName() {
        // Null is the fallback value handed to the display-name query.
        return DocumentContractQueries.queryForString(mContext, mUri, DocumentsContract.Document.COLUMN_DISPLAY_NAME, null);
    }

    @Override
    public Uri getUri() {
        return mUri;
    }

    @Override
    public long lastModified() {
        // 0L is the fallback handed to the query, so a 0 result can't be told apart from a real
        // zero timestamp.
        return DocumentContractQueries.queryForLong(mContext, mUri, DocumentsContract.Document.COLUMN_LAST_MODIFIED, 0L);
    }

    @Override
    public long length() {
        // Same 0L fallback as lastModified, here for the size column.
        return DocumentContractQueries.queryForLong(mContext, mUri, DocumentsContract.Document.COLUMN_SIZE, 0L);
    }

    @Override
    public DocumentFile[] listFiles() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean renameTo(String displayName) {
        throw new UnsupportedOperationException();
    }
}
