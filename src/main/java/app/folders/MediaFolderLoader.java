package app.folders;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.DocumentResolver;

import com.evbeto.android.cinema.pro.R;

import app.saf.DocumentFile;
import utils.AlbumSorter;

import java.util.ArrayList;

import prefs.Settings;
import scanning.FallbackScanner;
import scanning.MediaScanner;
import ui.album.Album;
import ui.album.BaseMediaType;
import ui.album.VideoMediaType;
import ui.album.VirtualAlbum;

public class MediaFolderLoader extends BaseLoader {

    public abstract static class ScanCallback implements LoaderCallback {
        public abstract void onAlbums(ArrayList<Album> media);
    }

    public interface AlbumCallback {
        void onAlbum(Album album);
    }

    public static boolean scanning;

    public static void loadAlbum(final Context context, final String aPath, final AlbumCallback callback) {
        loadAlbumPath(context, aPath, true, callback);
    }

    /**
     * Lookup order: null path, scan when nothing is cached and mayScan is set, virtual albums, the
     * merged camera roll, cached albums, then content URIs. A path found in none of them gives
     * null.
     */
    public static void loadAlbumPath(final Context context, final String aPath, boolean mayScan,
                                     final AlbumCallback callback) {
        if (aPath == null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onAlbum(null));
            return;
        }

        // Scan first when nothing has been cached yet.
        if (cachedAlbums == null && mayScan) {
            boolean useSAF = Settings.get(context).useSAF;
            MediaFolderLoader loader = new MediaFolderLoader(context);
            loader.scan(context, useSAF, new ScanCallback() {
                @Override
                public void onAlbums(ArrayList<Album> media) {
                    // The scan sets cachedAlbums before reporting, so this retry takes the lookup
                    // branch instead of scanning again.
                    loadAlbum(context, aPath, callback);
                }

                @Override
                public void onPermissionDenied() {
                    // Denial and errors both deliver errorAlbum(), not null, and are called
                    // directly rather than posted.
                    callback.onAlbum(errorAlbum());
                }

                @Override
                public void onError() {
                    callback.onAlbum(errorAlbum());
                }
            });
        }
        else  {
            // Virtual albums are looked up by path among the configured ones.
            if (aPath.startsWith("virtual_directory:")) {
                ArrayList<VirtualAlbum> v = getVirtualAlbums(
                        context);

                for (int i=0; i<v.size(); i++) {
                    if (v.get(i).getPath().equals(aPath)) {
                        VirtualAlbum m = v.get(i);
                        m.collect(context, cachedAlbums != null ? cachedAlbums : new ArrayList<>());
                        new Handler(Looper.getMainLooper()).post(() -> callback.onAlbum(m));
                        return;
                    }
                }
                new Handler(Looper.getMainLooper()).post(() -> callback.onAlbum(null));
                return;
            }
            else if (aPath.equals("CAMERA_ROLL_SINGLE_FOLDER_PATH")) {
                // One album holding the media of every cached album, ordered by the configured
                // sort.
                Album cameraRoll = new Album();
                cameraRoll.setPath("CAMERA_ROLL_SINGLE_FOLDER_PATH");

                if (cachedAlbums != null) {
                    for (int i=0; i<cachedAlbums.size(); i++) {
                        cameraRoll.media.addAll(cachedAlbums.get(i).media);
                    }
                }

                Settings conf = Settings.get(context);
                int sort = conf.sortOrder;
                AlbumSorter.sortMedia(context, cameraRoll.media, sort);
                new Handler(Looper.getMainLooper()).post(() -> callback.onAlbum(cameraRoll));

                return;
            }

            if (cachedAlbums != null) {
                for (int i=0; i<cachedAlbums.size(); i++) {
                    if (cachedAlbums.get(i).getPath().equals(aPath)) {
                        final Album m = cachedAlbums.get(i);
                        new Handler(Looper.getMainLooper()).post(() -> callback.onAlbum(m));
                        return;
                    }
                }
            }

            if (aPath.contains("://")) {
                // A content URI is resolved right here instead of through a scan.
                Album m = new Album();
                DocumentFile folder = DocumentResolver.resolve(context, aPath);
                m.setPath(folder.getUri().toString());

                // Only folder contents are read; subfolders are not descended into.
                for (DocumentFile f : folder.listFiles().entries) {
                    // DNG files are skipped before Android 7.0.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N &&
                        "image/x-adobe-dng".equals(f.mimeType())) {
                        continue;
                    }

                    BaseMediaType media = BaseMediaType.fromDocument(f);
                    // Skip documents that give no media item.
                    if (media != null) {
                        m.media.add(media);
                    }
                }

                // Cache the resolved album as the only one.
                cachedAlbums = new ArrayList<>();
                cachedAlbums.add(m);
                new Handler(Looper.getMainLooper()).post(() -> callback.onAlbum(m));
            } else {
                new Handler(Looper.getMainLooper()).post(() -> callback.onAlbum(null));
            }
        }
    }

    public MediaFolderLoader(Context context) {
        super(context);
    }

    /* Returns true if the storage permissions needed on this Android
        * version are granted. Otherwise they are requested when the context
        * is an Activity, and false is returned.
        */
    public static boolean hasStoragePermission(final Context context) {
        // Configured to skip the check on Android 10 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
            context.getResources().getBoolean(R.bool.config_gallery_skip_permissions_v29)
        ) {
            return true;
        }

        final String[] permissions;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // API 33 and later read through the per-media permissions; older versions use
            // READ_EXTERNAL_STORAGE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissions = MEDIA_PERMISSIONS;
            } else {
                permissions = LEGACY_PERMISSIONS;
            }
        } else {
            // Runtime permissions are only needed on 6.0+.
            return true;
        }

        int read_permissions = PackageManager.PERMISSION_GRANTED;
        int write_permissions = PackageManager.PERMISSION_GRANTED;

        // A single denied read permission is enough to treat read access as denied.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    == PackageManager.PERMISSION_DENIED) {

                read_permissions = PackageManager.PERMISSION_DENIED;
                break;
            }
        }
        // Write access is checked only below Android 10; on later versions it stays granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            write_permissions = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (read_permissions == PackageManager.PERMISSION_GRANTED &&
            write_permissions == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        final String[] requestedPermissions;
        // Below Android 10 WRITE_EXTERNAL_STORAGE is appended, e.g. LEGACY_PERMISSIONS of length 1
        // gives requestedPermissions {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, count 2.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            String[][] arrays = {
              permissions,
              { Manifest.permission.WRITE_EXTERNAL_STORAGE }
            };

            int count = 0;
            for (String[] array : arrays)
                count += array.length;
            requestedPermissions = new String[count];
            int offset = 0;
            for (String[] array : arrays) {
                System.arraycopy(array, 0, requestedPermissions, offset, array.length);
                offset += array.length;
            }
        } else {
            requestedPermissions = permissions;
        }

        // All of them are requested, granted ones included, with request code 16; without an
        // Activity nothing is requested. Either way this call returns false.
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions(
                    (Activity) context, requestedPermissions, 16);
        }
        return false;
    }

    /**
     * Returns cachedAlbums itself, possibly null, when virtual directories are off or nothing is
     * cached; otherwise a new sorted list of non-empty virtual albums and the plain albums they do
     * not cover.
     */
    public static ArrayList<Album> getAlbums(Activity context) {
        Settings settings = Settings.get(context);
        if (!settings.virtualDirectories)
            return cachedAlbums;

        // get view of albums with virtual directories applied
        ArrayList<VirtualAlbum> vm = getVirtualAlbums(context);
        if (cachedAlbums == null || vm == null)
            return cachedAlbums;
        // A shallow copy, so removing entries from the result leaves cachedAlbums intact; the
        // Album objects are shared.
        ArrayList<Album> ret = (ArrayList<Album>)cachedAlbums.clone();
        ArrayList<Album> add = new ArrayList<>();

        // create virtual directories
        for (int i=vm.size()-1; i>=0; --i) {
            VirtualAlbum v = vm.get(i);
            // Virtual albums with no folders, or that collect no media, are left out of the
            // result.
            if (v.folders.size() == 0)
                continue;

            // create this virtual directory
            v.collect(context, ret);
            if (v.media.size() == 0)
                continue;

            // this virtual directory belongs in the final set
            add.add(v);
        }

        // the plain albums follow the virtual directories
        add.addAll(ret);

        // hide all content which already belongs in a virtual directory
        for (int i=add.size()-1; i>=0; --i) {
            // Walks backwards so add.remove(i) does not shift entries not yet checked. The check
            // uses every virtual album in vm, including ones left out above.
            if (add.get(i) instanceof VirtualAlbum)
                continue;

            boolean add_album = true;
            for (int j=0; j<vm.size(); ++j) {
                VirtualAlbum vi = vm.get(j);
                if (vi.includesPath(add.get(i).getPath())) {
                    add_album = false;
                    break;
                }
            }
            if (!add_album) {
                add.remove(i);
            }
        }

        AlbumSorter.sortAlbums(context, add);
        return add;
    }

    /**
     * Sentinel album at path "ERROR" with one VideoMediaType also named "ERROR", so it is never empty
     * and can be told apart by its path.
     */
    public static Album errorAlbum () {
        Album album = new Album();
        album.setPath("ERROR");
        BaseMediaType m = new VideoMediaType();
        m.name = "ERROR";
        m.path = "ERROR";
        album.media.add(m);
        return album;
    }

    public static final String[] MEDIA_PERMISSIONS = {
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO
    };

    public static final String[] LEGACY_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Without storage permission, onPermissionDenied is called at once and no scanner is created.
     * Otherwise the scanner is picked from settings and results pass through the wrapper below.
     */
    public void scan(final Context context, boolean useSAF, final ScanCallback cb) {
            // Make sure that the right permissions are in place.
        if (!hasStoragePermission(context)) {
            cb.onPermissionDenied();
            return;
        }

        // 1: MediaStore scanner, 2: fallback scanner.
        int mode;

        // Scanner picked from the settings.
        Settings conf = Settings.get(context);
        if (conf.useMediaStore)
            mode = 1;
        else
            mode = 2;

        if (mode == 1) {
            scanner = new MediaScanner();
        } else if (mode == 2) {
            scanner = new FallbackScanner();
        }

        if (scanner != null) {
            callback = cb;

            // Caches the filtered result before forwarding it, so a callback that calls loadAlbum
            // again finds it in cachedAlbums.
            scanner.callback = new ScanCallback() {
                @Override
                public void onAlbums(ArrayList<Album> media) {
                    // Remove missing and hidden albums.
                    for (int i = media.size() - 1; i >= 0; --i) {
                        if (media.get(i) == null ||
                                media.get(i).hidden) {
                            media.remove(i);
                        }
                    }

                    AlbumSorter.sortAlbums(context, media);

                    // And make sure to cache them, so that virtual
                    // directories can be computed based on input.
                    cachedAlbums = media;

                    // Forwards to whatever cb() returns at this point; a null result drops the
                    // albums.
                    ScanCallback target = (ScanCallback) cb();

                    if (target != null) {
                        target.onAlbums(media);
                    }
                }

                        @Override
                        public void onPermissionDenied() {
                            LoaderCallback target = cb();
                            if (target != null) {
                                target.onPermissionDenied();
                            }
                        }

                        @Override
                        public void onError() {
                            LoaderCallback target = cb();
                            if (target != null) {
                                target.onError();
                            }
                        }
                    };

            scanner.scan(context, useSAF);
        } else {
            cb.onAlbums(null);
        }
    }

    // Albums from the last finished scan or resolved folder.
    public static ArrayList<Album> cachedAlbums = null;
}
