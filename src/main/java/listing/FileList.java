/*
 * Holds DocumentFile entries: either a new empty ArrayList sized for capacity, or the caller's own
 * list, shared and not copied.
 */
package listing;

import java.util.ArrayList;
import java.util.List;

import app.saf.DocumentFile;

/** The files of a folder, as DocumentFile.listFiles() returns them. The list can be changed. */
public class FileList {
    public final List<DocumentFile> entries;

    public FileList(int capacity) {
        this.entries = new ArrayList<>(capacity);
    }

    public FileList(List<DocumentFile> entries) {
        this.entries = entries;
    }
}
