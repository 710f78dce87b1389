/*
 * Rebuilds a storage object from a saved location string, choosing the backing class by the
 * string's scheme and, for content URIs, by its authority and path. resolve and resolveFile share
 * one private method and differ only in the folder flag, which matters only for document-tree
 * URIs. A null result means the scheme or document cannot be handled, so callers must check it
 * before use.
 */
package androidx.lifecycle;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.List;

import app.saf.DocumentFile;
import app.saf.MediaStoreFile;
import app.saf.NativeFile;
import app.saf.SafFile;

/**
 * Turns a stored location (a storage folder setting, the last recording's URI) back into the
 * storage object it names. The app's own helper.
 */
public final class DocumentResolver {
    private DocumentResolver() {
    }

    /** A folder: a plain path, a file: URI, an ms:// folder, a content://media row or a picked tree. */
    public static DocumentFile resolve(Context context, String location) {
        return resolve(context, location, true);
    }

    /** A file: as resolve(), but a content:// document is opened as a single document. */
    public static DocumentFile resolveFile(Context context, String location) {
        return resolve(context, location, false);
    }

    /**
     * A path without a scheme and a file: URI give a NativeFile; an ms: URI and a content://media
     * URI a MediaStoreFile; any other content: URI a SafFile. Null for other schemes.
     */
    private static DocumentFile resolve(Context context, String location, boolean folder) {
        Uri uri = Uri.parse(location);
        String scheme = uri.getScheme();

        // A string with no scheme or a leading slash is used verbatim as a file-system path, so
        // percent escapes in it are not decoded.
        if (scheme == null || location.startsWith("/")) {
            return new NativeFile(context, new File(location));
        }

        if ("file".equals(scheme)) {
            return new NativeFile(context, new File(uri.getPath()));
        }

        if ("ms".equals(scheme) || ("content".equals(scheme) && MediaStore.AUTHORITY.equals(uri.getAuthority()))) {
            return new MediaStoreFile(context, uri);
        }

        // Any remaining scheme that is not content, such as http, cannot be resolved.
        if (!"content".equals(scheme)) {
            return null;
        }

        // A tree URI (".../tree/<id>", or ".../tree/<id>/document/<id>" for a folder) opens as a
        // tree, so its files can be listed and created; anything else as a single document.
        List<String> segments = uri.getPathSegments();
        boolean tree = segments.size() >= 2 && "tree".equals(segments.get(0));
        // A tree URI that also names a document (four segments) opens as a tree only when a folder
        // is wanted, so resolveFile on it yields that one document rather than the tree root; a
        // bare two-segment tree URI always opens as a tree.
        androidx.documentfile.provider.DocumentFile document = tree && (folder || segments.size() == 2)
                ? androidx.documentfile.provider.DocumentFile.fromTreeUri(context, uri)
                : androidx.documentfile.provider.DocumentFile.fromSingleUri(context, uri);

        // The androidx factories can return null, and that null is passed on instead of being
        // wrapped.
        return document != null ? new SafFile(context, document) : null;
    }
}
