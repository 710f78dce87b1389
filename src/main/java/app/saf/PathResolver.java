/*
 * Maps file: URIs, MediaStore rows and documents of the external-storage, downloads and media
 * providers to a file-system path string. getPath picks a branch by scheme and authority. The
 * provider branches first extract a document id with getDocumentId, then either build the path
 * from that id or read the _data column of a MediaStore or downloads row through getDataColumn.
 * Every unknown authority, malformed id, missing row or provider error gives null, which
 * SafFile.freeSpace reports as unknown free space.
 */
package app.saf;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.util.List;

/** The file-system path behind a file: URI or a storage-provider document URI, where there is one. */
public final class PathResolver {
    private PathResolver() {
    }

    /**
     * A file: URI gives its path; a document of the external-storage, downloads or media provider
     * (also inside a picked tree) and a MediaStore row give the path they stand for. Null otherwise.
     */
    public static String getPath(Context context, Uri uri) {
        // Scheme checks ignore case, so FILE: and Content: URIs are handled too.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }

        String authority = uri.getAuthority();

        if (MediaStore.AUTHORITY.equals(authority)) {
            return getDataColumn(context, uri, null, null);
        }

        String documentId = getDocumentId(uri);

        if (documentId == null) {
            return null;
        }

        if ("com.android.externalstorage.documents".equals(authority)) {
            // "primary:DCIM/Camera" or "1234-ABCD:DCIM"
            String[] parts = documentId.split(":", 2);
            // A volume root such as "primary:", or an id with no colon, gives an empty relative
            // path, so the result ends in a slash.
            String relativePath = parts.length > 1 ? parts[1] : "";

            if ("primary".equalsIgnoreCase(parts[0])) {
                // "primary:DCIM/Camera" becomes the external storage directory plus
                // "/DCIM/Camera", for example /storage/emulated/0/DCIM/Camera.
                return Environment.getExternalStorageDirectory() + "/" + relativePath;
            }

            // Any other volume id is taken as a folder under /storage, so "1234-ABCD:DCIM" gives
            // /storage/1234-ABCD/DCIM.
            return "/storage/" + parts[0] + "/" + relativePath;
        }

        if ("com.android.providers.downloads.documents".equals(authority)) {
            // A raw: id holds the path itself after its four-character prefix, as in
            // raw:/storage/emulated/0/Download/a.mp4.
            if (documentId.startsWith("raw:")) {
                return documentId.substring(4);
            }

            try {
                // A numeric id is looked up as a row of the public downloads table; a non-numeric
                // id lands in the catch and gives null.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(documentId));
                return getDataColumn(context, contentUri, null, null);
            } catch (NumberFormatException e) {
                return null;
            }
        }

        if ("com.android.providers.media.documents".equals(authority)) {
            // "video:42"
            String[] parts = documentId.split(":", 2);
            Uri contentUri;

            // The type before the colon chooses the MediaStore collection; an unknown type returns
            // null before the row id is even checked.
            switch (parts[0]) {
                case "video":
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    break;
                case "image":
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    break;
                case "audio":
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    break;
                default:
                    return null;
            }

            // A bare type such as "video" has no row id, so there is nothing to query.
            if (parts.length < 2) {
                return null;
            }

            // "video:42" queries the video collection with _id=42 and returns that row's _data.
            return getDataColumn(context, contentUri, "_id=?", new String[]{parts[1]});
        }

        return null;
    }

    /** The _data column of the first row the query gives, or null. */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // try-with-resources closes the cursor on every path, and a null cursor is checked before
        // use.
        try (Cursor c = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null)) {
            if (c != null && c.moveToFirst()) {
                return c.getString(c.getColumnIndexOrThrow("_data"));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        return null;
    }

    /** The document id of ".../document/<id>" and ".../tree/<id>[/document/<id>]" URIs, or null. */
    private static String getDocumentId(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // Only the first "document" segment counts, so a tree URI with a document part yields the
        // document's id and not the tree's.
        int documentIndex = segments.indexOf("document");

        if (documentIndex >= 0 && documentIndex + 1 < segments.size()) {
            return segments.get(documentIndex + 1);
        }

        // A bare tree URI yields the tree id from its decoded segment: .../tree/primary%3ADCIM
        // gives "primary:DCIM".
        if (segments.size() == 2 && "tree".equals(segments.get(0))) {
            return segments.get(1);
        }

        return null;
    }
}
