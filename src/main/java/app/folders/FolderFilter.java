/*
 * Accepts a file only when its path contains none of the strings in BaseLoader.excludedPaths, nor
 * any on BaseLoader.hiddenPaths when that list is set. A null file or null path is rejected.
 */
package app.folders;

import java.io.File;
import java.io.FileFilter;

public class FolderFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        if (file == null) {
            return false;
        }

        String path = file.getPath();

        if (path == null) {
            return false;
        }

        boolean ok = true;
        // Matching is by substring anywhere in the path, and the first match ends the search.
        for (int i=0; i<BaseLoader.excludedPaths.length; ++i) {
            if (path.contains(BaseLoader.excludedPaths[i])) {
                ok = false;
                break;
            }
        }
        // Paths on the optional hidden list are rejected as well.
        if (ok && BaseLoader.hiddenPaths != null) {
            for (int i = 0; i < BaseLoader.hiddenPaths.size(); ++i) {
                if (path.contains(BaseLoader.hiddenPaths.get(i))) {
                    ok = false;
                    break;
                }
            }
        }

        return ok;
    }
}
