package androidx.lifecycle;

import app.saf.DocumentFile;

/** The app's storage helper (the package is where the shrinker had put it). */
public final class FileComparator {
    private FileComparator() {
    }

    /** Two storage objects are the same file when their URIs are equal. */
    public static boolean isSame(DocumentFile a, DocumentFile b) {
        if (a == b) {
            return true;
        }

        return a != null && b != null && a.getUri().equals(b.getUri());
    }
}
