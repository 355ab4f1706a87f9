/*
 * Stand-in for RxFFmpeg (io.microshow:rxffmpeg), the FFmpeg engine: no codec and no filter runs
 * here. A command writes the output file it names (its last word) from its first input: a copy of
 * it, or the files of a concat list ("-f concat") joined. Every other input must exist. The command
 * goes to the log (tag RxFFmpeg) as FFmpeg prints it; progress reaches 100 and the subscriber hears
 * the end, or an error when an input can't be read or the output can't be written.
 */
package io.microshow.rxffmpeg;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class RxFFmpegInvoke {
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    /** Runs the command on the calling thread. */
    public void runCommand(String[] command, RxFFmpegSubscriber subscriber) {
        Log.i("RxFFmpeg", TextUtils.join(" ", command));
        List<File> parts = new ArrayList<>();
        String format = null;
        try {
            for (int i = 1; i < command.length - 1; i++) {
                if (command[i].equals("-f")) {
                    format = command[i + 1];
                }
                if (!command[i].equals("-i")) {
                    continue;
                }
                File input = new File(command[i + 1]);
                boolean concat = "concat".equals(format);
                format = null;
                if (!input.isFile()) {
                    throw new IOException(input + ": No such file or directory");
                }
                if (concat) {
                    for (String line : new String(Files.readAllBytes(input.toPath()), StandardCharsets.UTF_8).split("\n")) {
                        if (line.startsWith("file ")) {
                            parts.add(new File(line.substring(5).trim().replace("'", "")));
                        }
                    }
                } else if (parts.isEmpty()) {
                    parts.add(input);
                }
            }
            if (parts.isEmpty()) {
                throw new IOException("Output file does not contain any stream");
            }
            try (OutputStream out = new FileOutputStream(command[command.length - 1])) {
                for (File part : parts) {
                    out.write(Files.readAllBytes(part.toPath()));
                }
            }
        } catch (IOException e) {
            subscriber.onError(e.getMessage());
            return;
        }
        subscriber.onProgress(100, 0);
        subscriber.onFinish();
    }
}
