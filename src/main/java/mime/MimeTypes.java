/*
 * Static wrapper over the platform MimeTypeMap singleton; the private constructor prevents
 * instances.
 */
package mime;

import android.webkit.MimeTypeMap;

/** MIME types by file extension. */
public final class MimeTypes {
    private MimeTypes() {
    }

    /** "mp4" gives "video/mp4"; null for an extension the system does not know. */
    public static String getMimeTypeFromExtension(String extension) {
        // The extension is passed in without a leading dot, as in "mp4".
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
