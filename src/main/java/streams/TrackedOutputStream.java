/*
 * Wraps an output stream so the holder of closeListener learns when writing has ended and whether
 * the close failed.
 */
package streams;

import android.os.ParcelFileDescriptor;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** An OutputStream that tells closeListener, once, when it has been closed. */
public class TrackedOutputStream extends FilterOutputStream {
    public ParcelFileDescriptor.OnCloseListener closeListener;

    public TrackedOutputStream(OutputStream out) {
        super(out);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // FilterOutputStream would otherwise pass the array on one byte at a time through
        // write(int). This override hands the whole range to the wrapped stream in one call.
        this.out.write(b, off, len);
    }

    @Override
    public void close() throws IOException {
        IOException error = null;

        try {
            super.close();
        } catch (IOException e) {
            error = e;
        }

        ParcelFileDescriptor.OnCloseListener listener = this.closeListener;
        // The listener is cleared before it runs, so a second close still closes the stream but
        // never calls it again.
        this.closeListener = null;

        if (listener != null) {
            // error is null after a clean close. A failure is both passed here and rethrown below.
            listener.onClose(error);
        }

        if (error != null) {
            throw error;
        }
    }
}
