/*
 * Unchecked exception with a message and, optionally, the underlying cause, so the original stack
 * trace stays attached.
 */
package exceptions;

/** A file could not be opened or read the way the caller asked. */
public class FileAccessException extends RuntimeException {
    public FileAccessException(String message) {
        super(message);
    }

    public FileAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
