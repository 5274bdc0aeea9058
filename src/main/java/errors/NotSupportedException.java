package errors;

/**
 * Thrown when the ffmpeg program can't be started on this machine.
 */
public class NotSupportedException extends Exception {

    public NotSupportedException(String message, Throwable cause) {
        super(message, cause);
    }
}
