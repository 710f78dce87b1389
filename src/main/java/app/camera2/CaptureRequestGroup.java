package app.camera2;

import android.annotation.TargetApi;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;

/**
 * Holds one request builder per template id, so that a key can be set on all requests at once.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CaptureRequestGroup {
    public CaptureRequestEntry[] entries;

    public CaptureRequestGroup(CameraDevice device, int... targets) throws CameraAccessException {
        int count = targets.length;
        entries = new CaptureRequestEntry[count];


        // If creating a builder fails, the group is not built and the error goes to the caller.
        for (int i = 0; i < targets.length; i++) {
            try {
                entries[i] = new CaptureRequestEntry(targets[i], device.createCaptureRequest(targets[i]));
            } catch (final CameraAccessException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Returns the builder of the first entry with this template id, or null if there is none.
     */
    public CaptureRequest.Builder getBuilder(int target) {
        for (CaptureRequestEntry entry : entries) {
            if (entry.targetId == target) {
                return entry.builder;
            }
        }

        return null;
    }

    /**
     * Sets the value on every entry with this template id, not just the first.
     */
    public <T> void setForTarget(int target, CaptureRequest.Key<T> key, T value) {
        for (CaptureRequestEntry entry : entries) {
            if (entry.targetId == target) {
                entry.builder.set(key, value);
            }
        }
    }

    public <T> void setForAll(CaptureRequest.Key<T> key, T value) {
        for (CaptureRequestEntry entry : entries) {
            entry.builder.set(key, value);
        }
    }

    /**
     * Reads from the first entry only and requires that at least one target was given.
     */
    public <T> T get(CaptureRequest.Key<T> key) {
        return entries[0].builder.get(key);
    }


    public class CaptureRequestEntry {
        public int targetId;
        public CaptureRequest.Builder builder;

        public CaptureRequestEntry(int target, CaptureRequest.Builder builder) {
            targetId = target;
            this.builder = builder;
        }
    }
}
