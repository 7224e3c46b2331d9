/*
 * Helpers for Robolectric tests that need real media. ffmpeg and ffprobe run as host processes to
 * make and inspect small videos. Robolectric's player and metadata retriever decode nothing, so
 * video registers each file's length and size with their shadows, keyed by path. prepared, host
 * and started do what the system would do around players and activities, and await pumps the main
 * looper while background work finishes.
 */
package com.cytavan.video.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.widget.VideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Shared test helpers: small videos made by ffmpeg, ffprobe, waiting for background runs. */
public final class TestMedia {

    /** Runs a command and returns its standard output; fails the test on a non-zero exit. */
    public static byte[] exec(String... cmd) throws Exception {
        // Standard error goes to /dev/null, which assumes a Unix-like host, so only standard
        // output has to be drained.
        Process process = new ProcessBuilder(cmd).redirectError(new File("/dev/null")).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = process.getInputStream();
        byte[] buf = new byte[8192];
        // Standard output is read to its end before waitFor, so a large output cannot stall the
        // process on a full pipe.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        assertEquals(String.join(" ", cmd), 0, process.waitFor());
        return out.toByteArray();
    }

    /**
     * A video of the given seconds from an ffmpeg lavfi source (e.g. "testsrc=size=64x48:rate=10"),
     * in a new folder; Robolectric's player and metadata retriever are told its length and size.
     */
    public static String video(String source, int seconds) throws Exception {
        String path = Files.createTempDirectory("video").resolve("in.mp4").toString();
        // -t cuts the endless lavfi source at the given number of seconds, and yuv420p sets the
        // output pixel format.
        exec("ffmpeg", "-f", "lavfi", "-i", source, "-t", "" + seconds, "-pix_fmt", "yuv420p", path);
        // With csv=p=0, ffprobe prints a line such as 64,48, which splits into the width and
        // height strings.
        String[] size = probe(path, "stream=width,height").split(",");
        // Both shadows are keyed by this path string, so the screen under test must open the same
        // string to see this length and size; 3 seconds registers 3000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + seconds * 1000);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, size[0]);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, size[1]);
        return path;
    }

    /** ffprobe's entries (e.g. "stream=width,height" or "format=duration") for the first video stream, as CSV. */
    public static String probe(String path, String entries) throws Exception {
        return new String(exec("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", entries,
                "-of", "csv=p=0", path), "UTF-8").trim();
    }

    /** The frame at the given second scaled to width x height, as RGB bytes (row by row). */
    public static byte[] frame(String path, double second, int width, int height) throws Exception {
        // -ss before -i seeks in the input. The rgb24 output is width × height × 3 bytes, so 64 by
        // 48 gives 9216.
        return exec("ffmpeg", "-v", "error", "-ss", "" + second, "-i", path, "-frames:v", "1", "-s", width + "x" + height,
                "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
    }

    /** Tells a screen's VideoView that its video is prepared, as the device's player would. */
    public static void prepared(VideoView view, String path) throws Exception {
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        // The shadow returns the listener the VideoView registered, which is then called with a
        // player already prepared on that path.
        shadowOf(view).getOnPreparedListener().onPrepared(player);
    }

    /** A plain screen to start others from, as the app starts them from its own screens. */
    public static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The activity last asked to start, created as Android would create it. */
    public static <T extends Activity> T started(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Idles the main looper until done holds, for at most 60 s (background runs post back to it). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Each round idles the main looper, checks, then sleeps 50 ms, so work that a background
        // thread posts in the meantime runs on the next round; after 60 s the assertion fails.
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** The files in a folder (none when it is missing). */
    public static File[] files(String folder) {
        File[] files = new File(folder).listFiles();
        // listFiles returns null for a missing or unreadable folder, which becomes an empty array
        // here.
        return files == null ? new File[0] : files;
    }
}
