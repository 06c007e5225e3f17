// Replacement for nl.bravobit's FFmpeg for Android (not served); see FFmpeg. A running command.
package nl.bravobit.ffmpeg;

public interface FFtask {
}
