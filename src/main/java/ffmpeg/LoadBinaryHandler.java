package ffmpeg;

/**
 * Told when the ffmpeg program starts but fails its check.
 */
public interface LoadBinaryHandler {

    void onFailure();
}
