/*
 * Media type for videos: it reports a localized title and reads the source file's dimensions
 * through MediaUtils, returning a fallback when the file cannot be opened.
 */
package ui.album;

import android.content.Context;
import android.os.Parcel;

import com.evbeto.android.cinema.pro.R;

import media.MediaUtils;

import java.io.FileNotFoundException;

public class VideoMediaType extends BaseMediaType {

    @Override
    public int[] getSizes(Context context) {
        try {
            return MediaUtils.getDimensions(context, source);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Unreadable file: fall back to a 1:1 size
        return new int[]{1, 1};
    }

    public VideoMediaType() {
    }

    /**
     * Restores inherited fields from the Parcel through the base constructor; this class adds no
     * video-specific fields to read.
     */
    public VideoMediaType(Parcel parcel) {
        super(parcel);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.video);
    }

    @Override
    public String toString() {
        return "Video: " + super.toString();
    }
}
