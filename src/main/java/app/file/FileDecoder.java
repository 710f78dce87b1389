/*
 * Wraps a source object, cast to File, in a FileResource. canHandle answers true once the cast
 * succeeds, and decode ignores the width, height and dimensions it is given.
 */
package app.file;

import java.io.File;

import app.convert.Converter;
import app.convert.Dimensions;

import app.resource.Resource;

public class FileDecoder implements Converter<Object, File> {
    @Override
    public boolean canHandle(Object source, Dimensions dimensions) {
        File file = (File)source;

        return true;
    }


    @Override
    public Resource<File> decode(Object source, int width, int height, Dimensions dimensions) {
        File file = (File)source;
        return new FileResource(file);
    }
}
