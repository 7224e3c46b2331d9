/*
 * Drives the start flow the way a device does: launch resolves the launcher activity from the
 * manifest, next builds whatever activity the previous one asked to start, and the tests act on
 * the dialog that ShadowDialog reports as the latest. Agreeing stores a flag that later launches
 * read; refusing finishes the start screen with no successor. Native graphics mode lets the first
 * test draw real pixels into a PNG.
 */
package com.cytavan.video.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cytavan.video.edit.fragment.CytaVanFragment;
import com.cytavan.video.edit.fragment.VideoEditFragment;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.qmuiteam.qmui.widget.tab.QMUITabView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {
    private final App app = (App) RuntimeEnvironment.getApplication();

    /** Starts the manifest's launcher activity as the device's launcher does. */
    @SuppressWarnings("unchecked")
    private Activity launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the intent's component name, so the test follows whatever the
        // manifest marks as launcher instead of naming it.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, post-create, resume and visible, so on return the window is
        // laid out and any dialog shown on start is up.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private Activity next(Activity from) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each call to next consumes one
        // start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The README's start command: the first screen, privacy dialog included, saved as a PNG. */
    @Test
    public void firstStartShowsThePrivacyDialog() throws Exception {
        Activity start = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View screen = start.getWindow().getDecorView();
        // The bitmap matches the activity's decor view. The dialog has its own window, so it is
        // measured, laid out and drawn separately onto the same canvas.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        screen.draw(canvas);
        View box = dialog.getWindow().getDecorView();
        // AT_MOST lets the dialog take its wrap size up to the screen size, which gives the box
        // its own width and height.
        box.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.AT_MOST));
        box.layout(0, 0, box.getMeasuredWidth(), box.getMeasuredHeight());
        // Darkens the whole shot with black at alpha 0x99 before the box is drawn over it.
        canvas.drawColor(0x99000000);
        // Centres the box: a 280 by 200 box on a 320 by 470 screen is drawn from (20, 135).
        canvas.translate((screen.getWidth() - box.getWidth()) / 2f, (screen.getHeight() - box.getHeight()) / 2f);
        box.draw(canvas);
        // The path is relative to the working directory, and the target folder must already exist
        // or the stream cannot open.
        File png = new File("target", "app-start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("App start screen saved to " + png);
    }

    @Test
    public void agreeOpensTheTabsAndLaterStartsSkipTheDialog() throws Exception {
        Activity start = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        assertTrue(start.isFinishing());
        // Agreeing starts one activity, which in turn starts MainActivity, hence next applied
        // twice.
        MainActivity main = (MainActivity) next(next(start));
        QMUITabSegment tabs = main.findViewById(R.id.tabs);
        QMUIViewPager pager = main.findViewById(R.id.pager);
        assertEquals(3, tabs.getTabCount());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof VideoEditFragment);
        List<View> tabViews = new ArrayList<>();
        collectTabs(tabs, tabViews);
        // The tab gets a real down and up pair, and the main looper is idled so that posted work
        // such as the page switch runs before the check.
        tap(tabViews.get(1));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CytaVanFragment && f.isVisible()));

        Dialog first = ShadowDialog.getLatestDialog();
        // The second launch must show no new dialog, so the latest dialog is still the one from
        // the first launch, and the start screen finishes at once and forwards to
        // LauncherActivity.
        Activity again = launch();
        assertTrue(again.isFinishing());
        assertEquals(first, ShadowDialog.getLatestDialog());
        assertEquals("com.cytavan.video.edit.activity.LauncherActivity", shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refuseClosesTheApp() throws Exception {
        Activity start = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.negtive).performClick();
        assertTrue(start.isFinishing());
        // No successor activity: refusing ends the flow at the start screen.
        assertNull(shadowOf(start).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Both events land at (5, 5) in the tab's own coordinates, 50 ms apart, which reads as a
        // short tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static void collectTabs(View view, List<View> found) {
        // Walks the tree depth first, so the list holds the tabs in child order and index 1 is the
        // second tab.
        if (view instanceof QMUITabView) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTabs(((ViewGroup) view).getChildAt(i), found);
        }
    }
}
