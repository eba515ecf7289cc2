/*
 * Stand-in for the FFmpeg wrapper FFmpeg-Android (nl.bravobit:android-ffmpeg), which no registry
 * here serves and whose native ffmpeg binary cannot run on this machine. Only the members the app
 * calls are here. execute() does not transcode: it copies the "-i" input file to the output path
 * (the last argument) on a background thread and reports onStart, then onSuccess or onFailure,
 * then onFinish on the main thread, as the real wrapper's handler callbacks arrive.
 */
package nl.bravobit.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FFmpeg {

    private static FFmpeg instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    public void execute(String[] cmd, ExecuteBinaryResponseHandler handler) {
        handler.onStart();
        new Thread(() -> {
            String input = null;
            for (int i = 0; i + 1 < cmd.length; i++) {
                if ("-i".equals(cmd[i])) {
                    input = cmd[i + 1];
                }
            }
            String output = cmd.length > 0 ? cmd[cmd.length - 1] : null;
            boolean ok;
            String message;
            if (input == null || output == null || output.equals(input)) {
                ok = false;
                message = "no input or output file in the command";
            } else {
                try {
                    copy(new File(input), new File(output));
                    ok = true;
                    message = "copied " + input + " to " + output;
                } catch (IOException e) {
                    ok = false;
                    message = e.toString();
                }
            }
            final boolean success = ok;
            final String result = message;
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

    private static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
