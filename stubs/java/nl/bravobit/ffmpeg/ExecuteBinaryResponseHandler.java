/*
 * Stand-in for the response handler of the FFmpeg wrapper FFmpeg-Android
 * (nl.bravobit:android-ffmpeg), which is not served here; see FFmpeg. Callers override the
 * callbacks they need.
 */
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
