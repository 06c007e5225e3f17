// Replacement for nl.bravobit's FFmpeg for Android (not served): it hands each command to the
// machine's own ffmpeg binary (Debian's package ffmpeg, found on PATH), runs it off the main thread and
// reports onStart, onProgress per output line, onSuccess or onFailure, then onFinish on the main looper.
package nl.bravobit.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    private static FFmpeg instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The context is ignored in this stub, unlike the library, which keeps it to locate the binary
     * in the app's own files.
     */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Here only an executable named ffmpeg in some PATH directory counts, unlike the library,
     * which checks for the ffmpeg binary it ships for the device's CPU.
     */
    public boolean isSupported() {
        return binary() != null;
    }

    public FFtask execute(String[] cmd, ExecuteBinaryResponseHandler handler) {
        Command command = new Command(cmd, handler);
        command.start();
        return command;
    }

    private static File binary() {
        String path = System.getenv("PATH");
        for (String dir : (path == null ? "" : path).split(File.pathSeparator)) {
            File file = new File(dir, "ffmpeg");
            if (file.canExecute()) {
                return file;
            }
        }
        return null;
    }

    private class Command extends Thread implements FFtask {
        private final String[] cmd;
        private final ExecuteBinaryResponseHandler handler;

        Command(String[] cmd, ExecuteBinaryResponseHandler handler) {
            this.cmd = cmd;
            this.handler = handler;
        }

        @Override
        public void run() {
            mainHandler.post(handler::onStart);
            StringBuilder output = new StringBuilder();
            boolean success;
            try {
                File ffmpeg = binary();
                if (ffmpeg == null) {
                    throw new IllegalStateException("ffmpeg not found on PATH");
                }
                List<String> args = new ArrayList<>();
                args.add(ffmpeg.getPath());
                args.addAll(Arrays.asList(cmd));
                Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
                process.getOutputStream().close();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        String progress = line;
                        mainHandler.post(() -> handler.onProgress(progress));
                    }
                }
                success = process.waitFor() == 0;
            } catch (Exception e) {
                output.append(e);
                success = false;
            }
            String result = output.toString();
            boolean ok = success;
            mainHandler.post(() -> {
                if (ok) {
                    handler.onSuccess(result);
                } else {
                    handler.onFailure(result);
                }
                handler.onFinish();
            });
        }
    }
}
