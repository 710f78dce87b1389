/*
 * Opens a video read-only through the content resolver and reads its width and height with
 * MediaMetadataRetriever, then releases the retriever and closes the descriptor.
 */
package media;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

import app.saf.DocumentFile;

public class MediaUtils {

    /**
     * Width and height of a video, read from its metadata.
     */
    public static int[] getDimensions(Context context, DocumentFile video) throws FileNotFoundException {
        ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(video.getUri(), "r");
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(descriptor.getFileDescriptor());
            // Index 0 is the width and index 1 the height; a missing key makes extractMetadata
            // return null, and parseInt then throws NumberFormatException.
            return new int[]{
                    Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)),
                    Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT))
            };
        } finally {
            // Errors from release or close are printed, not thrown, so they never replace the
            // dimensions or an exception from the try block.
            try {
                retriever.release();
                descriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
