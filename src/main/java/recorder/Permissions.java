/*
 * Three permission arrays, one per API range, and a PermissionRequest whose proceed asks the
 * system for its array under its request code, while cancel shows Main's denied dialog. The
 * subclasses fix the array and the code for each range, so the result handler can tell which set
 * was asked for.
 */
package recorder;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import com.evbeto.android.cinema.Main;

import permissions.dispatcher.PermissionRequest;

/**
 * The permissions the main activity needs, by system version, and the requests that the
 * rationale dialog goes on with or cancels. Each request asks under the request code that
 * Main.onRequestPermissionsResult reads: 0 before API 28, 1 on API 28, 2 from API 29 on.
 */
public class Permissions {

    /**
     * From API 29 the storage permissions are left out; each newer array is a subset of the older
     * ones.
     */
    public static final String[] API29_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    public static final String[] API28_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] LEGACY_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    public static class Request implements PermissionRequest {

        public final Main target;
        public final String[] permissions;
        public final int requestCode;

        public Request(Main target, String[] permissions, int requestCode) {
            this.target = target;
            this.permissions = permissions;
            this.requestCode = requestCode;
        }

        @Override
        public void proceed() {
            // The answer arrives later in the target's onRequestPermissionsResult, under this
            // requestCode.
            ActivityCompat.requestPermissions(target, permissions, requestCode);
        }

        @Override
        public void cancel() {
            // Cancelling never asks the system for anything; it only shows the denied dialog.
            target.showPermissionDeniedDialog();
        }
    }

    public static class LegacyRequest extends Request {
        public LegacyRequest(Main target) {
            super(target, LEGACY_PERMISSIONS, 0);
        }
    }

    public static class Api28Request extends Request {
        public Api28Request(Main target) {
            super(target, API28_PERMISSIONS, 1);
        }
    }

    public static class Api29Request extends Request {
        public Api29Request(Main target) {
            super(target, API29_PERMISSIONS, 2);
        }
    }
}
