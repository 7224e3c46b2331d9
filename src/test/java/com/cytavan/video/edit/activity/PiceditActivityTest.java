/*
 * Runs the picture editor through Robolectric on white PNG files written to temp files: placing a
 * sticker and coloured text and saving the result, closing when no picture is given, and
 * confirming back presses through a dialog. Its static helpers open(), picture(), idle(), find()
 * and tapInDialog() are shared with PuzzleWebTest. open() must return only after the loading
 * dialog is gone, because the tests that follow act on the decoded picture. Dialog buttons are
 * found by their visible text, so the helpers depend on the exact strings the screen shows.
 */
package com.cytavan.video.edit.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytavan.video.edit.R;
import com.cytavan.video.edit.view.Colorcheckview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PiceditActivityTest {

    /** Opens the editor on a white 300x200 picture written to a file; waits for it to be decoded. */
    public static Activity open(String path) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PiceditActivity.class);
        // A null path leaves out the extra, which is the case where the editor has no picture.
        if (path != null) intent.putExtra("picturePath", path);
        Activity activity = Robolectric.buildActivity(PiceditActivity.class, intent).setup().get();
        // Polls at most 200 times, sleeping 10 ms and running due main-thread work each time,
        // while the latest dialog is still showing. Decoding finishes off the main thread, so
        // posted results only land when the looper is run; the loop stops early once no dialog is
        // showing.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(10);
            idle(0);
        }
        return activity;
    }

    static String picture(int w, int h) throws Exception {
        // Every pixel is white, so anything the editor draws onto the picture stands out in the
        // saved file.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        File file = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    static void idle(long ms) {
        // Advances the main looper clock by ms and runs every task due by then; idle(0) runs only
        // what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps the view showing the text in the latest dialog. */
    public static void tapInDialog(String text) {
        // Throws NullPointerException if no view in the dialog shows that text.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
        idle(0);
    }

    static View find(View view, String text) {
        // Depth-first and in child order, this returns the first match. A null text matches the
        // first EditText, any other text matches a TextView whose text is equal; an EditText is
        // also a TextView, so it can match by its content.
        if (text == null ? view instanceof EditText : view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void touch(View view, int action, float x, float y) {
        // A single event with down and event time 0; callers send DOWN, MOVE and UP themselves.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void stickerAndColouredTextAreSavedWhereTheyWerePlaced() throws Exception {
        Activity activity = open(picture(300, 200));
        activity.findViewById(R.id.stickerButton).performClick();
        idle(200);
        RecyclerView stickers = activity.findViewById(R.id.recyclerStickers);
        stickers.findViewHolderForAdapterPosition(0).itemView.performClick();
        // drag the new sticker (in the middle, 50 px wide) 80 px of the picture to the left
        View image = activity.findViewById(R.id.beautifyImage);
        // scale fits the 300x200 picture into the view, so 80 picture pixels are 80 * scale view
        // pixels; in a 600x300 view, scale = min(2, 1.5) = 1.5 and the move is 120 px.
        float scale = Math.min(image.getWidth() / 300f, image.getHeight() / 200f), x = image.getWidth() / 2f, y = image.getHeight() / 2f;
        touch(image, MotionEvent.ACTION_DOWN, x, y);
        touch(image, MotionEvent.ACTION_MOVE, x - 80 * scale, y);
        touch(image, MotionEvent.ACTION_UP, x - 80 * scale, y);

        activity.findViewById(R.id.colorButton).performClick();
        idle(200);
        Colorcheckview red = activity.findViewById(R.id.colorCheck1), orange = activity.findViewById(R.id.colorCheck2);
        // Tapping an unselected colour opens the text dialog; cancelling it must not stop another
        // colour from being chosen next.
        orange.performClick();
        tapInDialog("取消");
        red.performClick();
        assertTrue(red.isSelected());
        assertFalse(orange.isSelected());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), null)).setText("  ");
        tapInDialog("确定");
        assertTrue(dialog.isShowing());
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) find(dialog.getWindow().getDecorView(), null)).setText("HH");
        tapInDialog("确定");
        assertFalse(dialog.isShowing());

        activity.findViewById(R.id.top_bar_right_image).performClick();
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("path");
        // The result path must lie inside the app's pictures folder.
        assertTrue(path.startsWith(((com.cytavan.video.edit.App) activity.getApplication()).getPicturesPath()));
        Bitmap saved = com.muzhi.camerasdk.library.utils.PhotoUtils.getBitmap(path);
        assertEquals(300, saved.getWidth());
        // The sticker started at the centre (150, 100) and moved 80 px left, so its centre pixel
        // is now at (70, 100).
        assertEquals(0xFFE91E63, saved.getPixel(70, 100));
        // A point far from both the sticker and the text must stay white.
        assertEquals(Color.WHITE, saved.getPixel(150, 20));
        int reds = 0;
        // Counts pixels exactly equal to the red choice in a 60x30 box around the centre, where
        // the text was added.
        for (int px = 120; px < 180; px++) {
            for (int py = 85; py < 115; py++) if (saved.getPixel(px, py) == red.getcolor()) reds++;
        }
        assertTrue("red text pixels: " + reds, reds > 20);
    }

    @Test
    public void noPictureClosesAndBackAsksFirst() throws Exception {
        // With no path, the editor finishes during setup.
        assertTrue(open(null).isFinishing());
        Activity activity = open(picture(300, 200));
        activity.onBackPressed();
        tapInDialog("取消");
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        tapInDialog("确定");
        assertTrue(activity.isFinishing());
    }
}
