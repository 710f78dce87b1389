/*
 * Keeps one CaptureRequest.Builder per camera template, so a setting can be written to all of them
 * at once or to one template. Entries keep the order of the templates given to the constructor,
 * and lookups scan them in that order.
 */
package app.camera2;

import android.annotation.TargetApi;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CaptureRequestGroup {
    public CaptureRequestEntry[] entries;

    public CaptureRequestGroup(CameraDevice device, int... templates) throws CameraAccessException {
        int count = templates.length;
        entries = new CaptureRequestEntry[count];


        // If creating a builder fails, the group is not built and the error goes to the caller.
        for (int i = 0; i < templates.length; i++) {
            try {
                entries[i] = new CaptureRequestEntry(templates[i], device.createCaptureRequest(templates[i]));
            } catch (final CameraAccessException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Returns the builder of the first entry with this template, or null when none matches.
     */
    public CaptureRequest.Builder getBuilder(int template) {
        for (CaptureRequestEntry entry : entries) {
            if (entry.templateId == template) {
                return entry.builder;
            }
        }

        return null;
    }

    /**
     * Sets the key in every entry with that template, so duplicated templates are all updated.
     */
    public <T> void setForTemplate(int template, CaptureRequest.Key<T> key, T value) {
        for (CaptureRequestEntry entry : entries) {
            if (entry.templateId == template) {
                entry.builder.set(key, value);
            }
        }
    }

    /**
     * Writes the same value to every builder, whatever its template.
     */
    public <T> void setForAll(CaptureRequest.Key<T> key, T value) {
        for (CaptureRequestEntry entry : entries) {
            entry.builder.set(key, value);
        }
    }

    /**
     * Reads from the first entry only and requires that at least one template was given.
     */
    public <T> T get(CaptureRequest.Key<T> key) {
        return entries[0].builder.get(key);
    }


    public class CaptureRequestEntry {
        public int templateId;
        public CaptureRequest.Builder builder;

        public CaptureRequestEntry(int template, CaptureRequest.Builder builder) {
            templateId = template;
            this.builder = builder;
        }
    }
}
