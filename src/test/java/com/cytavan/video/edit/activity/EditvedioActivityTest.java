/*
 * Drives the video editor screen through Robolectric on a generated 4 s clip and checks what its
 * save button does: burning a text tag into the exported video, cropping and trimming, casting the
 * current file, and refusing to export when nothing was edited. Each test opens the editor with
 * open(), changes tabs and panels by clicking, and waits for the export to finish. It then
 * inspects the files left in the movies folder through the TestMedia probe and frame helpers. The
 * shadow player set up in video() has to report a size and a source before the editor starts,
 * because the editor plays the clip as soon as it opens.
 */
package com.cytavan.video.edit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytavan.video.edit.App;
import com.cytavan.video.edit.R;
import com.cytavan.video.edit.TestMedia;
import com.quexin.pickmedialib.MediaModel;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditvedioActivityTest {
    private String src;

    /** A 4 s 160x120 video whose colour turns with time; the host's player reports its size like a real one. */
    @Before
    public void video() throws Exception {
        // The filter turns the hue by 90 degrees each second, so frames taken at different times
        // differ in colour; the trim test relies on this.
        src = TestMedia.video("color=c=red:size=160x120:rate=10,hue=h=t*90", 4);
        // Gives the shadow retriever a rotation value for this path, so the editor reads the clip
        // as unrotated.
        ShadowMediaMetadataRetriever.addMetadata(src, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        // Runs for every player the editor creates, so each one reports 160x120 and already holds
        // a source when the editor starts it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 160);
            ReflectionHelpers.setField(shadow, "videoHeight", 120);
            // a real player ignores start() before it has a source; Robolectric's needs one
            shadow.doSetDataSource(DataSource.toDataSource(src));
        });
    }

    /** Opens the editor the way the app does. */
    private EditvedioActivity open() throws Exception {
        // Launches the editor from a host activity the way the app does, then takes the activity
        // that the launch started and runs its queued main-thread work.
        EditvedioActivity.Companion.start(TestMedia.host(), 0, MediaModel.fromFile(src));
        EditvedioActivity editor = TestMedia.started(EditvedioActivity.class);
        ShadowLooper.idleMainLooper();
        return editor;
    }

    /**
     * Sends DOWN at (x, y), then MOVE and UP both at (toX, toY), so the view sees one jump with no
     * points in between.
     */
    private static void drag(View view, float x, float y, float toX, float toY) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // The arguments to obtain are down time, event time, action, x, y and meta state, so
            // every event is stamped at time 0.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], i == 0 ? x : toX, i == 0 ? y : toY, 0));
        }
    }

    /**
     * Every export test counts or reads its output here.
     */
    private static File[] movies() {
        return TestMedia.files(App.getContext().getMoviesPath());
    }

    /**
     * Opens the text tab, types HELLO and confirms, which must add exactly one child view to the
     * sticker layer.
     */
    private static void tag(EditvedioActivity editor) {
        editor.findViewById(R.id.cb_edit_tab1).performClick();
        editor.<EditText>findViewById(R.id.et_edit_text).setText("HELLO");
        ShadowLooper.idleMainLooper();
        editor.findViewById(R.id.ib_text_confirm).performClick();
        assertEquals(1, editor.<RelativeLayout>findViewById(R.id.rl_sticker).getChildCount());
        ShadowLooper.idleMainLooper(); // laid out before the user saves
    }

    @Test
    public void textTagIsBurnedIntoTheSavedVideo() throws Exception {
        EditvedioActivity editor = open();
        tag(editor);
        TextView button = editor.findViewById(R.id.top_bar_right_image);
        button.performClick();
        // Polls until the button shows its cast label again; the export finishing is the only
        // signal the test can see.
        TestMedia.await(() -> "投屏".contentEquals(button.getText()));
        assertEquals(1, movies().length);
        // Both frames are raw 160x120 RGB taken at time 0, three bytes per pixel, so byte i
        // belongs to pixel i / 3.
        byte[] before = TestMedia.frame(src, 0, 160, 120), after = TestMedia.frame(movies()[0].getPath(), 0, 160, 120);
        int changed = 0;
        for (int i = 0; i < before.length; i++) {
            // A difference above 60 in any single channel byte counts as a change.
            if (Math.abs((before[i] & 255) - (after[i] & 255)) > 60) {
                changed++;
                // Byte 36243 is pixel 12081, which gives x = 12081 % 160 = 81 and y = 12081 / 160
                // = 75, inside the allowed middle box.
                int x = i / 3 % 160, y = i / 3 / 160;
                assertTrue("changed at " + x + "," + y, x > 40 && x < 120 && y > 30 && y < 90);
            }
        }
        // Without this lower bound, an export with no visible text would also pass the region
        // check above.
        assertTrue(changed > 60);
        MediaPlayer player = ReflectionHelpers.getField(editor, "player");
        // With EMULATE, calls made in the wrong player state are handled as a real player would
        // handle them instead of being ignored, so the check that follows can only pass if pause
        // and resume use the player correctly.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a device's player
        editor.onPause();
        editor.onResume();
        assertTrue(player.isPlaying()); // coming back to the screen after the export plays on
        button.performClick(); // the overlaid file is the one cast now
        assertEquals(movies()[0].getPath(), shadowOf(editor).getNextStartedActivity().getStringExtra("path"));
    }

    @Test
    public void cropWithTrimSavesASmallerShorterVideoAndCloses() throws Exception {
        EditvedioActivity editor = open();
        editor.findViewById(R.id.cb_edit_tab2).performClick();
        ShadowLooper.idleMainLooper();
        View bar = editor.findViewById(R.id.video_crop_seek_bar);
        // Drags the right handle from the end to the middle, which keeps 0 to 2 s of the 4 s clip,
        // hence the 2.0 ± 0.5 duration below.
        drag(bar, bar.getWidth() - 1, 1, bar.getWidth() / 2f, 1);
        editor.findViewById(R.id.top_bar_right_image).performClick();
        TestMedia.await(editor::isFinishing);
        assertEquals("导出成功~", ShadowToast.getTextOfLatestToast());
        String out = movies()[0].getPath();
        // probe returns the values comma-separated, "width,height" here.
        String[] size = TestMedia.probe(out, "stream=width,height").split(",");
        assertTrue(Integer.parseInt(size[0]) < 160 && Integer.parseInt(size[1]) < 120);
        assertEquals(2.0, Double.parseDouble(TestMedia.probe(out, "format=duration")), 0.5);
    }

    @Test
    public void textCropAndTrimTrimOnce() throws Exception {
        EditvedioActivity editor = open();
        tag(editor);
        editor.findViewById(R.id.cb_edit_tab2).performClick();
        ShadowLooper.idleMainLooper();
        View bar = editor.findViewById(R.id.video_crop_seek_bar);
        // Moving the left handle a quarter of the bar into a 4 s clip starts the clip at 1.0 s,
        // leaving 3.0 s.
        drag(bar, 1, 1, bar.getWidth() / 4f, 1); // 1.0 s to the end
        editor.findViewById(R.id.top_bar_right_image).performClick();
        TestMedia.await(editor::isFinishing);
        String out = movies()[0].getPath();
        assertEquals(3.0, Double.parseDouble(TestMedia.probe(out, "format=duration")), 0.3);
        // The first pixel of the output must match the source frame at 1.0 s. If the trim were
        // applied twice, the output would start at 2.0 s and last 2 s, and both asserts would
        // fail.
        byte[] first = TestMedia.frame(out, 0, 16, 12), expected = TestMedia.frame(src, 1.0, 16, 12);
        for (int i = 0; i < 3; i++) assertEquals(expected[i] & 255, first[i] & 255, 40);
    }

    @Test
    public void castBeforeEditingAndSaveWithNothingDone() throws Exception {
        EditvedioActivity editor = open();
        TextView button = editor.findViewById(R.id.top_bar_right_image);
        button.performClick();
        // With no edit made, the button casts the source file itself; curitemtype 2 is the value
        // TpActivityTest passes for a video.
        Intent cast = shadowOf(editor).getNextStartedActivity();
        assertEquals(TpActivity.class.getName(), cast.getComponent().getClassName());
        assertEquals(src, cast.getStringExtra("path"));
        assertEquals(2, cast.getIntExtra("curitemtype", 0));
        // Opening and closing the text tab adds nothing, so the save that follows must find no
        // change to export.
        editor.findViewById(R.id.cb_edit_tab1).performClick();
        editor.findViewById(R.id.cb_edit_tab1).performClick();
        button.performClick();
        assertEquals("您未做任何操作，无需导出！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, movies().length);
        assertEquals("投屏", button.getText().toString());
    }

    @Test
    public void backClosesThePanelFirstAndStickersDragOut() throws Exception {
        EditvedioActivity editor = open();
        CheckBox stickers = editor.findViewById(R.id.cb_edit_tab3);
        stickers.performClick();
        // Back with a panel open only closes the panel and leaves the screen open.
        editor.onBackPressed();
        assertFalse(stickers.isChecked() || editor.isFinishing());
        stickers.performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = editor.findViewById(R.id.recycler_edit_sticker);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertFalse(stickers.isChecked()); // choosing a sticker closes the panel
        RelativeLayout layer = editor.findViewById(R.id.rl_sticker);
        // A short drag moves the sticker but keeps it on the layer.
        drag(layer.getChildAt(0), 10, 10, 30, 30);
        assertEquals(1, layer.getChildCount());
        // A drag of 2000 px downward, far past the layer, removes the sticker.
        drag(layer.getChildAt(0), 10, 10, 10, 2000);
        assertEquals(0, layer.getChildCount());
        shadowOf(editor).setIsTaskRoot(false); // it is started from another screen
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void noVideoClosesTheScreen() {
        // Built with no intent extras, the editor has no video, so it shows the error toast and
        // finishes during setup.
        EditvedioActivity editor = Robolectric.buildActivity(EditvedioActivity.class).setup().get();
        assertTrue(editor.isFinishing());
        assertEquals("视频有误！", ShadowToast.getTextOfLatestToast());
    }
}
