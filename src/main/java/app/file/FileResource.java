/*
 * Holds a non-null File as a resource. Its size is always reported as 1, recycle releases nothing,
 * and getResourceClass reports the runtime class of the held file.
 */
package app.file;

import java.io.File;
import java.util.Objects;

import app.resource.Resource;

public class FileResource implements Resource<File> {
    public final File file;

    public FileResource(File file) {
        this.file = Objects.requireNonNull(file, "Argument must not be null");
    }

    @Override
    public Class getResourceClass() {
        return this.file.getClass();
    }

    @Override
    public final File get() {
        return this.file;
    }

    @Override
    public final int getSize() {
        return 1;
    }

    @Override
    public void recycle() {
    }
}
