/*
 * Lists storage roots and scans one folder for media. getStorageVolumes puts the primary external
 * storage directory first, under the storage label, followed by each directory from
 * FileUtils.getStorageDirs. loadFolder stores the caller's callback and runs one non-recursive
 * MediaScanner.ScanTask on the path, which reports back through a ScanListener. A path that is a
 * plain file gets onFolder(null) at once.
 */
package app.folders;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.evbeto.android.cinema.pro.R;

import utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

import filters.ScanFilter;
import scanning.MediaScanner;
import scanning.ScanListener;
import scanning.AlbumScanner;
import ui.album.Folder;
import ui.album.StorageVolume;

public class StorageBrowser extends BaseLoader {

    public abstract static class StorageCallback implements LoaderCallback {
        public abstract void onFolder(Folder folder);
    }

    public AlbumScanner loader;

    public StorageBrowser(Context context) {
        super(context);

        // loadFolder casts this field to MediaScanner, so it has to stay one.
        loader =  new MediaScanner();
    }

    public static StorageVolume[] getStorageVolumes (Activity a) {
        ArrayList<Folder> vols = new ArrayList<>();

        // Primary external storage first, under its own label.
        File external = Environment.getExternalStorageDirectory();
        Folder f = new StorageVolume(external.getPath());
        f.title = a.getString(R.string.storage);
        vols.add(f);

        // Then every further storage directory.
        File [] mounts = FileUtils.getStorageDirs(a);
        for (int i=0; i<mounts.length; i++) {
            vols.add(new StorageVolume(mounts[i].getPath()));
        }

        return vols.toArray(new StorageVolume[vols.size()]);
    }

    public void loadFolder(Activity a, String path, final StorageCallback cb) {
        callback = cb;

        MediaScanner mediaScanner = ((MediaScanner)loader);
        // Forwards to whatever cb() returns when the result arrives, and drops the folder if that
        // is null.
        StorageCallback folderCallback = new StorageCallback() {
            @Override
            public void onFolder(Folder f) {
                StorageCallback target = (StorageCallback) cb();
                if (target != null) {
                    target.onFolder(f);
                }
            }
        };

        // A plain file is not scanned; the callback gets no folder.
        if (new File(path).isFile()) {
            folderCallback.onFolder(null);
        }
        else {
            // A fresh list means only this one task is tracked.
            mediaScanner.tasks = new ArrayList();

            ScanListener l = new ScanListener(mediaScanner, a, folderCallback);

            File [] files = { new File(path) };
            MediaScanner.ScanTask t = new MediaScanner.ScanTask(a,
                    files, new ScanFilter());
            // Only the folder's own entries are scanned, not its subfolders.
            t.recursive = false;
            t.listener = l;
            mediaScanner.tasks.add(t);
            t.start();
        }
    }
}
