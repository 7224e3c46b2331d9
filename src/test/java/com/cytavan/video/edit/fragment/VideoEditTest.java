package com.cytavan.video.edit.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cytavan.video.edit.App;
import com.cytavan.video.edit.R;
import com.cytavan.video.edit.activity.SimplePlayer;
import com.cytavan.video.edit.activity.function.CutActivity;
import com.cytavan.video.edit.activity.function.GraffitiActivity;
import com.cytavan.video.edit.activity.function.InvertedActivity;
import com.cytavan.video.edit.activity.function.MirrorActivity;
import com.cytavan.video.edit.activity.function.RotateActivity;
import com.cytavan.video.edit.activity.function.ToGifActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class VideoEditTest {
    private final App app = (App) RuntimeEnvironment.getApplication();
    private FragmentActivity host;
    private VideoEditFragment fragment;
    private RecyclerView list;

    private void open(boolean granted) {
        // Without this grant the fragment asks for storage access instead of listing the folder.
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        host = Robolectric.setupActivity(FragmentActivity.class);
        fragment = new VideoEditFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        list = fragment.requireView().findViewById(R.id.list);
    }

    /** Waits (bounded) for the background listing to reach the grid, then lays the grid out. */
    private void awaitItems(int count) throws InterruptedException {
        // Up to 200 rounds of 10 ms, about two seconds. Each round idles the main looper so
        // results posted from the background listing reach the adapter.
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() != count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A 720x1280 layout is large enough for every item to get a child view. The child count
        // therefore must equal the item count.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        assertEquals(count, list.getChildCount());
    }

    private File video(String name, long modified) throws IOException {
        File file = new File(app.getMoviesPath(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Sixty-four zero bytes are enough for the grid to list the file. Only its name and
            // modification time matter here.
            out.write(new byte[64]);
        }
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void gridPlaysAndDeletesTheFolderVideos() throws Exception {
        video("old.mp4", 1_000_000L);
        File newest = video("new.mp4", 2_000_000L);
        open(true);
        awaitItems(2);

        // The grid is sorted newest first, so child 0 is new.mp4 (modified 2,000,000 ms, later
        // than old.mp4's 1,000,000). Tapping it plays that file.
        list.getChildAt(0).performClick();
        Intent play = shadowOf(host).getNextStartedActivity();
        assertEquals(SimplePlayer.class.getName(), play.getComponent().getClassName());
        assertEquals(newest.getAbsolutePath(), play.getStringExtra("rawId"));

        list.getChildAt(0).findViewById(R.id.btn_menu).performClick();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除", menu.getListView().getAdapter().getItem(1).toString());
        // Item 1 of the row's menu is delete. The grid must shrink to one item, and the file must
        // be gone from disk.
        shadowOf(menu).clickOnItem(1);
        awaitItems(1);
        assertFalse(newest.exists());
    }

    @Test
    public void withoutTheGrantTheGridStaysEmpty() throws Exception {
        video("a.mp4", 1_000_000L);
        open(false);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        // Denying the only requested permission shows a toast and leaves the grid empty, even
        // though a file exists in the folder.
        host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("相关权限未赋予，请到设置界面打开存储权限", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void toolButtonsOpenTheirScreenOnThePickedVideo() throws Exception {
        File picked = video("pick.mp4", 1_000_000L);
        open(true);
        Object[][] tools = {{R.id.btnCut, CutActivity.class}, {R.id.btnToGif, ToGifActivity.class},
                {R.id.btnRotate, RotateActivity.class}, {R.id.btnGraffiti, GraffitiActivity.class},
                {R.id.btnInverted, InvertedActivity.class}, {R.id.btnMirror, MirrorActivity.class}};
        for (Object[] tool : tools) {
            // Every tool button gets the same file URI back from its picker. The screen it opens
            // must receive the file's absolute path under `videoPath`.
            Intent opened = pick((int) tool[0], Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            assertEquals(((Class<?>) tool[1]).getName(), opened.getComponent().getClassName());
            assertEquals(picked.getAbsolutePath(), opened.getStringExtra("videoPath"));
        }
        // A cancelled picker opens no screen.
        assertNull(pick(R.id.btnCut, Activity.RESULT_CANCELED, null));
    }

    /** Taps a tool button, answers the picker it launched and returns the screen that opened. */
    private Intent pick(int button, int resultCode, Intent data) {
        fragment.requireView().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals("video/*", picker.getType());
        // The picker request has been consumed already. Clearing the queue means the next started
        // activity is the tool screen, or null if none opened.
        shadowOf(host).clearNextStartedActivities();
        shadowOf(host).receiveResult(picker, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(host).getNextStartedActivity();
    }
}
