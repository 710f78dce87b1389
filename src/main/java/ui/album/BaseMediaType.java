/*
 * Describes one media item by name, URI string and source document, and fromDocument makes only
 * VideoMediaType items. The parcel constructor restores only name and path, so source and
 * transitionName stay null for an item rebuilt from a parcel.
 */
package ui.album;

import android.content.Context;
import android.os.Parcel;

import app.saf.DocumentFile;

/**
 * One media item of an album, made from a document of the storage.
 */
public abstract class BaseMediaType {

    public String name;

    /** The URI string of the document. */
    public String path;

    public DocumentFile source;

    /** Names the shared element of the transition that opens the item. */
    public String transitionName;

    public BaseMediaType() {
    }

    public BaseMediaType(Parcel parcel) {
        // Reads name before path, so the parcel must have been written in that order.
        name = parcel.readString();
        path = parcel.readString();
    }

    /**
     * The media item for a document, or null for a folder or a file that is not a video.
     */
    public static BaseMediaType fromDocument(DocumentFile document) {
        if (document.isDirectory()) {
            return null;
        }
        String mimeType = document.mimeType();
        // A missing MIME type counts as not a video.
        if (mimeType == null || !mimeType.startsWith("video/")) {
            return null;
        }
        BaseMediaType media = new VideoMediaType();
        media.name = document.getName();
        media.path = document.getUri().toString();
        media.source = document;
        // The URI string doubles as the transition name, so two items share a name only if they
        // share a URI.
        media.transitionName = media.path;
        return media;
    }

    /** Width and height. */
    public abstract int[] getSizes(Context context);

    public abstract String getTitle(Context context);

    @Override
    public String toString() {
        return path;
    }
}
