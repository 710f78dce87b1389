/*
 * Holds a folder path and the media items found there; scanners fill media and set hidden, and the
 * path is what sorting and VirtualAlbum matching compare.
 */
package ui.album;

import java.util.ArrayList;

/**
 * The media items of one folder, or of several folders for a VirtualAlbum.
 */
public class Album {

    /**
     * Scanners append to this list; VirtualAlbum.collect clears and refills it.
     */
    public final ArrayList<BaseMediaType> media = new ArrayList<>();

    /** A folder holding a .nomedia file; scans leave it out. */
    public boolean hidden;

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
