/*
 * Runs when a file descriptor closes and clears the pending flag on the file's MediaStore row
 * through the stored content resolver.
 */
package listeners;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.IOException;

import app.saf.MediaStoreFile;

/**
 * Publishes a MediaStore row once its file has been written and closed: IS_PENDING goes back to 0,
 * so the file shows in the galleries. MediaStoreFile sets it on its output streams and, from API 29,
 * on its writable file descriptors.
 */
public class ContentResolverCloseListener implements ParcelFileDescriptor.OnCloseListener {
    public final MediaStoreFile file;
    public final ContentResolver resolver;

    public ContentResolverCloseListener(MediaStoreFile file, ContentResolver resolver) {
        this.file = file;
        this.resolver = resolver;
    }

    @Override
    public void onClose(IOException e) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.IS_PENDING, 0);

        // With no selection or arguments, the update touches only the row named by the file's uri.
        this.resolver.update(this.file.uri, values, null, null);
    }
}
