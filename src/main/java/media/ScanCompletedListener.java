/*
 * Called by MediaScannerConnection once a scan finishes, it broadcasts new-media intents that
 * carry the scanned uri: one for a video, two for a picture.
 */
package media;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Once the media scanner has added a new file, tells other apps about the new video or picture.
 */
public class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {

    public final Context context;
    public final boolean isVideo;
    public final boolean isImage;

    public ScanCompletedListener(Context context, boolean isVideo, boolean isImage) {
        this.context = context;
        this.isVideo = isVideo;
        this.isImage = isImage;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Both flags may be set, and then all three broadcasts go out; with neither set, nothing
        // is sent.
        if (isVideo) {
            context.sendBroadcast(new Intent("android.hardware.action.NEW_VIDEO", uri));
        }
        if (isImage) {
            context.sendBroadcast(new Intent("android.hardware.action.NEW_PICTURE", uri));
            // Sent alongside the platform action, so listeners of either action name hear of it.
            context.sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", uri));
        }
    }
}
