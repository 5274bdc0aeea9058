package ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import errors.CommandException;
import errors.NotSupportedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * Runs the ffmpeg program, one command at a time. Its standard input is closed at once, so ffmpeg
 * refuses to overwrite an existing output unless the command passes -y.
 */
public class FfmpegEngine {

    private static final String FFMPEG = "ffmpeg";

    private static FfmpegEngine instance;

    private boolean running;

    public static synchronized FfmpegEngine getInstance(Context context) {
        if (instance == null) {
            instance = new FfmpegEngine();
        }
        return instance;
    }

    /**
     * Checks that the program runs. NotSupportedException when it can't be started at all, the
     * handler's onFailure when it fails.
     */
    public void loadBinary(LoadBinaryHandler handler) throws NotSupportedException {
        try {
            if (!run(new String[]{"-version"}, new StringBuilder(), null)) {
                handler.onFailure();
            }
        } catch (IOException e) {
            throw new NotSupportedException("ffmpeg can't be started", e);
        }
    }

    /**
     * Starts the command on its own thread and returns. The handler hears of it on the main thread.
     */
    public void execute(final String[] args, final ExecuteHandler handler) throws CommandException {
        synchronized (this) {
            if (running) {
                throw new CommandException("ffmpeg is already running a command");
            }
            running = true;
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(handler::onStart);
        new Thread(() -> {
            StringBuilder output = new StringBuilder();
            boolean succeeded;
            try {
                succeeded = run(args, output, line -> mainHandler.post(() -> handler.onProgress(line)));
            } catch (IOException e) {
                output.append(e);
                succeeded = false;
            }
            synchronized (FfmpegEngine.this) {
                running = false;
            }
            final boolean success = succeeded;
            final String result = output.toString();
            mainHandler.post(() -> {
                if (success) {
                    handler.onSuccess(result);
                } else {
                    handler.onFailure(result);
                }
                handler.onFinish();
            });
        }).start();
    }

    /**
     * Runs ffmpeg to its end, collecting what it prints; true when it exits with 0.
     */
    private boolean run(String[] args, StringBuilder output, Consumer<String> listener) throws IOException {
        List<String> command = new ArrayList<>();
        command.add(FFMPEG);
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        process.getOutputStream().close();
        // ffmpeg ends its status lines with '\r', which readLine also takes as a line end.
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while ((line = reader.readLine()) != null) {
            output.append(line).append('\n');
            if (listener != null) {
                listener.accept(line);
            }
        }
        try {
            return process.waitFor() == 0;
        } catch (InterruptedException e) {
            process.destroy();
            return false;
        }
    }
}
