/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package errors;

/** A storage object was used before it was given the file it stands for. */
public class UninitializedFileException extends RuntimeException {
    public UninitializedFileException(String message) {
        super(message);
    }
}
