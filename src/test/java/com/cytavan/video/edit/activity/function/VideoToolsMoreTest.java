/*
 * Drives the cut, reverse, mirror and graffiti screens end to end and checks the written clip
 * itself, not just the UI. Each test builds a short source clip with `video` from an FFmpeg filter
 * description and starts a screen on it through its `Companion.start`. It then taps save through
 * `save`, which waits for the screen to finish and returns the single file left in the app's
 * movies folder. The result is read back with `probe` for duration, or with `frame` for raw RGB
 * pixels that `assertColor` compares. Native graphics mode lets views really draw, which the
 * top-bar pixel check depends on.
 */
package com.cytavan.video.edit.activity.function;

import static com.cytavan.video.edit.TestMedia.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.cytavan.video.edit.App;
import com.cytavan.video.edit.R;
import com.cytavan.video.edit.util.PermissionHelper;
import com.jaygoo.widget.RangeSeekBar;

import java.io.File;
import java.util.stream.IntStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoToolsMoreTest {
    /**
     * One second of solid red followed by one second of solid blue, both 64x48 at 10 fps, so the
     * first and last frames of a two-second clip have known, different colours.
     */
    private static final String RED_THEN_BLUE = "color=c=red:s=64x48:r=10:d=1[a];color=c=blue:s=64x48:r=10:d=1[b];[a][b]concat[out0]";
    private final App app = (App) RuntimeEnvironment.getApplication();

    @Before
    public void grant() {
        // Every screen here checks storage access before it works, so the grant comes first;
        // without it the screens would not reach the save path.
        shadowOf(app).grantPermissions(PermissionHelper.STORAGE);
    }

    /** Saves on the screen, waits for it to close and returns the one file it wrote. */
    private String save(Activity screen) throws Exception {
        // Waiting for `isFinishing` is what makes the output complete, because the screen closes
        // itself only after the export finishes. Exactly one file must appear, so a leftover or a
        // missing output both fail here.
        screen.findViewById(R.id.topbar_right_btn).performClick();
        await(screen::isFinishing);
        File[] out = files(app.getMoviesPath());
        assertEquals(1, out.length);
        return out[0].getPath();
    }

    /**
     * Pixels are packed three bytes each, so pixel 3 is bytes 9 to 11. Each channel is masked with
     * 255 to undo Java's signed bytes. It may differ from the expected value by at most 59, so a
     * red channel of 200 passes against 255 (off by 55) and 195 fails (off by 60).
     */
    private static void assertColor(String what, int r, int g, int b, byte[] rgb, int pixel) {
        int[] got = {rgb[pixel * 3] & 255, rgb[pixel * 3 + 1] & 255, rgb[pixel * 3 + 2] & 255};
        assertTrue(what + ": " + got[0] + "," + got[1] + "," + got[2],
                Math.abs(got[0] - r) < 60 && Math.abs(got[1] - g) < 60 && Math.abs(got[2] - b) < 60);
    }

    @Test
    public void cutKeepsTheChosenRange() throws Exception {
        String in = video("testsrc=size=64x48:rate=10", 3);
        CutActivity.Companion.start(host(), in);
        CutActivity screen = started(CutActivity.class);
        prepared(screen.findViewById(R.id.video_view), in);
        ((RangeSeekBar) screen.findViewById(R.id.sb_range_time)).setProgress(1000, 2000);
        assertEquals(1.0, Double.parseDouble(probe(save(screen), "format=duration")), 0.15);
    }

    @Test
    public void invertedPlaysBackwards() throws Exception {
        InvertedActivity.Companion.start(host(), video(RED_THEN_BLUE, 2));
        String out = save(started(InvertedActivity.class));
        // Sampled at 0 s and 1.9 s, the reversed clip must start blue and end red, the opposite of
        // its source.
        assertColor("first frame", 0, 0, 255, frame(out, 0, 1, 1), 0);
        assertColor("last frame", 255, 0, 0, frame(out, 1.9, 1, 1), 0);
    }

    @Test
    public void mirrorFlipsLeftRight() throws Exception {
        // The source is red with a blue box filling the right half (x from 32, width 32 of 64).
        // After mirroring, pixel 0 of the frame must be blue and pixel 3 red.
        MirrorActivity.Companion.start(host(), video("color=c=red:s=64x48:r=10,drawbox=x=32:w=32:h=48:c=blue:t=fill", 1));
        byte[] rgb = frame(save(started(MirrorActivity.class)), 0.5, 4, 1);
        assertColor("left", 0, 0, 255, rgb, 0);
        assertColor("right", 255, 0, 0, rgb, 3);
    }

    @Test
    public void graffitiStrokeShowsInTheVideo() throws Exception {
        GraffitiActivity.Companion.start(host(), video("color=c=gray:s=320x240:r=10", 1));
        GraffitiActivity screen = started(GraffitiActivity.class);
        // Running the looper lets layout happen, so the graffiti layer has a real width and height
        // before touch points are computed from them.
        ShadowLooper.idleMainLooper();
        View layer = screen.findViewById(R.id.graffiti_view);
        float y = layer.getHeight() / 2f;
        // A down, move and up sequence along the vertical middle, from 20% to 80% of the width,
        // draws one horizontal stroke through the centre.
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, layer.getWidth() * 0.2f, y, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, layer.getWidth() * 0.5f, y, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, layer.getWidth() * 0.8f, y, 0));
        byte[] rgb = frame(save(screen), 0.5, 320, 240);
        // In the 320-wide frame, row 120 column 160 sits on the stroke and is expected red. Row 40
        // of the same column is away from it and must keep the gray background.
        assertColor("stroke", 255, 0, 0, rgb, 120 * 320 + 160);
        assertColor("elsewhere", 128, 128, 128, rgb, 40 * 320 + 160);
    }

    @Test
    public void graffitiWithNothingDrawnSavesNothing() throws Exception {
        GraffitiActivity.Companion.start(host(), video("color=c=gray:s=64x48:r=10", 1));
        GraffitiActivity screen = started(GraffitiActivity.class);
        View bar = screen.findViewById(R.id.topbar), back = screen.findViewById(com.qmuiteam.qmui.R.id.qmui_topbar_item_left_back);
        Bitmap shot = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(shot));
        // The back button must differ in colour from the bar background sampled at (width/2, 2)
        // somewhere along its middle row. This proves it is visibly drawn and not blank.
        assertTrue("the back button shows on the bar", IntStream.range(back.getLeft(), back.getRight())
                .anyMatch(x -> shot.getPixel(x, back.getTop() + back.getHeight() / 2) != shot.getPixel(bar.getWidth() / 2, 2)));
        screen.findViewById(R.id.topbar_right_btn).performClick();
        // Saving with no strokes shows a toast and writes no file, so the movies folder stays
        // empty.
        assertEquals("未涂鸦，无需保存", ShadowToast.getTextOfLatestToast());
        assertEquals(0, files(app.getMoviesPath()).length);
    }
}
