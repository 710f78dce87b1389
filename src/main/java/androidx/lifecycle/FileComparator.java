/*
 * Decides whether two storage objects name the same stored item, checking identity first, then
 * comparing media-store files by volume and row id, and otherwise requiring exact URI equality.
 */
package androidx.lifecycle;

import android.content.ContentUris;

import app.saf.DocumentFile;
import app.saf.MediaStoreFile;

/** The app's storage helper. */
public final class FileComparator {
    private FileComparator() {
    }

    /**
     * Two storage objects are the same file when their URIs are equal. Two media-store items are
     * the same row (same volume and id) whichever collection names them, video or files.
     */
    public static boolean isSame(DocumentFile a, DocumentFile b) {
        if (a == b) {
            return true;
        }

        if (a instanceof MediaStoreFile && b instanceof MediaStoreFile && !a.isDirectory() && !b.isDirectory()) {
            return a.getUri().getPathSegments().get(0).equals(b.getUri().getPathSegments().get(0))
                    && ContentUris.parseId(a.getUri()) == ContentUris.parseId(b.getUri());
        }

        // A null on one side gives false, and URIs must match exactly, so two differently encoded
        // forms of one document do not count as the same.
        return a != null && b != null && a.getUri().equals(b.getUri());
    }
}
