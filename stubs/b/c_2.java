package b;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ffmpeg wrapper replacement (not served by any registry): runs the system's ffmpeg on its own
 * thread, reports progress from the times ffmpeg prints, then success or failure from its exit code.
 */
public class c_2 {
    static final String FFMPEG = "/usr/bin/ffmpeg";
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):([\\d.]+)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):([\\d.]+)");

    /** Where an edit is written (its extension picks the format). */
    public static class c_3 {
        final String path;

        public c_3(String path) {
            this.path = path;
        }
    }

    /** Writes the video with its edits to output. */
    public static void a(d_2 video, c_3 output, e_2 callback) {
        List<String> args = new ArrayList<>();
        if (video.start >= 0) args.addAll(Arrays.asList("-ss", num(video.start)));
        if (video.duration > 0) args.addAll(Arrays.asList("-t", num(video.duration)));
        args.addAll(Arrays.asList("-i", video.path));
        StringBuilder graph = new StringBuilder("[0:v]" + (video.filters.isEmpty() ? "null" : String.join(",", video.filters)) + "[v0]");
        for (int i = 1; i <= video.overlays.size(); i++) {
            b_2 picture = video.overlays.get(i - 1);
            args.addAll(Arrays.asList("-i", picture.path));
            graph.append(";[").append(i).append(":v]scale=").append(picture.width).append(':').append(picture.height)
                    .append("[p").append(i).append("];[v").append(i - 1).append("][p").append(i).append("]overlay=")
                    .append(picture.x).append(':').append(picture.y).append("[v").append(i).append(']');
        }
        args.addAll(Arrays.asList("-filter_complex", graph.toString(), "-map", "[v" + video.overlays.size() + "]",
                "-map", "0:a?", "-pix_fmt", "yuv420p", output.path));
        run(args, video.duration > 0 ? (long) (video.duration * 1e6) : 0, callback);
    }

    /**
     * Runs an ffmpeg argument line (words split at spaces, without the program name). duration:
     * the output's length in microseconds for the progress, 0 to take the input's.
     */
    public static void c(String cmdLine, long duration, e_2 callback) {
        run(Arrays.asList(cmdLine.trim().split("\\s+")), duration, callback);
    }

    private static void run(List<String> args, long durationUs, e_2 callback) {
        new Thread(() -> {
            List<String> cmd = new ArrayList<>(Arrays.asList(FFMPEG, "-nostdin", "-y"));
            cmd.addAll(args);
            boolean ok;
            try {
                Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
                double total = durationUs / 1e6;
                Scanner out = new Scanner(process.getInputStream(), "UTF-8").useDelimiter("[\r\n]+");
                while (out.hasNext()) {
                    String line = out.next();
                    Matcher m = DURATION.matcher(line);
                    if (total <= 0 && m.find()) total = seconds(m);
                    m = TIME.matcher(line);
                    if (total > 0 && m.find()) callback.c((float) Math.min(1, seconds(m) / total));
                }
                ok = process.waitFor() == 0;
            } catch (IOException e) {
                ok = false;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                ok = false;
            }
            if (ok) callback.b();
            else callback.a();
        }, "ffmpeg").start();
    }

    private static double seconds(Matcher m) {
        return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Double.parseDouble(m.group(3));
    }

    private static String num(float value) {
        return String.format(Locale.US, "%.3f", value);
    }
}
