package errors;

/**
 * Thrown when the ffmpeg engine can't take a command, for example while another one still runs.
 */
public class CommandException extends Exception {

    public CommandException(String message) {
        super(message);
    }
}
