/*
 * An unchecked exception, so callers need not declare or catch it.
 */
package errors;

/** A folder operation (create, list) was called on something that is not a folder. */
public class NotDirectoryException extends RuntimeException {
    public NotDirectoryException(String message) {
        super(message);
    }
}
