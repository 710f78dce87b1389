/*
 * The file is captured when the task is built, so a later change to main's current file does not
 * affect it. run reads one frame and posts a Runnable to the UI thread that sets the frame as the
 * cGallery view's background.
 */
package recorder;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;

import com.evbeto.android.cinema.Main;
import com.evbeto.android.cinema.pro.R;

import java.io.IOException;

import app.saf.DocumentFile;

/**
 * Off the UI thread after a recording: takes a frame of the new video and shows it on the gallery
 * button.
 */
public class ThumbnailTask implements Runnable {

    public final Main main;
    public final DocumentFile file;

    public ThumbnailTask(Main main) {
        this.main = main;
        this.file = main.getCurrentFile();
    }

    @Override
    public void run() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(main, file.getUri());
            final Bitmap frame = retriever.getFrameAtTime();
            // A null frame, when none can be decoded, leaves the button as it was.
            if (frame != null) {
                main.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        main.findViewById(R.id.cGallery).setBackground(new BitmapDrawable(main.getResources(), frame));
                    }
                });
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
