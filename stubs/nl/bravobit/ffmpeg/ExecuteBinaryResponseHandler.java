// Replacement for nl.bravobit's FFmpeg for Android (not served); see FFmpeg. Callbacks of one command,
// all called on the main looper.
package nl.bravobit.ffmpeg;

public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
