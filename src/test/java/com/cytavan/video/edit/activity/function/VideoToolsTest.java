/*
 * Covers the rotate, to-GIF and simple player screens, including the full route from the video
 * tab's picker into the rotate screen. Clips come from `video` in `TestMedia` and results are read
 * back with `probe`. Error cases check the toast text and whether the screen closes. `Picked`
 * serves a picker result as a content URI that has a type but no file path, so the rotate route
 * must read the video through the content resolver. Rotation tests also check the output name
 * extension and that the preview `MediaPlayer` is released when the screen and its surface go
 * away.
 */
package com.cytavan.video.edit.activity.function;

import static com.cytavan.video.edit.TestMedia.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.cytavan.video.edit.App;
import com.cytavan.video.edit.R;
import com.cytavan.video.edit.activity.SimplePlayer;
import com.cytavan.video.edit.fragment.VideoEditFragment;
import com.cytavan.video.edit.util.PermissionHelper;
import com.jaygoo.widget.RangeSeekBar;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.xiao.nicevideoplayer.NiceVideoPlayer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoToolsTest {
    private final App app = (App) RuntimeEnvironment.getApplication();

    @Before
    public void grant() {
        shadowOf(app).grantPermissions(PermissionHelper.STORAGE);
    }

    /** A picker's content item with no file path, typed video/mp4. */
    public static class Picked extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        public String getType(Uri uri) { return "video/mp4"; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void rotateOnceWritesTurnedVideoAndPlaysIt() throws Exception {
        Uri picked = Uri.parse("content://picked/1");
        Robolectric.setupContentProvider(Picked.class, "picked");
        // The resolver hands back the bytes of a real 64x48 clip for the picked URI, so the rotate
        // screen has readable content behind a pathless URI.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new java.io.FileInputStream(video("testsrc=size=64x48:rate=10", 1)));
        // The video tab gates its tool buttons on this permission as well as on `STORAGE`, which
        // `grant` already gives.
        shadowOf(app).grantPermissions(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        FragmentActivity tab = Robolectric.setupActivity(FragmentActivity.class);
        VideoEditFragment fragment = new VideoEditFragment();
        tab.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.requireView().findViewById(R.id.btnRotate).performClick();
        await(() -> shadowOf(tab).peekNextStartedActivityForResult() != null);
        Intent picker = shadowOf(tab).getNextStartedActivityForResult().intent;
        // The picker request has been taken, and clearing the queue means the next started
        // activity can only be the one the fragment opens in answer to the result.
        shadowOf(tab).clearNextStartedActivities();
        shadowOf(tab).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        // The rotate screen is built from the exact intent the fragment sent, so its extras are
        // tested as produced and not built by hand.
        RotateActivity screen = Robolectric.buildActivity(RotateActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.rotateButton).performClick();
        screen.findViewById(R.id.topbar_right_btn).performClick();
        await(screen::isFinishing);
        File[] out = files(app.getMoviesPath());
        assertEquals(1, out.length);
        // One turn swaps the sides, so the 64x48 source must come out 48 wide and 64 high.
        assertEquals("48,64", probe(out[0].getPath(), "stream=width,height"));
        // After saving, the player screen is opened on the new file, passed under the `rawId`
        // extra.
        assertEquals(out[0].getPath(), started(SimplePlayer.class).getIntent().getStringExtra("rawId"));
    }

    @Test
    public void rotateNamesAFileWithNoExtensionAndReleasesItsPlayer() throws Exception {
        // The directory name contains a dot and the file has none, so the output name cannot take
        // its extension from the path. It must still end in .mp4.
        File clip = Files.createTempDirectory("clips.v2").resolve("clip").toFile();
        assertTrue(new File(video("testsrc=size=64x48:rate=10", 1)).renameTo(clip));
        // Registers a 1000 ms duration with no preparation delay for this path, so the shadow
        // media player can prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        RotateActivity.Companion.start(host(), clip.getPath());
        ActivityController<RotateActivity> controller = Robolectric.buildActivity(RotateActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        RotateActivity screen = controller.get();
        SurfaceTexture texture = new SurfaceTexture(0);
        screen.onSurfaceTextureAvailable(texture, 64, 48); // the preview is shown
        // The player field is private, so it is read by reflection. The test needs the same
        // instance to check its state after teardown.
        MediaPlayer player = ReflectionHelpers.getField(screen, "mediaPlayer");
        await(player::isPlaying);
        screen.findViewById(R.id.rotateButton).performClick();
        screen.findViewById(R.id.topbar_right_btn).performClick();
        await(screen::isFinishing);
        assertTrue(files(app.getMoviesPath())[0].getName().endsWith(".mp4"));
        // The screen is destroyed before its surface is. The player must reach `END`, meaning it
        // was released, by the end of this order.
        controller.pause().stop().destroy();
        screen.onSurfaceTextureDestroyed(texture);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void rotateWithoutTurnSavesNothing() throws Exception {
        RotateActivity.Companion.start(host(), video("testsrc=size=64x48:rate=10", 1));
        // Saving with no turn applied shows a toast and writes nothing.
        started(RotateActivity.class).findViewById(R.id.topbar_right_btn).performClick();
        assertEquals("未旋转，无需保存", ShadowToast.getTextOfLatestToast());
        assertEquals(0, files(app.getMoviesPath()).length);
    }

    @Test
    public void unreadableVideoTakesTheFailurePath() throws Exception {
        File bad = File.createTempFile("bad", ".mp4");
        // The file has an .mp4 name but holds plain text, so decoding fails during processing
        // rather than when the screen opens.
        Files.write(bad.toPath(), "not a video".getBytes());
        RotateActivity.Companion.start(host(), bad.getPath());
        RotateActivity screen = started(RotateActivity.class);
        screen.findViewById(R.id.rotateButton).performClick();
        screen.findViewById(R.id.topbar_right_btn).performClick();
        // Processing runs off the main thread, so the test waits for any toast before checking its
        // text.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("处理失败，可能格式不支持或已处理过！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, files(app.getMoviesPath()).length);
        // On failure the screen stays open, so the user can try again.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void missingVideoClosesTheScreen() {
        // A path that does not exist makes the GIF screen close itself at once with a toast,
        // before any picking or saving.
        ToGifActivity.startActivity(host(), "/no/such/video.mp4", 1);
        assertTrue(started(ToGifActivity.class).isFinishing());
        assertEquals("视频有误或不存在！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toGifWritesTheChosenRange() throws Exception {
        String in = video("testsrc=size=64x48:rate=10", 3);
        ToGifActivity.startActivity(host(), in, 1);
        ToGifActivity screen = started(ToGifActivity.class);
        prepared(screen.findViewById(R.id.video_view), in);
        ((RangeSeekBar) screen.findViewById(R.id.sb_range_time)).setProgress(1000, 3000);
        screen.findViewById(R.id.topbar_right_btn).performClick();
        await(screen::isFinishing);
        File[] out = files(app.getPicturesPath());
        assertEquals(1, out.length);
        // The GIF is written to the pictures folder at 320x240, not at the 64x48 source size.
        assertEquals("gif,320,240", probe(out[0].getPath(), "stream=codec_name,width,height"));
        assertEquals(2.0, Double.parseDouble(probe(out[0].getPath(), "format=duration")), 0.2);
    }

    @Test
    public void simplePlayerPlaysWithTitleAndBackLeavesFullScreenFirst() throws Exception {
        SimplePlayer.play(host(), "clip.mp4", video("testsrc=size=64x48:rate=10", 1));
        SimplePlayer screen = started(SimplePlayer.class);
        await(() -> true);
        assertEquals("clip.mp4", ((QMUITopBarLayout) screen.findViewById(R.id.topbar)).getTitleView().getText().toString());
        NiceVideoPlayer player = screen.findViewById(R.id.video_player);
        assertTrue(player.isPlaying());
        // After entering full screen, the first back press must neither finish the screen nor
        // leave `player.f()` true. Only the second back press closes it.
        player.enterFullScreen();
        screen.onBackPressed();
        assertFalse(player.f() || screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
