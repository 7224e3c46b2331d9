/*
 * Tests two screens that each end by opening PiceditActivity on a picture they saved: the puzzle
 * screen, which joins picked pictures into one strip either across or down, and the web screen,
 * which loads an address and captures the page. PageShadow replaces the WebView's capture with a
 * blue page whose height the test sets through the static field. opened() polls for the editor
 * launch and decodes the picture passed to it, so each test can check the strip or page sizes.
 */
package com.cytavan.video.edit.activity;

import static com.cytavan.video.edit.activity.PiceditActivityTest.idle;
import static com.cytavan.video.edit.activity.PiceditActivityTest.picture;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytavan.video.edit.R;
import com.muzhi.camerasdk.library.utils.PhotoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PuzzleWebTest.PageShadow.class)
public class PuzzleWebTest {

    /** Robolectric's WebView draws no page: this one hands over a 200 wide blue page, empty until laid out. */
    @Implements(WebView.class)
    public static class PageShadow extends ShadowWebView {
        /**
         * Shared between the shadow and the test; 0 gives an empty page, which the web screen
         * treats as not yet loaded.
         */
        static int height;

        @Implementation
        protected Picture capturePicture() {
            Picture page = new Picture();
            // The page is always 200 px wide and filled with blue, so the saved capture can be
            // checked by its size and a single pixel.
            page.beginRecording(200, height).drawColor(Color.BLUE);
            page.endRecording();
            return page;
        }
    }

    /** Waits for the screen to open PiceditActivity; the picture it opens on. */
    static Bitmap opened(Activity activity, String toast) throws Exception {
        // Polls up to 300 times, sleeping 10 ms and advancing the looper 50 ms each time, because
        // the picture is saved off the main thread before the editor is started.
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            Thread.sleep(10);
            idle(50);
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(PiceditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        return PhotoUtils.getBitmap(next.getStringExtra("picturePath"));
    }

    /**
     * child 0 taps the item itself; any other value taps the view with that id inside the item.
     */
    static void tap(Activity activity, int list, int position, int child) {
        RecyclerView.ViewHolder holder = ((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(position);
        (child == 0 ? holder.itemView : holder.itemView.findViewById(child)).performClick();
        idle(100);
    }

    @Test
    public void pickedPicturesAreSplicedBothWaysAndOpenedInTheEditor() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        Activity activity = Robolectric.buildActivity(SelectpuzzleActivity.class).setup().get();
        // The picker is the first launch the screen makes; its intent is needed to deliver the
        // result.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Takes the next plain start off the list, so that the later polling in opened() finds the
        // editor's launch instead.
        shadowOf(activity).getNextStartedActivity();
        // Three pictures: 100x50, 60x120 and 90x90.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(new File(picture(100, 50))));
        clip.addItem(new ClipData.Item(Uri.fromFile(new File(picture(60, 120)))));
        clip.addItem(new ClipData.Item(Uri.fromFile(new File(picture(90, 90)))));
        Intent result = new Intent();
        result.setClipData(clip);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, result);
        idle(100);
        // Selects pictures 0, 1, 1 and 2, which makes four entries since picture 1 is added twice;
        // deleting entry 3 (the 90x90) leaves 100x50, 60x120 and 60x120.
        tap(activity, R.id.rv, 0, 0);
        tap(activity, R.id.rv, 1, 0);
        tap(activity, R.id.rv, 1, 0);
        tap(activity, R.id.rv, 2, 0);
        tap(activity, R.id.rv_select, 3, R.id.iv_del);
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.rv_select)).getAdapter().getItemCount());

        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        // Across, each picture is scaled to a row one third of the screen height; down, each is
        // scaled to a column half the screen width.
        float row = screen.heightPixels / 3f, column = screen.widthPixels / 2f;
        activity.findViewById(R.id.top_bar_right_image).performClick();
        Bitmap strip = opened(activity, "保存成功~");
        assertEquals((int) row, strip.getHeight());
        // With row = 600, the widths are 100 * 600 / 50 = 1200 plus two of 60 * 600 / 120 = 300,
        // giving 1800.
        assertEquals(Math.round(100 * row / 50) + 2 * Math.round(60 * row / 120), strip.getWidth());

        // Switching to down must also swap the highlight colours of the two direction tabs.
        activity.findViewById(R.id.tv_vertical).performClick();
        assertEquals(activity.getColor(R.color.color1a79), ((TextView) activity.findViewById(R.id.tv_vertical)).getCurrentTextColor());
        assertEquals(activity.getColor(R.color.color6969), ((TextView) activity.findViewById(R.id.tv_horizontal)).getCurrentTextColor());
        activity.findViewById(R.id.top_bar_right_image).performClick();
        strip = opened(activity, "保存成功~");
        assertEquals((int) column, strip.getWidth());
        // With column = 540, the heights are 50 * 540 / 100 = 270 plus two of 120 * 540 / 60 =
        // 1080, giving 2430.
        assertEquals(Math.round(50 * column / 100) + 2 * Math.round(120 * column / 60), strip.getHeight());
    }

    @Test
    public void webAddressIsLoadedAndThePageCaptured() throws Exception {
        Activity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        Button right = activity.findViewById(R.id.top_bar_right_text);
        right.performClick();
        // An empty address is refused with a toast and nothing is loaded.
        assertEquals("请输入网址", ShadowToast.getTextOfLatestToast());
        EditText address = activity.findViewById(R.id.et_web);
        address.setText("example");
        // The field puts the scheme in front of what was typed.
        assertEquals("https://example", address.getText().toString());
        right.performClick();
        assertEquals("https://example", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        // After a load, the button switches to capturing; editing the address switches it back to
        // loading.
        assertEquals("截图", right.getText().toString());
        address.append("s");
        assertEquals("加载网页", right.getText().toString());
        right.performClick();
        PageShadow.height = 0;
        // A page of height 0 is treated as still loading and nothing is saved.
        right.performClick();
        assertEquals("网页加载中，请稍后截图", ShadowToast.getTextOfLatestToast());
        PageShadow.height = 900;
        right.performClick();
        Bitmap page = opened(activity, "截图已保存！");
        assertEquals(900, page.getHeight());
        // The saved capture keeps the page's full 900 px height, and a point low on the page is
        // still blue.
        assertEquals(Color.BLUE, page.getPixel(100, 800));
    }
}
