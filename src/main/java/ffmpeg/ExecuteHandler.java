package ffmpeg;

/**
 * Receives the course of one ffmpeg command on the main thread: onStart, a call of onProgress for
 * each line ffmpeg prints, onSuccess or onFailure with the whole output, and onFinish last.
 */
public abstract class ExecuteHandler {

    public abstract void onStart();

    public abstract void onProgress(String message);

    public abstract void onSuccess(String message);

    public abstract void onFailure(String message);

    public abstract void onFinish();
}
