/*
 * Holds a list of GenericFile and checks names against it. The check is a substring test on each
 * file's URI string and stops at the first match. A null list or null name gives false.
 */
package com.evbeto.android.corecamera.internal.filesystem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GenericFileList
{

    private List<GenericFile> mFiles;

    public GenericFileList(List<GenericFile> files)
    {
        mFiles = files;
    }

    public GenericFileList()
    {
        mFiles = new ArrayList<>();
    }

    public List<GenericFile> getFiles()
    {
        return mFiles;
    }

    public boolean contains(String name)
    {
        boolean isPresent = false;

        if (getFiles() != null && name != null)
        {

            for (GenericFile file : getFiles())
            {
                if (file.getUri().toString().contains(name))
                {
                    isPresent = true;
                    break;
                }
            }
        }

        return isPresent;

    }

    /**
     * Removes the last extension before matching, so "IMG_1.jpg" looks for "IMG_1". That also
     * matches a URI ending in "IMG_10.mp4".
     */
    public boolean containsName(String name)
    {
        return contains(stripExtension(name));
    }

    private static String stripExtension(String name)
    {
        if (name == null)
            return null;

        // Only the last dot counts: "a.b.jpg" becomes "a.b".
        int pos = name.lastIndexOf(".");
        if (pos != -1)
            name = name.substring(0, pos);
        return name;
    }
}
